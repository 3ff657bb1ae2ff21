/*
 * Drives the vibrator as a signal source: start repeats a pattern of no delay and 250 ms on from
 * index 0 until stop or release cancels it. Every buffer counts, and stream type -1 leaves stream
 * volume untouched.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

import com.dortavan.intelliring.RingerApp;

class VibrationSource implements ToneSource
{
	Vibrator vibrator;
	
	private final static long[] pattern = new long[] { 0, 250 };

	public VibrationSource()
	{
		vibrator = (Vibrator) RingerApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void release()
	{
		vibrator.cancel();
		vibrator = null;
	}

	@Override
	public void start(int volumeLevel)
	{
		vibrator.vibrate(pattern, 0);
	}

	@Override
	public void stop()
	{
		vibrator.cancel();
	}

	@Override
	public boolean isSignalAbove(int channel)
	{
		return true;
	}

	@Override
	public int getStreamType()
	{
		return -1;
	}
}
