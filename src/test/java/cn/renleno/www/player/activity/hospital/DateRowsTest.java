/*
 * Opens the medical advice and the expense screens and taps their date fields as a real touch
 * would, through the window. After each tap the newest dialog must be a showing DateSelectDialog
 * with the expected title; it is then dismissed. The @Before step registers the content provider
 * and points the server at port 1 on this machine, where nothing answers.
 */
package cn.renleno.www.player.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;

/**
 * The medical advice and expense screens: the patient taps the date shown in a row and the date
 * picker opens (the row holds its date, so the tap lands on the row the code listens to).
 */
@RunWith(RobolectricTestRunner.class)
public class DateRowsTest {

    @Before
    public void serverHere() {
        // Runs before each test, so each screen finds the provider and a server address when it is
        // created.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        config.setWebPort(1);
    }

    @Test
    public void tappingTheMedicalAdviceDatesOpensTheirPickers() {
        Activity screen = Robolectric.buildActivity(MedicalAdviceActivity2.class).setup().get();
        tap(screen, R.id.tv_start_date);
        assertPickerTitled("请选择开始日期");
        tap(screen, R.id.tv_end_date);
        assertPickerTitled("请选择截止日期");
    }

    @Test
    public void tappingTheExpenseDateOpensThePicker() {
        Activity screen = Robolectric.buildActivity(ExpenseActivity2.class).setup().get();
        tap(screen, R.id.tv_date_select);
        assertPickerTitled("请选择日期");
    }

    /** A finger down and up on the middle of the view, through the window as a touch arrives. */
    private static void tap(Activity screen, int id) {
        // Runs the pending main looper work first, so the view has its size and position.
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.findViewById(id);
        assertTrue("the date is shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates: at (100, 40) with a size of 200 by 30 it
        // gives x = 200 and y = 55.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // Dispatching through the decor view lets hit-testing pick whichever view lies under the
        // point, so the test passes only if the listening view receives the touch.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms later at the same point, well under the long-press timeout, so it counts
        // as a click.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPickerTitled(String title) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("the date picker opens", picker != null && picker.isShowing());
        assertTrue(picker instanceof DateSelectDialog);
        // The title is read through the dialog's shadow and turned into a String, so a null title
        // fails against the expected text.
        assertEquals(title, String.valueOf(shadowOf(picker).getTitle()));
        // Dismissed so that a later check, if no new picker opens, finds this one no longer
        // showing and fails.
        picker.dismiss();
    }
}
