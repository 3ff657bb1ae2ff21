/*
 * Keeps the user settings in a static in-memory map loaded from private SharedPreferences at
 * startup, and uses them to switch the phone-state, ringer-mode and presence receivers on and off.
 * Setters change the map and mark it dirty, and commitSettings writes the whole map back. The
 * volume timer moves a normal ringer to vibrate or silent and stores its end in both elapsed and
 * wall-clock time. It also arms an alarm whose broadcast TimerTimeoutReceiver checks against the
 * stored end; on expiry the normal ringer comes back with a vibration and a beep. onCreate must
 * load the preferences before anything reads a setting, because the getters cast and unbox map
 * values directly.
 */
package com.dortavan.intelliring;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dortavan.intelliring.util.CrashHandler;
import com.dortavan.intelliring.util.SoundPlayer;
import com.dortavan.intelliring.util.VolumeScale;

import unnamed.BeepType;
import unnamed.CallLog;
import unnamed.DebugCrash;
import unnamed.DebuggerDetector;
import unnamed.CalibrationResult;
import unnamed.VolumeTimerListener;
import unnamed.ServiceLocator;
import unnamed.VolumeMapper;
import unnamed.SilentModeMonitor;

/**
 * Subclasses supply isFreeVersion and the main activity class. The constructor publishes the
 * object in instance, and static helpers here and in the receivers reach the application through
 * that field.
 */
public abstract class RingerApp extends Application {

    public static final IntelliLogger log = new IntelliLogger("RingerApp");

    // counter passed along with launched activity intents
    public static int intentCounter = 0;

    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Set true only at the end of onCreate, after settings, the timer and the receivers have been
     * restored.
     */
    public volatile boolean appReady = false;

    public RuntimeException creationTrace=new RuntimeException("iamcheap");

    /////////////////////// user preferences related data
    public static Object lock = new Object();
    /**
     * Keys map to boxed Integer, Boolean, Long, Float or String values. Getters cast and unbox
     * them directly, so a getter for a key that loadDefaults did not load throws on the null.
     */
    private static Map settings = new HashMap();

    /**
     * Assigned in onCreate; the load helpers and commitSettings use it, so they must not run
     * before that.
     */
    private static SharedPreferences prefs;
    /**
     * Vibrator pattern in milliseconds, alternating off and on: no initial delay, then five 50 ms
     * pulses separated by 200 ms pauses.
     */
    private static final long[] vibratePattern = { 0, 50, 200, 50, 200, 50, 200, 50, 200, 50 };

    /**
     * VolumeSetterService starts and finishes its service sessions through this object.
     */
    public SessionManager sessionManager = new SessionManager();

    public CallLog callLog = new CallLog();

    ///////////////////////// misc

    // message handler
    public Handler handler=new Handler(new MessageHandlerCallback(this));

    /**
     * Assigned in the constructor, so it is already set when onCreate and any receiver run.
     */
    public static RingerApp instance;

    /////////////////////////////////////////////////////////////////////////
    // following settings are imported one time for Application lifetime
    public static float density = 1.0f; // display density multiplier
    public static int densityDpi = 160; // actual resolution in dpi

    public static int screenScale;
    /**
     * Cache for getDialogWidth; 0 means not computed yet.
     */
    public static int dialogWidthPx;

    private boolean settingsDirty = false; // anything/settings pending to save?

    /**
     * Built lazily by getSoundProfile, then kept in step by the volume, gain and calibration
     * setters.
     */
    private VolumeMapper soundProfile;

    public unnamed.RawDataProducer rawDataProducer;
    public unnamed.RawDataConsumer rawDataConsumer;

    /**
     * Last state requested through enableService or disableService. It is kept even while the app
     * is disabled, so setAppEnabled(true) can reapply it.
     */
    private boolean pendingServiceState; // requested service state

