/*
 * Shows a full-screen boot video page while it probes candidate working directories until the
 * configuration manager accepts one, then starts logging, remote debugging, the cache server and a
 * database check. init builds a main-thread Handler, and tryOnce posts message 0 to it from a
 * background thread after a one-second sleep. Each failed probe schedules another, so probing goes
 * on until a path is accepted. On success the "bootVideo" preference, split on "&##&", names one
 * or more videos under that path. onPrepared starts playback and a countdown Runnable that
 * re-posts itself and, once the count goes negative, plays the next video or finishes the
 * activity.
 */
package cn.renleno.www.player.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renleno.www.models.util.ModelsLogWriter;
import cn.renleno.www.player.R;
import cn.renleno.www.player.eventbus.NetWorkState;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.manager.CacheServerManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RemoteLogManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.CheckDatabase;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.util.SerializationLogWriter;
import cn.renleno.www.serialprot.util.SerialportLogWriter;
import cn.renleno.www.validate.util.ValidateLogWriter;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views, the handler and the countdown all run on the main thread, and background threads hand
 * their results back by posting messages to handler.
 */
public class WelcomeActivity3 extends Activity {
    /**
     * tryTimes is not reset when index advances, so with two paths the first is tried 16 times and
     * the second once (tryTimes 17), and then both index and tryTimes go back to 0.
     */
    private static final int MAX_TRY_TIMES = 16;
    private SimpleCallBack<String> callback;
    private TextView count_down;
    private Runnable runnable;
    /**
     * Remaining play time in milliseconds shown by the countdown, seeded from getDuration in
     * onPrepared and lowered on every tick until it goes negative.
     */
    private long videoCount = 0;
    /**
     * True when bootVideo holds a single entry, so the end of the countdown closes the page
     * instead of advancing through adItemList.
     */
    private boolean adItemListIsOne = true;
    /**
     * Full paths of every video when bootVideo has more than one entry; it is never filled in the
     * single-entry case.
     */
    private List<String> adItemList;
    /**
     * Used as the index within adItemList of the video now playing: set to 0 when the first video
     * is set and incremented by the countdown when a video ends.
     */
    private int adItemListSize = 0;
    private TextView tv_net_connect;
    private VideoView videoView;
    /**
     * Probes made since the last wrap back to the first path.
     */
    private int tryTimes = 0;
    /**
     * Position in workDirectory of the path being probed.
     */
    private int index = 0;
    /**
     * Candidate working directories, each a map read by its "path" key.
     */
    ArrayList<Map<String, String>> workDirectory;
    /**
     * Created in init on the main thread, so handleMessage and the countdown Runnable run there;
     * it stays null when no work directory is found.
     */
    private Handler handler;
    /**
     * Set in onDestroy so that messages background threads post afterwards are ignored when they
     * arrive.
     */
    private volatile boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // requestWindowFeature has to run before setContentView, so the title is removed before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = 0x0802;
        getWindow().setAttributes(params);
        setContentView(R.layout.welcomelayout);
        // init starts the first probe before initView looks up the views; this works because
        // handler messages are handled on the main thread only after onCreate returns, by which
        // time every view field is set.
        init();
        initView();
        // The prepared listener is attached before any video path is set, which happens only after
        // a working directory is accepted.
        initVideoViewPrepared();
    }

    private void initView() {
        tv_net_connect = (TextView) findViewById(R.id.tv_net_connect);
        videoView = (VideoView) findViewById(R.id.id_WelMain_VideoView);
        count_down = (TextView) findViewById(R.id.count_down);
        videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        //当View在最顶部
        tv_net_connect.bringToFront();
        // Sets the network icon from the current state; later changes arrive through
        // netWorkStateReceiver.
        netConnectTvShow(Utils.isNetworkConnected(this));
    }

    private void initVideoViewPrepared() {
        this.videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Runs for every video set, including the next one the countdown picks, so each
                // video restarts the countdown from its own duration.
                videoView.start();
                videoCount = videoView.getDuration();
                if (videoCount >= 0) {
                    SimpleDateFormat time;
                    // Durations of an hour or more get an hours field.
                    if (videoCount >= 60 * 60 * 1000) {
                        time = new SimpleDateFormat("HH:mm:ss");
                    } else {
                        time = new SimpleDateFormat("mm:ss");
                    }
                    String dateString = time.format(videoCount);
                    SpannableString sp = new SpannableString(dateString);
                    sp.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, dateString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count_down.setText("");
                    count_down.append("按返回键退出,播放倒计时");
                    count_down.append(sp);
                    if (runnable != null) {
                        // The first tick comes a second later, so a second is taken off now: a
                        // 2500 ms video shows 00:02, the runnable then sees 1500 and shows 00:01,
                        // then 500, then steps by 100 ms until -100 ends the video.
                        videoCount = videoCount - 1000;
                        // Removing any queued tick first keeps a second countdown chain from
                        // starting when a new video prepares.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                }
            }
        });
        //增加播放错误监听，错误即退出广告页面
        VideoViewAnalyticsListener listener = new VideoViewAnalyticsListener();
        listener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                // Any playback error closes the page just as the back key does.
                hiemVideoView();
            }
        });
        videoView.setAnalyticsListener(listener);
    }

    /**
     * Stops the countdown before finish so that no tick runs against a closing page.
     */
    private void hiemVideoView() {
        //停止倒计时并关闭页面
        if (videoView != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (handler != null) {
            // Clears queued countdown ticks and pending probe messages in one call.
            handler.removeCallbacksAndMessages(null);
        }

        // Pairs with the register call at the start of init.
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // Registered before the early return below, so the unregister in onDestroy always has a
        // matching registration.
        EventBus.getDefault().register(this);
        workDirectory = SystemService.getWorkDirectory(this);
        // With no candidate directories, neither handler nor runnable is created and no video is
        // ever set.
        if (workDirectory == null || workDirectory.size() == 0)
            return;
        String[] names = new String[workDirectory.size()];
        for (int i = 0; i < workDirectory.size(); i++) {
            names[i] = workDirectory.get(i).get("name");
        }
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages that tryOnce or the database thread post after onDestroy are dropped
                // here.
                if (destroyed) {
                    return false;
                }
                switch (msg.what) {
                    // Message 0 is one probe of the path at index; message 1 from the database
                    // thread has no case of its own and falls to default.
                    case 0: {
                        tryTimes++;
                        String curPath = workDirectory.get(index).get("path");
                        ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                        boolean result = cm.initialize(getApplicationContext(), curPath);
                        //在特定路径找到workdirectory返回true
                        if (result) {
                            // Persists the accepted path under the "WorkingPath" key.
                            SharedPreferencesHelper.saveWorkingPath(WelcomeActivity3.this,
                                    "WorkingPath", curPath);
                            try {
                                String adRawStringUrls = SharedPreferencesHelper.loadStringConfig(
                                        WelcomeActivity3.this,
                                        "bootVideo");
                                // No boot video is configured, so the page closes at once,
                                // although the setup after this block still runs.
                                if (TextUtils.isEmpty(adRawStringUrls)) {
                                    hiemVideoView();
                                } else {
                                    // The video, network icon and countdown are made visible only
                                    // when there is something to play.
                                    tv_net_connect.setVisibility(View.VISIBLE);
                                    videoView.setVisibility(View.VISIBLE);
                                    count_down.setVisibility(View.VISIBLE);
                                    // For example "/a.mp4&##&/b.mp4" gives two entries, and each
                                    // is appended to curPath + "/southwingplayer/resource" with no
                                    // separator added.
                                    String[] adRawStringUrlsArray = adRawStringUrls.split("&##&");
                                    if (adRawStringUrlsArray.length == 1) {
                                        adItemListIsOne = true;
                                    } else {
                                        adItemListIsOne = false;
                                        adItemList = new ArrayList<>();
                                        for (String url : adRawStringUrlsArray) {
                                            adItemList.add(curPath + "/southwingplayer/resource" + url);
                                        }
                                    }
                                    // The first entry plays in both cases; with several entries it
                                    // is also adItemList[0], matching adItemListSize = 0.
                                    videoView.setVideoPath(curPath + "/southwingplayer/resource" + adRawStringUrlsArray[0]);
                                    adItemListSize = 0;
                                }
                            } catch (Exception e) {
                            }

                            // RemoteLogManager is initialised with the configured address and then
                            // enabled or disabled according to its own isEnable.
                            String remoteAddress = cm.getRemoteDebug();
                            RemoteLogManager remoteLogManager = (RemoteLogManager) ManagerProvider.getManager(ManagerProvider.REMOTELOGMANAGER);
                            if (remoteLogManager != null) {
                                remoteLogManager.initServer(remoteAddress);
                                if (remoteLogManager.isEnable()) {
                                    remoteLogManager.enableServer();
                                } else {
                                    remoteLogManager.disableServer();
                                }
                            }
                            // Logging and the cache server are set up only after a working
                            // directory has been accepted.
                            initwork(getApplicationContext());
                            // Waits two seconds, checks the database tables off the main thread,
                            // then posts message 1; a failure at either step is logged and does
                            // not stop the message.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                    // 检查数据库和表
                                    try {
                                        CheckDatabase check = new CheckDatabase();
                                        check.checkDatabaseTable(getApplicationContext());
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                    handler.sendEmptyMessage(1);
                                }
                            };
                            thread.setPriority(Thread.MAX_PRIORITY);
                            thread.start();
                        } else {
                            // Failed probe: the same path is retried until MAX_TRY_TIMES, then
                            // each remaining path is tried, then the cycle restarts, with no
                            // limit, so probing continues until a path is accepted or the page is
                            // destroyed.
                            if (tryTimes < MAX_TRY_TIMES)
                                tryOnce();
                            else {
                                if (tryTimes >= MAX_TRY_TIMES && (index + 1) < workDirectory.size()) {
                                    index++;
                                    // 换下一个路径重试
                                    tryOnce();
                                } else {
                                    // 回到第一个路径
                                    index = 0;
                                    tryTimes = 0;
                                    tryOnce();
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }

        });
        // 保证尝试至少一次
        tryOnce();

        // Started by onPrepared, it re-posts itself on every tick, and it reads and writes
        // videoCount only on the main thread.
        runnable = new Runnable() {
            public void run() {
                if (videoCount >= 0) {
                    SimpleDateFormat time;
                    if (videoCount >= 60 * 60 * 1000) {
                        time = new SimpleDateFormat("HH:mm:ss");
                    } else {
                        time = new SimpleDateFormat("mm:ss");
                    }
                    String dateString = time.format(videoCount);
                    SpannableString sp = new SpannableString(dateString);
                    sp.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, dateString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count_down.setText("");
                    count_down.append("按返回键退出,播放倒计时");
                    count_down.append(sp);
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                        // The last second is counted in 100 ms steps so that the next video or the
                        // close follows soon after the count passes zero rather than a full second
                        // later.
                        if (videoCount <= 1000) {
                            videoCount = videoCount - 100;
                            handler.postDelayed(runnable, 100); //视频结束再次执行延时100ms
                        } else {
                            videoCount = videoCount - 1000;
                            handler.postDelayed(runnable, 1000);
                        }
                    }
                } else {
                    // The count has gone negative, so the current video is treated as finished.
                    count_down.setText("按返回键退出");

                    if (adItemListIsOne) {
                        hiemVideoView();
                    } else {
                        adItemListSize++;
                        if (adItemListSize < adItemList.size()) {
                            if (!TextUtils.isEmpty(adItemList.get(adItemListSize))) {
                                // Setting a new path makes the player prepare again, and
                                // onPrepared restarts this countdown with the new duration.
                                videoView.setVideoPath(adItemList.get(adItemListSize));
                            } else {
                                hiemVideoView();
                            }
                        } else {
                            // After the last video the page closes.
                            hiemVideoView();
                        }
                    }

                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyBack = false;

        // Back always closes the page and is consumed; every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hiemVideoView();
                keyBack = true;
                break;
            default:
                keyBack = super.onKeyDown(keyCode, event);
        }

        return keyBack;

    }

    /**
     * setBounds is needed because setCompoundDrawables draws the drawable with its own bounds; the
     * icon is placed above the text.
     */
    private void netConnectTvShow(boolean isnetConnect) {
        Drawable drawable = null;
        if (isnetConnect) {
            drawable = getResources().getDrawable(R.drawable.net_connect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_net_connect.setCompoundDrawables(null, drawable, null, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.net_unconnect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_net_connect.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so the view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkStateReceiver(NetWorkState state) {
        netConnectTvShow(state.isNetWorkState());
    }

    /**
     * Opens the raw resource through ExoPlayer's RawResourceDataSource to get its Uri, and returns
     * null after logging the error when the resource cannot be opened.
     */
    private Uri getUriById(Context context, int resourceId) {
        Uri uri = null;
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId));
        final RawResourceDataSource rawResource = new RawResourceDataSource(context);
        try {
            rawResource.open(dataSpec);
            uri = rawResource.getUri();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return uri;
    }

    /**
     * The one-second sleep spaces probes apart off the main thread, and the probe itself runs
     * later as message 0 on handler.
     */
    private void tryOnce() {
        Thread thread = new Thread() {
            @Override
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
     * Sets up local logging, sends the models, serialization, serial-port and validation log
     * writers to PlayerLogWriter, and starts the cache server's receiver thread.
     */
    private void initwork(Context context) {
        LogManager lm = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        lm.setLocalPath();
        lm.threadPoolStartManager();
        PlayerLogWriter.getLogWriter().setFileName();

        // Each module's writer forwards to the player's writer, so their output ends up in the
        // same log.
        ModelsLogWriter.getLogWriter().setILogWriter(PlayerLogWriter.getLogWriter());

        SerializationLogWriter.getLogWriter().setILogWriter(PlayerLogWriter.getLogWriter());

        SerialportLogWriter.getLogWriter().setILogWriter(PlayerLogWriter.getLogWriter());

        ValidateLogWriter.getLogWriter().setILogWriter(PlayerLogWriter.getLogWriter());

        CacheServerManager cacheServerManager = (CacheServerManager) ManagerProvider.getManager(ManagerProvider.CACHESERVERMANAGER);
        cacheServerManager.startReceiverThread();
    }
}
