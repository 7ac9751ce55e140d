/*
 * Creates the manager for the context's activity and reports the outcome as an "INIT_OK" or
 * "INIT_FAIL" status event, the latter carrying the exception message. Every other function
 * depends on this having succeeded.
 */
package com.belvovik.air;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        
        ExtensionContext ctx = (ExtensionContext)context;
        Activity act = ctx.getActivity();

        try {

            ctx._belvovikMan = new BelvovikManager(act, ctx);
            ctx.dispatchStatusEventAsync("INIT_OK", "");
            
        } catch(Exception e) {
            
            e.printStackTrace();
            ctx.dispatchStatusEventAsync("INIT_FAIL", e.getMessage());
        }
        
        return null;
    }
}
