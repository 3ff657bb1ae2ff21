/*
 * A singleton Integer state of 0, 1 or 2, derived from AccelerometerSensor through two threshold
 * listeners at plus and minus 0.12217304763960307, added on start and removed on stop.
 * PositiveTiltListener handles non-negative values and NegativeTiltListener handles negative ones.
 * computeTilt gives no initial value, so nothing is reported until the first callback.
 * Integer.valueOf returns cached objects for these small values, so a repeated state is not
 * reported again.
 */
package unnamed;

import com.dortavan.intelliring.IntelliLogger;

public class OrientationMonitor extends ObservableMonitor {
    private static OrientationMonitor instance;
    private ValueListener positiveListener;
    private ValueListener negativeListener;
    static final IntelliLogger log = (new IntelliLogger("OrientationSensor")).disable();

    public static OrientationMonitor getInstance() {
        if (instance == null) {
            instance = new OrientationMonitor();
        }

        return instance;
    }

    private ValueListener getPositiveListener() {
        if (this.positiveListener == null) {
            this.positiveListener = new PositiveTiltListener(this);
        }

        return this.positiveListener;
    }

    private ValueListener getNegativeListener() {
        if (this.negativeListener == null) {
            this.negativeListener = new NegativeTiltListener(this);
        }

        return this.negativeListener;
    }

    @Override
    protected void onStart() {
        AccelerometerSensor.getInstance().addThresholdListener(this.getPositiveListener(), 0.12217304763960307d);
        AccelerometerSensor.getInstance().addThresholdListener(this.getNegativeListener(), -0.12217304763960307d);
    }

    @Override
    protected void onStop() {
        AccelerometerSensor.getInstance().removeListener(this.getPositiveListener());
        AccelerometerSensor.getInstance().removeListener(this.getNegativeListener());
    }

    @Override
    public Object computeValue() {
        return computeTilt();
    }

    public Integer computeTilt() {
        return null;
    }
}
