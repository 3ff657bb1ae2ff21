/*
 * Tests the volume timer end to end. The timer is set by dragging round the TimerWidget dial or by
 * calling startVolTimer directly. It schedules a wakeup alarm, posts an ongoing notification with
 * a cancel action and silences the ringer. When the alarm fires, the ringer is restored and the
 * app vibrates and beeps; when the app restarts, the stored end is either re-armed or cleared. A
 * separate test covers outside ringer changes: they either cancel the timer or open the timer tab,
 * depending on the new mode, the keyguard and the "launch timer" setting. setUp enables the app
 * and tearDown disables it, so each test starts with no timer.
 */
package com.dortavan.intelliring;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dortavan.intelliring.ui.TimerWidget;
import com.dortavan.intelliring.util.ScrubberBitmaps;
import com.dortavan.intelliring.util.VolumeScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 11-13: the volume timer, its end, and ringer changes made outside the app. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * Action of the broadcast fired when the timer ends; the test sends it by hand to check that
     * an end which does not match is ignored.
     */
    private static final String TIMEOUT = "com.dortavan.intelliring.action.timer_timeout";
    /**
     * Long extra that carries the timer's end. The cancel action carries -1, and the timeout only
     * acts when the value equals getTimerEnd.
     */
    private static final String EXTRA = "com.dortavan.intelliring.EXTRA_TIMER_TIMEOUT";
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE;

    private RingerApp app;
    private AudioManager audio;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RingerApp.instance;
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The static requested mode would otherwise keep whatever an earlier test left, so it is
        // reset to unsetMode before each test.
        RingerModeChangeReceiver.requestedRingerMode = RingerModeChangeReceiver.unsetMode;
        // Every MediaPlayer reports a 300 ms duration, so the end-of-timer beep can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The welcome wizard is marked finished before any screen is built in these tests.
        app.putSetting("WELCOME_WIZARD_FINISHED", true);
        app.setAppEnabled(true);
    }

    @After
    public void tearDown() {
        app.setAppEnabled(false);
    }

    /** Touches the TimerWidget's ring at the given steps (of 25 around the dial): down, moves, up. */
    private static void drag(View v, double... steps) {
        int w = v.getWidth(), h = v.getHeight();
        // The touch radius sits half a scrubber height plus 2 px inside the inscribed circle,
        // which puts the points on the ring itself.
        float r = Math.min(w, h) / 2 - ScrubberBitmaps.getHeight() / 2 - 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < steps.length; i++) {
            // Step 0 is 12 o'clock, and because x uses sin and y uses minus cos, the steps go
            // clockwise. For example, step 8 gives a = 16π/25 ≈ 115°, just past 3 o'clock.
            double a = steps[i] * 2 * Math.PI / 25;
            // The first point is the DOWN, the last is the UP and the rest are MOVEs. Repeating
            // the last step therefore makes the release land exactly where the final move ended.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) (w / 2 + r * Math.sin(a)), (float) (h / 2 - r * Math.cos(a)), 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private IrSettingsActivity mainScreen() {
        IrSettingsActivity main = Robolectric.buildActivity(IrSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private int timerTabIcon(IrSettingsActivity main) {
        // Resource id that the timer tab icon was inflated from: ic_tab_timer_x while no timer is
        // set, ic_tab_timer while one runs.
        return shadowOf(((ImageButton) main.findViewById(R.id.btnTimed)).getDrawable()).getCreatedFromResId();
    }

    private void send(PendingIntent pi) throws Exception {
        // Idling the main looper after sending lets the receiver handle the broadcast before the
        // assertions run.
        pi.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void surfaceCallbacksAfterTheScreenIsDestroyedAreIgnored() {
        ActivityController<IrSettingsActivity> screen = Robolectric.buildActivity(IrSettingsActivity.class).setup();
        TimerWidget timer = screen.get().findViewById(R.id.timer);
        screen.pause().stop().destroy();
        timer.surfaceCreated(timer.getHolder());
        timer.surfaceChanged(timer.getHolder(), PixelFormat.RGBA_8888, 400, 400);
    }

    @Test
    public void dragOnTimerWidgetSetsAndCancelsTheTimer() {
        IrSettingsActivity main = mainScreen();
        View timer = main.findViewById(R.id.timer);
        assertEquals(R.drawable.ic_tab_timer_x, timerTabIcon(main));

        // 0:05 -> 0:20 -> released at 1:00
        drag(timer, 1, 4, 8, 8);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The alarm is one hour away on the elapsed clock, with 50 ms allowed for time spent
        // between setting and reading.
        assertEquals(SystemClock.elapsedRealtime() + HOUR, alarm.triggerAtTime, 50);
        // The alarm's intent carries the same end the app stores, which is what lets the timeout
        // check whether an end matches.
        assertEquals(app.getTimerEnd(), shadowOf(alarm.operation).getSavedIntent().getLongExtra(EXTRA, 0));
        assertTrue(app.isVolTimerRunning());
        Notification n = shadowOf(notifications).getNotification(1);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        String until = android.text.format.DateFormat.getTimeFormat(app).format(System.currentTimeMillis() + HOUR);
        assertEquals(app.getString(R.string.notif_timer_running, until), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's cancel action carries an end of -1.
        assertEquals(-1L, shadowOf(n.actions[0].actionIntent).getSavedIntent().getLongExtra(EXTRA, 0));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.ic_tab_timer, timerTabIcon(main));

        // dragged back over 12 o'clock and released there: 0
        drag(timer, 1, 0.5, -0.5, -0.5);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(app.isVolTimerSet());
        assertEquals(R.drawable.ic_tab_timer_x, timerTabIcon(main));

        // set again (0:30), then switched off with the master switch
        drag(timer, 2, 5, 5);
        assertNotNull(shadowOf(notifications).getNotification(1));
        // The master switch turns the app off and also clears the timer, its notification and the
        // silenced ringer.
        main.findViewById(R.id.btnToggleAppEnabled).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.isAppEnabled());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void restartRearmsOrClearsTheTimer() {
        app.startVolTimer(HOUR);

        // restart 10 minutes later: re-armed with the 50 minutes left
        ShadowLooper.idleMainLooper(10 * MINUTE, TimeUnit.MILLISECONDS);
        app.onCreate();
        assertTrue(app.isVolTimerRunning());
        assertEquals(SystemClock.elapsedRealtime() + 50 * MINUTE, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // VOL_TIMER_ETA is stored as the time remaining: 60 − 10 = 50 minutes.
        assertEquals(50 * MINUTE, (long) (Long) app.getSetting("VOL_TIMER_ETA"));

        // after a reboot the stored elapsed end is far off: the wall-clock end (40 minutes) is used
        app.putSetting("VOL_TIMER_END", SystemClock.elapsedRealtime() + 40 * HOUR);
        app.putSetting("VOL_TIMER_END_CTM", System.currentTimeMillis() + 40 * MINUTE);
        app.commitSettings();
        app.onCreate();
        // The alarm is set 40 minutes ahead, taken from the wall-clock end rather than the 40-hour
        // elapsed end, within 1 s.
        assertEquals(SystemClock.elapsedRealtime() + 40 * MINUTE, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 1000);

        // restart after the end has passed on both clocks: cleared, ringer normal again
        ShadowLooper.idleMainLooper(HOUR, TimeUnit.MILLISECONDS);
        // The wall-clock end is now 20 minutes in the past, while the elapsed end stored earlier
        // is still about 39 hours ahead; on restart the timer is cleared.
        app.putSetting("VOL_TIMER_END_CTM", System.currentTimeMillis() - 20 * MINUTE);
        app.commitSettings();
        app.onCreate();
        assertFalse(app.isVolTimerSet());
        assertEquals(-1L, app.getTimerEnd());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void timerEndRestoresRingerAndBeeps() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app.startVolTimer(HOUR);
        // The alarm and the cancel PendingIntent are read before the end, because the notification
        // that holds the cancel action is gone once the timer fires.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        PendingIntent cancel = shadowOf(notifications).getNotification(1).actions[0].actionIntent;
        ShadowLooper.idleMainLooper(HOUR, TimeUnit.MILLISECONDS);
        send(alarm.operation);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(shadowOf(notifications).getNotification(1));
        // The vibration pattern length of 10 and the music stream set to the beep's level show the
        // end alert ran. A natural end shows no toast.
        assertEquals(10, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);
        assertTrue(players.get(0).isPlaying());
        assertEquals(VolumeScale.toLevel(AudioManager.STREAM_MUSIC, app.getVolBeep()), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(ShadowToast.getLatestToast());

        // the notification's cancel action stops a running timer, with its toast
        app.startVolTimer(HOUR);
        // The cancel PendingIntent saved from the first timer still cancels the second one.
        // Cancelling shows a toast, unlike a natural end.
        send(cancel);
        assertFalse(app.isVolTimerSet());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("Timer Cancelled.", ShadowToast.getTextOfLatestToast());

        // an alarm whose end is not the current timer's is ignored
        app.startVolTimer(HOUR);
        // An end 1 ms short of the stored one does not match, so the timer keeps running and the
        // ringer stays silent.
        app.sendBroadcast(new Intent(TIMEOUT).putExtra(EXTRA, app.getTimerEnd() - 1));
        ShadowLooper.idleMainLooper();
        assertTrue(app.isVolTimerRunning());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    /**
     * Changes the mode and sends the system broadcast, as an outside change would; idling then
     * lets RingerModeChangeReceiver run.
     */
    private void ringerChangedOutside(int mode) {
        audio.setRingerMode(mode);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void outsideRingerChangeStopsTimerOrOpensTimerTab() {
        // the app's own change (the timer silencing the ringer) is ignored
        app.startVolTimer(HOUR);
        // A broadcast with no mode change made in between: the silencing done by startVolTimer
        // counts as the app's own, so no screen is opened.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // vibrate keeps the timer; normal stops it, ringer left as the user set it
        ringerChangedOutside(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(app.isVolTimerRunning());
        ringerChangedOutside(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(app.isVolTimerSet());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("Timer Cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // no timer, "launch timer" on: silent opens the main screen on the timer tab
        ringerChangedOutside(AudioManager.RINGER_MODE_SILENT);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IrSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.dortavan.intelliring.EXTRA_SILENT", false));
        IrSettingsActivity main = Robolectric.buildActivity(IrSettingsActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // The highlighted background shows that the screen opened on the timer tab.
        assertEquals(R.drawable.ibtn_highlighted_holo, shadowOf(main.findViewById(R.id.btnTimed).getBackground()).getCreatedFromResId());
        // silent -> vibrate is no change from normal: nothing opens
        ringerChangedOutside(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(shadowOf(app).getNextStartedActivity());

        // nothing opens while the keyguard shows, or with "launch timer" off
        ringerChangedOutside(AudioManager.RINGER_MODE_NORMAL);
        // Restricted input mode makes the keyguard count as shown, which stops the timer tab from
        // opening.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        ringerChangedOutside(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        // Goes back to normal first, so that the switch to silent which follows is a real change
        // from normal.
        ringerChangedOutside(AudioManager.RINGER_MODE_NORMAL);
        app.putSetting("LAUNCH_TIMER_ON_RINGER_CHANGE", false);
        ringerChangedOutside(AudioManager.RINGER_MODE_SILENT);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
