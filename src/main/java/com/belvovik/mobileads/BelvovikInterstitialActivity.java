/*
 * Fills the screen with an MRAIDView built from the URL and HTML in the starting intent, and links
 * the ad's close and open-browser callbacks back through an instance id from that intent. Every
 * other MRAID callback does nothing, and resizing is refused.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;

/**
 * Shows the interstitial that {@link BelvovikInterstitial} loaded, and tells it when the ad is
 * closed.
 */
public class BelvovikInterstitialActivity extends Activity {

    /**
     * The single native feature given both to the MRAID view and to the feature manager built for
     * opening the browser.
     */
    private static final String[] SUPPORTED_NATIVE_FEATURES = {
            "inlineVideo"
    };

    /**
     * Appended to the close broadcast's action and passed to openBrowser, so only a receiver
     * registered with the same id gets the close.
     */
    private int mInstanceId;

    private final MRAIDViewListener mraidViewListener = new MRAIDViewListener() {

        @Override
        public void mraidViewLoaded(MRAIDView mraidView) {
        }

        @Override
        public void mraidViewExpand(MRAIDView mraidView) {
        }

        @Override
        public void mraidViewClose(MRAIDView mraidView) {
            // The action is the closed constant with the id appended: with id 3, a receiver must
            // listen for that constant followed by "3".
            LocalBroadcastManager.getInstance(BelvovikInterstitialActivity.this)
                    .sendBroadcast(new Intent(BelvovikInterstitial.INTERSTTITIAL_CLOSED + mInstanceId));
            finish();
        }

        @Override
        public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
            // Returning false declines every resize the ad asks for.
            return false;
        }
    };

    private final MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {

        @Override
        public void mraidNativeFeatureCallTel(String url) {
        }

        @Override
        public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        }

        @Override
        public void mraidNativeFeaturePlayVideo(String url) {
        }

        @Override
        public void mraidNativeFeatureOpenBrowser(String url) {
            Activity activity = BelvovikInterstitialActivity.this;
            // A fresh feature manager, limited to SUPPORTED_NATIVE_FEATURES, is built on each
            // browser request, and the id goes along to openBrowser.
            MRAIDNativeFeatureManager manager = new MRAIDNativeFeatureManager(activity,
                    new ArrayList<String>(Arrays.asList(SUPPORTED_NATIVE_FEATURES)));
            new MRAIDNativeFeatureProvider(activity, manager).openBrowser(url, mInstanceId);
        }

        @Override
        public void mraidNativeFeatureStorePicture(String url) {
        }

        @Override
        public void mraidNativeFeatureSendSms(String url) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing id extra reads as 0.
        mInstanceId = intent.getIntExtra(BelvovikInterstitial.INTERSTTITIAL_INSTANCE_ID, 0);
        // The MRAIDView is the activity's only content, built with the same feature list and both
        // listeners.
        setContentView(new MRAIDView(this, intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_URL),
                intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_HTML), SUPPORTED_NATIVE_FEATURES,
                mraidViewListener, mraidNativeFeatureListener, true));
    }
}
