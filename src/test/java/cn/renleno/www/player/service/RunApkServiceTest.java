/*
 * Checks that RunApkService shows its floating button once the window manager stops refusing it. A
 * WindowManager proxy throws BadTokenException on the first addView and forwards every other call,
 * and every later addView, to Robolectric's own window manager. The service is created from one
 * intent holding a package name and a 200 by 100 window at 10,10. It then gets two start commands
 * with the proxy's switch flipped between them, so the view list ends up holding only what the
 * second command added.
 */
package cn.renleno.www.player.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The floating launch buttons the run-apk command puts over other apps. */
@RunWith(RobolectricTestRunner.class)
public class RunApkServiceTest {

    /** The overlay is refused once (no overlay permission yet); the same command then shows the button. */
    @Test
    public void aButtonTheWindowManagerRefusedAppearsOnTheNextCommand() {
        Application app = RuntimeEnvironment.getApplication();
        WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Starts true so the first command's addView throws before the view is recorded; the test
        // clears it between the two commands.
        AtomicBoolean refuse = new AtomicBoolean(true);
        // Holds only views the proxy let through, because a refused call throws before reaching
        // the add.
        List<View> added = new ArrayList<>();
        // A dynamic proxy over the WindowManager interface: addView gets the refusal check, and
        // every method, addView included once allowed, is then run on the real manager.
        WindowManager windowManager = (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        if (refuse.get()) {
                            throw new WindowManager.BadTokenException("permission denied for window type 2003");
                        }
                        added.add((View) args[0]);
                    }
                    try {
                        // The result of the real manager's method is returned as is, so the
                        // service sees the same values it would without the proxy.
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper so the service gets the real manager's
                        // own exception type, not InvocationTargetException.
                        throw e.getCause();
                    }
                });
        // From here on, WINDOW_SERVICE lookups through the application return the proxy rather
        // than the real manager.
        shadowOf(app).setSystemService(Context.WINDOW_SERVICE, windowManager);
        Intent intent = new Intent(app, RunApkService.class);
        intent.putExtra("packageName", "com.example.reader");
        intent.putExtra("x", 10);
        intent.putExtra("y", 10);
        intent.putExtra("width", 200);
        intent.putExtra("height", 100);
        // Only create runs here; the intent handed to buildService is reused by both startCommand
        // calls below.
        ServiceController<RunApkService> controller = Robolectric.buildService(RunApkService.class, intent).create();

        controller.startCommand(0, 1);
        refuse.set(false);
        // Same intent, next start id: this is the command that should now reach addView.
        controller.startCommand(0, 2);

        // One view: the refused first attempt recorded nothing and the second added its button.
        assertEquals(1, added.size());
        controller.destroy();
    }
}
