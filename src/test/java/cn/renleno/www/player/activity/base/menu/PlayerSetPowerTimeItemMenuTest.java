/*
 * Opens the edit dialog of one power schedule entry whose enable switch is off, on an empty
 * Activity. It changes the power-off hour in the picker and confirms, then checks that the list
 * entry has the new hour and is still disabled.
 */
package cn.renleno.www.player.activity.base.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.renleno.www.models.base.dutytime.DutyTime;
import cn.renleno.www.player.R;

/** Power schedule menu: editing the times of an entry keeps its enable switch. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSetPowerTimeItemMenuTest {

    @Test
    public void anEditedEntryThatWasSwitchedOffStaysOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DutyTime off = new DutyTime(9, 0, 18, 0, new int[]{1}, false);
        ArrayList<DutyTime> list = new ArrayList<>();
        list.add(off);
        PlayerSetPowerTimeItemMenu.build(off, activity, new PlayerSetPowerTimeMenu.DutyTimeListAdapter(list, activity), list);
        // The dialog that build has just opened, which is the latest one Robolectric has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((TimePicker) dialog.findViewById(R.id.powerofftimePicker)).setCurrentHour(20);
        // Confirm writes the picker's values back into the entry held in the list, so the
        // assertions below read list.get(0).
        dialog.findViewById(R.id.confirm).performClick();

        assertEquals(20, list.get(0).timeoffHour);
        assertFalse(list.get(0).isEnable);
    }
}
