/*
 * Handles call signaling for a multi-party WebRTC client. Outgoing requests are built as JSON on a
 * private handler thread and sent through a MultiTcpSocketChannelClient: SDP offers and answers,
 * ICE candidates, visit and forward-call data, shutdown and the video toggle. The channel's
 * callbacks update roomState, and incoming messages are routed by their "cmd" field to
 * SignalingEvents. Call invitations, cancellations and status broadcasts also go out as UDP
 * messages through UdpChannelClient, built from rtcCallModel and sent to playerInfoList. The last
 * queued UDP message is kept in rtcMsgModel so a joining peer can stop the call broadcast.
 * setRtcCallModel must come before connectToRoom, which creates the channel client;
 * disconnectFromRoom tears it down and quits the handler's looper, after which posted work no
 * longer runs.
 */
package org.bradarex.apprtc.connection.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.services.rtc.model.WebSocketCommand;
import cn.renleno.www.player.services.rtc.parametermodel.ForwardCallParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.ParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.bradarex.apprtc.CameraCorrectionParameter;
import org.bradarex.apprtc.MultiAppRTCClient;
import org.bradarex.apprtc.MultiPeerConnectionClient;
import org.bradarex.apprtc.connection.Client;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/***
 * Signaling client over a TCP socket channel.
 * <p>
 * <p>Public calls are posted to an internal handler thread.
 */

