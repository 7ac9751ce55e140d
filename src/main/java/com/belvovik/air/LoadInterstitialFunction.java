/*
 * Reads the zone id from the first argument and asks the manager to load an interstitial for it.
 * The load result arrives later as an "INTERSTITIAL_" status event, not as a return value.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class LoadInterstitialFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        
        ExtensionContext ctx = (ExtensionContext)context;
        String zoneId = null;
        
        try {
            
            zoneId = args[0].getAsString();
        } catch (FRETypeMismatchException e) {
            
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        // If reading the argument failed, zoneId is still null here and is passed on as it is.
        ctx._belvovikMan.loadInterstitial(zoneId);
        
        return null;
    }
    
}
