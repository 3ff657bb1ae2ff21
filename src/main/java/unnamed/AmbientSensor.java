/*
 * Holder for the ambient Integer reading; a change counts only if the value differs and the
 * controller has its override flag set, has no last stream, or last chose the AMBIENT stream.
 */
package unnamed;

class AmbientSensor extends SensorHolder {

	final VolumeController ambientController;

	AmbientSensor(VolumeController ambientController, ObservableMonitor source, MonitorListener listener){
		super(ambientController, source, listener);
		this.ambientController =ambientController;
	}

	@Override
	public boolean updateValue(Object ambient){
		return acceptAmbient((Integer) ambient);

	}
	
	
	/**
	 * Accept new ambient value
	 * @param ambientValue new value
	 * @return change accepted, trigger update
	 */
	public boolean acceptAmbient(Integer ambientValue){
		// super.updateValue runs first, so the new value is stored even when the stream check then
		// rejects the change.
		return super.updateValue(ambientValue) &&  (ambientController.hasOverride || (ambientController.lastStream ==null ||  (ambientController.lastStream ==BeepType.AMBIENT)));
	}
}
