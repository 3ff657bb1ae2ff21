/*
 * A singleton Boolean that becomes true when light drops below 1.2 times LightSensorMonitor's
 * criticalValue. It is fed by a threshold listener that is added on start and removed on stop.
 */
package unnamed;

public class LowLightMonitor extends ObservableMonitor {
    private static LowLightMonitor instance;
    private ValueListener callback;

    public static LowLightMonitor getInstance() {
        if (instance == null)
            instance = new LowLightMonitor();

        return instance;
    }

    public double lastLightValue;
    public boolean enabled = true;

    @Override
    public boolean isAvailable() {
        return LightSensorMonitor.getInstance().isSensorAvailable();
    }

    private ValueListener getCallback() {
        if (callback == null)
            callback = new LowLightListener(this);

        return callback;
    }

    /**
     * Read live, so it follows criticalValue; a criticalValue of 100 gives 120.
     */
    public float getThreshold() {
        return LightSensorMonitor.getInstance().criticalValue * 1.2f;
    }

    @Override
    protected void onStart() {
        LightSensorMonitor.getInstance().addThresholdListener(getCallback(), getThreshold());
    }

    @Override
    protected void onStop() {
        LightSensorMonitor.getInstance().removeListener(getCallback());
    }

    @Override
    public Object computeValue() {
        return getState();
    }

    /**
     * Gives no initial value, so a new listener hears nothing until the first reading.
     */
    public Boolean getState() {
        return null;
    }
}
