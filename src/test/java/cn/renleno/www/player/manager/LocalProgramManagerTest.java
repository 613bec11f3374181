/*
 * Checks how LocalProgramManager lays out and reads programs under list in its work directory.
 * Each test mounts a new directory named by System.nanoTime() and clears the store, so files from
 * earlier runs don't leak in. The tests add programs, then look at both the files written and the
 * lists read back. They cover dated, text and reserved programs, a stray file, the default
 * program, and the day an afternoon program is filed under.
 */
package cn.renleno.www.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.ManagerProvider;

/**
 * The local program store under <work>/list that the player task thread reads: dated and text
 * programs by their file names, reserved ones apart, and the default program.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProgramManagerTest {

    private LocalProgramManager store;
    private File work;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        // nanoTime makes the directory unique per test, and the store follows the mount set on the
        // next line.
        work = new File(app.getExternalFilesDir(null), "store-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        store = (LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
        // The store is a shared manager, so it is cleared after the mount changes.
        store.clear();
    }

    @After
    public void tearDown() {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
        store.clear();
    }

    @Test
    public void theTaskListReadsTextThenDatedProgramsAndLeavesReservedAndMisnamedFilesOut() throws Exception {
        // Dated and text programs are written under list/date; the reserved one goes under
        // list/name by its name.
        store.add(ProgramSendModel.toProgramSendModelByUsb("1", "dated", "{}"));
        ProgramSendModel text = ProgramSendModel.toProgramSendModelByUsb("2", "text", "{}");
        text.setType("text");
        store.add(text);
        ProgramSendModel reserved = ProgramSendModel.toProgramSendModelByUsb("3", "onDemand", "{}");
        reserved.setType("reserved");
        store.add(reserved);
        assertTrue(new File(work, "list/name/onDemand").exists());
        // A file whose name isn't a program record sits among the dated ones and must be skipped.
        assertTrue(new File(work, "list/date/stray").createNewFile());

        // Text comes before dated programs, and the reserved one is left out.
        assertEquals("[2, 1]", ids(store.getAllListWithoutReserved()).toString());
        // The same list with reserved programs added after the others; no default is set in this
        // test.
        assertEquals("[2, 1, 3]", ids(store.getAllListWithDefault()).toString());
    }

    @Test
    public void aDefaultProgramIsStoredAsIdZeroWithLowestPriorityAndAlwaysValid() {
        // There is no default before one is set.
        assertNull(store.getDefaultProgram());
        ProgramSendModel program = ProgramSendModel.toProgramSendModelByUsb("12", "home", "{\"type\":\"container\"}");
        program.setPriority(0);

        // Setting the first default returns null here.
        assertNull(store.setDefaultProgram(program));
        // The default is still found after clear(), and list/default still exists.
        store.clear();
        ProgramSendModel stored = store.getDefaultProgram();

        assertTrue(new File(work, "list/default").exists());
        // Whatever id and priority it was given, the stored default gets id 0 and priority -1, and
        // its time always counts as current.
        assertEquals("0", stored.getId());
        assertEquals(-1, stored.getPriority());
        assertEquals("{\"type\":\"container\"}", stored.getProgram().getJson());
        assertTrue(stored.isWithinNow());
        // The model passed in keeps id 12, so what comes back is a separate object.
        assertEquals("12", program.getId());
        // The list with defaults now holds just the default, id 0.
        assertEquals("[0]", ids(store.getAllListWithDefault()).toString());
    }

    @Test
    public void aProgramBeginningAfterNoonIsStoredUnderItsDayFromTheStartOfItsSpan() throws Exception {
        ProgramSendModel program = ProgramSendModel.toProgramSendModelByUsb("4", "afternoon", "{}");
        Calendar begin = Calendar.getInstance();
        begin.setTime(program.getBeginTime());
        // Moves the begin to 14:00 on the same day.
        begin.set(Calendar.HOUR_OF_DAY, 14);
        program.setBeginTime(begin.getTime());
        store.add(program);

        // The whole-day span starts at 00:00:00, not at noon.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(begin.getTime());
        // The file name starts at 00:00:00 of that day, for example 20240506000000 for a 14:00
        // start that day.
        assertEquals(day + "000000", new File(work, "list/date").list()[0].substring(0, 14));
    }

    /**
     * Turns programs into their ids, so order can be compared as a string like [2, 1].
     */
    private static List<String> ids(List<ProgramSendModel> list) {
        List<String> ids = new ArrayList<>();
        for (ProgramSendModel model : list) {
            ids.add(model.getId());
        }
        return ids;
    }
}
