/*
 * Shows a boot screen that first finds a usable work directory, then plays a configured sequence
 * of videos or images with an on-screen countdown before closing itself. A main-thread Handler
 * drives the flow: background threads sleep about a second, then post message 0 to try a directory
 * or message 1 to close when there is nothing to play, and message 3 is the deferred finish. Once
 * a directory initializes, the boot sequence is parsed from preferences and the first view is
 * created. onPrepared then starts two timers: one per item that advances through the list, and one
 * for the whole sequence that closes the screen. Playback errors, the back key (unless forced play
 * is on) and the end of the total countdown all go through hiemVideoView, which stops playback and
 * finishes no sooner than two seconds after entry.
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
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.CheckDatabase;
import cn.renleno.www.player.services.db.PlayerInfoDb;
import cn.renleno.www.player.services.db.TVVideoLogDb;
import cn.renleno.www.player.services.db.VideoPlayCurPositionDb;
import cn.renleno.www.player.widget.view.WAImageView;
import cn.renleno.www.player.widget.view.WAVideoView;
import cn.renleno.www.player.global.interfaces.IWAError;
import cn.renleno.www.player.global.interfaces.IWAPrepared;
import cn.renleno.www.player.global.interfaces.IWAView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.TVVideoLog;
import cn.renleno.www.playercomponents.util.VideoLog;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.util.SerializationLogWriter;
import cn.renleno.www.serialprot.util.SerialportLogWriter;
import cn.renleno.www.validate.util.ValidateLogWriter;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends Activity implements IWAError, IWAPrepared {
    /**
     * The view currently showing the boot item, either a video or an image view; it is replaced
     * whenever the item type changes.
     */
    private IWAView iWAView;
    /**
     * Type text of the item now shown, compared with the next item's type to decide whether the
     * view can be reused.
     */
    private String outCategory;
    private SimpleCallBack<String> callback;
    /**
     * Boot items with absolute resource paths, in play order; created only when the config holds
     * more than one item, so it stays null for a single item.
     */
    private List<String> adItemList;
    private FrameLayout id_WelMain_Video_FrameLayout;
    private TextView count_down;
    private Runnable runnabe;
    /**
     * Whole-sequence countdown that refreshes the label each second and closes the screen once its
     * value goes negative.
     */
    private Runnable runnableTotalVideoCount;
    private TextView tv_net_connect;
    private Handler handler;
    /**
     * Set in onDestroy so that messages still arriving from background threads are ignored.
     */
    private boolean destroyed = false;
    /**
     * Milliseconds left for the current item.
     */
    private long videoCount = 0;
    /**
     * Milliseconds left for the whole sequence, shown in the countdown label.
     */
    private long totalVideoCount = 0;
    /**
     * Index in adItemList of the item now playing.
     */
    private int adItemListSize = 0;
    /**
     * True until the first onPrepared, so the whole-sequence countdown is started only once while
     * later items restart only the per-item timer.
     */
    private boolean totalVideoCountB = true;
    /**
     * Time base from elapsedRealtime, used to keep the screen up for at least leastTime.
     */
    private long enterTime = 0;
    /**
     * Minimum time in ms the screen stays open, counted from enterTime.
     */
    private long leastTime = 2000;
    /**
     * Candidate work directories, each map holding a "path" entry; they are tried in list order.
     */
    ArrayList<Map<String, String>> workDirectory;
    /**
     * When true the back key does not close the screen and the prompt text omits the exit hint.
     */
    boolean isForcePlay = false;
    private int tryTimes = 0;
    private int index = 0;
    private static final int MAX_TRY_TIMES = 16;
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before anything else so the minimum display time counts from the very start of
        // the screen.
        enterTime = SystemClock.elapsedRealtime();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // requestWindowFeature must run before the content view is set; initView calls
        // setContentView afterwards, so this order has to stay.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(attrs);
        // init creates the handler and schedules the first directory attempt, which arrives about
        // a second later on the main thread; initView runs synchronously right after, so the
        // labels used by message 0 are already bound by then.
        init();
        initView();
    }

    private void initView() {
        setContentView(R.layout.welcomelayout);
        tv_net_connect = (TextView) findViewById(R.id.tv_net_connect);
        id_WelMain_Video_FrameLayout = (FrameLayout) findViewById(R.id.id_WelMain_Video_FrameLayout);
        count_down = (TextView) findViewById(R.id.count_down);
        tv_net_connect.bringToFront();
        // Sets the network icon from the current state; later changes arrive through
        // netWorkStateReceiver.
        netConnectTvShow(Utils.isNetworkConnected(this));
        // In forced play the label starts empty; it is filled once the first item is prepared.
        if(isForcePlay){
            count_down.setText("");
        }
    }

    /**
     * Stops both timers and the current player, then finishes, deferring the finish so the screen
     * stays up at least leastTime. Example: called 500 ms after entry, message 3 is sent with a
     * 1500 ms delay; called after 2500 ms, finish runs at once.
     */
    private void hiemVideoView() {
        if (iWAView != null) {
            if (runnabe != null) {
                handler.removeCallbacks(runnabe);
            }
            if (runnableTotalVideoCount != null) {
                handler.removeCallbacks(runnableTotalVideoCount);
            }
            // Stop and release can throw; the error is only logged, so closing still proceeds.
            try {
                iWAView.stop();
                iWAView.release1();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

        }
        long s_endtime = SystemClock.elapsedRealtime();
        long usedTime = s_endtime - enterTime;
        if (usedTime >= leastTime) {
            finish();
        } else if (handler == null) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, leastTime - Math.max(usedTime, 0));
        } else {
            // Dropping any pending message 3 keeps repeated calls from queuing more than one
            // delayed finish.
            handler.removeMessages(3);
            if (usedTime > 0) {
                handler.sendEmptyMessageDelayed(3, leastTime - usedTime);
            } else {
                handler.sendEmptyMessageDelayed(3, leastTime);
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause==");
        super.onPause();
    }

    @Override
    public void finish() {
        // Every close, whatever path leads to it, reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy==");
        super.onDestroy();
        destroyed = true;
        if (handler != null) {
            // Clears pending timers and delayed messages; a background thread may still post
            // afterwards, which the destroyed flag absorbs.
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        isForcePlay = SharedPreferencesHelper.loadBooleanConfig(this, "bootVideoIsForcePlay", false);
        workDirectory = SystemService.getWorkDirectory(this);
        // With no work directory, no handler or timers are created and no attempt is scheduled.
        if (workDirectory != null && workDirectory.size() != 0) {
            final  String[] names = new String[workDirectory.size()];
            for (int i = 0; i < workDirectory.size(); i++) {
                Map<String, String> mapinfo = workDirectory.get(i);
                names[i] = mapinfo.get("name");
            }
            // Created on the main thread, so every message and timer runnable below runs there and
            // may touch views.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (destroyed) {
                        return false;
                    }
                    switch (msg.what) {
                        case 0:
                            // Counts attempts across directories; see the retry rules further
                            // down.
                            tryTimes++;
                            final  String curPath = workDirectory.get(index).get("path");
                            ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                            // Initializes the configuration from this directory; true means it is
                            // usable, and after that no further attempt is scheduled.
                            final boolean result = manager.initialize(getApplicationContext(), curPath);
                            if (result) {
                                // Persists and publishes the found directory before any boot item
                                // is read from it.
                                SharedPreferencesHelper.saveWorkingPath(WelcomeActivity.this,"WorkingPath",curPath);
                                SystemService.setWorkDirectory(WelcomeActivity.this, manager.getWorkDirectory());
                                final String[] split;
                                String bootVideo = null;
                                try {
                                    PlayerLogWriter.getLogWriter().log("WelcomeActivity:成功找到工作目录：" + curPath);
                                    bootVideo = SharedPreferencesHelper.loadStringConfig(WelcomeActivity.this, "bootVideo");
                                    // An empty bootVideo config means there is nothing to play;
                                    // the database thread below then sends message 1 to close.
                                    if (!TextUtils.isEmpty(bootVideo)) {
                                        tv_net_connect.setVisibility(View.VISIBLE);
                                        count_down.setVisibility(View.VISIBLE);
                                        // 每项格式：类型!--!秒数@##@资源相对路径，多项以&##&分隔
                                        split = bootVideo.split("&##&");
                                        // The sum of item durations starts at -1000. Example:
                                        // "video!--!5@##@/a.mp4&##&image!--!3@##@/b.jpg" gives
                                        // -1000 + 5000 + 3000 = 7000, so the label first shows
                                        // 00:07, reaches 00:00 seven ticks later, and the close
                                        // comes on the next tick, eight seconds in, matching 5 +
                                        // 3.
                                        totalVideoCount = -1000;
                                        if (split.length != 1) {
                                            adItemList = new ArrayList<>();
                                        }
                                        for (String item : split) {
                                            String[] item_split = item.split("@##@");
                                            // Each entry is rebuilt with its path made absolute
                                            // under the directory's southwingplayer/resource
                                            // folder; the type and seconds part is kept unchanged.
                                            if (adItemList != null) {
                                                adItemList.add(item_split[0] + "@##@" + curPath + "/southwingplayer/resource" + item_split[1]);
                                            }
                                            String[] item_split_0 = item_split[0].split("!--!");
                                            // A missing part or non-numeric seconds throws here,
                                            // before any view is created; the catch logs it and
                                            // treats the config as empty, so the screen closes
                                            // without playing.
                                            totalVideoCount += Integer.parseInt(item_split_0[1]) * 1000;
                                        }
                                        final   String[] split1 = split[0].split("@##@");
                                        String[] split1_0 = split1[0].split("!--!");
                                        // Only the first item's duration seeds the per-item timer;
                                        // later items set it when runnabe advances.
                                        videoCount = Integer.parseInt(split1_0[1]) * 1000;
                                        outCategory = split1_0[0];
                                        // Any type other than "video" is shown with the image
                                        // view.
                                        if (outCategory.equals("video")) {

                                            iWAView = new WAVideoView(WelcomeActivity.this);

                                        } else {

                                            iWAView = new WAImageView(WelcomeActivity.this);
                                        }
                                        iWAView.setIWAPrepared(WelcomeActivity.this);
                                        iWAView.setIWAError(WelcomeActivity.this);
                                        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        lparams.setMargins(0, 0, 0, 0);
                                        id_WelMain_Video_FrameLayout.addView((View) iWAView, lparams);
                                        ((View) iWAView).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                ((View) iWAView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                // Runs on the first layout pass, once the view has
                                                // its size; the listener removes itself just above,
                                                // so this path is set only once.
                                                iWAView.setPath(curPath + "/southwingplayer/resource" + split1[1]);
                                            }
                                        });
                                        // Starts at item 0 and arms the one-time start of the
                                        // total countdown.
                                        adItemListSize = 0;
                                        totalVideoCountB = true;
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                    bootVideo = null;
                                }
                                final String finalBootVideo = bootVideo;
                                // Runs once per successful directory; it wires the shared log
                                // writers and database-backed logs before the database check
                                // starts.
                                initwork(getApplicationContext());
                                // Waits a second, checks the database tables, then closes the
                                // screen if there was nothing to play; a failed check is logged
                                // and does not stop that close.
                                Thread thread = new Thread(){
                                    public void run() {
                                        try {
                                            sleep(1000);
                                        } catch (Exception e) {
                                            PlayerLogWriter.getLogWriter().log(e);
                                        }
                                        try {
                                            CheckDatabase checkDatabase = new CheckDatabase();
                                            checkDatabase.checkDatabaseTable(getApplicationContext());
                                        }catch (Exception e){
                                            PlayerLogWriter.getLogWriter().log(e);
                                        }
                                        if (TextUtils.isEmpty(finalBootVideo)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                };
                                thread.setPriority(Thread.MAX_PRIORITY);
                                thread.start();
                            } else {
                                // Directory 0 gets up to 16 attempts, about 1 s apart. tryTimes is
                                // not reset on advancing, so each later directory gets one
                                // attempt. After the last directory fails, it starts over at
                                // directory 0 with the count cleared, until the screen is
                                // destroyed.
                                if (tryTimes<MAX_TRY_TIMES) {
                                    tryOnce();
                                }else if (tryTimes>=MAX_TRY_TIMES && index+1<workDirectory.size()) {
                                     index++;
                                    tryOnce();
                                }else{
                                       index = 0;
                                       tryTimes = 0;
                                     tryOnce();
                                }
                            }
                            break;
                        case 1:
                            // Message 1 closes without waiting for any countdown; message 3 is the
                            // deferred finish sent by hiemVideoView.
                            hiemVideoView();
                            break;
                        case 3:
                            handler.removeMessages(3);
                            finish();
                            break;
                    }
                    return false;
                }
            });

            tryOnce();
            // Each tick shows the remaining total in yellow after the prompt, as mm:ss or, from
            // one hour up, HH:mm:ss, then subtracts a second and reposts itself. Once the value is
            // negative it writes the final prompt and closes. Example: 3600000 shows 01:00:00 and
            // the next tick shows 59:59.
            runnableTotalVideoCount = new Runnable() {
                @Override
                public void run() {
                    if (totalVideoCount >= 0) {
                        SimpleDateFormat sd;
                        if (totalVideoCount >= 3600000) {
                            sd = new SimpleDateFormat("HH:mm:ss");
                        } else {
                            sd = new SimpleDateFormat("mm:ss");
                        }
                        // 按时长格式化，不能受本地时区偏移影响
                        sd.setTimeZone(TimeZone.getTimeZone("UTC"));
                        final String date = sd.format(totalVideoCount);
                        SpannableString sp = new SpannableString(date);
                        sp.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        count_down.setText("");
                        count_down.append(isForcePlay ? "播放倒计时":"按返回键退出,播放倒计时");
                        count_down.append(sp);
                        if (runnableTotalVideoCount != null) {
                            totalVideoCount -= 1000;
                            handler.removeCallbacks(runnableTotalVideoCount);
                            handler.postDelayed(runnableTotalVideoCount, 1000);
                        }
                    } else {
                        count_down.setText(isForcePlay ? "": "按返回键退出");
                        hiemVideoView();
                    }
                }
            };

            // Per-item timer. While the value is non-negative each tick subtracts a second,
            // switching to half-second ticks at 500 ms or less. Example: a 5 s item has 4000 left
            // after onPrepared; ticks at 1, 2, 3 and 4 s bring it to 0, the tick at 4.5 s makes it
            // -1000, and the tick at 5 s advances to the next item.
            runnabe = new Runnable() {
                @Override
                public void run() {
                    if (videoCount >= 0) {
                        if (runnabe != null) {
                            videoCount -= 1000;
                            handler.removeCallbacks(runnabe);
                            if (videoCount <= 500) {
                                handler.postDelayed(runnabe, 500);
                            } else {
                                handler.postDelayed(runnabe, 1000);
                            }
                        }
                    } else {
                        // Past the last item, or with a single item and no list, nothing more is
                        // scheduled here and the total countdown closes the screen.
                        adItemListSize++;
                        if (adItemList != null && adItemListSize < adItemList.size()) {
                            // After advancing, this runnable is not reposted here; the next view's
                            // onPrepared restarts it.
                            final   String item = adItemList.get(adItemListSize);

                            if (!TextUtils.isEmpty(item)) {
                                final  String[] split = item.split("@##@");
                                String[] split1 = split[0].split("!--!");
                                videoCount = Integer.parseInt(split1[1]) * 1000;
                                String category = split1[0];
                                // Consecutive video items reuse the same video view with a new
                                // path; any other pair releases the old view and builds one of the
                                // new type.
                                if (!TextUtils.isEmpty(outCategory) && outCategory.equals("video") && outCategory.equals(category)) {
                                    iWAView.setPath(split[1]);
                                } else {
                                    if (iWAView != null) {
                                        iWAView.stop();
                                        iWAView.release1();
                                        // Removes the released view from the layout so only the
                                        // new one remains in the frame.
                                        id_WelMain_Video_FrameLayout.removeAllViews();
                                    }
                                    if (category.equals("video")) {
                                        iWAView = new WAVideoView(WelcomeActivity.this);
                                    } else {
                                        iWAView = new WAImageView(WelcomeActivity.this);
                                    }
                                    iWAView.setIWAPrepared(WelcomeActivity.this);
                                    iWAView.setIWAError(WelcomeActivity.this);
                                    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    lparams.setMargins(0, 0, 0, 0);
                                    id_WelMain_Video_FrameLayout.addView((View) iWAView, lparams);
                                    ((View) iWAView).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            ((View) iWAView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            iWAView.setPath(split[1]);
                                        }
                                    });
                                }
                                outCategory = category;

                            } else {
                                // An empty entry closes the screen.
                                hiemVideoView();
                            }
                        }
                    }
                }
            };
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the system never closes the activity by itself; it closes
        // through hiemVideoView only when forced play is off.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isForcePlay)
                    hiemVideoView();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks the connected or disconnected icon and places it above the label text.
     */
    private void netConnectTvShow(boolean isnetConnect) {
        if (isnetConnect) {
            Drawable networkIcon = getResources().getDrawable(R.drawable.net_connect);
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size.
            networkIcon.setBounds(0, 0, networkIcon.getMinimumWidth(), networkIcon.getMinimumHeight());
            tv_net_connect.setCompoundDrawables(null, networkIcon, null, null);
        } else {
            Drawable networkIcon = getResources().getDrawable(R.drawable.net_unconnect);
            networkIcon.setBounds(0, 0, networkIcon.getMinimumWidth(), networkIcon.getMinimumHeight());
            tv_net_connect.setCompoundDrawables(null, networkIcon, null, null);
        }

    }

    /**
     * EventBus delivers this on the main thread, so the label can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkStateReceiver(NetWorkState event) {
        netConnectTvShow(event.isNetWorkState());
    }

    /**
     * Opens a raw resource through the RawResourceDataSource to obtain its URI; returns null if
     * opening fails.
     */
    private Uri getUriById(Context context, int videoId) {
        Uri uri = null;
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(videoId));
        RawResourceDataSource dataSource = new RawResourceDataSource(context);
        try {
            dataSource.open(dataSpec);
            uri = dataSource.getUri();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return uri;
    }

    /**
     * Schedules one directory attempt: a background thread sleeps about a second and then sends
     * message 0, so attempts are spaced about a second apart. It needs the handler and is only
     * called after the handler is created.
     */
    private void tryOnce() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(1000);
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
     * Points each module's log writer at the player log writer and attaches the database-backed
     * stores for play position, TV video log and player info. It also starts the cache server
     * receiver thread. The log manager's path and thread pool are set up before the player log
     * file name.
     */
    private void initwork(Context context) {
       LogManager logManager = (LogManager)ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        logManager.setLocalPath();
        logManager.threadPoolStartManager();
        PlayerLogWriter.getLogWriter().setFileName();

        ComponentLogWriter componentLogWriter =ComponentLogWriter.getLogWriter();
        componentLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        ModelsLogWriter modelsLogWriter = ModelsLogWriter.getLogWriter();
        modelsLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());
        SerializationLogWriter serializationLogWriter = SerializationLogWriter.getLogWriter();
        serializationLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        SerialportLogWriter serialportLogWriter = SerialportLogWriter.getLogWriter();
        serialportLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        ValidateLogWriter validateLogWriter = ValidateLogWriter.getLogWriter();
        validateLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        VideoLog videoLog = VideoLog.getVideoLog();
        videoLog.setIVideoLog(VideoPlayCurPositionDb.getVideoPlayCurPositionDb(context));

        TVVideoLog tvvideoLog = TVVideoLog.getTVVideoLog();
        tvvideoLog.setiTVVideoLog(TVVideoLogDb.getTVVideoLogDb(context));

         CacheServerManager cacheServerManager = (CacheServerManager)ManagerProvider.getManager(ManagerProvider.CACHESERVERMANAGER);
        cacheServerManager.startReceiverThread();

        PlayerInfoDbUtil  playerInfoDbUtil = PlayerInfoDbUtil.getInstance();
        playerInfoDbUtil.setPlayerInfo(PlayerInfoDb.getPlayerInfoDb(context));

    }

    /**
     * A playback error ends the boot screen instead of skipping to the next item.
     */
    @Override
    public void onPlayerError() {
        hiemVideoView();
    }

    /**
     * Runs each time a view reports it is ready. It refreshes the total label at once and restarts
     * the per-item timer. It starts the total countdown only on the first call.
     */
    @Override
    public void onPrepared() {
        if (totalVideoCount >= 0) {
            SimpleDateFormat sd;
            if (totalVideoCount >= 3600000) {
                sd = new SimpleDateFormat("HH:mm:ss");
            } else {
                sd = new SimpleDateFormat("mm:ss");
            }
            // 按时长格式化，不能受本地时区偏移影响
            sd.setTimeZone(TimeZone.getTimeZone("UTC"));
            final String date = sd.format(totalVideoCount);
            SpannableString sp = new SpannableString(date);
            sp.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            count_down.setText("");
            count_down.append(isForcePlay ? "播放倒计时":"按返回键退出,播放倒计时");
            count_down.append(sp);

            // Subtracts the first second now, so the tick one second later sees the time that is
            // really left, the same way the tick subtracts before it waits.
            if (runnabe != null) {
                videoCount -= 1000;
                handler.removeCallbacks(runnabe);
                handler.postDelayed(runnabe, 1000);
            }
            if (runnableTotalVideoCount != null&&totalVideoCountB) {
                totalVideoCount -= 1000;
                handler.removeCallbacks(runnableTotalVideoCount);
                handler.postDelayed(runnableTotalVideoCount, 1000);
            }
            // Later items only restart the per-item timer; the total countdown keeps its own
            // one-second schedule.
            totalVideoCountB = false;
        }
    }
}
