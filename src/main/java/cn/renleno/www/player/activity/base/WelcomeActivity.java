/*
 * Shows a startup screen that finds a usable work directory, plays optional boot media with a
 * countdown, checks device registration, fetches a socket address, then starts the player service
 * and closes. In onCreate a main-thread handler is built, and a background thread sends it message
 * 0 after one second to try the current candidate directory, either starting setup or scheduling
 * another try. Once a directory initializes, logging and database setup lead into two chained HTTP
 * requests, and the last callback starts the service. Closing is counted: initJobCount rises for
 * each unfinished job, finish() proceeds only at zero, and delayToFinish keeps the screen up for
 * at least leastTime milliseconds. Boot media items play one after another, driven by two handler
 * timers: one for each item and one for the whole sequence.
 */
package cn.renleno.www.player.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.OnlineState;
import cn.renleno.www.models.util.ModelsLogWriter;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IWAError;
import cn.renleno.www.player.global.interfaces.IWAPrepared;
import cn.renleno.www.player.global.interfaces.IWAView;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.HttpSecurityManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.PermissionManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.impl.InitWorkHandler;
import cn.renleno.www.player.service.routines.actions.impl.ReportPlayerInformationAction;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.db.core.CheckDatabase;
import cn.renleno.www.player.services.eventbus.NetWorkState;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;
import cn.renleno.www.player.widget.view.WAImageView;
import cn.renleno.www.player.widget.view.WAVideoView;
import cn.renleno.www.serialization.util.SerializationLogWriter;
import cn.renleno.www.serialprot.util.SerialportLogWriter;
import cn.renleno.www.validate.util.ValidateLogWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The boot media views are created with this activity as both their prepared and error listener.
 */
public class WelcomeActivity extends Activity implements IWAError, IWAPrepared {

    private final static String TAG = WelcomeActivity.class.getSimpleName();
    private TextView tvMessage;
    private TextView tvSetting;
    private RelativeLayout bootVideoRelativeLayout;
    private TextView tv_net_connect;
    private FrameLayout id_WelMain_Video_FrameLayout;
    private IWAView iWAView;
    private TextView count_down;
    /**
     * Milliseconds left for the boot media item on screen. The per-item runnable counts it down
     * and moves to the next item once it drops below zero.
     */
    private long videoCount = 0;
    /**
     * Milliseconds left for the whole boot media sequence. It starts at the sum of all item
     * durations minus 1000, so the countdown ends on 00:00 just before it goes negative.
     */
    private long totalVideoCount = 0;
    /**
     * Created in init only when candidate directories exist, and null otherwise. Retries, both
     * timers and the delayed close all run through it on the main thread.
     */
    private Handler handler;

    /**
     * Position in adItemList of the item on screen. Item 0 is started directly by init.
     */
    private int adItemListSize = 0;
    /**
     * Stays null when bootVideo holds a single item, so the per-item runnable never advances and
     * only the total countdown ends playback. Entries keep their 'category!--!seconds' head and
     * carry a path already prefixed with the working directory.
     */
    private List<String> adItemList;
    /**
     * Candidate work directories, each a map with 'name' and 'path' keys, tried in list order by
     * message 0.
     */
    ArrayList<Map<String, String>> workDirectory;
    private Runnable runnable;
    /**
     * Category of the attached media view, used to decide whether the next item can reuse it.
     */
    private String outCategory;
    /**
     * True until the first onPrepared starts the total countdown, so later items restart only the
     * per-item timer.
     */
    private boolean totalVideoCountB = true;
    private Runnable runnableTotalVideoCount;
    /**
     * Taken from elapsedRealtime, so the minimum display time is not affected by wall-clock
     * changes.
     */
    private long enterTime = 0;
    private long leastTime = 2000;// 最少显示多久

    boolean isForcePlay = false;
    /**
     * Both managers are fetched when the activity object is constructed, before onCreate runs.
     */
    PermissionManager permissionManager = (PermissionManager) ManagerProvider.getManager(ManagerProvider.PERMISSION_MANAGER);
    ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
    /**
     * Can be raised by 1000 when table names clash. That is far more than the releases this code
     * makes, so it never returns to zero after that.
     */
    private int initJobCount = 0;
    /**
     * Retry limits for message 0: the first directory gets MAX_TRY_TIMES attempts, each later
     * directory gets one, and then both counters reset.
     */
    private static final int MAX_TRY_TIMES = 16;
    private int tryTimes = 0;
    private int index = 0;

