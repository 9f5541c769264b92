/*
 * Shows and edits the signed-in user's profile. The email comes from FirebaseAuth, while the name
 * and photo URL are read by a listener on the database's Users node and the photo is loaded with
 * Picasso. Changing the photo runs in two stages through onActivityResult: an image picker, then a
 * square crop with the cropper library. The cropped file is uploaded to Firebase Storage under
 * profile_images, and its download URL is written to Users/<uid>/imageUrl, which fires the same
 * listener and reloads the picture. The name editor opens EditUserName, and sign-out goes through
 * a confirmation dialog that also stops TrackerService.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import alrafen.gpstracker.locationtracker.cuckoo.ads.Ads_Data;
import alrafen.gpstracker.locationtracker.cuckoo.login.MainscreenAct_Cuckoo;

import java.io.IOException;

@SuppressLint("WrongConstant")
public class SettingsActivity extends AppCompatActivity {

    /**
     * onActivityResult tells the picker's result apart from the cropper's result by this code, so
     * it must differ from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int RC_PHOTO_PICKER = 2;

    FirebaseAuth mAuth;
    FirebaseUser user;
    FirebaseStorage mFirebaseStorage;
    DatabaseReference databaseReference;
    StorageReference userImageReference;

    private CircleImageView circleImageView;
    FloatingActionButton floatingActionButton;
    TextView userName, userEmail;
    Button signOut;
    ImageView editName;
    ProgressBar progressBar;
    Uri downloadUrl;
    String imageUrl;

    Uri resultUri;
    String name;
    /**
     * Kept in a field so onDestroy can remove this exact listener instance.
     */
    ValueEventListener userDataListener;

    InterstitialAd interstitial;
    private Banner startAppBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_settings);

        circleImageView = findViewById(R.id.profile_picture);
        floatingActionButton = findViewById(R.id.change_profile_picture);
        userName = findViewById(R.id.user_profile_name);
        userEmail = findViewById(R.id.user_profile_number);
        progressBar = findViewById(R.id.profile_pic_progress);
        // Hidden until a cropped image starts uploading, then hidden again when the upload chain
        // completes.
        progressBar.setVisibility(View.INVISIBLE);
        signOut = findViewById(R.id.sign_out_button);
        editName = findViewById(R.id.edit_user_name);

         mAuth = FirebaseAuth.getInstance();
        // A signed-in user is required here: getEmail() and getUid() are called on this value
        // without a null check.
        user = mAuth.getCurrentUser();

        mFirebaseStorage = FirebaseStorage.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Listens to the whole Users node, so a change under any user triggers onDataChange. The
        // handler reads only this user's child. It is removed in onDestroy.
        userDataListener = databaseReference.child("Users").addValueEventListener(new UserDataListener());
        userEmail.setText(user.getEmail());

        editName.setOnClickListener(new EditNameClickListener());

        // Uploaded files go under this folder, each named by the last path segment of the cropped
        // image's Uri.
        userImageReference = mFirebaseStorage.getReference().child("profile_images");

        floatingActionButton.setBackgroundColor(Color.WHITE);
        floatingActionButton.setOnClickListener(new PickImageClickListener());
        signOut.setOnClickListener(new SignOutClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed from the same Users reference it was added to. Otherwise it would keep setting
        // views on the destroyed activity.
        databaseReference.child("Users").removeEventListener(userDataListener);
    }

    class PickImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select an image"),
                    RC_PHOTO_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Stage one: a picked image is sent to the cropper, locked to a 1:1 aspect ratio. The
        // cropper then reports back to this same method under its own request code.
        if (requestCode == RC_PHOTO_PICKER && resultCode == RESULT_OK &&
                data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri)
                    .setAspectRatio(1, 1)
                    .start(SettingsActivity.this);

        }

        // Stage two: the result of the crop, which can be success, an error, or neither, for
        // example when the user backs out.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                resultUri = result.getUri();
                try {
                    // The crop is previewed locally before uploading. If the bitmap cannot be
                    // read, the IOException is only logged and the upload still goes ahead.
                    Bitmap mBitmap =
                            MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    circleImageView.setImageBitmap(mBitmap);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // The child reference is final so the continuation below can request its download
                // URL.
                final StorageReference child = userImageReference.child(resultUri.getLastPathSegment());
                UploadTask uploadTask = child.putFile(resultUri);

                // then() runs whether or not the upload succeeded. On failure it shows the error
                // message, and in both cases it returns the task asking for this object's download
                // URL, whose result reaches the listeners below.
                uploadTask.continueWithTask(new Continuation <UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                        if (!task.isSuccessful()) {

                            Toast.makeText(getApplicationContext(), task.getException().getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        return child.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // Reached on success or failure of the URL request, so the spinner is
                        // always cleared here.
                        progressBar.setVisibility(View.INVISIBLE);
                        if (task.isSuccessful()) {
                            downloadUrl = task.getResult();
                            // Writing under Users triggers UserDataListener, which reloads the
                            // picture from the stored URL.
                            databaseReference.child("Users")
                                    .child(user.getUid())
                                    .child("imageUrl").setValue(String.valueOf(downloadUrl));
                            Toast.makeText(getApplicationContext(), "Profile picture updated.",
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(),
                                    task.getException().getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }).addOnCompleteListener(new UploadCompleteListener());

            }

            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The cropper reports its own failure through this result code, with the cause
                // available from getError().
                Toast.makeText(getApplicationContext(),
                        result.getError().getMessage(), Toast.LENGTH_LONG).show();

            }

        }


    }

    /**
     * On success it writes the download URL to imageUrl. On failure it shows the error message,
     * without touching the progress bar or showing a success message.
     */
    class UploadCompleteListener implements OnCompleteListener<Uri> {
        @Override
        public void onComplete(@NonNull Task<Uri> task) {
            if (task.isSuccessful()) {
                downloadUrl = task.getResult();
                databaseReference.child("Users").
                        child(user.getUid())
                        .child("imageUrl").setValue(String.valueOf(downloadUrl));

            }
            else {
                Toast.makeText(getApplicationContext(),
                        task.getException().getMessage(),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    class UserDataListener implements ValueEventListener {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

            // The snapshot holds every user, so only this uid's child is read. A missing name or
            // imageUrl child yields null.
            name = dataSnapshot.child(user.getUid()).child("name").getValue(String.class);
            userName.setText(name);

            imageUrl = dataSnapshot.child(user.getUid()).child("imageUrl").getValue(String.class);

            // With no stored URL the current picture is left as is, so a new account keeps the
            // layout's default image.
            if (imageUrl != null) {
                Picasso.with(getApplicationContext())
                        .load(imageUrl)
                        .into(circleImageView);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {}
    }

    class EditNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Opens the name editor directly on each tap.
            Intent intent = new Intent(SettingsActivity.this, EditUserName.class);
            startActivity(intent);

        }

        class EditNameAdListener extends AdListener {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(SettingsActivity.this, EditUserName.class);
                startActivity(intent);
            }
        }
    }

    class SignOutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure you want to signout?");
            // Setting the dialog cancelable lets a tap outside it or the back key dismiss it, just
            // like choosing No.
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new SignOutConfirmListener());
            builder.setNegativeButton("No", new CancelDialogListener());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        class SignOutConfirmListener implements  DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The order is: reset the stored permission through Ads_Data to 0, end the
                // Firebase session, stop the tracking service, then open the main screen and
                // finish so that back does not return to settings.
                Ads_Data.setPermission(SettingsActivity.this, 0);
                mAuth.signOut();
                stopService(new Intent(SettingsActivity.this, TrackerService.class));
                startActivity(new Intent(SettingsActivity.this, MainscreenAct_Cuckoo.class));
                finish();
            }
        }

        class CancelDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes the dialog and leaves the user signed in.
                dialogInterface.cancel();
            }
        }

    }

}
