/*
 * Shows a full-screen live TV player with a channel menu that is driven by remote-control keys. At
 * creation it builds the video view for the chosen player type. It then loads channel groups from
 * one of two sources: the single-TV manager for local files, or a web request whose callback
 * groups, caches, sorts and numbers them. A cached copy is read back when that request fails or
 * returns nothing. Every channel change ends in a second request, whether it comes from the menu,
 * up/down zapping, a typed number or a restored saved id; that request's callback hands the stream
 * URL to the video adapter and shows the channel number and name. The key handlers, handler
 * messages and list adapter share the selection fields, and most UI actions restart a 7-second
 * timer that hides the menu and number again.
 */
package cn.renleno.www.player.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.OrientationHelper;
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
import cn.renleno.www.player.activity.view.LinearLayoutManagerS;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.LiveVideoViewAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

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
 * Listens to the video adapter's playback events (completion, error, prepared, buffer start and
 * end). These events drive the loading indicator, the unavailable notice and stream recovery.
 */
public class LiveActivity extends BaseActivity implements LiveVideoViewAdapter.IOnVideoView {

    /**
     * Handler message code whose obj is a channel id; its play URL is then requested. When arg2
     * equals outChannelIdInt2, the handler also scrolls to row arg1 and highlights it.
     */
    private final int GETCHANNEL = 3;
    /**
     * Delay in milliseconds before mTimerRunnable hides the menu and channel number;
     * postDelayedRunnable restarts this countdown.
     */
    private final long time = 7000;

    /**
     * File name appended to workDirectory() for the serialized channel groups. It is written after
     * a good list response and read back as the fallback.
     */
    private static final String INTERFACE_CHANNELS_LIST = "/interfaceChannelsList.txt";

    /**
     * Channel groups. Index 0 is labelled as all channels, and it is the group used by number
     * entry and by the saved-channel restore.
     */
    private List<InterfaceChannels> interfaceChannelsList;
    /**
     * Latest answer from the channel request, kept so the number runnable can re-show its name
     * when an entered number is out of range.
     */
    private InterfaceChannel mInterfaceChannel;

    /**
     * Index of the shown group in interfaceChannelsList; left and right wrap it around at both
     * ends.
     */
    private int selectClassifyPosition = 0;
    /**
     * Row highlighted before the latest move, kept so its selected state can be cleared; -1 means
     * no row yet.
     */
    private int outSelectPositionMenu = -1;

    private Handler mHandler;
    private Runnable mTimerRunnable;
    /**
     * Callback for the channel list request, built once in initBase.
     */
    private SimpleCallBack<InterfaceChannels> mChannelsListCallback;
    /**
     * Callback for one channel's play URL; every way of changing channel finishes in it.
     */
    private SimpleCallBack<InterfaceChannel> mChannelCallback;
    /**
     * Groups read from the cache file when the list request errors or comes back empty.
     */
    private List<InterfaceChannels> outInterfaceChannelsList;
    private LiveVideoViewAdapter mLiveVideoViewAdapter;
    /**
     * Id of the last channel whose URL was received. It is saved in onStop under the key that is
     * read back on the next list load.
     */
    private String outChannelId;
    private RelativeLayout mMenuLlLayout;
    private TextView mTvLiveType;
    private TextView mMainTVChNum;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage;
    private TitanicTextView exoMediaControlsVideoLoadingTitanicTextView;
    private TitanicTextView mChannelUnavailable;
    /**
     * Handler message code in single-TV mode; its obj is a local video path to play.
     */
    private static final int MESSAGE_TV_SINGLE = 31;
    /**
     * Digits typed on the remote. The number runnable clears them after it runs, whenever the list
     * has rows.
     */
    private StringBuffer stringBuffer;
    /**
     * Runs 3000 ms after the last digit or delete press and tunes to the typed channel number.
     */
    private Runnable liveNubRunnable;

    private RecyclerView mTvRecyclerType;
    private UniversalRecyclerAdapter<Channel> mTvRecyclerTypeAdapter;
    private LinearLayoutManagerS linearLayoutManager;
    /**
     * Row currently selected in the menu, which is also the index into the current group's channel
     * list.
     */
    private int selectPositionMenu = 0;
    //当前频道子列表的位置，用于按键数字频道
    private int localChannelOrderType;
    /**
     * Position last sent for playback. The center key requests a channel only when the selection
     * differs from it; -1 makes the next press request one.
     */
    private int nowChannel = -1;
    /**
     * Time of the last accepted up or down press; presses within 200 ms of it are ignored.
     */
    private long menuTime = SystemClock.elapsedRealtime();
    /**
     * Marker placed in arg2 of a GETCHANNEL message to say it restores a saved channel, so its row
     * must also be scrolled to and highlighted.
     */
    private static final int outChannelIdInt2 = 10001;
    /**
     * True until ChannelAdapter binds its first row; used there to choose the first highlight.
     */
    private boolean isOne = true;

