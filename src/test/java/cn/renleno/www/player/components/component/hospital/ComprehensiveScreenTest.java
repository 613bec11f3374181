/*
 * Plays a comprehensivescreen element through a ProgramPlayer and tests its calls grid and its
 * announcements. Two play helpers load a one-element JSON program with a rows value and optional
 * extra JSON, play it and drain the main looper. The tests then find the gvex_calls GridViewEx and
 * walk up its parents to the ComprehensiveScreenView or ComprehensiveScreen that holds it. The
 * announcement test puts its own listener on QueueCallUtilFactory under the screen's QUEUE_TAG and
 * sends a queuedata setdata action. It records the language of each finished announcement until
 * onAllDone, then removes the listener.
 */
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

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.ComprehensiveScreenView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.widget.view.GridViewEx;
import cn.renleno.www.serialization.GSONHelper;

/**
 * A comprehensive screen inflates its calls grid, the live GridViewEx, and shows it when played,
 * and announces a call as often as its items give for each language.
 */
@RunWith(RobolectricTestRunner.class)
public class ComprehensiveScreenTest {

    private ProgramPlayer play(String rows) {
        // No extra JSON, so the element carries only its geometry and rows.
        return play(rows, "");
    }

    /**
     * extraData is pasted in right after the rows value, so it must begin with a comma, as the
     * announcement test's does.
     */
    private ProgramPlayer play(String rows, String extraData) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"comprehensivescreen\",\"id\":\"c1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"rows\":\"" + rows + "\"" + extraData + "}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /**
     * The CallContent and its DataModel carry the same content text, and the model's key is what
     * the grid test reads back.
     */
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
        // The message prints the view found, so a null or a wrong type shows up in the failure.
        assertTrue(String.valueOf(grid), grid instanceof GridViewEx);
        assertTrue(grid.isShown());
        player.stop();
    }

    @Test
    public void anEmptyCallForAKeyNotShownLeavesTheShownCall() {
        ProgramPlayer player = play("1");
        GridViewEx grid = player.findViewById(R.id.gvex_calls);
        View view = grid;
        // Climbs the view's parents until it reaches the screen view that owns the grid.
        while (!(view instanceof ComprehensiveScreenView))
            view = (View) view.getParent();
        ComprehensiveScreenView screen = (ComprehensiveScreenView) view;

        // With one row, A's call fills the only slot, and B's empty call that follows must not
        // replace it.
        screen.onBefore(call("A", "请 3号 到 1诊室"), true);
        screen.onBefore(call("B", ""), true);
        shadowOf(Looper.getMainLooper()).idle();

        // Item 0 of the grid's adapter must still be A's model.
        assertEquals("A", ((ComprehensiveScreenView.DataModel) grid.getAdapter().getItem(0)).getKey());
        player.stop();
    }

    @Test
    public void aCallIsAnnouncedInEachConfiguredLanguageItsNumberOfTimes() throws InterruptedException {
        // Language 1 twice and language 2 once, so three announcements are expected in that order,
        // then the done marker.
        ProgramPlayer player = play("1", ",\"item\":[{\"language\":\"1\",\"times\":\"2\"},{\"language\":\"2\",\"times\":\"1\"}]");
        View view = player.findViewById(R.id.gvex_calls);
        while (!(view instanceof ComprehensiveScreen))
            view = (View) view.getParent();
        ComprehensiveScreen screen = (ComprehensiveScreen) view;
        // The factory is initialised with the player's context before any listener is set on it.
        QueueCallUtilFactory.getInstance().init(player.getContext());
        // Stands in for the screen's own listener and speaks nothing, so only the languages count.
        List<String> announced = new CopyOnWriteArrayList<>();
        QueueCallUtilFactory.getInstance().setOnQueueListener(screen.QUEUE_TAG, new OnQueueListener<CallContent<ComprehensiveScreenView.DataModel>>() {
            public String tranString(CallContent<ComprehensiveScreenView.DataModel> call) {
                return "";
            }

            public void onBefore(CallContent<ComprehensiveScreenView.DataModel> call, boolean isCall) {
            }

            public void onAfter(CallData<CallContent<ComprehensiveScreenView.DataModel>> call, CallData<CallContent<ComprehensiveScreenView.DataModel>> next) {
                // Called as each announcement finishes, so the list gets one entry for every time
                // a language is spoken.
                announced.add(call.language);
            }

            public void onAllDone() {
                announced.add("all done");
            }
        });
        ActionData action = new ActionData();
        action.set("action", "setdata");
        action.set("type", "queuedata");
        // The content field is itself a JSON string, so the inner object is serialised first and
        // embedded as a quoted string.
        action.setQueuedatamodel(GSONHelper.getInstance().fromJson("{\"type\":1,\"subType\":1,\"content\":"
                + GSONHelper.getInstance().toJson("{\"CallContent\":\"请A001号到1诊室\"}") + "}", QueueDataModel.class));

        // The screen must accept the action.
        assertTrue(screen.doAction(action));
        // Polls for at most 10 s of wall-clock time. Each round sleeps for real, so work on other
        // threads can advance, then runs 20 ms of main-looper time so the callbacks that work
        // posted get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!announced.contains("all done") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Removed before the assertion, so a failing check does not leave this listener on the
        // factory.
        QueueCallUtilFactory.getInstance().removeOnQueueListener(screen.QUEUE_TAG);
        // Language 1 twice, language 2 once, then the done marker, in exactly this order.
        assertEquals(List.of("1", "1", "2", "all done"), announced);
        player.stop();
    }
}
