/*
 * Plays nothing and accepts every buffer; stream type -1 makes playAndDetect skip setting a
 * volume.
 */
package unnamed;

class SilenceSource implements ToneSource
{
	@Override
	public void start(int volumeLevel)
	{
	}

	@Override
	public void stop()
	{
	}

	@Override
	public boolean isSignalAbove(int channel)
	{
		return true;
	}

	@Override
	public int getStreamType() { return -1; }
}
