/*
 * Checks CustomGridView under Robolectric in two ways. A proxy callback counts getUrl calls, to
 * show that a grid detached and cleared makes no fetch even after five minutes of main-looper
 * time. Then two updateData calls queued before one idle must both show up in getDatas.
 */
package cn.renleno.www.player.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/** A paging grid that is taken off the screen stops asking for its data, and applies each update it is given. */
@RunWith(RobolectricTestRunner.class)
public class CustomGridViewTest {

    /** As a released table does: its grid is removed, then cleared; no fetch follows. */
    @Test
    public void aGridRemovedAndClearedFetchesNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // A one-element array so the lambda below can increase the count.
        int[] fetches = {0};
        CustomGridView<Object, Object> grid = new CustomGridView<>(activity);
        // A dynamic proxy implements the callback interface: getUrl is counted and returns an
        // empty URL, boolean methods answer false, long methods 5000, and every other method
        // answers null.
        grid.setOnRefreshDataCallBack((CustomGridView.OnRefreshDataCallBack<Object>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CustomGridView.OnRefreshDataCallBack.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getUrl")) {
                        fetches[0]++;
                        return "";
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? (Object) 5000L : null;
                }));
        grid.setOnePageTime(0);
        root.addView(grid, new FrameLayout.LayoutParams(400, 300));
        // Idling after the attach lets whatever the grid posts on attach run before it is removed.
        shadowOf(Looper.getMainLooper()).idle();

        root.removeView(grid);
        grid.clearData();
        // Five minutes of looper time lets any refresh the grid had scheduled come due; the fetch
        // count must still be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        assertEquals(0, fetches[0]);
    }

    @Test
    public void updatesToTwoCellsQueuedTogetherAreBothApplied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomGridView<String, Object> grid = new CustomGridView<>(activity);
        grid.setData(Arrays.asList("bed 1", "bed 2", "bed 3"));
        shadowOf(Looper.getMainLooper()).idle();

        // Both updates are made before the looper runs, so the second must neither overwrite nor
        // drop the first.
        grid.updateData(0, "bed 1 alarm");
        grid.updateData(1, "bed 2 alarm");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("bed 1 alarm", "bed 2 alarm", "bed 3"), grid.getDatas());
    }
}
