/*
 * Collects a title, a message or custom view, list items, buttons and callbacks through chained
 * setters; create() then inflates the alert layout, fills a CommonDialog's view fields from it and
 * wires the click listeners. The button and item listeners keep a reference to this builder and
 * read its package-visible listener fields only when clicked, so those fields are state shared
 * between the builder and the dialogs it creates. All setters must run before create(). create()
 * checks that exactly one content source was set and sizes the window to the width given at
 * construction.
 */
package com.dortavan.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortavan.intelliring.ColorResources;
import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.IdRes;
import com.dortavan.intelliring.LayoutRes;

import java.util.ArrayList;

public class AlertDialogBuilder {
	private Context context;
	private int themeResId;
    private int backgroundColor;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private View customView;
    private Integer iconResId;
    /**
     * Null keeps the text size from the layout; any other value is applied in dip units, and only
     * when a message is set.
     */
    private Integer messageTextSize = null;
    /**
     * Holds the Button instances passed to addButton; create() puts them into the footer in the
     * order they were added.
     */
    private ArrayList customButtons;
    private CharSequence[] items;
    private int[] disabledItems;
    
    private int width;

	/**
	 * Package-visible so the listener classes can read them from the builder at click time.
	 */
	DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener itemsListener;
    ItemSelectionListener choiceListener;
    DialogInterface.OnCancelListener cancelListener;
    boolean cancelable = true;
    /**
     * Counts calls to the content setters (setMessage and setCustomView); create() throws unless
     * it is exactly 1, so calling setMessage twice also fails.
     */
    int contentCount;
    
	private boolean singleChoice;
	/**
	 * -1 means no list row is preselected.
	 */
	private int checkedItem;

    public AlertDialogBuilder(Context context, int themeId, int width) {
    	
    	super();
    	// -1 marks "no override"; create() applies any other value as the content area's
    	// background color.
    	backgroundColor = -1;
    	
    	customButtons = new ArrayList();
        cancelListener = null;
        // The cast only tests the context's type: a context that is not an Activity throws
        // ClassCastException, which is reported as a RuntimeException.
        try {
        	Activity activity = (Activity) context;
        }catch(Exception e) {
        	throw new RuntimeException("AlertDialog.Builder needs an activity context!");
        }
        
        
        // This themed wrapper is the context later used for string lookups, inflation, resources
        // and the dialog itself.
        this.context = new ContextWrapper(context);
        this.themeResId = themeId;
        this.context.setTheme(themeId);
        this.contentCount = 0;
        this.singleChoice = false;
        this.checkedItem = -1;
        this.width = width;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        // getText returns a CharSequence, spanned for a styled string resource, so it is converted.
        this.title = context.getText(titleId).toString();
        return this;
    }
    
    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
    
