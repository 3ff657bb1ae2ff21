/*
 * Listens for phone-state broadcasts and forwards ringing (with the incoming number), off-hook and
 * idle transitions to PhoneCallInterceptor, whose active and inCall flags the notification service
 * checks. Broadcasts are handled only while the app is enabled, isFreeVersion returns true and the
 * app is ready; otherwise the reason is logged.
 */
package com.dortavan.intelliring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Implements phone broadcast receiver so we know incoming call state.
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver
{

	private static final IntelliLogger log = new IntelliLogger(
			"PhoneStateBroadcastReceiver");

	@Override
	public void onReceive(final Context ctx,
			final Intent intent)
	{
		log.debug("BCast received.");
		if (RingerApp.instance.isAppEnabled()
				&& RingerApp.instance.isFreeVersion()
				&& RingerApp.instance.appReady)
		{
			// check if incoming call
			final String state = intent.getExtras().getString(
					TelephonyManager.EXTRA_STATE);

			// Comparing on the constant makes a missing state match no branch, so the broadcast is
			// ignored.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
			{
				// incoming phone call
				final Object incomingNumber = intent.getExtras().get(
						TelephonyManager.EXTRA_INCOMING_NUMBER);
				log.debug("new incoming phone call");
				// The number extra may be absent, in which case null is passed on.
				PhoneCallInterceptor.onIncomingCall((String) incomingNumber);
			}
			else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			{
				// call picked up
				log.debug("phone offhook");
				PhoneCallInterceptor.onCallStarted();
			}
			else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			{
				// end of phone call
				log.debug("phone idle");
				PhoneCallInterceptor.onCallEnded();
			}
		}
		else
			log.debug("Finishing: "
					+ (!RingerApp.instance.isAppEnabled() ? "app is disabled."
							: "")
					+ (!RingerApp.instance.isFreeVersion() ? "app is disabled permanently."
							: ""));
	}
}
