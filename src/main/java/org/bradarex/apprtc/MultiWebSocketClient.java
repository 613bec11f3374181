/*
 * Relays call setup between a WebSocket signaling channel and a UDP channel. Each public operation
 * is posted onto one private handler thread. Outgoing WebSocket messages are JSON objects stamped
 * with cmd, roomId and clientId, and peer messages also carry from, to and camera correction.
 * Incoming text is dispatched in onWebSocketMessage, first on "cmd" and then on "type", to the
 * SignalingEvents callbacks. UDP sends serialize rtcCallModel into an RtcMsgModel aimed at
 * playerInfoList and queue it on UdpChannelClient. rtcMsgModel remembers the last one queued, so a
 * later peer join can stop it. setRtcCallModel must run before connectToRoom, which reads the
 * session id at once.
 */
package org.bradarex.apprtc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.rtc.UdpChannelClient;
import cn.renleno.www.playercomponents.rtc.model.CallServerLog;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.model.RtcMsgModel;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.rtc.model.WebSocketCommand;
import cn.renleno.www.playercomponents.rtc.parametermodel.ForwardCallParameterModel;
import cn.renleno.www.playercomponents.rtc.parametermodel.ParameterModel;
import cn.renleno.www.playercomponents.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.VisitManager;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * WebSocket client implementation.
 *
 * <p>Public methods post their work to an internal handler thread
 * created in the constructor; events are dispatched from that thread.
 */
@SuppressWarnings("all")
public class MultiWebSocketClient implements MultiAppRTCClient, MultiWebSocketChannelClient.WebSocketChannelEvents {
  private static final String TAG = "housl" + MultiWebSocketClient.class.getSimpleName();
  /**
   * NEW is set at construction and on every connect, CONNECTED only by onWebSocketConnected,
   * CLOSED by disconnect, and ERROR by the first reported error. ERROR holds until the next
   * connect, so onChannelError fires only once per connection.
   */
  private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

  // config
  private MultiAppRTCClient.RoomConnectionParameters connectionParameters;
  /**
   * Only its cameraCorrectionParameter is read here. It is attached to each peer message and stays
   * null until connectToRoom runs.
   */
  private MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
  /**
   * The device id. It is sent as clientId in every outgoing message and as from in peer messages.
   */
  private String clientId;

  // client properties
  private RtcCallModel rtcCallModel;
  /**
   * The UDP message most recently queued by either send helper. peerJoinSendRtcMsg checks it for a
   * pending CALL and setVisitParameter checks it for a pending SPEAKING, and each may replace it.
   */
  private RtcMsgModel rtcMsgModel;
  /**
   * The broadcast targets for UDP sends. setTargetDevices replaces the contents,
   * sendUdpMsgWithTarget appends to it, and getTargetDevices returns this same list object.
   */
  private List<PlayerInfo> playerInfoList = new ArrayList<>();

  // other data
  private MultiAppRTCClient.SignalingEvents events; // message handle
  /**
   * A new channel is created on each connect and set to null on disconnect.
   */
  private MultiWebSocketChannelClient wsClient;
  private ConnectionState roomState;
  /**
   * Posting every operation here keeps roomState, wsClient and rtcMsgModel on a single thread. The
   * handler is also handed to the channel client, so its callbacks arrive on this same looper.
   */
  private final Handler handler;
  /**
   * Copied from the connection parameters on each connect and stamped onto every outgoing message
   * by both addBasicArgs overloads.
   */
  private String roomId;

