package org.bradarex.apprtc.connection.tcp;

import static org.junit.Assert.assertNotNull;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The room server of the TCP signalling: the rooms of the calls this terminal hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTcpSocketServerTest {
    private MultiTcpSocketServer server;

    @After
    public void tearDown() {
        if (server != null)
            server.release();
    }

    /** A host waits alone in its room; a connection that never joined a room closes: the room stays. */
    @Test
    public void aConnectionInNoRoomLeavingKeepsAWaitingHostsRoom() {
        server = MultiTcpSocketServer.getInstance();
        server.createRoom("S1", "HOST-1", 0);
        server.UserLogin("S1", "HOST-1", new SocketWrap(new Socket()), null);

        server.UserLeave(new SocketWrap(new Socket()));
        assertNotNull(server.getRoom("S1"));
    }
}
