/*
 * Signaling channel over a TCP socket client: it connects to an "ip:port" address, registers a
 * room and client id, then sends and receives string messages. Its state moves NEW → CONNECTED →
 * REGISTERED → CLOSED, or to ERROR on failure. Public methods must run on the handler's looper
 * thread, and socket callbacks are reposted to that handler, so state is only changed there.
 * Messages sent before registration are queued and flushed right after the register message.
 * disconnect() can block the handler thread for up to CLOSE_TIMEOUT waiting for the socket's close
 * callback.
 */
package org.bradarex.apprtc.connection.tcp;

import android.os.Handler;
import android.util.Log;

import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.WebSocketCommand;
import cn.renleno.www.serialization.GSONHelper;

import java.util.LinkedList;

import org.bradarex.apprtc.connection.Client;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiTcpSocketChannelClient {

    private static final String TAG = "sigrtcTcpChannelClient";
    private final TcpSocketChannelEvents events;
    private final Handler handler;
    private String roomId;
    private String clientId;
    private RtcCallModel rtcCallModel;
    private final LinkedList<String> wsSendQueue;
    private String wsServerUrl;
    private TcpSocketClient ws;
    private TcpSocketClient.TcpSocketConnectionObserver wsObserver;
    private TcpSocketConnectionState state;
    private final Object closeEventLock = new Object();
    /**
     * Set by onClose() on whatever thread the socket reports on and read by disconnect(), so it is
     * only touched under closeEventLock.
     */
    private boolean closeEvent;
    // Send queue. Messages are added to the queue when the TcpSocket
    // client is not registered and are consumed in register() call.

    public TcpSocketConnectionState getState() {
        return state;
    }

    public enum TcpSocketConnectionState {
        NEW, CONNECTED, REGISTERED, CLOSED, ERROR
    }

    public interface TcpSocketChannelEvents {
        void onTcpSocketConnected();

        void onTcpSocketMessage(final String message);

        void onTcpSocketClose();

        void onTcpSocketError(final String description);
    }

    public MultiTcpSocketChannelClient(Handler handler, TcpSocketChannelEvents events, String roomId,
        String clientId, RtcCallModel rtcCallModel) {
        this.handler = handler;
        this.events = events;
        this.roomId = roomId;
        this.clientId = clientId;
        this.rtcCallModel = rtcCallModel;
        wsSendQueue = new LinkedList<String>();
        state = TcpSocketConnectionState.NEW;
    }

    /**
     * Throws IllegalStateException when the caller is not the handler's looper thread; connect,
     * register, send and disconnect all check this first.
     */
    private void checkIfCalledOnValidThread() {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("TcpSocket method is not called on valid thread");
        }
    }

    public void connect(final String wsUrl) {
        Log.d("sigrtcans","connect:start"+rtcCallModel.getSessionId());
        checkIfCalledOnValidThread();
        // Only a NEW channel connects; CLOSED or ERROR is never reset to NEW, so reconnecting
        // needs a new instance.
        if (state != TcpSocketConnectionState.NEW) {

            Log.e(TAG, "TcpSocket is already connected.");
            return;
        }
        wsServerUrl = wsUrl;
        closeEvent = false;

        Log.d(TAG, "Connecting TcpSocket to: " + wsUrl);
        try {
            String ip = wsServerUrl.split(":")[0];
            int port = Integer.parseInt(wsServerUrl.split(":")[1]);
            ws = new TcpSocketClient(ip, port, handler);
            wsObserver = new TcpSocketObserver();
            ws.setTcpSocketConnectionObserver(wsObserver);
            Log.d("sigrtcans","connectBlocking:start"+rtcCallModel.getSessionId());
            // This blocks the handler thread, so the CONNECTED state that onOpen posts to the same
            // handler is applied only after connect() returns.
            ws.connectBlocking();
            Log.d("sigrtcans","connectBlocking:end"+rtcCallModel.getSessionId());
        } catch (InterruptedException e) {

            Log.e(TAG, e.getMessage());
            // reportError only posts the state change, so state is still NEW when connect()
            // returns after a failure.
            reportError("TcpSocket connection error: " + e.getMessage());
        } catch (Exception e) {

            Log.e(TAG, e.getMessage());
            reportError("TcpSocket connection error"  + e.getMessage());
        }
        Log.d("sigrtcans","connect:end"+rtcCallModel.getSessionId());
    }

    public void register(final String roomId, final String clientId) {
        checkIfCalledOnValidThread();
        // Ids are stored before the state check so that onOpen() can register with them once the
        // socket opens.
        this.roomId = roomId;
        this.clientId = clientId;
        if (state != TcpSocketConnectionState.CONNECTED) {
            Log.w(TAG, "TcpSocket register() in state " + state);
            return;
        }
        Log.d(TAG, "Registering TcpSocket for room: " + roomId + ". clientId: " + clientId);
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", WebSocketCommand.SW_REGISTER.toString());
            json.put("roomId", roomId);
            json.put("clientId", clientId);
            json.put("callType", rtcCallModel.getCallType());
            final Client localClient = Client.getLocalClient();
            // clientInfo carries the local Client serialized by GSON as a JSON string value nested
            // inside this message.
            json.put("clientInfo", GSONHelper.getInstance().toJson(localClient));
            ws.send(json.toString());
            // Queued messages are sent after the register message, in the order send() added them.
            state = TcpSocketConnectionState.REGISTERED;
            // Send any previously accumulated messages.
            for (String sendMessage : wsSendQueue) {
                ws.send(sendMessage);
            }
            wsSendQueue.clear();
        } catch (JSONException e) {
            reportError("TcpSocket register JSON error: " + e.getMessage());
        }
    }

    public void send(String message) {
        checkIfCalledOnValidThread();
        // NEW and CONNECTED queue the message, ERROR and CLOSED drop it with a log, and only
        // REGISTERED writes to the socket.
        switch (state) {
            case NEW:
            case CONNECTED:
                // Store outgoing messages and send them after the socket client
                // is registered.
                Log.d(TAG, "WS ACC: " + message);
                wsSendQueue.add(message);
                return;
            case ERROR:
            case CLOSED:
                Log.e(TAG, "TcpSocket send() in error or closed state : " + message);
                return;
            case REGISTERED:
                try {
                    Log.d(TAG, "C->WSS: " + message);
                    ws.send(message);
                } catch (Exception e) {
                    // A send failure moves the channel to ERROR through the handler, after which
                    // further sends are dropped.
                    reportError("TcpSocket send JSON error: " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    // Close TcpSocket in CONNECTED or ERROR states. Send "bye" or "shutdown" to room server.
    public void disconnect(boolean waitForComplete, boolean isBye) {
        // In NEW or CLOSED neither block below matches, so nothing is sent or closed.
        checkIfCalledOnValidThread();
        Log.d(TAG, "Disconnect TcpSocket. State: " + state);
        if (state == TcpSocketConnectionState.REGISTERED) {
            try {
                JSONObject json = new JSONObject();
                if (isBye) {
                    json.put("cmd", WebSocketCommand.SW_BYE.toString());
                } else {
                    json.put("cmd", WebSocketCommand.SW_SHUTDOWN.toString());
                }
                json.put("roomId", roomId);
                json.put("clientId", clientId);
                // State is still REGISTERED here, so send() writes the bye or shutdown message at
                // once instead of queuing it.
                send(json.toString());
            } catch (JSONException e) {
            }
            // Close TcpSocket. Only change state here to avoid sending "bye"
            // again.
            state = TcpSocketConnectionState.CONNECTED;
        }
        // Close TcpSocket in CONNECTED or ERROR states.
        if (state == TcpSocketConnectionState.CONNECTED
            || state == TcpSocketConnectionState.ERROR) {
            // Clearing ws lets a second disconnect() pass without closing twice.
            if (ws != null) {
                ws.close();
                ws = null;
            }
            // Set before the socket's close callback arrives, so that callback's posted runnable
            // sees CLOSED and does not fire onTcpSocketClose for a local disconnect.
            state = TcpSocketConnectionState.CLOSED;

            // Wait for TcpSocket close event to prevent TcpSocket from receiving
            // events and
            // callbacks after the object is being stopped.
            if (waitForComplete) {
                synchronized (closeEventLock) {
                    while (!closeEvent) {
                        try {
                            // The loop breaks after one timed wait whether notified or timed out,
                            // so it waits at most CLOSE_TIMEOUT ms; after an interrupt it waits
                            // again unless closeEvent is already set.
                            closeEventLock.wait(CLOSE_TIMEOUT);
                            break;
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Disconnecting TcpSocket done.");
    }

    /**
     * Logs at once, but the ERROR state and callback are applied on the handler, so only the first
     * error reports to events until the state leaves ERROR.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != TcpSocketConnectionState.ERROR) {
                    state = TcpSocketConnectionState.ERROR;
                    events.onTcpSocketError(errorMessage);
                }
            }
        });
    }

    /**
     * Milliseconds passed to Object.wait in disconnect().
     */
    private static final int CLOSE_TIMEOUT = 2000;

    /**
     * Socket callbacks may arrive off the handler thread; each one reposts its work to the
     * handler, except close signalling, which must not wait on the handler.
     */
    private class TcpSocketObserver implements TcpSocketClient.TcpSocketConnectionObserver {

        @Override
        public void onOpen() {
            Log.d(TAG, "TcpSocket connection opened to: " + wsServerUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    state = TcpSocketConnectionState.CONNECTED;
                    // Check if we have pending register request.
                    if (roomId != null && clientId != null) {
                        register(roomId, clientId);
                    }
                    if (events != null) {
                        events.onTcpSocketConnected();
                    }
                }
            });
        }

        @Override
        public void onMessage(String payload) {
            Log.d(TAG, "WSS->C: " + payload);
            final String message = payload;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages arriving in NEW, CLOSED or ERROR are dropped.
                    if (state == TcpSocketConnectionState.CONNECTED
                        || state == TcpSocketConnectionState.REGISTERED) {
                        events.onTcpSocketMessage(message);
                    }
                }
            });
        }

        @Override
        public void onClose() {
            Log.d(TAG, "TcpSocket connection closed.  State: " + state);
            // Signalled directly rather than posted, because disconnect() may be blocking the
            // handler thread while waiting for this flag.
            synchronized (closeEventLock) {
                closeEvent = true;
                closeEventLock.notify();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != TcpSocketConnectionState.CLOSED) {
                        state = TcpSocketConnectionState.CLOSED;
                        events.onTcpSocketClose();
                    }
                }
            });
        }

        @Override
        public void onError(Exception e) {
            reportError("TcpSocket onError: " + e.getMessage());
        }

    }
}