    public RingerApp () {
        instance = this;
        serviceLocator = new ServiceLocator();
        pendingServiceState = false;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        DebugCrash.init();
        DebugCrash.scheduleDebugCrash(this);

        CrashHandler.install();

        // save density multiplier for the device - it won't change
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;

        // load settings from file
        prefs = getSharedPreferences("RINGER_PREFS", MODE_PRIVATE);
        VolumeScale.initialize((AudioManager)getSystemService(AUDIO_SERVICE));

        // Settings must be in the map before restoreTimer and syncReceiverStates, which read them
        // through unboxing getters.
        loadDefaults();

        restoreTimer();

        // Receivers are brought in line with the stored flags only after any saved timer has been
        // restored or cleared.
        syncReceiverStates();
        if (isAppEnabled())
            UserPresenceReceiver.setActive(true);

        appReady = true;
        DebuggerDetector.checkDebugger(appReady);
    }

    public void enableService () {
        applyServiceState(true);
    }

    public void disableService () {
        applyServiceState(false);
    }

    /**
     * Records the request. Then, only when the app is enabled, it stores IS_SERVICE_ENABLED and
     * keeps the phone-state receiver opposite to the service. If the receiver flag equals the
     * requested state, the receiver is flipped, which also commits; otherwise a changed service
     * flag is committed on its own. Example: enabled=true with service false and receiver true
     * stores service true, disables the receiver and starts call-state listening. It is
     * synchronized with setAppEnabled so the two do not interleave.
     */
    private synchronized void applyServiceState (boolean enabled) {
        pendingServiceState = enabled;
        if (isAppEnabled()) {
            boolean serviceEnabled = (Boolean)getSetting("IS_SERVICE_ENABLED");
            boolean receiverEnabled = (Boolean)getSetting("PHONE_STATE_RECEIVER_ENABLED");

            boolean serviceChanged = false;
            if (serviceEnabled != enabled) {
                putSetting("IS_SERVICE_ENABLED", enabled);
                serviceChanged = true;
            }

            if (receiverEnabled == enabled)
                setPhoneStateReceiverEnabled(!enabled);
            else if (serviceChanged)
                commitSettings();

            PhoneCallStateListener.setListening(enabled);
        }
    }

