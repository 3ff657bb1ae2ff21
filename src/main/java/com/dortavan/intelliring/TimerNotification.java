/*
 * Builds the ongoing notification shown while the timer runs. Its text says when the timer ends,
 * and tapping it opens the main activity. On Jelly Bean and later it is built with
 * Notification.Builder and gets a cancel action. That action sends a timeout broadcast with an
 * extra of -1. Older releases build a plain Notification marked as ongoing.
 */
package com.dortavan.intelliring;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

public class TimerNotification {
    public static Notification createTimerNotification() {
        // The end time is now plus the remaining timer time, formatted with the user's 12 or 24
        // hour clock setting. For example, 90000 ms left at 10:00:00 shows 10:01.
        String timeStr = DateFormat.getTimeFormat(RingerApp.instance).format(Long.valueOf(System.currentTimeMillis() + RingerApp.instance.getTimerRemaining()));
        String appName = RingerApp.instance.getString(StringRes.no_translate_app_name);
        String tickerText = RingerApp.instance.getString(StringRes.notif_timer_running, new Object[]{timeStr});
        Intent intent = new Intent(RingerApp.instance, RingerApp.instance.getMainActivityClass());
        // Request code 0 and no flags build the tap intent that opens the main activity.
        PendingIntent notifIntent = PendingIntent.getActivity(RingerApp.instance, 0, intent, 0);
        Notification notif;
        if (RingerApp.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // The action string is the package prefix with "timer_timeout" appended. The extra
            // holds -1 rather than a time, which marks this broadcast as coming from the cancel
            // button.
            Intent timeoutIntent = new Intent("com.dortavan.intelliring.action." + "timer_timeout");
            timeoutIntent.putExtra("com.dortavan.intelliring.EXTRA_TIMER_TIMEOUT", -1L);
            // FLAG_ONE_SHOT lets the cancel intent be sent only once.
            PendingIntent cancelIntent = PendingIntent.getBroadcast(RingerApp.instance, 1, timeoutIntent, PendingIntent.FLAG_ONE_SHOT);
            Notification.Builder builder = new Notification.Builder(RingerApp.instance);
            // setWhen(0), setOngoing(true) and setAutoCancel(false) keep the notification in place
            // when tapped and prevent it from being swiped away.
            builder.setContentIntent(notifIntent).setSmallIcon(DrawableRes.ic_notif_timer).setTicker(tickerText).setWhen(0).setAutoCancel(false).setOngoing(true).setContentTitle(appName).setContentText(tickerText).addAction(android.R.drawable.ic_menu_close_clear_cancel, RingerApp.instance.getString(android.R.string.cancel), cancelIntent);
            notif = builder.getNotification();
        } else {
            // Before Jelly Bean there is no action button, so the timer can be cancelled from the
            // app only.
            notif = new Notification(DrawableRes.ic_notif_timer, tickerText, 0);
            // The user cannot swipe the notification away.
            notif.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            notif.setLatestEventInfo(RingerApp.instance, appName, tickerText, notifIntent);
        }
        return notif;
    }
}
