/*
 * Stand-in for the Adobe AIR runtime's FREObject, which only the AIR runtime provides: a value
 * passed between ActionScript and Java. Reading it as another type than it holds throws
 * FRETypeMismatchException.
 */
package com.adobe.fre;

public class FREObject {

    private final Object mValue;

    private FREObject(Object value) {
        mValue = value;
    }

    /**
     * Never throws here; AIR throws FREWrongThreadException when called off the extension's
     * thread.
     */
    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return (String) as(String.class);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return (Integer) as(Integer.class);
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return (Boolean) as(Boolean.class);
    }

    private Object as(Class<?> type) throws FRETypeMismatchException {
        if (!type.isInstance(mValue)) {
            throw new FRETypeMismatchException();
        }
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
