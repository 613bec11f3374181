/*
 * Plays a one-element weather program through a ProgramPlayer under Robolectric, then destroys and
 * recreates the weather view's surface the way a screen off and on would, taps it, and expects it
 * to stay visible. The outer test registers a started RemoteDataRoutine with the RoutineManager
 * before playing. It stops and unregisters that routine in a finally block, so the routine is
 * never left registered, even when the check fails. The helper does the playing, the surface cycle
 * and the tap.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.base.util.WeatherView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.service.routines.RemoteDataRoutine;

/** A playing weather element takes a tap after its surface went away and came back. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void aTapAfterTheSurfaceCameBackKeepsTheWeatherShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // The service's remote data routine, which the element asks for its cities' weather.
        RoutineManager routines = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
        RemoteDataRoutine remoteData = new RemoteDataRoutine();
        // Started before it is registered, so the element meets a running routine once play
        // begins.
        remoteData.start();
        routines.setRemoteDataRoutine(remoteData);
        try {
            tapAfterTheSurfaceCameBack(activity);
        } finally {
            // Stop first, then clear the slot, so no one can fetch a stopped routine from the
            // manager.
            remoteData.stop();
            routines.setRemoteDataRoutine(null);
        }
    }

    private void tapAfterTheSurfaceCameBack(Activity activity) {
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        // The view is half the 1920x1080 size the program describes.
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"weather\",\"id\":\"w1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\"}]}");
        player.play();
        // Drains the main looper, so work posted by play has run before the children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        WeatherView view = null;
        // The last Weather child found wins, and its first child is cast to WeatherView, so the
        // test expects the element to host that view at index 0.
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Weather) view = (WeatherView) ((Weather) player.getChildAt(i)).getChildAt(0);

        // The screen goes off and on again: the surface is destroyed and made anew.
        SurfaceHolder holder = view.getHolder();
        // Robolectric's fake holder lists the callbacks the view registered, and each gets
        // destroyed then created, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs anything the touch posted before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap must not have hidden the element.
        assertEquals(View.VISIBLE, view.getVisibility());
        player.stop();
    }
}
