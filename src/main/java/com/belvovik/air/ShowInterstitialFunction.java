/*
 * Shows the loaded interstitial only if it reports ready; otherwise nothing happens and no event
 * is sent. Init must have run first.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowInterstitialFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        ctx._belvovikMan.showInterstitial();
        
        return null;
    }
}
