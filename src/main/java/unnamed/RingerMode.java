package unnamed;

/**
 * Stored in JSON by name, so renaming a constant makes older entries fail to load.
 */
public enum RingerMode {
	/**
	 * The phone is on silence.
	 */
	SILENT,
	/**
	 * The phone is in meeting mode (face down).
	 */
	MEETING_MODE,
	/**
	 * The phone is in pocket.
	 */
	POCKET_MODE,
	/**
	 * The phone is on a table.
	 */
	ON_TABLE,
	/**
	 * The phone is on flat surface, and is covered.
	 */
	FLAT_COVERED,
	/**
	 * The phone is connected to headset.
	 */
	HEADSET,
	/**
	 * The phone is on the dock.
	 */
	IN_DOCK,
	/**
	 * The phone is plugged into a charger.
	 */
	CHARGER,
	/**
	 * The user is present.
	 */
	IN_USE,
	/**
	 * Mode of Determinator.OTHERWISE.
	 */
	OTHER,
	OVERRIDE;
}
