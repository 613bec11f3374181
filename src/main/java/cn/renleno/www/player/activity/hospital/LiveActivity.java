/*
 * Plays live TV channels in a full-screen video view with a remote-control channel menu laid over
 * it. Channel data comes either from the single-TV manager, whose channels are played as local
 * files, or from a GetChannelList server request. The server result is grouped into categories and
 * cached to disk, and the cache is used when the request fails or returns no channels. Key
 * presses, hover and list clicks move shared indices for the category, the highlighted row, the
 * previously highlighted row and the playing row. A channel plays once its stream URL has been
 * requested and the answer passed to the video adapter. A Handler carries channel and local-file
 * messages and a 7-second timer that hides the menu; the last played channel ID is saved on stop
 * and restored on the next list load.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.live.Channel;
import cn.renleno.www.models.tvplayer.live.InterfaceChannel;
import cn.renleno.www.models.hospital.tvplayer.live.InterfaceChannels;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;
import cn.renleno.www.player.widget.adapter.LiveVideoViewAdapter;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.activity.view.LinearLayoutManagerS;

import com.devbrackets.android.exomedia.ui.widget.Titanic;
import com.devbrackets.android.exomedia.ui.widget.TitanicTextView;
import com.devbrackets.android.exomedia.util.Typefaces;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the player callbacks (completion, error, prepared, buffering) from LiveVideoViewAdapter
 * through IOnVideoView, so playback retries and the loading indicator are driven from here.
 */
public class LiveActivity extends BaseActivity implements LiveVideoViewAdapter.IOnVideoView {

    /**
     * Put in Message.arg2 to mark a GETCHANNEL message that restores the saved channel; arg1 then
     * holds that channel's row index, which HandlerCallback scrolls to and highlights before
     * requesting the URL.
     */
    private static final int OUT_CHANNEL_ID_ARG = 10001; // 初始化数据首次首选频道

    /**
     * Category groups. Index 0 is the group moved to the front after grouping and is labelled as
     * all channels. Stays null until a list loads, or when the cache fallback also fails.
     */
    private List<InterfaceChannels> interfaceChannelsList; // 源数据
    /**
     * Shared by every GetChannelList request. Built once in initBase, which must run before
     * initData sends the request.
     */
    private SimpleCallBack<InterfaceChannels> mChannelsListCallback; // 频道列表OK http 回调借口
    /**
     * Shared by every channel switch (center key, up/down with the menu hidden, digit entry,
     * GETCHANNEL). Each success overwrites mInterfaceChannel and the playing URI.
     */
    private SimpleCallBack<InterfaceChannel> mChannelCallback; // 切换频道OKhttp 回调借口
    /**
     * Filled only from the serialized cache file when the server gives no usable list. It is then
     * copied into interfaceChannelsList, even if deserializing returned null.
     */
    private List<InterfaceChannels> outInterfaceChannelsList; // 备份频道列表
    /**
     * Message.what for "request this channel's URL"; message.obj carries the channel ID string.
     */
    private final int GETCHANNEL = 3; // 取频道标识符
    private RelativeLayout mMenuLlLayout; // 菜单层
    private RecyclerView mTvRecyclerType; // 滑动数据频道ListView
    private UniversalRecyclerAdapter<Channel> mTvRecyclerTypeAdapter; // 频道是配置器
    private LinearLayoutManagerS linearLayoutManager; // 数据加载器
    private LiveVideoViewAdapter mLiveVideoViewAdapter; // 直播播放器
    /**
     * Delay in milliseconds before mTimerRunnable hides the menu and number overlay. Every
     * postDelayedRunnable call restarts this full countdown.
     */
    private final long time = 7000; // 隐藏面板时间
    /**
     * Created in initBase with HandlerCallback on the thread running onCreate, so queued messages
     * and the hide timer run on the UI thread.
     */
    private Handler mHandler; // 定时线程
    private Runnable mTimerRunnable; // 定时器
    private TextView mTvLiveType; // 频道所类型属
    /**
     * Index into interfaceChannelsList of the category shown in the menu. Left/right wrap it, and
     * digit entry forces it back to 0.
     */
    private int selectClassifyPosition = 0; // 当前当类型
    /**
     * Row last marked selected, kept so its highlight can be cleared before another row is marked.
     * Starts at -1, for which findViewByPosition finds no view.
     */
    private int outSelectPositionMenu = -1; // 上个一频道索引
    /**
     * Highlighted row within the current category's channel list. Up/down wrap it, and digit
     * entry, hover and restore set it directly.
     */
    private int selectPositionMenu = 0; // 当前选中频道
    /**
     * Row whose stream URL was last requested, or -1. The center key compares it with
     * selectPositionMenu so closing the menu on the channel already playing sends no new request.
     */
    private int nowChannel = -1; // 正在播放频道
    /**
     * Time of the last handled up/down press. Presses arriving within 200 ms of it are dropped so
     * holding the key cannot fire requests faster than that.
     */
    private long menuTime = SystemClock.elapsedRealtime(); // 防止频道超速切换标识符
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage; // 频道加载进度条
    private TitanicTextView exoMediaControlsVideoLoadingTitanicTextView; // 频道加载提示
    /**
     * True until ChannelAdapter binds its first row. While true and a saved channel ID exists,
     * that first bind does not take the highlight, leaving it to the restore message.
     */
    private boolean isOne = true; // 是否第一次进入界面，恢复默认选项

    /**
     * 输入的数字键
     */
    private Runnable liveNubRunnable;
    /**
     * Digits typed on the remote. Read by liveNubRunnable about 3 seconds after the last key and
     * then emptied.
     */
    private StringBuffer stringBuffer;
    /**
     * Overlay that shows either the digits being typed or "number-name" of the channel just
     * loaded.
     */
    private TextView mMainTVChNum;
    /**
     * Zero-based list number of the channel being requested. The overlay shows it plus one, so 4
     * is displayed as "5-…".
     */
    private int localChannelOrderType;
    /**
     * Last successful channel-URL response. Digit entry that matches no channel uses it to show
     * the current channel's name again.
     */
    private InterfaceChannel mInterfaceChannel;
    /**
     * File name appended to workDirectory() for the serialized category list. It is written after
     * each successful load and read back on error or on an empty answer.
     */
    private static final String INTERFACE_CHANNELS_LIST = "/interfaceChannelsList.txt"; // 频道列表数据备份地址
    private static final int MESSAGE_TV_SINGLE = 31; // 单机版本地视频
    private TitanicTextView mChannelUnavailable; //频道无法播放
    /**
     * Channel ID of the last stream URL applied. onStop saves it under
     * "LiveMainActivityOutChannelId", and the next successful list load looks it up to resume that
     * channel.
     */
    private String outChannelId; // 将要退出的频道ID

