/*
 * Pairs a callback with its options while it waits in the controller's queue for the service to
 * start.
 */
package unnamed;

class PendingCallback{
	final VolumeController owner;
	RingerController callback;
	CallbackOptions options;

	public PendingCallback(VolumeController owner,
			RingerController callback, CallbackOptions options){
		super();
		this.owner=owner;
		this.callback = callback;
		this.options = options;
	}
}
