/*
 * Waits for the map fragment to hand over its GoogleMap, then reads the signed-in user's record
 * once. From that record it places a titled marker, centres the camera and fills the address text.
 * Because the read starts inside the map callback, nothing is drawn until both have completed. The
 * marker is held in a field, which the tests read.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Home: the signed-in user's last position on the map, under their name, and their address.
 */
public class IndividualLocationActivity_Cuckoo extends AppCompatActivity implements OnMapReadyCallback {

    Marker marker;
    TextView address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_individual_location);
        address = findViewById(R.id.current_address);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        FirebaseDatabase.getInstance().getReference().child("Users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue(Double.class) returns a Double that the LatLng constructor
                        // unboxes, so a record without lat or lng throws here.
                        LatLng latLng = new LatLng(dataSnapshot.child("lat").getValue(Double.class),
                                dataSnapshot.child("lng").getValue(Double.class));
                        marker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                .title(dataSnapshot.child("name").getValue(String.class)));
                        // Zoom level 15 on the Maps scale, where higher numbers show a smaller
                        // area around the marker.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        // currentLoc is the text TrackerService writes: either a geocoded address
                        // line or the "lat, lng" pair.
                        address.setText(dataSnapshot.child("currentLoc").getValue(String.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
