/*
 * End-to-end Robolectric tests of an incoming call. setUp turns the fake device into a phone ready
 * to ring through phone(), installs the Contacts provider for caller lookups and routes AsyncTasks
 * to a paused executor, so each test decides when a lookup answers. Tests start a call at
 * PhoneCallInterceptor, or through a broadcast or call-state change. They then advance the main
 * looper so the engine can start VolumeSetterService and read the faked sensors, and check ringer
 * mode, stream volumes, media players, toasts, windows and the call-log entry. tearDown always
 * ends the call, so a failing test leaves no call active for the next.
 */
package com.dortavan.intelliring;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.BeepType;
import unnamed.CallLogEntry;
import unnamed.Determinator;
import unnamed.EventType;
import unnamed.LogRequest;
import unnamed.RingerLog;
import unnamed.VolumeController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18, the incoming call, behind the licence check: the check itself on both call starts, then
 * PhoneCallInterceptor from just behind it, with the decision engine fed by its own sensor monitors.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * The only number the Contacts provider knows; other numbers reach the unknown-caller path.
     */
    static final String ANN = "5551234";
    static final Uri ANN_TONE = Uri.parse("content://media/internal/audio/media/42");

    /** The phone's contacts: one caller with a custom ringtone. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup.CUSTOM_RINGTONE});
            // Only the last path segment is compared; any other lookup gets the columns with no
            // rows.
            if (ANN.equals(uri.getLastPathSegment()))
                c.addRow(new Object[] {"Ann", ANN_TONE.toString()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Gravity vectors in m/s²: along +z lying face up, along -z face down, and along +y standing
     * upright.
     */
    static final float[] FACE_UP = {0f, 0f, 9.8f}, FACE_DOWN = {0f, 0f, -9.8f}, UPRIGHT = {0f, 9.8f, 0f};

    private Application app;
    private AudioManager audio;
    /**
     * Filled by the ShadowMediaPlayer create listener in creation order, and cleared only by hand.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Holds the app's AsyncTasks until runAll, so a test can let a lookup answer late or not in
     * time.
     */
    private final PausedExecutorService lookups = new PausedExecutorService();

    /**
     * A phone with the app on, ringer normal at 5 of 7, unplugged, locked, with an
     * accelerometer and a light sensor; the ring tones it can play.
     */
    static AudioManager phone(Application app, List<MediaPlayer> players) throws Exception {
        // Run first, so no decision kept from an earlier test is reused for this one.
        pastLastDecision();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // 5 is the baseline the tests expect back after each call ends.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // 11 is the music volume the beep must restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // A sticky battery broadcast with EXTRA_PLUGGED 0 reads as unplugged to anyone who
        // registers later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // 2000 ms long and ready at once. The shadow plays only sources given media info, so every
        // tone a call can use is listed.
        ShadowMediaPlayer.MediaInfo tone = new ShadowMediaPlayer.MediaInfo(2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), tone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ANN_TONE), tone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + SoundRes.beep_low_high), tone);
        // the app switched on (its own switch also registers receivers, which outlive a test),
        // with the accessibility service off: the phone-state receiver takes the calls
        RingerApp.instance.putSetting("IS_APP_ENABLED", true);
        RingerApp.instance.disableService();
        return audio;
    }

    /**
     * The engine keeps its last decision in a static for 3 s (12 s face down) of SystemClock, which
     * Robolectric restarts for every test: let that time pass, as it would have on the phone.
     */
    static void pastLastDecision() throws Exception {
        Field time = VolumeController.class.getDeclaredField("lastReasonTime");
        time.setAccessible(true);
        // 13000 exceeds the longest hold of 12 s. E.g. a decision at 4000 ms with the clock at
        // 6000 ms waits 11000 ms; a result of zero or less means there is nothing to wait for.
        long wait = time.getLong(VolumeController.getInstance()) + 13000 - SystemClock.elapsedRealtime();
        if (wait > 0)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(wait));
    }

    /** Starts the service that the engine asked for, as Android would. */
    static ServiceController<VolumeSetterService> startRequestedService(Application app) {
        // Takes the started-service intent off the queue, so calling this a second time in the
        // same test needs a new start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VolumeSetterService.class.getName(), intent.getComponent().getClassName());
        // Creates the service and sends it the intent with flags 0 and start id 1.
        return Robolectric.buildService(VolumeSetterService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Lays the phone down (accelerometer, m/s²) in a light of lux, once the sensors have started (while
     * ringing with the screen off they wait for it); the first reading of each waits 300 ms.
     */
    static void sensors(Application app, float[] gravity, float lux) {
        // 1000 ms covers the delayed sensor start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 2; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[] {lux}).build());
        }
        // 400 ms passes the 300 ms first-reading wait, so the readings have been used before the
        // caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The app's own log (RingerLog) since the request was taken, as its "send current log" file. */
    static String logSince(LogRequest request) throws Exception {
        CallLogEntry entry = request.getEntry();
        // Retyped as CURRENT_LOG so dispatch writes the log since the snapshot to
        // entry.logFilename; this also adds one call-log entry.
        entry.eventType = EventType.CURRENT_LOG;
        RingerLog.dispatch(request);
        // The file is written on a separate thread, so any thread whose class is named
        // CallLogSaver is joined for up to 5 s before reading.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getSimpleName().equals("CallLogSaver"))
                t.join(5000);
        return new String(Files.readAllBytes(new File(RingerApp.instance.getCacheDir(), entry.logFilename).toPath()));
    }

    static CallLogEntry lastLogEntry() {
        // Entry 0 is taken as the most recent call.
        return (CallLogEntry) RingerApp.instance.callLog.getEntries().get(0);
    }

    static void assertEntry(CallLogEntry entry, EventType event, Determinator determinator, BeepType mode, int level) {
        assertEquals(event, entry.eventType);
        assertEquals(determinator, entry.determinator);
        assertEquals(mode, entry.volumeMode);
        assertEquals(level, entry.ringerVolume);
    }

    private MediaPlayer playerOf(DataSource source) {
        MediaPlayer found = null;
        // The last match wins, so after two calls with the same tone the newer player is returned;
        // null if none was made.
        for (MediaPlayer p : players)
            if (source.equals(shadowOf(p).getDataSource()))
                found = p;
        return found;
    }

    private int ringVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_RING);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audio = phone(app, players);
        // Registered under the contacts authority, so PhoneLookup queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // AsyncTasks now queue on lookups instead of running.
        ShadowPausedAsyncTask.overrideExecutor(lookups);
    }

    @After
    public void tearDown() {
        // Ends any call left open, restoring the ringer and volumes for the next test.
        PhoneCallInterceptor.onCallEnded();
    }

    /**
     * A call from number rings, just behind the licence check (where the receiver's RINGING goes):
     * the contact lookup answers, the engine's service starts and the sensors report.
     */
    private ServiceController<VolumeSetterService> ring(String number, float[] gravity, float lux) {
        // Calls the interceptor directly, so the licence check in front of it is skipped.
        PhoneCallInterceptor.onIncomingCall(number);
        // The caller lookup answers before the engine's service is taken.
        lookups.runAll();
        shadowOf(getMainLooper()).idle();
        ServiceController<VolumeSetterService> service = startRequestedService(app);
        sensors(app, gravity, lux);
        return service;
    }

    @Test
    public void licenceCheckStopsBothCallStarts() throws Exception {
        LogRequest log = RingerLog.snapshotRequest();
        int entries = RingerApp.instance.callLog.getEntries().size();
        ComponentName receiver = new ComponentName(app, PhoneStateBroadcastReceiver.class);
        // The phone-state receiver starts enabled, so the broadcast below reaches it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, ANN));
        shadowOf(getMainLooper()).idle();

        // with the accessibility service running, the call-state listener takes the calls
        Robolectric.setupService(NotificationStreamListenerService.class);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertTrue(shadowOf(tm).getListener() instanceof PhoneCallStateListener);
        // Delivers RINGING with the number to that listener.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, ANN);
        shadowOf(getMainLooper()).idle();

        // Read after both attempts, so one log covers both refusals.
        String text = logSince(log);
        assertTrue(text.contains("PhoneStateBroadcastReceiver/BCast received."));
        assertTrue(text.contains("PhoneStateBroadcastReceiver/Finishing: app is disabled permanently."));
        assertTrue(text.contains("RingerPhoneStateListener/Finishing: app is disabled permanently."));
        // Neither start reached the interceptor: no call state, ringer, volume, service or toast
        // changed.
        assertFalse(text.contains("new incoming phone call"));
        assertFalse(PhoneCallInterceptor.active);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, ringVolume());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(entries + 1, RingerApp.instance.callLog.getEntries().size()); // only the log read above
    }

    @Test
    public void ringingPlaysTheCallersRingtoneAtTheDecidedVolumeUntilAnswered() throws Exception {
        PhoneCallInterceptor.onIncomingCall(ANN);
        // Right after the call starts, before any lookup runs, the ringer is silenced and
        // transient focus on the music stream is requested.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        lookups.runAll();
        shadowOf(getMainLooper()).idle();
        ServiceController<VolumeSetterService> service = startRequestedService(app);
        // face up on a lit table, nobody at the phone: ON_TABLE at VOL_MIN (40 %) = 3 of 7
        sensors(app, FACE_UP, 1000f);

        MediaPlayer tone = playerOf(DataSource.toDataSource(app, ANN_TONE));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
        assertEquals(AudioManager.STREAM_RING, shadowOf(tone).getTheAudioStreamType());
        // The caller's own tone plays on the ring stream and loops until stopped.
        assertTrue(tone.isLooping());
        assertEquals(3, ringVolume());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast shows the volume layout with the logo hidden.
        assertEquals(View.VISIBLE, toast.findViewById(IdRes.toast_layout_volumator).getVisibility());
        assertEquals(View.GONE, toast.findViewById(IdRes.logo).getVisibility());

        // a volume key silences the ring through the app's key overlay
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is the last view added to the window manager.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());

        // Answering restores volume 5 and the normal ringer, abandons the same focus listener that
        // was requested, removes the overlay and stops the service.
        PhoneCallInterceptor.onCallStarted();
        assertEquals(5, ringVolume());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertTrue(windows.getViews().isEmpty());
        assertEquals(VolumeSetterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The test destroys the service itself, since a stop request alone does not run its
        // teardown under Robolectric.
        service.destroy();
        PhoneCallInterceptor.onCallEnded();
        // Checked only after onCallEnded.
        assertEntry(lastLogEntry(), EventType.INCOMING_CALL, Determinator.ON_TABLE, BeepType.MIN_VOLUME, 3);
        assertFalse(PhoneCallInterceptor.active);
    }

    @Test
    public void faceDownInMeetingModeBeepsAndInAPocketTheDefaultRingtoneVibrates() throws Exception {
        // an unknown caller while face down: a beep at VOL_BEEP (40 %) on the music stream, 6 of 15
        ring("5550000", FACE_DOWN, 1000f);
        MediaPlayer beep = playerOf(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + SoundRes.beep_low_high));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Face down plays only the beep; no ringtone player is made.
        assertNull(playerOf(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // When the beep completes, the music volume goes back to 11, while the ringer stays silent
        // until the call ends.
        shadowOf(beep).invokeCompletionListener();
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        PhoneCallInterceptor.onCallEnded();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The entry records ring level 3, though the beep ran the music stream at 6.
        assertEntry(lastLogEntry(), EventType.INCOMING_CALL, Determinator.FACE_DOWN, BeepType.BEEP, 3);

        // later, upright in a dark pocket: the default ringtone at VOL_MAX, and the pocket vibration
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
        ring("5550000", UPRIGHT, 0f);
        MediaPlayer tone = playerOf(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
        assertEquals(7, ringVolume());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration starts off the test thread, so this polls for up to 50 × 10 ms.
        for (int i = 0; i < 50 && !shadowOf(vibrator).isVibrating(); i++)
            Thread.sleep(10);
        // Pattern: no delay, 500 ms on, 500 ms off.
        assertArrayEquals(new long[] {0, 500, 500}, shadowOf(vibrator).getPattern());
        PhoneCallInterceptor.onCallEnded();
        // Ending the call stops the vibration and puts the ring volume back to 5.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(5, ringVolume());
        assertEntry(lastLogEntry(), EventType.INCOMING_CALL, Determinator.IN_POCKET, BeepType.MAX_VOLUME, 7);
    }

    @Test
    public void silentRingerBrokenRingtoneAndForeignVolumeChanges() throws Exception {
        // ringer on vibrate: only the toast, and the entry at once; the ringer is left alone
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        PhoneCallInterceptor.onIncomingCall(ANN);
        // With the ringer on vibrate, no service is asked for. Only one toast shows, and the
        // entry, at level 0, is written during onIncomingCall itself.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEntry(lastLogEntry(), EventType.INCOMING_CALL, Determinator.PHONE_IN_SILENT_MODE, BeepType.SYSTEM, 0);
        PhoneCallInterceptor.onCallEnded();
        assertFalse(PhoneCallInterceptor.active);

        // the contact lookup does not answer within 3 s: the default ringtone rings
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        PhoneCallInterceptor.onIncomingCall(ANN);
        startRequestedService(app);
        sensors(app, FACE_UP, 1000f);
        // The 3 s lookup timeout passes with the lookup still queued. Running it afterwards starts
        // no second player, as the count of one shows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        lookups.runAll();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), shadowOf(players.get(0)).getDataSource());
        assertEquals(1, players.size());
        PhoneCallInterceptor.onCallEnded();
        players.clear();

        // the caller's ringtone cannot be played: the default one rings instead
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Setting the caller's tone as data source now throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ANN_TONE), new IOException("gone"));
        ring(ANN, FACE_UP, 1000f);
        MediaPlayer tone = playerOf(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
        // 3 of 7, as in the face-up case, for the fallback tone too.
        assertEquals(3, ringVolume());

        // another app turns the ring volume up while it rings: it is put back
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        // The broadcast tells the app of the change, and it sets 3 again.
        app.sendBroadcast(new Intent(VolumeIntents.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeIntents.EXTRA_VOLUME_TYPE, AudioManager.STREAM_RING)
                .putExtra(VolumeIntents.EXTRA_VOLUME_VALUE, 7));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ringVolume());
        PhoneCallInterceptor.onCallEnded();
        // After the call the baseline 5 returns, not the 7 set by the other app.
        assertEquals(5, ringVolume());
    }
}
