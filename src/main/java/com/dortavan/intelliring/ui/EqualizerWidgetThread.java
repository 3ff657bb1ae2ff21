/*
 * Runs a background loop that turns audio spectra into an animated equalizer of 20 bars plus a
 * volume indicator, drawn about 30 times a second onto a SurfaceHolder. While RUNNING it registers
 * with AudioHub; the BufferConsumer callbacks setActiveBuffer and setConsuming record which buffer
 * holds new data. Each frame takes that flag under the AudioHub.buffers lock, folds the spectrum
 * into per-band peaks, reports the buffer consumed and draws. setState switches between PAUSED,
 * RUNNING and EXITING, and the loop unregisters on pause and exit. setSize fills the layout and
 * updateBarBoundaries the band table that frame processing reads.
 */
package com.dortavan.intelliring.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import com.dortavan.intelliring.ColorResources;
import com.dortavan.intelliring.DimenRes;
import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.util.VolumeScale;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import unnamed.AudioBuffers;
import unnamed.AudioHub;
import unnamed.BufferConsumer;
import unnamed.RollingAverage;

public class EqualizerWidgetThread extends Thread implements BufferConsumer {
    private static final IntelliLogger LOG = new IntelliLogger("EqualizerWidgetUpdateThread").disable();
    private static final int TIME_BETWEEN_DRAWS = 33; // milliseconds; equal to 30fps
    private static final int EQ_BAND_COUNT = 20;
    public static float edgePadding = 9 * RingerApp.density;
    public static float barWidth = 5 * RingerApp.density;
    /**
     * Volume icons, decoded once in the static block at 70% of their resource size.
     */
    private static Bitmap enabledIcon = null;
    private static Bitmap disabledIcon = null;
    private static float peakThickness = 2.0f * RingerApp.density;
    // LUT for which frequency bins correspond to each EQ band. Contains one entry per band
    private static int[] barBoundaryBins;
    /**
     * Bin count the boundary table was built for; null until updateBarBoundaries first runs, after
     * which the table is reused.
     */
    private static Integer binCount = null;
    private static int highlightColor;
    private static int barColor;
    private static int barColorDisabled;
    private static int barColorDisabledLight;
    private static int textColor;
    private static int textColorDisabled;
    private static float textSize;
    /**
     * Shared by all instances but recomputed by each constructor from the label font's ascent.
     */
    private static float labelBaseline = 0.0f;

    static {
        // An even width becomes odd so the caps drawn (barWidth - 1) / 2 to either side of a 1-px
        // line are symmetric; e.g. density 2 gives 10, raised to 11, five pixels each side, while
        // 7.5 at density 1.5 is left as is.
        if (barWidth % 2 == 0) barWidth += 1;
        Resources resources = RingerApp.instance.getResources();
        highlightColor = resources.getColor(ColorResources.holo_blue);
        barColor = resources.getColor(ColorResources.eq_widget_bar);
        barColorDisabled = resources.getColor(ColorResources.eq_widget_bar_disabled);
        barColorDisabledLight = resources.getColor(ColorResources.eq_widget_bar_disabled_light);
        textColor = resources.getColor(ColorResources.fg_tv_panel);
        textColorDisabled = resources.getColor(ColorResources.holo_fg_text_disabled);
        textSize = resources.getDimension(DimenRes.paddingRes);
        Bitmap rawIcon = BitmapFactory.decodeResource(resources, DrawableRes.ic_ringer_vol_enabled);
        // Icons are scaled to 70% with filtering, and each decoded original is recycled right away
        // to free its pixels.
        enabledIcon = Bitmap.createScaledBitmap(rawIcon, (int) (0.7f * rawIcon.getWidth()), (int) (0.7f * rawIcon.getHeight()), true);
        rawIcon.recycle();
        rawIcon = BitmapFactory.decodeResource(resources, DrawableRes.ic_ringer_vol_disabled);
        disabledIcon = Bitmap.createScaledBitmap(rawIcon, (int) (0.7f * rawIcon.getWidth()), (int) (0.7f * rawIcon.getHeight()),
                true);
        rawIcon.recycle();
    }

