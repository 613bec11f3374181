/*
 * Binds to the native "validate" library, which is loaded once when the class initializes, and
 * exposes its two native string functions.
 */
package cn.renleno.www.validate;

class JniObject {
    static {
        System.loadLibrary("validate");
    }

    public native String getCode(String s);

    public native String testGetString();
}
