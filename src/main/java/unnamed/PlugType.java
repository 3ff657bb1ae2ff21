package unnamed;

/**
 * AC and USB count as plugged, while UNPLUGGED does not.
 */
enum PlugType {
    PLUGGED_AC,
    PLUGGED_USB,
    UNPLUGGED;

    public boolean isPlugged() {
        return this == PLUGGED_AC || this == PLUGGED_USB;
    }
}