    /**
     * Persists the flag first, then toggles the manifest receiver component. DONT_KILL_APP keeps
     * the running process alive across the component change.
     */
    private void setPhoneStateReceiverEnabled (boolean enabled) {
        final int state =
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                          PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        putSetting("PHONE_STATE_RECEIVER_ENABLED", enabled);
        commitSettings();
        ComponentName receiver =
                new ComponentName(getApplicationContext(), PhoneStateBroadcastReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Runs at startup only for an enabled app. Both flags on turns the service flag off and stops
     * listening, leaving the receiver on. Service alone resumes call-state listening. Both off
     * enables the phone-state receiver. Receiver alone is left as it is.
     */
    private void syncReceiverStates () {
        if (!isAppEnabled())
            return;

        boolean serviceEnabled = (Boolean)getSetting("IS_SERVICE_ENABLED");
        boolean receiverEnabled =
                (Boolean)getSetting("PHONE_STATE_RECEIVER_ENABLED");

        if (serviceEnabled && receiverEnabled)
            applyServiceState(false);
        else if (serviceEnabled) {
            PhoneCallStateListener.setListening(true);
        } else if (!receiverEnabled)
            setPhoneStateReceiverEnabled(true);
    }

    /**
     * Persists and broadcasts the new app state, then derives the component states. Enabling
     * restores the pending service state, with the phone-state receiver as its opposite; disabling
     * turns both off. The notification listener runs only when the service is on and NOTIFICATIONS
     * is set.
     */
    public synchronized void setAppEnabled (boolean isEnabled) {
        putSetting("IS_APP_ENABLED", isEnabled);
        commitSettings();
        Intent intent = new Intent("com.dortavan.intelliring.action.APP_ENABLED_CHANGED");
        instance.sendBroadcast(intent);

        final boolean serviceEnabled;
        final boolean receiverEnabled;
        if (isEnabled) {
            serviceEnabled = pendingServiceState;
            receiverEnabled = !pendingServiceState;
        } else {
            serviceEnabled = false;
            receiverEnabled = false;
        }

        NotificationStreamListenerService.setActive(serviceEnabled && notificationsEnabled());
        setPhoneStateReceiverEnabled(receiverEnabled);
        PhoneCallStateListener.setListening(serviceEnabled);

        // The ringer-mode receiver component and the presence receiver follow the app state
        // directly.
        final int state =
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName receiver =
                new ComponentName(getApplicationContext(), RingerModeChangeReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);

        UserPresenceReceiver.setActive(isEnabled);
    }

    /**
     * Returns the sound profile, built from the music calibration if one is stored, else from the
     * ringer calibration.
     */
    public VolumeMapper getSoundProfile () {
        // MIC_DATA_MUSIC defaults to an empty string, so the profile uses MIC_DATA_2 until
        // applyMicCalibration stores music data.
        if (soundProfile == null) {
            String calib = (String)getSetting("MIC_DATA_MUSIC");
            if (calib == null || "".equals(calib))
                calib = (String)getSetting("MIC_DATA_2");

            Integer gain = (Integer)getSetting("AMBIENT_GAIN_2");
            soundProfile = new VolumeMapper(getVolMin(), getVolMax(), gain, calib);
        }
        return soundProfile;
    }

    public Object getSetting (String key) {
        return settings.get(key);
    }

    /**
     * Only a value that differs by equals marks the map dirty, and nothing reaches storage until
     * commitSettings. A Long put under a key holding an Integer compares unequal and replaces it,
     * which changes the type written back.
     */
    public void putSetting (String key, Object value) {
        Object curr = settings.get(key);
        if (curr == null || !curr.equals(value)) {
            settingsDirty = true;
            settings.put(key, value);
        }
    }

    /**
     * Returns at once when nothing changed. Otherwise it writes every entry, not only the changed
     * ones, and commits synchronously. A value of any type other than the five handled below
     * throws a RuntimeException.
     */
    public void commitSettings () {
        if (!settingsDirty)
            return;
        settingsDirty = false;
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keys = settings.keySet();
        for (String key : keys) {
            Object value = settings.get(key);
            if (value instanceof Integer)
                editor.putInt(key, (Integer)value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean)value);
            else if (value instanceof Long)
                editor.putLong(key, (Long)value);
            else if (value instanceof Float)
                editor.putFloat(key, (Float)value);
            else if (value instanceof String)
                editor.putString(key, (String)value);
            else
                throw new RuntimeException("FixMe!");
        }

        editor.commit();
    }

    /**
     * Copies each preference into the map, or its default when absent, so the getters find every
     * key listed here. The boxed type each loader stores decides which typed put commitSettings
     * uses later. LAST_UPDATE_DLG defaults to the installed version code.
     */
    public void loadDefaults () {
        log.debug("loadPrefs");
        loadBooleanPref("WELCOME_WIZARD_FINISHED", false);
        loadBooleanPref("IS_APP_ENABLED", false);
        loadBooleanPref("IS_AMBIENT_ENABLED_2", false);
        loadBooleanPref("IS_MEETING_BEEP_MODE_ENABLED", true);
        loadBooleanPref("IS_SERVICE_ENABLED", false);
        loadBooleanPref("PHONE_STATE_RECEIVER_ENABLED", false);
        loadBooleanPref("VOL_TIMER_SET", false);
        loadLongPref("VOL_TIMER_ETA", 0L);
        loadLongPref("VOL_TIMER_END", -1L);
        loadLongPref("VOL_TIMER_END_CTM", -1L);
        loadBooleanPref("LAUNCH_TIMER_ON_RINGER_CHANGE", true);
        loadBooleanPref("NOTIFICATIONS", false);
        loadIntPref("AMBIENT_GAIN_2", 60);
        loadStringPref("AMBIENT_DEVICE_CALIB", "UNSET");
        loadIntPref("OVERRIDE_MODE", -1);
        loadStringPref("MIC_DATA_2",
                "0:10:-70:-65,25:20:-65:-62,50:35:-60:-50,80:560:-60:-40,100:1800:-60:-25");
        loadStringPref("MIC_DATA_MUSIC", "");
        loadBooleanPref("MIC_CALIBRATED_2", false);
        loadFloatPref("MIN_MEASURED_SOUND_LEVEL", -1.0f);
        loadBooleanPref("NEW_CRASH_ENTRY", false);
        loadIntPref("VOL_MAX", 100);
        loadIntPref("VOL_MIN", 40);
        loadIntPref("VOL_BEEP", 40);
        loadBooleanPref("THV", false);
        loadBooleanPref("AHV", false);

        loadFloatPref("LS_CRITICAL_FLOAT", 100.0f);

        loadIntPref("LAST_UPDATE_DLG", getVersionCode());
    }

    private static void loadIntPref (String key, int defValue) {
        settings.put(key, prefs.getInt(key, defValue));
    }

    private static void loadBooleanPref (String key, boolean defValue) {
        settings.put(key, prefs.getBoolean(key, defValue));
    }

    private static void loadLongPref (String key, long defValue) {
        settings.put(key, prefs.getLong(key, defValue));
    }

    private static void loadStringPref (String key, String defValue) {
        settings.put(key, prefs.getString(key, defValue));
    }

    private static void loadFloatPref (String key, float defValue) {
        settings.put(key, prefs.getFloat(key, defValue));
    }

    public static void resetDialogWidth () {
        dialogWidthPx = 0;
    }

    /**
     * Caches the smaller of the dialog width dimension and the screen width in pixels. Example: a
     * 600 px dimension on a 480 px wide screen gives 480. resetDialogWidth clears the cache so the
     * next call recomputes it.
     */
    public static int getDialogWidth () {
        if (dialogWidthPx != 0)
            return dialogWidthPx;

        Resources resources = instance.getResources();
        int widthDim = resources.getDimensionPixelSize(DimenRes.alert_dlg_width);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        dialogWidthPx = (widthDim < metrics.widthPixels) ? widthDim : metrics.widthPixels;

        return dialogWidthPx;
    }

    public boolean isAppEnabled () {
        return (Boolean)getSetting("IS_APP_ENABLED");
    }

    public boolean isMeetingBeepModeEnabled () {
        return (Boolean)getSetting("IS_MEETING_BEEP_MODE_ENABLED");
    }

    public boolean isAmbientEnabled () {
        return (Boolean)getSetting("IS_AMBIENT_ENABLED_2");
    }

    public boolean isVolTimerSet () {
        return (Boolean)getSetting("VOL_TIMER_SET");
    }

    /**
     * VOL_TIMER_END is in the elapsedRealtime clock. The -1 stored when the timer stops is always
     * in the past, so a stopped timer never counts as running.
     */
    public boolean isVolTimerRunning () { // volume timer is set and timeout is
        // not reached yet
        return (isVolTimerSet() && ((Long)getSetting("VOL_TIMER_END")) > SystemClock
                .elapsedRealtime());
    }

    public int getVolMin () {
        return (Integer)getSetting("VOL_MIN");
    }

    /**
     * Updates both the stored value and the live sound profile; the caller must commit. setVolMax
     * and setAmbientGain follow the same pattern.
     */
    public void setVolMin (int volMin) {
        putSetting("VOL_MIN", volMin);
        getSoundProfile().setMinVolume(volMin);
    }

    public int getVolMax () {
        return (Integer)getSetting("VOL_MAX");
    }

    public void setVolMax (int volMax) {
        putSetting("VOL_MAX", volMax);
        getSoundProfile().setMaxVolume(volMax);
    }

    public int getVolBeep () {
        return (Integer)getSetting("VOL_BEEP");
    }

    public void setVolBeep (int volBeep) {
        putSetting("VOL_BEEP", volBeep);
    }


    public boolean isTimerHelpViewed () {
        return (Boolean)getSetting("THV");
    }

    public boolean isAmbientHelpViewed () {
        return (Boolean)getSetting("AHV");
    }

    public void markTimerHelpViewed () {
        putSetting("THV", true);
        commitSettings();
    }

    public void markAmbientHelpViewed () {
        putSetting("AHV", true);
        commitSettings();
    }

    /**
     * @return TRUE if a new crash entry is flagged
     */
    public boolean isNewCrashEntry () {
        return (Boolean)getSetting("NEW_CRASH_ENTRY");
    }

    public void setNewCrashEntry (boolean value) {
        putSetting("NEW_CRASH_ENTRY", value);
        commitSettings();
    }

    /**
     * Negative once the end has passed. With the -1 end of a stopped timer, this is minus the
     * uptime minus one.
     */
    public long getTimerRemaining () {
        return getTimerEnd() - SystemClock.elapsedRealtime();
    }

    public long getTimerEnd () {
        return (Long)instance.getSetting("VOL_TIMER_END");
    }

    public boolean isLaunchTimerOnRingerChange () {
        return (Boolean)getSetting("LAUNCH_TIMER_ON_RINGER_CHANGE");
    }

    public void setAmbientGain (int gain) {
        putSetting("AMBIENT_GAIN_2", gain);
        getSoundProfile().setGain(gain);
    }

    public boolean isMicCalibrated () {
        return (Boolean)getSetting("MIC_CALIBRATED_2");
    }

    /**
     * Stores the levels as text, marks the mic calibrated and updates the gain. It then reloads
     * the profile from the stored string so the profile matches what was saved. Nothing is
     * committed here.
     */
    public void applyMicCalibration (CalibrationResult result) {
        instance.putSetting("MIC_DATA_MUSIC", result.levels.toString());
        instance.putSetting("MIC_CALIBRATED_2", true);
        instance.setAmbientGain(result.gain);
        getSoundProfile().loadCalibration((String)getSetting("MIC_DATA_MUSIC"));
    }

    /**
     * A non-positive duration cancels any timer and restores the normal ringer. Otherwise the end
     * is stored in both clocks: for example, 600000 ms at elapsed 1000000 gives VOL_TIMER_END
     * 1600000, alongside the wall-clock end, so restoreTimer can compare them after a reboot.
     */
    public void startVolTimer (long durationMs) {
        log.debug("setTimer(" + durationMs + ")");
        if (durationMs <= 0)
            stopVolTimer(true, false, false);
        else {
            NotificationManager nm =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            long timerElapsedEnd = SystemClock.elapsedRealtime() + durationMs;
            long timerEnd = System.currentTimeMillis() + durationMs;

            putSetting("VOL_TIMER_ETA", durationMs);
            putSetting("VOL_TIMER_END", timerElapsedEnd);
            putSetting("VOL_TIMER_END_CTM", timerEnd);
            // The alarm carries the elapsed end. TimerTimeoutReceiver acts only if that end still
            // equals VOL_TIMER_END, so restarting the timer leaves any older broadcast without
            // effect.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timerElapsedEnd,
                    createTimerIntent(timerElapsedEnd));
            nm.cancel(1); // make sure there's only one timer notification
            // Notification id 1 is the one stopVolTimer and onTimerEnd cancel.
            nm.notify(1, TimerNotification.createTimerNotification());
            putSetting("VOL_TIMER_SET", true);
            commitSettings();

            syncRingerMode();

            ServiceLocator.get(VolumeTimerListener.class).onVolumeTimerStarted();
        }
    }

