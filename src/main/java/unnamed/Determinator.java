/*
 * Names each condition that can decide the ringer and links it to the RingerMode it selects;
 * FLAT_UNCOVERED and OUT_OF_POCKET use the no-argument constructor, so getRingerMode returns null
 * for them.
 */
package unnamed;

public enum Determinator {
	PHONE_IN_SILENT_MODE (RingerMode.SILENT), 
	ON_TABLE (RingerMode.ON_TABLE), 
	FLAT_COVERED (RingerMode.FLAT_COVERED),
	FLAT_UNCOVERED,
	FACE_DOWN (RingerMode.MEETING_MODE),
	PLUGGED_HEADSET (RingerMode.HEADSET),
	DOCKED (RingerMode.IN_DOCK),
	PLUGGED_CABLE(RingerMode.CHARGER),
	USER_PRESENT (RingerMode.IN_USE),
	IN_POCKET (RingerMode.POCKET_MODE), 
	OUT_OF_POCKET,
	OTHERWISE (RingerMode.OTHER),
	OVERRIDE(RingerMode.OVERRIDE);

	RingerMode mMode;

	Determinator() {
		// no associated ringer mode
	}

	Determinator(final RingerMode mode) {
		mMode = mode;
	}

	public RingerMode getRingerMode() {
		return mMode;
	}
}
