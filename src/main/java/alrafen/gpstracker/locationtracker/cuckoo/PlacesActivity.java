/*
 * Collects a place name and radius. On save it reads the user's record once to take the stored lat
 * and lng, pushes a new PlaceDetails under Places and moves on to the saved-places list. The
 * position comes from the database, where TrackerService keeps it, not from the device, so the
 * place lies wherever the last written fix was.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Saves a place at the user's current position, with a name and a radius in metres.
 */
public class PlacesActivity extends AppCompatActivity {

    EditText placeName, placeRadius;
    DatabaseReference userReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_places);
        placeName = findViewById(R.id.place_name);
        placeRadius = findViewById(R.id.place_radius);
        userReference = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        findViewById(R.id.save_place_button).setOnClickListener(new SavePlaceClickListener());
    }

    class SavePlaceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both fields must be non-empty. The radius is not checked to be a number, since it is
            // stored as text.
            if (TextUtils.isEmpty(placeName.getText()) || TextUtils.isEmpty(placeRadius.getText())) {
                Toast.makeText(getApplicationContext(), "Enter the place's name and radius", Toast.LENGTH_SHORT).show();
                return;
            }
            // The save continues asynchronously in UserPositionListener. Both fields are read only
            // when the snapshot arrives, so any edits made in between are what get saved.
            userReference.addListenerForSingleValueEvent(new UserPositionListener());
        }
    }

    class UserPositionListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Unboxing throws if the record has no lat. An account made by the start screen begins
            // at 0.0, 0.0, so it has one.
            double lat = dataSnapshot.child("lat").getValue(Double.class);
            double lng = dataSnapshot.child("lng").getValue(Double.class);
            // push() makes a new unique, time-ordered key, so saving the same place twice stores
            // two entries.
            userReference.child("Places").push().setValue(new PlaceDetails(
                    placeName.getText().toString(), lat, lng, placeRadius.getText().toString()));
            Toast.makeText(getApplicationContext(), "Place saved", Toast.LENGTH_SHORT).show();
            // The list is started before this screen finishes, so going back from the list does
            // not return to the form.
            startActivity(new Intent(PlacesActivity.this, SavePlacesListActivity.class));
            finish();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }
}
