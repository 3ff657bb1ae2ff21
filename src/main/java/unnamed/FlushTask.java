/*
 * Starts each parked monitor in BaseSensorMonitor.pendingSensors that still has subscriptions,
 * passing send false so it is not parked again, then empties the list.
 */
package unnamed;

import java.util.Iterator;

class FlushTask implements Runnable {
    @Override
    public void run() {
        Iterator iterator = BaseSensorMonitor.pendingSensors.iterator();

        while(iterator.hasNext()) {
            BaseSensorMonitor sensorMonitor = (BaseSensorMonitor)iterator.next();
            if (!sensorMonitor.subscriptions.isEmpty()) {
                sensorMonitor.startOrPause(false);
            }
        }

        BaseSensorMonitor.pendingSensors.clear();
    }
}
