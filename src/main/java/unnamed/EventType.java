package unnamed;

/**
 * Stored in JSON by name, so renaming a constant breaks reading older entries.
 */
public enum EventType {
	/**
	 * Incoming call.
	 */
	INCOMING_CALL,
	/**
	 * Incoming notification.
	 */
	NOTIFICATION, 
	CRASH, 
	/**
	 * Calibration
	 */
	CALIBRATION,
	/**
	 * Current log
	 */
	CURRENT_LOG;
}
