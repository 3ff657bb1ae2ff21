/*
 * Per-level calibration numbers, filled by setEntry and written out by toString. All five arrays
 * share one index, so entry i describes the ring level stored in volumeLevels[i]. The arrays are
 * never resized, so count fixes the number of levels.
 */
package unnamed;

import java.util.Arrays;

/**
 * Calibration results per ring volume level, as parallel arrays: the volume in percent, the
 * average spectrum peak of the tone, its highest peak (-1 while the level is not measured), and
 * its average and highest level in dB.
 */
public class CalibrationData
{
	public int[] volumeLevels;
	public int[] intensities;
	public int[] maxMeasured;
	public double[] measuredAvgDb;
	public double[] measuredMaxDb;

	/**
	 * A count of 0 gives empty arrays, and toString then returns an empty string.
	 */
	public CalibrationData(int count)
	{
		volumeLevels = new int[count];
		intensities = new int[count];
		maxMeasured = new int[count];
		measuredAvgDb = new double[count];
		measuredMaxDb = new double[count];
		// Every level counts as not measured until setEntry gives it a window.
		Arrays.fill(maxMeasured, -1);
	}

	/**
	 * Stores the level measured at percent from the window; a null window marks it not measured.
	 */
	public void setEntry(int index, int percent, IntensityWindow window)
	{
		// The percent is stored even when window is null. The intensity and dB values of a null
		// entry keep whatever they held before.
		volumeLevels[index] = percent;
		if (window == null)
		{
			maxMeasured[index] = -1;
			return;
		}
		intensities[index] = window.avgMaxIntensity;
		maxMeasured[index] = window.maxIntensity;
		measuredAvgDb[index] = window.avgSoundLevel;
		measuredMaxDb[index] = window.maxSoundLevel;
	}

	/**
	 * Entries percent:intensity:avgDb:maxDb joined by commas, with whole dB, as
	 * VolumeMapper.loadCalibration reads them. maxMeasured is not written.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < volumeLevels.length; i++)
		{
			if (i > 0)
				sb.append(',');
			// Example: percent 40, intensity 1234, avg -23.7 and max -18.2 give "40:1234:-23:-18",
			// because the int cast truncates toward zero.
			sb.append(volumeLevels[i]).append(':').append(intensities[i]).append(':')
					.append((int) measuredAvgDb[i]).append(':').append((int) measuredMaxDb[i]);
		}
		return sb.toString();
	}
}
