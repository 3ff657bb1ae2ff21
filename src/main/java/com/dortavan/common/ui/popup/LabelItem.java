/*
 * Builds a popup-menu row that shows only text. measure caches the text width and returns indent,
 * text and right padding added together, which the adapter uses to find the widest row. bindView
 * creates the row and its LabelHolder once, then on every call sets the text. Recycled rows keep
 * their layout and only get new text.
 */
package com.dortavan.common.ui.popup;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LabelItem extends MenuItem {
	private float textWidth;
	private String text;

	public LabelItem( Context ctx, int textRes ) {
		super( ItemType.LABEL );
		text = ctx.getString(textRes);
	}

	@Override
	float measure( TextPaint paint ) { 
		textWidth = paint.measureText(text);
		// At density 1, a label 100 px wide needs 18 + 100 + 25 = 143 px.
		return indent + textWidth + labelPadding;
	}

	static View bindView( Context ctx, MenuItem _item, View convertView, float maxWidth ) {
		LabelItem item = (LabelItem) _item;
		LabelHolder holder ;
		View v = null;
		if( convertView == null ) {
			v = createRow(ctx, maxWidth, ItemType.LABEL );
            /*
            this row contains solely a label, so the text view is kept directly in the LinearLayout
             */
			TextView label = createTextView(ctx);
			// The text view is sized to the full menu width, so its padding and left-aligned text
			// line up with other rows.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( (int)maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT );
			params.gravity = Gravity.RIGHT;
			label.setLayoutParams(params);
            label.setGravity( Gravity.LEFT );
			label.setPadding(indent, verticalPadding, labelPadding, verticalPadding);
			label.setClickable(false);
			((LinearLayout)v).addView(label);
			holder = new LabelHolder();
			holder.label = label;
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (LabelHolder) convertView.getTag();
		}
		// Runs for both new and recycled rows so the shown text always matches this item.
		holder.label.setText(item.text);
		return v;
	}
}
