/*
 * Frame layout that makes ViewGroup's protected child drawing-cache setters public through
 * DrawingCacheHost, so code holding only the interface can switch caching on its children, and
 * that consumes every touch event reaching its own onTouchEvent.
 */
package com.dortavan.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class HScrollableFrameLayout extends FrameLayout implements DrawingCacheHost {

    public HScrollableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollableFrameLayout(Context context) {
        super(context);
    }
    
    /**
     * Delegates unchanged; the override only widens access from protected to public.
     */
    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
    	super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// HScrollableFrameLayout is not supposed to process any
		// input events... just eat them here!
		return true;
	}
}
