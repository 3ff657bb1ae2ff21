/*
 * Settings screen that, on every resume, shows dialog 11 whenever the app reports isFreeVersion as
 * false.
 */
package com.dortavan.intelliring;

public class IrSettingsActivity extends SettingsActivity {

    @Override
    public void onResume() {
        super.onResume();
        if (!IrApp.instance.isFreeVersion()) {
            showDialog(11);
        }
    }


}
