/*
 * Shared listener for the six Boolean monitors. It finds the holder whose source is the reporting
 * monitor, stores the value there, and, when the stored value changed, logs it and has the
 * controller re-evaluate all pending callbacks.
 */
package unnamed;

import com.dortavan.common.Preconditions;

class BooleanSensorListener implements MonitorListener{

	final VolumeController volumeController;

	BooleanSensorListener(VolumeController volumeController){
		this.volumeController=volumeController;
	}

	@Override
	public void onValueChanged(Object value,ObservableMonitor monitor){
		onBooleanChanged((Boolean)value, monitor);
	}

	public void onBooleanChanged(Boolean flag,ObservableMonitor monitor){

		boolean updated = false;

		// Monitors are compared by reference, so each must be the same instance the holder was
		// built with.
		if(monitor==volumeController.dockSensor.source){
			updated= volumeController.dockSensor.updateValue(flag);
		}
		else if(monitor==volumeController.headsetSensor.source){
			updated= volumeController.headsetSensor.updateValue(flag);
		}
		else if(monitor==volumeController.cableSensor.source){
			updated= volumeController.cableSensor.updateValue(flag);
		}
		else if(monitor==volumeController.flatSensor.source){
			updated= volumeController.flatSensor.updateValue(flag);
		}
		else if(monitor==volumeController.silentSensor.source){
			updated= volumeController.silentSensor.updateValue(flag);
		}
		else if(monitor==volumeController.presentSensor.source){
			updated= volumeController.presentSensor.updateValue(flag);
		}
		else{
			// A monitor that belongs to no Boolean holder is reported through Preconditions.fail
			// and produces no evaluation.
			Preconditions.fail();
			return;
		}

		if(updated){
			volumeController.logWithStatus("sensor " + monitor.getClass().getSimpleName() + " returned: " + flag);
			volumeController.evaluateCallbacks();

		}
	}




}
