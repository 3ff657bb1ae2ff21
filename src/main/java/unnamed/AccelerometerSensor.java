/*
 * Singleton sensor monitor for the accelerometer. processReading reduces each SensorReading to one
 * signed tilt value and hands it to acceptReading. getLog supplies the class's shared logger. The
 * constructor gives the base class the accelerometer type and SENSOR_DELAY_UI. getNextTimeout
 * returns the same noTimeout value that the constructor passes.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dortavan.intelliring.IntelliLogger;

/**
 * Accelerometer reader. Each reading is the tilt of the screen from the horizontal, in radians:
 * zero or above when face up, below zero when face down, 0 when lying flat.
 */
public class AccelerometerSensor extends BaseSensorMonitor {
    private static IntelliLogger log = new IntelliLogger("Accelerometer");

    private static AccelerometerSensor instance;

    /**
     * Created on the first call and then returned unchanged. The public constructor can still make
     * other instances.
     */
    public static AccelerometerSensor getInstance() {
        if (instance == null) {
            instance = new AccelerometerSensor();
        }

        return instance;
    }

    @Override
    protected int getMessageType() {
        return 2;
    }

    public AccelerometerSensor() {
        // Accelerometer type, accuracy 0 accepted, no timeout and the UI sampling rate.
        super(Sensor.TYPE_ACCELEROMETER, 0, noTimeout, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The tilt is the angle between gravity and the device's z axis, folded to 0..pi/2, with the
     * sign of z. Face down flat would give -0.0, which counts as face up, so one
     * Double.MIN_VALUE is subtracted on that side: it changes no other value.
     */
    @Override
    protected void processReading(SensorReading reading) {
        float x = reading.values[0];
        float y = reading.values[1];
        float z = reading.values[2];
        // Examples: flat face up (0, 0, 9.81) gives 0. Upright (0, 9.81, 0) gives pi/2. Tilted
        // halfway (0, 6.94, 6.94) gives about 0.785. Taking the absolute value of z keeps the
        // result within 0 to pi/2.
        double tilt = Math.atan2(Math.sqrt(x * x + y * y), Math.abs(z));
        log.debug("accelerometer reporting tilt: " + tilt + ", z=" + z);
        this.acceptReading(z >= 0.0f ? tilt : -tilt - Double.MIN_VALUE);
    }

    /**
     * No timeout is armed, so this is never reached.
     */
    @Override
    protected Integer getNextTimeout() {
        return noTimeout;
    }

    @Override
    protected IntelliLogger getLog() {
        return log;
    }
}
