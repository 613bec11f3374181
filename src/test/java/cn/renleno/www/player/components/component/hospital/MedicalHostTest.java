package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.fragment.BedFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.RoomFragment;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;

/**
 * The medical host (element yhdjys) as PlayerActivity plays it: its tab bar opens the first tab
 * and a tap switches tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalHostTest {

    private Activity activity;
    private ProgramPlayer player;

    private void playHost(String extraData) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(1)).setContext(activity.getApplication());
        player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.setFragmentManager(activity.getFragmentManager());
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"yhdjys\",\"id\":\"h1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\""
                + extraData + "}]}");
        player.play();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(Class<? extends Fragment> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown())
                return f;
        }
        return null;
    }

    /** Taps a view of the host (f null) or of one of its tab fragments. */
    private void tap(Fragment f, int id) {
        (f == null ? player : f.getView()).findViewById(id).performClick();
        idle();
    }

    @After
    public void releaseHost() {
        // The tab fragments are shared single instances: removing them lets the next test build
        // its own.
        if (player != null) {
            player.reset();
            idle();
        }
    }

    @Test
    public void theFirstTabOpensAndATapSwitchesTabs() {
        playHost("");
        assertTrue("床位管理 shown first", shown(BedFragment.class) != null);

        tap(null, R.id.bt_room);
        assertTrue("房间管理 shown", shown(RoomFragment.class) != null);
        assertTrue("床位管理 hidden", shown(BedFragment.class) == null);
    }
}
