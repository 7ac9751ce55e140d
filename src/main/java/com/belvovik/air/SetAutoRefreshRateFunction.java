/*
 * Exposes to the AIR runtime a call that reads an int and passes it to the context's
 * _belvovikMan.setAutoRefreshRate; it returns null.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

/**
 * Expects the auto-refresh rate in seconds as the first argument; needs a loaded banner.
 */
public class SetAutoRefreshRateFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        
        try {
            
            // An argument that can't be read as an int throws before the setter runs, so no rate
            // is set and only the stack trace is printed.
            ctx._belvovikMan.setAutoRefreshRate(args[0].getAsInt());
        } catch (FRETypeMismatchException e) {
            
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        return null;
    }
}
