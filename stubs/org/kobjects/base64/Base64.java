// Replaces org.kobjects.base64.Base64 (kobjects, shipped with ksoap2, not served): the decoding is
// handed to android.util.Base64.
package org.kobjects.base64;

public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
