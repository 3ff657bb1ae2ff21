/*
 * Collects per-window statistics from accumulate calls: a running count, the largest intensity and
 * level seen, and sums that finishWindow turns into averages. reset returns everything to its
 * starting values, and the constructor calls it.
 */
package unnamed;

public class IntensityWindow {

    public int cntWindow;
    public int maxIntensity;
    public int avgMaxIntensity;
    public int avgIntensity;
    public double maxSoundLevel;
    public double avgSoundLevel;

    private long sumMaxIntensity;
    private double sumSoundLevel;

    public IntensityWindow() {
        super();

        reset();
    }

    public void reset() {
        cntWindow = 0;
        maxIntensity = 0;
        avgMaxIntensity = 0;
        avgIntensity = 0;
        // Levels start at -100, so the first accumulated level above that replaces the maximum.
        maxSoundLevel = -100;
        avgSoundLevel = -100;
        sumMaxIntensity = 0;
        sumSoundLevel = 0;
    }

    public void accumulate(int maxInt, double maxLevel) {
        cntWindow++;
        maxIntensity = (maxIntensity < maxInt) ? maxInt : maxIntensity;
        maxSoundLevel = (maxSoundLevel < maxLevel) ? maxLevel : maxSoundLevel;

        sumMaxIntensity += maxInt;
        sumSoundLevel += maxLevel;
    }

    /**
     * Example: intensities 100, 50, 70 and 80 sum to 300 over 4 calls, so avgMaxIntensity is 75,
     * and a sum of 301 also gives 75 because of integer division. With no calls, the averages keep
     * their reset values.
     */
    public void finishWindow() {
        if (cntWindow != 0) {
            avgMaxIntensity = (int) (sumMaxIntensity / cntWindow);
            avgSoundLevel = sumSoundLevel / cntWindow;
        }
    }

    public String toString() {
        return "cntWindow=" + cntWindow
                + ", maxIntensity=" + maxIntensity + ", avgMaxIntensity=" + avgMaxIntensity + ", avgIntensity=" + avgIntensity
                + ", maxSoundLevel=" + (int) maxSoundLevel + ", avgSoundLevel=" + (int) avgSoundLevel
                ;
    }
}
