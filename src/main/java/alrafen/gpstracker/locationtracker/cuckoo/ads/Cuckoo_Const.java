/*
 * Holds compile-time constants for ad setup. is_Ads_Active is a static final boolean, so Java
 * inlines it into the classes that read it, and changing it means recompiling them.
 */
package alrafen.gpstracker.locationtracker.cuckoo.ads;

/**
 * Ad unit ids. The real ids are not known here, so they are empty and ads are off.
 */
public class Cuckoo_Const {

    public static final String FB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static final String FB_INTRESTITIAL_AD_PUB_ID2 = "";
    public static final String ADMOB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static final String ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";
    public static final String START_APP_ID = "";
    public static final boolean is_Ads_Active = false;
}
