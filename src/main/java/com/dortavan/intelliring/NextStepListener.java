/*
 * Click handler for the welcome wizard's forward button. It steps through pages 0 to 4 and updates
 * the progress view. On the last page it finishes the wizard, records that it is done, enables the
 * app and opens the main activity.
 */
package com.dortavan.intelliring;

import android.content.Intent;
import android.view.View;

class NextStepListener implements View.OnClickListener {
    final WelcomeActivity activity;

    NextStepListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // While below the last page, the page counter, the shown workspace child and the progress
        // step all advance together and must stay equal.
        if (activity.currentPage < 4) {
            activity.currentPage++;
            activity.workspace.showNext();
            activity.progressView.setStep(activity.currentPage);
            return;
        }
        // On page 4 the welcome activity is closed first. The finished flag is then saved, the app
        // is turned on and the main screen is started.
        if (activity.currentPage == 4) {
            activity.finish();
            RingerApp.instance.putSetting("WELCOME_WIZARD_FINISHED", Boolean.valueOf(true));
            RingerApp.instance.setAppEnabled(true);
            activity.startActivity(new Intent(RingerApp.instance, RingerApp.instance.getMainActivityClass()));
            return;
        }
        // Any page number above 4 means the counter and the workspace are out of step, so this
        // throws.
        throw new RuntimeException("FixMe: workspace indices likely messed up.");
    }
}
