/*
 * Runs the full-screen player. A FrameLayout stacks a ProgramPlayer, a TextInsertPlayer, a message
 * box, a hidden password field and a preview view, and playback changes reach them as messages on
 * one handler created with the activity. Outside callers such as the player holder, the insert
 * manager, device listeners and RTC code drive it through public methods. Those methods either
 * post handler messages or pass data straight to the ProgramPlayer and its element tree. The
 * lifecycle methods start and stop the player holder and heartbeat kept in
 * ApplicationStateManager, and onCreate schedules the welcome screen, whose result starts the
 * holder. The settings menu opens from a typed password, ten quick taps in a screen corner, a
 * corner long press, or the Menu/Back keys.
 */
package cn.renleno.www.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.www.constant.PortInfo;
import cn.renleno.www.constant.TVPlayerType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.models.hospital.avc.card.UserCard;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.telephone.TelephoneEnum;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.base.SettingActivity;
import cn.renleno.www.player.activity.base.WelcomeActivity;
import cn.renleno.www.player.activity.hospital.AppointmentActivity2;
import cn.renleno.www.player.activity.hospital.BedAdmissionNoticeActivity;
import cn.renleno.www.player.activity.hospital.DoctorListActivity;
import cn.renleno.www.player.activity.hospital.DoctorListActivity2;
import cn.renleno.www.player.activity.hospital.ExpenseActivity2;
import cn.renleno.www.player.activity.hospital.ExpenseInfoActvity;
import cn.renleno.www.player.activity.hospital.HospitalActivity;
import cn.renleno.www.player.activity.hospital.HospitalDishesActivity;
import cn.renleno.www.player.activity.hospital.InformationActivity;
import cn.renleno.www.player.activity.hospital.LiveActivity;
import cn.renleno.www.player.activity.hospital.LiveActivity2;
import cn.renleno.www.player.activity.hospital.MedicalAdviceActivity2;
import cn.renleno.www.player.activity.hospital.QuestionnaireActivity;
import cn.renleno.www.player.activity.hospital.QuestionnaireActivity2;
import cn.renleno.www.player.activity.hospital.RoomControlActivity;
import cn.renleno.www.player.activity.hospital.VodListActivity;
import cn.renleno.www.player.activity.hospital.VodListActivity2;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.components.component.base.RunApk;
import cn.renleno.www.player.components.component.base.Web2;
import cn.renleno.www.player.components.component.government.Attention_Government;
import cn.renleno.www.player.components.component.government.ThroughScreenWindowContainer;
import cn.renleno.www.player.components.component.government.TellerInfoContainer;
import cn.renleno.www.player.components.component.government.util.RecordView;
import cn.renleno.www.player.components.component.government.util.ServicesSuspendedDialog;
import cn.renleno.www.player.components.component.hospital.Attention;
import cn.renleno.www.player.components.component.hospital.ButtonEvent;
import cn.renleno.www.player.components.component.hospital.MedicalHost;
import cn.renleno.www.player.components.component.hospital.TVModular;
import cn.renleno.www.player.components.component.hospital.TellerInfo;
import cn.renleno.www.player.components.component.hospital.util.TellerView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.components.player.TextInsertPlayer;
import cn.renleno.www.player.face.FaceConstans;
import cn.renleno.www.player.face.FaceRecognitionService;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.FindResource;
import cn.renleno.www.player.global.GlobalVar;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerHolder;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.AppConstant;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.global.interfaces.IPlayerBeater;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.heartbeat.HeartBeatProvider;
import cn.renleno.www.player.heartbeat.PlayerBeater;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.base.ReceiverIpcHelper;
import cn.renleno.www.player.helper.hospital.SosClickHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.CheckCardManger;
import cn.renleno.www.player.manager.CheckQrcodeManger;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.InsertProgramManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.PluginManager;
import cn.renleno.www.player.manager.PrinterManger;
import cn.renleno.www.player.manager.RemoteLogManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ScreenSaverManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.manager.ThermometerManager;
import cn.renleno.www.player.manager.VirtualApkManager;
import cn.renleno.www.player.manager.government.UpLoadVideoRecordManager;
import cn.renleno.www.player.manager.hospital.BedRemindWindowManager;
import cn.renleno.www.player.manager.hospital.CountdownMediaPlayerManager;
import cn.renleno.www.player.manager.hospital.CustomCallEventManager;
import cn.renleno.www.player.manager.hospital.OpenDoorManger;
import cn.renleno.www.player.manager.hospital.SosEventManager;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.player.providers.PlayerProvider;
import cn.renleno.www.player.receiver.PlayerViewReceiver;
import cn.renleno.www.player.service.SpeechService;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.board.HaoRanC138Board;
import cn.renleno.www.player.services.board.Lango2381EBoard;
import cn.renleno.www.player.services.board.Lango351Board;
import cn.renleno.www.player.services.board.LiXianBoard;
import cn.renleno.www.player.services.board.QuanShiTongRK3368Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.UserCardTable;
import cn.renleno.www.player.services.eventbus.NetWorkState;
import cn.renleno.www.player.services.keycode.ExtDeviceKeyHandler;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.UdpChannelEventImpl;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.DnkUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.ResourceUtil;
import cn.renleno.www.player.utils.ScreenshotUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.UnitUtil;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;
import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.player.widget.view.DragViewCtr;
import cn.renleno.www.player.widget.view.PreviewView;
import cn.renleno.www.player.widget.view.TencentX5WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.CallState;
import org.bradarex.apprtc.connection.MultiWebRtcSocketManager;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.MicTypeUtil;

/**
 * Implements the player window contract and is its own touch, click, RTC, popup and device
 * listener, so one instance receives program data, taps, hardware keys and call requests.
 */
public class PlayerActivity extends BaseActivity implements IPlayerWindow,View.OnTouchListener, View.OnClickListener, ProgramPlayer.OnRtcListener, ProgramPlayer.OnPopupWindowListener, PlayerProvider.DeviceListener {

    /**
     * Seconds left in the shutdown countdown. Each tick decrements before showing, so starting at
     * 61 the box shows 60 down to 0. The tick after 0 resets the value to 61 and shuts the device
     * down. Being static, it keeps its value across activity instances.
     */
    private static int time = 61;
    //摄像头相关
    private static final int ACTION_REQUEST_CAMERA_PERMISSIONS = 2;
    /**
     * Set after the UDP channel and the WebRTC socket server are started by the first
     * WAIT_PROGRAM_LOAD on an RTC terminal. Being static, a recreated activity in the same process
     * skips that setup.
     */
    private static boolean isLoadRtcUdp = false;
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    /**
     * Requested in startRecordAndVideo, together with ACTION_REQUEST_CAMERA_PERMISSIONS, before a
     * counter recording starts.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[]{
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Told apart in onActivityResult. The welcome result starts the player holder, and a RESULT_OK
     * setting result may carry "exit" to close the player.
     */
    private static final int REQUEST_CODE_WELCOME = 1;
    private static final int REQUEST_CODE_SETTING = 2;

    /**
     * Codes for the handler. They share one number space with NETWORKSHOW,
     * TV_SHUT_DOWN_PROMPT_COUNT, TV_SET_SHUT_DOWN_TIME, WAIT_PROGRAM_LOAD, SHOWTOAST, GO2WELCOME
     * and MESSAGE_ONLINE_STATUS, so a new code must not reuse any of those values.
     */
    private static final int MESSAGE_SET_PROGRAM = 0;
    private static final int MESSAGE_PLAY = 1;
    private static final int MESSAGE_PAUSE = 2;
    private static final int MESSAGE_STOP = 3;
    private static final int MESSAGE_RESET = 4;
    private static final int MESSAGE_EXIT = 5;
    private static final int MESSAGE_EXPIRED = 6;
    private static final int MESSAGE_SET_TEXTPROGRAM = 7;
    private static final int MESSAGE_TEXTRESET = 8;
    private static final int MESSAGE_BUILDMENU = 9;
    private static final int MESSAGE_SHOWMESSAGE = 10;
    private static final int MESSAGE_CANCELMESSAGE = 11;
    private static final int MESSAGE_STARTACT = 12;
    private static final int MESSAGE_ONLINE_STATUS = 1002;
    public static final String INTERNET_PHONE = "cn.renleno.plugin.rtc";
    public static final String PASSWORD_DEFAULT = "246580";

    /**
     * Bundle key carrying a string resource id in MESSAGE_SHOWMESSAGE and MESSAGE_CANCELMESSAGE.
     */
    private static final String RESOURCE_ID_KEY = "RESOURCE_ID_KEY";

    private static final String tag = PlayerActivity.class.getSimpleName();

    private PlayerViewReceiver playerViewReceiver;

    /**
     * Set when the shutdown prompt starts and cleared when a new shutdown time arrives. While it
     * is set, onStart re-arms the countdown, so the prompt resumes after another activity returns
     * control.
     */
    protected static boolean isTvShutdownCountStart = false;

    private static final int GO2WELCOME = 1008;

    private TextInsertPlayer textPlayer;
    DragViewCtr dragViewCtr;

    /**
     * Together with DURATION and mHits this detects rapid corner taps: the uptimes of the last
     * COUNTS taps are kept, and ten of them inside two seconds open the menu.
     */
    private static final int COUNTS = 10;//点击次数
    private static final long DURATION = 2 * 1000;//规定有效时间
    private GestureDetector gesture;
    private long mHits[] = new long[COUNTS];

