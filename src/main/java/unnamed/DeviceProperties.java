/*
 * Lazily created singleton. On each call its only query asks the system SensorManager for the
 * default light sensor and compares the sensor's maximum range with 100.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dortavan.intelliring.RingerApp;

/**
 * Device properties that select sensor defaults.
 */
public class DeviceProperties {
    private static DeviceProperties instance;

    public static DeviceProperties getInstance() {
        if (instance == null)
            instance = new DeviceProperties();

        return instance;
    }

    /**
     * True when the light sensor cannot report 100 lux, the normal critical default, so the 8 lux
     * default is used. False when there is no light sensor.
     */
    public boolean isSmallRange() {
        Sensor sensor = ((SensorManager) RingerApp.instance.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_LIGHT);
        // Example: a sensor with a maximum range of 10 gives true, and one with 1000 gives false.
        return sensor != null && sensor.getMaximumRange() < 100.0f;
    }
}
