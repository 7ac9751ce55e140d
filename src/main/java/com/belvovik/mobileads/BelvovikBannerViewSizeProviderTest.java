/*
 * Replaces device detection with a settable mode so banner sizing can be tested as phone or
 * tablet; setDeviceToTest picks the mode, and deviceType, and through it getDeviceIndicator,
 * report it.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;

/**
 * Special class derived from BelvovikBannerViewSizeProvider
 * to allow tests on different device types.
 */
public class BelvovikBannerViewSizeProviderTest extends BelvovikBannerViewSizeProvider {

    public static final String TABLET = "tablet";
    public static final String PHONE = "phone";
    private String mDeviceToTest = PHONE;

    public BelvovikBannerViewSizeProviderTest() {
        super();
    }

    public String getDeviceIndicator(Activity activity){
        return deviceType(activity)==BelvovikBannerViewSizeProvider.bannerHeight.phone ? PHONE : TABLET;
    }

    public void setDeviceToTest(String testDeviceType){
        mDeviceToTest = testDeviceType;
    }

    @Override
    protected bannerHeight deviceType(Context context) {

        // Any value other than exactly "tablet", "TABLET" included, maps to phone; a null passed
        // to setDeviceToTest throws NullPointerException here.
        return mDeviceToTest.equals(TABLET) ?  bannerHeight.tablet :  bannerHeight.phone;

    }


}
