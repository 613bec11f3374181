// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * A peer connection of this engine: offers and answers are made and set (with an SDP that names
 * the local tracks) and reported to the SdpObserver on the signaling thread, as WebRTC does, but no
 * ICE candidates are gathered and no media flows, so the connection never reaches CONNECTED.
 */
public class PeerConnection {

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum KeyType { RSA, ECDSA }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final ExecutorService signalingThread;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<RtpSender> senders = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean closed;

    PeerConnection(Observer observer, ExecutorService signalingThread) {
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    /**
     * Adding a stream here never calls onRenegotiationNeeded, whereas WebRTC signals renegotiation
     * when local tracks are added.
     */
    public synchronized boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        for (AudioTrack track : stream.audioTracks) {
            senders.add(new RtpSender(track));
        }
        for (VideoTrack track : stream.videoTracks) {
            senders.add(new RtpSender(track));
        }
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        localStreams.remove(stream);
        List<RtpSender> removed = new ArrayList<>();
        for (RtpSender sender : senders) {
            if (stream.audioTracks.contains(sender.track()) || stream.videoTracks.contains(sender.track())) {
                removed.add(sender);
            }
        }
        senders.removeAll(removed);
    }

    public synchronized List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    /**
     * The init settings are ignored here, so ordering, retransmit limits, protocol and a
     * negotiated id have no effect, unlike WebRTC, which applies them to the new channel.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return new DataChannel(label);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The constraints are ignored here, so keys such as OfferToReceiveAudio do not change the
        // offer as they do in WebRTC.
        createDescription(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            fail(sdpObserver, true, "CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        createDescription(sdpObserver, SessionDescription.Type.ANSWER);
    }

    public void setLocalDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            // Any description is stored as given, with no parsing and no change of signaling
            // state, so onSetFailure and onSignalingChange are never called here, unlike WebRTC.
            localDescription = sdp;
        }
        succeed(sdpObserver);
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            remoteDescription = sdp;
        }
        succeed(sdpObserver);
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate itself is never checked here, so any candidate is accepted until close,
        // whereas WebRTC can reject one it cannot parse or apply.
        return !closed;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return !closed;
    }

    /** Reports an empty set of statistics. */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        post(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(new StatsReport[0]);
            }
        });
        return true;
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                observer.onSignalingChange(SignalingState.CLOSED);
                observer.onIceConnectionChange(IceConnectionState.CLOSED);
            }
        });
    }

    public void dispose() {
        close();
        synchronized (this) {
            localStreams.clear();
            senders.clear();
        }
    }

    /** Runs r on the signaling thread; nothing runs once the factory is disposed. */
    private void post(Runnable r) {
        try {
            signalingThread.execute(r);
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
        }
    }

    private void createDescription(final SdpObserver sdpObserver, final SessionDescription.Type type) {
        final String sdp = sdpFor(type);
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(type, sdp));
            }
        });
    }

    /** A session description naming the local tracks, without codecs or transport. */
    private synchronized String sdpFor(SessionDescription.Type type) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int index = 0;
        for (RtpSender sender : senders) {
            sdp.append("m=").append(sender.track().kind()).append(" 9 UDP/TLS/RTP/SAVPF 0\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(index++).append("\r\n")
                    .append("a=msid:- ").append(sender.track().id()).append("\r\n");
        }
        return sdp.toString();
    }

    private void succeed(final SdpObserver sdpObserver) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onSetSuccess();
            }
        });
    }

    private void fail(final SdpObserver sdpObserver, final boolean create, final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (create) {
                    sdpObserver.onCreateFailure(error);
                } else {
                    sdpObserver.onSetFailure(error);
                }
            }
        });
    }
}
