/*
 * Hides the current banner through the manager and keeps it loaded. It does nothing if there is no
 * banner, but init must have run.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class HideBannerFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        ctx._belvovikMan.hideBanner();
        
        return null;
    }
}
