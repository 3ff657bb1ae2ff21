/*
 * Flips and shows whether the app is enabled, for an app widget's RemoteViews. toggle reads the
 * flag from RingerApp and writes its inverse. updateViews sets the image and indicator views to on
 * or off icons based on the same flag. isAppEnabled ignores its context.
 */
package com.dortavan.intelliring.ui;

import android.content.Context;
import android.media.AudioManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.IdRes;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;

class ToggleWidgetHelper {
    public final void toggle(Context context) {
        setAppEnabled(context, !isAppEnabled(context));
    }

    public int getImageViewId() {
        return IdRes.img_app_enabled;
    }

    public int getIndicatorViewId() {
        return IdRes.ind_app_enabled;
    }

    public int getIconResource(boolean bEnabled) {
        return bEnabled ? DrawableRes.ic_appwidget_app_enabled_on : DrawableRes.ic_appwidget_app_enabled_off;
    }

    public final void updateViews(Context context, RemoteViews views) {
        int imgId = getImageViewId();
        int indId = getIndicatorViewId();
        if (!isAppEnabled(context)) {
            views.setImageViewResource(imgId, getIconResource(false));
            views.setImageViewResource(indId, ToggleAppEnabledWidgetProvider.offIconRes);
        } else {
            views.setImageViewResource(imgId, getIconResource(true));
            views.setImageViewResource(indId, ToggleAppEnabledWidgetProvider.onIconRes);
        }
    }

    public boolean isAppEnabled(Context context) {
        return RingerApp.instance.isAppEnabled();
    }

    protected void setAppEnabled(Context context, boolean enabled) {
        RingerApp.instance.setAppEnabled(enabled);
        // The flag is read back after setting, so the feedback follows the resulting state rather
        // than the request.
        boolean enabledNow = RingerApp.instance.isAppEnabled();
        // A toast appears when the app ends up enabled or when enabling was asked for but the flag
        // stayed off; only a disable that took effect shows the system volume panel instead.
        if (enabledNow || enabledNow != enabled) {
            Toast.makeText(context, StringRes.toast_app_enabled, Toast.LENGTH_SHORT).show();
        } else {
            // show the volume UI without changing the volume
            AudioManager audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioMan.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }
}
