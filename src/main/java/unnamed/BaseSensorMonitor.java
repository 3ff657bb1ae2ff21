/*
 * Wraps one Android sensor type and turns its readings into threshold events for ValueListener
 * callbacks. A subscription made through addThresholdListener starts the sensor via startOrPause.
 * While a call is active and the screen is off, startOrPause may instead park the monitor in
 * pendingSensors until FlushTask starts it. Readings flow from onSensorChanged to onReading, then
 * to the subclass's processReading, then to acceptReading and evaluateTriggers, which notifies the
 * listeners whose trigger fired. Removing the last subscription stops the sensor and resets
 * thresholds, and the static activeSensors list tracks registered monitors so stopAll can
 * unregister them together.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.util.Pair;

import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.PhoneCallInterceptor;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.UserPresenceReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for reusable sensor readers.
 */
public abstract class BaseSensorMonitor implements SensorEventListener {
    /**
     * Monitors currently registered with SensorManager: added in startMeasure, removed in
     * stopSensor and emptied by stopAll, each change made while holding this list's lock.
     */
    private static final ArrayList activeSensors = new ArrayList();
    /**
     * Reflective handle on SensorManager's static listener list, or null when that field does not
     * exist; stopSensor uses it to choose how to unregister.
     */
    private static Field sListenersField;

    /**
     * A null Integer meaning no timeout; comparing against it with != or == is the same as a null
     * check.
     */
    protected static final Integer noTimeout = null;
    /**
     * A single FlushTask, created on the first postFlush and reused by every later post.
     */
    private static Runnable flushTask;

    /**
     * Monitors held back by startOrPause until FlushTask starts them; package-visible so FlushTask
     * can walk and clear it.
     */
    static final ArrayList pendingSensors = new ArrayList();
    /**
     * Set in startMeasure and nulled in stopSensor; isRunning treats non-null as running.
     */
    protected SensorManager sensorManager;

    private final int sensorType;
    /**
     * Events whose accuracy is below this value are logged and dropped in onSensorChanged.
     */
    private final int minAccuracy;
    /**
     * The rate passed to registerListener. resetState restores defaultRate, so a rate set by
     * setSamplingRate lasts only until the next stopSensor.
     */
    private int samplingRate;
    private final int defaultRate;

    /**
     * The what code of the handler message that carries the first queued reading, also used to
     * remove that message.
     */
    private int messageType;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * These are NaN until set. With a NaN threshold every comparison in evaluateTriggers is false,
     * so only the case where the last value is NaN can fire.
     */
    protected double positiveThreshold, negativeThreshold, diffThreshold;
    /**
     * The value at which each trigger last fired. After resetLastValue it is NaN, which makes the
     * next evaluation fire that flip-flop trigger unconditionally.
     */
    protected double lastPositiveValue, lastNegativeValue, lastDiffValue;
    /**
     * timedOut is true from scheduleTimeout until a reading is accepted or the timeout chain ends;
     * TimeoutRunnable acts only while it is set.
     */
    protected boolean diffEnabled, flipFlopEnabled, timedOut;
    private SensorState state;
    /**
     * The delay of the pending timeout, read by scheduleTimeout and replaced by TimeoutRunnable
     * with the result of getNextTimeout.
     */
    Integer timeoutMs;
    /**
     * The timeout given to the constructor; noTimeout turns off timeout scheduling in
     * startOrPause.
     */
    private Integer defaultTimeout;

    /**
     * TriggerSubscription entries. A listener may appear more than once, and removeListener drops
     * all of its entries.
     */
    List subscriptions = new ArrayList(3);
    /**
     * A scratch list reused by evaluateTriggers so callbacks run over a snapshot rather than over
     * subscriptions.
     */
    private List pendingNotifies = new ArrayList(3);
    /**
     * A copy of the first reading, posted to the handler; it is kept apart from currentReading
     * because the next event overwrites that object.
     */
    private SensorReading queuedReading = new SensorReading();
    private SensorReading currentReading = new SensorReading();

    /**
     * getMessageType is a subclass method called before the subclass constructor body runs, so it
     * must not depend on subclass fields.
     */
    public BaseSensorMonitor(int sensorType, int minAccuracy, Integer timeout, int samplingRate) {
        this.sensorType = sensorType;
        this.minAccuracy = minAccuracy;
        this.messageType = getMessageType();
        this.defaultTimeout = timeout;
        this.defaultRate = samplingRate;
        this.samplingRate = samplingRate;
        this.resetState();
    }

