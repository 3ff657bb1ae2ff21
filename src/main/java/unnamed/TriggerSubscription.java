/*
 * Pairs a ValueListener with the trigger type it subscribed for; BaseSensorMonitor matches
 * listeners by identity on removal.
 */
package unnamed;

public class TriggerSubscription {
    public ValueListener listener;
    public TriggerType type;
    final BaseSensorMonitor owner;

    public TriggerSubscription(BaseSensorMonitor baseSensorMonitor, ValueListener listener, TriggerType type) {
        this.owner = baseSensorMonitor;
        this.listener = listener;
        this.type = type;
    }
}
