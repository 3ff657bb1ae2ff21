/*
 * Started service that opens a service session and asks VolumeController to start its pending
 * work, stopping itself when startPending returns false. onDestroy closes the session.
 * START_NOT_STICKY keeps the system from recreating the service after it is killed, and a null
 * onBind means clients cannot bind.
 */
package com.dortavan.intelliring;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.VolumeController;

public class VolumeSetterService extends Service {
    private static IntelliLogger log = new IntelliLogger("VolumeSetterService");

    @Override
    public void onCreate() {
        log.debug("created.");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        // The session opens even when the service stops at once; onDestroy, which follows
        // stopSelf, then finishes it.
        RingerApp.instance.sessionManager.startServiceSession();
        if (!VolumeController.getInstance().startPending()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        log.debug("onBind");

        return null;
    }

    @Override
    public void onDestroy() {

        log.debug("onDestroy");
        RingerApp.instance.sessionManager.finishServiceSession();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.debug("onUnBind");
        return super.onUnbind(intent);
    }
}
