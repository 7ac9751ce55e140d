/*
 * Empties the manager's conversion parameters, so the pairs added afterwards make up the next
 * reportConversion request.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PrepareForConversion implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        ctx._belvovikMan.prepareForConversion();
        
        return null;
    }
}
