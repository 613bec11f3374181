/*
 * Checks that the progress text of the import dialog is hidden together with its scroll view when
 * the fold button is clicked.
 */
package cn.renleno.www.player.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.player.R;

/** The USB import dialog's progress log sits in its scroll view: the 展开/收起 button hides it with the view. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void theProgressLogFoldsAwayWithItsScrollView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerViewReceiver.LoadingDialog dialog = PlayerViewReceiver.LoadingDialog.getLoadingDialog(activity);
        // Loading is turned on and the details are expanded, so the progress text starts out
        // visible.
        dialog.setLoadingState(true);
        dialog.setDetails(true);
        dialog.setProgressMsg("复制 a.mp4");
        // Runs posted UI work so the message is shown before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.progresstv).isShown());

        // Clicking the fold button hides the scroll view, and isShown() is false for anything
        // inside it.
        dialog.findViewById(R.id.spreadedbtn).performClick();

        assertFalse(dialog.findViewById(R.id.progresstv).isShown());
        // Turns loading off again so the dialog doesn't stay open after the test.
        dialog.setLoadingState(false);
    }
}
