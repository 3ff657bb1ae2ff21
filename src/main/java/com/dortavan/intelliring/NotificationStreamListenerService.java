/*
 * Replays notification sounds through this app's own ring-stream playback, at a volume and mode
 * chosen by the volume controller, instead of letting the system play them on the notification
 * stream. Accessibility events for notification changes are unpacked into a sound URI and vibrate
 * flag and queued in pendingQueue. The first event of a burst saves the ring volume, requests
 * transient audio focus and registers this service for a setRinger callback. playQueue runs only
 * once focus is granted and setRinger has supplied a determinator. While the service is active,
 * setActive and setStreamMuted keep the notification stream muted and the shared static flags
 * record that state.
 */
package com.dortavan.intelliring;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.dortavan.intelliring.util.VolumeScale;

import unnamed.BeepType;
import unnamed.CallLogEntry;
import unnamed.Determinator;
import unnamed.EventType;
import unnamed.LogRequest;
import unnamed.SilentModeMonitor;
import unnamed.RingerController;
import unnamed.RingerLog;
import unnamed.RingerMode;
import unnamed.VolumeController;

public class NotificationStreamListenerService extends AccessibilityService implements RingerController
{
	final static IntelliLogger log = new IntelliLogger(
			"NSLS");

	/**
	 * Vibrator pattern values are delay, on, off, on in milliseconds: no delay, then two 250 ms
	 * pulses with a 250 ms gap; used when the determinator is IN_POCKET.
	 */
	private static final long[] slowVibratePattern =
	{ 0, 250, 250, 250 };

	/**
	 * Three 50 ms pulses separated by 100 ms pauses; used when the determinator is FLAT_COVERED.
	 */
	private static final long[] fastVibratePattern =
	{ 0, 50, 100, 50, 100, 50 };

	// == INSTANCE VARIABLES =================================================
	volatile boolean playing;
	/**
	 * Holds RingRequest objects in arrival order and is also the lock that guards them; both the
	 * event path and playQueue synchronize on it.
	 */
	private ArrayList pendingQueue = new ArrayList(
			2);

	/**
	 * Set by setRinger and cleared to null when the queue drains; while it is null,
	 * requestAudioFocus will not start playback.
	 */
	Determinator determinator;
	private BeepType soundMode;
	/**
	 * A percentage, converted to a ring-stream level by VolumeScale.percentToRingLevel wherever it
	 * is used.
	 */
	private int streamVolume;

	// == STATIC VARIABLES ===================================================
	private static AudioManager audioManager;
	/**
	 * Created lazily and then reused, so unregisterReceiver receives the same instance that was
	 * registered.
	 */
	private static BroadcastReceiver ringerModeReceiver;
	/**
	 * The system notifications_use_ring_volume value read at activation, consulted on deactivation
	 * to decide whether to switch it back on.
	 */
	private static boolean savedRingVolumeSetting;
	/**
	 * True between setStreamMuted(true, ...) and setStreamMuted(false, ...); setActive compares
	 * against it so it acts only on real transitions.
	 */
	static boolean receiverRegistered = false;
	/**
	 * Starts true, so the first setRinger can play at once; requestAudioFocus and
	 * abandonAudioFocus overwrite it.
	 */
	static boolean audioFocusGranted = true;
	/**
	 * Set when focus is requested and cleared when the queue drains; a true value means a burst is
	 * already in progress.
	 */
	static boolean focusRequested = false;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	// == LIFECYCLE ==========================================================
	@Override
	public void onCreate()
	{
		super.onCreate();
		log.debug(">>> OnCreate <<<");
		RingerApp.instance.enableService();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		log.debug(">>> OnDestroy <<<");
	}

