/*
 * Test helpers that create signed-in users with stored records, read database nodes synchronously
 * and lay out lists so their rows bind. Every read and list check depends on idle(), which runs
 * all pending main-looper work before the assertions.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Users as the start makes them, and reads of the database, for the jobs' tests. */
final class Fixtures {

    static DatabaseReference users() {
        return FirebaseDatabase.getInstance().getReference().child("Users");
    }

    /** Signs a new account up and in, and stores its record as the start does. */
    static String signUp(String name, double lat, double lng, String code) {
        // The nanoTime suffix makes each email distinct, so signing up the same name twice does
        // not collide. The next line reads the current user at once, so the sign-up must already
        // have taken effect.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + System.nanoTime() + "@family.test", "secret");
        return store(FirebaseAuth.getInstance().getCurrentUser().getUid(), name, lat, lng, code);
    }

    /** Stores a user's record under the id as the start does, and gives the id back. */
    static String store(String uid, String name, double lat, double lng, String code) {
        // Writes a fixed address and date, which the screen tests then expect to see.
        users().child(uid).setValue(new CreateUser(name, lat, lng, code, null, uid, "1 Main Street", "15-12-2026"));
        return uid;
    }

    static DataSnapshot read(DatabaseReference reference) {
        // A one-element array lets the anonymous listener pass its snapshot back out of the
        // callback.
        final DataSnapshot[] read = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // This is null when the listener has not fired by the time the looper is idle, which
        // includes a cancelled read.
        return read[0];
    }

    /** The screen's list, laid out so that its rows are bound. */
    static RecyclerView laidOutList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // measure(0, 0) and a fixed 480 by 800 layout give the RecyclerView a size. Without a size
        // it binds no rows and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
