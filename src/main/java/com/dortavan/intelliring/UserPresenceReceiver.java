/*
 * Tracks whether the user is at the unlocked phone from screen and unlock broadcasts, and reports
 * each update to the ToggleListener found through ServiceLocator. A single receiver is registered
 * at runtime while the app is enabled. register creates it and derives the first presence from the
 * keyguard; unregister drops it and clears presence without notifying. Screen-off during an
 * off-hook call and unlock during a ringing call are ignored.
 */
package com.dortavan.intelliring;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class UserPresenceReceiver extends BroadcastReceiver {
    /**
     * Static, so the last value outlives a receiver instance between unregister and register.
     */
    private static boolean userPresent;
    private static boolean screenOn;
    private static UserPresenceReceiver instance;
    private static final IntelliLogger log = new IntelliLogger("UserPresence");

    static void setActive (boolean active) {
        if (active)
            register(RingerApp.instance);
        else
            unregister(RingerApp.instance);
    }

    /**
     * Does nothing while already registered. The screen state is read once here and afterwards
     * follows the broadcasts.
     */
    static void register (Context context) {
        if (instance != null)
            return;

        instance = new UserPresenceReceiver(context);

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        context.registerReceiver(instance, filter);
        screenOn = ((PowerManager)RingerApp.instance.getSystemService(Context.POWER_SERVICE))
                .isScreenOn();
    }

    static void unregister (Context context) {
        if (instance == null)
            return;

        context.unregisterReceiver(instance);
        instance = null;
        userPresent = false;
    }

    /**
     * Notifies the listener once at construction with the current keyguard state.
     */
    private UserPresenceReceiver (Context context) {
        updatePresence(isKeyguardDismissed());
    }

    /**
     * Every call notifies, even when presence did not change.
     */
    private void updatePresence (boolean present) {
        boolean prev = userPresent;

        userPresent = present;
        log.debug(prev + " -> " + present);
        notifyPresence(present);
    }

    private void notifyPresence (boolean present) {
        final unnamed.ToggleListener listener = (unnamed.ToggleListener)unnamed.ServiceLocator.get(
                                                                         unnamed.ToggleListener.class);
        if (listener != null)
            listener.onEnabledChanged(present);
    }

    /**
     * Does nothing while no receiver is registered.
     */
    public static void markPresent () {
        if (instance != null)
            instance.updatePresence(true);
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
                log.debug("screen off event ignored during offhook");
            else {
                updatePresence(false);
                screenOn = false;
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action))
            screenOn = true;
        else if (Intent.ACTION_USER_PRESENT.equals(action))
            if (getCallState() == TelephonyManager.CALL_STATE_RINGING)
                log.debug("presence event ignored during call");
            else
                updatePresence(true);
    }

    private static boolean isKeyguardDismissed () {
        return !((KeyguardManager)RingerApp.instance.getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode();
    }

    private static int getCallState () {
        return ((TelephonyManager)RingerApp.instance
                .getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
    }

    public static boolean isUnlocked () {
        return isKeyguardDismissed();
    }

    public static boolean isScreenOn () {
        return screenOn;
    }
}
