/*
 * Returns the manager's readiness check as an ActionScript boolean, which is false when no
 * interstitial has been loaded. A FREWrongThreadException while wrapping is printed and the result
 * stays null.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsInterstitialReadyFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject ret = null;
        
        try {
            
            ret = FREObject.newObject(ctx._belvovikMan.isInterstitialReady());
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        return ret;
    }
}
