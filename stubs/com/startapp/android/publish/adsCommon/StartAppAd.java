/* Stand-in for StartApp, an ad service that is not rebuilt here: no ad is ever shown. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void showAd(Context context) {
    }
}
