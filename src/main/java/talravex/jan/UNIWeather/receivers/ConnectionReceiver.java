/*
 * Starts MyService after a connectivity broadcast when the active network fits the auto-update
 * mode stored in preferences and the selected location's last update is more than an hour old.
 * onReceive stores the preferences and context in fields before it calls updateIfStale, which
 * reads them, so that order must be kept. The static helpers check the type of the active network
 * and are public for other callers.
 */
package talravex.jan.UNIWeather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.securepreferences.SecurePreferences;

import java.util.Date;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.service.MyService;

public class ConnectionReceiver extends BroadcastReceiver {

    private SecurePreferences preferences;
    private Context context;

    public ConnectionReceiver()
	{
	}

    // Returns the currently active network.
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active; both callers below check for null.
        return connectivityManager.getActiveNetworkInfo();
    }

    // Check whether there is a mobile connection.
    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // True only for an active network that is fully connected and of mobile type; a network
        // that is still connecting counts as false.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    // Check whether there is a Wi-Fi connection.
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo =  getNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Reads the preferences and context fields, which are set only in onReceive.
     */
    private void updateIfStale(){
        String updateId= preferences.getString("selectedIdentificatorString", "MyPos");
        // The timestamp key depends on the location id, so by default it is "timeUpdateIntMyPos".
        // A missing key gives 100 ms, so a location that was never updated always counts as stale.
        long timeOfLastUpdateMillis= preferences.getLong("timeUpdateInt"+updateId, 100);

        Date date= new Date();
        long currentTime= date.getTime();

        // is most recent update older than 60 min
        if (currentTime-timeOfLastUpdateMillis > 3600000){
            Intent myIntent = new Intent(context, MyService.class);
            context.startService(myIntent);
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        try
		{
            SecurePreferences prefs = BaseApplication.getSecurePreferences();
            this.preferences = prefs;
            this.context= context;
            // 1 = mobile only, 2 = Wi-Fi only, 3 = any connection
            int autoUpdate = prefs.getInt("autoupdateAfterConnectInt", 0);

            // The default 0, or any value other than 1 to 3, starts no update.
            if (autoUpdate == 1)
            {
                if (isMobileConnected(context)) {
                    updateIfStale();
                }
            }
            else if (autoUpdate == 2)
            {
                if (isWifiConnected(context)) {
                    updateIfStale();
                }
            }
            else if (autoUpdate == 3)
            {
                // Only one network is active at a time, so this accepts a connected network of
                // either type; other types, such as Ethernet, do not count.
                if (isMobileConnected(context) || isWifiConnected(context)) {
                    updateIfStale();
                }
            }
		}
		catch (Exception e)
		{
            // Exceptions are printed and swallowed, so the receiver does not crash.
            e.printStackTrace();
		}
	}
}
