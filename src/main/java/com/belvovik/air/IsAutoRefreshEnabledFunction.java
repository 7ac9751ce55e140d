/*
 * Returns whether the current banner refreshes automatically, as an ActionScript boolean, which
 * needs a banner from loadBanner. A FREWrongThreadException while wrapping is printed and the
 * result stays null.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsAutoRefreshEnabledFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject ret = null;
        
        try {
            
            ret = FREObject.newObject(ctx._belvovikMan.isAutoRefreshEnabled());
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        return ret;
    }
}
