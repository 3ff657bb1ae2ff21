/*
 * Click handler for the welcome wizard's back button. It moves one page back and updates the
 * progress view, and does nothing on page 0.
 */
package com.dortavan.intelliring;

import android.view.View;

class PreviousStepListener implements View.OnClickListener {
    final WelcomeActivity activity;

    PreviousStepListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The guard keeps the page counter from going below 0, so it stays in step with the
        // workspace.
        if (activity.currentPage > 0) {
            activity.currentPage--;
            activity.workspace.showPrevious();
            activity.progressView.setStep(activity.currentPage);
        }
    }
}
