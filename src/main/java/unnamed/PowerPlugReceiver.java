/*
 * Turns each battery-changed broadcast into a Boolean plugged state on PowerPlugMonitor.
 * Boolean.valueOf yields shared objects, so frequent battery updates with an unchanged state
 * notify nobody.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PowerPlugReceiver extends BroadcastReceiver {
    final PowerPlugMonitor owner;

    PowerPlugReceiver(PowerPlugMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlugType plugType = PowerPlugMonitor.parsePlugType(intent);
        boolean plugged = plugType.isPlugged();
        this.owner.setValue(Boolean.valueOf(plugged));
    }
}