	@Override
	public void onServiceConnected()
	{
		log.debug(">>> onServiceConnected <<<");
		// Before Ice Cream Sandwich the service is configured here; later platforms read the
		// configuration from the service's XML.
		if (RingerApp.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// older platforms: configure the service at runtime
			final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
			info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_AUDIBLE;
			info.flags = 0;
			info.notificationTimeout = 0;
			// A null package list means events are delivered for all packages, and a zero timeout
			// delivers them without batching.
			info.packageNames = null;

			setServiceInfo(info);
			log.debug("SETTING NOTIFICATION SERVICE INFO IN RUNTIME.");
		}
		else
			log.debug("SETTING NOTIFICATION SERVICE INFO FROM XML.");

		// The notification stream is muted only when both the app and the notification feature are
		// enabled.
		if (RingerApp.instance.isAppEnabled()
				&& RingerApp.instance.notificationsEnabled())
			setActive(true);
	}

	@Override
	public void onInterrupt()
	{
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		// Events are dropped unless the app is enabled, isFreeVersion returns true, notifications
		// are enabled and the app is ready, and also whenever a call is ringing or active.
		if (!RingerApp.instance.isAppEnabled()
				|| !RingerApp.instance.isFreeVersion()
				|| !RingerApp.instance.notificationsEnabled()
				|| !RingerApp.instance.appReady
				|| PhoneCallInterceptor.active
				|| PhoneCallInterceptor.inCall)
			// must exit
			return;
		onNotificationEvent(event);
	}