    /**
     * Side in pixels of the two square hot zones, top-left and bottom-right of mainView, checked
     * by isExitArea.
     */
    private static final int EXITRECT = 200;
    private ServerManager servermanager;
    private AlertDialog menuDialog;
    /**
     * Delay between a corner long press and the menu. A later down, scroll, show-press or hover
     * removes the pending menuRunnable first.
     */
    private static final long delayMillis = 2500;
    private ArrayList<View> advancedViews = new ArrayList<View>();
    private FrameLayout mainView;
    /**
     * A 20 px square centred on the last down point. A move that leaves it cancels the long-click
     * timer in cancelTimer.
     */
    private RectF longClickRect = new RectF();
    private Timer timer;
    private View messagebox_view = null;
    /**
     * Resource id of the message last shown through showMessage, starting at -1. cancelMessageBox
     * hides the box only when asked for this same id, so cancelling a different message leaves the
     * current one on screen.
     */
    private int cusmessage_resourceid = -1;
    private long clicktime = System.currentTimeMillis();
    private int clickcount = 0;
    private ConfigurationManager config;
    private CheckBox cusserveraddress_textview;
    /**
     * Connectivity value last passed to netConnectTvShow. MESSAGE_ONLINE_STATUS reads it to pick
     * the network icon.
     */
    private boolean isNetConnect;
    /**
     * Server online flag, refreshed from ServerManager when the password menu is built or its
     * button is pressed. While offline, onClick also accepts PASSWORD_DEFAULT.
     */
    private boolean isOnline;
    /**
     * True when checkIsRecreatePlayerActivity found and closed an older PlayerActivity. onStart
     * then starts the newly created player holder at once.
     */
    private boolean isRecreatePlayerActivity;
    private InsertProgramManager mInsertProgramManager;
    private EditText password_edit = null;
    private LinearLayout passwordPanel = null;
    private final String TAG = PlayerActivity.class.getSimpleName();
    private boolean isActivityRunning = false;
    /**
     * Last requested play state, set by play, pause, stop and stopProgram. The play/pause media
     * key toggles on it.
     */
    protected State state = State.NONE;
    /**
     * True while the last program passed to setProgram had priority 1 (an insert). On the TV code,
     * Menu/Back then do not open the menu.
     */
    private boolean insert = false;
    /**
     * Program data last loaded by MESSAGE_SET_PROGRAM. On the TV code, a non-insert program with
     * the same id only resumes playback instead of reloading.
     */
    private ElementData lastElementData;
    private String currentProgramName = "";
    private ProgramPlayer programPlayer;
    private EditText password;
    private RecordView recordView;
    /**
     * Typed digits and the password field are cleared this many milliseconds after the last key,
     * by passWordRunnable.
     */
    private static final long passWordHideTime = 5 * 1000;
    private Runnable passWordRunnable;
    /**
     * Set whenever a program is loaded. The first MESSAGE_RESET while the server is online reports
     * player info once and clears it, so later resets do not report again.
     */
    boolean isCurrentNoProgram = true;
    /**
     * Opens the menu only when no menu dialog is showing, so a repeated long press cannot stack
     * dialogs. Posted by onLongPress and cancelled by later touches or hovers.
     */
    private Runnable menuRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == menuDialog || !menuDialog.isShowing()) {
                handler.sendEmptyMessage(MESSAGE_BUILDMENU);
            }
        }
    };

    /**
     * Shared holder of the current player window, the player holder and the heartbeat. This
     * activity fills and clears these slots across its lifecycle.
     */
    ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
            .getManager(ManagerProvider.APPMANAGER);
    /**
     * Bound to the thread that builds the activity, the main thread. All player and view calls
     * below therefore run in order there, and callers on other threads reach the players only by
     * sending these messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_SET_PROGRAM:
                    ElementData data1 = (ElementData) message.obj;
                    Log.i(TAG, "MESSAGE_SET_PROGRAM");
                    // Before the first layout pass mainView reports 0×0, so the display size is
                    // used instead.
                    if (mainView.getWidth() != 0 && mainView.getHeight() != 0) {
                        programPlayer.setLayoutParams(new FrameLayout.LayoutParams(mainView
                                .getWidth(), mainView.getHeight()));
                    } else {
                        DisplayMetrics dm = TerminalInfoUtil.getDisplayMetrics(getApplicationContext());
                        programPlayer
                                .setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,
                                        dm.heightPixels));
                    }
                    // The old program is cleared first. The fragment managers are then handed over
                    // before loadData builds the new element tree, and after that playback starts.
                    programPlayer.reset();
                    programPlayer.setFragmentManager(getFragmentManager());
                    programPlayer.setFragmentManager_Government(getSupportFragmentManager());
                    programPlayer.loadData(data1);
                    lastElementData = data1;
                    programPlayer.play();
                    // Only the last of several quick program loads runs the post-load work: an
                    // earlier pending WAIT_PROGRAM_LOAD is dropped and a new one fires four
                    // seconds after this play.
                    removeMessages(WAIT_PROGRAM_LOAD);
                    sendEmptyMessageDelayed(WAIT_PROGRAM_LOAD, 4 * 1000);
                    printLifeCycleLog("MESSAGE_SET_PROGRAM programPlayer.play");
                    ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
                    isCurrentNoProgram = true;
                    break;
                case MESSAGE_STOP:
                    programPlayer.stop();
                    textPlayer.stop();
                    break;
                case MESSAGE_PLAY:
                    programPlayer.play();
                    textPlayer.play();
                    break;
                case MESSAGE_PAUSE:
                    programPlayer.pause();
                    textPlayer.pause();
                    break;
                case MESSAGE_RESET:
                    programPlayer.reset();
                    ServerManager server = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
                    // Player info is reported once per loaded program. The flag is set on load and
                    // cleared here, so further resets while online send nothing.
                    if (server.isOnline() && isCurrentNoProgram) {
                        ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
                        isCurrentNoProgram = false;
                    }
                    break;
                case MESSAGE_SET_TEXTPROGRAM:
                    ElementData data2 = (ElementData) message.obj;
                    // Same sizing rule as the program player: use mainView once it has been laid
                    // out, otherwise the display metrics.
                    if (mainView.getWidth() != 0 && mainView.getHeight() != 0) {
                        textPlayer.setLayoutParams(new FrameLayout.LayoutParams(mainView.getWidth(), mainView
                                .getHeight()));
                    } else {
                        DisplayMetrics dm = TerminalInfoUtil.getDisplayMetrics(getApplicationContext());
                        textPlayer.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
                    }

                    textPlayer.reset();
                    textPlayer.loadData(data2);
                    textPlayer.play();
                    break;
                case MESSAGE_TEXTRESET:
                    textPlayer.reset();
                    break;
                case MESSAGE_EXPIRED:
                    String messageString = PlayerActivity.this.getApplicationContext().getString(
                            R.string.expired);
                    messageString += "";
                    Toast.makeText(PlayerActivity.this.getApplicationContext(), messageString, Toast.LENGTH_LONG).show();
                    break;
                case MESSAGE_SHOWMESSAGE:
                    // The id is stored so that a later cancel for a different resource leaves this
                    // box visible. For the install-plugin message, the missing package name found
                    // by the plugin check is appended to the text.
                    PlayerActivity.this.cusmessage_resourceid = message.getData().getInt(RESOURCE_ID_KEY);
                    String msg = PlayerActivity.this.getApplicationContext().getString(
                            PlayerActivity.this.cusmessage_resourceid);
                    if (PlayerActivity.this.cusmessage_resourceid == R.string.install_plugin && PlayerActivity.this.pluginPackageName != null)
                        msg += PlayerActivity.this.pluginPackageName;
                    showMessageBox(msg);
                    break;
                case MESSAGE_CANCELMESSAGE:
                    int resourceid = message.getData().getInt(RESOURCE_ID_KEY);
                    cancelMessageBox(resourceid);
                    break;
                case MESSAGE_BUILDMENU:
                    // message.obj is true only when the configured password was typed. Other
                    // senders post no obj; unboxing null then throws, the catch swallows it and
                    // isKeyIn stays false, which leads to the password dialog.
                    boolean isKeyIn = false;
                    try {
                        isKeyIn = (Boolean) message.obj;
                    } catch (Exception e1) {
                    }
                    buildMenu(isKeyIn);
                    break;
                case MESSAGE_EXIT:
                    // Exit order: close the web engine, flush logs, release the UDP client, stop
                    // the WebRTC server and the player service, and clear both players. Only then
                    // are the launcher switch and finish done.
                    try {
                        TencentX5WebView.close();
                    } catch (Exception e) {
                    }

                    LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                    if (logManager != null) {
                        logManager.log(null, null, false);
                        logManager.writeAllDebugLog();
                    }
                    UdpChannelClient.getInstance().release();
                    MultiWebRtcSocketManager.stopServer();
                    stopPlayerService();
                    programPlayer.reset();
                    textPlayer.reset();

                    // Unless the config keeps autostart after a user exit, the system service is
                    // told that beats stop, and the choice is written to the log.
                    boolean isKeepAutoStart = SystemConfigUtil.isKeepAutostartWhenUserExist();
                    if (!isKeepAutoStart) {
                        SystemService.beat(getApplicationContext(), false);
                    }
                    PlayerLogWriter.getLogWriter().log("手动退出播放器后是否保留自启功能 " + isKeepAutoStart);
                    String defaultLauncher = PackageUtil.getLauncher(PlayerActivity.this);
                    // 未设置默认桌面或默认桌面为本应用时，退出后打开其他桌面，找不到则打开系统设置
                    if (TextUtils.isEmpty(defaultLauncher) || getPackageName().equals(defaultLauncher)) {
                        try {
                            // The first launcher activity found is started in a new task. When
                            // none is found, or the lookup throws, the system Settings screen is
                            // opened instead.
                            ActivityInfo activityInfo = PackageUtil.getAllLauncher(PlayerActivity.this);
                            if (activityInfo != null) {
                                String packageName = activityInfo.packageName;
                                String activityName = activityInfo.name;
                                ComponentName com = new ComponentName(packageName, activityName);
                                Intent launcherIntent = new Intent();
                                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                launcherIntent.setComponent(com);
                                launcherIntent.setAction("");
                                startActivity(launcherIntent);
                            } else {
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }
                    try {
                        // Stops and clears the shared heartbeat and the player holder, so nothing
                        // restarts playback into this finishing activity. PLAYER_POWERONOROFF is
                        // one of the conditions onCreate checks before showing the welcome screen.
                        if (programPlayer != null) {
                            if (applicationStateManager.getPlayerBeater() != null) {
                                applicationStateManager.getPlayerBeater().stop();
                                applicationStateManager.setPlayerBeater(null);
                            }
                            if (applicationStateManager.getPlayerHolder() != null) {
                                applicationStateManager.getPlayerHolder().stop();
                                applicationStateManager.setPlayerHolder(null);
                                applicationStateManager.setPlayerWindow(null);
                            }
                        }
                        TVPlayerType.PLAYER_POWERONOROFF = true;
                        PlayerActivity.this.reset();
                    } catch (Exception e) {
                    }
                    finish();
                    break;
                case MESSAGE_STARTACT:
                    Intent intent = new Intent(PlayerActivity.this, HospitalActivity.class);
                    String arg = message.getData().getString("arg");
                    intent.putExtra("arg", arg);
                    startActivity(intent);
                    break;
                case MESSAGE_ONLINE_STATUS:
                    // Icon rule: no network gives the unconnected icon; network with the server
                    // online gives the connected icon; network with the server offline gives the
                    // connected-failed icon. The message carries the online flag, and isNetConnect
                    // supplies the network state.
                    boolean isonline = (boolean) message.obj;
                    Drawable networkIcon;
                    if (isNetConnect) {
                        networkIcon = getResources().getDrawable(
                                R.drawable.net_connect);
                        if (!isonline) {
                            networkIcon = getResources().getDrawable(
                                    R.drawable.net_connect_f);
                        }
                    } else {
                        networkIcon = getResources().getDrawable(
                                R.drawable.net_unconnect);
                    }
                    networkIcon.setBounds(0, 0,
                            networkIcon.getMinimumWidth(),
                            networkIcon.getMinimumHeight());
                    // A network view exists only when the loaded program contains one, so each
                    // link in the chain is checked before the icon is set.
                    if (programPlayer != null && programPlayer.getNetworkView() != null &&
                            programPlayer.getNetworkView().getTextView() != null) {
                        programPlayer.getNetworkView().getTextView()
                                .setBackground(networkIcon);
                    }

                    break;
                case TV_SHUT_DOWN_PROMPT_COUNT:
                    // Worked example: the prompt starts two seconds after scheduling and shows 60.
                    // Ticks one second apart show 59 down to 0. At the 62nd tick the value reaches
                    // -1, is reset to 61 and the device is told to shut down.
                    time--;
                    if (time >= 0) {
                        PlayerActivity.this.showMessageBox(getResources().getString(R.string.out_of_use_period)
                                + "\n" + time + PlayerActivity.this.getResources().getString(R.string.shutdown_after_second));
                        handler.removeMessages(TV_SHUT_DOWN_PROMPT_COUNT);
                        handler.sendEmptyMessageDelayed(TV_SHUT_DOWN_PROMPT_COUNT, 1000);
                    } else {
                        time = 61;
                        SystemService.shutdown(PlayerActivity.this);
                    }
                    break;
                case TV_SET_SHUT_DOWN_TIME:
                    // Stops a running countdown and resets the counter. cancelMessage(-1) hides
                    // the box only while cusmessage_resourceid is still -1, because the countdown
                    // text is shown through showMessageBox, which leaves that id unchanged.
                    PlayerActivity.this.handler.removeMessages(TV_SHUT_DOWN_PROMPT_COUNT);
                    PlayerActivity.this.handler.removeMessages(TV_SET_SHUT_DOWN_TIME);
                    time = 61;
                    PlayerActivity.this.cancelMessage(-1);
                    break;
                case NETWORKSHOW:
                    try {
                        // Posted 500 ms after each play request so that the network icon matches
                        // the current connectivity once the program views exist.
                        netConnectTvShow(TerminalInfoUtil.isNetworkConnected(PlayerActivity.this));
                    } catch (Exception e) {
                    }
                    break;
                case WAIT_PROGRAM_LOAD:
                    PlayerActivity.this.handler.removeMessages(WAIT_PROGRAM_LOAD);
                    try {
                        // The bootVideo preference is cleared unless a player exists and reports a
                        // boot video.
                        if (programPlayer == null || !programPlayer.getBootVideo()) {
                            TvPlayerPreferences.saveStringConfig(PlayerActivity.this, "bootVideo", "");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                                .getManager(ManagerProvider.CONFIGMANAGER);
                        // RTC setup runs once per process and only for codes that PlayerCode
                        // counts as RTC terminals. Release before init closes any channel still
                        // open. A failure of the UDP client or of the WebRTC server shows a toast
                        // and setup continues.
                        String code = configurationManager.getCode();
                        boolean isRtcTermiral = PlayerCode.isRtcTerminal(code);
                        if (isRtcTermiral && !isLoadRtcUdp) {
                            Toast.makeText(PlayerActivity.this, "初始化网络...", Toast.LENGTH_SHORT).show();
                            isLoadRtcUdp = true;
                            try {
                                UdpChannelClient udpChannelClient = UdpChannelClient.getInstance();
                                udpChannelClient.release();
                                udpChannelClient.init();
                            } catch (Exception e) {
                                Toast.makeText(PlayerActivity.this, "无法打开UDP相关socket,影响呼叫功能！！！", Toast.LENGTH_SHORT).show();
                            }
                            try {
                                MultiWebRtcSocketManager.startServer();
                            } catch (Exception e) {
                                Toast.makeText(PlayerActivity.this, "无法打开webSocket,影响呼叫功能！！！", Toast.LENGTH_SHORT).show();
                            }
                            // The UDP event handler is bound to this activity, the player and the
                            // handler before it is added to the client; init2 runs after
                            // registration.
                            UdpChannelEventImpl.getInstance().init(PlayerActivity.this, programPlayer, handler);
                            UdpChannelClient.getInstance().addUdpChannelEvent(UdpChannelEventImpl.getInstance());
                            UdpChannelEventImpl.getInstance().init2();
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // An empty package name means no plugin library needs installing, so the
                        // install-plugin message is withdrawn; otherwise it is shown with the
                        // package name.
                        pluginPackageName = PluginManager.getInstance().checkPluginLibraries(PlayerActivity.this);
                        if (TextUtils.isEmpty(pluginPackageName)) {
                            PlayerActivity.this.cancelMessage(R.string.install_plugin);
                        } else {
                            PlayerActivity.this.showMessage(R.string.install_plugin);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // On the Lango2381E board the microphone type is read through a content
                        // provider call and handed to the WebRTC voice engine. Any failure is
                        // ignored.
                        if (BaseBoard.isBoard(Lango2381EBoard.class)) {
                            Bundle bundle = PlayerActivity.this.getContentResolver()
                                    .call(Uri.parse("content://cn.renleno.provider.SWProvider"), "mic_type", null, null);
                            String type = bundle.getString("mic_type");
                            MicTypeUtil.getInstance().setMicType(type);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case SHOWTOAST:
                    Toast.makeText(PlayerActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;
                case GO2WELCOME:
                    // The welcome screen is opened for a result; onActivityResult starts the
                    // player holder when it returns.
                    handler.removeMessages(GO2WELCOME);
                    Intent welcomeIntent = new Intent(PlayerActivity.this, WelcomeActivity.class);
                    startActivityForResult(welcomeIntent, REQUEST_CODE_WELCOME);
                    //Cancel the poweronoroff state
                    TVPlayerType.PLAYER_POWERONOROFF = false;
                    PlayerLogWriter.getLogWriter().runLog("Morgan:playerActivity====进入WelcomeActivity");
                    break;
                default:
                    break;
            }
        }
    };
    private ServicesSuspendedDialog servicesSuspendedDialog = null;

    /**
     * Order matters here. A previous instance and its player holder are cleared, and plugins are
     * loaded, before super.onCreate. Window flags and requestWindowFeature come before
     * setContentView. Views are added bottom to top, so later views draw over the players.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkIsRecreatePlayerActivity();
        // Fetches the configuration and gives the application state manager this activity as its
        // context, before any manager is used below.
        if (null == config) {
            config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);
            applicationStateManager.setContext(this);
        }

        SystemService.loadAllPlugin(this);

        super.onCreate(savedInstanceState);
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onCreate==");
        printLifeCycleLog("onCreate");
        // Debug mode traces methods to a file on external storage and enables strict mode. Leaked
        // SQLite objects or closables then kill the process.
        if (AppConstant.DEBUGMODE) {
            Debug.startMethodTracing(Environment.getExternalStorageDirectory().getPath() + "/test");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog()
                    .penaltyDeath().build());
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params= getWindow().getAttributes();
        // Hides the navigation bar in immersive mode, so a swipe shows it only briefly.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);
        // Z-order in the FrameLayout follows add order: the program player, then the text player,
        // then the message box. The password field and the preview view are added later and lie on
        // top.
        programPlayer = new ProgramPlayer(this);
        textPlayer = new TextInsertPlayer(this);
        mainView = new FrameLayout(this);
        mainView.setBackgroundColor(Color.BLACK);
        mainView.addView(programPlayer);
        mainView.addView(textPlayer);
        messagebox_view = getLayoutInflater().inflate(R.layout.messagebox, null);
        mainView.addView(messagebox_view);
        messagebox_view.setVisibility(View.GONE);
        VisitManager.getInstance().onPlayerUpdataVisiting(programPlayer);

        // Touches on mainView go through this detector, which handles the corner taps and the
        // corner long press.
        gesture = new GestureDetector(this, new GestureListener());
        mainView.setOnTouchListener(this);
        setContentView(mainView);
        DataProvider dataProvider = new DataProvider();
        FindResource findResource = new FindResource();
        // The same DataProvider and FindResource instances are handed to the insert program
        // manager, so inserted programs read from the same sources as the main program.
        programPlayer.init(dataProvider, getResources().getDrawable(R.drawable.hightlight));
        programPlayer.setFindResource(findResource);
        programPlayer.setOnRtcListener(this);
        programPlayer.setOnPopupWindowListener(this);
        mInsertProgramManager = (InsertProgramManager) ManagerProvider.getManager(ManagerProvider.INSERT_MANAGER);
        mInsertProgramManager.setArgument(dataProvider, findResource);
        registerPlayerViewReceiver();
        stringBuffer = new StringBuffer();
        // Clears the typed digits and hides the field. setPasswordTextView posts it again after
        // every key, so it fires five seconds after the last one.
        passWordRunnable = new Runnable() {
            @Override
            public void run() {
                if (stringBuffer != null && password != null) {
                    stringBuffer.delete(0, stringBuffer.length());
                    password.setText("");
                    password.setVisibility(View.GONE);
                }
            }
        };
        password = new EditText(this);
        mainView.addView(password, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        password.setVisibility(View.GONE);
        password.setTypeface(Typeface.DEFAULT);//注意顺序
        password.setTransformationMethod(new PasswordTransformationMethod());
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The field can never take focus, so key presses keep arriving at onKeyDown, which builds
        // the text itself.
        password.setFocusable(false);

        password.setFocusableInTouchMode(false);
        // A hover anywhere cancels a pending long-press menu; returning false leaves the event to
        // other handlers.
        mainView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (handler != null) {
                    handler.removeCallbacks(menuRunnable);
                }
                return false;
            }
        });

        //显示
        if(PreviewView.getInstance(this).getParent() == null){
            // PreviewView.getInstance can return a view already placed in a layout, so it is added
            // only while it has no parent.
            mainView.addView(PreviewView.getInstance(this));
        }

        try {
            TVModular.tVModular = -1;
        } catch (Exception e) {
        }
        try {
            netConnectTvShow(TerminalInfoUtil.isNetworkConnected(this));
        } catch (Exception e) {
        }

        if (SingleTVManager.isSingleTvAndActive()) {
            Log.e("gggg", "SingleTVManager.isSingleTvAndActive() " + SingleTVManager.isSingleTvAndActive());
            SingleTVManager manager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
        }
        // The build-name literal does not contain "TVPlayer", so the right operand is true and the
        // welcome screen is always scheduled two seconds after creation.
        if (TVPlayerType.PLAYER_POWERONOROFF || !"player_android_v8.0.1_20250527.170817".contains("TVPlayer")) {
            handler.removeMessages(GO2WELCOME);
            handler.sendEmptyMessageDelayed(GO2WELCOME, 2000);
        }
        setUsbPowerState();
        CountdownDialog.init(this);
        // The provider reports hardware events through this activity's DeviceListener methods,
        // handled in dealDeviceListener.
        PlayerProvider playerProvider = new PlayerProvider();
        playerProvider.setDeviceListener(this);
        // These four managers are released in onDestroy.
        CheckCardManger.getInstance().init(this);
        PrinterManger.getInstance().init(this);
        OpenDoorManger.getInstance().init(this);
        CheckQrcodeManger.getInstance().init(this);
    }

    /**
     * Writes the process id, the instance string and the stage name to the run log, so that two
     * live instances can be told apart in the log.
     */
    private void printLifeCycleLog(String methodName) {
        int processId = android.os.Process.myPid();
        String playerActivity = PlayerActivity.this.toString();
        PlayerLogWriter.getLogWriter().runLog("==processId=" + processId + "  PlayActivity=" + playerActivity + "  -->" + methodName + "==");
    }

    @Override
    protected void onResume() {
        // play() queues MESSAGE_PLAY before super.onResume. The activity then becomes the player
        // window again, and cancelChangeData(false) tells the program that data changes may
        // resume.
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onResume==");
        printLifeCycleLog("onResume");
        play();
        super.onResume();
        applicationStateManager.setPlayerWindow(this);
        CountdownMediaPlayerManager.getInstance().playerResumeStart();
        cancelChangeData(false);
    }

    @Override
    protected void onPause() {
        // Mirror of onResume: the players are paused, countdown media stops and
        // cancelChangeData(true) is sent to the program.
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onPause==");
        printLifeCycleLog("onPause");
        pause();
        super.onPause();
        CountdownMediaPlayerManager.getInstance().playerPauseStop();
        cancelChangeData(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The welcome screen has finished, so the player holder created in onStart begins feeding
        // programs, if one exists.
        if (requestCode == REQUEST_CODE_WELCOME) {
            IPlayerHolder playerHolder = applicationStateManager.getPlayerHolder();
            if (playerHolder != null) playerHolder.start();
            printLifeCycleLog("WelcomeActivity finished onActivityResult playerHolder.start() " + playerHolder);
        } else if (requestCode == REQUEST_CODE_SETTING) {
            // The setting screen returns "exit" in its result extra when the user chose to close
            // the player.
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                if (StringUtil.equals("exit", result)) {
                    exit();
                }
            }
        }
    }

    /**
     * The media actions carry file: URIs, so their filter needs the "file" scheme. A filter with a
     * scheme does not match an intent without data, so the loading action gets its own filter on
     * the same receiver.
     */
    private void registerPlayerViewReceiver() {
        playerViewReceiver = new PlayerViewReceiver();
        IntentFilter playerViewFilter = new IntentFilter();
        playerViewFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        playerViewFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        playerViewFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        playerViewFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        playerViewFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        playerViewFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        playerViewFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        playerViewFilter.addDataScheme("file");

        IntentFilter playerViewFilterload = new IntentFilter();
        playerViewFilterload.addAction("cn.renleno.www.player.loading");

        registerReceiver(playerViewReceiver, playerViewFilterload);
        registerReceiver(playerViewReceiver, playerViewFilter);


        // Shows or hides the floating call button on request from the call component.
        PlayerActivity.CallDragViewReceiver receiver2 = new PlayerActivity.CallDragViewReceiver();
        IntentFilter dragView = new IntentFilter();
        dragView.addAction("cn.renleno.www.player.DRAGVIEW");
        registerReceiver(receiver2, dragView);

        // Asks the program player to refresh its call log when a call record changes.
        CallLogReceiver receiver3 = new CallLogReceiver();
        IntentFilter callintentFilter = new IntentFilter();
        callintentFilter.addAction("cn.renleno.www.player.calllog");
        registerReceiver(receiver3, callintentFilter);
    }

    /**
     * Cancels the long-click timer when the finger lifts, or when it moves outside the 20 px
     * square set in onDown; other actions leave it running.
     */
    private void cancelTimer(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!longClickRect.contains(event.getX(), event.getY())) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            default:
                break;
        }
    }

    private void continuousClick(int count, long time) {
        // Worked example: mHits holds ten uptimes. Each tap shifts them left and stores the
        // current time last. If the oldest is no more than 2000 ms ago, the last ten taps fell
        // within two seconds, so the array is cleared and the menu is requested unless it is
        // already showing.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续COUNTS次点击
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            mHits = new long[COUNTS];//重新初始化数组
            if (null == menuDialog || !menuDialog.isShowing()) {
                handler.sendEmptyMessage(MESSAGE_BUILDMENU);
            }
        }
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onStart==");
        printLifeCycleLog("onStart");
        super.onStart();
        // Becomes the player window again before the holder restarts, so programs reach this
        // instance.
        applicationStateManager.setPlayerWindow(this);

        // A newly created activity builds a holder, which normally starts when the welcome screen
        // returns; after a recreation it starts at once. A returning activity restarts its
        // existing holder.
        IPlayerHolder playerHolder = applicationStateManager.getPlayerHolder();
        if (playerHolder == null) {
            playerHolder = new PlayerHolder(this);
            playerHolder.setPlayer(this);
            applicationStateManager.setPlayerHolder(playerHolder);
            if (isRecreatePlayerActivity) {
                playerHolder.start();
                printLifeCycleLog("onStart isRecreatePlayerActivity playerHolder.start()");
                Log.e(TAG,"onStart isRecreatePlayerActivity playerHolder.start()");
            }
        } else {
            printLifeCycleLog("onStart playerHolder1 != null else playerHolder.start()");
            playerHolder.start();
        }

        // A new heartbeat is created on every start and stored, so onStop, onDestroy and exit can
        // stop it.
        IPlayerBeater playerBeater = new PlayerBeater();
        applicationStateManager.setPlayerBeater(playerBeater);
        playerBeater.start();
        if (isTvShutdownCountStart) {
            handler.removeMessages(TV_SHUT_DOWN_PROMPT_COUNT);
            handler.sendEmptyMessageDelayed(TV_SHUT_DOWN_PROMPT_COUNT, 2000);
        }
        try {
            CallActivity callActivity = LauncherApplication.getInstance().getCallActivity();
            // On code "6-111", when a call screen is registered in the application, the call
            // activity is reopened if the phone plugin is loaded; otherwise a toast asks for the
            // plugin.
            if (null != callActivity && "6-111".equals(config.getCode())) {
                if (VirtualApkManager.getInstance(this).isLoadedPlugin(INTERNET_PHONE)) {
                    DataProvider.getInstance().startCallActivity(PlayerActivity.this, null, false);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_phone_plugin), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onStop==");
        printLifeCycleLog("onStop");
        super.onStop();

        // Pending log entries are flushed on every stop, since the process may be killed while in
        // the background.
        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        if (logManager != null) {
            logManager.log(null, null, false);
            logManager.writeAllDebugLog();
        }
        try {
            RunApk mRunApkView = programPlayer.getRunApkView();
            Web2 mWeb2 = programPlayer.getWeb2View();
            boolean isStopPlayerBeater = true;
            // The heartbeat is stopped only when none of the listed cases applies: player in
            // front, an app opened from a RunApk element, the LiXian board, or a third-party
            // browser opened by Web2.
            if (PackageUtil.isPlayerRunning(PlayerActivity.this) || (null != mRunApkView && mRunApkView.isClickToOpen())) {
                isStopPlayerBeater = false;//如果播放器在前台，或者程序用于应用跳转，不关闭心跳
            }
            if (BaseBoard.getInstance(LiXianBoard.class.getName()).isBoard()) {
                isStopPlayerBeater = false;//如果播放器没有联网，不中断心跳
            }
            if (mWeb2 != null && mWeb2.isUseThirdBrowser()) {
                isStopPlayerBeater = false;//如果打开第三方浏览器，不关闭心跳
            }

            if (isStopPlayerBeater && applicationStateManager.getPlayerBeater() != null) {
                applicationStateManager.getPlayerBeater().stop();
                applicationStateManager.setPlayerBeater(null);
            }
        } catch (Exception e) {
        }
        if (AppConstant.DEBUGMODE) {
            Debug.stopMethodTracing();
        }

        // Marks the heartbeat state as stopped, drops partly typed password digits and cancels any
        // pending long-press menu.
        HeartBeatProvider.setState(-1);
        if (stringBuffer != null) {
            stringBuffer.delete(0, stringBuffer.length());
        }
        if (null != handler) {
            handler.removeCallbacks(menuRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onRestart==");
        printLifeCycleLog("onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onRestoreInstanceState==");
        printLifeCycleLog("onRestoreInstanceState");
    }

    @Override
    protected void onDestroy() {
        try {
            ThermometerManager.release();
            Log.i(TAG, "==cn.renleno.www.player.activity.PlayerActivity.onDestroy==");
            printLifeCycleLog("onDestroy");
            // Clears the players and stops the heartbeat and the speech service; exceptions are
            // swallowed so that the cleanup after this block still runs.
            programPlayer.getRunApkView();
            reset();
            if (applicationStateManager.getPlayerBeater() != null) {
                applicationStateManager.getPlayerBeater().stop();
                applicationStateManager.setPlayerBeater(null);
            }
            Intent intent = new Intent(this, SpeechService.class);
            this.stopService(intent);
        } catch (Exception e) {
        }
        // Lets the next onCreate show the welcome screen again.
        TVPlayerType.PLAYER_POWERONOROFF = true;

        RemoteLogManager remotelog = (RemoteLogManager) ManagerProvider.getManager(ManagerProvider.REMOTELOGMANAGER);
        if (remotelog != null) {
            remotelog.disableServer();
        }

        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        if (logManager != null) {
            logManager.log(null, null, false);
            logManager.writeAllDebugLog();
            logManager.threadPoolStopManager();
        }
        hideTabletStatusBar(false);
        // Only the media receiver is kept in a field, so only that one is unregistered here.
        unregisterReceiver(playerViewReceiver);
        playerViewReceiver = null;
        HeartBeatProvider.setState(-1);
        CheckCardManger.getInstance().release(this);
        PrinterManger.getInstance().release(this);
        OpenDoorManger.getInstance().release(this);
        CheckQrcodeManger.getInstance().release();
        super.onDestroy();
        // Runs after super.onDestroy and closes the remaining application activities through
        // LauncherApplication.
        LauncherApplication.getInstance().exit();
    }

    /**
     * The service is addressed by action within this package. Android does not accept implicit
     * service intents from Lollipop on, so the package must be set.
     */
    public void startPlayerService() {
        Intent intent = new Intent();
        intent.setAction("cn.renleno.www.player.service.PlayerService");
        intent.setPackage(getPackageName());
        this.startService(intent);
    }

    public void stopPlayerService() {
        Intent intent = new Intent();
        intent.setAction("cn.renleno.www.player.service.PlayerService");
        intent.setPackage(getPackageName());
        this.stopService(intent);
    }

    public void startFaceRecognitionService() {
        startService(new Intent(this, FaceRecognitionService.class));
    }

    public void stopFaceRecognitionService() {
        stopService(new Intent(this, FaceRecognitionService.class));
    }

    /**
     * Shows text in the overlay box without changing cusmessage_resourceid; callers that need the
     * id set go through showMessage.
     */
    private void showMessageBox(String msg) {
        if (messagebox_view != null) {
            TextView message_text = (TextView) messagebox_view.findViewById(R.id.message);
            message_text.setText(msg);
            PlayerActivity.this.messagebox_view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A cancel for a resource id other than the one last shown is ignored.
     */
    private void cancelMessageBox(int resourceid) {
        if (messagebox_view != null && resourceid == this.cusmessage_resourceid)
            PlayerActivity.this.messagebox_view.setVisibility(View.GONE);
    }

    private StringBuffer stringBuffer;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // Only the first press of a key is handled, so holding a digit does not repeat it; repeats
        // fall to super.onKeyDown.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    stringBuffer.append("1");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_2:
                    stringBuffer.append("2");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_3:
                    stringBuffer.append("3");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_4:
                    stringBuffer.append("4");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_5:
                    stringBuffer.append("5");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_6:
                    stringBuffer.append("6");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_7:
                    stringBuffer.append("7");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_8:
                    stringBuffer.append("8");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_9:
                    stringBuffer.append("9");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_0:
                    stringBuffer.append("0");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    stringBuffer.append(".");
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                // DEL on an empty buffer leaves it empty, and setPasswordTextView then hides the
                // field.
                case KeyEvent.KEYCODE_DEL:
                    if (stringBuffer.length() - 1 >= 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    setPasswordTextView(stringBuffer, isKeyDown);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (state == State.PLAYING) {
                        pause();
                    } else {
                        play();
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    // The program player gets the first chance at Menu/Back. Setting isKeyDown to
                    // true means super never sees these keys, so Back never finishes the activity.
                    if (!programPlayer.onKeyDown(keyCode, event)) {
                        if (!insert || !isPlayerTV()) {
                            if (null == menuDialog || (null != menuDialog && !menuDialog.isShowing())) {
                                handler.sendEmptyMessage(MESSAGE_BUILDMENU);
                                programPlayer.pauseVeriableUI();
                            }
                        }
                    }
                    isKeyDown = true;
                    break;
                case KeyEvent.KEYCODE_F4:
                    if (BaseBoard.isHaoRan()) {
                        // On HaoRan boards F4 hangs up and F5 answers, but only on an RTC host
                        // terminal.
                        if (PlayerCode.isRtcHostTerminal(config.getCode())) {
                            DataProvider.getInstance().HostHangUpCall();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_F5:
                    if (BaseBoard.isHaoRan()) {
                        if (PlayerCode.isRtcHostTerminal(config.getCode())) {
                            DataProvider.getInstance().HostAnswerCall();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_F1:
                    // F1 on a HaoRanC138 bed or room terminal toggles a call; a new call starts
                    // only when toggleCall reports that no call was closed.
                    if (BaseBoard.isBoardWithReceiver(HaoRanC138Board.class)) {
                        if (PlayerCode.isRtcBedTerminal(config.getCode()) || PlayerCode.isRtcRoomTerminal(config.getCode())) {
                            boolean isOpenCallsState = DataProvider.getInstance().toggleCall();//当前有呼叫则处于关闭状态，反之处于开启状态
                            if (!isOpenCallsState) {//true 处于可能关闭呼叫状态，否则不需要关闭呼叫
                                call(ButtonEvent.isCallVoiceVideoGlobal);//按下时查看当前状态
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_ZOOM_OUT:
                    // Removes the current intercut program through the player holder, if one
                    // exists.
                    IPlayerHolder holder = applicationStateManager.getPlayerHolder();
                    if (holder != null) {
                        holder.removeInterCutProgram();
                    }
                    break;
                case KeyEvent.KEYCODE_SCROLL_LOCK:
                case KeyEvent.KEYCODE_HOME:
                default:
                    // Every other key goes to the program player, and its result decides whether
                    // the framework sees the key.
                    isKeyDown =  programPlayer.onKeyDown(keyCode, event);
                    break;
            }
        }
        // Digit keys leave isKeyDown false, so super.onKeyDown still receives them.
        if (!isKeyDown && !super.onKeyDown(keyCode, event)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the masked field while digits are typed and restarts the five-second clear timer. The
     * buffer is kept while it is a substring of PASSWORD_DEFAULT or of the configured password,
     * and is cleared otherwise. With a configured "1357", typing 3, 5, 1 keeps "35" and then
     * clears on "351". The returned flag is ignored by onKeyDown.
     */
    private boolean setPasswordTextView(StringBuffer stringBuffer, boolean isKeyDown) {
        if (password != null) {
            if (password.getVisibility() != View.VISIBLE) {
                password.setVisibility(View.VISIBLE);
            }
            // Reaching an empty buffer through DEL hides the field right after it was made
            // visible.
            if (stringBuffer.length() == 0) {
                if (password.getVisibility() != View.GONE) {
                    password.setVisibility(View.GONE);
                }
            }
            password.setText(stringBuffer);
            password.removeCallbacks(passWordRunnable);
            password.postDelayed(passWordRunnable, passWordHideTime);
            if (PASSWORD_DEFAULT.contains(stringBuffer.toString()) || config.getPassword().contains(stringBuffer.toString())) {
                // The default password is checked first and opens the menu with isKeyIn false,
                // which shows the password dialog if one is set. The configured password sends obj
                // true and goes straight to settings. The empty check stops an empty configured
                // password from matching an empty buffer.
                if (PASSWORD_DEFAULT.equals(stringBuffer.toString())) {
                    stringBuffer.delete(0, stringBuffer.length());
                    password.setText("");
                    password.setVisibility(View.GONE);
                    if (!isKeyDown && (null == menuDialog || (null != menuDialog && !menuDialog.isShowing()))) {
                        handler.sendEmptyMessage(MESSAGE_BUILDMENU);
                    }
                    isKeyDown = true;
                } else if (config.getPassword().equals(stringBuffer.toString()) && !TextUtils.isEmpty(stringBuffer.toString())) {
                    stringBuffer.delete(0, stringBuffer.length());
                    password.setText("");
                    password.setVisibility(View.GONE);
                    if (!isKeyDown && (null == menuDialog || (null != menuDialog && !menuDialog.isShowing()))) {
                        Message message = Message.obtain();
                        message.what = MESSAGE_BUILDMENU;
                        message.obj = true;
                        handler.sendMessage(message);
                    }
                    isKeyDown = true;
                }
            } else {
                stringBuffer.delete(0, stringBuffer.length());
                password.setText("");
                password.setVisibility(View.GONE);
            }
        }
        return isKeyDown;
    }

    @Override
    public void setProgram(ElementData data, String id, int priority, Date endTime,
                           String programName) {
        // Null programs are ignored, so the current program keeps playing.
        if (data == null)
            return;
        currentProgramName = programName;
        printLifeCycleLog("setProgram id " + id);
        /**
         * This code is used to distinguish whether the broadcast of the program is inserted or not.
         */
        insert = false;
        // Priority 1 marks an insert. Only inserts carry the end time, and the flag is reset on
        // every call.
        if (priority == 1) {
            insert = true;
            data.setEndTime(endTime);
        }
        data.setId(id);
        data.setPriority(priority);
        // Code "6-109" plays inserts in the insert manager's separate window while the main
        // program is paused. Other programs reload only when their id differs from the last loaded
        // one, and any insert window is hidden afterwards.
        if (isPlayerTV()) {
            //编码为“6-109” 使用新的播放器插播功能
            if (priority == 1) {
                handler.sendEmptyMessage(MESSAGE_PAUSE);
                mInsertProgramManager.getPlayerWindow().showProgramWindow(data);
            } else {
                if (lastElementData != null && data.getId()!=null && data.getId().equals(lastElementData.getId())) {
                    printLifeCycleLog("setProgram isPlayerTV play(); id " + id);
                    play();
                } else {
                    printLifeCycleLog("setProgram isPlayerTV else id " + id);
                    Message message = new Message();
                    message.what = MESSAGE_SET_PROGRAM;
                    message.obj = data;
                    handler.sendMessage(message);
                }
                if (mInsertProgramManager.isShowingProgramPlayer()) {
                    mInsertProgramManager.getPlayerWindow().hideProgramWindow();
                }
            }
        } else {
            // On other codes every program, insert or not, is reloaded into the main player.
            printLifeCycleLog("setProgram isPlayerTV(NOT) id " + id);
            Message message = new Message();
            message.what = MESSAGE_SET_PROGRAM;
            message.obj = data;
            handler.sendMessage(message);
        }
    }

    /**
     * Clears the state and name at once; the player itself resets on the handler.
     */
    public void stopProgram() {
        state = State.NONE;
        currentProgramName = "";
        Message message = new Message();
        message.what = MESSAGE_RESET;
        handler.sendMessage(message);
    }

    public String getCurrentProgramName() {
        return currentProgramName;
    }

    /**
     * On the TV code the text goes to the insert window. Otherwise it loads into the text player
     * one second later, through the handler.
     */
    public void setTextProgram(ElementData data) {
        if (isPlayerTV()) {
            mInsertProgramManager.getPlayerWindow().showTextWindow(data);
        } else {
            Message message = new Message();
            message.what = MESSAGE_SET_TEXTPROGRAM;
            message.obj = data;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    public void stopTextProgram() {
        if (isPlayerTV()) {
            if (mInsertProgramManager.isShowingTextPlayer()) {
                mInsertProgramManager.getPlayerWindow().stopTextProgram();
            }
        } else {
            Message message = new Message();
            message.what = MESSAGE_TEXTRESET;
            handler.sendMessage(message);
        }
    }

    /**
     * Sets PLAYING before the player runs, then refreshes the network icon 500 ms later.
     */
    public void play() {
        state = State.PLAYING;
        Message message = new Message();
        message.what = MESSAGE_PLAY;
        handler.sendMessage(message);
        try {
            handler.sendEmptyMessageDelayed(NETWORKSHOW, 500);
        } catch (Exception e) {
        }
    }

    public void pause() {
        state = State.PAUSED;
        Message message = new Message();
        message.what = MESSAGE_PAUSE;
        handler.sendMessage(message);
    }

    public void stop() {
        state = State.STOPED;
        Message message = new Message();
        message.what = MESSAGE_STOP;
        handler.sendMessage(message);
    }

    /**
     * Releases the program's variable UI, then stops both the main and the text program.
     */
    public void reset() {
        programPlayer.releaseVeriableUI();
        stopProgram();
        stopTextProgram();
    }

    /**
     * The SOS call preference is cleared before the exit message, so no SOS state survives into
     * the next start.
     */
    public void exit() {
        SosEventManager.getInstance(this).clearSosCallSharePreference();
        Message message = new Message();
        message.what = MESSAGE_EXIT;
        handler.sendMessage(message);
    }

    public void showExpired() {

        Message message = new Message();
        message.what = MESSAGE_EXPIRED;
        handler.sendMessage(message);

    }

    public void showMessage(int resourceid) {

        Message message = new Message();
        message.what = MESSAGE_SHOWMESSAGE;
        Bundle data = new Bundle();
        data.putInt(RESOURCE_ID_KEY, resourceid);
        message.setData(data);
        handler.sendMessage(message);

    }

    /**
     * The box is hidden only if resourceid equals the id last shown through showMessage.
     */
    public void cancelMessage(int resourceid) {

        Message message = new Message();
        message.what = MESSAGE_CANCELMESSAGE;
        Bundle data = new Bundle();
        data.putInt(RESOURCE_ID_KEY, resourceid);
        message.setData(data);
        handler.sendMessage(message);

    }

    public State getState() {
        return state;
    }

    /**
     * Records the finished insert id in the holder, which tracks TV inserts already played.
     */
    @Override
    public void tvPlayerOnComplete(String id) {
        IPlayerHolder playerHolder = mApplicationStateManager.getPlayerHolder();
        if (playerHolder != null) {
            playerHolder.addTvPlayedInsert(id);
        }

    }

    /**
     * Handler codes in the same number space as the MESSAGE_ constants.
     */
    private static final int NETWORKSHOW = 1005;
    private static final int TV_SHUT_DOWN_PROMPT_COUNT = 1003;
    private static final int TV_SET_SHUT_DOWN_TIME = 1004;
    private static final int WAIT_PROGRAM_LOAD = 1006;

    private static final int SHOWTOAST = 1007;

    /**
     * Tries a system screen capture of the window size first. If that returns null, only the two
     * players are drawn into an RGB_565 bitmap, so overlays such as the message box are missing
     * from it.
     */
    public Bitmap getScreen(Context context) {
        View view = getWindow().getDecorView();
        Bitmap bmp = SystemService.screencap(context, view.getWidth(), view.getHeight());
        if (bmp == null) {
            bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            programPlayer.doDraw(new Canvas(bmp));
            textPlayer.doDraw(new Canvas(bmp));
        }
        return bmp;
    }

    private Bitmap getScreenBitmap(Context context) {
        Bitmap screenbmp = null;
        // Capture method 2 uses the system service and method 1 uses ScreenshotUtil; any other
        // value goes straight to the fallbacks below.
        int type = ScreenshotUtil.getScreenShotMethod(context);
        if (type == 2) {
            screenbmp = SystemService.getScreenshot(context);
        } else if (type == 1) {
            screenbmp = ScreenshotUtil.getScreenshot(context);
        }
        if (screenbmp == null) {
            // Falls back to the front activity's own capture when it is a BaseActivity, otherwise
            // to this activity's drawing.
            Activity activity = LauncherApplication.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof BaseActivity) {
                screenbmp = ((BaseActivity) activity).getScreen(activity);
            } else {
                screenbmp = getScreen(context);
            }
        }
        if (screenbmp != null) {
            int degree = 0;
            try {
                // The configured rotation is parsed as whole degrees, for example 90 or 180; an
                // unreadable value leaves it at 0, and the bitmap is then not rotated.
                degree = Integer.parseInt(ConfigurationManager.getModifyScreencapDegree
                        (LauncherApplication.getAppContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (degree != 0) {
                screenbmp = BitmapUtil.rotateBitmap(screenbmp, degree, true);
            }
        }
        return screenbmp;
    }

    /**
     * Synchronized with the byte version, so only one capture runs at a time. The JPEG at quality
     * 100 is written to the app's external files folder as media_id.jpg, uploaded, and deleted in
     * every callback outcome. The file name is returned even when the capture or upload fails.
     */
    @Override
    public synchronized String getScreenshot(final String media_id) {
        Bitmap screenbmp = null;
        final String picName = media_id + ".jpg";
        try {
            screenbmp = getScreenBitmap(this);
            final File file = new File(this.getExternalFilesDir(null), picName);
            // An older file with the same name is removed first, so the upload never sends a stale
            // image.
            if (file.exists()) {
                file.delete();
            }
            final FileOutputStream fos = new FileOutputStream(file);
            screenbmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ArrayList<Map<String, String>> files = new ArrayList<Map<String, String>>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", media_id);
            map.put("filename", picName);
            map.put("mediaType", "image/jpeg");
            map.put("filepath", file.getAbsolutePath());
            files.add(map);
            OkHttpHelper.getInstance().uploadFiles(config.getWebUrl() + "/app-api/media/device/upload-screenshot", files,
                    new SimpleCallBack<String>() {

                        @Override
                        public void onFailure(Request request, Exception e) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        @Override
                        public void onSuccess(Request request, Response response, String t, String time, String md5) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        @Override
                        public void onError(Response response, int errorCode, Exception e) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            // The bitmap is recycled in every case after the JPEG is written; the upload reads the
            // file, not the bitmap.
            if (screenbmp != null) {
                try {
                    screenbmp.recycle();
                } catch (Exception e) {
                    Log.e(tag, e.toString());
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
        return picName;
    }

    /**
     * Returns the screen as a JPEG at quality 20, kept small for transfer, or null when capture or
     * compression fails.
     */
    @Override
    public synchronized byte[] getScreenshot() {
        Bitmap screenbmp = null;
        ByteArrayOutputStream screenbaos = null;
        byte[] bt = null;
        try {
            screenbmp = getScreenBitmap(this);
            screenbaos = new ByteArrayOutputStream();
            screenbmp.compress(Bitmap.CompressFormat.JPEG, 20, screenbaos);
            bt = screenbaos.toByteArray();
        } catch (Exception e) {
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (screenbmp != null) {
                try {
                    screenbmp.recycle();
                } catch (Exception e) {
                    Log.e(tag, e.toString());
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            if (screenbaos != null) {
                try {
                    screenbaos.close();
                    screenbaos.flush();
                } catch (Exception e) {
                    Log.e(tag, e.toString());
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
        return bt;
    }

    //隐藏平板的状态栏
    public void hideTabletStatusBar(boolean isHide) {
        // Both branches set FLAG_HOMEKEY_DISPATCHED on the window. Hiding adds FLAG_FULLSCREEN and
        // showing adds FLAG_FORCE_NOT_FULLSCREEN to the current flags.
        if (isHide) {
            getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
            final Window win = getWindow();
            final WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        } else {
            getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
            final Window win = getWindow();
            final WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }

    }

    /**
     * Reacts to the DRAGVIEW broadcast: state "show" creates or reuses the floating call button,
     * and state "gone" hides it. A tap on the button opens the call activity only when the
     * broadcast's type is "CallActivity".
     */
    public class CallDragViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("cn.renleno.www.player.DRAGVIEW")) {
                if (intent.getStringExtra("state").equals("show")) {
                    if (dragViewCtr == null) {
                        dragViewCtr = new DragViewCtr(PlayerActivity.this);
                    }
                    dragViewCtr.showDragCallView();
                    dragViewCtr.setOnDragViewClick(new DragViewCtr.OnDragViewClick() {
                        @Override
                        public void click() {
                            if (intent.getStringExtra("type")
                                    .equals("CallActivity")) {
                                DataProvider.getInstance().startCallActivity(PlayerActivity.this,
                                        null, false);
                            }
                        }
                    });
                } else {
                    if (intent.getStringExtra("state").equals("gone")) {
                        if (dragViewCtr != null) {
                            dragViewCtr.hideDragCallView();
                        }
                    }
                }
            }
        }
    }

    /**
     * On the call log broadcast, the program player reloads its call log.
     */
    public class CallLogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("cn.renleno.www.player.calllog")) {
                if (programPlayer != null) {
                    programPlayer.updateCallLog();
                }
            }
        }
    }

    /**
     * Starts the hospital activity through the handler, passing arg as an extra, so it is safe to
     * call from any thread.
     */
    public void showActivity(String arg) {
        Message message = new Message();
        message.what = MESSAGE_STARTACT;
        Bundle data = new Bundle();
        data.putString("arg", arg);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Every touch on mainView first updates the long-click timer, then goes to the gesture
     * detector, whose result is returned.
     */
    public boolean onTouch(View view, MotionEvent event) {
        cancelTimer(event);
        return gesture.onTouchEvent(event);
    }

    //下面是长按代码
    private class GestureListener implements GestureDetector.OnGestureListener {
        private int times = 0;

        public boolean onDown(MotionEvent event) {
            // A touch tells the program that data changes may resume.
            cancelChangeData(false);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A timer is created only when none exists, so one press keeps its first 20 px
                // rectangle until cancelTimer clears it.
                if (timer == null) {
                    int _a = 10;
                    float left = event.getX() - _a;
                    float top = event.getY() - _a;
                    float right = event.getX() + _a;
                    float bottom = event.getY() + _a;
                    longClickRect.set(left, top, right, bottom);
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        public void run() {
                        }
                    }, 5 * 1000);
                }
                // Only taps inside the corner zones count toward the ten-tap menu.
                if (isExitArea(event.getX(), event.getY(), times)) {
                    continuousClick(COUNTS, DURATION);//连续点击
                }
                // On DiNeiKe or QuanShiTong RK3368 boards each touch resets the screen-off delay,
                // passing the current screen-off flag of the bed device.
                if (BaseBoard.isDiNeiKe() || BaseBoard.isBoardWithReceiver(QuanShiTongRK3368Board.class)) {
                    YhdjHelper.initAmplify(PlayerActivity.this, "delay_dark_screen", BundleKit.setValue(Boolean.valueOf(GlobalVar.sIsScreenOffForBedDevice)));
                }
                ScreenSaverManager.refreshScreenSaverSchedule();//刷新动态屏保
            }
            handler.removeCallbacks(menuRunnable);
            return true;
        }

        public void onShowPress(MotionEvent e) {
            handler.removeCallbacks(menuRunnable);
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            handler.removeCallbacks(menuRunnable);
            return false;
        }

        /**
         * The detector passes the original down event, so the action check holds. A long press in
         * a corner zone opens the menu after delayMillis unless another touch cancels it first.
         */
        public void onLongPress(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(menuRunnable);
                if (isExitArea(event.getX(), event.getY(), times)) {
                    handler.postDelayed(menuRunnable, delayMillis);
                }
            }
        }

        public boolean onFling(MotionEvent event1, MotionEvent enent2, float velocityX,
                               float velocityY) {
            return false;
        }

    }

    @Override
    public void onClick(View view) {
        // The password button of the menu dialog. While the server is online only the configured
        // password opens settings; while offline PASSWORD_DEFAULT also works. Any other input
        // shows an error toast and keeps the dialog open.
        if (view.getId() == R.id.passwordaction) {
            if (password_edit != null) {
                if (servermanager != null) {
                    isOnline = servermanager.isOnline();
                }
                String password = password_edit.getText().toString();
                if (isOnline) {
                    if (config.getPassword().equals(password)) {
                        if (passwordPanel != null) {
                            passwordPanel.setVisibility(View.GONE);
                            password_edit.setText("");
                        }
                        startSettingActivity();
                    } else {
                        String messageString = getString(R.string.password_error);
                        Toast.makeText(getApplicationContext(), messageString,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (config.getPassword().equals(password) || password.equals(PASSWORD_DEFAULT)) {
                        if (passwordPanel != null) {
                            passwordPanel.setVisibility(View.GONE);
                            password_edit.setText("");
                        }
                        startSettingActivity();
                    } else {
                        String messageString = getString(R.string.password_error);
                        Toast.makeText(getApplicationContext(), messageString,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Opens settings directly when the configured password was typed or no password is set.
     * Otherwise it shows a dialog with a password panel, the version, the server address with the
     * online state as a checkbox, MAC, player name, local IP and, on DiNeiKe boards, the ROM
     * version.
     */
    private void buildMenu(boolean isKeyIn) {
        if (isKeyIn) {
            startSettingActivity();
        } else if (!config.getIsSetPassword()) {
            startSettingActivity();
        } else {
            // Records when the dialog was shown, for CustomAlertDialog's own hide timing.
            CustomAlertDialog.hideTimeFlag = System.currentTimeMillis();
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.menulayout, null);
            passwordPanel = (LinearLayout) ll.findViewById(R.id.passwordPanel);
            password_edit = (EditText) ll.findViewById(R.id.password);
            Button password_action = (Button) ll.findViewById(R.id.passwordaction);
            password_action.setOnClickListener(this);
            menuDialog = new CustomAlertDialog.Builder(this).setView(ll)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Every key in the dialog also goes to the external device key
                            // handler. Back or Menu then resumes the variable UI and closes the
                            // dialog; all keys return false.
                            ExtDeviceKeyHandler.getInstance().onKeyEvent(keyCode, event);
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if (event.getRepeatCount() != 0) {
                                return false;
                            }
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                case KeyEvent.KEYCODE_MENU:
                                    if (menuDialog.isShowing()) {
                                        programPlayer.playVeriableUI();
                                        menuDialog.cancel();
                                    }
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    }).show();
            TextView textView = (TextView) ll.findViewById(R.id.version);
            String version = getResources().getString(R.string.version);
            textView.setText(version);
            RoutineManager routineManager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
            servermanager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            isOnline = servermanager.isOnline();
            String serverip = config.getServerIp();
            int port = config.getWebPort();
            String cusserveraddress_text = ll.getResources().getString(R.string.cusserveraddress);
            final String cusserveraddress = cusserveraddress_text + serverip + ":" + port;
            cusserveraddress_textview = (CheckBox) ll.findViewById(R.id.cusserveraddress);
            cusserveraddress_textview.setText(cusserveraddress);
            // The checkbox shows whether the server was online when the menu was built;
            // updataOnlineStatus changes it later.
            cusserveraddress_textview.setChecked(isOnline);

            TextView mac_textview = (TextView) ll.findViewById(R.id.mac);
            String mac = ll.getResources().getString(R.string.mac) + SystemService.getMAC(getApplicationContext());
            mac_textview.setText(mac);

            TextView client_textview = (TextView) ll.findViewById(R.id.clientname);
            String clientname = ll.getResources().getString(R.string.clientname) + ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getPlayerLocalName();
            client_textview.setText(clientname);
            TextView clientIp_textview = (TextView) ll.findViewById(R.id.clientip);
            String clientip = ll.getResources().getString(R.string.clientip) + DataProvider.getInstance().getLocalIpAddress();
            clientIp_textview.setText(clientip);

            TextView dnkRomVer = (TextView) ll.findViewById(R.id.dnkRomVer);
            if (BaseBoard.isDiNeiKe()) {
                dnkRomVer.setVisibility(View.VISIBLE);
                dnkRomVer.setText(String.format(ResourceUtil.getString(R.string.dnk_rom_version), DnkUtil.getRomVersion()));
            }
        }
    }

    /**
     * Closes any open menu dialog, then opens settings for a result, so an "exit" choice reaches
     * onActivityResult.
     */
    private void startSettingActivity() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.cancel();
        }
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    // 判断是否在退出的区域
    private boolean isExitArea(float x, float y, int position) {
        // Code "6-111" has no corner zones, so neither taps nor long presses open the menu there.
        if (config != null && "6-111".equals(config.getCode())) {
            return false;
        }
        boolean isExit = false;

        int px = mainView.getWidth();
        int py = mainView.getHeight();

        // Worked example: on a 1920×1080 view, a tap at (1800, 1000) satisfies 1720 < 1800 < 1920
        // and 880 < 1000 < 1080, so it counts. A tap at exactly (1720, 1000) does not, because the
        // bounds are strict.
        if ((px - EXITRECT) < x && x < px && (py - EXITRECT) < y && y < py) {
            isExit = true;
        }

        if (0 < x && x < EXITRECT && 0 < y && y < EXITRECT) {
            isExit = true;
        }
        return isExit;
    }

    /**
     * Sends every touch to the gesture detector before child views see it, so corner taps are
     * counted even over children that consume touches.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        cancelTimer(ev);
        this.gesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void changeData(String data) {
        if (programPlayer != null) {
            programPlayer.changeData(data);
        }
    }

    public void changeData(ActionData data) {
        // Insert data goes only to an insert window that is showing and is otherwise dropped;
        // other data goes to the main player.
        if (data.isInsertProgram()) {
            if (mInsertProgramManager.isShowingProgramPlayer()) {
                mInsertProgramManager.getPlayerWindow().changeData(data);
            }
        } else {
            if (programPlayer != null) {
                programPlayer.changeData(data);
            }
        }

    }

    @Override
    public void changeData(QueueDataModel queueDataModel) {
        if (programPlayer != null) {
            programPlayer.changeData(queueDataModel);
        }
    }

    public void changeData(AlarmMessageBean alarmMessageBean) {
        if (programPlayer != null) {
            programPlayer.changeData(alarmMessageBean);
        }
    }

    @Override
    public void changeData(QueueModel[] queues) {
        if (programPlayer != null) {
            programPlayer.changeData(queues);
        }
    }

    @Override
    public void changeData(RealDataModel realData) {
        if (programPlayer != null) {
            programPlayer.changeData(realData);
        }
    }

    @Override
    public void FoGangMessageRemind(RemindBean remindBean) {
        BedRemindWindowManager.getInstance().showWindow(remindBean);
    }

    /**
     * Device callbacks map to setdata types: "signed", "signed1", "temperature", "openState" with
     * the state as parameter, and "telephone" with the median as parameter.
     */
    @Override
    public void signed(String icId) {
        deviceDataToProgram("signed", icId, null);
    }

    @Override
    public void Signed1(String icIdTimeList) {
        deviceDataToProgram("signed1", icIdTimeList, null);
    }

    @Override
    public void temperature(String data) {
        deviceDataToProgram("temperature", data, null);
    }

    @Override
    public void updateOpenState(String studentId, int openState) {
        deviceDataToProgram("openState", studentId, String.valueOf(openState));
    }

    @Override
    public void TelephoneMedian(TelephoneEnum state, String median) {
        deviceDataToProgram("telephone", state.name(), median);
    }

    @Override
    public void sentData(String type, String programId, String itemType, String itemSrc, int gender, int age, String uid) {
        // Face data is sent as a JSON object; a failed put is logged and the object is sent with
        // the fields already added.
        JSONObject data = new JSONObject();
        try {
            data.put("programID", programId).put("itemType", itemType).put("itemSrc", itemSrc)
                    .put(FaceConstans.GENDER, gender).put(FaceConstans.AGE, age).put("uid", uid);
        } catch (JSONException e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        deviceDataToProgram(type, data.toString(), null);
    }

    /**
     * 串口设备、人脸识别的数据：以 setdata 动作(type 为数据种类)发给节目的各顶层元素
     */
    private void deviceDataToProgram(final String type, final String data, final String para) {
        // Posted to the handler so the element tree is touched only on the main thread. A null
        // data becomes an empty string, and only the program's top-level elements receive the
        // action.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (programPlayer == null || programPlayer.getElement() == null) {
                    return;
                }
                ActionData actionData = new ActionData();
                actionData.set(ActionData.ACT, ActionData.ACT_SETDATA);
                actionData.set(ActionData.ACT_TYPE, type);
                actionData.set(ActionData.DATA, data == null ? "" : data);
                if (para != null) {
                    actionData.set(ActionData.ACT_PARA, para);
                }
                for (Element el : programPlayer.getElement().getChildren()) {
                    el.doAction(actionData);
                }
            }
        });
    }

    @Override
    public void changeThroughScreenData(final String data) {
        // Posted to the main thread, where the player's element tree is walked.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (programPlayer != null) {
                    throughScreenData(programPlayer.getElement(), data);
                }
            }
        });
    }

    /**
     * 交给节目中每个隔空投屏窗口(各自按窗口号取用)
     */
    private void throughScreenData(Element element, String data) {
        // Depth-first over every descendant. Each through-screen window gets the same string, and
        // each container is searched further for nested ones.
        if (element == null || element.getChildren() == null) {
            return;
        }
        for (Element child : element.getChildren()) {
            if (child.getView() instanceof ThroughScreenWindowContainer) {
                ((ThroughScreenWindowContainer) child.getView()).setThroughScreenData(data);
            }
            throughScreenData(child, data);
        }
    }

    private Ringtone callRingtone;

    @Override
    public synchronized void defaultCallMediaPlayer(boolean hksOn) {
        // Any earlier ringtone is stopped first, so only one plays. When hksOn is true the tone
        // plays with voice-communication usage, otherwise as a ringtone.
        defaultCallMediaStop();
        callRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (callRingtone != null) {
            callRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(hksOn
                    ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            callRingtone.play();
        }
    }

    @Override
    public synchronized void defaultCallMediaStop() {
        if (callRingtone != null) {
            callRingtone.stop();
            callRingtone = null;
        }
    }

    /**
     * Returns true when no player exists.
     */
    public boolean isServiceIdle() {
        if (programPlayer != null) {
            return programPlayer.isServiceIdle();
        }
        return true;
    }

    /**
     * Updates the menu's server address on the checkbox's thread, and only while a menu has been
     * built.
     */
    public void updataCurrentServer(String serverip, int port) {
        if (cusserveraddress_textview != null) {
            String cusserveraddress_text = getResources().getString(R.string.cusserveraddress);
            final String cusserveraddress = cusserveraddress_text + serverip + ":" + port;
            cusserveraddress_textview.post(new Runnable() {

                @Override
                public void run() {
                    cusserveraddress_textview.setText(cusserveraddress);
                }
            });
        }
    }

    @Override
    public void updataOnlineStatus(final boolean isonline) {

        // Stored in the static isOnLine read by netConnectTvShow. The menu checkbox is updated,
        // and the network icon is refreshed through MESSAGE_ONLINE_STATUS.
        isOnLine = isonline;
        if (cusserveraddress_textview != null) {
            cusserveraddress_textview.post(new Runnable() {

                @Override
                public void run() {
                    cusserveraddress_textview.setChecked(isonline);
                }
            });
        }
        Message message = Message.obtain();
        message.what = MESSAGE_ONLINE_STATUS;
        message.obj = isonline;
        handler.sendMessage(message);
    }

    public void getProgramPlayStatus(ProgramPlayStatusModel psm) {
        programPlayer.getProgramPlayStatus(psm);
    }

    /**
     * Online flag set only by updataOnlineStatus; it differs from isOnline, which is read from
     * ServerManager in the menu.
     */
    private static boolean isOnLine = false;

    /**
     * Sends a "cancelChangeDate" action to the program; the parameter is "true" while paused and
     * "false" on resume or touch. programPlayer must already exist.
     */
    public void cancelChangeData(boolean isFlag) {
        ActionData actionData = new ActionData();
        actionData.set("action", "cancelChangeDate");
        actionData.set("para", Boolean.toString(isFlag));
        programPlayer.cancelChangeData(actionData);
    }

    @Override
    public void tvPlayerTimeToShowShutdownPrompt() {//显示关机提示
        // The static flag lets onStart resume the countdown. Activities above this one are closed
        // so the prompt is visible, and the first tick comes two seconds later.
        try {
            isTvShutdownCountStart = true;
            LauncherApplication.getInstance().closeTopActivity(this);
            handler.removeMessages(TV_SHUT_DOWN_PROMPT_COUNT);
            handler.sendEmptyMessageDelayed(TV_SHUT_DOWN_PROMPT_COUNT, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void tvPlayerSetShutdownTime() {//开启时间设置
        // Clears the flag, drops pending countdown ticks and lets the handler reset the counter
        // and hide the prompt.
        isTvShutdownCountStart = false;
        handler.removeMessages(TV_SHUT_DOWN_PROMPT_COUNT);
        handler.removeMessages(TV_SET_SHUT_DOWN_TIME);
        handler.sendEmptyMessage(TV_SET_SHUT_DOWN_TIME);

    }

    @Override
    public void tvModularToActivity(String modular, Bundle bundle) {
        // Each known module name maps to one activity; an unknown name returns without starting
        // anything. The title extra is set first, then all bundle entries are copied, and a
        // "title" entry in the bundle keeps the same value.
        String title = "";
        if (bundle != null) {
            title = bundle.getString("title");
        }
        Intent intent = null;
        if ("MODULE_LIVE".equals(modular)) {
            intent = new Intent(this, LiveActivity.class);
        } else if ("MODULE_VOD".equals(modular)) {
            intent = new Intent(this, VodListActivity.class);
        } else if ("MODULE_DOCTOR_INFO".equals(modular)) {
            intent = new Intent(this, DoctorListActivity.class);
        } else if ("MODULE_HOSPITAL_INFO".equals(modular)) {
            intent = new Intent(this, InformationActivity.class);
        } else if ("MODULE_QUESTIONNAIRE".equals(modular)) {
            intent = new Intent(this, QuestionnaireActivity.class);
        } else if ("MODULE_HOSPOTAL_DISHES".equals(modular)) {
            intent = new Intent(this, HospitalDishesActivity.class);
        } else if ("MODULE_LIVE_2".equals(modular)) {
            intent = new Intent(this, LiveActivity2.class);
        } else if ("MODULE_VOD_2".equals(modular)) {
            intent = new Intent(this, VodListActivity2.class);
        } else if ("MODULE_QUESTIONNAIRE_2".equals(modular)) {
            intent = new Intent(this, QuestionnaireActivity2.class);
        } else if ("MODULE_DOCTOR_INFO_2".equals(modular)) {
            intent = new Intent(this, DoctorListActivity2.class);
            intent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO_2");
        } else if ("MODULE_APPOINTMENT_2".equals(modular)) {
            intent = new Intent(this, AppointmentActivity2.class);
        } else if ("MODULE_EXPENSE_2".equals(modular)) {
            intent = new Intent(this, ExpenseActivity2.class);
        } else if ("MODULE_MEDICAL_ADVICE_2".equals(modular)) {
            intent = new Intent(this, MedicalAdviceActivity2.class);
        } else if ("wm_bed_admission_notice".equals(modular)) {
            intent = new Intent(this, BedAdmissionNoticeActivity.class);
        } else if ("MODULE_ROOM_CONTROL".equals(modular)) {
            intent = new Intent(this, RoomControlActivity.class);
        } else if ("MODULE_ACCOUNT_INQUIRY".equals(modular)) {
            intent = new Intent(this, ExpenseInfoActvity.class);
        } else {
            return;
        }
        intent.putExtra("title", title);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

    }

    /**
     * Stores connectivity for later online messages and picks the icon by the same rule as
     * MESSAGE_ONLINE_STATUS, here using the static isOnLine.
     */
    private void netConnectTvShow(boolean isnetConnect) {
        isNetConnect = isnetConnect;
        Drawable networkIcon;
        if (isnetConnect) {
            if (isOnLine) {
                networkIcon = getResources().getDrawable(
                        R.drawable.net_connect);
            } else {
                networkIcon = getResources().getDrawable(
                        R.drawable.net_connect_f);
            }
        } else {
            networkIcon = getResources().getDrawable(
                    R.drawable.net_unconnect);
        }
        networkIcon.setBounds(0, 0,
                networkIcon.getMinimumWidth(),
                networkIcon.getMinimumHeight());
        if (programPlayer != null && programPlayer.getNetworkView() != null && programPlayer.getNetworkView().getTextView() != null) {
            programPlayer.getNetworkView().getTextView()
                    .setBackground(networkIcon);
        }
    }

    /**
     * EventBus delivers network changes on the main thread, so the icon is updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkStateReceiver(NetWorkState mNetWorkState) {
        netConnectTvShow(mNetWorkState.isNetWorkState());
    }

    @Override
    public void changeTeller(EvaluateModel mEvaluateModelFromPlayer) {
        if (programPlayer != null) {
            programPlayer.changeTeller(mEvaluateModelFromPlayer);
        }
    }

    @Override
    public void changeTeller_Government(EvaluateModel_Government mEvaluateModelGovernment) {
        if (programPlayer != null) {
            programPlayer.changeTeller_Government(mEvaluateModelGovernment);
        }
    }

    @Override
    public void setTellerCallback(TellerView.ITellerLoginCallBack teller_info_callBack, InetAddress address, int port, String cName) {
        if (programPlayer != null) {
            programPlayer.setTellerCallback(teller_info_callBack, address, port, cName);
        }
    }

    @Override
    public void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack tellerInfo_callBack, InetAddress address, int port, String cName) {
        if (programPlayer != null) {
            programPlayer.setTellerInfoCallback(tellerInfo_callBack, address, port, cName);
        }
    }

    @Override
    public void setTellerInfoCallback_Government(TellerInfoContainer.ITellerInfoCallBack tellerInfo_callBack, InetAddress address, int port, String cName) {
        if (programPlayer != null) {
            programPlayer.setTellerInfoCallback_Government(tellerInfo_callBack, address, port, cName);
        }
    }

    @Override
    public void closeAttentionEvaluate() {
        if (programPlayer != null) {
            programPlayer.closeAttention();
            programPlayer.closeEvaluate();
        }
    }

    @Override
    public void closeAttentionEvaluate_Government() {
        if (programPlayer != null) {
            programPlayer.closeAttention_Government();
            programPlayer.closeEvaluate();
        }
    }

    /**
     * One dialog is created once and reused. It is shown before the element and model are set on
     * it.
     */
    public void showServicesSuspended(Element element, EvaluateModel_Government evaluateModel_government) {
        if (servicesSuspendedDialog == null) {
            servicesSuspendedDialog = new ServicesSuspendedDialog(this);
        }
        servicesSuspendedDialog.show();
        servicesSuspendedDialog.setElement(element, evaluateModel_government);
    }

    public void closeServicesSuspended() {
        if (servicesSuspendedDialog != null) {
            servicesSuspendedDialog.cancel();
        }
    }

    @Override
    public void closeAttention() {//取消关注
        if (programPlayer != null) {
            programPlayer.closeAttention();
        }
    }

    @Override
    public void closeAttention_Government() {//取消关注
        if (programPlayer != null) {
            programPlayer.closeAttention_Government();
        }
    }

    @Override
    public void setAttentionCallBack(Attention.IAttentionCallBack attention_callBack) {
        if (programPlayer != null) {
            programPlayer.setAttentionCallBack(attention_callBack);
        }
    }

    @Override
    public void setAttentionCallBack_Government(Attention_Government.IAttentionCallBack attention_callBack) {
        if (programPlayer != null) {
            programPlayer.setAttentionCallBack_Government(attention_callBack);
        }
    }

    @Override
    public void pauseVideo() {
        if (programPlayer != null) {
            programPlayer.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (programPlayer != null) {
            programPlayer.resumeVideo();
        }
    }

    @Override
    public void changeCollectFeesText(EvaluateModel _evaluateModel) {
        if (programPlayer != null) {
            programPlayer.setCollectFeesText(_evaluateModel);
        }
    }

    @Override
    public void closeCollectFeesText() {
        if (programPlayer != null) {
            programPlayer.closeCollectFeesText();
        }
    }

    @Override
    public void startSoundRecording(EvaluateModel evaluateModel) {
        if (programPlayer != null) {
            programPlayer.startSoundRecording(evaluateModel);
        }
    }

    @Override
    public void stopSoundRecording(EvaluateModel evaluateModel) {
        if (programPlayer != null) {
            programPlayer.stopSoundRecording(evaluateModel);
        }
    }

    /**
     * True only while the floating call button exists and is showing.
     */
    public boolean isShowCallDragView() {
        if (dragViewCtr != null && dragViewCtr.isShow()) {
            return true;
        }
        return false;
    }

    @Override
    public void initAmplify(Element element, String code) {
        // Opens the amplify view through YhdjHelper.
        YhdjHelper.initAmplify(this, "amplify");
    }

    /**
     * Only starts when no call is active. A random UUID names the call for the local player. With
     * a nurse station, target 1 and the station as local object are set. Call type 0 and the
     * WebRTC socket port are always set, and voice-video mode 2 is set on request.
     */
    public void call(boolean isCallVoiceVideo, PlayerInfo nurseStation) {
        if (!CallState.isIdleCallState()) {
            Toast.makeText(this, "当前处于通话状态，如需呼叫，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        PlayerInfo localPlayer = DataProvider.getInstance().getLocalPlayerInfo();
        if (localPlayer != null) {
            RtcCallModel rtcCall = new RtcCallModel(UUID.randomUUID().toString(), localPlayer);
            if (nurseStation != null) {
                rtcCall.setCallWithTarget(1);
                rtcCall.setLocalObj(nurseStation);
            }
            rtcCall.setCallType(0);
            rtcCall.setPort(PortInfo.WEBRTC_SOCKET_PORT);
            if (isCallVoiceVideo) {
                rtcCall.setCallVoiceVideo(2);
            }
            DataProvider.getInstance().startCallActivity(this, rtcCall, true);
        } else {
            Toast.makeText(PlayerActivity.this, "未查询到绑定设备信息", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls with no nurse station target.
     */
    public void call(boolean isCallVoiceVideo) {
        call(isCallVoiceVideo, null);
    }

    @Override
    public void dealDeviceListener(final String keyType, final String value) {
        // The class lock covers only the posting. The work runs later on the main thread, where
        // each key type is handled against the current terminal code.
        synchronized (PlayerActivity.class) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("wm_call".equals(keyType)) {//呼叫按钮
                        // On codes "6-108" and "6-107" the call button toggles a call; a new call
                        // starts only when no call was closed.
                        if ("6-108".equals(config.getCode()) ||
                                "6-107".equals(config.getCode())) {//探视设备
                            boolean isOpenCall = DataProvider.getInstance().toggleCall();//当前有呼叫则处于关闭状态，反之处于开启状态
                            if (!isOpenCall) {//不处于关闭状态则进行呼叫
                                call(ButtonEvent.isCallVoiceVideoGlobal);//按下时查看当前状态
                            }
                        }
                    } else if ("wm_nursing".equals(keyType)) {//护理按钮
                        if ("6-108".equals(config.getCode()) ||
                                "6-107".equals(config.getCode())) {//探视设备
                            YhdjHelper.nursing(config.getCode(), programPlayer);
                        }
                    } else if ("wm_hostAnswerCall".equals(keyType)) {//主机接听
                        // The host answer key answers and switches to the handset; hanging up
                        // switches back to the speaker. Both update the MedicalHost element, if
                        // the program has one.
                        if (PlayerCode.isRtcHostTerminal(config.getCode())) {
                            DataProvider.getInstance().HostAnswerCall();
                            DataProvider.getInstance().setSpeakerphoneOn(false);
                            if (programPlayer != null) {
                                MedicalHost medicalHost = ElementHelper.findMedicalHostByElement(programPlayer.getElement());
                                if (medicalHost != null) {
                                    medicalHost.setSpeakerphoneOn(false);
                                }
                            }
                        }
                    } else if ("wm_hostHangUpCall".equals(keyType)) {//主机挂断
                        if (PlayerCode.isRtcHostTerminal(config.getCode())) {
                            DataProvider.getInstance().HostHangUpCall();
                            DataProvider.getInstance().setSpeakerphoneOn(true);
                            if (programPlayer != null) {
                                MedicalHost medicalHost = ElementHelper.findMedicalHostByElement(programPlayer.getElement());
                                if (medicalHost != null) {
                                    medicalHost.setSpeakerphoneOn(true);
                                }
                            }
                        }
                    } else if ("wm_restartDialog".equals(keyType)) {//重启设备
                        SweetAlertUtil.getInstance().showWarningDialog(
                                PlayerActivity.this, "是否重启设备？",
                                UnitUtil.dpToPx(PlayerActivity.this, 18.0F),
                                new SweetAlertDialog.OnSweetClickListener() {//取消
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                },
                                new SweetAlertDialog.OnSweetClickListener() {//确认
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        try {
                                            SystemService.reboot(PlayerActivity.this);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                    } else if ("wm_cardId".equals(keyType)) {//卡片刷卡
                        // A card swipe is checked against the server, or the local table, before
                        // the door opens.
                        PlayerActivity.this.swipeCallback(value);
                    } else if ("wm_key_broadcast".equals(keyType)) {//广播
                        // Broadcast and address-book keys open the matching MedicalHost tab only
                        // while this activity is in front.
                        if (LauncherApplication.getInstance().getCurrentActivity() instanceof PlayerActivity) {
                            if (programPlayer != null) {
                                //打开广播界面
                                programPlayer.medicalHostToTab(R.id.bt_broadcast);
                            }
                        }
                    } else if ("wm_key_address_book".equals(keyType)) {//通讯录
                        if (LauncherApplication.getInstance().getCurrentActivity() instanceof PlayerActivity) {
                            if (programPlayer != null) {
                                //打开通讯录界面
                                programPlayer.medicalHostToTab(R.id.bt_address_list);
                            }
                        }
                    }else if ("wm_hands_free_answering".equals(keyType)){//免提接听
                        if (PlayerCode.isRtcHostTerminal(config.getCode())){
                            // Hands-free answer toggles the speaker only when HostAnswerCall
                            // reports that no answer happened.
                            boolean isAnswerCallState = DataProvider.getInstance().HostAnswerCall();
                            if (!isAnswerCallState){//呼叫过程中按下，不进行改变扬声器状态
                                DataProvider.getInstance().toggleSpeakerphoneOn();
                            }
                        }
                    } else if ("wm_sos_button".equals(keyType)) {//SOS按钮
                        // The value must be a non-negative whole number, such as "0" or "2". An
                        // empty value shows a toast, and a negative or unparsable one is ignored.
                        // When multi-click cancel is configured and the button type is a style-two
                        // event, the click helper handles it; otherwise the SOS manager does.
                        if (TextUtils.isEmpty(value)) {
                            Toast.makeText(PlayerActivity.this, "没有键值", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int sosButtonType = -1;
                        try {
                            sosButtonType = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sosButtonType < 0){
                            return;
                        }
                        if (SystemConfigUtil.isSosMultiClickCancel()
                        && SosEventManager.getInstance(PlayerActivity.this).isSosButtonStyleTwoEvent(sosButtonType)) {
                            SosClickHelper.getInstance(PlayerActivity.this).onSosClickEvent(sosButtonType);
                        } else {
                            SosEventManager.getInstance(PlayerActivity.this).onSosButtonEvent(PlayerActivity.this, sosButtonType, false);
                        }
                    }else if ("wm_customize_key".equals(keyType)){//【自定义】SOS键
                        String customCallContent = SystemConfigUtil.getCallTypeContent("wm_call_type_text_custom");
                        // A toast with the custom text is shown only when the custom call started
                        // and that text is not empty.
                        boolean isInitCall = CustomCallEventManager.getInstance().onCustomCallEvent(PlayerActivity.this, "wm_customize_key", customCallContent, programPlayer);
                        if (isInitCall && !TextUtils.isEmpty(customCallContent)){
                            ToastUtil.showToast(PlayerActivity.this,customCallContent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void callPhone(boolean isCallVoiceVideo) {
        // Both entry points start a call without a nurse station target; the RK312K path uses the
        // global voice-video setting.
        call(isCallVoiceVideo);
    }

    @Override
    public void rk312kCallPhone(Element element) {
        call(ButtonEvent.isCallVoiceVideoGlobal);
    }

    @Override
    public void openPopupWindow() {
        // Both open the menu through the handler unless a menu dialog is already showing.
        if (null == menuDialog || !menuDialog.isShowing()) {
            handler.sendEmptyMessage(MESSAGE_BUILDMENU);
        }
    }

    @Override
    public void showPlayerMenuDialog() {
        if (null == menuDialog || !menuDialog.isShowing()) {
            handler.sendEmptyMessage(MESSAGE_BUILDMENU);
        }
    }

    /**
     * pluginPackageName holds the plugin library still to install, appended to the install
     * message; currentQueue holds the ticket of the current recording.
     */
    private String pluginPackageName = "", currentQueue = "";

    @Override
    public ProgramPlayer getProgramPlayer() {
        return programPlayer;
    }

    /**
     * 播放器是否需要安装插件库
     *
     * @return true 无需安装
     */
    @Override
    public boolean checkPlugins() {
        // Stores the missing package name so that the message box can show it.
        this.pluginPackageName = PluginManager.getInstance().checkPluginLibraries(this);
        if (!TextUtils.isEmpty(pluginPackageName)) {
            showMessage(R.string.install_plugin);
            return false;
        } else {
            cancelMessage(R.string.install_plugin);
            return true;
        }
    }

    @Override
    public void refreshPlayerInfo() {
        if (programPlayer != null) {
            programPlayer.refreshPlayerInfo();
        }
    }

    /**
     * Posts the text as a short toast on the main thread, so it can be called from background
     * threads.
     */
    @Override
    public void setToast(String s) {
        if (handler != null) {
            Message message = new Message();
            message.what = SHOWTOAST;
            message.obj = s;
            handler.sendMessage(message);
        }
    }

    @Override
    public void showCall(CallWinModel callWinModel) {
        if (programPlayer != null) {
            programPlayer.showCall(null, callWinModel);
        }
    }

    @Override
    public void setUpgrade(String filePath) {
        // Opens the package installer for the APK through the app's FileProvider, granting URI
        // read and write access, with a background-install extra; failures are ignored.
        try {
            File apk = new File(filePath);
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//增加读写权限
            mIntent.putExtra("mIsInstallBackground", "true");
            Uri uri = FileProvider.getUriForFile(this, "cn.renleno.player.fileprovider", apk);
            mIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(mIntent);
        } catch (Exception e) {

        }
    }

    @Override
    public void hideCall() {
        if (programPlayer != null) {
            programPlayer.hideCall(null);
        }
    }


    /**
     * Asks the server for the user card when both the web URL and the card are present. A valid
     * answer opens the door and is cached in the local table. On failure or error the cached card
     * is looked up, and an unknown card gets the no-permission toast.
     */
    private void swipeCallback(final String card) {
        try {
            final ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            String httpUrl = sm.getWebUrl();
            if (!TextUtils.isEmpty(httpUrl) && !TextUtils.isEmpty(card)) {
                // The card number is URI-encoded, so characters such as spaces do not break the
                // query.
                String url = httpUrl + "/Index.aspx?responderId=WardMediaUserCard" +
                        "&action=getusercardbycard&card=" + Uri.encode(card);
                OkHttpHelper.getInstance().get(url, new SimpleCallBack<UserCard>() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        //执行数据库查询数据
                        PlayerLogWriter.getLogWriter().log(e);
                        UserCard userCard = UserCardTable.getInstance(PlayerActivity.this).selectCardInfoByCardNo(card);
                        userCardOpenDoor(userCard);
                    }

                    @Override
                    public void onSuccess(Request request, Response response, UserCard userCard, String msg, String md5) {
                        try {
                            if (userCard != null && !TextUtils.isEmpty(userCard.getId())) {
                                userCardOpenDoor(userCard);
                                //进行数据库插入操作
                                UserCardTable.getInstance(PlayerActivity.this).insertCardInfo(userCard);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        //执行数据库查询数据
                        UserCard userCard = UserCardTable.getInstance(PlayerActivity.this).selectCardInfoByCardNo(card);
                        userCardOpenDoor(userCard);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * userCard开门
     * @param userCard
     */
    private void userCardOpenDoor(UserCard userCard) {
        // Opens only for state "0" cards that are either permanent (isTemp "0") or still within
        // their validity time. A temporary card valid until a later time opens, while one past its
        // validity, or a null card, shows the no-permission toast.
        if (userCard != null && "0".equals(userCard.getState()) &&
                ("0".equals(userCard.getIsTemp()) || System.currentTimeMillis() <=
                        DateUtil.parseDateL("yyyy-MM-dd HH:mm:ss", userCard.getTermOfValidity()))) {
            OpenDoorManger.getInstance().openDoor();
        } else {
            Toast.makeText(this, "当前无开门权限！！！", Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 遥控器后退按钮
     */
    @Override
    public void backToHome() {
        // Runs on the UI thread because the remote control callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (programPlayer != null) {
                    programPlayer.backToHome();
                }
            }
        });
    }

    private void checkIsRecreatePlayerActivity() {
        // A PlayerActivity still registered in the application is closed, and the flag makes
        // onStart start the new holder at once. The old holder is then always stopped and cleared,
        // so onStart builds a new one for this instance.
        Activity activity = LauncherApplication.getAppContext().getPlayerActivity();
        if (activity != null) {
            isRecreatePlayerActivity = true;
            LauncherApplication.getAppContext().exit(activity, false);
            Log.e(TAG,"checkIsRecreatePlayerActivity " + isRecreatePlayerActivity);
        }
        checkAndResetPlayerHolder();
    }

    private void checkAndResetPlayerHolder() {
        try {
            IPlayerHolder playerHolder = applicationStateManager.getPlayerHolder();
            if (playerHolder != null) {
                playerHolder.stop();
                applicationStateManager.setPlayerHolder(null);
                Log.e(TAG,"checkAndResetPlayerHolder playerHolder.stop()");
            }
        } catch (Exception e) {
            Log.e(TAG, "checkAndResetPlayerHolder Exception " + e);
        }
    }

    /**
     * The TV player is recognised only by the configured code "6-109".
     */
    private boolean isPlayerTV() {
        return "6-109".equals(config.getCode());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        PlayerLogWriter.getLogWriter().runLog("onNewIntent");
    }

    private void setUsbPowerState() {
        // On the Lango351 board the USB power is switched off through the receiver IPC.
        if (PlayerCode.isPlayerTV("6-109") && BaseBoard.isBoardWithReceiver(Lango351Board.class)) {
            ReceiverIpcHelper.setUsbPower(false);
        }
    }

    @Override
    public void startRecordAndVideo(final EvaluateModel_Government evaluateModel_government) {
        // Runs only while audio and video recording is enabled. A running recording is stopped
        // first, so at most one recorder exists.
        if (TellerInfoContainer.isAudioAndVideoRecording) {
            if (recordView != null) {
                recordView.stopRecordingVideo();
                recordView = null;
            }
            currentQueue = evaluateModel_government.getTicket();//当前排队号码
            // The permission request is asynchronous; the recorder is created without waiting for
            // the answer.
            ActivityCompat.requestPermissions(
                    PlayerActivity.this,
                    CAMERA_PERMISSIONS,
                    ACTION_REQUEST_CAMERA_PERMISSIONS);
            // The display rotation is saved so the recorder can orient the video.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            BaseUtils.SaveRotation(rotation);
            recordView = new RecordView(this);
            recordView.setRecordViewListener(new RecordView.RecordViewListener() {
                @Override
                public void infoMaxDuration() {
                    // When the maximum length is reached a new recording starts for the same
                    // ticket, and the earlier one is stopped first.
                    startRecordAndVideo(evaluateModel_government);
                }

                @Override
                public void stopRecord(String currentQueue, String path, String localVideoName) {
                    try {
                        // Each finished recording is uploaded with the queue ticket and file path;
                        // IO and JSON failures are logged.
                        UpLoadVideoRecordManager.getInstance().uploadImage(
                                PlayerActivity.this, currentQueue, path, localVideoName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        PlayerLogWriter.getLogWriter().log(e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            });
            recordView.show(evaluateModel_government.getTicket());
        }
    }

    @Override
    public void closeRecordAndVideo() {

    }
}
