/*
 * Plays a one-button program inside a Robolectric activity, taps the button and checks that a
 * DoorCodDialog opens with its R.id.ll panel as wide as the display and its OK button visible. The
 * main looper is idled before the tap and again after it, so the click's posted work has run
 * before the dialog is read from ShadowDialog.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.widget.dialog.DoorCodDialog;

/** A button bound to wm_doorcode opens the door keypad, laid out as a full-width panel. */
@RunWith(RobolectricTestRunner.class)
public class DoorCodeButtonTest {

    @Test
    public void theDoorCodeButtonOpensTheKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // The button's actionDataStr is itself JSON text held inside a JSON string, hence the
        // doubly escaped quotes; its actionType wm_doorcode is what this test expects to open the
        // keypad.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"buttonevent\",\"id\":\"b1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"200\",\"height\":\"100\","
                + "\"actionDataStr\":\"{\\\"actionType\\\":\\\"wm_doorcode\\\"}\"}]}");
        player.play();
        // The button drops taps within 500 ms of the last one, counted from 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Finds the first ButtonEvent under the player, then the first Button inside it; a null
        // from either lookup ends the test with a NullPointerException rather than an assertion
        // failure.
        find(find(player, ButtonEvent.class), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recently shown dialog, so it is read straight after the
        // click has been idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog itself is the failure message, so a failure names whatever dialog, or null,
        // was shown instead.
        assertTrue(String.valueOf(dialog), dialog instanceof DoorCodDialog);
        assertTrue(dialog.isShowing());
        View panel = dialog.findViewById(R.id.ll);
        // Compared with the display width, not the player's 960 pixels, so the panel must span the
        // whole screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, panel.getWidth());
        assertTrue(dialog.findViewById(R.id.button_ok).isShown());
        // Dismisses the dialog and resets the player so nothing this test showed outlives it.
        dialog.dismiss();
        player.reset();
    }

    /**
     * Depth-first pre-order search: returns v itself when it matches, otherwise the first match
     * among its children in index order, or null when nothing in the subtree matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