	/**
	 * The handling of an event that passed the checks in onAccessibilityEvent.
	 */
	void onNotificationEvent(AccessibilityEvent event)
	{
		Uri sndUri = null;
		boolean vibrate = false;
		final Parcelable parcelableData = event.getParcelableData();
		if (parcelableData instanceof Notification)
		{
			// unpacking soundUri from notification
			final Notification notification = (Notification) parcelableData;
			// Sound comes from the explicit notification sound, otherwise from the default
			// notification tone when DEFAULT_SOUND is set, otherwise null; vibrate is true for an
			// explicit pattern or DEFAULT_VIBRATE.
			sndUri = (notification.sound != null) ? notification.sound
					: ((notification.defaults & Notification.DEFAULT_SOUND) == Notification.DEFAULT_SOUND ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
							: null);

			// unpacking vibrate from notification
			vibrate = notification.vibrate != null
					|| (notification.defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE;
		}
		else
			sndUri = Uri.EMPTY;

		// Null or empty URIs (the latter for events carrying no Notification) are ignored
		// entirely, without creating a log entry.
		if (sndUri != null && !sndUri.equals(Uri.EMPTY))
		{
			// The log request is taken before the silent-mode check so a silenced notification is
			// still logged.
			final LogRequest callback = RingerLog.snapshotRequest();
			log.debug("onAccessibilityEvent: sndUri=" + sndUri.toString()
					+ " vibrate=" + vibrate);

			// In silent mode nothing is queued: the entry is marked silent with volume 0 and
			// dispatched right away.
			if (SilentModeMonitor.isSilentMode())
			{
				CallLogEntry entry = callback.getEntry();
				if (entry != null)
				{
					entry.determinator = Determinator.PHONE_IN_SILENT_MODE;
					entry.ringerVolume = 0;
					entry.volumeMode = BeepType.SYSTEM;
					entry.ringerMode = RingerMode.SILENT;
					entry.eventType = EventType.NOTIFICATION;
				}
				RingerLog.dispatch(callback);
				return;
			}

			synchronized (pendingQueue)
			{
				final RingRequest pending = new RingRequest(sndUri, vibrate, callback);
				// While playQueue is looping it rechecks the queue on every pass, so adding the
				// request is enough for it to be played.
				if (playing)
				{
					log.debug("playing, adding to queue");
					pendingQueue.add(pending);
				}
				else if (focusRequested)
				{
					// A burst is already waiting for focus or the volume callback; focus is
					// requested again, and that call starts playback if focus is now granted and a
					// determinator is known.
					log.debug("focus requested, adding to queue");
					pendingQueue.add(pending);
					requestAudioFocus();
				}
				else
				{
					// This is the first request of a burst, so the ring volume is saved before
					// anything changes it; abandonAudioFocus restores it. determinator was cleared
					// when the last queue finished, so playback waits for the setRinger callback
					// registered below.
					RingStreamUtil.saveRingStreamVolume(null);

					requestAudioFocus();
					pendingQueue.add(pending);
					// VolumeController answers by calling setRinger on this service, which
					// supplies the determinator, mode and volume that playQueue needs.
					VolumeController.getInstance().registerCallback(this,
							false);
				}
			}
		}
	}

	/**
	 * Must be executed only if focus was obtained
	 */
	final void playQueue()
	{
		log.debug("play queue");

		// The ring volume set here stays in force for every request played in this pass.
		playing = true;
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final int ringLevel = VolumeScale.percentToRingLevel(streamVolume);
		log.debug("setting stream volume to " + ringLevel);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, ringLevel, 0);
		// Shared by all completion tasks scheduled in this pass; incremented once per scheduled
		// task, including those without a player.
		final AtomicInteger countDown = new AtomicInteger();
		boolean anyPlaying = false;
		while (true)
		{
			int millis = 0;
			MediaPlayer player = null;
			RingRequest pending;
			synchronized (pendingQueue)
			{
				if (!pendingQueue.isEmpty())
				{
					pending = (RingRequest) pendingQueue.remove(0);
					// Requests more than 5000 ms old are dropped; for example, one stamped at
					// 10,000 ms and popped at 15,500 ms is 5,500 ms old and is skipped, but its
					// log entry is still filled and dispatched.
					if (SystemClock.elapsedRealtime()
							- pending.timestamp > 5000L)
					{
						log.debug("notification too old, skipping");
						applyVolumeState(pending);
						releaseNotification(pending);
						continue;
					}

					// A call that began while the request waited also skips playback, again with
					// the entry logged.
					if (PhoneCallInterceptor.active
							|| PhoneCallInterceptor.inCall)
					{
						log.debug("in call, skipping");
						applyVolumeState(pending);
						releaseNotification(pending);
						continue;
					}
					else
					{
						log.debug("preparing to play " + pending.uri.toString());
						applyVolumeState(pending);
					}
				}
				else
				{
					log.debug("finishing...");
					// Resetting all three fields makes the next notification start a fresh burst,
					// with a new volume save, focus request and callback registration.
					playing = false;
					focusRequested = false;
					determinator = null;
					break;
				}
			}
			try
			{
				// Silent mode plays nothing, yet a completion is still scheduled, firing 200 ms
				// later.
				if (determinator == Determinator.PHONE_IN_SILENT_MODE)
				{
					player = null;
				}
				else if (soundMode == BeepType.BEEP)
				{
					log.debug("meeting mode, replacing tone with beep");

					// Beep mode replaces the notification's own sound with the bundled beep
					// resource on the ring stream.
					synchronized (RingerApp.lock)
					{
						player = new MediaPlayer();
						final AssetFileDescriptor afd = RingerApp.instance.getResources().openRawResourceFd(
								SoundRes.beep);
						player.setAudioStreamType(AudioManager.STREAM_RING);
						player.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
						player.prepare();
					}
				}
				else
				{
					// vibrate by position unless the notification vibrates by itself
					if (!pending.vibrate
							|| (RingerApp.isHtcLauncher() && audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_OFF))
					{
						// Position-based vibration is added only when the notification does not
						// vibrate itself, or on an HTC launcher whose notification vibration is
						// off; a -1 repeat index plays the pattern once.
						final long[] vibrateSignal = determinator == Determinator.IN_POCKET ? slowVibratePattern
								: (determinator == Determinator.FLAT_COVERED ? fastVibratePattern
										: null);
						if (vibrateSignal != null)
						{
							final Vibrator v = (Vibrator) RingerApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
							if (v != null)
								v.vibrate(vibrateSignal, -1);
						}
					}
					// Player creation and synchronous prepare run under RingerApp.lock.
					synchronized (RingerApp.lock)
					{
						player = new MediaPlayer();
						player.setAudioStreamType(AudioManager.STREAM_RING);
						player.setDataSource(getApplicationContext(),
								pending.uri);
						player.prepare();
					}
				}

				countDown.incrementAndGet();
				if (player != null)
				{
					// The duration in milliseconds sets the completion delay, and the partial wake
					// lock keeps the CPU running while the sound plays.
					millis = player.getDuration();
					player.setWakeMode(getApplicationContext(),
							PowerManager.PARTIAL_WAKE_LOCK);
					player.start();
					anyPlaying = true;
				}
				scheduleCompletion(pending, player, countDown, millis);
			}
			catch (Exception e)
			{
				// A failed preparation releases any player, dispatches the log entry and moves on
				// to the next request.
				log.debug("exception in player preparation: "
						+ e.getMessage());
				if (player != null)
					player.release();
				releaseNotification(pending);
				continue;
			}
		}
		// Focus is abandoned here only when no player started in this pass; that also restores the
		// saved ring volume.
		if (!anyPlaying)
		{
			// we didn't play anything so release focus
			abandonAudioFocus();
		}
	}

