/*
 * Robolectric tests that drive the main settings screen, IrSettingsActivity, through its real
 * lifecycle and check what its dialogs, tabs, power switch, check box rows and sliders write to
 * the shared preferences, the package manager and the audio stream. setUp gives the engine the
 * state a phone would have: the wizard flag, a sticky battery broadcast, two sensors and new
 * preview players. open builds the activity from the launcher intent and settles it. tearDown
 * stops the activity and turns the app off so that registrations made through statics do not carry
 * into the next test. The helpers simulate clicks, swipes and slider taps, and highlightedTab
 * checks that the tab highlight, the workspace scroll and currentScreen all agree.
 */
package com.dortavan.intelliring;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortavan.intelliring.util.BeepPlayer;
import com.dortavan.intelliring.util.TickPlayer;
import com.dortavan.intelliring.util.VolumeScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, jobs 2, 4, 5, 6 and 7 on the main screen: licence dialog, tabs, master switch, check
 * boxes and sliders.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The order gives each tab its index, 0 timer, 1 ambient, 2 settings, which highlightedTab
     * returns and compares with currentScreen; reordering it changes every expected index below.
     */
    private static final int[] TABS = {R.id.btnTimed, R.id.btnAmbient, R.id.btnSettings};

    /**
     * Both fields are read when the test object is built, so setUp, the tests and tearDown all act
     * on the same application object.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final RingerApp app = RingerApp.instance;
    private ActivityController<IrSettingsActivity> controller;
    private IrSettingsActivity main;

    @Before
    public void setUp() {
        // With the wizard marked finished, the launcher intent opens the main screen directly
        // instead of the wizard.
        app.putSetting("WELCOME_WIZARD_FINISHED", true);
        // a phone always holds the sticky battery state, which the engine reads; Robolectric sends none
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // and the two sensors the engine starts once the app is on
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // preview players are kept across tests; start each test with new ones
        TickPlayer.releasePlayer();
        BeepPlayer.releasePlayer();
    }

    @After
    public void tearDown() {
        // controller is null when a test never called open or destroyed the activity itself, as
        // stoppingTheMainScreenStopsItOnce does, so the activity is never destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // unregisters what the switch and the notification row registered in statics
        if (app.isAppEnabled()) {
            app.setAppEnabled(false);
        }
        NotificationStreamListenerService.setActive(false);
    }

    /** Opens the main screen from the launcher intent, with the wizard done. */
    private void open() {
        // The launch intent comes from the package manager, so the activity receives exactly what
        // the launcher would send; setup then runs create, start, post-create, resume and makes it
        // visible.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(IrSettingsActivity.class, launch).setup();
        main = controller.get();
        // Settling lets the dialogs and the first tab snap that the activity posts while starting
        // run before any test looks at the screen.
        settle();
    }

    private void settle() {
        // Advancing the paused main looper by one second runs every task posted with a delay up to
        // that long, including the steps of a page-snap scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The null check lets settle run even before open has stored an activity.
        if (main != null) {
            // Robolectric draws no frames: run the scroll step a frame would, once the snap is over
            main.findViewById(R.id.workspace).computeScroll();
        }
    }

    private void click(int id) {
        // performClick calls the click listener directly, with no touch events; settle then runs
        // whatever the listener posted.
        main.findViewById(id).performClick();
        settle();
    }

    private static SharedPreferences prefs() {
        // This is the preferences file the app writes, so the tests read saved values straight
        // from it instead of asking the screen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("RINGER_PREFS", Context.MODE_PRIVATE);
    }

    /** The showing dialog with this title, or null. */
    private Dialog showing(int title) {
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing,
        // matched by the text of their title view, count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && context.getString(title).equals(
                    ((TextView) dialog.findViewById(R.id.title)).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** The only highlighted tab, 0 timer, 1 ambient, 2 settings; the workspace must show that page. */
    private int highlightedTab() {
        int found = -1;
        for (int i = 0; i < TABS.length; i++) {
            // A tab counts as highlighted when its background was created from the highlight
            // drawable; the assertEquals(-1, found) fails the test as soon as a second tab is also
            // highlighted.
            if (shadowOf(main.findViewById(TABS[i]).getBackground()).getCreatedFromResId() == R.drawable.ibtn_highlighted_holo) {
                assertEquals(-1, found);
                found = i;
            }
        }
        View workspace = main.findViewById(R.id.workspace);
        // The workspace must sit exactly one page width per index, e.g. page 2 of a workspace 480
        // pixels wide at scrollX 960, so a snap that stops partway fails here.
        assertEquals(found * workspace.getWidth(), workspace.getScrollX());
        assertEquals(found, main.currentScreen);
        return found;
    }

    /**
     * fromX and toX are fractions of the workspace width; the finger moves in ten even steps 20 ms
     * apart and lifts at 220 ms. For example, swipe(0.9f, 0.1f) on a 480-pixel workspace goes down
     * at 432, moves through 393.6 and so on down to 48, and lifts at 48: a quick leftward drag of
     * 384 pixels that flings to the next page.
     */
    private void swipe(float fromX, float toX) {
        View workspace = main.findViewById(R.id.workspace);
        float width = workspace.getWidth();
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * width, 10, 0));
        for (int i = 1; i <= 10; i++) {
            float x = (fromX + (toX - fromX) * i / 10) * width;
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX * width, 10, 0));
        settle();
    }

    /** A tap on the slider at this fraction of its width, as a finger gives it. */
    private void tap(int id, float at) {
        // A down and an up at the same spot, 50 ms apart: the slider jumps to the touched
        // fraction, so 0f gives its lowest value and 1f its highest. No settle follows, so the
        // asserts after a tap count on the slider's listeners having run inside
        // dispatchTouchEvent.
        SeekBar bar = main.findViewById(id);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at * bar.getWidth(), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at * bar.getWidth(), 5, 0));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int componentState(Class<?> type) {
        // This returns the enabled state the app last set explicitly for the component, or the
        // default state if it never set one.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, type));
    }

    @Test
    public void stoppingTheMainScreenStopsItOnce() {
        open();
        int[] stops = {0};
        context.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityStopped")) stops[0]++;
                    return null;
                }));
        controller.pause().stop();
        assertEquals(1, stops[0]);
        controller.destroy();
        // Clearing controller keeps tearDown from destroying the same activity again.
        controller = null;
    }

    @Test
    public void deviceStatusLabelsAllFitInTheWidget() {
        open();
        View status = main.findViewById(R.id.device_status);
        // The status widget is measured and laid out at exactly 700 by 60, then drawn into a
        // canvas whose drawText records where each label ends.
        status.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        status.layout(0, 0, 700, 60);
        List<Float> rightEdges = new ArrayList<>();
        status.draw(new Canvas(Bitmap.createBitmap(700, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // For example, a label 100 pixels wide centred at 660 would end at 710 and fail
                // the check below.
                rightEdges.add(x + paint.measureText(text) / 2); // centred labels
            }
        });
        // Only labels drawn through this drawText overload are recorded, and there must be seven
        // of them.
        assertEquals(7, rightEdges.size());
        for (float right : rightEdges) {
            assertTrue(right <= 700);
        }
    }

    // job 2
    @Test
    public void licenceDialogShowsOnEveryResumeAndItsButtonDismissesIt() {
        open();
        // The licence dialog has to be in front as soon as the screen opens; its negative button
        // only dismisses it.
        Dialog licence = showing(R.string.lvl_failed_title);
        assertNotNull(licence);
        licence.findViewById(R.id.negativeButton).performClick();
        assertFalse(licence.isShowing());

        // The same dialog object shows again on a plain pause and resume, and again after a full
        // stop and restart, so each resume shows it again.
        controller.pause().resume();
        assertTrue(licence.isShowing());
        licence.findViewById(R.id.negativeButton).performClick();
        controller.pause().stop().restart().start().resume();
        assertTrue(licence.isShowing());
        // The cast requires the application object to be an IrApp, and showing the dialog must not
        // switch the app to its free version.
        assertFalse(((IrApp) app).isFreeVersion());
    }

    // job 4
    @Test
    public void tabButtonsAndSwipesMoveTheWorkspaceAndTheIndexSurvivesRecreation() {
        open();
        // Tab buttons jump straight to any page, while each swipe moves one page; the third
        // leftward swipe shows that the last page does not move further.
        assertEquals(0, highlightedTab());
        click(R.id.btnSettings);
        assertEquals(2, highlightedTab());
        click(R.id.btnAmbient);
        assertEquals(1, highlightedTab());
        click(R.id.btnTimed);
        assertEquals(0, highlightedTab());

        swipe(0.9f, 0.1f);
        assertEquals(1, highlightedTab());
        swipe(0.9f, 0.1f);
        assertEquals(2, highlightedTab());
        swipe(0.9f, 0.1f);
        assertEquals(2, highlightedTab());
        swipe(0.1f, 0.9f);
        assertEquals(1, highlightedTab());
        // a drag of less than half a page, slowly, snaps back
        View workspace = main.findViewById(R.id.workspace);
        long t = SystemClock.uptimeMillis();
        // A 50-pixel drag over 1.2 s, about 42 pixels a second, is short of half a page and slow,
        // so the workspace stays on page 1.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 160, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 150, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 150, 10, 0));
        settle();
        assertEquals(1, highlightedTab());

        // recreate replaces the activity with one rebuilt from saved state, so main must be read
        // again, and the tab index has to come back from that state.
        controller.recreate();
        main = controller.get();
        settle();
        assertEquals(1, highlightedTab());
    }

    // job 4
    @Test
    public void updateDialogShowsOncePerHigherVersionCode() {
        // A stored version code of 0 is lower than the installed one, so the update dialog must
        // show and store the installed code, which is 1 here.
        app.putSetting("LAST_UPDATE_DLG", 0);
        open();
        Dialog update = showing(R.string.update_dialog_title);
        assertNotNull(update);
        assertEquals(1, prefs().getInt("LAST_UPDATE_DLG", 0));
        update.findViewById(R.id.positiveButton).performClick();
        assertFalse(update.isShowing());

        controller.pause().resume();
        assertNull(showing(R.string.update_dialog_title));

        // Raising the installed version code to 2 makes the next resume show the dialog again and
        // store 2.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        controller.pause().resume();
        assertNotNull(showing(R.string.update_dialog_title));
        assertEquals(2, prefs().getInt("LAST_UPDATE_DLG", 0));
    }

    // job 4
    @Test
    public void silentIntentWithNewCounterOpensTheTimerTab() {
        open();
        // Starting on the settings tab makes a move to the timer tab visible.
        click(R.id.btnSettings);
        // as RingerModeChangeReceiver sends it when the ringer goes silent
        Intent silent = new Intent(context, IrSettingsActivity.class)
                .putExtra("com.dortavan.intelliring.EXTRA_INTENT_COUNTER", ++RingerApp.intentCounter)
                .putExtra("com.dortavan.intelliring.EXTRA_SILENT", true);
        // The incremented counter gives the intent a value the activity has not handled yet, which
        // together with the silent flag switches it to the timer tab.
        controller.newIntent(silent);
        settle();
        assertEquals(0, highlightedTab());

        // the same intent again, or a new one that is not silent, leaves the tab alone
        click(R.id.btnSettings);
        // Handing over the same intent again, with a counter already handled, is ignored; so is a
        // new counter without the silent flag.
        controller.newIntent(silent);
        settle();
        assertEquals(2, highlightedTab());
        controller.newIntent(new Intent(context, IrSettingsActivity.class)
                .putExtra("com.dortavan.intelliring.EXTRA_INTENT_COUNTER", ++RingerApp.intentCounter));
        settle();
        assertEquals(2, highlightedTab());
    }

    // job 5
    @Test
    public void powerToggleSwitchesTheAppOnAndOff() {
        open();
        // Three rows and the minimum volume slider all follow the power switch.
        View[] rows = {main.findViewById(R.id.pref_item_ambient), main.findViewById(R.id.sb_vol_min),
                main.findViewById(R.id.pref_item_notification_volume), main.findViewById(R.id.pref_item_meeting_mode)};
        // The app starts switched off, so these rows start disabled.
        assertFalse(rows[0].isEnabled());

        click(R.id.btnToggleAppEnabled);
        // The default in each getBoolean is the opposite of the expected value, so a key that was
        // never written fails the assertion.
        assertTrue(prefs().getBoolean("IS_APP_ENABLED", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, componentState(PhoneStateBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, componentState(RingerModeChangeReceiver.class));
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        // The switch must announce the change with this action as its most recent broadcast.
        assertEquals("com.dortavan.intelliring.action.APP_ENABLED_CHANGED", broadcasts.get(broadcasts.size() - 1).getAction());
        for (View row : rows) {
            assertTrue(row.isEnabled());
        }
        assertEquals(context.getString(R.string.toast_app_enabled), ShadowToast.getTextOfLatestToast());

        click(R.id.btnToggleAppEnabled);
        assertFalse(prefs().getBoolean("IS_APP_ENABLED", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(PhoneStateBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(RingerModeChangeReceiver.class));
        for (View row : rows) {
            assertFalse(row.isEnabled());
        }
        assertEquals(context.getString(R.string.toast_app_disabled), ShadowToast.getTextOfLatestToast());

        // with the accessibility service on, its call-state listener replaces the phone-state receiver
        app.enableService();
        click(R.id.btnToggleAppEnabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(PhoneStateBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, componentState(RingerModeChangeReceiver.class));
    }

    // job 6
    @Test
    public void checkBoxRowsSaveTheirSettingsAndTheBeepRowFollowsMeetingMode() {
        // With the app on, the microphone marked calibrated and the service enabled before open,
        // the ambient and notification rows switch directly instead of opening the dialogs the
        // next two tests expect.
        app.setAppEnabled(true);
        app.putSetting("MIC_CALIBRATED_2", true);
        app.enableService();
        open();
        click(R.id.pref_item_ambient);
        assertTrue(((CheckBox) main.findViewById(R.id.chbAmbientEnabled)).isChecked());
        assertTrue(prefs().getBoolean("IS_AMBIENT_ENABLED_2", false));
        // Turning ambient on also changes the minimum volume slider's title and the ambient tab's
        // icon.
        assertEquals(context.getString(R.string.slider_min_volume_a1), text(R.id.title_min_volume));
        assertEquals(R.drawable.ic_tab_ambient, shadowOf(((ImageButton) main.findViewById(R.id.btnAmbient)).getDrawable()).getCreatedFromResId());

        // The launch timer row starts checked, so one click turns it off.
        click(R.id.pref_item_launch_timer);
        assertFalse(((CheckBox) main.findViewById(R.id.chbLaunchTimer)).isChecked());
        assertFalse(prefs().getBoolean("LAUNCH_TIMER_ON_RINGER_CHANGE", true));

        click(R.id.pref_item_notification_volume);
        assertTrue(((CheckBox) main.findViewById(R.id.chbNotificationVolume)).isChecked());
        assertTrue(prefs().getBoolean("NOTIFICATIONS", false));

        // Meeting mode starts on, so the beep row starts enabled; each click on the meeting mode
        // row flips the setting, and the beep row and its slider follow it.
        assertTrue(main.findViewById(R.id.pref_item_beep_volume).isEnabled());
        click(R.id.pref_item_meeting_mode);
        assertFalse(prefs().getBoolean("IS_MEETING_BEEP_MODE_ENABLED", true));
        assertFalse(main.findViewById(R.id.pref_item_beep_volume).isEnabled());
        assertFalse(main.findViewById(R.id.sb_vol_beep).isEnabled());
        click(R.id.pref_item_meeting_mode);
        assertTrue(prefs().getBoolean("IS_MEETING_BEEP_MODE_ENABLED", false));
        assertTrue(main.findViewById(R.id.sb_vol_beep).isEnabled());
    }

    // job 6
    @Test
    public void ambientWithoutCalibrationOpensDialog2() {
        // MIC_CALIBRATED_2 is left unset here, so the ambient row opens the calibration dialog and
        // leaves both the box and the setting off.
        app.setAppEnabled(true);
        open();
        click(R.id.pref_item_ambient);
        assertNotNull(showing(R.string.calibrating_launch_title));
        assertFalse(((CheckBox) main.findViewById(R.id.chbAmbientEnabled)).isChecked());
        assertFalse(app.isAmbientEnabled());
    }

    // job 6
    @Test
    public void notificationVolumeWithoutTheServiceOpensDialog15AndAQuickReturnTurnsItOn() {
        app.setAppEnabled(true);
        open();
        CheckBox box = main.findViewById(R.id.chbNotificationVolume);
        // back only after more than a minute: left off
        click(R.id.pref_item_notification_volume);
        // The dialog's positive button sends the user to the system accessibility settings and
        // records when that click happened.
        showing(R.string.accessibility_service_dialog_title).findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        controller.pause().stop();
        // the window is read off the wall clock, which Robolectric does not move: date the click back
        main.settingsClickTime -= 61000;
        app.enableService();
        controller.restart().start().resume();
        assertFalse(app.notificationsEnabled());
        assertFalse(box.isChecked());

        // back within the minute: on
        app.disableService();
        click(R.id.pref_item_notification_volume);
        Dialog dialog = showing(R.string.accessibility_service_dialog_title);
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        controller.pause().stop();
        app.enableService();
        // Coming back within the window with the service on turns the setting on and checks the
        // box without another click.
        controller.restart().start().resume();
        assertTrue(app.notificationsEnabled());
        assertTrue(box.isChecked());
    }

    // job 7
    @Test
    public void slidersSaveTheirValuesKeepMinUnderMaxAndPlayAPreview() throws Exception {
        app.setAppEnabled(true);
        app.putSetting("MIC_CALIBRATED_2", true);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the last in the list is the preview that was
        // just started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each source reports a 500 ms duration with no preparation delay, which lets a preview
        // prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Raw resource descriptors become "raw@" plus their start offset, so the tick and beep
        // sources built below compare equal to what a player was given.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        DataSource tick = DataSource.toDataSource("raw@" + context.getResources().openRawResourceFd(R.raw.tick).getStartOffset());
        DataSource beep = DataSource.toDataSource("raw@" + context.getResources().openRawResourceFd(R.raw.beep).getStartOffset());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        open();
        click(R.id.btnSettings);

        // max to the bottom: level 1 at least, and min pulled down with it
        tap(R.id.sb_vol_max, 0f);
        int one = VolumeScale.ringLevelToPercent(1);
        assertEquals(one, prefs().getInt("VOL_MAX", 0));
        assertEquals(one, prefs().getInt("VOL_MIN", 0));
        assertEquals(one, ((SeekBar) main.findViewById(R.id.sb_vol_min)).getProgress());
        assertEquals("1/7", text(R.id.tv_vol_max));
        assertEquals("1/7", text(R.id.tv_vol_min));
        MediaPlayer preview = players.get(players.size() - 1);
        assertEquals(tick, shadowOf(preview).getDataSource());
        assertTrue(preview.isPlaying());
        // The preview plays the tick and sets the music stream to the level matching the slider's
        // percent.
        assertEquals(VolumeScale.percentToMusicLevel(one), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // min to the top: max pulled up with it
        tap(R.id.sb_vol_min, 1f);
        assertEquals(100, prefs().getInt("VOL_MIN", 0));
        assertEquals(100, prefs().getInt("VOL_MAX", 0));
        assertEquals(100, ((SeekBar) main.findViewById(R.id.sb_vol_max)).getProgress());
        assertEquals("7/7", text(R.id.tv_vol_min));
        assertEquals("7/7", text(R.id.tv_vol_max));

        // beep snaps to a ring level and previews with the beep
        tap(R.id.sb_vol_beep, 0.6f);
        assertEquals(VolumeScale.ringLevelToPercent(4), prefs().getInt("VOL_BEEP", 0));
        assertEquals("4/7", text(R.id.tv_vol_beep));
        preview = players.get(players.size() - 1);
        assertEquals(beep, shadowOf(preview).getDataSource());
        assertTrue(preview.isPlaying());

        // the gain is kept as the plain percent
        click(R.id.btnAmbient);
        // The gain is read back from the slider instead of being computed, because the slider's
        // padding makes a tap at 0.6 land only roughly at 60 percent.
        tap(R.id.sb_ambient_gain, 0.6f);
        int gain = ((SeekBar) main.findViewById(R.id.sb_ambient_gain)).getProgress();
        assertTrue(gain > 50 && gain < 70);
        assertEquals(gain, prefs().getInt("AMBIENT_GAIN_2", 0));
        assertEquals(gain + "%", text(R.id.tv_ambient_gain));
    }
}
