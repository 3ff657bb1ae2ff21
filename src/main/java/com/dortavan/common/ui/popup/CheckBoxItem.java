/*
 * Builds a popup-menu row with a text label and a checkbox at its right end. The adapter first
 * calls measure, which caches the text width and returns the width this row needs; the adapter
 * keeps the widest of these. bindView then builds a horizontal row of label, stretching spacer and
 * checkbox once, and stores the pieces in a CheckBoxHolder tag. When the list hands back a
 * recycled row, only the checked state and the text are reset.
 */
package com.dortavan.common.ui.popup;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.RingerApp;

public class CheckBoxItem extends MenuItem {
	
	/**
	 * Converts 34 dp to pixels, rounded to nearest: at density 1.5, (int)(51 + 0.5) gives 51; at
	 * density 2 it gives 68.
	 */
	static final int checkBoxWidth = (int)(34 * RingerApp.density + 0.5f );

	private String text;
	private float textWidth;
	private boolean checked;

	@Override
	float measure( TextPaint paint ) { 
		textWidth = paint.measureText(text);
		// At density 1, a label 100 px wide needs 18 + 100 + 10 + 34 + 5 = 167 px.
		return indent + textWidth+ horizontalPadding + checkBoxWidth + checkBoxMargin;
	}

	/**
	 * maxWidth is the adapter's widest measured item, so every row gets the same width.
	 */
	static View bindView( Context ctx, MenuItem _item, View convertView, float maxWidth ) {
		CheckBoxItem item = (CheckBoxItem) _item;
		CheckBoxHolder holder = null;
		View v = null;		
		// A null convertView means nothing can be recycled, so the row and its holder are created
		// here; otherwise the tag set below is read back.
		if( convertView == null ) {
			v = createRow(ctx, maxWidth, ItemType.CHECKBOX );
			holder = new CheckBoxHolder();

			TextView label = createTextView(ctx);
			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			paramsText.gravity = Gravity.CENTER_VERTICAL;
			label.setLayoutParams(paramsText);
			label.setPadding( indent, verticalPadding, horizontalPadding, verticalPadding);
			((LinearLayout)v).addView(label);
			holder.label = label;

			//spacer pushes the checkbox to the right
			View separator = new View(ctx);
			// Zero width with weight 1 lets the spacer take all leftover width.
			separator.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f ));
			((LinearLayout)v).addView(separator);
			
			Checkable checkBox = createCheckBox(ctx, item);
			((LinearLayout)v).addView( (View)checkBox );
			holder.checkBox = checkBox;
			
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (CheckBoxHolder) convertView.getTag();
		}
		// Both setters run on new and recycled rows, because a recycled row may still show another
		// item's state.
		holder.checkBox.setChecked(item.checked);
		holder.label.setText(item.text);
		return v;
	}

	/**
	 * Builds the control only for CHECKBOX items and sets its fixed pixel width and right margin.
	 */
	private static Checkable createCheckBox(Context ctx, MenuItem item ) {
		CheckBox v = null;
		LinearLayout.LayoutParams paramsCheckbox = new LinearLayout.LayoutParams(checkBoxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsCheckbox.setMargins(0, 0, checkBoxMargin, 0 );
		if( item.type == ItemType.CHECKBOX ) {
			v = new CheckBox(ctx);
            v.setButtonDrawable(DrawableRes.btn_check_holo_dark);
		} else {
			Preconditions.failWith("unsupported control");
		}
		v.setLayoutParams(paramsCheckbox);
		// With the checkbox neither focusable nor clickable, touches reach the list row, so the
		// item click listener fires instead of the checkbox taking the tap.
		v.setFocusable(false);
		v.setClickable(false);
		return v;
		
	}
	
	/**
	 * The text is resolved from the resource once, so measure and bindView work on a plain string.
	 */
	protected CheckBoxItem( Context ctx, int textRes, boolean checked ) {
		super( ItemType.CHECKBOX );
		text = ctx.getString(textRes);
		this.checked = checked;
	}
	
}
