package unnamed;

/**
 * Per-callback state. reason, stream and volume hold the last result sent, which notifyIfChanged
 * compares against.
 */
public class CallbackOptions{

	/**
	 * true finished, cleanUp, removeCallback needed.
	 */
	boolean finished;

	/**
	 * Back reference.
	 */
	final VolumeController owner;


	public CallbackOptions(VolumeController owner, boolean interceptor){
		this.owner=owner;
		this.interceptor=interceptor;
	}

	boolean interceptor;

	//last notification results.
	Determinator reason;
	BeepType stream;
	int volume;

}