    /**
     * When a timer is set, it cancels the alarm and the notification. It then either forces the
     * normal ringer, recording it as requested so RingerModeChangeReceiver ignores the change, or
     * adopts the current ringer as the requested one. The end, the wall-clock end and the ETA are
     * reset in every case, which isVolTimerRunning and restoreTimer read as no timer.
     */
    public void stopVolTimer (boolean restoreRinger, boolean silent, boolean showToast) {
        if (isVolTimerSet()) {
            NotificationManager nm =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            // PendingIntent matching ignores extras, so a -1 end still finds the armed alarm.
            // FLAG_UPDATE_CURRENT also rewrites the extra to -1, which TimerTimeoutReceiver treats
            // as a cancel.
            am.cancel(createTimerIntent(-1));
            nm.cancel(1);
            putSetting("VOL_TIMER_SET", false);
            if (restoreRinger) {
                RingerModeChangeReceiver.ringerChangeSuppressed = true;
                ((AudioManager)instance.getSystemService(AUDIO_SERVICE)).setRingerMode(
                        AudioManager.RINGER_MODE_NORMAL);
                RingerModeChangeReceiver.requestedRingerMode = AudioManager.RINGER_MODE_NORMAL;
                SilentModeMonitor.getInstance().onRingerModeChanged(RingerModeChangeReceiver.requestedRingerMode);
                RingerModeChangeReceiver.ringerChangeSuppressed = false;
            } else
                RingerModeChangeReceiver.requestedRingerMode =
                        ((AudioManager)instance.getSystemService(AUDIO_SERVICE))
                                .getRingerMode();
            ServiceLocator.get(VolumeTimerListener.class).onVolumeTimerStopped();
            if (showToast)
                Toast.makeText(this, "Timer Cancelled.", Toast.LENGTH_LONG).show();
        }

        putSetting("VOL_TIMER_END", -1L);
        putSetting("VOL_TIMER_END_CTM", -1L);
        putSetting("VOL_TIMER_ETA", 0L);
        commitSettings();
    }

