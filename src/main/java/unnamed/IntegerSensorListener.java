/*
 * Integer counterpart of the Boolean listener, serving the ambient and orientation holders. The
 * reporting monitor is matched by reference and the value is stored, and a change triggers a
 * status log and a re-evaluation of pending callbacks.
 */
package unnamed;

import com.dortavan.common.Preconditions;

class IntegerSensorListener implements MonitorListener{

	final VolumeController volumeController;


	IntegerSensorListener(VolumeController volumeController){
		this.volumeController=volumeController;
	}

	/**
	 *
	 * @param value value
	 * @param monitor source
	 */
	@Override
	public void onValueChanged(Object value,ObservableMonitor monitor){
		onIntegerChanged((Integer)value, monitor);
	}

	public void onIntegerChanged(Integer value,ObservableMonitor monitor){

		boolean updated = false;

		if(monitor==volumeController.ambientSensor.source){
			// Goes through AmbientSensor.updateValue, which adds the stream check to the plain
			// change test.
			updated= volumeController.ambientSensor.updateValue(value);
		}
		else if(monitor==volumeController.orientationSensor.source){
			updated= volumeController.orientationSensor.updateValue(value);
		}
		else{
			Preconditions.fail();
			return;
		}

		if(updated){
			volumeController.logWithStatus("sensor " + monitor.getClass().getSimpleName() + " returned: " + value);
			volumeController.evaluateCallbacks();

		}
	}




}
