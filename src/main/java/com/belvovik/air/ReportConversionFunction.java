/*
 * Sends a conversion with the id from the first argument and the parameters gathered since the
 * last prepareForConversion. It goes through a tracker that the manager creates on first use, and
 * nothing is returned to ActionScript.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class ReportConversionFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        String cid = null;
        
        try {
            
            cid = args[0].getAsString();
        } catch (FRETypeMismatchException e) {
            
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }        
        
        // If reading the argument failed, cid is still null here and is passed on as it is.
        ctx._belvovikMan.reportConversion(cid);
        
        return null;
    }
}
