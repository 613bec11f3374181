/*
 * Builds each dialog on a bare Robolectric Activity, feeds it data through its public setters, and
 * drains the main looper with idle() so layout and adapter updates run. It then looks up views by
 * id to check which controls are present, shown, sized or gone. Each test gets a fresh activity
 * from openActivity().
 */
package cn.renleno.www.player.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.player.R;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.playercomponents.components.util.QueryDialog;

/** Dialogs whose layouts must nest and label their controls as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class DialogLayoutsTest {

    /**
     * Recreated before each test, so dialogs from one test never share a window with another's.
     */
    private Activity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every pending main-looper task, including layout passes and RecyclerView updates posted
     * by show() or the setters; the checks on isShown, sizes and child counts depend on it.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PhoneFragment's room dialog takes the call button out with its containers; its bed dialog keeps it. */
    @Test
    public void aRoomDialogDropsItsCallButtonWhileABedDialogKeepsIt() {
        QueryDialog bedDialog = new QueryDialog(activity);
        bedDialog.show();
        BedMac bed = new BedMac();
        bed.setBed("01");
        bedDialog.setBedText(bed);
        QueryDialog roomDialog = new QueryDialog(activity);
        roomDialog.show();
        // The room is parsed from JSON holding a room number and comma-separated beds, and is
        // given together with a ward name.
        roomDialog.setRoomText(new Gson().fromJson("{\"room\":\"301\",\"beds\":\"01,02\"}", RoomMac.class), "一病区");
        idle();

        assertTrue(bedDialog.findViewById(R.id.id_button_b).isShown());
        // Null rather than hidden: the room dialog's view tree no longer holds the button or its
        // layout at all.
        assertNull(roomDialog.findViewById(R.id.id_button_b));
        assertNull(roomDialog.findViewById(R.id.call_bt_layout));
    }

    /** The schedule list ends with an add row: it shows a tappable add target and no schedule's controls. */
    @Test
    public void theScheduleDialogsAddRowCanBeSeenAndTapped() {
        ProgramAudioBean program = new ProgramAudioBean();
        program.setProgramName("我的播表1");
        BroadcastScheduleDialog dialog = new BroadcastScheduleDialog(activity, program, new ArrayList<>());
        dialog.show();
        idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerview);
        // The dialog is built with an empty schedule list, so the only row at child 0 is the add
        // row.
        View addRow = list.getChildAt(0);
        View add = addRow.findViewById(R.id.fl_add_flag);

        assertTrue(add.isShown());
        // A height above zero shows the add target was laid out with room to be tapped, not merely
        // marked visible.
        assertTrue(add.getHeight() > 0);
        assertFalse(addRow.findViewById(R.id.cb_all).isShown());

        // Tapping add must put a schedule ahead of the add row: the count becomes 2 and position 0
        // then holds a schedule row.
        add.performClick();
        idle();
        View scheduleRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(scheduleRow.findViewById(R.id.cb_all).isShown());
        assertFalse(scheduleRow.findViewById(R.id.fl_add_flag).isShown());
    }

    /** The play-count dialog (opened from a schedule row) closes from its 关闭 word. */
    @Test
    public void thePlayCountDialogClosesFromItsCloseWord() {
        PlayTimesDialog dialog = new PlayTimesDialog(activity, 3);
        dialog.show();
        idle();
        dialog.findViewById(R.id.tv_close).performClick();
        idle();

        assertFalse(dialog.isShowing());
    }

    /** An SOS dialog that showed two patients shows none once a call without patients comes. */
    @Test
    public void theSosDialogDropsItsRowsForACallWithoutPatients() {
        EmergencyCallDialog dialog = new EmergencyCallDialog(activity);
        dialog.show();
        Inpatient a = new Inpatient();
        a.setBed("01");
        Inpatient b = new Inpatient();
        b.setBed("02");
        InterfaceInpatients patients = new InterfaceInpatients();
        patients.setInpatients(new ArrayList<>(Arrays.asList(a, b)));
        dialog.setRecycleView(patients);
        idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.id_recycle);
        // getChildCount counts laid-out rows, so it reaches 2 only after idle() has let the
        // RecyclerView lay out.
        assertEquals(2, list.getChildCount());

        // A null patients object must clear both rows without throwing.
        dialog.setRecycleView(null);
        idle();
        assertEquals(0, list.getChildCount());
    }

    /** A few dialogs' buttons show their word, so they are wide enough to be seen and tapped. */
    @Test
    public void dialogButtonsShowTheirWords() {
        Dialog time = new TimeSelectDialog(activity);
        time.show();
        // The login dialog is built with null as its second argument; only its buttons' words and
        // sizes are checked.
        Dialog login = new NurseLoginDialog(activity, null);
        login.show();
        idle();

        assertWord(time, R.id.tv_confirm, "确定");
        assertWord(time, R.id.tv_close, "关闭");
        assertWord(login, R.id.tv_cancel, "取消");
        assertWord(login, R.id.tv_confirm, "确定");
    }

    /**
     * Fails with the word as its message when the view is hidden or has zero width; the cast fails
     * if the id is not a TextView.
     */
    private static void assertWord(Dialog dialog, int id, String word) {
        android.widget.TextView button = (android.widget.TextView) dialog.findViewById(id);
        assertEquals(word, button.getText().toString());
        assertTrue(word, button.isShown() && button.getWidth() > 0);
    }
}