    /**
     * Current bar height in pixels per band, raised by new peaks and lowered in every drawn frame.
     */
    private int[] barLevels = new int[EQ_BAND_COUNT];
    /**
     * Frames since each bar was last raised; draw uses it to choose between the accelerating fall
     * and the fixed decay.
     */
    private int[] barHoldTimes = new int[EQ_BAND_COUNT];
    private Paint barPaint = new Paint();
    private Paint highlightPaint;
    private Paint dimPaint;
    private Paint disabledPaint;
    /**
     * Smoothed sound level; stays at -100 until the first spectrum is consumed.
     */
    private float currentLevel = -100;
    private DashPathEffect dashEffect;
    /**
     * Drawn y of the volume indicator; the value -1, set by setSize, makes the next frame jump
     * straight to its target instead of easing.
     */
    private int indicatorY;
    /**
     * Both scale and decayStep are derived from the height in updateScale.
     */
    private float scale;
    private int decayStep;
    private int maxBandLevel;
    /**
     * Highest intensity per band from the latest spectrum.
     */
    private int[] bandPeaks = new int[EQ_BAND_COUNT];
    private Paint labelPaint;
    private int volumePercent;
    /**
     * Read by the loop and written by setState from other threads.
     */
    private DrawState state = DrawState.PAUSED;
    /**
     * Wait/notify object used to wake the loop out of PAUSED.
     */
    private Object pauseLock = new Object();
    private Object monitor = new Object();
    /**
     * AudioBuffers slot of the spectrum to consume next, set through setActiveBuffer.
     */
    private int spectrumIndex = 0;
    // true if new spectrum data is ready for consumption
    private volatile boolean spectrumReady;
    /**
     * Chooses between the coloured and the greyed paints and icons in draw.
     */
    private boolean enabled;
    private int width = 0;
    private int height = 0;
    private int barAreaWidth = 0;        // drawable width within the control
    private int leftMargin = 0;
    /**
     * Space kept right of the bars for the percentage label.
     */
    private int labelWidth = 0;
    /**
     * Created at the start of run, so averaging begins fresh each time the thread starts.
     */
    private RollingAverage levelSmoother;
    // registered with AudioHub
    private volatile boolean  registered;
    /**
     * Surface holder that can access the physical surface
     */
    private WeakReference surfaceHolderRef = new WeakReference(null);
    /**
     * Guards surfaceHolderRef so the holder cannot be swapped in the middle of a frame.
     */
    private Object surfaceLock = new Object();
    // max width of each EQ bar
    private float barCellWidth;

    /**
     * Sets up one paint per role: normal bars, highlight, dimmed frame, disabled indicator, and
     * right-aligned antialiased label text.
     */
    public EqualizerWidgetThread() {
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setColor(barColor);
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setColor(highlightColor);
        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dimPaint.setColor(barColorDisabled);
        disabledPaint = new Paint();
        disabledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        disabledPaint.setColor(barColorDisabledLight);
        labelPaint = new Paint();
        labelPaint.setColor(textColor);
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setAntiAlias(true);
        // Ascent minus 2 density-pixels, truncated to whole pixels; draw places the label half
        // this distance below the indicator.
        labelBaseline = (int) (-1 * labelPaint.getFontMetrics().ascent - 2 * RingerApp.density - 0.5f);
        // Dash of 1 px on and 5 px off, used for the indicator line across the bars.
        dashEffect = new DashPathEffect(new float[]{1, 5}, 0);
    }

