/*
 * Maps negative accelerometer values to OrientationMonitor states: 1 from -0.12217304763960307 up
 * to zero, and 2 below it; non-negative values are ignored.
 */
package unnamed;

class NegativeTiltListener implements ValueListener {
    final OrientationMonitor owner;

    NegativeTiltListener(OrientationMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void onValue(double x, boolean timeout) {
        OrientationMonitor.log.debug("new negative sensor value = " + x);
        if (x < 0.0D) {
            this.owner.setValue(Integer.valueOf(x >= -0.12217304763960307D ? 1 : 2));
        }

    }
}
