/*
 * Sets up the license manager before base application startup, then answers isFreeVersion from the
 * manager's status. In most supported cases that query also starts a license check, once per
 * process, with a CalibrationListener as its callback. lock2 and initialized keep concurrent
 * callers from starting it twice. Status and error messages from MessageSink are posted through
 * handler, wrapped in runnables.
 */
package com.dortavan.intelliring;

import unnamed.LicenseChecker;
import unnamed.LicenseKeyStore;
import unnamed.LicenseManager;
import unnamed.SupportCheck;

public class IrApp extends RingerApp implements MessageSink {

    // placeholder salt, 20 bytes
    private static final byte[] KEY = new byte[20];
    LicenseChecker licenseChecker;
    private LicenseManager licenseManager;
    private CalibrationListener settings2;
    boolean initialized = false;
    Object lock2 = new Object();

    @Override
    public void onCreate() {
        String androidId = "who_da_hell_cares";
        licenseManager = new LicenseManager(this,
                new LicenseKeyStore(KEY, getPackageName(), androidId));
        // After the manager: RingerApp.onCreate may start the call-state listener, which asks
        // isFreeVersion at once.
        super.onCreate();
    }

    @Override
    public boolean isFreeVersion() {
        // On an unsupported system the result stays false and no check is started.
        boolean result = false;
        int status = licenseManager.getStatus();
        if (SupportCheck.isSupported()) {
            // status codes as reported by the license manager
            if (licenseManager.isLicensed()) {
                // When licensed, the check starts only for status 291, yet the result is true for
                // any status.
                if (status == 291) {
                    syncReceiverStates();
                }
                result = true;
            } else if (status == 256) {
                syncReceiverStates();
                result = true;
            } else {
                syncReceiverStates();
            }
        }

        return result;

    }

    private void syncReceiverStates() {
        // The flag is set only after check returns, so if creation or check throws, a later call
        // tries again.
        synchronized (lock2) {
            if (!initialized) {
                // Both objects are created lazily on first use and then reused.
                if (settings2 == null) settings2 = new CalibrationListener(this);
                if (licenseChecker == null) {
                    licenseChecker = new LicenseChecker(this, licenseManager,
                            "YOUR_BASE64_PUBLIC_KEY");
                }
                licenseChecker.check(settings2);
                initialized = true;
            }
        }
    }

    @Override
    public Class getMainActivityClass() {
        return IrSettingsActivity.class;
    }

    @Override
    public void onStatus(String message) {
        // Posting moves the message handling onto the handler's thread.
        handler.post(new ToastRunnable(this, message));
    }

    @Override
    public void onError(String error) {
        handler.post(new AmbientCalibrationRunnable(this, error));
    }

}
