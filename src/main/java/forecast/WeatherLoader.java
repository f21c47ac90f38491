/*
 * Downloads weather for the selected place on a background AsyncTask, stores it in WeatherStorage
 * and then tells a MainScreen view whether the refresh brought data. The constructor reads the
 * settings from secure preferences once, and the task reads them back through the static accessors
 * at the end of the class. A provider value of 0 fetches city, current conditions and daily
 * forecast from GeoWeatherService. Any other value fetches a ForecastSeries from WeatherClient and
 * then looks up a place name, ignoring errors. An AsyncTask instance runs only once, so refresh
 * works once per loader, and view must be assigned before it.
 */
package forecast;

import android.content.Context;
import android.os.AsyncTask;

import com.securepreferences.SecurePreferences;

import geoweather.CityResult;
import geoweather.CurrentConditionsResult;
import geoweather.DailyForecastResult;
import geoweather.ForecastListResponse;
import geoweather.GeoWeatherService;

import app.weather.ForecastSeries;
import app.weather.WeatherClient;
import app.weather.storage.WeatherStorage;

import interfaces.MainScreen;

import talravex.jan.UNIWeather.BaseApplication;

public class WeatherLoader {
    /**
     * Receives the result in onPostExecute on the main thread; it is not assigned inside this
     * class.
     */
    public MainScreen view;

    public FetchTask fetchTask;

    private Context context;
    /**
     * "MyPos" selects the stored own position; any other value selects a city whose coordinates
     * come from preferences.
     */
    private  String selectedIdentifier;
    private  float myPosLat;
    private  float myPosLon;
    private String language;
    private SecurePreferences preferences;
    private int hourlyInterval;
    /**
     * 0 picks GeoWeatherService; every other value, including the default 1, picks WeatherClient.
     */
    private int weatherProvider;
    private String forecastLanguage;
    private String forecastApi;

    public WeatherLoader(Context ctx) {

        this.context = ctx;

        loadSettings();

        this.fetchTask = new FetchTask();
    }

    private void loadSettings() {
        this.preferences = BaseApplication.getSecurePreferences();
        this.selectedIdentifier = this.preferences.getString("selectedIdentificatorString","MyPos");
        this.myPosLat = this.preferences.getFloat("myPosLatFloat",51.508743f);
        this.myPosLon = this.preferences.getFloat("myPosLonFloat",-0.116944f);
        this.language = this.preferences.getString("languageString","en");
        this.forecastLanguage = this.preferences.getString("languageForecastString","en");
        this.forecastApi = this.preferences.getString("forecastApiString","-");
        this.hourlyInterval = this.preferences.getInt("hourlyIntervalInt",4);
        this.weatherProvider = this.preferences.getInt("WEATHER_PROVIDER", 1);
    }

    /**
     * Runs the single task created in the constructor. A second call throws IllegalStateException,
     * because an AsyncTask executes only once.
     */
    public void refresh() {
        String[] params = new String[1];
        params[0] = "download";
        fetchTask.execute(params);
    }

    /**
     * Returns "Done!" on success and null when the download failed, which onPostExecute turns into
     * a boolean.
     */
    public class FetchTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            // Both objects are built for every run from the settings read in the constructor.
            WeatherStorage weatherStorage = new WeatherStorage(getContext(WeatherLoader.this), getSelectedIdentifier(WeatherLoader.this));
            WeatherClient client = new WeatherClient(getContext(WeatherLoader.this), getLanguage(WeatherLoader.this), getHourlyInterval(WeatherLoader.this));

