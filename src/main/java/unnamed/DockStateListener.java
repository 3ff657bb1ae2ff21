/*
 * Maps start and stop callbacks to the owning DockMonitor's value: true on onStart and false on
 * onStop.
 */
package unnamed;

class DockStateListener implements StartStopListener {
    final DockMonitor owner;

    DockStateListener(DockMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void onStop() {
        this.owner.setValue(Boolean.valueOf(false));
    }

    @Override
    public void onStart() {
        this.owner.setValue(Boolean.valueOf(true));
    }
}
