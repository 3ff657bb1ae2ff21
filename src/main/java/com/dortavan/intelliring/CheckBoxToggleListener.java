/*
 * Click listener that hands a check box's setting key, together with the inverse of the box's
 * current checked state, to the settings activity.
 */
package com.dortavan.intelliring;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxToggleListener implements View.OnClickListener {
    final SettingsActivity activity;
    private final CheckBox checkBox;
    private final String key;

    CheckBoxToggleListener(SettingsActivity activity, CheckBox checkBox, String key) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        // The opposite of isChecked() is what gets passed, read at the moment the click is
        // handled.
        activity.applySettingChange(key, checkBox, !checkBox.isChecked());
    }
}
