package unnamed;

/**
 * AC, USB, wireless and dock power count as plugged, while UNPLUGGED does not.
 */
enum PlugType {
    PLUGGED_AC,
    PLUGGED_USB,
    PLUGGED_WIRELESS,
    PLUGGED_DOCK,
    UNPLUGGED;

    public boolean isPlugged() {
        return this == PLUGGED_AC || this == PLUGGED_USB || this == PLUGGED_WIRELESS || this == PLUGGED_DOCK;
    }
}
