/*
 * Callbacks for a WebSocket client: connection opened with its handshake, incoming text message,
 * close with its code and reason, and error.
 */
package cn.renleno.www.player.service.routines;

import org.java_websocket.handshake.ServerHandshake;

interface WebSocketClientObserver {
    void onOpen(ServerHandshake handshakedata);

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);
    // The codecodes are documented in class org.java_websocket.framing.CloseFrame

    void onError(Exception ex);

}
