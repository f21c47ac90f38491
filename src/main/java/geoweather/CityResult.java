/*
 * Parses a current-weather JSON answer into coordinates, a time in seconds, a place name,
 * condition ids, temperature, humidity, pressure and wind. Everything happens in the constructor,
 * and any exception makes the result unsuccessful. A result counts as successful only when all
 * parts parse and at least one condition is present. The nested types are read-only holders of the
 * parsed numbers.
 */
package geoweather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The current weather of one place (OWM "weather" answer).
 */
public class CityResult {

    private boolean successful;
    private long time;
    private String cityName;
    private Coordinates coordinates;
    private final List<Condition> conditions = new ArrayList<>();
    private Main main;
    private Wind wind;

    /**
     * A null json, which GeoWeatherService.fetch returns on any failure, throws a
     * NullPointerException on the first call and lands in the catch, leaving every field null or
     * empty.
     */
    CityResult(JSONObject json) {
        try {
            JSONObject coord = json.getJSONObject("coord");
            // The doubles are narrowed to float, which keeps about seven significant digits of
            // each coordinate.
            coordinates = new Coordinates((float) coord.getDouble("lat"), (float) coord.getDouble("lon"));
            time = json.getLong("dt");
            cityName = json.getString("name");
            JSONArray weather = json.getJSONArray("weather");
            for (int i = 0; i < weather.length(); i++) {
                conditions.add(new Condition(weather.getJSONObject(i).getInt("id")));
            }
            JSONObject m = json.getJSONObject("main");
            main = new Main((float) m.getDouble("temp"), (float) m.getDouble("humidity"), (float) m.getDouble("pressure"));
            JSONObject w = json.getJSONObject("wind");
            // kmph multiplies m/s by 3.6, so 5 m/s becomes 18 km/h. A missing speed or deg reads
            // as 0.
            wind = new Wind(GeoWeatherService.kmph(w, "speed"), (float) w.optDouble("deg", 0));
            // An empty weather array makes the result unsuccessful even when every other part
            // parsed.
            successful = !conditions.isEmpty();
        } catch (Exception e) {
            // Fields set before the failure keep their values. For example, if "main" is missing,
            // the coordinates, time, name and conditions are filled in, but main and wind stay
            // null.
            successful = false;
        }
    }

    public boolean isSuccessful() { return successful; }

    /** Time of the data, in seconds. */
    public long getTimestamp() { return time; }

    /** Time of the data, in seconds. */
    public long getTime() { return time; }

    public String getCityName() { return cityName; }

    public Coordinates getCoordinates() { return coordinates; }

    /**
     * Returns the internal list itself, so changes made by a caller change this result.
     */
    public List<Condition> getConditions() { return conditions; }

    public Main getMain() { return main; }

    public Wind getWind() { return wind; }

    public static class Coordinates {
        private final float latitude, longitude;
        Coordinates(float latitude, float longitude) { this.latitude = latitude; this.longitude = longitude; }
        public float getLatitude() { return latitude; }
        public float getLongitude() { return longitude; }
    }

    public static class Condition {
        private final int id;
        Condition(int id) { this.id = id; }
        public int getId() { return id; }
    }

    public static class Main {
        private final float temperature, humidity, pressure;
        Main(float temperature, float humidity, float pressure) { this.temperature = temperature; this.humidity = humidity; this.pressure = pressure; }
        public float getTemperature() { return temperature; }
        public float getHumidity() { return humidity; }
        public float getPressure() { return pressure; }
    }

    /** Speed in km/h, direction in degrees. */
    public static class Wind {
        private final float speed, degrees;
        Wind(float speed, float degrees) { this.speed = speed; this.degrees = degrees; }
        public float getSpeed() { return speed; }
        public float getDegrees() { return degrees; }
    }
}
