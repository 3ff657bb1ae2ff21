/*
 * Drives a single incoming ring. onIncomingCall silences the system ringer, takes transient music
 * focus, watches ring-volume broadcasts, starts a ringtone lookup and shows a toast; in silent
 * mode it only logs the ring and shows the toast. The volume decision arrives through setRinger
 * and the ringtone URI through setRingUri or useDefaultRingtone, and whichever of the two arrives
 * last starts a RingtonePlayer. onCallStarted or onCallEnded then runs teardown, which stops the
 * player and undoes the ringing setup. State lives in static fields guarded by lock; the single
 * instance is the RingerController callback and keeps the last determinator.
 */
package com.dortavan.intelliring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortavan.intelliring.ui.VolumatorWidget;
import com.dortavan.intelliring.util.PocketVibrator;
import com.dortavan.intelliring.util.RingtoneLookupTask;
import com.dortavan.intelliring.util.SilenceListener;
import com.dortavan.intelliring.util.VibrationPattern;
import com.dortavan.intelliring.util.VolumeScale;

import unnamed.BeepType;
import unnamed.CallLogEntry;
import unnamed.Determinator;
import unnamed.DoneListener;
import unnamed.EventType;
import unnamed.LogRequest;
import unnamed.SilentModeMonitor;
import unnamed.RingerController;
import unnamed.RingerLog;
import unnamed.RingerMode;
import unnamed.ServiceLocator;
import unnamed.VolumeController;

public class PhoneCallInterceptor  implements RingerController {
    final static IntelliLogger LOG = new IntelliLogger("PhoneCallInterceptor");
    /**
     * Created by silenceRinger at most once per ring, interrupted by the first setRinger decision
     * and by RingtonePlayer.play, then joined and cleared in teardown.
     */
    static RingerSilencer silencerThread;
    /**
     * Percentage chosen by setRinger; RingtonePlayer converts it to a stream level.
     */
    static int ringVolume;
    /**
     * Stream level the ringtone is meant to play at; it is -1 from onIncomingCall until the first
     * applyTargetVolume.
     */
    static int targetVolume = 0;
    /**
     * Music volume saved before a beep, or -1 when there is nothing to restore;
     * RestoreVolumeListener puts it back and resets it to -1.
     */
    static int savedMusicVolume = -1;
    /**
     * True from onIncomingCall until teardown; it is set under lock, so a second ring during one
     * ring is ignored.
     */
    public static volatile boolean active = false;
    private static BroadcastReceiver volumeReceiver;
    private static Toast volumeToast;
    private static Animation fadeInAnimation;
    private static Animation fadeOutAnimation;
    private static PhoneCallInterceptor instance;
    /**
     * Log request for the current ring. setRinger fills its entry once and teardown dispatches it;
     * the silent-mode path dispatches and clears it at once.
     */
    private static LogRequest session;
    private static String currentNumber;
    public static volatile boolean inCall = false;
    /**
     * Guards active, started, inCall and the manual-ringing fields across the phone-state, volume
     * and lookup callbacks.
     */
    static  Object lock = new Object();
    /**
     * Set only in the ringing branch; when it is false, teardown skips unregistering and
     * restoring, since none of that was set up.
     */
    private static volatile boolean started = false;// in case call is ended before called was started
    /**
     * A null value means the default ringtone; ringUriKnown tells a null meaning default apart
     * from a URI not yet known.
     */
    private static Uri ringUri = null;
    private static boolean ringUriKnown = false;
    private static boolean volumeKnown = false;
    /**
     * True while manualPlayer is playing; only startManualRingtone sets it and only resetRinging
     * clears it.
     */
    private static boolean manualRinging = false;
    private static RingtonePlayer manualPlayer = null;
    private static AudioManager.OnAudioFocusChangeListener focusListener = new VolumeFocusListener();
    /**
     * Cleared by VolumeFocusListener on a permanent loss, so teardown abandons focus only while it
     * is still held.
     */
    static boolean hasFocus = false;
    /**
     * Most recent determinator passed to setRinger while active; null means no decision has been
     * made since clear.
     */
    private Determinator lastRingerState = null;    
    
