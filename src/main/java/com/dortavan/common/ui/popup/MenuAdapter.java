/*
 * Adapts an array of menu items to the list. The constructor numbers each item by its array index
 * and measures it, keeping the largest width. PopupMenu and PopupMenuListView later read that
 * width to size the window. getView sends each row to the bind method for its type, so rows of one
 * type are recycled only into rows of the same type.
 */
package com.dortavan.common.ui.popup;

import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortavan.common.Preconditions;

public class MenuAdapter extends BaseAdapter {

	final PopupMenuListView listView;
	MenuItem[] items;
	
	float maxWidth;

	public MenuAdapter( PopupMenuListView listView, MenuItem[] items ) {
		super();
		this.listView = listView;
		this.items = items;
		
		// The paint comes from a text view set up like the real rows, so measured widths match the
		// rendered text.
		TextPaint tp = MenuItem.createTextView(listView.ctx).getPaint();
		int i = 0;
		maxWidth = 0;
		for( MenuItem item : this.items ) { 
			item.position = i++;
			float w = item.measure(tp);
			// maxWidth stays 0 for an empty item array.
			if( w > maxWidth ) maxWidth = w;
		}
	}
	
	public int getMaxWidth() {
		return (int)maxWidth;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		MenuItem item = (MenuItem) getItem(position);
		// The type ordinal is the view type, so getViewTypeCount must cover every ItemType value.
		return item.type.ordinal();
	}
	
	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = items[position];
		View v = null;
		switch( item.type ) {
		case LABEL:
			v = LabelItem.bindView( listView.ctx, item, convertView, maxWidth );
			break;
		case CHECKBOX:
		// RADIO rows share the checkbox binding.
		case RADIO:
			v = CheckBoxItem.bindView( listView.ctx, item, convertView, maxWidth );
			break;			
		default:
			Preconditions.fail();
			v = null;
			break;
		}
		return v;
	}

	
	
}