    // 播放器类型
    public String videoPlayerType = LiveVideoViewAdapter.VideoPlayerType.EXO_PLAYER.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "videoPlayerType" extra reads as "default". That value, or an empty one, is
        // replaced by DataProvider's default player type. With no extras at all the field keeps
        // its initializer.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                videoPlayerType = extras.getString("videoPlayerType", "default");
                if ("default".equalsIgnoreCase(videoPlayerType) || TextUtils.isEmpty(videoPlayerType)) {
                    videoPlayerType = DataProvider.getInstance().getDefaultVideoPlayerType().toString();
                }
            }
        }

        // Order matters. The views must exist before the adapter attaches its scroll listener to
        // the RecyclerView, the layout manager must be set before the adapter, and the request
        // goes last because its callbacks update the adapter and post to mHandler.
        setContentView(R.layout.activity_live_main);
        initBase(); // 初始化基础数据
        initView(); // 初始化View
        setRecyclerTypeAdapter(); // 初始化 TvRecyclerTypeAdapter
        initLayoutManager(); // 初始化 LinearLayoutManager
        setRecyclerViewAdapter();
        initData(); // 初始化网络数据
    }

    /**
     * Builds the handler, both HTTP callbacks, the digit buffer and the digit runnable. Everything
     * later in onCreate and the key handling relies on these being non-null.
     */
    private void initBase() {
        mHandler = new Handler(new HandlerCallback());
        // The hide timer moves the menu and overlay from VISIBLE to GONE. Because its first
        // argument is VISIBLE, setVisibilityMenuAndVChNum does not re-arm the timer, so it fires
        // once per post.
        mTimerRunnable = () -> setVisibilityMenuAndVChNum(View.VISIBLE, View.GONE);
        mChannelsListCallback = getChannelsListCallback();
        mChannelCallback = getChannelCallback();
        stringBuffer = new StringBuffer();
        liveNubRunnable = getLiveNubRunnable();
    }

    /**
     * Configured work directory plus "/tv/live". The channel-list cache lives here, in the file
     * named by INTERFACE_CHANNELS_LIST.
     */
    private String workDirectory() {
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()
                + "/tv/live";
    }

    // 初始化 TvRecyclerTypeAdapter
    private void setRecyclerTypeAdapter() {
        // Starts with no data; changeData fills it once a category list is available. Clicking a
        // row acts exactly like the center key.
        mTvRecyclerTypeAdapter = new ChannelAdapter(R.layout.live_type_item, this, null);
        mTvRecyclerTypeAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                setKeycodeDpadCenter();
            }
        });
        mTvRecyclerType.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle scroll state. setContent clears the selection flag when rows
                // are rebound, so the highlighted row is marked again once scrolling stops.
                if (newState == 0 && null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                    linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                }
            }
        });
    }

    // 初始化View
    private void initView() {
        View mLiveVideoViewMain;
        // The video view is built by the adapter's factory for the chosen player kind. It is
        // inserted at child index 0 so the menu and overlays declared in the layout draw above it.
        mLiveVideoViewMain = LiveVideoViewAdapter.createVideoView(this, videoPlayerType);
        RelativeLayout rlContent = findViewById(R.id.rl_content);
        rlContent.addView(mLiveVideoViewMain, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The adapter wraps the created view and reports playback events back to this activity
        // through IOnVideoView.
        mLiveVideoViewAdapter = new LiveVideoViewAdapter(mLiveVideoViewMain, this);
        mLiveVideoViewAdapter.init();
        mMenuLlLayout = findViewById(R.id.ll_layout);
        mTvLiveType = findViewById(R.id.tv_live_type);
        mMainTVChNum = findViewById(R.id.id_MainTV_ChNum);
        // 加载频道列表
        mTvRecyclerType = findViewById(R.id.gv_tv_recycler_type);
        mChannelUnavailable = findViewById(R.id.channel_unavailable);
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));
        Titanic titanic = new Titanic();
        titanic.start(mChannelUnavailable);
        // Prefers the loading indicator supplied by the adapter's player view and falls back to
        // the one in this layout. Either may be absent, so every use checks for null.
        exoMediaControlsVideoLoadingImage = mLiveVideoViewAdapter.getExoMediaControlsVideoLoadingImage();
        if (null == exoMediaControlsVideoLoadingImage) {
            exoMediaControlsVideoLoadingImage = findViewById(R.id.exomedia_controls_video_loading_image);
        }
    }

    /**
     * When a stream ends, the current URI is applied again and playback restarts, so the channel
     * keeps playing without user action.
     */
    @Override
    public void onCompletion() {
        if (mLiveVideoViewAdapter != null) {
            mLiveVideoViewAdapter.setVideoURI();
            mLiveVideoViewAdapter.start();
        }

    }

    /**
     * Shows the unavailable notice, retries the same URI and hides the loading indicator. It
     * returns true to the adapter in every case. The notice is hidden again by the next buffer
     * start or end.
     */
    @Override
    public boolean onError() {
        if (mLiveVideoViewAdapter != null) {
            mChannelUnavailable.setVisibility(View.VISIBLE);
            mLiveVideoViewAdapter.setVideoURI();
            mLiveVideoViewAdapter.start();
            if (null != exoMediaControlsVideoLoadingImage) {
                exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
            }
            if (null != exoMediaControlsVideoLoadingTitanicTextView) {
                exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Playback begins only here. Channel switches just set the URI, and the start happens once the
     * player reports it is prepared.
     */
    @Override
    public void onPrepared() {
        if (mLiveVideoViewAdapter != null) {
            mLiveVideoViewAdapter.start();
        }
    }

    /**
     * Shows the loading indicator while the player buffers and hides the unavailable notice, so a
     * retry that reaches buffering clears the error text.
     */
    @Override
    public void onBufferStart() {
        if (null != exoMediaControlsVideoLoadingImage) {
            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
        }
        if (null != exoMediaControlsVideoLoadingTitanicTextView) {
            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.VISIBLE);
        }
        mChannelUnavailable.setVisibility(View.GONE);
    }

    /**
     * Hides the loading indicator and the unavailable notice once enough data is buffered.
     */
    @Override
    public void onBufferEnd() {
        if (null != exoMediaControlsVideoLoadingImage) {
            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
        }
        if (null != exoMediaControlsVideoLoadingTitanicTextView) {
            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
        }
        mChannelUnavailable.setVisibility(View.GONE);
    }

    // 初始化 LinearLayoutManager
    private void initLayoutManager() {
        // A vertical list with setSpeedSlow applied, so the smooth scrolls used to follow the
        // highlight move slower than the default.
        linearLayoutManager = new LinearLayoutManagerS(this);
        linearLayoutManager.setSpeedSlow();
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTvRecyclerType.setLayoutManager(linearLayoutManager);
    }

    // 加载适配器
    private void setRecyclerViewAdapter() {
        mTvRecyclerType.setAdapter(mTvRecyclerTypeAdapter);
    }

    @Override
    protected void onStart () {
        super.onStart();
    }

    /**
     * Cancels the hide timer on mHandler and stores the last played channel ID so the next list
     * load can resume it. An empty ID leaves the earlier saved value in place.
     */
    @Override
    protected void onStop () {
        super.onStop();
        // With -1, a later down press moves the highlight to row 0.
        selectPositionMenu = -1;
        if (null != mTimerRunnable)
            mHandler.removeCallbacks(mTimerRunnable);
        if (null != liveNubRunnable)
            mHandler.removeCallbacks(liveNubRunnable);
        if (!TextUtils.isEmpty(outChannelId)) {
            TvPlayerPreferences.saveStringConfig(this,
                    "LiveMainActivityOutChannelId", outChannelId);
        }
    }

    /**
     * Stops playback and drops the adapter. The IOnVideoView callbacks and the channel callback
     * check the adapter for null, so late events do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLiveVideoViewAdapter != null) {
            mLiveVideoViewAdapter.stop();
            mLiveVideoViewAdapter = null;
        }
        System.gc();
    }

    /**
     * onKeyDown 直播主页KeyEvent 事件监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the key. Only with the menu hidden does it
        // reach the default handling, which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuLlLayout.getVisibility() == View.VISIBLE) {
                mMenuLlLayout.setVisibility(View.GONE);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        // After any handled key the event still goes to super.onKeyDown, so the base activity sees
        // every key as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: // 确定
            // Key code 66 is handled the same way as the D-pad center key.
            case 66: // 手机确定
                setKeycodeDpadCenter();
                break;
            // Codes 7 through 16 append the digits 0 through 9 in order. Each digit restarts the
            // 3-second wait in setPasswordTextView, so "1" then "2" typed quickly is read as 12.
            case 7:
                stringBuffer.append("0");
                setPasswordTextView(stringBuffer);
                break;
            case 8:
                stringBuffer.append("1");
                setPasswordTextView(stringBuffer);
                break;
            case 9:
                stringBuffer.append("2");
                setPasswordTextView(stringBuffer);
                break;
            case 10:
                stringBuffer.append("3");
                setPasswordTextView(stringBuffer);
                break;
            case 11:
                stringBuffer.append("4");
                setPasswordTextView(stringBuffer);
                break;
            case 12:
                stringBuffer.append("5");
                setPasswordTextView(stringBuffer);
                break;
            case 13:
                stringBuffer.append("6");
                setPasswordTextView(stringBuffer);
                break;
            case 14:
                stringBuffer.append("7");
                setPasswordTextView(stringBuffer);
                break;
            case 15:
                stringBuffer.append("8");
                setPasswordTextView(stringBuffer);
                break;
            case 16:
                stringBuffer.append("9");
                setPasswordTextView(stringBuffer);
                break;
            case KeyEvent.KEYCODE_DPAD_UP: // 向上
                setKeycodeDpadUpAndDown(true, mMenuLlLayout);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN: // 向下
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    setKeycodeDpadUpAndDown(false, mMenuLlLayout);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: // 向左
                setKeycodeDpadLeftAndRight(true, mMenuLlLayout);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: // 向右
                setKeycodeDpadLeftAndRight(false, mMenuLlLayout);
                break;
            // Code 67 removes the last typed digit if there is one. An empty buffer still
            // refreshes the overlay, which hides it and re-arms the digit runnable.
            case 67:
                if (stringBuffer.length() - 1 >= 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                setPasswordTextView(stringBuffer);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors the digit buffer in the overlay, hidden when empty. The pending digit runnable is
     * removed and posted again on the overlay view with a 3000 ms delay, so only the last key's
     * timer fires.
     */
    private void setPasswordTextView(StringBuffer s) {
        if (null != mMainTVChNum) {
            if (s.length() == 0) {
                mMainTVChNum.setVisibility(View.GONE);
            } else {
                mMainTVChNum.setVisibility(View.VISIBLE);
            }
            mMainTVChNum.setText(s);
            if (null != liveNubRunnable) {
                mHandler.removeCallbacks(liveNubRunnable);
            }
            mMainTVChNum.removeCallbacks(liveNubRunnable);
            mMainTVChNum.postDelayed(liveNubRunnable, 3000);// 延时选台
        }
    }

    // 键盘确认按钮执行内容
    private void setKeycodeDpadCenter() {
        // 隐藏菜单
        mMenuLlLayout.setVisibility(mMenuLlLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        // The line above has already toggled the menu. The overlay is forced visible either way,
        // and playback only changes when the menu has just closed on a row other than the playing
        // one.
        mMainTVChNum.setVisibility(View.VISIBLE);
        // 如果隐藏将播放视频
        if (mMenuLlLayout.getVisibility() == View.GONE
                && nowChannel != selectPositionMenu) {
        	// In show mode or an active single-TV setup, the row's channel URL is a file name
        	// under TVSingleVersion/video on external storage. That file plays directly with no
        	// server request, and the method returns after showing the name and arming the hide
        	// timer. Any exception here is ignored and the network path below runs instead.
        	try {
        		// 单机版读取本地存储的文件
        		if (SingleTVManager.isShowMode() ||  SingleTVManager.isSingleTvAndActive()) {
        			// 播放本地视频文件
        			mLiveVideoViewAdapter.setVideoPath(Environment.getExternalStorageDirectory() +"/TVSingleVersion/video/"
        					+ interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl());
        			if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
        				mMainTVChNum.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
        			}
        			postDelayedRunnable();
                    return;
        		}
        	} catch (Exception e) {
        	}
            // Network path: remember the row's list number for the overlay, ask the server for the
            // stream URL of its channel ID, then record the row as playing. Failures are only
            // logged.
            try {
            	localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
            	OkHttpHelper.getInstance().get(setChannelUrl(
                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()), mChannelCallback);
            	nowChannel = selectPositionMenu;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * 开启隐藏menu定时器
     */
    private void postDelayedRunnable() {
        if (null != mTimerRunnable) {
            mHandler.removeCallbacks(mTimerRunnable);// 取消定时器
        }
        mHandler.postDelayed(mTimerRunnable, time);// 开启定时器
    }

    /**
     * 设置键盘上下键按钮执行内容
     *
     * @param type       true向上否则向下
     * @param myRelative 菜单Layout
     */
    private void setKeycodeDpadUpAndDown(boolean type, View myRelative) {
        // No rows laid out means no list has loaded yet, so there is nothing to move through.
        if (mTvRecyclerType.getChildCount() == 0) {
            return;
        }

        // Presses closer than 200 ms to the last handled one are ignored entirely, including the
        // hide-timer restart.
        if ((SystemClock.elapsedRealtime() - menuTime) > 200) {
            postDelayedRunnable();// 重新开始隐藏menu计时

            if (linearLayoutManager != null) try {
                if (myRelative.getVisibility() == View.GONE) {
                    // Wrap example with 5 channels: down on row 4 goes to row 0, and up on row 0
                    // goes to row 4.
                    if (!type) {
                        selectPositionMenu++;// 顺序播放
                        if (selectPositionMenu >=
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                            selectPositionMenu = 0;
                        }
                    } else {
                        selectPositionMenu--;
                        if (selectPositionMenu < 0) {
                            selectPositionMenu = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1;
                        }
                    }
                    // 收集可见的item个数
                    int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();

                    // Row 0 jumps straight to the top. From childCount/2 onward the list aims to
                    // put row (selection − childCount/2) at the top: with 7 visible rows,
                    // selecting row 10 targets row 7, leaving row 10 in the middle.
                    if (selectPositionMenu == 0) {
                        mTvRecyclerType.scrollToPosition(selectPositionMenu);
                    }
                    if (selectPositionMenu >= (childCount / 2)) {
                        smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - (childCount / 2));
                    }
                    // Wrapping upward onto the last row jumps there directly instead of animating
                    // across the whole list.
                    if (type) {
                        if (selectPositionMenu == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1)) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }
                    } else {
                        if (selectPositionMenu == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size())) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }
                    }
                    // Clear the old highlight, then set the new one. If the new row is not laid
                    // out yet because the scroll is still running, one global-layout pass is
                    // awaited and that listener removes itself after marking the row.
                    if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    }
                    if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                        linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                    } else {
                        // 等待控件树布局完成后再设置选中
                        mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (null != view) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
                                        // 取消监听,避免重复回调
                                        mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                    }
                    if (outSelectPositionMenu != selectPositionMenu) {
                        outSelectPositionMenu = selectPositionMenu;
                    }
                    if (mMainTVChNum.getVisibility() == View.GONE) {
                        mMainTVChNum.setVisibility(View.VISIBLE);
                    }
                    // Menu hidden: the new row becomes the playing row and its stream URL is
                    // requested at once through mChannelCallback.
                    nowChannel = selectPositionMenu;
                    localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                    OkHttpHelper.getInstance().get(setChannelUrl(
                            interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()), mChannelCallback);
                } else {
                    // Menu visible: the highlight moves with the same wrapping and scrolling, but
                    // no request is sent and nowChannel is left as it was.
                    if (type) {
                        selectPositionMenu--;
                        if (selectPositionMenu < 0) {
                            selectPositionMenu = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1;
                        }
                    } else {
                        selectPositionMenu++;
                        if (selectPositionMenu >=
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                            selectPositionMenu = 0;
                        }
                    }
                    // 收集可见的item个数
                    int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();

                    if (selectPositionMenu == 0) {
                        mTvRecyclerType.scrollToPosition(selectPositionMenu);
                    }
                    if (selectPositionMenu >= (childCount / 2)) {
                        smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - (childCount / 2));
                    }
                    if (type) {
                        if (selectPositionMenu == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1)) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }
                    } else {
                        if (selectPositionMenu == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size())) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }
                    }
                    if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    }
                    if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                        linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                    } else {
                        // 等待控件树布局完成后再设置选中
                        mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (null != view) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
                                        // 取消监听,避免重复回调
                                        mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                    }
                    if (outSelectPositionMenu != selectPositionMenu) {
                        outSelectPositionMenu = selectPositionMenu;
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // Only handled presses update the throttle timestamp, so the 200 ms window is measured
            // from the last press that had an effect.
            menuTime = SystemClock.elapsedRealtime();

        }
    }

    /**
     * 滚动PlayList控件,让其滚动到指定位置
     *
     * @param mRecyclerView RecyclerView控件
     * @param n             滚动到RecyclerView的位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int n) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // firstItem and lastItem are the layout positions of the first and last attached children.
        // A target before them uses smoothScrollToPosition. A visible target is scrolled by its
        // top offset so it becomes the first row: with row 4 first and n = 6, child 2's top is
        // used. A target after them is smooth-scrolled into view.
        if (n < firstItem) {
            // 如果跳转位置的第一个可见项之前,则smoothScrollToPosition可以直接跳转
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            // 跳转位置在第一个可见项之后，且在最后一个可见项之前,smoothScrollBy根据当前位置滑动到指定位置
            int movePosition = n - firstItem;

            // Guards the child index, since the attached children may not match the position range
            // exactly during a running scroll.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 如果要跳转的位置在最后可见项之后,则smoothScrollToPosition先滚动到这个位置
            mRecyclerView.smoothScrollToPosition(n);
        }
    }

    /**
     * 显示或隐藏mMenuLlLayout
     *
     * @param occurrence  原始显示状态
     * @param appearance 改变后显示状态
     */
    private void setVisibilityMenuAndVChNum(int occurrence, int appearance) {
        // Only VISIBLE and GONE are accepted for either argument. Anything else leaves both views
        // untouched.
        if (occurrence != View.VISIBLE && occurrence != View.GONE) {
            return;
        }
        if (appearance != View.VISIBLE && appearance != View.GONE) {
            return;
        }
        // Each view changes only if it is currently in the "from" state, so a view already in the
        // target state is left alone.
        if (mMenuLlLayout.getVisibility() == occurrence) {
            mMenuLlLayout.setVisibility(appearance);
        }
        if (mMainTVChNum.getVisibility() == occurrence) {
            mMainTVChNum.setVisibility(appearance);
        }
        // Showing (from GONE) arms the hide timer so the menu closes itself after 7 seconds.
        // Hiding does not re-arm it.
        if (occurrence == View.GONE) {
            postDelayedRunnable(); // 开启隐藏menu定时器
        }
    }

    /**
     * 设置键盘左右键按钮执行内容
     *
     * @param type       true向左否则向右
     * @param myRelative 菜单Layout
     */
    public void setKeycodeDpadLeftAndRight(boolean type, View myRelative) {
        if (myRelative.getVisibility() == View.VISIBLE) {
            try {
                postDelayedRunnable();
                if (type) {
                    selectClassifyPosition--;
                    if (selectClassifyPosition < 0) {
                        selectClassifyPosition = interfaceChannelsList.size() - 1;
                    }
                } else {
                    selectClassifyPosition++;
                    if (selectClassifyPosition >= interfaceChannelsList.size()) {
                        selectClassifyPosition = 0;
                    }
                }
                // Category 0 is titled with the all-channels string. Any other category shows the
                // category name of its first channel, and an empty list there is only logged.
                if (selectClassifyPosition != 0) {
                    try {
                        mTvLiveType.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(0).getCateName());
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else {
                    // 0位置代表所有频道显示所有频道的信息
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                }
                // The chosen category is sorted in place with SortByLocalChannelOrder and becomes
                // the adapter data. The highlight returns to row 0 and nowChannel becomes -1, so
                // the next center press plays whichever row is chosen.
                try {
                    Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                            new InterfaceChannels.SortByLocalChannelOrder());
               
                    mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                    selectPositionMenu = 0;
                    nowChannel = -1;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * 暂停播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLiveVideoViewAdapter) {
            mLiveVideoViewAdapter.pause();
        }
    }

    /**
     * 重新播放
     */
    @Override
    protected void onResume() {
        // Applies the current URI again and starts, so returning to the activity resumes the live
        // stream instead of the paused position.
        super.onResume();
        if (null != mLiveVideoViewAdapter) {
            mLiveVideoViewAdapter.setVideoURI();
            mLiveVideoViewAdapter.start();
        }
    }

    /**
     * Builds the GetChannelUrl request from the server web URL, channel ID and device ID. It
     * returns null if any of the three is empty.
     */
    private String setChannelUrl(String channelId) {
        if (!TextUtils.isEmpty(mServerManager.getWebUrl()) &&
                !TextUtils.isEmpty(mDeviceId) &&
                !TextUtils.isEmpty(channelId)) {
            return mServerManager.getWebUrl() + "?responderId=WardMediaLive&action=GetChannelUrl&ChannelId=" + channelId + "&DeviceId=" + mDeviceId;
        }
        return null;
    }

    /**
     * OkHttp频道列表回调接口
     */
    private SimpleCallBack<InterfaceChannels> getChannelsListCallback() {
        return new SimpleCallBack<InterfaceChannels>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannels interfaceChannels, String msg, String md5) {
                // A null body leaves the menu empty and requests nothing, and the cache is not
                // consulted in this case.
                if (null == interfaceChannels) {
                    // 加载失败
                    return;
                }
                List<Channel> channelList = null;
                try {
                    channelList = interfaceChannels.getChannelList();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                // No channels in the answer falls back to the cached category list, shows its
                // current category and asks for the highlighted row's channel. The saved-channel
                // lookup is not done on this path.
                if (channelList == null || channelList.size() == 0) {
                    // 取得本地缓存数据
                    outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize
                            (workDirectory() + INTERFACE_CHANNELS_LIST, new TypeToken<List<InterfaceChannels>>() {
                            }.getType());
                    if (null != outInterfaceChannelsList &&
                            null != outInterfaceChannelsList.get(selectClassifyPosition) &&
                            null != outInterfaceChannelsList.get(selectClassifyPosition).getChannelList()) {
                        mTvLiveType.setText(getResources().getString(R.string.all_channels));
                        Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                                new InterfaceChannels.SortByChannelOrder());
                        // Numbers channels by their sorted position, so sorted [A, B, C] get 0, 1,
                        // 2 and show as "1-A", "2-B", "3-C" in the list and overlay.
                        for (int j = 0; j < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); j++) {
                            outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(j).setLocalChannelOrder(j);
                        }
                     
                        mTvRecyclerTypeAdapter.changeData(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList());
                        // Asks HandlerCallback for the highlighted row's URL. The handler ignores
                        // the message if the list has no rows laid out when it runs.
                        if (!TextUtils.isEmpty(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                            Message message = Message.obtain();
                            message.obj = outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                            message.what = GETCHANNEL;
                            mHandler.sendMessage(message);
                        }
                    }
                    interfaceChannelsList = outInterfaceChannelsList;
                    return;
                }

                // Channels are sorted by category order before grouping. The group the grouping
                // returns last is moved to index 0: groups [G1, G2, G3] become [G3, G1, G2].
                Collections.sort(channelList,new InterfaceChannels.SortByCateOrder());
                interfaceChannelsList = interfaceChannels.cateInterfaceChannels(channelList);
                InterfaceChannels lastCateChannels = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
                interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
                interfaceChannelsList.add(0, lastCateChannels);
                // The rearranged list is written to the cache so later failures can rebuild the
                // same menu without the server.
                SerializeUtil.serialize(workDirectory() + INTERFACE_CHANNELS_LIST, interfaceChannelsList);
                // 加载成功
                if (null != interfaceChannelsList &&
                        null != interfaceChannelsList.get(selectClassifyPosition) &&
                        null != interfaceChannelsList.get(selectClassifyPosition).getChannelList()) {
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                    Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(),new InterfaceChannels.SortByChannelOrder());
                    // Looks for the channel ID saved in onStop among the sorted channels while
                    // numbering them. The loop does not stop at a match, so a duplicate ID
                    // resolves to its last row, whose index also becomes the overlay number.
                    String outChannelIdSP = TvPlayerPreferences.loadStringConfig(LiveActivity.this, "LiveMainActivityOutChannelId");
                    boolean outChannelIdSPExistence = false;
                    int outChannelIdInt = -1;
                    for (int j = 0; j < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); j++) {
                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(j).setLocalChannelOrder(j);
                        if (!TextUtils.isEmpty(outChannelIdSP) &&
                                outChannelIdSP.equals(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(j).getChannelId())) {
                            outChannelIdSPExistence = true;
                            outChannelIdInt = j;
                            localChannelOrderType = outChannelIdInt;
                        }
                    }
                    mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                    // A found saved channel is sent with its row in arg1 and OUT_CHANNEL_ID_ARG in
                    // arg2, so the handler scrolls to it and highlights it before requesting the
                    // URL.
                    if (outChannelIdSPExistence) {
                        Message message = Message.obtain();
                        message.obj = outChannelIdSP;
                        message.arg1 = outChannelIdInt;
                        message.arg2 = OUT_CHANNEL_ID_ARG;
                        message.what = GETCHANNEL;
                        mHandler.sendMessage(message);
                    } else if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                        Message message = Message.obtain();
                        message.obj = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                        message.what = GETCHANNEL;
                        mHandler.sendMessage(message);
                    }
                }
            }

            // A failed request rebuilds the menu from the cached list exactly as an empty answer
            // does, then logs the error.
            @Override
            public void onError(Response response, int code, Exception e) {
                // 取得本地缓存数据
                outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize
                        (workDirectory() + INTERFACE_CHANNELS_LIST, new TypeToken<List<InterfaceChannels>>() {
                        }.getType());
                if (null != outInterfaceChannelsList &&
                        null != outInterfaceChannelsList.get(selectClassifyPosition) &&
                        null != outInterfaceChannelsList.get(selectClassifyPosition).getChannelList()) {
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                    Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                            new InterfaceChannels.SortByChannelOrder());
                    for (int j = 0; j < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); j++) {
                        outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(j).setLocalChannelOrder(j);
                    }
                 
                    mTvRecyclerTypeAdapter.changeData(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList());
                    if (!TextUtils.isEmpty(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                        Message message = Message.obtain();
                        message.obj = outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                        message.what = GETCHANNEL;
                        mHandler.sendMessage(message);
                    }
                }
                interfaceChannelsList = outInterfaceChannelsList;
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }


    /**
     * OkHttp频道回调接口
     */
    private SimpleCallBack<InterfaceChannel> getChannelCallback() {
        return new SimpleCallBack<InterfaceChannel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannel interfaceChannel, String msg, String md5) {
                // Stored even when null or without a URL.
                mInterfaceChannel = interfaceChannel;
                // The answer is used only if the player still exists and carries a non-empty URL.
                // Anything else leaves the current stream playing.
                if (mLiveVideoViewAdapter != null
                        && interfaceChannel != null
                        && interfaceChannel.getChannel() != null
                        && !TextUtils.isEmpty(interfaceChannel.getChannel().getChannelUrl())) {
                    // 设置视频地址
                	outChannelId = interfaceChannel.getChannel().getChannelId();
                	// Setting the URI prepares the new stream, and onPrepared starts it.
                	mLiveVideoViewAdapter.setVideoURI(Uri.parse(interfaceChannel.getChannel().getChannelUrl()));
                    try {
                        ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Live_First", interfaceChannel.getChannel().getChannelUrl());
                    }catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    // Shows "number-name", e.g. localChannelOrderType 4 and name "News" give
                    // "5-News", then arms the hide timer.
                    mMainTVChNum.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(interfaceChannel.getChannel().getChannelName())) {
                        mMainTVChNum.setText((localChannelOrderType + 1) + "-" + interfaceChannel.getChannel().getChannelName());
                    }
                    postDelayedRunnable();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(LiveActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * 按输入的数字切换频道
     */
    private Runnable getLiveNubRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (mTvRecyclerType.getChildCount() == 0) {
                    return;
                }
                if (null != stringBuffer) {
                    try {
                        // An empty buffer or a number too large for an int, such as eleven nines,
                        // throws here. The empty catch below skips the rest, and the buffer is
                        // still cleared.
                        int liveNub = Integer.parseInt(stringBuffer.toString());
                        InterfaceChannels interfaceChannels = null;
                        // The adapter data is swapped only when another category was shown.
                        // Category 0 is set either way.
                        if (selectClassifyPosition != 0 && null != interfaceChannelsList) {
                            // 数字选台始终在全部频道中进行，切回全部频道列表
                            mTvLiveType.setText(getResources().getString(R.string.all_channels));
                            mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(0).getChannelList());
                        }
                        selectClassifyPosition = 0;
                        if (null != interfaceChannelsList) {
                            interfaceChannels = interfaceChannelsList.get(selectClassifyPosition);
                        }
                        // Valid range example with 30 channels: "12" selects row 11, while "0" and
                        // "31" fall to the else branch.
                        if (liveNub > 0 && null != interfaceChannels && null != interfaceChannels.getChannelList()
                                && liveNub <= interfaceChannels.getChannelList().size()) {
                            try {
                                localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(liveNub - 1).getLocalChannelOrder();
                                OkHttpHelper.getInstance().get(setChannelUrl(
                                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(liveNub - 1).getChannelId()), mChannelCallback);
                                selectPositionMenu = liveNub - 1;
                                nowChannel = selectPositionMenu;
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                            // Opens the menu and overlay if hidden, which also starts the hide
                            // timer.
                            setVisibilityMenuAndVChNum(View.GONE, View.VISIBLE);
                            // 收集可见的View个数
                            int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();
                            // Scroll placement with 7 visible rows and 30 channels: row 2 (≤ 3)
                            // goes to the top, row 27 (≥ 30 − 3 − 1 = 26) targets row 30 − 8 = 22
                            // near the bottom, and row 11 targets row 8 so it sits mid-list.
                            if (selectPositionMenu <= (childCount / 2)) {
                                smoothMoveToPosition(mTvRecyclerType, 0);
                            }
                            if (selectPositionMenu >= (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount / 2) - 1)) {
                                int size = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount + 1);
                                smoothMoveToPosition(mTvRecyclerType, size > 0 ? size : 0);
                            } else if (selectPositionMenu >= (childCount / 2)) {
                                smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - (childCount / 2));
                            }
                            // Landing on the last row jumps there directly so it is fully in view.
                            if (selectPositionMenu == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1)) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                            // Same highlight hand-over as the up/down keys: clear the previous
                            // row, mark the new one, and wait one layout pass if it is not
                            // attached yet.
                            if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            }
                            if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            } else {
                                // 等待控件树布局完成后再设置选中
                                mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                                if (null != view) {
                                                    linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                                }
                                                // 取消监听,避免重复回调
                                                mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        });
                            }
                            if (outSelectPositionMenu != selectPositionMenu) {
                                outSelectPositionMenu = selectPositionMenu;
                            }
                        } else {
                            // 输入无效时显示当前频道
                            if (!TextUtils.isEmpty(mInterfaceChannel.getChannel().getChannelName())) {
                                // Shows the last loaded channel as "number-name".
                                mMainTVChNum.setVisibility(View.VISIBLE);
                                mMainTVChNum.setText((localChannelOrderType + 1) + "-" + mInterfaceChannel.getChannel().getChannelName());
                            }
                            postDelayedRunnable();
                        }
                    } catch (Exception e) {
                    }
                    // Cleared after every run, whether the number was valid, invalid or
                    // unparsable, so the next digit starts a new number.
                    stringBuffer.delete(0, stringBuffer.length());
                }
            }
        };
    }

    /**
     * 通过Handler处理耗时线程
     */
    private class HandlerCallback implements Handler.Callback {
        /**
         * Handles the queued GETCHANNEL and single-TV messages. Every message is reported as
         * handled by returning true.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GETCHANNEL:
                    // Skipped while the list has no rows laid out. The message is not re-queued.
                    if (mTvRecyclerType.getChildCount() == 0) {
                        break;
                    }
                    // 取频道URL地址
                   String channelId = (String) msg.obj;
                    String channelUrl = setChannelUrl(channelId);
                    // 初始化直播地址
                    int outChannelIdInt = msg.arg1;
                    // Restore case: clears the old highlight and scrolls with the same top, bottom
                    // and middle rule as digit entry. It then makes the restored index both the
                    // highlighted and the previous row and marks it, waiting one layout pass if
                    // needed.
                    if (msg.arg2 == OUT_CHANNEL_ID_ARG) {
                        if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                            linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                        }
                        // 收集可见的View个数
                        int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();
                        if (outChannelIdInt <= (childCount / 2)) {
                            smoothMoveToPosition(mTvRecyclerType, 0);
                        }
                        if (outChannelIdInt >= (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount / 2) - 1)) {
                            int size = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount + 1);
                            smoothMoveToPosition(mTvRecyclerType, size > 0 ? size : 0);
                        } else if (outChannelIdInt >= (childCount / 2)) {
                            smoothMoveToPosition(mTvRecyclerType, outChannelIdInt - (childCount / 2));
                        }
                        if (outChannelIdInt == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1)) {
                            mTvRecyclerType.scrollToPosition(outChannelIdInt);
                        }
                        selectPositionMenu = outChannelIdInt;
                        outSelectPositionMenu = selectPositionMenu;

                        // 设置选中
                        if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                        } else {
                            // 等待控件树布局完成后再设置选中
                            mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                            if (null != view) {
                                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                            }
                                            // 取消监听,避免重复回调
                                            mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    });
                        }
                    }
                    // The request is sent only when setChannelUrl could build a URL, meaning
                    // server URL, device ID and channel ID are all present.
                    if (!TextUtils.isEmpty(channelUrl)) {
                        OkHttpHelper.getInstance().get(channelUrl, mChannelCallback);
                    }
                    break;
                // Single-TV start: plays the local file path from the message and shows the
                // highlighted row's "number-name" with the hide timer. Errors are ignored.
                case MESSAGE_TV_SINGLE:
                	try {
                	String urlx = (String) msg.obj;
                    if (!TextUtils.isEmpty(urlx)) {
                        mLiveVideoViewAdapter.setVideoPath(urlx);
                        mMainTVChNum.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
                            mMainTVChNum.setText((localChannelOrderType + 1) +"-"+ interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                        }
                        postDelayedRunnable();// 开启隐藏menu定时
                    }
                	} catch (Exception e) {
                	}
                	break;
            }
            return true;
        }
    }

    /**
     * Drops every pending message and callback on mHandler, since a null token matches all, so no
     * GETCHANNEL, local-file message or hide timer runs after finishing. The list's scroll
     * listeners are also removed.
     */
    @Override
    public void finish() {
        super.finish ();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages (null);
        }
        mTvRecyclerType.clearOnScrollListeners();
    }

    /**
     * Show mode or single-TV setup reads channels from SingleTVManager and groups them like the
     * server path, but without the category sort, the cache write or the saved-channel lookup. It
     * then queues MESSAGE_TV_SINGLE for the highlighted row's local file. Otherwise it requests
     * the channel list from the server.
     */
    private void initData () {
    	if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
    		SingleTVManager singleTVManager = (SingleTVManager)ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
    		try { 
    			       InterfaceChannels interfaceChannel = singleTVManager.getInterfaceChannels();
    			        if (null == interfaceChannel) {
    			            // 加载失败
    			            return;
    			        }
    			        List<Channel> channelList = null;
    			        try {
    			            channelList = interfaceChannel.getChannelList();
    			        } catch (Exception e) {
    			            PlayerLogWriter.getLogWriter().log(e);
    			            return;
    			        }
    			        // No channels means no menu and no playback in single-TV mode. There is no
    			        // cache fallback here.
    			        if (channelList == null || channelList.size() == 0) {
    			            return;
    			        }
    			        interfaceChannelsList = interfaceChannel.cateInterfaceChannels(channelList);
    			        InterfaceChannels lastCateChannels = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
    			        interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
    			        interfaceChannelsList.add(0, lastCateChannels);
    			        // 加载成功
    			        if (null != interfaceChannelsList &&
    			                null != interfaceChannelsList.get(selectClassifyPosition) &&
    			                null != interfaceChannelsList.get(selectClassifyPosition).getChannelList()) {
    			            mTvLiveType.setText(getResources().getString(R.string.all_channels));
    			            Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(),
    			                    new InterfaceChannels.SortByChannelOrder());
    			            for (int j = 0; j < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); j++) {
    			                interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(j).setLocalChannelOrder(j);
    			            }
    			         
    			            mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
    			            // The local file is queued only when external storage is mounted.
    			            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			                String urlx = Environment.getExternalStorageDirectory() +"/TVSingleVersion/video/"
    			                		+ interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
    	                        if (!TextUtils.isEmpty(urlx)) {
    	                            Message message = Message.obtain();
    	                            message.what = MESSAGE_TV_SINGLE;
    	                            message.obj = urlx;
    	                            mHandler.sendMessage(message);
    	                        }
    	                    }
    			        }
    			     } catch (Exception e) {
    			        	 PlayerLogWriter.getLogWriter().log(e);
    			     }
    	} else {
	        // The answer arrives in mChannelsListCallback, which fills the menu and starts the
	        // first channel.
	        String mInterfaceUrl = mServerManager.getWebUrl() + "?responderId=WardMediaLive&action=GetChannelList&DeviceId=" + mDeviceId;
	        OkHttpHelper.getInstance().get(mInterfaceUrl, mChannelsListCallback);
    	}
    }

    /**
     * 用于填充PlayerList数据源
     */
    private class ChannelAdapter extends UniversalRecyclerAdapter<Channel> {

        /**
         * Passes the row layout, context and initial list to the base adapter. Here it is built
         * with null and filled later with changeData.
         */
        public ChannelAdapter(int itemId, Context context, List<Channel> dataList) {
            super(itemId, context, dataList);
        }

        /**
         * Binds one channel row. The row is unselected unless it is row 0 while the highlight is
         * also 0. On the first bind with a saved channel ID it is unselected too, leaving the
         * highlight for the restore. isOne is cleared after any bind.
         */
        @Override
        public void setContent(ViewHolder holder, Channel data, final int position) {
            // 填充视频名称
            TextView tvVodSiftItem1 = holder.getItemView().findViewById(R.id.tv_vod_sift_item1);
            TextView tvVodSiftItem = holder.getItemView().findViewById(R.id.tv_vod_sift_item);
            // 获取数据设置当前选中频道的焦点
            if ((!TextUtils.isEmpty(TvPlayerPreferences.loadStringConfig(LiveActivity.this,
                    "LiveMainActivityOutChannelId")) && isOne) || position != 0 || selectPositionMenu != 0) {
                holder.getItemView().setSelected(false);
                isOne = false;
            } else {
                // Taking the highlight here scrolls the list to the top and makes row 0 both the
                // highlighted and the previous row.
                if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                    linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                }
                smoothMoveToPosition(mTvRecyclerType, 0);
                selectPositionMenu = 0;
                outSelectPositionMenu = 0;
                holder.getItemView().setSelected(true);
                isOne = false;
            }
            // A named channel shows "n-" in one view and the name in the other. An unnamed one
            // shows only its number, e.g. local order 2 gives "3".
            if (!TextUtils.isEmpty(data.getChannelName())) {
                tvVodSiftItem1.setText((data.getLocalChannelOrder() + 1)+"-");
    	        tvVodSiftItem.setText(data.getChannelName());
            } else {
                tvVodSiftItem1.setText(Integer.toString(data.getLocalChannelOrder() + 1));
                tvVodSiftItem.setText("");
            }
            // Pointer hover moves the highlight to this row, scrolls it into place, updates both
            // indices and restarts the hide timer. Leaving the row clears its highlight and also
            // restarts the timer. Returning false leaves the hover event unconsumed.
            holder.getItemView().setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            postDelayedRunnable();
                            // 焦点对其
                            if (linearLayoutManager != null) try {
                                smoothMoveToPosition(mTvRecyclerType,position);
                                if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                                    linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                }
                                if (null != linearLayoutManager.findViewByPosition(position)) {
                                    linearLayoutManager.findViewByPosition(position).setSelected(true);
                                }
                                if (selectPositionMenu != position) {
                                    selectPositionMenu = position;
                                }
                                if (outSelectPositionMenu != selectPositionMenu) {
                                    outSelectPositionMenu = selectPositionMenu;
                                }
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            postDelayedRunnable();
                            // 焦点对其
                            if (linearLayoutManager != null) try {
                                if (null != linearLayoutManager.findViewByPosition(position)) {
                                    linearLayoutManager.findViewByPosition(position).setSelected(false);
                                }
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                    }
                    return false;
                }
            });
        }
    }
}
