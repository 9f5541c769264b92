/* Stand-in for StartApp, an ad service that is not rebuilt here: a banner that shows nothing. */
package com.startapp.android.publish.ads.banner;

/**
 * This is not a View here, unlike the StartApp Banner, so it can't be placed in a layout.
 */
public class Banner {
}
