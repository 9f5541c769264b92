/*
 * Exercises the members list and the member-code editor against the test database. The list must
 * show one row per stored member and follow removals and additions, and the editor must add only a
 * user whose code matches. Each test signs up its own user with a distinct code and calls idle()
 * after writes and clicks, so listeners run before the assertions.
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
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    @Test
    public void theListShowsEachMemberAndItsButtonOpensTheEditor() {
        // This user's own code plays no part here; only the entries pushed under FamilyMembers
        // matter.
        String uid = signUp("Hal", 1, 1, "333333");
        DatabaseReference members = users().child(uid).child("FamilyMembers");
        // The assertions below expect the rows in the order these two entries were pushed.
        members.push().setValue(new GroupClass("Ida", null, "ida"));
        members.push().setValue(new GroupClass("Jo", null, "jo"));

        SaveMembersListActivity_Cuckoo activity = Robolectric.setupActivity(SaveMembersListActivity_Cuckoo.class);
        idle();
        RecyclerView list = laidOutList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ida", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.member_name)).getText());
        assertEquals("Jo", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.member_name)).getText());
        // With members present, the empty-state view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        // getNextStartedActivity returns the intent the click started, and that intent must target
        // the editor.
        assertEquals(EditorActivity_Cuckoo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberAddedInTheEditorShowsInTheListOnReturnEvenAfterTheListWasEmptied() {
        // A second user with code 232323, the one the editor later finds by that code.
        store("member" + System.nanoTime(), "Mia", 2, 2, "232323");
        String uid = signUp("Gus", 1, 1, "242424");
        DatabaseReference ida = users().child(uid).child("FamilyMembers").push();
        ida.setValue(new GroupClass("Ida", null, "ida"));
        ActivityController<SaveMembersListActivity_Cuckoo> controller = Robolectric.buildActivity(SaveMembersListActivity_Cuckoo.class).setup();
        idle();
        // Writing null removes the only member, so the list empties while the screen is live.
        ida.setValue(null);
        idle();
        SaveMembersListActivity_Cuckoo activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        // restart().resume() below brings the list back, and at that point it must pick up the
        // member added meanwhile.
        controller.pause().stop(); // the editor opens over the list
        EditorActivity_Cuckoo editor = Robolectric.setupActivity(EditorActivity_Cuckoo.class);
        Pinview pinview = editor.findViewById(R.id.pinView);
        pinview.setText("232323");
        // submit is called directly with the pin view instead of by typing.
        editor.submit(pinview);
        idle();
        controller.restart().resume();
        idle();
        RecyclerView list = laidOutList(activity);
        // After the return the list must be visible again and hold only Mia, the member added by
        // code.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mia", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.member_name)).getText());
    }

    @Test
    public void aMemberCodeAddsItsUserAndAnUnknownOneAddsNothing() {
        String member = signUp("Kim", 2, 2, "444444");
        String uid = signUp("Lou", 1, 1, "555555");
        EditorActivity_Cuckoo editor = Robolectric.setupActivity(EditorActivity_Cuckoo.class);
        Pinview pinview = editor.findViewById(R.id.pinView);

        // 000000 matches no stored code, so nothing may be written under FamilyMembers.
        pinview.setText("000000");
        editor.submit(pinview);
        idle();
        // Toast texts are compared exactly, so wording changes in the editor break these checks.
        assertEquals("Member code is Invalid", ShadowToast.getTextOfLatestToast());
        assertFalse(read(users().child(uid).child("FamilyMembers")).exists());

        pinview.setText("444444");
        editor.submit(pinview);
        idle();
        assertEquals("Member added Successfully ", ShadowToast.getTextOfLatestToast());
        Iterator<DataSnapshot> added = read(users().child(uid).child("FamilyMembers")).getChildren().iterator();
        // The new entry copies the found user's name and takes that user's uid as userId.
        GroupClass kim = added.next().getValue(GroupClass.class);
        assertEquals("Kim", kim.name);
        assertEquals(member, kim.userId);
        // Exactly one entry, so the failed attempt before it added nothing.
        assertFalse(added.hasNext());
        // After a successful add, the editor opens the members list.
        assertEquals(SaveMembersListActivity_Cuckoo.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