    public AlertDialogBuilder setMessage(int messageId) {
        this.message = context.getText(messageId).toString();
        contentCount++;
        return this;
    }
    
    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        contentCount++;
        return this;
    }
    
    /**
     * Only stores the size; create() reads it when it fills in the message view.
     */
    public AlertDialogBuilder setMessageTextSize(int textSize) {
        this.messageTextSize = textSize;
        return this;
    }
    
    public AlertDialogBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
    	this.cancelListener = cancelListener;
    	return this;
    }

    /**
     * Counts as content, so it cannot be combined with a message in the same dialog.
     */
    public AlertDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        contentCount++;
        return this;
    }

    /**
     * The listener may be null; create() then makes the button only dismiss the dialog, while a
     * non-null listener is called and left to dismiss the dialog itself.
     */
    public AlertDialogBuilder setPositiveButton(int textId,
            DialogInterface.OnClickListener listener)
    {
        this.positiveButtonText = context.getText(textId).toString();
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId,
            DialogInterface.OnClickListener listener)
    {
        this.negativeButtonText = context.getText(textId).toString();
        this.negativeListener = listener;
        return this;
    }
    
    /**
     * The button is styled at once with the dark holo background and the button text color list;
     * create() places it in the footer later.
     */
    public AlertDialogBuilder addButton(Button button){

        this.customButtons.add(button);
        
        button.setBackgroundResource(DrawableRes.btn_default_holo_dark);
        button.setTextColor(context.getResources().getColorStateList(ColorResources.btn_text));
        
        return this;
    }
    
	public CommonDialog create() {
		// Example: setMessage then setCustomView gives 2 and throws; calling neither gives 0 and
		// also throws.
		if (this.contentCount != 1) {
			throw new IllegalStateException("You can only set exactly one of {message|content|items} on this alertdialog!");
		}
		final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final CommonDialog dialog = new CommonDialog(context, themeResId);
        FrameLayout contentLayout;
        
        // get the alertDialog-layout
        View alertLayout = inflater.inflate(LayoutRes.alert_dialog, null);
        contentLayout = (FrameLayout) alertLayout.findViewById(IdRes.content);
        
        if(backgroundColor != -1)
        	contentLayout.setBackgroundColor(backgroundColor);
        
        // footer that holds the buttons
        dialog.footerView = (LinearLayout) alertLayout.findViewById(IdRes.footer);
		    
	        
        // set up the title icon
        if (iconResId != null) {
	        dialog.iconView = (ImageView)
	                alertLayout.findViewById(IdRes.icon);
	        dialog.iconView.setImageResource(iconResId);
        }else{
        	dialog.iconView = (ImageView) alertLayout.findViewById(IdRes.icon);
	        dialog.iconView.setVisibility(View.GONE);
        }
        // set up the title text
        dialog.titleView = (TextView) alertLayout.findViewById(IdRes.title);
       	dialog.titleView.setText(title);
        // set up the positive button
        Button btnPositive = (Button) alertLayout.findViewById(IdRes.positiveButton);
        // Buttons without text are set to GONE, which also keeps them out of the button count
        // further down.
        if (positiveButtonText != null) {
        	btnPositive.setText(positiveButtonText);
        	if(positiveListener != null) {
        		btnPositive.setOnClickListener(new PositiveButtonListener(this, dialog));
            }else {
            	btnPositive.setOnClickListener(new DismissOnClickListener(this, dialog));
            }
        } else {
        	btnPositive.setVisibility(View.GONE);
        }

        // set up the negative button
        Button btnNegative = (Button) alertLayout.findViewById(IdRes.negativeButton);
        if (negativeButtonText != null) {
        	btnNegative.setText(negativeButtonText);
        	if(negativeListener != null) {
        		btnNegative.setOnClickListener(new NegativeButtonListener(this, dialog));
            }else {
            	btnNegative.setOnClickListener(new NegativeDismissListener(this, dialog));
            }
        } else {
        	btnNegative.setVisibility(View.GONE);
        }
        
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
								0,
								ViewGroup.LayoutParams.MATCH_PARENT,
								1.0f);
        // Custom buttons are inserted from footer child index 3 onward in the order added, the
        // first at 3 and the second at 4. addView throws if the footer has fewer than 3 children.
        // All of them share one params object with zero width and weight 1, so they split the
        // width by weight.
        int offset = 3;
        for(int i = 0; i < customButtons.size(); i++){
	        View customButton = (View) customButtons.get(i);
	        
	        dialog.footerView.addView(customButton, offset+i, buttonLayoutParams);
        }
        
        // The message view is always referenced. With no message it is detached from its scroll
        // view, and the scroll view from the content layout, so an empty text area takes no space.
        dialog.messageView = (TextView) alertLayout.findViewById(IdRes.message);
        if (this.message != null) {
        	dialog.setMessage(this.message);
            if (this.messageTextSize != null) {
            	dialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
            }
        }else{
        	dialog.scrollView = (ScrollView)alertLayout.findViewById(IdRes.messageScroller);
	        dialog.scrollView.removeView(dialog.messageView);
	        contentLayout.removeView(dialog.scrollView);
        }

        if(customView != null) {
        	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            contentLayout.addView(customView, layoutParams);
        }
        
        // Item rows go into the same content layout, below any custom view.
        if(items != null) {
        	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	dialog.listView = createListView(dialog, items, itemsListener, disabledItems);
            contentLayout.addView(dialog.listView, layoutParams);
        }
        
        // Counts the footer's visible Button and ImageButton children, custom buttons included.
        // Zero hides the whole footer; two or more hide both spacer views. For example, a positive
        // button alone gives 1 and keeps the spacers on either side of it.
        int numButtons = 0;
        
        for (int i= 0; i < dialog.footerView.getChildCount(); i++) {
        	View child = dialog.footerView.getChildAt(i);
        	if((child instanceof Button || child instanceof ImageButton) && child.getVisibility() != View.GONE)
        		numButtons++;
        }
        
        if(numButtons == 0) {
        	dialog.footerView.setVisibility(View.GONE);
        }
        
        if(numButtons > 1) {
        	alertLayout.findViewById(IdRes.btnSpacerLeft).setVisibility(View.GONE);
        	alertLayout.findViewById(IdRes.btnSpacerRight).setVisibility(View.GONE);
        }
        
        dialog.setContentView(alertLayout);
        dialog.setCancelable(this.cancelable);

        if (this.cancelListener != null)
        	dialog.setOnCancelListener(this.cancelListener);

        // The window width is fixed to the constructor's width and the height wraps the content;
        // this runs after setContentView has attached the layout.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        
		return dialog;
	}
	
	/**
	 * Builds the list from the builder's items, using the single-choice row layout when
	 * singleChoice is set and a plain row otherwise. Row clicks are wired only when an items
	 * listener exists. A checkedItem of 0 or more is marked checked and scrolled into view.
	 */
	private ListView createListView(Dialog dialog, CharSequence[] items, DialogInterface.OnClickListener itemsListener, int[] disabledItems) {
		ListView lv = new ListView(context);

		lv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    	ChoiceAdapter arrayAdapter = new ChoiceAdapter(context, 
    			(this.singleChoice ? LayoutRes.alert_dialog_singlechoice : LayoutRes.alert_dialog_listitem),
    			IdRes.text, this.items, disabledItems);
		if (this.itemsListener != null) {
			lv.setOnItemClickListener(new ItemClickListener(this, dialog));
		}
	    lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	    lv.setAdapter(arrayAdapter);
	    // A cache color hint of 0 treats the list background as transparent while scrolling.
	    lv.setCacheColorHint(0);
	    if (this.checkedItem > -1) {
	        lv.setItemChecked(this.checkedItem, true);
	        lv.setSelection(this.checkedItem);
	    }
	    lv.setDivider(this.context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));

		return lv;
	}
}