    @Override
    public void run() {
        // A fresh run starts unregistered, with no pending spectrum.
        registered = false;
        spectrumReady = false;
        levelSmoother = new RollingAverage();
        while (state != DrawState.EXITING) {
            // While paused the loop stops receiving audio, drops any pending spectrum flag and
            // blocks until setState wakes it.
            if (state == DrawState.PAUSED) {
                if (registered) {
                    AudioHub.unregister(this);
                    registered = false;
                    spectrumReady = false;
                }
                try {
                    LOG.debug("PAUSED.");
                    synchronized (pauseLock) {
                        // Woken by setState. The state is checked again under the lock, so a
                        // setState just before this wait is not missed. An interrupt or early wake
                        // just loops back to re-check the state.
                        if (state == DrawState.PAUSED) pauseLock.wait();
                    }
                    LOG.debug("WAKING UP.");
                } catch (InterruptedException ie) {
                }
                // Re-tests the state after every wake-up.
                continue;
            }
            if (state == DrawState.RUNNING) {
                long startDrawMillis = System.currentTimeMillis();
                // Registration is lazy: it happens on the first running frame after start or after
                // a pause.
                if (!registered) {
                    AudioHub.register(this);
                    registered = true;
                }
                boolean hasData;
                int spectrumLocalIdx;
                // The flag and the index are taken together under the AudioHub.buffers lock and
                // the flag is cleared, so each announced spectrum is handled at most once.
                synchronized (AudioHub.buffers) {
                    hasData = spectrumReady;
                    spectrumLocalIdx = spectrumIndex;
                    spectrumReady = false;
                }
                if (hasData) {
                    LOG.debug("GUI consumed spectrum with idx=" + spectrumLocalIdx + ", soundLevel=" + AudioBuffers.soundLevels[spectrumLocalIdx]);
                    // Only the first half of the intensity array is scanned as frequency bins;
                    // e.g. 1024 values give bins 0 to 511.
                    int maxFreq = AudioBuffers.intensities[spectrumLocalIdx].length >> 1;
                    int binIdx = 0;
                    int eqBandIdx = 0;
                    int amp;
                    int max = 0;
                    // Walks the bins in order keeping a running maximum; when a bin passes the
                    // current band's boundary, that maximum becomes the band's peak and a new band
                    // starts. With band 0 ending at bin 2, bins 0 to 2 feed band 0 and bin 3 opens
                    // band 1.
                    while (binIdx < maxFreq) {
                        // determine which EQ band we're in
                        if (binIdx > barBoundaryBins[eqBandIdx]) {
                            bandPeaks[eqBandIdx] = max;
                            eqBandIdx++;
                            max = 0;
                        }
                        // determine peak power level for this band
                        amp = AudioBuffers.intensities[spectrumLocalIdx][binIdx];
                        if (amp > max) max = amp;
                        binIdx++;
                    }
                    // The last band is stored after the loop because no boundary crossing closes
                    // it.
                    bandPeaks[eqBandIdx] = max;
                    maxBandLevel = 0;
                    for (int i = 0; i < EQ_BAND_COUNT; i++) {
                        if (maxBandLevel < bandPeaks[i]) maxBandLevel = bandPeaks[i];
                        // scale each band's amplitude to the height of the bar area
                        int level = RingerApp.instance.getSoundProfile().amplitudeToHeight(bandPeaks[i], height - 10);
                        // raise the bar and reset its 'hold' timer when the new level is higher
                        if (barLevels[i] < level) {
                            barLevels[i] = level;
                            barHoldTimes[i] = 0;
                        }
                    }
                    // The raw sound level is smoothed before it becomes currentLevel and the
                    // percentage shown in the label.
                    levelSmoother.add(AudioBuffers.soundLevels[spectrumLocalIdx]);
                    currentLevel = (float) levelSmoother.average();
                    volumePercent = RingerApp.instance.getSoundProfile().levelToPercent(currentLevel);
                    // Reported only after the buffer has been read in full.
                    AudioHub.reportConsumed(spectrumLocalIdx, this);
                }
                // A frame is drawn even without new data, so the bars keep falling and the
                // indicator keeps easing.
                Canvas canvas = null;
                synchronized (surfaceLock) {
                    SurfaceHolder sh = (SurfaceHolder) surfaceHolderRef.get();
                    // don't bother drawing if there's no associated surface
                    if (sh != null) {
                        // lockCanvas may return null, in which case the frame is skipped.
                        canvas = sh.lockCanvas();
                        if (canvas != null) {
                            draw(canvas);
                            sh.unlockCanvasAndPost(canvas);
                        }
                    }
                }
                // Sleeps for the rest of the 33 ms frame; e.g. a 10 ms frame sleeps 23 ms, and a
                // frame longer than 33 ms starts the next one at once.
                long timeToDraw = System.currentTimeMillis() - startDrawMillis;
                if (timeToDraw < TIME_BETWEEN_DRAWS) {
                    try {
                        sleep(TIME_BETWEEN_DRAWS - timeToDraw);
                    } catch (InterruptedException ie) {
                        // no-op
                    }
                }
            }
        }
        // Leaves AudioHub on exit, as the paused branch does.
        if (registered) {
            AudioHub.unregister(this);
            registered = false;
        }
    }

