/*
 * Data holder for a saved place that Firebase fills through the empty constructor and public
 * fields. radius stays a String, so the entered text is stored unchanged.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

/**
 * A saved place as stored under Users/<uid>/Places; the radius is in metres, kept as text.
 */
public class PlaceDetails {

    public String name;
    public double lat;
    public double lng;
    public String radius;

    public PlaceDetails() {
    }

    public PlaceDetails(String name, double lat, double lng, String radius) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }
}
