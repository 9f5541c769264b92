/*
 * Screen where the signed-in user types another user's member code to add that user to their
 * family members. submit queries Users for entries whose code equals the entered PIN, once. Each
 * match's name, imageUrl and userId are written to fields and pushed as a GroupClass under the
 * current user's FamilyMembers node. The screen then opens SaveMembersListActivity_Cuckoo and
 * closes. MemberListener holds the same result handling, and the nested ad listeners either do
 * nothing extra or open the members list when an ad closes.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.ads.banner.Banner;

@SuppressLint("WrongConstant")
public class EditorActivity_Cuckoo extends AppCompatActivity {

    private FirebaseAuth auth;
    /**
     * Read once in onCreate; the query callbacks call getUid on it, so adding a member needs a
     * signed-in user.
     */
    private FirebaseUser user;

    /**
     * Overwritten for every matching user in turn, so after a lookup these hold the last match's
     * values.
     */
    private String imageUrl;
    private String userId;
    private String name;
    private Pinview pinview;
    private DatabaseReference reference;
    private Banner startAppBanner;

    /**
     * Hidden until submit starts a lookup; hidden again when the lookup fails or the code matches
     * nobody.
     */
    ProgressBar progressBar;

    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_editor);
        progressBar = findViewById(R.id.progressBar2);
        pinview = findViewById(R.id.pinView);
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        reference = FirebaseDatabase.getInstance().getReference();

        progressBar.setVisibility(View.INVISIBLE);

    }


        public void submit(View view){

            progressBar.setVisibility(View.VISIBLE);
            try{
                // Matches every user whose code equals the PIN text; the single-value listener
                // fires once and then detaches. The callback runs asynchronously, so the keyboard
                // hiding below happens before any result arrives.
                reference.child("Users").orderByChild("code").equalTo(pinview.getValue()).addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onCancelled(DatabaseError databaseError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // False when no user has the entered code, for example an empty or
                        // mistyped PIN.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                name = childSnapshot.child("name").getValue(String.class);
                                imageUrl = childSnapshot.child("imageUrl").getValue(String.class);
                                userId = childSnapshot.child("userId").getValue(String.class);
                                // push creates a new unique key on every call, so submitting the
                                // same code twice stores the member twice.
                                reference.child("Users").child(user.getUid()).child("FamilyMembers").push().setValue(new GroupClass(name, imageUrl,userId));


                            }
                            Toast.makeText(getApplicationContext(), "Member added Successfully ", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(EditorActivity_Cuckoo.this, SaveMembersListActivity_Cuckoo.class);
                            startActivity(intent);
                            finish();


                            // Returning skips the invalid-code path; the progress bar is left
                            // visible because the activity is finishing.
                            return;
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), "Member code is Invalid", Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }

            // Hides the soft keyboard if any view still has focus after the PIN entry.
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }


        }


    /**
     * Same handling as submit's callback, except it never touches the progress bar and ignores
     * cancelled reads.
     */
    class MemberListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    name = ds.child("name").getValue(String.class);
                    imageUrl = ds.child("imageUrl").getValue(String.class);
                    userId = ds.child("userId").getValue(String.class);
                    reference.child("Users").child(user.getUid()).child("FamilyMembers").push().setValue(new GroupClass(name, imageUrl,userId));
                }
                Toast.makeText(getApplicationContext(), "Member added Successfully ", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(EditorActivity_Cuckoo.this, SaveMembersListActivity_Cuckoo.class);
                startActivity(intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Member code is Invalid", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
        /**
         * Adds nothing beyond AdListener's own close handling.
         */
        class PlainAdListener extends AdListener{
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        }

        /**
         * When the ad is dismissed, opens the members list and finishes this screen.
         */
        class ClosingAdListener extends AdListener{
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(new Intent(EditorActivity_Cuckoo.this, SaveMembersListActivity_Cuckoo.class));
                finish();
            }
        }
    }
}
