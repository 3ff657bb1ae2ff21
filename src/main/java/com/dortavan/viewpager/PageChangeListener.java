/*
 * Receives the current page number through setPage, and a reset request.
 */
package com.dortavan.viewpager;

public interface PageChangeListener {

    public abstract void setPage(int page);

    public abstract void reset();
}
