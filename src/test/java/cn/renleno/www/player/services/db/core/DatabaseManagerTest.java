/*
 * Runs the start-up sync order against the shared database: an empty system-config batch first,
 * then a player-info batch on another table, then lookups by device id. The test passes only if
 * the empty batch leaves the database usable for the later calls.
 */
package cn.renleno.www.player.services.db.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.db.SystemConfigTable;

/** The shared database keeps answering the tables after a call that opened nothing closed it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void aSyncThatStoresNoConfigLeavesTheDatabaseToTheNextTable() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        // As the start's sync: the server's empty system config, then the terminals to call.
        SystemConfigTable.getInstance(app).inertOrUpdateSystemConfigListBatch(new ArrayList<>());
        PlayerInfoTable table = PlayerInfoTable.getInstance(app);
        // The two rows have distinct device ids, so each lookup below can be told apart by name.
        table.inertOrUpdatePlayerInfoListBatch(Arrays.asList(bed("bed-a", "Bed A-07"), bed("bed-b", "Bed B-08")));

        assertNotNull(table.selectByDeviceId("bed-a"));
        assertEquals("Bed B-08", table.selectByDeviceId("bed-b").getName());
    }

    /**
     * Only the device id and the name are filled, the two fields the lookups depend on.
     */
    private static PlayerInfo bed(String deviceId, String name) {
        PlayerInfo player = new PlayerInfo();
        player.setDeviceId(deviceId);
        player.setName(name);
        return player;
    }
}
