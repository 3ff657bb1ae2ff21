/*
 * Linear layout that consumes every touch event reaching its own onTouchEvent and makes
 * ViewGroup's protected child drawing-cache setters public through DrawingCacheHost. Views
 * registered with trackView are held weakly, and whenever child caching is enabled, each tracked
 * view still alive has its own drawing cache disabled and destroyed.
 */
package com.dortavan.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HScrollableLinearLayout extends LinearLayout implements DrawingCacheHost {

    private Set trackedViews;

    public HScrollableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public HScrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollableLinearLayout(Context context) {
        super(context);
    }

    /**
     * The set is created on first use. WeakReference keeps identity equality, so tracking one view
     * twice adds two entries, and a tracked view can still be garbage collected.
     */
    public void trackView(View view) {
        if (trackedViews == null) {
            trackedViews = new HashSet();
        }
        trackedViews.add(new WeakReference(view));
    }

    /**
     * Removes every entry for this view and also drops entries whose view has already been
     * collected.
     */
    public void untrackView(View view) {
        if (trackedViews == null) {
            return;
        }
        for (Iterator it = trackedViews.iterator(); it.hasNext();) {
            WeakReference wr = (WeakReference) it.next();
            View v = (View) wr.get();
            if (v == null || view == v) {
                wr.clear();
                it.remove();
            }
        }
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
        // The superclass applies the setting first; tracked views are opted out afterwards, and
        // only when enabling.
        if (enabled && trackedViews != null && trackedViews.size() > 0) {
            for (Iterator iter = trackedViews.iterator(); iter.hasNext();) {
                WeakReference wr = (WeakReference) iter.next();
                View view = (View) wr.get();
                // Entries for collected views are skipped here, not removed; untrackView prunes
                // them.
                if (view == null) {
                    continue;
                }
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // HScrollableLinearLayout is not supposed to process any
        // input events... just eat them here!
        return true;
    }
}
