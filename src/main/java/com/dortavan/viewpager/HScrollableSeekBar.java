/*
 * Seek bar that tells horizontal drags apart from vertical scrolls when it sits inside a
 * ScrollView, either directly or one level up. A drag locked as horizontal keeps moving the thumb.
 * A mostly vertical drag first restores the progress from touch-down and then hands the gesture
 * back to the scroll view. isDragging reports whether a touch is in progress.
 */
package com.dortavan.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.dortavan.intelliring.RingerApp;

public class HScrollableSeekBar extends SeekBar implements HorizontalDragSource {

    private boolean horizontalLock;
    private float downX;
    private float downY;
    /**
     * Set when the gesture was handed to the scroll view; the CANCEL that follows then returns
     * false without reaching the superclass.
     */
    private boolean intercepted;
    private boolean pressed = false;
    /**
     * Minimal drag distance measured in pixels, based on screen density
     */
    private final static int touchSlop = (int) (RingerApp.density * 40 + 0.5f);
    /**
     * Progress at touch-down, restored if the gesture turns out to be a vertical scroll.
     */
    private int downProgress = -1;

    public HScrollableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollableSeekBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Disabled bars skip the gesture tracking, so pressed keeps its last value.
        if (!isEnabled()) {
            return super.onTouchEvent(evt);
        }

        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downProgress = getProgress();
                downX = evt.getX();
                downY = evt.getY();
                intercepted = false;
                horizontalLock = false;
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:

                float deltaX = Math.abs(evt.getX() - downX);
                float deltaY = Math.abs(evt.getY() - downY);

                // With density 2, touchSlop is 80. A move of 100 px across and 30 px down locks
                // horizontally, since 30 is at most 40. Once locked, the vertical test below no
                // longer runs for this gesture.
                if (!horizontalLock && deltaX >= touchSlop && deltaY <= 0.4f * deltaX) {
                    horizontalLock = true;
                }

                if (!horizontalLock && deltaY >= touchSlop && deltaX <= 0.4f * deltaY) {
                    ViewParent parent = getParent();
                    // Only a ScrollView parent or grandparent can take over; anywhere else a
                    // vertical drag stays with the bar.
                    if (parent != null && (parent instanceof ScrollView || parent.getParent() instanceof ScrollView)) {
                        intercepted = true;
                        // Passing false lets the parent intercept the following events again.
                        parent.requestDisallowInterceptTouchEvent(false);
                        // Undoes any thumb movement the superclass made during earlier moves.
                        setProgress(downProgress);
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                boolean prevIntercepted = intercepted;
                intercepted = false;
                horizontalLock = false;
                pressed = false;
                if (prevIntercepted) {
                    return false;
                }
                break;
            // UP, pointer-up and any other action clear the flags and still reach the superclass.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            default:
                intercepted = false;
                horizontalLock = false;
                pressed = false;
                break;
        }

        return super.onTouchEvent(evt);
    }

    @Override
    public boolean isDragging() {
        return pressed;
    }
}
