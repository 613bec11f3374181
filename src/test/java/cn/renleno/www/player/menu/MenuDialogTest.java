/*
 * Checks that MenuDialog still closes on its timer once its host activity has been paused, stopped
 * and has saved its state. A plain activity hosts the dialog, and PlayerActivity is only built so
 * the dialog can be created. The dismiss delay is set to 1000, and the main looper is run for two
 * seconds after the host goes to the background.
 */
package cn.renleno.www.player.menu;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;

/** The player menu closes itself after its delay, also when the app went to the background. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    @Test
    public void theMenuClosesAfterItsDelayInTheBackground() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMenuDelayDismissTime(1000);
        // get() without setup() builds the activity but runs none of its lifecycle.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).get();
        MenuDialog menu = MenuDialog.newInstance(player);
        menu.show(activity.getFragmentManager(), "menu");
        // Lets the show transaction run, so the menu is added before the host goes to the
        // background.
        shadowOf(Looper.getMainLooper()).idle();

        // After saveInstanceState, a fragment commit that doesn't allow state loss throws, so the
        // menu has to close from this state.
        host.pause().stop().saveInstanceState(new Bundle());
        // Two seconds of simulated time is past the 1000 delay set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(menu.isAdded());
    }
}
