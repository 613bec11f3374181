/*
 * Acts as the signaling client for a multi-party WebRTC call, combining a WebSocket room channel
 * with UDP call-control broadcasts. Each outgoing action is posted to one private HandlerThread,
 * where SDP offers and answers, ICE candidates and app commands become JSON stamped with cmd,
 * roomId and clientId and go through MultiWebSocketChannelClient. Incoming channel messages are
 * dispatched on their "cmd" field to SignalingEvents callbacks. UDP call messages go through
 * UdpChannelClient, built from the shared rtcCallModel and target device list, with the last one
 * kept in rtcMsgModel. setRtcCallModel must come before connectToRoom, and sends work only after
 * onWebSocketConnected marks the room CONNECTED.
 */
package org.bradarex.apprtc.connection.websocket;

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

/**
 * Serves both directions: as MultiAppRTCClient it takes requests from the call layer, and as the
 * channel's event listener it receives connect, message, close and error callbacks from
 * MultiWebSocketChannelClient.
 */
public class MultiWebSocketClient implements MultiAppRTCClient, MultiWebSocketChannelClient.WebSocketChannelEvents {

    private static final String TAG = "housl" + MultiWebSocketClient.class.getSimpleName();
    /**
     * NEW on construction and on each connect, CONNECTED once the socket reports connected, CLOSED
     * on disconnect, and ERROR after the first reported error, which latches so onChannelError
     * fires once per connection.
     */
    private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }
    private SignalingEvents events;
    /**
     * Null until connectToRoomInternal runs and again after disconnectFromRoomInternal; the send
     * methods reach it only while roomState is CONNECTED.
     */
    private MultiWebSocketChannelClient wsClient;
    private ConnectionState roomState;
    private RoomConnectionParameters connectionParameters;
    private MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private String roomId;
    private String clientId;
    /**
     * Owns the single worker thread on which posted sends, connects, disconnects and error reports
     * run in order; it is also handed to the channel client.
     */
    private final Handler handler;

    /**
     * Supplies the session id for logs and VisitManager lookups and the payload of every UDP
     * message through toUdpJson; UDP sends do nothing while it is null.
     */
    private RtcCallModel rtcCallModel;
    /**
     * Last UDP message queued; peerJoinSendRtcMsg and setVisitParameter read its type to decide
     * whether to stop a call or resend a speaking message.
     */
    private RtcMsgModel rtcMsgModel;
    /**
     * Target devices for broadcast UDP messages; setTargetDevices replaces the contents and
     * sendUdpMsgWithTarget appends single invitees.
     */
    private List<PlayerInfo> playerInfoList = new ArrayList<>();

    public MultiWebSocketClient( MultiAppRTCClient.SignalingEvents events) {
        this.events = events;
        roomState = ConnectionState.NEW;
        // The device id becomes this side's clientId, sent in every outgoing JSON message.
        clientId = DataProvider.getInstance().getDeviceId();

        // The thread runs until disconnectFromRoom quits its looper; after that, posts to handler
        // are not run.
        final HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean consumed = false;
                if (msg != null) {
                    switch (msg.what) {
                        // This message code is turned into a user-visible error through
                        // reportError, which itself posts back onto this handler, so
                        // onChannelError fires on a later loop turn; other codes return false and
                        // are not consumed.
                        case 537618:
                            //显示错误消息
                            reportError("通讯发生异常,请检查网络连接等情况");
                            consumed = true;
                            break;
                    }
                }
                return consumed;
            }
        });
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters, MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters) {
        // Dereferences rtcCallModel on the caller's thread, so setRtcCallModel must have been
        // called first or this throws before anything is posted.
        Log.e("houslans", "connectToRoom:start" + rtcCallModel.getSessionId());
        this.connectionParameters = connectionParameters;
        this.peerConnectionParameters = peerConnectionParameters;
        // The real connect runs on the handler thread, so the "end" log below may print before
        // connectToRoomInternal has started.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectToRoomInternal();
            }
        });
        Log.e("houslans", "connectToRoom:end" + rtcCallModel.getSessionId());
    }

    private void connectToRoomInternal() {
        Log.e("houslans", "connectToRoomInternal:start" + rtcCallModel.getSessionId());
        Log.d(TAG, "Connect to room: " + connectionParameters.roomId);
        // Resetting to NEW clears an earlier ERROR or CLOSED, so a new connection can report its
        // own first error again; sends stay rejected until onWebSocketConnected.
        roomState = ConnectionState.NEW;

        roomId = connectionParameters.roomId;
        // A fresh channel client is built per connect with this instance as its event sink, plus
        // the room id, device id and current call model.
        wsClient = new MultiWebSocketChannelClient(handler, this, roomId, clientId, rtcCallModel);

        String wsServerUrl = connectionParameters.roomUrl;
        wsClient.connect(wsServerUrl);
        Log.e("houslans", "connectToRoomInternal:end" + rtcCallModel.getSessionId());
    }

    /**
     * When isCallVisit_Client_MainProcess is true, the SW_RTC_CANCEL is queued while rtcCallModel
     * is still available, then the session's visit record is removed from VisitManager.
     */
    private void disconnectFromRoomInternal(boolean isCallVisit_Client_MainProcess, boolean isSendBye) {

        if (isCallVisit_Client_MainProcess) {
            // 主叫挂断时发送一个RTC_Cancel
            sendUdpMsg(SessionDescriptionType.SW_RTC_CANCEL, null);
            VisitManager.getInstance().removeVisitManageModel(rtcCallModel.getSessionId());
        }

        Log.d(TAG, "Disconnect. Room state: " + roomState);
        if (roomState == ConnectionState.CONNECTED) {
            Log.d(TAG, "Closing room.");
        }
        // Marking CLOSED before dropping wsClient makes any later posted send fail the CONNECTED
        // check rather than reach a null channel.
        roomState = ConnectionState.CLOSED;
        if (wsClient != null) {
            // isSendBye is passed through unchanged to the channel client, and the reference is
            // cleared so a later connect builds a new client.
            wsClient.disconnect(true, isSendBye);
            wsClient = null;
        }
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp, String targetClientId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", sdp.description);
                jsonPut(json, "type", "offer");
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, targetClientId);
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp, String targetClientId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", sdp.description);
                jsonPut(json, "type", "answer");
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, targetClientId);
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate, String targetClientId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "candidate");
                jsonPut(json, "label", candidate.sdpMLineIndex);
                jsonPut(json, "id", candidate.sdpMid);
                jsonPut(json, "candidate", candidate.sdp);

                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate in non connected state.");
                    return;
                }
                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, targetClientId);
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates, String targetClientId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "remove-candidates");
                JSONArray jsonArray = new JSONArray();
                for (final IceCandidate candidate : candidates) {
                    jsonArray.put(toJsonCandidate(candidate));
                }
                jsonPut(json, "candidates", jsonArray);

                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate removals in non connected state.");
                    return;
                }

                addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, targetClientId);
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void disconnectFromRoom(boolean isCallVisit_Client_MainProcess, boolean isSendBye) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnectFromRoomInternal(isCallVisit_Client_MainProcess, isSendBye);
                handler.getLooper().quit();
            }
        });
    }

    /*
    *关闭房间
     */
    @Override
    public void shutdownRoom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                addBasicArgs(WebSocketCommand.SW_SHUTDOWN.toString(), json);

                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate in non connected state.");
                    return;
                }
                wsClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendLocalVideoEnabled(boolean videoEnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("videoEnable", videoEnable);
                    addBasicArgs(WebSocketCommand.SW_VIDEO_ENABLE.toString(), json);
                    wsClient.send(json.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendVisitCall(VisitParameterModel visitParameterModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("VisitParameterModel", GSONHelper.getInstance().toJson(visitParameterModel));
                    addBasicArgs(WebSocketCommand.SW_VISIT_CALL.toString(), json);

                    if (roomState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    wsClient.send(json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendForwardCall(ForwardCallParameterModel forwardCallParameterModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("ForwardCallParameterModel", GSONHelper.getInstance().toJson(forwardCallParameterModel));
                    addBasicArgs(WebSocketCommand.SW_FORWARD_CALL.toString(), json);

                    if (roomState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    wsClient.send(json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendVisitParameter(VisitParameterModel visitParameterModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("VisitParameterModel", GSONHelper.getInstance().toJson(visitParameterModel));
                    addBasicArgs(WebSocketCommand.SW_VISIT_CALL_PARA.toString(), json);

                    if (roomState != ConnectionState.CONNECTED) {
                        reportError("Sending ICE candidate in non connected state.");
                        return;
                    }
                    wsClient.send(json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setRtcCallModel(RtcCallModel rtcCallModel) {
        this.rtcCallModel = rtcCallModel;
    }

    @Override
    public void sendRtcCallUdpMsg() {
        //UDP发送RTC_Call信息
        final Handler udpHandler = handler;
        if (udpHandler==null) return ;
        udpHandler.post(new Runnable() {
            @Override
            public void run() {
                sendUdpMsg(SessionDescriptionType.SW_RTC_CALL, null);
                events.onServerRtcCallUdpSend(rtcCallModel);
            }
        });
    }

    @Override
    public void sendUdpCallByInvited(final VisitParameterModel visitParameterModel, PlayerInfo playerInfo) {
        final Handler udpHandler = handler;
        if (udpHandler==null || playerInfo==null) return ;
        udpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcCallModel!=null) {
                    rtcCallModel.setParameter(visitParameterModel);
                }
                sendUdpMsgWithTarget(SessionDescriptionType.SW_RTC_CALL, playerInfo, 0);
            }
        });
    }

    @Override
    public void setVisitParameter(VisitParameterModel visitParameterModel) {
        //设置访问参数
        if (rtcCallModel!=null) {
            rtcCallModel.setParameter(visitParameterModel);
            //发送修改视频显示内容
            if (rtcMsgModel!=null && rtcMsgModel.getSessionDescription()!=null &&
                    SessionDescriptionType.SW_RTC_SPEAKING.equals(rtcMsgModel.getSessionDescription().type)) {
                // For SPEAKING with a non-null model, sendUdpMsg writes VisitManager's model for
                // this session into the call model, overriding the value set just above.
                sendUdpMsg(SessionDescriptionType.SW_RTC_SPEAKING, null, 1, VisitManager.getInstance().getVisitParameterModel(rtcCallModel.getSessionId()));
            }
        }
    }

    @Override
    public void peerJoinUdpMsg(final String deviceId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                peerJoinSendRtcMsg(deviceId);
            }
        });

    }

    public RtcCallModel getRtcCallModel() {
        return rtcCallModel;
    }

    @Override
    public void setTargetDevices(List<PlayerInfo> playerInfoList) {
        if (this.playerInfoList.size()!=0) {
            this.playerInfoList.clear();
        }
        this.playerInfoList.addAll(playerInfoList);
    }

    /**
     * Returns the live internal list, which sendUdpMsg hands to each broadcast RtcMsgModel.
     */
    public List<PlayerInfo> getTargetDevices() {
        return playerInfoList;
    }

    @Override
    public void onWebSocketConnected() {
        roomState = ConnectionState.CONNECTED;
        SignalingParameters signalingParameters = new SignalingParameters(new LinkedList<>(),false, null,null, null, null, null);
        events.onConnectedToRoom(signalingParameters);
    }

    @Override
    public void onWebSocketMessage(String msg) {
        // Messages are dropped until the channel reports REGISTERED, and only logged, not reported
        // as errors.
        if (wsClient.getState() != MultiWebSocketChannelClient.WebSocketConnectionState.REGISTERED) {
            Log.e(TAG, "Got WebSocket message in non registered state.");
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            // getJsonString returns null for absent keys, so cmd may be null; each comparison
            // calls equals on the constant, so a null cmd falls through to the error branches.
            String cmd = getJsonString(json, "cmd");
            String error = getJsonString(json, "error");
            String roomId = getJsonString(json, "roomId");
            // These locals shadow the roomId and clientId fields, so callbacks below receive the
            // sender's clientId and the message's roomId, not this device's.
            String clientId = getJsonString(json, "clientId");
            String from = getJsonString(json, "from");
            String to = getJsonString(json, "to");
            if (WebSocketCommand.SW_ROOM_MISMATCH.toString().equals(cmd)) {
                //房间验证不匹配
                Log.e(TAG, String.valueOf(error));
                events.onAnswerError(SessionDescriptionType.SW_RTC_MISMATCH, roomId, "Unexpected Session: " + SessionDescriptionType.SW_RTC_MISMATCH);
            } else if (WebSocketCommand.SW_MESSAGE.toString().equals(cmd)) {
                //服务器消息

                //收取摄像机纠正信息
                String remoteCameraCorrectionParameterStr = getJsonString(json, "cameraCorrectionParameter");
                // Any SW_MESSAGE may carry the sender's camera correction (added by the
                // four-argument addBasicArgs), handled before the type dispatch.
                if (!TextUtils.isEmpty(remoteCameraCorrectionParameterStr)) {
                    CameraCorrectionParameter remoteCameraCorrectionParameter = GSONHelper.getInstance().fromJson(remoteCameraCorrectionParameterStr, CameraCorrectionParameter.class);
                    events.onRemoteCameraCorrectionParameter(from, remoteCameraCorrectionParameter);
                }

                // optString gives "" when type is missing, so the equals chain is null-safe and
                // such a message reaches the unexpected-message error.
                String type = json.optString("type");
                if (type.equals("candidate")) {
                    final IceCandidate candidate = toJavaCandidate(json);
                    events.onRemoteIceCandidate(from, candidate);
                } else if (type.equals("remove-candidates")) {
                    JSONArray candidateArray = json.getJSONArray("candidates");
                    final IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
                    for (int i = 0; i < candidateArray.length(); ++i) {
                        candidates[i] = toJavaCandidate(candidateArray.getJSONObject(i));
                    }
                    events.onRemoteIceCandidatesRemoved(from, candidates);
                } else if (type.equals("answer")) {
                    // fromCanonicalForm maps the lowercase wire string "answer" to the SDP type; a
                    // missing "sdp" key throws JSONException into the catch below.
                    final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                    events.onAnswerReceived(from, sdp);
                } else if (type.equals("offer")) {
                    final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                    events.onOfferReceived(from, sdp);
                } else {
                    reportError("Unexpected WebSocket message: " + msg);
                }

            } else if (WebSocketCommand.SW_PEER_JOIN.toString().equals(cmd)) {
                //对方加入通知到
                String clientInfo = getJsonString(json, "clientInfo");
                // clientInfo is itself a JSON string inside the message and is parsed again with
                // GSON into a Client.
                Client client = GSONHelper.getInstance().fromJson(clientInfo, new TypeToken<Client>() {
                }.getType());
                events.onPeerJoined(clientId, client);
            } else if (WebSocketCommand.SW_SELF_JOINED.toString().equals(cmd)) {
                //自己加入通知到
                String roomClients = getJsonString(json, "roomClients");
                // roomClients is likewise a nested JSON string, decoded into the list of clients
                // already in the room.
                List<Client> clients = GSONHelper.getInstance().fromJson(roomClients, new TypeToken<List<Client>>() {
                }.getType());
                events.onSelfJoined(clients);
            } else if (WebSocketCommand.SW_ROOM_CREATED.toString().equals(cmd)) {
                //房间创建成功
                events.onCreateRoom();
            } else if (WebSocketCommand.SW_BYE.toString().equals(cmd)) {
                events.onPeerLeave(clientId);
            } else if (WebSocketCommand.SW_ROOM_FULL.toString().equals(cmd)) {
                //房间已满：呼叫类型为0时按已被接听处理
                if (rtcCallModel!=null && rtcCallModel.getCallType()== 0) {
                    events.onAnswerError(SessionDescriptionType.SW_RTC_ANSWERED, roomId, "Unexpected Session: " + SessionDescriptionType.SW_RTC_ANSWERED);
                } else {
                    events.onRoomFull();
                }
            } else if (WebSocketCommand.SW_VIDEO_ENABLE.toString().equals(cmd)) {
                boolean videoEnable = getJsonBoolean(json, "videoEnable");
                events.onVideoEnable(clientId, videoEnable);

            } else if (WebSocketCommand.SW_VISIT_CALL.toString().equals(cmd)) {
                String visitParameterModel = getJsonString(json, "VisitParameterModel");
                if (!TextUtils.isEmpty(visitParameterModel)) {
                    VisitParameterModel visitParam = GSONHelper.getInstance().fromJson(visitParameterModel, new TypeToken<VisitParameterModel>() {
                    }.getType());
                    //被叫访问：当收到主叫端的参数时触发“onVisitClient”方法
                    events.onVisitClient(visitParam);
                }
            } else if (WebSocketCommand.SW_VISIT_CALL_PARA.toString().equals(cmd)) {
                String visitParameterModel = getJsonString(json, "VisitParameterModel");
                if (!TextUtils.isEmpty(visitParameterModel)) {
                    events.onVisitParameter(clientId,GSONHelper.getInstance().fromJson(visitParameterModel, new TypeToken<VisitParameterModel>() {
                    }.getType()));
                }
            } else if (WebSocketCommand.SW_FORWARD_CALL.toString().equals(cmd)) {
                String forwardCallParameterModel = getJsonString(json, "ForwardCallParameterModel");
                if (!TextUtils.isEmpty(forwardCallParameterModel)) {
                    events.onForwardCall(GSONHelper.getInstance().fromJson(forwardCallParameterModel, new TypeToken<ForwardCallParameterModel>() {
                    }.getType()));
                }
            } else if (error != null && error.length() > 0) {
                reportError("WebSocket error message: " + error);
            } else {
                reportError("Unexpected WebSocket message: " + msg);
            }
        } catch (JSONException e) {
            reportError("WebSocket message JSON parsing error: " + e.toString());
        }
    }

    @Override
    public void onWebSocketClose() {
        // No local state changes here; roomState stays as it was until disconnect or an error.
        events.onChannelClose();
    }

    @Override
    public void onWebSocketError(final String description) {
        reportError("WebSocket error: " + description);
    }


    /**
     * Logs at once but changes state on the handler thread; the ERROR latch means only the first
     * error per connection reaches onChannelError and all sends are rejected afterwards.
     */
    private void reportError(final String errorMessage) {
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

    // Put a |key|->|value| mapping in |json
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    // Converts a Java candidate to a JSONObject.
    private JSONObject toJsonCandidate(final IceCandidate candidate) {
        JSONObject json = new JSONObject();
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        return json;
    }

    // Converts a JSON candidate to a Java object.
    private IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * Used for peer-directed SDP and ICE messages; a null object is ignored, and a null roomId
     * before connect leaves that key out, since org.json's put with a null value removes the
     * mapping.
     */
    public void addBasicArgs(String cmd, JSONObject jo, String from, String to) {
        if (jo != null) {
            jsonPut(jo, "from", from);
            jsonPut(jo, "to", to);
            jsonPut(jo, "cmd", cmd);
            jsonPut(jo, "roomId", roomId);
            jsonPut(jo, "clientId", clientId);

            //添加纠正信息
            addCameraCorrectionParameterArgs(jo);
        }
    }

    /**
     * Adds the correction only after connectToRoom has stored peerConnectionParameters and that
     * object holds a cameraCorrectionParameter; it is sent as a GSON string.
     */
    public void addCameraCorrectionParameterArgs(JSONObject jo) {
        if (jo != null && peerConnectionParameters != null && peerConnectionParameters.cameraCorrectionParameter != null) {
            jsonPut(jo, "cameraCorrectionParameter", GSONHelper.getInstance().toJson(peerConnectionParameters.cameraCorrectionParameter));
        }
    }

    /**
     * Room-wide variant with no from, to or camera correction; shutdown, video enable and the
     * visit or forward commands use it.
     */
    public void addBasicArgs(String cmd, JSONObject jo) {
        if (jo != null) {
            jsonPut(jo, "cmd", cmd);
            jsonPut(jo, "roomId", roomId);
            jsonPut(jo, "clientId", clientId);
        }
    }

    /**
     * Turns a missing key into null instead of an exception, so optional fields can be probed
     * without try blocks.
     */
    private String getJsonString(JSONObject json, final String key) {
        String rtnStr;
        try {
            rtnStr = json.getString(key);
        } catch (JSONException e) {
            rtnStr = null;
        }

        return rtnStr;
    }

    /**
     * Yields false when the key is missing or not a boolean, so a malformed video message reads as
     * video disabled.
     */
    private boolean getJsonBoolean(JSONObject json, final String key) {
        boolean isContent;
        try {
            isContent = json.getBoolean(key);
        } catch (JSONException e) {
            isContent = false;
        }

        return isContent;
    }

    /**
     * Defaults to sendType 0 with no parameter model.
     */
    private void sendUdpMsg(SessionDescriptionType sessionDescriptionType, List<String> notIps) {
        sendUdpMsg(sessionDescriptionType, notIps, 0);
    }

    /**
     * Returns without sending when there is no call model. For ANSWERED or SPEAKING with a
     * parameter, the model is written into the call model first so toUdpJson carries it. The
     * message then targets the whole device list, passing notIps along, is kept in rtcMsgModel and
     * is queued on UdpChannelClient.
     */
    private void sendUdpMsg(SessionDescriptionType sessionDescriptionType, List<String> notIps, int sendType, ParameterModel parameterModel) {
        RtcCallModel callModel = getRtcCallModel();
        if (callModel==null) return ;

        if (parameterModel!=null && (SessionDescriptionType.SW_RTC_ANSWERED.equals(sessionDescriptionType) || SessionDescriptionType.SW_RTC_SPEAKING.equals(sessionDescriptionType))) {
            callModel.setParameter(parameterModel);
        }

        UdpSessionDescription sessionDescription = new UdpSessionDescription(sessionDescriptionType, callModel.toUdpJson());
        rtcMsgModel = new RtcMsgModel(sessionDescription, getTargetDevices(), notIps, sendType);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
    }

    private void sendUdpMsg(SessionDescriptionType sessionDescriptionType, List<String> notIps, int sendType) {
        sendUdpMsg(sessionDescriptionType, notIps, sendType, null);
    }

    /**
     * Addresses a single device yet also records it in the shared target list when absent
     * (contains uses equals), so later broadcasts include it too.
     */
    private void sendUdpMsgWithTarget(SessionDescriptionType sessionDescriptionType, PlayerInfo playerInfo, int sendType) {
        RtcCallModel callModel = getRtcCallModel();
        if (callModel==null || playerInfo==null) return ;
        if (playerInfoList!=null && !playerInfoList.contains(playerInfo)) {
            playerInfoList.add(playerInfo);
        }

        UdpSessionDescription sessionDescription = new UdpSessionDescription(sessionDescriptionType, callModel.toUdpJson());
        // Overwrites rtcMsgModel, so a later peer join sees this one-device SW_RTC_CALL as the
        // call to stop.
        rtcMsgModel = new RtcMsgModel(sessionDescription, Arrays.asList(playerInfo), null, sendType);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
    }


    /**
     * When this device placed the call locally, the answering device is looked up by id and
     * written into the call log before any UDP change, so the record exists even if no call
     * message is pending.
     */
    private void peerJoinSendRtcMsg(String deviceId) {
        //对方加入后，停止UDP呼叫消息并通知其它设备已被接听
        if (rtcCallModel!=null && rtcCallModel.isLocalCall()) {
            //更新接听设备的呼叫记录
            PlayerInfo p2pAnswerDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
            CallServerLog callServerLog = new CallServerLog();
            callServerLog.initByRtcCallModel(rtcCallModel);
            callServerLog.initAnswerDevice(rtcCallModel.getSessionId(), p2pAnswerDevice);
            PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
        }

        // Only a pending SW_RTC_CALL is acted on; once ANSWERED is queued below, rtcMsgModel holds
        // that instead, so a second join does not repeat this step.
        if (rtcMsgModel!=null && rtcMsgModel.getSessionDescription()!=null &&
                SessionDescriptionType.SW_RTC_CALL.equals(rtcMsgModel.getSessionDescription().type)) {
            String answerIp = null;
            // The answerer's IP is found by device id in the target list, e.g. A(ip1), B(ip2) with
            // B joining gives ip2; if no entry matches it stays null.
            for (PlayerInfo playerInfo: playerInfoList) {
                if (playerInfo.getDeviceId()!=null && playerInfo.getDeviceId().equals(deviceId)) {
                    answerIp = playerInfo.getIp();
                    break;
                }
            }

            // With sendType 1 only the answerer's copy is stopped through answerIp; otherwise the
            // whole call is stopped and SW_RTC_ANSWERED with the answering device id goes out with
            // sendType 1, listing answerIp in notIps, e.g. [ip2].
            if (rtcMsgModel.getSendType() == 1) {
                UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel, answerIp);
            } else  {
                //给其它的设备发已被接听的消息
                UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel);
                ParameterModel parameterModel = new ParameterModel();
                parameterModel.setAnswerDeviceId(deviceId);
                sendUdpMsg(SessionDescriptionType.SW_RTC_ANSWERED, Arrays.asList(answerIp), 1, parameterModel);
            }
        }

        // Looked up again for the terminal-type check; a local visit call answered by a bed or
        // move-car terminal gets one SW_RTC_SPEAKING carrying the session's visit parameters.
        PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
        //对方是床头屏或移动车终端，发送一次视频显示
        if (rtcCallModel!=null && rtcCallModel.isLocalCall() && rtcCallModel.isVisitCall() && playerInfo!=null && (PlayerCode.isRtcBedTerminal(playerInfo.getCode()) || PlayerCode.isRtcMoveCarTerminal(playerInfo.getCode()))) {
            sendUdpMsg(SessionDescriptionType.SW_RTC_SPEAKING, null, 1, VisitManager.getInstance().getVisitParameterModel(rtcCallModel.getSessionId()));
        }
    }
}
