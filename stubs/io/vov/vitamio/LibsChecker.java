// Replaces io.vov.vitamio.LibsChecker (Vitamio, not served): the framework player needs no
// libraries, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
