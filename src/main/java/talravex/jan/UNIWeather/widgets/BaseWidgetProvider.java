/*
 * Shared base for home-screen widget providers. It scales text by a percent, and when a widget is
 * resized it stores the new minimum size in static fields and pushes views built by the subclass's
 * buildRemoteViews.
 */
package talravex.jan.UNIWeather.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.securepreferences.SecurePreferences;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Static, so one value is shared by every subclass and overwritten on each resize; 200 until
     * the first resize.
     */
    protected static int minWidth = 200;
    protected static int minHeight = 200;
    protected static SecurePreferences prefs;

    /**
     * Size is units times percent over 100, so 14 units at 120 percent gives 16.8, applied by
     * calling setTextSize on the view.
     */
    protected static void setScaledTextSize(RemoteViews views, int viewId, float units, int percent) {
        float baseTextSize = units * (percent / 100f);
        views.setFloat(viewId, "setTextSize", baseTextSize);
    }

    public abstract RemoteViews buildRemoteViews(Context context);

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        appWidgetManager.getAppWidgetOptions(appWidgetId);
        minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Replace the widget's content with fresh RemoteViews
        RemoteViews updateViews = buildRemoteViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
