/*
 * Callback that receives the zero-based position of the tapped menu row.
 */
package com.dortavan.common.ui.popup;

public interface ItemSelectedListener {        
	public void onItemSelected( int position );
}
