package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.RingerApp;

/**
 * Detects DTMF 9 (852 Hz + 1477 Hz) in a 1024-point spectrum, optionally first finding which
 * sample rate the bins match.
 */
class ToneDetector implements ToneSource
{
	private ToneGenerator toneGenerator;
	private int[] counts;
	// detecting - false: use bins, true: detect bins on the fly
	private boolean detecting;
	private int lowBin, highBin, maxBin;
	private int streamType;
	private int volumeThreshold;
	private int volume;
	private boolean resonating;
	private int bufferCount;

	public ToneDetector(int streamType)
	{
		this.streamType = streamType;

		AudioManager audioManager = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);

		int max = audioManager.getStreamMaxVolume(streamType);

		// from this volume level on, a resonating phone passes every third buffer
		volumeThreshold = (int) (max * 0.7f + 0.5f);

		toneGenerator = new ToneGenerator(streamType, 75);
		// Half of the 1024-point spectrum.
		maxBin = 512;
	}

	public void release()
	{
		toneGenerator.release();
		toneGenerator = null;
	}

	@Override
	public void start(int volumeLevel)
	{
		volume = volumeLevel;
		toneGenerator.startTone(ToneGenerator.TONE_DTMF_9);
	}

	@Override
	public void stop()
	{
		toneGenerator.stopTone();
	}

	@Override
	public boolean isSignalAbove(int channel)
	{
		if (detecting)
		{
			// supported sample rates detection
			for (int i = 0; i < RawDataProducer.sampleRates.length; i++)
			{
				float binFrequency = RawDataProducer.sampleRates[i] / 1024.0f;
				int dtmfLowIdx = (int) (852.0f / binFrequency + 0.5f);
				int dtmfHighIdx = (int) (1477.0f / binFrequency + 0.5f);
				if (isToneAt(channel, dtmfLowIdx, dtmfHighIdx))
				{
					counts[i]++;
				}
			}
			// Every buffer counts while detecting, so the window fills regardless of which rate
			// matches.
			return true;
		} else
		{
			return isToneAt(channel, lowBin, highBin);
		}
	}

	/**
	 * Find pure tone, with energy at the low and high bins and all other bins below a threshold derived from them.
	 * @param channel
	 * @param lowBin
	 * @param highBin
	 */
	private boolean isToneAt(int channel, int lowBin, int highBin)
	{
		int lowMax = AudioBuffers.intensities[channel][lowBin], highMax = AudioBuffers.intensities[channel][highBin];

		if (lowMax < 10 && highMax < 10) // fail early
		{
			CalibrateTask.log.debug("TD: too low");
			return false;
		}

		// bufferCount advances on every resonating call, even below volumeThreshold, so the
		// passing buffers are not tied to a volume.
		if (resonating && bufferCount++ % 3 == 0 && volume >= volumeThreshold)
		{
			CalibrateTask.log.debug("TD: phone resonates, pass every third buffer as valid");
			return true;
		}

		// Bins below 5 are not checked.
		for(int i= 5; i<maxBin;i++)
		{
			int relDist1 = Math.abs(lowBin - i), relDist2 = Math.abs(highBin - i);
			// Weights are at least 1.2 near the tone, so the tone bins themselves always pass.
			// Example far from both tones: 5 + 0.1 * (lowMax + highMax).
			int threshold = (int) (5 + bandWeight(relDist1)*lowMax + bandWeight(relDist2)*highMax);
			int m1 = AudioBuffers.intensities[channel][i];
			if (m1 > threshold) // other high - fail
			{
				CalibrateTask.log.debug("TD: other high idx=" + i + "/" + m1 + " low=" + lowBin + "/" + lowMax + " high=" + highBin + "/" + highMax + " threshold=" + threshold);
				return false;
			}
		}

		CalibrateTask.log.debug("TD: detected, low=" + lowBin + "/" + lowMax + " high=" + highBin + "/" + highMax);
		return true;
	}

	private float bandWeight(int halfs)
	{
		if (resonating)
			halfs /= 2;

		switch (halfs)
		{
			// first halfs are most weight, that's where tone easily spans 2 bins
			case 0:
			case 1:
				return 1.2f;
			case 2:
			case 3:
				return 1.2f;
			// then wide 2 halfs with decreased weight
			case 4:
			case 5:
				return .8f;
			case 6:
			case 7:
				return 0.6f;
			case 8:
			case 9:
				return 0.4f;
			case 10:
			case 11:
				return 0.3f;
			case 12:
			case 13:
				return 0.2f;
			default: // 2*7 halfs
				return resonating ? 0.2f : 0.1f;
		}

	}

	final void startDetection()
	{
		CalibrateTask.log.debug("TD bins: Detect");
		counts = new int[RawDataProducer.sampleRates.length];
		detecting = true;
	}

	final boolean stopDetection()
	{
		Preconditions.checkTrue(detecting);
		detecting = false;

		int max = 0, idx = -1;
		// Picks the rate with the most hits, and the first one on a tie. With zero hits the bins
		// follow the producer's output rate.
		for (int i = 0; i < counts.length; i++)
			if (counts[i] > max)
			{
				max = counts[i];
				idx = i;
			}

		counts = null;
		if (idx == -1)
		{
			CalibrateTask.log.debug("TD bins: undetected, sticking with defaults.");
			// The producer has delivered data by now, so its output rate is set.
			setBins(RingerApp.instance.rawDataProducer.getOutputRate());
			return false;
		}

		CalibrateTask.log.debug("TD bins: Detected.");
		setBins(RawDataProducer.sampleRates[idx]);
		return true;
	}

	private void setBins(int samplerate)
	{
		float binFrequency = samplerate / 1024.0f;
		// Example: at 44100 Hz a bin is 43.07 Hz wide, giving bins 20 and 34.
		lowBin = (int) (852.0f / binFrequency + 0.5f);
		highBin = (int) (1477.0f / binFrequency + 0.5f);
		CalibrateTask.log.debug("TD: bins=" + lowBin + "/" + highBin + " at " + samplerate + "Hz");
	}

	void setResonating(boolean resonating)
	{
		this.resonating = resonating;
	}

	@Override
	public int getStreamType()
	{
		return streamType;
	}
}
