package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;
import com.dortavan.intelliring.ui.EqualizerWidgetThread;

/**
 * Recording thread: fills AudioBuffers slots from the microphone, publishes each one to consumers,
 * and keeps going until running is cleared.
 */
public class RawDataProducer extends Thread {

    private static final IntelliLogger log = new IntelliLogger("RawDataProducer");
    /**
     * Rates are tried in this order and the first one the recorder accepts is kept, so 22050 Hz
     * wins wherever it is available.
     */
    public static final int[] sampleRates = new int[]{22050, 11025, 8000, 24000, 16000, 44100, 48000};
    // samplerate divisor
    private int decimation = 1;
    // samplerate
    private int sampleRate;
    // running flag - when set to false will stop the run method.
    public volatile boolean running = true;
    // audio record instance
    private AudioRecord audioRecord = null;
    // buffer used to store chunk of data read from the MIC
    private short[] readBuffer;
    // count of samples returned by the last read
    private int samplesRead;

    /**
     * Set during init, e.g. an output rate of 22050 gives 22050 / 1024 ≈ 21.53.
     */
    public static float level; // ratio of output rate to block size

    public RawDataProducer() {
        super("RawDataProducer");
    }

    /**
     * Rate after decimation: 44100 / 2 gives 22050, but 48000 / 2 gives 24000.
     */
    public int getOutputRate() {
        return sampleRate / decimation;
    }

