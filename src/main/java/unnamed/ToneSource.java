/*
 * What playAndDetect drives: start, per-buffer acceptance, stop; stream type -1 skips volume
 * setting.
 */
package unnamed;

interface ToneSource
{
	boolean isSignalAbove(int channel);
	void stop();
	void start(int volumeLevel);
	int getStreamType();
}
