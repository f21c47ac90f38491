/*
 * Runs a weather refresh synchronously and reports success as a boolean. update refreshes the
 * widget, returns false when offline and rereads the settings from secure preferences on every
 * call. It downloads with GeoWeatherService when the provider is 0, or with WeatherClient
 * otherwise, and saves the results to WeatherStorage. Only the WeatherClient path goes on to a
 * place-name lookup, which cannot change the result. refreshForecast separately asks
 * NotificationScheduler to update the widget and, for GPS-driven calls, run its other tasks.
 */
package forecast;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import geoweather.CityResult;
import geoweather.CurrentConditionsResult;
import geoweather.DailyForecastResult;
import geoweather.ForecastListResponse;
import geoweather.GeoWeatherService;

import app.weather.ForecastSeries;
import app.weather.WeatherClient;
import app.weather.storage.WeatherStorage;

import astro.NetworkChecker;
import astro.NotificationScheduler;

import widget.WidgetUpdater;

import talravex.jan.UNIWeather.BaseApplication;

public class WeatherUpdater {
    private final Context context;
    private SecurePreferences preferences;
    /**
     * Taken fresh from preferences before each batch of writes and committed right after.
     */
    private SecurePreferences.Editor editor;
    private String selectedIdentifier, language, forecastLanguage, forecastApi;
    private float myPosLat, myPosLon;
    /**
     * The 4 holds only until loadSettings overwrites it with the stored value, whose default is
     * also 4.
     */
    private int hourlyInterval = 4;
    private int weatherProvider;

    public WeatherUpdater(Context context) {
        this.context = context;
        this.preferences = BaseApplication.getSecurePreferences();
    }

    private void loadSettings() {
        this.selectedIdentifier = this.preferences.getString("selectedIdentificatorString", "MyPos");
        this.myPosLat = this.preferences.getFloat("myPosLatFloat", 51.508743f);
        this.myPosLon = this.preferences.getFloat("myPosLonFloat", -0.116944f);
        this.language = this.preferences.getString("languageString", "en");
        this.forecastLanguage = this.preferences.getString("languageForecastString", "en");
        this.forecastApi = this.preferences.getString("forecastApiString", "-");
        this.hourlyInterval = this.preferences.getInt("hourlyIntervalInt", 4);
        this.weatherProvider = this.preferences.getInt("WEATHER_PROVIDER", 1);
    }

