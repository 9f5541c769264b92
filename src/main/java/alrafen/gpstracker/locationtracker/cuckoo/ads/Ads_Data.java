/*
 * Stores one integer flag in the app-private preferences so that other screens can read it later.
 */
package alrafen.gpstracker.locationtracker.cuckoo.ads;

import android.content.Context;

/**
 * Keeps whether the user has granted the location permission: 1 after the start gets it, 0 after
 * sign-out.
 */
public class Ads_Data {

    /**
     * Writes under key "permission" in the "ads_data" file. apply() updates memory at once and
     * saves to disk in the background.
     */
    public static void setPermission(Context context, int permission) {
        context.getSharedPreferences("ads_data", Context.MODE_PRIVATE).edit()
                .putInt("permission", permission).apply();
    }
}