    /**
     * Draws one frame and also advances each bar's fall, so bars drop one step per drawn frame.
     */
    private void draw(Canvas canvas) {
        // Clears to transparent so whatever lies behind the surface shows through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Dim vertical lines mark the left and right edges of the bar area, with small caps
        // edgePadding / 2 tall at the top.
        canvas.drawLine(leftMargin, height, leftMargin, 0, dimPaint);
        canvas.drawLine(barAreaWidth + leftMargin, height, barAreaWidth + leftMargin, 0, dimPaint);
        canvas.drawRect(leftMargin - (barWidth - 1) / 2, 0, leftMargin + 1 + (barWidth - 1) / 2, edgePadding / 2, dimPaint);
        canvas.drawRect(barAreaWidth + leftMargin - (barWidth - 1) / 2, 0, barAreaWidth + leftMargin + 1 + (barWidth - 1) / 2, edgePadding / 2, dimPaint);
        Paint indicatorPaint = enabled ? highlightPaint : disabledPaint;
        for (int i = 0; i < EQ_BAND_COUNT; i++) {
            // draw each background bar
            float left = i * (barCellWidth + 1) + leftMargin;
            float levelPointInvertedPx = barLevels[i];
            canvas.drawRect(left, height, left + barCellWidth, height - levelPointInvertedPx, enabled ? barPaint : dimPaint);
            // draw the 'peak' rectangle above each bar
            if (levelPointInvertedPx > 2) levelPointInvertedPx += 1;
            canvas.drawRect(left, height - levelPointInvertedPx,
                    left + barCellWidth, height - levelPointInvertedPx - peakThickness,
                    indicatorPaint);
            // update the peak point positions
            barHoldTimes[i]++;
            // For 7 frames after a rise the bar drops by holdTime times scale, faster each frame,
            // then by the fixed decayStep. With scale 2 the drops are 2, 4, up to 14 px, then 14
            // px per frame; the compound assignment truncates the float result to int.
            if (barHoldTimes[i] <= 7) {
                barLevels[i] -= barHoldTimes[i] * scale;
            } else {
                barLevels[i] -= decayStep;
            }
            // Clamped so a bar never goes below the baseline.
            barLevels[i] = Math.max(barLevels[i], 0);
        }
        // Maps the level percentage into the band between the paddings: 100% gives y = edgePadding
        // and 0% gives height - edgePadding.
        int newIndicatorY = (int) (edgePadding + (height - 2 * edgePadding) * (1 - RingerApp.instance.getSoundProfile().levelToPercent(currentLevel) / 100.0f));
        // Large jumps are eased, moving 6 px per frame upward or 4 px downward until within 4 px,
        // then the indicator snaps; after setSize resets it to -1, it snaps at once.
        if (Math.abs(newIndicatorY - indicatorY) > 4 && indicatorY != -1) {
            if (newIndicatorY < indicatorY) indicatorY -= 6;
            else indicatorY += 4;
        } else indicatorY = newIndicatorY;
        // Either icon is centred vertically on the indicator using the enabled icon's height.
        canvas.drawBitmap(enabled ? enabledIcon : disabledIcon,
                0, indicatorY - enabledIcon.getHeight() / 2, null);
        labelPaint.setColor(enabled ? textColor : textColorDisabled);
        // Right-aligned at width, so the label ends at the widget's right edge.
        canvas.drawText(VolumeScale.getPercentFraction(volumePercent), width, indicatorY + labelBaseline / 2, labelPaint);
        // Highlighted caps on both edge lines mark the indicator's height.
        canvas.drawRect(leftMargin - (barWidth - 1) / 2, indicatorY - edgePadding / 2,
                leftMargin + 1 + (barWidth - 1) / 2, indicatorY + edgePadding / 2,
                enabled ? highlightPaint : disabledPaint);
        canvas.drawRect(leftMargin + barAreaWidth - (barWidth - 1) / 2, indicatorY - edgePadding / 2,
                leftMargin + barAreaWidth + 1 + (barWidth - 1) / 2, indicatorY + edgePadding / 2,
                indicatorPaint);
        // The shared paint gets the dash effect only for this line and loses it afterwards,
        // because the same paint also draws solid shapes.
        Paint paint = enabled ? highlightPaint : disabledPaint;
        paint.setPathEffect(dashEffect);
        canvas.drawLine(leftMargin, indicatorY, leftMargin + barAreaWidth, indicatorY, paint);
        paint.setPathEffect(null);
    }
    
