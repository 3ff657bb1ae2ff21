/*
 * Rolling window of dB levels. add(short[]) converts a buffer through computeDecibels, and
 * add(double) stores the level in a 20-slot ring at next. average returns the mean of the filled
 * slots. count grows to SIZE and then stays there, so isFull tells when the window holds SIZE
 * levels.
 */
package unnamed;

/**
 * Mean of the last SIZE sound levels, in dB. Each add replaces the oldest level once the window
 * is full.
 */
public class RollingAverage {

    /**
     * About one second of slots: at 22050 Hz 1024-sample slots come about 21.5 times a second
     * (RawDataProducer.level), so the window fills within AmbientLevelThread's 2 s deadline.
     */
    private static final int SIZE = 20;

    private double[] values = new double[SIZE];

    private int next;

    /**
     * Levels in the window, at most SIZE.
     */
    public int count;

    /**
     * Adds the level of a whole buffer of samples.
     */
    public void add(short[] samples) {
        // An empty array gives NaN, since 0/0 is NaN and Math.max passes NaN through.
        add(computeDecibels(samples, samples.length));
    }

    public void add(double level) {
        values[next] = level;
        // After 20 adds next wraps to 0, so the 21st level overwrites values[0].
        next = (next + 1) % SIZE;
        if (count < SIZE) {
            count++;
        }
    }

    public boolean isFull() {
        return count == SIZE;
    }

    /**
     * An empty window gives -100, the level the app uses for "nothing heard".
     */
    public float average() {
        if (count == 0) {
            return -100;
        }
        // Until the window is full the levels sit in 0..count-1.
        double sum = 0;
        // Once the window is full, all 20 slots are summed whatever next is, and their order does
        // not change the mean.
        for (int i = 0; i < count; i++) {
            sum += values[i];
        }
        return (float) (sum / count);
    }

    /**
     * RMS of the first size samples in dB against 16-bit full scale (32768): 0 for a full-scale
     * square wave, negative for anything quieter, e.g. an RMS of 32.768 gives -60. Digital silence
     * gives -100 instead of minus infinity.
     */
    public static double computeDecibels(short[] raw, int size) {
        double sumSqr = 0;
        for (int i = 0; i < size; i++) {
            sumSqr += (double) raw[i] * raw[i];
        }
        double rms = Math.sqrt(sumSqr / size);
        // Example: a full-scale sine of amplitude 32767 has an RMS of about 23170, which gives
        // about -3 dB. An RMS of 3276.8 gives -20.
        return Math.max(-100, 20 * Math.log10(rms / 32768.0));
    }
}
