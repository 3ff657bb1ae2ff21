/*
 * Saves the given calibration string as the "AMBIENT_DEVICE_CALIB" setting of the application
 * singleton whenever the task is run.
 */
package com.dortavan.intelliring;

class AmbientCalibrationRunnable implements Runnable {
    final IrApp app;
    private final String calibration;

    AmbientCalibrationRunnable(IrApp app, String calibration) {
        this.app = app;
        this.calibration = calibration;
    }

    @Override
    public void run() {
        RingerApp.instance.putSetting("AMBIENT_DEVICE_CALIB", calibration);
    }
}
