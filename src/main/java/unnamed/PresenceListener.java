package unnamed;

/**
 * Enabled maps to user present (true) and disabled to absent (false).
 */
class PresenceListener implements ToggleListener {
    final MotionSensorSource owner;

    PresenceListener(MotionSensorSource monitor) {
        this.owner = monitor;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        this.owner.setValue(Boolean.valueOf(enabled));
    }
}
