/*
 * Robolectric tests, drawn with native graphics, for the main screen's More popup, the ringer log
 * dialog, the help hints and the crash report path. Before each test, the activity is built with
 * the wizard marked done, and the dialog it opened first is dismissed, so each test starts with
 * the screen in front. menuItem opens the popup and clicks a row, find and click locate views and
 * buttons by type and text, and nextStarted reads the intents the screen started. The log and
 * crash tests write entries through RingerLog and CrashHandler, then call awaitLogFiles before
 * reading the files that background threads write.
 */
package com.dortavan.intelliring;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavan.common.ui.popup.CheckBoxItem;
import com.dortavan.common.ui.popup.LabelItem;
import com.dortavan.common.ui.popup.MenuItem;
import com.dortavan.common.ui.popup.PopupMenu;
import com.dortavan.common.ui.popup.PopupMenuListView;
import com.dortavan.intelliring.util.CrashHandler;
import com.dortavan.intelliring.util.VolumeScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BeepType;
import unnamed.CallLogEntry;
import unnamed.Determinator;
import unnamed.EventType;
import unnamed.LogRequest;
import unnamed.RingerLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 15, 16 and 26: the More menu, the ringer log, the help hints and the crash report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAndLogTest {
    private ActivityController<IrSettingsActivity> controller;
    /**
     * The activity built is an IrSettingsActivity, held through its SettingsActivity type.
     */
    private SettingsActivity main;

    @Before
    public void openMainScreen() {
        RingerApp.instance.putSetting("WELCOME_WIZARD_FINISHED", true);
        controller = Robolectric.buildActivity(IrSettingsActivity.class).setup();
        main = controller.get();
        // Idling first lets the dialog that resume posts actually show, so it is the latest one
        // when it is dismissed.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().dismiss(); // the licence dialog 11
    }

    /** Taps the More button and then the popup's item at the given position. */
    private Dialog menuItem(int position, String png) throws Exception {
        // The popup opens in a window of its own, outside the activity's view tree, so every
        // window root is searched and the first list found is kept.
        main.findViewById(R.id.btnMore).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            list = list != null ? list : (ListView) find(root, PopupMenuListView.class, null);
        }
        assertNotNull(list);
        // With a name given, the popup's root also goes to Screens.png, and its texts must list
        // the three items in this order: ringer log, calibrate mic, help us.
        if (png != null) {
            Screens.png(list.getRootView(), png);
            assertEquals(List.of(main.getString(R.string.popup_menu_item_ringer_log), main.getString(R.string.popup_menu_item_calibrate_mic),
                    main.getString(R.string.popup_menu_item_help_us)), Screens.texts(list.getRootView()));
        }
        // The position is passed both as the position and as the item id; the popup must dismiss
        // itself after the click, and the dialog the item opened is then the latest.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        assertFalse(list.isShown());
        return ShadowDialog.getLatestDialog();
    }

    /** The first shown view of the given class (and text, when not null) under the view. */
    private static View find(View view, Class<?> type, String text) {
        // A depth-first search that returns the first match in child order. Views that are not
        // shown never match, and a text filter casts the match to TextView, so a text is given
        // only with text view types such as Button.
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        // The button is found by its visible text inside the dialog's decor view, and the looper
        // is idled so that what the click posts has run.
        find(dialog.getWindow().getDecorView(), Button.class, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Each call takes the next started intent from the shadow's queue, so repeated calls
        // return the activities in the order they were started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for the threads that write the entries' log files. */
    private static void awaitLogFiles() throws InterruptedException {
        // Only threads still alive are listed; each saver thread gets up to five seconds to finish
        // its file.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("unnamed.CallLogSaver")) thread.join(5000);
        }
    }

    private static int iconOf(View row) {
        ImageView image = row.findViewById(R.id.entry_image);
        // The icon is identified by the drawable resource it was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void moreMenuOpensLogCalibrationAndHelpUsWhoseButtonsFireTheirIntents() throws Exception {
        // Position 0 opens the log dialog, 1 the calibration dialog and 2 the help us dialog; only
        // the first call saves a picture and checks the labels.
        Dialog log = menuItem(0, "h4b-more-menu");
        assertTrue(log.isShowing());
        assertEquals(main.getString(R.string.popup_menu_item_ringer_log), ((TextView) log.findViewById(R.id.title)).getText().toString());
        log.dismiss();

        Dialog calibration = menuItem(1, null);
        assertTrue(calibration.isShowing());
        assertTrue(Screens.texts(calibration.getWindow().getDecorView()).contains(main.getString(R.string.calibrating_launch_title)));
        calibration.cancel();

        Dialog help = menuItem(2, null);
        click(help, main.getString(R.string.btn_send_feedback));
        assertFalse(help.isShowing());
        // The feedback mail is wrapped in the started intent as its extra intent, and it must name
        // the app's feedback recipient and subject.
        Intent feedback = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("feedback@app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.mail_feedback_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        click(menuItem(2, null), main.getString(R.string.btn_rate));
        // Rating starts the market view directly, with no chooser around it.
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.dortavan.intelliring"), rate.getData());

        click(menuItem(2, null), main.getString(R.string.btn_spread_word));
        Intent chooser = nextStarted();
        assertEquals(main.getString(R.string.dlg_spread_word_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent spread = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, spread.getAction());
        assertEquals(main.getString(R.string.spread_the_word_text), spread.getStringExtra(Intent.EXTRA_TEXT));
        // The spread-the-word message is sent to nobody, unlike the feedback mail.
        assertNull(spread.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aCheckBoxRowInThePopupShowsItsTextAndState() {
        // The popup is built directly with a plain label row and a check box row created checked,
        // bypassing the More button's own menu.
        PopupMenu menu = new PopupMenu(main, R.drawable.popup_window_bg_dark, new MenuItem[] {
                new LabelItem(main, R.string.popup_menu_item_ringer_log),
                new CheckBoxItem(main, R.string.popup_menu_item_help_us, true) { } }, true);
        menu.show(main.findViewById(R.id.btnMore));
        ListView list = (ListView) menu.getContentView();
        // The adapter builds row 1 with its text as child 0 and its check box as child 2.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals(main.getString(R.string.popup_menu_item_help_us), ((TextView) row.getChildAt(0)).getText().toString());
        assertTrue(((CheckBox) row.getChildAt(2)).isChecked());
        menu.dismiss();
    }

    @Test
    public void ringerLogListsEachEventTypeAndSendsEntryOrCurrentLog() throws Exception {
        Calendar when = Calendar.getInstance();
        when.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        EventType[] types = {EventType.INCOMING_CALL, EventType.NOTIFICATION, EventType.CALIBRATION};
        Determinator[] reasons = {Determinator.PHONE_IN_SILENT_MODE, Determinator.FACE_DOWN, null};
        BeepType[] modes = {BeepType.SYSTEM, BeepType.BEEP, null};
        CallLogEntry[] entries = new CallLogEntry[types.length];
        for (int i = 0; i < types.length; i++) {
            // The request is taken before the log line is written, so the line belongs to this
            // entry and the next entry's line does not; the mail check for entry 0 relies on that.
            LogRequest request = RingerLog.snapshotRequest(); // as the call, notification and calibration paths do
            RingerApp.log.info("event " + types[i]);
            CallLogEntry entry = entries[i] = request.getEntry();
            // The entries are one minute apart, with ring volumes 0, 2 and 4, and the calibration
            // entry has no reason and no volume mode.
            entry.timeDate = (Calendar) when.clone();
            entry.timeDate.add(Calendar.MINUTE, i);
            entry.eventType = types[i];
            entry.determinator = reasons[i];
            entry.volumeMode = modes[i];
            entry.ringerVolume = i * 2;
            RingerLog.dispatch(request);
        }
        // The crash report adds a fourth entry, which is newest and shows first.
        RingerLog.crashReport();
        awaitLogFiles();

        Dialog log = menuItem(0, null);
        ListView list = (ListView) find(log.getWindow().getDecorView(), ListView.class, null);
        assertEquals(5, list.getCount()); // four entries, newest first, and the footer
        DateFormat time = android.text.format.DateFormat.getTimeFormat(main);
        DateFormat date = android.text.format.DateFormat.getDateFormat(main);
        String[] titles = {main.getString(R.string.activitylog_app_crash), main.getString(R.string.activitylog_calibration_success),
                main.getString(R.string.ringer_mode_meeting_mode) + " (" + main.getString(R.string.volume_mode_beep) + "): "
                        + main.getString(R.string.volume) + " " + VolumeScale.getLevelFraction(2), // "volume" on the first such row only
                main.getString(R.string.ringer_mode_silent) + " (" + main.getString(R.string.volume_mode_system) + "): " + VolumeScale.getLevelFraction(0)};
        // Expected rows, newest first: crash, the calibration from minute 2, the face-down
        // notification from minute 1 with volume 2 in meeting mode and beep, and the silent-mode
        // call from minute 0 with volume 0.
        int[] icons = {R.drawable.ic_crash, R.drawable.ic_dot, R.drawable.ic_notification, R.drawable.ic_ringer_vol_enabled};
        for (int i = 0; i < 4; i++) {
            List<String> row = Screens.texts(list.getChildAt(i));
            assertEquals(titles[i], row.get(0));
            // The crash row carries the current time, so only its title and icon are checked; the
            // other rows show their time and date, and the seconds are zeroed because rows show
            // the time only to the minute.
            if (i > 0) {
                Calendar at = (Calendar) when.clone();
                at.add(Calendar.MINUTE, 3 - i);
                at.set(Calendar.SECOND, 0);
                assertEquals(List.of(titles[i], time.format(at.getTime()), date.format(at.getTime())), row);
            }
            assertEquals(icons[i], iconOf(list.getChildAt(i)));
        }

        // Row 3 is the oldest entry, the incoming call, and its mail must carry only its own log
        // lines plus its log file, exposed through the report provider.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.mail_ringer_report_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("event INCOMING_CALL"));
        assertFalse(text, text.contains("event NOTIFICATION"));
        assertEquals(Uri.parse("content://com.dortavan.intelliring.report.provider/" + entries[0].logFilename),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));

        list.performItemClick(list.getChildAt(4), 4, 4); // the footer: "send current log"
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.mail_ringer_current_log_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The current log holds lines written after the first entry, such as the notification
        // line.
        assertTrue(text, text.contains("event NOTIFICATION"));
    }

    @Test
    public void helpHintsShowTheirDialogsAndMarkTheHintsSeen() throws Exception {
        ImageView timerHelp = main.findViewById(R.id.timer_help);
        ImageView ambientHelp = main.findViewById(R.id.ambient_help);
        // A filled question mark means the hint has not been seen yet.
        assertEquals(R.drawable.btn_qmark_filled, shadowOf(timerHelp.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.timer_titleline).performClick();
        ShadowLooper.idleMainLooper();
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(timer.getWindow().getDecorView()).contains(main.getString(R.string.timer_help_title)));
        click(timer, main.getString(android.R.string.ok));
        assertFalse(timer.isShowing());
        // Confirming with OK stores the timer hint as seen under THV and empties its icon.
        assertTrue(main.getSharedPreferences("RINGER_PREFS", 0).getBoolean("THV", false));
        assertEquals(R.drawable.ibtn_qmark_empty, shadowOf(timerHelp.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.ambient_titleline).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ambient = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ambient.getWindow().getDecorView()).contains(main.getString(R.string.ambient_help_title)));
        // Opening the ambient hint alone does not mark it seen; the icon stays filled until the
        // dialog closes.
        assertEquals(R.drawable.btn_qmark_filled, shadowOf(ambientHelp.getDrawable()).getCreatedFromResId());
        ambient.cancel(); // the back key also counts as seen
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSharedPreferences("RINGER_PREFS", 0).getBoolean("AHV", false));
        assertEquals(R.drawable.ibtn_qmark_empty, shadowOf(ambientHelp.getDrawable()).getCreatedFromResId());

        // a new main screen starts with both icons empty
        controller.pause().stop().destroy();
        // Both hints are stored as seen, so a new activity draws both icons empty from the start.
        SettingsActivity again = Robolectric.buildActivity(IrSettingsActivity.class).setup().get();
        assertEquals(R.drawable.ibtn_qmark_empty, shadowOf(((ImageView) again.findViewById(R.id.timer_help)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ibtn_qmark_empty, shadowOf(((ImageView) again.findViewById(R.id.ambient_help)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void crashLeavesEntryAndNextResumeOffersToSendItsLog() throws Exception {
        // A process installs the handler once, over the runtime's own; the apps that earlier tests
        // created in this JVM installed it again, over itself. Start from a fresh process's state.
        List<Throwable> handedOn = new ArrayList<>();
        // Clearing the stored previous handler and setting a collecting default one means install
        // chains to that collector, so the crash can be checked as handed on.
        ReflectionHelpers.setStaticField(CrashHandler.class, "previousHandler", null);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.install();

        // The screen is stopped first, so the crash dialog can appear on the next resume.
        controller.pause().stop();
        AudioManager audio = main.getSystemService(AudioManager.class);
        // Ring volume 5 is saved the way a ringing call saves it, then lowered to 1; after the
        // crash, the handler must have put the ring stream back to 5.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RingStreamUtil.saveRingStreamVolume(audio); // as a ringing call does
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);

        // The thread's exception is uncaught, so it reaches the default handler that CrashHandler
        // installed.
        Thread thread = new Thread(() -> { throw new IllegalStateException("h4b boom"); }, "h4b-crasher");
        thread.start();
        thread.join();
        awaitLogFiles();
        assertEquals("h4b boom", handedOn.get(0).getMessage());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        CallLogEntry entry = (CallLogEntry) RingerApp.instance.callLog.getEntries().get(0);
        assertEquals(EventType.CRASH, entry.eventType);
        assertTrue(new File(main.getCacheDir(), entry.logFilename).length() > 0);
        // The crash leaves a CRASH entry whose log file is not empty, and sets the flag that asks
        // for a report on the next resume.
        assertTrue(main.getSharedPreferences("RINGER_PREFS", 0).getBoolean("NEW_CRASH_ENTRY", false));

        // The resume shows the send crash report dialog and clears the flag; if several matching
        // dialogs were shown, the loop keeps the last one.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        Dialog crash = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.title) != null
                    && main.getString(R.string.dlg_send_crash_report_title).contentEquals(((TextView) d.findViewById(R.id.title)).getText())) {
                crash = d;
            }
        }
        assertNotNull(crash);
        assertFalse(RingerApp.instance.isNewCrashEntry());
        click(crash, main.getString(R.string.btn_send_report));
        assertFalse(crash.isShowing());
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.mail_ringer_crash_report_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report text names the crashing thread and the exception, and the mail attaches the
        // entry's log file through the report provider.
        assertTrue(text, text.contains("on thread h4b-crasher") && text.contains("IllegalStateException: h4b boom"));
        assertEquals(Uri.parse("content://com.dortavan.intelliring.report.provider/" + entry.logFilename),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
