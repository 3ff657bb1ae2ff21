/*
 * Reacts to the three outcomes of a license check by scheduling a CalibrationResetTask on the
 * app's handler one second later. The task always clears the app's initialized flag. It destroys
 * the license checker only when the allowed callback reports exactly 256.
 */
package com.dortavan.intelliring;

import unnamed.LicenseResultListener;

class CalibrationListener implements LicenseResultListener {
    final IrApp app;

    CalibrationListener(IrApp app2) {
        app = app2;
    }

    @Override
    public void onAllowed(int analyticsEventId) {
        // Only the value 256 asks the reset task to destroy the checker. Any other allowed value
        // behaves like a denial.
        scheduleReset(analyticsEventId == 256);
    }

    @Override
    public void onDenied(int errorCode) {
        scheduleReset(false);
    }

    @Override
    public void onError(int httpStatus) {
        // Errors are routed through onDenied, so they schedule the same reset as a denial. The
        // HTTP status is not passed on.
        onDenied(291);
    }

    private void scheduleReset(boolean shouldReleaseChecker) {
        // The 1000 ms delay runs the reset on the handler's thread, outside this callback.
        app.handler.postDelayed(new CalibrationResetTask(this, shouldReleaseChecker), 1000);
    }
}
