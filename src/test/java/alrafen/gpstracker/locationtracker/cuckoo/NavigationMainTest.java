/*
 * Drives NavigationMain and the screens it opens, using a signed-up user whose stored record
 * supplies the name, code, position and address. start() sets the system location mode before
 * building the activity, because the location-off dialog depends on it. select() feeds a menu item
 * straight into onNavigationItemSelected and returns the intent that item started. The tests cover
 * the drawer header, every menu target, the share text built from the position, the exit and
 * location dialogs, and the my-location layer.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.idle;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationMainTest {

    private NavigationMain start(boolean locationOn) {
        // The setting is written before setup, so onCreate already sees location as on or off.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                locationOn ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        return Robolectric.buildActivity(NavigationMain.class).setup().get();
    }

    private Intent select(NavigationMain activity, int item) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Calling the handler directly skips opening the drawer. getNextStartedActivity removes
        // the intent it returns, so each call sees only its own.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerShowsTheUserAndEachItemOpensItsScreen() {
        signUp("Dan", 51.5, -0.12, "123456");
        NavigationMain activity = start(true);
        assertEquals("Dan", text(activity, R.id.userName));
        // The email contains a generated nanoTime part, so only its domain suffix is fixed.
        assertTrue(text(activity, R.id.textView).endsWith("@family.test"));
        assertEquals("1 Main Street", text(activity, R.id.current_address));

        assertEquals(IndividualLocationActivity_Cuckoo.class.getName(), select(activity, R.id.nav_home).getComponent().getClassName());
        assertEquals(SaveMembersListActivity_Cuckoo.class.getName(), select(activity, R.id.nav_family).getComponent().getClassName());
        Intent code = select(activity, R.id.nav_code);
        assertEquals(UserCodeActivity_Cuckoo.class.getName(), code.getComponent().getClassName());
        // The code screen gets the user's code as an extra, so it does not need to read the
        // database.
        assertEquals("123456", code.getStringExtra("code"));
        assertEquals(SavePlacesListActivity.class.getName(), select(activity, R.id.nav_places).getComponent().getClassName());
        // The sign-out item opens the settings screen; it does not sign out directly.
        assertEquals(SettingsActivity.class.getName(), select(activity, R.id.nav_signout).getComponent().getClassName());
        assertEquals(HowToActivity_Cuckoo.class.getName(), select(activity, R.id.nav_how_to_use).getComponent().getClassName());
        Intent share = select(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text must embed the stored coordinates 51.5 and -0.12 in a maps query.
        assertEquals("My location is : https://maps.google.com/?q=Place@51.5,-0.12,17z",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // latLng is the NavigationMain field the share item reads; setting it to null exercises
        // the branch where no position is known.
        activity.latLng = null; // as before the first position arrives
        // With no position, no chooser is started and a toast is shown.
        assertNull(select(activity, R.id.nav_share));
        assertEquals("Location Unavailable: Turn On Location Please", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreensItOpensShowTheCodeTheHelpAndHome() {
        signUp("Eve", 48.85, 2.35, "654321");
        // The code screen shows whatever extra it is given.
        assertEquals("654321", text(Robolectric.buildActivity(UserCodeActivity_Cuckoo.class,
                new Intent().putExtra("code", "654321")).setup().get(), R.id.user_code));
        ArrayList<View> help = new ArrayList<>();
        Robolectric.setupActivity(HowToActivity_Cuckoo.class).getWindow().getDecorView()
                .findViewsWithText(help, "member code", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the help layout must contain this phrase.
        assertEquals(1, help.size());

        IndividualLocationActivity_Cuckoo home = Robolectric.setupActivity(IndividualLocationActivity_Cuckoo.class);
        // idle() lets the map callback and the single read finish before the marker is checked.
        idle();
        assertEquals("Eve", home.marker.getTitle());
        // A delta of 0 requires the stored coordinates exactly.
        assertEquals(48.85, home.marker.getPosition().latitude, 0);
        assertEquals(2.35, home.marker.getPosition().longitude, 0);
        assertEquals("1 Main Street", text(home, R.id.current_address));
    }

    @Test
    public void backAsksFirstAndLocationOffOffersTheSettings() {
        signUp("Fay", 1, 1, "111111");
        // With location off, starting shows a dialog whose positive button must open the location
        // source settings.
        NavigationMain activity = start(false);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Back does not leave at once: it shows a dialog, and its negative button keeps the
        // activity open.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // A second back, answered with the positive button, finishes the activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMyLocationLayerIsOnOnlyWithThePermission() {
        signUp("Gus", 1, 1, "222222");
        // Without the permission the layer stays off; the second start runs after grantPermissions
        // and must show it on.
        assertFalse(myLocationLayer(start(true)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(myLocationLayer(start(true)));
    }

    private static boolean myLocationLayer(NavigationMain activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0].isMyLocationEnabled();
    }
}
