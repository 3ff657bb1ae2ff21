package com.dortavan.intelliring.util;

public enum VibrationPattern {
    
    /**
     * One second on, one second off. The first entry is the zero delay.
     */
    BASIC(0,1000,1000),

    // Two short vibrations, then a one second pause
    FLAT_COVERED(0,200,100,200,1000),

    // Regular on/off pattern
    POCKET(0,500,500);

    // Initial delay followed by alternating vibrate/pause durations
    long pattern[] = null;

    /**
     * The varargs array is stored as given. pattern[0] is the delay before the first vibration.
     */
    VibrationPattern(long ... pattern) {
        this.pattern = pattern;
    }
}
