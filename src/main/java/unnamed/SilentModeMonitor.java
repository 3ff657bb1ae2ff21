/*
 * Turns the ringer mode into a Boolean for ObservableMonitor observers. computeValue reads
 * AudioManager at that moment and leaves out the ringer the app silenced for an intercepted call;
 * later changes are pushed through onRingerModeChanged. The single instance is made on first use,
 * and starting or stopping it holds no system listener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.dortavan.intelliring.PhoneCallInterceptor;
import com.dortavan.intelliring.RingerApp;

/**
 * Monitor for silent ringer mode. Any ringer mode other than normal (silent or vibrate) counts as
 * silent.
 */
public class SilentModeMonitor extends ObservableMonitor {
    private static SilentModeMonitor instance;

    public static SilentModeMonitor getInstance() {
        if (instance == null)
            instance = new SilentModeMonitor();

        return instance;
    }

    /**
     * Asks AudioManager directly on each call, so it works while the monitor is stopped.
     */
    public static boolean isSilentMode() {
        AudioManager manager = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // Needs RingerApp.instance to be set before the first call.
        return manager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Called by RingerModeChangeReceiver and wherever the app sets the ringer mode itself, since
     * the receiver ignores those changes. setValue drops repeated states.
     */
    public void onRingerModeChanged(int ringerMode) {
        setValue(Boolean.valueOf(ringerMode != AudioManager.RINGER_MODE_NORMAL));
    }

    /**
     * Nothing to register: changes arrive through onRingerModeChanged.
     */
    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    public Object computeValue() {
        return getSilentState();
    }

    /**
     * While a call is intercepted the ringer was silenced by the app itself, so it does not count
     * as the user's silent mode; a change the user makes meanwhile arrives through
     * onRingerModeChanged.
     */
    public Boolean getSilentState() {
        // E.g. vibrate with no call intercepted gives true; silent while
        // PhoneCallInterceptor.active is set gives false.
        return isSilentMode() && !PhoneCallInterceptor.active;
    }
}
