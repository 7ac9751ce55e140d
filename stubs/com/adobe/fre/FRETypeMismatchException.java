/* Stand-in for the Adobe AIR runtime's FRETypeMismatchException, which only the AIR runtime provides. */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
}
