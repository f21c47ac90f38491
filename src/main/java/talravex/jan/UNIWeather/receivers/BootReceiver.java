/*
 * Reads the update and notification settings from secure preferences when a broadcast arrives. If
 * the update service is allowed, it schedules a repeating wake-up alarm that starts MyService at a
 * slightly randomised interval. Otherwise it calls WidgetUpdater's
 * forceUnableSystemUpdateNextTime. It then rebuilds the weather notification if that is enabled.
 * One catch covers both steps, so a failure while scheduling the alarm also skips the
 * notification.
 */
package talravex.jan.UNIWeather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.securepreferences.SecurePreferences;

import java.util.Random;

import alerts.WeatherNotification;

import widget.WidgetUpdater;

import astro.IntentFlags;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.service.MyService;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {
	}

    /* Sets next update alarm, based on time interval in shared preferences. */
	@Override
	public void onReceive(Context context, Intent intent)
	{
        SecurePreferences prefs = BaseApplication.getSecurePreferences();
        // The default of 10800000 ms is three hours.
        int selectedUpdateIntervalInt = prefs.getInt("selectedUpdateIntervalInt", 10800000);
        boolean showNotification = prefs.getBoolean("notificationBool", true);
        // Off by default, so no alarm is scheduled unless this flag has been set to true.
        boolean allowAlarmService= prefs.getBoolean("allowUpdateServiceBoolean", false);


		try
		{
            if (allowAlarmService) {
                Intent myIntent = new Intent(context, MyService.class);
                final PendingIntent pending = PendingIntent.getService(context, 0, myIntent, IntentFlags.getDefaultFlags());

                // add a random offset of up to 2 minutes to the interval
                Random generator = new Random();
                int n = 120000;
                // nextInt(120000) returns 0 to 119999, and adding 1 gives 1 to 120000 ms; the
                // default interval of 10800000 becomes a value from 10800001 to 10920000.
                n = generator.nextInt(n) + 1;
                selectedUpdateIntervalInt = selectedUpdateIntervalInt + n;

                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // A trigger time of 0 is already in the past, so the first alarm fires right away
                // and then repeats every interval.
                mgr.setRepeating(AlarmManager.RTC_WAKEUP, 0, selectedUpdateIntervalInt, pending); //repeat even when device is in standby mode
            } else {
                new WidgetUpdater(context).forceUnableSystemUpdateNextTime();
            }

            // Defaults to true, so the notification is refreshed and then updated unless it has
            // been turned off.
            if (showNotification){
                WeatherNotification weatherNotification= new WeatherNotification(context);
                weatherNotification.refresh();
                weatherNotification.update();
            }
		}
		catch (Exception e)
		{
            Log.e("BootReceiver", "Failed to set update alarm or refresh notification at boot", e);
		}
	}
}
