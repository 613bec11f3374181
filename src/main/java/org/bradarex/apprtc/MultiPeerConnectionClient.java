/*
 * Manages WebRTC calls with several remote devices at once through one process-wide instance. It
 * owns a single PeerConnectionFactory, one shared local media stream, and a map from device id to
 * a PeerConnectionProp holding that device's connection, data channel, remote video track and
 * queued ICE candidates. Callers must run createPeerConnectionFactory, then
 * createMediaConstraints, and only after that create connections, offers or answers per device;
 * close tears everything down. Incoming remote candidates meet each device's queue under the
 * instance lock. Observers report to PeerConnectionEvents only while their session id matches the
 * current RtcCallModel, and SDP is rewritten to put preferred codecs first and add bitrate limits.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Singleton: the private constructor and the static instance mean every caller shares the same
 * factory, map and local tracks, so each new call has to reinitialise through
 * createPeerConnectionFactory.
 */
public class MultiPeerConnectionClient {
    private static final String TAG = "devuserPCRTCClient";
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    public static final String VIDEO_TRACK_TYPE = "video";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
    private static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    /**
     * Field-trial strings are joined with no separator because each already ends in a slash;
     * createPeerConnectionFactoryInternal appends literal copies of these values.
     */
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String VIDEO_H264_HIGH_PROFILE_FIELDTRIAL = "WebRTC-H264HighProfile/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_LEVEL_CONTROL_CONSTRAINT = "levelControl";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * 1280x720 is the fallback capture size, and isHDVideo compares against the same pixel count
     * (1280 * 720 = 921600).
     */
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int BPS_IN_KBPS = 1000;
    /**
     * All state changes run one at a time on executor; remoteCandidateExecutor only handles incoming remote
     * candidates.
     */
    private final ExecutorService executor;
    private final ExecutorService remoteCandidateExecutor;
    /**
     * Created while the class loads, so the ccp field initializer calls DataProviderUtil at that
     * moment and it must already be usable.
     */
    private static final MultiPeerConnectionClient instance = new MultiPeerConnectionClient();
    private PeerConnectionFactory factory = null;
    /**
     * Keyed by device id. A fresh map replaces it on every createPeerConnectionFactory, and
     * closeInternal clears it. It is touched from executor tasks, the synchronized accessors and
     * the candidate executor.
     */
    private HashMap<String, PeerConnectionProp> peerConnectionMap;
    /**
     * Render slot chosen in onAddStream for a remote video track; shared by all devices and set to
     * 0 or 1 before each use.
     */
    int remoteViewsIndex = 0;
    /**
     * Wanted enabled state for the local video track; it is kept even before the track exists and
     * applied when createVideoTrack builds it.
     */
    private boolean renderVideo;
    private VideoTrack localVideoTrack;
    private boolean enableAudio = true;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    /**
     * Latched by the one-argument reportError. While it is set, offers, answers, SDP callbacks,
     * candidate handling, stats and capture changes are skipped until createPeerConnectionFactory
     * clears it.
     */
    private boolean isError;
    private PeerConnectionEvents events;
    /**
     * Set by onRoomCreated and cleared on every createPeerConnectionFactory.
     */
    private boolean isInitiator;
    private boolean videoCallRemoteEnabled;
    private boolean videoCallLocalEnabled;
    /**
     * Records whether capture is paused, so stopVideoSource and startVideoSource never stop or
     * start the capturer twice.
     */
    private boolean videoCapturerStopped;
    private boolean preferIsac;
    private String preferredVideoCodec;
    private boolean dataChannelEnabled;
    private MediaConstraints pcConstraints;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;
    private PeerConnectionParameters peerConnectionParameters;
    private MultiAppRTCClient.SignalingParameters signalingParameters;
    private ParcelFileDescriptor aecDumpFileDescriptor;
    /**
     * The single local stream, created once in createMediaConstraintsInternal and added to every
     * device's connection; closeInternal disposes it.
     */
    private MediaStream mediaStream;
    private VideoCapturer videoCapturer;
    private VideoRenderer.Callbacks localRender;
    /**
     * Render targets for remote video, indexed by the slot chosen in onAddStream.
     */
    private List<VideoRenderer.Callbacks> remoteRenders;
    private VideoSource videoSource;
    /**
     * Capture size and frame rate resolved in createMediaConstraintsInternal; startVideoSource
     * reuses them when capture resumes.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    /**
     * Recreated on every createPeerConnectionFactory. Once close or enableStatsEvents(false)
     * cancels it, a Timer accepts no new tasks until the next factory creation.
     */
    private Timer statsTimer;
    /**
     * Passed to the factory constructor and reset to null by closeInternal, so it must be set
     * again before each new factory if it is needed.
     */
    PeerConnectionFactory.Options options = null;
    /**
     * Supplies the current session id. Observers compare the id they captured against it, which
     * drops callbacks from connections of earlier sessions.
     */
    private RtcCallModel rtcCallModel;
    /**
     * Local camera correction settings; only its resolvingPower string is read here, as the
     * fallback capture size.
     */
    private CameraCorrectionParameter ccp = DataProviderUtil.getInstance().getDataProvider().getCameraCorrectionPara();

    /**
     * Both executors are single-threaded: one runs state changes, the other only handles incoming
     * remote candidates.
     */
    private MultiPeerConnectionClient() {
        this.executor = Executors.newSingleThreadExecutor();
        this.remoteCandidateExecutor = Executors.newSingleThreadExecutor();
    }

    public static MultiPeerConnectionClient getInstance() {
        return instance;
    }

    /**
     * Must be set before createPeerConnectionFactory and kept current, because tasks log its
     * session id and every observer checks against it.
     */
    public void setRtcCallModel(RtcCallModel rtcCallModel) {
        this.rtcCallModel = rtcCallModel;
    }

