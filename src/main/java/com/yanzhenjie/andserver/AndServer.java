package com.yanzhenjie.andserver;

import android.content.Context;

/**
 * Entry of the AndServer 2.0.0-2.0.4 API that this project's Server and handlers are written
 * against (the served api 2.0.5 has serverBuilder(Context) and no getContext()). It takes the
 * place of the served AndServer class: the context is the running application's, and the builder
 * is the one of this project's Server.
 */
public class AndServer {

    private static Context sContext;

    /** The application context, looked up once from the running ActivityThread. */
    public static synchronized Context getContext() {
        if (sContext == null) {
            try {
                sContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No running application", e);
            }
        }
        return sContext;
    }

    /** Creates a builder of the server that publishes the "default" group. */
    public static Server.Builder serverBuilder() {
        return Server.newBuilder();
    }
}
