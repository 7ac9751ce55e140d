/* Stand-in for the Adobe AIR runtime's FREExtension interface, which only the AIR runtime provides. */
package com.adobe.fre;

public interface FREExtension {

    FREContext createContext(String contextType);

    void dispose();

    void initialize();
}
