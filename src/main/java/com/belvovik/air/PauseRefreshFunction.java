/*
 * Pauses whichever of the current banner and interstitial exist, and the resume function undoes
 * this. Init must have run first.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PauseRefreshFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        ctx._belvovikMan.pause();
        
        return null;
    }
}
