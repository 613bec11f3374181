/*
 * Checks that a USB program package is imported as ordinary programs. The test lays out an
 * unpacked package with programs, resource and list/date folders and one record file. It runs the
 * import task's background step directly and reads the store back. Only the id, name and content
 * of the record are kept, and its type and priority are not.
 */
package cn.renleno.www.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LocalProgramManager;

/** A USB program package is imported: each record's id, name and content, stored as an ordinary program. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewReceiverTest {

    /**
     * The mount is a shared setting, so it is cleared for later tests.
     */
    @After
    public void tearDown() {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    @Test
    public void aRecordIsStoredAsAnOrdinaryProgram() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        // A nanoTime root keeps this import apart from files left by earlier runs.
        File root = new File(app.getExternalFilesDir(null), "usb-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(new File(root, "work").getPath());
        // The package sits apart from the work directory, so the import copies into the store.
        File pack = new File(root, "stick/pack-unzip2");
        new File(pack, "programs").mkdirs();
        new File(pack, "resource").mkdirs();
        new File(pack, "list/date").mkdirs();
        try (FileWriter out = new FileWriter(new File(pack, "list/date/a"))) {
            // The record says text and priority 1, and its content is JSON escaped inside a
            // string.
            out.write("{\"id\":11,\"name\":\"notice\",\"type\":\"text\",\"priority\":1,\"content\":\"{\\\"type\\\":\\\"container\\\"}\"}");
        }

        // Calling doInBackground directly runs the import on this thread, so the store can be read
        // right after.
        assertTrue(new PlayerViewReceiver().new CopyTask(app).doInBackground(pack));

        List<ProgramSendModel> stored = ((LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER)).getAllListWithoutReserved();
        assertEquals(1, stored.size());
        assertEquals("11", stored.get(0).getId());
        // The content string is stored as the program JSON, unescaped.
        assertEquals("{\"type\":\"container\"}", stored.get(0).getProgram().getJson());
        // The record's type text and priority 1 are not kept: the program is stored as normal with
        // priority 0.
        assertEquals("normal", stored.get(0).getType());
        assertEquals(0, stored.get(0).getPriority());
    }
}
