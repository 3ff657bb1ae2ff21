/*
 * Holds the calibration outcome: setMicData condenses per-level tone data into ascending levels
 * and derives lowNoise and maxNoise, setGain turns a level ratio into a capped gain, and error and
 * warnings collect messages.
 */
package unnamed;

import java.util.ArrayList;

public class CalibrationResult
{
	/**
	 * Kept at 50 when the ringtone isn't measured.
	 */
	public int gain = 50;
	public double ringtoneLevel;
	public double lowNoise, maxNoise;
	public double vibrationLevel, notificationLevel;
	public CalibrationData levels;
	public String error, warnings;

	/**
	 * @return number of calibrated levels
	 */
	public int setMicData(CalibrationData data)
	{
		ArrayList<Integer> useLevels = new ArrayList<Integer>(data.intensities.length);
		int count = 0;

		// keep last level, preferably with 100%
		int lastUsedLevel = data.intensities.length - 1;

		// iterate backwards
		for(int i=data.intensities.length-1; i>=0; i--)
		{
			// use only set levels
			if(data.maxMeasured[i] == -1)
			{
				CalibrateTask.log.debug("setMicData not using idx " + i + ", not initialized");
				continue;
			}

			// take the first set level, then only levels more than 1 dB quieter than the last one used
			if(count == 0 || (data.measuredAvgDb[lastUsedLevel]-data.measuredAvgDb[i] > 1))
			{
				CalibrateTask.log.debug("setMicData idx " + i + " with db=" + data.measuredAvgDb[i]);

				lastUsedLevel = i;
				useLevels.add(i);
				count++;
			}
			else
				CalibrateTask.log.debug("setMicData not using idx " + i + " with db=" + data.measuredAvgDb[i]);
		}

		if(count == 0)
		{
			levels = null;
			lowNoise = maxNoise = Double.MAX_VALUE;
			return 0;
		}

		CalibrationData corrected = new CalibrationData(count);
		// useLevels runs loudest first, so filling from the end leaves corrected ordered quietest
		// first and lowNoise at index 0.
		int idx=count;
		for(int src: useLevels)
		{
			idx--;
			corrected.intensities[idx] = data.intensities[src];
			corrected.volumeLevels[idx] = data.volumeLevels[src];
			corrected.maxMeasured[idx] = data.maxMeasured[src];
			corrected.measuredAvgDb[idx] = data.measuredAvgDb[src];
			corrected.measuredMaxDb[idx] = data.measuredMaxDb[src];
		}

		this.levels = corrected;
		lowNoise = levels.measuredAvgDb[0];
		maxNoise = (levels.volumeLevels[count-1] == 100) ? levels.measuredAvgDb[count-1] : Double.MAX_VALUE;
		CalibrateTask.log.debug("setMicData calibratedLevels=" + count + ", last calibrated volume in percent=" + levels.volumeLevels[count-1]);
		return count;
	}

	public void setGain(float gainFactor)
	{
		// A factor of 0.5 would give 100, capped to 80.
		gain = Math.min(80, (int)(50 * (1.0f/gainFactor)));
		CalibrateTask.log.debug("derived gain=" + gain);
	}

	public CalibrationResult setError(String error)
	{
		CalibrateTask.log.debug("Calibration Error: " + error);
		this.error = error;
		return this;
	}

	public void addWarning(String warning)
	{
		CalibrateTask.log.debug("Add warning: " + warning);
		if (warnings != null)
			warnings += "\n• " + warning;
		else
			warnings = "• " + warning;
	}
}
