/*
 * A list view that keeps its context and adapter, so the adapter can build rows and the popup can
 * ask for the widest item width.
 */
package com.dortavan.common.ui.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PopupMenuListView extends ListView {

	MenuAdapter adapter;
	Context ctx ;

	public PopupMenuListView( Context context ) {
		this(context, null );
	}
	
	public PopupMenuListView( Context context, AttributeSet attr ) {
		super(context, attr);
		this.ctx = context;
	}

	public void setAdapter( MenuItem[] items ) {
		// Building the adapter measures every item at once, so getMaxWidth is valid right after
		// this call.
		adapter = new MenuAdapter(this, items );
		setAdapter(adapter);
	}
	
	public int getMaxWidth() {
		// Without items no width has been measured.
		if( adapter == null )
			throw new RuntimeException( "cant compute max width with no data..");
		return adapter.getMaxWidth();
	}

}
