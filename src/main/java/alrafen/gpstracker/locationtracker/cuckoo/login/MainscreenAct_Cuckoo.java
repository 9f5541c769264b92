/*
 * Controls the way into NavigationMain. onCreate skips the form when a session already exists.
 * Otherwise the two buttons validate their fields and start a sign-in or an account creation,
 * whose result arrives in AuthCompleteListener. On success a new account's record is written
 * first, then openMain checks the fine-location permission. The permission callback goes on to
 * NavigationMain whether or not the permission was granted, and records a grant through Ads_Data.
 */
package alrafen.gpstracker.locationtracker.cuckoo.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import alrafen.gpstracker.locationtracker.cuckoo.CreateUser;
import alrafen.gpstracker.locationtracker.cuckoo.NavigationMain;
import alrafen.gpstracker.locationtracker.cuckoo.R;
import alrafen.gpstracker.locationtracker.cuckoo.ads.Ads_Data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The start. A signed-in user goes straight on to NavigationMain; anyone else signs in or creates
 * an account, which writes their record under Users/<uid> with a new six-digit member code.
 */
public class MainscreenAct_Cuckoo extends AppCompatActivity {

    /**
     * Request code that ties the permission prompt here to the check in
     * onRequestPermissionsResult.
     */
    private static final int RC_LOCATION = 1;

    FirebaseAuth auth;
    EditText name, email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() != null) {
            // Returning before setContentView leaves the form fields null on this path; openMain
            // does not use them.
            openMain();
            return;
        }
        setContentView(R.layout.arletha_activity_mainscreen);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new SignInClickListener());
        findViewById(R.id.create_account_button).setOnClickListener(new CreateAccountClickListener());
    }

    /**
     * Stops at the first empty field and shows one toast, so several blanks give a single message.
     * A true result means the caller must not go on.
     */
    private boolean missing(EditText... fields) {
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText())) {
                Toast.makeText(getApplicationContext(), "Please fill in every field", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    class SignInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!missing(email, password)) {
                // Passing the activity scopes the listener to its lifecycle, so the listener is
                // removed if the activity stops before the task completes.
                auth.signInWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                        .addOnCompleteListener(MainscreenAct_Cuckoo.this, new AuthCompleteListener(false));
            }
        }
    }

    class CreateAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sign-up also needs the name, because it goes into the new record.
            if (!missing(name, email, password)) {
                auth.createUserWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                        .addOnCompleteListener(MainscreenAct_Cuckoo.this, new AuthCompleteListener(true));
            }
        }
    }

    class AuthCompleteListener implements OnCompleteListener<AuthResult> {
        /**
         * True only for account creation, the one case that writes a new user record.
         */
        private final boolean created;

        AuthCompleteListener(boolean created) {
            this.created = created;
        }

        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            if (!task.isSuccessful()) {
                // A failed task carries an exception, and its message is shown as it is.
                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (created) {
                String uid = task.getResult().getUser().getUid();
                // nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999 and
                // always has six digits; a draw of 23456 gives 123456. Nothing here compares it
                // with other users' codes.
                String code = String.valueOf(100000 + new Random().nextInt(900000));
                // Locale.US keeps Western digits whatever the device locale; the pattern gives
                // day-month-year with two-digit day and month.
                String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
                // The record starts at position 0.0, 0.0 with an empty address. setValue replaces
                // anything already under this uid and is not awaited before openMain runs.
                FirebaseDatabase.getInstance().getReference().child("Users").child(uid)
                        .setValue(new CreateUser(name.getText().toString(), 0.0, 0.0, code, null, uid, "", date));
            }
            openMain();
        }
    }

    /** Asks for the location permission first when it is not yet granted. */
    private void openMain() {
        // If the permission is already granted, the grant is recorded and this screen is replaced.
        // Otherwise the flow continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Ads_Data.setPermission(this, 1);
            startActivity(new Intent(this, NavigationMain.class));
            finish();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == RC_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Ads_Data.setPermission(this, 1);
        }
        // NavigationMain opens on denial, and on any request code, too; only the stored flag
        // differs.
        startActivity(new Intent(this, NavigationMain.class));
        finish();
    }
}
