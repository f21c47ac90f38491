/*
 * Parses a place-search JSON answer into a list of place names. It is successful only when every
 * item has a name and "cod" reads "200". On any exception successful is false, but names added
 * before the failure stay in the list.
 */
package geoweather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Places near a point (OWM "find" answer), the nearest first.
 */
public class ForecastListResponse {

    private boolean successful;
    private final List<Item> items = new ArrayList<>();

    ForecastListResponse(JSONObject json) {
        try {
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                items.add(new Item(list.getJSONObject(i).getString("name")));
            }
            // optString turns a numeric 200 into "200", so both the number and the string form
            // pass.
            successful = "200".equals(json.optString("cod"));
        } catch (Exception e) {
            successful = false;
        }
    }

    public boolean isSuccessful() { return successful; }

    public List<Item> getItems() { return items; }

    public static class Item {
        private final String name;
        Item(String name) { this.name = name; }
        public String getName() { return name; }
    }
}
