/*
 * Throws the stored exception on whichever thread runs it, such as the looper thread of a handler
 * it is posted to.
 */
package unnamed;

class CrashRunnable implements Runnable{

	private final RuntimeException error;

	CrashRunnable(RuntimeException error) {
		this.error = error;
	}

	@Override
	public void run(){
		throw error;
	}
}
