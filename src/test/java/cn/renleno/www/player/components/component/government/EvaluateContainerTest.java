/*
 * Plays an evaluatecontainer element through a ProgramPlayer and presses its evaluation button
 * twice through onEvaluateButtonClick, expecting each press to show a dialog of its own. The
 * player is kept in a field so the @After method can reset it and drain the main looper after
 * every test, including a failed one. Dialogs are read from Robolectric's ShadowDialog record of
 * the latest dialog shown.
 */
package cn.renleno.www.player.components.component.government;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;

/**
 * The evaluation container (element evaluatecontainer) as PlayerActivity plays it: each press of
 * an evaluation button opens its dialog, the second one too.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateContainerTest {

    private ProgramPlayer player;

    @After
    public void releasePlayer() {
        // Null when the test failed before it built the player, so there is nothing to reset.
        if (player != null) {
            player.reset();
            // Runs what reset posted, so nothing from this player is left pending on the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSecondEvaluationOpensItsDialogToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.setFragmentManager(activity.getFragmentManager());
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"evaluatecontainer\",\"id\":\"e1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"800\",\"height\":\"600\"}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        // Looks the element up by the id given in the JSON, and its view must be the
        // EvaluateContainer.
        Element element = player.getElement().findElementById("e1");
        EvaluateContainer container = (EvaluateContainer) element.getView();
        container.onEvaluateButtonClick(element);
        // Robolectric keeps the most recently shown dialog, which is the one this press opened.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue("first dialog shown", first.isShowing());

        container.onEvaluateButtonClick(element);
        Dialog second = ShadowDialog.getLatestDialog();
        // Rules out the first dialog being reported again, so the second press must really have
        // opened a new one.
        assertNotSame(first, second);
        assertTrue("second dialog shown", second.isShowing());
    }
}