    /**
     * Player type name passed to LiveVideoViewAdapter.createVideoView; onCreate may replace it
     * from the launching intent.
     */
    public String videoPlayerType = LiveVideoViewAdapter.VideoPlayerType.EXO_PLAYER.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取外部传入的变量
        Intent intent = getIntent();
        // The player type must be settled before initView, which creates the video view from it.
        // An extra of "default" or an empty value defers to the data provider's default type. With
        // no extras the ExoPlayer default stays.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                videoPlayerType = bundle.getString("videoPlayerType", "default");
                if ("default".equalsIgnoreCase(videoPlayerType) || TextUtils.isEmpty(videoPlayerType)) {
                    videoPlayerType = DataProviderUtil.getInstance().getDataProvider().getDefaultVideoPlayerType().toString();
                }
            }
        }

        setContentView(R.layout.activity_live_main);

        // Order matters here. initBase creates the handler and callbacks, and initView finds the
        // list that setRecyclerTypeAdapter attaches a scroll listener to. The layout manager is
        // set before the adapter, and initData starts loading channels last, once everything it
        // feeds exists.
        initBase();

        initView();

        setRecyclerTypeAdapter();

        initLayoutManager();

        setRecyclerViewAdapter();

        initData();
    }

    /**
     * Creates the handler, runnables and HTTP callbacks that later steps share. The hide runnable
     * calls setVisibilityMenuAndVChNum(VISIBLE, GONE), so it only hides views that are showing.
     */
    private void initBase() {
        //handler 传值给主线程
        mHandler = new Handler(new HandlerCallback());

        // 播放控件 消失的 Runnable
        mTimerRunnable = () -> setVisibilityMenuAndVChNum(View.VISIBLE, View.GONE);

        // 频道获取列表和频道的回调
        mChannelsListCallback = getChannelsListCallback();
        mChannelCallback = getChannelCallback();

        //直播数字【频道选择】
        stringBuffer = new StringBuffer();

        //直播频道直达 Runnable
        liveNubRunnable = getLiveNubRunnable();
    }

    /**
     * Folder that holds the channel cache: the configuration manager's work directory plus
     * "/tv/live".
     */
    private String workDirectory() {
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tv/live";
    }

    /**
     * 频道列表adapter
     */
    private void setRecyclerTypeAdapter() {
        // The adapter starts with no data; channel lists arrive later through changeData. Clicking
        // a row acts like the center key.
        mTvRecyclerTypeAdapter = new ChannelAdapter(R.layout.live_type_item, this, null);
        mTvRecyclerTypeAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                setKeycodeDpadCenter();
            }
        });

        // Row views can lose their selected state while the list scrolls. Once scrolling stops,
        // the row at selectPositionMenu is marked selected again if it is on screen.
        mTvRecyclerType.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                        //滑动结束 找到当前选中的位置
                        linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * Adds the video view for videoPlayerType at index 0 of rl_content, so it sits beneath the
     * other overlays. It wraps the view in the adapter that reports playback events back to this
     * activity.
     */
    private void initView() {
        /**
         * 创建用于播放视频的控件
         */
        View videoView = LiveVideoViewAdapter.createVideoView(this, videoPlayerType);
        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_content);

        rlContent.addView(videoView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        View mLiveVideoViewMain = videoView;
        mLiveVideoViewAdapter = new LiveVideoViewAdapter(mLiveVideoViewMain, this);
        mLiveVideoViewAdapter.init();

        mMenuLlLayout = (RelativeLayout) findViewById(R.id.ll_layout);

        mTvLiveType = (TextView) findViewById(R.id.tv_live_type);

        mMainTVChNum = (TextView) findViewById(R.id.id_MainTV_ChNum);

        mTvRecyclerType = (RecyclerView) findViewById(R.id.gv_tv_recycler_type);

        // Notice shown over the video when playback fails, animated with Titanic and a bundled
        // font.
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));
        Titanic titanic = new Titanic();
        titanic.start(mChannelUnavailable);

        // Prefers the loading indicator inside the player's own controls and falls back to the one
        // in this layout.
        exoMediaControlsVideoLoadingImage = mLiveVideoViewAdapter.getExoMediaControlsVideoLoadingImage();
        if (exoMediaControlsVideoLoadingImage == null) {
            exoMediaControlsVideoLoadingImage = (AVLoadingIndicatorView) findViewById(R.id.exomedia_controls_video_loading_image);
        }
    }

    /**
     * When a live stream reaches its end, it is restarted by setting the source again and
     * starting.
     */
    @Override
    public void onCompletion() {
        // 直播模式应尝试恢复流
        if (mLiveVideoViewAdapter != null) {
            mLiveVideoViewAdapter.setVideoURI();
            mLiveVideoViewAdapter.start();
        }
    }

    /**
     * Shows the unavailable notice, hides the loading views and retries the stream. It always
     * returns true.
     */
    @Override
    public boolean onError() {
        if (mLiveVideoViewAdapter != null) {
            mChannelUnavailable.setVisibility(View.VISIBLE);
            // 直播模式应尝试恢复流
            mLiveVideoViewAdapter.setVideoURI();
            mLiveVideoViewAdapter.start();
            if (exoMediaControlsVideoLoadingImage != null) {
                exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
            }
            if (exoMediaControlsVideoLoadingTitanicTextView != null) {
                exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Starts playback as soon as the source is ready.
     */
    @Override
    public void onPrepared() {
        if (mLiveVideoViewAdapter != null) {
            mLiveVideoViewAdapter.start();
        }
    }

    /**
     * Buffering means data is flowing again, so the unavailable notice is hidden and the loading
     * views show until onBufferEnd.
     */
    @Override
    public void onBufferStart() {
        if (exoMediaControlsVideoLoadingImage != null) {
            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
        }
        if (exoMediaControlsVideoLoadingTitanicTextView != null) {
            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.VISIBLE);
        }

        mChannelUnavailable.setVisibility(View.GONE);
    }

    @Override
    public void onBufferEnd() {
        if (exoMediaControlsVideoLoadingImage != null) {
            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
        }
        if (exoMediaControlsVideoLoadingTitanicTextView != null) {
            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
        }

        mChannelUnavailable.setVisibility(View.GONE);
    }

    /**
     * 频道列表LinearLayoutManager
     */
    private void initLayoutManager() {
        linearLayoutManager = new LinearLayoutManagerS(this);
        linearLayoutManager.setSpeedSlow();
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mTvRecyclerType.setLayoutManager(linearLayoutManager);
    }

    private void setRecyclerViewAdapter() {
        mTvRecyclerType.setAdapter(mTvRecyclerTypeAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resets selectPositionMenu to -1 and cancels the pending hide and number runnables. It also
     * saves the playing channel id so the next list load can restore it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        selectPositionMenu = -1;

        if (mTimerRunnable != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }

        if (liveNubRunnable != null) {
            mHandler.removeCallbacks(liveNubRunnable);
        }

        // Only a non-empty id is written, so an earlier saved id survives a visit where no channel
        // played.
        if (!TextUtils.isEmpty(outChannelId)) {
            SharedPreferencesHelper.saveStringConfig(this, "LiveMainActivityOutChannelId", outChannelId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player and drops the adapter reference; the playback callbacks check it for
        // null before use.
        if (mLiveVideoViewAdapter != null) {
            mLiveVideoViewAdapter.stop();
            mLiveVideoViewAdapter = null;
        }
        System.gc();
    }

    /**
     * Only back with the menu open consumes the key, and it only closes the menu. Every other case
     * updates state and then still returns super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {//返回键
                if (mMenuLlLayout.getVisibility() == View.VISIBLE) {
                    mMenuLlLayout.setVisibility(View.GONE);
                    return true;
                }

                break;
            }
            // Left and right switch channel groups, but only while the menu is visible.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                setKeycodeDpadLeftAndRight(true, mMenuLlLayout);
                break;
            }
            // Up and down either move the menu highlight or, with the menu hidden, zap straight to
            // the neighbouring channel.
            case KeyEvent.KEYCODE_DPAD_UP: {
                setKeycodeDpadUpAndDown(true, mMenuLlLayout);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                setKeycodeDpadLeftAndRight(false, mMenuLlLayout);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    setKeycodeDpadUpAndDown(false, mMenuLlLayout);
                }
                break;
            }
            // Enter and center both toggle the menu and play the selection when it changed.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                setKeycodeDpadCenter();
                break;
            }
            // Each digit is appended and shown; tuning waits for the number runnable.
            case KeyEvent.KEYCODE_0: {
                stringBuffer.append("0");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_1: {
                stringBuffer.append("1");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_2: {
                stringBuffer.append("2");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_3: {
                stringBuffer.append("3");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_4: {
                stringBuffer.append("4");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_5: {
                stringBuffer.append("5");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_6: {
                stringBuffer.append("6");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_7: {
                stringBuffer.append("7");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_8: {
                stringBuffer.append("8");
                setPasswordTextView(stringBuffer);
                break;
            }
            case KeyEvent.KEYCODE_9: {
                stringBuffer.append("9");
                setPasswordTextView(stringBuffer);
                break;
            }
            // Delete removes the last digit if there is one. The display and 3000 ms countdown
            // still refresh, and an empty buffer hides the number view.
            case KeyEvent.KEYCODE_DEL: {
                //删除键
                if ((stringBuffer.length() - 1) >= 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                setPasswordTextView(stringBuffer);
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the typed digits and restarts the 3000 ms countdown to liveNubRunnable. The runnable
     * is removed from both the handler and the view, and it is then posted on the view. Example:
     * pressing 1 and then 2 within three seconds shows "12" and tunes once, three seconds after
     * the 2.
     */
    private void setPasswordTextView(StringBuffer stringBuffer) {
        if (mMainTVChNum != null) {
            mMainTVChNum.setVisibility(stringBuffer.length() == 0 ? View.GONE : View.VISIBLE);
            mMainTVChNum.setText(stringBuffer);
            //防止多次点击的消息重复
            if (liveNubRunnable != null) {
                mHandler.removeCallbacks(liveNubRunnable);
            }
            mMainTVChNum.removeCallbacks(liveNubRunnable);
            mMainTVChNum.postDelayed(liveNubRunnable, 3000);
        }
    }

    /**
     * 播放列表的显示事件和播放的逻辑事件
     */
    private void setKeycodeDpadCenter() {
        // Toggles the menu. Closing it while the selection differs from nowChannel plays that row.
        // In show or single-TV mode it plays a local file under external storage, otherwise it
        // requests the channel's URL. An exception in the local branch falls through to the
        // network request.
        if (!isRegistrationExpiredPossible()) {
            mMenuLlLayout.setVisibility(mMenuLlLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mMainTVChNum.setVisibility(View.VISIBLE);

            if (mMenuLlLayout.getVisibility() == View.GONE && nowChannel != selectPositionMenu) {
                try {
                    if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTvAndActive()) {
                        mLiveVideoViewAdapter.setVideoPath(
                                Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" +
                                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl()
                        );

                        if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
                            mMainTVChNum.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                        }
                        postDelayedRunnable();

                        return;
                    }
                } catch (Exception e) {
                }

                // localChannelOrderType is set first so the channel callback can show the right
                // number beside the name. nowChannel changes only if issuing the request did not
                // throw.
                try {
                    localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                    OkHttpHelper.getInstance().get(
                            setChannelUrl(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()),
                            mChannelCallback);
                    nowChannel = selectPositionMenu;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Removes any pending hide before posting, so only one 7-second countdown is ever queued.
     */
    private void postDelayedRunnable() {
        if (mTimerRunnable != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }

        mHandler.postDelayed(mTimerRunnable, time);
    }

    /**
     * 选择上下按键直播的标题
     *
     * @param flag 判断的按键动作
     * @param view 菜单布局
     */
    private void setKeycodeDpadUpAndDown(boolean flag, View view) {
        // Acts only when rows exist, the registration check passes and more than 200 ms have
        // passed since the last accepted press; menuTime is then updated. Example: a key repeating
        // every 50 ms is accepted at 0 and again at 250, because 200 is not greater than 200.
        if (
                mTvRecyclerType.getChildCount() != 0 &&
                        !isRegistrationExpiredPossible() &&
                        ((SystemClock.elapsedRealtime() - menuTime) > 200)
        ) {
            postDelayedRunnable();
            if (null != linearLayoutManager) {
                try {
                    // With the menu hidden, the selection wraps: down past the last row goes to 0,
                    // and up past 0 goes to the last row. The new channel is then requested at
                    // once.
                    if (view.getVisibility() == View.GONE) {
                        //菜单未展示时，直接切换频道
                        if (!flag) {
                            //down
                            selectPositionMenu++;
                            if (selectPositionMenu >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                                selectPositionMenu = 0;
                            }
                        } else {
                            selectPositionMenu--;
                            if (selectPositionMenu < 0) {
                                selectPositionMenu = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1;
                            }
                        }

                        // count is how many rows fit: the list height divided by the first row's
                        // height. From count/2 onward, the list scrolls so the selection sits near
                        // the middle. Example: a 600 px list of 100 px rows gives count 6, so
                        // selecting row 7 scrolls row 4 to the top and leaves row 7 fourth.
                        int count = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();

                        // Wrapping to 0 jumps straight to the top instead of animating.
                        if (selectPositionMenu == 0) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }

                        if (selectPositionMenu >= (count / 2)) {
                            smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - (count / 2));
                        }

                        // Wrapping up to the last row jumps directly to it.
                        if (flag) {
                            //准备向上滑动
                            if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                        } else {
                            //准备向下滑动
                            if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                        }

                        // Clears the previously highlighted row, then marks the new one if it is
                        // laid out. If it is not, a one-shot layout listener marks it after the
                        // next layout pass and removes itself.
                        if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                            //找到之前的选中状态
                            linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                        }
                        if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                            //找到现在的状态并且设置选中
                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                        } else {
                            //布局完成后再设置选中状态
                            ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                            if (vto != null) {
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void onGlobalLayout() {
                                        View foundView = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (foundView != null) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
                                        ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                                        if (vto != null) {
                                            vto.removeOnGlobalLayoutListener(this);
                                        }
                                    }
                                });
                            }
                        }

                        if (outSelectPositionMenu != selectPositionMenu) {
                            outSelectPositionMenu = selectPositionMenu;
                        }

                        if (mMainTVChNum.getVisibility() == View.GONE) {
                            mMainTVChNum.setVisibility(View.VISIBLE);
                        }

                        // The row is recorded in nowChannel before the request, so a later center
                        // press on the same row does not request it again.
                        nowChannel = selectPositionMenu;
                        localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                        OkHttpHelper.getInstance().get(
                                setChannelUrl(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())
                                , mChannelCallback);

                    } else {
                        // With the menu visible only the highlight moves; playback waits for the
                        // center key.
                        if (flag) {
                            selectPositionMenu--;
                            if (selectPositionMenu < 0) {
                                selectPositionMenu = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1;
                            }
                        } else {
                            selectPositionMenu++;
                            if (selectPositionMenu >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                                selectPositionMenu = 0;
                            }
                        }

                        // Same row-count and centring rule as when zapping with the menu hidden.
                        int count = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();
                        if (selectPositionMenu == 0) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }

                        if (selectPositionMenu >= (count / 2)) {
                            smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - (count / 2));
                        }
                        if (flag) {

                            if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                        } else {
                            if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                        }
                        if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                            linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                        }
                        if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                        } else {
                            ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                            if (vto != null) {
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void onGlobalLayout() {

                                        View foundView = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (foundView != null) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
                                        ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                                        if (vto != null) {
                                            vto.removeOnGlobalLayoutListener(this);
                                        }
                                    }
                                });
                            }
                        }
                        if (outSelectPositionMenu != selectPositionMenu) {
                            outSelectPositionMenu = selectPositionMenu;
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            menuTime = SystemClock.elapsedRealtime();
        }


    }

    /**
     * When position is already on screen, the list scrolls by that row's top offset so it becomes
     * the first visible row. Above or below the visible range, smoothScrollToPosition brings it
     * into view instead. Example: with rows 10 to 15 visible, position 12 is child index 2, and
     * the list scrolls by its top.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));


        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * @param fromVisibility 播放列表的播放控件和频道显示控件的显示标识
     * @param toVisibility 改变后显示状态
     */
    private void setVisibilityMenuAndVChNum(int fromVisibility, int toVisibility) {
        // Only VISIBLE and GONE are accepted. Each view currently in state fromVisibility is switched to toVisibility.
        if (!((fromVisibility == View.VISIBLE || fromVisibility == View.GONE) && (toVisibility == View.VISIBLE || toVisibility == View.GONE))) {
            return;
        }
        if (mMenuLlLayout.getVisibility() == fromVisibility) {
            mMenuLlLayout.setVisibility(toVisibility);
        }
        if (mMainTVChNum.getVisibility() == fromVisibility) {
            mMainTVChNum.setVisibility(toVisibility);
        }
        // Showing views (going from GONE) starts the hide timer so they disappear again after 7
        // seconds.
        if (fromVisibility == View.GONE) {
            postDelayedRunnable();
        }
    }

    /**
     * @param flag 判断的按键动作
     * @param view 菜单布局
     */
    public void setKeycodeDpadLeftAndRight(boolean flag, View view) {
        //左右按在不同的标题之间转换 实现播放直播
        if (view.getVisibility() == View.VISIBLE) {
            // The group index wraps at both ends. Group 0 shows the all-channels label, and other
            // groups show the category name of their first channel.
            try {
                postDelayedRunnable();
                if (flag) {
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
                if (selectClassifyPosition == 0) {
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                } else {
                    try {
                        mTvLiveType.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(0).getCateName());
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
                // Sorts the new group by local order and shows it, then resets the selection to
                // row 0. nowChannel is set to -1 so the next center press plays, even on a row
                // index used before.
                try {
                    Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByLocalChannelOrder());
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

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停播放
        if (mLiveVideoViewAdapter != null) {
            // Pausing here pairs with onResume, which sets the source again and restarts.
            mLiveVideoViewAdapter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mLiveVideoViewAdapter != null) {
            // Resuming uses the same recovery as completion and errors: setVideoURI() without an
            // argument, then start.
            mLiveVideoViewAdapter.setVideoURI();
            mLiveVideoViewAdapter.start();
        }
    }

    /**
     * Builds the GetChannelUrl request from the web data page URL, the channel id and mDeviceId.
     * It returns null if any of the three is empty.
     */
    private String setChannelUrl(String channelId) {
        String url = null;
        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId) && !TextUtils.isEmpty(channelId)) {
            url = getWebDataPageUrl() + "?responderId=WardMediaLive&action=GetChannelUrl";
            url += "&ChannelId=" + channelId + "&DeviceId=" + mDeviceId;
        }
        return url;
    }

    private SimpleCallBack<InterfaceChannels> getChannelsListCallback() {
        return new SimpleCallBack<InterfaceChannels>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A network failure only shows a toast and logs; unlike onError, there is no cache
                // fallback here.
                Toast.makeText(LiveActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannels interfaceChannels, String message) {
                // A response that has channels is grouped and cached. A missing or empty channel
                // list falls back to the groups cached from the last good response.
                List<Channel> list = null;
                if (interfaceChannels != null) {
                    try {
                        list = interfaceChannels.getChannelList();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                    if (list == null || list.size() == 0) {

                        // Cache fallback: the group at selectClassifyPosition is sorted by channel
                        // order, renumbered and shown. The id of its row at selectPositionMenu is
                        // then sent as a GETCHANNEL message to start playback.
                        outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize(workDirectory() + INTERFACE_CHANNELS_LIST, new TypeToken<List<InterfaceChannels>>() {
                        }.getType());
                        if (null != outInterfaceChannelsList &&
                                outInterfaceChannelsList.get(selectClassifyPosition) != null &&
                                outInterfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                            mTvLiveType.setText(getResources().getString(R.string.all_channels));
                            Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());

                            // Local order becomes the row index after sorting, so the shown number
                            // is that order plus one and digit entry matches it. Example: the
                            // third row after sorting gets order 2 and shows "3-".
                            for (int i = 0; i < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                                outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                            }
                            mTvRecyclerTypeAdapter.changeData(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList());

                            if (!TextUtils.isEmpty(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                                Message channelMessage = Message.obtain();
                                channelMessage.obj = outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                                channelMessage.what = GETCHANNEL;
                                mHandler.sendMessage(channelMessage);
                            }
                        }
                        // interfaceChannelsList takes the cached result even when the checks above
                        // did not pass.
                        interfaceChannelsList = outInterfaceChannelsList;
                    } else {
                        // Channels sorted by category order are split into groups, and the last
                        // group is moved to index 0, the one labelled all channels. The groups are
                        // saved to the cache file before group 0 is sorted and numbered.
                        Collections.sort(list, new InterfaceChannels.SortByCateOrder());
                        interfaceChannelsList = interfaceChannels.cateInterfaceChannels(list);
                        InterfaceChannels temp = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
                        interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
                        interfaceChannelsList.add(0, temp);

                        SerializeUtil.serialize(workDirectory() + INTERFACE_CHANNELS_LIST, interfaceChannelsList);

                        if (null != interfaceChannelsList &&
                                interfaceChannelsList.get(selectClassifyPosition) != null &&
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                            mTvLiveType.setText(getResources().getString(R.string.all_channels));
                            Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());

                            // Looks for the channel saved in onStop within group 0. If several
                            // rows share that id, the last match wins, and its index becomes
                            // localChannelOrderType. A found channel is sent with its index in
                            // arg1 and the outChannelIdInt2 marker in arg2, so the handler also
                            // scrolls to it. Otherwise the selected row's id is sent without the
                            // marker.
                            String outChannelIdSP = SharedPreferencesHelper.loadStringConfig(LiveActivity.this, "LiveMainActivityOutChannelId");
                            boolean outChannelIdSPExistence = false;
                            int outChannelIdInt = -1;
                            for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                                if (!TextUtils.isEmpty(outChannelIdSP) &&
                                        outChannelIdSP.equals(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).getChannelId())) {
                                    outChannelIdSPExistence = true;
                                    outChannelIdInt = i;
                                    localChannelOrderType = outChannelIdInt;
                                }
                            }
                            mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());

                            if (outChannelIdSPExistence) {
                                Message channelMessage = Message.obtain();
                                channelMessage.obj = outChannelIdSP;
                                channelMessage.arg1 = outChannelIdInt;
                                channelMessage.arg2 = outChannelIdInt2;
                                channelMessage.what = GETCHANNEL;
                                mHandler.sendMessage(channelMessage);
                            } else {
                                if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                                    Message channelMessage = Message.obtain();
                                    channelMessage.obj = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                                    channelMessage.what = GETCHANNEL;
                                    mHandler.sendMessage(channelMessage);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // An error response uses the same cache fallback as an empty list, then logs the
                // exception.
                outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize(workDirectory() + INTERFACE_CHANNELS_LIST, new TypeToken<List<InterfaceChannels>>() {
                }.getType());
                if (null != outInterfaceChannelsList &&
                        outInterfaceChannelsList.get(selectClassifyPosition) != null &&
                        outInterfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                    Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());

                    for (int i = 0; i < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                        outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                    }
                    mTvRecyclerTypeAdapter.changeData(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList());

                    if (!TextUtils.isEmpty(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                        Message channelMessage = Message.obtain();
                        channelMessage.obj = outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                        channelMessage.what = GETCHANNEL;
                        mHandler.sendMessage(channelMessage);
                    }
                }
                interfaceChannelsList = outInterfaceChannelsList;
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    private SimpleCallBack<InterfaceChannel> getChannelCallback() {
        return new SimpleCallBack<InterfaceChannel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannel channel, String message) {
                mInterfaceChannel = channel;
                if (mLiveVideoViewAdapter != null && channel != null &&
                        channel.getChannel() != null &&
                        !TextUtils.isEmpty(channel.getChannel().getChannelUrl())) {
                    outChannelId = channel.getChannel().getChannelId();

                    mLiveVideoViewAdapter.setVideoURI(Uri.parse(channel.getChannel().getChannelUrl()));
                    // The URL is also written to the log manager under "Live_First". A failure
                    // there is logged and does not stop the display update.
                    try {
                        ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER))
                                .log("Live_First", channel.getChannel().getChannelUrl());
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                    mMainTVChNum.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(channel.getChannel().getChannelName())) {
                        mMainTVChNum.setText((localChannelOrderType + 1) + "-" + channel.getChannel().getChannelName());
                    }
                    postDelayedRunnable();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(LiveActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * 频道号Runnable
     */
    private Runnable getLiveNubRunnable() {
        // Runs only when the list has rows. It parses the typed digits; an empty buffer, or a
        // number too large for an int, throws, and the exception is ignored. The buffer is cleared
        // after the try in both cases.
        return new Runnable() {
            @Override
            public void run() {
                if (mTvRecyclerType.getChildCount() != 0) {
                    if (null != stringBuffer) {
                        try {
                            InterfaceChannels interfaceChannels = null;
                            int nubChannel = Integer.parseInt(stringBuffer.toString());
                            // Numbers always refer to group 0, so the list switches back to it
                            // first when another group is showing.
                            if (selectClassifyPosition != 0 && interfaceChannelsList != null) {
                                mTvLiveType.setText(getResources().getString(R.string.all_channels));
                                mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(0).getChannelList());
                            }
                            selectClassifyPosition = 0;
                            if (interfaceChannelsList != null) {
                                interfaceChannels = interfaceChannelsList.get(selectClassifyPosition);
                            }
                            // Valid numbers run from 1 to the group size and map to index number −
                            // 1. Example: with 40 channels, typing "12" plays index 11, while "0"
                            // or "41" only re-shows the current channel's name and restarts the
                            // hide timer.
                            if (nubChannel > 0 && interfaceChannels != null &&
                                    interfaceChannels.getChannelList() != null &&
                                    nubChannel <= interfaceChannels.getChannelList().size()) {
                                try {
                                    localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(nubChannel - 1).getLocalChannelOrder();
                                    OkHttpHelper.getInstance()
                                            .get(
                                                    setChannelUrl(interfaceChannelsList.get(selectClassifyPosition)
                                                            .getChannelList()
                                                            .get(nubChannel - 1)
                                                            .getChannelId()
                                                    ),
                                                    mChannelCallback);
                                    selectPositionMenu = nubChannel - 1;
                                    nowChannel = selectPositionMenu;
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }

                                // Shows the menu and number views if they are hidden, which also
                                // starts the 7-second hide timer.
                                setVisibilityMenuAndVChNum(View.GONE, View.VISIBLE);

                                // Picks the scroll target by position. Near the top (index ≤
                                // count/2) it scrolls to 0. Near the bottom (index ≥ size −
                                // count/2 − 1) it scrolls to size − (count + 1), clamped at 0.
                                // Otherwise it centres the row. Example: with 40 rows and count 6,
                                // index 38 is ≥ 36, so the list scrolls to 33.
                                int count = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();

                                if (selectPositionMenu <= (count / 2)) {
                                    smoothMoveToPosition(mTvRecyclerType, 0);
                                }

                                if (selectPositionMenu >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count / 2) - 1) {
                                    smoothMoveToPosition(mTvRecyclerType, (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count + 1)) <= 0 ? 0 : (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count + 1)));
                                } else {
                                    if (selectPositionMenu >= (count / 2)) {
                                        smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - (count / 2));
                                    }
                                }

                                // The last row is jumped to directly rather than animated.
                                if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                    mTvRecyclerType.scrollToPosition(selectPositionMenu);
                                }
                                if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                                    linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                }
                                if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                                    linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                } else {
                                    ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                                    if (vto != null) {
                                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                            @Override
                                            public void onGlobalLayout() {

                                                View foundView = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                                if (foundView != null) {
                                                    linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                                } else {
                                                    ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                                                    if (vto != null) {
                                                        vto.removeOnGlobalLayoutListener(this);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                if (outSelectPositionMenu != selectPositionMenu) {
                                    outSelectPositionMenu = selectPositionMenu;
                                }
                            } else {
                                if (!TextUtils.isEmpty(mInterfaceChannel.getChannel().getChannelName())) {
                                    mMainTVChNum.setVisibility(View.VISIBLE);
                                    mMainTVChNum.setText((localChannelOrderType + 1) + "-" + mInterfaceChannel.getChannel().getChannelName());
                                }
                                postDelayedRunnable();
                            }
                        } catch (Exception e) {
                        }
                        stringBuffer.delete(0, stringBuffer.length());
                    }
                }
            }
        };
    }

    /**
     * Drops pending runnables and handler messages so none run after finishing, and removes the
     * list's scroll listeners.
     */
    @Override
    public void finish() {
        super.finish();
        //移除未执行的回调和消息
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mTvRecyclerType.clearOnScrollListeners();
    }

    /**
     * In show or single-TV mode, channels come from the single-TV manager and play from local
     * files. Otherwise a GetChannelList request for mDeviceId is sent, and the result arrives in
     * mChannelsListCallback. An empty local list returns with nothing loaded.
     */
    private void initData() {
        if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = ((SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER));
            try {
                InterfaceChannels interfaceChannels = singleTVManager.getInterfaceChannels();
                if (interfaceChannels != null) {
                    List<Channel> channels = interfaceChannels.getChannelList();
                    if (channels == null || channels.size() == 0) {
                        return;
                    } else {
                        // Same grouping as the network path: the last group moves to the front,
                        // and group 0 is sorted by channel order and numbered. No cache file is
                        // written here.
                        interfaceChannelsList = interfaceChannels.cateInterfaceChannels(channels);
                        InterfaceChannels temp = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
                        interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
                        interfaceChannelsList.add(0, temp);

                        if (null != interfaceChannelsList &&
                                interfaceChannelsList.get(selectClassifyPosition) != null &&
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                            mTvLiveType.setText(getResources().getString(R.string.all_channels));
                            Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());
                            for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                            }
                            mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());

                            // Playback starts only when external storage is mounted. The path is
                            // the storage directory plus "/TVSingleVersion/video/" plus the
                            // channel's URL field, sent as MESSAGE_TV_SINGLE.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                                    !TextUtils.isEmpty(
                                            Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" +
                                                    interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl())) {
                                Message message = Message.obtain();
                                message.what = MESSAGE_TV_SINGLE;
                                message.obj = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" +
                                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            String url = getWebDataPageUrl() + "?responderId=WardMediaLive&action=GetChannelList&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(url, mChannelsListCallback);
        }
    }

    /**
     * Handles messages on the thread that created mHandler in initBase, and reports every message
     * as handled by returning true.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Plays the local file and shows the selected row's number and name; any exception
                // is ignored.
                case MESSAGE_TV_SINGLE:
                    try {
                        String videoUrl = (String) msg.obj;
                        if (!TextUtils.isEmpty(videoUrl)) {
                            mLiveVideoViewAdapter.setVideoPath(videoUrl);
                            mMainTVChNum.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
                                mMainTVChNum.setText((localChannelOrderType + 1) + "-" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                            }
                            postDelayedRunnable();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case GETCHANNEL:
                    // A GETCHANNEL message is dropped when the list has no rows yet.
                    if (mTvRecyclerType.getChildCount() != 0) {
                        String id = (String) msg.obj;
                        String uriString = setChannelUrl(id);
                        int outChannelIdInt = msg.arg1;
                        // Only the saved-channel restore carries the marker. It clears the old
                        // highlight, then scrolls with the same top, bottom and centre rule as
                        // number entry. Last, it makes the saved index both the selection and the
                        // previous highlight.
                        if (msg.arg2 == outChannelIdInt2) {
                            if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            }

                            int count = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();

                            if (outChannelIdInt <= (count / 2)) {
                                smoothMoveToPosition(mTvRecyclerType, 0);
                            }

                            if (outChannelIdInt >= (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count / 2) - 1)) {
                                smoothMoveToPosition(mTvRecyclerType, (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count + 1)) <= 0 ? 0 : (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count + 1)));
                            } else {
                                if (outChannelIdInt >= (count / 2)) {
                                    smoothMoveToPosition(mTvRecyclerType, outChannelIdInt - (count / 2));
                                }
                            }

                            if (outChannelIdInt == (interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1)) {
                                mTvRecyclerType.scrollToPosition(outChannelIdInt);
                            }

                            selectPositionMenu = outChannelIdInt;
                            outSelectPositionMenu = outChannelIdInt;

                            if (null != linearLayoutManager.findViewByPosition(selectPositionMenu)) {
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            } else {
                                ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                                if (vto != null) {
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onGlobalLayout() {

                                            View foundView = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                            if (foundView != null) {
                                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                            }
                                            ViewTreeObserver vto = mTvRecyclerType.getViewTreeObserver();
                                            if (vto != null) {
                                                vto.removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        // The URL request is skipped when setChannelUrl returned null because the
                        // base URL, device id or channel id was empty.
                        if (!TextUtils.isEmpty(uriString)) {
                            OkHttpHelper.getInstance().get(uriString, mChannelCallback);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Binds each Channel to a menu row showing its local order plus one and its name. Pointer
     * hover moves the highlight.
     */
    private class ChannelAdapter extends UniversalRecyclerAdapter<Channel> {

        public ChannelAdapter(int itemID, Context context, List<Channel> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder holder, final Channel data, final int position) {
            TextView tvName = (TextView) holder.getItemView().findViewById(R.id.tv_vod_sift_item1);
            TextView tvName1 = (TextView) holder.getItemView().findViewById(R.id.tv_vod_sift_item);
            // With no saved channel id, or after the first bind, row 0 is highlighted when it is
            // bound while selectPositionMenu is 0. Any other row, or a first bind with a saved id,
            // starts unselected; the GETCHANNEL handler highlights the saved channel instead.
            // isOne turns false after any bind.
            if (TextUtils.isEmpty(SharedPreferencesHelper.loadStringConfig(LiveActivity.this, "LiveMainActivityOutChannelId"))
                    || !isOne) {
                if (position == 0 && selectPositionMenu == 0) {
                    if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                        //找到之前的选中状态
                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    }
                    smoothMoveToPosition(mTvRecyclerType, 0);
                    selectPositionMenu = 0;
                    outSelectPositionMenu = 0;
                    holder.getItemView().setSelected(true);
                    isOne = false;
                } else {
                    holder.getItemView().setSelected(false);
                    isOne = false;
                }
            } else {
                holder.getItemView().setSelected(false);
                isOne = false;
            }

            // A named channel shows "n-" and its name in two views, while an unnamed one shows
            // only the number. Example: local order 0 shows "1-".
            if (!TextUtils.isEmpty(data.getChannelName())) {
                tvName.setText((data.getLocalChannelOrder() + 1) + "-");
                tvName1.setText(data.getChannelName());
            } else {
                tvName.setText(Integer.toString(data.getLocalChannelOrder() + 1));
                tvName1.setText("");
            }

            // Hover enter scrolls to this row, moves the highlight and selection to it, and
            // restarts the hide timer. Hover exit clears its highlight and restarts the timer.
            // Returning false leaves the event unconsumed.
            holder.getItemView().setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER: {
                            postDelayedRunnable();
                            if (linearLayoutManager != null) {
                                try {
                                    smoothMoveToPosition(mTvRecyclerType, position);
                                    if (null != linearLayoutManager.findViewByPosition(outSelectPositionMenu)) {
                                        //找到之前的选中状态
                                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                    }
                                    if (null != linearLayoutManager.findViewByPosition(position)) {
                                        //找到现在的状态并且设置选中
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
                            }
                            break;
                        }
                        case MotionEvent.ACTION_HOVER_EXIT:
                            postDelayedRunnable();
                            if (linearLayoutManager != null) {
                                try {
                                    if (null != linearLayoutManager.findViewByPosition(position)) {
                                        linearLayoutManager
                                                .findViewByPosition(position)
                                                .setSelected(false);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
