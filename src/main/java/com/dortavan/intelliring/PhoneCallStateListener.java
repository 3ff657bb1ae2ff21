/*
 * Reports telephony call state to the app. setListening registers or unregisters one lazily
 * created listener with TelephonyManager and seeds the static callState from the current state, so
 * a callback that repeats that state is dropped. onCallStateChanged ignores events while the app
 * is disabled, not the free version, or not ready. Accepted changes are mapped so that idle,
 * ringing and off-hook call PhoneCallInterceptor's ended, incoming and started handlers.
 */
package com.dortavan.intelliring;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A single shared instance forwards call state changes to PhoneCallInterceptor, and only real
 * changes get through.
 */
public class PhoneCallStateListener extends PhoneStateListener {

	private static final IntelliLogger log = new IntelliLogger("RingerPhoneStateListener");
	/**
	 * Last state accepted, shared by every call; each new state is compared against it to drop
	 * repeats.
	 */
	private static int callState = TelephonyManager.CALL_STATE_IDLE;

	private static PhoneCallStateListener instance;
	
	
	static void setListening(boolean listen) {
		if (listen) {		
			
			if (instance == null) {
				instance = new PhoneCallStateListener();
			}
			TelephonyManager tman = (TelephonyManager) RingerApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
			// Seeding here means a listener registered during a call does not report that call
			// again as a change.
			callState = tman.getCallState();
			tman.listen(instance, PhoneStateListener.LISTEN_CALL_STATE);
			
		}
		else {
			// With no instance ever created, unregistering does nothing.
			if (instance != null) {
				((TelephonyManager) RingerApp.instance.getSystemService(Context.TELEPHONY_SERVICE)).listen(instance, PhoneStateListener.LISTEN_NONE);
			}
		}
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Events rejected here do not update callState, so the first event accepted afterwards is
		// compared against the state from before the gap.
		if (!RingerApp.instance.isAppEnabled() || !RingerApp.instance.isFreeVersion() || !RingerApp.instance.appReady) {
			log.debug("Finishing: "+
					(!RingerApp.instance.isAppEnabled() ? " app is disabled." : "")+				
					(!RingerApp.instance.isFreeVersion() ? "app is disabled permanently." : ""));
			return;
		}
		// For example, RINGING after IDLE passes and is stored; a second RINGING returns at once.
		if (callState != state) {
			callState = state;
		}
		else {
			return;
		}
		switch(state) {
			case TelephonyManager.CALL_STATE_IDLE:
				log.debug("phone idle");
				PhoneCallInterceptor.onCallEnded();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				log.debug("new incoming phone call");
				PhoneCallInterceptor.onIncomingCall(incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				log.debug("phone offhook");
				PhoneCallInterceptor.onCallStarted();								
				break;
			default: 
				log.debug("unhandled phone state change:"+state);
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
	
	private PhoneCallStateListener() {
	}
	
}
