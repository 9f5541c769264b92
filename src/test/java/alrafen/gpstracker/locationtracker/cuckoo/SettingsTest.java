/*
 * Checks SettingsActivity. It covers the profile display, changing the photo through a picker and
 * the cropping library, renaming through EditUserName, and sign-out behind a confirmation dialog.
 * Native graphics mode makes bitmaps really encode and decode, so the cropped photo's size can be
 * measured. pickPhoto drives the two-step result flow: the picker's result makes the screen start
 * the cropper, whose result the screen then uploads and stores as imageUrl.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.idle;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.read;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.signUp;
import static alrafen.gpstracker.locationtracker.cuckoo.Fixtures.users;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import alrafen.gpstracker.locationtracker.cuckoo.login.MainscreenAct_Cuckoo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks the file as the photo, then hands the picker's and the cropper's results back; the
     * cropped file is lost before the upload when asked.
     */
    private static void pickPhoto(SettingsActivity settings, File file, boolean loseCroppedFile) {
        settings.findViewById(R.id.change_profile_picture).performClick();
        // The click must start an activity for result. Handing its own intent back lets
        // receiveResult match the request code.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked file makes the screen start the cropper with a second request.
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Only create() runs, and the result code and intent read below are whatever the cropper
        // has set by then.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        if (loseCroppedFile) {
            // Deleting the cropped file makes the later upload fail.
            new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath()).delete();
        }
        // The cropper's own result code and intent are passed back unchanged.
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    @Test
    public void settingsShowTheProfileAndANewPhotoIsCroppedStoredAndShown() throws Exception {
        String uid = signUp("Quin", 1, 1, "121212");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Quin", text(settings, R.id.user_profile_name));
        // The number field is expected to show the account's e-mail address.
        assertTrue(text(settings, R.id.user_profile_number).endsWith("@family.test"));

        // Writes a real 40 by 20 PNG, so the cropper has a picture to decode.
        File photo = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(settings, photo, false);
        assertEquals("Profile picture updated.", ShadowToast.getTextOfLatestToast());
        String imageUrl = read(users().child(uid).child("imageUrl")).getValue(String.class);
        Bitmap stored = BitmapFactory.decodeStream(new FileInputStream(Uri.parse(imageUrl).getPath()));
        // The 40×20 picture comes back 20×20, so the crop is square. imageUrl is read as a file
        // path, so the stored copy lies on disk.
        assertEquals(20, stored.getWidth());
        assertEquals(20, stored.getHeight());
        ImageView shown = settings.findViewById(R.id.profile_picture);
        // Waits at most 250 rounds of a 20 ms sleep plus 250 ms of looper time, which is about 5 s
        // of real sleeping in total.
        for (int wait = 0; wait < 250 && shown.getDrawable() == null; wait++) {
            Thread.sleep(20); // Picasso loads the stored photo on its own thread, in batches
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // A width of 20 shows the cropped copy is displayed, not the 40-wide original.
        assertEquals(20, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // An empty text file cannot be decoded as a picture.
        File notAPicture = File.createTempFile("notes", ".txt");
        pickPhoto(settings, notAPicture, false);
        // imageUrl keeps its old value, and the toast names the file's URI.
        assertEquals(imageUrl, read(users().child(uid).child("imageUrl")).getValue(String.class));
        assertEquals("Can't read the picture " + Uri.fromFile(notAPicture), ShadowToast.getTextOfLatestToast());

        // A good picture whose cropped file is gone: the storage error text is toasted as it is,
        // the URL stays, and the progress view is hidden again.
        pickPhoto(settings, photo, true);
        assertEquals(imageUrl, read(users().child(uid).child("imageUrl")).getValue(String.class));
        assertEquals("Object does not exist at location.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.profile_pic_progress).getVisibility());
    }

    @Test
    public void aNewNameIsStoredAndShownButNotAnEmptyOne() {
        String uid = signUp("Rex", 1, 1, "131313");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.edit_user_name).performClick();
        // The editor is built from the intent that settings started, and it shows the current name
        // taken from that intent.
        Intent edit = shadowOf(settings).getNextStartedActivity();
        EditUserName editor = Robolectric.buildActivity(EditUserName.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.edit_name);
        assertEquals("Rex", name.getText().toString());

        name.setText("");
        editor.findViewById(R.id.save_name_button).performClick();
        // An empty name is refused with a toast, and the editor stays open.
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        name.setText("Rexford");
        editor.findViewById(R.id.save_name_button).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals("Rexford", read(users().child(uid).child("name")).getValue(String.class));
        // The settings screen, still running, picks up the new name from the database.
        assertEquals("Rexford", text(settings, R.id.user_profile_name));
    }

    @Test
    public void signOutAsksAndOnYesSignsOutStopsTrackingAndGoesToTheStart() {
        String uid = signUp("Sue", 1, 1, "141414");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        settings.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The "permission" flag in "ads_data" is set to 0. Because the default is -1, a 0 proves
        // the flag was written rather than just missing.
        assertEquals(0, settings.getSharedPreferences("ads_data", Context.MODE_PRIVATE).getInt("permission", -1));
        assertEquals(TrackerService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainscreenAct_Cuckoo.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // After destroy, a name change must no longer reach the label, which shows the screen's
        // listener was removed.
        controller.pause().stop().destroy();
        users().child(uid).child("name").setValue("Susan");
        idle();
        assertEquals("Sue", text(settings, R.id.user_profile_name));
    }
}
