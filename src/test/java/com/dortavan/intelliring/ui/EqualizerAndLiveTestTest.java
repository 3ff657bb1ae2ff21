/*
 * Runs the main screen against synthetic microphone input from SoundInTest.Mic and checks what
 * gets drawn by counting pixels in resource colours. The equalizer draws into BitmapSurface, a
 * SurfaceHolder backed by a bitmap, and the test finds the frame lines, the bar cells and the
 * dashed volume marker in its last posted frame. The live test draws VolumatorWidget into a bitmap
 * and counts its lit bars. Setup stores a calibration, enables the app and ambient mode, and fakes
 * the battery, sensors and ringtone; closeScreen destroys the activity, waits for AudioHub to lose
 * its consumers, then ends the audio session.
 */
package com.dortavan.intelliring.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageButton;

import com.dortavan.intelliring.IrSettingsActivity;
import com.dortavan.intelliring.R;
import com.dortavan.intelliring.RingerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AudioHub;
import unnamed.SoundInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the equalizer (job 10) and the live test (job 9) on sound fed to the microphone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqualizerAndLiveTestTest {

    /** A calibration as job 8 stores it: DTMF 9 peaks and levels at ring levels 1..7. */
    private static final String CALIBRATION =
            "14:248:-29:-29,29:499:-23:-23,43:749:-19:-19,57:1000:-17:-17,71:1250:-15:-15,86:1501:-13:-13,100:1751:-12:-12";

    /**
     * Each test assigns this, and closeScreen tears it down after every test.
     */
    private ActivityController<IrSettingsActivity> screen;

    @Before
    public void calibratedAndEnabled() {
        RingerApp app = RingerApp.instance;
        app.putSetting("WELCOME_WIZARD_FINISHED", true);
        app.putSetting("IS_APP_ENABLED", true);
        app.putSetting("IS_AMBIENT_ENABLED_2", true);
        app.putSetting("IS_MEETING_BEEP_MODE_ENABLED", false);
        app.putSetting("MIC_CALIBRATED_2", true);
        // The same calibration goes into the stored settings and into the sound profile, so the
        // stored and in-memory values agree whichever one the code reads.
        app.putSetting("MIC_DATA_MUSIC", CALIBRATION);
        app.setAmbientGain(50);
        app.getSoundProfile().loadCalibration(CALIBRATION);
        // the phone: battery unplugged, accelerometer and light sensor present
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // Registers a 3000 ms duration with no preparation delay for the default ringtone, so the
        // shadow media player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void closeScreen() throws Exception {
        screen.pause().stop().destroy();
        // Waits up to 3000 ms for the screen's audio consumers to detach before ending the session
        // they used.
        SoundInTest.pump(3000, () -> AudioHub.consumers.isEmpty());
        AudioHub.terminateSession();
    }

    /** The surface the system would give the equalizer: frames go into a bitmap. */
    static final class BitmapSurface implements SurfaceHolder {
        final int width, height;
        /**
         * A single back buffer: every lockCanvas hands out a canvas on this same bitmap.
         */
        private final Bitmap back;
        private Bitmap shown;
        /**
         * Written by the drawing thread and polled by the test's pump condition, hence volatile;
         * it is incremented only while holding the lock.
         */
        volatile int frames;

        BitmapSurface(int width, int height) {
            this.width = width;
            this.height = height;
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public Canvas lockCanvas() {
            return new Canvas(back);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // A copy is taken, so the test reads a finished frame while the drawing thread may
            // already be painting the next one into back.
            shown = back.copy(Bitmap.Config.ARGB_8888, false);
            frames++;
        }

        /**
         * Synchronized with unlockCanvasAndPost, so the test sees the latest fully copied frame.
         */
        synchronized Bitmap shown() {
            return shown;
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Surface getSurface() {
            return null;
        }
    }

    private static File png(Bitmap bitmap, String name) throws Exception {
        // Saved under the build.dir system property, or "target" if it is unset, so the frame can
        // be inspected by eye.
        File file = new File(System.getProperty("build.dir", "target"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Whether a pixel shows the colour, at any coverage (lines are drawn anti-aliased). */
    private static boolean is(int pixel, int color) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16), allowing a difference of up
        // to 4 each, and requires only a non-zero alpha, so partly covered anti-aliased edge
        // pixels still match. For example, 0x40FF0000 matches 0xFFFF0000.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) > 4) {
                return false;
            }
        }
        return pixel >>> 24 != 0;
    }

    /** Per column, the pixels of the given colour. */
    private static int[] columnCounts(Bitmap bitmap, int color) {
        // One count per column: how many pixels of that column are in the colour, which is the
        // height of a vertical line or bar there.
        int[] counts = new int[bitmap.getWidth()];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (is(bitmap.getPixel(x, y), color)) {
                    counts[x]++;
                }
            }
        }
        return counts;
    }

    @Test
    public void equalizerDrawsTheToneBandsAndTheVolumeMarker() throws Exception {
        // DTMF 9 at 4000 per component: 852 Hz (bin 40, band 8) and 1477 Hz (bin 69, band 10), -18.3 dB
        SoundInTest.Mic.install(4000, 30, false);
        screen = Robolectric.buildActivity(IrSettingsActivity.class).setup();
        Activity main = screen.get();
        main.findViewById(R.id.btnAmbient).performClick();
        EqualizerWidget equalizer = main.findViewById(R.id.equalizer);
        BitmapSurface surface = new BitmapSurface(400, 200);
        // Surface callbacks are called by hand because Robolectric creates no real surface.
        equalizer.surfaceCreated(surface);
        equalizer.surfaceChanged(surface, PixelFormat.TRANSLUCENT, surface.width, surface.height);
        // Waits up to 8 s for more than 60 posted frames, so the display has settled on the steady
        // tone.
        assertTrue(SoundInTest.pump(8000, () -> surface.frames > 60));
        Bitmap frame = surface.shown();
        System.out.println("equalizer: " + png(frame, "equalizer"));

        // the frame: the two lines from top to bottom around the bar area of 20 cells
        int[] lines = columnCounts(frame, main.getResources().getColor(R.color.eq_widget_bar_disabled));
        int left = -1, right = -1;
        for (int x = 0; x < lines.length; x++) {
            if (lines[x] > frame.getHeight() / 2) {
                right = x;
                left = left < 0 ? x : left;
            }
        }
        double pitch = (right - left) / 20.0;
        // tall bars: runs of columns with more than 20 px in the bar colour, and the cell each starts in
        int[] bars = columnCounts(frame, main.getResources().getColor(R.color.eq_widget_bar));
        List<Long> tallBands = new ArrayList<>();
        for (int x = left; x < right; x++) {
            // A tall bar starts where a column rises above 20 px from the one before; its cell is
            // the rounded offset over the pitch. For example, x 170 with left 10 and pitch 19
            // gives round(8.42), which is 8.
            if (bars[x] > 20 && bars[x - 1] <= 20) {
                tallBands.add(Math.round((x - left) / pitch));
            }
            // as the calibration maps a peak of about 876: 43..57% of the 190 px bar height
            assertTrue("bar height " + bars[x], bars[x] < 0.57 * 190 && (bars[x] <= 20 || bars[x] > 0.43 * 190));
        }
        // Exactly two tall bars are expected, in cells 8 and 10, one for each tone of the input.
        assertEquals("[8, 10]", tallBands.toString());
        // the dotted volume marker: -18.3 dB is 48% of the scale, 9 + 182 * 0.52 = 103 px from the top
        int blue = main.getResources().getColor(R.color.holo_blue), markerRow = -1, most = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            int count = 0;
            for (int x = left + 1; x < right; x++) {
                // dashes, not the solid peak caps on the bars
                count += is(frame.getPixel(x, y), blue) && !is(frame.getPixel(x - 1, y), blue) ? 1 : 0;
            }
            if (count > most) {
                most = count;
                markerRow = y;
            }
        }
        // Allows 3 px either way around the expected row.
        assertEquals(103, markerRow, 3);
        equalizer.surfaceDestroyed(surface);
    }

    /** Lit bars of the volumator as drawn: runs of the highlight colour along its middle line. */
    private static int litBars(VolumatorWidget volumator) {
        // Runs the scroll step a frame would run, since Robolectric draws no frames, then renders
        // the widget itself.
        volumator.computeScroll();
        Bitmap bitmap = Bitmap.createBitmap(volumator.getWidth(), volumator.getHeight(), Bitmap.Config.ARGB_8888);
        volumator.draw(new Canvas(bitmap));
        int blue = volumator.getResources().getColor(R.color.holo_blue);
        int lit = 0;
        boolean in = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Only exact colour matches along the middle row count, and each lit bar is counted
            // once, at its left edge.
            boolean on = bitmap.getPixel(x, bitmap.getHeight() / 2) == blue;
            if (on && !in) {
                lit++;
            }
            in = on;
        }
        return lit;
    }

    @Test
    public void liveTestShowsTheDecidedVolumeAndRingsAtIt() throws Exception {
        // ambient noise at -17 dB: the calibration gives 57%, ring level 4 of 7
        SoundInTest.Mic.install(0, 32768 * Math.pow(10, -17 / 20.0), false);
        AudioManager audio = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream starts at 1, so reading 4 later shows the level the app set.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        screen = Robolectric.buildActivity(IrSettingsActivity.class).setup();
        Activity main = screen.get();
        VolumatorWidget volumator = main.findViewById(R.id.volume_visualizer);
        assertTrue(volumator.getWidth() > 0);
        // The display must reach 4 lit bars within 8 s, and must still show 4 after a further 500
        // ms.
        assertTrue(SoundInTest.pump(8000, () -> litBars(volumator) == 4));
        // The condition is never true, so this simply lets 500 ms of work run.
        SoundInTest.pump(500, () -> false);
        assertEquals(4, litBars(volumator));

        ImageButton sound = main.findViewById(R.id.btnLiveTestToggleSound);
        sound.performClick();
        assertEquals(R.drawable.ic_ringer_vol_muted, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Muting the live test's sound changes the icon but leaves the ring stream at the level
        // already set.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        sound.performClick();
        assertEquals(R.drawable.ic_ringer_vol, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }
}