    /**
     * Allow us to use the surface later
     */
    public void setSurfaceHolder(SurfaceHolder sh) {
        // Only a weak reference is kept, so the loop stops drawing once the holder is no longer
        // reachable elsewhere.
        synchronized (surfaceLock) {
            surfaceHolderRef = new WeakReference<SurfaceHolder>(sh);
        }
    }

    /**
     * Changes the drawing state, waking the thread if it was paused
     */
    public void setState(DrawState state) {
        // Only a change away from PAUSED notifies. The loop checks the state again under pauseLock
        // before it waits, so a wake-up cannot slip in between that check and the wait.
        boolean wasPaused = this.state == DrawState.PAUSED;
        this.state = state;
        if (wasPaused) {
            // awake the internal thread
            synchronized (pauseLock) {
                pauseLock.notify();
            }
        }
    }

    public DrawState currentState() {
        return state;
    }

    /**
     * Lays out the widget: the icon plus padding on the left, room for the label on the right, and
     * the rest split into 20 cells with 1-px gaps. E.g. width 300 with leftMargin 40 and
     * labelWidth 40 gives barAreaWidth 220 and barCellWidth 10.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        int padding = (int) (5f * RingerApp.density + 0.5f);
        leftMargin = enabledIcon.getWidth() + padding;
        // The label width is measured on the text for the maximum ring volume.
        labelWidth = (int) (padding + labelPaint.measureText(VolumeScale.getLevelFraction(VolumeScale.maxRingVolume)));
        barAreaWidth = this.width - leftMargin - labelWidth;
        barCellWidth = (barAreaWidth - EQ_BAND_COUNT) / (float) EQ_BAND_COUNT;
        // Makes the next frame place the indicator directly.
        indicatorY = -1;
        disabledPaint.setTextSize(8 * RingerApp.density);
        updateScale();
    }

    private void updateScale() {
        // Fall speed grows with widget height; e.g. height 245 gives scale 2 and decayStep 14.
        scale = height / 122.5f;
        decayStep = (int) (7 * scale + 0.5f);
    }

    /**
     * Band ends grow exponentially: the end bin of band i is 512 / (e^4 - 1) * (e^((i + 1) / 5) -
     * 1). Band 0 ends at bin 2 and band 1 at bin 4, while the last band reaches about bin 512, so
     * low bands are narrow and high bands wide.
     */
    public static void updateBarBoundaries(int maxFreq) {
        // exponentially spaced band boundaries over 512 frequency bins
        double octPerBar = EQ_BAND_COUNT / 4.0;
        if (binCount == null || binCount.intValue() != 512) {
            binCount = 512;
            barBoundaryBins = new int[EQ_BAND_COUNT];
            for (int i = 0; i < EQ_BAND_COUNT; i++) {
                barBoundaryBins[i] = (int) (512 / (Math.exp(4) - 1) * (Math.exp((i + 1) / octPerBar) - 1));
            }
            LOG.debug("mEqBarBoundaryFreqencyBins=" + Arrays.toString(barBoundaryBins));
        }
    }

    /**
     * Takes effect on the next drawn frame.
     */
    public void setEnabled(boolean bEnabled) {
        this.enabled = bEnabled;
    }

    public boolean isRegistered() {
        return registered;
    }

    @Override
    public Object getLock() {
        return monitor;
    }

    @Override
    public void setConsuming(boolean bConsuming) {
        // Sets the flag the loop takes once per frame; true means a spectrum is waiting at
        // spectrumIndex.
        spectrumReady = bConsuming;
    }

    @Override
    public void setActiveBuffer(int activeAudioBufferIdx) {
        // Records which AudioBuffers slot holds the spectrum to read.
        spectrumIndex = activeAudioBufferIdx;
    }

    /**
     * Always reports pending data
     */
    @Override
    public boolean hasPendingData() {
        return true;
    }
}
