package com.dortavan.common;

/**
 * Receives the position of a tapped disabled item, boxed as an Integer.
 */
public interface ItemSelectionListener
{
    /**
     * Called when a disabled item of the list is clicked.
     * @param item position of the item in the list
     */
    Object onItemSelected(Object item);
}
