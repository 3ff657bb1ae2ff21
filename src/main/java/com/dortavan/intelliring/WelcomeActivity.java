/*
 * Runs a five-step welcome screen on a Workspace pager. The current step index lives in
 * currentPage: onCreate restores it from the saved bundle, the Workspace reports changes through
 * setPage, and updatePage mirrors it into the progress view, the back and next buttons and the
 * title. Two notices are shown or hidden from RingerApp state: one while the microphone is not
 * calibrated, one while the pending service state is false. On every resume the activity looks for
 * another installed package from KNOWN_PACKAGES and shows or dismisses managed dialog 11, whose
 * message onPrepareDialog fills with that app's label.
 */
package com.dortavan.intelliring;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavan.common.AlertDialogBuilder;
import com.dortavan.common.CommonDialog;
import com.dortavan.common.PagerProgressView;
import com.dortavan.common.Preconditions;
import com.dortavan.viewpager.PageChangeListener;
import com.dortavan.viewpager.Workspace;

import unnamed.CalibrationResult;

public class WelcomeActivity extends RingerActivity implements PageChangeListener
{
    private static final IntelliLogger LOG = new IntelliLogger("WelcomeActivity");

    /**
     * Receives this activity as its callback, so page changes arrive through setPage.
     */
    Workspace workspace;

    PagerProgressView progressView;

    /**
     * Valid range is 0 to 4; updatePage throws for anything else, and onSaveInstanceState
     * preserves the value across recreation.
     */
    int currentPage;

    private Button prevButton;

    private Button nextButton;

    private TextView titleView;

    private Button calibrationButton;

    private Button accessibilityButton;

    /**
     * A package's position here is the index findConflictingPackage returns and getAppLabel turns
     * into a label (0, 1, 2), so reordering this array requires matching changes in getAppLabel.
     */
    private static final String[] KNOWN_PACKAGES = {
        "com.dortavan.intelliring.beta",
        "com.dortavan.intelliring",
        "com.dortavan.intelliring.full"
    };

