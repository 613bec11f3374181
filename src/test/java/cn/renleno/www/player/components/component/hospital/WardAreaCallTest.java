/*
 * Puts one ward call element in style B into a ProgramPlayer and sends it queue notices directly
 * through doAction. The test sends a clear-all notice and then a call, back to back. It then runs
 * the main looper and checks that the element's first child view holds exactly one queued entry
 * and is visible.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.WardAreaCallBaseView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.serialization.GSONHelper;

/** A ward area call shows the calls it is sent. */
@RunWith(RobolectricTestRunner.class)
public class WardAreaCallTest {

    @Test
    public void aCallRightAfterAClearAllIsShown() {
        WardAreaCall call = show();
        // Both notices are sent before the looper runs, so any work the clear posts has not yet
        // run when the call arrives.
        call.doAction(notice("{\"msgType\":\"2\"}"));
        // The second notice carries a device number and description, and it is the one expected to
        // stay in the queue.
        call.doAction(notice("{\"msgType\":\"1\",\"deviceNo\":\"9\",\"deviceDes\":\"Bed 9\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        WardAreaCallBaseView view = (WardAreaCallBaseView) call.getChildAt(0);
        assertEquals(1, view.getDataQueue().size());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /**
     * Wraps a content string in the ActionData shape that doAction takes, with action setdata and
     * type queuedata.
     */
    private ActionData notice(String content) {
        ActionData action = new ActionData();
        action.set("action", "setdata");
        action.set("type", "queuedata");
        // The content goes through toJson, so it lands in the model as an escaped JSON string
        // value rather than a nested object. Type 6 and subType 1 are taken as given and stay the
        // same for every notice.
        action.setQueuedatamodel(GSONHelper.getInstance().fromJson("{\"type\":6,\"subType\":1,\"content\":"
                + GSONHelper.getInstance().toJson(content) + "}", QueueDataModel.class));
        return action;
    }

    /**
     * Returns the first WardAreaCall among the player's children, or null when the program built
     * none.
     */
    private WardAreaCall show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"wardinpatientcall\",\"id\":\"a1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"style\":\"styleB\"}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof WardAreaCall) return (WardAreaCall) player.getChildAt(i);
        return null;
    }
}
