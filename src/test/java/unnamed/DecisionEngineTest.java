/*
 * Tests VolumeController through platform channels: sensor events go through the shadow
 * SensorManager, and battery, headset, ringer-mode, screen and presence changes arrive as
 * broadcasts. Each helper idles the main looper, so the engine's posted work has run before
 * anything is checked. Recorder stands in for the RingerController and records each setRinger call
 * as "determinator type volume"; expect() compares and clears that list, so each step checks only
 * the decisions made since the previous one. Because VolumeController is a singleton, tearDown
 * unregisters the recorder and disables the app.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.dortavan.intelliring.IrSettingsActivity;
import com.dortavan.intelliring.PhoneCallInterceptor;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.UserPresenceReceiver;
import com.dortavan.intelliring.VolumeSetterService;
import com.dortavan.intelliring.util.VolumeScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6, jobs 21, 17 and 23: the decision engine (VolumeController and its eight sensor holders)
 * on sensor input fed through the system's own channels, and the rules it applies.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionEngineTest {

    /** A RingerController that records what the engine decides for it. */
    static class Recorder implements RingerController {
        final List<String> calls = new ArrayList<>();
        /**
         * enabled is the answer isDeterminatorEnabled gives for every determinator, and a test
         * sets it to make the engine treat its decision as final; cleared records a call to
         * clear().
         */
        boolean enabled, cleared;

        public void setRinger(Determinator determinator, BeepType type, int maxVolume) {
            calls.add(determinator + " " + type + " " + maxVolume);
        }

        public boolean isDeterminatorActive(Determinator determinator) {
            return true;
        }

        public boolean isDeterminatorEnabled(Determinator determinator) {
            return enabled;
        }

        public void clear() {
            cleared = true;
        }

        public int getSensorFlags() {
            // All sensor flags, so every sensor holder takes part in the decision.
            return VolumeController.FLAG_ALL;
        }

        void expect(String... decisions) {
            assertEquals(Arrays.asList(decisions), calls);
            calls.clear();
        }
    }

    private RingerApp app;
    private SensorManager sensors;
    private AudioManager audio;
    private Sensor accelerometer, light;
    private final Recorder rec = new Recorder();
    /**
     * Static, so it grows across the tests in one run: the first test moves the clock 1 day ahead,
     * the next 2, and so on.
     */
    private static int day;

    @Before
    public void setUp() {
        app = RingerApp.instance;
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The light readings used below, 2 and 500 lux, both lie within this maximum.
        shadowOf(light).setMaximumRange(1000);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(light);
        // Unplugged, so power does not outrank the orientation decisions.
        battery(0);
        // locked: the user is not present
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // the clock starts again in each test while the engine keeps its last decision: starting a
        // day later than the test before lets that decision expire
        idle(TimeUnit.DAYS.toMillis(++day));
    }

    @After
    public void tearDown() {
        VolumeController.getInstance().unregisterCallback(rec);
        // Gives the engine time to stop its sensors once the last callback has gone.
        idle(3000);
        app.setAppEnabled(false);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void event(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(System.nanoTime()).build());
        // Idles 400 ms after each event, so any delayed decision is made before the next expect.
        idle(400);
    }

    /** Gravity along the screen's y and z axes: (0, 9.8) flat face up, (9.8, 0) upright, (0, -9.8) face down. */
    private void tilt(float y, float z) {
        event(accelerometer, 0, y, z);
    }

    private void lux(float lux) {
        event(light, lux);
    }

    private void battery(int plugged) {
        // Sticky, so sensor holders that register later still read the current plug state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void orientationAndCoverFromSensorEventsGiveTheirDecisions() {
        // These three volumes appear in the decisions below as 30, 90 and 20.
        app.setVolMin(30);
        app.setVolMax(90);
        app.setVolBeep(20);
        VolumeController.getInstance().registerCallback(rec, true);
        assertTrue(shadowOf(sensors).hasListener(AccelerometerSensor.getInstance(), accelerometer));
        assertTrue(shadowOf(sensors).hasListener(LightSensorMonitor.getInstance(), light));
        // meeting mode waits for the orientation
        lux(500);
        // Light alone produces no decision; the engine waits until an orientation is known.
        rec.expect();
        tilt(0, 9.8f);
        rec.expect("ON_TABLE MIN_VOLUME 30");
        lux(2);
        rec.expect("FLAT_COVERED MIN_VOLUME 30");
        lux(500);
        rec.expect("FLAT_UNCOVERED MIN_VOLUME 30");
        tilt(9.8f, 0);
        rec.expect("OTHERWISE MIN_VOLUME 30");
        // turned over onto its face: meeting mode beeps
        tilt(5, -8.5f);
        tilt(0, -9.8f);
        rec.expect("FACE_DOWN BEEP 20");
        app.putSetting("IS_MEETING_BEEP_MODE_ENABLED", false);
        // refresh makes the engine read the setting again; face down without meeting mode counts
        // as lying on the table.
        VolumeController.getInstance().refresh();
        rec.expect("ON_TABLE MIN_VOLUME 30");
        // picked up and covered: in a pocket, at the maximum; uncovered again: out of it
        tilt(5, -8.5f);
        rec.expect("OTHERWISE MIN_VOLUME 30");
        lux(2);
        rec.expect("IN_POCKET MAX_VOLUME 90");
        lux(500);
        rec.expect("OUT_OF_POCKET MIN_VOLUME 30");
    }

    @Test
    public void silentHeadsetPowerAndPresenceOutrankOrientationInThatOrder() {
        app.setAppEnabled(true);
        VolumeController.getInstance().registerCallback(rec, true);
        lux(500);
        tilt(9.8f, 0);
        // No volumes are set in this test, so every decision carries the value 40 that the app
        // holds here.
        rec.expect("OTHERWISE MIN_VOLUME 40");
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        rec.expect("USER_PRESENT MIN_VOLUME 40");
        battery(BatteryManager.BATTERY_PLUGGED_USB);
        rec.expect("PLUGGED_CABLE MIN_VOLUME 40");
        // face down in meeting mode outranks the charger
        tilt(5, -8.5f);
        tilt(0, -9.8f);
        rec.expect("FACE_DOWN BEEP 40");
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        rec.expect("PLUGGED_HEADSET MIN_VOLUME 40");
        // Vibrate counts as silent mode and outranks everything, and is reported as SYSTEM with
        // volume 0.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        rec.expect("PHONE_IN_SILENT_MODE SYSTEM 0");
        // and back, one input at a time
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        rec.expect("PLUGGED_HEADSET MIN_VOLUME 40");
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        rec.expect("FACE_DOWN BEEP 40");
        tilt(5, -8.5f);
        rec.expect("PLUGGED_CABLE MIN_VOLUME 40");
        battery(0);
        rec.expect("USER_PRESENT MIN_VOLUME 40");
        // Screen off ends presence, leaving only the orientation.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        rec.expect("OTHERWISE MIN_VOLUME 40");
    }

    @Test
    public void wirelessAndDockChargersCountAsPower() {
        app.setAppEnabled(true);
        VolumeController.getInstance().registerCallback(rec, true);
        lux(500);
        tilt(9.8f, 0);
        rec.expect("OTHERWISE MIN_VOLUME 40");
        // Wireless and dock chargers are both reported under PLUGGED_CABLE.
        battery(BatteryManager.BATTERY_PLUGGED_WIRELESS);
        rec.expect("PLUGGED_CABLE MIN_VOLUME 40");
        battery(0);
        rec.expect("OTHERWISE MIN_VOLUME 40");
        battery(BatteryManager.BATTERY_PLUGGED_DOCK);
        rec.expect("PLUGGED_CABLE MIN_VOLUME 40");
    }

    @Test
    public void overrideModeAndVolumeSettingsAreHonoured() {
        // The override is stored as a BeepType ordinal, and -1 switches it off again.
        app.putSetting("OVERRIDE_MODE", BeepType.MAX_VOLUME.ordinal());
        VolumeController.getInstance().registerCallback(rec, true);
        // An override is decided at once on registration, without any sensor input, and later
        // readings add nothing.
        rec.expect("OVERRIDE MAX_VOLUME 100");
        lux(500);
        tilt(0, 9.8f);
        rec.expect();
        app.setVolMax(70);
        VolumeController.getInstance().refresh();
        // The override at maximum follows volMax, which gave 100 before it was set.
        rec.expect("OVERRIDE MAX_VOLUME 70");
        app.putSetting("OVERRIDE_MODE", BeepType.BEEP.ordinal());
        VolumeController.getInstance().refresh();
        // The override beep uses the beep volume, which is 40 here because it was not set.
        rec.expect("OVERRIDE BEEP 40");
        app.putSetting("OVERRIDE_MODE", -1);
        app.setVolMin(25);
        VolumeController.getInstance().refresh();
        rec.expect("ON_TABLE MIN_VOLUME 25");

        // a callback that takes its decision as final is cleared and its sensors stop
        rec.enabled = true;
        // With enabled true the engine clears the recorder after this decision, and its sensors
        // stop within 2500 ms.
        lux(2);
        rec.expect("FLAT_COVERED MIN_VOLUME 25");
        assertTrue(rec.cleared);
        idle(2500);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // a callback registered within 3 s of a decision gets it from the cache, without sensors
        Recorder second = new Recorder();
        second.enabled = true;
        // Registered within 3 s of the last decision, the second callback gets it from the cache
        // at once, and no sensor starts.
        VolumeController.getInstance().registerCallback(second, true);
        second.expect("FLAT_COVERED MIN_VOLUME 25");
        assertTrue(second.cleared);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void volumeSetterServiceRunsTheQueuedCallback() {
        // Registering with false starts VolumeSetterService instead of the sensors; the sensors
        // start only once the service runs its start command.
        VolumeController.getInstance().registerCallback(rec, false);
        assertEquals(VolumeSetterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf(sensors).hasListener(AccelerometerSensor.getInstance()));
        ServiceController<VolumeSetterService> service = Robolectric.buildService(VolumeSetterService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(sensors).hasListener(AccelerometerSensor.getInstance()));
        lux(500);
        tilt(0, 9.8f);
        rec.expect("ON_TABLE MIN_VOLUME 40");
        VolumeController.getInstance().unregisterCallback(rec);
        assertTrue(rec.cleared);
        // Unregistering the last callback stops the service and releases the sensors.
        assertEquals(VolumeSetterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        service.destroy();
        // started with nothing queued, it stops itself
        ServiceController<VolumeSetterService> idleService = Robolectric.buildService(VolumeSetterService.class).create().startCommand(0, 2);
        // A service started with no queued callback stops itself.
        assertTrue(shadowOf(idleService.get()).isStoppedBySelf());
    }

    @Test
    public void carOrDeskModeOnTheMainScreenGivesDocked() {
        app.putSetting("WELCOME_WIZARD_FINISHED", true);
        app.putSetting("IS_MEETING_BEEP_MODE_ENABLED", false);
        app.setAppEnabled(true);
        ActivityController<IrSettingsActivity> main = Robolectric.buildActivity(IrSettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        VolumeController.getInstance().registerCallback(rec, true);
        lux(500);
        tilt(9.8f, 0);
        rec.expect("OTHERWISE MIN_VOLUME 40");
        for (String mode : new String[]{"car", "desk"}) {
            // The qualifier changes the UI mode type, and configurationChange passes it to the
            // main screen, which reports DOCKED to the engine.
            RuntimeEnvironment.setQualifiers("+" + mode);
            main.configurationChange(app.getResources().getConfiguration());
            rec.expect("DOCKED MIN_VOLUME 40");
            Configuration normal = new Configuration(app.getResources().getConfiguration());
            // Clears only the type bits and sets NORMAL, keeping the rest of uiMode as it was.
            normal.uiMode = (normal.uiMode & ~Configuration.UI_MODE_TYPE_MASK) | Configuration.UI_MODE_TYPE_NORMAL;
            main.configurationChange(normal);
            rec.expect("OTHERWISE MIN_VOLUME 40");
        }
        // started while docked, the engine reads the dock from the configuration
        VolumeController.getInstance().unregisterCallback(rec);
        main.pause();
        // Pausing the main screen and waiting 3 s lets the sensors stop, so the next registration
        // starts the engine fresh.
        idle(3000);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        RuntimeEnvironment.setQualifiers("+car");
        VolumeController.getInstance().registerCallback(rec, true);
        rec.expect("DOCKED MIN_VOLUME 40");
    }

    @Test
    public void duringACallSensorsWaitForTheScreenAndPresenceFollowsTheCall() throws Exception {
        app.setAppEnabled(true);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The screen is off and not interactive, so the call's sensors must not start yet.
        shadowOf(power).setIsInteractive(false);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // just behind the licence check; the engine runs the call's callback from VolumeSetterService
        PhoneCallInterceptor.onIncomingCall("5551234");
        VolumeController.getInstance().registerCallback(rec, true);
        Robolectric.buildService(VolumeSetterService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(sensors).hasListener(AccelerometerSensor.getInstance()));
        assertFalse(shadowOf(sensors).hasListener(LightSensorMonitor.getInstance()));
        // The held wake lock is what turns the screen on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the wake lock turned the screen on: the sensors start
        shadowOf(power).setIsInteractive(true);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The sensors start only after the screen-on broadcast, and one second later.
        idle(1000);
        assertTrue(shadowOf(sensors).hasListener(AccelerometerSensor.getInstance(), accelerometer));
        assertTrue(shadowOf(sensors).hasListener(LightSensorMonitor.getInstance(), light));
        lux(500);
        tilt(0, 9.8f);
        rec.expect("ON_TABLE MIN_VOLUME 40");
        // unlocking while it rings is not presence
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // While the phone is ringing, unlocking it makes no decision.
        rec.expect();
        // answered: present, and the call's decision is in its log entry
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        PhoneCallInterceptor.onCallStarted();
        rec.expect("USER_PRESENT MIN_VOLUME 40");
        CallLogEntry entry = (CallLogEntry) app.callLog.getEntries().get(0);
        assertEquals(Determinator.ON_TABLE, entry.determinator);
        assertEquals(BeepType.MIN_VOLUME, entry.volumeMode);
        // The log entry stores the ring level converted from the 40 percent volume.
        assertEquals(VolumeScale.percentToRingLevel(40), entry.ringerVolume);
        // the screen going off during the call is no absence
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        rec.expect();
        // The screen is still counted as on while the call lasts.
        assertTrue(UserPresenceReceiver.isScreenOn());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        PhoneCallInterceptor.onCallEnded();
    }
}
