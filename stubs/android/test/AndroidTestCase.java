// Replaces android.test.AndroidTestCase (the old instrumentation test base, removed from the SDK;
// android-all 15 lacks it). Only its context is used: the running application's.
package android.test;

import android.content.Context;

public class AndroidTestCase {

    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
