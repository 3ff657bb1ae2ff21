/*
 * A singleton light-sensor monitor that keeps the lowest qualifying illuminance as criticalValue
 * and reports readings to threshold listeners through BaseSensorMonitor. Each reading may lower
 * criticalValue, which is also saved in the LS_CRITICAL_FLOAT setting, before it goes to
 * acceptReading.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

/**
 * Light sensor reader.
 *
 */
public class LightSensorMonitor extends BaseSensorMonitor  {
    float criticalValue;
    private boolean smallRange;
    private static IntelliLogger log = new IntelliLogger("LightSensor");

    private static LightSensorMonitor instance;

    public static LightSensorMonitor getInstance() {
        if (instance == null) {
            instance = new LightSensorMonitor();
        }

        return instance;
    }

    @Override
    protected int getMessageType() {
        return 3;
    }

    public LightSensorMonitor() {
        super(Sensor.TYPE_LIGHT, 0, 1500, SensorManager.SENSOR_DELAY_UI);

        this.smallRange = DeviceProperties.getInstance().isSmallRange();
        float defaultCritical = this.smallRange ? 8.0f : 100.0f;
        // The stored setting is capped at 8 on small-range devices and at 100 otherwise; a stored
        // 150 gives 100.
        this.criticalValue = Math.min(((Float) RingerApp.instance.getSetting("LS_CRITICAL_FLOAT")).floatValue(), defaultCritical);
        log.debug("initialized with onOffCriticalValue = " + criticalValue);
    }

    @Override
    protected void processReading(SensorReading reading) {
        float illuminance = reading.values[0];
        log.debug("light sensor reporting illuminance: " + illuminance + ", pcv=" + this.positiveThreshold);
        // Only readings from 4 up to just below criticalValue lower it. With criticalValue 100, a
        // reading of 50 sets it to 50 and the positive threshold to 60.
        if (illuminance < this.criticalValue && illuminance >= 4.0f) {
            this.updateCriticalValue(illuminance);
        }

        this.acceptReading(illuminance);
    }

    private void updateCriticalValue(float newCritical) {
        this.criticalValue = newCritical;
        this.setPositiveThreshold(this.criticalValue * 1.2f);
        RingerApp.instance.putSetting("LS_CRITICAL_FLOAT", Float.valueOf(this.criticalValue));
        log.debug("updated onOffCriticalValue=" + this.criticalValue);
    }


    @Override
    protected Integer getNextTimeout() {
        // On timeout, reports 0 with the timeout flag set and ends the timeout chain.
        this.evaluateTriggers(0.0D, true);
        return noTimeout;
    }

    @Override
    protected IntelliLogger getLog() {
        return log;
    }
}
