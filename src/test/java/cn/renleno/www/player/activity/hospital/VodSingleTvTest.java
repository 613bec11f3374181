/*
 * Robolectric tests of the video-on-demand list screens in single-TV mode. setUp gives the
 * application manager the Robolectric application as its context and switches the configuration to
 * single-version. It then writes a playlist XML under external storage before each test builds a
 * screen. After building and after each click or key, the tests idle the main looper so posted
 * work has run before adapters and focus are checked.
 */
package cn.renleno.www.player.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;

/**
 * Video on demand on a single TV (no server): the categories and films come from
 * TVSingleVersion/TVSingle.xml on the storage. The setting is read once per process, so these
 * cases stay in a class of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class VodSingleTvTest {

    @Before
    public void setUp() throws Exception {
        // The managers get the Robolectric application as context before any screen is built.
        Application app = RuntimeEnvironment.getApplication();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setSingleVersion(true);
        File folder = new File(Environment.getExternalStorageDirectory(), "TVSingleVersion");
        folder.mkdirs();
        // Two categories: 内科 with one film, then 外科 with two (换药, then 包扎). The counts 1 and 2 are
        // what the first test tells apart when it switches category.
        Files.write(new File(folder, "TVSingle.xml").toPath(), ("<TVSingle><Vods>"
                + "<VodCategory name=\"内科\"><vod name=\"洗手\" videoName=\"a.mp4\"/></VodCategory>"
                + "<VodCategory name=\"外科\"><vod name=\"换药\" videoName=\"b.mp4\"/><vod name=\"包扎\" videoName=\"c.mp4\"/></VodCategory>"
                + "</Vods></TVSingle>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void tappingACategoryShowsItsFilms() {
        Activity screen = Robolectric.buildActivity(VodListActivity2.class).setup().get();
        // Runs the work posted to the main looper while the screen was set up, before the film
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView films = screen.findViewById(R.id.recycler_film);
        assertEquals("the first category's films", 1, films.getAdapter().getItemCount());

        RecyclerView categories = screen.findViewById(R.id.recycler_category);
        // Position 1 is the second category, 外科, so the film list should change from one film to
        // its two.
        categories.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, films.getAdapter().getItemCount());
        // Row 0 of the film list must now be 换药, the first film of 外科 in the XML.
        assertEquals("换药", ((TextView) films.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_film_name)).getText().toString());
    }

    @Test
    public void leftFromTheFilmsGoesBackToTheChosenCategory() {
        // This test builds VodListActivity, where the first builds VodListActivity2; both read the
        // same XML written in setUp.
        Activity screen = Robolectric.buildActivity(VodListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView films = screen.findViewById(R.id.recycler_film);
        View firstFilm = films.getLayoutManager().findViewByPosition(0);
        // requestFocus returns false when the view can't take focus, so this assertion makes sure
        // the key press starts from a film.
        assertTrue("the first film takes the focus", firstFilm.requestFocus());

        // Only the ACTION_DOWN half of the left key is sent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView categories = screen.findViewById(R.id.recycler_category);
        // Category 0 is expected because no category was tapped, so the first one is still the
        // chosen one. The message names the view that does hold focus when the check fails.
        assertTrue("focus is on " + screen.getCurrentFocus(), categories.getLayoutManager().findViewByPosition(0).hasFocus());
    }
}
