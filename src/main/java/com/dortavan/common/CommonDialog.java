/*
 * Dialog whose icon, title, list, scroll, message and footer views are assigned by
 * AlertDialogBuilder.create(). Until then they are null, and setMessage and setTitle do nothing.
 */
package com.dortavan.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class CommonDialog extends Dialog
{
    
    ImageView iconView = null;
    TextView titleView = null;
    ListView listView = null;
    
    ScrollView scrollView = null;
    TextView messageView = null;
    
    LinearLayout footerView = null;

    public CommonDialog( Context context, int theme) {
        super( context, theme);
    }
    
    public void setMessage(CharSequence text) {
    	if (messageView != null) {
    		messageView.setText(text);
    	}
    }
    
    /**
     * Writes into the inflated title view rather than the window's own title.
     */
    @Override
    public void setTitle(CharSequence text) {
    	if (titleView != null) {
    		titleView.setText(text);
    	}
    }
}
