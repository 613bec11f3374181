/*
 * Declares the signaling side of a multi-peer call. The client methods send SDP offers and
 * answers, ICE candidates and their removals to a peer named by socketPeerId, along with call,
 * forward, video-state and visit messages. The nested SignalingEvents interface carries the
 * matching inbound events back to a listener. Two holder classes carry inputs:
 * RoomConnectionParameters builds its server address from an RtcCallModel, and SignalingParameters
 * bundles the ICE servers, initiator flag, client ID, socket URLs, and any offer and candidates.
 */
package org.bradarex.apprtc;

import android.util.Log;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.parametermodel.ForwardCallParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;

import java.util.List;

import org.bradarex.apprtc.connection.Client;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Asynchronously connect to an WebRTC room URL using supplied connection
 * parameters. Once connection is established onConnectedToRoom()
 * callback with room parameters is invoked.
 * 连接socket
 */
public interface MultiAppRTCClient {

    /**
     * 访视参数赋值
     */
    void setVisitParameter(VisitParameterModel mVisitParameterModel);


    /**
     *发送接收到的信息
     */
    void peerJoinUdpMsg(String udpMsg);

    /**
     * 监听类
     */
    interface SignalingEvents {

        /**
         * 获取到自己
         */
        void onSelfJoined(List<Client> clients);

        /**
         * 加入
         * newPeerId ,接受服务器返回
         */
        void onPeerJoined(String newPeerId, Client workClient);

        /**
         * 生成房间
         */
        void onCreateRoom();

        /**
         * 事件代替中转
         */
        void onForwardCall(ForwardCallParameterModel mForwardCallParameterModel);

        /**
         * 离开房间
         */
        void onPeerLeave(String leavePeerId);

        /**
         * 连接上房间
         */
        void onConnectedToRoom(final SignalingParameters params);

        /**
         * SDP
         */
        void onOfferReceived(final String socketPeerId, final SessionDescription sdp);

        /**
         * addRemoteIceCandidate
         */
        void onRemoteIceCandidate(final String socketPeerId, final IceCandidate candidate);

        /**
         * RemoteIceCandidatesRemoved
         */
        void onRemoteIceCandidatesRemoved(final String socketPeerId, final IceCandidate[] candidates);

        /**
         * 方向视频参数
         */
        void onRemoteCameraCorrectionParameter(final String socketPeerId, final CameraCorrectionParameter camParamter);

        /**
         * enable
         */
        void onVideoEnable(String socketPeerId, boolean enable);

        /**
         * onChannelClose
         */
        void onChannelClose();

        /**
         * onChannelError
         */
        void onChannelError(final String description);

        /**
         * SESSION_DESCRIPTION_ANSWER
         */
        void onAnswerError(SessionDescriptionType sdpType, String socketPeerId, String errorMsg);

        /**
         * SESSION_DESCRIPTION_ANSWER
         */
        void onAnswerReceived(String socketPeerId, SessionDescription mySdp);

        /**
         * 房间满了
         */
        void onRoomFull();

        /**
         * Takes only the visit parameters, unlike onVisitParameter, which also names the peer that
         * sent them.
         */
        void onVisitClient(VisitParameterModel mVisitParameterModel);


        /**
         * 收到访视参数
         */
        void onVisitParameter( String socketPeerId,VisitParameterModel mVisitParameterModel);


        /**
         * Hands the listener an RtcCallModel, with no peer ID attached.
         */
        void onServerRtcCallUdpSend(RtcCallModel rtcModel);

    }

    /**
     * 房间参数
     */
    class RoomConnectionParameters {
        /**
         * Built as "<ip>:<port>" from the RtcCallModel, with no scheme. For example, an IP and
         * port 8000 give "<ip>:8000", and a null IP becomes the text "null".
         */
        public final String roomUrl;
        public final String roomId;
        /**
         * loopback and urlParameters are stored as given; urlParameters is null when the
         * three-argument constructor is used.
         */
        public final boolean loopback;
        public final String urlParameters;

        /**
         * rtcModel must not be null, since both getIp and getPort are read from it; the IP is also
         * written to the debug log.
         */
        public RoomConnectionParameters(RtcCallModel rtcModel, String roomId, boolean loopback, String urlParameters) {
            this.roomUrl = rtcModel.getIp() + ":" + rtcModel.getPort();
            this.roomId = roomId;
            this.loopback = loopback;
            this.urlParameters = urlParameters;
            Log.d("55555","ip=="+rtcModel.getIp());
        }

        /**
         * Same as the four-argument constructor with urlParameters null.
         */
        public RoomConnectionParameters(RtcCallModel rtcModel, String roomId, boolean loopback) {
            this(rtcModel, roomId, loopback, null /* urlParameters */);
        }

    }

    /**
     * Struct holding the signaling parameters of an AppRTC room.
     */
    class SignalingParameters {
        /**
         * Each field holds its constructor argument as passed; the lists are stored as the same
         * references the caller supplied.
         */
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String clientId;
        public final String wssUrl;
        public final String wssPostUrl;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(
                List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId, String wssUrl, String wssPostUrl,
                SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.wssPostUrl = wssPostUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * 关闭房间
     */
    void shutdownRoom();

    /**
     * 设置目标设备
     */
    void setTargetDevices(List<PlayerInfo> targetDevices);

    /**
     * 连接到房间
     */
    void connectToRoom(RoomConnectionParameters connectionParameters, MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters);

    /**
     * 发送给远端
     */
    void sendOfferSdp(final SessionDescription sdp, String socketPeerId);

    /**
     * 发送给远端
     */
    void sendAnswerSdp(final SessionDescription sdp, String socketPeerId);

    /**
     * 发送给远端
     */
    void sendLocalIceCandidate(final IceCandidate candidate, final String socketPeerId);

    /**
     * 发送给远端
     */
    void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, final String socketPeerId);

    /**
     * RtcCallModel对象赋值
     */
    void setRtcCallModel(RtcCallModel mRtcCallModel);


    /**
     * 向服务器发送信息
     */
    void sendRtcCallUdpMsg();

    /**
     * 多端呼入
     */
    void sendUdpCallByInvited(VisitParameterModel visitParameterModel, PlayerInfo mTargetDeviceInfo);

    /**
     * 转发呼叫
     */
    void sendForwardCall(ForwardCallParameterModel mForwardCallParameterModel);

    /**
     * 发送本地视频开关状态
     */
    void sendLocalVideoEnabled(boolean isEnable);

    /**
     * 发送访视参数
     */
    void sendVisitParameter(VisitParameterModel mVisitParameterModel);

    /**
     * Like sendVisitParameter, takes the visit parameters but no target peer ID.
     */
    void sendVisitCall(VisitParameterModel mVisitParameterModel) ;

    /**
     * 断开
     */
    void disconnectFromRoom(boolean isCloseDataChannel, boolean isSendHangup);
}
