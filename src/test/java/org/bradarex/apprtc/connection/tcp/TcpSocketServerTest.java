/*
 * Starts an anonymous TcpSocketServer on a free port and talks to it over a raw socket. The test
 * checks that the heartbeat line "pong" gets a "pong" reply and calls onPong, and that any other
 * line reaches onMessage unchanged.
 */
package org.bradarex.apprtc.connection.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TcpSocketServerTest {

    @Test
    public void heartbeatIsAnsweredAndOtherLinesAreMessages() throws Exception {
        int port;
        // The probe socket is closed again at once, only to find a port that is likely free.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
        CountDownLatch pong = new CountDownLatch(1);
        TcpSocketServer server = new TcpSocketServer(port) {
            @Override public void onStart() { }
            // Sending on open makes the client's first readLine proof that onOpen ran.
            @Override public void onOpen(SocketWrap sc) { sc.send("pong"); }
            @Override public void onClose(SocketWrap sc) { }
            @Override public void onMessage(SocketWrap sc, String message) { messages.add(message); }
            @Override public void onError(SocketWrap sc, Exception ex) { }
            @Override public void onPong(SocketWrap sc) { pong.countDown(); }
        };
        server.start();
        try (Socket client = new Socket("127.0.0.1", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            assertEquals("pong", in.readLine());
            // Only this "pong" can produce the second one read back, since onOpen sends just once;
            // the latch confirms onPong also ran.
            out.println("pong");
            assertEquals("pong", in.readLine());
            assertTrue(pong.await(2, TimeUnit.SECONDS));
            // A line that isn't the heartbeat is passed to onMessage as it stands, without its
            // line ending.
            out.println("{\"cmd\":\"SW_REGISTER\"}");
            assertEquals("{\"cmd\":\"SW_REGISTER\"}", messages.poll(2, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
