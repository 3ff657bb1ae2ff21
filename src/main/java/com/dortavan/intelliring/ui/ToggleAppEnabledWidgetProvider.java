package com.dortavan.intelliring.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.IdRes;
import com.dortavan.intelliring.LayoutRes;
import com.dortavan.intelliring.RingerApp;

public class ToggleAppEnabledWidgetProvider extends AppWidgetProvider {
	
	/**
	 * refreshWidgets uses this to update every placed instance at once. The class name string must
	 * match this provider.
	 */
	static final ComponentName componentName = new ComponentName(RingerApp.instance.getPackageName(),
			"com.dortavan.intelliring.ui.ToggleAppEnabledWidgetProvider");
	static final int offIconRes = DrawableRes.appwidget_ind_single_off;
	static final int onIconRes = DrawableRes.appwidget_ind_single_on;
	
	
	private static final ToggleWidgetHelper statusUpdater = new ToggleWidgetHelper();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// One RemoteViews instance is shared by all widget ids.
		RemoteViews views = buildViews(context);
		
		// Update each of the widgets with the same views
		for (int i = 0; i < appWidgetIds.length; ++i) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
	
	static RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), LayoutRes.widget_toggle_app_enabled);
		views.setOnClickPendingIntent(IdRes.btn_app_enabled, buildToggleIntent(context, 0));
		statusUpdater.updateViews(context, views);
		return views;
	}

	public static void refreshWidgets(Context context) {
		RemoteViews views = buildViews(context);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		widgetManager.updateAppWidget(componentName, views);
	}

	/**
	 * Creates PendingIntent to notify the widget of a button click.
	 * 
	 * @param context
	 * @param id button id passed back in the intent data
	 */
	private static PendingIntent buildToggleIntent(Context context, int id) {
		Intent intent = new Intent();
		intent.setClass(context, ToggleAppEnabledWidgetProvider.class);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// The button id travels in the data URI and is parsed back in onReceive. Intents that
		// differ in data are distinct, so each id gets its own PendingIntent. Requesting the same
		// id again returns the existing one.
		intent.setData(Uri.parse("custom:" + id));
		return (PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /*
																				 * no flags
																				 */));
	}

	/**
	 * Called in response to the intent returned by
	 * {@link #buildToggleIntent} or to a change of the app enabled state.
	 * Toggles the state if needed and refreshes the widgets.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class still dispatches the standard widget broadcasts such as update.
		super.onReceive(context, intent);

		if ("com.dortavan.intelliring.action.APP_ENABLED_CHANGED".equals(intent.getAction())) {
			refreshWidgets(context);
			
		} else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			Uri data = intent.getData();
			// Missing or non-numeric data throws here. Only id 0 toggles the state; any other id
			// just refreshes.
			int buttonId = Integer.parseInt(data.getSchemeSpecificPart());

			if (buttonId == 0) {
				statusUpdater.toggle(context);
			}
			refreshWidgets(context);
		}

	}
}
