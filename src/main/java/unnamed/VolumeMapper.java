/*
 * Holds a parsed calibration table with volume bounds and a gain, and maps inputs onto it by
 * piecewise-linear interpolation. Ambient dB levels go through the average-dB column for toVolume
 * and levelToPercent; spectrum peaks go through the intensity column for amplitudeToHeight. The
 * setters and loadCalibration may run at any time, and each mapping reads the calibration
 * reference once.
 */
package unnamed;

/**
 * The sound profile. The calibration says how loud the phone's own tone was measured at each
 * ring volume (entries percent:intensity:avgDb:maxDb joined by commas, in ascending percent). An
 * ambient level maps to the volume whose tone was measured as loud, scaled by the gain; an
 * equalizer peak maps to the volume whose tone peaked as high.
 */
public class VolumeMapper {

    private int minVolume;

    private int maxVolume;

    /**
     * 50 leaves the calibrated volume as it is, 100 doubles it. CalibrationResult.setGain stores
     * 50 / factor, so gain / 50 gives back 1 / factor.
     */
    private int gain;

    private CalibrationData calibration;

    public VolumeMapper(int minVolume, int maxVolume, Integer gain, String calibration) {
        this.minVolume = minVolume;
        this.maxVolume = maxVolume;
        // Unboxed here, so a null gain throws NullPointerException.
        this.gain = gain;
        loadCalibration(calibration);
    }

    public void setMinVolume(int minVolume) {
        this.minVolume = minVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Reads the format CalibrationData.toString writes. The profile is swapped in whole, so
     * AmbientLevelThread never maps through a half-read calibration.
     */
    public void loadCalibration(String calibration) {
        // A malformed entry throws NumberFormatException or ArrayIndexOutOfBoundsException before
        // the field is assigned, so the previous calibration stays in use.
        String[] entries = calibration.split(",");
        CalibrationData data = new CalibrationData(entries.length);
        for (int i = 0; i < entries.length; i++) {
            String[] fields = entries[i].split(":");
            // Entries are stored in the given order without sorting. interpolate scans for the
            // first point at or above the value, so both columns are expected to rise.
            data.volumeLevels[i] = Integer.parseInt(fields[0]);
            data.intensities[i] = Integer.parseInt(fields[1]);
            data.measuredAvgDb[i] = Double.parseDouble(fields[2]);
            data.measuredMaxDb[i] = Double.parseDouble(fields[3]);
        }
        this.calibration = data;
    }

    /**
     * Ring volume in percent for an ambient level: levelToPercent kept between the minimum and
     * maximum volume.
     */
    public int toVolume(float soundLevel) {
        // E.g. with bounds 30 and 80, a mapped 45 stays 45, 12 becomes 30 and 95 becomes 80.
        return Math.max(minVolume, Math.min(maxVolume, levelToPercent(soundLevel)));
    }

    /**
     * The volume whose calibrated average level equals soundLevel, interpolated between entries
     * and held at the first and last entry outside them, times gain / 50, kept within 0..100.
     * E.g. with the MIC_DATA_2 default and gain 60, -62.5 dB lies halfway between 25% and 50%,
     * so 37.5 * 1.2 gives 45.
     */
    public int levelToPercent(float soundLevel) {
        float percent = interpolate(calibration, soundLevel, false) * gain / 50f;
        // Adding 0.5 before the cast rounds to nearest for positive values; e.g. 37.4 gives 37 and
        // 37.5 gives 38.
        return Math.max(0, Math.min(100, (int) (percent + 0.5f)));
    }

    /**
     * Bar height for a spectrum peak: the volume whose calibrated intensity equals peak, as a
     * share of maxHeight. Below the first entry the bar falls linearly to 0 at peak 0.
     */
    public int amplitudeToHeight(int peak, int maxHeight) {
        CalibrationData data = calibration;
        float percent;
        if (peak < data.intensities[0]) {
            // E.g. with the first entry at 25 % and intensity 200, peak 100 gives 12.5 % and peak
            // 0 gives 0.
            percent = data.volumeLevels[0] * peak / (float) data.intensities[0];
        } else {
            percent = interpolate(data, peak, true);
        }
        // Truncates: 12.5 % of a 100-pixel height gives 12.
        return (int) (percent * maxHeight / 100);
    }

    /**
     * Linear interpolation of the volume over the intensity or the average dB column. A value on
     * a run of equal points takes the first of them, so no span is ever zero.
     */
    private static float interpolate(CalibrationData data, double value, boolean byIntensity) {
        int[] percents = data.volumeLevels;
        if (value <= point(data, 0, byIntensity)) {
            return percents[0];
        }
        for (int i = 1; i < percents.length; i++) {
            double high = point(data, i, byIntensity);
            if (value <= high) {
                double low = point(data, i - 1, byIntensity);
                // E.g. with points at -70 and -55 dB for 25 % and 50 %, -62.5 dB gives 25 + 25 ×
                // 7.5 / 15 = 37.5.
                return (float) (percents[i - 1] + (percents[i] - percents[i - 1]) * (value - low) / (high - low));
            }
        }
        return percents[percents.length - 1];
    }

    private static double point(CalibrationData data, int index, boolean byIntensity) {
        return byIntensity ? data.intensities[index] : data.measuredAvgDb[index];
    }
}