    /**
     * 初始化检测设备状态
     */
    boolean initCheckDeviceRegistered = false;
    /**
     * 是否已获取websocket地址
     */
    boolean initGetWebSocketInfo = false;

    private SimpleCallBack<String> callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enterTime = SystemClock.elapsedRealtime();
        // setFlags takes the flags and a mask. Passing the same value for both turns on all four
        // flags and leaves other window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // 设置无标题
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        /** 隐藏虚拟按键 */
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Hides the navigation bar. Without the immersive flag, the first touch would bring it
        // back.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        this.getWindow().setAttributes(params);

        // A stored flag, not the system's permission state, decides whether to request
        // permissions. Once onRequestPermissionsResult has stored true, later launches only show a
        // toast when no permission is granted.
        if (!ConfigurationManager.getPermissionGranted(this)) {
            requestPermission();
        } else if (!permissionManager.isAnyPermissionsGranted(this)) {
            ToastUtil.showToast(this, "请前往设置->应用->权限管理->打开权限，否则无法正常使用！");
        }

        // init runs before initView. This works because message 0 arrives only after a one-second
        // background sleep, and by then setContentView has run and the view fields are set.
        // requestWindowFeature above must also come before setContentView in initView.
        init();
        initView();
    }

    private void initView() {
        setContentView(R.layout.welcomelayout);
        bootVideoRelativeLayout = (RelativeLayout) findViewById(R.id.bootVideoRelativeLayout);
        tv_net_connect = (TextView) findViewById(R.id.tv_net_connect);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        id_WelMain_Video_FrameLayout = (FrameLayout) findViewById(R.id.id_WelMain_Video_FrameLayout);
        count_down = (TextView) findViewById(R.id.count_down);
        // Keeps the network indicator above the media container that is later filled with the boot
        // view.
        tv_net_connect.bringToFront();
        netConnectTvShow(TerminalInfoUtil.isNetworkConnected(this));

        // In forced play the back key is ignored, so no exit hint is shown before the countdown
        // starts.
        if (this.isForcePlay) {
            count_down.setText("");
        }

        // 添加事件监听
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, SettingActivity.class));
            }
        });

    }

    /**
     * Ends boot media and asks to close. It is reached from the back key, player errors, a parse
     * failure, the expired total countdown and message 1. The visibility check makes sure the
     * boot-media count is released at most once.
     */
    private void hideVideoView() {

        if (bootVideoRelativeLayout.getVisibility() == View.VISIBLE) {
            --initJobCount;
        }
        bootVideoRelativeLayout.setVisibility(View.GONE);
        if (iWAView != null) {
            // Both timers are cancelled before the view is released, so neither ticks against a
            // stopped player.
            if (this.runnable != null) {
                handler.removeCallbacks(this.runnable);
            }
            if (this.runnableTotalVideoCount != null) {
                handler.removeCallbacks(this.runnableTotalVideoCount);
            }
            try {
                iWAView.stop();
                iWAView.release1();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        delayToFinish();
    }

    /**
     * Enforces leastTime. For example, if 500 ms have passed since onCreate, message 3 is sent
     * after 1500 ms and calls finish then; at 2000 ms or more it calls finish at once. Without a
     * handler, an early call does nothing.
     */
    private void delayToFinish() {
        long d = SystemClock.elapsedRealtime() - this.enterTime;
        if (d >= this.leastTime) {
            finish();
        } else if (handler != null) {
            // Drops any earlier pending close, so repeated calls leave only one scheduled message.
            handler.removeMessages(3);
            if (d > 0) {
                handler.sendEmptyMessageDelayed(3, this.leastTime - d);
            } else
                handler.sendEmptyMessageDelayed(3, this.leastTime);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause==");
        super.onPause();
    }


    @Override
    public void finish() {

        // finish() is gated: the activity closes only when initJobCount is zero or below. Each
        // pending job (work-directory search, boot media on screen, the server chain, a permission callback in progress)
        // holds one count, so a finish() from a timer or the back key does nothing until the last
        // job releases its count.
        if (initJobCount <= 0) {
            this.setResult(Activity.RESULT_OK);
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy==");
        super.onDestroy();
        // Pairs with the register call in init. Without it, EventBus would keep referencing this
        // activity and delivering network events to it.
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        EventBus.getDefault().register(this);
        // With forced play on, the back key cannot skip the boot media and the countdown drops the
        // exit hint.
        this.isForcePlay = TvPlayerPreferences.loadBooleanConfig(this, "bootVideoIsForcePlay", false);
        this.workDirectory = SystemService.getWorkDirectory(this);


        // With no candidates, the handler, retry loop and both timers stay unset and no search
        // count is taken. No server requests or service start happen either.
        if (this.workDirectory == null || this.workDirectory.size() == 0) {
            return;
        }

        String[] names = new String[workDirectory.size()];
        for (int i = 0; i < workDirectory.size(); i++) {
            names[i] = workDirectory.get(i).get("name");
        }

        // Created on the main looper, so background threads reach the UI only through these
        // messages: 0 tries a directory, 1 ends boot media, and 3 is the delayed close.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Counts attempts across all directories and resets only after the last
                        // candidate fails.
                        tryTimes++;
                        String curPath = workDirectory.get(index).get("path");
                        ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                        // A true result means the configuration manager accepted this path. The
                        // path is then saved and the rest of startup runs from it.
                        boolean result = manager.initialize(getApplicationContext(), curPath);
                        if (result) {
                            TvPlayerPreferences.saveWorkingPath(WelcomeActivity.this, "WorkingPath", curPath);
                            SystemService.setWorkDirectory(WelcomeActivity.this, manager.getWorkDirectory());
                            String bootVideo = null;
                            try {
                                PlayerLogWriter.getLogWriter().log("WelcomeActivity:成功找到工作目录：" + curPath);
                                bootVideo = TvPlayerPreferences.loadStringConfig(WelcomeActivity.this, "bootVideo");
                                if (!TextUtils.isEmpty(bootVideo)) {
                                    // Holds the screen open while boot media plays; hideVideoView
                                    // releases this count.
                                    initJobCount++;
                                    bootVideoRelativeLayout.setVisibility(View.VISIBLE);
                                    // Items are separated by "&##&". Each item is
                                    // "category!--!seconds@##@path", with the path relative to the
                                    // work directory's resource folder, e.g.
                                    // "video!--!5@##@/a.mp4". A missing part or non-numeric
                                    // seconds throws into the catch below, which hides the media.
                                    String[] item = bootVideo.split("&##&");

                                    // Worked example:
                                    // 'video!--!5@##@/a.mp4&##&image!--!3@##@/b.jpg' gives -1000 +
                                    // 5000 + 3000 = 7000. The countdown shows 00:07 down to 00:00
                                    // over eight seconds, matching 5 + 3, and hides the media on
                                    // the next tick.
                                    totalVideoCount = -1000;
                                    // Only multi-item sequences get a list; a single item plays
                                    // from item[0] without one.
                                    if (item.length != 1) {
                                        adItemList = new ArrayList<>();
                                    }
                                    for (String temp : item) {
                                        String[] itemParts = temp.split("@##@");
                                        if (adItemList != null) {
                                            // Paths are made absolute here, while item[0] gets its
                                            // prefix only when its view is laid out.
                                            adItemList.add(itemParts[0] + "@##@" + curPath + "/resource" + itemParts[1]);
                                        }
                                        String[] outParams1 = itemParts[0].split("!--!");

                                        totalVideoCount = totalVideoCount + Integer.parseInt(outParams1[1]) * 1000;
                                    }
                                    String[] outVideoPath = item[0].split("@##@");
                                    String[] outParams = outVideoPath[0].split("!--!");
                                    // The first item is started directly from item[0]; the
                                    // per-item timer later reads item 1 onward from adItemList.
                                    videoCount = Integer.parseInt(outParams[1]) * 1000;
                                    outCategory = outParams[0];

                                    // Any category other than 'video' is shown as an image.
                                    if (outCategory.equals("video")) {
                                        iWAView = new WAVideoView(WelcomeActivity.this);
                                    } else {
                                        iWAView = new WAImageView(WelcomeActivity.this);
                                    }
                                    iWAView.setIWAPrepared(WelcomeActivity.this);
                                    iWAView.setIWAError(WelcomeActivity.this);
                                    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    lparams.setMargins(0, 0, 0, 0);
                                    id_WelMain_Video_FrameLayout.addView((View) iWAView, lparams);
                                    ((View) iWAView).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            ((View) iWAView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            // setPath waits for the first layout pass so the view
                                            // has its size. The listener removes itself first so
                                            // later layouts do not reload the path.
                                            iWAView.setPath(curPath + "/resource" + outVideoPath[1]);
                                        }
                                    });

                                    // Starts the sequence at item 0 and lets the first onPrepared
                                    // start the total countdown.
                                    adItemListSize = 0;
                                    totalVideoCountB = true;
                                }
                            } catch (Exception e) {
                                // A missing part or non-numeric duration anywhere in bootVideo
                                // lands here. Setup still continues below.
                                hideVideoView();
                            }

                            // initWork ends in initSys0, which takes the server chain's count
                            // before this line releases the search count, so the total does not
                            // touch zero in between.
                            initWork(getApplicationContext());
                            // Releases the count held for the work-directory search.
                            initJobCount--;

                            final String finalBootVideo = bootVideo;
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }

                                    try {
                                        CheckDatabase checkDatabase = new CheckDatabase();
                                        // On a table-name clash, a warning is shown and the count
                                        // is raised by 1000. This keeps finish() blocked, so the
                                        // warning stays on screen.
                                        if (checkDatabase.checkTableName()) {
                                            checkDatabase.checkDatabaseTable(getApplicationContext());
                                        } else {//提示表格重名
                                            SweetAlertUtil.getInstance().showWarningDialog(WelcomeActivity.this, "本地数据库表格出现重名！", null);
                                            initJobCount = initJobCount + 1000;
                                        }
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }

                                    // With no boot media, message 1 reaches hideVideoView on the
                                    // main thread. The layout is not visible, so no count is
                                    // released and only the close is scheduled.
                                    if (TextUtils.isEmpty(finalBootVideo)) {
                                        handler.sendEmptyMessage(1);
                                    }
                                }

                            };
                            thread.setPriority(Thread.MAX_PRIORITY);
                            thread.start();
                        } else {
                            // With three candidates, attempts 1 to 16 use the first, attempt 17
                            // the second and attempt 18 the third. After that failure both
                            // counters reset and the cycle starts again.
                            if (tryTimes < MAX_TRY_TIMES) {
                                tryOnce();
                            } else if (tryTimes >= MAX_TRY_TIMES && index + 1 < workDirectory.size()) {
                                index++;
                                tryOnce();
                            } else {
                                // There is no overall attempt limit; the cycle repeats until some
                                // directory initializes.
                                index = 0;
                                tryTimes = 0;
                                tryOnce();
                            }
                        }
                        break;
                    case 1:
                        hideVideoView();
                        break;
                    case 3:
                        // Removes any duplicate close so finish runs once per scheduled request.
                        // finish itself still checks initJobCount.
                        handler.removeMessages(3);
                        finish();
                        break;
                }
                return false;
            }

        });

        // Held until a work directory is found and setup has started.
        initJobCount++;
        tryOnce();

        // Ticks once a second after onPrepared starts it, redrawing the remaining total in yellow.
        // It ends playback once the total goes below zero.
        this.runnableTotalVideoCount = new Runnable() {
            @Override
            public void run() {
                if (totalVideoCount >= 0) {
                    SimpleDateFormat simpleDateFormat;
                    // SimpleDateFormat treats the millisecond count as a date. Values of an hour
                    // (3,600,000 ms) or more switch to a pattern with hours; for example, 7000
                    // prints as 00:07.
                    if (totalVideoCount >= 60 * 60 * 1000) {
                        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    } else {
                        simpleDateFormat = new SimpleDateFormat("mm:ss");
                    }
                    String timestamp = simpleDateFormat.format(totalVideoCount);
                    SpannableString sp = new SpannableString(timestamp);
                    sp.setSpan(new ForegroundColorSpan(0xffffff00), 0, timestamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count_down.setText("");
                    String top = (isForcePlay ? "播放倒计时" : "按返回键退出,播放倒计时");
                    count_down.append(top);
                    count_down.append(sp);
                    if (runnableTotalVideoCount != null) {
                        totalVideoCount = totalVideoCount - 1000;
                        // Removing before posting keeps a single pending tick, even if onPrepared
                        // has already posted one.
                        handler.removeCallbacks(runnableTotalVideoCount);
                        handler.postDelayed(runnableTotalVideoCount, 1000);
                    }
                } else {
                    // After expiry the exit hint stays on screen unless forced play is on.
                    count_down.setText((isForcePlay ? "" : "按返回键退出"));
                    hideVideoView();
                }
            }
        };
        // Per-item timer, started by onPrepared with videoCount already reduced by 1000. A
        // 5-second item goes 4000, 3000, 2000, 1000, 0 at one-second ticks. Then 500 ms steps take
        // it to -1000 and to the advance, five seconds after onPrepared.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                if (videoCount >= 0) {
                    if (runnable != null) {
                        videoCount = videoCount - 1000;
                        handler.removeCallbacks(runnable);
                        // Once the count is 500 or less, half-second steps make the advance land
                        // on the item's full duration.
                        if (videoCount <= 500) {
                            handler.postDelayed(runnable, 500);
                        } else {
                            handler.postDelayed(runnable, 1000);

                        }
                    }
                } else {
                    // When there is no list or it is used up, nothing more happens here and the
                    // total countdown ends playback.
                    adItemListSize++;
                    if (adItemList != null && adItemListSize < adItemList.size()) {
                        String temp = adItemList.get(adItemListSize);
                        if (!TextUtils.isEmpty(temp)) {
                            final String[] itemParts = temp.split("@##@");
                            String[] itemParams = itemParts[0].split("!--!");
                            // The next item's onPrepared restarts this timer, so no repost is
                            // needed here.
                            videoCount = Integer.parseInt(itemParams[1]) * 1000;
                            String category = itemParams[0];
                            // The view is rebuilt unless both the previous and the new item are
                            // 'video'. Only then does the existing video view get the new path
                            // directly.
                            if (TextUtils.isEmpty(outCategory) || !outCategory.equals("video") || !outCategory.equals(category)) {
                                if (iWAView != null) {
                                    iWAView.stop();
                                    iWAView.release1();
                                    // Clearing the container removes the old view before the new
                                    // one takes its place.
                                    id_WelMain_Video_FrameLayout.removeAllViews();
                                }
                                if (category.equals("video")) {
                                    iWAView = new WAVideoView(WelcomeActivity.this);
                                } else {
                                    iWAView = new WAImageView(WelcomeActivity.this);
                                }
                                iWAView.setIWAPrepared(WelcomeActivity.this);
                                iWAView.setIWAError(WelcomeActivity.this);
                                FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT);
                                lparams.setMargins(0, 0, 0, 0);
                                id_WelMain_Video_FrameLayout.addView((View) iWAView, lparams);
                                ((View) iWAView).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        ((View) iWAView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        iWAView.setPath(itemParts[1]);
                                    }
                                });
                            } else {
                                iWAView.setPath(itemParts[1]);
                            }
                            outCategory = category;
                        } else {
                            hideVideoView();
                        }

                    }
                }
            }

        };

    }

    /**
     * In forced play the back key is swallowed. Otherwise it ends boot media and requests a close,
     * which still waits for initJobCount and leastTime. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isForcePlay) {
                    return true;
                } else {

                    hideVideoView();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据网络连接状态显示对应图标
     *
     * @param enabled
     */
    private void netConnectTvShow(boolean enabled) {

        // setCompoundDrawables draws a drawable at its own bounds, so they are set to the minimum
        // size first. The icon sits above the text.
        if (enabled) {
            Drawable networkIcon = getResources()
                    .getDrawable(R.drawable.net_connect);
            networkIcon.setBounds(0, 0,
                    networkIcon.getMinimumWidth(),
                    networkIcon.getMinimumHeight());

            tv_net_connect.setCompoundDrawables(null, networkIcon, null, null);

        } else {
            Drawable networkIcon = getResources()
                    .getDrawable(R.drawable.net_unconnect);
            networkIcon.setBounds(0, 0,
                    networkIcon.getMinimumWidth(),
                    networkIcon.getMinimumHeight());

            tv_net_connect.setCompoundDrawables(null, networkIcon, null, null);
        }
    }


    /**
     * Delivered on the main thread, so the indicator can be updated directly. Active from
     * registration in init until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkStateReceiver(NetWorkState event) {
        netConnectTvShow(event.isNetWorkState());
    }

    /**
     * Sleeps one second on a new thread, then sends message 0. This spaces out directory attempts
     * and keeps the main thread free. It is called only after the handler exists.
     */
    private void tryOnce() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                handler.sendEmptyMessage(0);
            }
        };
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * 初始化日志与数据库
     *
     * @param context
     */
    private void initWork(Context context) {
        // The log manager is set up first. The other modules' log writers are then pointed at the
        // player writer, so their output goes through it.
        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        //配置本地路径
        logManager.setLocalPath();
        //启动日志线程
        logManager.threadPoolStartManager();
        PlayerLogWriter.getLogWriter().setFileName();

        ModelsLogWriter modelsLogWriter = ModelsLogWriter.getLogWriter();
        modelsLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        SerializationLogWriter serializationLogWriter = SerializationLogWriter.getLogWriter();
        serializationLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        SerialportLogWriter serialportLogWriter = SerialportLogWriter.getLogWriter();
        serialportLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        ValidateLogWriter validateLogWriter = ValidateLogWriter.getLogWriter();
        validateLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        //初始数据库表
        PlayerInfoDbHelper helper = PlayerInfoDbHelper.getInstance();
        // The database helper is bound to the player info table before the server chain starts.
        helper.setPlayerInfo(PlayerInfoTable.getInstance(context));


        // Must come last, so the server chain takes its count while the caller still holds the
        // search count.
        initSys0();
    }

    private void requestPermission() {
        permissionManager.requestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The count is held while the permission manager handles the result, so the screen cannot
        // close in the middle. delayToFinish then applies the usual gate.
        initJobCount++;
        // The granted flag is stored whatever grantResults contain, so later launches do not
        // request permissions again.
        manager.setPermissionGranted(this, true);

        //权限请求回调
        permissionManager.onRequestPermissionsResult(this, this, permissions, grantResults);
        initJobCount--;
        delayToFinish();
    }

    @Override
    public void onPlayerError() {
        // A playback error ends the whole boot sequence, not just the failing item.
        hideVideoView();
    }

    @Override
    public void onPrepared() {
        // Once the total has gone negative, a late prepare callback changes nothing.
        if (totalVideoCount >= 0) {
            SimpleDateFormat simpleDateFormat;
            if (totalVideoCount >= 60 * 60 * 1000) {
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            } else {
                simpleDateFormat = new SimpleDateFormat("mm:ss");
            }
            String timestamp = simpleDateFormat.format(totalVideoCount);
            SpannableString sp = new SpannableString(timestamp);
            sp.setSpan(new ForegroundColorSpan(0xffffff00), 0, timestamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            count_down.setText("");
            String top = (isForcePlay ? "播放倒计时" : "按返回键退出,播放倒计时");
            count_down.append(top);
            count_down.append(sp);
            if (runnable != null) {
                // The first second is taken off here so the per-item timer's later half-second
                // steps end on the item's duration.
                videoCount = videoCount - 1000;
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
            // Only the first prepared item starts the total countdown. Later items, including
            // reused video views, restart only the per-item timer.
            if (runnableTotalVideoCount != null && totalVideoCountB) {
                totalVideoCount = totalVideoCount - 1000;
                handler.removeCallbacks(runnableTotalVideoCount);
                handler.postDelayed(runnableTotalVideoCount, 1000);
            }
            totalVideoCountB = false;
        }

    }

    /**
     * 初始化
     */
    private void initSys0() {
        // Held until the socket-address request finishes in initGetWebSocketInfo.
        initJobCount++;
        initCheckDeviceRegistered();
    }

    /**
     * 检测终端注册状态，未注册时尝试上报终端信息
     */
    private void initCheckDeviceRegistered() {
        final ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        final ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        tvMessage.setText("正在检查终端注册情况...");
        Map<String, String> params = new HashMap<>();
        // The device id is sent as the 'code' parameter of the registration check.
        params.put("code", SystemService.getDeviceId(this));
        OkHttpHelper.getInstance().get(OkHttpHelper.dealGetUrl(config.getWebUrl() + "/app-api/media/device/is-register-device", params), new SimpleCallBack<Boolean>() {

            @Override
            public void onSuccess(Request request, Response response, Boolean value, String msg, String md5) {
                // A true value marks the device registered and sets the OFFLINE state.
                if (value) {
                    config.setRegistered(WelcomeActivity.this, true);
                    serverManager.setOnlineState(OnlineState.OFFLINE);
                } else {
                    config.setRegistered(WelcomeActivity.this, false);
                    serverManager.setOnlineState(OnlineState.NO_REGISTER);
                    // An unregistered device reports its information synchronously inside this
                    // callback. Only a true result from that report marks it registered.
                    ReportPlayerInformationAction action = new ReportPlayerInformationAction();
                    try {
                        boolean result = action.doWork();
                        if (result) {
                            config.setRegistered(WelcomeActivity.this, true);
                            serverManager.setOnlineState(OnlineState.OFFLINE);
                        }
                    } catch (InterruptedException e) {
                        // On interruption the device stays marked unregistered.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onAfterDone(boolean result) {
                // Reads the stored flag instead of the response, so a confirmed and a freshly
                // reported registration are treated alike. The socket-address request follows
                // either way.
                boolean isRegister = config.isRegistered(WelcomeActivity.this);
                if (!isRegister) {
                    serverManager.setOnlineState(OnlineState.NO_REGISTER);
                    ToastUtil.showToast(WelcomeActivity.this, "设备未注册到服务器");
                } else {
                    serverManager.setOnlineState(OnlineState.OFFLINE);
                    initCheckDeviceRegistered = true;
                }
                initGetWebSocketInfo();
            }
        });
    }

    private void initGetWebSocketInfo() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        tvMessage.setText("正在获取服务器信息...");
        Map<String, String> params = new HashMap<>();
        params.put("code", SystemService.getDeviceId(this));
        OkHttpHelper.getInstance().get(OkHttpHelper.dealGetUrl(configurationManager.getWebUrl() + "/app-api/media/common/get-socket-address", params), new SimpleCallBack<String>() {
            @Override
            public void onSuccess(Request request, Response response, String value, String msg, String md5) {
                // An empty address leaves initGetWebSocketInfo false. HTTP security is marked
                // ready on any successful response, empty or not.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(WelcomeActivity.this, "无法获取socket服务器信息");
                } else {
                    configurationManager.setWsUrl(WelcomeActivity.this, value);
                    initGetWebSocketInfo = true;
                }
                HttpSecurityManager.getInstance().setHttpSecurityOk(true);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onAfterDone(boolean result) {
                tvMessage.setText("正在启动服务...");
                // initDone is true only when both registration and the socket address succeeded;
                // the service is started either way.
                InitWorkHandler.initDone =  initCheckDeviceRegistered && initGetWebSocketInfo;
                startPlayerService();
                // Releases the count taken in initSys0, which is the last job of a normal startup.
                // delayToFinish then closes once leastTime has passed and boot media is gone.
                initJobCount--;
                tvMessage.setText("完成初始化加载...");
                delayToFinish();
            }
        });
    }

    private void startPlayerService() {
        // The implicit action is narrowed to this app with setPackage, because startService
        // rejects implicit intents from Android 5.0 on.
        Intent intentService = new Intent();
        intentService
                .setAction("cn.renleno.www.player.service.PlayerService");
        intentService.setPackage((getPackageName()));
        startService(intentService);
    }
}
