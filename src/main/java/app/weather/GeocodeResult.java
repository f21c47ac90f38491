/*
 * Turns a geocoding JSON response into a list of City objects, one per entry of its "results"
 * array. For each result, the first address component that has one of four accepted types gives
 * the name, and the result's geometry location gives latitude and longitude. Any parse error is
 * swallowed, so places keeps the cities added before the failure.
 */
package app.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.City;

public class GeocodeResult {

    private ArrayList<City> places; // List of places from geocoding call
    private boolean foundLocality;

    public GeocodeResult(String data){
        parseJson(data);
    }

    private void parseJson(String data){
        try {

            // Assigned before any parsing, so malformed JSON leaves an empty list rather than
            // null.
            places = new ArrayList<>();
            places.clear();

            foundLocality = false;

            JSONObject json = new JSONObject(data);
            JSONArray results = json.getJSONArray("results");

            for(int i = 0; i < results.length(); i++) {

                City city = new City();
                // Reset for each result so every result searches its own components.
                foundLocality = false;

                JSONObject resultItself = results.getJSONObject(i);
                JSONArray addressComponents = resultItself.getJSONArray("address_components");

                for(int a = 0; a < addressComponents.length(); a++) {

                    JSONObject component = addressComponents.getJSONObject(a);

                    String name = component.getString("short_name");
                    JSONArray types = component.getJSONArray("types");

                    for(int t = 0; t < types.length(); t++) {
                        // For example, a first component typed ["political", "country"] matches on
                        // "political", so the order of address_components decides which short_name
                        // wins.
                        if(types.getString(t).equalsIgnoreCase("locality") || types.getString(t).equalsIgnoreCase("natural_feature") || types.getString(t).equalsIgnoreCase("political") || types.getString(t).equalsIgnoreCase("establishment")){
                            city.name = name;
                            foundLocality = true;
                        }
                        if(foundLocality){
                            break;
                        }

                    }
                    if(foundLocality){
                        break;
                    }
                }

                // Coordinates are read even when no component matched, in which case name keeps
                // whatever City starts with.
                JSONObject geometry = resultItself.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");

                city.latitude = location.getDouble("lat");
                city.longitude = location.getDouble("lng");

                // A result without geometry throws before this add and ends the whole loop; the
                // earlier cities stay in the list.
                places.add(city);
            }
        } catch (Exception e) {}
    }

    public ArrayList<City> getPlaces(){
        return places;
    }

    public boolean hasPlaces(){
        return places != null && !places.isEmpty();
    }
}
