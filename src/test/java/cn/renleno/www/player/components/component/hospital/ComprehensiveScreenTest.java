package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.ComprehensiveScreenView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.widget.view.GridViewEx;

/** A comprehensive screen inflates its calls grid, the live GridViewEx, and shows it when played. */
@RunWith(RobolectricTestRunner.class)
public class ComprehensiveScreenTest {

    private ProgramPlayer play(String rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"comprehensivescreen\",\"id\":\"c1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"rows\":\"" + rows + "\"}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static CallContent<ComprehensiveScreenView.DataModel> call(String key, String content) {
        ComprehensiveScreenView.DataModel model = new ComprehensiveScreenView.DataModel();
        model.setKey(key);
        model.setContent(content);
        CallContent<ComprehensiveScreenView.DataModel> call = new CallContent<>();
        call.setContent(content);
        call.setObj(model);
        return call;
    }

    @Test
    public void aComprehensiveScreenShowsItsCallsGrid() {
        ProgramPlayer player = play("3");

        View grid = player.findViewById(R.id.gvex_calls);
        assertTrue(String.valueOf(grid), grid instanceof GridViewEx);
        assertTrue(grid.isShown());
        player.stop();
    }

    @Test
    public void anEmptyCallForAKeyNotShownLeavesTheShownCall() {
        ProgramPlayer player = play("1");
        GridViewEx grid = player.findViewById(R.id.gvex_calls);
        View view = grid;
        while (!(view instanceof ComprehensiveScreenView))
            view = (View) view.getParent();
        ComprehensiveScreenView screen = (ComprehensiveScreenView) view;

        screen.onBefore(call("A", "请 3号 到 1诊室"), true);
        screen.onBefore(call("B", ""), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("A", ((ComprehensiveScreenView.DataModel) grid.getAdapter().getItem(0)).getKey());
        player.stop();
    }
}