    @Override
    public void run() {
        boolean rdpInitOk = false;
        int buffToWriteTo;

        // Init and start run under RingerApp.lock. On failure the thread idles in waitForExit
        // instead of ending, until running is cleared.
        synchronized (RingerApp.lock) {
            if (initRecorder()) {
                rdpInitOk = startRecording();
            } else {
                showToast(StringRes.error_rdp_init_mic);
            }
        }
        if (!rdpInitOk) {
            // don't continue and instead wait for stopping of this thread
            waitForExit();
            return;
        }

        // tell the equalizer widget the output rate
        EqualizerWidgetThread.updateBarBoundaries(getOutputRate());

        log.debug("entering run loop");
        // Counts the 100 ms waits in which every buffer was busy; it is reset at the start of each
        // run.
        AudioBuffers.droppedCount = 0;
        // Interrupts are swallowed here and in the sleep below, so only clearing running ends the
        // loop.
        while (running) {
            //find a buffer to write into; -1 -> nothing available
            if ((buffToWriteTo = acquireBuffer()) != -1) {
                //block: audiorecord.read
                boolean readSuccess = readBlock(buffToWriteTo);

                //returns immediately: mark previously acquired buffer as full and notify consumer(s) of available data
                releaseBuffer(buffToWriteTo, readSuccess);
            } else {
                //ALL BUFFERS FULL: THIS IS VERY BAD
                try {
                    // Backs off instead of spinning while consumers hold every buffer.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                ++AudioBuffers.droppedCount;
            }
        }

        if (AudioBuffers.droppedCount > 0) {
            log.debug("ERROR: count of buffer(s) dropped: " + AudioBuffers.droppedCount);
        }

        log.debug("out of run loop");

        // release and finalize audioRecord
        audioRecord.stop();
        log.debug("AudrioRecord.stop successful");
        audioRecord.release();
        log.debug("AudrioRecord.release successful");
        audioRecord = null;

        log.debug("done");
    }

    /**
     * Returns a slot index now in state 1, or -1 if none is free. Every slot is scanned once,
     * starting after lastConsumed. An empty slot (0) is taken at once. Otherwise the last slot
     * seen in state 2 or 4 is reused, except readyIndex. States 3 and 5 are never taken, and any
     * other state throws.
     */
    private int acquireBuffer() {
        int result = -1;

        synchronized (AudioHub.buffers) {
            //data flows from left to right: always start to fill next after the last consumed
            int buffIdx = (RingBufferState.lastConsumed + 1) % AudioBuffers.bufferCount;

            int count = 0;
            while (count++ < AudioBuffers.bufferCount) {
                int buffState = RingBufferState.states[buffIdx];

                //empty buffer: take it
                if (buffState == 0) {
                    result = buffIdx;
                    break;
                }
                //states 2 and 4 may be overwritten if nothing else is available, except the buffer just filled; the last such one is kept
                else if (buffState == 2 || buffState == 4) {
                    if (buffIdx != RingBufferState.readyIndex) {
                        result = buffIdx;
                    }
                }
                //states 3 and 5 are still in use downstream
                else if (buffState == 3 || buffState == 5) {
                    //DON'T TOUCH: downstream is still processing these buffers!
                } else {
                    throw new RuntimeException("FixMe! buffState=" + buffState);
                }

                buffIdx = (buffIdx + 1) % AudioBuffers.bufferCount;
            }

            if (result != -1) {
                //acquire: mark as in use
                RingBufferState.states[result] = 1;
            } else {
                //SET A BREAKPOINT HERE TO DEBUG BUFFER DEADLOCK
                log.debug("buffer states:");
                for (int i = 0; i < AudioBuffers.bufferCount; i++) {
                    log.debug("buffer states: idx[" + i + "]=" + RingBufferState.states[i]);
                }
            }
        }

        return result;
    }

    /**
     * Reads 1024 * decimation samples and keeps every decimation-th one. For example, with
     * decimation 2 it reads 2048 and stores indices 0, 2, ..., 2046 as 1024 samples.
     */
    private boolean readBlock(int index) {
        boolean result = true;
        if (decimation == 1) {
            //synchronous call: this call will block until the buffer is filled
            samplesRead = audioRecord.read(AudioBuffers.samples[index], 0, 1024);
        } else {
            //synchronous call: this call will block until the buffer is filled
            samplesRead = audioRecord.read(readBuffer, 0, 1024 * decimation);
            for (int src = 0, dst = 0; dst < 1024; dst++, src += decimation) {
                // from pcm, we take every n-th samples until we
                // have nSamples elements
                AudioBuffers.samples[index][dst] = readBuffer[src];
            }
        }
        // A short or failed read returns false, and the slot is handed back empty instead of being
        // published.
        if (samplesRead != 1024 * decimation) {
            result = false;
        }

        return result;
    }

    /**
     * On success the slot becomes readyIndex in state 2, so acquireBuffer will not overwrite it
     * next. On failure it returns to state 0. Consumers are notified only after the buffers lock
     * is released.
     */
    private void releaseBuffer(int index, boolean success) {
        synchronized (AudioHub.buffers) {
            //mark: this is how consumer will know it is available
            if (success) {
                RingBufferState.readyIndex = index;
                RingBufferState.states[index] = 2;
            } else {
                RingBufferState.states[index] = 0;
            }
        }

        if (success) {
            //inform consumers
            synchronized (AudioBuffers.lock) {
                AudioBuffers.lock.notify();
            }
        }
    }

    /**
     * Tries each rate until an AudioRecord initializes or running is cleared. Returns true only
     * with audioRecord, sampleRate, decimation and readBuffer all set.
     */
    private boolean initRecorder() {
        //THE CONSTANT sample frequency will be assured by
        //the reading rate of audioRecord.read:
        //When the buffer is full, the filling will restart automatically,
        //as long as a separate thread is calling read.

        boolean result = false, sampleRateFound = false;
        // Floor for the recorder buffer size. It only grows, and the growth carries over to later
        // rates tried.
        int minBufferSize = 20480;
        boolean weirdActivated = false;

        // try the sample rates in order of preference
        for (int i = 0; i < sampleRates.length && running; i++) {
            int curSR = sampleRates[i];

            // Xperia X10 (API 7+) and Dell Streak (API 8+) are forced to 8kHz
            if (Build.DEVICE != null
                    && ((Build.DEVICE.startsWith("X10") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) ||
                    (Build.DEVICE.startsWith("streak") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO))) {
                // The override applies on every pass, so every attempt on these devices uses 8000
                // Hz.
                weirdActivated = true;
                curSR = 8000;
            }

            // find the min buffer size
            int tempMinBufferSize = AudioRecord.getMinBufferSize(curSR, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

            // -2 means the rate is rejected outright. -1 means the minimum is unknown, so the
            // current floor is kept.
            if (tempMinBufferSize == -2) {
                log.debug(curSR + "Hz not supported");
                continue;
            } else if (tempMinBufferSize == -1) {
                log.debug(curSR + "Hz reports unknown MinBuffSize, trying it anyway");
            } else {
                if (minBufferSize < tempMinBufferSize) {
                    minBufferSize = tempMinBufferSize;
                }
            }

            //chunk size grows by 2048 for every started multiple of 22050Hz
            int chunkSize = (int) Math.ceil(curSR / 22050.0) * 2048;

            // make room for at least 10 chunks
            if (minBufferSize < chunkSize * 10) {
                // For example, 44100 Hz gives ceil(2.0) * 2048 = 4096, so at least 40960; 48000 Hz
                // gives 3 * 2048, so at least 61440.
                minBufferSize = chunkSize * 10;
            }

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, curSR, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                //success
                sampleRateFound = true;
                sampleRate = curSR;
                //prepare to decimate output so that output_rate = 22.05khz
                if (sampleRate > 22050) {
                    // Integer division: 44100 and 48000 both give 2, while 24000 keeps decimation
                    // 1.
                    decimation = sampleRate / 22050;
                }
                break;
            } else {
                log.debug(curSR + "Hz not supported: HW advertised support, but creation failed; trying to release it");
                // A failed recorder is released before the next rate is tried.
                audioRecord.release();
                audioRecord = null;
            }
        }

        //break failure cases
        if (!running && audioRecord == null) {
            // cancelled before finding MIC
            result = false;
            log.debug("Request to stop before audio initialized");
        } else {
            if (!sampleRateFound) {
                result = false;
                log.debug("Failed to initialize the microphone (has another app locked it?)");
            } else {
                log.info("Using sampling rate: " + sampleRate + " Hz");
                if (weirdActivated) {
                    log.debug("Xperia X10, or Dell Streak detected with bugs.");
                }
                if (sampleRate < 22050) {
                    log.debug("This device does not seem to support the desired MIC sampling rate of 22050Hz.\n" + sampleRate + "Hz will be used instead.");
                }
                //write buffers contain decimation * 1024 samples to be read

                level = getOutputRate() / 1024.0f;
                // Sized for one read of 1024 * decimation samples, e.g. 2048 shorts for decimation
                // 2.
                if (decimation != 1 || readBuffer == null || readBuffer.length != decimation * 1024) {
                    //(re)allocate the read buffer
                    readBuffer = new short[decimation * 1024];
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts recording only if running is still set. On any failure audioRecord ends up null and
     * false is returned.
     */
    private boolean startRecording() {
        boolean ok = false;
        if (audioRecord == null) {
            if (running) {
                log.debug("AudioRecord is null, RDP exiting");
                showToast(StringRes.error_rdp_init_mic);
            }
            //else: running=false, no need to bug user, process is closing
        } else {
            if (!running) {
                //check redundant but it doesn't cost anything now and can save some seconds
                audioRecord.release();
                log.debug("AudioRecord released");
                audioRecord = null;
            } else {
                // start recording
                log.debug("AudioRecord.startRecording");

                audioRecord.startRecording();
                log.debug("AudioRecord.startRecording done");

                // The recording state is checked after startRecording, and a recorder that is not
                // recording is stopped and released.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    //failure: free resources
                    log.debug("AudioRecord.startRecording failed");
                    audioRecord.stop();
                    log.debug("AudioRecord stopped");
                    audioRecord.release();
                    log.debug("AudioRecord released");
                    audioRecord = null;
                    showToast(StringRes.error_rdp_init_mic);
                } else {
                    //success
                    log.debug("AudioRecord.startRecording successful");
                    ok = true;
                }
            }
        }
        return ok;
    }

    // dummy loop in case we can't read MIC
    private void waitForExit() {
        // Polls running every 500 ms and ignores interrupts, so only clearing running ends the
        // wait.
        log.debug("waitTillNotifiedToExit");
        //dummy loop so that the thread doesn't die
        //we should be informed when the stop button is hit on UI
        //so we can die only then anyway
        while (running) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        log.debug("Exiting dummy loop");
    }

    private void showToast(int messageId) {
        // The toast is posted to the app handler instead of being shown from this recording
        // thread.
        RingerApp.instance.handler.post(new ToastTask(this, messageId));
    }
}
