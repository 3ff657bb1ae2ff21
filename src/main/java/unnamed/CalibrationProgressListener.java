/*
 * Listener type for calibration events, dispatched like every Listener subtype. An implementer
 * must provide all four callbacks.
 */
package unnamed;

/**
 * The progress and finish callbacks take different types, ProgressStep and CalibrationResult.
 */
public interface CalibrationProgressListener extends Listener {
    void onCalibrationCancelled();

    void onCalibrationStarted();

    void onCalibrationProgress(ProgressStep step);

    void onCalibrationFinished(CalibrationResult result);
}
