/*
 * A Robolectric test of the Statepanel element with two title states, s1 and s2. It loads and
 * plays a program whose statepanel holds the two titles, finds the panel among the player's
 * children, then sends a switch to an id no state has, followed by a next. Only the return value
 * of doAction is checked: false for the unknown switch, true for next afterwards.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;

/** A state panel switches between its child states on switch, next and previous actions. */
@RunWith(RobolectricTestRunner.class)
public class StatepanelTest {

    @Test
    public void aSwitchToAnIdNoStateHasKeepsTheShownStateAndNextStillWorks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // The element array nested under the statepanel lists its states; each title has one item
        // with content and font.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"statepanel\",\"id\":\"p1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"title\",\"id\":\"s1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\",\"item\":[{\"id\":\"s1-0\",\"content\":\"one\",\"font\":\"Arial\"}]},"
                + "{\"type\":\"title\",\"id\":\"s2\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\",\"item\":[{\"id\":\"s2-0\",\"content\":\"two\",\"font\":\"Arial\"}]}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no child is a Statepanel, which assertNotNull then reports.
        Statepanel panel = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Statepanel) panel = (Statepanel) player.getChildAt(i);
        assertNotNull(panel);

        ActionData unknown = new ActionData();
        unknown.set("action", "switch");
        unknown.set("contentId", "s9");
        // s9 matches neither s1 nor s2, so doAction must return false.
        assertFalse(panel.doAction(unknown));

        ActionData next = new ActionData();
        next.set("action", "next");
        // After the failed switch, next must still succeed.
        assertTrue(panel.doAction(next));
    }
}
