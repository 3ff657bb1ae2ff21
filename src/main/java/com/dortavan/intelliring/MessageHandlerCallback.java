/*
 * Dispatches Handler messages by their what code: 1 stops sensors with no volume, 2 to 4 deliver a
 * sensor reading to its monitor, 5 passes arg1 to the IndexListener, 6 switches to the default
 * ringtone, and 7 polls the screen state until it is on before flushing sensors. Any other code
 * returns false so the Handler treats it as unhandled.
 */
package com.dortavan.intelliring;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Pair;

import unnamed.BaseSensorMonitor;
import unnamed.IndexListener;
import unnamed.SensorReading;
import unnamed.ServiceLocator;
import unnamed.VolumeController;

/*package*/ class MessageHandlerCallback implements Handler.Callback {
	
	MessageHandlerCallback(RingerApp app) {
		this.app = app;
	}
	final RingerApp app;
	
	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		switch(msg.what) {
			case 1: {
				VolumeController.getInstance().stopSensors(VolumeController.NO_VOLUME);
				handled = true;
				break;
			}
			case 2:
            case 3:
            case 4: {
                // msg.obj must be a Pair of monitor and reading; the cast is unchecked, so any
                // other payload fails with a ClassCastException once first or second is used.
                Pair<BaseSensorMonitor,SensorReading> data = (Pair<BaseSensorMonitor,SensorReading>)msg.obj;                        
                data.first.onReading(data.second,true);
				handled = true;
				break;
            }
			case 5: {
				((IndexListener) ServiceLocator.get(IndexListener.class)).onIndex(msg.arg1);
				handled = true;
				break;
			}
			case 6: {
				PhoneCallInterceptor.useDefaultRingtone();																
				handled = true;
				break;
			}
			case 7: {
				// Clearing pending code-7 messages first keeps a single poll loop alive even if
				// several were posted.
				app.handler.removeMessages(7);
				PowerManager pm = (PowerManager) RingerApp.instance.getSystemService(Context.POWER_SERVICE);
				if (pm.isScreenOn()) {
					RingerApp.log.debug("Display ON, unpausing sensors");
					BaseSensorMonitor.postFlush();				
				}
				else {
					// screen still off: check again shortly
					RingerApp.log.debug("Display OFF, next check");
					// Re-posts itself every 100 ms for as long as the screen stays off.
					app.handler.sendEmptyMessageDelayed(7, 100);				
				}
				handled = true;
				break;
			}
		}
		return handled;
	}
}
