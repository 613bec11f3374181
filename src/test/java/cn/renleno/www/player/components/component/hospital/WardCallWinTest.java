/*
 * Builds a ProgramPlayer holding one ward call window, with extra element fields spliced in by
 * each test. It then checks which style view the window picks and how that view shows calls. A
 * missing or unknown style falls back to WardCallWinViewB. Style A calls are added with addQueue
 * and read from the text view nested three levels down in the window's first child. The style A
 * tests set a code on the shared ConfigurationManager and reset it in finally, because that
 * manager outlives the test.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.WardCallWinViewB;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

/** A ward call window with no style given shows its default style B, plays and stops. */
@RunWith(RobolectricTestRunner.class)
public class WardCallWinTest {

    @Test
    public void aWardCallWindowWithoutAStyleShowsStyleBAndStops() {
        WardCallWin win = show("\"rows\":\"2\",\"cols\":\"2\"");
        ProgramPlayer player = (ProgramPlayer) win.getParent();
        assertEquals(View.VISIBLE, win.getVisibility());
        assertTrue(win.getChildAt(0) instanceof WardCallWinViewB);
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The stop is seen only after the looper idles, and by then the style view must be GONE.
        assertEquals(View.GONE, win.getChildAt(0).getVisibility());
    }

    @Test
    public void aWardCallWindowWithAnUnknownStyleShowsStyleB() {
        WardCallWin win = show("\"style\":\"styleC\"");
        assertEquals(View.VISIBLE, win.getVisibility());
        assertTrue(win.getChildAt(0) instanceof WardCallWinViewB);
    }

    @Test
    public void aStyleACallWithoutBlinkingShowsItsText() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        WardCallWin win = show("\"style\":\"styleA\",\"twinklenum\":\"0\"");
        // The code is set only after the window is built, and it is reset in finally even if an
        // assertion fails.
        config.setCode("6-103");
        try {
            RtcCallModel call = bedCall("s1", "Bed 3");
            win.addQueue(call, true);
            // The call gets 1.5 s of looper time to reach the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            TextView text = (TextView) ((ViewGroup) ((ViewGroup) win.getChildAt(0)).getChildAt(0)).getChildAt(0);
            // The text is compared with the model's own getCallDesc, so the test does not depend
            // on how the description is built from the name and type.
            assertEquals(call.getCallDesc(), text.getText().toString());
        } finally {
            config.setCode("");
        }
    }

    @Test
    public void twoStyleACallsMadeAtTheSameTimeAreBothShown() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        WardCallWin win = show("\"style\":\"styleA\",\"twinklenum\":\"0\"");
        config.setCode("6-103");
        try {
            RtcCallModel first = bedCall("s1", "Bed 3");
            RtcCallModel second = bedCall("s2", "Bed 4");
            win.addQueue(first, true);
            win.addQueue(second, true);
            TextView text = (TextView) ((ViewGroup) ((ViewGroup) win.getChildAt(0)).getChildAt(0)).getChildAt(0);
            Set<String> shown = new HashSet<>();
            // Four samples 5 s apart cover 20 s of looper time, and the set keeps each distinct
            // text. Both descriptions must appear, which shows the second call, added at the same
            // moment, was not dropped.
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
                shown.add(text.getText().toString());
            }
            assertTrue(shown.contains(first.getCallDesc()));
            assertTrue(shown.contains(second.getCallDesc()));
        } finally {
            config.setCode("");
        }
    }

    /**
     * Call type 1 and the name are the only fields set; the PlayerInfo is left empty.
     */
    private static RtcCallModel bedCall(String id, String name) {
        RtcCallModel call = new RtcCallModel(id, new PlayerInfo());
        call.setCallType(1);
        call.setCallName(name);
        return call;
    }

    /**
     * data is a fragment of key/value pairs placed after the fixed fields and a comma, so it must
     * not begin with a comma of its own. Returns the first WardCallWin child, or null if there is
     * none.
     */
    private WardCallWin show(String data) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"wardcallwin\",\"id\":\"w1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + data + "}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof WardCallWin) return (WardCallWin) player.getChildAt(i);
        return null;
    }
}
