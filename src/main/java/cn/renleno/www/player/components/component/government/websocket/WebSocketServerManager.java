/*
 * Keeps one process-wide WebSocket server behind a lazily created singleton. Start builds and
 * starts a server on the given port, Stop shuts it down, and a later Start may build a new one.
 * Every method that touches server or started holds the manager's lock, so Start and Stop cannot
 * overlap. The server only logs open, close, message, error and start events through Android Log.
 */
package cn.renleno.www.player.components.component.government.websocket;

import android.util.Log;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;

/**
 * 关注控件的 WebSocket 服务（单例）。Start 在给定端口上接受连接，Stop 关闭服务；
 * 收到的内容只记入日志。
 */
public class WebSocketServerManager {

    private static final String TAG = WebSocketServerManager.class.getSimpleName();

    private static WebSocketServerManager instance;
    private WebSocketServer server;
    /**
     * Set as soon as start() returns. start() runs the server on its own thread, so this flag does
     * not prove the port was bound.
     */
    private boolean started = false;

    private WebSocketServerManager() {
    }

    public static synchronized WebSocketServerManager getInstance() {
        if (instance == null) {
            instance = new WebSocketServerManager();
        }
        return instance;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void Start(int port) {
        // A second Start while running is ignored, even for a different port.
        if (started) {
            return;
        }
        server = new WebSocketServer(new InetSocketAddress(port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                Log.i(TAG, "onOpen: " + conn.getRemoteSocketAddress());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Log.i(TAG, "onClose: " + conn.getRemoteSocketAddress() + " " + code + " " + reason);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                Log.i(TAG, "onMessage: " + message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                Log.e(TAG, "onError", ex);
            }

            @Override
            public void onStart() {
                Log.i(TAG, "onStart: " + getPort());
            }
        };
        // Address reuse lets a restarted server bind again while the old socket is still closing.
        server.setReuseAddr(true);
        server.start();
        started = true;
    }

    public synchronized void Stop() {
        if (server != null) {
            try {
                // stop() can throw, including InterruptedException; either way the server is
                // dropped and the flag is cleared.
                server.stop();
            } catch (Exception e) {
                Log.e(TAG, "Stop", e);
            }
            server = null;
        }
        started = false;
    }
}