    /**
     * Same action and request code 0 every time, so there is only one timer PendingIntent, and
     * each call updates its end-time extra.
     */
    private PendingIntent createTimerIntent (long endTime) {
        Intent intent =
                new Intent("com.dortavan.intelliring.action.timer_timeout")
                        .putExtra("com.dortavan.intelliring.EXTRA_TIMER_TIMEOUT", endTime);
        return PendingIntent.getBroadcast(instance, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Called when the alarm's end matches the stored end. It restores the normal ringer, recording
     * it as requested so the receiver does not react, then clears the notification and tells the
     * listener. Last, it vibrates once with vibratePattern (-1 means no repeat) and beeps on the
     * music stream at VOL_BEEP.
     */
    public void onTimerEnd () {
        log.debug("onTimerEnd");
        RingerModeChangeReceiver.ringerChangeSuppressed = true;
        ((AudioManager)instance.getSystemService(AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        RingerModeChangeReceiver.requestedRingerMode = AudioManager.RINGER_MODE_NORMAL;
        SilentModeMonitor.getInstance().onRingerModeChanged(RingerModeChangeReceiver.requestedRingerMode);
        RingerModeChangeReceiver.ringerChangeSuppressed = false;
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE))
                .cancel(1);
        ServiceLocator.get(VolumeTimerListener.class).onVolumeTimerStopped();
        Vibrator v = (Vibrator)instance.getSystemService(VIBRATOR_SERVICE);
        if (v != null)
            v.vibrate(vibratePattern, -1);
        new SoundPlayer(SoundRes.beep, false, AudioManager.STREAM_MUSIC, true)
                .play(getVolBeep());
    }

    /**
     * Only a normal ringer is changed. It becomes vibrate when ringer vibration is on or
     * only-silent, and silent otherwise; for example, VIBRATE_SETTING_OFF gives
     * RINGER_MODE_SILENT.
     */
    private static void syncRingerMode () {
        AudioManager am = (AudioManager)instance.getSystemService(AUDIO_SERVICE);
        int mode = am.getRingerMode();

        if (mode != AudioManager.RINGER_MODE_NORMAL)
            return;

        switch (am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)) {
            case AudioManager.VIBRATE_SETTING_ON:
            case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
                mode = AudioManager.RINGER_MODE_VIBRATE;
                break;

            case AudioManager.VIBRATE_SETTING_OFF:
            default:
                mode = AudioManager.RINGER_MODE_SILENT;
                break;
        }

        RingerModeChangeReceiver.ringerChangeSuppressed = true;
        am.setRingerMode(mode);
        SilentModeMonitor.getInstance().onRingerModeChanged(mode);
        // Storing the mode as requested makes RingerModeChangeReceiver, which returns when the
        // current mode equals it, treat the resulting broadcast as the app's own.
        RingerModeChangeReceiver.requestedRingerMode = mode;
        RingerModeChangeReceiver.ringerChangeSuppressed = false;
    }

    /**
     * After a restart, keeps the timer only if it is still inside its original duration. A missing
     * end or a zero ETA clears it and restores the ringer.
     */
    private void restoreTimer () {
        if (!isVolTimerSet())
            return;

        long timerEndCTM = (Long)getSetting("VOL_TIMER_END_CTM");
        long timerEndElapsed = getTimerEnd();
        long currentCTM = System.currentTimeMillis();
        long timerDiffCTM = timerEndCTM - currentCTM;
        long timerDiffElapsed = getTimerRemaining();
        long eta = (Long)getSetting("VOL_TIMER_ETA");

        if (timerEndCTM == -1 || timerEndElapsed == -1 || eta == 0) {
            stopVolTimer(true, false, false);
            return;
        }

        // elapsedRealtime restarts at boot, so a gap of more than 10 s between the two remaining
        // times means the elapsed end is stale. Example: ETA 600000, stored elapsed end 1000000,
        // elapsed now 50000 gives 950000 remaining. The wall clock gives 300000, so the minimum,
        // 300000, is used.
        if (Math.abs(timerDiffCTM - timerDiffElapsed) > 10000 && timerDiffCTM < eta) {
            // wall clock and elapsed time disagree
            if (timerDiffElapsed <= 0)
                timerDiffElapsed = timerDiffCTM;
            else if (timerDiffCTM > 0 || timerDiffElapsed >= eta)
                timerDiffElapsed = Math.min(timerDiffElapsed, timerDiffCTM); // apply earliest
        }

        // Restarting with the recomputed remaining time re-arms the alarm and rewrites both stored
        // ends.
        if (timerDiffElapsed < eta && timerDiffElapsed > 0)
            startVolTimer(timerDiffElapsed);
        else
            stopVolTimer(true, false, false);
    }

    public float getMinMeasuredSoundLevel () {
        return (Float)getSetting("MIN_MEASURED_SOUND_LEVEL");
    }

    /**
     * The default of -1.0 means only a level below -1 replaces it. Example: stored -1, value -40
     * stores and returns -40; a later -30 leaves -40 and returns it. The change is not committed
     * here.
     */
    public float recordMinSoundLevel (float value) {
        float oldMin = getMinMeasuredSoundLevel();

        if (value < oldMin) {
            log.debug("New minimum sound level: " + value);
            putSetting("MIN_MEASURED_SOUND_LEVEL", value);
            return value;
        }

        return oldMin;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode () {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            log.debug("Error getting package info for setting the last displayed Update "
                    + "Dialog!", true);
        }
        return versionCode;
    }

    /**
     * -1 means no override. Any other stored int is an ordinal into BeepType, so reordering that
     * enum changes what saved values mean.
     */
    public BeepType getOverrideMode () {
        int ret = (Integer)getSetting("OVERRIDE_MODE");
        if (ret == -1)
            return null;
        return BeepType.values()[ret];
    }

    /**
     * The cache is set to false before the query, so an empty result stays false on later calls.
     * The result is true if any default home activity has that class name.
     */
    public static final boolean isHtcLauncher () {
        if (htcLauncherCache == null) {
            htcLauncherCache = false;

            PackageManager pm = instance.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            List<ResolveInfo> apps = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo app : apps)
                if (app.activityInfo != null
                        && "com.htc.launcher.Launcher".equals(app.activityInfo.name)) {
                    htcLauncherCache = true;
                    break;
                }
        }

        return htcLauncherCache;
    }

    private static Boolean htcLauncherCache;

    public final boolean notificationsEnabled () {
        return (Boolean)getSetting("NOTIFICATIONS");
    }

    public boolean getPendingServiceState () {
        return pendingServiceState;
    }

    public abstract boolean isFreeVersion ();

    public abstract Class getMainActivityClass ();

    public static ServiceLocator serviceLocator;

}
