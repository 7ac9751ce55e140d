/* Stand-in for the Adobe AIR runtime's FREWrongThreadException, which only the AIR runtime provides. */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
