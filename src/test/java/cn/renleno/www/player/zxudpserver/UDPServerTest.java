/*
 * Starts UDPServer through Robolectric, sends GBK-encoded frames from a local socket to port 9001,
 * and checks both the echo and what PlayerWindowRecorder saw. A frame of the expected shape is
 * passed to changeData once, while other text is echoed but not passed on. setUp installs the
 * recorder before creating the service, and tearDown closes the caller socket and destroys the
 * service.
 */
package cn.renleno.www.player.zxudpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Arrays;

import cn.renleno.www.player.PlayerWindowRecorder;

/**
 * The queue-display UDP server (port 9001): a calling system on this machine sends a frame, the
 * service passes it to the player screen and echoes the packet back.
 */
@RunWith(RobolectricTestRunner.class)
public class UDPServerTest {
    /**
     * Frames are encoded and decoded in GBK on both sides, so the Chinese fields compare equal
     * after the round trip.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private PlayerWindowRecorder window;
    private ServiceController<UDPServer> service;
    private DatagramSocket caller;

    @Before
    public void setUp() throws Exception {
        window = PlayerWindowRecorder.install();
        service = Robolectric.buildService(UDPServer.class).create();
        // Port 0 lets the system pick the caller's port, and the echo comes back to it; each
        // receive waits at most 500 ms.
        caller = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        caller.setSoTimeout(500);
    }

    @After
    public void tearDown() {
        caller.close();
        service.destroy();
    }

    /** Sends the frame to 9001 until the service (binding in its own thread) echoes it back. */
    private byte[] sendAndAwaitEcho(String frame) throws Exception {
        byte[] bytes = frame.getBytes(GBK);
        // Up to 10 sends at 500 ms each, about 5 s in all, before giving up.
        for (int i = 0; i < 10; i++) {
            caller.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), 9001));
            DatagramPacket echo = new DatagramPacket(new byte[2048], 2048);
            try {
                caller.receive(echo);
                // The receive buffer holds 2048 bytes; only the received length is kept.
                return Arrays.copyOf(echo.getData(), echo.getLength());
            } catch (SocketTimeoutException notYet) {
                // the server socket is recreated for each packet
            }
        }
        throw new AssertionError("no echo from port 9001");
    }

    @Test
    public void windowFrameReachesTheScreenAndIsEchoed() throws Exception {
        String frame = "D,张三,3,A012,5,门诊,3号窗口,E";

        byte[] echo = sendAndAwaitEcho(frame);

        // trim() strips any leading or trailing whitespace or padding bytes from the echo before
        // it is compared with the frame.
        assertEquals(frame, new String(echo, GBK).trim());
        // Exactly one call, to changeData, with the whole frame as its only argument.
        assertEquals(Arrays.asList("changeData"), window.calls);
        assertArrayEquals(new Object[]{frame}, window.callsOf("changeData").get(0));
    }

    @Test
    public void unframedTextIsEchoedButNotShown() throws Exception {
        sendAndAwaitEcho("hello,world");
        // X,a,E ends like the frame above but starts with X instead of D, and neither it nor
        // hello,world may reach the screen.
        sendAndAwaitEcho("X,a,E");

        assertTrue(window.calls.toString(), window.calls.isEmpty());
    }
}
