/*
 * Lets callers switch child drawing caching on any container implementing it.
 */
package com.dortavan.viewpager;

public interface DrawingCacheHost {

    public abstract void setChildrenDrawingCacheEnabled(boolean enabled);

    public abstract void setChildrenDrawnWithCacheEnabled(boolean enabled);

}
