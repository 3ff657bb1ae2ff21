/*
 * Decides, for each registered RingerController, which reason, stream and volume to apply, based
 * on sensor readings and app settings. Callbacks registered while the service is not running are
 * queued, and the first one starts VolumeSetterService; startPending later replays them into the
 * pending list, which interceptor callbacks may enter directly. Each stored sensor change reaches
 * evaluateCallbacks through the two listeners. It runs a priority chain for each pending callback,
 * drops finished ones and narrows the running sensors to what the rest still need. The last result
 * is cached with a timestamp so a new callback can be answered at once.
 */
package unnamed;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.VolumeSetterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VolumeController{


	private static VolumeController instance;

	private static final IntelliLogger log = new IntelliLogger("VDL");


	/**
	 * Creates new VolumeController with its sensor holders.
	 */
	public VolumeController(){
		super();
		// Field initializers run before this constructor body, so each holder receives a non-null
		// listener.
		dockSensor = new SensorHolder(this,DockMonitor.getInstance(),booleanListener);
		orientationSensor = new SensorHolder(this,OrientationMonitor.getInstance(),integerListener);
		headsetSensor = new SensorHolder(this,HeadsetMonitor.getInstance(),booleanListener);
		cableSensor = new SensorHolder(this,PowerPlugMonitor.getInstance(),booleanListener);
		flatSensor = new SensorHolder(this,LowLightMonitor.getInstance(),booleanListener);
		presentSensor = new SensorHolder(this,UserPresenceMonitor.getInstance(),booleanListener);
		silentSensor = new SensorHolder(this,SilentModeMonitor.getInstance(),booleanListener);
		// Only the ambient holder uses the AmbientSensor subclass, whose change test also looks at
		// lastStream and hasOverride.
		ambientSensor = new AmbientSensor(this,AmbientVolumeMonitor.getInstance(),integerListener);
	}


	public static VolumeController getInstance(){
		if(instance==null){
			instance=new VolumeController();
		}

		return instance;
	}


	/**
	 * Bits of a sensor mask. callback.getSensorFlags() is used as such a mask: OR-ed in
	 * evaluateCallbacks and passed to initSensors. E.g. FLAG_HEADSET|FLAG_CABLE = 2|4 = 6 starts
	 * only the headset and cable holders.
	 */
	public static int FLAG_NONE = 0;
	public static int FLAG_ON_TABLE = 1;
	public static int FLAG_HEADSET = 1 << 1;
	public static int FLAG_CABLE = 1 << 2;
	public static int FLAG_DOCKED = 1 << 3;
	public static int FLAG_USER_PRESENT = 1 << 4;
	public static int FLAG_PROXIMITY = 1 << 5;
	public static int FLAG_FLAT = 1 << 6;
	public static int FLAG_AMBIENT = 1 << 7;
	// FLAG_ALL has all eight bits set; FLAG_NO_VOLUME, like FLAG_NONE, has none.
	public static int FLAG_ALL = 0xFF;
	public static int FLAG_NO_VOLUME = FLAG_NONE;


	/**
	 * Passed to stopSensors as a mask: -1 has every bit set, so no holder stops unless the pending
	 * list is empty.
	 */
	public static int NO_VOLUME = -1;

	/**
	 * Callbacks currently being evaluated, in registration order; each one has an entry in
	 * callbackOptions.
	 */
	private ArrayList pendingCallbacks= new ArrayList(2);
	/**
	 * PendingCallback entries held until startPending runs.
	 */
	private ArrayList waitingCallbacks = new ArrayList(2);
	/**
	 * Maps each pending callback to its CallbackOptions; removeCallback deletes the entry.
	 */
	private Map callbackOptions = new HashMap(2);

	/**
	 * Counts pending callbacks registered with interceptor false; when such a removal brings it to
	 * 0, the service is stopped.
	 */
	private int interceptorCount=0;

	private final MonitorListener booleanListener = new BooleanSensorListener(this);

	private final MonitorListener integerListener= new IntegerSensorListener(this);

	final SensorHolder dockSensor;

	final SensorHolder orientationSensor;

	final SensorHolder headsetSensor;

	final SensorHolder cableSensor;

	final SensorHolder flatSensor;

	final SensorHolder presentSensor;

	final SensorHolder silentSensor;

	final SensorHolder ambientSensor;

	//caches.

	private long lastReasonTime;
	/**
	 * Last result chosen by cacheAndNotify, whether or not the callback accepted it;
	 * useCachedValue replays it within its age limit.
	 */
	private Determinator lastReason;
	private int lastVolume;
	/**
	 * Package-visible because AmbientSensor reads it to decide whether ambient changes matter.
	 */
	BeepType lastStream;

	/**
	 * Set whenever a callback enters the pending list; while it is set, AmbientSensor accepts
	 * every ambient change.
	 */
	boolean hasOverride;




	/**
	 * Set in startPending and cleared when the last counted callback is removed; while it is
	 * false, non-interceptor callbacks are queued instead of evaluated.
	 */
	private boolean serviceStarted;


	public void registerCallback(RingerController callback, boolean interceptor){
		// Each registration gets fresh options, so results from an earlier registration of the
		// same callback are not carried over.
		addCallback(callback,new CallbackOptions(this,interceptor));
	}

	private void addCallback(RingerController callback,  CallbackOptions options){
		// A callback that is already pending is ignored, so registering it twice adds neither it
		// nor its options again.
		if(!pendingCallbacks.contains(callback)){
			logWithStatus("registerCallback "+callback.getClass().getSimpleName());

			//first try to resolve if possible.
			boolean resolved=applyOverride(callback,options) || useCachedValue(callback,options);


			// A resolved callback is still kept when options.finished stays false, for example
			// when it accepts the reason as active but isDeterminatorEnabled returns false for it.
			if(!resolved || !options.finished){

				if(options.interceptor || serviceStarted){


					// Sensors are re-read only for the first pending callback; evaluateCallbacks
					// starts any extra sensors that later callbacks need.
					if(hasNoCallbacks()){
						//re-init all sensors.
						initSensors(callback.getSensorFlags());
					}

					this.hasOverride=true;

					if(!options.interceptor){
						// Counts only non-interceptor callbacks, matching the decrement in
						// removeCallback.
						interceptorCount++;
					}

					this.pendingCallbacks.add(callback);
					this.callbackOptions.put(callback,options);
					evaluateCallbacks();
				}
				else{
					//queue the callback until the service is started.
					boolean firstCallback=waitingCallbacks.isEmpty();
					waitingCallbacks.add(new PendingCallback(this,callback,options));
					// Only the first queued callback starts the service; later ones just wait for
					// startPending.
					if(firstCallback){
						logWithStatus("first callback, starting service");

						//we start service on first observer.
						RingerApp.instance.startService(new Intent(RingerApp.instance,VolumeSetterService.class));
					}
				}
			}
			else{
				//success, callback satisfied.
				callback.clear();

			}
		}
	}



	public boolean unregisterCallback(RingerController callback){
		// Only pending callbacks are found here; one still waiting in waitingCallbacks returns
		// false and stays queued.
		boolean removed=pendingCallbacks.remove(callback);
		if(removed){
			removeCallback(callback,(CallbackOptions)callbackOptions.get(callback));
		}

		return removed;
	}

	private void removeCallback(RingerController callback, CallbackOptions options){

		logWithStatus("unregisterInterceptorCallback "+callback.getClass().getSimpleName());

		// Removing what-1 messages cancels a delayed stop check; NO_VOLUME stops every holder only
		// if the pending list is already empty.
		if(!options.interceptor){
			//remove sensors
			RingerApp.instance.handler.removeMessages(1);
			stopSensors(NO_VOLUME);
			interceptorCount--;
		}
		else{
			// Interceptor removals stop sensors later: a check is posted two seconds ahead if
			// nothing is pending.
			scheduleStopCheck();
		}

		//clear properties
		callback.clear();
		this.callbackOptions.remove(callback);


		//stop service when the counted callbacks are gone.
		if(interceptorCount==0 && !options.interceptor){
			// Example: when the only counted callback finishes, the counter drops from 1 to 0 and
			// the service stops; a finishing interceptor leaves the service state unchanged.
			logWithStatus("last interceptor callback, stopping service");

			serviceStarted=false;

			RingerApp.instance.stopService(new Intent(RingerApp.instance,VolumeSetterService.class));

		}
		else {
			logWithStatus("callbacks on list: " + pendingCallbacks.size());
		}



	}



	/**
	 * Reads the current sensor values and starts the sensors given by the flags.
	 *
	 * @param flags sensors to start
	 */
	private void initSensors(int flags){
		// Cancels any delayed stop check so it cannot unregister the sensors that are about to be
		// started.
		RingerApp.instance.handler.removeMessages(1);

		//retrieve all values immediately
		dockSensor.value=(Boolean)dockSensor.source.computeValue();

		// Orientation and ambient start empty, and the rules treat them as unknown until a reading
		// is stored.
		orientationSensor.value=null;
		headsetSensor.value=(Boolean)headsetSensor.source.computeValue();
		cableSensor.value=(Boolean)cableSensor.source.computeValue();

		Boolean flat= (Boolean) flatSensor.source.computeValue();
		// A null reading leaves the flat holder empty and triggers a notifyCurrent request below.
		if(flat!=null){
			flatSensor.value= flat;
		}
		else {
			flatSensor.value=null;
		}
		presentSensor.value=(Boolean)presentSensor.source.computeValue();

		silentSensor.value=(Boolean)silentSensor.source.computeValue();

		ambientSensor.value=null;

		//initial notifications
		orientationSensor.source.notifyCurrent();
		if(flat==null)
			flatSensor.source.notifyCurrent();


		ambientSensor.source.notifyCurrent();

		logWithStatus("init sensors");

		//TODO do we need to re-take decision here?

		startSensors(flags);
	}




	

	/**
	 * Called after every stored sensor change and on refresh; it does nothing while the pending
	 * list is empty.
	 */
	final void evaluateCallbacks(){
		logWithStatus("# start evaluate");

		if(!pendingCallbacks.isEmpty()){


			int sensorFlags= FLAG_NONE;

			for(Iterator ii=pendingCallbacks.iterator(); ii.hasNext();){
				RingerController callback=(RingerController)ii.next();


				CallbackOptions options=(CallbackOptions)this.callbackOptions.get(callback);
				//attempt to set volume
				applyCallbackRules(callback,options);

				//if success, remove callback and clean up
				if(options.finished){
					// Removing through the iterator before removeCallback lets hasNoCallbacks see
					// the shorter list when this was the last callback.
					ii.remove();
					removeCallback(callback,options);
				}
				else{
					//collect the sensors still needed by unfinished callbacks.
					sensorFlags|=callback.getSensorFlags();
				}


			}

			// Example: callbacks want 6 (headset and cable) and 64 (flat). If the first finishes,
			// sensorFlags is 64, so every holder except flat stops, and flat is started if it was
			// not running.
			stopSensors(sensorFlags);

			//start the sensors that are still needed.
			startSensors(sensorFlags);
		}
	}


	/**
	 * FLAG_ON_TABLE starts silentSensor and FLAG_PROXIMITY starts orientationSensor. The ambient holder
	 * starts only when ambient mode is enabled in the app.
	 */
	private void startSensors(int sensorFlags){
		if(sensorFlags!= FLAG_NONE){
			//start sensors


			if(RingerApp.instance.isAmbientEnabled() && (FLAG_AMBIENT&sensorFlags) !=0 ){
				// startListening returns early for an active holder, so calling this on every
				// evaluation adds no duplicate listeners.
				ambientSensor.startListening();
			}

			if((FLAG_ON_TABLE&sensorFlags) !=0){
				silentSensor.startListening();
			}

			if((FLAG_HEADSET&sensorFlags) !=0){
				headsetSensor.startListening();
			}

			if((FLAG_CABLE&sensorFlags) !=0){
				cableSensor.startListening();
			}

			if((FLAG_DOCKED&sensorFlags) !=0){
				dockSensor.startListening();
			}

			if((FLAG_USER_PRESENT&sensorFlags) !=0){
				presentSensor.startListening();
			}

			if((FLAG_PROXIMITY&sensorFlags) !=0){
				orientationSensor.startListening();
			}

			if((FLAG_FLAT&sensorFlags) !=0){
				flatSensor.startListening();
			}

		}
	}




	/**
	 * Tries reasons in priority order and returns at the first one the callback accepts, or where
	 * it must wait for a reading. If nothing applies, the options stay unchanged and the callback
	 * remains pending.
	 */
	private void applyCallbackRules(RingerController callback, CallbackOptions options){




		//apply override from settings - first since it is absolute.
		if(!applyOverride(callback, options)){


			//out of pocket/cable uncovered -maximum priority
			if(options.reason!=null){
				// An earlier covered or in-pocket result is revisited first. With no flat reading
				// the chain waits, and a false reading switches to the uncovered reason at minimum
				// volume; if the callback rejects that, the chain below continues.
				switch (options.reason){
					case FLAT_COVERED:{
						//false means uncovered.
						if(!flatSensor.hasValue() || (!(Boolean)flatSensor.value && cacheAndNotify(callback, options,Determinator.FLAT_UNCOVERED,BeepType.MIN_VOLUME, RingerApp.instance.getVolMin()))){
							return;
						}
						break;
					}
					case IN_POCKET:{
						//false means uncovered.
						if(!flatSensor.hasValue() || (!(Boolean)flatSensor.value && cacheAndNotify(callback, options,Determinator.OUT_OF_POCKET,BeepType.MIN_VOLUME, RingerApp.instance.getVolMin()))){
							return;
						}
						break;
					}

				}
			}


			//silent
			Boolean silent=(Boolean)silentSensor.value;

			// A true value from silentSensor means silent mode: SYSTEM stream at volume 0.
			if(silent!=null && silent && cacheAndNotify(callback, options,Determinator.PHONE_IN_SILENT_MODE,BeepType.SYSTEM,0)){
				return;
			}
			//headset
			else if((Boolean)headsetSensor.value && cacheAndNotify(callback,options,Determinator.PLUGGED_HEADSET,BeepType.MIN_VOLUME, RingerApp.instance.getVolMin())){

				return;
			}
			//unstable - wait for orientation, beep when face down
			else if(RingerApp.instance.isMeetingBeepModeEnabled() && (!orientationSensor.hasValue() || (((Integer)orientationSensor.value)==1 && notifyFaceDown(callback,options)))){
				// In meeting beep mode an unknown orientation ends the chain here so later rules
				// wait for it, and face down (1) beeps.
				return;
			}
			//cable
			else if((Boolean)cableSensor.value && notifyForReason(callback,options,Determinator.PLUGGED_CABLE)){
				// Like headset, the cable, dock and present readings are unboxed directly and rely
				// on initSensors having read them.
				return;
			}
			//dock
			else if((Boolean)dockSensor.value && notifyForReason(callback,options,Determinator.DOCKED)){
				return;
			}
			//present
			else if((Boolean)presentSensor.value && notifyForReason(callback,options,Determinator.USER_PRESENT)){
				return;
			}
			//and (if ready) orientations.
			else if(orientationSensor.hasValue()){

				// Orientation 0 counts as face up and 1 as face down; any other value goes
				// straight to the flat checks.
				boolean faceUp=((Integer)orientationSensor.value)==0;
				boolean faceDown=((Integer)orientationSensor.value)==1;


				if(faceUp || faceDown){

					Determinator reason=Determinator.ON_TABLE;

					if(faceUp) {

						// Face up needs the flat reading to choose between FLAT_COVERED (true) and
						// ON_TABLE (false); face down always uses ON_TABLE.
						if(!flatSensor.hasValue()){
							//wait till we have other sensors.
							return;
						}
						else {
							if ((Boolean) flatSensor.value) {
								reason = Determinator.FLAT_COVERED;
							}
						}
					}

					if(reason!=null) {
						if (notifyForReason(callback, options, reason)) {
							return;
						}
					}
				}

				// Reached when orientation gave no accepted result. A true flat reading means
				// IN_POCKET at maximum volume; otherwise, or if that is rejected, OTHERWISE is
				// tried.
				if(flatSensor.hasValue()){
					if((Boolean)flatSensor.value && cacheAndNotify(callback,options,Determinator.IN_POCKET,BeepType.MAX_VOLUME, RingerApp.instance.getVolMax())){
						return;
					}

					//out of pocket anyway
					notifyForReason(callback, options, Determinator.OTHERWISE);

				}

			}
		}
	}

	private boolean notifyFaceDown(RingerController callback, CallbackOptions options){
		// Face down rings on the BEEP stream at the app's beep volume.
		return cacheAndNotify(callback,options,Determinator.FACE_DOWN,BeepType.BEEP, RingerApp.instance.getVolBeep());
	}


	private boolean notifyForReason(RingerController callback, CallbackOptions options, Determinator reason){
		// With ambient mode on but no ambient reading yet, nothing is notified; returning
		// isDeterminatorActive ends the chain at an active reason so it waits for the reading.
		if(RingerApp.instance.isAmbientEnabled()){
			if(ambientSensor.hasValue()) {
				return cacheAndNotify(callback, options, reason, BeepType.AMBIENT, (Integer) ambientSensor.value);
			}
			else{
				return callback.isDeterminatorActive(reason);
			}
		}
		else{
			return cacheAndNotify(callback,options,reason,BeepType.MIN_VOLUME,RingerApp.instance.getVolMin());
		}
	}

	private boolean notifyIfChanged(RingerController callback, CallbackOptions options, Determinator reason, BeepType stream, int volume){
		//an unchanged result counts as accepted.
		boolean notified=true;


		// Any difference in reason, stream or volume, or an unset reason or stream, counts as a
		// change; an identical result returns true without calling setRinger again.
		if(options.reason == null || (options.reason!=reason) || options.stream==null || (options.stream != stream) || (options.volume!=volume)){
			if(callback.isDeterminatorActive(reason)){
				options.reason=reason;
				options.stream=stream;
				options.volume=volume;
				log.debug("NOTIFY WITH RESULT: "+reason+", "+stream+" "+volume);
				callback.setRinger(reason,stream,volume);

				// A callback can accept a reason without finishing; it then stays pending and
				// receives later changes.
				if(callback.isDeterminatorEnabled(reason)){
					options.finished=true;
				}


			}
			else{
				notified=false;
			}
		}

		return notified;

	}

	private boolean cacheAndNotify(RingerController callback, CallbackOptions options, Determinator reason, BeepType stream, int volume){
		// The cache is written before the callback decides, so a rejected result is still replayed
		// to the next new callback.
		this.lastReasonTime=SystemClock.elapsedRealtime();
		this.lastReason=reason;
		this.lastStream=stream;
		this.lastVolume=volume;

		return notifyIfChanged(callback,options,reason,stream,volume);

	}


	private void scheduleStopCheck(){
		// Posted only when nothing is pending; initSensors and counted removals cancel the what-1
		// message.
		if(hasNoCallbacks()){
			Message tryTurnOff=RingerApp.instance.handler.obtainMessage(1);
			RingerApp.instance.handler.sendMessageDelayed(tryTurnOff,2000L);
		}
	}


	public void stopSensors(int remaining){

		if(hasNoCallbacks()){
			// An empty pending list overrides the mask, so every holder is stopped.
			remaining= FLAG_NONE;
		}

		if(remaining== FLAG_NONE){
			logWithStatus("UNREGISTERING ALL SENSORS.");
		}

		// Each holder stops when its bit is clear; stopListening does nothing for a holder that is
		// not active.
		if((FLAG_AMBIENT&remaining)==0){
			ambientSensor.stopListening();
		}

		if((FLAG_DOCKED&remaining)==0){
			dockSensor.stopListening();
		}

		if((FLAG_HEADSET&remaining)==0){
			headsetSensor.stopListening();
		}


		if((FLAG_CABLE&remaining)==0){
			cableSensor.stopListening();
		}

		if((FLAG_FLAT&remaining)==0){
			flatSensor.stopListening();
		}

		if((FLAG_PROXIMITY&remaining)==0){
			orientationSensor.stopListening();
		}

		if((FLAG_USER_PRESENT&remaining)==0){
			presentSensor.stopListening();
		}

		if((FLAG_ON_TABLE&remaining)==0){
			silentSensor.stopListening();
		}
	}






	//////////////////////MISC

	/**
	 * Re-evaluates the callbacks.
	 */
	public void refresh(){
		evaluateCallbacks();
	}

	private boolean hasNoCallbacks(){
		return pendingCallbacks.isEmpty();
	}

	void logWithStatus(String message){
		log.debug(describeSensors()+" "+message);

	}

	private String describeSensors(){
		// Builds a compact status such as [S1h-...|2]. Each holder gets a letter, uppercase when
		// it is listening, followed by 1, 0 or - for its value (orientation and ambient show the
		// raw number). The pending count comes last.
		String message="[";

		message+= silentSensor.active? "S":"s";
		message+= silentSensor.hasValue()?(((Boolean)silentSensor.value)?"1":"0"):"-";



		message+= headsetSensor.active? "H":"h";
		message+= headsetSensor.hasValue()?(((Boolean)headsetSensor.value)?"1":"0"):"-";



		message+= cableSensor.active? "C":"c";
		message+= cableSensor.hasValue()?(((Boolean)cableSensor.value)?"1":"0"):"-";


		message+= dockSensor.active? "D":"d";
		message+= dockSensor.hasValue()?(((Boolean)dockSensor.value)?"1":"0"):"-";


		message+= presentSensor.active? "U":"u";
		message+= presentSensor.hasValue()?(((Boolean)presentSensor.value)?"1":"0"):"-";


		message+= orientationSensor.active? "O":"o";
		message+= orientationSensor.hasValue()? orientationSensor.value:"-";

		message+= flatSensor.active? "P":"p";
		message+= flatSensor.hasValue()?(((Boolean)flatSensor.value)?"1":"0"):"-";


		message+= ambientSensor.active? "A":"a";
		message+= ambientSensor.hasValue()? "":"-";
		if(ambientSensor.hasValue())
			message+= ambientSensor.value;




		message+= "|";

		message+= pendingCallbacks.size();
		message+= "]";

		return message;
	}

	/**
	 * serviceStarted must be set before the loop. Otherwise addCallback would put entries back into the
	 * list being iterated. Returns whether anything was queued.
	 */
	public boolean startPending(){
		if(!waitingCallbacks.isEmpty()){
			serviceStarted=true;
			for(Iterator ii=waitingCallbacks.iterator();ii.hasNext();){
				PendingCallback pending=(PendingCallback)ii.next();
				ii.remove();
				addCallback(pending.callback,pending.options);
			}
			return true;
		}
		else{
			return false;
		}
	}

	private boolean useCachedValue(RingerController callback, CallbackOptions options){
		boolean notified=false;

		if(lastReason!=null){
			long elapsed=SystemClock.elapsedRealtime()-lastReasonTime;


			// Results are reused for 3 seconds, or 12 for FACE_DOWN; at 5000 ms a FACE_DOWN result
			// is replayed, while a DOCKED one is too old.
			if(elapsed<3*1000 || (lastReason==Determinator.FACE_DOWN && (elapsed<12*1000))){
				notified=notifyIfChanged(callback,options,lastReason,lastStream,lastVolume);
				if(!notified)
					logWithStatus("can not use cached value - "+callback.getClass().getSimpleName()+" does not accept "+lastReason.toString()+" as final.");
			}
			else{
				logWithStatus("can not use cached value, it's too old: "+elapsed);
			}
		}
		else{
			logWithStatus("no value in cache");
		}

		return notified;

	}



	private boolean applyOverride(RingerController callback, CallbackOptions options){

		boolean override=false;

		//apply override from settings - first since it is absolute.
		BeepType overrideStream= RingerApp.instance.getOverrideMode();
		if(overrideStream!=null){
			// Override results go straight to notifyIfChanged and are not cached for later
			// callbacks.
			override=notifyIfChanged(callback,options,Determinator.OVERRIDE,overrideStream,overrideStream.getVolume());
		}

		return override;
	}

}
