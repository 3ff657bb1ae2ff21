/*
 * Receiver owned by a HeadsetMonitor. Each broadcast's "state" int becomes a Boolean that goes to
 * the owner's setValue, and the intent's action is not checked.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The extra state is 1 for plugged and 0 for unplugged. A missing extra counts as unplugged.
 * Boolean.valueOf returns shared instances, so setValue skips broadcasts that repeat the state.
 */
class HeadsetReceiver extends BroadcastReceiver {
    final HeadsetMonitor owner;

    HeadsetReceiver(HeadsetMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any nonzero state counts as plugged, not only 1.
        boolean plugged = intent.getIntExtra("state", 0) != 0;
        this.owner.setValue(Boolean.valueOf(plugged));
    }
}
