package cn.renleno.www.player.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import cn.renleno.www.player.components.component.government.evaluate.EvaluateServer_Government;

/**
 * The government evaluation server (UDP 6107): stopped while it waits for a pad's packet, it stops
 * at once and frees the port, also after it has read a packet.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateServerTest {
    private static final int PORT = 6107;

    @Test
    public void itStopsWhileWaitingForAPacket() throws Exception {
        ServiceController<EvaluateServer_Government> service =
                Robolectric.buildService(EvaluateServer_Government.class).create();
        long end = System.currentTimeMillis() + 5000;
        while (portFree() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("it listens", !portFree());
        // bound: its receive follows at once
        Thread.sleep(200);

        // A server that hangs in its stop is woken after 3 s by a packet, so the test ends.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                try (DatagramSocket pad = new DatagramSocket()) {
                    pad.send(new DatagramPacket(new byte[]{'x'}, 1, InetAddress.getLoopbackAddress(), PORT));
                } catch (IOException ignored) {
                }
            }
        }, 3000);
        long start = System.currentTimeMillis();
        service.destroy();
        watchdog.cancel();
        assertTrue("it stops at once", System.currentTimeMillis() - start < 2000);
        end = System.currentTimeMillis() + 2000;
        while (!portFree() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("it frees the port", portFree());
    }

    @Test
    public void itFreesThePortAfterAPadsPacket() throws Exception {
        ServiceController<EvaluateServer_Government> service =
                Robolectric.buildService(EvaluateServer_Government.class).create();
        long end = System.currentTimeMillis() + 5000;
        while (portFree() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("it listens", !portFree());
        Thread.sleep(200);

        // A pad's tips packet, which the server only reads before it waits for the next one.
        byte[] tips = "{\"command\":\"tips\"}".getBytes("UTF-8");
        try (DatagramSocket pad = new DatagramSocket()) {
            pad.send(new DatagramPacket(tips, tips.length, InetAddress.getLoopbackAddress(), PORT));
        }
        Thread.sleep(500);

        service.destroy();
        end = System.currentTimeMillis() + 2000;
        while (!portFree() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("it frees the port", portFree());
    }

    private static boolean portFree() {
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.bind(new InetSocketAddress(PORT));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