public class MultiTcpSocketClient implements MultiAppRTCClient,
        MultiTcpSocketChannelClient.TcpSocketChannelEvents {
    /**
     * Used both as the log tag and as the name of the handler thread.
     */
    private static final String TAG = "rtcdbg" + MultiTcpSocketClient.class.getSimpleName();
    /**
     * roomState starts at NEW and is reset to NEW on each connect. It becomes CONNECTED in
     * onTcpSocketConnected, CLOSED on disconnect and ERROR in reportError; most send methods
     * refuse to send unless it is CONNECTED.
     */
    private enum ConnectionState {
        NEW, CONNECTED, CLOSED, ERROR
    }

    /**
     * All posted work runs in order on one background thread. The same handler is also passed to
     * the channel client.
     */
    private final Handler handler;
    /**
     * A new channel client is made by each connectToRoomInternal call and set to null by
     * disconnectFromRoomInternal.
     */
    private MultiTcpSocketChannelClient wsClient;
    private MultiAppRTCClient.SignalingEvents events;
    private ConnectionState roomState;
    private MultiAppRTCClient.RoomConnectionParameters connectionParameters;
    private MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Taken from connectionParameters when connecting, and written as "roomId" into every outgoing
     * JSON message by both addBasicArgs overloads.
     */
    private String roomId;
    /**
     * The local device id. It is sent as "clientId" on every message and as "from" on SW_MESSAGE
     * payloads.
     */
    private String clientId;
    private RtcCallModel rtcCallModel;
    /**
     * The UDP message most recently queued by sendUdpMsg or sendUdpMsgWithTarget. Its type decides
     * what setVisitParameter and peerJoinSendRtcMsg do next.
     */
    private RtcMsgModel rtcMsgModel;
    /**
     * Default UDP recipients. setTargetDevices replaces the contents, sendUdpMsgWithTarget adds to
     * it, and peerJoinSendRtcMsg searches it for a joining device's IP.
     */
    private List<PlayerInfo> playerInfoList = new ArrayList<>();

    public MultiTcpSocketClient(MultiAppRTCClient.SignalingEvents events) {
        this.events = events;
        roomState = ConnectionState.NEW;
        clientId = DataProvider.getInstance().getDeviceId();
        // The thread is started once, here; only disconnectFromRoom quits its looper.
        final HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                if(msg != null) {
                    // Only messages whose what is 537618 become a channel error and are marked
                    // handled. Runnables queued with post() never reach this callback, and any
                    // other message returns false.
                    if(msg.what == 537618) {
                        //通讯发生异常
                        reportError("通讯发生异常,请检查网络连接等情况");
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    // --------------------------------------------------------------------
    // MultiAppRTCClient interface implementation.
    // Asynchronously connect to the room server using supplied connection
    // parameters.
    @Override
    public void connectToRoom(final MultiAppRTCClient.RoomConnectionParameters connectionParameters, MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters) {
        Log.e("rtcdbgans","connectToRoom:start" + rtcCallModel.getSessionId());
        // Both parameter sets are stored on the caller's thread before posting, so
        // connectToRoomInternal reads them on the handler thread. A second call made before the
        // post runs overwrites them.
        this.connectionParameters = connectionParameters;
        this.peerConnectionParameters = peerConnectionParameters;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectToRoomInternal();
            }
        });
        Log.e("rtcdbgans","connectToRoom:end" + rtcCallModel.getSessionId());
    }

    @Override
    public void disconnectFromRoom(final boolean isHost,final boolean isBye) {
        // Teardown runs first and then the looper quits. Anything posted afterwards, including a
        // later connectToRoom, is dropped, so this instance cannot be reconnected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnectFromRoomInternal(isHost,isBye);
                handler.getLooper().quit();
            }
        });
    }

    @Override
    public void setRtcCallModel(RtcCallModel rtcCallModel) {
        this.rtcCallModel = rtcCallModel;
    }

    @Override
    public void sendRtcCallUdpMsg() {
        Handler localHandler = this.handler;
        if(localHandler == null) {
            return;
        }
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                // No excluded IPs and send type 0: the call invitation goes to every device in
                // playerInfoList. The event then receives the same call model.
                sendUdpMsg(SessionDescriptionType.SW_RTC_CALL,null);
                events.onServerRtcCallUdpSend(rtcCallModel);
            }
        });
    }

    @Override
    public void sendUdpCallByInvited(final VisitParameterModel model,final PlayerInfo playerInfo) {
        Handler localHandler = this.handler;
        if(localHandler == null) {
            return;
        }
        // A null device returns before anything is posted.
        if(playerInfo == null) {
            return;
        }
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                //先做一次赋值
                if(rtcCallModel != null) {
                    rtcCallModel.setParameter(model);
                }
                // This sends to this one device only, adds it to playerInfoList if missing, and
                // replaces rtcMsgModel, so a later peer join sees a SW_RTC_CALL with send type 0.
                sendUdpMsgWithTarget(SessionDescriptionType.SW_RTC_CALL,playerInfo,0);
            }
        });
    }

    @Override
    public void setVisitParameter(VisitParameterModel model) {
        if(this.rtcCallModel == null) {
            return;
        }
        this.rtcCallModel.setParameter(model);
        if(rtcMsgModel == null || rtcMsgModel.getSessionDescription() == null) {
            return;
        }
        if(SessionDescriptionType.SW_RTC_SPEAKING.equals(rtcMsgModel.getSessionDescription().type)) {
            //扩散一次
            sendUdpMsg(SessionDescriptionType.SW_RTC_SPEAKING,null,1, VisitManager.getInstance().getVisitParameterModel(this.rtcCallModel.getSessionId()));
        }
    }

    @Override
    public void peerJoinUdpMsg(final String deviceId) {
        // Joins are handled on the handler thread, in order with the UDP sends that set
        // rtcMsgModel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                peerJoinSendRtcMsg(deviceId);
            }
        });
    }

    public RtcCallModel getRtcCallModel() {
        return this.rtcCallModel;
    }

    @Override
    public void setTargetDevices(List<PlayerInfo> targetDevices) {
        // The list object is kept and only its contents replaced, so references returned earlier
        // by getTargetDevices see the new devices. A null argument makes addAll throw.
        if (playerInfoList.size() != 0) {
            playerInfoList.clear();
        }
        playerInfoList.addAll(targetDevices);
    }

    public List<PlayerInfo> getTargetDevices() {
        // Returns the live list, not a copy; sendUdpMsg passes this same list to RtcMsgModel.
        return playerInfoList;
    }

    @Override
    public void shutdownRoom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonPayload = new JSONObject();
                // Uses the two-argument addBasicArgs, so the payload holds only cmd, roomId and
                // clientId, with no from, to or camera data.
                addBasicArgs(WebSocketCommand.SW_SHUTDOWN.toString(), jsonPayload);
                // The payload is built before the state check; outside CONNECTED nothing is sent
                // and reportError moves the client to ERROR.
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate in non connected state.");
                    return;
                }
                wsClient.send(jsonPayload.toString());
            }
        });
    }

    @Override
    public void sendVisitCall(final VisitParameterModel parameterModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jsonPayload = new JSONObject();
                    // The model is serialized with Gson and stored as a string value. The receiver
                    // reads it back with getJsonString and fromJson, as onTcpSocketMessage does
                    // for SW_VISIT_CALL.
                    jsonPayload.put("VisitParameterModel", GSONHelper.getInstance().toJson(parameterModel));
                    addBasicArgs(WebSocketCommand.SW_VISIT_CALL.toString(), jsonPayload);
                    if (roomState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    wsClient.send(jsonPayload.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendVisitParameter(final VisitParameterModel parameterModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jsonPayload = new JSONObject();
                    jsonPayload.put("VisitParameterModel", GSONHelper.getInstance().toJson(parameterModel));
                    // Same payload shape as sendVisitCall; the receiving side routes
                    // SW_VISIT_CALL_PARA to onVisitParameter together with the sender's clientId
                    // instead of onVisitClient.
                    addBasicArgs(WebSocketCommand.SW_VISIT_CALL_PARA.toString(), jsonPayload);
                    if (roomState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    wsClient.send(jsonPayload.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendLocalVideoEnabled(final boolean videoEnabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jsonPayload = new JSONObject();
                    jsonPayload.put("videoEnable", videoEnabled);
                    // Unlike the other sends there is no roomState check, so this is sent in any
                    // state. The receiver reads videoEnable with getJsonBoolean, which gives false
                    // when the key is missing.
                    addBasicArgs(WebSocketCommand.SW_VIDEO_ENABLE.toString(),jsonPayload);
                    wsClient.send(jsonPayload.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendForwardCall(final ForwardCallParameterModel forwardCallParameterModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jsonPayload = new JSONObject();
                    // Carried as a Gson string; on receipt an empty value is ignored, otherwise it
                    // is passed to onForwardCall.
                    jsonPayload.put("ForwardCallParameterModel", GSONHelper.getInstance().toJson(forwardCallParameterModel));
                    addBasicArgs(WebSocketCommand.SW_FORWARD_CALL.toString(),jsonPayload);
                    if (roomState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    wsClient.send(jsonPayload.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp, final String to) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The state is checked before anything is built, so in a non-connected state no
                // JSON is made and the client moves to ERROR.
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", sdp.description);
                jsonPut(json, "type", "offer");
                // The four-argument addBasicArgs adds from, to, cmd, roomId, clientId and any
                // camera correction parameter; onTcpSocketMessage reads the same fields back.
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp, final String to) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", sdp.description);
                // Identical to sendOfferSdp except that the type is "answer"; the receiver turns
                // it back into a SessionDescription with fromCanonicalForm.
                jsonPut(json, "type", "answer");
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate, final String to) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "candidate");
                // label, id and candidate hold sdpMLineIndex, sdpMid and sdp, the same keys
                // toJavaCandidate reads.
                jsonPut(json, "label", candidate.sdpMLineIndex);
                jsonPut(json, "id", candidate.sdpMid);
                jsonPut(json, "candidate", candidate.sdp);
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate in non connected state.");
                    return;
                }
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
                wsClient.send(json.toString());
            }
        });
    }

    /**
     * Send removed ICE candidates to the other participant.
     */
    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, final String to) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "remove-candidates");
                JSONArray jsonArray = new JSONArray();
                // Each entry comes from toJsonCandidate and has no "type" key. An empty array
                // still sends a message with an empty "candidates" list.
                for (final IceCandidate candidate : candidates) {
                    jsonArray.put(toJsonCandidate(candidate));
                }
                jsonPut(json, "candidates", jsonArray);
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate removals in non connected state.");
                    return;
                }
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
                wsClient.send(json.toString());
            }
        });
    }

    // --------------------------------------------------------------------
    // TcpSocketChannelEvents interface implementation.
    @Override
    public void onTcpSocketConnected() {
        // This is the only place roomState becomes CONNECTED, so the send methods work only after
        // the channel reports a connection.
        roomState = ConnectionState.CONNECTED;
        // Inform event handler.
        MultiAppRTCClient.SignalingParameters signalingParameters = new MultiAppRTCClient.SignalingParameters(new LinkedList<>(),
                false, null, null, null, null, null);
        // The signaling parameters are an empty list, false and nulls; nothing received from the
        // server is passed on here.
        events.onConnectedToRoom(signalingParameters);
    }

    @Override
    public void onTcpSocketMessage(final String msg) {
        // Until the channel client reaches REGISTERED, incoming messages are only logged and
        // dropped.
        if (wsClient.getState() != MultiTcpSocketChannelClient.TcpSocketConnectionState.REGISTERED) {
            Log.e(TAG, "Got TcpSocket message in non registered state.");
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            // getJsonString returns null for missing keys, so a message without "cmd" falls
            // through to the error branches. The local roomId and clientId hide the fields:
            // clientId here is the sender's id from the message.
            String cmd = getJsonString(json, "cmd");
            String error = getJsonString(json, "error");
            String roomId = getJsonString(json,"roomId");
            String clientId = getJsonString(json,"clientId");
            String fromId = getJsonString(json,"from");
            String toId = getJsonString(json,"to");
            // The command branches come first, so a message with both a known cmd and an "error"
            // is dispatched by cmd, and the error text is only reported when the cmd matches
            // nothing.
            if(WebSocketCommand.SW_ROOM_MISMATCH.toString().equals(cmd)) {
                Log.e(TAG, String.valueOf(error));
                events.onAnswerError(SessionDescriptionType.SW_RTC_MISMATCH, roomId, "Unexpected Session: " + SessionDescriptionType.SW_RTC_MISMATCH);
            } else if(WebSocketCommand.SW_MESSAGE.toString().equals(cmd)) {
                // Checked on every SW_MESSAGE before the type dispatch, because the sending side
                // attaches the camera correction parameter to every routed message.
                String cameraCorrectionParameterStr = getJsonString(json,"cameraCorrectionParameter");
                if (!TextUtils.isEmpty(cameraCorrectionParameterStr)) {
                    CameraCorrectionParameter cameraCorrectionParameter = GSONHelper.getInstance().fromJson(cameraCorrectionParameterStr, CameraCorrectionParameter.class);
                    events.onRemoteCameraCorrectionParameter(fromId, cameraCorrectionParameter);
                }
                // optString gives "" for a missing type, which ends in the unexpected-message
                // branch.
                String type = json.optString("type");
                if (type.equals("candidate")) {
                    events.onRemoteIceCandidate(fromId,toJavaCandidate(json));
                } else if (type.equals("remove-candidates")) {
                    // getJSONArray throws when "candidates" is missing; the catch below turns that
                    // into a parse-error report.
                    JSONArray candidateArray = json.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
                    for (int i = 0; i < candidateArray.length(); ++i) {
                        candidates[i] = toJavaCandidate(candidateArray.getJSONObject(i));
                    }
                    events.onRemoteIceCandidatesRemoved(fromId,candidates);
                } else if (type.equals("answer")) {
                    // fromCanonicalForm maps the lowercase "answer" or "offer" to the
                    // SessionDescription type; a missing "sdp" throws and is reported as a parse
                    // error.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                    events.onAnswerReceived(fromId,sdp);
                } else if (type.equals("offer")) {
                    SessionDescription sdp = new SessionDescription( SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                    events.onOfferReceived(fromId,sdp);
                } else {
                    reportError("Unexpected TcpSocket message: " + msg);
                }
            } else if(WebSocketCommand.SW_PEER_JOIN.toString().equals(cmd)) {
                String clientInfo = getJsonString(json,"clientInfo");
                // A missing clientInfo gives a null string, for which Gson's fromJson returns
                // null, so onPeerJoined can receive a null Client.
                Client client = GSONHelper.getInstance().fromJson(clientInfo, new TypeToken<Client>(){}.getType());
                events.onPeerJoined(clientId,client);
            } else if(WebSocketCommand.SW_SELF_JOINED.toString().equals(cmd)) {
                String roomClients = getJsonString(json,"roomClients");
                List<Client> clients = GSONHelper.getInstance().fromJson(roomClients, new TypeToken<List<Client>>(){}.getType());
                events.onSelfJoined(clients);
            } else if(WebSocketCommand.SW_ROOM_CREATED.toString().equals(cmd)) {
                events.onCreateRoom();
            } else if(WebSocketCommand.SW_BYE.toString().equals(cmd)) {
                events.onPeerLeave(clientId);
            } else if (WebSocketCommand.SW_ROOM_FULL.toString().equals(cmd)) {
                // With call type 0, a full room is reported through onAnswerError as
                // SW_RTC_ANSWERED; any other call type, or no call model, calls onRoomFull.
                if(rtcCallModel != null && rtcCallModel.getCallType() == 0) {
                    events.onAnswerError(SessionDescriptionType.SW_RTC_ANSWERED, roomId, "Unexpected Session: " + SessionDescriptionType.SW_RTC_ANSWERED);
                } else {
                    events.onRoomFull();
                }
            } else if (WebSocketCommand.SW_VIDEO_ENABLE.toString().equals(cmd)) {
                boolean videoEnable = getJsonBoolean(json,"videoEnable");
                events.onVideoEnable(clientId, videoEnable);
            } else if(WebSocketCommand.SW_VISIT_CALL.toString().equals(cmd)) {
                String visitCallParameter = getJsonString(json,"VisitParameterModel");
                // TextUtils.isEmpty is true for null as well as "", so a missing payload is
                // ignored without any event or error.
                if(TextUtils.isEmpty(visitCallParameter)) {
                    return;
                } else {
                    VisitParameterModel visitParameterModel = GSONHelper.getInstance().fromJson(visitCallParameter, new TypeToken<VisitParameterModel>(){}.getType());
                    events.onVisitClient(visitParameterModel);
                }

            } else if(WebSocketCommand.SW_VISIT_CALL_PARA.toString().equals(cmd)) {
                String visitCallParameter = getJsonString(json,"VisitParameterModel");
                if(TextUtils.isEmpty(visitCallParameter)) {
                    return;
                } else {
                    VisitParameterModel visitParameterModel = GSONHelper.getInstance().fromJson(visitCallParameter, new TypeToken<VisitParameterModel>(){}.getType());
                    events.onVisitParameter(clientId, visitParameterModel);
                }
            } else if(WebSocketCommand.SW_FORWARD_CALL.toString().equals(cmd)) {
                //转移呼叫协议
                String forwardCallParameter = getJsonString(json,"ForwardCallParameterModel");
                if(!TextUtils.isEmpty(forwardCallParameter)) {
                    ForwardCallParameterModel forwardCallParameterModel = GSONHelper.getInstance().fromJson(forwardCallParameter, new TypeToken<ForwardCallParameterModel>(){}.getType());
                    events.onForwardCall(forwardCallParameterModel);
                }
            } else if (error != null && error.length() > 0) {
                reportError("TcpSocket error message: " + error);
            } else {
                reportError("Unexpected TcpSocket message: " + msg);
            }
        } catch (JSONException e) {
            // Every JSON failure above, including missing sdp or candidate fields, goes through
            // reportError and so moves the client to ERROR.
            reportError("TcpSocket message JSON parsing error: " + e.toString());
        }
    }

    @Override
    public void onTcpSocketClose() {
        // roomState is not changed here; only disconnectFromRoom sets CLOSED.
        events.onChannelClose();
    }

    @Override
    public void onTcpSocketError(final String description) {
        reportError("TcpSocket error: " + description);
    }

    // --------------------------------------------------------------------
    // Helper functions.
    private void reportError(final String errorMessage) {
        // The message is logged at once on the calling thread, but the state change and event run
        // on the handler thread. Only the first error reaches onChannelError, and later ones are
        // only logged. Once the looper has quit, the posted part never runs.
        Log.e(TAG, errorMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomState != ConnectionState.ERROR) {
                    roomState = ConnectionState.ERROR;
                    events.onChannelError(errorMessage);
                }
            }
        });
    }

    // Put a |key|->|value| mapping in |json|.
    private static void jsonPut(JSONObject json, String key, Object value) {
        // Wraps org.json's checked exception, for example from a null key or a NaN or infinite
        // number, in an unchecked one, so the builder code needs no try blocks.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Put ICE candidate information to a JSON object.
    private JSONObject toJsonCandidate(final IceCandidate candidate) {
        // No "type" key is added because these objects are array entries inside a
        // remove-candidates message.
        JSONObject json = new JSONObject();
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        return json;
    }

    // Converts a JSONObject to a Java candidate.
    private IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        // Argument order is sdpMid, sdpMLineIndex, sdp; getString and getInt throw JSONException
        // when a key is missing or not convertible.
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    // Add the common routing fields to an outgoing message.
    public void addBasicArgs(final String cmd, final JSONObject jo,String from, String to) {
        // A null object is left alone with no error. Otherwise routing, command and identity
        // fields are added, then the camera parameter.
        if (jo != null) {
            jsonPut(jo, "from", from);
            jsonPut(jo, "to", to);
            jsonPut(jo, "cmd", cmd);
            jsonPut(jo, "roomId", roomId);
            jsonPut(jo, "clientId", clientId);
            addCameraCorrectionParameterArgs(jo);
        }
    }

    public void addCameraCorrectionParameterArgs(final JSONObject jo) {
        if (jo != null) {
            // Present only after connectToRoom has stored peerConnectionParameters and when it
            // holds a camera correction parameter. It is written as a Gson string so the receiver
            // can parse it with fromJson.
            if (peerConnectionParameters != null && peerConnectionParameters.cameraCorrectionParameter != null) {
                jsonPut(jo, "cameraCorrectionParameter", GSONHelper.getInstance().toJson(peerConnectionParameters.cameraCorrectionParameter));
            }
        }
    }

    /**
     * Used for room-level commands (shutdown, visit, forward, video) that carry no from or to and
     * no camera parameter.
     */
    public void addBasicArgs(final String cmd, final JSONObject jo) {
        if (jo != null) {
            jsonPut(jo, "cmd", cmd);
            jsonPut(jo, "roomId", roomId);
            jsonPut(jo, "clientId", clientId);
        }
    }

    /**
     * Returns null instead of throwing when the key is missing. Android's getString also turns
     * non-string values such as numbers into their string form.
     */
    private String getJsonString(JSONObject json, String key) {
        String result = null;
        try {
            result = json.getString(key);
        } catch (JSONException e) {
            //ignore exception
        }
        return result;
    }

    /**
     * Gives false when the key is missing or the value cannot be read as a boolean; getBoolean
     * also accepts the strings "true" and "false".
     */
    private boolean getJsonBoolean(JSONObject json, String key) {
        boolean result = false;
        try {
            result = json.getBoolean(key);
        } catch (JSONException e) {
            //ignore exception
        }
        return result;
    }

    private void connectToRoomInternal() {
        Log.e("rtcdbgans","connectToRoomInternal:start" + rtcCallModel.getSessionId());
        Log.d(TAG, "Connect to room: " + connectionParameters.roomId);
        // Resetting to NEW makes sends posted before onTcpSocketConnected fail their CONNECTED
        // check and report an error instead of using the new client.
        roomState = ConnectionState.NEW;
        roomId = connectionParameters.roomId;
        // The channel client gets the same handler, so its callbacks and this class's posted work
        // share one thread. It also gets roomId, clientId and the current call model.
        wsClient = new MultiTcpSocketChannelClient(handler, this,roomId, clientId,rtcCallModel);
        String roomUrl = connectionParameters.roomUrl;
        wsClient.connect(roomUrl);
        Log.e("rtcdbgans","connectToRoomInternal:end" + rtcCallModel.getSessionId());
    }

    private void disconnectFromRoomInternal(boolean isHost, boolean isBye) {
        // A host first broadcasts SW_RTC_CANCEL to all target devices with send type 0, then drops
        // the visit record for this session, before the channel is closed.
        if(isHost){
            sendUdpMsg(SessionDescriptionType.SW_RTC_CANCEL,null);
            VisitManager.getInstance().removeVisitManageModel(rtcCallModel.getSessionId());
        }
        Log.d(TAG, "Disconnect. Room state: " + roomState);
        if (roomState == ConnectionState.CONNECTED) {
            Log.d(TAG, "Closing room.");
        }
        // Set to CLOSED whatever the previous state was. Clearing wsClient makes a repeated
        // disconnect skip the channel close.
        roomState = ConnectionState.CLOSED;
        if (wsClient != null) {
            wsClient.disconnect(true, isBye);
            wsClient = null;
        }
    }

    /**
     * The overloads default sendType to 0 and parameterModel to null.
     */
    private void sendUdpMsg(SessionDescriptionType sdt, List<String> notIps) {
        sendUdpMsg(sdt,notIps,0);
    }

    private void sendUdpMsg(SessionDescriptionType sdt, List<String> notIps, int sendType, ParameterModel parameterModel) {
        RtcCallModel rtcCallModel = getRtcCallModel();
        if(rtcCallModel == null) {
            return;
        }
        // A parameter model is applied only for SW_RTC_ANSWERED or SW_RTC_SPEAKING and is ignored
        // for other types. It is applied before toUdpJson so the payload carries it.
        if(parameterModel != null) {
            if (SessionDescriptionType.SW_RTC_ANSWERED.equals(sdt)) {
                rtcCallModel.setParameter(parameterModel);
            } else if (SessionDescriptionType.SW_RTC_SPEAKING.equals(sdt)) {
                rtcCallModel.setParameter(parameterModel);
            }
        }
        UdpSessionDescription desc = new UdpSessionDescription(sdt, rtcCallModel.toUdpJson());
        // The message goes to the full target list minus notIps and replaces rtcMsgModel, so the
        // next peer join reacts to this message's type.
        rtcMsgModel = new RtcMsgModel(desc, getTargetDevices(), notIps,sendType);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
    }

    private void sendUdpMsg(SessionDescriptionType sdt, List<String> notIps, int sendType) {
        sendUdpMsg(sdt,notIps,sendType,null);
    }

    private void sendUdpMsgWithTarget(SessionDescriptionType sdt, PlayerInfo targetDevice,int sendType) {
        RtcCallModel rtcCallModel = getRtcCallModel();
        if(rtcCallModel == null) {
            return;
        }
        if(targetDevice == null) {
            return;
        }
        if(playerInfoList != null) {
            // contains relies on PlayerInfo's equals, so a device matching by equals is not added
            // twice.
            if(!playerInfoList.contains(targetDevice)) {
                playerInfoList.add(targetDevice);
            }
        }
        UdpSessionDescription desc = new UdpSessionDescription(sdt, rtcCallModel.toUdpJson());
        // A single recipient and no excluded IPs.
        rtcMsgModel = new RtcMsgModel(desc, Arrays.asList(targetDevice), null, sendType);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
    }

    private void peerJoinSendRtcMsg(String deviceId) {
        // For local calls, an answer log for the joining device is looked up by device id, built
        // from the call model and written to the database.
        if(rtcCallModel != null && rtcCallModel.isLocalCall()) {
            //呼叫服务器日志
            PlayerInfo targetPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
            CallServerLog callServerLog = new CallServerLog();
            callServerLog.initByRtcCallModel(rtcCallModel);
            callServerLog.initAnswerDevice(rtcCallModel.getSessionId(),targetPlayerInfo);
            PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
        }
        if(rtcMsgModel != null && rtcMsgModel.getSessionDescription() != null) {
            // Only while the latest UDP message is still the call invitation. The joining device's
            // IP is found by matching deviceId in playerInfoList and stays null if there is no
            // match.
            if(SessionDescriptionType.SW_RTC_CALL.equals(rtcMsgModel.getSessionDescription().type)) {
                String ip = null;
                for (PlayerInfo playerInfo : playerInfoList) {
                    if (playerInfo.getDeviceId() != null) {
                        if (playerInfo.getDeviceId().equals(deviceId)) {
                            ip = playerInfo.getIp();
                            break;
                        }
                    }
                }
                // With send type 1 only the send to that IP stops. Otherwise the whole invitation
                // stops and SW_RTC_ANSWERED goes to the other targets. Example: targets A, B and
                // C, with B joining first: the call stops and ANSWERED goes to A and C with B's IP
                // excluded. rtcMsgModel is now ANSWERED, so a later join by C skips this block.
                if(rtcMsgModel.getSendType() == 1) {
                    UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel,ip);
                } else {
                    UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel);
                    ParameterModel parameterModel = new ParameterModel();
                    parameterModel.setAnswerDeviceId(deviceId);
                    //第一个加入的扩散给其他终端answered
                    sendUdpMsg(SessionDescriptionType.SW_RTC_ANSWERED, Arrays.asList(ip),1,parameterModel);
                }
            }
        }
        PlayerInfo peerPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
        // The speaking status is broadcast with send type 1 only for a local visit call, and only
        // when the joining device is known and PlayerCode classes it as a bed terminal or a
        // move-car terminal.
        if(rtcCallModel != null && rtcCallModel.isLocalCall() && rtcCallModel.isVisitCall() && peerPlayerInfo != null && (PlayerCode.isRtcBedTerminal(peerPlayerInfo.getCode()) || PlayerCode.isRtcMoveCarTerminal(peerPlayerInfo.getCode()))) {
            //文字扩散
            sendUdpMsg(SessionDescriptionType.SW_RTC_SPEAKING, null,1, VisitManager.getInstance().getVisitParameterModel(this.rtcCallModel.getSessionId()));
        }
    }

}
