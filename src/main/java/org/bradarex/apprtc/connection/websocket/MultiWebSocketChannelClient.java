/*
 * Keeps one WebSocket signalling connection and moves it through NEW, CONNECTED, REGISTERED,
 * CLOSED and ERROR. connect blocks the handler thread until the handshake ends. The socket's
 * callbacks run on the library's own thread and post their state changes and events to the
 * handler. Once open, register sends the register command and flushes what send had queued.
 * disconnect can send a closing command, closes the socket, and may block on closeEventLock until
 * onClose signals it.
 */
package org.bradarex.apprtc.connection.websocket;

import android.os.Handler;
import android.util.Log;

import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.WebSocketCommand;
import cn.renleno.www.serialization.GSONHelper;

import java.net.URI;
import java.util.LinkedList;

import org.bradarex.apprtc.connection.Client;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket signalling channel to the room server (MultiWebSocketServer) of the calling terminal.
 * On open it registers (SW_REGISTER with roomId, clientId, callType and clientInfo); messages sent
 * before that are queued and go out after the register message. Every public call and every
 * event runs on the handler's thread.
 */
public class MultiWebSocketChannelClient {

    private static final String TAG = "sigrtcWSChannelClient";
    /**
     * Milliseconds that disconnect waits for onClose when asked to wait, passed straight to
     * Object.wait.
     */
    private static final int CLOSE_TIMEOUT = 2000;
    private final WebSocketChannelEvents events;
    private final Handler handler;
    private final String roomId;
    private final String clientId;
    private final RtcCallModel rtcCallModel;
    /**
     * Messages sent before registration, in arrival order; register sends them right after the
     * register command and empties the list.
     */
    private final LinkedList<String> wsSendQueue = new LinkedList<>();
    /**
     * Kept only for the log line in onOpen.
     */
    private String wsServerUrl;
    /**
     * Null until connect builds it and again after disconnect closes it.
     */
    private WebSocketClient ws;
    /**
     * Set by connect's callers only through disconnect and register, or by runnables posted from
     * the socket callbacks and reportError, all on the handler thread.
     */
    private WebSocketConnectionState state;
    private final Object closeEventLock = new Object();
    /**
     * Set by onClose on the socket's thread rather than the handler's, so a disconnect blocking
     * the handler thread can still learn of the close; connect resets it to false.
     */
    private boolean closeEvent;

    /**
     * ERROR is entered once by reportError's posted task, and later errors are then ignored;
     * CLOSED and ERROR stop message delivery and sending.
     */
    public enum WebSocketConnectionState {
        NEW, CONNECTED, REGISTERED, CLOSED, ERROR
    }

    /**
     * Every callback is invoked from a runnable posted to the handler, so it runs on the handler's
     * thread.
     */
    public interface WebSocketChannelEvents {
        void onWebSocketConnected();

        void onWebSocketMessage(final String message);

        void onWebSocketClose();

        void onWebSocketError(final String description);
    }

    public MultiWebSocketChannelClient(Handler handler, WebSocketChannelEvents events, String roomId,
                                       String clientId, RtcCallModel rtcCallModel) {
        this.handler = handler;
        this.events = events;
        this.roomId = roomId;
        this.clientId = clientId;
        this.rtcCallModel = rtcCallModel;
        state = WebSocketConnectionState.NEW;
    }

    public WebSocketConnectionState getState() {
        return state;
    }

    /**
     * wsUrl is "ip:port" (RoomConnectionParameters.roomUrl). Connects once; later calls do nothing.
     */
    public void connect(final String wsUrl) {
        // Throws IllegalStateException when called off the handler's looper thread.
        checkIfCalledOnValidThread();
        if (state != WebSocketConnectionState.NEW) {
            Log.e(TAG, "WebSocket is already connected.");
            return;
        }
        wsServerUrl = wsUrl;
        closeEvent = false;
        Log.d(TAG, "Connecting WebSocket to: " + wsUrl);
        try {
            ws = new ChannelSocket(new URI("ws://" + wsUrl));
            // Blocks the handler thread until the handshake finishes; onOpen's posted task is
            // queued on this same handler, so it can only run after connect returns.
            ws.connectBlocking();
        } catch (Exception e) {
            reportError("WebSocket connection error: " + e.getMessage());
        }
    }

