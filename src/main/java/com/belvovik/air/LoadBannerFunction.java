/*
 * Exposes to the AIR runtime a call that reads a zone id string and an int position and asks the
 * context's _belvovikMan to load a banner with them; it returns null.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

/**
 * Expects the zone id as the first argument and the position (0 to 5) as the second.
 */
public class LoadBannerFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        
        ExtensionContext ctx = (ExtensionContext)context;
        String zoneId = null;
        int position = 0;
        
        // A failed read is only printed; whatever was not read stays at null or 0, and loadBanner
        // is still called with it.
        try {
            
            zoneId = args[0].getAsString();
            position = args[1].getAsInt();
        } catch (FRETypeMismatchException e) {
            
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        ctx._belvovikMan.loadBanner(zoneId, position);
        
        return null;
    }
}
