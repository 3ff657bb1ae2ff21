/*
 * Keeps a singleton Boolean for whether a wired headset is connected, as
 * AudioManager.isWiredHeadsetOn reports. The value is read when the monitor becomes active. While
 * active, a HeadsetReceiver is registered for ACTION_HEADSET_PLUG, and it is removed on stop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dortavan.intelliring.RingerApp;

/**
 * Monitor for wired headset plug events.
 *
 */
public class HeadsetMonitor extends ObservableMonitor {
    private static HeadsetMonitor instance;
    private BroadcastReceiver receiver;

    public static HeadsetMonitor getInstance() {
        if (instance == null)
            instance = new HeadsetMonitor();

        return instance;
    }

    public static boolean isHeadsetPlugged() {
        AudioManager manager = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        return manager.isWiredHeadsetOn();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        RingerApp.instance.registerReceiver(getReceiver(), filter);
    }

    @Override
    protected void onStop() {
        RingerApp.instance.unregisterReceiver(getReceiver());
    }

    /**
     * The receiver is created once and reused, so unregisterReceiver gets the instance
     * registerReceiver was given; a different instance would not be registered and could not be
     * removed.
     */
    private BroadcastReceiver getReceiver() {
        if (receiver == null) {
            receiver = new HeadsetReceiver(this);
        }

        return receiver;
    }

    @Override
    public Object computeValue() {
        return getHeadsetState();
    }

    public Boolean getHeadsetState() {
        return isHeadsetPlugged();
    }
}
