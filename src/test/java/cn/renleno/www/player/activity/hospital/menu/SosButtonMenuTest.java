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

import java.util.List;

import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.hospital.SosEventManager;

/** Settings → hospital → SOS buttons: a button is added and saved with the room choice last tapped. */
@RunWith(RobolectricTestRunner.class)
public class SosButtonMenuTest {

    @Test
    public void anSosButtonKeepsTheRoomChoiceTappedLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(1)).setContext(activity.getApplication());
        PlayerSetSosButtonMenu.build(activity);
        Dialog group = ShadowDialog.getLatestDialog();
        group.findViewById(R.id.addbtn).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) item.findViewById(R.id.stitches_spinner)).setSelection(0);
        ((EditText) item.findViewById(R.id.et_content)).setText("卫生间");
        RadioButton yes = item.findViewById(R.id.room_call_yes);
        RadioButton no = item.findViewById(R.id.room_call_no);

        no.performClick();
        yes.performClick();
        item.findViewById(R.id.confirm).performClick();
        group.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<SosButtonModel> saved = SosEventManager.getInstance(activity).getSosButtonModelList();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isBelongRoom());
    }
}
