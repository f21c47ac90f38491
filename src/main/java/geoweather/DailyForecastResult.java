/*
 * Parses a daily forecast JSON answer into one Entry per day: the time, condition ids, maximum and
 * minimum temperature, wind, humidity, pressure, and rain and snow as text. Wind, humidity and
 * pressure are read from the day object itself rather than from nested objects. A parse failure in
 * any day empties the whole list, so a count of 0 stands for both a failure and an empty answer.
 */
package geoweather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily forecast (OWM "forecast/daily" answer): one entry per day.
 */
public class DailyForecastResult {

    private final List<Entry> entries = new ArrayList<>();

    /**
     * A null json, from a failed fetch, throws inside the try and leaves the list empty.
     */
    DailyForecastResult(JSONObject json) {
        try {
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                entries.add(new Entry(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            // One bad day discards every day parsed before it.
            entries.clear();
        }
    }

    public int getCount() { return entries.size(); }

    public List<Entry> getEntries() { return entries; }

    public static class Entry {
        private final long time;
        private final List<Condition> conditions = new ArrayList<>();
        private final Temperature temperature;
        private final float speed, degrees, humidity, pressure;
        private final String rain, snow;

        Entry(JSONObject json) throws Exception {
            time = json.getLong("dt");
            JSONArray weather = json.getJSONArray("weather");
            for (int i = 0; i < weather.length(); i++) {
                conditions.add(new Condition(weather.getJSONObject(i).getInt("id")));
            }
            JSONObject t = json.getJSONObject("temp");
            // Only max and min of the temp object are read, and a missing one throws.
            temperature = new Temperature((float) t.getDouble("max"), (float) t.getDouble("min"));
            // 4 m/s gives 14.4 km/h; a missing speed gives 0.
            speed = GeoWeatherService.kmph(json, "speed");
            degrees = (float) json.optDouble("deg", 0);
            // Humidity and pressure are required, and a day without either throws.
            humidity = (float) json.getDouble("humidity");
            pressure = (float) json.getDouble("pressure");
            // A plain number such as 2.34 becomes "2.3"; an absent key becomes "*".
            rain = GeoWeatherService.amount(json.opt("rain"));
            snow = GeoWeatherService.amount(json.opt("snow"));
        }

        /** Seconds. */
        public long getTime() { return time; }
        public List<Condition> getConditions() { return conditions; }
        public Temperature getTemperature() { return temperature; }
        /** km/h. */
        public float getSpeed() { return speed; }
        public float getDegrees() { return degrees; }
        public float getHumidity() { return humidity; }
        public float getPressure() { return pressure; }
        /** mm, or "*" for none. */
        public String getRain() { return rain; }
        public String getSnow() { return snow; }
    }

    public static class Condition {
        private final int id;
        Condition(int id) { this.id = id; }
        public int getId() { return id; }
    }

    public static class Temperature {
        private final float max, min;
        Temperature(float max, float min) { this.max = max; this.min = min; }
        public float getMax() { return max; }
        public float getMin() { return min; }
    }
}
