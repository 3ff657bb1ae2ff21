package com.dortavan.viewpager;

/**
 * Lets a container ask a child whether a drag is in progress.
 */
public interface HorizontalDragSource {
    /**
     * Allows to check whether a View is currently performing dragging action or not
     * @return true if view is being dragged, false otherwise
     */
    public abstract boolean isDragging();
}
