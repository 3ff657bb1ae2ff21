/*
 * Maps non-negative accelerometer values to OrientationMonitor states: 0 up to
 * 0.12217304763960307, and 2 above it; negative values are ignored.
 */
package unnamed;

class PositiveTiltListener implements ValueListener {
    final OrientationMonitor owner;

    PositiveTiltListener(OrientationMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void onValue(double x, boolean timeout) {
        OrientationMonitor.log.debug("new positive sensor value = " + x);
        if (x >= 0.0D) {
            this.owner.setValue(Integer.valueOf(x <= 0.12217304763960307D ? 0 : 2));
        }

    }
}