    /**
     * Any exception from the scheduler is swallowed, so callers get no sign of failure.
     */
    public void refreshForecast(boolean isGps) {
        try {
            NotificationScheduler notificationScheduler = new NotificationScheduler(this.context);
            notificationScheduler.updateWidget();
            if (isGps) {
                notificationScheduler.runTasksWithoutWidget();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns false when there is no network, when the download brought nothing (the stored data
     * then stays), or when anything throws. Otherwise it returns true. The widget is updated
     * before the network check, so it refreshes even when offline.
     */
    public boolean update() {
        try {
            NetworkChecker networkChecker = new NetworkChecker(this.context);
            new WidgetUpdater(this.context).update();
            if (!networkChecker.isNetworkAvailable()) {
                return false;
            }
            // Settings are read only after the network check, so an offline call leaves the fields
            // from the previous call.
            loadSettings();
            WeatherStorage weatherStorage = new WeatherStorage(this.context, this.selectedIdentifier);
            // The client gets the language and hourly interval just loaded.
            WeatherClient client = new WeatherClient(this.context, this.language, this.hourlyInterval);


            // Provider 0 makes three GeoWeatherService requests, and all must finish before
            // anything is saved.
            if (this.weatherProvider == 0) {
                GeoWeatherService geoWeatherService = new GeoWeatherService();
                try {
                    float myLat, myLon;
                    // Own position uses its stored floats. A chosen city parses its string
                    // coordinates, and bad text throws into the inner catch.
                    if (selectedIdentifier.equals("MyPos")) {
                        myLat = myPosLat;
                        myLon = myPosLon;
                    } else {
                        myLat = Float.parseFloat(this.preferences.getString("selectedCityLatitudeString","51.508742"));
                        myLon = Float.parseFloat(this.preferences.getString("selectedCityLongitudeString","-0.116944"));
                    }

                    CityResult cityResult = geoWeatherService.getCity(myLat, myLon, 10);
                    CurrentConditionsResult weather = geoWeatherService.getCurrentConditions(myLat, myLon);
                    DailyForecastResult weatherFiveDay = geoWeatherService.getDailyForecast(myLat, myLon);




                    // Empty results are skipped, leaving earlier stored hourly or daily data.
                    if (weather.getCount() != 0) {
                        weatherStorage.saveHourlyOwm(weather);
                    }

                    if (weatherFiveDay.getCount() != 0) {
                        weatherStorage.saveDailyOwm(weatherFiveDay);
                    }

                    // Only a successful city lookup updates timestamps, coordinates, name and
                    // current data. Hourly and daily data saved above stay either way.
                    if (cityResult.isSuccessful()) {
                        weatherStorage.updateTimestamps(cityResult.getTimestamp());
                        if (selectedIdentifier.equals("MyPos")) {
                            this.editor = this.preferences.edit();
                            this.editor.putString("selectedCityString", cityResult.getCityName());
                            this.editor.commit();
                        }

                        this.editor = this.preferences.edit();
                        // Keys carry the identifier as a prefix, so for "MyPos" the latitude key
                        // is "MyPosselectedCityLatitudeString".
                        this.editor.putString(this.selectedIdentifier + "selectedCityLatitudeString", "" + cityResult.getCoordinates().getLatitude());
                        this.editor.putString(this.selectedIdentifier + "selectedCityLongitudeString", "" + cityResult.getCoordinates().getLongitude());
                        this.editor.commit();

                        weatherStorage.saveSelectedCoordinates("" + cityResult.getCoordinates().getLatitude(), "" + cityResult.getCoordinates().getLongitude());

                        weatherStorage.saveCurrentOwm(cityResult);
                        weatherStorage.addDataSize(geoWeatherService.getDataSize());
                    }
                    // Returning here also skips the name lookup below.
                    return cityResult.isSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Errors in the inner try are only printed, and count as a failed update.
                return false;
            } else {

                // Any other provider makes a single ForecastSeries request; exceptions here reach
                // the outer catch and return false.
                ForecastSeries forecast;
                float lat, lon;
                if (selectedIdentifier.equals("MyPos")) {
                    lat = myPosLat;
                    lon = myPosLon;
                } else {
                    lat = Float.parseFloat(this.preferences.getString("selectedCityLatitudeString","51.508742"));
                    lon = Float.parseFloat(this.preferences.getString("selectedCityLongitudeString","-0.116944"));
                }
                forecast = client.getForecast(lat, lon);

                // Each part is saved only when present, and timestamps move only with current
                // conditions.
                if (forecast.hasCurrent()) {
                    weatherStorage.saveCurrentYr(forecast.getCurrent());
                }

                if (forecast.hasDaily()) {
                    weatherStorage.saveDailyYr(forecast);
                }

                if (forecast.hasSlots()) {
                    weatherStorage.saveHourlyYr(forecast);
                }

                if (forecast.hasCurrent()) {
                    weatherStorage.updateTimestamps();
                }

                // The coordinates the forecast was fetched for, which the sun times of this place use.
                weatherStorage.saveSelectedCoordinates("" + lat, "" + lon);
                if (!forecast.hasCurrent()) {
                    // Nothing came: the stored data stays, and the caller is told it failed.
                    return false;
                }

            }

        } catch (Exception e) {
            // Logged and reported as failure; parts already saved stay stored.
            e.printStackTrace();
            return false;
        }

        // Reached only by the WeatherClient path with current data. It looks up a name for the own
        // position even when a city is selected, stores it only for "MyPos", and ignores every
        // error, including an empty item list.
        try {
            GeoWeatherService geoWeatherService = new GeoWeatherService();
            ForecastListResponse officialOwmCityResult = geoWeatherService.getForecastList(myPosLat, myPosLon, 10);
            if (officialOwmCityResult.isSuccessful()) {
                if (this.selectedIdentifier.equals("MyPos")){
                    this.editor = this.preferences.edit();
                    this.editor.putString("selectedCityString", officialOwmCityResult.getItems().get(0).getName());
                    this.editor.commit();
                }
            }
        } catch (Exception ignored) {

        }

        // Success is decided above; the name lookup never changes it.
        return true;
    }
}
