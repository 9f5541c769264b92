/*
 * Computes great-circle distance between two points given in degrees, returning kilometres or, for
 * LatLng pairs, metres derived from the kilometre result.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import com.google.android.gms.maps.model.LatLng;

public class DistanceCalculator {
    /**
     * Multiplying degrees by this gives radians, as Math.sin and Math.cos expect.
     */
    static double PI_RAD = Math.PI / 180.0;


    public double greatCircleInMeters(LatLng x, LatLng y) {
        return 1000*greatCircleInKilometers(x.latitude, x.longitude, y.latitude, y.longitude);
    }

    // Spherical law of cosines on a sphere with the mean Earth radius. Rounding can put the cosine
    // of nearly equal points just above 1, where acos gives NaN, so it is capped at 1.
    public double greatCircleInKilometers(double la1, double lo1, double la2, double lo2) {
        double lat1 = PI_RAD * la1;
        double lon1 = PI_RAD * lo1;

        double lat2 = PI_RAD * la2;
        double lon2 = PI_RAD * lo2;

        double centralAngle = Math.acos(Math.min(1.0, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)));

        // Example: one degree of longitude along the equator gives a central angle of about
        // 0.017453 radians, so roughly 111.2 km.
        return 6371.01 * centralAngle;
    }
}
