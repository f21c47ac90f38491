package model;

/**
 * A place: a saved city (id = its row id in cities2) or a geocoding result (id 0).
 */
public class City {
    public int id;
    public String name;
    public double latitude;
    public double longitude;

    public City() {
    }
}
