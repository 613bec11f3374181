/*
 * Drives ProgramPlayer through whole programs under Robolectric: each test loads JSON, plays it,
 * runs the main looper and reads the views that were built. One test goes through the
 * stored-program path, where PlayerHolder's own thread calls a proxy window that posts the load to
 * the main thread. The others use newPlayer and call loadData directly. They cover queue data
 * without a message type, an insert countdown from fractional lens, a time sequence restarted on
 * its first page, and closeEvaluate. The tests that write pictures point the configuration mount
 * at a fresh folder, and tearDown resets the mount so it does not carry into other tests.
 */
package cn.renleno.www.player.components.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.base.PictureSurfaceEx;
import cn.renleno.www.player.components.component.base.Text;
import cn.renleno.www.player.components.component.government.EvaluateContainer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.FindResource;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerHolder;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.serialization.GSONHelper;

/**
 * A program stored under <work>/list is picked by the PlayerHolder's task thread and handed to the
 * window, which loads it into a ProgramPlayer the way PlayerActivity does (layout size, reset,
 * loadData, play); its text and its picture then stand on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramPlayerTest {

    /**
     * The design size is 1920x1080, with a 200-high text strip above an 880-high picture. The
     * picture's src is resolved under the mount's resource folder, where the test writes the file.
     */
    private static final String PROGRAM = "{\"type\":\"container\",\"layout\":\"absolute\",\"id\":\"root\","
            + "\"width\":\"1920\",\"height\":\"1080\",\"element\":["
            + "{\"type\":\"text\",\"id\":\"txt1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"200\","
            + "\"item\":[{\"id\":\"txt1-0\",\"content\":\"Hello from the test\",\"font\":\"Arial\",\"fontsize\":\"60\","
            + "\"fontColor\":\"#FFFFFF\",\"backcolor\":\"#000000\",\"horizontalposition\":\"center\","
            + "\"verticalposition\":\"center\",\"len\":\"10\"}]},"
            + "{\"type\":\"picture\",\"id\":\"pic1\",\"left\":\"0\",\"top\":\"200\",\"width\":\"1920\",\"height\":\"880\","
            + "\"item\":[{\"id\":\"pic1-0\",\"src\":\"/image/test.png\",\"len\":\"10\"}]}]}";

    @After
    public void tearDown() {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    @Test
    public void aStoredProgramIsPlayedWithItsTextAndPictureOnScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        // nanoTime gives each run a new folder, so no program or file left by an earlier run is
        // picked up.
        File work = new File(app.getExternalFilesDir(null), "play-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        // resource/ joined with the item's src /image/test.png gives this path, so the picture
        // item finds its file.
        File png = new File(work, "resource/image/test.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 bitmap is enough, because only a real PNG file at that path is needed.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER))
                .add(ProgramSendModel.toProgramSendModelByUsb("1", "demo", PROGRAM));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout mainView = new FrameLayout(activity);
        ProgramPlayer player = new ProgramPlayer(activity);
        mainView.addView(player);
        activity.setContentView(mainView);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        // Set before any program arrives, so picture sources can be resolved when the program
        // loads.
        player.setFindResource(new FindResource());

        Handler main = new Handler(Looper.getMainLooper());
        AtomicInteger loaded = new AtomicInteger();
        List<String> names = new ArrayList<>();
        // A dynamic proxy implements the window interface. Only setProgram is acted on: it takes
        // the ElementData from the first argument and the program name from the fifth.
        IPlayerWindow window = (IPlayerWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPlayerWindow.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setProgram")) {
                        ElementData data = (ElementData) args[0];
                        names.add((String) args[4]);
                        // setProgram arrives on the holder's task thread, so the view work is
                        // posted to the main looper.
                        main.post(() -> {
                            player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
                            player.reset();
                            player.loadData(data);
                            player.play();
                            // Counted last, so a nonzero count means play has already returned.
                            loaded.incrementAndGet();
                        });
                    }
                    // Boolean methods get false because null cannot be unboxed to a primitive;
                    // every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        PlayerHolder holder = new PlayerHolder(window);
        holder.start();
        // Each turn sleeps 20 ms of real time for the task thread, then idles the main looper to
        // run a posted load. The wait is capped at 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (loaded.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The holder is stopped and the looper idled once more before the asserts, so anything
        // posted in the meantime has run; exactly one load is expected.
        holder.stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.get());
        assertEquals("demo", names.get(0));
        Text text = null;
        PictureSurfaceEx picture = null;
        for (int i = 0; i < player.getChildCount(); i++) {
            View child = player.getChildAt(i);
            if (child instanceof Text) text = (Text) child;
            if (child instanceof PictureSurfaceEx) picture = (PictureSurfaceEx) child;
        }
        // Text: design 1920x200 at 0,0 scaled to the 960x540 player.
        assertEquals(View.VISIBLE, text.getVisibility());
        TextView shown = (TextView) text.getChildAt(0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Hello from the test", shown.getText().toString());
        // Worked numbers: the player is 960/1920 = 0.5 of the design width and 540/1080 = 0.5 of
        // the design height, so 1920x200 becomes 960x100.
        assertEquals(960, text.getLayoutParams().width);
        assertEquals(100, text.getLayoutParams().height);
        // Picture: its file exists under <work>/resource, so the item stays and the gallery shows.
        assertEquals(View.VISIBLE, picture.getVisibility());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) picture.getLayoutParams();
        // At the same 0.5 scale, the design top of 200 becomes 100 and the height of 880 becomes
        // 440.
        assertEquals(100, at.topMargin);
        assertEquals(440, at.height);
        assertEquals(1, picture.getElement().getElementData().getItems().size());
        View gallery = ((FrameLayout) picture.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, gallery.getVisibility());
    }

    /** Queue data whose content has no message type, for a program with a ward-call page. */
    @Test
    public void queueDataWithoutAMessageTypeIsHandedOutWithoutACrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgramPlayer player = newPlayer(activity);
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"container\",\"layout\":\"absolute\",\"id\":\"ward\",\"name\":\"病房呼叫\",\"left\":\"0\","
                + "\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\",\"element\":[]}]}");
        player.play();
        // The content is the string {}, a JSON object with no msgType. The test has no assert, so
        // it passes as long as changeData and the idle below throw nothing.
        player.changeData(GSONHelper.getInstance().fromJson("{\"content\":\"{}\"}", QueueDataModel.class));
        shadowOf(Looper.getMainLooper()).idle();
        player.stop();
    }

    /** An item's len with a fraction, which a picture plays, counts in the insert countdown. */
    @Test
    public void aPictureLenWithAFractionCountsInTheInsertCountdown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each run gets a fresh mount folder, as in the first test, and tearDown resets the mount
        // afterwards.
        File work = new File(activity.getExternalFilesDir(null), "insert-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        File png = new File(work, "resource/image/test.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProgramPlayer player = newPlayer(activity);
        player.setFindResource(new FindResource());
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"picture\",\"id\":\"pic1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\","
                + "\"height\":\"1080\",\"item\":[{\"id\":\"pic1-0\",\"src\":\"/image/test.png\",\"len\":\"2.5\"},"
                + "{\"id\":\"pic1-1\",\"src\":\"/image/test.png\",\"len\":\"3\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        // Worked number: the two lens of 2.5 s and 3 s add up to 5.5 s, which the countdown holds
        // as 5500 ms, so the fraction is not dropped.
        assertEquals(5500, player.getInsertCountdown());
        player.stop();
    }

    /** The server's stop then play while a time sequence shows its first page; that page ends. */
    @Test
    public void aTimeSequenceStoppedOnItsFirstPageMovesOnWhenThePageEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgramPlayer player = newPlayer(activity);
        String page = "{\"type\":\"container\",\"layout\":\"absolute\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"element\":[{\"type\":\"blank\",\"left\":\"0\",\"top\":\"0\",\"width\":\"100\",\"height\":\"100\"}]}";
        // Two identical pages, each with one blank element, so only their position in the sequence
        // tells them apart.
        player.loadData("{\"type\":\"container\",\"layout\":\"timesequence\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"element\":[" + page + "," + page + "]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        player.stop();
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        Element first = player.getElement().getChildren().get(0);
        // Completing the first page by hand, passing its data's id, takes the place of waiting for
        // its time to run out.
        first.onComplete(first.getElementData().get("id"), false);
        shadowOf(Looper.getMainLooper()).idle();

        // A layout on the second page shows that the sequence moved on after the restart.
        assertNotNull(player.getElement().getChildren().get(1).getLayoutEx());
        player.stop();
    }

    /** A teller logs out while the evaluation stands on screen; closeEvaluate takes it away. */
    @Test
    public void closeEvaluateHidesTheShownEvaluation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgramPlayer player = newPlayer(activity);
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"evaluatecontainer\",\"id\":\"ev\",\"left\":\"0\",\"top\":\"0\",\"width\":\"800\","
                + "\"height\":\"600\",\"item\":[],\"element\":[]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        EvaluateContainer evaluate = (EvaluateContainer) player.getElement().getChildren().get(0).getView();
        MessageEvent appraise = new MessageEvent();
        // An appraise action on the government-queue event is what brings the evaluation up on
        // screen.
        appraise.setEventId(MessageEvent.EVENT_GOVERNMENT_QUEUE);
        appraise.set("action", MessageEvent.GOVERNMENTQUEUE_APPRAISE);
        evaluate.onMessageEvent(appraise);
        assertEquals(View.VISIBLE, evaluate.getVisibility());

        // The effect of closeEvaluate is read only after the looper idles, so any work it posts
        // has run.
        player.closeEvaluate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, evaluate.getVisibility());
        // reset clears the loaded program once the check is done.
        player.reset();
    }

    /** A player laid out in the activity, as the home screen holds it. */
    private static ProgramPlayer newPlayer(Activity activity) {
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // The app context is set on ApplicationStateManager before the player is built. A 960x540
        // player against the 1920x1080 design gives the 0.5 scale that the layout asserts rely on.
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        return player;
    }
}
