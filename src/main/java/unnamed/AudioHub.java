/*
 * Coordinates audio slots between the RawDataProducer and RawDataConsumer threads and the
 * registered BufferConsumer objects. Registering the first consumer starts both threads, and
 * unregistering the last one stops them. RawDataConsumer publishes a slot through switchBuffer,
 * which wakes each consumer on its own lock. Each consumer then calls reportConsumed, and once
 * every registered consumer has reported, the slot returns to state 0. The buffers object is the
 * monitor for the consumer list and the slot data, while lock serializes register, unregister and
 * thread shutdown in terminateSession.
 */
package unnamed;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

import java.util.ArrayList;
import java.util.Iterator;

public class AudioHub {

    private final static IntelliLogger log = new IntelliLogger("AudioHub");

    /**
     * Used as a monitor here and in RawDataConsumer. Its states, consumers and currentBuffer are
     * static, so reading them through this instance reaches the same arrays RawDataConsumer reads
     * by class name.
     */
    public static RingBufferState buffers = new RingBufferState();

    /**
     * Holds at most one consumer per exact class. Its size is the number of reports reportConsumed
     * needs before it releases a slot.
     */
    public static ArrayList consumers = new ArrayList();

    /**
     * Written by startThreads and stopThreads; volatile, so terminateSession reads the latest
     * value.
     */
    private volatile static ThreadState state = ThreadState.STOPPED;

    /**
     * Taken before buffers in register and unregister; any new code that takes both should keep
     * that order.
     */
    private static Object lock = new Object();

    /**
     * @throws RuntimeException if a consumer of the same class is already registered
     */
    public static void register(BufferConsumer consumer) {
        log.debug("registering consumer=" + consumer.getClass().getName());

        // Uniqueness is by exact class, so a subclass counts as a different consumer. The list is
        // read under buffers, which guards its changes.
        synchronized (buffers) {
            for (Iterator iter = consumers.iterator(); iter.hasNext();) {
                BufferConsumer registered = (BufferConsumer) iter.next();
                if (registered.getClass().equals(consumer.getClass())) {
                    throw new RuntimeException("FixMe: attempting to register class=" + registered.getClass().getName() + ", which is already registered!");
                }
            }
        }

        // The list insert, the slot hand-over and the thread start all happen under lock, so a
        // concurrent unregister cannot stop the threads in between.
        synchronized (lock) {

            boolean attach = false;

            synchronized (buffers) {

                // Computed before the add: an empty list means this is the first consumer and the
                // threads need starting.
                attach = (consumers.size() == 0);

                consumers.add(consumer);

                // A current slot in state 4 is moved to 5 and given to the new consumer at once. A
                // slot already in state 5 is shared as it is. In any other state the consumer
                // waits for the next switchBuffer.
                if (buffers.states[buffers.currentBuffer] == 4) {
                    buffers.states[buffers.currentBuffer] = 5;
                    consumer.setActiveBuffer(buffers.currentBuffer);
                    consumer.setConsuming(true);

                } else if (buffers.states[buffers.currentBuffer] == 5) {
                    consumer.setActiveBuffer(buffers.currentBuffer);
                    consumer.setConsuming(true);

                } else {
                    consumer.setConsuming(false);
                }

            }

            // startThreads runs outside buffers but still inside lock, so RawDataConsumer can take
            // buffers while the threads start.
            if (attach) {
                startThreads();
            }

        }
    }

