package geoweather;

import org.json.JSONObject;

import java.util.Locale;

import app.weather.WeatherClient;
import okhttp3.Request;
import okhttp3.Response;
import talravex.jan.UNIWeather.BaseApplication;

/**
 * The app's client of an OpenWeatherMap-style JSON service (provider 0, and the name of My
 * position): current weather, 3-hour forecast, daily forecast and nearby places. The host is
 * the setting "owmHostString" (default the real host). Any failure gives an unsuccessful result
 * or a count of 0, so the caller keeps the data stored before.
 */
public class GeoWeatherService {

    private static final String API_KEY = "YOUR_OWM_API_KEY";

    private float dataSize;

    /** Characters received by this service so far. */
    public float getDataSize() {
        return dataSize;
    }

    /** The place at the coordinates with its current weather. */
    public CityResult getCity(float latitude, float longitude, int count) {
        return new CityResult(fetch("/data/2.5/weather", latitude, longitude, "&cnt=" + count));
    }

    /** The 3-hour forecast, used for the hourly rows. */
    public CurrentConditionsResult getCurrentConditions(float latitude, float longitude) {
        return new CurrentConditionsResult(fetch("/data/2.5/forecast", latitude, longitude, ""));
    }

    public DailyForecastResult getDailyForecast(float latitude, float longitude) {
        return new DailyForecastResult(fetch("/data/2.5/forecast/daily", latitude, longitude, ""));
    }

    /** Places near the coordinates, the nearest first. */
    public ForecastListResponse getForecastList(float latitude, float longitude, int count) {
        return new ForecastListResponse(fetch("/data/2.5/find", latitude, longitude, "&cnt=" + count));
    }

    /** The response as JSON, or null for any status other than 200 or any failure. */
    private JSONObject fetch(String path, float latitude, float longitude, String extra) {
        String host = BaseApplication.getSecurePreferences().getString("owmHostString", "https://api.openweathermap.org");
        String url = host + path + "?lat=" + latitude + "&lon=" + longitude + extra
                + "&units=metric&appid=" + API_KEY;
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = WeatherClient.getHttpClient().newCall(request).execute()) {
            if (response.code() != 200) {
                return null;
            }
            String body = response.body().string();
            dataSize += body.length();
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    /** OWM gives wind in m/s when metric; the app stores km/h. */
    static float kmph(JSONObject object, String key) {
        return (float) (object.optDouble(key, 0) * 3.6);
    }

    /** Rain or snow in mm as text; "*" when the entry has none. */
    static String amount(Object value) {
        if (value instanceof JSONObject) {
            value = ((JSONObject) value).opt("3h");
        }
        return value instanceof Number ? String.format(Locale.ROOT, "%.1f", ((Number) value).doubleValue()) : "*";
    }
}
