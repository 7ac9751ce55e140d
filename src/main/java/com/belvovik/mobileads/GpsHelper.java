package com.belvovik.mobileads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id settings through Google Play services. It blocks, so it is called off
 * the UI thread.
 */
public class GpsHelper {

    /**
     * @return the advertising id, or null when it cannot be read
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Each call asks Play services anew, so reading both the id and the setting blocks
            // twice.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            BelvovikLog.logE(null, "Cannot read the advertising id: " + e);
            return null;
        }
    }

    /**
     * @return 1 when the user limits ad tracking, else 0
     */
    public static int getDnt(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled() ? 1 : 0;
        } catch (Exception e) {
            BelvovikLog.logE(null, "Cannot read the limit-ad-tracking setting: " + e);
            return 0;
        }
    }
}
