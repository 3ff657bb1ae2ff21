/*
 * Wraps one monitor together with the listener that feeds it, tracks whether that listener is
 * registered, and keeps the last reading. startListening and stopListening do nothing when called
 * twice in a row, thanks to active, and updateValue stores every reading while reporting whether
 * it differs from the previous one.
 */
package unnamed;

class SensorHolder{
	final VolumeController controller;
	ObservableMonitor source;
	MonitorListener listener;
	boolean active;

	Object value;

	public SensorHolder(VolumeController controller, ObservableMonitor source, MonitorListener listener){
		this.controller=controller;
		this.source=source;
		this.listener=listener;
	}

	public void startListening(){
		if(!active){
			active=true;
			source.addListener(listener);
			controller.logWithStatus("register "+source.getClass().getSimpleName());
		}

	}

	public void stopListening(){
		if(active){
			source.removeListener(listener);
			active=false;
			controller.logWithStatus("unregister "+source.getClass().getSimpleName());
		}

	}

	public boolean hasValue(){
		return value!=null;
	}


	
	/**
	 * Stores the new value, regardless if relevant.
	 * @param newValue new value
	 * @return whether the value changed
	 */
	public boolean updateValue(Object newValue){

		boolean changed= false;


		// Example: null then TRUE reports a change and TRUE then TRUE does not; TRUE then null
		// reports a change and leaves no value.
		if(value==null){
			if(newValue!=null)
				changed= true;
		}
		else{
			if(!value.equals(newValue)){
				changed= true;
			}
		}
		
		value=newValue;

		return changed;
	}

}
