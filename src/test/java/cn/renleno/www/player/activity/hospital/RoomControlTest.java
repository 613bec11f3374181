package cn.renleno.www.player.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

/**
 * Room control: one tab's page is shown at a time, also after the screen is built anew (a turn of
 * the screen), when the system brings back the pages it had.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomControlTest {

    @Test
    public void oneTabShowsAfterTheScreenIsBuiltAnew() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        config.setWebPort(1);
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ActivityController<RoomControlActivity> screen = Robolectric.buildActivity(RoomControlActivity.class).setup();
        screen.get().findViewById(R.id.lighting_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate runs the save-state, destroy and rebuild cycle on the same controller, so
        // screen.get() afterwards returns the new instance.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup pages = screen.get().findViewById(R.id.framelayout);
        // Counts visible children: none and two or more both fail the equality check.
        int shown = 0;
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE)
                shown++;
        assertEquals("pages shown", 1, shown);
    }
}
