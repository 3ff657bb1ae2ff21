/*
 * Callback for ObservableMonitor value changes; the monitor argument identifies the sender.
 */
package unnamed;

public interface MonitorListener {
    void onValueChanged(Object value, ObservableMonitor monitor);
}
