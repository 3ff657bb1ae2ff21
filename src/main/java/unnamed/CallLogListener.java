package unnamed;

/**
 * The add and remove callbacks take different types, ProgressStep and CalibrationResult.
 */
public interface CallLogListener extends Listener {
    void onLogLoaded();

    void onLogCleared();

    void onEntryAdded(ProgressStep snapshot);

    void onEntryRemoved(CalibrationResult snapshot);
}