  /**
   * 初始化
   * @param events 处理通讯的回调类
   */
  public MultiWebSocketClient(MultiAppRTCClient.SignalingEvents events) {
    this.events = events;
    roomState = ConnectionState.NEW;
    this.clientId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

    // The thread lives until disconnectFromRoom quits its looper. After that, anything posted to
    // the handler is dropped, including error reports.
    final HandlerThread handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        // Only message code 537618 is consumed, and it becomes a generic network error through
        // reportError. Other codes return false, so the Handler falls back to its own
        // handleMessage.
        if(msg != null) {
          switch (msg.what){
            case 537618 :
              reportError("通讯发生异常,请检查网络连接等情况");
              return true;
            default:
              break;
          }
        }
        return false;
      }
    });
  }

  // --------------------------------------------------------------------
  // MultiAppRTCClient interface implementation.
  // Asynchronously connect to the room's WebSocket server using supplied
  // connection parameters.
  @Override
  public void connectToRoom(MultiAppRTCClient.RoomConnectionParameters connectionParameters, MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters) {
    // Both parameter fields are written on the caller's thread before the post, so the posted
    // connect sees them. The log calls dereference rtcCallModel, which therefore must already be
    // set.
    Log.e("houslans","connectToRoom:start"+rtcCallModel.getSessionId());
    this.connectionParameters = connectionParameters;
    this.peerConnectionParameters = peerConnectionParameters;
    handler.post(new Runnable() {
      @Override
      public void run() {
        connectToRoomInternal();
      }
    });
    Log.e("houslans","connectToRoom:end"+rtcCallModel.getSessionId());
  }

  private void connectToRoomInternal() {
    Log.e("houslans","connectToRoomInternal:start"+rtcCallModel.getSessionId());
    Log.d(TAG, "Connect to room: " + connectionParameters.roomId);
    // Resetting to NEW lets a new connect recover from ERROR or CLOSED. CONNECTED arrives later,
    // asynchronously, through onWebSocketConnected.
    roomState = ConnectionState.NEW;
    roomId = connectionParameters.roomId;
    // Connect to WebSocket server for signaling.
    wsClient = new MultiWebSocketChannelClient(handler, this, roomId, clientId, rtcCallModel);
    String wsServerUrl = connectionParameters.roomUrl;
    wsClient.connect(wsServerUrl);
    Log.e("houslans","connectToRoomInternal:end"+rtcCallModel.getSessionId());
  }

  private void disconnectFromRoomInternal(boolean isHost, boolean isBye) {
    // The host first broadcasts SW_RTC_CANCEL to the targets and drops the VisitManager entry for
    // this session, all before the socket closes.
    if(isHost) {//删除访问管理模块对应的记录
      sendUdpMsg(SessionDescriptionType.SW_RTC_CANCEL, null);
      VisitManager.getInstance().removeVisitManageModel(rtcCallModel.getSessionId());
    }
    Log.d(TAG, "Disconnect. Room state: " + roomState);
    if (roomState == ConnectionState.CONNECTED) {
      Log.d(TAG, "Closing room.");
    }
    // CLOSED is set before the socket is torn down, so any send posted afterwards fails its
    // CONNECTED check and reports an error instead of touching a null wsClient.
    roomState = ConnectionState.CLOSED;
    if (wsClient != null) {
      wsClient.disconnect(true, isBye);
      wsClient = null;
    }
  }

  /**
   * The offer goes out as {sdp, type:"offer"} plus the SW_MESSAGE envelope addressed to "to".
   * onWebSocketMessage on the peer reads the same two keys back.
   */
  @Override
  public void sendOfferSdp(final SessionDescription sdp, final  String to) {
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
        jsonPut(json, "type", "answer");
        addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
        wsClient.send(json.toString());
      }
    });
  }

  /**
   * The keys label (sdpMLineIndex), id (sdpMid) and candidate (sdp) are the ones toJavaCandidate
   * reads, so a peer running this class can rebuild the candidate.
   */
  @Override
  public void sendLocalIceCandidate(final IceCandidate candidate, final String to) {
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
        addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
        wsClient.send(json.toString());
      }
    });
  }

  /**
   * Each candidate is encoded by toJsonCandidate into the "candidates" array, which the receiving
   * side walks index by index.
   */
  @Override
  public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, final  String to) {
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
        addBasicArgs(WebSocketCommand.SW_MESSAGE.toString(), json, clientId, to);
        wsClient.send(json.toString());
      }
    });
  }

  /**
   * The looper quits right after the disconnect. Since Looper.quit discards pending messages, any
   * runnable still queued or posted later never runs.
   */
  @Override
  public void disconnectFromRoom(final boolean isHost, final boolean isBye) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        disconnectFromRoomInternal(isHost, isBye);
        handler.getLooper().quit();
      }
    });
  }

  /**
   * This is a room-level command, so it uses the short envelope with no from, to or camera
   * correction.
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

  /**
   * videoEnable is sent as a JSON boolean. The receiving side reads it with getJsonBoolean and
   * treats a missing value as false.
   */
  @Override
  public void sendLocalVideoEnabled(final boolean enable) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject json = new JSONObject();
          json.put("videoEnable", enable);
          addBasicArgs(WebSocketCommand.SW_VIDEO_ENABLE.toString(), json);
          wsClient.send(json.toString());
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * The parameter model is serialized with Gson into a string and nested as a string value. The
   * receiving side parses that string back and raises onVisitClient.
   */
  @Override
  public void sendVisitCall(final VisitParameterModel visitParameterModel) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject json = new JSONObject();
          json.put("VisitParameterModel",GSONHelper.getInstance().toJson(visitParameterModel));
          addBasicArgs(WebSocketCommand.SW_VISIT_CALL.toString(), json);
          if (roomState != ConnectionState.CONNECTED) {
            reportError("Sending ICE candidate in non connected state.");
            return;
          }
          wsClient.send(json.toString());
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Uses the same nested Gson string scheme as sendVisitCall, under the key
   * ForwardCallParameterModel. The receiving side raises onForwardCall.
   */
  @Override
  public void sendForwardCall(final ForwardCallParameterModel forwardCallParameterModel) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject json = new JSONObject();
          json.put("ForwardCallParameterModel",GSONHelper.getInstance().toJson(forwardCallParameterModel));
          addBasicArgs(WebSocketCommand.SW_FORWARD_CALL.toString(), json);
          if (roomState != ConnectionState.CONNECTED) {
            reportError("Sending ICE candidate in non connected state.");
            return;
          }
          wsClient.send(json.toString());
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Sent as SW_VISIT_CALL_PARA, which the receiving side delivers through onVisitParameter
   * together with the sender's clientId.
   */
  @Override
  public void sendVisitParameter(final VisitParameterModel visitParameterModel) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject json = new JSONObject();
          json.put("VisitParameterModel",GSONHelper.getInstance().toJson(visitParameterModel));
          addBasicArgs(WebSocketCommand.SW_VISIT_CALL_PARA.toString(), json);
          if (roomState != ConnectionState.CONNECTED) {
            reportError("Sending ICE candidate in non connected state.");
            return;
          }
          wsClient.send(json.toString());
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Every UDP send helper silently does nothing while this is null.
   */
  @Override
  public void setRtcCallModel(RtcCallModel rtcCallModel) {
    this.rtcCallModel = rtcCallModel;
  }

  /**
   * The call is broadcast to every device in playerInfoList with sendType 0. Because it becomes
   * rtcMsgModel, the first peer join later stops the whole broadcast.
   */
  @Override
  public void sendRtcCallUdpMsg() {
    if(handler != null){
      handler.post(new Runnable() {
        @Override
        public void run() {
          sendUdpMsg(SessionDescriptionType.SW_RTC_CALL, null);
          events.onServerRtcCallUdpSend(rtcCallModel);
        }
      });
    }
  }

  //给某个指定设备发送呼叫指令
  @Override
  public void sendUdpCallByInvited(final VisitParameterModel visitParameterModel, final PlayerInfo playerInfo) {
    // Nothing is posted when playerInfo is null. Otherwise the visit parameters are merged into
    // the call model before it is serialized, and the call goes to this one device only.
    if(handler != null && playerInfo != null){
      handler.post(new Runnable() {
        @Override
        public void run() {
          if(rtcCallModel != null) {
            rtcCallModel.setParameter(visitParameterModel);//补充设置的一些信息
          }
          sendUdpMsgWithTarget(SessionDescriptionType.SW_RTC_CALL, playerInfo, 0);
        }
      });
    }
  }

  /**
   * 更新访问参数
   * @param visitParameterModel 新的访问参数
   */
  @Override
  public void setVisitParameter(VisitParameterModel visitParameterModel) {
    // Runs on the caller's thread, not the handler. The resent SPEAKING takes its parameters from
    // VisitManager, not from the argument, and uses sendType 1 like the original SPEAKING.
    if(rtcCallModel != null) {
      rtcCallModel.setParameter(visitParameterModel);//补充设置的一些信息
      //若当前发送的是speaking指令，重新发送一个speaking指令
      if(rtcMsgModel != null && rtcMsgModel.getSessionDescription() != null
              && SessionDescriptionType.SW_RTC_SPEAKING.equals(rtcMsgModel.getSessionDescription().type)){
        //从访问管理模块，获取目前的远程访问参数
        VisitParameterModel newVisitParameterModel = VisitManager.getInstance().getVisitParameterModel(rtcCallModel.getSessionId());
        sendUdpMsg(SessionDescriptionType.SW_RTC_SPEAKING, null, 1, newVisitParameterModel);
      }
    }
  }

  /**
   * Posting keeps the rtcMsgModel checks and replacements in peerJoinSendRtcMsg on the handler
   * thread.
   */
  @Override
  public void peerJoinUdpMsg(final String deviceId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        peerJoinSendRtcMsg(deviceId);
      }
    });
  }

  /**
   * Read by both UDP send helpers so they share whatever call model is set at send time.
   */
  public RtcCallModel getRtcCallModel() {
    return rtcCallModel;
  }

  /**
   * The list is replaced by its contents rather than its reference, because queued RtcMsgModels
   * hold this same list. Duplicates are kept, and a null argument throws from addAll.
   */
  @Override
  public void setTargetDevices(List<PlayerInfo> playerInfos) {
    if(playerInfoList.size() != 0) {
      playerInfoList.clear();
    }
    playerInfoList.addAll(playerInfos);
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<PlayerInfo> getTargetDevices() {
    return playerInfoList;
  }

  // --------------------------------------------------------------------
  // WebSocketChannelEvents interface implementation.
  // All events are called by WebSocketChannelClient on a local looper thread
  // (passed to WebSocket client constructor).
  @Override
  public void onWebSocketConnected() {
    // The room counts as connected here, which unblocks the guarded senders. The
    // SignalingParameters carry an empty LinkedList, false, and null for every other field.
    roomState = ConnectionState.CONNECTED;
    MultiAppRTCClient.SignalingParameters parameters = new MultiAppRTCClient.SignalingParameters(new LinkedList<>(), false, null, null, null, null, null);
    events.onConnectedToRoom(parameters);

  }

  /**
   * Messages that arrive before the channel reaches REGISTERED are logged and dropped without
   * changing roomState.
   */
  @Override
  public void onWebSocketMessage(final String msg) {
    if (wsClient.getState() != MultiWebSocketChannelClient.WebSocketConnectionState.REGISTERED) {
      Log.e(TAG, "Got WebSocket message in non registered state.");
      return;
    }
    try {
      JSONObject json = new JSONObject(msg);

      // getJsonString yields null for absent keys. A message with no cmd therefore matches no
      // branch and ends in the final else.
      String cmd = getJsonString(json, "cmd");
      String error = getJsonString(json, "error");//对端来的错误信息
      String roomId = getJsonString(json, "roomId");
      String clientId = getJsonString(json, "clientId");
      String from = getJsonString(json, "from");
      getJsonString(json, "to");
      // The mismatch is reported as an answer error using the roomId taken from the incoming
      // message, not this.roomId.
      if (WebSocketCommand.SW_ROOM_MISMATCH.toString().equals(cmd)) {
        Log.e(TAG, String.valueOf(error));
        events.onAnswerError(SessionDescriptionType.SW_RTC_MISMATCH, roomId, "Unexpected Session: "+ SessionDescriptionType.SW_RTC_MISMATCH);
      }else if (WebSocketCommand.SW_MESSAGE.toString().equals(cmd)) {
        // Any SW_MESSAGE may carry the peer's camera correction. It is forwarded before the type
        // dispatch, so even a message with an unknown type delivers it.
        String remoteCameraCorrectionParameterStr = getJsonString(json, "cameraCorrectionParameter");
        if(!TextUtils.isEmpty(remoteCameraCorrectionParameterStr)){
          CameraCorrectionParameter remoteCameraCorrectionParameter = GSONHelper.getInstance().fromJson(remoteCameraCorrectionParameterStr, CameraCorrectionParameter.class);
          events.onRemoteCameraCorrectionParameter(from, remoteCameraCorrectionParameter);
        }
        String type = json.optString("type");//判断是那种指令
        // optString gives "" for a missing type, which falls through to the unexpected-message
        // error.
        if (type.equals("candidate")) {
          events.onRemoteIceCandidate(from, toJavaCandidate(json));
        } else if (type.equals("remove-candidates")) {
          // getJSONArray and getJSONObject throw if the structure is malformed, and that ends in
          // the JSONException catch below.
          JSONArray candidateArray = json.getJSONArray("candidates");
          IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
          for (int i = 0; i < candidateArray.length(); ++i) {
            candidates[i] = toJavaCandidate(candidateArray.getJSONObject(i));
          }
          events.onRemoteIceCandidatesRemoved(from, candidates);
        } else if (type.equals("answer")) {
          // fromCanonicalForm turns the lowercase string "answer" into
          // SessionDescription.Type.ANSWER. The offer branch works the same way.
          SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
          events.onAnswerReceived(from, sdp);
        } else if (type.equals("offer")) {
          SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
          events.onOfferReceived(from, sdp);
        }else {
          reportError("Unexpected WebSocket message: " + msg);
        }
      }else if (WebSocketCommand.SW_PEER_JOIN.toString().equals(cmd)) {
        // The joined peer is identified by the message's clientId field, not by from.
        events.onPeerJoined(clientId);
      } else if (WebSocketCommand.SW_SELF_JOINED.toString().equals(cmd)) {
        events.onSelfJoined();
      } else if (WebSocketCommand.SW_ROOM_CREATED.toString().equals(cmd)){
        events.onCreateRoom();
      }else if (WebSocketCommand.SW_BYE.toString().equals(cmd)) {
        events.onPeerLeave(clientId);
      } else if (WebSocketCommand.SW_ROOM_FULL.toString().equals(cmd)) {
        // When the call model's call type is 0, a full room is reported as already answered.
        // Otherwise, including when there is no call model, onRoomFull fires.
        if(rtcCallModel != null && rtcCallModel.getCallType() == 0){
          events.onAnswerError(SessionDescriptionType.SW_RTC_ANSWERED, roomId, "Unexpected Session: "+ SessionDescriptionType.SW_RTC_ANSWERED);
        }else {
          events.onRoomFull();
        }
      }else if (WebSocketCommand.SW_VIDEO_ENABLE.toString().equals(cmd)) {
        // A missing or non-boolean videoEnable reads as false.
        boolean videoEnable = getJsonBoolean(json, "videoEnable");
        events.onVideoEnable(clientId, videoEnable);
      } else if (WebSocketCommand.SW_VISIT_CALL.toString().equals(cmd)) {
        // A missing or empty payload is ignored without any error.
        String visitParameterModelStr = getJsonString(json, "VisitParameterModel");
        if(!TextUtils.isEmpty(visitParameterModelStr)){
          VisitParameterModel visitParameterModel = GSONHelper.getInstance().fromJson(visitParameterModelStr, new TypeToken<VisitParameterModel>(){}.getType());
          events.onVisitClient(visitParameterModel);
        }
      } else if (WebSocketCommand.SW_VISIT_CALL_PARA.toString().equals(cmd)) {
        // The receiving side of sendVisitParameter. The sender's clientId is passed along with the
        // parsed model.
        String visitParameterModelStr = getJsonString(json, "VisitParameterModel");
        if(!TextUtils.isEmpty(visitParameterModelStr)){
          VisitParameterModel visitParameterModel = GSONHelper.getInstance().fromJson(visitParameterModelStr, new TypeToken<VisitParameterModel>(){}.getType());
          events.onVisitParameter(clientId, visitParameterModel);
        }
      }else if (WebSocketCommand.SW_FORWARD_CALL.toString().equals(cmd)) {
        // The receiving side of sendForwardCall, with the same nested Gson string scheme.
        String forwardCallParameterModelStr = getJsonString(json, "ForwardCallParameterModel");
        if(!TextUtils.isEmpty(forwardCallParameterModelStr)){
          ForwardCallParameterModel forwardCallParameterModel = GSONHelper.getInstance().fromJson(forwardCallParameterModelStr, new TypeToken<ForwardCallParameterModel>(){}.getType());
          events.onForwardCall(forwardCallParameterModel);
        }
      } else {
        // An unknown cmd is reported using the error field when one is present, and the raw
        // message otherwise.
        if (error != null && error.length() > 0) {
          reportError("WebSocket error message: " + error);
        } else {
          reportError("Unexpected WebSocket message: " + msg);
        }
      }
    } catch (JSONException e) {
      // Parse failures, including missing keys in toJavaCandidate or a missing sdp, end up here as
      // a channel error.
      reportError("WebSocket message JSON parsing error: " + e.toString());
    }
  }

  @Override
  public void onWebSocketClose() {
    events.onChannelClose();
  }

  @Override
  public void onWebSocketError(final String description) {
    reportError("WebSocket error: " + description);
  }

  // --------------------------------------------------------------------
  // Helper functions.
  private void reportError(final String errorMessage) {
    // Logging happens at once, but the state change is posted. Only the first error after a
    // connect reaches onChannelError, and nothing is delivered after the looper has quit.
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
    // Turns the checked JSONException into an unchecked one, so the posted runnables can build
    // JSON without a try block.
    try {
      json.put(key, value);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  // Converts a Java candidate to a JSONObject.
  private JSONObject toJsonCandidate(final IceCandidate candidate) {
    // Uses the same keys as a single candidate message but without type, matching what
    // toJavaCandidate expects inside the removals array.
    JSONObject json = new JSONObject();
    jsonPut(json, "label", candidate.sdpMLineIndex);
    jsonPut(json, "id", candidate.sdpMid);
    jsonPut(json, "candidate", candidate.sdp);
    return json;
  }

  // Converts a JSON candidate to a Java object.
  private IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
    // Throws JSONException if id, label or candidate is missing or if label is not an integer.
    return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
  }

  /**
   * The envelope for peer-addressed SW_MESSAGE traffic. from, to, cmd, roomId and clientId
   * overwrite any same-named keys already present, and camera correction is appended last.
   */
  public void addBasicArgs(String cmd, JSONObject jo, String from, String to){
    if(jo != null){
      jsonPut(jo, "from", from);
      jsonPut(jo, "to", to);
      jsonPut(jo, "cmd", cmd);
      jsonPut(jo, "roomId", roomId);
      jsonPut(jo, "clientId", clientId);
      addCameraCorrectionParameterArgs(jo);
    }
  }

  /**
   * Added only once connectToRoom has stored peer parameters that include a correction. It is
   * serialized to a string, which the receiver parses back with Gson.
   */
  public void addCameraCorrectionParameterArgs(JSONObject jo){
    if(jo != null && peerConnectionParameters != null && peerConnectionParameters.cameraCorrectionParameter != null){
      jsonPut(jo, "cameraCorrectionParameter", GSONHelper.getInstance().toJson(peerConnectionParameters.cameraCorrectionParameter));
    }
  }
  /**
   * The short envelope for room-level commands, with no from, to or camera correction.
   */
  public void addBasicArgs(String cmd, JSONObject jo){
    if(jo != null){
      jsonPut(jo, "cmd", cmd);
      jsonPut(jo, "roomId", roomId);
      jsonPut(jo, "clientId", clientId);
    }
  }

  /**
   * Returns null instead of throwing when the key is absent, so callers must null-check or compare
   * with the constant first, as the cmd checks do.
   */
  private String getJsonString(JSONObject jo, String key){
    String value = null;
    try {
      value = jo.getString(key);
    }catch (JSONException e){}
    return value;
  }

  /**
   * Returns false when the key is absent or cannot be read as a boolean.
   */
  private boolean getJsonBoolean(JSONObject jo, String key) {
    boolean value = false;
    try {
      value = jo.getBoolean(key);
    }catch (JSONException e){}
    return value;
  }

  /**
   * 发送会话描述,使用默认的发送模式
   */
  private void sendUdpMsg(SessionDescriptionType sessionDescriptionType, List<String> excludeIps){
    // Uses sendType 0, the default mode that the peer-join logic stops in full.
    sendUdpMsg(sessionDescriptionType, excludeIps, 0);
  }

  /**
   * 发送会话描述
   * @param sendType 发送类型
   */
  private void sendUdpMsg(SessionDescriptionType sessionDescriptionType, List<String> excludeIps, int sendType){
    // Passes no parameter model, so the call model is serialized unchanged.
    sendUdpMsg(sessionDescriptionType, excludeIps, sendType, null);
  }

  /**
   * A parameter model is merged only for ANSWERED and SPEAKING and is otherwise ignored. The call
   * model is serialized at queue time, so later changes need a fresh send. The new message becomes
   * rtcMsgModel, and nothing is queued without a call model.
   */
  private void sendUdpMsg(SessionDescriptionType type, List<String> excludeIps, int sendType, ParameterModel parameterModel){
    RtcCallModel rtcCallModel = getRtcCallModel();
    if(rtcCallModel != null) {
      if(parameterModel != null &&
              (SessionDescriptionType.SW_RTC_ANSWERED.equals(type)
                || SessionDescriptionType.SW_RTC_SPEAKING.equals(type))){
        rtcCallModel.setParameter(parameterModel);
      }
      UdpSessionDescription udpSessionDescription = new UdpSessionDescription(type, rtcCallModel.toUdpJson());
      rtcMsgModel = new RtcMsgModel(udpSessionDescription, getTargetDevices(), excludeIps, sendType);
      UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
    }
  }

  /**
   * Sends to a single device. The device is added to playerInfoList (matched by equals) so that
   * peerJoinSendRtcMsg can later find its IP by device id.
   */
  private void sendUdpMsgWithTarget(SessionDescriptionType type, PlayerInfo playerInfo, int sendType){
    RtcCallModel rtcCallModel = getRtcCallModel();
    if(rtcCallModel != null && playerInfo != null) {
      if(playerInfoList != null && !playerInfoList.contains(playerInfo)) {
        playerInfoList.add(playerInfo);
      }
      UdpSessionDescription udpSessionDescription = new UdpSessionDescription(type, rtcCallModel.toUdpJson());
      rtcMsgModel = new RtcMsgModel(udpSessionDescription, Arrays.asList(playerInfo), null, sendType);
      UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
    }
  }

  /**
   * 对端加入,停止发送Udp
   */
  private void peerJoinSendRtcMsg(String deviceId) {
    //呼出方式时记录下对端设备编号
    if(rtcCallModel != null && rtcCallModel.isLocalCall()){
      // For locally placed calls, the answering device is looked up by id and recorded in the call
      // log database. The device record may be null if it is unknown.
      PlayerInfo answerDeviceInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(deviceId);
      CallServerLog callServerLog = new CallServerLog();
      callServerLog.initByRtcCallModel(rtcCallModel);
      callServerLog.initAnswerDevice(rtcCallModel.getSessionId(), answerDeviceInfo);
      PlayerInfoDbUtil.getInstance().updateAnswerCallServerLog(callServerLog);
    }

    //若当前发送的是呼叫指令，停止呼叫指令的UDP发送，并向其他设备发送已接听指令，让其他机器不再响应呼叫指令
    if(rtcMsgModel != null && rtcMsgModel.getSessionDescription() != null
            && SessionDescriptionType.SW_RTC_CALL.equals(rtcMsgModel.getSessionDescription().type)){
      // Stays null if the joining device is not in playerInfoList.
      String stopSendIp = null;
      //在目标设备列表中查找对端的IP
      for(PlayerInfo playerInfo : playerInfoList){
        if(playerInfo.getDeviceId() != null && playerInfo.getDeviceId().equals(deviceId)){
          stopSendIp = playerInfo.getIp();
          break;
        }
      }
      // With sendType 1, only sending to the joining peer's IP stops. With sendType 0, the whole
      // broadcast stops and ANSWERED goes out. For example, with targets A, B and C on ip1, ip2
      // and ip3, if B joins, ANSWERED carrying B's id is queued to the targets excluding ip2.
      if(rtcMsgModel.getSendType() == 1){//只停止对该IP的发送
        UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel, stopSendIp);
      }else {//停止该指令的发送，并发送已接听指令
        UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel);
        ParameterModel parameterModel = new ParameterModel();
        parameterModel.setAnswerDeviceId(deviceId);
        // This ANSWERED replaces rtcMsgModel, so a second join no longer matches the CALL check
        // above.
        sendUdpMsg(SessionDescriptionType.SW_RTC_ANSWERED, Arrays.asList(stopSendIp), 1,parameterModel);
      }
    }
    //本地发起的访问呼叫，对端为床旁或移动车终端时，发送speaking指令
    PlayerInfo answerDeviceInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(deviceId);
    // A local visit call answered by a bed or move-car terminal switches to SPEAKING with sendType
    // 1. That replaces rtcMsgModel, which lets setVisitParameter resend it later.
    if(rtcCallModel != null && rtcCallModel.isLocalCall()
            && rtcCallModel.isVisitCall() && answerDeviceInfo != null
            && (PlayerCode.isRtcBedTerminal(answerDeviceInfo.getCode())
            || PlayerCode.isRtcMoveCarTerminal(answerDeviceInfo.getCode()))){
      //从访问管理模块，获取目前的远程访问参数
      VisitParameterModel visitParameterModel = VisitManager.getInstance().getVisitParameterModel(rtcCallModel.getSessionId());
      sendUdpMsg(SessionDescriptionType.SW_RTC_SPEAKING, null, 1, visitParameterModel);
    }
  }

}
