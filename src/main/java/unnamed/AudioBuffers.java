package unnamed;

/**
 * Static slot pool shared by the audio threads. RawDataProducer writes samples into a slot,
 * RawDataConsumer turns the same slot's intensities into its spectrum and stores its peak and
 * level, and the AudioHub consumers read them by slot index. RingBufferState holds each slot's
 * state.
 */
public class AudioBuffers {

    /**
     * Slots in the ring: one being written, one ready, one being analysed, one with consumers.
     */
    public static final int bufferCount = 4;

    /**
     * Raw 16-bit samples, 1024 per slot, as RawDataProducer reads them.
     */
    public static final short[][] samples = new short[bufferCount][1024];

    /**
     * Per slot: the windowed samples, then the FFT magnitudes in bins 0 to 511.
     */
    public static final int[][] intensities = new int[bufferCount][1024];

    /**
     * Highest magnitude of each slot's spectrum, 0 when the FFT was skipped.
     */
    public static final int[] maxIntensities = new int[bufferCount];

    /**
     * Level of each slot in dB against full scale, from RollingAverage.computeDecibels.
     */
    public static final double[] soundLevels = new double[bufferCount];

    /**
     * Imaginary part for the in-place FFT; only RawDataConsumer uses it.
     */
    public static final int[] imagBuffer = new int[1024];

    /**
     * The producer notifies lock after publishing a slot, and the consumer waits on it.
     */
    public static final Object lock = new Object();

    /**
     * Count of analysed slots, advanced under AudioHub.buffers.
     */
    public static int sequence;

    /**
     * Waits of RawDataProducer in which every slot was busy, reset at the start of each run.
     */
    public static int droppedCount;
}
