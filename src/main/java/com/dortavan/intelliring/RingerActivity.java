/*
 * Base activity for screens that run microphone calibration, acting as the listener for
 * calibration progress. It registers itself with ServiceLocator on create and unregisters on
 * destroy, shows a progress dialog while calibration runs, and finishes with a result dialog or a
 * success toast. Leaving the screen for any reason other than rotation cancels a running
 * CancellableTask. The error or warning text of the last result and two click times are kept
 * across recreation through the saved-state bundle.
 */
package com.dortavan.intelliring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.common.AlertDialogBuilder;

import unnamed.CalibrationProgressListener;
import unnamed.CalibrationResult;
import unnamed.CancellableTask;
import unnamed.ProgressStep;
import unnamed.ServiceLocator;

/**
 * Holds common implementation of calibration code
 *
 */
public abstract class RingerActivity extends Activity implements CalibrationProgressListener
{
	/**
	 * Dialog ids for the legacy showDialog and onCreateDialog mechanism.
	 */
	private static final int DIALOG_CALIBRATING_PROGRESS = 1;
	static final int DIALOG_CALIBRATING_LAUNCH = 2;
	private static final int DIALOG_CALIBRATION_DONE = 3;

	protected Dialog calibrationDialog;
	/**
	 * -1 means no click recorded; both values are saved and restored with the instance state.
	 */
	protected Long settingsClickTime = -1L, ambientClickTime = -1L;
	/**
	 * After a restore this holds only the error or warning text, never levels, which is all the
	 * result dialog needs.
	 */
	private CalibrationResult calibrationResult;

	protected abstract void showCalibrationResult(CalibrationResult result);

	// == Lifeycle ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restore mirrors onSaveInstanceState: the error key wins, otherwise the warning key is
		// used.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("CALIBRATION_ERROR"))
			{
				calibrationResult = new CalibrationResult();
				calibrationResult.error = savedInstanceState.getString("CALIBRATION_ERROR");
			}
			else if (savedInstanceState.containsKey("CALIBRATION_WARNING"))
			{
				calibrationResult = new CalibrationResult();
				calibrationResult.warnings = savedInstanceState.getString("CALIBRATION_WARNING");
			}

