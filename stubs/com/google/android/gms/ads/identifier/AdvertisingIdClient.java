/*
 * Plain stand-in for Google Play services' AdvertisingIdClient, which no registry here serves.
 * The id is made once per process; limit-ad-tracking is off unless a test turns it on.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String sId = UUID.randomUUID().toString();
    private static volatile boolean sLimitAdTracking;

    public static void setLimitAdTrackingEnabled(boolean enabled) {
        sLimitAdTracking = enabled;
    }

    /**
     * Any thread works here; Play services rejects the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(sId, sLimitAdTracking);
    }

    public static final class Info {

        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }
}
