/*
 * Runs a WebSocket server on one port and passes its events to a callback on a single background
 * thread, so text messages, pong notices and user-timeout checks are handled one at a time, in
 * order. When a connection opens, and on every pong, a ping frame is fed into the library's ping
 * handling. An Android Handler acts as the timer for the timeout check. startCheckUserTimeout arms
 * it for 7 s, and each check arms it again for 10 s until the callback reports that no rooms are
 * left. Stopping the server cancels any check that is still pending.
 */
package org.bradarex.apprtc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bradarex.apprtc.connection.websocket.MultiWebSocketServer;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class MultiWebSocketChannelServer extends WebSocketServer {
    private final String TAG = "sigsrv" + MultiWebSocketChannelServer.class.getSimpleName();

    private MultiWebSocketServer serverManager;
    /**
     * Has a single worker thread, so every callback scheduled here runs in submission order and
     * never overlaps another.
     */
    private ExecutorService executor;
    /**
     * May be null. Each scheduled task checks it first, and when it is null the timeout loop is
     * not re-armed.
     */
    private CallBack callBack;

    public MultiWebSocketChannelServer(MultiWebSocketServer serverManager, int port, CallBack callBack) {
        super(new InetSocketAddress(port));
        this.serverManager = serverManager;
        executor = Executors.newSingleThreadExecutor();
        this.callBack = callBack;
    }

    // WebSocketServer
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.i(TAG, "Some one Connected..............");
        // Builds a final-fragment ping with a small fixed payload and hands it to onWebsocketPing
        // below. That call only logs and then defers to the library's default ping handling.
        PingFrame pingFrame = new PingFrame();
        pingFrame.setFin(true);
        pingFrame.setPayload(ByteBuffer.wrap("pp".getBytes()));
        onWebsocketPing(conn, pingFrame);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        Log.i(TAG, "on Web socket Ping....................");
        super.onWebsocketPing(conn, f);
    }

    @Override
    public void onWebsocketPong(final WebSocket conn, Framedata f) {
        // The callback is queued before the ping is re-sent, so the pong count is updated on the
        // worker thread and never on the socket thread.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onWebSocketPong(conn);
                    }
                }
            });
            // Assumes every frame that reaches this method is a PongFrame. Its payload is echoed
            // into a new ping, which keeps the heartbeat exchange going with the same data. If the
            // cast or the send throws, the error is printed and the library's own pong handling
            // below still runs.
            PongFrame pongFrame = (PongFrame) f;
            PingFrame pingFrame = new PingFrame();
            pingFrame.setPayload(pongFrame.getPayloadData());
            onWebsocketPing(conn, pingFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onWebsocketPong(conn, f);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.i(TAG, "disconnect  socket  closing....................");
        // Unlike the other events, this runs directly on the thread that delivers the close, not
        // on the executor, and hands the socket to the manager's UserLeave.
        serverManager.UserLeave(conn);
    }

    @Override
    public void onMessage(final WebSocket conn, final String message) {
        try {
            // Text messages are only queued for the callback, so parsing and room changes happen
            // on the worker thread in the order the messages arrived.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onMessage(conn, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Binary frames get only the library's default handling and are never passed to the
        // callback.
        super.onMessage(conn, message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.e(TAG, " disconnect Socket Exception:" + ex.toString());
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart..............");
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        // Pending timeout checks are removed before the server stops, so the 10 s loop does not
        // keep running after shutdown. The no-argument stop below does the same.
        if (handler != null) {
            handler.removeMessages(CHECK_USER_TIMEOUT);
        }
        super.stop(timeout);
    }

    @Override
    public void stop() throws IOException, InterruptedException {
        if (handler != null) {
            handler.removeMessages(CHECK_USER_TIMEOUT);
        }
        super.stop();
    }

    /**
     * Message code for the timeout check. It only has to be distinct among the messages this
     * handler receives.
     */
    private static final int CHECK_USER_TIMEOUT = 537619;//断线检查

    public void startCheckUserTimeout() {
        if (handler != null) {
            // Removing first ensures that repeated calls, such as one per newly created room,
            // leave only one check pending, which fires 7000 ms after the latest call.
            handler.removeMessages(CHECK_USER_TIMEOUT);
            handler.sendEmptyMessageDelayed(CHECK_USER_TIMEOUT, 7000);
        }
    }

    /**
     * The message itself is handled on the Handler's thread, but the check is moved onto the
     * executor so it cannot run at the same time as message or pong callbacks.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_USER_TIMEOUT://断线检查
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                // A true result means no rooms are left. Example: the check finds
                                // one room still open, so it is re-armed for 10000 ms; once the
                                // last room is gone, nothing is scheduled and the loop ends until
                                // startCheckUserTimeout is called again.
                                boolean isRoomEmpty = callBack.onCheckUserTimeout();
                                handler.removeMessages(CHECK_USER_TIMEOUT);
                                if (!isRoomEmpty)
                                    handler.sendEmptyMessageDelayed(CHECK_USER_TIMEOUT, 10000);
                            }
                        }
                    });
                    break;
            }
            return false;
        }
    });

    /**
     * Implemented by the room manager. Every method is invoked on the single executor thread.
     */
    public interface CallBack {
        void onMessage(WebSocket conn, final String message);

        void onWebSocketPong(WebSocket conn);

        boolean onCheckUserTimeout();
    }
}
