/*
 * Holds the shared base of popup rows: density-scaled pixel sizes, the item's type and its list
 * position. Subclasses must report their needed width through measure, and the static helpers
 * build the text views and horizontal rows that their bindView methods fill in.
 */
package com.dortavan.common.ui.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavan.intelliring.ColorResources;
import com.dortavan.intelliring.RingerApp;

public abstract class MenuItem {

	/**
	 * Each size converts dp to pixels, rounded to nearest; 9 dp at density 1.5 gives (int)14.0 =
	 * 14.
	 */
	static final int verticalPadding = (int)(9 * RingerApp.density + 0.5f );
	static final int noPadding = (int)(0 * RingerApp.density + 0.5f );
	static final int labelMargin = (int) (10 * RingerApp.density + 0.5f );
	static final int horizontalPadding = (int) (10 * RingerApp.density + 0.5f );
	static final int labelPadding = (int)(25 * RingerApp.density + 0.5f);
	static final int indent = (int)( 18 * RingerApp.density + 0.5f );
	static final int checkBoxMargin = (int) (5 * RingerApp.density + 0.5f);
	/**
	 * Set by MenuAdapter to the item's index in the array.
	 */
	public int position;

	
	/**
	 * Chooses which bind method and view type the adapter uses for this item.
	 */
	public final ItemType type;
	
	public MenuItem( ItemType type ) {
		this.type = type;
	}

	abstract float measure( TextPaint paint );
	
	static TextView createTextView(Context ctx) {
		TextView textView = new TextView( ctx );
        textView.setSingleLine(true);
        // The text is on one line with no ellipsis, so the row width must come from measure rather
        // than from truncation.
        textView.setEllipsize(null);
        textView.setTextSize(15f);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setTextColor(ctx.getResources().getColor(ColorResources.holo_fg_text));
            
		return textView;
	}
	
	static LinearLayout createRow( Context ctx, float maxWidth, ItemType type ) {
		LinearLayout v = new LinearLayout( ctx );
		v.setOrientation(LinearLayout.HORIZONTAL);
        // The third argument tags the row with its view type, matching getItemViewType.
        v.setLayoutParams(new AbsListView.LayoutParams( (int)maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT, type.ordinal() ));
        v.setPadding(0, noPadding, 0, noPadding);
        // The row is not clickable, so taps reach the list's item click handling.
        v.setClickable(false);
		return v;
	}

}
