/*
 * A thread that waits 5 s and then sends a silent ringer-mode change to the phone package's
 * registered receivers, up to 30 times at 100 ms intervals, while a ring is active and not
 * answered.
 */
package com.dortavan.intelliring;

import android.content.Intent;
import android.media.AudioManager;

class RingerSilencer extends Thread {
    private static final IntelliLogger LOG = new IntelliLogger("Silencer");

    public RingerSilencer(String name) {
        super(name);
    }
    @Override
    public void run() {
        LOG.debug("starting");
        int cnt = 0;
        Intent intent = new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION);
        intent.putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT);
        intent.setPackage("com.android.phone");
        intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY
                | Intent.FLAG_RECEIVER_REPLACE_PENDING
                | Intent.FLAG_RECEIVER_FOREGROUND);

        try {
            LOG.debug("going to sleep");
            // An interrupt, such as the one from setRinger or RingtonePlayer.play, ends the wait
            // early so the loop starts at once.
            Thread.sleep(5000);        
        } catch (InterruptedException e) {
        }
            LOG.debug("into loop");
        // At most 30 sends, roughly 3 s in total; teardown clearing active, or the call going
        // off-hook, stops the loop sooner.
        while(cnt < 30 && PhoneCallInterceptor.active && ! PhoneCallInterceptor.inCall) {
            cnt++;
            RingerApp.instance.sendBroadcast(intent);
            try {
                Thread.sleep(100);        
            } catch (InterruptedException e) {
            }
        }
        LOG.debug("done, cnt=" + cnt);
    }
}
