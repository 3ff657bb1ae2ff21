/*
 * Feeds LowLightMonitor: it stores each light value and sets true when the value is below the
 * current threshold; enabled is false only during timeout deliveries.
 */
package unnamed;

class LowLightListener implements ValueListener {
    final LowLightMonitor owner;

    LowLightListener(LowLightMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void onValue(double lightValue, boolean timeout) {
        this.owner.lastLightValue = lightValue;
        boolean newValue = lightValue < this.owner.getThreshold();
        this.owner.enabled = !timeout;
        this.owner.setValue(Boolean.valueOf(newValue));
        this.owner.enabled = true;
    }
}
