/*
 * Makes the current banner visible again after hideBanner. With no banner loaded nothing happens,
 * but init must have run.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowBannerFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        ctx._belvovikMan.showBanner();
        
        return null;
    }
}
