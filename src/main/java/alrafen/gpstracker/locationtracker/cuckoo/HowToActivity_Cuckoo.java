/*
 * Shows a fixed help layout and has no behaviour of its own; all of the help text lives in the
 * layout resource.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells how to use the app.
 */
public class HowToActivity_Cuckoo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_how_to);
    }
}
