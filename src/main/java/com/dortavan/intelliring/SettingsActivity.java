/*
 * Hosts the main settings screen: a three-page workspace (timer, ambient and settings pages) plus
 * a live-test bar with a master toggle and a test-ring button. If the welcome wizard is not
 * finished, onCreate closes the activity and opens WelcomeActivity; onResume, onPause, onStop and
 * onDestroy check the same setting before touching views. Check-box preferences route through
 * CheckBoxToggleListener into applySettingChange, which persists the value and refreshes the views
 * that depend on it. As a RingerController it receives the current volume in setRinger, which
 * feeds the visualizer and the test ringtone. Page changes arrive in setPage and drive
 * updateTabHighlights, which resumes only the visible page's widget and only while resumed is
 * true.
 */
package com.dortavan.intelliring;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.common.AlertDialogBuilder;
import com.dortavan.common.Preconditions;
import com.dortavan.common.ui.popup.LabelItem;
import com.dortavan.common.ui.popup.MenuItem;
import com.dortavan.common.ui.popup.PopupMenu;
import com.dortavan.intelliring.ui.DeviceStatusWidget;
import com.dortavan.intelliring.ui.EqualizerWidget;
import com.dortavan.intelliring.ui.RingerLogListView;
import com.dortavan.intelliring.ui.TimerWidget;
import com.dortavan.intelliring.ui.VolumatorWidget;
import com.dortavan.intelliring.util.BeepPlayer;
import com.dortavan.intelliring.util.SoundPlayer;
import com.dortavan.intelliring.util.TickPlayer;
import com.dortavan.intelliring.util.VolumeScale;
import com.dortavan.viewpager.HScrollableLinearLayout;
import com.dortavan.viewpager.HScrollableSeekBar;
import com.dortavan.viewpager.PageChangeListener;
import com.dortavan.viewpager.Workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.BeepType;
import unnamed.CalibrationResult;
import unnamed.Determinator;
import unnamed.ApkSizeChecker;
import unnamed.KeyInitializer;
import unnamed.VolumeTimerListener;
import unnamed.PackageVerifier;
import unnamed.RingerController;
import unnamed.ServiceLocator;
import unnamed.StartStopListener;
import unnamed.VolumeController;

/**
 * Also serves as VolumeTimerListener (timer start/stop refreshes the tab icons) and
 * PageChangeListener (workspace page changes set currentScreen).
 */
public class SettingsActivity extends RingerActivity implements VolumeTimerListener, RingerController, PageChangeListener {

    private static final IntelliLogger logger = new IntelliLogger("SettingsActivity");

    /**
     * Static, so it outlives activity instances within the process; onNewIntent handles an intent
     * only if its counter extra is greater than this value, so a redelivered intent or a recreated
     * activity does not repeat the same action.
     */
    private static int lastIntentCounter = 0;

    private Workspace workspace;
    /**
     * Workspace page index: updateTabHighlights treats 0 as the timer page, 1 as ambient and 2 as
     * settings. It is saved in the instance state and read back in onCreate.
     */
    int currentScreen;

    private PowerToggleButton appEnabledToggle;
    private ImageButton liveTestSoundButton;
    private PopupMenu popupMenu;
    private ImageButton moreButton;
    private Dialog logDialog;
    private RingerLogListView ringerLogList;
    ImageButton timerHelpButton;
    ImageButton ambientHelpButton;
    private Button missingCalibrationButton;

    DeviceStatusWidget deviceStatusWidget;
    private VolumatorWidget volumeVisualizer;
    private LinearLayout msgNoCalibContainer;
    private View msgNoCalibSeparatorTop;
    private View msgNoCalibSeparatorBottom;
    private LinearLayout ambientGainContainer;
    HScrollableSeekBar ambientGainSeekBar;
    HScrollableSeekBar minVolumeSeekBar;
    HScrollableSeekBar maxVolumeSeekBar;
    HScrollableSeekBar beepVolumeSeekBar;
    TextView ambientGainValue, minVolumeValue, maxVolumeValue, beepVolumeValue;

    private EqualizerWidget equalizerWidget;

    private TextView ambientGainLabel;

    @SuppressWarnings("FieldCanBeLocal")
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private boolean popupShowingOnAttach = false;
    private boolean logShowing = false;
    private SoundPlayer ringtonePlayer;
    private int currentVolume;
    /**
     * True between onResume and onPause; updateTabHighlights resumes the timer or equalizer thread
     * only while this is set.
     */
    boolean resumed = false;
    /**
     * Whether the last seen configuration was car or desk mode; onConfigurationChanged compares
     * against it so StartStopListener is called only on a transition.
     */
    private Boolean docked;

    /**
     * Elapsed-realtime stamp of the last silent intent. resetVolumeVisualizer delays its status
     * updates until one second after it; the initial 0 makes that delay negative, so the updates
     * start immediately.
     */
    private static long silentStartTime = 0L;
    private TimerWidget timerWidget;

    /**
     * One listener instance is shared by the ambient gain, min, max and beep seek bars.
     */
    public SettingsActivity() {
        seekBarListener = new VolumeSeekBarListener(this);
    }

    private ImageButton settingsTabButton, ambientTabButton, timerTabButton;