    /**
     * Read when the factory is built and cleared again by closeInternal.
     */
    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    /**
     * Runs on the executor. It records the parameters and listener, resets every per-call field
     * (including a new empty connection map and stats timer), then builds the factory.
     * rtcCallModel must already be set, since the task logs its session id.
     */
    public void createPeerConnectionFactory(final Context context, final EglBase.Context renderEGLContext, final PeerConnectionParameters peerConnectionParameters, final PeerConnectionEvents events) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("devuserans","createPeerConnectionFactory:start"+rtcCallModel.getSessionId());
                MultiPeerConnectionClient.this.peerConnectionParameters = peerConnectionParameters;
                MultiPeerConnectionClient.this.events = events;
                MultiPeerConnectionClient.this.videoCallLocalEnabled = peerConnectionParameters.videoCallLocalEnabled;
                MultiPeerConnectionClient.this.videoCallRemoteEnabled = peerConnectionParameters.videoCallRemoteEnabled;
                MultiPeerConnectionClient.this.dataChannelEnabled = peerConnectionParameters.dataChannelParameters != null;
                // While factory is null, getOrCreatePeerConnection and the synchronized setters
                // only log that no factory exists, until createPeerConnectionFactoryInternal
                // assigns the new one.
                MultiPeerConnectionClient.this.factory = null;
                MultiPeerConnectionClient.this.peerConnectionMap = new HashMap<>();
                MultiPeerConnectionClient.this.preferIsac = false;
                MultiPeerConnectionClient.this.videoCapturerStopped = false;
                MultiPeerConnectionClient.this.isError = false;
                MultiPeerConnectionClient.this.isInitiator = false;
                MultiPeerConnectionClient.this.mediaStream = null;
                MultiPeerConnectionClient.this.videoCapturer = null;
                MultiPeerConnectionClient.this.renderVideo = true;
                MultiPeerConnectionClient.this.localVideoTrack = null;
                MultiPeerConnectionClient.this.enableAudio = true;
                MultiPeerConnectionClient.this.localAudioTrack = null;
                MultiPeerConnectionClient.this.statsTimer = new Timer();
                MultiPeerConnectionClient.this.createPeerConnectionFactoryInternal(context, renderEGLContext);
                Log.e("devuserans","createPeerConnectionFactory:end"+rtcCallModel.getSessionId());
            }
        });
    }

    /**
     * Stores the renderers, capturer and signaling data on the caller's thread, then builds the
     * constraints and local stream on the executor. The guard reads peerConnectionParameters,
     * which is assigned only inside the factory task, so the method just logs and returns if that
     * task has not run yet.
     */
    public void createMediaConstraints(final EglBase.Context renderEGLContext, final VideoRenderer.Callbacks localRender, final List<VideoRenderer.Callbacks> remoteRenders, final VideoCapturer videoCapturer, final MultiAppRTCClient.SignalingParameters signalingParameters) {
        if (this.peerConnectionParameters == null) {
            Log.e(TAG, "Creating peer connection without initializing factory.");
        } else {
            this.localRender = localRender;

            this.remoteRenders = remoteRenders;
            this.videoCapturer = videoCapturer;
            this.signalingParameters = signalingParameters;
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MultiPeerConnectionClient.this.createMediaConstraintsInternal();
                    } catch (Exception e) {
                        MultiPeerConnectionClient.this.reportError("Failed to create peer connection: " + e.getMessage());
                        // After the error is reported, the exception is rethrown inside the
                        // executor task, not to this method's caller.
                        throw e;
                    }
                }
            });
        }
    }

    /**
     * Queued behind any pending tasks, so work already posted finishes before the teardown starts.
     */
    public void close() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClient.this.closeInternal();
            }
        });
    }

    /**
     * Runs on the executor, and the order of steps matters. Tracing starts first, and field trials
     * are set before the factory is constructed. Audio device switches and error callbacks are
     * installed next, and Android globals are initialised once per process. Then the factory is
     * built and the listener is told through onPeerConnectionFactoryCreated.
     */
    private void createPeerConnectionFactoryInternal(Context context, EglBase.Context renderEGLContext) {
        Log.e("devuserans","createPeerConnectionFactoryInternal:start"+rtcCallModel.getSessionId());
        PeerConnectionFactory.initializeInternalTracer();
        if (this.peerConnectionParameters.tracing) {
            // The trace goes to webrtc-trace.txt at the root of external storage.
            PeerConnectionFactory.startInternalTracingCapture(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt");
        }

        Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT));
        Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
        Log.d(TAG, "Create peer connection factory. Use video: " + this.peerConnectionParameters.videoCallLocalEnabled);
        this.isError = false;
        Log.e("devuserans","startInternalTracingCapture:init"+rtcCallModel.getSessionId());
        // Each trial is appended as a Name/Value/ pair. With FlexFEC on and the AGC option off,
        // for example, the string holds the FlexFEC pair followed by the Intel VP8 pair.
        String fieldTrials = "";
        if (this.peerConnectionParameters.videoFlexfecEnabled) {
            fieldTrials = fieldTrials + "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
            Log.d(TAG, "Enable FlexFEC field trial.");
        }

        fieldTrials = fieldTrials + "WebRTC-IntelVP8/Enabled/";
        if (this.peerConnectionParameters.disableWebRtcAGCAndHPF) {
            fieldTrials = fieldTrials + "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
            Log.d(TAG, "Disable WebRTC AGC field trial.");
        }

        // VP8 is the default, and it is kept when remote video is off or no codec name is given.
        this.preferredVideoCodec = "VP8";
        if (this.videoCallRemoteEnabled && this.peerConnectionParameters.videoCodec != null) {
            int codecIndex = -1;
            // The configured name is first mapped to an index, then the index to the codec name
            // used when reordering SDP. An unrecognised name stays at -1 and ends on VP8. Both
            // H264 variants prefer the plain H264 payload; only H264 High also adds its profile
            // field trial.
            switch(this.peerConnectionParameters.videoCodec) {
                case "H264 High":
                    codecIndex = 3;
                    break;
                case "H264 Baseline":
                    codecIndex = 2;
                    break;
                case "VP8":
                    codecIndex = 0;
                    break;
                case "VP9":
                    codecIndex = 1;
                    break;
                default:
                    break;
            }

            switch(codecIndex) {
                case 0:
                    this.preferredVideoCodec = "VP8";
                    break;
                case 1:
                    this.preferredVideoCodec = "VP9";
                    break;
                case 2:
                    this.preferredVideoCodec = "H264";
                    break;
                case 3:
                    fieldTrials = fieldTrials + "WebRTC-H264HighProfile/Enabled/";
                    this.preferredVideoCodec = "H264";
                    break;
                default:
                    this.preferredVideoCodec = "VP8";
            }
        }

        Log.d(TAG, "Preferred video codec: " + this.preferredVideoCodec);
        Log.e("devuserans","initializeFieldTrials:init"+rtcCallModel.getSessionId());
        PeerConnectionFactory.initializeFieldTrials(fieldTrials);
        Log.d(TAG, "Field trials: " + fieldTrials);
        // ISAC is preferred only on an exact, case-sensitive match of the configured audio codec.
        this.preferIsac = this.peerConnectionParameters.audioCodec != null && this.peerConnectionParameters.audioCodec.equals("ISAC");
        // These voice-engine switches are static and process-wide; they are reapplied from the
        // current parameters each time a factory is created.
        if (!this.peerConnectionParameters.useOpenSLES) {
            Log.d(TAG, "Disable OpenSL ES audio even if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        } else {
            Log.d(TAG, "Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }

        // Passing true makes WebRTC use its own echo canceller instead of the device's built-in
        // one. Gain control and noise suppression below follow the same pattern.
        if (this.peerConnectionParameters.disableBuiltInAEC) {
            Log.d(TAG, "Disable built-in AEC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            Log.d(TAG, "Enable built-in AEC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }

        if (this.peerConnectionParameters.disableBuiltInAGC) {
            Log.d(TAG, "Disable built-in AGC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        } else {
            Log.d(TAG, "Enable built-in AGC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }

        if (this.peerConnectionParameters.disableBuiltInNS) {
            Log.d(TAG, "Disable built-in NS even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            Log.d(TAG, "Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }
        Log.e("devuserans","WebRtcAudioRecord.setErrorCallback:init"+rtcCallModel.getSessionId());
        // Audio record and playback failures go through the one-argument reportError, so the first
        // one latches isError and reaches onPeerConnectionError.
        WebRtcAudioRecord.setErrorCallback(new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e(MultiPeerConnectionClient.TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                MultiPeerConnectionClient.this.reportError(errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.e(MultiPeerConnectionClient.TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                MultiPeerConnectionClient.this.reportError(errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.e(MultiPeerConnectionClient.TAG, "onWebRtcAudioRecordError: " + errorMessage);
                MultiPeerConnectionClient.this.reportError(errorMessage);
            }
        });
        Log.e("devuserans","WebRtcAudioTrack.setErrorCallback:init"+rtcCallModel.getSessionId());
        WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack.WebRtcAudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                MultiPeerConnectionClient.this.reportError(errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(String errorMessage) {
                MultiPeerConnectionClient.this.reportError(errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                MultiPeerConnectionClient.this.reportError(errorMessage);
            }
        });
        Log.e("devuserans","PeerConnectionFactory.initializeAndroidGlobals:init"+rtcCallModel.getSessionId());

        // Android globals are initialised only while the WebRTC application context is unset.
        // After the first initialisation, later factories in the process skip this step and keep
        // the first hardware-acceleration choice.
        if (ContextUtils.getApplicationContext() == null) {
            Log.e("devuserans","initializeAndroidGlobals:start"+rtcCallModel.getSessionId());
            PeerConnectionFactory.initializeAndroidGlobals(context, peerConnectionParameters.videoCodecHwAcceleration);
            Log.e("devuserans","initializeAndroidGlobals:end"+rtcCallModel.getSessionId());
        }
        if(options != null){
            Log.d(TAG, "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
        }
        Log.e("devuserans","PeerConnectionFactory(options):init"+rtcCallModel.getSessionId());
        this.factory = new PeerConnectionFactory(options);
        // EGL contexts for hardware encoding and decoding are given only when some video is sent
        // or received, and the same render context serves both.
        if (this.videoCallLocalEnabled || this.videoCallRemoteEnabled) {
            Log.d(TAG, "EGLContext: " + renderEGLContext);
            Log.e("devuserans","setVideoHwAccelerationOptions:start"+rtcCallModel.getSessionId());
            this.factory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);
            Log.e("devuserans","setVideoHwAccelerationOptions:end"+rtcCallModel.getSessionId());
        }

        // The AEC dump goes to Download/audio.aecdump under external storage. If the file cannot
        // be opened, the error is only logged and the call goes on without a dump.
        if (this.peerConnectionParameters.aecDump) {
            try {
                this.aecDumpFileDescriptor = ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Download/audio.aecdump"), 1006632960);
                this.factory.startAecDump(this.aecDumpFileDescriptor.getFd(), -1);
            } catch (IOException e) {
                Log.e(TAG, "Can not open aecdump file", e);
            }
        }
        Log.e("devuserans","onPeerConnectionFactoryCreated:init"+rtcCallModel.getSessionId());
        // The listener is told on the executor thread, after every setting above is in place.
        this.events.onPeerConnectionFactoryCreated();
        Log.d(TAG, "Peer connection factory created.");
        Log.e("devuserans","createPeerConnectionFactoryInternal:end"+rtcCallModel.getSessionId());
    }

    /**
     * Runs on the executor after the factory exists. It fixes the peer-connection, audio and SDP
     * constraints shared by all devices and creates the local stream once.
     * getOrCreatePeerConnection, createOffer and createAnswer read what it builds.
     */
    private void createMediaConstraintsInternal() {
        this.pcConstraints = new MediaConstraints();
        // DTLS-SRTP key agreement is switched off only for loopback calls.
        if (this.peerConnectionParameters.loopback) {
            this.pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        } else {
            this.pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }

        // Without a capturer the call becomes audio only for the rest of this factory's life,
        // since only createPeerConnectionFactory resets videoCallLocalEnabled.
        if (this.videoCapturer == null) {
            Log.w(TAG, "No camera on device. Switch to audio only call.");
            this.videoCallLocalEnabled = false;
        }

        if (this.videoCallLocalEnabled) {
            this.videoWidth = this.peerConnectionParameters.videoWidth;
            this.videoHeight = this.peerConnectionParameters.videoHeight;
            this.videoFps = this.peerConnectionParameters.videoFps;
            // When either configured dimension is 0, the size comes from the camera correction
            // value. 1920X1080 gives 1920x1080. abcX1080 fails on the width and keeps 1280x720.
            // 1920Xabc parses the width, fails on the height, and the catch restores 1280, giving
            // 1280x720. An empty value, or one that does not split into exactly two parts, keeps
            // 1280x720.
            if (this.videoWidth == 0 || this.videoHeight == 0) {
                int valueW = 1280;
                int valueH = 720;
                // Resolution comes as "<width>X<height>"
                String resolvingPower = ccp.resolvingPower;
                if (!TextUtils.isEmpty(resolvingPower)) {
                    String[] wh = resolvingPower.split("X");
                    if (wh.length == 2) {
                        try {
                            valueW = Integer.parseInt(wh[0]);
                            valueH = Integer.parseInt(wh[1]);
                        } catch (Exception e) {
                            valueW = 1280;
                        }
                    }
                }
                this.videoWidth = valueW;
                this.videoHeight = valueH;
            }

            // A frame rate of 0 means 30 frames per second.
            if (this.videoFps == 0) {
                this.videoFps = 30;
            }

            Logging.d(TAG, "Capturing format: " + this.videoWidth + "x" + this.videoHeight + "@" + this.videoFps);
        }

        this.audioConstraints = new MediaConstraints();
        // noAudioProcessing turns off echo cancellation, gain control, high-pass filtering and
        // noise suppression together, as mandatory constraints.
        if (this.peerConnectionParameters.noAudioProcessing) {
            Log.d(TAG, "Disabling audio processing");
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }

        if (this.peerConnectionParameters.enableLevelControl) {
            Log.d(TAG, "Enabling level control.");
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("levelControl", "true"));
        }

        // Audio is always requested; video is requested when remote video is enabled or the call
        // is a loopback.
        this.sdpMediaConstraints = new MediaConstraints();
        this.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (!this.videoCallRemoteEnabled && !this.peerConnectionParameters.loopback) {
            this.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        } else {
            this.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }

        // Built only when absent, so repeated calls reuse the existing stream and tracks; the
        // video track, when present, is added before the audio track.
        if (this.mediaStream == null) {
            this.mediaStream = this.factory.createLocalMediaStream("ARDAMS");
            if (this.videoCallLocalEnabled) {
                this.mediaStream.addTrack(this.createVideoTrack(this.videoCapturer));
            }
            this.mediaStream.addTrack(this.createAudioTrack());
        }
    }

    /**
     * Locks the same monitor as getOrCreatePeerConnection. It only logs when no factory exists,
     * and does nothing for an unknown device.
     */
    public synchronized void setPeerConnectionIceConnected(String deviceId, boolean iceConnected) {
        if (this.factory == null) {
            Log.e(TAG, "Peerconnection factory is not created");
        } else {
            PeerConnectionProp peerConnectionProp = this.peerConnectionMap.get(deviceId);
            if (peerConnectionProp != null) {
                peerConnectionProp.iceConnected = iceConnected;
            }
        }
    }

    /**
     * onAddStream hands the stored value to the ProxyRenderer when this device's remote video
     * arrives, so it has to be set before then to take effect.
     */
    public synchronized void setPeerConnectionCameraCorrectionParameter(String deviceId, CameraCorrectionParameter cameraCorrectionParameter) {
        if (this.factory == null) {
            Log.e(TAG, "Peerconnection factory is not created");
        } else {
            PeerConnectionProp peerConnectionProp = this.peerConnectionMap.get(deviceId);
            if (peerConnectionProp != null) {
                peerConnectionProp.remoteCameraCorrectionParameter = cameraCorrectionParameter;
            }
        }
    }

    /**
     * Returns the device's existing connection, or builds one: ICE from the signaling parameters,
     * a PCObserver bound to the current session, an optional data channel and the shared local
     * stream, then stores the entry. It returns null only when no factory exists. It needs
     * signalingParameters from createMediaConstraints and a set rtcCallModel.
     */
    public synchronized PeerConnection getOrCreatePeerConnection(String deviceId) {
        if (this.factory == null) {
            Log.e(TAG, "Peerconnection factory is not created");
            return null;
        } else {
            PeerConnectionProp peerConnectionProp = this.peerConnectionMap.get(deviceId);
            if (peerConnectionProp != null) {
                return peerConnectionProp.peerConnection;
            } else {
                Log.d(TAG, "Create peer connection.");
                if (this.pcConstraints != null) {
                    Log.d(TAG, "PCConstraints: " + this.pcConstraints.toString());
                }

                // TCP candidates are off, all media is bundled on one transport with RTCP muxed,
                // gathering continues after the first round, and certificates use ECDSA keys.
                PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(this.signalingParameters.iceServers);
                rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
                PeerConnectionProp newConnectionProp = new PeerConnectionProp(deviceId);
                // The observer captures the session id now, so its callbacks are ignored once
                // rtcCallModel moves to another session.
                newConnectionProp.peerConnection = this.factory.createPeerConnection(rtcConfig, this.pcConstraints, new PCObserver(deviceId, this.rtcCallModel.getSessionId()));
                if (this.dataChannelEnabled) {
                    DataChannel.Init init = new DataChannel.Init();
                    init.ordered = this.peerConnectionParameters.dataChannelParameters.ordered;
                    init.negotiated = this.peerConnectionParameters.dataChannelParameters.negotiated;
                    init.maxRetransmits = this.peerConnectionParameters.dataChannelParameters.maxRetransmits;
                    init.maxRetransmitTimeMs = this.peerConnectionParameters.dataChannelParameters.maxRetransmitTimeMs;
                    init.id = this.peerConnectionParameters.dataChannelParameters.id;
                    init.protocol = this.peerConnectionParameters.dataChannelParameters.protocol;
                    // The label starts with the device id, so channels of different devices can be
                    // told apart.
                    newConnectionProp.dataChannel = newConnectionProp.peerConnection.createDataChannel(deviceId + ":Apprtc data", init);
                }
                // Give the local media stream a moment to be created on the executor
                if(mediaStream == null){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The same stream object is added to every device's connection, so all peers
                // receive the same local tracks.
                newConnectionProp.peerConnection.addStream(this.mediaStream);
                if (this.videoCallLocalEnabled) {
                    this.findVideoSender(newConnectionProp.peerConnection);
                }

                // The entry is stored only after the connection is fully set up; until then the
                // device is absent from the map.
                this.peerConnectionMap.put(deviceId, newConnectionProp);
                return newConnectionProp.peerConnection;
            }
        }
    }

    /**
     * Posted to the executor. The shared stream is detached first because other devices'
     * connections still carry it. Then the connection and data channel are closed and disposed,
     * and the map entry is dropped. Unknown device ids are ignored.
     */
    public void closePeerConnection(final String deviceId) {
        Log.d(TAG, "closePeerConnection " + deviceId);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                if (peerConnectionProp != null) {
                    if (peerConnectionProp.peerConnection != null) {
                        if (MultiPeerConnectionClient.this.mediaStream != null) {
                            peerConnectionProp.peerConnection.removeStream(MultiPeerConnectionClient.this.mediaStream);
                        }
                        peerConnectionProp.peerConnection.close();
                        peerConnectionProp.peerConnection.dispose();
                        peerConnectionProp.remoteViewsIndex = -1;
                        peerConnectionProp.remoteVideoTrack = null;
                        peerConnectionProp.peerConnection = null;
                    }
                    if (peerConnectionProp.dataChannel != null) {
                        peerConnectionProp.dataChannel.close();
                        peerConnectionProp.dataChannel.dispose();
                        peerConnectionProp.dataChannel = null;
                    }
                    MultiPeerConnectionClient.this.peerConnectionMap.remove(deviceId);
                }
            }
        });
    }

    /**
     * Runs on the executor. It stops the AEC dump while the factory still exists and cancels
     * stats. Then it disposes every connection, the local stream, the audio source, capturer and
     * video source, and the factory last. Only after that is the listener told and released.
     */
    private void closeInternal() {
        if (this.factory != null && this.peerConnectionParameters.aecDump) {
            this.factory.stopAecDump();
        }
        Log.d(TAG, "Closing peer connection.");
        // statsTimer is created by createPeerConnectionFactory, so close must come after it.
        this.statsTimer.cancel();
        if (this.peerConnectionMap != null) {
            Iterator<PeerConnectionProp> iterator = this.peerConnectionMap.values().iterator();
            while (iterator.hasNext()) {
                PeerConnectionProp peerConnectionProp = iterator.next();
                if (peerConnectionProp.peerConnection != null) {
                    if (this.mediaStream != null) {
                        peerConnectionProp.peerConnection.removeStream(this.mediaStream);
                    }
                    peerConnectionProp.peerConnection.close();
                    peerConnectionProp.peerConnection.dispose();
                    peerConnectionProp.remoteViewsIndex = -1;
                    peerConnectionProp.remoteVideoTrack = null;
                    peerConnectionProp.peerConnection = null;
                }
                if (peerConnectionProp.dataChannel != null) {
                    peerConnectionProp.dataChannel.dispose();
                    peerConnectionProp.dataChannel = null;
                }
            }
            this.peerConnectionMap.clear();
        }

        Log.d(TAG, "Closing local mediaStream.");
        if (this.mediaStream != null) {
            this.mediaStream.dispose();
            this.mediaStream = null;
        }

        Log.d(TAG, "Closing audio source.");
        if (this.audioSource != null) {
            this.audioSource.dispose();
            this.audioSource = null;
        }

        Log.d(TAG, "Stopping capture.");
        if (this.videoCapturer != null) {
            try {
                // An interruption here is rethrown as a RuntimeException out of the executor task,
                // and the steps after it do not run.
                this.videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            this.videoCapturerStopped = true;
            this.videoCapturer.dispose();
            this.videoCapturer = null;
        }

        Log.d(TAG, "Closing video source.");
        if (this.videoSource != null) {
            this.videoSource.dispose();
            this.videoSource = null;
        }

        Log.d(TAG, "Closing peer connection factory.");
        if (this.factory != null) {
            // When isDiNeiKe907 holds and the player code is an RTC room terminal, the factory is
            // only dereferenced, not disposed; in every other case it is disposed.
            if(DataProviderUtil.getInstance().getDataProvider().isDiNeiKe907(DataProviderUtil.getInstance().getAppContext())
            && PlayerCode.isRtcRoomTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())){
                Log.e(TAG, "dnk v907 room device PeerConnectionFactory don't dispose");
            }else{
                this.factory.dispose();
            }
            this.factory = null;
        }
        options = null;
        Log.d(TAG, "Closing peer connection done.");
        // events is cleared right after this callback, so PCObserver callbacks that arrive later
        // find it null and are dropped.
        this.events.onPeerConnectionClosed();
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
        this.events = null;
    }

    /**
     * True only when local video is at least 1280 * 720 = 921600 pixels. So 1920x1080 counts,
     * while 960x720 (691200) does not.
     */
    public boolean isHDVideo() {
        return !this.videoCallLocalEnabled ? false : this.videoWidth * this.videoHeight >= 921600;
    }

    /**
     * Skipped for a null connection or after an error. The report goes straight to events from the
     * getStats observer, without passing through the executor or a session check.
     */
    private void getStats(PeerConnection peerConnection) {
        if (peerConnection != null && !this.isError) {
            boolean success = peerConnection.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] reports) {
                    MultiPeerConnectionClient.this.events.onPeerConnectionStatsReady(reports);
                }
            }, null);
            if (!success) {
                Log.e(TAG, "getStats() returns false!");
            }
        }

    }

    /**
     * Each tick posts the request onto the executor, which orders it with other state changes. The
     * device is looked up again on every tick, so a closed device just yields nothing. Scheduling
     * on a cancelled timer, or with a non-positive period, throws, and the exception is only
     * logged.
     */
    public void enableStatsEvents(boolean enable, int periodMs, final String deviceId) {
        if (enable) {
            try {
                this.statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(deviceId) && MultiPeerConnectionClient.this.peerConnectionMap != null && MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId) != null) {
                                    PeerConnection peerConnection = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId).peerConnection;
                                    MultiPeerConnectionClient.this.getStats(peerConnection);
                                }
                            }
                        });
                    }
                }, 0L, (long) periodMs);
            } catch (Exception e) {
                Log.e(TAG, "Can not schedule statistics timer", e);
            }
        } else {
            // Cancelling drops the whole timer, which stops stats for every device, not just
            // deviceId. Stats cannot come back until createPeerConnectionFactory makes a new
            // timer.
            this.statsTimer.cancel();
        }

    }

    /**
     * Runs on the caller's thread and returns false while no audio track exists. The stored flag
     * is not applied later, because createAudioTrack overwrites it with true.
     */
    public boolean setAudioEnabled(boolean enable) {
        this.enableAudio = enable;
        return this.localAudioTrack != null ? this.localAudioTrack.setEnabled(this.enableAudio) : false;
    }

    /**
     * Unlike audio, the stored flag is honoured later, since createVideoTrack starts the track
     * with renderVideo. Returns false while no local video track exists.
     */
    public boolean setLocalVideoEnabled(boolean enable) {
        this.renderVideo = enable;
        return this.localVideoTrack != null ? this.localVideoTrack.setEnabled(this.renderVideo) : false;
    }

    /**
     * Affects only a device whose remote video track already exists. rendVideo is stored so that
     * onAddStream applies the same state if a stream is added again.
     */
    public void setRemoteVideoEnabled(final String deviceId, final boolean enable) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                VideoTrack remoteVideoTrack = peerConnectionProp == null ? null : peerConnectionProp.remoteVideoTrack;
                if (remoteVideoTrack != null) {
                    peerConnectionProp.rendVideo = enable;
                    remoteVideoTrack.setEnabled(enable);
                }
            }
        });
    }

    /**
     * Marks this client as the room host. The posted task does nothing beyond running after the
     * work already queued.
     */
    public void onRoomCreated() {
        this.isInitiator = true;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public boolean isRoomHost() {
        return this.isInitiator;
    }

    /**
     * For a non-host this only logs; for the host the task does nothing.
     */
    public void shutDownRoom() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!MultiPeerConnectionClient.this.isInitiator) {
                    Log.i(MultiPeerConnectionClient.TAG, "非房间主人，不能执行关闭房间操作");
                }

            }
        });
    }

    /**
     * Posted to the executor. It needs a connection for the device from getOrCreatePeerConnection,
     * no latched error and a set rtcCallModel. The SDPObserver carries the exchange on in
     * onCreateSuccess and onSetSuccess.
     */
    public void createOffer(final String deviceId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                    if(rtcCallModel == null){
                        return;
                    }
                    Log.d(MultiPeerConnectionClient.TAG, "PC Create OFFER");
                    peerConnectionProp.peerConnection.createOffer(new SDPObserver(deviceId, rtcCallModel.getSessionId()), MultiPeerConnectionClient.this.sdpMediaConstraints);
                }

            }
        });
    }

    /**
     * Usually reached from onSetSuccess, after a remote offer has been applied.
     */
    public void createAnswer(final String deviceId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                    if (rtcCallModel == null) {
                        return;
                    }
                    Log.d(MultiPeerConnectionClient.TAG, "PC create ANSWER");
                    peerConnectionProp.peerConnection.createAnswer(new SDPObserver(deviceId, rtcCallModel.getSessionId()), MultiPeerConnectionClient.this.sdpMediaConstraints);
                }

            }
        });
    }

    /**
     * Runs on its own executor so candidates are not held behind SDP work. The queueing block
     * shares the instance lock with drainCandidates.
     */
    public void addRemoteIceCandidate(final String deviceId, final IceCandidate candidate) {
        this.remoteCandidateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                    // While the device's candidate queue exists, incoming candidates are only
                    // stored and reach its connection later through drainCandidates. Each new
                    // connection starts with a queue, and drainCandidates sets it back to null.
                    synchronized (MultiPeerConnectionClient.this) {
                        if (peerConnectionProp.queuedRemoteCandidates != null) {
                            peerConnectionProp.queuedRemoteCandidates.add(candidate);
                        } else {
                            peerConnectionProp.peerConnection.addIceCandidate(candidate);
                        }
                    }
                }

            }
        });
    }

    /**
     * Draining first moves any queued candidates into the connection and ends queueing for this
     * device, so the removal sees them.
     */
    public void removeRemoteIceCandidates(final String deviceId, final IceCandidate[] candidates) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                    MultiPeerConnectionClient.this.drainCandidates(peerConnectionProp);
                    peerConnectionProp.peerConnection.removeIceCandidates(candidates);
                }

            }
        });
    }

    /**
     * Creates the device's connection on first use, then rewrites the remote SDP: ISAC first if
     * preferred, then the preferred video codec first, then the opus bitrate cap. The SDPObserver
     * receives the rewritten description, so onSetSuccess can tell a remote offer from a remote
     * answer.
     */
    public void setRemoteDescription(final String deviceId, final SessionDescription sdp) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnection peerConnection = MultiPeerConnectionClient.this.getOrCreatePeerConnection(deviceId);
                if (peerConnection != null && !MultiPeerConnectionClient.this.isError) {
                    if(rtcCallModel == null){
                        return;
                    }
                    String sdpDescription = sdp.description;
                    if (MultiPeerConnectionClient.this.preferIsac) {
                        sdpDescription = MultiPeerConnectionClient.preferCodec(sdpDescription, "ISAC", true);
                    }

                    if (MultiPeerConnectionClient.this.videoCallRemoteEnabled) {
                        sdpDescription = MultiPeerConnectionClient.preferCodec(sdpDescription, MultiPeerConnectionClient.this.preferredVideoCodec, false);
                    }

                    // audioStartBitrate is in kbps; setStartBitrate writes it as maxaveragebitrate
                    // in bps, so 32 becomes 32000.
                    if (MultiPeerConnectionClient.this.peerConnectionParameters.audioStartBitrate > 0) {
                        sdpDescription = MultiPeerConnectionClient.setStartBitrate("opus", false, sdpDescription, MultiPeerConnectionClient.this.peerConnectionParameters.audioStartBitrate);
                    }
                    Log.d(MultiPeerConnectionClient.TAG, "Set remote SDP.");
                    SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
                    peerConnection.setRemoteDescription(new SDPObserver(deviceId, rtcCallModel.getSessionId(), sdpRemote), sdpRemote);
                }

            }
        });
    }

    /**
     * Stops capture without releasing the capturer. An interruption is ignored, and the capturer
     * is still marked stopped.
     */
    public void stopVideoSource() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (MultiPeerConnectionClient.this.videoCapturer != null && !MultiPeerConnectionClient.this.videoCapturerStopped) {
                    Log.d(MultiPeerConnectionClient.TAG, "Stop video source.");

                    try {
                        MultiPeerConnectionClient.this.videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                    }

                    MultiPeerConnectionClient.this.videoCapturerStopped = true;
                }

            }
        });
    }

    /**
     * Capture restarts at videoWidth, videoHeight and videoFps as resolved in
     * createMediaConstraintsInternal.
     */
    public void startVideoSource() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (MultiPeerConnectionClient.this.videoCapturer != null && MultiPeerConnectionClient.this.videoCapturerStopped) {
                    Log.d(MultiPeerConnectionClient.TAG, "Restart video source.");
                    MultiPeerConnectionClient.this.videoCapturer.startCapture(MultiPeerConnectionClient.this.videoWidth, MultiPeerConnectionClient.this.videoHeight, MultiPeerConnectionClient.this.videoFps);
                    MultiPeerConnectionClient.this.videoCapturerStopped = false;
                }

            }
        });
    }

    /**
     * Applies the cap to every encoding of the device's video sender, and null removes the cap;
     * 800 kbps becomes 800000 bps, for example. Nothing changes when no video sender exists or its
     * parameters have no encodings yet.
     */
    public void setVideoMaxBitrate(final String deviceId, final Integer maxBitrateKbps) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                    RtpSender rtpSender = MultiPeerConnectionClient.this.findVideoSender(peerConnectionProp.peerConnection);
                    Log.d(MultiPeerConnectionClient.TAG, "Requested max video bitrate: " + maxBitrateKbps);
                    if (rtpSender == null) {
                        Log.w(MultiPeerConnectionClient.TAG, "Sender is not ready.");
                    } else {
                        RtpParameters parameters = rtpSender.getParameters();
                        if (parameters.encodings.size() == 0) {
                            Log.w(MultiPeerConnectionClient.TAG, "RtpParameters are not ready.");
                        } else {
                            Iterator<RtpParameters.Encoding> iterator = parameters.encodings.iterator();

                            while (iterator.hasNext()) {
                                RtpParameters.Encoding encoding = iterator.next();
                                encoding.maxBitrateBps = maxBitrateKbps == null ? null : maxBitrateKbps * 1000;
                            }

                            // A rejected update is only logged; the log line that follows runs
                            // either way.
                            if (!rtpSender.setParameters(parameters)) {
                                Log.e(MultiPeerConnectionClient.TAG, "RtpSender.setParameters failed.");
                            }

                            Log.d(MultiPeerConnectionClient.TAG, "Configured max video bitrate to: " + maxBitrateKbps);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the first error reaches the listener, with a null device id, and latches isError; later
     * ones are only logged. The flag is tested and set inside the single-thread executor, so two
     * reports cannot both get through.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!MultiPeerConnectionClient.this.isError) {
                    MultiPeerConnectionClient.this.events.onPeerConnectionError(null, errorMessage);
                    MultiPeerConnectionClient.this.isError = true;
                }
            }
        });
    }

    /**
     * Posted to the executor like the other overload, and shares the same isError flag. An error
     * tied to one device is neither forwarded nor latched, so one peer's failure does not stop
     * the other connections (CallActivity leaves such errors alone too).
     */
    private void reportError(final String deviceId, final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!MultiPeerConnectionClient.this.isError && TextUtils.isEmpty(deviceId)) {
                    MultiPeerConnectionClient.this.events.onPeerConnectionError(deviceId, errorMessage);
                    MultiPeerConnectionClient.this.isError = true;
                }
            }
        });
    }

    /**
     * Builds the local audio source from audioConstraints and an enabled track, and resets
     * enableAudio to true whatever setAudioEnabled set earlier.
     */
    private AudioTrack createAudioTrack() {
        this.audioSource = this.factory.createAudioSource(this.audioConstraints);
        this.localAudioTrack = this.factory.createAudioTrack("ARDAMSa0", this.audioSource);
        this.localAudioTrack.setEnabled(true);
        this.enableAudio = true;
        return this.localAudioTrack;
    }

    /**
     * Capture starts as soon as the source exists, before the track is created. The local renderer
     * is attached so the preview shows frames.
     */
    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        this.videoSource = this.factory.createVideoSource(capturer);
        capturer.startCapture(this.videoWidth, this.videoHeight, this.videoFps);
        this.localVideoTrack = this.factory.createVideoTrack("ARDAMSv0", this.videoSource);
        this.localVideoTrack.setEnabled(this.renderVideo);
        this.localVideoTrack.addRenderer(new VideoRenderer(this.localRender));
        return this.localVideoTrack;
    }

    /**
     * Returns null when local video is off or no sender carries a video track.
     */
    private RtpSender findVideoSender(PeerConnection peerConnection) {
        RtpSender rtpSender = null;
        if (this.videoCallLocalEnabled) {
            // The last matching video sender wins
            for (RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() != null && sender.track().kind().equals("video")) {
                    Log.d(TAG, "Found video sender.");
                    rtpSender = sender;
                }
            }
        }
        return rtpSender;
    }

    /**
     * Finds the first rtpmap line for the codec to learn its payload type. It then appends the
     * bitrate to that payload's first fmtp line, or inserts a new fmtp line right after the rtpmap
     * line if there is none. Video gets x-google-start-bitrate in kbps, audio gets
     * maxaveragebitrate in bps. The SDP comes back unchanged when the codec has no rtpmap.
     */
    private static String setStartBitrate(String codec, boolean isVideoCodec, String sdpDescription, int bitrateKbps) {
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Matches a line such as a=rtpmap:111 opus/48000/2 and captures 111; the codec name must
        // match exactly, including case.
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);

        int i;
        for (i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }

        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        } else {
            Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);
            // To be extended, an fmtp line must already carry at least one name=number parameter.
            // For 32 kbps, a=fmtp:111 minptime=10;useinbandfec=1 gains ";
            // maxaveragebitrate=32000".
            codecPattern = Pattern.compile("^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$");

            String bitrateSet;
            for (i = 0; i < lines.length; ++i) {
                Matcher codecMatcher = codecPattern.matcher(lines[i]);
                if (codecMatcher.matches()) {
                    Log.d(TAG, "Found " + codec + " " + lines[i]);
                    if (isVideoCodec) {
                        lines[i] = lines[i] + "; x-google-start-bitrate=" + bitrateKbps;
                    } else {
                        lines[i] = lines[i] + "; maxaveragebitrate=" + bitrateKbps * 1000;
                    }

                    Log.d(TAG, "Update remote SDP line: " + lines[i]);
                    sdpFormatUpdated = true;
                    break;
                }
            }

            // The rebuild ends every line with CRLF, so the output has a trailing CRLF even when
            // the input lacked one.
            StringBuilder newSdpDescription = new StringBuilder();

            for (i = 0; i < lines.length; ++i) {
                newSdpDescription.append(lines[i]).append("\r\n");
                // The new fmtp line is written right after the rtpmap line only when no existing
                // fmtp line was updated.
                if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                    if (isVideoCodec) {
                        bitrateSet = "a=fmtp:" + codecRtpMap + " x-google-start-bitrate=" + bitrateKbps;
                    } else {
                        bitrateSet = "a=fmtp:" + codecRtpMap + " maxaveragebitrate=" + bitrateKbps * 1000;
                    }

                    Log.d(TAG, "Add remote SDP line: " + bitrateSet);
                    newSdpDescription.append(bitrateSet).append("\r\n");
                }
            }

            return newSdpDescription.toString();
        }
    }

    /**
     * Returns the index of the first m=audio or m=video line, or -1. The trailing space requires
     * the media type to be a whole word.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";

        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * An empty input gives an empty string, even with delimiterAtEnd. Otherwise [a, b] joined by
     * CRLF with delimiterAtEnd gives a CRLF b CRLF.
     */
    private static String joinString(Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        } else {
            StringBuilder buffer = new StringBuilder(iter.next());

            while (iter.hasNext()) {
                buffer.append(delimiter).append(iter.next());
            }

            if (delimiterAtEnd) {
                buffer.append(delimiter);
            }

            return buffer.toString();
        }
    }

    /**
     * Keeps the first three fields of the m= line and puts the preferred payload types first, then
     * the rest in their original order. m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 with [98] gives
     * m=video 9 UDP/TLS/RTP/SAVPF 98 96 97. Preferred types are inserted as given, even ones not
     * on this line. A line with no payload types returns null.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            Log.e(TAG, "Wrong SDP media description format: " + mLine);
            return null;
        } else {
            List<String> header = origLineParts.subList(0, 3);
            List<String> unpreferredPayloadTypes = new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
            // removeAll drops every occurrence, so a type in both lists appears only once, at the
            // front.
            unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
            List<String> newLineParts = new ArrayList<>();
            newLineParts.addAll(header);
            newLineParts.addAll(preferredPayloadTypes);
            newLineParts.addAll(unpreferredPayloadTypes);
            return joinString(newLineParts, " ", false);
        }
    }

    /**
     * Collects the codec's payload types from every rtpmap line in the whole SDP, not only the
     * chosen media section. It moves them to the front of the first m= line of the requested kind.
     * Any failed lookup returns the SDP unchanged; a successful rewrite rejoins the lines with a
     * trailing CRLF.
     */
    private static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            Log.w(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdpDescription;
        } else {
            List<String> codecPayloadTypes = new ArrayList<>();
            // Same pattern as in setStartBitrate, but every match is kept; two H264 rtpmap lines
            // with types 100 and 102 give [100, 102], in SDP order.
            Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

            for (int i = 0; i < lines.length; ++i) {
                Matcher codecMatcher = codecPattern.matcher(lines[i]);
                if (codecMatcher.matches()) {
                    codecPayloadTypes.add(codecMatcher.group(1));
                }
            }

            if (codecPayloadTypes.isEmpty()) {
                Log.w(TAG, "No payload types with name " + codec);
                return sdpDescription;
            } else {
                String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
                if (newMLine == null) {
                    return sdpDescription;
                } else {
                    Log.d(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
                    lines[mLineIndex] = newMLine;
                    return joinString(Arrays.asList(lines), "\r\n", true);
                }
            }
        }
    }

    /**
     * Shares the instance lock with the queueing block in addRemoteIceCandidate, so no candidate
     * lands in a queue that is being drained. A null queue means draining already happened; an
     * empty list is made so the log and loop still work, and a repeated call is harmless.
     */
    private synchronized void drainCandidates(PeerConnectionProp peerConnectionProp) {
        // Only the device's own queue is drained. After the drain the queue is dropped, so later
        // candidates go straight to the connection.
        if (peerConnectionProp.queuedRemoteCandidates == null) {
            peerConnectionProp.queuedRemoteCandidates = new LinkedList<IceCandidate>();
        }

        Log.d(TAG, "Add " + peerConnectionProp.queuedRemoteCandidates.size() + " remote candidates");
        Iterator<IceCandidate> iterator = peerConnectionProp.queuedRemoteCandidates.iterator();

        while (iterator.hasNext()) {
            IceCandidate candidate = iterator.next();
            peerConnectionProp.peerConnection.addIceCandidate(candidate);
        }
        peerConnectionProp.queuedRemoteCandidates = null;
    }

    /**
     * Only a CameraVideoCapturer can switch. No completion handler is passed, so the outcome of
     * the switch is not reported.
     */
    private void switchCameraInternal() {
        if (this.videoCapturer instanceof CameraVideoCapturer) {
            if (this.videoCallLocalEnabled && !this.isError && this.videoCapturer != null) {
                Log.d(TAG, "Switch camera");
                ((CameraVideoCapturer) this.videoCapturer).switchCamera((CameraVideoCapturer.CameraSwitchHandler) null);
            } else {
                Log.e(TAG, "Failed to switch camera. Video: " + this.videoCallLocalEnabled + ". Error : " + this.isError);
            }
        } else {
            Log.d(TAG, "Will not switch camera, video caputurer is not a camera");
        }
    }

    public void switchCamera() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClient.this.switchCameraInternal();
            }
        });
    }

    /**
     * Posted to the executor. It adapts the video source's output rather than restarting the
     * camera, and is refused without local video, after an error, or without a capturer.
     */
    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClient.this.changeCaptureFormatInternal(width, height, framerate);
            }
        });
    }

    private void changeCaptureFormatInternal(int width, int height, int framerate) {
        if (!this.videoCallLocalEnabled || this.isError || this.videoCapturer == null) {
            Log.e(TAG, "Failed to change capture format. Video: " + this.videoCallLocalEnabled + ". Error : " + this.isError);
            return;
        }

        Log.d(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        this.videoSource.adaptOutputFormat(width, height, framerate);
    }

    /**
     * Per-call settings read during factory and constraint setup; unlike the rest, the two video
     * flags are not final.
     */
    public static class PeerConnectionParameters {
        public boolean videoCallLocalEnabled;
        public boolean videoCallRemoteEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoFlexfecEnabled;
        public final boolean videoCodecHwAcceleration;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final boolean disableWebRtcAGCAndHPF;
        private final DataChannelParameters dataChannelParameters;
        public final CameraCorrectionParameter cameraCorrectionParameter;

        /**
         * Shorter form with no data channel; the full constructor turns the null camera correction
         * into a default instance.
         */
        public PeerConnectionParameters(boolean videoCallLocalEnabled, boolean videoCallRemoteEnabled, boolean loopback, boolean tracing, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean enableLevelControl, boolean disableWebRtcAGCAndHPF) {
            this(videoCallLocalEnabled, videoCallRemoteEnabled, loopback, tracing, videoWidth, videoHeight, videoFps, videoMaxBitrate, videoCodec, videoCodecHwAcceleration, videoFlexfecEnabled, audioStartBitrate, audioCodec, noAudioProcessing, aecDump, useOpenSLES, disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, enableLevelControl, disableWebRtcAGCAndHPF, (DataChannelParameters) null, null);
        }

        public PeerConnectionParameters(boolean videoCallLocalEnabled, boolean videoCallRemoteEnabled, boolean loopback, boolean tracing, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean enableLevelControl, boolean disableWebRtcAGCAndHPF, DataChannelParameters dataChannelParameters, CameraCorrectionParameter parameter) {
            this.videoCallLocalEnabled = videoCallLocalEnabled;
            this.videoCallRemoteEnabled = videoCallRemoteEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.dataChannelParameters = dataChannelParameters;
            // A null parameter becomes a default instance, so cameraCorrectionParameter is never
            // null.
            this.cameraCorrectionParameter = parameter == null ? new CameraCorrectionParameter() : parameter;
        }
    }

    /**
     * Copied into a DataChannel.Init for each device's channel in getOrCreatePeerConnection.
     */
    public static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /**
     * Results from this client. All callbacks are posted through the executor except
     * onPeerConnectionStatsReady, which is called from the getStats observer.
     */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp, String deviceId);

        void onIceCandidate(IceCandidate candidate, String deviceId);

        void onIceCandidatesRemoved(IceCandidate[] candidates, String deviceId);

        void onIceConnected(String deviceId);

        void onIceDisconnected(String deviceId);

        void onIceGatheringChange();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String deviceId, String description);

        void onPeerConnectionFactoryCreated();
    }

    /**
     * One observer per device connection, holding the device id, the session id at creation and
     * the device's PlayerInfo. Most callbacks are posted to the executor and ignored unless events
     * is set and the session id still matches rtcCallModel.
     */
    private class PCObserver implements PeerConnection.Observer {
        String deviceId;
        String sessionId;
        PlayerInfo playerInfo;

        public PCObserver(String deviceId, String sessionId) {
            this.deviceId = deviceId;
            this.sessionId = sessionId;
            // Looked up once when the connection is created. It is null for an unknown device,
            // which sends onAddStream down the slot 0 path.
            this.playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Local candidates reach the listener tagged with this device id, so signaling can
            // route them to the right peer.
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        MultiPeerConnectionClient.this.events.onIceCandidate(candidate, PCObserver.this.deviceId);
                    }
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        MultiPeerConnectionClient.this.events.onIceCandidatesRemoved(candidates, PCObserver.this.deviceId);
                    }
                }
            });
        }

        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        Log.d(MultiPeerConnectionClient.TAG, "SignalingState: " + newState);
                    }
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(MultiPeerConnectionClient.TAG, "IceConnectionState: " + newState);
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        // Only CONNECTED, DISCONNECTED and FAILED are acted on; other states are
                        // only logged.
                        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                            MultiPeerConnectionClient.this.events.onIceConnected(PCObserver.this.deviceId);
                        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                            MultiPeerConnectionClient.this.events.onIceDisconnected(PCObserver.this.deviceId);
                        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                            MultiPeerConnectionClient.this.reportError(PCObserver.this.deviceId, "ICE connection failed.");
                        }
                    }

                }
            });
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        MultiPeerConnectionClient.this.events.onIceGatheringChange();
                        Log.d(MultiPeerConnectionClient.TAG, "IceGatheringState: " + newState);
                    }
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(final boolean receiving) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        Log.d(MultiPeerConnectionClient.TAG, "IceConnectionReceiving changed to " + receiving);
                    }
                }
            });
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                            && sessionId.equals(rtcCallModel.getSessionId())) {
                        PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                        if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                            // Accepts at most one audio and one video track. A stream with only
                            // audio is accepted, but nothing is rendered.
                            if (stream.audioTracks.size() <= 1 && stream.videoTracks.size() <= 1) {
                                if (stream.videoTracks.size() == 1) {
                                    Log.e("devuserans", "onAddStream is video call");
                                    // The first video track is kept for the device. A later
                                    // stream's track is not stored, but the kept track's enabled
                                    // state is set again.
                                    if (peerConnectionProp.remoteVideoTrack == null) {
                                        peerConnectionProp.remoteVideoTrack = stream.videoTracks.get(0);
                                    }

                                    peerConnectionProp.remoteVideoTrack.setEnabled(peerConnectionProp.rendVideo);
                                    // Slot choice: when this client's player code is an RTC host
                                    // terminal and the call is a visit call to a bed or move-car
                                    // terminal, the track goes to slot 1. Every other case uses
                                    // slot 0.
                                    if (playerInfo != null
                                            && PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getPlayerCode())) {
                                        if (rtcCallModel != null && rtcCallModel.isVisitCall()
                                                && (PlayerCode.isRtcBedTerminal(playerInfo.getCode()) || PlayerCode.isRtcMoveCarTerminal(playerInfo.getCode()))) {
                                            remoteViewsIndex = 1;
                                        } else {
                                            remoteViewsIndex = 0;
                                        }
                                    } else if (playerInfo != null && PlayerCode.isRtcHostTerminal(playerInfo.getCode())) {
                                        remoteViewsIndex = 0;
                                    } else {
                                        remoteViewsIndex = 0;
                                    }

                                    // No renderer is attached when the slot is negative or the
                                    // render list is empty. After attaching, the slot advances
                                    // modulo the list size, so slot 1 of 2 wraps to 0.
                                    if (remoteViewsIndex >= 0 && MultiPeerConnectionClient.this.remoteRenders.size() != 0) {
                                        VideoRenderer.Callbacks remoteRender = MultiPeerConnectionClient.this.remoteRenders.get(remoteViewsIndex);
                                        // A ProxyRenderer receives the device's camera correction
                                        // before it is attached to the track.
                                        if (remoteRender != null && remoteRender instanceof CallActivity.ProxyRenderer) {
                                            ((CallActivity.ProxyRenderer) remoteRender).setCameraCorrectionParameter(peerConnectionProp.remoteCameraCorrectionParameter);
                                        }
                                        peerConnectionProp.remoteVideoTrack.addRenderer(new VideoRenderer(remoteRender));
                                        peerConnectionProp.remoteViewsIndex = remoteViewsIndex;
                                        ++remoteViewsIndex;
                                        remoteViewsIndex %= MultiPeerConnectionClient.this.remoteRenders.size();
                                    }
                                }

                            } else {
                                // Unexpected track counts go through the device-specific
                                // reportError.
                                MultiPeerConnectionClient.this.reportError(deviceId, "Weird-looking stream: " + stream);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Runs without the session check, so the track is disposed even for a connection from an
         * older session.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            Log.d(MultiPeerConnectionClient.TAG, "onRemoveStream ");
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                    if (peerConnectionProp != null && peerConnectionProp.remoteVideoTrack != null) {
                        peerConnectionProp.remoteVideoTrack.dispose();
                        peerConnectionProp.remoteViewsIndex = -1;
                        peerConnectionProp.remoteVideoTrack = null;
                    }
                }
            });
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            Log.d(MultiPeerConnectionClient.TAG, "New Data channel " + dc.label());
            if (MultiPeerConnectionClient.this.events != null && rtcCallModel != null && sessionId != null
                    && sessionId.equals(rtcCallModel.getSessionId())) {
                if (MultiPeerConnectionClient.this.dataChannelEnabled) {
                    dc.registerObserver(new DataChannel.Observer() {
                        @Override
                        public void onBufferedAmountChange(long previousAmount) {
                            Log.d(MultiPeerConnectionClient.TAG, "Data channel buffered amount changed: " + dc.label() + ": " + dc.state());
                        }

                        @Override
                        public void onStateChange() {
                            Log.d(MultiPeerConnectionClient.TAG, "Data channel state changed: " + dc.label() + ": " + dc.state());
                        }

                        @Override
                        public void onMessage(DataChannel.Buffer buffer) {
                            if (buffer.binary) {
                                Log.d(MultiPeerConnectionClient.TAG, "Received binary msg over " + dc);
                            } else {
                                ByteBuffer data = buffer.data;
                                // The whole buffer capacity is read and decoded with the platform
                                // default charset.
                                byte[] bytes = new byte[data.capacity()];
                                data.get(bytes);
                                String strData = new String(bytes);
                                Log.d(MultiPeerConnectionClient.TAG, "Got msg: " + strData + " over " + dc);
                            }

                        }
                    });
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            Log.d(MultiPeerConnectionClient.TAG, "onAddTrack: mediaStreams size is " + (mediaStreams != null ? mediaStreams.length : 0));
        }
    }

    /**
     * One observer per SDP operation. The two-argument form serves createOffer or createAnswer and
     * then the matching setLocalDescription. The three-argument form serves setRemoteDescription.
     * Whichever of localSdp and remoteSdp is set tells onSetSuccess what just succeeded.
     */
    private class SDPObserver implements SdpObserver {
        private SessionDescription localSdp;
        private String deviceId;
        private String sessionId;
        private SessionDescription remoteSdp;

        public SDPObserver(String deviceId, String sessionId) {
            this.deviceId = deviceId;
            this.sessionId = sessionId;
        }

        public SDPObserver(String deviceId, String sessionId, SessionDescription sdp) {
            this.deviceId = deviceId;
            this.sessionId = sessionId;
            this.remoteSdp = sdp;
        }

        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            Log.d(MultiPeerConnectionClient.TAG, "onCreateSuccess()");
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Results for an older session, or with no call model, are dropped before
                    // anything is set.
                    if(rtcCallModel != null){
                        if(sessionId == null || !sessionId.equals(rtcCallModel.getSessionId())){
                            return;
                        }
                    }else {
                        return;
                    }
                    String sdpDescription = origSdp.description;
                    if (MultiPeerConnectionClient.this.preferIsac) {
                        sdpDescription = MultiPeerConnectionClient.preferCodec(sdpDescription, "ISAC", true);
                    }

                    if (MultiPeerConnectionClient.this.videoCallRemoteEnabled) {
                        sdpDescription = MultiPeerConnectionClient.preferCodec(sdpDescription, MultiPeerConnectionClient.this.preferredVideoCodec, false);
                    }

                    SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
                    SDPObserver.this.localSdp = sdp;
                    PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                    if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                        if (rtcCallModel == null) {
                            return;
                        }
                        Log.d(MultiPeerConnectionClient.TAG, "Set local SDP from " + sdp.type);

                        peerConnectionProp.peerConnection.setLocalDescription(SDPObserver.this, sdp);
                    }

                }
            });
        }

        @Override
        public void onSetSuccess() {
            Log.d(MultiPeerConnectionClient.TAG, "onSetSuccess()");
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if(rtcCallModel != null){
                        if(sessionId == null || !sessionId.equals(rtcCallModel.getSessionId())){
                            return;
                        }
                    }else {
                        return;
                    }
                    PeerConnectionProp peerConnectionProp = MultiPeerConnectionClient.this.peerConnectionMap.get(deviceId);
                    if (peerConnectionProp != null && !MultiPeerConnectionClient.this.isError) {
                        if (SDPObserver.this.localSdp != null && SDPObserver.this.localSdp.type.equals(SessionDescription.Type.OFFER)) {
                            if (peerConnectionProp.peerConnection.getRemoteDescription() == null) {
                                Log.d(MultiPeerConnectionClient.TAG, "Local offer SDP set succesfully");
                                MultiPeerConnectionClient.this.events.onLocalDescription(SDPObserver.this.localSdp, deviceId);
                            }
                        } else if (SDPObserver.this.localSdp != null && SDPObserver.this.localSdp.type.equals(SessionDescription.Type.ANSWER)) {
                            if (peerConnectionProp.peerConnection.getLocalDescription() != null) {
                                Log.d(MultiPeerConnectionClient.TAG, "Local answer SDP set succesfully");
                                MultiPeerConnectionClient.this.events.onLocalDescription(SDPObserver.this.localSdp, deviceId);
                                MultiPeerConnectionClient.this.drainCandidates(peerConnectionProp);
                            }
                        } else if (SDPObserver.this.remoteSdp != null && SDPObserver.this.remoteSdp.type.equals(SessionDescription.Type.OFFER)) {
                            if (peerConnectionProp.peerConnection.getLocalDescription() == null) {
                                Log.d(MultiPeerConnectionClient.TAG, "Remote offer SDP set succesfully");
                                MultiPeerConnectionClient.this.createAnswer(deviceId);
                            }
                        } else if (SDPObserver.this.remoteSdp != null && SDPObserver.this.remoteSdp.type.equals(SessionDescription.Type.ANSWER)) {
                            // With no remote description visible yet, nothing is drained and
                            // candidates keep queueing.
                            if (peerConnectionProp.peerConnection.getRemoteDescription() == null) {
                                Log.d(MultiPeerConnectionClient.TAG, "Remote SDP set succesfully");
                            } else {
                                Log.d(MultiPeerConnectionClient.TAG, "Remote SDP set succesfully");
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {

                                }
                                MultiPeerConnectionClient.this.drainCandidates(peerConnectionProp);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if(rtcCallModel != null){
                        if(sessionId == null || !sessionId.equals(rtcCallModel.getSessionId())){
                            return;
                        }
                    }else {
                        return;
                    }
                    MultiPeerConnectionClient.this.reportError(deviceId, "createSDP error: " + error);
                    Log.d(MultiPeerConnectionClient.TAG, "createSDP error: " + error);
                }
            });
        }

        @Override
        public void onSetFailure(final String error) {
            MultiPeerConnectionClient.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if(rtcCallModel != null){
                        if(sessionId == null || !sessionId.equals(rtcCallModel.getSessionId())){
                            return;
                        }
                    }else {
                        return;
                    }
                    MultiPeerConnectionClient.this.reportError(deviceId, "setSDP error: " + error);
                    Log.d(MultiPeerConnectionClient.TAG, "setSDP error: " + error);
                }
            });
        }
    }

    /**
     * Per-device state held in peerConnectionMap. remoteViewsIndex becomes -1 once the remote
     * track is released. rendVideo starts true. The candidate queue starts non-null, so early
     * remote candidates wait until drainCandidates.
     */
    public static class PeerConnectionProp {
        PeerConnection peerConnection;
        VideoTrack remoteVideoTrack;
        int remoteViewsIndex;
        boolean iceConnected = false;
        DataChannel dataChannel;
        boolean rendVideo = true;
        CameraCorrectionParameter remoteCameraCorrectionParameter;
        String deviceId;
        LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();

        public PeerConnectionProp(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
