/*
 * Handles the volume timer alarm. A broadcast whose end equals the stored VOL_TIMER_END ends the
 * timer, one carrying -1 from stopVolTimer's cancel stops it with a toast, and any other stale end
 * is ignored.
 */
package com.dortavan.intelliring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerTimeoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent) {

        long currentEnd = RingerApp.instance.getTimerEnd();
        // getExtras() must be non-null here; createTimerIntent always adds this extra.
        long firedEnd = intent.getExtras().getLong("com.dortavan.intelliring.EXTRA_TIMER_TIMEOUT");
        RingerApp.log.debug("TimerTimeoutReceiver - onReceive(" + firedEnd + "), current " +
                "timer=" + currentEnd);
        if (firedEnd == currentEnd)
            RingerApp.instance.onTimerEnd();
        else if (firedEnd == -1)
            RingerApp.instance.stopVolTimer(true, false, true);
    }
}