    static {
        // A call already off-hook when the class loads counts as in-call, so onIncomingCall ignores rings
        // until onCallEnded.
        TelephonyManager tm =
                (TelephonyManager) RingerApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
        inCall = tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;      
    }    

    
    /**
     * Lazily creates the single instance, which is the object both registered with and
     * unregistered from VolumeController, so the two calls see the same callback.
     */
    private static PhoneCallInterceptor getInstance() {
        if (instance == null)
            instance = new PhoneCallInterceptor();
        
        return instance;
    }
    
    public static void onIncomingCall(String number) {
        // active is checked and set under lock so that only one ring proceeds at a time; a ring
        // during a call or during another ring returns here with nothing changed.
        synchronized(lock) {
            if(inCall )
                return;
            if (active) {
                return;
            }
            active = true;
            started = false;
        }
        
        // currentNumber is passed to the ringtone lookup below, and the session snapshot collects
        // this ring's log entry.
        currentNumber = number;
        session = RingerLog.snapshotRequest();
        
            // Silent mode sets up no silencing, focus, receiver or player, and started stays
            // false, so teardown only resets state and commits settings.
            if (SilentModeMonitor.isSilentMode()) {
                LOG.debug("do nothing, just show UI - " + (SilentModeMonitor.isSilentMode() ? " silent ringerMode" : "" ));
                // animate=true with volume 0 shows the volume bar at zero instead of the logo.
                showVolumeToast(true, 0);
                CallLogEntry entry = session.getEntry();
                if (entry != null) {
                    entry.determinator = Determinator.PHONE_IN_SILENT_MODE;
                    entry.ringerVolume = 0;
                    entry.volumeMode = BeepType.SYSTEM;
                    entry.ringerMode = RingerMode.SILENT;
                    entry.eventType = EventType.INCOMING_CALL;
                }
                // Dispatched now and nulled so that teardown won't dispatch it a second time.
                RingerLog.dispatch(session);
                session = null;
            }
            else {
                synchronized(lock) {
                    // From here on, teardown undoes the silencing, focus, receiver, callback and
                    // session set up below.
                    started = true;
                }
                
                // Starts the silencer thread and saves the ring stream volume before silencing it,
                // so the system ringer stays quiet while a volume is chosen.
                silenceRinger();    

                // acquire music audio focus so that client applications switch off playback.
                AudioManager am =
                        (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
                am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Treated as held right after the request; VolumeFocusListener clears it on a
                // permanent loss.
                hasFocus = true;

                // make sure the rest of the apps won't hinder us -- listen to ring volume changes.
                IntentFilter filter = new IntentFilter(VolumeIntents.VOLUME_CHANGED_ACTION);
                // -1 means no target yet, so RingVolumeChangeReceiver ignores volume broadcasts until
                // RingtonePlayer sets one.
                targetVolume = -1;
                // The same lazily built receiver is unregistered in teardown, but only in the
                // started case.
                RingerApp.instance.registerReceiver(getVolumeReceiver(), filter);
                // Both flags start false, so no ringtone plays until setRinger supplies a volume
                // and the lookup supplies a URI.
                volumeKnown = false;
                ringUriKnown = false;
                // message 6: check whether the ringtone player was started
                Message responseCheck = RingerApp.instance.handler.obtainMessage(6);
                // If setRingUri hasn't removed message 6 within 3000 ms, the handler runs the
                // check; resetRinging also removes the message.
                RingerApp.instance.handler.sendMessageDelayed(responseCheck, 3000L);
                RingtoneLookupTask lookupTask = new RingtoneLookupTask();
                ServiceLocator.register(lookupTask, false);
                // The lookup runs as an async task, with the caller's number as its only argument.
                AsyncTaskCompat.executeTask(lookupTask, new String[]{currentNumber});
                
                // animate=false shows the logo instead of the volume bar until a volume is set.
                showVolumeToast(false, 0);
                
                // From now on VolumeController delivers the volume decision to setRinger on the
                // shared instance.
                VolumeController.getInstance().registerCallback(getInstance(),false);
                SilenceListener.startListening();

            }  
    }
    
    public static void onCallStarted() {
        UserPresenceReceiver.markPresent();
        
        synchronized(lock) {
            // Only the first off-hook event runs teardown; repeated call-started events during a
            // call do nothing.
            if (!inCall) {
                inCall = true;
                teardown();
            }

        }        
    }
    public static void onCallEnded() {
        synchronized(lock) {
            // Cleared unconditionally, so the next ring is accepted. A teardown here after one
            // from onCallStarted finds active false and only resets ringing and commits settings.
            inCall = false;
            
            teardown();
        }
    }


    /**
     * Callers hold lock. The undo steps run only when onIncomingCall reached the ringing branch (started);
     * settings are committed in every case.
     */
    private static void teardown() {
        // Stops a playing ringtone before the ring stream volume is restored below.
        resetRinging();
        SilenceListener.stopListening();
        // Clearing active also ends RingerSilencer's loop, and it makes late setRinger, setRingUri
        // and startManualRingtone calls do nothing.
        if (active) {
            active = false;
            if (started) {
                VolumeController.getInstance().unregisterCallback(getInstance());
                RingerApp.instance.unregisterReceiver(getVolumeReceiver());
                PocketVibrator.stop();
                // Restores the ring volume that silenceRinger saved.
                RingStreamUtil.restoreRingStreamVolume(null);
                if (hasFocus) {
                    AudioManager am =
                            (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
                    am.abandonAudioFocus(focusListener);
                }
                if (PhoneCallInterceptor.silencerThread != null) {
                    // join is retried whenever the calling thread is interrupted, so teardown
                    // returns only after the silencer has exited; since active is already false,
                    // the silencer's loop ends after its interrupted sleep.
                    boolean retry = true;
                    while(retry) {
                        retry = false;
                        try {
                            PhoneCallInterceptor.silencerThread.interrupt();
                          PhoneCallInterceptor.silencerThread.join();
                        } catch (InterruptedException e) {
                            retry = true;
                        }
                    }
                    PhoneCallInterceptor.silencerThread = null;
                }
                // Nulled after dispatch so that a second teardown won't repeat it.
                if (session != null) {
                    RingerLog.dispatch(session);
                    session = null;
                }
            }
        }
        RingerApp.instance.commitSettings();
    }

    @Override
    public void setRinger(Determinator determinator, BeepType beepType, int ringerVolume) {
        // Ignored outside a ring, so decisions that arrive after teardown change nothing.
        if (active) {
            // Only the first decision since clear interrupts the silencer, which cuts its initial
            // 5 s wait short.
            if (silencerThread != null && lastRingerState == null) {
                silencerThread.interrupt();
            }
            LOG.debug("onNewVolume " + determinator + " ->  " + beepType + " " +  ringerVolume);
            // Branch order matters: the pocket and covered states win over a BEEP type, and BEEP
            // wins over the remaining determinators. For example, IN_POCKET with BEEP rings at the
            // given volume with vibration, while OUT_OF_POCKET with BEEP only beeps.
            if (determinator == Determinator.IN_POCKET) {
                setRingVolume(ringerVolume, true);
                PocketVibrator.start(VibrationPattern.POCKET);
            }
            else if (determinator == Determinator.FLAT_COVERED) {
                setRingVolume(ringerVolume, true);
                PocketVibrator.start(VibrationPattern.FLAT_COVERED);
            }
            else if (beepType == BeepType.BEEP) {
                // The beep plays on the music stream, and no ringtone starts because setRingVolume
                // isn't called.
                SilenceListener.stopListening();
                playBeep(ringerVolume);
            }
            else if (determinator == Determinator.OUT_OF_POCKET) {
                setRingVolume(ringerVolume, true);
                PocketVibrator.stop();
            }
            else if (determinator == Determinator.FLAT_UNCOVERED) {
                setRingVolume(ringerVolume, true);
                PocketVibrator.stop();
            }
            else if (determinator == Determinator.PHONE_IN_SILENT_MODE) {
                // Silent mode sets no volume here, so this call starts no ringtone.
                SilenceListener.stopListening();
            }
            else 
            {
                setRingVolume(ringerVolume, true);
            }                
               
            if (session != null) {
                CallLogEntry entry = session.getEntry();
                // Only the first decision is logged; a later one, such as OUT_OF_POCKET after
                // IN_POCKET, leaves the entry as it was.
                if (lastRingerState == null && entry != null) {
                    entry.determinator = determinator;
                    entry.volumeMode = beepType;
                    entry.ringerMode = determinator.getRingerMode();
                    // The entry stores the ring-stream level derived from the percentage, not the
                    // percentage itself.
                    entry.ringerVolume = VolumeScale.percentToRingLevel(ringerVolume);
                    entry.eventType = EventType.INCOMING_CALL;                
                }
            }
            // Stays non-null until clear(). isDeterminatorActive and getSensorFlags depend on it.
            lastRingerState = determinator;
        }
    }

    private void playBeep(int ringerVolume) {
        // low-high beep volume is in music volume range.
        AudioManager am = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // Saved before it is changed so that RestoreVolumeListener can put the music volume back
        // when the beep completes.
        savedMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int targetMusic = VolumeScale.percentToMusicLevel(ringerVolume);
        LOG.debug("setting beep volume to: " + targetMusic);
        // The set call is skipped when the volume is already at the target, but the saved value is
        // still restored later.
        if (savedMusicVolume != targetMusic) { 
            am.setStreamVolume(AudioManager.STREAM_MUSIC, targetMusic, 0);
        }
        MediaPlayer mp = createBeepPlayer();
        mp.start();
    }

    @Override
    public void clear() {
        // Forgetting the last decision lifts the limits in isDeterminatorActive.
        lastRingerState = null;
    }

    /**
     * While covered or in pocket, only the listed determinators may take over.
     */
    @Override
    public boolean isDeterminatorActive(Determinator determinator) {
        boolean allowed = true;
        // After FLAT_COVERED, only silent mode, uncovering or a plugged headset pass;
        // OUT_OF_POCKET, for example, returns false.
        if (lastRingerState != null && lastRingerState == Determinator.FLAT_COVERED) {
            switch (determinator) {
            case PHONE_IN_SILENT_MODE:
            case FLAT_UNCOVERED:
            case PLUGGED_HEADSET:
                break;
            default:
                allowed = false;
                break;
            }
        }
        else if (lastRingerState != null && lastRingerState == Determinator.IN_POCKET) {
            switch (determinator) {
            case PHONE_IN_SILENT_MODE:
            case PLUGGED_HEADSET:
            case OUT_OF_POCKET:
                break;
            default:
                allowed = false;
                break;
            }
        }
        // With no prior decision, or any other last state, every determinator is allowed.
        return allowed;
    }

    @Override
    public boolean isDeterminatorEnabled(Determinator type) {
        // IN_POCKET and FLAT_COVERED are reported as disabled and every other type as enabled.
        if (type == Determinator.IN_POCKET || type == Determinator.FLAT_COVERED)
            return false;
        return true;
    }

    @Override
    public int getSensorFlags() {
        // Both held states, IN_POCKET and FLAT_COVERED, return FLAG_FLAT; without a held state the
        // result is NO_VOLUME.
        if (lastRingerState != null) {
            if (lastRingerState == Determinator.IN_POCKET)
                return VolumeController.FLAG_FLAT;
            if (lastRingerState == Determinator.FLAT_COVERED)
                return VolumeController.FLAG_FLAT;
        }
        return VolumeController.NO_VOLUME;
    }

    private MediaPlayer createBeepPlayer() {
        AudioManager am = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        MediaPlayer mp =
                MediaPlayer.create(RingerApp.instance, SoundRes.beep_low_high);
        // playBeep keeps no reference to the player, so the completion listener is where the
        // player gets released.
        mp.setOnCompletionListener(new RestoreVolumeListener(this, am));
        return mp;
    }

    
    private static BroadcastReceiver getVolumeReceiver() {
        // Built only once, so the register call in onIncomingCall and the unregister call in
        // teardown use the same object.
        if (volumeReceiver == null) {
            volumeReceiver = new RingVolumeChangeReceiver();
        }
        return volumeReceiver;
    }


    
    public static void closeSession() {
        if (session != null) {
            session.getEntry();
        }
    }

    /**
     * Starts the silencer thread only if none exists. RingVolumeChangeReceiver calls this again when
     * the target volume is 0.
     */
    static void silenceRinger() {
        if (PhoneCallInterceptor.silencerThread == null) {
            PhoneCallInterceptor.silencerThread = new RingerSilencer("silencer");
            PhoneCallInterceptor.silencerThread.start();
        }
        AudioManager am =
                (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // set the ringer silent, also suppress our processing.
        RingerModeChangeReceiver.ringerChangeSuppressed = true;
        // The ring volume is saved before the mode change, so that teardown can restore it.
        RingStreamUtil.saveRingStreamVolume(am);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        RingerModeChangeReceiver.requestedRingerMode = AudioManager.RINGER_MODE_SILENT;
        // The suppression flag is set only around this setRingerMode call and cleared afterwards;
        // RingtonePlayer.applyTargetVolume brackets its own mode change the same way.
        RingerModeChangeReceiver.ringerChangeSuppressed = false;        
    }

    static void setRingVolume(int volume, boolean showUi) {
        // The volume is marked known before the playback check below, so this call may be the one
        // that starts the ringtone.
        volumeKnown = true;
        ringVolume = volume;
        LOG.debug("setRingVolume(" + volume + "%)");
        // true shows the bar at the new percentage; false cancels the toast.
        if (showUi) {
            showVolumeToast(true, volume);
        }
        else {
            cancelToast();
        }
        if (manualRinging) { // ringtone is playing already
            // A running player only has its stream level reapplied; going from 40% to 70%, for
            // example, changes the level without restarting playback.
            manualPlayer.applyTargetVolume();
        }        
        else {
            startManualRingtone();
        }
    
    }
    
    public static void resetRinging() {
        synchronized(lock) {
            // Stops and releases the player, so the next ring starts a fresh one.
            if (manualRinging) {
                LOG.debug("Stopping manual ringing now..");
                manualPlayer.stop();
                manualRinging = false;
                SilenceListener.stopListening();
            }
            // Any registered DoneListener is told that the ring is over.
            if (ServiceLocator.isRegistered(DoneListener.class)) {
                ServiceLocator.get(DoneListener.class).onDone();
            }
            // Removes the pending ringtone check so it can't fire after the ring has ended.
            RingerApp.instance.handler.removeMessages(6);
            // With both flags false, a later ring must learn the volume and the URI again before
            // anything plays.
            volumeKnown = false;
            ringUriKnown = false;
        }
    }

    /**
     * Plays at most once per ring: it needs active, a known volume, a known URI and no running
     * player. Whichever of setRingVolume and setRingUri arrives last starts playback.
     */
    private static void startManualRingtone() {
        synchronized(lock) {
            if (!active)
                return;
            LOG.debug("Manual ringtone playback requested; mIsVolumeKnown=" + volumeKnown
                    + ", mIsRingUriKnown=" + ringUriKnown);
            // For example, a URI that arrives first sets ringUriKnown and returns here; the later
            // setRingVolume then finds both values known and starts the player once.
            if (volumeKnown && ringUriKnown && !manualRinging) {
                manualRinging = true;
                // A null ringUri makes RingtonePlayer fall back to the default ringtone.
                manualPlayer = new RingtonePlayer(ringUri, AudioManager.STREAM_RING);
                manualPlayer.play();
            }
        }
    }

    public static void setRingUri(Uri uri){
        synchronized(lock) {
            // Message 6 is removed before the active check, so the pending check is cancelled even
            // if the ring has already ended.
            RingerApp.instance.handler.removeMessages(6);
            if (!active) return;
            
            ringUri = uri;
            ringUriKnown = true;
            startManualRingtone();
        }
    }

    public static void useDefaultRingtone() {
        synchronized(lock) {
            // DoneListener is notified even when no ring is active; the URI is then marked known
            // as null, which RingtonePlayer turns into the default ringtone.
            DoneListener doneListener = ServiceLocator.get(DoneListener.class);
            if (doneListener != null) {
                doneListener.onDone();
            }
            if (!active) return;
            
            ringUri = null;
            ringUriKnown = true;
            startManualRingtone();
        }
    }


    public static void showVolumeToast(boolean animate, int volume) {
        View toastView = getToastView();
        
        LinearLayout volumator =
                (LinearLayout) toastView.findViewById(IdRes.toast_layout_volumator);
        View padlock = toastView.findViewById(IdRes.logo);
        
        // true swaps the logo for the volume bar and sets its level; false shows the logo and
        // hides the bar without animation.
        if (animate) {
            fadeOutView(padlock, true);
            fadeInView(volumator, true);
            VolumatorWidget vu = (VolumatorWidget) toastView.findViewById(IdRes.volume_visualizer);
            vu.setVolume(volume);
        } 
        else {
            fadeOutView(volumator, false);
            fadeInView(padlock, false);        
        }
        // Each call shows the same toast again, so repeated volume updates refresh a single view.
        volumeToast.show();
    }

    private static void fadeInView(View view, boolean fade) {
        // Only a hidden view is changed; a view that is already visible keeps its state and its
        // animation.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            // The fade runs only when requested and not already attached; otherwise any attached
            // animation is cancelled, so the view appears at once.
            if (view.getAnimation() != fadeInAnimation && fade) {
                view.startAnimation(fadeInAnimation);
            } else {
                Animation animation = view.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
            }
        }
    }

    private static void fadeOutView(View view, boolean fade) {
        // The view is hidden at once with GONE; the fade-out starts only when requested and not
        // already attached, and there is no cancel branch.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);

            if (view.getAnimation() != fadeOutAnimation && fade) {
                view.startAnimation(fadeOutAnimation);
            }
        }
    }

    private static View getToastView() {
        // The first call inflates the layout, loads both animations and builds the toast; later
        // calls reuse them, so the animations already exist when fadeInView and fadeOutView
        // compare against them.
        if (volumeToast == null) {
            LayoutInflater inflater =
                    ((LayoutInflater) RingerApp.instance
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            View toastView = inflater.inflate(LayoutRes.toast_audio_adjusted_ui, null);
            
            fadeInAnimation = AnimationUtils.loadAnimation(RingerApp.instance, AnimationRes.fade_in);
        
            fadeOutAnimation = AnimationUtils.loadAnimation(RingerApp.instance, AnimationRes.fade_out);

            volumeToast = new Toast(RingerApp.instance);
            // The toast spans the full width at the top of the screen and is shown for the long
            // duration.
            volumeToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
            volumeToast.setDuration(Toast.LENGTH_LONG);
            volumeToast.setView(toastView);
        }
        return volumeToast.getView();
    }    
    private static void cancelToast() {
        // There is nothing to cancel before the toast is first built.
        if (volumeToast != null) {
            volumeToast.cancel();
        }
    }

    
    
}
