/*
 * Checks that SettingScreenFragment turns one new entry into the stored screen schedule. The
 * fragment is added with commitNow, and the add, Monday, confirm and save buttons are clicked in
 * that order. The test then reads the string set saved under "screenTimeDuration" in the "swplay"
 * preferences.
 */
package cn.renleno.www.player.menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;

/** Menu settings → screen schedule: an entry added and saved is stored as the screen schedule. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenFragmentTest {

    @Test
    public void aSavedEntryIsStoredAsTheScreenSchedule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // The fragment is created for the activity and then placed into its content view.
        SettingScreenFragment fragment = SettingScreenFragment.newInstance(activity);
        // commitNow attaches the fragment at once, so getView() below already returns its view.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();

        // Add opens a new entry, Monday is chosen, confirm closes the entry and save writes the
        // schedule; save before confirm would have no entry to store.
        view.findViewById(R.id.setting_schedule_add).performClick();
        view.findViewById(R.id.setting_time_monday).performClick();
        view.findViewById(R.id.setting_time_confirm).performClick();
        view.findViewById(R.id.setting_schedule_save).performClick();

        // An empty default lets the assertion report the actual contents instead of failing on
        // null.
        Set<String> saved = activity.getSharedPreferences("swplay", Context.MODE_PRIVATE)
                .getStringSet("screenTimeDuration", Collections.<String>emptySet());
        // Exactly one entry: 09:00-18:00, then 1 for Monday, then true.
        assertEquals(Collections.singleton("09:00-18:00|1|true"), saved);
    }
}
