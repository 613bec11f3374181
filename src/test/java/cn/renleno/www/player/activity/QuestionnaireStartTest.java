/*
 * Opens DialogActivity as the questionnaire module, with a questionnaire that has an opening word,
 * and waits until the start block appears. It then checks that the block shows the word, and that
 * a click on 开始 hides both the word and the button. The server address points at port 1 on this
 * machine.
 */
package cn.renleno.www.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

/**
 * A questionnaire with an opening word (tv_questionnaire): once the screen has the data page's
 * address, it shows the word and a 开始 button over the questions; 开始 hides that block whole.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireStartTest {

    @Test
    public void startHidesTheOpeningWordAndItsButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the content provider under its authority, so that code that reads through it
        // finds it in Robolectric.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        // Nothing answers on port 1, so any request the screen makes fails fast instead of
        // reaching a real server.
        config.setWebPort(1);
        // As QuestionnaireSurveyActivity starts it: the questionnaire comes along as netType.
        String questionnaire = "{\"questionnaire\":{\"id\":\"Q7\",\"name\":\"Ward survey\",\"startWord\":\"Welcome\","
                + "\"questionList\":[{\"id\":\"1\",\"optionType\":1,\"question\":\"Food?\","
                + "\"questionOptionList\":[{\"id\":\"O1\",\"option\":\"good\"}]}]}}";
        // arg chooses the module, and netType carries the questionnaire JSON that the screen
        // reads.
        Intent intent = new Intent(app, DialogActivity.class)
                .putExtra("arg", "MODULE_QUESTIONNAIRE").putExtra("netType", questionnaire);
        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        View start = screen.findViewById(R.id.start_button);
        TextView word = screen.findViewById(R.id.start_text);
        long end = System.currentTimeMillis() + 5000;
        // The block does not have to be visible right after setup, so this polls for up to 5
        // seconds of real time. Each pass sleeps 50 ms and runs the tasks queued on the main
        // looper, which may have been posted from other threads.
        while (!start.isShown() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When the loop ran out of time, this assertion fails with its message.
        assertTrue("the opening word and 开始 are shown", start.isShown() && word.isShown());
        assertEquals("Welcome", word.getText().toString());

        start.performClick();
        // Runs whatever the click posted to the main looper before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("开始 hides the opening word", word.isShown());
        assertFalse("开始 hides itself", start.isShown());
    }
}
