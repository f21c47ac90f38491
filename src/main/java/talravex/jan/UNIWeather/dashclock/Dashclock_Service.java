/*
 * DashClock extension that publishes the current weather for the selected location. On each
 * onUpdateData it rereads the preferences, including the icon pack and first-item position the
 * settings screen saves, loads cached weather only when the location's current-data flag is set,
 * builds the expanded title chosen by firstItemPosition, and publishes an ExtensionData whose
 * click opens the app's launch activity. While dataReady is false, the icon falls back to a fixed
 * drawable and the status to "---".
 */
package talravex.jan.UNIWeather.dashclock;

import android.content.Intent;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.securepreferences.SecurePreferences;

import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

public class Dashclock_Service extends DashClockExtension {

    private SecurePreferences preferences;

    private WeatherCacheReader weatherSource;
    private WeatherFormatter weatherFormatter;

    private String city;

    /**
     * Unit selections handed to the formatter; each is -1 when the user never set one.
     */
    private int selectedTemp;
    private int selectedPressure;
    private int selectedWind;
    private float temperature;
    private float pressure;
    private float windSpeed;
    private String feelsLikeText;
    private String dewPointText;
    /**
     * Becomes true once loadWeather has filled the weather fields; onUpdateData uses it to choose
     * between formatted values and placeholders.
     */
    private boolean dataReady;
    private String notificationBody = "---";
    private String imageKey;
    private String identificator;

    private int firstItemPosition;

    private String locationText = "---";

    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();

        // Zvoleny sposob ikony
        imageKey = preferences.getString("dashclockImageString", "smil");
        // Prva polozka dashclock slotu
        firstItemPosition = preferences.getInt("dashclockFirstItemPositionInt", 0);

        identificator = preferences.getString("selectedIdentificatorString", "MyPos");
        city = preferences.getString("selectedCityString", getResources().getString(R.string.my_position));

        selectedTemp = preferences.getInt("selectedTempInt", -1);
        selectedWind = preferences.getInt("selectedWindInt", -1);
        selectedPressure = preferences.getInt("selectedPressureInt", -1);
    }

    private void loadWeather() {

        // The flag key is built from the identifier, so the default MyPos gives currentMyPos; when
        // the flag is false nothing is loaded and the weather fields keep whatever values they
        // held before.
        if (preferences.getBoolean("current" + identificator, false)) {
            weatherSource = new WeatherCacheReader(this, identificator);
            weatherSource.load();
            weatherFormatter = new WeatherFormatter(this);

            temperature = weatherFormatter.parseRoundedFloat(weatherSource.getTemperature(), false);
            pressure = weatherFormatter.parseRoundedFloat(weatherSource.getBaroPressure(), false);
            float dewPoint = weatherFormatter.parseRoundedFloat(weatherSource.getDewPoint(), false);
            // Only wind speed is parsed with true as the second argument; the other readings pass
            // false.
            windSpeed = weatherFormatter.parseRoundedFloat(weatherSource.getWindSpeed(), true);
            float humidity = weatherFormatter.parseRoundedFloat(weatherSource.getHumidity(), false);
            // Feels-like text is derived from the parsed temperature, wind speed and humidity in
            // the selected temperature unit.
            feelsLikeText = weatherFormatter.formatFeelsLike(temperature, windSpeed, humidity, selectedTemp);
            dewPointText = weatherFormatter.formatTemperature(dewPoint, selectedTemp);

            // A stored city of "none" is shown as "---" instead of the name.
            if (!city.equals("none")) {
                locationText = city;
            } else {
                locationText = "---";
            }

            // formatBody reads weatherSource and weatherFormatter, so it can run only after both
            // are set here.
            formatBody(firstItemPosition);

            dataReady = true;
        }
    }

    private void formatBody(int position) {

        // Positions follow the settings labels; for example, 2 yields the temperature, the
        // localized feels-like label and value, then the description, while 3 appends "%" to the
        // raw humidity string.
        if (position == 0) {
            notificationBody = weatherFormatter.formatTemperature(temperature, selectedTemp) + " - " + weatherSource.getDescription();
        } else if (position == 1) {
            notificationBody = feelsLikeText + " - " + weatherSource.getDescription();
        } else if (position == 2) {
            notificationBody = weatherFormatter.formatTemperature(temperature, selectedTemp) + ", " + getResources().getString(R.string.feels_like) + ": " + feelsLikeText + " - " + weatherSource.getDescription();
        } else if (position == 3) {
            notificationBody = weatherSource.getHumidity() + "%";
        }  else if (position == 4) {
            notificationBody = dewPointText;
        } else if (position == 5) {

            notificationBody = weatherFormatter.formatPressure(pressure, selectedPressure);
        } else {
            notificationBody = weatherFormatter.formatWindSpeed(windSpeed, selectedWind) + ", " + weatherSource.getWindShort();
        }
    }

    @Override
    protected void onUpdateData(int reason) {
        // Načítej preferencie
        loadPreferences();

        // Aktivita
        Intent intent;
        // Tapping the extension opens this app's launch activity.
        intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Načitaj počasie
        loadWeather();

        // The pack key chosen in settings selects the icon set for the cached icon code.
        final int iconId = (dataReady) ? weatherFormatter.getWeatherIconResId(weatherSource.getIcon(), imageKey) : R.drawable.ic_action_black_ikona;

        // The status holds the temperature, the expanded title the chosen body, and the expanded
        // body the location.
        publishUpdate(new ExtensionData()
                .visible(true)
                .icon(iconId)
                .status((dataReady) ? weatherFormatter.formatTemperature(temperature, selectedTemp) : "---")
                .expandedTitle(notificationBody)
                .expandedBody(locationText)
                .contentDescription(locationText)
                .clickIntent(intent));
    }
}
