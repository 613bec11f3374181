// Replaces the desugar runtime helper com.google.devtools.build.android.desugar.runtime.ThrowableExtension
// (injected by Android's desugar tool, not served by any registry). Hands the work to Throwable itself.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
