/*
 * Plain holder for one user's position, profile data, member code and date, filled in a single
 * constructor call with every field public.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

public class CreateUser {

    public double lat;
    public double lng;
    public String name;
    public String imageUrl;
    public String code;
    public String userId;
    public String currentLoc;
    public String date;

    /**
     * The Double latitude and longitude are unboxed into primitive fields, so passing null for
     * either throws NullPointerException.
     */
    public CreateUser(String name, Double lat, Double lng, String code, String imageUrl,String userId,String currentLoc,String date) {

        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.imageUrl = imageUrl;
        this.code = code;
        this.userId= userId;
        this.currentLoc= currentLoc;
        this.date=date;
    }
}
