/*
 * Reacts to clock, time-change, time-zone and user-present broadcasts by sending a time-update
 * broadcast to each of four large widget providers. A provider only gets this broadcast if at
 * least one of its widgets is currently placed. Each broadcast is an explicit intent to one
 * provider class, carrying that provider's own action constant. Each send has its own try block,
 * so an exception for one provider does not stop the others. getInstance hands out one shared
 * instance, created on first use.
 */
package talravex.jan.UNIWeather.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import talravex.jan.UNIWeather.widgets.Widget_Current_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Daily_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Hourly_Daily_Large_AppWidgetProvider;
import talravex.jan.UNIWeather.widgets.Widget_Hourly_Large_AppWidgetProvider;

public class TimeReceiver extends BroadcastReceiver {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static TimeReceiver _instance = null;
    
    public static TimeReceiver getInstance()
    {
        if (_instance == null)
        {
            _instance = new TimeReceiver();
        }
        return _instance;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Actions are compared ignoring case. ACTION_TIME_TICK arrives every minute, so this block
    	// runs often.
    	if (intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_TICK)
    			|| intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)
    			|| intent.getAction().equalsIgnoreCase(Intent.ACTION_TIMEZONE_CHANGED)
                || intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT))
        {		
            // All four id arrays are looked up before any sends; an empty array means that
            // provider has no placed widgets.
            int[] hourlyDailyLargeIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Hourly_Daily_Large_AppWidgetProvider.class));
            int[] hourlyLargeIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Hourly_Large_AppWidgetProvider.class));
            int[] dailyLargeIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Daily_Large_AppWidgetProvider.class));
            int[] currentLargeIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Current_Large_AppWidgetProvider.class));
            try {
                if (hourlyDailyLargeIds.length > 0) {
                    // The intent names the provider class, so only that provider receives this
                    // action.
                    Intent i = new Intent(context, Widget_Hourly_Daily_Large_AppWidgetProvider.class);
                    i.setAction(Widget_Hourly_Daily_Large_AppWidgetProvider.updateTimeAction);
                    context.sendBroadcast(i);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (hourlyLargeIds.length > 0) {
                    Intent i = new Intent(context, Widget_Hourly_Large_AppWidgetProvider.class);
                    i.setAction(Widget_Hourly_Large_AppWidgetProvider.updateTimeAction);
                    context.sendBroadcast(i);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (dailyLargeIds.length > 0) {
                    Intent i = new Intent(context, Widget_Daily_Large_AppWidgetProvider.class);
                    i.setAction(Widget_Daily_Large_AppWidgetProvider.updateTimeAction);
                    context.sendBroadcast(i);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (currentLargeIds.length > 0) {
                    Intent i = new Intent(context, Widget_Current_Large_AppWidgetProvider.class);
                    // This provider uses the constant UPDATE_TIME, while the other three use
                    // updateTimeAction.
                    i.setAction(Widget_Current_Large_AppWidgetProvider.UPDATE_TIME);
                    context.sendBroadcast(i);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
    	}
    }
}
