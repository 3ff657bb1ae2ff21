/*
 * Tests the notification side of NotificationStreamListenerService. Connecting the service takes
 * over call handling from the broadcast receiver and mutes the notification stream; unbinding
 * hands both back. A notification that gets past the check is replayed on the ring stream at a
 * volume the engine picks from sensor readings, and the ring volume is restored once playback
 * ends. In vibrate mode nothing is played, and a face-down phone gets a beep instead of the tone.
 * The phone, the players list and the log helpers are shared with IncomingCallTest, and every test
 * relies on setUp having enabled notifications first.
 */
package com.dortavan.intelliring;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.BeepType;
import unnamed.Determinator;
import unnamed.EventType;
import unnamed.LogRequest;
import unnamed.RingerLog;

import static android.os.Looper.getMainLooper;
import static com.dortavan.intelliring.IncomingCallTest.assertEntry;
import static com.dortavan.intelliring.IncomingCallTest.lastLogEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19, a notification's sound, behind the licence check (NotificationStreamListenerService's
 * handling past it), and job 20, the accessibility service switching the call paths and muting.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Content URI of the notification tone. setUp registers media info under the same URI, so the
     * shadow player can load it and the assertions can compare data sources against it.
     */
    static final Uri SMS_TONE = Uri.parse("content://media/internal/audio/media/7");

    private Application app;
    private AudioManager audio;
    /**
     * Filled by the IncomingCallTest.phone helper; the tests take the last element as the player
     * started by the most recent notification.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audio = IncomingCallTest.phone(app, players);
        // Gives the tone an 800 ms duration and no prepare delay, so idling the looper for 1000 ms
        // lets playback finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SMS_TONE), new ShadowMediaPlayer.MediaInfo(800, 0));
        // Notification handling is switched on here before each test; the service's event methods
        // are exercised with this setting already set.
        RingerApp.instance.putSetting("NOTIFICATIONS", true);
    }

    @After
    public void tearDown() {
        // Clears the service's static active flag, since a static outlives the test that set it.
        NotificationStreamListenerService.setActive(false);
    }

    /**
     * Wraps a Notification whose only field set is its sound in a TYPE_NOTIFICATION_STATE_CHANGED
     * event, the form in which the service receives notifications.
     */
    private static AccessibilityEvent notification(Uri sound) {
        Notification n = new Notification();
        n.sound = sound;
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setParcelableData(n);
        return event;
    }

    /**
     * Ring stream level, which the service lowers while it plays and restores afterwards.
     */
    private int ringVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_RING);
    }

    @Test
    public void serviceSwitchesCallPathsAndNotificationMuting() throws Exception {
        ComponentName receiver = new ComponentName(app, PhoneStateBroadcastReceiver.class);
        PackageManager pm = app.getPackageManager();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceController<NotificationStreamListenerService> service =
                Robolectric.buildService(NotificationStreamListenerService.class).create();
        // Creating the service alone already records it as enabled, turns off the phone-state
        // receiver and registers PhoneCallStateListener with telephony.
        assertTrue((Boolean) RingerApp.instance.getSetting("IS_SERVICE_ENABLED"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        assertTrue(shadowOf(tm).getListener() instanceof PhoneCallStateListener);

        // Connecting mutes the notification stream and sets notifications_use_ring_volume to 0.
        // The default of 1 in the lookup means the value must have been written explicitly.
        service.get().onServiceConnected();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "notifications_use_ring_volume", 1));

        // Unbinding undoes every step of create and connect: the stream is unmuted, the setting
        // goes back to 1, the service flag is cleared and the receiver is re-enabled.
        service.unbind();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "notifications_use_ring_volume", 1));
        assertFalse((Boolean) RingerApp.instance.getSetting("IS_SERVICE_ENABLED"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        // Snapshot of the log taken before the call, so that only entries written after it are
        // searched.
        LogRequest log = RingerLog.snapshotRequest();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, IncomingCallTest.ANN);
        // With the service gone, a ringing call must not be logged under RingerPhoneStateListener.
        assertFalse(IncomingCallTest.logSince(log).contains("RingerPhoneStateListener"));
    }

    @Test
    public void notificationSoundIsReplayedOnTheRingStreamAtTheDecidedVolume() throws Exception {
        NotificationStreamListenerService service = Robolectric.setupService(NotificationStreamListenerService.class);
        service.onServiceConnected();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));

        // the licence check lets nothing through
        service.onAccessibilityEvent(notification(SMS_TONE));
        // Neither an audio focus request nor a started service shows that the event was dropped
        // before any playback work.
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        assertNull(shadowOf(app).getNextStartedService());

        // past it: focus on the ring stream, and the engine decides (face up on a lit table: 40 % = 3 of 7)
        service.onNotificationEvent(notification(SMS_TONE));
        assertEquals(AudioManager.STREAM_RING, shadowOf(audio).getLastAudioFocusRequest().streamType);
        // The notification event asks for VolumeSetterService; this starts the requested service
        // so the engine can run.
        ServiceController<VolumeSetterService> setter = IncomingCallTest.startRequestedService(app);
        // Sensor input of face up with a light value of 1000f; only after this does the tone start
        // at level 3.
        IncomingCallTest.sensors(app, IncomingCallTest.FACE_UP, 1000f);
        MediaPlayer sound = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, SMS_TONE), shadowOf(sound).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        assertEquals(AudioManager.STREAM_RING, shadowOf(sound).getTheAudioStreamType());
        assertEquals(3, ringVolume());

        // 1000 ms covers the 800 ms tone. By then the player has reached END and the ring volume
        // is back to 5.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertEquals(5, ringVolume());
        // The listener that was abandoned is the same one that requested focus, so focus is
        // released once the sound ends.
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertEntry(lastLogEntry(), EventType.NOTIFICATION, Determinator.ON_TABLE, BeepType.MIN_VOLUME, 3);
        // Destroys the started service so that it does not carry over into the next test.
        setter.destroy();
    }

    @Test
    public void meetingModeBeepsAndSilentModePlaysNothing() throws Exception {
        NotificationStreamListenerService service = Robolectric.setupService(NotificationStreamListenerService.class);
        service.onServiceConnected();

        // In vibrate mode no focus is requested and no player is created. The notification is
        // still logged, with volume 0.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        service.onNotificationEvent(notification(SMS_TONE));
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        assertTrue(players.isEmpty());
        assertEntry(lastLogEntry(), EventType.NOTIFICATION, Determinator.PHONE_IN_SILENT_MODE, BeepType.SYSTEM, 0);

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Maps every file-descriptor data source to the string "raw resource", so a beep loaded
        // that way can be matched against registered media info.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw resource");
        // A 1000 ms duration for the beep, so the following idleFor(1000) ends it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("raw resource"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        service.onNotificationEvent(notification(SMS_TONE));
        IncomingCallTest.startRequestedService(app);
        IncomingCallTest.sensors(app, IncomingCallTest.FACE_DOWN, 1000f);
        MediaPlayer beep = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("raw resource"), shadowOf(beep).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
        // Face down, the beep plays at 3 and the ring stream goes back to 5 once it has finished.
        assertEquals(3, ringVolume());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(5, ringVolume());
        assertEntry(lastLogEntry(), EventType.NOTIFICATION, Determinator.FACE_DOWN, BeepType.BEEP, 3);
    }
}
