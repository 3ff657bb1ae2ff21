/*
 * Tracks two independent flags, one for a UI session and one for a service session, each set by
 * its start method and cleared by its finish method under the object's lock. Finishing either
 * session calls endSessionIfIdle, which terminates the AudioHub session only when both flags are
 * clear and then checks that no sensors remain active. Settings are committed on every finish
 * call, whether or not the session ended.
 */
package com.dortavan.intelliring;

import com.dortavan.common.Preconditions;

import unnamed.AudioHub;
import unnamed.BaseSensorMonitor;

public class SessionManager {

	private static final IntelliLogger log = new IntelliLogger("SessionTerminator");
		
	/**
	 * Writes happen under the lock; volatile lets stateTag and other readers see the latest
	 * values.
	 */
	private volatile boolean uiSessionActive = false;
	private volatile boolean serviceSessionActive = false;
	
	public void startUiSession() {
		synchronized(this) {
			uiSessionActive = true;
			logState("start UI session");
		}
	}
	
	public void startServiceSession() {
		synchronized(this) {
			serviceSessionActive = true;
			logState("start service session");				
		}		
	}
	
	public void finishUiSession() {
		synchronized(this) {
			uiSessionActive = false;
			logState("finish UI session");				
			endSessionIfIdle();
		}		
	}
	
	public void finishServiceSession() {
		synchronized(this) {
			serviceSessionActive = false;
			logState("finish service session");		
			endSessionIfIdle();
		}		
	}
	
	/**
	 * Runs inside the caller's synchronized block, so both flags are read consistently.
	 */
	private void endSessionIfIdle() {
		if (!uiSessionActive && !serviceSessionActive) {
			AudioHub.terminateSession();
			// Checked after terminateSession, so terminating the session must leave every sensor
			// stopped.
			Preconditions.checkTrue(BaseSensorMonitor.noActiveSensors());
		}
        RingerApp.instance.commitSettings();
	}
	
	private void logState(String event) {
		log.debug(stateTag()+ event);		
	}
	
	private String stateTag() {
		// For example, UI active with no service session gives "[UI:1,Service:0] ".
		return "[UI:"+(uiSessionActive ? "1" : "0") + ",Service:"+(serviceSessionActive ? "1" : "0") + "] ";
	}
	
}
