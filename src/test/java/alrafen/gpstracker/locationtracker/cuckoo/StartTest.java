/*
 * Checks MainscreenAct_Cuckoo, the start screen. Creating an account writes the user record,
 * stores the permission flag and opens NavigationMain. An empty field or a wrong password keeps
 * the screen open with a toast. A user who is already signed in is asked for fine location, and
 * granting it moves on to NavigationMain.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.idle;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.read;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import alrafen.gpstracker.locationtracker.cuckoo.login.MainscreenAct_Cuckoo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts signed out, because a signed-in user makes the screen ask for the
     * permission as soon as it is set up.
     */
    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds and sets up a fresh start screen and types the three fields, but clicks nothing, so
     * each test can press its own button.
     */
    private MainscreenAct_Cuckoo fill(String name, String email, String password) {
        MainscreenAct_Cuckoo activity = Robolectric.buildActivity(MainscreenAct_Cuckoo.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    private int storedPermission() {
        // A value of -1 means the flag was never written; the flows here store 1 once the
        // permission is granted.
        return app.getSharedPreferences("ads_data", Context.MODE_PRIVATE).getInt("permission", -1);
    }

    @Test
    public void creatingAnAccountWritesTheRecordAndOpensTheMainScreen() {
        // Granting the permission beforehand lets account creation go straight to NavigationMain.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainscreenAct_Cuckoo activity = fill("Ann", "ann@family.test", "secret");
        activity.findViewById(R.id.create_account_button).performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot user = read(users().child(uid));
        assertEquals("Ann", user.child("name").getValue(String.class));
        assertEquals(uid, user.child("userId").getValue(String.class));
        // The code must be six digits without a leading zero, so "123456" matches and "012345"
        // does not.
        assertTrue(user.child("code").getValue(String.class).matches("[1-9][0-9]{5}"));
        // The date must be two, two and four digits joined by hyphens.
        assertTrue(user.child("date").getValue(String.class).matches("\\d\\d-\\d\\d-\\d{4}"));
        assertEquals(0.0, user.child("lat").getValue(Double.class), 0);
        assertEquals(NavigationMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, storedPermission());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordStaysWithAToast() {
        // Bob's account exists with the password "secret". Signing out again leaves the screen in
        // its signed-out state.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@family.test", "secret");
        FirebaseAuth.getInstance().signOut();

        // With the name left empty, the create button only shows a toast.
        MainscreenAct_Cuckoo activity = fill("", "bob@family.test", "secret");
        activity.findViewById(R.id.create_account_button).performClick();
        idle();
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        activity.findViewById(R.id.sign_in_button).performClick();
        idle();
        assertEquals("The email or the password is wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSignedInUserIsAskedForTheLocationPermissionThenGoesOn() {
        // Cat stays signed in, so setup asks for fine location at once. Robolectric records the
        // request as a started activity whose action is ACTION_REQUEST_PERMISSIONS.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cat@family.test", "secret");
        MainscreenAct_Cuckoo activity = Robolectric.buildActivity(MainscreenAct_Cuckoo.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is passed straight to the handler with request code 1, as the permission
        // dialog would pass it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationMain.class.getName(), next.getComponent().getClassName());
        assertEquals(1, storedPermission());
    }
}
