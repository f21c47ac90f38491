/*
 * Refreshes placed home-screen widgets and cancels the background download alarm. update walks a
 * fixed list of eight widget provider classes and asks AppWidgetManager for each one's placed
 * widget ids. It sends a broadcast only to providers that have at least one widget placed.
 * forceUnableSystemUpdateNextTime rebuilds the MyService PendingIntent with request code 0 and
 * hands it to AlarmManager.cancel.
 */
package widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import astro.IntentFlags;

import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets.Widget_Current_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Current_Middle_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Current_Small_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Daily_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Daily_Small_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Hourly_Daily_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Hourly_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Hourly_Small_AppWidgetProvider;

/**
 * Redraws every placed home-screen widget from the stored data: each provider with at least one
 * placed widget gets an explicit INTENT_UPDATING broadcast, which runs its onUpdate.
 */
public class WidgetUpdater {
    /**
     * A provider missing from this list never gets the broadcast from update. The list order is
     * the order the broadcasts are sent in.
     */
    private static final Class<?>[] PROVIDERS = {
            Widget_Current_Small_AppWidgetProvider.class, Widget_Current_Middle_AppWidgetProvider.class,
            Widget_Current_Large_AppWidgetProvider.class, Widget_Daily_Small_AppWidgetProvider.class,
            Widget_Daily_Large_AppWidgetProvider.class, Widget_Hourly_Small_AppWidgetProvider.class,
            Widget_Hourly_Large_AppWidgetProvider.class, Widget_Hourly_Daily_Large_AppWidgetProvider.class};

    /**
     * Used to reach AppWidgetManager, AlarmManager and to build the intents.
     */
    private final Context context;

    public WidgetUpdater(Context context) {
        this.context = context;
    }

    public void update() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : PROVIDERS) {
            // Skips providers with no placed widget, so no broadcast is sent for an empty
            // provider.
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) {
                // The Intent(context, class) constructor makes the broadcast explicit, so only
                // that provider receives it.
                context.sendBroadcast(new Intent(context, provider).setAction("INTENT_UPDATING"));
            }
        }
    }

    /** Cancels the repeating background download (the same PendingIntent the settings schedule). */
    public void forceUnableSystemUpdateNextTime() {
        // AlarmManager.cancel removes alarms whose intent matches by component and request code.
        // If no alarm matches, nothing changes.
        PendingIntent pending = PendingIntent.getService(context, 0, new Intent(context, MyService.class), IntentFlags.getDefaultFlags());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
    }
}
