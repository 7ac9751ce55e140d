/*
 * Exposes to the AIR runtime a call that reads a key and a value as strings and hands them to the
 * context's _belvovikMan.addConversionParam; it returns null.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

/**
 * Expects the parameter's key as the first argument and its value as the second.
 */
public class AddConversionParam implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        ExtensionContext ctx = (ExtensionContext)context;
        String key = null;
        String value = null;
        
        // A failed read is only printed: what was read so far is kept, the rest stays null, and
        // addConversionParam is still called, so a non-string value arrives as null.
        try {
            
            key = args[0].getAsString();
            value = args[1].getAsString();
        } catch (FRETypeMismatchException e) {
            
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            
            e.printStackTrace();
        }
        
        ctx._belvovikMan.addConversionParam(key, value);
        
        return null;
    }
}
