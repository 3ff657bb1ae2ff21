/*
 * Converts between percentages and the discrete levels of the ring and music streams, and gives
 * "level/max" labels for ring levels. initialize must run first: it reads both maximum levels from
 * the AudioManager and fills the label arrays. Until then the maxima are 0 and the arrays are
 * null.
 */
package com.dortavan.intelliring.util;

import android.media.AudioManager;

import java.security.InvalidParameterException;

public class VolumeScale {

    public static int maxRingVolume, maxMusicVolume;
    
    private static String[] levelLabels, levelFractions;

    public static void initialize(AudioManager audioManager) {
        maxRingVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_RING);
        maxMusicVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        levelLabels = new String[maxRingVolume + 1];
        levelFractions = new String[maxRingVolume + 1];
        for (int i = 0; i <= maxRingVolume; i++) {
            levelLabels[i] = "" + i;
            levelFractions[i] = i + "/" + maxRingVolume;
        }
    }
    
    public static int percentToRingLevel(int percent) {
        // Rounds to the nearest level: with a maximum of 7, 50 percent gives 50 / 14.29 + 0.5 =
        // 4.0, so level 4, and 100 percent gives 7.
        return (int)((percent / (100f / maxRingVolume) + 0.5f));
    }

    public static int percentToMusicLevel(int percent) {
        return (int)((percent / (100f / maxMusicVolume) + 0.5f));
    }

    public static int ringLevelToPercent(int level) {
        // The reverse, rounded: level 4 of 7 gives 57.14 + 0.5, so 57 percent.
        return (int)(((100f * level) / maxRingVolume + 0.5f));
    }

    public static int musicLevelToPercent(int level) {
        return (int)(((100f * level) / maxMusicVolume + 0.5f));
    }
    
    /** Rounds a ring volume percentage to the percentage of the nearest discrete ring level */
    public static int normalizeRingPercent(int percent) {
        // With a maximum of 7, 50 becomes level 4 and then 57 percent.
        return ringLevelToPercent(percentToRingLevel(percent));
    }
        
    public static int toPercent(int stream, int value) {
        switch (stream) {
        case AudioManager.STREAM_RING:
            return ringLevelToPercent(value);
        case AudioManager.STREAM_MUSIC:
            return musicLevelToPercent(value);
        default:
            // Only the ring and music streams are supported; any other stream throws.
            throw new InvalidParameterException("Invalid stream:" + stream);
        }
    }

    public static int toLevel(int stream, int percent) {
        switch (stream) {
        case AudioManager.STREAM_RING:
            return percentToRingLevel(percent);
        case AudioManager.STREAM_MUSIC:
            return percentToMusicLevel(percent);
        default:
            throw new InvalidParameterException("Invalid stream:" + stream);
        }
    }

    public static String getLevelFraction(int level) {
        // level must lie in 0 to maxRingVolume, or the array index throws.
        return levelFractions[level];
    }

    public static String getPercentFraction(int percent) {
        // Percentages from 0 to 100 keep the level in range; 100 with a maximum of 7 gives "7/7".
        return getLevelFraction(percentToRingLevel(percent));
    }

}