    private View beepPrefItem;
    private TextView minVolumeTitle;
    private TextView minVolumeSummary;
    private TextView maxVolumeTitle;
    private TextView maxVolumeSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSetting returns an Object that is cast and unboxed here. When the wizard has not run,
        // nothing below executes and all view fields stay null, which is why the other lifecycle
        // methods re-check this setting.
        if (!(Boolean) RingerApp.instance.getSetting("WELCOME_WIZARD_FINISHED")) {
            finish();
            startActivity(new Intent(RingerApp.instance, WelcomeActivity.class));
        } else {
            KeyInitializer.init();
            // Initial dock state, so the first onConfigurationChanged can tell whether car or desk
            // mode was entered or left.
            docked = isDocked(getResources().getConfiguration());

            // Restores the page index and whether the popup menu or the log dialog was open;
            // onAttachedToWindow reopens them.
            if (savedInstanceState != null) {
                currentScreen = savedInstanceState.getInt("IDX_WORKSPACE_SAVED_STATE_KEY");
                if (savedInstanceState.getBoolean("POPUP_SHOWING"))
                    popupShowingOnAttach = true;
                if (savedInstanceState.getBoolean("LOG_SHOWING"))
                    logShowing = true;
            }
            // Map built by onRetainNonConfigurationInstance. It carries the ringtone player across
            // an orientation change, which onPause deliberately does not release.
            HashMap retained = (HashMap) getLastNonConfigurationInstance();
            if (retained != null) {
                ringtonePlayer = (SoundPlayer) retained.get("RINGTONE_PLAYER");
            }
            setContentView(R.layout.main_settings);
            workspace = (Workspace) findViewById(R.id.workspace);
            workspace.initWorkspace();

            // bind timer tab
            timerWidget = (TimerWidget) findViewById(R.id.timer);
            timerHelpButton = (ImageButton) findViewById(R.id.timer_help);
            // The filled question mark stays until the timer help has been viewed;
            // TimerHintResetTask, run when the help dialog closes, is the counterpart.
            timerHelpButton.setImageResource(RingerApp.instance.isTimerHelpViewed() ?
                    R.drawable.ibtn_qmark_empty :
                    R.drawable.btn_qmark_filled);
            findViewById(R.id.timer_titleline).setOnClickListener(new ShowTimerHelpListener(this));
            workspace.addHorizontalScrollable(timerWidget);

            // bind ambient gain tab
            ambientHelpButton = (ImageButton) findViewById(R.id.ambient_help);
            ambientHelpButton.setImageResource(RingerApp.instance.isAmbientHelpViewed() ?
                    R.drawable.ibtn_qmark_empty :
                    R.drawable.btn_qmark_filled);
            findViewById(R.id.ambient_titleline).setOnClickListener(new ShowAmbientHelpListener(this));
            missingCalibrationButton = (Button) findViewById(R.id.btnMissingCalibration);
            missingCalibrationButton.setOnClickListener(new AmbientCalibrationClickListener(this));

            // create ambient gain seekbar
            ambientGainSeekBar = (HScrollableSeekBar) findViewById(R.id.sb_ambient_gain);
            ambientGainSeekBar.setProgress((Integer) RingerApp.instance.getSetting("AMBIENT_GAIN_2"));

            equalizerWidget = (EqualizerWidget) findViewById(R.id.equalizer);
            deviceStatusWidget = (DeviceStatusWidget) findViewById(R.id.device_status);
            volumeVisualizer = (VolumatorWidget) findViewById(R.id.volume_visualizer);
            // The device status widget is hidden and its field nulled, so every later use
            // (stopDeviceStatusUpdates, updateLiveTestState, setRinger) is guarded by a null
            // check.
            deviceStatusWidget.setVisibility(View.GONE);
            deviceStatusWidget = null;
            findViewById(R.id.live_test_bar_padding).setVisibility(View.GONE);

            workspace.addHorizontalScrollable(ambientGainSeekBar);
            ambientGainSeekBar.setOnSeekBarChangeListener(seekBarListener);
            ambientGainValue = (TextView) findViewById(R.id.tv_ambient_gain);
            ambientGainLabel = (TextView) findViewById(R.id.tv_ambient_gain_label);
            // Gain is shown as a plain percentage of the progress, e.g. progress 60 shows "60%",
            // unlike the volume bars, which use VolumeScale formatting.
            ambientGainValue.setText(ambientGainSeekBar.getProgress() + "%");

            msgNoCalibSeparatorTop = findViewById(R.id.msg_no_calib_separator_top);
            msgNoCalibSeparatorBottom = findViewById(R.id.msg_no_calib_separator_bottom);
            msgNoCalibContainer = (LinearLayout) findViewById(R.id.msg_no_calib_ll_container);
            ambientGainContainer = (LinearLayout) findViewById(R.id.ambient_gain_ll_container);

            // Chooses between the gain controls and the "no calibration" message, based on the mic
            // calibration state.
            updateAmbientViews();

            // create min/max slider seekbars
            minVolumeSeekBar = (HScrollableSeekBar) findViewById(R.id.sb_vol_min);
            // The stored minimum volume is normalized to a ring percentage before it becomes the
            // slider position; the max and beep sliders below do the same.
            minVolumeSeekBar.setProgress(VolumeScale.normalizeRingPercent(RingerApp.instance.getVolMin()));
            minVolumeValue = (TextView) findViewById(R.id.tv_vol_min);
            minVolumeTitle = (TextView) findViewById(R.id.title_min_volume);
            minVolumeSummary = (TextView) findViewById(R.id.summary_min_volume);

            maxVolumeTitle = (TextView) findViewById(R.id.title_max_volume);
            maxVolumeSummary = (TextView) findViewById(R.id.summary_max_volume);
            // Titles and summaries depend on whether ambient mode is on; applySettingChange calls
            // this again when that setting changes.
            updateMinMaxVolumeLabels();

            minVolumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
            workspace.addHorizontalScrollable(minVolumeSeekBar);
            setProgressText(minVolumeValue, minVolumeSeekBar.getProgress());

            maxVolumeSeekBar = (HScrollableSeekBar) findViewById(R.id.sb_vol_max);
            maxVolumeSeekBar.setProgress(VolumeScale.normalizeRingPercent(RingerApp.instance.getVolMax()));
            maxVolumeValue = (TextView) findViewById(R.id.tv_vol_max);
            maxVolumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
            workspace.addHorizontalScrollable(maxVolumeSeekBar);
            setProgressText(maxVolumeValue, maxVolumeSeekBar.getProgress());

            // bind settings tab
            prefItemViews = new LinkedList();
            // Views that updateUiEnabled enables or disables together with the master switch.
            // Mostly the clickable containers and sliders are added; the notification and
            // meeting-mode check boxes are added as well.
            prefItemViews.add(findViewById(R.id.pref_item_min_volume));
            prefItemViews.add(findViewById(R.id.sb_vol_min));
            prefItemViews.add(findViewById(R.id.pref_item_max_volume));
            prefItemViews.add(findViewById(R.id.sb_vol_max));

            prefItemViews.add(findViewById(R.id.pref_item_ambient));
            // The ambient check box is kept in a field so showCalibrationResult can check it after
            // a calibration started from this preference.
            ambientCheckBox = setupCheckBoxPref(R.id.pref_item_ambient, R.id.chbAmbientEnabled, "IS_AMBIENT_ENABLED_2");

            prefItemViews.add(findViewById(R.id.pref_item_launch_timer));
            // The launch-timer check box is not stored; its container listener alone updates it.
            setupCheckBoxPref(R.id.pref_item_launch_timer, R.id.chbLaunchTimer, "LAUNCH_TIMER_ON_RINGER_CHANGE");

            prefItemViews.add(findViewById(R.id.pref_item_notification_volume));
            notificationCheckBox = setupCheckBoxPref(R.id.pref_item_notification_volume, R.id.chbNotificationVolume, "NOTIFICATIONS");
            prefItemViews.add(notificationCheckBox);

            prefItemViews.add(findViewById(R.id.pref_item_meeting_mode));
            meetingModeCheckBox = setupCheckBoxPref(R.id.pref_item_meeting_mode, R.id.chbMeetingModeEnabled, "IS_MEETING_BEEP_MODE_ENABLED");
            prefItemViews.add(meetingModeCheckBox);

            // The beep volume row is also in prefItemViews, but updateBeepVolumeEnabled further
            // restricts it to when meeting beep mode is on.
            beepPrefItem = findViewById(R.id.pref_item_beep_volume);
            beepVolumeSeekBar = (HScrollableSeekBar) findViewById(R.id.sb_vol_beep);
            beepVolumeSeekBar.setProgress(VolumeScale.normalizeRingPercent(RingerApp.instance.getVolBeep()));
            beepVolumeValue = (TextView) findViewById(R.id.tv_vol_beep);
            beepVolumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
            workspace.addHorizontalScrollable(beepVolumeSeekBar);
            setProgressText(beepVolumeValue, beepVolumeSeekBar.getProgress());
            prefItemViews.add(beepPrefItem);
            prefItemViews.add(beepVolumeSeekBar);

            // bind live-test toggles
            appEnabledToggle = (PowerToggleButton) findViewById(R.id.btnToggleAppEnabled);
            appEnabledToggle.setOnClickListener(new ToggleEnabledListener(this));
            liveTestSoundButton = (ImageButton) findViewById(R.id.btnLiveTestToggleSound);
            // The icon reflects a player that may have been retained across a rotation and still
            // be playing.
            updateRingerVolIcon();
            liveTestSoundButton.setOnClickListener(new TestRingToggleListener(this));

            // bind tab selectors
            settingsTabButton = (ImageButton) findViewById(R.id.btnSettings);
            timerTabButton = (ImageButton) findViewById(R.id.btnTimed);
            ambientTabButton = (ImageButton) findViewById(R.id.btnAmbient);

            settingsTabButton.setOnClickListener(new SelectSettingsTabListener(this));
            timerTabButton.setOnClickListener(new SelectTimerTabListener(this));
            ambientTabButton.setOnClickListener(new SelectAmbientTabListener(this));

            moreButton = (ImageButton) findViewById(R.id.btnMore);
            moreButton.setOnClickListener(new ShowPopupMenuClickListener(this));

            ((HScrollableLinearLayout) findViewById(R.id.panelAmbient)).trackView(equalizerWidget);

            // restore page selector state
            workspace.setCallbackHandler(this);
            // currentScreen is 0 here unless it was restored from the saved bundle.
            workspace.setCurrentScreen(currentScreen);
        }
    }

    /**
     * Shows exactly one of two layouts: without mic calibration the gain container and seek bar
     * are hidden and the message with its two separators is shown; with calibration it is the
     * reverse.
     */
    private void updateAmbientViews() {
        if (!RingerApp.instance.isMicCalibrated()) {
            ambientGainContainer.setVisibility(View.GONE);
            ambientGainSeekBar.setVisibility(View.GONE);
            msgNoCalibSeparatorTop.setVisibility(View.VISIBLE);
            msgNoCalibContainer.setVisibility(View.VISIBLE);
            msgNoCalibSeparatorBottom.setVisibility(View.VISIBLE);
        } else {
            msgNoCalibSeparatorBottom.setVisibility(View.GONE);
            msgNoCalibContainer.setVisibility(View.GONE);
            msgNoCalibSeparatorTop.setVisibility(View.GONE);
            ambientGainContainer.setVisibility(View.VISIBLE);
            ambientGainSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (popupShowingOnAttach) {
            RingerApp.instance.handler.postDelayed(new ShowPopupMenuRunnable(this), 200);
            popupShowingOnAttach = false;
        }
        if (logShowing) {
            RingerApp.instance.handler.postDelayed(new ShowLogDialogRunnable(this), 200);
            logShowing = false;
        }
    }

    /**
     * Recreates and shows {@link #popupMenu}
     */
    final void showPopupMenu() {
        // Any earlier menu is dismissed first, so the field only tracks the menu being shown; the
        // new one is anchored at moreButton.
        dismissPopupMenu();
        MenuItem[] items = buildPopupItems();
        popupMenu = new PopupMenu(this, R.drawable.popup_window_bg_dark, items, true);
        popupMenu.setOnItemSelectedListener(new SettingsPopupCallback(this));
        popupMenu.show(moreButton);
    }

    /**
     * Handles selected item in the popup menu
     * @param itemId see {@link #buildPopupItems()}
     */
    protected void onPopupItemSelected(int itemId) {
        // Indices follow the order in buildPopupItems: 0 is the ringer log, 1 is mic calibration,
        // 2 is the "help us" dialog (ID 17).
        switch (itemId) {
            case 0:
                showLogDialog();
                break;
            case 1:
                // -1 makes the elapsed time in showCalibrationResult huge, so a calibration
                // started from the menu never auto-enables ambient mode, unlike one started from
                // the ambient check box.
                ambientClickTime = -1L;
                showDialog(DIALOG_CALIBRATING_LAUNCH);
                break;
            case 2:
                showDialog(17);
                break;
            default:
                Preconditions.fail();
        }
    }

    /**
     * @return a set of menu items shown in the popup menu
     */
    protected MenuItem[] buildPopupItems() {
        return new MenuItem[] {
                new LabelItem(RingerApp.instance, R.string.popup_menu_item_ringer_log),
                new LabelItem(RingerApp.instance, R.string.popup_menu_item_calibrate_mic),
                new LabelItem(RingerApp.instance, R.string.popup_menu_item_help_us), };
    }

    /**
     * Dismisses {@link #popupMenu}
     */
    private void dismissPopupMenu() {
        // Any exception from checking or dismissing is swallowed, and the field is nulled either
        // way, so a later show always builds a new menu.
        if (popupMenu != null) {
            try {
                if (popupMenu.isShowing())
                    popupMenu.dismiss();
            } catch (Exception ignored) {}
            popupMenu = null;
        }
    }

    /**
     * Dismisses {@link #logDialog}
     */
    private void dismissLogDialog() {
        // Same pattern as dismissPopupMenu: failures are ignored and the reference is always
        // dropped.
        if (logDialog != null) {
            try {
                if (logDialog.isShowing())
                    logDialog.dismiss();
            } catch (Exception ignored) {}
            logDialog = null;
        }
    }

    /**
     * Recreates and shows {@link #logDialog}
     */
    final void showLogDialog() {
        dismissLogDialog();
        if (logDialog == null) {
            // A fresh builder, list view and dialog are created each time; ringerLogList is
            // replaced together with the dialog, so refreshLogEntries fills the list that belongs
            // to the current dialog.
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this, R.style.AlertDlgTheme, RingerApp.getDialogWidth());
            ringerLogList = createLogView(alertDialogBuilder);
            logDialog = alertDialogBuilder.create();
        }
        if (refreshLogEntries())
            logDialog.show();
    }

    /**
     * Reloads the app's call log and passes its entries to the list. onResume also calls this
     * while the dialog is showing, so the list is current after returning to the activity.
     */
    private boolean refreshLogEntries() {
        RingerApp.instance.callLog.reload();
        RingerApp.instance.callLog.reload();
        ringerLogList.setEntries(RingerApp.instance.callLog.getEntries());
        return true;
    }

    /**
     * Binds a check box to a boolean setting; a click on the container toggles it.
     *
     * @param container id of the view that receives clicks
     * @param checkBoxId id of the {@link android.widget.CheckBox}
     * @param settingName key of the boolean setting
     * @return the bound check box
     */
    private CheckBox setupCheckBoxPref(int container, int checkBoxId, String settingName) {
        CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
        // The initial check state comes from the boolean setting. The click listener is set on the
        // container row, not the check box, and the check box is changed only through
        // applySettingChange.
        checkBox.setChecked((Boolean) RingerApp.instance.getSetting(settingName));
        findViewById(container).setOnClickListener(new CheckBoxToggleListener(this, checkBox, settingName));
        return checkBox;
    }

    private CheckBox ambientCheckBox;
    private CheckBox notificationCheckBox;
    private CheckBox meetingModeCheckBox;
    private List prefItemViews;

    /**
     * Invoked by {@link CheckBoxToggleListener}.
     *
     * @param settingName key of the boolean setting
     * @param checkBox instance of {@link android.widget.CheckBox}
     * @param value whether setting was checked
     */
    void applySettingChange(String settingName, CheckBox checkBox, boolean value) {
        // Called with the requested new value. It can refuse a change by returning before the
        // check box or the setting is touched, leaving both unchanged.
        if ("NOTIFICATIONS".equals(settingName)) {
            if (value) {
                // Enabling notification volume requires the pending service state; if it is not
                // set, dialog 15 (accessibility settings prompt) opens and the setting stays off.
                // onResume later turns it on if the user returns within 60 s.
                if (!RingerApp.instance.getPendingServiceState()) {
                    showDialog(15);
                    return;
                }
                NotificationStreamListenerService.setActive(true);
            } else {
                NotificationStreamListenerService.setActive(false);
            }
        } else if ("IS_AMBIENT_ENABLED_2".equals(settingName) && value) {
            // ambient mode needs a calibrated microphone first
            if (!RingerApp.instance.isMicCalibrated()) {
                // Records the click time, then opens calibration. showCalibrationResult calls this
                // method again with true if the result arrives within 100 s, e.g. click at t and
                // result at t+40 s enables ambient mode.
                ambientClickTime = System.currentTimeMillis();
                showDialog(DIALOG_CALIBRATING_LAUNCH);
                return;
            }
        }
        // Reached only when the change is allowed. The value is written and committed immediately,
        // so it persists even if the activity is killed.
        checkBox.setChecked(value);
        RingerApp.instance.putSetting(settingName, value);
        RingerApp.instance.commitSettings();

        // Turning ambient mode on or off affects the tab icon, which controls are enabled and the
        // slider labels, and VolumeController is asked to refresh so the new mode is applied.
        if ("IS_AMBIENT_ENABLED_2".equals(settingName)) {
            updateAmbientTabIcon();
            updateUiEnabled();
            updateMinMaxVolumeLabels();
            VolumeController.getInstance().refresh();
        }
        if ("IS_MEETING_BEEP_MODE_ENABLED".equals(settingName)) {
            updateBeepVolumeEnabled();
        }
    }

    /**
     * Only acts while the app is enabled. When it is disabled, updateUiEnabled has already
     * disabled these views through prefItemViews, and leaving them alone keeps them disabled.
     */
    private void updateBeepVolumeEnabled() {
        if (RingerApp.instance.isAppEnabled()) {
            boolean enabled = RingerApp.instance.isMeetingBeepModeEnabled();
            beepPrefItem.setEnabled(enabled);
            beepVolumeSeekBar.setEnabled(enabled);
            beepVolumeValue.setEnabled(enabled);
        }
    }

    /**
     * Two label sets: the a1 strings while ambient mode is on, the a0 strings otherwise.
     */
    private void updateMinMaxVolumeLabels() {
        if (RingerApp.instance.isAmbientEnabled()) {
            minVolumeTitle.setText(R.string.slider_min_volume_a1);
            minVolumeSummary.setText(R.string.slider_min_volume_summary_a1);
            maxVolumeTitle.setText(R.string.slider_max_volume_a1);
            maxVolumeSummary.setText(R.string.slider_max_volume_summary_a1);
        } else {
            minVolumeTitle.setText(R.string.slider_min_volume_a0);
            minVolumeSummary.setText(R.string.slider_min_volume_summary_a0);
            maxVolumeTitle.setText(R.string.slider_max_volume_a0);
            maxVolumeSummary.setText(R.string.slider_max_volume_summary_a0);
        }
    }

    /**
     * Zeroes the visualizer, then starts device status updates no earlier than one second after
     * the last silent intent. Example: silent intent at 5000 ms elapsed and a call at 5300 ms
     * gives tdiff 700, so the task is posted 700 ms later; a negative or zero tdiff runs it
     * immediately.
     */
    private void resetVolumeVisualizer() {
        volumeVisualizer.setVolume(0);
        // run no earlier than one second after the last silent intent
        long tdiff = silentStartTime + 1000 - SystemClock.elapsedRealtime();
        Runnable r = new StartDeviceStatusUpdatesTask(this);
        if (tdiff <= 0) {
            r.run();
        } else {
            RingerApp.instance.handler.postDelayed(r, tdiff);
        }
    }

    private void stopDeviceStatusUpdates() {
        // Unregisters this activity as a VolumeController callback, so setRinger stops receiving
        // updates until status updates are started again.
        VolumeController.getInstance().unregisterCallback(this);
        if (deviceStatusWidget != null)
            deviceStatusWidget.stopListening();
    }

    /**
     * Writes the formatted volume for the given progress into the text view.
     */
    static void setProgressText(TextView progressTextView, int progress) {
        progressTextView.setText(VolumeScale.getPercentFraction(progress));
    }


    @Override
    protected void onStart() {
        // Treats the launching intent like a new one. Because the counter is static, returning to
        // the activity re-runs this without repeating an intent that was already handled.
        super.onStart();
        onNewIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((Boolean) RingerApp.instance.getSetting("WELCOME_WIZARD_FINISHED")) {
            // Set before updateTabHighlights so the current page's widget thread is resumed rather
            // than paused.
            resumed = true;
            RingerApp.instance.sessionManager.startUiSession();
            updateTabHighlights();
            updateLiveTestState();
            RingerApp.resetDialogWidth();
            checkUpdateDialog();
            // The crash flag is cleared once the dialog is requested, so the crash-report prompt
            // appears once per new crash entry.
            if (RingerApp.instance.isNewCrashEntry()) {
                showDialog(18);
                RingerApp.instance.setNewCrashEntry(false);
            }

            // The widgets hidden in onStop are shown again.
            equalizerWidget.setVisibility(View.VISIBLE);
            timerWidget.setVisibility(View.VISIBLE);

            // settingsClickTime is set elsewhere in the activity; if the user comes back within 60
            // s of it and the pending service state is now on, notification volume is switched on
            // and the click time is cleared, so this happens only once.
            if ((settingsClickTime != -1) && (System.currentTimeMillis() - settingsClickTime < 60000)) {
                if (RingerApp.instance.getPendingServiceState()) {
                    RingerApp.instance.putSetting("NOTIFICATIONS", true);
                    NotificationStreamListenerService.setActive(true);
                }
                settingsClickTime = -1L;
            }
            // While notifications are enabled, the check box follows the actual pending service
            // state, which may have changed outside the app.
            if (RingerApp.instance.notificationsEnabled()) {
                if (RingerApp.instance.getPendingServiceState())
                    notificationCheckBox.setChecked(true);
                else
                    notificationCheckBox.setChecked(false);
            }
            if ((logDialog != null) && logDialog.isShowing()) {
                refreshLogEntries();
            }
            if (!RingerApp.instance.appReady) throw new RuntimeException("app not configured");
        }
    }

    private void checkUpdateDialog() {
        // Shows the update dialog once per version code. Example: stored 40 and current 41 stores
        // 41 and shows dialog 16; the next resume compares 41 > 41 and shows nothing. The value is
        // committed before the dialog is shown.
        int lastShownVersion = (Integer) RingerApp.instance.getSetting("LAST_UPDATE_DLG");
        int versionCode = RingerApp.instance.getVersionCode();
        if (versionCode > lastShownVersion) {
            RingerApp.instance.putSetting("LAST_UPDATE_DLG", versionCode);
            RingerApp.instance.commitSettings();
            showDialog(16);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ((Boolean) RingerApp.instance.getSetting("WELCOME_WIZARD_FINISHED")) {
            // Hides the widgets and closes the popup and log dialog; onResume makes the widgets
            // visible again.
            equalizerWidget.setVisibility(View.GONE);
            timerWidget.setVisibility(View.GONE);
            dismissPopupMenu();
            dismissLogDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((Boolean) RingerApp.instance.getSetting("WELCOME_WIZARD_FINISHED")) {
            // Cleared first so nothing resumes widget threads while paused; both widget threads
            // and the status updates are stopped here.
            resumed = false;
            equalizerWidget.pause();
            timerWidget.pauseThread();
            stopDeviceStatusUpdates();
            RingerApp app = RingerApp.instance;
            // If the pause is caused by an orientation change, the ringtone player and sound
            // players are kept (the ringtone travels in the retained map) and the UI session is
            // not finished; otherwise everything is torn down.
            if (0 == (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION)) {
                if (isRinging())
                    stopRing();
                releaseRingtone();
                // If a message with what 1 is pending on the app handler, it is removed and the
                // sensors are stopped with FLAG_NO_VOLUME.
                if (app.handler.hasMessages(1)) {
                    app.handler.removeMessages(1);
                    VolumeController.getInstance().stopSensors(VolumeController.FLAG_NO_VOLUME);
                }
                TickPlayer.releasePlayer();
                BeepPlayer.releasePlayer();

                // Polls the equalizer every 33 ms for up to about 330 ms (roughly ten checks)
                // until it stops drawing, then finishes the UI session. Interrupts are ignored,
                // and the clock is re-read after each sleep so the loop still ends at the timeout.
                long currTime = SystemClock.elapsedRealtime();
                long timeout = currTime + 330;
                while (equalizerWidget.isDrawing()
                        && currTime < timeout) {
                    logger.debug("onPause() waiting for EWUT to unregister from AudioHub..");
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException ignored) { }
                    currTime = SystemClock.elapsedRealtime();
                }
                app.sessionManager.finishUiSession();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even when onCreate returned early, hence the null check on timerWidget.
        if (timerWidget != null)
            timerWidget.stopThread();
        if ((Boolean) RingerApp.instance.getSetting("WELCOME_WIZARD_FINISHED")) {
            resumed = false;
            ((HScrollableLinearLayout) findViewById(R.id.panelAmbient)).untrackView(equalizerWidget);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns a map even when there is no player; onCreate then gets null from the lookup and
        // leaves ringtonePlayer unset.
        HashMap retained = new HashMap();
        if (ringtonePlayer != null) {
            retained.put("RINGTONE_PLAYER", this.ringtonePlayer);
        }
        return retained;
    }

    private RingerLogListView createLogView(AlertDialogBuilder alertDialogBuilder) {
        // Builds the log dialog body: the list gets height 0 with weight 1, so it takes the space
        // left after the header text, which is added below it.
        RingerLogListView ringerLogList = new RingerLogListView(this);
        ringerLogList.addFooter(getLayoutInflater());

        LinearLayout innerView = new LinearLayout(this);
        innerView.setOrientation(LinearLayout.VERTICAL);
        innerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvSubtitle = new TextView(this);
        tvSubtitle.setText(R.string.dlg_log_events_header);
        tvSubtitle.setTextSize(12);
        tvSubtitle.setPadding(0, 2, 0, 4);
        tvSubtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvSubtitle.setBackgroundResource(R.color.holo_blue_transparent);
        tvSubtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ringerLogList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        ringerLogList.setDivider(getResources().getDrawable(R.drawable.popup_window_item_separator));

        innerView.addView(ringerLogList);
        innerView.addView(tvSubtitle);

        alertDialogBuilder.setTitle(R.string.popup_menu_item_ringer_log);
        alertDialogBuilder.setCustomView(innerView);
        // Returns the list, so showLogDialog can keep it as ringerLogList for refreshLogEntries.
        alertDialogBuilder.setCancelListener(new DismissCancelListener(this));

        return ringerLogList;
    }

    // default AlertDialogBuilder settings + message
    private Dialog createMessageDialog(int title, int message, Runnable attachedTask) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this, R.style.AlertDlgTheme, RingerApp.getDialogWidth());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // Converts a pixel dimension to density-independent units, rounding half up: for example
        // 24 px at density 1.5 gives 16 + 0.5 = 16.5, truncated to 16.
        alertDialogBuilder.setMessageTextSize((int) (RingerApp.instance.getResources().getDimensionPixelSize(R.dimen.paddingRes) / RingerApp.density + 0.5));
        // The same task is attached to OK and to cancel, so it runs however the dialog is closed;
        // the update dialog passes null.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new RunOnOkListener(this, attachedTask));
        alertDialogBuilder.setCancelListener(new RunOnCancelListener(this, attachedTask));
        return alertDialogBuilder.create();
    }

    /**
     * Moves one screen at a time and tracks currentScreen along the way: for example, going from 2
     * to 0 calls scrollToPreviousScreen twice. Tab highlights are not refreshed here.
     */
    public void setWorkspaceScreen(int screen) {
        while (currentScreen != screen) {
            if (currentScreen > screen) {
                workspace.scrollToPreviousScreen();
                --currentScreen;
            } else {
                workspace.scrollToNextScreen();
                ++currentScreen;
            }
        }
    }

    /**
     * Crossed-out icon unless the app and ambient mode are both enabled.
     */
    final void updateAmbientTabIcon() {
        boolean activeEnabled = RingerApp.instance.isAppEnabled()
                && RingerApp.instance.isAmbientEnabled();
        ambientTabButton.setImageResource(activeEnabled ?
                R.drawable.ic_tab_ambient :
                R.drawable.ic_tab_ambient_x);
    }

    /**
     * The timer icon shows whether the volume timer is running. All three tab backgrounds are
     * reset before the current one is highlighted; an index outside 0 to 2 highlights none and
     * pauses both widgets.
     */
    public void updateTabHighlights() {
        boolean mustUpdateTimer = false, mustUpdateAmbient = false;
        boolean timerEnabled = RingerApp.instance.isVolTimerRunning();
        timerTabButton.setImageResource(timerEnabled ?
                R.drawable.ic_tab_timer :
                R.drawable.ic_tab_timer_x);
        updateAmbientTabIcon();
        timerTabButton.setBackgroundResource(R.drawable.ibtn_holo);
        ambientTabButton.setBackgroundResource(R.drawable.ibtn_holo);
        settingsTabButton.setBackgroundResource(R.drawable.ibtn_holo);
        switch (currentScreen) {
            case 0:
                timerTabButton.setBackgroundResource(R.drawable.ibtn_highlighted_holo);
                mustUpdateTimer = true;
                break;
            case 1:
                ambientTabButton.setBackgroundResource(R.drawable.ibtn_highlighted_holo);
                mustUpdateAmbient = true;
                break;
            case 2:
                settingsTabButton.setBackgroundResource(R.drawable.ibtn_highlighted_holo);
                break;
        }
        // Only the visible page's widget runs, and only while resumed; the other is always paused,
        // so at most one of the two threads is active.
        if (mustUpdateTimer && resumed)
            timerWidget.resumeThread();
        else
            timerWidget.pauseThread();
        if (mustUpdateAmbient && resumed)
            equalizerWidget.resume();
        else
            equalizerWidget.pause();

        updateUiEnabled();
    }

    final void updateUiEnabled() {
        Resources rsrc = getResources();
        int textColorActive = rsrc.getColor(R.color.holo_fg_text);
        int textColorDisabled = rsrc.getColor(R.color.holo_fg_text_disabled);
        boolean masterEnabled = RingerApp.instance.isAppEnabled();

        // The ambient gain controls and the equalizer are enabled only when the master switch and
        // ambient mode are both on.
        boolean canListen = masterEnabled && RingerApp.instance.isAmbientEnabled();
        ambientGainValue.setTextColor(canListen ? textColorActive : textColorDisabled);
        ambientGainLabel.setTextColor(canListen ? textColorActive : textColorDisabled);
        ambientGainSeekBar.setEnabled(canListen);
        equalizerWidget.setUiEnabled(canListen);
        // Turning the master switch off resets the timer widget before disabling it.
        if (!masterEnabled)
            timerWidget.reset();
        timerWidget.setUiEnabled(masterEnabled);

        Iterator i = prefItemViews.iterator();
        while (i.hasNext()) {
            ((View) i.next()).setEnabled(masterEnabled);
        }
        // Must come after the loop: the loop enables the beep row whenever the app is enabled, and
        // this then disables it again if meeting beep mode is off.
        updateBeepVolumeEnabled();
    }

    final void updateLiveTestState() {
        boolean isEnabled = RingerApp.instance.isAppEnabled();
        liveTestSoundButton.setEnabled(isEnabled);
        volumeVisualizer.setEnabled(isEnabled);
        if (deviceStatusWidget != null)
            deviceStatusWidget.setEnabled(isEnabled);
        appEnabledToggle.setState(isEnabled);
        // With the app enabled the visualizer is reset and status updates start (possibly
        // delayed); otherwise the VolumeController callback is removed.
        if (isEnabled) {
            resetVolumeVisualizer();
        } else {
            stopDeviceStatusUpdates();
        }
    }

    private void updateRingerVolIcon() {
        liveTestSoundButton.setImageResource(isRinging() ?
                R.drawable.ic_ringer_vol_muted :
                R.drawable.ic_ringer_vol);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys are read back in onCreate; the two booleans become the reopen flags handled
        // in onAttachedToWindow.
        savedInstanceState.putInt("IDX_WORKSPACE_SAVED_STATE_KEY", currentScreen);
        savedInstanceState.putBoolean("POPUP_SHOWING", (popupMenu != null) && (popupMenu.isShowing()));
        savedInstanceState.putBoolean("LOG_SHOWING", (logDialog != null) && (logDialog.isShowing()));
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void reset() {
        ApkSizeChecker.checkApkSize();
    }

    @Override
    public void setPage(int page) {
        // Updates the page index before highlighting, so updateTabHighlights resumes the widget of
        // the new page.
        currentScreen = page;
        updateTabHighlights();
        PackageVerifier.verifyPackage();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog IDs handled here: 11 license failure, 13 timer help, 14 ambient help, 15
        // accessibility prompt, 16 update notes, 17 help us, 18 crash report. Any other ID goes to
        // RingerActivity, and a null result there throws.
        switch (id) {
            case 16:
                dialog = createMessageDialog(R.string.update_dialog_title, R.string.update_dialog_text, null);
                break;

            case 17:
                AlertDialogBuilder helpDialogBuilder = new AlertDialogBuilder(this, R.style.AlertDlgTheme, RingerApp.getDialogWidth());
                helpDialogBuilder.setTitle(R.string.help_us_dialog_title);
                helpDialogBuilder.setMessage(R.string.help_us_dialog_text);
                List helpLinkItemIds = new ArrayList(3);
                helpLinkItemIds.add(2);
                helpLinkItemIds.add(1);
                helpLinkItemIds.add(5);
                // IntentHelper builds the dialog from the builder plus this list of item IDs, in
                // this order.
                dialog = IntentHelper.createButtonDialog(this, helpDialogBuilder, helpLinkItemIds);
                break;

            case 15:
                AlertDialogBuilder accessibilityDialogBuilder = new AlertDialogBuilder(this, R.style.AlertDlgTheme, RingerApp.getDialogWidth());
                accessibilityDialogBuilder.setTitle(R.string.accessibility_service_dialog_title);
                accessibilityDialogBuilder.setMessage(R.string.accessibility_service_dialog_text);
                accessibilityDialogBuilder.setMessageTextSize((int) (RingerApp.instance.getResources().getDimensionPixelSize(R.dimen.paddingRes) / RingerApp.density + 0.5));

                accessibilityDialogBuilder.setPositiveButton(R.string.btn_take_me_there, new OpenAccessibilityDialogListener(this));
                // The negative button has no listener, so it only closes the dialog.
                accessibilityDialogBuilder.setNegativeButton(android.R.string.no, null);
                dialog = accessibilityDialogBuilder.create();
                break;

            case 11:
                AlertDialogBuilder retryBuilder = new AlertDialogBuilder(this, R.style.AlertDlgTheme, RingerApp.getDialogWidth());
                retryBuilder.setTitle(R.string.lvl_failed_title);
                retryBuilder.setMessage(R.string.lvl_failed_text);
                retryBuilder.setNegativeButton(R.string.lvl_failed_btn_dismiss, new SettingsDismissClickListener(this));
                dialog = retryBuilder.create();
                break;

            case 18:
                AlertDialogBuilder crashEnabledDialogBuilder = new AlertDialogBuilder(this, R.style.AlertDlgTheme, RingerApp.getDialogWidth());
                crashEnabledDialogBuilder.setTitle(R.string.dlg_send_crash_report_title);
                crashEnabledDialogBuilder.setMessage(R.string.dlg_send_crash_report_text);
                crashEnabledDialogBuilder.setPositiveButton(R.string.btn_send_report, new CrashLogClickListener(this));
                dialog = crashEnabledDialogBuilder.create();
                break;

            case 13:
                // Closing the timer help, by OK or cancel, runs TimerHintResetTask.
                dialog = createMessageDialog(R.string.timer_help_title, R.string.timer_help_text, new TimerHintResetTask(this));
                break;

            case 14:
                dialog = createMessageDialog(R.string.ambient_help_title, R.string.ambient_help_text, new ClearHintIconTask(this));
                break;

            default:
                if ((dialog = super.onCreateDialog(id)) == null) {
                    throw new RuntimeException("FixMe! Got an unknown dialog ID.." + id);
                }
        }
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getInt returns 0 when the counter extra is missing, and 0 never exceeds the
                // initial counter, so uncounted intents are ignored. Example: last 2 and marker 3
                // handles the intent; a second delivery of 3 does nothing.
                Integer marker = extras.getInt("com.dortavan.intelliring.EXTRA_INTENT_COUNTER");
                // handle each counted intent only once
                if (marker > lastIntentCounter) {
                    lastIntentCounter = marker;
                    Boolean isSilent = extras.getBoolean("com.dortavan.intelliring.EXTRA_SILENT");
                    if (isSilent) {
                        // Stamps the silent time for resetVolumeVisualizer and jumps to the timer
                        // page if another page is showing.
                        silentStartTime = SystemClock.elapsedRealtime();
                        if (currentScreen != 0) {
                            currentScreen = 0;
                            workspace.setCurrentScreen(0);
                            updateUiEnabled();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVolumeTimerStarted() {
        updateTabHighlights();
    }

    @Override
    public void onVolumeTimerStopped() {
        updateTabHighlights();
    }

    /**
     * Creates the player lazily. If creation throws, the error is logged, a toast is shown and no
     * sound plays. Playback uses the volume last received in setRinger (0 before any call).
     */
    final void startRing() {
        logger.debug("startRing()");
        if (ringtonePlayer == null) {
            try {
                ringtonePlayer = new SoundPlayer(2, true, false);
            } catch (Exception e) {
                logger.logException("error creating ringtone player", e);
                ringtonePlayer = null;
                Toast.makeText(getApplicationContext(), R.string.media_player_failed, Toast.LENGTH_LONG).show();
                return;
            }
        }
        ringtonePlayer.play(currentVolume);
        updateRingerVolIcon();
    }

    final void stopRing() {
        // Callers must check isRinging() first. pause() rather than stop() keeps the player, so
        // startRing can play it again.
        Preconditions.checkTrue(isRinging());
        ringtonePlayer.pause();
        updateRingerVolIcon();
    }

    /**
     * False when there is no player yet or it was released.
     */
    final boolean isRinging() {
        return (ringtonePlayer != null)
                ? ringtonePlayer.isPlaying()
                : false;
    }

    /**
     * Stops and drops the player, so the next startRing creates a new one.
     */
    private void releaseRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a change of dock state calls StartStopListener: entering car or desk mode calls
        // onStart, leaving it calls onStop, and staying in the same state calls neither.
        boolean nowDocked = isDocked(newConfig);
        if (nowDocked) {
            if (!docked) {
                ((StartStopListener) ServiceLocator.get(StartStopListener.class)).onStart();
            }
        } else if (docked) {
            ((StartStopListener) ServiceLocator.get(StartStopListener.class)).onStop();
        }
        docked = nowDocked;
        super.onConfigurationChanged(newConfig);
    }

    private boolean isDocked(Configuration config) {
        // Masks uiMode down to its type bits and counts both car and desk types as docked.
        return ((config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR) || ((config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK);
    }

    @Override
    public void setRinger(Determinator reason, BeepType beepType, int currVolume) {
        // Stored so startRing plays at the latest volume. The visualizer is not updated while the
        // test ringtone is playing.
        this.currentVolume = currVolume;
        if (volumeVisualizer != null) {
            if (!isRinging())
                volumeVisualizer.setVolume(currVolume);
        }
        if (deviceStatusWidget != null)
            deviceStatusWidget.setDeterminator(reason);
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isDeterminatorActive(Determinator plugin) {
        // The three pocket and flat determinators are reported inactive; every other determinator
        // is reported active.
        switch (plugin) {
            case FLAT_UNCOVERED:
            case IN_POCKET:
            case OUT_OF_POCKET:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isDeterminatorEnabled(Determinator plugin) {
        return false;
    }

    @Override
    public int getSensorFlags() {
        // XOR with FLAG_ALL yields all flags except FLAG_NO_VOLUME's bits, as long as those bits
        // are part of FLAG_ALL.
        return VolumeController.FLAG_NO_VOLUME ^ VolumeController.FLAG_ALL;
    }

    @Override
    protected void showCalibrationResult(CalibrationResult result) {
        // The shared seek bar listener is already attached, so setting the calibrated gain goes
        // through it like a user change.
        ambientGainSeekBar.setProgress(result.gain);
        // Auto-enables ambient mode only if calibration started from the ambient check box less
        // than 100 s ago; the -1 set by the popup menu's calibration item always fails this test.
        if ((System.currentTimeMillis() - ambientClickTime) < 100000L) {
            applySettingChange("IS_AMBIENT_ENABLED_2", ambientCheckBox, true);
        }
        // Switches from the missing-calibration message to the gain controls once calibration
        // exists.
        updateAmbientViews();
    }
}
