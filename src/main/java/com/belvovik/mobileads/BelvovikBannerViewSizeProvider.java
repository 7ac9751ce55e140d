package com.belvovik.mobileads;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

/**
 * Tells the banner's size and the device facts that an ad request sends.
 */
public class BelvovikBannerViewSizeProvider {

    public enum bannerHeight { phone, tablet }

    public BelvovikBannerViewSizeProvider() {
    }

    /**
     * A device whose smallest screen width is 600dp or more is a tablet.
     */
    protected bannerHeight deviceType(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device keeps its type in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? bannerHeight.tablet : bannerHeight.phone;
    }

    /**
     * @return 320x50 dp on a phone and 728x90 dp on a tablet, in pixels
     */
    public FrameLayout.LayoutParams getBannerSize(Context context) {
        boolean tablet = deviceType(context) == bannerHeight.tablet;
        float density = getDensity(context);
        // At density 1.5 a phone gets 480x75 px and a tablet 1092x135 px.
        return new FrameLayout.LayoutParams(Math.round((tablet ? 728 : 320) * density), Math.round((tablet ? 90 : 50) * density));
    }

    public String getDeviceIdentifier(Context context) {
        return deviceType(context).name();
    }

    public String getDeviceOrientation(Context context) {
        // Every orientation but landscape, including undefined, reads as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
