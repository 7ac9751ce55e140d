/*
 * Entry point the AIR runtime uses to create the native context. Each createContext call ignores
 * its argument and makes a new ExtensionContext, stored in the static field that dispose clears.
 */
package com.belvovik.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension {
    
    public static FREContext mContext = null;

    @Override
    public FREContext createContext(String param) {

        mContext = new ExtensionContext();
        return mContext;
    }

    @Override
    public void dispose() {

        mContext.dispose();
        mContext = null;
    }

    @Override
    public void initialize() {       
    }
}
