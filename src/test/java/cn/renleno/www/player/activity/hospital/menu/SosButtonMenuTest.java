/*
 * Robolectric tests of the hospital SOS-button settings dialogs. The first test drives the group
 * dialog from PlayerSetSosButtonMenu.build: "add" opens an item dialog, which is filled in and
 * confirmed, then the group is confirmed and the saved list is read from SosEventManager. The
 * second test opens PlayerSetSosButtonItemMenu for an existing button with a row adapter that
 * binds nothing, and confirms it unchanged. Each dialog is reached through
 * ShadowDialog.getLatestDialog, so the order of builds and clicks decides which dialog a variable
 * holds.
 */
package cn.renleno.www.player.activity.hospital.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.hospital.SosEventManager;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

/** Settings → hospital → SOS buttons: a button is added and saved with the room choice last tapped. */
@RunWith(RobolectricTestRunner.class)
public class SosButtonMenuTest {

    @Test
    public void anSosButtonKeepsTheRoomChoiceTappedLast() {
        // A plain Activity is enough to host the dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        PlayerSetSosButtonMenu.build(activity);
        // Taken right after build, so the latest dialog is the group dialog.
        Dialog group = ShadowDialog.getLatestDialog();
        group.findViewById(R.id.addbtn).performClick();
        // After the add click the latest dialog is the item dialog; the group dialog stays
        // reachable through its own variable.
        Dialog item = ShadowDialog.getLatestDialog();
        // Lets posted work run before the spinner selection and text are set.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) item.findViewById(R.id.stitches_spinner)).setSelection(0);
        ((EditText) item.findViewById(R.id.et_content)).setText("卫生间");
        RadioButton yes = item.findViewById(R.id.room_call_yes);
        RadioButton no = item.findViewById(R.id.room_call_no);

        // No is tapped first and Yes last, so the saved button must belong to the room. Tapping in
        // the other order would expect false.
        no.performClick();
        yes.performClick();
        item.findViewById(R.id.confirm).performClick();
        // The item dialog is confirmed before the group dialog, so the new button is in the group
        // when the group is saved.
        group.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects only the one button added above in the saved list.
        List<SosButtonModel> saved = SosEventManager.getInstance(activity).getSosButtonModelList();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isBelongRoom());
    }

    @Test
    public void anEditedSosButtonKeepsItsPin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // The button to edit: pin AL3, style two, content 卫生间, belongs to the room, group g1.
        SosButtonModel button = new SosButtonModel();
        button.setStitch("AL3");
        button.setStyle(SosButtonStyle.SOS_STYLE_TWO);
        button.setContent("卫生间");
        button.setBelongRoom(true);
        button.setGroupId("g1");
        List<SosButtonModel> buttons = new ArrayList<>();
        buttons.add(button);
        // R.layout.tv serves as the row layout, and setContent is left empty, so the rows show
        // nothing; only the list behind the adapter matters here.
        UniversalRecyclerAdapter<SosButtonModel> rows = new UniversalRecyclerAdapter<SosButtonModel>(R.layout.tv, activity, buttons) {
            @Override
            public void setContent(ViewHolder viewHolder, SosButtonModel data, int position) {
            }
        };

        // Edit, then confirm without touching anything: the style spinner reports its selection
        // once laid out, and the pin spinner must still show the button's own pin.
        PlayerSetSosButtonItemMenu.build(activity, buttons, rows, button);
        Dialog item = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the pin spinner must show AL3, the button's own pin, and not a default.
        assertEquals("AL3", ((Spinner) item.findViewById(R.id.stitches_spinner)).getSelectedItem());
        item.findViewById(R.id.confirm).performClick();

        // Confirming an edit must change the button in place: the list still holds one entry, not
        // a copy added beside it.
        assertEquals(1, buttons.size());
        assertEquals("AL3", buttons.get(0).getStitch());
    }
}
