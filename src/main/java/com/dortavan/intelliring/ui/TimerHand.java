package com.dortavan.intelliring.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;

/**
 * Declares an entity to be used in timer widget definition, describes the
 * properties of a timer background to be drawn including the angle and
 * duration associated with the hand
 */
final class TimerHand {
    // angle from vertical (12:00), measured clockwise about the clock center
    public double angle;
    // total duration to be mapped the full extent of the hand
    public final long durationMillis;
    // true if the hand loops
    public final boolean looping;
    // cosine and sine of the above angle
    private float cosAngle, sinAngle;
    // hand line endpoints, scaled according to element size
    private float startX, startY, endX, endY;

    public TimerHand(int hours, int mins) {
        this(hours, mins, false);
    }

    public TimerHand(int hours, int mins, boolean looping) {
        this.looping = looping;
        // The long literal makes only the final multiply long, e.g. 1h30m is 90 * 60 * 1000 =
        // 5,400,000 ms.
        durationMillis = ((hours * 60) + mins) * 60 * 1000l;
    }

    /**
     * Set the hand angle as an integral multiple of the basic 'stepping' angle
     */
    public void setAngle(int step) {
        // Angle is in radians, and its cosine and sine are cached so setEndpoints does no
        // trigonometry.
        angle = step * TimerWidget.angleStep;
        cosAngle = FloatMath.cos((float) angle);
        sinAngle = FloatMath.sin((float) angle);
    }

    /**
     * Specify endpoints of the line segment representing the hand
     */
    public void setEndpoints(int centerX, int centerY, float innerLength, float outerLength) {
        // x uses sine and y uses minus cosine because canvas y grows downward. Angle 0 points to
        // 12:00 and π/2 points to 3:00.
        startX =  centerX + sinAngle * innerLength;
        startY =  centerY - cosAngle * innerLength;
        endX =  centerX + sinAngle * outerLength;
        endY =  centerY - cosAngle * outerLength;
    }

    /**
     * Draw the hand line
     */
    final void draw(Canvas canvas, Paint handPaint) {
        canvas.drawLine(startX, startY, endX, endY, handPaint);
    }

}
