/*
 * Keeps one banner, one interstitial and one conversion tracker for the activity, and builds every
 * ad request with the same platform name and version. The banner and the interstitial each get a
 * BelvovikListener, so their events reach the AIR context prefixed "BANNER" or "INTERSTITIAL".
 * Conversion reporting uses a parameter map: prepareForConversion empties it, addConversionParam
 * fills it and reportConversion sends it. The auto refresh getters and setters use mBanner without
 * a null check, so they need loadBanner to have run first.
 */
package com.belvovik.air;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belvovik.mobileads.AdRequest;
import com.belvovik.mobileads.BelvovikBannerView;
import com.belvovik.mobileads.BelvovikConversionTracker;
import com.belvovik.mobileads.BelvovikInterstitial;

import java.util.HashMap;

public class BelvovikManager {

    /**
     * Sent with every ad and conversion request built here.
     */
    private static final String         mPlatform                    = "adobe_air";
    private static final String         mPlatformVersion             = "2.0.0";
    
    protected Activity                  mActivity                    = null;
    protected ExtensionContext          mContext                     = null;
    protected RelativeLayout            mLayout                      = null;
    
    protected BelvovikBannerView          mBanner                      = null;
    protected BelvovikInterstitial        mInterstitial                = null;
    protected BelvovikConversionTracker   mTracker                     = null;
    /**
     * Holds the key-value pairs for the next conversion report. A repeated key replaces the
     * earlier value, and only prepareForConversion empties the map, so otherwise the pairs carry
     * over from one report to the next.
     */
    private final HashMap<String,String> mAdditionalParams           = new HashMap<>();
    
    private static final int            POSITION_TOP                 = 0x000;
    private static final int            POSITION_BOTTOM              = 0x001;
    private static final int            POSITION_TOP_LEFT            = 0x002;
    private static final int            POSITION_TOP_RIGHT           = 0x003;
    private static final int            POSITION_BOTTOM_LEFT         = 0x004;
    private static final int            POSITION_BOTTOM_RIGHT        = 0x005;    
    
    public BelvovikManager(Activity activity, ExtensionContext context) {
        
        mActivity           = activity;
        mContext            = context;
        
        // Create the layout
        RelativeLayout layout = new RelativeLayout(mActivity);
        
        // Add the layout to the activity
        mActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public void addConversionParam(String key, String value) {

        mAdditionalParams.put(key, value);
    }
    
    /**
     * Stops the banner and removes it from the activity, where loadBanner added it.
     */
    public void destroyBanner() {
        
        // The null check lets this run before the first loadBanner or after an earlier destroy
        // without effect.
        if(mBanner != null) {
            
            mBanner.destroy();
            ((ViewGroup) mBanner.getParent()).removeView(mBanner);
        }
        
        mBanner = null;
    }
    
    /**
     * Only drops the reference, so isInterstitialReady returns false and showInterstitial does
     * nothing until the next loadInterstitial.
     */
    public void destroyInterstitial() {
        
        mInterstitial = null;
    }

    public int getAutoRefreshRate() {

        return mBanner.getAutoRefreshRate();
    }
    
    public void hideBanner() {
        
        // GONE rather than INVISIBLE makes the banner give up its layout space as well; showBanner
        // sets it back to VISIBLE.
        if(mBanner != null) {
            
            mBanner.setVisibility(View.GONE);
        }
    }
    
    public boolean isAutoRefreshEnabled() {
        
        return mBanner.isAutoRefreshEnabled();
        
    }    
    
    public boolean isInterstitialReady() {
        
        // Gives false without asking the ad object when nothing has been loaded or
        // destroyInterstitial dropped it.
        return mInterstitial != null && mInterstitial.isReady();
    }
    
    /**
     * Each call destroys the earlier banner and makes a new one. Any position outside 0 to 5
     * leaves the gravity unset.
     */
    public void loadBanner(String zoneId, int position) {
        
        // Removing the old banner first keeps at most one banner view attached to the activity.
        destroyBanner();
        mBanner = new BelvovikBannerView(mActivity);
        mBanner.setBackgroundColor(Color.TRANSPARENT);
        mBanner.setZoneId(zoneId);
        // Banner events reach the AIR side with the "BANNER" prefix, for example "BANNER_LOAD_OK".
        mBanner.setAdListener(new BelvovikListener(mContext, "BANNER"));
        
        // WRAP_CONTENT sizes the banner to its content, and the gravity chosen below places it;
        // position 3, for example, gives TOP | RIGHT, the top right corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                FrameLayout.LayoutParams.WRAP_CONTENT
                );
        
        switch (position) {

            case POSITION_TOP:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
                
            case POSITION_BOTTOM:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
                
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
                
            case POSITION_TOP_RIGHT:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;                
                
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
                
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
                
            default:
                break;
        }
                
        // destroyBanner later detaches the view from whatever parent this call gives it.
        mActivity.addContentView(mBanner, params);
        
        AdRequest ar = new AdRequest(mActivity)
                .setZoneId(zoneId)
                .setPlatform(mPlatform)
                .setPlatformVersion(mPlatformVersion);
        
        mBanner.loadAd(ar);
    }
    
    public void loadInterstitial(String zoneId) {
        
        // Each call replaces any earlier interstitial, so isInterstitialReady and showInterstitial
        // act on the newest one.
        mInterstitial = new BelvovikInterstitial(zoneId, mActivity);
        
        AdRequest ar = new AdRequest(mActivity)
                .setZoneId(zoneId)
                .setPlatform(mPlatform)
                .setPlatformVersion(mPlatformVersion);

        // The listener is attached before loadAd, so it is in place for this request's load
        // result, reported with the "INTERSTITIAL" prefix.
        mInterstitial.setAdListener(new BelvovikListener(mContext, "INTERSTITIAL"));
        mInterstitial.loadAd(ar);
    }

    public void pause() {

        // Each ad is paused only if it exists, so pause and resume need no earlier load.
        if(mBanner != null) {

            mBanner.pause();
        }

        if(mInterstitial != null) {

            mInterstitial.pause();
        }
    }

    public void prepareForConversion() {
        
        mAdditionalParams.clear();
    }

    public void reportConversion(String cid) {

        // The tracker is created on the first report and reused for later ones.
        if(mTracker == null) {

            mTracker = new BelvovikConversionTracker(mActivity);
        }
        
        AdRequest ar = new AdRequest(mActivity)
            .setConversionId(cid)
            .setConversionParameters(mAdditionalParams)
            .setPlatform(mPlatform)
            .setPlatformVersion(mPlatformVersion);

        mTracker.reportConversion(ar);
    }

    public void resume() {

        if(mBanner != null) {

            mBanner.resume();
        }

        if(mInterstitial != null) {

            mInterstitial.resume();
        }
    }
    
    /**
     * The setting applies to the current banner object only and is not copied to a new banner made
     * by a later loadBanner.
     */
    public void setAutoRefreshEnabled(boolean isEnabled) {

        mBanner.setAutoRefreshEnabled(isEnabled);

    }     
    
    public void setAutoRefreshRate(int rate) {

        mBanner.setAutoRefreshRate(rate);

    }


    public void showBanner() {
        
        if(mBanner != null) {
            
            mBanner.setVisibility(View.VISIBLE);
        }
    }
    
    public void showInterstitial() {
        
        // Showing needs both a loaded interstitial and a true isReady; otherwise the call does
        // nothing and sends no event.
        if(mInterstitial != null && mInterstitial.isReady() == true) {
            
            mInterstitial.showAd();
        }
    }
}