    /**
     * @throws RuntimeException if a consumer of the same class is not yet registered
     */
    public static void unregister(BufferConsumer consumer) {
        log.debug("unregistering consumer=" + consumer.getClass().getName());

        BufferConsumer oldConsumer = null;

        // Matches by exact class, so any instance of the registered class finds the registered
        // one.
        synchronized (buffers) {
            for (Iterator iter = consumers.iterator(); iter.hasNext();) {
                BufferConsumer registered = (BufferConsumer) iter.next();
                if (registered.getClass().equals(consumer.getClass())) {
                    oldConsumer = registered;
                }
            }
        }

        if (oldConsumer == null) {
            throw new RuntimeException("FixMe: attempting to unregister class=" + consumer.getClass().getName() + ", which has not yet been registered!");
        }

        synchronized (lock) {

            boolean detach = false;

            synchronized (buffers) {

                consumers.remove(oldConsumer);

                // Looks for the argument among the consumers that have already reported the
                // current slot.
                boolean found = false;
                for (Iterator iter = buffers.consumers[buffers.currentBuffer].iterator(); iter.hasNext();) {
                    BufferConsumer c = (BufferConsumer) iter.next();
                    if (c.equals(consumer)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    // consumer that is unregistering has already reported
                    // the current buffer; drop its report
                    buffers.consumers[buffers.currentBuffer].remove(consumer);
                } else {
                    // release the current buffer if all remaining consumers are done with it
                    int oldBuffer = buffers.currentBuffer;
                    // Example: with three consumers, two of which have reported, the third one
                    // leaving makes both counts 2, so the slot is released here instead of waiting
                    // for a report that will never come. With no consumers left, 0 equals 0 and
                    // the slot is reset as well.
                    if (buffers.consumers[oldBuffer].size() == consumers.size()) {
                        buffers.consumers[oldBuffer].clear();
                        buffers.states[oldBuffer] = 0;
                    }
                }

                // Read under buffers after the removal; the stop itself runs outside buffers
                // because stopThreads blocks in join.
                detach = (consumers.size() == 0);

            }

            if (detach) {
                stopThreads();
            }

        }
    }

    /**
     * Sets currentBuffer before waking anyone, so each consumer is handed the new index. It walks
     * consumers without taking buffers; the shown caller, releaseBuffer in RawDataConsumer,
     * already holds buffers. notify wakes one thread waiting on each consumer's lock.
     */
    public static void switchBuffer(int newActiveBuffer) {
        buffers.currentBuffer = newActiveBuffer;

        for (Iterator iter = consumers.iterator(); iter.hasNext();) {
            BufferConsumer consumer = (BufferConsumer) iter.next();
            Object consumerLock = consumer.getLock();

            synchronized (consumerLock) {
                consumer.setConsuming(true);
                consumer.setActiveBuffer(buffers.currentBuffer);
                consumerLock.notify();
            }
        }
    }

    /**
     * Each consumer must report exactly once per slot, on the current slot, while that slot is in
     * state 5; any breach throws.
     */
    public static void reportConsumed(int slotPosition, BufferConsumer consumer) {
        synchronized (buffers) {
            if (slotPosition != buffers.currentBuffer) {
                throw new RuntimeException("FixMe: consumer reporting buffer consumed on wrong buffer!");
            }
            if (buffers.states[slotPosition] != 5) {
                throw new RuntimeException("FixMe: consumer reporting buffer consumed on buffer in wrong state!");
            }
            for (Iterator iter = buffers.consumers[slotPosition].iterator(); iter.hasNext();) {
                BufferConsumer c = (BufferConsumer) iter.next();
                if (consumer.equals(c)) {
                    throw new RuntimeException("FixMe: consumer reporting buffer consumed on buffer twice!");
                }
            }

            buffers.consumers[slotPosition].add(consumer);
            // Example: with two consumers, the first report leaves one entry. The second report
            // makes 2 equal 2, so the list is emptied and the slot goes back to state 0 for reuse.
            if (buffers.consumers[slotPosition].size() == consumers.size()) {
                buffers.consumers[slotPosition].clear();
                buffers.states[slotPosition] = 0;
            }
        }
    }

    /**
     * Returns true at the first consumer with pending data; RawDataConsumer uses this to skip the
     * FFT work when no consumer has any.
     */
    public static boolean isAnyConsumerReady() {
        synchronized (buffers) {
            boolean result = false;
            if (consumers != null) {
                int size = consumers.size();
                for (int i = 0; i < size; i++) {
                    BufferConsumer c = (BufferConsumer) consumers.get(i);
                    if (c.hasPendingData()) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * A state other than STOPPED is only logged, and the start carries on. A thread whose
     * RingerApp field is still set is kept rather than replaced.
     */
    private static void startThreads() {
        if (!ThreadState.STOPPED.equals(state)) {
            log.debug("FixMe: trying to start threads when they are apparently already started!", true);
        }

        if (RingerApp.instance.rawDataProducer == null) {
            // produces raw samples
            RingerApp.instance.rawDataProducer = new RawDataProducer();
            RingerApp.instance.rawDataProducer.start();
        }

        if (RingerApp.instance.rawDataConsumer == null) {
            // analyzes samples
            RingerApp.instance.rawDataConsumer = new RawDataConsumer();
            RingerApp.instance.rawDataConsumer.start();
        }

        state = ThreadState.STARTED;
    }

    private static void stopThreads() {
        if (!ThreadState.STARTED.equals(state)) {
            log.debug("FixMe: trying to stop threads when they are apparently already stopped!", true);
        }

        final RawDataProducer rdp = RingerApp.instance.rawDataProducer;
        final RawDataConsumer rdc = RingerApp.instance.rawDataConsumer;

        if (rdc == null || rdp == null) {
            throw new RuntimeException("FixMe: threads state messed up. strange.");
        }

        // Both flags are cleared first, so neither loop starts another pass once it next checks
        // running.
        rdp.running = false;
        rdc.running = false;

        boolean joined = false;
        while (!joined) {
            try {
                // Waits up to 2000 ms, then runs at most ten rounds of interrupt plus a 500 ms
                // join, about 7000 ms in all, before giving up. If a join throws, the exception is
                // dropped and the whole sequence starts over.
                rdp.join(2000);

                // Terminate with max tries
                for (int i = 0; i < 10 && rdp.isAlive(); i++) {
                    rdp.interrupt();
                    rdp.join(500);
                }

                joined = true;
            } catch (Exception ex) {
            }
        }

        if (rdp.isAlive()) {
            throw new RuntimeException("FixMe: RDP not dead after timeout on join()!");
        }

        RingerApp.instance.rawDataProducer = null;

        // The consumer waits on AudioBuffers.lock with no timeout and checks running again under
        // that lock. Notifying after running was cleared lets it leave its loop instead of waiting
        // forever.
        synchronized (AudioBuffers.lock) {
            AudioBuffers.lock.notify();
        }

        joined = false;
        while (!joined) {
            try {
                // A single 3000 ms wait; an exception from join repeats it.
                rdc.join(3000);
                joined = true;
            } catch (Exception ex) {
            }
        }

        if (rdc.isAlive()) {
            throw new RuntimeException("FixMe: RDC not dead after timeout on join()!");
        }

        RingerApp.instance.rawDataConsumer = null;

        // now that threads are stopped, let's clean up the buffer states
        for (int i = 0; i < buffers.states.length; i++) {
            // Every slot goes back to 0 only after both threads are gone, so no thread can change
            // a state during the reset.
            buffers.states[i] = 0;
        }

        state = ThreadState.STOPPED;
    }

    /**
     * Stops the threads directly, without taking lock or checking the consumer list.
     */
    public static void shutdown() {
        AudioHub.stopThreads();
    }

    /**
     * Clears any leftover consumers first, logging each one, then stops the threads if they are
     * still marked STARTED.
     */
    public static void terminateSession() {
        synchronized (AudioHub.buffers) {
            if (AudioHub.consumers.size() > 0) {
                String msg = "Session has been terminated, yet we still have active consumers in the AudioHub! very funny.";
                for (Iterator iter = AudioHub.consumers.iterator(); iter.hasNext();) {
                    BufferConsumer c = (BufferConsumer) iter.next();
                    msg += " " + c;
                }
                log.debug(msg, true);

                AudioHub.consumers.clear();
            }
        }
        // Reading state under lock keeps this check from racing a register or unregister that
        // starts or stops the threads.
        synchronized (AudioHub.lock) {
            if (ThreadState.STARTED.equals(AudioHub.state)) {
                log.debug("Session has been terminated, yet we still have running Audio Threads! very funny.", true);

                AudioHub.shutdown();
            }
        }
    }
}
