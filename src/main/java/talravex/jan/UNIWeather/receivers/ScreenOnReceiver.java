/*
 * Refreshes the forecast when the user unlocks the device, but only if screen-on refresh is
 * enabled and the selected location's last update is older than a threshold. The threshold is 55
 * minutes when unlockedAppBool is set and 115 minutes otherwise. onReceive sets the context,
 * preferences and unlockedApp fields before it calls refreshWeather, which reads them. The
 * download itself runs on BaseApplication.executor.
 */
package talravex.jan.UNIWeather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.securepreferences.SecurePreferences;

import java.util.Date;

import forecast.WeatherUpdater;

import talravex.jan.UNIWeather.BaseApplication;

public class ScreenOnReceiver extends BroadcastReceiver {

    private SecurePreferences preferences;
    private Context context;
    private boolean unlockedApp;

	public ScreenOnReceiver()
	{
	}

    /**
     * The comparison is strictly greater than: a gap of 60 minutes is enough when unlocked but not
     * otherwise, and a gap of exactly 55 minutes is not enough in either case.
     */
    private boolean isIntervalElapsed(long timeBetweenLastUpdateAndNow){
        if (unlockedApp){
            if (timeBetweenLastUpdateAndNow > 55*60*1000) { // 55 minutes
                return true;
            }
        } else{
            if (timeBetweenLastUpdateAndNow > 115*60*1000) { // 115 minutes
                return true;
            }
        }
        return false;
    }

    private void refreshWeather(){
        String updateId= preferences.getString("selectedIdentificatorString", "MyPos");
        // A missing timestamp defaults to 100 ms, which makes the gap very large, so a location
        // with no stored update always refreshes.
        long timeOfLastUpdateMillis= preferences.getLong("timeUpdateInt"+updateId, 100);

        Date date= new Date();
        long currentTime= date.getTime();

        //if time between last update and now is longer than the allowed interval
        if (isIntervalElapsed(currentTime-timeOfLastUpdateMillis)) {
            WeatherUpdater weatherUpdater= new WeatherUpdater(this.context);
            // The download runs off the main thread, as onReceive must not wait on the network.
            BaseApplication.executor.execute(() -> weatherUpdater.refreshForecast(weatherUpdater.update()));
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
            String action = intent.getAction();
            // All other actions are ignored.
            if (Intent.ACTION_USER_PRESENT.equals(action)) {

                this.context= context;
                SecurePreferences prefs = BaseApplication.getSecurePreferences();
                this.preferences= prefs;


                boolean refreshOnScreen = prefs.getBoolean("updateScreenOnBoolean", false);

                if (refreshOnScreen)
                {
                    // Read before refreshWeather because isIntervalElapsed chooses its threshold
                    // from this field.
                    this.unlockedApp = prefs.getBoolean("unlockedAppBool", false);
                    refreshWeather();
                }
            }
		}
		catch (Exception e)
		{
            e.printStackTrace();
		}
	}
}