    /**
     * Returns the rate, thresholds and trigger flags to their start values; it leaves the
     * last-fired values and the subscriptions untouched.
     */
    private void resetState() {
        this.samplingRate = this.defaultRate;
        this.positiveThreshold = this.negativeThreshold = this.diffThreshold = Double.NaN;
        this.diffEnabled = this.flipFlopEnabled = false;
        this.timedOut = false;
    }

    protected abstract int getMessageType();

    /**
     * While running, the listener is registered again so the new rate takes effect at once;
     * otherwise the rate is used by the next startMeasure.
     */
    public void setSamplingRate(int rate) {
        this.samplingRate = rate;
        if (this.isRunning()) {
            Sensor sensor = this.findSensor(this.sensorManager);
            Preconditions.checkNotNull(sensor);
            this.sensorManager.unregisterListener(this);
            this.sensorManager.registerListener(this, sensor, this.samplingRate);
        }
    }

    /**
     * Looks the sensor up through the system service without starting it; true when a default
     * sensor of this type exists.
     */
    public boolean isSensorAvailable() {
        return this.findSensor(null) != null;
    }

    /**
     * A negative threshold becomes a FLIP_FLOP_NEGATIVE subscription and any other, zero included,
     * becomes FLIP_FLOP_POSITIVE. The threshold is stored only after the subscription has reset
     * the last value and started or parked the sensor.
     */
    public void addThresholdListener(ValueListener callback, double threshold) {
        this.flipFlopEnabled = true;
        if (threshold < 0.0D) {
            this.addSubscription(callback, TriggerType.FLIP_FLOP_NEGATIVE);
            this.setNegativeThreshold(threshold);
        } else {
            this.addSubscription(callback, TriggerType.FLIP_FLOP_POSITIVE);
            this.setPositiveThreshold(threshold);
        }

    }

    protected void setNegativeThreshold(double threshold) {
        this.negativeThreshold = threshold;
    }

    protected void setPositiveThreshold(double threshold) {
        this.positiveThreshold = threshold;
    }

    private void addSubscription(ValueListener callback, TriggerType type) {
        this.subscriptions.add(new TriggerSubscription(this, callback, type));
        this.updateTrigger(type);
    }

    /**
     * Matches by identity and removes every subscription of the callback. A trigger flag is
     * cleared only when no remaining subscription uses that kind, and the sensor stops only when
     * no subscription is left. Nothing changes when the callback was not found.
     */
    public boolean removeListener(ValueListener callback) {
        boolean removed = false;
        boolean remainingDiff = false;
        boolean remainingFF = false;
        Iterator iterator = this.subscriptions.iterator();

        while(iterator.hasNext()) {
            TriggerSubscription subscription = (TriggerSubscription)iterator.next();
            if (subscription.listener == callback) {
                iterator.remove();
                removed = true;
            } else {
                if (!subscription.type.isFlipFlop()) {
                    remainingDiff = true;
                }

                if (subscription.type.isFlipFlop()) {
                    remainingFF = true;
                }
            }
        }

        if (removed) {
            if (!remainingDiff) {
                this.diffEnabled = false;
            }

            if (!remainingFF) {
                this.flipFlopEnabled = false;
            }

            this.stopIfUnused();
        }

        return removed;
    }

    private void resetLastValue(TriggerType type) {
        if (type == TriggerType.FLIP_FLOP_NEGATIVE) {
            this.lastNegativeValue = Double.NaN;
        } else if (type == TriggerType.FLIP_FLOP_POSITIVE) {
            this.lastPositiveValue = Double.NaN;
        } else if (type == TriggerType.DIFF) {
            this.lastDiffValue = Double.NaN;
        }

    }

