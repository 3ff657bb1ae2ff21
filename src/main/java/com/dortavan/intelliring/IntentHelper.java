/*
 * Builds the intents the app uses for email, feedback, market pages and the system's per-app
 * settings screen, and starts them from a given context. It also builds dialogs with one button
 * per action id. Each button carries its id as a tag, and DialogButtonListener sends a click back
 * to handleDialogAction. There, ids 1 to 5 select rate, feedback, upgrade, app settings or
 * spread-the-word. getButtonLabel maps the same ids to button text.
 */
package com.dortavan.intelliring;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import com.dortavan.common.AlertDialogBuilder;
import com.dortavan.common.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {
    public static Intent createEmailIntent(String[] to, String subject, String body) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        // A null recipient list, subject or body leaves that extra off the intent entirely, rather
        // than storing an empty value.
        if (to != null) {
            email.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (subject != null) {
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            email.putExtra(Intent.EXTRA_TEXT, body);
        }
        return email;
    }

    public static Intent createFeedbackIntent() {
        // Sends to one fixed recipient with a localized subject and no body text.
        return createEmailIntent(new String[]{"feedback@app.example"}, RingerApp.instance.getString(StringRes.mail_feedback_subject), null);
    }

    public static Intent createMarketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        return intent;
    }

    public static Intent createAppSettingsIntent(String packageName) {
        Intent intent = new Intent();
        // On Gingerbread and later the public details-settings action is used with a "package:"
        // URI. Older releases instead start the settings app's InstalledAppDetails screen
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            String appPkgName;
            // The extra key naming the package differs by release: Froyo uses "pkg", and earlier
            // releases use the longer key.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                appPkgName = "pkg";
            } else {
                appPkgName = "com.android.settings.ApplicationPkgName";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        return intent;
    }

    public static void openAppSettings(Context context, String packageName) {
        try {
            context.startActivity(createAppSettingsIntent(packageName));
        } catch (Exception e) {
            RingerApp.log.logException("unable to start settings activity for managing " + packageName, e);
            Toast.makeText(RingerApp.instance, StringRes.toast_cannot_launch_app_settings, Toast.LENGTH_LONG).show();
        }
    }

    public static void sendFeedback(Context context) {
        // A null title leaves the chooser with its default heading.
        context.startActivity(Intent.createChooser(createFeedbackIntent(), null));
    }

    public static void spreadTheWord(Context context) {
        // The email has no recipients, a fixed subject and localized body text, and the chooser
        // gets a localized title.
        context.startActivity(Intent.createChooser(createEmailIntent(null, "IntelliRing", context.getString(StringRes.spread_the_word_text)), context.getString(StringRes.dlg_spread_word_title)));
    }

    public static void openMarketPage(Context context, String pkg) {
        context.startActivity(createMarketIntent(pkg));
    }

    /**
     * The buttons are added to the builder in list order, each tagged with its action id. Click
     * listeners are attached only after create(), because each listener needs the created dialog
     * so it can dismiss it.
     */
    public static Dialog createButtonDialog(Context context, AlertDialogBuilder builder, List<Integer> buttons) {
        List<Button> buttonViews = new ArrayList<>(buttons.size());
        for (Integer id : buttons) {
            Button button = new Button(context);
            // Ids outside 1 to 5 get the system OK label, and clicking them later does nothing.
            button.setText(context.getString(getButtonLabel(id.intValue())));
            button.setTag(id);
            builder.addButton(button);
            buttonViews.add(button);
        }
        CommonDialog dialog = builder.create();
        for (Button button : buttonViews) {
            button.setOnClickListener(new DialogButtonListener(dialog, context));
        }
        return dialog;
    }

    static void handleDialogAction(Context context, int buttonId) {
        // For example, a button tagged 4 dismisses its dialog and then opens this app's system
        // settings page. Unknown ids return without any action.
        switch (buttonId) {
            case 1:
                openMarketPage(context, RingerApp.instance.getPackageName());
                return;
            case 2:
                sendFeedback(context);
                return;
            case 3:
                // Unlike case 1, which uses this app's own package, this opens the market page of
                // a fixed package name.
                openMarketPage(context, "com.dortavan.intelliring.full");
                return;
            case 4:
                openAppSettings(context, RingerApp.instance.getPackageName());
                return;
            case 5:
                spreadTheWord(context);
                return;
            default:
                return;
        }
    }

    /**
     * Must stay in step with handleDialogAction, so that each id's label matches its action.
     */
    private static int getButtonLabel(int buttonId) {
        switch (buttonId) {
            case 1:
                return StringRes.btn_rate;
            case 2:
                return StringRes.btn_send_feedback;
            case 3:
                return StringRes.btn_upgrade;
            case 4:
                return StringRes.btn_uninstall;
            case 5:
                return StringRes.btn_spread_word;
            default:
                return android.R.string.ok;
        }
    }
}
