/*
 * Runs as a started service that subscribes once to GPS fixes. For each fix it turns the position
 * into an address and writes that and the coordinates under the user's record. onStartCommand
 * checks for a signed-in user and the fine-location permission on every start. The locationManager
 * field also marks that the subscription exists, so repeated starts do not register again, and
 * onDestroy unsubscribes only in that case.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.List;

/**
 * Writes each position fix of the device to the signed-in user's record: lat, lng and the address
 * (Geocoder's, else the coordinates) as currentLoc. Without the location permission or a signed-in
 * user it stops itself.
 */
public class TrackerService extends Service implements LocationListener {

    LocationManager locationManager;
    DatabaseReference userReference;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Both checks run on every start command, so after a sign-out or a revoked permission the
        // next start stops the service.
        if (user == null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that has just refused to
            // run.
            return START_NOT_STICKY;
        }
        // The reference and the subscription are made together on the first accepted start. Later
        // starts skip this block.
        if (locationManager == null) {
            userReference = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid());
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Fixes come from GPS only, at most about every 10000 ms and only after at least 10
            // metres of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The coordinate text is the default, for example "51.5, -0.12". It is kept when the
        // geocoder throws or finds nothing.
        String address = location.getLatitude() + ", " + location.getLongitude();
        try {
            // getFromLocation blocks the thread delivering the fix; maxResults 1 asks for the best
            // match only.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // No geocoder answer: the coordinates stand for the address.
        }
        // Each field is written with its own setValue, not as one update of the record.
        userReference.child("lat").setValue(location.getLatitude());
        userReference.child("lng").setValue(location.getLongitude());
        userReference.child("currentLoc").setValue(address);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
}
