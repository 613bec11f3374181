// Replaces org.videolan.libvlc.LibVlcException (old libVLC Android API, not served).
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    public LibVlcException(String message) {
        super(message);
    }
}
