/* Stand-in for the Adobe AIR runtime's FREFunction interface, which only the AIR runtime provides. */
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
