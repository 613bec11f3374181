/*
 * Checks that DataProvider.synchronizationInfo queues a SynchronizePlayerInfoAction as the first
 * entry in ActionManager's pools.
 */
package cn.renleno.www.player.global;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizePlayerInfoAction;

/** The settings' "同步信息" button: the player info sync is queued through the manager the provider makes. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void syncInfoQueuesThePlayerInfoSync() {
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(RuntimeEnvironment.getApplication());
        // release empties the shared pools first, so index 0 can only hold the action this call
        // queued.
        ActionManager.instance().release();
        DataProvider.getInstance().synchronizationInfo();
        assertTrue(ActionManager.instance().getActionPools().get(0).get() instanceof SynchronizePlayerInfoAction);
        // Released again so the queued action does not remain for other tests.
        ActionManager.instance().release();
    }
}
