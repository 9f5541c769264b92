/*
 * Loads the current user's name once into the text field and writes the edited text back to the
 * same node when save is tapped. The single read and the write both go through nameReference. That
 * reference is built in onCreate and needs a signed-in user.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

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
 * Changes the signed-in user's name under Users/<uid>/name.
 */
public class EditUserName extends AppCompatActivity {

    EditText userName;
    DatabaseReference nameReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_edit_user_name);
        userName = findViewById(R.id.edit_name);
        // getUid is called on getCurrentUser() directly, so opening this screen without a
        // signed-in user throws here.
        nameReference = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("name");
        nameReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives null, and setText(null) leaves the field empty.
                userName.setText(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        findViewById(R.id.save_name_button).setOnClickListener(new SaveNameClickListener());
    }

    class SaveNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only a fully empty field is rejected; text made only of spaces passes and is saved
            // as typed.
            if (TextUtils.isEmpty(userName.getText())) {
                Toast.makeText(getApplicationContext(), "Enter a name", Toast.LENGTH_SHORT).show();
                return;
            }
            // setValue is asynchronous and its outcome is not awaited, so the screen finishes
            // before the write is confirmed.
            nameReference.setValue(userName.getText().toString());
            finish();
        }
    }
}
