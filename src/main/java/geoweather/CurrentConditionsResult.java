/*
 * Parses a 3-hour forecast JSON answer into one Entry per element of "list": the time, condition
 * ids, temperature, humidity, wind, and rain and snow as text. Entry constructors throw on any
 * missing required field, and the outer constructor then empties the whole list. A count of 0
 * therefore means either an empty answer or a failed one.
 */
package geoweather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3-hour forecast (OWM "forecast" answer): one entry per time slot.
 */
public class CurrentConditionsResult {

    private final List<Entry> entries = new ArrayList<>();

    /**
     * A null json throws a NullPointerException inside the try and leaves the list empty.
     */
    CurrentConditionsResult(JSONObject json) {
        try {
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                entries.add(new Entry(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            // The list is all or nothing: with 40 slots and the 39th lacking "main", the 38
            // entries already added are discarded too.
            entries.clear();
        }
    }

    public int getCount() { return entries.size(); }

    public List<Entry> getEntries() { return entries; }

    public static class Entry {
        private final long time;
        private final List<Condition> conditions = new ArrayList<>();
        private final Main main;
        private final Wind wind;
        private final String rain, snow;

        Entry(JSONObject json) throws Exception {
            time = json.getLong("dt");
            JSONArray weather = json.getJSONArray("weather");
            for (int i = 0; i < weather.length(); i++) {
                conditions.add(new Condition(weather.getJSONObject(i).getInt("id")));
            }
            JSONObject m = json.getJSONObject("main");
            // Only temp and humidity are read; both must be present or the entry throws.
            main = new Main((float) m.getDouble("temp"), (float) m.getDouble("humidity"));
            JSONObject w = json.getJSONObject("wind");
            // The speed is converted from m/s to km/h, so 2.5 m/s becomes 9 km/h; a missing deg
            // reads as 0.
            wind = new Wind(GeoWeatherService.kmph(w, "speed"), (float) w.optDouble("deg", 0));
            // amount accepts either a bare number or an object with a "3h" number, so {"3h": 1.26}
            // becomes "1.3". When the key is absent, the result is "*".
            rain = GeoWeatherService.amount(json.opt("rain"));
            snow = GeoWeatherService.amount(json.opt("snow"));
        }

        /** Seconds. */
        public long getTime() { return time; }
        public List<Condition> getConditions() { return conditions; }
        public Main getMain() { return main; }
        public Wind getWind() { return wind; }
        /** mm, or "*" for none. */
        public String getRain() { return rain; }
        public String getSnow() { return snow; }
    }

    public static class Condition {
        private final int id;
        Condition(int id) { this.id = id; }
        public int getId() { return id; }
    }

    public static class Main {
        private final float temperature, humidity;
        Main(float temperature, float humidity) { this.temperature = temperature; this.humidity = humidity; }
        public float getTemperature() { return temperature; }
        public float getHumidity() { return humidity; }
    }

    /** Speed in km/h, direction in degrees. */
    public static class Wind {
        private final float speed, degrees;
        Wind(float speed, float degrees) { this.speed = speed; this.degrees = degrees; }
        public float getSpeed() { return speed; }
        public float getDegrees() { return degrees; }
    }
}
