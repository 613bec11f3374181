/*
 * Writes a properties file holding Chinese text with placeholders, then reads its textformat entry
 * back through both the static and the instance QueueConfigUtils.
 */
package cn.renleno.www.player.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The queue style file (properties) read by both copies of QueueConfigUtils. */
@RunWith(RobolectricTestRunner.class)
public class QueueConfigUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMainTextFormatOfTheFileIsKept() throws Exception {
        File file = folder.newFile("queue.properties");
        // The file is written as UTF-8 bytes, so the assertions pass only if both loaders decode
        // it as UTF-8.
        Files.write(file.toPath(), "textformat=请{ticket}到{window}号窗口\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("请{ticket}到{window}号窗口", QueueConfigUtils.loadConfig(file.getPath()).getTextformat());
        // The second copy is created with new, and loadConfig is called on that instance.
        assertEquals("请{ticket}到{window}号窗口",
                new cn.renleno.www.playercomponents.util.QueueConfigUtils().loadConfig(file.getPath()).getTextformat());
    }
}
