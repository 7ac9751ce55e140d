/* Stand-in for the Adobe AIR runtime's FREInvalidObjectException, which only the AIR runtime provides. */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