			ambientClickTime = savedInstanceState.getLong(
					"AMBIENT_CLICK_TIME",
					-1l);
			settingsClickTime = savedInstanceState.getLong(
					"SETTINGS_CLICK_TIME",
					-1l);
		}

		ServiceLocator.register(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A rotation keeps the task running for the recreated activity; any other pause dismisses
		// the progress dialog and cancels the task unless it is already cancelled.
		if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == 0
				&& ServiceLocator.has(CancellableTask.class))
		{
			// not a rotation - cancel running calibration
			final CancellableTask cancellable = (CancellableTask) ServiceLocator.get(CancellableTask.class);
			if (!cancellable.isCancelled())
			{
				dismissDialog(DIALOG_CALIBRATING_PROGRESS);
				cancellable.cancel(true);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ServiceLocator.unregister(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		// At most one message is saved, with the error taking precedence over warnings.
		if (calibrationResult != null)
		{
			if (calibrationResult.error != null)
				outState.putString("CALIBRATION_ERROR", calibrationResult.error);
			else if (calibrationResult.warnings != null)
				outState.putString("CALIBRATION_WARNING", calibrationResult.warnings);
		}

		outState.putLong("AMBIENT_CLICK_TIME",
				ambientClickTime);
		outState.putLong("SETTINGS_CLICK_TIME",
				settingsClickTime);
		super.onSaveInstanceState(outState);
	}

	// == Dialogs ============================================================
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialogBuilder builder;

		// The framework builds each id's dialog once and reuses it on later shows, which is why
		// the result text is refreshed again in onPrepareDialog.
		switch (id)
		{
			case DIALOG_CALIBRATING_PROGRESS:
				builder = new AlertDialogBuilder(this, StyleRes.AlertDlgTheme, RingerApp.getDialogWidth());
				builder.setTitle(StringRes.calibrating_mic_title);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				builder.setCustomView(inflater.inflate(LayoutRes.calibrate_progress_dialog, null));
				builder.setNegativeButton(android.R.string.cancel,
						new ConfirmClickListener(this));
				builder.setCancelListener(new CancelListener(this));

				Dialog progress = builder.create();
				progress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Kept so onCalibrationProgress can update the progress text.
				this.calibrationDialog = progress;
				return progress;

			case DIALOG_CALIBRATING_LAUNCH:
				builder = new AlertDialogBuilder(this, StyleRes.AlertDlgTheme, RingerApp.getDialogWidth());
				builder.setTitle(StringRes.calibrating_launch_title);
				builder.setMessage(StringRes.calibrating_launch_text);
				builder.setPositiveButton(StringRes.calibrating_launch_btn_doit,
						new StartCalibrationClickListener(this));
				builder.setNegativeButton(android.R.string.cancel,
						new ClearAmbientClickTimeListener(this));
				return builder.create();

			case DIALOG_CALIBRATION_DONE:
				builder = new AlertDialogBuilder(this, StyleRes.AlertDlgTheme, RingerApp.getDialogWidth());
				builder.setTitle(getString(StringRes.calibration_done_dlg_title));
				// This branch relies on calibrationResult being non-null, which holds because it
				// is assigned before showDialog or restored from the bundle.
				if (calibrationResult.error != null)
					builder.setMessage(getString(StringRes.calibration_done_dlg_error)
							+ calibrationResult.error);
				else
					builder.setMessage(getString(StringRes.calibration_done_dlg_warn)
							+ calibrationResult.warnings);
				builder.setPositiveButton(android.R.string.ok,
						new DismissClickListener(this));
				return builder.create();
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id,
			Dialog dialog)
	{
		TextView textView;
		switch (id)
		{
			case DIALOG_CALIBRATION_DONE:
				// On later shows the reused dialog would keep the previous message, so its text is
				// reset from the current result.
				textView = (TextView) dialog.findViewById(IdRes.message);
				if (textView != null)
				{
					if (calibrationResult.error != null)
						textView.setText(getString(StringRes.calibration_done_dlg_error)
								+ calibrationResult.error);
					else
						textView.setText(getString(StringRes.calibration_done_dlg_warn)
								+ calibrationResult.warnings);
				}
				break;

			default:
				super.onPrepareDialog(id,
						dialog);
				break;
		}
	}

	// == {@link CalibrationProgressListener} ============================================
	@Override
	public void onCalibrationStarted()
	{
		showDialog(DIALOG_CALIBRATING_PROGRESS);
	}

	@Override
	public void onCalibrationCancelled()
	{
		dismissDialog(DIALOG_CALIBRATING_PROGRESS);
	}

	@Override
	public void onCalibrationFinished(final CalibrationResult results)
	{
		dismissDialog(DIALOG_CALIBRATING_PROGRESS);

		// A null result only closes the progress dialog; an error shows the result dialog without
		// applying anything; levels are applied and displayed, followed by a warnings dialog or a
		// success toast; with neither error nor levels nothing more happens.
		if (results != null)
		{
			if (results.error != null)
			{
				calibrationResult = results;
				showDialog(DIALOG_CALIBRATION_DONE);
			}
			else if (results.levels != null) // either warnings or success is
												// ok
			{
				RingerApp.instance.applyMicCalibration(results);
				// update screen
				showCalibrationResult(results);

				if (results.warnings != null)
				{
					calibrationResult = results;
					showDialog(DIALOG_CALIBRATION_DONE);
				}
				else
					Toast.makeText(getApplicationContext(),
							StringRes.calibration_success,
							Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Override
	public void onCalibrationProgress(final ProgressStep step)
	{
		// calibrationDialog is set when the progress dialog is first created, so progress must
		// come after onCalibrationStarted; for example, step progress 40 with text "x" shows "40%"
		// and "(x)".
		TextView progressTextView = (TextView) calibrationDialog.findViewById(IdRes.status_progress);
		TextView statusTextView = (TextView) calibrationDialog.findViewById(IdRes.status_text);

		if (progressTextView != null && statusTextView != null)
		{
			progressTextView.setText(step.getProgress() + "%");
			statusTextView.setText("(" + step.getText() + ")");
		}
	}

}
