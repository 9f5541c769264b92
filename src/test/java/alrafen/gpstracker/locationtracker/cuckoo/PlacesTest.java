/*
 * Checks the saved-places feature. SavePlacesListActivity lists the places stored under a user's
 * Places node. PlacesActivity stores a place at the user's recorded position once both a name and
 * a radius are typed. NavigationMain posts a notification when a followed family member's lat and
 * lng cross into or out of a place's radius. Each test signs up a fresh user, writes records
 * through users(), then drives the screens, calling idle() after every write or click so listeners
 * have run before any assertion.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.idle;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.laidOutList;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.read;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.signUp;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.store;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void theListShowsTheSavedPlaces() {
        String uid = signUp("Max", 1, 1, "666666");
        users().child(uid).child("Places").push().setValue(new PlaceDetails("School", 1, 1, "150"));

        SavePlacesListActivity activity = Robolectric.setupActivity(SavePlacesListActivity.class);
        idle();
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
        // list must be laid out before row 0 is read.
        RecyclerView list = laidOutList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.place_name);
        assertEquals("School", name.getText().toString());
    }

    @Test
    public void aPlaceIsSavedAtTheUsersPositionAndNeedsANameAndARadius() {
        String uid = signUp("Ned", 40.7, -74.0, "777777");
        PlacesActivity activity = Robolectric.setupActivity(PlacesActivity.class);
        ((EditText) activity.findViewById(R.id.place_name)).setText("Gym");
        // The first click has a name but no radius, and Places stays empty, so the radius is
        // required.
        activity.findViewById(R.id.save_place_button).performClick();
        idle();
        assertFalse(read(users().child(uid).child("Places")).exists());

        ((EditText) activity.findViewById(R.id.place_radius)).setText("80");
        activity.findViewById(R.id.save_place_button).performClick();
        idle();
        // Only one place was pushed, so the first child is the Gym. Its radius comes back as the
        // text "80", and its lat and lng must equal the sign-up position.
        PlaceDetails gym = read(users().child(uid).child("Places")).getChildren().iterator().next().getValue(PlaceDetails.class);
        assertEquals("Gym", gym.name);
        assertEquals("80", gym.radius);
        assertEquals(40.7, gym.lat, 0);
        assertEquals(-74.0, gym.lng, 0);
        assertEquals("Place saved", ShadowToast.getTextOfLatestToast());
        assertEquals(SavePlacesListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberReachingOrLeavingAPlaceRaisesAnAlertForThatPlace() {
        // The nanoTime suffix gives each run a fresh member key. GroupClass below takes that key
        // as its third argument, which makes Oli a member that Pam's map follows.
        String member = store("member" + System.nanoTime(), "Oli", 0, 0, "888888");
        String uid = signUp("Pam", 0, 0, "999999");
        DatabaseReference places = users().child(uid).child("Places");
        places.push().setValue(new PlaceDetails("Home", 10, 10, "100"));
        places.push().setValue(new PlaceDetails("Office", 20, 20, "100"));
        users().child(uid).child("FamilyMembers").push().setValue(new GroupClass("Oli", null, member));
        Robolectric.setupActivity(NavigationMain.class);
        idle();
        // Both places lie 10 or more degrees from the member at 0,0, so startup raises nothing.
        assertTrue(alerts().isEmpty());

        // 0.0005 degrees of latitude at about 111 km per degree is about 56 m, inside Home's
        // radius of 100. Office stays far away, so exactly one alert appears.
        moveTo(member, 10.0005, 10); // about 56 m from Home
        assertEquals(Arrays.asList("Oli has reached Home"), alerts());
        // The toast wording differs from the notification text, double space included.
        assertEquals("Oli Reached  Home", ShadowToast.getTextOfLatestToast());

        // 0.00095 × about 111 km ≈ 106 m, past 100, so a leave alert is added. The set comparison
        // ignores the order in which the manager returns the alerts.
        moveTo(member, 10.00095, 10); // about 106 m: just outside
        assertEquals(new HashSet<>(Arrays.asList("Oli has reached Home", "Oli has left Home")), new HashSet<>(alerts()));
        assertEquals("Oli has left Home", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberOnAPlaceIsAlertedOnceAfterPlacesChangeAndNoMoreOnceTheMapIsClosed() {
        String member = store("member" + System.nanoTime(), "Oli", 0, 0, "888889");
        String uid = signUp("Pia", 0, 0, "999990");
        DatabaseReference places = users().child(uid).child("Places");
        places.push().setValue(new PlaceDetails("Park", 2.5, 2.5, "100"));
        users().child(uid).child("FamilyMembers").push().setValue(new GroupClass("Oli", null, member));
        ActivityController<NavigationMain> main = Robolectric.buildActivity(NavigationMain.class).setup();
        idle();
        // Shop is added after the map is up, so the places listener fires again, yet Park must
        // still alert only once.
        places.push().setValue(new PlaceDetails("Shop", 30, 30, "100"));
        idle();

        moveTo(member, 2.5, 2.5); // right on the place, where rounding puts the cosine above 1
        assertEquals(Arrays.asList("Oli has reached Park"), alerts());

        // The header view is kept so that its text can still be read after the activity is
        // destroyed.
        TextView name = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.userName);
        // After destroy, neither the member landing on Shop nor the user's new name may reach the
        // alerts or the header, which shows the listeners were removed.
        main.pause().stop().destroy();
        moveTo(member, 30, 30);
        users().child(uid).child("name").setValue("Pia Lee");
        idle();
        assertEquals(Arrays.asList("Oli has reached Park"), alerts());
        assertEquals("Pia", name.getText().toString());
    }

    /**
     * Writes lat and lng as two separate values and idles once after both, so callers assert on
     * the state after the whole move.
     */
    private static void moveTo(String member, double lat, double lng) {
        users().child(member).child("lat").setValue(lat);
        users().child(member).child("lng").setValue(lng);
        idle();
    }

    /**
     * Collects EXTRA_TEXT from every notification the app's shadowed NotificationManager holds, in
     * the manager's order.
     */
    private static List<String> alerts() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }
}
