/*
 * Fails calibration when a volume broadcast for the measured stream reports a value other than the
 * one the task last set. playAndDetect updates streamType and currentVolume before each
 * setStreamVolume, so the task's own changes match. A mismatch sets result.error, which ends the
 * current wait loop and skips later steps, and the receiver unregisters so only one error is
 * raised.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;
import com.dortavan.intelliring.VolumeIntents;

class VolumeChangeReceiver extends BroadcastReceiver
{
	final CalibrateTask calibrator;

	VolumeChangeReceiver(CalibrateTask calibrateTask)
	{
		this.calibrator = calibrateTask;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action.equals(VolumeIntents.VOLUME_CHANGED_ACTION))
		{
			CalibrateTask.log.debug("volumeChangedReceiver: volume changed");
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// compare expected volume to current
				if (extras.getInt(VolumeIntents.EXTRA_VOLUME_TYPE) == calibrator.streamType)
				{
					if (extras.getInt(VolumeIntents.EXTRA_VOLUME_VALUE) != calibrator.currentVolume)
					{
						CalibrateTask.log.debug("volume changed during calibration... can't work like this.");
						calibrator.result.setError(RingerApp.instance
								.getString(StringRes.calibrating_volume_changed_error));
						calibrator.unregisterVolumeReceiver();
					}
				}
			}
		}
	}
}
