package com.dortavan.intelliring;

/**
 * Stores the calibration string under AMBIENT_DEVICE_CALIB when run.
 */
class AmbientCalibrationRunnable implements Runnable {
    final IrApp app;
    private final String calibration;

    AmbientCalibrationRunnable(IrApp app2, String calibration2) {
        app = app2;
        calibration = calibration2;
    }

    @Override
    public void run() {
        RingerApp.instance.putSetting("AMBIENT_DEVICE_CALIB", calibration);
    }
}
