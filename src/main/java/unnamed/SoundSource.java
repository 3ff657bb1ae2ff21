/*
 * Loops a sound URI through MediaPlayer on a given stream and accepts buffers louder than the
 * noise level given at construction. The constructor prepares the player under RingerApp.lock and
 * releases it if preparation throws; stop only pauses, so the player can start again, while
 * release frees it.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dortavan.intelliring.RingerApp;

import java.io.IOException;

class SoundSource implements ToneSource
{
	MediaPlayer player;
	int streamType;
	final double threshold;

	public SoundSource(Context context, Uri ringtone, int streamType, double noiseLevel) throws IOException
	{
		this.streamType = streamType;
		synchronized (RingerApp.lock)
		{
			player = new MediaPlayer();
			try {
				player.setDataSource(context, ringtone);
				player.setAudioStreamType(this.streamType);
				player.setLooping(true);
				player.prepare();
			} catch (IOException e) {
				player.release();
				throw e;
			}
		}
		threshold = noiseLevel;
	}

	public void release()
	{
		if(player.isPlaying())
			player.stop();
		player.release();
		player=null;
	}

	@Override
	public void start(int volumeLevel)
	{
		player.start();
	}

	@Override
	public void stop()
	{
		player.pause();
	}

	@Override
	public boolean isSignalAbove(int channel)
	{
		return AudioBuffers.soundLevels[channel] > threshold;
	}

	@Override
	public int getStreamType()
	{
		return streamType;
	}
}
