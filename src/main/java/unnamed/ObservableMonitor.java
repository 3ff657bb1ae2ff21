package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Observable monitor implementation.
 *
 */
public abstract class ObservableMonitor {
    protected ArrayList listeners = new ArrayList(3);
    protected Object value;
    protected boolean active = false;

    /**
     * The first listener starts the monitor. Each add then sends the current value, if any, to the
     * newly added listener only.
     */
    public void addListener(MonitorListener listener) {
        this.listeners.add(listener);
        this.updateActive(true);
    }

    /**
     * Removing the last listener stops the monitor and clears its value.
     */
    public boolean removeListener(MonitorListener listener) {
        boolean removed = this.listeners.remove(listener);
        if (removed) {
            this.updateActive(false);
        }

        return removed;
    }

    protected void clearValue() {
        this.value = null;
    }

    /**
     * The value is computed before onStart, so readings that arrive during start go through
     * setValue against that value.
     */
    protected void updateActive(boolean notify) {
        int count = this.listeners.size();
        if (count > 0 && !this.active) {
            this.value = this.computeValue();
            this.onStart();
            this.active = true;
        } else if (count == 0 && this.active) {
            this.onStop();
            this.clearValue();
            this.active = false;
        }

        // only the most recently added listener receives the current value
        if (notify && this.value != null) {
            ((MonitorListener)this.listeners.get(this.listeners.size() - 1)).onValueChanged(this.value, this);
        }

    }

    /**
     * Values are compared by reference. Boolean.valueOf and small Integer.valueOf return shared
     * objects, so repeating a state notifies nobody. Listeners run before the value is stored, and
     * an inactive monitor stores the value silently. A copy is iterated, so a listener may
     * remove itself (the controller stops its sensors once a decision is final).
     */
    protected void setValue(Object newValue) {
        if (this.value == null || this.value != newValue) {
            if (this.active) {
                Iterator it = new ArrayList(this.listeners).iterator();

                while(it.hasNext()) {
                    MonitorListener listener = (MonitorListener)it.next();
                    listener.onValueChanged(newValue, this);
                }
            }

            this.value = newValue;
        }

    }

    /**
     * Sends the current value again to every listener. Does nothing when inactive or when there is
     * no value.
     */
    public void notifyCurrent() {
        if (this.value != null && this.active) {
            Iterator it = this.listeners.iterator();

            while(it.hasNext()) {
                MonitorListener listener = (MonitorListener)it.next();
                listener.onValueChanged(this.value, this);
            }
        }

    }

    public boolean isAvailable() {
        return true;
    }

    protected abstract void onStart();

    protected abstract void onStop();

    public abstract Object computeValue();
}
