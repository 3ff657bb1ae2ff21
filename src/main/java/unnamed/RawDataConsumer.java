package unnamed;

import com.dortavan.intelliring.IntelliLogger;

import java.util.Arrays;

/**
 * Analysis thread. It takes each slot marked ready, windows it, runs a 1024-point FFT, stores the
 * peak and decibel level, and offers the slot to AudioHub consumers.
 */
public class RawDataConsumer extends Thread {

    private static final IntelliLogger log = new IntelliLogger("RawDataConsumer").disable();
    
    /**
     * Bins are zeroed while the bin index times RawDataProducer.level is below this.
     */
    private static int lowCutoff = 30;
    
    WindowFunction window;

    public FFT fft;

    public volatile boolean running = true;

    public RawDataConsumer() {
        super("RawDataConsumer");

        window = new WindowFunction(1024, 0);
        fft = new FFT((short) 1024);
    }

    public void run() {
        log.debug("entering run loop");

        // running is volatile so the false set by stopThreads is seen. A thread that is waiting
        // also needs the notify from stopThreads.
        while (running) {
            int thisSlot = nextReadyBuffer();
            if (thisSlot != -1) {
                consumeBuffer(thisSlot);
                log.debug("consumed slot, idx=" + thisSlot);
                releaseBuffer(thisSlot);
            } else {
                // producer may wake us up!
                synchronized (AudioBuffers.lock) {
                    // Waits with no timeout until the producer or stopThreads notifies
                    // AudioBuffers.lock. Both publish before they notify, so checking again
                    // under the lock keeps a notify that came since the check from being missed.
                    try {
                        if (running && RingBufferState.states[RingBufferState.readyIndex] != 2)
                            AudioBuffers.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        log.debug("out of run loop");
    }

    /**
     * grabs and locks next ready buffer
     *
     * @return index of the grabbed buffer, or -1 if none is ready
     */
    private int nextReadyBuffer() {
        synchronized (AudioHub.buffers) {
            int result = -1;
            // Only readyIndex is checked. Grabbing it moves it 2→3, and any other slot still in 2
            // or 4 drops to 0, so older data is discarded.
            if (RingBufferState.states[RingBufferState.readyIndex] == 2) {
                result = RingBufferState.readyIndex;
                RingBufferState.states[result] = 3;
                for (int i = 0; i < AudioBuffers.bufferCount; i++) {
                    if (RingBufferState.states[i] == 2 || RingBufferState.states[i] == 4) {
                        RingBufferState.states[i] = 0;
                    }
                }
            }
            return result;
        }
    }

    private void consumeBuffer(int current) {
        int size = AudioBuffers.intensities[current].length;
        int[] signal = AudioBuffers.intensities[current];
        short[] raw = AudioBuffers.samples[current];

        // signal treatment:
        // holders of resulting signal info
        double intensitySoundLevel = RollingAverage.computeDecibels(raw, size);

        int maxIntensity = 0;

        // let's perform calculations only if someone is listening to us
        if (AudioHub.isAnyConsumerReady()) {

            // The transform works in place on both arrays, so the imaginary input must start at
            // zero.
            Arrays.fill(AudioBuffers.imagBuffer, 0);
            // window data
            for (int i = 0; i < size; i++) {
                // Windowed samples overwrite this slot's intensities, which then hold the FFT's
                // real output.
                signal[i] = (int) (window.window[i] * raw[i]);
            }

            // performing actual FFT
            fft.transform(signal, AudioBuffers.imagBuffer);

            // For real input the upper half of the bins mirrors the lower, so 1024 samples give
            // bins 0 to 511.
            int half = size >> 1;

            // recalculating intensity (take out the imag oscillations)
            // we are interested only in half of the FFT

            // setting up cutoff
            int cutoff = 0;
            // With level 10, bins 0, 1 and 2 are cleared, since 3 × 10 is not below 30.
            while ((cutoff * RawDataProducer.level) < lowCutoff) {
                signal[cutoff++] = 0;
            }

            for (int i = cutoff; i < half; i++) {
                // Magnitude is sqrt(re² + im²). Bins below cutoff stay 0.
                signal[i] = (int) (Math.sqrt((signal[i] * signal[i]) + (AudioBuffers.imagBuffer[i] * AudioBuffers.imagBuffer[i])));
                if (signal[i] > maxIntensity) {
                    maxIntensity = signal[i];
                }
            }
        }

        AudioBuffers.maxIntensities[current] = maxIntensity;
        AudioBuffers.soundLevels[current] = intensitySoundLevel;
    }

    private void releaseBuffer(int current) {
        synchronized (AudioHub.buffers) {
            // The slot becomes state 4 and sequence advances. It goes to consumers at once only if
            // some are registered and the current slot is not still in state 5.
            RingBufferState.lastConsumed = current;
            AudioBuffers.sequence++;

            AudioHub.buffers.states[current] = 4;

            // notify if new buffer available
            if (AudioHub.consumers.size() > 0 && AudioHub.buffers.states[AudioHub.buffers.currentBuffer] != 5) {
                log.debug("Updating RingBuffState.buffBeingConsumed=" + current);
                // Otherwise the slot stays in state 4: register can claim it, or the next
                // nextReadyBuffer resets it.
                RingBufferState.currentBuffer = current;
                AudioHub.buffers.states[RingBufferState.currentBuffer] = 5;
                AudioHub.switchBuffer(current);
            }
        }
    }
}