    /**
     * Reached only from onOpen's posted task, right after state is set to CONNECTED; in any other
     * state it just logs.
     */
    private void register() {
        if (state != WebSocketConnectionState.CONNECTED) {
            Log.w(TAG, "WebSocket register() in state " + state);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", WebSocketCommand.SW_REGISTER.toString());
            json.put("roomId", roomId);
            json.put("clientId", clientId);
            json.put("callType", rtcCallModel.getCallType());
            json.put("clientInfo", GSONHelper.getInstance().toJson(Client.getLocalClient()));
            ws.send(json.toString());
            state = WebSocketConnectionState.REGISTERED;
            // The queued messages follow the register command in the order send received them.
            for (String sendMessage : wsSendQueue) {
                ws.send(sendMessage);
            }
            wsSendQueue.clear();
        } catch (JSONException e) {
            reportError("WebSocket register JSON error: " + e.getMessage());
        }
    }

    /**
     * Queued until registered; dropped in the ERROR and CLOSED states.
     */
    public void send(String message) {
        checkIfCalledOnValidThread();
        switch (state) {
            case NEW:
            case CONNECTED:
                wsSendQueue.add(message);
                return;
            case ERROR:
            case CLOSED:
                Log.e(TAG, "WebSocket send() in error or closed state : " + message);
                return;
            case REGISTERED:
                // Any exception from the socket's send becomes a single error event through
                // reportError.
                try {
                    ws.send(message);
                } catch (Exception e) {
                    reportError("WebSocket send error: " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Says SW_BYE (isBye) or SW_SHUTDOWN to the room when registered, then closes the socket and,
     * with waitForComplete, waits up to CLOSE_TIMEOUT for the close event.
     */
    public void disconnect(boolean waitForComplete, boolean isBye) {
        checkIfCalledOnValidThread();
        // In REGISTERED, send() writes the closing command directly; state then drops to CONNECTED
        // so the close branch below also runs.
        if (state == WebSocketConnectionState.REGISTERED) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", isBye ? WebSocketCommand.SW_BYE.toString() : WebSocketCommand.SW_SHUTDOWN.toString());
                json.put("roomId", roomId);
                json.put("clientId", clientId);
                send(json.toString());
            } catch (JSONException e) {
                Log.e(TAG, "disconnect JSON error: " + e.getMessage());
            }
            state = WebSocketConnectionState.CONNECTED;
        }
        // NEW and CLOSED skip closing; ERROR closes as well.
        if (state == WebSocketConnectionState.CONNECTED || state == WebSocketConnectionState.ERROR) {
            if (ws != null) {
                ws.close();
                ws = null;
            }
            // CLOSED is set before onClose's task runs, so a locally requested close never fires
            // onWebSocketClose.
            state = WebSocketConnectionState.CLOSED;
            if (waitForComplete) {
                synchronized (closeEventLock) {
                    // Checking closeEvent under the lock skips the wait if onClose already ran;
                    // wait releases the lock so onClose can take it and notify.
                    if (!closeEvent) {
                        try {
                            closeEventLock.wait(CLOSE_TIMEOUT);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }
    }

    private void checkIfCalledOnValidThread() {
        // Compares the calling thread with the thread of the handler's looper.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        // Posting moves the ERROR change onto the handler thread even when the socket's onError
        // calls this; the state check reports repeated errors only once.
        handler.post(() -> {
            if (state != WebSocketConnectionState.ERROR) {
                state = WebSocketConnectionState.ERROR;
                events.onWebSocketError(errorMessage);
            }
        });
    }

    /**
     * The library calls these methods on its own thread; each forwards its work to the handler,
     * except the close signal.
     */
    private class ChannelSocket extends WebSocketClient {
        ChannelSocket(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Log.d(TAG, "WebSocket connection opened to: " + wsServerUrl);
            handler.post(() -> {
                // CONNECTED is set first because register refuses any other state;
                // onWebSocketConnected then runs with state already REGISTERED unless building the
                // JSON failed.
                state = WebSocketConnectionState.CONNECTED;
                register();
                events.onWebSocketConnected();
            });
        }

        @Override
        public void onMessage(String message) {
            handler.post(() -> {
                // Messages that arrive after an error or close, including ones already posted
                // before disconnect, are dropped.
                if (state == WebSocketConnectionState.CONNECTED || state == WebSocketConnectionState.REGISTERED) {
                    events.onWebSocketMessage(message);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Notified directly rather than posted: a disconnect waiting on the handler thread
            // would otherwise see the posted task only after its timeout.
            synchronized (closeEventLock) {
                closeEvent = true;
                closeEventLock.notify();
            }
            handler.post(() -> {
                // A remote close reaches onWebSocketClose; a close that disconnect started finds
                // CLOSED already set.
                if (state != WebSocketConnectionState.CLOSED) {
                    state = WebSocketConnectionState.CLOSED;
                    events.onWebSocketClose();
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            reportError("WebSocket onError: " + ex.getMessage());
        }
    }
}
