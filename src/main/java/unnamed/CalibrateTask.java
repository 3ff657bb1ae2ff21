/*
 * Runs microphone calibration as an Android AsyncTask: in the background it forces normal ringer
 * mode, solos the ring stream, then measures a DTMF tone at several volume levels, the default
 * notification and ringtone sounds and the vibrator through audio buffers from AudioHub. Every
 * measurement goes through playAndDetect, which waits on the shared lock until dataReady is set
 * through setConsuming, then feeds accepted buffers into an IntensityWindow. The steps run in
 * order and each is skipped once result.error is set or the task is cancelled; the tone step fills
 * lowNoise and maxNoise, which later steps read. Afterwards the original volume and ringer mode
 * are restored and the result goes to the CalibrationProgressListener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.RingerModeChangeReceiver;
import com.dortavan.intelliring.StringRes;
import com.dortavan.intelliring.VolumeIntents;
import com.dortavan.intelliring.util.VolumeScale;

public class CalibrateTask extends AsyncTask<Void, ProgressStep, CalibrationResult> implements BufferConsumer, CancellableTask
{
	private final Object lock = new Object();

	/**
	 * Written through setConsuming by the buffer side and cleared by playAndDetect under the lock
	 * after each wake-up; volatile so the unsynchronized write is seen by the background thread.
	 */
	private volatile boolean dataReady;
	/**
	 * Index into the AudioBuffers arrays of the buffer currently handed over, set through
	 * setActiveBuffer.
	 */
	private int bufferIndex;
	/**
	 * Each accepted buffer short of the target count pushes the deadline out by gapMs.
	 */
	private static int waitMs = 2000; // time to wait for a tone after it is played
	private static int gapMs = 500;
	/**
	 * Accepted buffers needed for a detection; notification and ringtone ask for three times this,
	 * 42.
	 */
	private static int minSamples = 14;
	/**
	 * Cap on tone levels measured: with a stream maximum of 15 only 7 levels are calibrated.
	 */
	private static int maxLevels = 7;

	/**
	 * Shared across all steps; each setStep range starts where the previous one ended.
	 */
	private ProgressStep progress = new ProgressStep();
	CalibrationResult result = new CalibrationResult();
	LogRequest session;

	// volume change detection
	private BroadcastReceiver volumeReceiver;
	/**
	 * Volume and stream last set by playAndDetect; VolumeChangeReceiver compares broadcasts
	 * against these to spot outside changes.
	 */
	int currentVolume, streamType;

	static final IntelliLogger log = new IntelliLogger("CalibrateTask");

	@Override
	protected void onPreExecute()
	{
		// Released exactly once, by releaseSession from reportResult or onCancelled.
		session = RingerLog.snapshotRequest();
		// Undone by unregisterFromBus when the task finishes or is cancelled.
		ServiceLocator.register(this, false);
		ServiceLocator.get(CalibrationProgressListener.class).onCalibrationStarted();
		log.debug("onPreExecute");
	}

	@Override
	protected void onProgressUpdate(ProgressStep... values)
	{
		showProgress(values);
	}

	@Override
	protected void onPostExecute(CalibrationResult result)
	{
		reportResult(result);
	}

	@Override
	protected CalibrationResult doInBackground(Void... params)
	{
		return calibrate(params);
	}

	protected CalibrationResult calibrate(Void... params)
	{
		log.debug("Starting..");

		if (!RingerApp.instance.appReady)
			throw new RuntimeException("can't calibrate, app not configured");

		RingerApp.instance.getPackageManager().getInstallerPackageName(RingerApp.instance.getPackageName());

		AudioManager audioManager = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);

		// save current state, allow ringer mode changes
		int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int originalMode = audioManager.getRingerMode();
		// The suppression flag is raised only while the task itself changes ringer mode, and
		// requestedRingerMode records the mode it asked for.
		if (originalMode != AudioManager.RINGER_MODE_NORMAL)
		{
			RingerModeChangeReceiver.ringerChangeSuppressed = true;
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			RingerModeChangeReceiver.requestedRingerMode = AudioManager.RINGER_MODE_NORMAL;
			RingerModeChangeReceiver.ringerChangeSuppressed = false;
		}

		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Undone during the restore below, which runs on success, error and cancellation alike.
		audioManager.setStreamSolo(AudioManager.STREAM_RING, true);
		// Registered before any measurement so an outside volume change on the measured stream
		// sets result.error and stops the remaining steps.
		registerVolumeReceiver();

		AudioHub.register(this);
		ReflectionGuard.check();

		IntensityWindow w = new IntensityWindow();

		// Steps end at 55, 70, 85 and 100 percent; the tone step must come first because it sets
		// lowNoise, the acceptance threshold for notification and ringtone, and maxNoise, used for
		// gain and warnings.
		if (result.error == null && !isCancelled())
		{
			log.debug("Sample tones");
			measureTones(audioManager, w, AudioManager.STREAM_RING, 55);
		}

		if (result.error == null && !isCancelled())
		{
			log.debug("Sample notification");
			measureNotification(audioManager, w, AudioManager.STREAM_RING, 70);
		}

		if (result.error == null && !isCancelled())
		{
			log.debug("Sample ringtone");
			measureRingtone(audioManager, w, AudioManager.STREAM_RING, 85);
		}

		if (result.error == null && !isCancelled())
		{
			log.debug("Sample vibrations");
			measureVibration(audioManager, w, 100);
		}

		// Unregistered before restoring the volume, so the restore below cannot be mistaken for an
		// outside change.
		unregisterVolumeReceiver();

		AudioHub.unregister(this);

		if ((result.error == null) && ! isCancelled())
		{
			// Example: maxNoise 80 and ringtoneLevel 70 differ by 10, more than 7, so the
			// ringtone-quiet warning is added.
			if (result.maxNoise - result.ringtoneLevel > 7)
				result.addWarning(RingerApp.instance.getString(StringRes.calibration_warning_ringtone_quiet));

			if (result.ringtoneLevel - result.notificationLevel > 15)
				result.addWarning(RingerApp.instance.getString(StringRes.calibration_warning_notification_quiet));

			if (result.maxNoise - result.vibrationLevel < 5)
				result.addWarning(RingerApp.instance.getString(StringRes.calibration_warning_vibrations_loud));

			progress.setStep(RingerApp.instance.getString(StringRes.calibration_step_done), 100);
			try { Thread.sleep(500); } catch (InterruptedException e) { /* do nothing */ }
		}

		// restore original state, prevent volume changed message
		RingerModeChangeReceiver.ringerChangeSuppressed = true;
		audioManager.setStreamSolo(AudioManager.STREAM_RING, false);
		if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != originalVolume)
		{
			// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change itself silent.
			audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		if (audioManager.getRingerMode() != originalMode)
		{
			audioManager.setRingerMode(originalMode);
		}
		// Records the mode actually in effect after the restore.
		RingerModeChangeReceiver.requestedRingerMode = audioManager.getRingerMode();
		RingerModeChangeReceiver.ringerChangeSuppressed = false;

		log.debug("Done.");
		return result;
	}

	/**
	 * Loops the default notification sound at maximum stream volume and accepts only buffers
	 * louder than result.lowNoise; failure adds a warning rather than an error, so later steps
	 * still run.
	 */
	private void measureNotification(AudioManager audioManager, IntensityWindow w, int streamType, int endPercent)
	{
		progress.setStep(RingerApp.instance.getString(StringRes.calibration_step_notification), endPercent);

		try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			SoundSource s = new SoundSource(RingerApp.instance, notification, streamType, result.lowNoise);
			int volume = audioManager.getStreamMaxVolume(streamType);
			if (playAndDetect(audioManager, w, volume, s, minSamples * 3, 0))
			{
				result.notificationLevel = w.avgSoundLevel;
				log.debug("default notification sound level: " + (int) result.notificationLevel);
			} else
				result.addWarning(RingerApp.instance.getString(StringRes.calibration_error_notification));

			s.release();
		} catch (Exception e)
		{
			log.logException("Error", e);
			result.addWarning(RingerApp.instance.getString(StringRes.calibration_error_notification));
		}
	}

	private void measureRingtone(AudioManager audioManager, IntensityWindow w, int streamType, int endPercent)
	{
		progress.setStep(RingerApp.instance.getString(StringRes.calibration_step_ringtone), endPercent);

		try
		{
			Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			SoundSource s = new SoundSource(RingerApp.instance, ringtone, streamType, result.lowNoise);
			int volume = audioManager.getStreamMaxVolume(streamType);
			if (playAndDetect(audioManager, w, volume, s, minSamples * 3, 0))
			{
				result.ringtoneLevel = w.avgSoundLevel;
				log.debug("default ringtone sound level: " + (int) result.ringtoneLevel);
				// Example: maxNoise 80 and ringtoneLevel 60 give sqrt(1.333) ≈ 1.155, and setGain
				// turns that into (int)(50 / 1.155) = 43.
				result.setGain((float) Math.sqrt(result.maxNoise / result.ringtoneLevel));
			} else
				result.addWarning(RingerApp.instance.getString(StringRes.calibration_error_ringtone));
			s.release();
		} catch (Exception e)
		{
			log.logException("Error", e);
			result.addWarning(RingerApp.instance.getString(StringRes.calibration_error_ringtone));
		}
	}

	/**
	 * First finds the frequency bins by playing the tone at maximum volume, then measures each
	 * chosen volume level and hands all entries to setMicData.
	 */
	private void measureTones(AudioManager audioManager, IntensityWindow w, int streamType, int endPercent)
	{
		int max = audioManager.getStreamMaxVolume(streamType);
		int maxLevels = Math.min(CalibrateTask.maxLevels, max);
		// Example: stream maximum 15 gives maxLevels 7 and steps 8, so with endPercent 55 the bin
		// step ends at 55 / 8 = 6.
		int steps = maxLevels + 1; // tone, levels
		CalibrationData data = new CalibrationData(maxLevels);

		try
		{
			progress.setStep(RingerApp.instance.getString(StringRes.calibration_step_detect_bins), 1 * endPercent / steps);
			ToneDetector toneDetector = new ToneDetector(streamType);
			toneDetector.startDetection();
			playAndDetect(audioManager, w, max, toneDetector, minSamples, 1000);
			// stopDetection, not playAndDetect's return value, decides whether bins were found.
			if (!toneDetector.stopDetection())
			{
				int loudDb = (int) w.avgSoundLevel;
				log.debug("Failed to identify tone in measured data. Try to measure silence.");
				// With stream type -1 no volume is set and every buffer counts, so this records
				// the level with nothing playing.
				playAndDetect(audioManager, w, 0, new SilenceSource(), minSamples, 1000);
				int silenceDb = (int) w.avgSoundLevel;
				// Example: loud 70 and silence 45 differ by 25, above 20, so detection switches to
				// resonating mode instead of failing.
				if (loudDb - silenceDb > 20)
				{
					log.debug("Silence is quieter than loud, let's give it a try: " + silenceDb + " v. "
							+ loudDb);
					toneDetector.setResonating(true);
				} else
				{
					log.debug("Quiet, but not quiet enough, fail: " + silenceDb + " v. " + loudDb);
					result.setError(RingerApp.instance.getString(StringRes.calibration_error_loud_enviroment));
				}
			}

			if (isCancelled() || result.error != null)
			{
				toneDetector.release();
				return;
			}

			log.debug("Volume levels to calibrate=" + maxLevels + " of " + max);

			for (int i = 0; i < maxLevels; i++)
			{
				// omit calibration below 1/maxLevels
				int volumeLevel = (int) Math.ceil((i + 1.0f) * max / maxLevels);
				int percent = VolumeScale.toPercent(streamType, volumeLevel);
				log.debug("calibrating volume level " + volumeLevel + "(" + percent + "%)");
				progress.setStep(RingerApp.instance.getString(StringRes.calibration_step_tone, volumeLevel), (i + 2)
						* endPercent / steps);
				// Only the first level waits 500 ms before buffers count; later levels wait 100
				// ms.
				if (playAndDetect(audioManager, w, volumeLevel, toneDetector, minSamples, i == 0 ? 500 : 100))
				{
					data.setEntry(i, percent, w);
				} else
				{
					data.setEntry(i, percent, null);
				}

				if (isCancelled() || result.error != null)
				{
					toneDetector.release();
					return;
				}
			}

			toneDetector.release();
		} catch (Exception e)
		{
			e.printStackTrace();
			result.setError(RingerApp.instance.getString(StringRes.calibration_error_tonegenerator));
			return;
		}

		int calibratedLevels = result.setMicData(data);
		// maxNoise is Double.MAX_VALUE when the loudest kept level isn't at 100 percent.
		if (calibratedLevels < 1 || result.maxNoise == Double.MAX_VALUE)
		{
			log.debug("not enough calibration levels or last level not at 100%");
			result.setError(RingerApp.instance.getString(StringRes.calibration_error_loud_enviroment));
		} else
		{
			log.debug("Calibration detected lowNoise as " + (int) result.lowNoise + ", maxNoise as "
					+ (int) result.maxNoise);
		}
	}

	/**
	 * Runs three vibration rounds with volume -1, so no stream volume is set, keeping the smaller
	 * of each round's average and the stored vibrationLevel.
	 */
	private void measureVibration(AudioManager audioManager, IntensityWindow w, int endPercent)
	{
		VibrationSource source = new VibrationSource();
		for (int i = 1; i <= 3; i++)
		{
			// With endPercent 100 the rounds end at 86, 93 and 100 percent.
			progress.setStep(RingerApp.instance.getString(StringRes.calibration_step_vibrator, i), endPercent - 20 + i
					* 20 / 3);
			if (playAndDetect(audioManager, w, -1, source, minSamples, i == 1 ? 100 : 0))
			{
				result.vibrationLevel = Math.min(w.avgSoundLevel, result.vibrationLevel);
			}

			if (isCancelled() || result.error != null)
			{
				source.release();
				return;
			}
		}

		log.debug("vibration sound level: " + (int) result.vibrationLevel);
		source.release();
	}

	/**
	 * Resets the window, sets the stream volume unless either value is -1, starts the source, then
	 * takes buffers until the deadline, detection, cancellation or an error. Example: delay 1000
	 * and waitMs 2000 give a 3 s window, and each accepted buffer under the target adds 500 ms.
	 */
	private boolean playAndDetect(AudioManager audioManager, IntensityWindow window, int volume, ToneSource toneSource,
			int samples, int delayMs)
	{
		window.reset();
		streamType = toneSource.getStreamType();
		// Set before setStreamVolume so the broadcast for this change matches what
		// VolumeChangeReceiver expects.
		currentVolume = volume;
		if (volume != -1 && streamType != -1)
		{
			audioManager.setStreamVolume(streamType, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		try
		{
			toneSource.start(volume);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		long start = SystemClock.elapsedRealtime() + delayMs;
		long deadline = start + waitMs;

		int tries = 0, count = 0;
		publishProgress(progress);

		// receive
		boolean detected = false;
		while (SystemClock.elapsedRealtime() < deadline && !detected && !isCancelled() && result.error == null)
		{
			long receiveTimestamp = SystemClock.elapsedRealtime();
			synchronized (lock)
			{
				if (!dataReady)
				{
					try
					{
						lock.wait();
					} catch (InterruptedException e)
					{
						log.debug("Waiting on audio data interrupted..");
						// An interrupt, as from cancel(true) in finish, ends the loop instead of
						// waiting further.
						break;
					}
				}
				dataReady = false;
			}

			tries++;

			// The first buffer and any arriving before start, now plus delayMs, are discarded.
			if (tries == 1 || start > receiveTimestamp)
			{
				// didn't receive tone yet, try again
				AudioHub.reportConsumed(bufferIndex, this);
				continue;
			}

			double soundLevel = AudioBuffers.soundLevels[bufferIndex];

			if (!toneSource.isSignalAbove(bufferIndex))
			{
				AudioHub.reportConsumed(bufferIndex, this);
				continue;
			}

			// Published before count increases, so 7 of 14 accepted buffers shows fraction 0.5.
			publishProgress(progress.setFraction((float) count / samples));

			window.accumulate(AudioBuffers.maxIntensities[bufferIndex], soundLevel);

			if (++count >= samples)
			{
				detected = true;
			} else
			{
				deadline += gapMs;
			}
			AudioHub.reportConsumed(bufferIndex, this);
		}

		// The source is stopped whether or not the tone was detected, but finishWindow runs only
		// on detection.
		toneSource.stop();
		if (detected)
		{
			window.finishWindow();
		}

		log.debug("Calibration result (volume level " + volume + "): "
				+ (detected ? window.toString() : "undetected") + " counts:" + count + "/"
				+ samples + "/" + tries);

		return detected;
	}

	protected void showProgress(ProgressStep... values)
	{
		CalibrationProgressListener l = ServiceLocator.get(CalibrationProgressListener.class);
		// Only the first published value is forwarded.
		l.onCalibrationProgress(values[0]);
	}

	protected void reportResult(CalibrationResult result)
	{
		CalibrationProgressListener l = ServiceLocator.get(CalibrationProgressListener.class);
		l.onCalibrationFinished(result);
		unregisterFromBus();
		log.debug("DONE.");
		// Status 1 for success and -1 for error; onCancelled passes 0.
		releaseSession((result != null && result.error != null) ? -1 : 1);
	}

	@Override
	protected void onCancelled()
	{
		ServiceLocator.get(CalibrationProgressListener.class).onCalibrationCancelled();
		unregisterFromBus();
		log.debug("CANCELLED.");
		releaseSession(0);
	}

	/**
	 * Stores the status in the entry's ringerVolume with the CALIBRATION event type; nulling
	 * session keeps a second call from dispatching again.
	 */
	private void releaseSession(int status)
	{
		if (session != null)
		{
			CallLogEntry entry = session.getEntry();
			if (entry != null)
			{
				entry.ringerVolume = status;
				entry.eventType = EventType.CALIBRATION;
			}
			RingerLog.dispatch(session);
			session = null;
		}
	}

	private void registerVolumeReceiver()
	{
		if (volumeReceiver == null)
		{
			volumeReceiver = new VolumeChangeReceiver(this);
		}
		IntentFilter filter = new IntentFilter(VolumeIntents.VOLUME_CHANGED_ACTION);
		RingerApp.instance.registerReceiver(volumeReceiver, filter);
	}

	final void unregisterVolumeReceiver()
	{
		BroadcastReceiver v = volumeReceiver;
		if (v != null)
		{
			// Cleared before unregistering, so the second of the calls from calibrate and
			// VolumeChangeReceiver does nothing.
			volumeReceiver = null;
			RingerApp.instance.unregisterReceiver(v);
		}
	}

	// CancellableTask
	@Override
	public void finish()
	{
		// Interrupts the background thread, which breaks the wait in playAndDetect.
		cancel(true);
	}

	private void unregisterFromBus()
	{
		ServiceLocator.unregister(this);
	}

	// BufferConsumer
	@Override
	public Object getLock()
	{
		return lock;
	}

	@Override
	public boolean hasPendingData()
	{
		return true;
	}

	@Override
	public void setActiveBuffer(int bufferIndex)
	{
		this.bufferIndex = bufferIndex;
	}

	@Override
	public void setConsuming(boolean consuming)
	{
		dataReady = consuming;
	}
}
