/*
 * Replacement for the Android Image Cropper, which can't be had here: CropImageActivity cuts the
 * picture to the asked aspect ratio around its centre, with no screen of its own.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(
                (Uri) data.getParcelableExtra(RESULT), (Exception) data.getSerializableExtra(ERROR));
    }

    public static final class ActivityBuilder {

        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.putExtra(SOURCE, uri);
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            // Neither x nor y is checked to be above zero here, unlike the cropper, which rejects
            // such a ratio; here a zero later fails the crop with an error result.
            intent.putExtra(ASPECT_X, x).putExtra(ASPECT_Y, y);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