	/**
	 * Expects determinator to be set by setRinger; getRingerMode is called on it without a check.
	 */
	private void applyVolumeState(final RingRequest pending)
	{
		// Copies the current volume decision into the request's log entry, storing the ring level
		// rather than the percentage.
		final CallLogEntry entry = pending.callback.getEntry();
		if (entry != null)
		{
			entry.determinator = determinator;
			entry.volumeMode = soundMode;
			entry.ringerMode = determinator.getRingerMode();
			entry.ringerVolume = VolumeScale.percentToRingLevel(streamVolume);
			entry.eventType = EventType.NOTIFICATION;
		}
	}

	private void scheduleCompletion(final RingRequest pending,
			final MediaPlayer player,
			final AtomicInteger countDown,
			final int millis)
	{
		// schedule on complete
		final int timeout = millis + 200;
		// Completion runs on the app handler after the sound's length plus 200 ms; for example, a
		// 1,300 ms tone fires after 1,500 ms.
		RingerApp.instance.handler.postDelayed(new PlaybackCompletionTask(this,
				player, countDown, pending), timeout);
		log.debug("scheduled on complete in " + timeout
				+ " millis");
	}

	final void abandonAudioFocus()
	{
		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The ring volume saved at the start of the burst is restored before focus is released.
		RingStreamUtil.restoreRingStreamVolume(am);

		log.debug("abandon music audio focus");
		am.abandonAudioFocus(audioFocusListener);
		// With this false, setRinger only stores values until a later focus request succeeds.
		audioFocusGranted = false;
	}

	void releaseNotification(final RingRequest pending)
	{
		// Clearing the callback after dispatch means repeated calls for the same request dispatch
		// it only once.
		if (pending != null
				&& pending.callback != null)
		{
			RingerLog.dispatch(pending.callback);
			pending.callback = null;
		}
	}

	// == {@link RingerController} ===========================================
	@Override
	public void setRinger(Determinator determinator,
			BeepType mode,
			int volume)
	{
		log.debug("got new volume");
		// This is the VolumeController callback; if focus is not held the values are kept and
		// playback waits for requestAudioFocus.
		this.determinator = determinator;
		soundMode = mode;
		streamVolume = volume;
		if (audioFocusGranted)
		{
			playQueue();
		}
	}

	/**
	 * As a RingerController this service reports every determinator as enabled and active, returns
	 * NO_VOLUME as its sensor flags and ignores clear.
	 */
	@Override
	public boolean isDeterminatorEnabled(Determinator determinator)
	{
		return true;
	}

	@Override
	public boolean isDeterminatorActive(Determinator determinator)
	{
		return true;
	}

	@Override
	public int getSensorFlags()
	{
		return VolumeController.NO_VOLUME;
	}

	@Override
	public void clear()
	{
	}

	// == EVENTS =============================================================
	@Override
	public boolean onUnbind(Intent intent)
	{
		log.debug(">>> onUnbind <<<");
		// Unmutes the notification stream and restores the saved setting before the app is told
		// the service is gone.
		setActive(false);
		RingerApp.instance.disableService();
		return super.onUnbind(intent);
	}

