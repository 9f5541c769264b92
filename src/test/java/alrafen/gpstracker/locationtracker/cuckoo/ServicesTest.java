/*
 * Checks two services. TrackerService stops itself while fine location is not granted. Once it is
 * granted, a fix from the shadowed LocationManager must land in the user's lat, lng and currentLoc
 * and in NavigationMain's address label. BackgroundDetectedActivitiesService turns an
 * activity-recognition result, delivered in its start intent by detect, into the main screen's
 * label and a notification.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.idle;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.read;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.signUp;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPositionFixReachesTheRecordAndTheAddressLabel() {
        String uid = signUp("Tom", 0, 0, "151515");
        // Without the permission, the first start command makes the service stop itself.
        ServiceController<TrackerService> refused = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationMain main = Robolectric.setupActivity(NavigationMain.class);
        // A new instance, started after the grant, must keep running, with its updates registered
        // so that the simulated fix below reaches it.
        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 2);
        assertFalse(shadowOf(tracker.get()).isStoppedBySelf());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        DataSnapshot user = read(users().child(uid));
        assertEquals(52.52, user.child("lat").getValue(Double.class), 0);
        assertEquals(13.405, user.child("lng").getValue(Double.class), 0);
        // The address label and currentLoc both show the coordinates joined by ", " rather than a
        // looked-up address.
        assertEquals("52.52, 13.405", user.child("currentLoc").getValue(String.class));
        assertEquals("52.52, 13.405", ((TextView) main.findViewById(R.id.current_address)).getText().toString());
    }

    @Test
    public void aDetectedActivityAboveSeventyReachesTheLabelAndANotification() {
        signUp("Uma", 0, 0, "161616");
        NavigationMain main = Robolectric.setupActivity(NavigationMain.class);
        ServiceController<BackgroundDetectedActivitiesService> service =
                Robolectric.buildService(BackgroundDetectedActivitiesService.class).create();
        detect(service, DetectedActivity.WALKING, 90);
        TextView label = main.findViewById(R.id.activity_name);
        assertEquals("You are walking", label.getText().toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The activity notification is posted under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Walking actuated", notification.extras.getString(Notification.EXTRA_TEXT));

        // Confidence 70 is not above 70, so the walking label and notification stay as they were;
        // the threshold is strict.
        detect(service, DetectedActivity.RUNNING, 70);
        assertEquals("You are walking", label.getText().toString());
        assertEquals("Walking actuated", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Packs the result under the intent extra the service reads it from, starts the service with
     * that intent, then idles.
     */
    private static void detect(ServiceController<BackgroundDetectedActivitiesService> service, int type, int confidence) {
        // The result's time and elapsed-realtime values are both 1000.
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence), 1000, 1000);
        service.withIntent(new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result))
                .startCommand(0, confidence);
        idle();
    }
}
