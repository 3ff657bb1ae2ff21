/*
 * Click handler for buttons made by IntentHelper.createButtonDialog. It closes their dialog and
 * runs the action whose id is stored in the button's tag.
 */
package com.dortavan.intelliring;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {
    private final Context context;
    private final Dialog dialog;

    DialogButtonListener(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // The tag must be a non-null Integer. A missing tag fails on unboxing and a tag of another
        // type fails on the cast.
        IntentHelper.handleDialogAction(this.context, ((Integer) view.getTag()).intValue());
    }
}
