/*
 * Returns the current banner's auto refresh rate to ActionScript as a number, which needs a banner
 * from loadBanner. A FREWrongThreadException while wrapping is printed and leaves the result null.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetAutoRefreshRateFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject ret = null;
        
        try {
            
            ret = FREObject.newObject(ctx._belvovikMan.getAutoRefreshRate());
        }
        catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        return ret;
    }
}
