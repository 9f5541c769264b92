/* Stand-in for AdMob, an ad service that is not rebuilt here: no ad ever loads. */
package com.google.android.gms.ads;

/**
 * Has fewer callbacks than AdMob's, which also offers onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
