/*
 * Runs DialogQuestionnaireActivity under Robolectric against a small HTTP server on the loopback
 * address that answers every request with the canned questionnaire, or with a success flag when
 * the query names the submit action. The first test points ConfigurationManager at that server,
 * waits for the question's two radio buttons, picks the first, submits, and reads the decoded
 * submit query from a queue that the server thread fills. A second submit must then only raise a
 * toast and send nothing. The second test passes the questionnaire in the netType extra, so no
 * server is started, and afterwards copies ConfigurationManager's web port back into
 * ServerManager.
 */
package cn.renleno.www.player.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;

/**
 * A questionnaire on the ward TV: the screen fetches the questionnaire the id names from the
 * server (a stand-in on 127.0.0.1), the patient answers and submits; the answer names its
 * questionnaire, so a second submit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogQuestionnaireActivityTest {
    /**
     * One question with the two options O1 and O2, which is why both tests wait for a radio group
     * with exactly two children; the second test swaps the id Q7 for 1 with a plain text replace.
     */
    private static final String QUESTIONNAIRE = "{\"questionnaire\":{\"id\":\"Q7\",\"name\":\"Ward survey\","
            + "\"questionList\":[{\"id\":\"1\",\"haveTo\":1,\"optionType\":1,\"question\":\"Food?\","
            + "\"questionOptionList\":[{\"id\":\"O1\",\"option\":\"good\"},{\"id\":\"O2\",\"option\":\"bad\"}]}]}}";
    /**
     * Written by the server thread and polled by the test thread, so a blocking queue carries the
     * handoff and lets poll time out; only submit queries are added, so an empty poll means
     * nothing was submitted.
     */
    private final BlockingQueue<String> submitted = new LinkedBlockingQueue<>();
    private ServerSocket server;

    /**
     * Closing the socket makes the blocked accept throw and turns isClosed true, which ends the
     * serving loop.
     */
    @After
    public void tearDown() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void theAnswerNamesItsQuestionnaireSoItIsSubmittedOnce() throws Exception {
        // The answer goes in the query as raw JSON ({ } [ ]), which com.sun's HttpServer refuses
        // as a request line: a plain socket server reads it as the real one does.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Handles one connection at a time, and each connection is closed by the
        // try-with-resources before the next accept.
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    // A request line such as GET /path?query HTTP/1.1 splits on spaces with the
                    // target at index 1; a malformed line throws a RuntimeException, which the
                    // catch below swallows.
                    String target = in.readLine().split(" ")[1];
                    // Skips the headers up to the blank line; if the stream ends first, readLine
                    // returns null and the resulting NullPointerException drops the connection.
                    while (!in.readLine().isEmpty()) {
                    }
                    // With no '?', indexOf gives -1 and substring(0) keeps the whole target;
                    // decoding restores the quotes and braces, so the assertion can match raw
                    // JSON.
                    String query = URLDecoder.decode(target.substring(target.indexOf('?') + 1), "UTF-8");
                    String data = QUESTIONNAIRE;
                    // The first fetch and any other request get the questionnaire; only the submit
                    // action is recorded and answered with the flag.
                    if (query.contains("action=SubmitQuestionnaireAnswer")) {
                        submitted.add(query);
                        data = "{\"flag\":true,\"text\":\"\"}";
                    }
                    byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = client.getOutputStream();
                    // Content-Length and Connection: close tell the client where the body ends and
                    // that the socket is not reused.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                } catch (IOException | RuntimeException e) {
                    // closed at the end
                }
            }
        });
        // A daemon thread still waiting in accept does not keep the JVM alive.
        serving.setDaemon(true);
        serving.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        config.setWebPort(server.getLocalPort());
        // Registers SWProvider under its authority before setPlayerDeviceId is called.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));

        Intent intent = new Intent(app, DialogQuestionnaireActivity.class)
                .putExtra("arg", "MODULE_QUESTIONNAIRE").putExtra("id", "Q7");
        // setup runs create, start and resume, but the fetch finishes on other threads, hence the
        // waitFor.
        Activity screen = Robolectric.buildActivity(DialogQuestionnaireActivity.class, intent).setup().get();
        assertTrue("the question is shown", waitFor(() -> screen.findViewById(R.id.radioGroup1) != null
                && ((RadioGroup) screen.findViewById(R.id.radioGroup1)).getChildCount() == 2));

        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radioGroup1)).getChildAt(0)).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        String answer = submitted.poll(5, TimeUnit.SECONDS);
        assertNotNull("the answer is sent", answer);
        // The decoded query must carry the option of the first radio child clicked above (O1)
        // together with the questionnaire id Q7.
        assertTrue(answer, answer.contains("InterfaceAnswer={\"optionIdList\":[\"O1\"],\"questionnaireId\":\"Q7\"}"));
        // The result is not asserted; after the 5 s limit the test goes on even if the screen has
        // not started finishing.
        waitFor(screen::isFinishing);

        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("您刚刚完成该问卷,请不要重复提交，谢谢合作", ShadowToast.getTextOfLatestToast());
        // A one-second poll that returns null shows that no second request reached the server.
        assertNull(submitted.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aQuestionnaireHandedInIsShownWithoutTheServer() throws Exception {
        // As QuestionnaireActivity starts it in single-TV mode: the questionnaire comes along as
        // netType, and its id ("1") is known to no server.
        Application app = RuntimeEnvironment.getApplication();
        // No server is started; the questionnaire comes only from the extra.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        Intent intent = new Intent(app, DialogQuestionnaireActivity.class)
                .putExtra("arg", "MODULE_QUESTIONNAIRE").putExtra("id", "1")
                .putExtra("netType", QUESTIONNAIRE.replace("Q7", "1"));
        Activity screen = Robolectric.buildActivity(DialogQuestionnaireActivity.class, intent).setup().get();
        boolean shown = waitFor(() -> screen.findViewById(R.id.radioGroup1) != null
                && ((RadioGroup) screen.findViewById(R.id.radioGroup1)).getChildCount() == 2);
        // The screen made ServerManager keep the address it read; forget it for the next test.
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // Puts ConfigurationManager's port back into ServerManager before the assertion, so this
        // runs even when the question never showed.
        serverManager.setWebPort(((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWebPort());
        assertTrue("the question is shown", shown);
    }

    /**
     * Polls every 50 ms for up to 5 s, at most about 100 rounds, idling the main looper each time
     * so callbacks posted by background work run; the final check means a condition met right at
     * the deadline still passes.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
