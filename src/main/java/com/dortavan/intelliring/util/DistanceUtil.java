package com.dortavan.intelliring.util;

import android.util.FloatMath;

public class DistanceUtil {

    /**
     * Compute the distance between the position specified by reading with x,y, and a target x,y 
     */
    public static int distance(final int x, final int y, final float targetX, final float targetY) {
        final float dx = targetX - x;
        final float dy = targetY - y;
        final float sq = dx * dx + dy * dy;
        // The result is truncated: dx 3 and dy 4 give 5, and a distance of 1.8 becomes 1.
        return (int)FloatMath.sqrt(sq);
    }
}
