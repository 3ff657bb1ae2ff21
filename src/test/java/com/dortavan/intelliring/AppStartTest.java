/*
 * Robolectric checks of app start-up. Each launch resolves the activity the package manager names
 * as launcher, runs it through setup and drains the main looper, then asserts which screen follows
 * from the stored settings. The last test builds a second Application on the same base context to
 * stand in for a new process, and checks that it listens for calls.
 */
package com.dortavan.intelliring;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the app starts from its manifest, first into the wizard, then into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolved by name, so the test follows whatever the manifest declares as launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup before the asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void freshInstallOpensTheWelcomeWizard() throws Exception {
        assertTrue(RingerApp.instance instanceof IrApp);
        assertTrue(RingerApp.instance.appReady);
        Activity launcher = launch();
        assertTrue(launcher instanceof IrSettingsActivity);
        // On a fresh install the launcher only forwards: it finishes itself and starts the wizard.
        assertTrue(launcher.isFinishing());
        assertEquals(WelcomeActivity.class, Screens.nextStarted(launcher));
    }

    @Test
    public void finishedWizardOpensMainScreenWithLicenceDialog() throws Exception {
        RingerApp.instance.putSetting("WELCOME_WIZARD_FINISHED", true);
        Activity main = launch();
        assertFalse(main.isFinishing());
        // With the wizard done, the launcher stays and starts nothing else.
        assertNull(Screens.nextStarted(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.lvl_failed_title)));
        // the refusing licence server keeps the app from counting as licensed
        assertFalse(((IrApp) RingerApp.instance).isFreeVersion());
    }

    @Test
    public void processStartWithTheServiceOnFromTheLastRunListensForCalls() throws Exception {
        RingerApp first = RingerApp.instance;
        first.putSetting("IS_APP_ENABLED", true);
        first.putSetting("IS_SERVICE_ENABLED", true);
        first.putSetting("PHONE_STATE_RECEIVER_ENABLED", false);
        // Written out before the second application is created, so it can read them.
        first.commitSettings();
        // a new process: Android makes the manifest's Application on the same base context
        IrApp app = (IrApp) Instrumentation.newApplication(IrApp.class, first.getBaseContext());
        // newApplication only builds and attaches the Application, so onCreate is run by hand, as
        // the system would at process start.
        app.onCreate();
        assertTrue(app.appReady);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertTrue(shadowOf(telephony).getListener() instanceof PhoneCallStateListener);
        assertFalse(app.isFreeVersion());
    }
}