    /**
     * Starts measuring unless already running, or parks the monitor. Parking happens when send is
     * true, the SDK level is at least ICE_CREAM_SANDWICH, PhoneCallInterceptor.active is set, the
     * screen is off or others are already parked, and the type is light, proximity or
     * accelerometer. A parked monitor goes into pendingSensors and returns without a timeout.
     * FlushTask passes false, which starts the sensor directly.
     */
    void startOrPause(boolean send) {
        if (!this.isRunning()) {
            // light, proximity and accelerometer sensors are paused while the display is off
            if (send && RingerApp.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && PhoneCallInterceptor.active && (!UserPresenceReceiver.isScreenOn() || pendingSensors.size() != 0) && (this.sensorType == Sensor.TYPE_LIGHT || this.sensorType == Sensor.TYPE_PROXIMITY || this.sensorType == Sensor.TYPE_ACCELEROMETER)) {
                this.getLog().debug("Display OFF, pausing sensor=" + this.sensorType);
                pendingSensors.add(this);
                // Only the first parked monitor takes the wake lock and posts message 7, and the
                // message is sent only if none is already queued.
                if (pendingSensors.size() == 1) {
                    // full wake lock that also turns the screen on
                    this.acquireWakeLockWithFlags(805306394, "WakeUp screen");
                    if (!RingerApp.instance.handler.hasMessages(7)) {
                        RingerApp.instance.handler.sendEmptyMessage(7);
                    }
                }

                return;
            }

            this.startMeasure();
        }

        // Also runs for a monitor that was already running; because scheduleTimeout sets timedOut,
        // no second timeout is chained while one is pending.
        if (this.defaultTimeout != noTimeout && !this.timedOut) {
            this.timeoutMs = this.defaultTimeout;
            this.scheduleTimeout();
        }

    }

    protected abstract IntelliLogger getLog();

    /**
     * Clearing the last value of a flip-flop type makes the new subscription fire on the next
     * reading, so it learns the current state.
     */
    protected void updateTrigger(TriggerType type) {
        this.resetLastValue(type);
        this.startOrPause(true);
    }

    /**
     * Also drops the monitor from pendingSensors, so a parked monitor with no subscriptions is
     * forgotten.
     */
    private void stopIfUnused() {
        if (this.subscriptions.isEmpty()) {
            pendingSensors.remove(this);
            this.stopSensor();
        }

    }

    /**
     * Uses the given manager, or the system service when manager is null, and logs the sensor's
     * power draw when a sensor is found.
     */
    protected Sensor findSensor(SensorManager manager) {
        Sensor sensor = (manager == null ? (SensorManager)RingerApp.instance.getSystemService(Context.SENSOR_SERVICE) : manager).getDefaultSensor(this.sensorType);
        if (sensor != null) {
            this.getLog().debug("consumes " + sensor.getPower() + "mA.");
        }

        return sensor;
    }

    /**
     * Fails with "sensor not supported" when the device lacks this type. The
     * WAITING_FOR_FIRST_EVENT state set here is what makes onReading queue the first reading.
     */
    protected void startMeasure() {
        this.getLog().debug("start measure");
        this.sensorManager = (SensorManager)RingerApp.instance.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = this.findSensor(this.sensorManager);
        Preconditions.checkNotNullWithMessage("sensor not supported", sensor);
        synchronized(activeSensors) {
            activeSensors.add(this);
        }

        this.sensorManager.registerListener(this, sensor, this.samplingRate);
        this.state = SensorState.WAITING_FOR_FIRST_EVENT;
        this.onStarted();
    }

    /**
     * Sets timedOut before posting; acceptReading clears it, and a TimeoutRunnable that finds it
     * cleared does nothing.
     */
    protected void scheduleTimeout() {
        this.timedOut = true;
        this.getLog().debug("scheduling timeout in " + this.timeoutMs, true);
        RingerApp.instance.handler.postDelayed(new TimeoutRunnable(this), this.timeoutMs.intValue());
    }

    /**
     * Called by TimeoutRunnable when a timeout expires with no accepted reading. Returning
     * noTimeout ends the chain; any other value is the delay to the next check.
     */
    protected abstract Integer getNextTimeout();

    protected void onStarted() {
    }

    protected final boolean isRunning() {
        return this.sensorManager != null;
    }

