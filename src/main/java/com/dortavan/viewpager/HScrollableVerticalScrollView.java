/*
 * Scroll view that makes ViewGroup's protected child drawing-cache setters public through
 * DrawingCacheHost. When caching is turned on, it also turns off and destroys the cache of each
 * view held in trackedViews. Touch events go to ScrollView unchanged, so it scrolls normally.
 */
package com.dortavan.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

public class HScrollableVerticalScrollView extends ScrollView implements DrawingCacheHost {
    
    private Set trackedViews;

    public HScrollableVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollableVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollableVerticalScrollView(Context context) {
        super(context);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        // The superclass applies the setting to children first; tracked views are then opted out,
        // and only when enabling.
        super.setChildrenDrawingCacheEnabled(enabled);
        if (enabled && trackedViews != null && trackedViews.size() > 0) {
            for (Iterator iter = trackedViews.iterator(); iter.hasNext();) {
                WeakReference wr = (WeakReference) iter.next();
                View view = (View) wr.get();
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();
            }
        }
    }

    /**
     * Unlike the sibling layouts, which swallow touches, this one passes them on so that scrolling
     * still works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