    /**
     * Null until dialog 11 is first prepared; onResume uses it to avoid showing the dialog twice
     * or dismissing one that is not showing.
     */
    private CommonDialog conflictDialog;

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);

        // A null bundle means a fresh start at page 0; otherwise the saved index is read before
        // the views are built, so both the workspace and the progress view open on that step.
        currentPage = bundle == null ? 0 : bundle.getInt("IDX_WORKSPACE_SAVED_STATE_KEY");

        // Must precede setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.welcome);

        workspace = (Workspace) findViewById(IdRes.workspace);
        workspace.setCallbackHandler(this);
        workspace.setCurrentScreen(currentPage);

        progressView = (PagerProgressView) findViewById(IdRes.pvPager);
        // Five steps, matching cases 0 to 4 in updatePage.
        progressView.setStepCount(5);

        prevButton = (Button) findViewById(IdRes.btnPrev);
        nextButton = (Button) findViewById(IdRes.btnNext);

        prevButton.setOnClickListener(new PreviousStepListener(this));
        nextButton.setOnClickListener(new NextStepListener(this));

        titleView = (TextView) findViewById(IdRes.tvTitle);

        initMissingSetupViews();

        // Runs last because updatePage dereferences the buttons, progress view and title found
        // above.
        updatePage();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Same key that onCreate reads back.
        outState.putInt("IDX_WORKSPACE_SAVED_STATE_KEY", currentPage);

        super.onSaveInstanceState(outState);

    }

    //----------- implements PageChangeListener -----------

    @Override
    public void reset()
    {

    }

    /**
     * Called through PageChangeListener; any index outside 0 to 4 makes updatePage throw.
     */
    @Override
    public void setPage(final int pageIndex)
    {
        currentPage = pageIndex;
        updatePage();
    }


    /**
     * Restores the next label on every call so that leaving the last page undoes the done label;
     * for example, moving from page 4 back to 3 resets it to welcome_btn_next.
     */
    public void updatePage()
    {
        // Back is disabled only on the first page.
        prevButton.setEnabled(currentPage != 0);
        nextButton.setText(StringRes.welcome_btn_next);
        progressView.setStep(currentPage);

        switch (currentPage)
        {
        case 0:
            titleView.setText(StringRes.welcome_title_0);
            break;
        case 1:
            titleView.setText(StringRes.welcome_title_1);
            break;
        case 2:
            titleView.setText(StringRes.welcome_title_2);
            break;
        case 3:
            titleView.setText(StringRes.welcome_title_3);
            break;
        case 4:
            titleView.setText(StringRes.welcome_title_4);
            nextButton.setText(StringRes.welcome_btn_done);
            break;
        default:
            throw new RuntimeException("FixMe! Unknown workspace page!");
        }
    }


    /**
     * Must run after setContentView, since both buttons and the notice views are looked up in the
     * welcome layout.
     */
    private void initMissingSetupViews()
    {
        calibrationButton = (Button) findViewById(IdRes.btnMissingCalibration);
        accessibilityButton = (Button) findViewById(IdRes.btnEnableAccessibility);

        calibrationButton.setOnClickListener(new ShowCalibrationLaunchListener(this));
        updateCalibrationNotice();
        updateNotificationNotice();
        accessibilityButton.setOnClickListener(new OpenAccessibilityListener(this));
    }

    //------------------------- User dialog and notices ----------------

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        // Android calls this before each showing of managed dialog 11, so the message names
        // whichever conflicting app is installed at that moment; if none is found, the previous
        // text stays. pair.second is the boxed index, cast back for getAppLabel.
        if (id == 11)
        {
            conflictDialog = (CommonDialog) dialog;
            final Pair pair = findConflictingPackage();
            if (pair != null)
            {
                final String newText = RingerApp.instance.getString(StringRes.dlg_conflicting_app_found_text, getAppLabel((Integer) pair.second));
                conflictDialog.setMessage(newText);
            }
        }
        else
        {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        LOG.debug("onCreateDialog()");
        Dialog output;

        switch (id)
        {
        case 11:
            // Built once per managed dialog; the empty message is a placeholder that
            // onPrepareDialog replaces before display.
            final AlertDialogBuilder conflictDialogBuilder = new AlertDialogBuilder(this, StyleRes.AlertDlgTheme, RingerApp.getDialogWidth());
            conflictDialogBuilder.setTitle(StringRes.dlg_conflicting_app_found_title);
            conflictDialogBuilder.setMessage("");
            conflictDialogBuilder.setPositiveButton(StringRes.btn_uninstall, new OpenAppSettingsListener(this));
            conflictDialogBuilder.setCancelListener(new FinishOnCancelListener(this));
            output = conflictDialogBuilder.create();
            break;
        default:
            output = super.onCreateDialog(id);
            // Any id the superclass does not handle ends here as an exception.
            if (output == null)
            {
                throw new RuntimeException("FixMe! Got an unknown dialog ID.." + id);
            }
            break;
        }
        return output;
    }

    /**
     * The top separator, message and bottom separator move together: all visible while
     * isMicCalibrated is false, otherwise all GONE so they take no layout space.
     */
    private void updateCalibrationNotice()
    {
        final View sep1 = findViewById(IdRes.msg_no_calib_separator_top);
        final View sep2 = findViewById(IdRes.msg_no_calib_separator_bottom);
        final View msg = findViewById(IdRes.msg_no_calib_ll_container);

        if (!RingerApp.instance.isMicCalibrated())
        {
            sep1.setVisibility(View.VISIBLE);
            msg.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.VISIBLE);

        }
        else
        {
            sep2.setVisibility(View.GONE);
            msg.setVisibility(View.GONE);
            sep1.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the three notice views while the pending service state is false. Once it is true, it
     * also switches the NOTIFICATIONS setting and the listener service on if they were off, a side
     * effect repeated on every onCreate and onResume.
     */
    private void updateNotificationNotice()
    {
        final View sep1 = findViewById(IdRes.msg_no_notif_separator_top);
        final View sep2 = findViewById(IdRes.msg_no_notif_separator_bottom);
        final View msg = findViewById(IdRes.msg_no_notif_ll_container);

        if (!RingerApp.instance.getPendingServiceState())
        {
            sep1.setVisibility(View.VISIBLE);
            msg.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.VISIBLE);

        }
        else
        {
            if (!RingerApp.instance.notificationsEnabled())
            {
                RingerApp.instance.putSetting("NOTIFICATIONS", Boolean.valueOf(true));
                NotificationStreamListenerService.setActive(true);
            }
            sep2.setVisibility(View.GONE);
            msg.setVisibility(View.GONE);
            sep1.setVisibility(View.GONE);
        }
    }


    /**
     * Ignores the result's contents: it turns on IS_AMBIENT_ENABLED_2 and re-evaluates the
     * calibration notice, which disappears only if isMicCalibrated now reports true.
     */
    @Override
    protected void showCalibrationResult(final CalibrationResult result)
    {
        RingerApp.instance.putSetting("IS_AMBIENT_ENABLED_2", Boolean.valueOf(true));
        updateCalibrationNotice();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-checked here so a change made while the activity was paused is reflected on return.
        updateNotificationNotice();

        // Dismisses dialog 11 only while it is showing and shows it only while it is not, so
        // repeated resumes never stack or wrongly dismiss it; while conflictDialog is still null,
        // the first conflict always triggers showDialog.
        final Pair pair = findConflictingPackage();
        if (pair == null)
        {
            if (conflictDialog != null && conflictDialog.isShowing())
            {
                dismissDialog(11);
            }
        }
        else
        {
            if (conflictDialog == null || !conflictDialog.isShowing())
            {
                showDialog(11);
            }
        }
    }


    /**
     * Maps a KNOWN_PACKAGES index to a label: 0 to app_beta, 1 to app_trial, 2 to app_full; any
     * other index calls Preconditions.fail(), and yields null if that call returns.
     */
    protected static String getAppLabel(final int appIndex)
    {
        String output;
        switch (appIndex)
        {
        case 0:
            output = RingerApp.instance.getString(StringRes.app_beta);
            break;
        case 1:
            output = RingerApp.instance.getString(StringRes.app_trial);
            break;
        case 2:
            output = RingerApp.instance.getString(StringRes.app_full);
            break;
        default:
            Preconditions.fail();
            output = null;
            break;
        }
        return output;
    }


    /**
     * Returns (package name, index) for the first KNOWN_PACKAGES entry, other than this app, that
     * is installed; otherwise returns null. For example, running as ".full" with ".beta" installed
     * gives ("com.dortavan.intelliring.beta", 0).
     */
    final Pair findConflictingPackage()
    {
        final Pair output;

        final PackageManager mngr = getPackageManager();
        final String myPackageName = RingerApp.instance.getPackageName();

        // i and candidate live outside the loop so that, after break, they still hold the matching
        // index and package; if nothing matches, i ends at the array length, but isFound stays
        // false and null is returned.
        int i = 0;
        boolean isFound = false;
        String candidate = null;
        for (; i < KNOWN_PACKAGES.length; i++)
        {
            candidate = KNOWN_PACKAGES[i];
            // Skips this app's own package so it never reports itself as a conflict.
            if (!candidate.equals(myPackageName))
            {
                try
                {
                    // Only success or failure matters here: a NameNotFoundException means the
                    // package is not installed, and the returned info is discarded.
                    mngr.getApplicationInfo(candidate, PackageManager.GET_META_DATA);
                    isFound = true;
                    break;
                }
                catch (final PackageManager.NameNotFoundException ex)
                {
                    continue;
                }
            }
            else
            {
                continue;
            }
        }

        if (isFound)
        {
            // i is autoboxed to Integer, which onPrepareDialog casts back.
            output = new Pair<>(candidate, i);
        }
        else
        {
            output = null;
        }

        return output;
    }

}