    /**
     * Unregisters in one of three ways that differ only in locking. When the reflective list holds
     * exactly one entry, the unregister runs inside that list's lock after a 100 ms sleep;
     * otherwise it runs directly. State, wake lock and thresholds are reset even if the monitor
     * was not running.
     */
    protected void stopSensor() {
        if (this.isRunning()) {
            if (sListenersField != null) {
                ArrayList list = null;

                try {
                    // A failed read leaves list null, which leads to the plain unregister branch.
                    list = (ArrayList)sListenersField.get(null);
                } catch (Exception e) {
                }

                // unregistering the last listener is done while holding the system listener list
                if (list != null && list.size() == 1) {
                    synchronized(list) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }

                        this.sensorManager.unregisterListener(this);
                        synchronized(activeSensors) {
                            activeSensors.remove(this);
                        }
                    }
                } else {
                    this.sensorManager.unregisterListener(this);
                    synchronized(activeSensors) {
                        activeSensors.remove(this);
                    }
                }
            } else {
                this.sensorManager.unregisterListener(this);
                synchronized(activeSensors) {
                    activeSensors.remove(this);
                }
            }

            this.sensorManager = null;
        }

        this.state = SensorState.SENSOR_STOPPED;
        this.releaseWakeLock();
        this.resetState();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Unregisters every monitor in activeSensors and empties the list; each monitor's own
     * sensorManager, state and wake lock are left unchanged.
     */
    public static void stopAll() {
        SensorManager sensorManager = (SensorManager)RingerApp.instance.getSystemService(Context.SENSOR_SERVICE);
        synchronized(activeSensors) {
            Iterator iterator = activeSensors.iterator();

            while(iterator.hasNext()) {
                BaseSensorMonitor sensor = (BaseSensorMonitor)iterator.next();
                sensorManager.unregisterListener(sensor);
                sensor.getLog().debug("unregister");
            }

            activeSensors.clear();
        }
    }

    /**
     * Reads the size without taking the list's lock.
     */
    public static boolean noActiveSensors() {
        return activeSensors.size() == 0;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Events that arrive after stopSensor, or that come from another sensor type, are ignored.
        if (this.isRunning() && event.sensor.getType() == this.sensorType) {
            Preconditions.checkTrue(this.state != SensorState.SENSOR_STOPPED);
            if (event.accuracy < this.minAccuracy) {
                this.getLog().debug("accuracy too low: " + event.accuracy);
            } else {
                // currentReading is reused for every event, so onReading must copy it before
                // keeping it.
                this.currentReading.setFromEvent(event);
                this.onReading(this.currentReading, false);
            }
        }

    }

    /**
     * Delays the first reading: it is copied, posted to the handler 300 ms later as a Pair of this
     * monitor and the copy, and the state becomes FIRST_EVENT_ENQUEUED. In that state a raw event
     * (processed false) removes the queued message so only the newer reading counts. A call with
     * processed true is taken as the queued reading arriving. Either way the state becomes
     * FIRST_EVENT_PROCESSED and later readings go straight to processReading.
     */
    public final void onReading(SensorReading reading, boolean processed) {
        if (this.state == SensorState.WAITING_FOR_FIRST_EVENT) {
            this.queuedReading.copyFrom(reading);
            Message message = RingerApp.instance.handler.obtainMessage(this.messageType, new Pair(this, this.queuedReading));
            RingerApp.instance.handler.sendMessageDelayed(message, 300L);
            this.state = SensorState.FIRST_EVENT_ENQUEUED;
        } else {
            if (this.state == SensorState.FIRST_EVENT_ENQUEUED) {
                if (!processed) {
                    RingerApp.instance.handler.removeMessages(this.messageType);
                    this.getLog().debug("Second event preceded first queued event");
                } else {
                    this.getLog().debug("First event from queue");
                }

                this.state = SensorState.FIRST_EVENT_PROCESSED;
            }

            this.processReading(reading);
        }
    }

    protected abstract void processReading(SensorReading sensorReading);

    /**
     * Clears timedOut so a pending TimeoutRunnable finds nothing to do, then evaluates the
     * triggers with timeout false.
     */
    protected final void acceptReading(double value) {
        this.timedOut = false;
        this.evaluateTriggers(value, false);
    }

    /**
     * Nothing happens when all three last values are set and each equals value. Positive fires on
     * the first value after a reset, or when a non-negative value crosses positiveThreshold in
     * either direction: with threshold 60, going from 50 to 70 fires and from 70 to 65 does not.
     * Negative mirrors this for non-positive values around negativeThreshold.
     */
    protected final void evaluateTriggers(double value, boolean timeout) {
        if (!Double.isNaN(this.lastPositiveValue) && !Double.isNaN(this.lastNegativeValue) && !Double.isNaN(this.lastDiffValue) && (Double.isNaN(this.lastPositiveValue) || this.lastPositiveValue == value) && (Double.isNaN(this.lastNegativeValue) || this.lastNegativeValue == value) && (Double.isNaN(this.lastDiffValue) || this.lastDiffValue == value)) {
        } else {
            boolean positive = this.flipFlopEnabled && (Double.isNaN(this.lastPositiveValue) || value >= 0.0D && this.lastPositiveValue <= this.positiveThreshold && value > this.positiveThreshold || value >= 0.0D && this.lastPositiveValue > this.positiveThreshold && value <= this.positiveThreshold);
            boolean negative = this.flipFlopEnabled && (Double.isNaN(this.lastNegativeValue) || value <= 0.0D && this.lastNegativeValue < this.negativeThreshold && value >= this.negativeThreshold || value <= 0.0D && this.lastNegativeValue >= this.negativeThreshold && value < this.negativeThreshold);
            boolean diff = this.diffEnabled && (this.lastDiffValue == -1.0D || Math.abs(this.lastDiffValue - value) > this.diffThreshold);
            if (diff || positive || negative) {
                // Collecting into pendingNotifies first means a callback that calls removeListener
                // does not change subscriptions while they are being iterated.
                this.pendingNotifies.clear();
                Iterator it = this.subscriptions.iterator();

                TriggerSubscription subscription;
                while(it.hasNext()) {
                    subscription = (TriggerSubscription)it.next();
                    if (diff && subscription.type == TriggerType.DIFF) {
                        this.pendingNotifies.add(subscription.listener);
                    }

                    if (positive && subscription.type == TriggerType.FLIP_FLOP_POSITIVE) {
                        this.pendingNotifies.add(subscription.listener);
                    }

                    if (negative && subscription.type == TriggerType.FLIP_FLOP_NEGATIVE) {
                        this.pendingNotifies.add(subscription.listener);
                    }
                }

                it = this.pendingNotifies.iterator();

                while(it.hasNext()) {
                    ValueListener listener = (ValueListener)it.next();
                    listener.onValue(value, timeout);
                }

                this.pendingNotifies.clear();
                // Last values are updated after the callbacks, so each callback still sees the
                // previous values.
                if (diff) {
                    this.lastDiffValue = value;
                }

                if (positive) {
                    this.lastPositiveValue = value;
                }

                if (negative) {
                    this.lastNegativeValue = value;
                }
            }
        }

    }

    protected final void acquireWakeLock(String tag) {
        // dim wake lock that also turns the screen on
        this.acquireWakeLockWithFlags(268435462, tag);
    }

    /**
     * Holds at most one wake lock per monitor; a call made while one is held keeps the existing
     * lock and its flags.
     */
    private final void acquireWakeLockWithFlags(int flags, String tag) {
        if (this.wakeLock == null) {
            this.getLog().debug("acquiring wake lock");
            PowerManager pm = (PowerManager)RingerApp.instance.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(flags, tag);
            this.wakeLock.acquire();
        }

    }

    /**
     * stopSensor calls this, so every stop drops the monitor's lock.
     */
    protected final void releaseWakeLock() {
        if (this.wakeLock != null) {
            this.getLog().debug("releasing wake lock");
            this.wakeLock.release();
            this.wakeLock = null;
        }

    }

    protected final boolean isWakeLockHeld() {
        return this.wakeLock != null;
    }

    /**
     * Starts parked monitors 700 ms later on the app handler. Each call posts the shared FlushTask
     * again, and a run after the list was cleared does nothing.
     */
    public static void postFlush() {
        if (flushTask == null) {
            flushTask = new FlushTask();
        }

        RingerApp.instance.handler.postDelayed(flushTask, 700L);
    }

    static {
        // reflective access to the system's static sensor listener list
        try {
            // Without this field, stopSensor always unregisters directly.
            sListenersField = SensorManager.class.getDeclaredField("sListeners");
            sListenersField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            sListenersField = null;
        }

    }
}
