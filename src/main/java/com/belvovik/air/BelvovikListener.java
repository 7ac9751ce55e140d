/*
 * Forwards ad lifecycle callbacks to the AIR side as status events, whose code is the tag given at
 * construction plus a fixed suffix, so one class serves both banner and interstitial. Only a load
 * failure carries a level string; the other events send an empty one.
 */
package com.belvovik.air;

import com.belvovik.mobileads.BelvovikView;

public class BelvovikListener implements BelvovikView.AdListener {
    
    protected ExtensionContext _ctx = null;
    /**
     * Prefix for every event code, such as "BANNER" or "INTERSTITIAL" as BelvovikManager passes
     * it.
     */
    protected String           _who = null;
    
    public BelvovikListener(ExtensionContext ctx, String who) {
        
        _ctx = ctx;
        _who = who;
    }

    @Override
    public void onAdClosed() {
        
        _ctx.dispatchStatusEventAsync(_who + "_CLOSED", "");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        
        String error;
        
        // Turns the numeric error into readable text sent as the event level; for example
        // errorCode 4 on an interstitial sends "INTERSTITIAL_LOAD_FAIL" with "Network failure",
        // and any code outside 1 to 4 gives "Some other problem".
        switch (errorCode) {
            case 1:
                error = "No internet connection";
                break;
                
            case 2:
                error = "There is no ad";
                break;
                
            case 3:
                error = "Request failed";
                break;
                
            case 4:
                error = "Network failure";
                break;
                
            default:
                error = "Some other problem";
                break;
        }
        
        _ctx.dispatchStatusEventAsync(_who + "_LOAD_FAIL", error);
        
    }

    @Override
    public void onAdLeftApplication() {
        
        _ctx.dispatchStatusEventAsync(_who + "_LEFT_APP", "");
    }

    @Override
    public void onAdLoaded() {
        
        _ctx.dispatchStatusEventAsync(_who + "_LOAD_OK", "");
    }

    @Override
    public void onAdOpened() {
        
        _ctx.dispatchStatusEventAsync(_who + "_OPEN", "");
    }

}
