/*
 * Chooses the signaling transport, plain TCP socket or WebSocket, from a fixed mode constant. It
 * routes server start, server stop and client creation to the matching server singleton or a new
 * client of the matching class. Because the mode is a constant set to TCP_SOCKET, every call goes
 * to the TCP classes.
 */
package org.bradarex.apprtc.connection;

import org.bradarex.apprtc.MultiAppRTCClient;
import org.bradarex.apprtc.connection.tcp.MultiTcpSocketClient;
import org.bradarex.apprtc.connection.tcp.MultiTcpSocketServer;
import org.bradarex.apprtc.connection.websocket.MultiWebSocketClient;
import org.bradarex.apprtc.connection.websocket.MultiWebSocketServer;

public class MultiWebRtcSocketManager {
    private enum SocketMode {
        TCP_SOCKET, WEB_SOCKET
    }
    /**
     * Compile-time choice; the WEB_SOCKET branches below run only if this value is changed.
     */
    private static final SocketMode socketMode = SocketMode.TCP_SOCKET;

    public static void startServer(){
        if (MultiWebRtcSocketManager.socketMode == SocketMode.TCP_SOCKET) {
            // Only getInstance() is called here; the returned instance is discarded.
            MultiTcpSocketServer.getInstance();
        } else if(MultiWebRtcSocketManager.socketMode == SocketMode.WEB_SOCKET) {
            MultiWebSocketServer.getInstance();
        }
    }

    public static void stopServer(){
        if (MultiWebRtcSocketManager.socketMode == SocketMode.TCP_SOCKET) {
             MultiTcpSocketServer.getInstance().release();
        } else if(MultiWebRtcSocketManager.socketMode == SocketMode.WEB_SOCKET) {
             MultiWebSocketServer.getInstance().release();
        }
    }

    public static MultiAppRTCClient getAppRtcClient(MultiAppRTCClient.SignalingEvents events) {
        // Stays null only if the mode matches neither branch.
        MultiAppRTCClient appRtcClient = null;
        if (MultiWebRtcSocketManager.socketMode == SocketMode.TCP_SOCKET) {
            appRtcClient = new MultiTcpSocketClient(events);
        } else if(MultiWebRtcSocketManager.socketMode == SocketMode.WEB_SOCKET) {
            appRtcClient = new MultiWebSocketClient(events);
        }
        return appRtcClient;
    }


}
