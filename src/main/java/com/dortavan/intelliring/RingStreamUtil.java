/*
 * Saves the ring stream volume once and later restores it together with a matching ringer mode. A
 * savedRingVolume of -1 means nothing is saved. Saving only records a value when the slot is
 * empty, so repeated saves keep the first value, and restoring clears the slot back to -1. Both
 * methods accept a null AudioManager and then fetch the system one.
 */
package com.dortavan.intelliring;

import android.content.Context;
import android.media.AudioManager;

import unnamed.SilentModeMonitor;

public class RingStreamUtil {

	
	private static final IntelliLogger log = new IntelliLogger("RingStreamUtil");
	
	/**
	 * Real stream volumes are 0 or more, so -1 cannot collide with a saved value.
	 */
	private static int savedRingVolume = -1;	
	
	public static void saveRingStreamVolume(AudioManager audioManager) {
		// For example, a save at volume 5 followed by a save at 2 leaves 5 stored until the next
		// restore.
		if (savedRingVolume == -1) {
			int volume = (audioManager == null ? (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE) : audioManager).getStreamVolume(AudioManager.STREAM_RING);
			log.debug("save current ringer volume="+volume);
			savedRingVolume = volume;
		}
	}
	
	public static void restoreRingStreamVolume(AudioManager audioManager) {
		if (savedRingVolume == -1) {
			log.debug("restore: no value saved");
		}
		else {			
			// The flag stays true across every volume and mode change below and is cleared only
			// after requestedRingerMode records the resulting mode.
			RingerModeChangeReceiver.ringerChangeSuppressed = true;

			final AudioManager am = audioManager == null ? (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE) : audioManager;
			
			// ---- set ring volume ----			
			int currentRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
			if (currentRingVolume != savedRingVolume) {
                log.debug("restoreRingStreamVolume: restoring ringer volume to "+savedRingVolume);
                // Flags 0 passes no AudioManager flags, so no volume panel is shown and no sound
                // plays.
                am.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);			
		    }
			else
			{
				log.debug("restoreRingStreamVolume: volume already correctly set at "+savedRingVolume);
			}
			
			// ----  set ring mode correctly for ring volume -----
			int currentRingMode = am.getRingerMode();
		    // A saved volume of 0 leaves the current mode alone, so silent or vibrate stays as it
		    // is. SilentModeMonitor is told about the change directly.
		    if (currentRingMode != AudioManager.RINGER_MODE_NORMAL && savedRingVolume != 0) {
                log.debug("restoreRingStreamVolume: setting ringerMode to normal");
        		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        		SilentModeMonitor.getInstance().onRingerModeChanged(AudioManager.RINGER_MODE_NORMAL);
		    }
		    else {
                log.debug("restoreRingStreamVolume: ringerMode already correct="+am.getRingerMode()+" for volume "+savedRingVolume);		    	
		    }

			// Records the mode left in place, whether or not it was changed above.
			RingerModeChangeReceiver.requestedRingerMode = am.getRingerMode();
			RingerModeChangeReceiver.ringerChangeSuppressed = false;
			
			// Clearing the slot lets the next save capture a fresh volume instead of being
			// skipped.
			savedRingVolume = -1;
		}
	}
	
}
