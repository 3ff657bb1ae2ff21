/*
 * Places one toggle widget through the shadow AppWidgetManager and clicks its button, then checks
 * the stored flag, the RingerModeChangeReceiver component state, the toast and the two drawables.
 * The WidgetHost shadow, installed through @Config, makes provider-wide updates reach the widgets
 * already placed, so getViewFor reflects what the provider last pushed. The final step switches
 * the app on through RingerApp itself, to show that the widget follows changes made elsewhere.
 */
package com.dortavan.intelliring.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.dortavan.intelliring.R;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.RingerModeChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the home-screen widget that switches the app on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** The system's widget service also updates every placed widget of a provider; Robolectric's does not. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based update with every widget id bound to the provider; with
            // none placed the array is empty and nothing changes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static void assertShows(View widget, boolean on) {
        // Drawables are compared by the resource id they were created from, which is how
        // RemoteViews sets images.
        assertEquals(on ? R.drawable.ic_appwidget_app_enabled_on : R.drawable.ic_appwidget_app_enabled_off,
                shadowOf(((ImageView) widget.findViewById(R.id.img_app_enabled)).getDrawable()).getCreatedFromResId());
        assertEquals(on ? R.drawable.appwidget_ind_single_on : R.drawable.appwidget_ind_single_off,
                shadowOf(((ImageView) widget.findViewById(R.id.ind_app_enabled)).getDrawable()).getCreatedFromResId());
    }

    private static boolean receiverEnabled(Context app) {
        // Only an explicit ENABLED state counts, so the manifest default reads as off.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, RingerModeChangeReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Test
    public void widgetShowsStateTogglesTheAppAndFollowsOtherSwitches() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ToggleAppEnabledWidgetProvider.class, R.layout.widget_toggle_app_enabled);
        assertShows(widgets.getViewFor(id), false);

        widgets.getViewFor(id).findViewById(R.id.btn_app_enabled).performClick();
        // The click's pending work runs on the main looper, so it must be idled before anything is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences("RINGER_PREFS", 0).getBoolean("IS_APP_ENABLED", false));
        assertTrue(receiverEnabled(app));
        assertEquals(app.getString(R.string.toast_app_enabled), ShadowToast.getTextOfLatestToast());
        assertShows(widgets.getViewFor(id), true);

        widgets.getViewFor(id).findViewById(R.id.btn_app_enabled).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(RingerApp.instance.isAppEnabled());
        assertFalse(receiverEnabled(app));
        assertShows(widgets.getViewFor(id), false);

        // the master switch on the main screen, or anything else, switches the app on
        RingerApp.instance.setAppEnabled(true);
        ShadowLooper.idleMainLooper();
        assertShows(widgets.getViewFor(id), true);
    }
}
