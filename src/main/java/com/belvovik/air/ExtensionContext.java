/*
 * Exposes the ad manager's operations to ActionScript by name. getFunctions maps each name to a
 * small FREFunction, which casts the context back to ExtensionContext and calls the shared manager
 * field. The "pause" and "resume" functions act on both the banner and the interstitial.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge from the AIR runtime to BelvovikManager. The manager is null until "init" runs, and every
 * function that uses it assumes it has been set.
 */
public class ExtensionContext extends FREContext {
    
    /**
     * InitFunction sets this and every other function reads it; it is public so the function
     * classes can reach it.
     */
    public BelvovikManager        _belvovikMan      = null; 

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        // A new map is built on each call, and the runtime looks up functions by these string
        // keys.
        Map<String, FREFunction> funcs = new HashMap<>();
        
        funcs.put("init", new InitFunction());
        funcs.put("loadBanner", new LoadBannerFunction());
        funcs.put("showBanner", new ShowBannerFunction());
        funcs.put("hideBanner", new HideBannerFunction());
        funcs.put("loadInterstitial", new LoadInterstitialFunction());
        funcs.put("showInterstitial", new ShowInterstitialFunction());
        funcs.put("isInterstitialReady", new IsInterstitialReadyFunction());
        funcs.put("prepareForConversion", new PrepareForConversion());
        funcs.put("addConversionParam", new AddConversionParam());
        funcs.put("reportConversion", new ReportConversionFunction());
        funcs.put("pause", new PauseRefreshFunction());
        funcs.put("resume",  new ResumeRefreshFunction());
        funcs.put("setAutoRefreshEnabled", new SetAutoRefreshEnabledFunction());
        funcs.put("isAutoRefreshEnabled", new IsAutoRefreshEnabledFunction());
        funcs.put("setAutoRefreshRate", new SetAutoRefreshRateFunction());
        funcs.put("getAutoRefreshRate", new GetAutoRefreshRateFunction());

        return funcs;
    }
}