            if (getWeatherProvider(WeatherLoader.this) == 0) {

                GeoWeatherService geoWeatherService = new GeoWeatherService();

                try {
                    float myLat, myLon;
                    // Own position uses the stored floats. A chosen city uses coordinates stored
                    // as strings, which Float.parseFloat converts; bad text throws
                    // NumberFormatException, caught below.
                    if (getSelectedIdentifier(WeatherLoader.this).equals("MyPos")) {
                        myLat = getMyPosLat(WeatherLoader.this);
                        myLon = getMyPosLon(WeatherLoader.this);
                    } else {
                        myLat = Float.parseFloat(getPreferences(WeatherLoader.this).getString("selectedCityLatitudeString","51.508742"));
                        myLon = Float.parseFloat(getPreferences(WeatherLoader.this).getString("selectedCityLongitudeString","-0.116944"));
                    }

                    // The three requests all finish before anything is saved, so a failure in any
                    // of them leaves the stored data as it was.
                    CityResult weatherCitySearchResult = geoWeatherService.getCity(myLat, myLon, 10);
                    CurrentConditionsResult weather = geoWeatherService.getCurrentConditions(myLat, myLon);
                    DailyForecastResult weatherFiveDay = geoWeatherService.getDailyForecast(myLat, myLon);


                    // Empty results are skipped, so the previously stored hourly or daily data
                    // stays.
                    if (weather.getCount() != 0) {
                        weatherStorage.saveHourlyOwm(weather);
                    }

                    if (weatherFiveDay.getCount() != 0) {
                        weatherStorage.saveDailyOwm(weatherFiveDay);
                    }

                    // A failed city lookup reports failure even when hourly or daily data was just
                    // saved.
                    if (!weatherCitySearchResult.isSuccessful()) {
                        return null;
                    } else {
                        weatherStorage.updateTimestamps(weatherCitySearchResult.getTimestamp());
                        // The looked-up name is stored only when the own position is selected.
                        if (getSelectedIdentifier(WeatherLoader.this).equals("MyPos")) {
                            SecurePreferences.Editor editor = getPreferences(WeatherLoader.this).edit();
                            editor.putString("selectedCityString", weatherCitySearchResult.getCityName());
                            editor.commit();
                        }

                        SecurePreferences.Editor editor = getPreferences(WeatherLoader.this).edit();
                        // Keys are prefixed with the identifier: for "MyPos" the latitude key is
                        // "MyPosselectedCityLatitudeString".
                        editor.putString(getSelectedIdentifier(WeatherLoader.this)+"selectedCityLatitudeString", "" + weatherCitySearchResult.getCoordinates().getLatitude());
                        editor.putString(getSelectedIdentifier(WeatherLoader.this)+"selectedCityLongitudeString", "" + weatherCitySearchResult.getCoordinates().getLongitude());
                        editor.commit();

                        weatherStorage.saveSelectedCoordinates("" + weatherCitySearchResult.getCoordinates().getLatitude(), "" + weatherCitySearchResult.getCoordinates().getLongitude());

                        weatherStorage.saveCurrentOwm(weatherCitySearchResult);
                        // Passes the data size GeoWeatherService reports for this run to storage.
                        weatherStorage.addDataSize(geoWeatherService.getDataSize());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            } else {

                ForecastSeries forecast;
                float lat, lon;
                if (getSelectedIdentifier(WeatherLoader.this).equals("MyPos")) {
                    lat = getMyPosLat(WeatherLoader.this);
                    lon = getMyPosLon(WeatherLoader.this);
                } else {
                    lat = Float.parseFloat(getPreferences(WeatherLoader.this).getString("selectedCityLatitudeString","51.508742"));
                    lon = Float.parseFloat(getPreferences(WeatherLoader.this).getString("selectedCityLongitudeString","-0.116944"));
                }
                forecast = client.getForecast(lat, lon);

                // Each part is saved only when present, so a partial answer replaces only the
                // parts it brought.
                if (forecast.hasCurrent()) {
                    weatherStorage.saveCurrentYr(forecast.getCurrent());
                }

                if (forecast.hasDaily()) {
                    weatherStorage.saveDailyYr(forecast);
                }

                if (forecast.hasSlots()) {
                    weatherStorage.saveHourlyYr(forecast);
                }

                // Timestamps move on only when current conditions came; otherwise the stored
                // timestamps stay unchanged.
                if (forecast.hasCurrent()) {
                    weatherStorage.updateTimestamps();
                }

                // The coordinates the forecast was fetched for, which the sun times of this place use.
                weatherStorage.saveSelectedCoordinates("" + lat, "" + lon);
                if (!forecast.hasCurrent()) {
                    // Nothing came: the stored data stays, and the view is told the refresh failed.
                    return null;
                }


                // The name lookup uses the own position even when a city is selected, but stores
                // the name only for "MyPos". Any error, including an empty item list, is ignored
                // and the result stays success.
                try {
                    GeoWeatherService geoWeatherService = new GeoWeatherService();
                    ForecastListResponse weatherCitySearchResult = geoWeatherService.getForecastList(getMyPosLat(WeatherLoader.this), getMyPosLon(WeatherLoader.this), 10);
                    if (weatherCitySearchResult.isSuccessful()) {
                        if (getSelectedIdentifier(WeatherLoader.this).equals("MyPos")) {
                            SecurePreferences.Editor editor = getPreferences(WeatherLoader.this).edit();
                            editor.putString("selectedCityString", weatherCitySearchResult.getItems().get(0).getName());
                            editor.commit();
                        }
                    }
                } catch (Exception ignored) {

                }

            }

            // Any non-null result means success to onPostExecute.
            return "Done!";


        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Reports whether new data was stored (null result: the download failed). view must
            // be assigned before refresh, because it is dereferenced here.
            view.onRefreshFinished(result != null);
        }


    }

    /**
     * Static accessors through which FetchTask reads the loader's settings, passing the outer
     * instance explicitly.
     */
    static Context getContext(WeatherLoader loader) {
        return loader.context;
    }

    static int getHourlyInterval(WeatherLoader loader) {
        return loader.hourlyInterval;
    }

    static String getLanguage(WeatherLoader loader) {
        return loader.language;
    }
    static float getMyPosLat(WeatherLoader loader) {
        return loader.myPosLat;
    }
    static float getMyPosLon(WeatherLoader loader) {
        return loader.myPosLon;
    }
    static String getSelectedIdentifier(WeatherLoader loader) {
        return loader.selectedIdentifier;
    }

    static SecurePreferences getPreferences(WeatherLoader loader) {
        return loader.preferences;
    }

    static int getWeatherProvider(WeatherLoader loader) { return loader.weatherProvider; }
}
