/*
 * Runs a full-screen, multi-party WebRTC call screen for the RtcCallModel passed in the launch
 * intent, showing it in a call fragment that later calls answerCall or sendCall. Both resolve the
 * target devices from the local database and call initData, which builds peer-connection settings,
 * binds the shared signalling client and the singleton peer-connection client, and starts the
 * factory. The factory callback either asks for screen-capture permission, whose result re-enters
 * through onActivityResult, or calls startCall to join the room and start audio routing.
 * Signalling and peer-connection callbacks arrive off the UI thread and are mostly posted to it,
 * where they drive offer/answer exchange, ICE candidates, recording and the ring tone. disconnect
 * tears the session down once per session id, writes call logs, and finishes the activity when the
 * fragment has no calls left.
 */
package org.bradarex.apprtc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.LightUpHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ScreenSaverManager;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.services.board.MeiYiAD71Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.parametermodel.ForwardCallParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.ScreenRotateUtil;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bradarex.apprtc.connection.Client;
import org.bradarex.apprtc.connection.MultiWebRtcSocketManager;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

/**
 * Implements four listener interfaces, so the signalling client, the peer-connection client, the
 * call fragment and the screen recorder all report back to this one instance.
 */
public class CallActivity extends Activity
		implements
		MultiAppRTCClient.SignalingEvents,
		MultiPeerConnectionClient.PeerConnectionEvents,
		BaseCallFragment.OnCallEvents,
		MediaRecordManager.OnRecordListener {

	public static final long KEEP_CALL_FREQUENCY = 15;
	/**
	 * Evaluates to "rtcCallActivity"; the log lines that trace call setup use the separate tag
	 * "rtctrace" instead.
	 */
	protected static final String TAG = "rtc"
			+ CallActivity.class.getSimpleName();
	// List of mandatory application permissions.
	private static final String[] MANDATORY_PERMISSIONS = {
			"android.permission.MODIFY_AUDIO_SETTINGS",
			"android.permission.RECORD_AUDIO", "android.permission.INTERNET" };

	// Peer connection statistics callback period in ms.
	private static final int STAT_CALLBACK_PERIOD = 1000;
	/**
	 * Request code attached to the screen-capture intent; onActivityResult returns early for any
	 * other code.
	 */
	private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;

	/**
	 * Window attributes kept after onCreate sets hide-navigation and immersive flags on them.
	 */
	public WindowManager.LayoutParams params;
	private static boolean isVideo = false;
	private String sessionId = null;
	/**
	 * Three proxy renderers live for the whole activity: two remote slots and one local. Their
	 * targets are swapped by setProxyRenderer and cleared by disconnect, so the peer-connection
	 * client can hold the proxies without ever holding a stale view.
	 */
	private final ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
	private final ProxyRenderer remoteProxyRenderer1 = new ProxyRenderer();
	private final ProxyRenderer localProxyRenderer = new ProxyRenderer();

	/**
	 * Single EGL context created in onCreate, shared by the call fragment, the peer-connection
	 * factory and media constraints, and released in onDestroy.
	 */
	private EglBase rootEglBase;

	/**
	 * Singleton fetched in initData and nulled by disconnect after close; the callbacks check it
	 * for null because signalling events can still arrive after teardown.
	 */
	private MultiPeerConnectionClient peerConnectionClient = null;

	/**
	 * Signalling client for the current session; set in initData and nulled by disconnect after
	 * disconnectFromRoom.
	 */
	private MultiAppRTCClient appRtcClient;
	/**
	 * Room parameters from the last onConnectedToRoom, passed on to createMediaConstraints.
	 */
	private MultiAppRTCClient.SignalingParameters signalingParameters;
	/**
	 * Audio router created anew by each startCall and stopped and nulled by disconnect.
	 */
	private AppRTCAudioManager audioManager = null;
	private Toast logToast;
	/**
	 * True between onStart and onStop; the error paths show a toast and disconnect at once when
	 * false, and a modal dialog when true.
	 */
	private boolean activityRunning;
	private MultiAppRTCClient.RoomConnectionParameters roomConnectionParameters;
	/**
	 * Remote proxies in slot order (index 0 first, then index 1), handed to createMediaConstraints
	 * so that remote streams reach these slots.
	 */
	final private List<VideoRenderer.Callbacks> remoteRenderers = new ArrayList<VideoRenderer.Callbacks>();
	private MultiPeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
	/**
	 * Set once any peer reaches ICE connected and not cleared in this class; it gates the stats
	 * display, the control toggle and the RESULT_OK choice when finishing.
	 */
	private boolean iceConnected;
	/**
	 * Error latch: the first reported error sets it and later ones are ignored, so only one error
	 * dialog or toast appears. onCreate and initData reset it.
	 */
	private boolean isError;
	private boolean callControlFragmentVisible = true;
	// Controls
	private BaseCallFragment callFragment;
	private HudFragment hudFragment;
	private CpuMonitor cpuMonitor;

	/**
	 * Wall-clock start of the room connection, used only to compute the "delay=" values in logs.
	 */
	private long callStartedTimeMs = 0;
	/**
	 * Read from the settings intent built by connectToRoom; when true and API 21+, the screen is
	 * captured instead of the camera, and the video source is not paused in onStop.
	 */
	private boolean screencaptureEnabled = false;
	private boolean isSwappedFeeds;

	/**
	 * connectToRoom always receives false here, so the auto-disconnect timer in initData is never
	 * posted.
	 */
	private boolean commandLineRun;
	private int runTimeMs;
	private SharedPreferences sharedPref;
	private String keyprefVideoCallEnabled;
	private String keyprefResolution;
	private String keyprefFps;
	private String keyprefVideoBitrateType;
	private String keyprefVideoBitrateValue;
	private String keyprefAudioBitrateType;
	private String keyprefAudioBitrateValue;
	/**
	 * Becomes true on ICE connect; disconnect uses it to log a local call's deal state as 1
	 * (connected) or 3 (not connected), then resets it.
	 */
	private boolean isConnectionSuccessful = false;
	/**
	 * Terminal code from the "code" extra; it selects the device lookup in getDevicesToCall, the
	 * ring tone in sendCall and the hardware key handling.
	 */
	private String playerCode;
	/**
	 * Message id for the delayed ring-tone start; stopMedia removes it so a pending ring is
	 * cancelled.
	 */
	private final int PLAYER_MEDIA = 1;
	/**
	 * Session id of the last call torn down; disconnect compares against it so the heavy teardown
	 * runs only once per session.
	 */
	private String lastCurrentCallRtcCallModelId = "";
	/**
	 * The model being set up, replaced by each initData; recording decisions and trace logs read
	 * it.
	 */
	private RtcCallModel rtcCallModel;
	private MediaPlayer mediaPlayer;
	/**
	 * Camera correction from DataProvider: its degree rotates frames in ProxyRenderer, its mirror
	 * flag sets view mirroring, and it is also passed into the peer-connection parameters.
	 */
	private CameraCorrectionParameter ccp;
	/**
	 * Created with the no-argument constructor during construction, so it binds to the main
	 * looper. releaseMedia nulls it, and every poster checks for null first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == PLAYER_MEDIA) {
				playerMedia();
			}
		}
	};
	/**
	 * Makes finish idempotent, because disconnect, onDestroy paths and fragment callbacks may each
	 * call finish.
	 */
	private boolean isFinish = false;
	/**
	 * Call being answered or placed; disconnect, error paths and the visit/forward handlers act on
	 * it rather than on rtcCallModel.
	 */
	private RtcCallModel currentCallRtcCallModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenRotateUtil.recoverOrientation(CallActivity.this);
		// Registered with the application here and removed by the exit call in onDestroy.
		LauncherApplication.getInstance().addActivity(CallActivity.this);
		ccp = DataProvider.getInstance().getCameraCorrectionPara();
		// Set window styles for fullscreen-window size. Needs to be done before
		// adding content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags wake the screen and show the call over the lock screen, so an incoming call
		// is visible on an idle device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// NOT_TOUCH_MODAL and WATCH_OUTSIDE_TOUCH let touches outside this window reach windows
		// behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		params = getWindow().getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		getWindow().setAttributes(params);

		// Must come after requestWindowFeature, which fails once content is set.
		setContentView(R.layout.activity_call);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		isError = false;
		signalingParameters = null;
		// The order of adds fixes slot order: remoteProxyRenderer is slot 0 and
		// remoteProxyRenderer1 is slot 1.
		remoteRenderers.add(remoteProxyRenderer);
		remoteRenderers.add(remoteProxyRenderer1);

		// Get Intent parameters.
		final Intent outIntent = getIntent();
		// Without an intent there is no call to show, so the state is reset to idle before
		// finishing.
		if (outIntent != null) {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				try {
					// A bad or foreign serializable would throw; the exception is swallowed and
					// the null check below finishes the activity.
					rtcCallModel = (RtcCallModel) extras.getSerializable("org.bradarex.apprtc.CALL_RTC_CALL_MODEL");
				} catch (Exception e) {
				}
				if (rtcCallModel == null) {
					finish();
					return;
				} else {
					Log.i(TAG, "开启CallActivity ==="+ GSONHelper.getInstance().toJson(rtcCallModel));
					DataProvider.getInstance().releaseSemaphoreCallActivity(rtcCallModel);
					playerCode = outIntent.getStringExtra("code");

					// The EGL base is created before the fragment is committed, so the fragment
					// already has a rendering context when its views are built.
					callFragment = new CallFragment();
					rootEglBase = EglBase.create();
					callFragment.setEglBaseContext(rootEglBase.getEglBaseContext());
					hudFragment = new HudFragment();
					cpuMonitor = new CpuMonitor(CallActivity.this);
					hudFragment.setCpuMonitor(cpuMonitor);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.call_fragment_container, callFragment);
					ft.add(R.id.hud_fragment_container, hudFragment);
					ft.commit();
					// Queues the launching call in the fragment; no connection starts until the
					// fragment calls answerCall or sendCall.
					if (callFragment != null) {
						callFragment.setPlayerCode(playerCode);
						addNewCallData(rtcCallModel);
					}
				}
			} else {
				finish();
				return;
			}
		} else {
			CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
			finish();
			return;
		}
	}

	/**
	 * Receives the screen-capture consent. The result is kept in static fields for
	 * createScreenCapturer. On denial, the recorder is initialised without a projection (API 19+)
	 * and the call still starts; on approval, and only when isRecordVideo, it records the real
	 * screen at 500000 bps.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAPTURE_PERMISSION_REQUEST_CODE)
			return;
		mediaProjectionPermissionResultCode = resultCode;
		mediaProjectionPermissionResultData = data;
		if (resultCode != Activity.RESULT_OK) {
			if (Build.VERSION.SDK_INT >= 19) {
				MediaRecordManager.getInstance().init(rtcCallModel,
						CallActivity.this);
			}
			Toast.makeText(this, "无法获取录屏权限...", Toast.LENGTH_SHORT).show();
			startCall();
			return;
		} else if (rtcCallModel != null && isRecordVideo()) {
			if (Build.VERSION.SDK_INT >= 21) {
				MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication()
						.getSystemService(
								Context.MEDIA_PROJECTION_SERVICE);
				MediaProjection mp = mediaProjectionManager.getMediaProjection(
						resultCode, data);
				DisplayMetrics displayMetrics = getDisplayMetrics();
				MediaRecordManager.getInstance().init(rtcCallModel,
						CallActivity.this, mp, 500000,
						displayMetrics.densityDpi, displayMetrics.widthPixels,
						displayMetrics.heightPixels);
			}
		}
		// Reached both on approval and when no recording is needed; startCall was deferred from
		// onPeerConnectionFactoryCreated to here.
		startCall();
	}

	/**
	 * Prepares one call: it builds a settings intent, checks permissions and the room id, derives
	 * peer-connection parameters, binds the signalling client to the target devices, and creates
	 * the peer-connection factory. The call itself continues asynchronously in
	 * onPeerConnectionFactoryCreated.
	 */
	public void initData(RtcCallModel rtcCallModel, List<PlayerInfo> playerInfos) {
		Log.d("rtctrace", "initData:start=" + rtcCallModel.getSessionId());
		isError = false;
		isConnectionSuccessful = false;
		this.rtcCallModel = rtcCallModel;
		// isvideo=false keeps the room id equal to the session id, and useValuesFromIntent=true
		// makes each setting prefer a launch-intent extra over stored preferences.
		Intent intent = connectToRoom(rtcCallModel.getSessionId(), false, false,
				true, 0);

		// Check for mandatory permissions.
		for (String permission : MANDATORY_PERMISSIONS) {
			if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				logAndToast("Permission " + permission + " is not granted");
				setResult(RESULT_CANCELED);
				CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
				finish();
				return;
			}
		}

		final String roomId = intent.getStringExtra(EXTRA_ROOMID);
		Log.d(TAG, "Room ID: " + roomId);
		// The room id is the session id, so a model without a session id ends the call here.
		if (roomId == null || roomId.length() == 0) {
			logAndToast(getString(R.string.missing_url));
			Log.e(TAG, "Incorrect room ID in intent!");
			setResult(RESULT_CANCELED);
			CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
			finish();
			return;
		}

		final boolean loopback = intent.getBooleanExtra(EXTRA_LOOPBACK, false);

		final boolean tracing = intent.getBooleanExtra(EXTRA_TRACING, false);

		// Zero means no size was requested; it is filled from the screen below or left to the
		// peer-connection client.
		int videoWidth = intent.getIntExtra(EXTRA_VIDEO_WIDTH, 0);
		int videoHeight = intent.getIntExtra(EXTRA_VIDEO_HEIGHT, 0);

		screencaptureEnabled = intent.getBooleanExtra(EXTRA_SCREENCAPTURE, false);
		// If capturing format is not specified for screencapture, use screen
		// resolution.
		if (screencaptureEnabled && videoWidth == 0 && videoHeight == 0) {
			DisplayMetrics displayMetrics = getDisplayMetrics();
			videoWidth = displayMetrics.widthPixels;
			videoHeight = displayMetrics.heightPixels;
		}

		boolean dataChannelEnabled = intent.getBooleanExtra(EXTRA_DATA_CHANNEL_ENABLED, false);
		MultiPeerConnectionClient.DataChannelParameters dataChannelParameters = null;
		// Data-channel parameters exist only when enabled; -1 is passed for retransmit limits and
		// id when an extra is absent.
		if (dataChannelEnabled) {
			dataChannelParameters = new MultiPeerConnectionClient.DataChannelParameters(
					intent.getBooleanExtra(EXTRA_ORDERED, true),
					intent.getIntExtra(EXTRA_MAX_RETRANSMITS_MS, -1),
					intent.getIntExtra(EXTRA_MAX_RETRANSMITS, -1),
					intent.getStringExtra(EXTRA_PROTOCOL),
					intent.getBooleanExtra(EXTRA_NEGOTIATED, false),
					intent.getIntExtra(EXTRA_ID, -1));
		}
		// Local video is sent only if a camera exists and the model asks for local video;
		// receiving remote video depends only on the model.
		peerConnectionParameters = new MultiPeerConnectionClient.PeerConnectionParameters(
				CameraEnumeratorProxy.isCameraAvailable() && rtcCallModel.isLocalVideoCall(), rtcCallModel.isRemoteVideoCall(),
				loopback, tracing, videoWidth, videoHeight, intent.getIntExtra(EXTRA_VIDEO_FPS, 0),
				intent.getIntExtra(EXTRA_VIDEO_BITRATE, 0),
				intent.getStringExtra(EXTRA_VIDEOCODEC),
				intent.getBooleanExtra(EXTRA_HWCODEC_ENABLED, true),
				intent.getBooleanExtra(EXTRA_FLEXFEC_ENABLED, true),
				intent.getIntExtra(EXTRA_AUDIO_BITRATE, 0),
				intent.getStringExtra(EXTRA_AUDIOCODEC),
				intent.getBooleanExtra(EXTRA_NOAUDIOPROCESSING_ENABLED, false),
				intent.getBooleanExtra(EXTRA_AECDUMP_ENABLED, false),
				intent.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false),
				intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AEC, false),
				intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AGC, false),
				intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_NS, false),
				intent.getBooleanExtra(EXTRA_ENABLE_LEVEL_CONTROL, false),
				intent.getBooleanExtra(EXTRA_DISABLE_WEBRTC_AGC_AND_HPF, false),
				dataChannelParameters, ccp);
		// Forced false, so the runTimeMs timer below never fires for calls started here.
		commandLineRun = false;
		runTimeMs = intent.getIntExtra(EXTRA_RUNTIME, 0);

		// Create connection client and connection parameters.
		appRtcClient = MultiWebRtcSocketManager.getAppRtcClient(CallActivity.this);
		// Targets and model must be set before startCall, because connectToRoom and the UDP
		// messages use them.
		appRtcClient.setTargetDevices(playerInfos);
		appRtcClient.setRtcCallModel(rtcCallModel);
		String urlParameters = intent.getStringExtra(EXTRA_URLPARAMETERS);
		roomConnectionParameters = new MultiAppRTCClient.RoomConnectionParameters(
				rtcCallModel, roomId, loopback, urlParameters);

		// Send intent arguments to fragments.
		hudFragment.setArgument(intent.getExtras());
		// Would end the call after runTimeMs milliseconds on command-line runs; commandLineRun is
		// false at this point.
		if (commandLineRun && runTimeMs > 0) {
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clean up peer connection client.
					disconnect(currentCallRtcCallModel, false);
				}
			}, runTimeMs);
		}

		// Create peer connection client.
		peerConnectionClient = MultiPeerConnectionClient.getInstance();
		// The model is attached before factory creation, because factory creation leads to
		// callbacks that use it.
		peerConnectionClient.setRtcCallModel(rtcCallModel);
		if (loopback) {
			PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
			// A mask of 0 ignores no network adapter types, so loopback calls may use any
			// interface.
			options.networkIgnoreMask = 0;
			peerConnectionClient.setPeerConnectionFactoryOptions(options);
		}
		// Asynchronous; completion arrives in onPeerConnectionFactoryCreated, which continues the
		// call.
		peerConnectionClient.createPeerConnectionFactory(getApplicationContext(), rootEglBase.getEglBaseContext(),
				peerConnectionParameters, CallActivity.this);
		Log.d("rtctrace", "initData:End=" + rtcCallModel.getSessionId());
	}

	/**
	 * getRealMetrics reports the full physical display, including the areas of hidden system bars,
	 * so sizes match the captured screen.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * Hides navigation and the status bar; on API 19+ sticky immersive keeps the bars hidden after
	 * the user swipes them in.
	 */
	private static int getSystemUiVisibility() {
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		if (Build.VERSION.SDK_INT >= 19) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		return flags;
	}

	/**
	 * Shows the system consent dialog; the answer arrives in onActivityResult with
	 * CAPTURE_PERMISSION_REQUEST_CODE.
	 */
	@TargetApi(21)
	private void startScreenCapture() {
		// 得到MediaProjectionManager 管理器
		MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication()
				.getSystemService(
						Context.MEDIA_PROJECTION_SERVICE);
		// 申请屏幕捕捉
		startActivityForResult(
				mediaProjectionManager.createScreenCaptureIntent(),
				CAPTURE_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Always false, so createVideoCapturer always uses the Camera1 enumerator.
	 */
	@TargetApi(21)
	private boolean useCamera2() {
		return false;
	}

	/**
	 * Reads the activity's launch intent, not the settings intent built by connectToRoom, and
	 * defaults to false.
	 */
	private boolean captureToTexture() {
		return getIntent().getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED,
				false);
	}

	/**
	 * Makes two passes over the device names: front-facing cameras first, then all others. It
	 * returns the first capturer that is created successfully, or null when none can be opened,
	 * which makes onConnectedToRoomInternal drop local video.
	 */
	private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
		CameraEnumeratorProxy cp = new CameraEnumeratorProxy(enumerator);
		final String[] deviceNames = cp.getDeviceNames();

		// First, try to find front facing camera
		Logging.d(TAG, "Looking for front facing cameras.");
		for (String deviceName : deviceNames) {
			if (enumerator.isFrontFacing(deviceName)) {
				Logging.d(TAG, "Creating front facing camera capturer.");
				VideoCapturer videoCapturer = enumerator.createCapturer(
						deviceName, null);

				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}

		// Front facing camera not found, try something else
		Logging.d(TAG, "Looking for other cameras.");
		for (String deviceName : deviceNames) {
			if (!enumerator.isFrontFacing(deviceName)) {
				Logging.d(TAG, "Creating other camera capturer.");
				VideoCapturer videoCapturer = enumerator.createCapturer(
						deviceName, null);

				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}

		return null;
	}

	/**
	 * Needs the consent result stored by onActivityResult; if that was not RESULT_OK, it reports a
	 * call-wide error and returns null.
	 */
	@TargetApi(21)
	private VideoCapturer createScreenCapturer() {
		if (mediaProjectionPermissionResultCode != Activity.RESULT_OK) {
			reportError("User don't give permission to capture the screen.");
			return null;
		}
		return new ScreenCapturerAndroid(mediaProjectionPermissionResultData,
				new MediaProjection.Callback() {
					@Override
					public void onStop() {
						// Revoking consent mid-call goes through reportError with no target
						// device, so the whole call is disconnected.
						reportError("User revoked permission to capture the screen.");
					}
				});
	}

	// Activity interfaces
	@Override
	public void onStop() {
		super.onStop();
		stopMedia();
		activityRunning = false;
		if (peerConnectionClient != null && !screencaptureEnabled) {
			peerConnectionClient.stopVideoSource();
		}
		cpuMonitor.pause();
	}

	@Override
	public void onStart() {
		super.onStart();
		activityRunning = true;
		// Video is not paused for screencapture.
		if (peerConnectionClient != null && !screencaptureEnabled) {
			peerConnectionClient.startVideoSource();
		}
		cpuMonitor.resume();
		ScreenSaverManager.getInstance().setScreenSaverEnable(false);
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (callFragment != null) {
			callFragment.resumeCallFragment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Teardown order: disconnect the session, cancel this activity's HTTP calls, release EGL after
	 * the renderers are detached, reset the call state, release the player and handler, and only
	 * then deregister from the application.
	 */
	@Override
	protected void onDestroy() {
		final Intent myIntent = getIntent();
		if (myIntent != null) {
			final Bundle extras = myIntent.getExtras();
			if (extras != null) {
				extras.clear();
			}
		}
		disconnect(currentCallRtcCallModel, true);
		OkHttpHelper.cancelCall(CallActivity.class);
		if (logToast != null) {
			logToast.cancel();
		}
		activityRunning = false;
		if (rootEglBase != null) {
			rootEglBase.release();
		}
		CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
		releaseMedia();
		LauncherApplication.getInstance().exit(CallActivity.this, false);
		super.onDestroy();
	}

	/**
	 * Fragment-initiated hangup; isBye is passed through to the signalling disconnect.
	 */
	@Override
	public void hangupCall(RtcCallModel rtcCallModel, boolean isBye) {
		disconnect(rtcCallModel, isBye);
	}

	@Override
	public void onCameraSwitch() {
		if (peerConnectionClient != null) {
			peerConnectionClient.switchCamera();
		}
	}

	/**
	 * Leaves the call running: it broadcasts that the floating drag view should show and moves the
	 * task to the background instead of finishing.
	 */
	@Override
	public void onBackButton() {
		setDragViewVisibility("show");
		moveTaskToBack(true);
	}

	/**
	 * Records the model as current before initData, so a failure during setup can still be torn
	 * down by disconnect; exceptions only log and reset the state to idle.
	 */
	@Override
	public void answerCall(RtcCallModel rtcCallModel) {
		if (rtcCallModel != null) {
			currentCallRtcCallModel = rtcCallModel;
			isConnectionSuccessful = false;
			try {
				List<PlayerInfo> playerInfos = getDevicesToCall(rtcCallModel);

				CallState.setCurrentCallState(CallState.CALL_STATE_ANSWERING);
				Log.d("rtctrace", "answerCall:CallState.CALL_STATE_ANSWERING:"+rtcCallModel.getSessionId());
				initData(rtcCallModel, playerInfos);
			} catch (Exception e) {
				e.printStackTrace();
				PlayerLogWriter.getLogWriter().log(e);
				CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
			}
		}
	}

	/**
	 * Resolves who to connect to. A local call uses the model's local PlayerInfo if present;
	 * otherwise bed, visit and open-door terminals (and code "6-107") query with a null list, and
	 * other terminals query the model's to-call list. An incoming call targets just the caller's
	 * device id. The result may be null.
	 */
	@Override
	public List<PlayerInfo> getDevicesToCall(RtcCallModel rtcCallModel) {
		List<PlayerInfo> playerInfos = null;
		if (rtcCallModel.isLocalCall()) {
			if (rtcCallModel.getLocalObj() != null&& rtcCallModel.getLocalObj() instanceof PlayerInfo) {
				playerInfos = new ArrayList<PlayerInfo>();
				playerInfos.add(((PlayerInfo) rtcCallModel.getLocalObj()));
			} else {
				if (playerCode != null&& (PlayerCode.isRtcBedTerminal(playerCode)|| "6-107".equals(playerCode))) {
					// 床头终端呼叫
					playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
				} else if (playerCode != null&& PlayerCode.isRtcVisitTerminal(playerCode)) {
					// 探视终端呼叫
					playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
				} else if (playerCode != null&& PlayerCode.isRtcOpenDoorTerminal(playerCode)) {
					// 通道开门终端呼叫
					playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
				} else {
					List<String> toCallDevices = rtcCallModel.getLocalToCallDevices();
					if (toCallDevices != null) {
						playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(toCallDevices);
					}
				}
			}
		} else {
			String deviceId = rtcCallModel.getDeviceId();
			playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(Arrays.asList(deviceId));
		}
		return playerInfos;
	}

	/**
	 * Places an outgoing call. With no target device it shows a toast and hangs up in the
	 * fragment. Otherwise it logs the launch for local calls, enters the calling state and runs
	 * initData; bed terminals also get light-up data and a ring tone 400 ms later.
	 */
	@Override
	public void sendCall(RtcCallModel rtcCallModel) {
		if (rtcCallModel != null) {
			try {
				List<PlayerInfo> playerInfos = getDevicesToCall(rtcCallModel);
				if (playerInfos == null || playerInfos.isEmpty()) {
					Toast.makeText(CallActivity.this, "未找到被呼设备", Toast.LENGTH_LONG).show();
					if (callFragment != null) {
						callFragment.hangupCall(false);
					}
				} else {
					PlayerLogWriter.getLogWriter().log("sendcall==>开始呼叫before:"+ rtcCallModel.getSessionId());
					currentCallRtcCallModel = rtcCallModel;

					if (rtcCallModel.isLocalCall()) {
						PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(rtcCallModel);
					}
					CallState.setCurrentCallState(CallState.CALL_STATE_CALLING);
					initData(rtcCallModel, playerInfos);
					if (PlayerCode.isRtcBedTerminal(playerCode)) {
						LightUpHelper.getInstance().addLightUpData(CallActivity.this, rtcCallModel, playerCode);
						if (handler != null) {
							// Delayed so the ring starts after setup; ICE connect or any
							// disconnect calls stopMedia, which removes this message if it has not
							// fired yet.
							handler.sendEmptyMessageDelayed(PLAYER_MEDIA, 400);
						}
					}
				}
			} catch (Exception e) {
				logAndToast(e.getMessage());
				Toast.makeText(CallActivity.this, "重要问题：" + e.getMessage(), 1).show();
				PlayerLogWriter.getLogWriter().log(e);
				CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
				// silence=false: while the activity is visible this shows a dialog whose OK button
				// disconnects the call.
				disconnectWithErrorMessage(e.getMessage(), false);
			}
		}
	}

	/**
	 * Binds the proxies to the fragment's views. The local target is set before the correction
	 * parameter, because mirroring is applied only when a target already exists. Remotes fill slot
	 * 0, and slot 1 only when at least two views are given; further views are ignored.
	 */
	@Override
	public void setProxyRenderer(SurfaceViewRenderer local,
			List<SurfaceViewRenderer> remotes) {
		localProxyRenderer.setTarget(local);
		localProxyRenderer.isLocalRender(true);
		localProxyRenderer.setCameraCorrectionParameter(ccp);
		if (remotes != null && !remotes.isEmpty()) {
			int i = 0;
			remoteProxyRenderer.setTarget(remotes.get(i));
			if (remotes.size() >= i + 2) {
				remoteProxyRenderer1.setTarget(remotes.get(i + 1));
			}
		}
	}

	@Override
	public void sendForwardCall(ForwardCallParameterModel parameter) {
		if (appRtcClient != null) {
			appRtcClient.sendForwardCall(parameter);
		}
	}

	/**
	 * Turns off the local video track and tells the remote side through signalling, so both ends
	 * agree that local video is off.
	 */
	@Override
	public void closeLocalVideo() {
		if (peerConnectionClient != null) {
			peerConnectionClient.setLocalVideoEnabled(false);
		}
		if (appRtcClient != null) {
			appRtcClient.sendLocalVideoEnabled(false);
		}
	}

	// Should be called from UI thread
	private void callConnected(String targetDeviceId) {
		if (audioManager != null) {
			audioManager.setModeInCall();
		}
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		Log.i(TAG, "Call connected: delay=" + delta + "ms");
		if (peerConnectionClient == null || isError) {
			Log.w(TAG, "Call is connected in closed or error state");
			return;
		}
		// Enable statistics callback.
		peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD,
				targetDeviceId);
	}

	@Override
	public void sendVisitCall(VisitParameterModel parameter) {
		if (appRtcClient != null) {
			appRtcClient.sendVisitCall(parameter);
		}
	}

	@Override
	public void sendVisitParameter(VisitParameterModel parameter) {
		if (appRtcClient != null) {
			appRtcClient.sendVisitParameter(parameter);
		}
	}

	// This method is called when audio manager reports audio device change,
	// e.g. from wired headset to speakerphone.
	private void onAudioManagerDevicesChanged(
			final AppRTCAudioManager.AudioDevice device,
			final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
		Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices
				+ ", "
				+ "selected: " + device);
	}

	@Override
	public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
	}

	/**
	 * Forwards a new capture size and frame rate to the peer-connection client; the call ignores
	 * it when no client exists.
	 */
	@Override
	public void onCaptureFormatChange(int width, int height, int framerate) {
		if (peerConnectionClient != null) {
			peerConnectionClient.changeCaptureFormat(width, height, framerate);
		}
	}

	/**
	 * Returns the client's result, or false when there is no client, so the fragment can show the
	 * real microphone state.
	 */
	@Override
	public boolean onToggleMic(boolean isOn) {
		if (peerConnectionClient != null) {
			return peerConnectionClient.setAudioEnabled(isOn);
		} else {
			return false;
		}
	}

	@Override
	public boolean onToggleLocalVideo(boolean isOn) {
		if (peerConnectionClient != null) {
			return peerConnectionClient.setLocalVideoEnabled(isOn);
		} else {
			return false;
		}
	}

	/**
	 * Always returns the requested value, even when no client exists.
	 */
	@Override
	public boolean onToggleRemoteVideo(String deviceId, boolean isOn) {
		if (peerConnectionClient != null) {
			peerConnectionClient.setRemoteVideoEnabled(deviceId, isOn);
		}
		return isOn;
	}

	// Toggle visibility of fragment view with call controls. 触屏
	private void toggleCallControlFragmentVisibility() {
		if (!iceConnected || !callFragment.isAdded()) {
			return;
		}
		// Show/hide call control fragment
		callControlFragmentVisible = !callControlFragmentVisible;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (callControlFragmentVisible) {
			ft.show(callFragment);
			ft.show(hudFragment);
		} else {
			ft.hide(callFragment);
			ft.hide(hudFragment);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	public void callFinish() {
		finish();
	}

	@Override
	public void controlViewShow(boolean isShow) {

	}

	/**
	 * Requires appRtcClient and roomConnectionParameters from initData. It timestamps the start,
	 * joins the room (onConnectedToRoom follows), and then starts audio routing.
	 */
	private void startCall() {
		Log.d("rtctrace", "startCall:start"+rtcCallModel.getSessionId());
		if (appRtcClient == null) {
			Log.e(TAG, "AppRTC client is not allocated for a call.");
			return;
		}
		callStartedTimeMs = System.currentTimeMillis();

		// Start room connection.
		logAndToast(getString(R.string.connecting_to,
				roomConnectionParameters.roomUrl));
		appRtcClient.connectToRoom(roomConnectionParameters,
				peerConnectionParameters);

		// Create an audio manager that takes care of audio routing.
		audioManager = AppRTCAudioManager.create(getApplicationContext());
		Log.d(TAG, "Starting the audio manager...");
		audioManager
				.start(new AppRTCAudioManager.AudioManagerEvents() {
					// Called each time the audio state (number and type of
					// devices) has been changed.
					@Override
					public void onAudioDeviceChanged(
							AppRTCAudioManager.AudioDevice audioDevice,
							Set<AppRTCAudioManager.AudioDevice> audioDevices) {
						onAudioManagerDevicesChanged(audioDevice, audioDevices);
					}
				});
		Log.d("rtctrace", "startCall:end"+rtcCallModel.getSessionId());
	}

	// 挂断电话
	private synchronized void disconnect(RtcCallModel rtcCallModel, boolean isBye) {
		Log.d(TAG, "disconnect(RtcCallModel rtcCallModel,boolean isBye) ");
		stopMedia();

		// The current call is released only once per session.
		if (currentCallRtcCallModel != null&& !currentCallRtcCallModel.getSessionId().equals(lastCurrentCallRtcCallModelId)) {
			lastCurrentCallRtcCallModelId = currentCallRtcCallModel.getSessionId();

			if (callFragment != null && currentCallRtcCallModel.getSessionId() != null) {
				callFragment.hangupCall(isBye);
				// Visit calls keep their UDP session id here; other calls release it as soon as
				// they hang up.
				if (!currentCallRtcCallModel.isVisitCall()) {// 探视的通话在通话结束后才释放
					UdpChannelClient.getInstance().releaseSessionId(
							currentCallRtcCallModel.getSessionId());
				}
			}
			// Local calls update the server-side log with deal state 1 when ICE connected and 3
			// otherwise; incoming calls record state 1 against the passed model.
			if (currentCallRtcCallModel.isLocalCall()) {
				CallServerLog callServerLog = new CallServerLog();
				callServerLog.initByRtcCallModel(currentCallRtcCallModel);
				if (isConnectionSuccessful) {
					callServerLog.setDealState(1);
					upCallLogState(currentCallRtcCallModel, 1);
				} else {
					callServerLog.setDealState(3);
					upCallLogState(currentCallRtcCallModel, 3);
				}

				PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
			} else {
				upCallLogState(rtcCallModel, 1);
			}
			isConnectionSuccessful = false;

			if (appRtcClient != null) {
				// The local-call flag comes from the passed model, which can differ from
				// currentCallRtcCallModel.
				appRtcClient.disconnectFromRoom(
						(rtcCallModel != null && rtcCallModel.isLocalCall()), isBye);
				appRtcClient = null;
			}

			if (peerConnectionClient != null) {
				peerConnectionClient.close();
				peerConnectionClient = null;
			}
		}

		// Clearing the targets makes late frames hit ProxyRenderer's null path, which drops them,
		// instead of drawing to released views.
		remoteProxyRenderer.setTarget(null);
		remoteProxyRenderer1.setTarget(null);
		localProxyRenderer.setTarget(null);

		if (audioManager != null) {
			audioManager.stop();
			audioManager = null;
		}

		setDragViewVisibility("gone");

		if (callFragment != null) {
			callFragment.setStopChronometer();
			// The result code reports success only if ICE ever connected and no error was latched.
			if (callFragment.isEmptyCallList(rtcCallModel)) {
				if (iceConnected && !isError) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				activityRunning = false;
				CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
				finish();
			}
		}
		// Resets the state to idle even when the activity stays open with other calls queued.
		CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
	}

	// 启动Drag view 小球
	private void setDragViewVisibility(String str) {
		Intent intent = new Intent();
		intent.setAction("cn.renleno.www.player.DRAGVIEW");
		intent.putExtra("state", str);
		intent.putExtra("type", "CallActivity");
		sendBroadcast(intent);
	}

	/**
	 * Updates the local log with the deal state, then broadcasts so call-log screens refresh.
	 */
	public void upCallLogState(RtcCallModel callModel, int dealState) {
		PlayerInfoDbHelper.getInstance().updateHangupCallLocalLog(callModel, dealState);
		updateCallLog();
	}

	// Disconnect from remote resources, dispose of local resources, and exit.
	private void disconnectWithErrorMessage(final String string, final boolean silenceMeaasge) {
		PlayerLogWriter.getLogWriter().log(string);
		if (commandLineRun || !activityRunning||silenceMeaasge) {
			Log.e(TAG, "disconnectWithErrorMessage Critical error: " + string);
			if(SessionDescriptionType.SW_RTC_ANSWERED.toString().equals(string)){//对方在接听中，不能呼叫或接听
				Toast.makeText(CallActivity.this, "通话已被其他设备处理", Toast.LENGTH_LONG).show();
			}else if(SessionDescriptionType.SW_RTC_MISMATCH.toString().equals(string)){//对方状态已更改	,无法建立通话	
				Toast.makeText(CallActivity.this, "对方通话状态已改变,无法建立通话(mismatch)", Toast.LENGTH_LONG).show();
				
			}else if(SessionDescriptionType.SW_RTC_REFUSE.toString().equals(string)){//网络不通或对方不在通话状态
				Toast.makeText(CallActivity.this, "网络不通或对方不在通话状态(refuse)", Toast.LENGTH_LONG).show();
			
			}else if(SessionDescriptionType.SW_RTC_ERROR.toString().equals(string)){//无法建立通话，请重试
				Toast.makeText(CallActivity.this, "无法建立通话，请重试", Toast.LENGTH_LONG).show();
				
			}else{
				Toast.makeText(CallActivity.this, "通讯发生异常,请检查网络连接等情况",Toast.LENGTH_SHORT).show();
			}
			disconnect(currentCallRtcCallModel, true);

		} else {
			new CustomAlertDialog.Builder(this)
					.setTitle(getText(R.string.channel_error_title))
					.setMessage(string).setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.cancel();
							Log.e(TAG, "disconnect AlertDialog");
							disconnect(currentCallRtcCallModel, true);
						}
					}).create().show();
		}
	}

	/**
	 * Handles errors that may name one peer. An empty id ends the whole call; a named peer, when
	 * the activity is hidden, has only its own connection closed. While visible, the dialog's OK
	 * disconnects only for an empty id and otherwise just closes the dialog.
	 */
	private void disconnectWithErrorMessage(final String targetDeviceId, final String string) {

		logAndToast(string, true);
		PlayerLogWriter.getLogWriter().log(string);
		Toast.makeText(CallActivity.this, "通讯发生异常,请检查网络连接等情况",
				Toast.LENGTH_SHORT).show();
		if (!activityRunning) {
			Log.e(TAG, "disconnectWithErrorMessage1 Critical error: " + string);
			if(TextUtils.isEmpty(targetDeviceId)){
				disconnect(currentCallRtcCallModel, true);
			}else{
				if(peerConnectionClient!=null){
					peerConnectionClient.closePeerConnection(targetDeviceId);
				}
			}
		} else {
			new CustomAlertDialog.Builder(this)
					.setTitle(getText(R.string.channel_error_title))
					.setMessage(string).setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.cancel();
							Log.e(TAG, "disconnectWithErrorMessage2 dialog.cancel ");
							if(TextUtils.isEmpty(targetDeviceId)){
								disconnect(currentCallRtcCallModel, true);
							}
						}
					}).create().show();
		}
	}

	// Log |msg|.
	private void logAndToast(String msg) {
		logAndToast(msg, true);
	}

	private void logAndToast(String msg, boolean needToast) {
		if (msg == null) {
			return;
		}
		Log.d(TAG, msg);
		if (!needToast) {
			return;
		}
	}

	/**
	 * Posts to the UI thread and acts only on the first error whose target id is empty; errors
	 * naming a specific device leave the latch untouched and are otherwise ignored.
	 */
	private void reportError(final String targetDeviceId, final String description) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isError&&TextUtils.isEmpty(targetDeviceId)) {
					isError = true;
					disconnectWithErrorMessage(targetDeviceId, description);
				}
			}
		});
	}

	/**
	 * A null target counts as empty, so these errors always end the whole call, once.
	 */
	private void reportError(final String description) {
		reportError(null, description);
	}

	/**
	 * Writes the description to the log file at once on the calling thread, then latches and hands
	 * off to the silent-or-dialog disconnect on the UI thread.
	 */
	private void reportError(final String description, final boolean isshotMsg) {

		PlayerLogWriter.getLogWriter().log(description);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isError) {
					isError = true;
					disconnectWithErrorMessage(description, isshotMsg);
				}
			}
		});
	}

	// Create a VideoCapturer instance based on the Intent parameters.
	private VideoCapturer createVideoCapturer() {
		if (screencaptureEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return createScreenCapturer();
		}
		final VideoCapturer videoCapturer;
		if (useCamera2()) {
			if (!captureToTexture()) {
				reportError(getString(R.string.camera2_texture_only_error));
				return null;
			}
			Logging.d(TAG, "Creating capturer using camera2 API.");
			videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
		} else {
			Logging.d(TAG, "Creating capturer using camera1 API.");
			videoCapturer = createCameraCapturer(new Camera1Enumerator(
					captureToTexture()));
		}
		return videoCapturer;
	}

	// -----Implementation of MultiAppRTCClient.SignalingEvents ----
	// Most callbacks are routed to UI thread.
	private void onConnectedToRoomInternal(
			final MultiAppRTCClient.SignalingParameters params) {
		final long delta = System.currentTimeMillis() - callStartedTimeMs;

		signalingParameters = params;
		logAndToast("Creating peer connection, delay=" + delta + "ms");
		VideoCapturer videoCapturer = null;
		if (peerConnectionParameters.videoCallLocalEnabled) {
			videoCapturer = createVideoCapturer();
			if (videoCapturer == null) {
				peerConnectionParameters.videoCallLocalEnabled = false;
			}
		}
		// The call may have been torn down while this was queued; in that case the capturer is not
		// handed to any client.
		if (peerConnectionClient == null) {
			return;
		}
		peerConnectionClient.createMediaConstraints(
				rootEglBase.getEglBaseContext(), localProxyRenderer,
				remoteRenderers, videoCapturer, signalingParameters);
	}

	@Override
	public void onConnectedToRoom(
			final MultiAppRTCClient.SignalingParameters params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onConnectedToRoomInternal(params);
			}
		});
	}

	/**
	 * Tells the peer client the room exists; only the room host then sends the UDP call message
	 * that invites the other devices.
	 */
	@Override
	public void onCreateRoom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAndToast("onCreateRoom");
				Log.d(TAG, "onCreateRoom");
				if (peerConnectionClient == null) {
					return;
				}
				peerConnectionClient.onRoomCreated();
				if (appRtcClient != null&& peerConnectionClient.isRoomHost()) {
					appRtcClient.sendRtcCallUdpMsg();
				}
			}
		});
	}

	/**
	 * Ensures a peer connection exists for the newcomer. This side creates the offer only when
	 * Client.comparePeerJoined accepts the peer, so normally one side of each pair offers; the
	 * join is then reported over UDP.
	 */
	@Override
	public void onPeerJoined(final String deviceId,final Client peerClient) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("rtctrace", "onPeerJoined:start"+rtcCallModel.getSessionId());
				logAndToast("onPeerJoined: " + "DeviceId=" + deviceId);
				if (peerConnectionClient == null) {
					return;
				}
				PeerConnection peerConnection = peerConnectionClient.getOrCreatePeerConnection(deviceId);
				if (peerConnection != null && Client.comparePeerJoined(peerClient) ) {
					peerConnectionClient.createOffer(deviceId);
					Log.e("rtctrace", "onPeerJoined:createOffer "+DataProvider.getInstance().getDeviceId());
				}
				if (appRtcClient != null) {
					appRtcClient.peerJoinUdpMsg(deviceId);
				}

				Log.e("rtctrace", "onPeerJoined:end"+rtcCallModel.getSessionId());
			}
		});
	}

	/**
	 * Handles the member list received on joining: this device is skipped by a case-insensitive id
	 * match, and each other client gets a connection, plus an offer where Client.compareSelfJoined
	 * accepts it.
	 */
	@Override
	public void onSelfJoined(final List<Client> clients) {
		// On the UI thread, after onConnectedToRoomInternal (posted there) has set signalingParameters.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//Self Peer joined
				Log.e("rtctrace", "onSelfJoined:start"+rtcCallModel.getSessionId());
				if (peerConnectionClient == null) {
					return;
				}
				for(Client client:clients){
					if(DataProvider.getInstance().getDeviceId().equalsIgnoreCase(client.getClientId())){
						continue;
					}
					PeerConnection peerConnection = peerConnectionClient.getOrCreatePeerConnection(client.getClientId());
					if (peerConnection != null && Client.compareSelfJoined(client)) {
						peerConnectionClient.createOffer(client.getClientId());
						Log.e("rtctrace", "onSelfJoined:createOffer "+DataProvider.getInstance().getDeviceId());
					}
				}
			}
		});
	}

	/**
	 * Closes only the leaving peer's connection; the call continues with the rest.
	 */
	@Override
	public void onPeerLeave(final String deviceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("rtctrace", "onPeerLeave:start"+rtcCallModel.getSessionId());
				logAndToast("onPeerLeave: " + "DeviceId=" + deviceId);
				if (peerConnectionClient == null) {
					return;
				}
				peerConnectionClient.closePeerConnection(deviceId);
			}
		});
	}

	/**
	 * Creates the connection first if this offer is the first message from that device; the local
	 * answer later comes back through onLocalDescription.
	 */
	@Override
	public void onOfferReceived(final String from,
			final SessionDescription sdp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "onOfferReceived");
				Log.e("rtctrace", "onOfferReceived:start"+rtcCallModel.getSessionId());
				if (peerConnectionClient == null) {
					return;
				}
				final String targetDeviceId = from;
				PeerConnection peerConnection = peerConnectionClient.getOrCreatePeerConnection(targetDeviceId);
				if (peerConnection != null) {
					peerConnectionClient.setRemoteDescription(targetDeviceId,sdp);
				}

			}
		});
	}

	/**
	 * Applies the remote answer to the connection keyed by the sender's device id.
	 */
	@Override
	public void onAnswerReceived(final String from,
			final SessionDescription sdp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "onAnswerReceived");
				Log.e("rtctrace", "onAnswerReceived:start"+rtcCallModel.getSessionId());

				if (peerConnectionClient == null) {
					return;
				}
				final String targetDeviceId = from;
				PeerConnection peerConnection = peerConnectionClient.getOrCreatePeerConnection(targetDeviceId);
				if (peerConnection != null) {

					peerConnectionClient.setRemoteDescription(targetDeviceId,sdp);
				}
			}
		});
	}

	/**
	 * A full room ends the whole call with a bye.
	 */
	@Override
	public void onRoomFull() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAndToast("onRoomFull: 房间人数已满");
				disconnect(currentCallRtcCallModel, true);
			}
		});
	}

	@Override
	public void onVideoEnable(final String deviceId, final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAndToast("onVideoEnable: " + deviceId + "  "
						+ enable);
			}
		});
	}

	/**
	 * Only during a visit call, and only for a device known to the local database, it stores the
	 * visit parameters and sends a UDP invitation to that device.
	 */
	@Override
	public void onVisitClient(final VisitParameterModel parameter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String udpSessionId = parameter.getDeviceId();
				if (parameter != null
						&& !TextUtils.isEmpty(udpSessionId)) {
					PlayerInfo playerInfo = PlayerInfoDbHelper
							.getInstance().selectByDeviceId(udpSessionId);
					if (playerInfo == null) {
						logAndToast("未查询到被呼方的相关信息");
						return;
					}
					if (currentCallRtcCallModel != null && currentCallRtcCallModel.isVisitCall()) {// 只有探视中才用作通知
						if (appRtcClient != null) {
							VisitManager.getInstance().setVisitParameterModel(currentCallRtcCallModel, parameter);
							appRtcClient.sendUdpCallByInvited(parameter,playerInfo);
						}
					}
				} else {
					logAndToast("未查询到被呼方的相关信息");
				}
			}
		});
	}

	/**
	 * What a visit-parameter message does depends on the sender: from a host terminal it replaces
	 * the visit parameters; from a bed or move-car terminal it updates the server log for the
	 * current visit.
	 */
	@Override
	public void onVisitParameter(final String deviceId, final VisitParameterModel parameter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentCallRtcCallModel != null && currentCallRtcCallModel.isVisitCall()) {// 只有探视中才用作通知
					if (appRtcClient != null) {
						PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
						if (playerInfo == null) {
							logAndToast("未查询到被呼方的相关信息");
							return;
						}
						if (PlayerCode.isRtcHostTerminal(playerInfo.getCode())) {
							logAndToast("探视参数发生变化...");
							VisitManager.getInstance().setVisitParameterModel(currentCallRtcCallModel, parameter);
							appRtcClient.setVisitParameter(parameter);
						} else if (PlayerCode.isRtcBedTerminal(playerInfo.getCode()) || PlayerCode.isRtcMoveCarTerminal(playerInfo.getCode())) {// 存入数据时需要存在所属探视对象
							PlayerInfoDbHelper.getInstance().updateAnswerCallServerLogByVisitBed(currentCallRtcCallModel, playerInfo, parameter);
						}
					}
				}
			}
		});
	}

	/**
	 * Writes a transfer remark on the current session, hangs up with bye, and then dials the
	 * forward target through DataProvider as a new call.
	 */
	@Override
	public void onForwardCall(final ForwardCallParameterModel parameter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayerInfo playerInfo = parameter.getForwardDevice();
				if (playerInfo != null && !TextUtils.isEmpty(playerInfo.getDeviceId())) {

					// 记录日志
					PlayerInfoDbHelper.getInstance().updateCallServerLogRemark(currentCallRtcCallModel.getSessionId(),
							"呼叫转移到"	+ playerInfo.getDeviceDesc1(PlayerCode.getPlayerTypeName(playerInfo.getCode())));
					hangupCall(currentCallRtcCallModel, true);
					logAndToast("呼叫转移来了，请需要拨打新的呼叫啦。。。");
					Toast.makeText(CallActivity.this, "呼叫转移到"+playerInfo.getName(),Toast.LENGTH_SHORT).show();
					DataProvider.getInstance().callPhone(playerInfo);
				} else {
					logAndToast("未查询到呼叫转移的相关信息");
				}
			}
		});
	}

	@Override
	public void onChannelClose() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAndToast("Remote end hung up; dropping PeerConnection");
				Log.e(TAG, "disconnect onChannelClose");
				disconnect(currentCallRtcCallModel, true);
			}
		});
	}

	/**
	 * Channel errors carry no device id, so they always end the whole call, once.
	 */
	@Override
	public void onChannelError(final String description) {
		reportError(description);
	}

	@Override
	public void onRemoteIceCandidatesRemoved(final String from,
			final IceCandidate[] candidates) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (peerConnectionClient == null) {
					Log.e(TAG,
							"Received ICE candidate removals for a non-initialized peer connection.");
					return;
				}
				final String targetDeviceId = from;
				if (peerConnectionClient == null) {
					return;
				}
				peerConnectionClient.removeRemoteIceCandidates(targetDeviceId,candidates);
			}
		});
	}

	/**
	 * getOrCreate runs first, so candidates arriving before the offer still have a connection to
	 * attach to.
	 */
	@Override
	public void onRemoteIceCandidate(final String from, final IceCandidate iceCandidate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "onRemoteIceCandidate");
				final String targetDeviceId = from;
				if (peerConnectionClient == null) {
					return;
				}
				peerConnectionClient.getOrCreatePeerConnection(targetDeviceId);
				peerConnectionClient.addRemoteIceCandidate(targetDeviceId,
						iceCandidate);
			}
		});
	}

	/**
	 * Applies the remote device's rotation and mirror correction to that peer's connection only.
	 */
	@Override
	public void onRemoteCameraCorrectionParameter(final String from, final CameraCorrectionParameter cameraCorrectionParameter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String targetDeviceId = from;
				if (peerConnectionClient == null) {
					return;
				}
				peerConnectionClient.setPeerConnectionCameraCorrectionParameter(targetDeviceId,cameraCorrectionParameter);
			}
		});
	}

	/**
	 * Latches the error and uses the silent path, which toasts according to the type name, or the
	 * generic text when the type is null. It then removes that session from the fragment's list
	 * and releases its UDP session id.
	 */
	@Override
	public void onAnswerError(final SessionDescriptionType sessionDescriptionType, final String sessionId, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isError) {
					isError = true;
					disconnectWithErrorMessage(sessionDescriptionType!=null?sessionDescriptionType.toString():"", true);
					if (callFragment != null&&sessionId!=null) {
						callFragment.cancelCallData(new RtcCallModel(sessionId));
						UdpChannelClient.getInstance().releaseSessionId(sessionId);
					}
				}
			}
		});

	}

	/**
	 * Not posted to the UI thread; it runs on whichever thread the signalling client uses, and
	 * only tells the fragment to stop checking the send.
	 */
	@Override
	public void onServerRtcCallUdpSend(RtcCallModel rtcCallModel) {// offer已发送至服务端
		if (callFragment != null) {
			callFragment.stopToCheckSendCall(rtcCallModel);
		}
	}

	// -----Implementation of
	// MultiPeerConnectionClient.PeerConnectionEvents.---------
	// Send local peer connection SDP and ICE candidates to remote party.
	@Override
	public void onPeerConnectionFactoryCreated() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("rtctrace", "onPeerConnectionFactoryCreated:start"+rtcCallModel.getSessionId());
				if (screencaptureEnabled
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					startScreenCapture();
				} else {
					startCall();
					if ((!isRecordVideo() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						MediaRecordManager.getInstance().init(rtcCallModel,
								CallActivity.this);
					}
				}
			}
		});
	}

	/**
	 * The delay is measured on the callback thread before posting. OFFER and ANSWER go to their
	 * signalling sends, other SDP types are not sent, and a positive max bitrate is applied per
	 * peer afterwards.
	 */
	@Override
	public void onLocalDescription(
			final SessionDescription sdp,
			final String targetDeviceId) {
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (appRtcClient != null) {
					logAndToast("Sending " + sdp.type + ", delay=" + delta + "ms");
					if (SessionDescription.Type.OFFER.equals(sdp.type)) {
						appRtcClient.sendOfferSdp(sdp, targetDeviceId);
					} else if (SessionDescription.Type.ANSWER.equals(sdp.type)) {
						appRtcClient.sendAnswerSdp(sdp, targetDeviceId);
					}
				}
				if (peerConnectionParameters.videoMaxBitrate > 0) {
					Log.d(TAG, "Set video maximum bitrate: "+ peerConnectionParameters.videoMaxBitrate);
					if (peerConnectionClient == null) {
						return;
					}
					peerConnectionClient.setVideoMaxBitrate(targetDeviceId,peerConnectionParameters.videoMaxBitrate);
				}
			}
		});
	}

	/**
	 * Relays each local ICE candidate to the peer it belongs to through signalling.
	 */
	@Override
	public void onIceCandidate(final IceCandidate candidate,final String targetDeviceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("rtctrace", "onIceCandidate:start"+rtcCallModel.getSessionId());
				if (appRtcClient != null) {
					appRtcClient.sendLocalIceCandidate(candidate,targetDeviceId);
				}
			}
		});
	}

	@Override
	public void onIceCandidatesRemoved(final IceCandidate[] candidates,
			final String targetDeviceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (appRtcClient != null) {
					appRtcClient.sendLocalIceCandidateRemovals(candidates,targetDeviceId);
				}
			}
		});
	}

	/**
	 * Runs for each peer that connects. It moves the state to connecting, marks the peer
	 * connected, enables stats, updates the fragment, stops any ringing, and starts recording when
	 * isRecord allows it; exceptions are only logged.
	 */
	@Override
	public void onIceConnected(final String targetDeviceId) {
		Log.e("rtctrace", "onIceConnected:start"+rtcCallModel.getSessionId());
		final long delta = System.currentTimeMillis() - callStartedTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAndToast("ICE connected, delay=" + delta + "ms");
				try {
					if (peerConnectionClient == null) {
						return;
					}
					CallState.setCurrentCallState(CallState.CALL_STATE_CONNECTING);
					iceConnected = true;
					isConnectionSuccessful = true;
					peerConnectionClient
							.setPeerConnectionIceConnected(targetDeviceId,
									true);
					callConnected(targetDeviceId);
					PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(targetDeviceId);
					callFragment.onIceConnected(playerInfo);

					stopMedia();
					if (isRecord(playerInfo)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							MediaRecordManager.getInstance().startRecord();
						}
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		});
	}

	/**
	 * A screen recording (which needs a MediaProjection) is wanted for visit calls started on this
	 * device, and for audio-video calls when this device is a host terminal.
	 */
	private boolean isRecordVideo() {
		return (rtcCallModel.isVisitCall() && rtcCallModel.isLocalCall())
				|| (rtcCallModel.isAvcVideoCall() && PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode(), false));
	}

	/**
	 * Requires API 19+ and an idle recorder. Visit calls record only when placed locally.
	 * Otherwise: local host with remote non-host always records; host with host, or watch with
	 * watch, records only local calls; non-watch to watch always records. Any remaining case has a
	 * non-host local side, so it records only when the remote is non-host and the call is local.
	 */
	private boolean isRecord(PlayerInfo playerInfo) {
		boolean isRecord = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 探视录像
			if (rtcCallModel.isVisitCall()) {
				if (rtcCallModel.isLocalCall() && MediaRecordManager.getInstance().isStateIdle()) {
					isRecord = true;
				}
			} else {
				if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode(), false)
						&& !PlayerCode.isRtcHostTerminal(playerInfo.getCode(), false) ) {
					if (MediaRecordManager.getInstance().isStateIdle()) {
						isRecord = true;
					}
				} else if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode(), false)
						&& PlayerCode.isRtcHostTerminal(playerInfo.getCode(), false)) {
					if (rtcCallModel.isLocalCall() && MediaRecordManager.getInstance().isStateIdle()) {
						isRecord = true;
					}
				} else if (PlayerCode.isRtcWatchTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode())
						&& PlayerCode.isRtcWatchTerminal(playerInfo.getCode())) {
					if (rtcCallModel.isLocalCall() && MediaRecordManager.getInstance().isStateIdle()) {
						isRecord = true;
					}
				} else if (!PlayerCode.isRtcWatchTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode())
						&& PlayerCode.isRtcWatchTerminal(playerInfo.getCode())) {

					if (MediaRecordManager.getInstance().isStateIdle()) {
						isRecord = true;
					}
				} else {
					if ((PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode(), false)
							|| !PlayerCode.isRtcHostTerminal(playerInfo.getCode(), false) ) && rtcCallModel.isLocalCall()
							&& MediaRecordManager.getInstance().isStateIdle()) {
						isRecord = true;
					}
				}
			}
		}
		return isRecord;
	}

	/**
	 * Only marks that peer as not connected; the call is not ended, so it can recover if ICE
	 * reconnects.
	 */
	@Override
	public void onIceDisconnected(String targetDeviceId) {
		final String deviceId = targetDeviceId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAndToast("ICE disconnected: deviceId="+deviceId);
				if (peerConnectionClient == null) {
					return;
				}
				peerConnectionClient.setPeerConnectionIceConnected(deviceId,
						false);
				Log.e(TAG, "disconnect onIceDisconnected");
			}
		});
	}

	@Override
	public void onIceGatheringChange() {
		Log.d(TAG, "onIceGatheringChange");
	}

	/**
	 * Runs on the caller's thread; closing the peer connection is what ends a recording.
	 */
	@Override
	public void onPeerConnectionClosed() {// 录像完成
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaRecordManager.getInstance().stopRecord();
		}
	}

	/**
	 * Stats are shown only for a healthy, connected call.
	 */
	@Override
	public void onPeerConnectionStatsReady(final StatsReport[] reports) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isError && iceConnected) {
					hudFragment.updateEncoderStatistics(reports);
				}
			}
		});
	}

	/**
	 * Peer errors that name a device are not acted on by reportError; only errors with an empty id
	 * end the call.
	 */
	@Override
	public void onPeerConnectionError(String targetDeviceId,final String description) {
		reportError(targetDeviceId,description);
	}

	/**
	 * The default string is parsed with Boolean.valueOf, so only "true" in any case gives true.
	 * The intent branch reads the launch intent, not the built settings intent.
	 */
	private boolean sharedPrefGetBoolean(int attributeId, String intentName,
			int defaultId, boolean useFromIntent) {
		boolean defaultValue = Boolean.valueOf(getString(defaultId));
		if (useFromIntent) {
			return getIntent().getBooleanExtra(intentName, defaultValue);
		} else {
			String attributeName = getString(attributeId);
			return PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(attributeName, defaultValue);
		}
	}

	/**
	 * A missing intent extra falls back to the resource default; stored preferences use the same
	 * default.
	 */
	private String sharedPrefGetString(int attributeId, String intentName,
			int defaultId, boolean useFromIntent) {
		String defaultValue = getString(defaultId);
		if (useFromIntent) {
			String value = getIntent().getStringExtra(intentName);
			if (value != null) {
				return value;
			} else {
				return defaultValue;
			}
		} else {
			String attributeName = getString(attributeId);
			return PreferenceManager.getDefaultSharedPreferences(this)
					.getString(attributeName, defaultValue);
		}
	}

	/**
	 * Stored as a string preference and parsed; an unparsable value logs and falls back to the
	 * default. The default resource itself must parse as an integer.
	 */
	private int sharedPrefGetInteger(int attributeId, String intentName,
			int defaultId, boolean useFromIntent) {
		String defaultString = getString(defaultId);
		int defaultValue = Integer.parseInt(defaultString);
		if (useFromIntent) {
			return getIntent().getIntExtra(intentName, defaultValue);
		} else {
			String attributeName = getString(attributeId);
			String value = sharedPref.getString(attributeName, defaultString);
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Wrong setting for: " + attributeName + ":" + value);
				return defaultValue;
			}
		}
	}

	// Builds the intent carrying the call settings for the given room.
	private Intent connectToRoom(String roomId, boolean commandLineRun, boolean isvideo,
			boolean useValuesFromIntent, int runTimeMs) {

		this.commandLineRun = commandLineRun;
		if (isvideo) {
			int lengthRandom = 100000000;
			Random rdm = new Random();
			roomId = Integer.toString(rdm.nextInt(lengthRandom));
		}

		sharedPrefGetBoolean(R.string.pref_videocall_key, "org.bradarex.apprtc.VIDEO_CALL",
				R.string.pref_videocall_default, useValuesFromIntent);
		boolean videoCallEnabled = sharedPrefGetBoolean(R.string.pref_videocall_key,
				"org.bradarex.apprtc.VIDEO_CALL", R.string.pref_videocall_default,
				useValuesFromIntent);
		boolean screencaptureEnabled = sharedPrefGetBoolean(R.string.pref_screencapture_key,
				"org.bradarex.apprtc.SCREENCAPTURE", R.string.pref_screencapture_default,
				useValuesFromIntent);
		boolean useCamera2 = sharedPrefGetBoolean(R.string.pref_camera2_key,
				"org.bradarex.apprtc.CAMERA2", R.string.pref_camera2_default, useValuesFromIntent);
		String videoCodec = sharedPrefGetString(R.string.pref_videocodec_key,
				"org.bradarex.apprtc.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);
		String audioCodec = sharedPrefGetString(R.string.pref_audiocodec_key,
				"org.bradarex.apprtc.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);
		boolean hwCodec = sharedPrefGetBoolean(R.string.pref_hwcodec_key,
				"org.bradarex.apprtc.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);
		boolean captureToTexture = sharedPrefGetBoolean(R.string.pref_capturetotexture_key,
				"org.bradarex.apprtc.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default,
				useValuesFromIntent);
		boolean flexfecEnabled = sharedPrefGetBoolean(R.string.pref_flexfec_key,
				"org.bradarex.apprtc.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);
		boolean noAudioProcessing = sharedPrefGetBoolean(R.string.pref_noaudioprocessing_key,
				"org.bradarex.apprtc.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default,
				useValuesFromIntent);
		boolean aecDump = sharedPrefGetBoolean(R.string.pref_aecdump_key,
				"org.bradarex.apprtc.AECDUMP", R.string.pref_aecdump_default, useValuesFromIntent);
		boolean useOpenSLES = sharedPrefGetBoolean(R.string.pref_opensles_key,
				"org.bradarex.apprtc.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);
		boolean disableBuiltInAEC = sharedPrefGetBoolean(R.string.pref_disable_built_in_aec_key,
				"org.bradarex.apprtc.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default,
				useValuesFromIntent);
		boolean disableBuiltInAGC = sharedPrefGetBoolean(R.string.pref_disable_built_in_agc_key,
				"org.bradarex.apprtc.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default,
				useValuesFromIntent);
		boolean disableBuiltInNS = sharedPrefGetBoolean(R.string.pref_disable_built_in_ns_key,
				"org.bradarex.apprtc.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default,
				useValuesFromIntent);
		boolean enableLevelControl = sharedPrefGetBoolean(R.string.pref_enable_level_control_key,
				"org.bradarex.apprtc.ENABLE_LEVEL_CONTROL", R.string.pref_enable_level_control_key,
				useValuesFromIntent);
		boolean disableWebRtcAGCAndHPF = sharedPrefGetBoolean(R.string.pref_disable_webrtc_agc_and_hpf_key,
				"org.bradarex.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_and_hpf_key,
				useValuesFromIntent);
		int videoWidth = 0;
		int videoHeight = 0;
		if (useValuesFromIntent) {
			videoWidth = getIntent().getIntExtra("org.bradarex.apprtc.VIDEO_WIDTH", 0);
			videoHeight = getIntent().getIntExtra("org.bradarex.apprtc.VIDEO_HEIGHT", 0);
		}
		// Example: "1280 x 720" splits on runs of spaces and 'x' into ["1280","720"], giving
		// 1280x720; a string that splits into any other count leaves 0x0.
		if (videoWidth == 0 && videoHeight == 0) {
			String resolution = sharedPref.getString(keyprefResolution,
					getString(R.string.pref_resolution_default));
			String[] dimensions = resolution.split("[ x]+");
			if (dimensions.length == 2) {
				try {
					videoWidth = Integer.parseInt(dimensions[0]);
					videoHeight = Integer.parseInt(dimensions[1]);
				} catch (NumberFormatException e) {
					videoWidth = 0;
					videoHeight = 0;
					Log.e(TAG, "Wrong video resolution setting: " + resolution);
				}
			}
		}

		// Get camera fps from intent if specified.
		int cameraFps = 0;
		if (useValuesFromIntent) {
			cameraFps = getIntent().getIntExtra("org.bradarex.apprtc.VIDEO_FPS", 0);
		}
		// Example: "30 fps" splits into ["30","fps"], so cameraFps becomes 30; only the first
		// token is parsed.
		if (cameraFps == 0) {
			String fps = sharedPref.getString(keyprefFps, getString(R.string.pref_fps_default));
			String[] fpsValues = fps.split("[ x]+");
			if (fpsValues.length == 2) {
				try {
					cameraFps = Integer.parseInt(fpsValues[0]);
				} catch (NumberFormatException e) {
					cameraFps = 0;
					Log.e(TAG, "Wrong camera fps setting: " + fps);
				}
			}
		}

		// Check capture quality slider flag.
		boolean captureQualitySlider = sharedPrefGetBoolean(R.string.pref_capturequalityslider_key,
				"org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", R.string.pref_capturequalityslider_default,
				useValuesFromIntent);

		// Get video and audio start bitrate.
		int videoStartBitrate = 0;
		if (useValuesFromIntent) {
			videoStartBitrate = getIntent().getIntExtra("org.bradarex.apprtc.VIDEO_BITRATE", 0);
		}
		// A stored bitrate value is used only when the stored bitrate type differs from the
		// default type string; otherwise the start bitrate stays 0.
		if (videoStartBitrate == 0) {
			String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
			String bitrateType = sharedPref.getString(keyprefVideoBitrateType,
					bitrateTypeDefault);
			if (!bitrateType.equals(bitrateTypeDefault)) {
				String bitrateValue = sharedPref.getString(keyprefVideoBitrateValue,
						getString(R.string.pref_maxvideobitratevalue_default));
				videoStartBitrate = Integer.parseInt(bitrateValue);
			}
		}
		int audioStartBitrate = 0;
		if (useValuesFromIntent) {
			audioStartBitrate = getIntent().getIntExtra("org.bradarex.apprtc.AUDIO_BITRATE", 0);
		}
		if (audioStartBitrate == 0) {
			String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
			String bitrateType = sharedPref.getString(keyprefAudioBitrateType,
					bitrateTypeDefault);
			if (!bitrateType.equals(bitrateTypeDefault)) {
				String bitrateValue = sharedPref.getString(keyprefAudioBitrateValue,
						getString(R.string.pref_startaudiobitratevalue_default));
				audioStartBitrate = Integer.parseInt(bitrateValue);
			}
		}

		// Check statistics display option.
		boolean displayHud = sharedPrefGetBoolean(R.string.pref_displayhud_key,
				"org.bradarex.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default, useValuesFromIntent);

		boolean tracing = sharedPrefGetBoolean(R.string.pref_tracing_key, "org.bradarex.apprtc.TRACING",
				R.string.pref_tracing_default, useValuesFromIntent);

		// Get datachannel options
		boolean dataChannelEnabled = sharedPrefGetBoolean(R.string.pref_enable_datachannel_key,
				"org.bradarex.apprtc.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default,
				useValuesFromIntent);
		boolean ordered = sharedPrefGetBoolean(R.string.pref_ordered_key, "org.bradarex.apprtc.ORDERED",
				R.string.pref_ordered_default, useValuesFromIntent);
		boolean negotiated = sharedPrefGetBoolean(R.string.pref_negotiated_key, "org.bradarex.apprtc.NEGOTIATED",
				R.string.pref_negotiated_default, useValuesFromIntent);
		int maxRetrMs = sharedPrefGetInteger(R.string.pref_max_retransmit_time_ms_key,
				"org.bradarex.apprtc.MAX_RETRANSMITS_MS", R.string.pref_max_retransmit_time_ms_default,
				useValuesFromIntent);
		int maxRetr = sharedPrefGetInteger(R.string.pref_max_retransmits_key,
				"org.bradarex.apprtc.MAX_RETRANSMITS", R.string.pref_max_retransmits_default, useValuesFromIntent);
		int id = sharedPrefGetInteger(R.string.pref_data_id_key, "org.bradarex.apprtc.ID", R.string.pref_data_id_default,
				useValuesFromIntent);
		String protocol = sharedPrefGetString(R.string.pref_data_protocol_key,
				"org.bradarex.apprtc.PROTOCOL", R.string.pref_data_protocol_default, useValuesFromIntent);

		final Intent intent = new Intent();
		intent.putExtra("org.bradarex.apprtc.ROOMID", roomId);
		// Loopback mirrors isvideo, so it is false for calls built by initData.
		intent.putExtra("org.bradarex.apprtc.LOOPBACK", isvideo);
		intent.putExtra("org.bradarex.apprtc.VIDEO_CALL", videoCallEnabled);
		// This second put replaces the first, so VIDEO_CALL is always true in the built intent.
		intent.putExtra("org.bradarex.apprtc.VIDEO_CALL", true);
		intent.putExtra("org.bradarex.apprtc.SCREENCAPTURE", screencaptureEnabled);
		intent.putExtra("org.bradarex.apprtc.CAMERA2", useCamera2);
		intent.putExtra("org.bradarex.apprtc.VIDEO_WIDTH", videoWidth);
		intent.putExtra("org.bradarex.apprtc.VIDEO_HEIGHT", videoHeight);
		intent.putExtra("org.bradarex.apprtc.VIDEO_FPS", cameraFps);
		intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
		intent.putExtra("org.bradarex.apprtc.VIDEO_BITRATE", videoStartBitrate);
		intent.putExtra("org.bradarex.apprtc.VIDEOCODEC", videoCodec);
		intent.putExtra("org.bradarex.apprtc.HWCODEC", hwCodec);
		intent.putExtra("org.bradarex.apprtc.CAPTURETOTEXTURE", captureToTexture);
		intent.putExtra("org.bradarex.apprtc.FLEXFEC", flexfecEnabled);
		intent.putExtra("org.bradarex.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
		intent.putExtra("org.bradarex.apprtc.AECDUMP", aecDump);
		intent.putExtra("org.bradarex.apprtc.OPENSLES", useOpenSLES);
		intent.putExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
		intent.putExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
		intent.putExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
		intent.putExtra("org.bradarex.apprtc.ENABLE_LEVEL_CONTROL", enableLevelControl);
		intent.putExtra("org.bradarex.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
		intent.putExtra("org.bradarex.apprtc.AUDIO_BITRATE", audioStartBitrate);
		intent.putExtra("org.bradarex.apprtc.AUDIOCODEC", audioCodec);
		intent.putExtra("org.bradarex.apprtc.DISPLAY_HUD", displayHud);
		intent.putExtra("org.bradarex.apprtc.TRACING", tracing);
		intent.putExtra("org.bradarex.apprtc.CMDLINE", commandLineRun);
		intent.putExtra("org.bradarex.apprtc.RUNTIME", runTimeMs);
		intent.putExtra("org.bradarex.apprtc.DATA_CHANNEL_ENABLED", dataChannelEnabled);

		// Data-channel details are added only when enabled, which matches initData building
		// DataChannelParameters only in that case.
		if (dataChannelEnabled) {
			intent.putExtra("org.bradarex.apprtc.ORDERED", ordered);
			intent.putExtra("org.bradarex.apprtc.MAX_RETRANSMITS_MS", maxRetrMs);
			intent.putExtra("org.bradarex.apprtc.MAX_RETRANSMITS", maxRetr);
			intent.putExtra("org.bradarex.apprtc.PROTOCOL", protocol);
			intent.putExtra("org.bradarex.apprtc.NEGOTIATED", negotiated);
			intent.putExtra("org.bradarex.apprtc.ID", id);
		}
		return intent;
	}

	/**
	 * Synchronized with disconnect. A local log entry is written only when the fragment accepts
	 * the new call data.
	 */
	public synchronized void addNewCallData(RtcCallModel rtcCallModel) {
		if (callFragment != null && rtcCallModel != null) {
			if (callFragment.addNewCallData(rtcCallModel)) {
				PlayerInfoDbHelper.getInstance().insertLaunchCallLocalLog(rtcCallModel);
			}
		}
	}

	/**
	 * Cancels a queued call unless it is the current call and already connected; cancelled entries
	 * are logged with deal state 3.
	 */
	public void cancelCall(RtcCallModel rtcCallModel) {
		if (callFragment != null && rtcCallModel != null) {
			if (currentCallRtcCallModel == null
					|| !currentCallRtcCallModel.equals(rtcCallModel) || CallState.getCurrentCallState() != CallState.CALL_STATE_CONNECTING) {
				callFragment.cancelCallData(rtcCallModel);
				upCallLogState(rtcCallModel, 3);
			}
		}
	}

	// 主机专用

	public boolean HostAnswerCall() {// 主机使用
		if (callFragment != null&& callFragment.getCurrentRtcCallModel() != null&& !callFragment.getCurrentRtcCallModel().isLocalCall()&& callFragment.getCurrentRtcCallModel().isAudioVideoCall()&& CallState.isIdleState()) {
			callFragment.answerCall();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hangs up with bye in any active state: connected, calling out or answering.
	 */
	public void HostHangUpCall() {// 主机使用
		if (callFragment != null
				&& (CallState.getCurrentCallState() == CallState.CALL_STATE_CONNECTING
						|| CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING || CallState
							.getCurrentCallState() == CallState.CALL_STATE_ANSWERING)) {
			// 已接通|正呼出|接听

			callFragment.hangupCall(true);
		}
	}

	/**
	 * Ignored until the fragment has a current call.
	 */
	public void setSpeakerphoneOn(boolean on) {
		if (callFragment != null && callFragment.getCurrentRtcCallModel() != null) {
			callFragment.setSpeakerphoneOn(on);
		}
	}

	public void toggleSpeakerphoneOn() {
		if (callFragment != null && callFragment.getCurrentRtcCallModel() != null) {
			callFragment.toggleSpeakerphoneOn();
		}
	}

	public void updateCallLog() {
		Intent intent = new Intent();
		intent.setAction("cn.renleno.www.player.calllog");
		sendBroadcast(intent);
	}

	// Plays the looping ring tone, copying it from assets on first use.
	private void playerMedia() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		File file;
		String ring_default = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "ring_default.mp3";
		file = new File(ring_default);
		if (!file.exists()) {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inputStream = getAssets().open("ring_default.mp3");
				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int len;

				while ((len = inputStream.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		try {
			mediaPlayer.setDataSource(ring_default);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare(); // 准备
			mediaPlayer.start(); // 播放

		} catch (Exception e) {
			e.printStackTrace();
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Removes a pending delayed ring as well as stopping playback; the player itself is kept for
	 * reuse.
	 */
	private void stopMedia() {
		if (handler != null) {
			handler.removeMessages(PLAYER_MEDIA);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Nulls the handler, so later stopMedia and sendCall calls skip it through their null checks.
	 */
	private void releaseMedia() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Returns true when there is no fragment; otherwise it returns the fragment's own answer.
	 */
	public boolean toggleCall() {
		if (callFragment == null) {
			return true;
		} else {
			return callFragment.toggleCall();
		}
	}

	/**
	 * Hardware keys drive the call on specific boards detected through BaseBoard: on host
	 * terminals, volume-up is swallowed and volume-down answers; F3 toggles the call and F4/F5
	 * hang up or answer. Back is always consumed, so it never closes the call screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isold = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:// 音量＋
			if (BaseBoard.isBoardWithReceiver(MeiYiAD71Board.class)&&PlayerCode.isRtcHostTerminal(playerCode)) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量-
			if (BaseBoard.isBoardWithReceiver(MeiYiAD71Board.class)&&PlayerCode.isRtcHostTerminal(playerCode)) {
				DataProvider.getInstance().HostAnswerCall();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_F3:
			if (BaseBoard.isHaoRan()) {
				toggleCall();
			}
			break;
		case KeyEvent.KEYCODE_F4:
			if (BaseBoard.isHaoRan()&&PlayerCode.isRtcHostTerminal(playerCode)) {
				DataProvider.getInstance().HostHangUpCall();
			}
			break;
		case KeyEvent.KEYCODE_F5:
			if (BaseBoard.isHaoRan()&&PlayerCode.isRtcHostTerminal(playerCode)) {
				DataProvider.getInstance().HostAnswerCall();
			}
			break;
		case KeyEvent.KEYCODE_BACK:// 返回键被拦截
			isold = true;
			break;
		}
		return isold ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Every key release is forwarded to DataProvider before default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DataProvider.getInstance().onKeyEvent(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * super.finish runs only once, but the screensaver is re-enabled on every call.
	 */
	@Override
	public void finish() {
		if (!isFinish) {
			isFinish = true;
			super.finish();
		}
		ScreenSaverManager.getInstance().setScreenSaverEnable(true);
	}

	/**
	 * The recorder's callback may arrive off the UI thread, so the label is shown through
	 * runOnUiThread.
	 */
	@Override
	public void onStartRecord() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callFragment != null) {
					callFragment.showRecordLabel();
				}
			}
		});
	}

	/**
	 * Uploads the call logs once recording finishes; the file path is not used here.
	 */
	@Override
	public void onFinish(String path) {
		DataProvider.getInstance().uploadRtcCallLog();
	}

	/**
	 * Static, so the consent result outlives this instance and is read by createScreenCapturer.
	 */
	private static int mediaProjectionPermissionResultCode;
	private static Intent mediaProjectionPermissionResultData;

	/**
	 * These keys match the literals that connectToRoom writes, which is how initData reads the
	 * built intent back.
	 */
	private static final String EXTRA_ROOMID = "org.bradarex.apprtc.ROOMID";
	private static final String EXTRA_URLPARAMETERS = "org.bradarex.apprtc.URLPARAMETERS";
	private static final String EXTRA_LOOPBACK = "org.bradarex.apprtc.LOOPBACK";
	private static final String EXTRA_SCREENCAPTURE = "org.bradarex.apprtc.SCREENCAPTURE";
	private static final String EXTRA_VIDEO_WIDTH = "org.bradarex.apprtc.VIDEO_WIDTH";
	private static final String EXTRA_VIDEO_HEIGHT = "org.bradarex.apprtc.VIDEO_HEIGHT";
	private static final String EXTRA_VIDEO_FPS = "org.bradarex.apprtc.VIDEO_FPS";
	private static final String EXTRA_VIDEO_BITRATE = "org.bradarex.apprtc.VIDEO_BITRATE";
	private static final String EXTRA_VIDEOCODEC = "org.bradarex.apprtc.VIDEOCODEC";
	private static final String EXTRA_HWCODEC_ENABLED = "org.bradarex.apprtc.HWCODEC";
	private static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.bradarex.apprtc.CAPTURETOTEXTURE";
	private static final String EXTRA_FLEXFEC_ENABLED = "org.bradarex.apprtc.FLEXFEC";
	private static final String EXTRA_NOAUDIOPROCESSING_ENABLED = "org.bradarex.apprtc.NOAUDIOPROCESSING";
	private static final String EXTRA_AECDUMP_ENABLED = "org.bradarex.apprtc.AECDUMP";
	private static final String EXTRA_OPENSLES_ENABLED = "org.bradarex.apprtc.OPENSLES";
	private static final String EXTRA_DISABLE_BUILT_IN_AEC = "org.bradarex.apprtc.DISABLE_BUILT_IN_AEC";
	private static final String EXTRA_DISABLE_BUILT_IN_AGC = "org.bradarex.apprtc.DISABLE_BUILT_IN_AGC";
	private static final String EXTRA_DISABLE_BUILT_IN_NS = "org.bradarex.apprtc.DISABLE_BUILT_IN_NS";
	private static final String EXTRA_ENABLE_LEVEL_CONTROL = "org.bradarex.apprtc.ENABLE_LEVEL_CONTROL";
	private static final String EXTRA_DISABLE_WEBRTC_AGC_AND_HPF = "org.bradarex.apprtc.DISABLE_WEBRTC_GAIN_CONTROL";
	private static final String EXTRA_AUDIO_BITRATE = "org.bradarex.apprtc.AUDIO_BITRATE";
	private static final String EXTRA_AUDIOCODEC = "org.bradarex.apprtc.AUDIOCODEC";
	private static final String EXTRA_TRACING = "org.bradarex.apprtc.TRACING";
	private static final String EXTRA_RUNTIME = "org.bradarex.apprtc.RUNTIME";

	// Data channel parameters.
	private static final String EXTRA_DATA_CHANNEL_ENABLED = "org.bradarex.apprtc.DATA_CHANNEL_ENABLED";
	private static final String EXTRA_ORDERED = "org.bradarex.apprtc.ORDERED";
	private static final String EXTRA_MAX_RETRANSMITS_MS = "org.bradarex.apprtc.MAX_RETRANSMITS_MS";
	private static final String EXTRA_MAX_RETRANSMITS = "org.bradarex.apprtc.MAX_RETRANSMITS";
	private static final String EXTRA_PROTOCOL = "org.bradarex.apprtc.PROTOCOL";
	private static final String EXTRA_NEGOTIATED = "org.bradarex.apprtc.NEGOTIATED";
	private static final String EXTRA_ID = "org.bradarex.apprtc.ID";

	/**
	 * Indirection between the peer connection and views. Synchronized so the UI thread can swap
	 * targets while the render thread delivers frames. With no target, a frame is released through
	 * renderFrameDone instead of being drawn.
	 */
	public class ProxyRenderer implements VideoRenderer.Callbacks {
		private VideoRenderer.Callbacks target;
		private CameraCorrectionParameter cameraCorrectionParameter;
		private boolean isLocal;

		@Override
		synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
			if (target == null) {
				Logging.d(TAG, "Dropping frame in proxy because target is null.");
				VideoRenderer.renderFrameDone(frame);
				return;
			}
			// Adds the correction to the frame's own rotation in place; for example, 90 plus a
			// correction of 180 gives 270.
			int degree = cameraCorrectionParameter != null ? cameraCorrectionParameter.degree : 0;
			frame.rotationDegree += degree;
			target.renderFrame(frame);
		}
		public synchronized void isLocalRender(boolean isLocal){
			this.isLocal = isLocal;
		}
		synchronized public void setTarget(VideoRenderer.Callbacks target) {
			this.target = target;
		}
		synchronized public VideoRenderer.Callbacks getTarget(){
			return this.target;
		}
		/**
		 * Mirroring applies only when a SurfaceViewRenderer target is present; the local view uses
		 * the inverse of isMirror and remote views use it as given, so setTarget must come first.
		 */
		synchronized public void setCameraCorrectionParameter(CameraCorrectionParameter cameraCorrectionParameter){
			this.cameraCorrectionParameter = cameraCorrectionParameter;
			if(cameraCorrectionParameter!=null&&target!=null&&(target instanceof SurfaceViewRenderer)){
				if(this.isLocal){
					((SurfaceViewRenderer)target).setMirror(!cameraCorrectionParameter.isMirror);
				}else{
					((SurfaceViewRenderer)target).setMirror(cameraCorrectionParameter.isMirror);
				}
				
			}
				
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
}