	public static void setActive(boolean newValue)
	{
		if (newValue)
		{
			// The setting is saved and switched off only on the first activation; when it was 1 it
			// becomes 0, so notifications stop following the ring volume.
			if (newValue != receiverRegistered)
			{
				final ContentResolver cr = RingerApp.instance.getContentResolver();

				final boolean useRing = Settings.System.getInt(cr,
						"notifications_use_ring_volume",
						1) == 1;
				// we save off current setting, so when service gets
				// deactivated (disabled or destroyed)
				// we restore it to previous state
				savedRingVolumeSetting = useRing;

				if (savedRingVolumeSetting)
				{
					// disable so we have one 'master' volume
					Settings.System.putInt(cr, "notifications_use_ring_volume", 0);
				}
			}

			// Reached on every activation; setStreamMuted returns early when its receiver is
			// already registered.
			setStreamMuted(true,
					false);
		}
		else
		{
			// Deactivation acts only if muting is in force; the setting goes back to 1 only when
			// it was 1 before activation and now reads 0.
			if (newValue != receiverRegistered)
			{
				setStreamMuted(false,
						false);

				final ContentResolver cr = RingerApp.instance.getContentResolver();

				final boolean useRing = Settings.System.getInt(cr,
						"notifications_use_ring_volume", 1) == 1;

				if (!useRing)
				{
					if (savedRingVolumeSetting)
					{
						// enable, so user have the settings as before
						Settings.System.putInt(cr, "notifications_use_ring_volume", 1);
					}
				}
			}
		}
	}

	static void setStreamMuted(boolean newValue,
			boolean force)
	{
		if (newValue)
		{
			// Registers for volume-change and ringer-mode broadcasts once; a repeat call returns
			// unless force is set.
			if (!receiverRegistered)
			{
				final IntentFilter intentFilter = new IntentFilter(
						VolumeIntents.VOLUME_CHANGED_ACTION);
				intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
				RingerApp.instance.registerReceiver(getRingerReceiver(),
						intentFilter);
			}
			else if (!force)
			{
				return;
			}

			AudioManager audioManager = NotificationStreamListenerService.audioManager;

			if (audioManager == null)
			{
				audioManager = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
				NotificationStreamListenerService.audioManager = audioManager;
			}

			// Mute requests on a stream are counted per client, so unmuting first keeps a forced
			// repeat from stacking a second mute.
			audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION,
					false);
			audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION,
					true);
		}
		else
		{
			// The cached AudioManager is set only by the mute path, so its presence shows that the
			// receiver is registered and the stream is muted.
			if (NotificationStreamListenerService.audioManager != null)
			{
				RingerApp.instance.unregisterReceiver(getRingerReceiver());
				NotificationStreamListenerService.audioManager.setStreamMute(
						AudioManager.STREAM_NOTIFICATION,
						false);
				NotificationStreamListenerService.audioManager = null;
			}
		}
		receiverRegistered = newValue;
	}

	private static BroadcastReceiver getRingerReceiver()
	{
		if (ringerModeReceiver == null)
			ringerModeReceiver = new VolumeChangeReceiver();
		return ringerModeReceiver;
	}

	private AudioManager.OnAudioFocusChangeListener getFocusListener()
	{
		// A single listener instance lets abandonAudioFocus pass the same object that
		// requestAudioFocus registered.
		if (audioFocusListener == null)
			audioFocusListener = new NotificationAudioFocusListener(this);
		return audioFocusListener;
	}

	/**
	 * Requests transient audio focus and starts playing the queue once it is
	 * granted
	 */
	final void requestAudioFocus()
	{
		log.debug("Requesting music audio focus.");
		focusRequested = true;
		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Transient focus that lets others duck is requested on the ring stream; a refusal stores
		// false, which stops setRinger from playing.
		audioFocusGranted = am.requestAudioFocus(getFocusListener(),
				AudioManager.STREAM_RING,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		if (audioFocusGranted)
		{
			log.debug("music audio focus granted.");
			// Playback also needs determinator from setRinger; without it the queue keeps waiting.
			if (!playing && determinator != null)
			{
				playQueue();
			}
		}
	}
}
