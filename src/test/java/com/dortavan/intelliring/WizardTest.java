/*
 * Drives the first-run wizard under Robolectric, from the launcher's hand-over to the end. start()
 * follows the intent the launcher activity fires to reach WelcomeActivity, and keeps the
 * controller so tests can pause and resume that same instance. click() presses a view and then
 * runs the main looper for a second, so page snaps and posted work finish before assertPage()
 * checks title, progress step, buttons and scroll position. The conflict test installs another
 * edition's package in the shadow package manager before starting the wizard.
 */
package com.dortavan.intelliring;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavan.common.PagerProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4, job 3: the welcome wizard, its notices, its end and its conflict dialog. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    /**
     * Indexed by page number 0..4, so assertPage needs one entry per page and any added page must
     * be added here too.
     */
    private static final int[] TITLES = {R.string.welcome_title_0, R.string.welcome_title_1,
            R.string.welcome_title_2, R.string.welcome_title_3, R.string.welcome_title_4};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WelcomeActivity> controller;

    @After
    public void tearDown() {
        // "Done" switches the app on, and the wizard notification muting once the service is there;
        // both register in statics
        if (RingerApp.instance.isAppEnabled()) {
            // The flag is reset only when a test got as far as Done, so tests that stop earlier
            // leave it alone.
            RingerApp.instance.setAppEnabled(false);
        }
        NotificationStreamListenerService.setActive(false);
    }

    /** Starts the wizard as a fresh install does: the launcher activity hands over to it. */
    private WelcomeActivity start() {
        // The launcher activity is built from the manifest's real launch intent, and the intent it
        // starts next is reused, so the wizard gets whatever extras the launcher passed.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(IrSettingsActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        settle();
        return controller.get();
    }

    private static void settle() {
        // Advancing the fake clock by one second runs every task due in that span, such as the
        // scroll snap and any delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void assertPage(WelcomeActivity wizard, int page) throws Exception {
        assertEquals(page, wizard.currentPage);
        assertEquals(app.getString(TITLES[page]), ((TextView) wizard.findViewById(R.id.tvTitle)).getText().toString());
        // currentStep is private, so it is read by reflection, and renaming that field fails this
        // test only when it runs, not when it compiles.
        Field step = PagerProgressView.class.getDeclaredField("currentStep");
        step.setAccessible(true);
        assertEquals(page, step.getInt(wizard.findViewById(R.id.pvPager)));
        // Prev is disabled only on page 0, and the Next button reads Done only on the last page,
        // 4.
        assertEquals(page > 0, wizard.findViewById(R.id.btnPrev).isEnabled());
        assertEquals(app.getString(page == 4 ? R.string.welcome_btn_done : R.string.welcome_btn_next),
                ((Button) wizard.findViewById(R.id.btnNext)).getText().toString());
        View workspace = wizard.findViewById(R.id.workspace);
        // Robolectric draws no frames: run the scroll step a frame would, once the snap is over
        workspace.computeScroll();
        // The workspace scrolls one full width per page: with a width of 480, page 2 must sit at
        // scrollX 960.
        assertEquals(page * workspace.getWidth(), workspace.getScrollX());
    }

    @Test
    public void prevAndNextWalkThePagesAndDoneOpensTheMainScreen() throws Exception {
        WelcomeActivity wizard = start();
        assertPage(wizard, 0);
        // Pressing Prev on the first page must leave the wizard on page 0.
        click(wizard, R.id.btnPrev);
        assertPage(wizard, 0);
        for (int page = 1; page <= 4; page++) {
            click(wizard, R.id.btnNext);
            assertPage(wizard, page);
        }
        click(wizard, R.id.btnPrev);
        assertPage(wizard, 3);
        click(wizard, R.id.btnNext);
        assertPage(wizard, 4);
        assertFalse(wizard.isFinishing());
        assertFalse(RingerApp.instance.isAppEnabled());

        // On page 4, Next acts as Done: it finishes the wizard and switches the app on.
        click(wizard, R.id.btnNext);
        assertTrue(wizard.isFinishing());
        assertTrue(RingerApp.instance.isAppEnabled());
        // both stored for the next start of the process
        assertTrue(app.getSharedPreferences("RINGER_PREFS", Context.MODE_PRIVATE).getBoolean("WELCOME_WIZARD_FINISHED", false));
        assertTrue(app.getSharedPreferences("RINGER_PREFS", Context.MODE_PRIVATE).getBoolean("IS_APP_ENABLED", false));
        assertEquals(IrSettingsActivity.class, Screens.nextStarted(wizard));
    }

    @Test
    public void calibrationAndAccessibilityNoticesAndTheirButtons() throws Exception {
        WelcomeActivity wizard = start();
        // No calibration is stored in this test, so the calibration notice must show from the
        // start.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.msg_no_calib_ll_container).getVisibility());
        click(wizard, R.id.btnMissingCalibration);
        // getLatestDialog returns the dialog shown most recently in the process, here the one the
        // notice button opened.
        Dialog launch = ShadowDialog.getLatestDialog();
        assertTrue(launch.isShowing());
        assertEquals(app.getString(R.string.calibrating_launch_title), ((TextView) launch.findViewById(R.id.title)).getText().toString());
        launch.dismiss();

        assertEquals(View.VISIBLE, wizard.findViewById(R.id.msg_no_notif_ll_container).getVisibility());
        click(wizard, R.id.btnEnableAccessibility);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        // the user turns the service on and comes back
        controller.pause();
        RingerApp.instance.enableService();
        controller.resume();
        assertEquals(View.GONE, wizard.findViewById(R.id.msg_no_notif_ll_container).getVisibility());
        assertTrue(RingerApp.instance.notificationsEnabled());

        // a calibrated microphone needs no notice
        RingerApp.instance.putSetting("MIC_CALIBRATED_2", true);
        // A new wizard is built after the setting is stored, so it reads the calibrated state from
        // the beginning.
        WelcomeActivity calibrated = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, calibrated.findViewById(R.id.msg_no_calib_ll_container).getVisibility());
    }

    @Test
    public void anotherEditionInstalledShowsDialog11WhoseButtonOpensItsSettings() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.dortavan.intelliring.full";
        // A PackageInfo holding only a package name is enough for the wizard to detect the other
        // edition.
        shadowOf(app.getPackageManager()).installPackage(other);
        WelcomeActivity wizard = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dlg_conflicting_app_found_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The message is formatted with the other edition's display name.
        assertEquals(app.getString(R.string.dlg_conflicting_app_found_text, app.getString(R.string.app_full)),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.findViewById(R.id.positiveButton).performClick();
        Intent settings = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at the conflicting package with a "package:" URI.
        assertEquals(Uri.parse("package:com.dortavan.intelliring.full"), settings.getData());

        // uninstalled while away: the dialog goes on return
        controller.pause();
        // The package is removed while the wizard is paused, so only the check on resume can
        // dismiss the dialog.
        shadowOf(app.getPackageManager()).removePackage("com.dortavan.intelliring.full");
        controller.resume();
        assertFalse(dialog.isShowing());
    }
}
