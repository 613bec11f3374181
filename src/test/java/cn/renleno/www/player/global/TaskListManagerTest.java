/*
 * Checks how TaskListManager picks the program to play from the programs added to it. The tests
 * wire TaskListManager to the shared LocalProgramManager reached through ManagerProvider. They
 * build most programs with the program() helper, then assert what getSuitableTask() and
 * getSuitableText() return as programs are added, removed or marked played. The configured device
 * code starts empty and is reset in tearDown, so only the TV test sees the code it sets.
 */
package cn.renleno.www.player.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.vo.program.AppProgramPublishListByCode01RespVO;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LocalProgramManager;

/**
 * Which queued program the player task thread plays: only programs within their time, then by
 * priority, order, newest send and largest id; text programs in their own queue; one default.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListManagerTest {

    /**
     * One day in milliseconds, used to shift begin, end and send times relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Taken once per test instance, so every program built in one test is timed against the same
     * instant.
     */
    private final long now = System.currentTimeMillis();
    private ConfigurationManager config;
    private LocalProgramManager store;
    private TaskListManager tasks;

    /**
     * The context, mount and store come from ManagerProvider's shared managers, so each test
     * points them at this run's application before building a fresh TaskListManager.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setMount(app.getExternalFilesDir(null).getPath());
        // An empty code is the non-TV case; the TV test sets its own code and tearDown clears it
        // again.
        config.setCode("");
        store = (LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
        tasks = new TaskListManager(store);
    }

    /**
     * Resetting code and mount keeps this test's settings out of later tests that use the same
     * shared ConfigurationManager.
     */
    @After
    public void tearDown() {
        config.setCode("");
        config.setMount("");
    }

    @Test
    public void thePlayedProgramIsTheHighestPriorityThenOrderThenNewestThenLargestId() {
        // Priority -1 marks the default program; with nothing else queued, it is what plays.
        ProgramSendModel fallback = program("0", -1, 0, now - DAY);
        tasks.addProgram(fallback);
        assertSame(fallback, tasks.getSuitableTask());

        ProgramSendModel five = program("5", 2, 0, now - DAY);
        ProgramSendModel seven = program("7", 2, 0, now - DAY);
        tasks.addProgram(five);
        tasks.addProgram(seven);
        // Five and seven tie on priority, order and send time, so the larger id, 7, wins.
        assertSame(seven, tasks.getSuitableTask());

        // Sent a second ago instead of a day ago, id 3 beats id 7, so a newer send outranks a
        // larger id.
        ProgramSendModel newer = program("3", 2, 0, now - 1000);
        tasks.addProgram(newer);
        assertSame(newer, tasks.getSuitableTask());

        // Order 1 against 0 wins even though this program was sent a day earlier, so order ranks
        // above send time.
        ProgramSendModel ordered = program("2", 2, 1, now - DAY);
        tasks.addProgram(ordered);
        assertSame(ordered, tasks.getSuitableTask());

        // Priority 5 beats everything at priority 2, whatever the order or send time.
        ProgramSendModel reserved = program("1", 5, 0, now - DAY);
        tasks.addProgram(reserved);
        assertSame(reserved, tasks.getSuitableTask());
    }

    @Test
    public void programsOutsideTheirTimeAndTextProgramsAreNotPlayedAsTheProgram() {
        // An empty queue yields null rather than a program.
        assertNull(tasks.getSuitableTask());

        ProgramSendModel fallback = program("0", -1, 0, now - DAY);
        tasks.addProgram(fallback);
        // A second default is not queued.
        tasks.addProgram(program("9", -1, 0, now - DAY));
        // The second priority -1 program is refused, so only the first default stays queued.
        assertEquals(1, tasks.taskList.size());

        // Priority 3 would outrank the default, but this program begins tomorrow.
        ProgramSendModel later = program("4", 3, 0, now - DAY);
        later.setBeginTime(new Date(now + DAY));
        ProgramSendModel over = program("6", 3, 0, now - DAY);
        // This one ran from two days ago to yesterday, so its time is over.
        over.setBeginTime(new Date(now - 2 * DAY));
        over.setEndTime(new Date(now - DAY));
        ProgramSendModel text = program("8", 3, 0, now - DAY);
        // A text program goes to the text queue and never competes for the program slot.
        text.setType("text");
        tasks.addProgram(later);
        tasks.addProgram(over);
        tasks.addProgram(text);

        // Neither out-of-time program is chosen, so the default still plays.
        assertSame(fallback, tasks.getSuitableTask());
        assertSame(text, tasks.getSuitableText());
        assertTrue(tasks.textList.contains(text));
        assertFalse(tasks.taskList.contains(text));
    }

    @Test
    public void aProgramWithoutATypeIsPlayedAsTheProgram() {
        ProgramSendModel untyped = program("5", 2, 0, now - DAY);
        // A null type is treated like a normal program, not like text.
        untyped.setType(null);
        tasks.addProgram(untyped);
        assertSame(untyped, tasks.getSuitableTask());
    }

    @Test
    public void onATvAnInsertWithoutCountdownIsDroppedAndOnePlayedTodayIsSkipped() throws Exception {
        // Puts the configuration in the TV mode this test exercises.
        config.setCode("6-109");
        ProgramSendModel normal = ProgramSendModel.toProgramSendModelByUsb("1", "normal", "{\"type\":\"container\"}");
        ProgramSendModel insert = ProgramSendModel.toProgramSendModelByUsb("2", "insert", "{\"type\":\"container\"}");
        insert.setPriority(1);
        ProgramSendModel countdown = ProgramSendModel.toProgramSendModelByUsb("3", "countdown",
                "{\"type\":\"container\",\"element\":[{\"type\":\"tvcountdowninsertion\"}]}");
        countdown.setPriority(1);
        store.add(insert);
        // Finds the insert's stored file under list/date by its name ending in its id, 2; taking
        // [0] expects exactly one such file.
        File insertFile = new File(store.getWorkDirectory() + "/list/date").listFiles((dir, name) -> name.endsWith("-2"))[0];
        tasks.addProgram(normal);
        tasks.addProgram(insert);

        // The insert comes first, but without a countdown it is dropped and the normal program plays.
        assertSame(normal, tasks.getSuitableTask());
        // With the normal program gone, the insert is the only candidate left, and it is not
        // returned.
        tasks.removeProgram(normal);
        assertNull(tasks.getSuitableTask());
        assertFalse(tasks.taskList.contains(insert));
        // Dropping the insert also deletes its stored file, not just its queue entry.
        assertFalse(insertFile.exists());

        tasks.addProgram(countdown);
        assertSame(countdown, tasks.getSuitableTask());
        // Marking id 3 as played removes it, so the queue ends up empty and nothing plays.
        tasks.addAlreadyPlayTask("3");
        assertNull(tasks.getSuitableTask());
        assertTrue(tasks.taskList.isEmpty());
    }

    /**
     * Builds a program through the server response type, so it takes the same conversion path as
     * downloaded programs.
     */
    private ProgramSendModel program(String id, int priority, int order, long sent) {
        AppProgramPublishListByCode01RespVO vo = new AppProgramPublishListByCode01RespVO();
        vo.setProgramPublishId(Long.valueOf(id));
        vo.setCreateTime(sent);
        // Every helper program spans from a day before now up to now; tests that need other times
        // overwrite them afterwards.
        vo.setBeginTime(now - DAY);
        vo.setEndTime(now);
        ProgramSendModel model = ProgramSendModel.toProgramSendModel(vo);
        model.setPriority(priority);
        model.setOrder(order);
        return model;
    }
}
