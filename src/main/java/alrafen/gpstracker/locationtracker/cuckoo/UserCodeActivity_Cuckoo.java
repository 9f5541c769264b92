/*
 * Displays the code passed in the "code" intent extra. It does not read the database, and a
 * missing extra leaves the text empty.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the user's member code, which family members enter to add them.
 */
public class UserCodeActivity_Cuckoo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_user_code);
        ((TextView) findViewById(R.id.user_code)).setText(getIntent().getStringExtra("code"));
    }
}
