/*
 * Robolectric tests that feed a synthetic microphone signal into the app and check the calibration
 * run, the ambient volume loop and the audio maths beneath them. Mic replaces every AudioRecord
 * read with a DTMF-style tone pair plus Gaussian noise, and pump advances both wall time and the
 * main looper so the app's worker threads and UI callbacks both make progress. The UI tests open
 * the settings screen through mainScreen, drive the dialogs through calibrate, and then read back
 * settings, the call log and AudioHub consumers. The later tests call FFT, RollingAverage,
 * CalibrationResult and VolumeMapper directly, with hand-computed expected values.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortavan.intelliring.IrSettingsActivity;
import com.dortavan.intelliring.R;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.VolumeIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: calibration (job 8) and ambient volume (job 22) on sound fed to the microphone, and the
 * rules they rest on: FFT bins, tone bins, dB levels, the calibration string, gain and volume mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundInTest {

    /**
     * What the microphone hears: DTMF 9 (852 Hz + 1477 Hz, each component at amplitude tone) plus
     * white noise of RMS noise. With followRing the tone is the phone's own sound: scaled by the
     * ring stream's volume and silent while the vibrator runs. Each read of 1024 samples takes
     * 10 ms, about 4.6 times real time at 22050 Hz.
     */
    public static final class Mic {
        /**
         * Read fresh on every buffer, so a test can change loudness or noise while a capture is
         * running; volatile because the recording thread reads them.
         */
        public static volatile double tone, noise;
        public static volatile boolean followRing;
        /**
         * A fixed seed makes the noise sequence repeat from run to run, though thread timing still
         * decides which reads draw which values.
         */
        private static final Random random = new Random(5);
        /**
         * Running sample index shared by all reads, so the sines keep their phase across buffers
         * instead of restarting at every read.
         */
        private static long n;

        /**
         * Must run before the app opens the microphone; each call replaces the source provider and
         * resets all three knobs.
         */
        public static void install(double toneAmplitude, double noiseRms, boolean follow) {
            tone = toneAmplitude;
            noise = noiseRms;
            followRing = follow;
            // Every AudioRecord the app creates from now on gets its samples from read below
            // rather than from silence.
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    return read(record, data, offset, size);
                }
            });
        }

        /**
         * Fills size samples, always reports a full read, and blocks 10 ms so capture does not
         * spin faster than the tests can pump.
         */
        static int read(AudioRecord record, short[] data, int offset, int size) {
            double a = tone;
            // Example: ring volume 3 of a maximum 7 gives 8000 * 3 / 7, about 3429 per component;
            // while vibrating, only noise remains.
            if (followRing) {
                AudioManager am = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
                Vibrator vibrator = (Vibrator) RingerApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
                a = shadowOf(vibrator).isVibrating() ? 0
                        : a * am.getStreamVolume(AudioManager.STREAM_RING) / am.getStreamMaxVolume(AudioManager.STREAM_RING);
            }
            // The sine phase uses the record's own rate, so the tone stays at 852 and 1477 Hz
            // whatever rate the app opens with.
            double rate = record.getSampleRate();
            for (int i = 0; i < size; i++, n++) {
                // Two equal sines of amplitude A have a combined RMS of A, so tone 8000 measures
                // 20 log10(8000 / 32767), about -12.2 dB full scale.
                double s = a * (Math.sin(2 * Math.PI * 852 * n / rate) + Math.sin(2 * Math.PI * 1477 * n / rate));
                // Rounds to the nearest sample; noise is a normal draw scaled to the requested
                // RMS.
                data[offset + i] = (short) Math.round(s + random.nextGaussian() * noise);
            }
            // Restores the interrupt flag so the app's capture loop can still see that it was
            // asked to stop.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /** Lets time pass on both clocks, 10 ms a step, running the main looper, until done or maxMs. */
    public static boolean pump(long maxMs, BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall time; the looper's fake clock moves in step, 10 ms per pass.
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            // Runs posted UI work and delayed messages, so timeouts and dialog updates fire while
            // the real threads keep running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return true;
    }

    private AudioManager audioManager;

    @Before
    public void setUp() {
        // Tests change this manager's ring volume and read it back.
        audioManager = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // Gives the default notification and ringtone URIs a 3000 ms length with no prepare delay,
        // so the calibration's playback steps can prepare and finish under ShadowMediaPlayer.
        for (int type : new int[]{RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RingerApp.instance, RingtoneManager.getDefaultUri(type)),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Tears down the activity first, then the audio session, so no screen holds a consumer
            // when the session ends.
            screen.pause().stop().destroy();
        }
        AudioHub.terminateSession();
    }

    private ActivityController<IrSettingsActivity> screen;

    private Activity mainScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        RingerApp.instance.putSetting("WELCOME_WIZARD_FINISHED", true);
        // The previous screen is destroyed first, so only one settings activity and its dialogs
        // are alive at a time.
        screen = Robolectric.buildActivity(IrSettingsActivity.class).setup();
        return screen.get();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Null when the dialog has no such view, so callers can concatenate it without a check.
        return view == null ? null : view.getText().toString();
    }

    /** Clicks dialog 2's button and runs the calibration to its end; returns the progress texts seen. */
    private static List<String> calibrate(Activity main, Runnable during) throws InterruptedException {
        // The launch dialog must be confirmed before the progress dialog appears; each
        // getLatestDialog picks up the newest shown dialog.
        main.findViewById(R.id.btnMissingCalibration).performClick();
        Dialog launch = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.calibrating_launch_title), text(launch, R.id.title));
        launch.findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        List<String> seen = new ArrayList<>();
        // Finishes when ServiceLocator no longer holds a CancellableTask, that is, when the
        // calibration task has ended, whatever its outcome.
        assertTrue(pump(60000, () -> {
            String shown = text(progress, R.id.status_progress) + " " + text(progress, R.id.status_text);
            // Records a progress text only when it differs from the previous one, so during runs
            // once per new step rather than every 10 ms.
            if (progress.isShowing() && shown.contains("%") && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown))) {
                seen.add(shown);
                if (during != null) {
                    during.run();
                }
            }
            return !ServiceLocator.has(CancellableTask.class);
        }));
        // However the run ends, the progress dialog must be closed.
        assertFalse(progress.isShowing());
        return seen;
    }

    private static CallLogEntry lastLogEntry() {
        RingerApp.instance.callLog.reload();
        // The test treats entry 0 after a reload as the most recent event.
        return (CallLogEntry) RingerApp.instance.callLog.getEntries().get(0);
    }

    @Test
    public void calibrationFromDialog2StoresTheSoundProfile() throws Exception {
        // the phone's tone at full ring volume reaches the microphone at 2 x 8000, under a faint hiss
        Mic.install(8000, 30, true);
        // Level 3 is set so that restoring it afterwards can be checked below.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        Activity main = mainScreen();

        List<String> seen = calibrate(main, null);

        // progress: percent and step text, rising from finding the tone to the last vibration
        assertEquals("0% (" + main.getString(R.string.calibration_step_detect_bins) + ")", seen.get(0));
        for (String step : new String[]{main.getString(R.string.calibration_step_tone, 7),
                main.getString(R.string.calibration_step_notification), main.getString(R.string.calibration_step_ringtone),
                main.getString(R.string.calibration_step_vibrator, 2)}) {
            assertTrue(seen.toString(), seen.stream().anyMatch(shown -> shown.endsWith("(" + step + ")")));
        }
        // Percentages must never drop between steps.
        int last = 0;
        for (String s : seen) {
            int percent = Integer.parseInt(s.substring(0, s.indexOf('%')));
            assertTrue(seen.toString(), percent >= last);
            last = percent;
        }
        // The last percentage captured may come before 100, since the dialog closes at the end.
        assertTrue(last >= 86);

        assertEquals(main.getString(R.string.calibration_success), ShadowToast.getTextOfLatestToast());
        // one entry per ring level 1..7 of 7, louder with the volume
        String calibration = (String) RingerApp.instance.getSetting("MIC_DATA_MUSIC");
        String[] entries = calibration.split(",");
        assertEquals(calibration, 7, entries.length);
        // Seven levels give 100 / 7, about 14% for the first entry, and 100% for the last.
        assertTrue(calibration, entries[0].startsWith("14:") && entries[6].startsWith("100:"));
        int db0 = Integer.parseInt(entries[0].split(":")[2]), db6 = Integer.parseInt(entries[6].split(":")[2]);
        // The third field is the average dB; at full volume it should land near the -12.2 dB that
        // Mic's 8000 amplitude gives.
        assertTrue(calibration, db0 < db6 && db6 > -14 && db6 < -10);
        assertEquals(Boolean.TRUE, RingerApp.instance.getSetting("MIC_CALIBRATED_2"));
        // ringtone as loud as the tone at full volume: gain about 50, shown on the gain slider
        int gain = (Integer) RingerApp.instance.getSetting("AMBIENT_GAIN_2");
        // Ringtone and tone are both played through Mic at the same amplitude, so the loudness
        // ratio is 1 and the gain is 50.
        assertTrue("gain " + gain, Math.abs(gain - 50) <= 1);
        assertEquals(gain, ((SeekBar) main.findViewById(R.id.sb_ambient_gain)).getProgress());
        // started from the missing-calibration button: ambient mode on, settings written
        assertTrue(RingerApp.instance.isAmbientEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ambient_gain_ll_container).getVisibility());
        assertEquals(calibration, RingerApp.instance.getSharedPreferences("RINGER_PREFS", 0).getString("MIC_DATA_MUSIC", null));
        // the profile was reloaded: the levels measured at 14% and 100% map back to them, times gain / 50
        assertEquals(Math.round(14 * gain / 50f), RingerApp.instance.getSoundProfile().levelToPercent(db0));
        assertEquals(Math.min(100, 2 * gain), RingerApp.instance.getSoundProfile().levelToPercent(db6));
        // the ring volume restored, a CALIBRATION log entry with status 1
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        // ringerVolume carries the calibration status: 1 success, -1 error, 0 cancelled, as the
        // three tests expect.
        CallLogEntry entry = lastLogEntry();
        assertEquals(EventType.CALIBRATION, entry.eventType);
        assertEquals(1, entry.ringerVolume);
        // No buffer consumer may be left registered after the run.
        assertTrue(AudioHub.consumers.isEmpty());
    }

    @Test
    public void silentMicOrForeignVolumeChangeEndInTheErrorDialogAndCancelStops() throws Exception {
        // a microphone that hears nothing at all
        Mic.install(0, 0, true);
        // With no tone at all, detection fails and the run ends in the loud-environment error.
        Activity main = mainScreen();
        String failed = main.getString(R.string.calibration_done_dlg_error);
        calibrate(main, null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(failed + main.getString(R.string.calibration_error_loud_enviroment), text(done, R.id.message));
        assertEquals(-1, lastLogEntry().ringerVolume);
        assertEquals(Boolean.FALSE, RingerApp.instance.getSetting("MIC_CALIBRATED_2"));
        done.findViewById(R.id.positiveButton).performClick();
        assertFalse(done.isShowing());

        // someone turns the ring volume down while the tone plays at level 3 (a fresh screen:
        // Robolectric prepares a shown-again dialog only once)
        Mic.install(8000, 30, true);
        main = mainScreen();
        String level3 = "(" + main.getString(R.string.calibration_step_tone, 3) + ")";
        // The hook fires only on the level 3 step and only once, because the second pass sees
        // volume 0.
        calibrate(main, () -> {
            if (text(ShadowDialog.getLatestDialog(), R.id.status_text).equals(level3)
                    && audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                // The volume change is announced by broadcast, just as the system would announce
                // it; the calibration reacts to that broadcast.
                RingerApp.instance.sendBroadcast(new Intent(VolumeIntents.VOLUME_CHANGED_ACTION)
                        .putExtra(VolumeIntents.EXTRA_VOLUME_TYPE, AudioManager.STREAM_RING)
                        .putExtra(VolumeIntents.EXTRA_VOLUME_VALUE, 0));
            }
        });
        Dialog changed = ShadowDialog.getLatestDialog();
        assertTrue(changed.isShowing());
        assertEquals(failed + main.getString(R.string.calibrating_volume_changed_error), text(changed, R.id.message));
        assertEquals(Boolean.FALSE, RingerApp.instance.getSetting("MIC_CALIBRATED_2"));
        changed.findViewById(R.id.positiveButton).performClick();

        // the progress dialog's cancel button stops the run: no result dialog, status 0
        calibrate(main, () -> ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick());
        // The latest dialog is the progress dialog itself, closed, with no result dialog after it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, lastLogEntry().ringerVolume);
        // A cancelled run leaves the stored profile empty.
        assertEquals("", RingerApp.instance.getSetting("MIC_DATA_MUSIC"));
        assertTrue(AudioHub.consumers.isEmpty());
    }

    /** Records what the decision engine decides, as the main screen or a call does. */
    static final class Decisions implements RingerController {
        /**
         * Volumes chosen for the AMBIENT beep type, in order; other types are ignored.
         */
        final List<Integer> ambient = new ArrayList<>();

        public void setRinger(Determinator reason, BeepType type, int volume) {
            if (type == BeepType.AMBIENT) {
                ambient.add(volume);
            }
        }

        public boolean isDeterminatorActive(Determinator reason) {
            // Active but not enabled for every reason, and all sensor flags requested, so the
            // engine's ambient path is never blocked by this callback.
            return true;
        }

        public boolean isDeterminatorEnabled(Determinator reason) {
            return false;
        }

        public void clear() {
        }

        public int getSensorFlags() {
            return VolumeController.FLAG_ALL;
        }

        int last() {
            // -1 until the first ambient decision, so pump conditions stay false before then.
            return ambient.isEmpty() ? -1 : ambient.get(ambient.size() - 1);
        }
    }

    @Test
    public void ambientNoiseSetsTheVolumeWithinMinAndMax() throws Exception {
        // the phone: battery unplugged, accelerometer and light sensor present
        RingerApp.instance.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        SensorManager sensors = (SensorManager) RingerApp.instance.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        RingerApp.instance.putSetting("IS_MEETING_BEEP_MODE_ENABLED", false);
        RingerApp.instance.putSetting("IS_AMBIENT_ENABLED_2", true);
        RingerApp.instance.setVolMax(80);
        Mic.install(0, 10, false);

        Decisions decisions = new Decisions();
        // Registering a callback is what starts ambient monitoring; the assertion below checks
        // this at once.
        VolumeController.getInstance().registerCallback(decisions, true);
        assertTrue(AmbientVolumeMonitor.getInstance().active);
        // MIC_DATA_2 with gain 60: -70 dB and below gives 0% (VOL_MIN 40), -62.3 dB 46%, -21 dB 100% (VOL_MAX 80)
        assertTrue(pump(8000, () -> decisions.last() == 40));
        Mic.noise = 25;
        assertTrue(pump(8000, () -> decisions.last() >= 44));
        // Gives the 25 RMS level time to settle before it is sampled; the result of this pump is
        // not checked.
        pump(500, () -> false);
        int medium = decisions.last();
        // RMS 3000 is about -20.8 dB, above -21, so the volume should reach the maximum 80.
        Mic.noise = 3000;
        assertTrue(pump(8000, () -> decisions.last() == 80));
        // RMS 25 is about -62.3 dB, that is 46% of the 40 to 80 range, so about 58.
        assertTrue("medium " + medium, medium >= 44 && medium <= 48);

        // the engine stops the measuring thread once no callback needs it
        VolumeController.getInstance().unregisterCallback(decisions);
        // The thread stops on its own; pump waits for both the consumer list and the active flag.
        assertTrue(pump(8000, () -> AudioHub.consumers.isEmpty() && !AmbientVolumeMonitor.getInstance().active));
    }

    @Test
    public void toneDetectorFindsTheToneAtTheProducersOutputRate() throws Exception {
        Mic.install(4000, 30, false);
        // Holds the buffer index handed over by AudioHub, -1 while waiting for the next one.
        AtomicInteger slot = new AtomicInteger(-1);
        BufferConsumer consumer = new BufferConsumer() {
            public Object getLock() {
                return this;
            }

            public void setActiveBuffer(int s) {
                slot.set(s);
            }

            public void setConsuming(boolean consuming) {
            }

            // Always claims pending data, so the hub keeps offering buffers.
            public boolean hasPendingData() {
                return true;
            }
        };
        ToneDetector detector;
        // as in CalibrateTask: the detector is built before the producer has opened the microphone
        synchronized (RingerApp.lock) {
            AudioHub.register(consumer);
            detector = new ToneDetector(AudioManager.STREAM_RING);
        }
        detector.startDetection();
        assertTrue(pump(5000, () -> slot.get() != -1));
        // no rate voted for: the bins follow the output rate, 22050 Hz
        assertFalse(detector.stopDetection());
        // Confirms that 22050 Hz is the rate the bins were derived from.
        assertEquals(22050, RingerApp.instance.rawDataProducer.getOutputRate());
        assertTrue(detector.isSignalAbove(slot.get()));
        // loud noise instead of the tone: a few slots later the tone is gone
        Mic.tone = 0;
        Mic.noise = 3000;
        for (int i = 0; i < 5; i++) {
            // Hands the slot back and clears it, so the pump waits for a newly filled buffer; five
            // rounds flush the tone from the detector's history.
            AudioHub.reportConsumed(slot.getAndSet(-1), consumer);
            assertTrue(pump(5000, () -> slot.get() != -1));
        }
        assertFalse(detector.isSignalAbove(slot.get()));
        // Releases the detector before unregistering the consumer, the reverse of the setup order.
        detector.release();
        AudioHub.unregister(consumer);
    }

    @Test
    public void fftPutsEachSineInItsBin() {
        // The size is a short; 1024 samples give 1024 bins, bin k holding k cycles per frame.
        FFT fft = new FFT((short) 1024);
        new FFT((short) 2048); // another size made since does not change this one's transform
        int[] re = new int[1024], im = new int[1024];
        for (int i = 0; i < 1024; i++) {
            // Whole numbers of cycles per frame (40 and 100) keep each component in a single bin
            // with no leakage.
            re[i] = (int) (16000 * Math.sin(2 * Math.PI * 40 * i / 1024) + 4000 * Math.cos(2 * Math.PI * 100 * i / 1024));
        }
        fft.transform(re, im);
        // scaled by 1/N: a sine of amplitude A shows A/2 in its bin and its mirror
        for (int bin = 0; bin < 1024; bin++) {
            double magnitude = Math.hypot(re[bin], im[bin]);
            // Example: 16000 / 2 = 8000 at bin 40 and at 1024 - 40 = 984; 4000 / 2 = 2000 at 100
            // and 924.
            double expected = (bin == 40 || bin == 984) ? 8000 : (bin == 100 || bin == 924) ? 2000 : 0;
            // The 30 tolerance covers rounding from integer arithmetic.
            assertEquals("bin " + bin, expected, magnitude, 30);
        }
    }

    @Test
    public void decibelLevelsAgainstFullScale() {
        short[] square = new short[1024], sine = new short[1024], quiet = new short[1024];
        for (int i = 0; i < 1024; i++) {
            square[i] = (short) (i % 2 == 0 ? 32767 : -32767);
            sine[i] = (short) Math.round(32767 * Math.sin(2 * Math.PI * 8 * i / 1024));
            quiet[i] = (short) (i % 2 == 0 ? 33 : -33);
        }
        // Full-scale square wave: RMS equals 32767, so 0 dB.
        assertEquals(0, RollingAverage.computeDecibels(square, 1024), 0.01);
        // A full-scale sine has RMS 32767 / sqrt 2, so 20 log10(0.707) = -3.01 dB.
        assertEquals(-3.01, RollingAverage.computeDecibels(sine, 1024), 0.01);
        // 33 / 32767 is about 0.001, so about -59.9 dB.
        assertEquals(-59.9, RollingAverage.computeDecibels(quiet, 1024), 0.1);
        // Silence is reported as the floor of -100 rather than negative infinity.
        assertEquals(-100, RollingAverage.computeDecibels(new short[1024], 1024), 0);
        // only the first size samples count
        assertEquals(0, RollingAverage.computeDecibels(square, 2), 0.01);

        // the rolling mean covers the last 20 levels
        RollingAverage average = new RollingAverage();
        // An empty average reports the -100 floor.
        assertEquals(-100, average.average(), 0);
        average.add(quiet);
        average.add(-20.0);
        // Example: (-59.9 + -20) / 2 = -39.95.
        assertEquals(-39.95, average.average(), 0.1);
        for (int i = 0; i < 19; i++) {
            average.add(-10.0);
        }
        assertTrue(average.isFull());
        // 21 levels were added; the last 20 are one -20 and nineteen -10, giving (-20 - 190) / 20
        // = -10.5.
        assertEquals(-10.5, average.average(), 0.01);
    }

    @Test
    public void calibrationStringGainAndVolumeMapping() {
        // measured levels 1..4 of 4; level 3 is no quieter than level 4 and level 1 is missing
        CalibrationData measured = new CalibrationData(4);
        // Indexes 0..3 stand for 25%, 50%, 75% and 100%; index 0 gets no window and so counts as
        // missing.
        double[] avgDb = {0, -30, -20, -20};
        int[] peaks = {0, 200, 600, 1600};
        for (int i = 0; i < 4; i++) {
            IntensityWindow w = new IntensityWindow();
            // Two readings at avg + 2 and avg - 2 give the window an average of avg and a maximum
            // of avg + 2.
            w.accumulate(peaks[i], avgDb[i] + 2);
            w.accumulate(peaks[i], avgDb[i] - 2);
            w.finishWindow();
            measured.setEntry(i, 25 * (i + 1), i == 0 ? null : w);
        }
        CalibrationResult result = new CalibrationResult();
        // Index 0 is skipped as missing, and index 2 is dropped because -20 is no quieter than
        // index 3's -20, which leaves two levels.
        assertEquals(2, result.setMicData(measured));
        // Each entry is percent, peak, average dB and maximum dB.
        assertEquals("50:200:-30:-28,100:1600:-20:-18", result.levels.toString());
        assertEquals(-30, result.lowNoise, 0);
        assertEquals(-20, result.maxNoise, 0);
        // no level at 100%: no usable maximum
        CalibrationData partial = new CalibrationData(1);
        partial.setEntry(0, 50, null);
        // With no entry at 100%, the result is 0 levels.
        assertEquals(0, new CalibrationResult().setMicData(partial));

        // gain: 50 for a ringtone as loud as the tone, more for a quieter one, at most 80
        result.setGain(1f);
        assertEquals(50, result.gain);
        result.setGain((float) Math.sqrt(-20 / -25.0));
        // Ringtone at -20 dB against a tone at -25 dB: factor sqrt(0.8), about 0.894, and 50 /
        // 0.894 = 55.9, which the test expects as 55.
        assertEquals(55, result.gain);
        result.setGain(0.5f);
        // 50 / 0.5 would be 100; the test expects the cap of 80.
        assertEquals(80, result.gain);

        // the stored string read back: levels and peaks map to volumes, gain scales, min/max clamp
        VolumeMapper mapper = new VolumeMapper(60, 90, 50, result.levels.toString());
        assertEquals(50, mapper.levelToPercent(-30));
        // -25 dB lies halfway between -30 (50%) and -20 (100%), so 75%.
        assertEquals(75, mapper.levelToPercent(-25));
        assertEquals(100, mapper.levelToPercent(-20));
        // Below the quietest level the percentage stays at that level's 50%.
        assertEquals(50, mapper.levelToPercent(-45));
        assertEquals(100, mapper.amplitudeToHeight(1600, 100));
        // Example: 900 is halfway between the peaks 200 (50%) and 1600 (100%), so 75.
        assertEquals(75, mapper.amplitudeToHeight(900, 100));
        // Below the lowest peak the height scales from zero: 100 / 200 * 50 = 25.
        assertEquals(25, mapper.amplitudeToHeight(100, 100));
        int previous = 0;
        // Walks the whole dB range, checking that the volume stays inside 60..90 and never falls
        // as the level rises.
        for (float db = -60; db <= 0; db += 1) {
            int volume = mapper.toVolume(db);
            assertTrue(volume >= 60 && volume <= 90 && volume >= previous);
            previous = volume;
        }
        assertEquals(60, mapper.toVolume(-60));
        assertEquals(90, mapper.toVolume(0));
        // Gain 60 scales percentages by 60 / 50: 50% becomes 60.
        mapper.setGain(60);
        assertEquals(60, mapper.levelToPercent(-30));
        mapper.setMinVolume(70);
        mapper.setMaxVolume(100);
        // -40 dB maps to the bottom of the new range and -20 dB to the new maximum of 100.
        assertEquals(70, mapper.toVolume(-40));
        assertEquals(100, mapper.toVolume(-20));
    }
}
