/*
 * Background consumer of audio buffers that turns the measured ambient sound level into a ringer
 * volume. run registers with AudioHub and then loops: it waits on its lock until the hub marks
 * data ready through setConsuming, adds the active buffer's samples to a RollingAverage, and
 * reports the buffer consumed so the hub can reuse it. The average is published when the averager
 * is full, or once after two seconds if it never filled. publishVolume forwards only changed
 * volumes to the app handler as message 5. setRunning(true) must be called before the thread
 * starts, because the loop tests running before its first wait.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

public class AmbientLevelThread extends Thread implements BufferConsumer {

    private static final IntelliLogger log = new IntelliLogger("ADT");

    private int bufferIndex;

    private Object lock = new Object();

    /**
     * Checked only at the top of each pass, so a thread blocked in an untimed wait needs new data
     * or an interrupt to notice that it was cleared.
     */
    private volatile boolean running;

    /**
     * Set through setConsuming and cleared by this thread while holding the lock, so one ready
     * signal lets one buffer through.
     */
    private volatile boolean dataReady;

    /**
     * Starts at -1 so the first mapped volume is sent, unless toVolume itself returns -1.
     */
    private int lastPublished = -1;

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("AmbientDeterminatorThread");
        AudioHub.register(this);

        RollingAverage counter = new RollingAverage();


        //wait maximum 2 seconds.
        long deadline = SystemClock.elapsedRealtime() + 1000 * 2;

        // deadline is an elapsedRealtime value two seconds ahead; -1 marks that no timeout is
        // pending, and it is set after the first publish.
        while (running) {
            //wait for data
            synchronized (lock) {
                try {
                    // Looping on dataReady handles spurious wake-ups and timed waits that return
                    // before any data arrives.
                    while (!dataReady) {
                        if (deadline < 0) {
                            lock.wait();
                        }
                        else {
                            long left = deadline - SystemClock.elapsedRealtime();
                            // Example: if only 12 buffers arrived within the two seconds, their
                            // average is published, and later waits block with no timeout.
                            if (left <= 0) {
                                //timeout - publish what we have so far.
                                log.debug("timeout, got " + counter.count + " buffers");
                                publishVolume(counter.average());
                                //cancel deadline.
                                deadline = -1;
                            }
                            else {
                                log.debug("waiting " + left + " on mutex for timeout");
                                lock.wait(left);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt leaves the loop without consuming data, so the thread
                    // unregisters and ends.
                    log.debug("Waiting on audio data interrupted..");
                    //shutting down.
                    break;
                }

                //consume ready state
                dataReady = false;
            }


            counter.add(AudioBuffers.samples[bufferIndex]);

            // Whenever the averager reports full, its average is published again; publishVolume
            // drops values equal to the last one sent.
            if (counter.isFull()) {
                publishVolume(counter.average());
                //cancel deadline.
                deadline = -1;
            }


            //ready for flipping inputBuffer.
            AudioHub.reportConsumed(bufferIndex, this);
        }

        AudioHub.unregister(this);
    }

    private void publishVolume(float soundLvl) {
        // Maps the level in dB through the app's current sound profile to a volume step.
        int newVolume = RingerApp.instance.getSoundProfile().toVolume(soundLvl);
        if (newVolume != lastPublished) {
            lastPublished = newVolume;
            log.debug("publishing new volume: " + newVolume + ", measured sound level: " + (int) soundLvl + "dB");
            sendVolumeMessage(newVolume);
        }
    }

    private void sendVolumeMessage(int newVolume) {
        Handler handler = RingerApp.instance.handler;
        final int mID = 5;
        //keep only the latest volume message.
        handler.removeMessages(mID);

        // arg1 carries the volume and arg2 is 0.
        handler.obtainMessage(mID, newVolume, 0).sendToTarget();
    }


    @Override
    public Object getLock() {
        // The thread waits on this monitor, so whoever sets dataReady must notify on it for a wait
        // to return before its timeout.
        return lock;
    }

    @Override
    public void setConsuming(boolean consuming) {
        this.dataReady = consuming;
    }

    @Override
    public void setActiveBuffer(int activeBuffer) {
        this.bufferIndex = activeBuffer;

    }

    @Override
    public boolean hasPendingData() {
        return false;
    }
}
