/*
 * Runs a WebSocket server that streams player log lines to every connected front-end client.
 * Connections are tracked in one static set shared by all instances: onOpen adds a connection,
 * onClose and onError remove it, and onStart empties the set. Any code can call the static
 * sendLog() to broadcast a line. isSendLog() lets a caller check first whether anyone is
 * listening.
 */
package cn.renleno.www.player.web.controller;

import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.CopyOnWriteArraySet;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PlayerLogWebSocketServer extends WebSocketServer {

    private static final String TAG = PlayerLogWebSocketServer.class.getSimpleName();
    /**
     * Copy-on-write, so the loop in sendLog() walks a snapshot while connections open and close on
     * the server's threads.
     */
    private static CopyOnWriteArraySet<WebSocket> webSocketSet = new CopyOnWriteArraySet<>();
    /**
     * Lock shared by the broadcast loop and by membership changes, so no connection is added or
     * removed while a line is being sent.
     */
    private static Object object = new Object();

    public PlayerLogWebSocketServer(InetSocketAddress inetSocketAddress) {
        super(inetSocketAddress);

        Log.i(TAG, "PlayerLogWebSocketServer");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.i(TAG, "onOpen" + handshake.getResourceDescriptor());
        addOrRemoveWebSocket(conn, true);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.i(TAG, "onClose");
        addOrRemoveWebSocket(conn, false);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Log.i(TAG, "onMessage");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.i(TAG, "onError");
        addOrRemoveWebSocket(conn, false);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        webSocketSet.clear();
    }

    /**
     * 发送播放日志到前端
     */
    public static void sendLog(String message) {
        try {
            if (webSocketSet.isEmpty()) {
                return;
            }
            // An exception from one connection's send ends the loop, so the remaining clients miss
            // that line. The exception is printed, not rethrown.
            synchronized (object) {
                for (WebSocket item : webSocketSet) {
                    item.send(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addOrRemoveWebSocket(WebSocket conn, boolean isAdd) {
        synchronized (object) {
            if (isAdd)
                webSocketSet.add(conn);
            else
                webSocketSet.remove(conn);
        }
    }

    public static boolean isSendLog() {
        return PlayerLogWebSocketServer.webSocketSet != null && !PlayerLogWebSocketServer.webSocketSet.isEmpty();
    }
}
