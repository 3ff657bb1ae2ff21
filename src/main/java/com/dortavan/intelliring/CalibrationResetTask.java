package com.dortavan.intelliring;

/**
 * Resets the license state under lock2, so it cannot race other users of the lock.
 */
class CalibrationResetTask implements Runnable {
    final CalibrationListener owner;
    private final boolean shouldRelease;

    CalibrationResetTask(CalibrationListener owner2, boolean shouldRelease2) {
        owner = owner2;
        shouldRelease = shouldRelease2;
    }

    @Override
    public void run() {
        synchronized (owner.app.lock2) {
            // initialized is cleared on every run, whatever shouldRelease is.
            owner.app.initialized = false;
            if (shouldRelease && owner.app.licenseChecker != null) {
                owner.app.licenseChecker.destroy();
                // Cleared after destroy, so a later run cannot destroy it twice.
                owner.app.licenseChecker = null;
            }
        }
    }
}
