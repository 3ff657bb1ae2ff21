/*
 * Wraps a PopupWindow around a PopupMenuListView built from the given items. The constructor sets
 * the adapter first, because the list's width comes from the adapter's widest measured item. show
 * widens the window to that width and opens it as a drop-down under an anchor view. A selection
 * listener must be set before any clicks are forwarded.
 */
package com.dortavan.common.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dortavan.intelliring.DrawableRes;

public class PopupMenu extends PopupWindow {
	ItemSelectedListener listener;
	
	PopupMenuListView list;
	

	/**
	 * A focusable window receives key events.
	 */
	public PopupMenu( Context ctx, int backgroundDrawable, MenuItem[] items, boolean focusable ) {
		super( ctx );		
		setBackgroundDrawable(ctx.getResources().getDrawable(backgroundDrawable));

		list = new PopupMenuListView( ctx );
		list.setAdapter(items);
		// setAdapter must come before getMaxWidth, which throws if there is no adapter yet.
		list.setLayoutParams(new ViewGroup.LayoutParams( list.getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT ));
		
	    list.setDivider(ctx.getResources().getDrawable(DrawableRes.popup_window_item_separator_dark));
	    list.setCacheColorHint(0);

		setContentView(list);
	
		setFocusable(focusable);
		setOutsideTouchable(true);
		
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

	}
	
	public void setOnItemSelectedListener( ItemSelectedListener listener ) { 
		this.listener =  listener;
		// The click listener is attached here, so row clicks do nothing until a listener is set.
		list.setOnItemClickListener( new ItemClickListener(this));
	}

	
	public void show( View parent ) {
		if( list != null ) {
			// Adds a fixed 18 pixels, not scaled by density, to the widest row.
			this.setWidth( list.getMaxWidth() + 18 );
		}
		try {
			// BadTokenException is thrown when the anchor's window can no longer host a popup; in
			// that case the menu is simply not shown.
			showAsDropDown(parent);
		} catch (WindowManager.BadTokenException e) {    // ignored: the window cannot be shown
		}
		
	}
}
