/*
 * Forwards each callback of the Java-WebSocket client, unchanged, to one observer that holds all
 * command-channel logic. Connecting, sending and closing use the inherited WebSocketClient
 * methods.
 */
package cn.renleno.www.player.service.routines;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The websocket to the management server's command channel: passes every event on to its
 * observer (CommandRoutine).
 */
public class CommandWebSocketClient extends WebSocketClient {

    private final WebSocketClientObserver observer;

    /**
     * The observer must be non-null, because every event calls it without a check.
     */
    public CommandWebSocketClient(URI serverUri, WebSocketClientObserver observer) {
        super(serverUri);
        this.observer = observer;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        observer.onOpen(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        observer.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        observer.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        observer.onError(ex);
    }
}
