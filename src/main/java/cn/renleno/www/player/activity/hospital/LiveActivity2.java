/*
 * Plays live TV channels in a full-screen video view, with a channel menu that hides itself after
 * a few seconds. The channel list comes from the single-version manager or from an HTTP request,
 * and is split by category with the last category moved to the front. A main-thread Handler
 * connects the steps: GETCHANNEL asks the server for a channel's stream URL and plays it in the
 * response callback, while MESSAGE_TV_SINGLE plays a local file path. Vertical drags on the
 * overlay frame change volume on the right side and brightness on the left. onStop saves the
 * playing channel id, which the next list load restores and scrolls into view.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.live.Channel;
import cn.renleno.www.models.tvplayer.live.InterfaceChannel;
import cn.renleno.www.models.hospital.tvplayer.live.InterfaceChannels;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.VideoViewAnalyticsListener;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.player.activity.view.LinearLayoutManagerS;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.Titanic;
import com.devbrackets.android.exomedia.ui.widget.TitanicTextView;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsProgress;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.Typefaces;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own gesture and touch listener. frame_layout_control sends every touch to onTouch,
 * which passes it to gestureDetector, which calls onDown and onScroll here.
 */
public class LiveActivity2 extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    //电视直播
    private VideoView mLiveVideoView;
    //菜单布局
    private RelativeLayout mMenuLlLayout;
    private TextView mTvChannelName; //频道名称
    private TextView mTvLiveType;//直播类型
    private RecyclerView recyclerChannel;
    /**
     * Delay in milliseconds before runnable hides the menu, the channel name and the close button.
     * Each postDelayedRunnable call starts this countdown again.
     */
    private long time = 7000;
    private Runnable runnable;
    private UniversalRecyclerAdapter mrecyclerChannelAdapter;//频道适配器
    //分类item
    private int selectClassifyPosition = 0;//0:所有频道
    //频道item
    private int outSelectPositionMenu = -1;
    /**
     * Row of the current category that has focus, and the row setKeycodeDpadCenter plays. onStop
     * sets it to -1.
     */
    private int selectPositionMenu = 0;
    private LinearLayoutManagerS linearLayoutManager;
    /**
     * Row last sent for playback. setKeycodeDpadCenter skips a row equal to this, and a category
     * switch resets it to -1 so the same index in the new category still plays.
     */
    private int nowChannel = -1;//当前频道位置
    private final int GETCHANNEL = 3;//提交网络请求
    private Handler mHandler;
    /**
     * Time of the last accepted arrow click, used to drop arrow clicks that come less than 500 ms
     * apart.
     */
    private long menuTime = SystemClock.elapsedRealtime();
    private TextView shut_down;
    /**
     * Category groups, each holding its own channel list. The selected group backs the adapter.
     */
    private List<InterfaceChannels> interfaceChannelsList;
    private List<InterfaceChannels> outInterfaceChannelsList;
    private SimpleCallBack<InterfaceChannel> callbackInterfaceChannel;//http获取单个频道
    private SimpleCallBack<InterfaceChannels> callbackInterfaceChannels;//http获取所有频道
    private InterfaceChannel interfaceChannel;//设备信息TV查询返回实体
    private TitanicTextView exoMediaControlsVideoLoadingTitanicTextView;// 加载时的文字
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage;//加载中的动画
    private TitanicTextView mChannelUnavailable; //频道失效
    /**
     * Id of the channel being played. Rows with this id are drawn in the tomato color.
     */
    private String curChannelId;
    /**
     * Zero-based order of the current channel, shown plus one as a prefix: 4 becomes "5-Name".
     */
    private int localChannelOrderType;
    /**
     * Appended to workDirectory(); the grouped list is serialized there after each successful list
     * request.
     */
    private static final String INTERFACECHANNELSLIST = "/interfaceChannelsList.txt"; //存储 List<InterfaceChannels>
    /**
     * Id from the last stream URL response. onStop writes it to preferences, and onStart asks for
     * it again after the view was released.
     */
    private String outChannelId;
    //单机版播放
    private static final int MESSAGE_TV_SINGLE = 31;
    /**
     * Sentinel put in arg2 to mark a restore request. An ordinary GETCHANNEL message leaves arg2
     * at 0, so it skips the scroll-and-highlight step.
     */
    private static final int outChannelIdInt2 = 10001;//标记：恢复上次退出时保存的频道
    //更改Adapter配置
    private boolean isOne = true;
    private int selectPosition = 0;

    //触摸滑动
    private FrameLayout frame_layout_control;   //监听触摸事件
    private GestureDetector gestureDetector;    //手势识别
    private RelativeLayout volumeRLlayout;
    private RelativeLayout brightRLlayout;
    private TextView volumeText;
    private TextView brightText;
    private ImageView volumeImage;
    private ImageView iv_turn_left;
    private ImageView iv_turn_right;

    private AudioManager audiomanager;
    private int maxVolume;
    private int currentVolume;

    /**
     * Set by onDown so that only the first onScroll of a touch chooses between volume and
     * brightness.
     */
    private boolean firstScroll = false;        //每次触摸屏幕后，第一次滑动操作的标识
    private static final int GESTURE_MODIFY_VOLUME = 2;  //表示手指在右侧上下滑动改变音量
    private static final int GESTURE_MODIFY_BRIGHT = 3;  //表示手指在左侧上下滑动改变亮度
    /**
     * 0 means no adjustment. It keeps the mode chosen on the first scroll until ACTION_UP resets
     * it.
     */
    private int GESTURE_FLAG = 0;
    /**
     * Width and height are measured once in the first global layout and stay 0 until then.
     */
    private int playerWidth;           //视频区域宽度
    private int playerHeight;          //视频区域高度
    /**
     * -1 means the window brightness has not been read yet. The first brightness drag reads it
     * once, and later drags use that value as their base.
     */
    private float mBrightness = -1f;            //亮度
    private static final float STEP_VOLUME = 2;             //触发音量调节的最小滑动距离(dp)
    /**
     * Uptime of the previous tap on the overlay, compared against the 400 ms double-tap window.
     */
    private long lastClickTime = 0;//最后一次点击的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live2);
        // init must run first: it creates the Handler and HTTP callbacks that initData's request
        // and messages use. initView must come before the listener and adapter setup, because
        // those attach to the views it finds.
        init();
        initView();
        initViewListener();
        setRecyclerTypeAdapter();
        initLayoutManager();
        setRecyclerViewAdapter();

        // Runs last, because it fills the adapter and posts play messages, and both need
        // everything set up above.
        initData();
    }

    private void initViewListener() {
        frame_layout_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps within 400 ms give (GONE, VISIBLE), which shows a hidden menu and
                // starts its hide timer. A single tap after a pause gives (VISIBLE, GONE), which
                // hides a visible menu. For example, taps at 1000 and 1300 ms differ by 300, so
                // the second one opens the menu.
                int keyCode = 0;
                long currentClickTime = SystemClock.uptimeMillis();
                if ((currentClickTime - lastClickTime) < 400) {
                    keyCode = View.GONE;
                } else {
                    keyCode = View.VISIBLE;
                }
                setVisibilityMenuAndVChNum(keyCode, keyCode == View.GONE ? View.VISIBLE : View.GONE);
                lastClickTime = currentClickTime;
            }
        });

        iv_turn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows share menuTime, so any two arrow clicks must be more than 500 ms
                // apart to change the category.
                if ((SystemClock.elapsedRealtime() - menuTime) > 500) {
                    menuTime = SystemClock.elapsedRealtime();
                    switchTypeLeftAndRight(true, mMenuLlLayout);
                }
            }
        });
        iv_turn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - menuTime) > 500) {
                    menuTime = SystemClock.elapsedRealtime();
                    switchTypeLeftAndRight(false, mMenuLlLayout);
                }
            }
        });
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        //获取系统最大音量
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read once here. onScroll uses it as the volume ceiling and as the divisor for the
        // percentage.
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // onTouch returns whatever the detector returns. When that is false, the frame's own click
        // handling still runs, so taps reach the click listener above.
        frame_layout_control.setOnTouchListener(this);
        //手势检测
        gestureDetector = new GestureDetector(this, this);
        //设置全局监听
        ViewTreeObserver viewObserver = frame_layout_control.getViewTreeObserver();
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the size is taken from the first layout only.
                frame_layout_control.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth = frame_layout_control.getWidth();
                playerHeight = frame_layout_control.getHeight();
            }
        });


    }

    /**
     * <>功能描述:设置频道url
     * <>
     *
     * @param: [channelId]
     * @return: java.lang.String
     */
    private String setChannelUrl(String channelId) {
        if (!TextUtils.isEmpty(mServerManager.getWebUrl())
                && !TextUtils.isEmpty(mDeviceId)
                && !TextUtils.isEmpty(channelId)) {
            String webDataPageUrl = mServerManager.getWebUrl()
                    + "?responderId=WardMediaLive"
                    + "&action=GetChannelUrl"
                    + "&ChannelId=" + channelId
                    + "&DeviceId=" + mDeviceId;
            return webDataPageUrl;
        }
        return null;
    }


    /**
     * <>功能描述:初始化
     * <>
     *
     * @param:
     * @return:
     */
    private void init() {

        // Built in onCreate, so messages run on the main thread and can touch views. For
        // GETCHANNEL, obj is the channel id, arg1 is the row index and arg2 is the restore
        // sentinel. For MESSAGE_TV_SINGLE, obj is a file path.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GETCHANNEL:
                        String channelId = (String) msg.obj;
                        String str = setChannelUrl(channelId);
                        int outChannelIdInt = msg.arg1;
                        int arg2 = msg.arg2;
                        // Restore path: clears the old highlight, then scrolls so the restored row
                        // sits near the middle of the visible list.
                        if (outChannelIdInt2 == arg2) {//恢复上次保存的频道
                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null)
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            View firstChild = recyclerChannel.getChildAt(0);
                            // If no row has height yet, i below would divide by zero, so the
                            // restore waits for a layout.
                            if (firstChild == null || firstChild.getHeight() == 0) {
                                // No row is laid out yet, so the restore runs again after layout.
                                final Message retry = Message.obtain(msg);
                                recyclerChannel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (recyclerChannel.getChildCount() > 0 && recyclerChannel.getChildAt(0).getHeight() > 0) {
                                            recyclerChannel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            mHandler.sendMessage(retry);
                                        }
                                    }
                                });
                                break;
                            }
                            int height = recyclerChannel.getHeight();
                            int height1 = firstChild.getHeight();
                            // Approximate count of visible rows: a 600 px list with 60 px rows
                            // gives i = 10, so i / 2 = 5.
                            int i = height / height1;
                            // With 30 channels and i = 10: index 3 is at most 5, so the list
                            // scrolls to the top. Index 26 is at least 30 - 5 - 1 = 24, so it
                            // scrolls to 30 - 11 = 19. Index 12 scrolls to 12 - 5 = 7. In a short
                            // list the top and bottom branches can both run.
                            if (outChannelIdInt <= i / 2) {//滚动到第一个
                                smoothMoveToPosition(recyclerChannel, 0);
                            }
                            if (outChannelIdInt >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - i / 2 - 1) {//滚动到最后一个
                                int position = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (i + 1);
                                smoothMoveToPosition(recyclerChannel, position > 0 ? position : 0);
                            } else {
                                if (outChannelIdInt >= i / 2) {//正常滚动
                                    smoothMoveToPosition(recyclerChannel, outChannelIdInt - i / 2);
                                }
                            }
                            // For the last row, a direct scrollToPosition is issued as well, to
                            // bring that final row fully into view.
                            if (outChannelIdInt == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {//最后一项处理不完全问题
                                recyclerChannel.scrollToPosition(outChannelIdInt);
                            }
                            // Restored row becomes both the focused row and the row to deselect
                            // next time.
                            selectPositionMenu = outChannelIdInt;
                            outSelectPositionMenu = selectPositionMenu;
                            if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null)//如果已经滑到底部，页面当前已经存在position,
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            else {//如果之前没有到底部，页面当前没有position,等到直接触发底部viewTree生成完毕后，找到对应position的view
                                // The row's view may exist only after the scroll lays it out. This
                                // listener tries once on the next layout and then removes itself
                                // whether or not the view was found.
                                recyclerChannel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View viewByPosition = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (viewByPosition != null)
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        recyclerChannel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }
                        }
                        // Both the restore path and the plain path end here. If setChannelUrl
                        // returns null, no request is sent and nothing plays.
                        if (!TextUtils.isEmpty(str))
                            OkHttpHelper.getInstance().get(str, callbackInterfaceChannel);
                        break;
                    // Single-version playback: obj is a full local file path, and the displayed
                    // name comes from the currently focused row. Any exception, such as an index
                    // out of range, is swallowed and nothing plays.
                    case MESSAGE_TV_SINGLE:
                        try {
                            String channelUrlPath = (String) msg.obj;
                            if (!TextUtils.isEmpty(channelUrlPath)) {
                                mLiveVideoView.setVideoPath(channelUrlPath);
                                if (mTvChannelName.getVisibility() == View.GONE) {
                                    mTvChannelName.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
                                    mTvChannelName.setText(localChannelOrderType + 1 + "-" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                                }
                                postDelayedRunnable();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                // Hides whichever of the three views are visible. The timer is not reposted,
                // because the first argument is not GONE.
                setVisibilityMenuAndVChNum(View.VISIBLE, View.GONE);
            }
        };

        // Handles the channel list response. It groups, reorders and caches the list, numbers
        // category 0, fills the adapter and asks for a stream URL. A null or empty list does
        // nothing and shows no message.
        callbackInterfaceChannels = new SimpleCallBack<InterfaceChannels>() {

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannels interfaceChannels, String responseXml, String responseHash) {
                List<Channel> channelList = interfaceChannels != null ? interfaceChannels.getChannelList() : null;
                if (interfaceChannels != null && channelList != null && channelList.size() != 0) {
                    Collections.sort(channelList, new InterfaceChannels.SortByCateOrder());
                    interfaceChannelsList = interfaceChannels.cateInterfaceChannels(channelList);
                    // Rotates the groups so the last one becomes index 0: [A, B, C] becomes [C, A,
                    // B].
                    InterfaceChannels getLastInterfaceList = interfaceChannelsList.get(interfaceChannelsList.size() - 1);//将最后一个分类设置到第一个
                    interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
                    interfaceChannelsList.add(0, getLastInterfaceList);
                    SerializeUtil.serialize(workDirectory() + INTERFACECHANNELSLIST, interfaceChannelsList);
                    if (interfaceChannelsList != null && interfaceChannelsList.get(selectClassifyPosition) != null && interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                        mTvLiveType.setText(getResources().getString(R.string.all_channels));
                        Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());
                        int json2int = -1;
                        boolean exitChannel = false;
                        String outChannelIdSP = TvPlayerPreferences.loadStringConfig(LiveActivity2.this, "LiveMainActivityOutChannelId");
                        for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                            // Numbers category 0's rows 0, 1, 2 … in channel order. The row label,
                            // the name prefix and switchTypeLeftAndRight's sort all read this
                            // number.
                            interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                            // The loop keeps scanning after a match, so if ids repeat, the last
                            // matching row wins.
                            if (!TextUtils.isEmpty(outChannelIdSP)) {//从本地获取上次退出时保存的频道
                                if (outChannelIdSP.equals(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).getChannelId())) {
                                    exitChannel = true;
                                    json2int = i;
                                    localChannelOrderType = json2int;
                                }
                            }
                        }
                        mrecyclerChannelAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                        // Saved channel found: asks for its URL and marks the message for restore
                        // with its row index.
                        if (exitChannel) {//播放上次退出时保存的频道
                            Message message = Message.obtain();
                            message.obj = outChannelIdSP;
                            message.arg1 = json2int;
                            message.arg2 = outChannelIdInt2;
                            message.what = GETCHANNEL;
                            mHandler.sendMessage(message);
                        } else {
                            // No saved channel: plays the focused row, which is row 0 on a first
                            // load.
                            String channelOrderstr = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                            if (!TextUtils.isEmpty(channelOrderstr)) {
                                Message message = Message.obtain();
                                message.obj = channelOrderstr;
                                message.what = GETCHANNEL;
                                mHandler.sendMessage(message);
                            }
                        }
                        return;
                    }
                }
            }
        };
        // Handles one stream URL response. It starts playback, records the channel id for coloring
        // and saving, logs the URL, shows the name and restarts the hide timer.
        callbackInterfaceChannel = new SimpleCallBack<InterfaceChannel>() {

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannel interfaceChannel, String responseXml, String responseHash) {
                // mLiveVideoView is null after onStop, so a response that arrives after the
                // activity stopped is dropped.
                if (mLiveVideoView != null && interfaceChannel != null && interfaceChannel.getChannel() != null && !TextUtils.isEmpty(interfaceChannel.getChannel().getChannelUrl())) {
                    outChannelId = interfaceChannel.getChannel().getChannelId();
                    mLiveVideoView.setVideoURI(Uri.parse(interfaceChannel.getChannel().getChannelUrl()));
                    curChannelId = interfaceChannel.getChannel().getChannelId();
                    try {
                        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                        logManager.log("Live_First", interfaceChannel.getChannel().getChannelUrl());
                    } catch (Exception e) {
                    }
                    if (mTvChannelName.getVisibility() == View.GONE) {
                        mTvChannelName.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(interfaceChannel.getChannel().getChannelName())) {
                        mTvChannelName.setText(localChannelOrderType + 1 + "-" + interfaceChannel.getChannel().getChannelName());
                    }
                    postDelayedRunnable();
                }
            }
        };
    }

    /**
     * Returns the configured work directory plus "/tv/live"; the cache file goes at
     * <work>/tv/live/interfaceChannelsList.txt.
     */
    private String workDirectory() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String workDirectory = configurationManager.getWorkDirectory();
        workDirectory = workDirectory + "/tv/live";
        return workDirectory;
    }

    /**
     * <>功能描述:加载UniversalRecyclerAdapter
     * <>
     *
     * @param:
     * @return:
     */
    private void setRecyclerTypeAdapter() {
        // Binds one channel row: text color from curChannelId, selection state, order label and
        // hover handling.
        mrecyclerChannelAdapter = new UniversalRecyclerAdapter<Channel>(R.layout.live_type_item2, this, null) {
            @Override
            public void setContent(final ViewHolder viewHolder, final Channel data, final int position) {
                final TextView tvChannelOrderNo = viewHolder.getItemView().findViewById(R.id.tv_channel_order_no);
                final TextView tvChannel = viewHolder.getItemView().findViewById(R.id.tv_channel);
                viewHolder.getItemView();
                //正在播放的频道颜色变红
                if (curChannelId != null && curChannelId.equals(data.getChannelId())) {
                    tvChannel.setTextColor(getResources().getColor(R.color.tomato));
                    tvChannelOrderNo.setTextColor(getResources().getColor(R.color.tomato));
                } else {
                    tvChannel.setTextColor(Color.WHITE);
                    tvChannelOrderNo.setTextColor(Color.WHITE);
                }
                // Auto-highlights row 0 when it is the focused row, unless this is the first bind
                // and a saved channel is about to be restored. After the first bind isOne is
                // false, so later rebinds with selectPositionMenu 0, such as after a category
                // switch, highlight row 0.
                if ((TextUtils.isEmpty(TvPlayerPreferences.loadStringConfig(LiveActivity2.this, "LiveMainActivityOutChannelId")) || !isOne) && position == 0 && selectPositionMenu == 0) {
                    if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null)
                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    smoothMoveToPosition(recyclerChannel, 0);
                    selectPositionMenu = 0;
                    outSelectPositionMenu = selectPositionMenu;
                    viewHolder.getItemView().setSelected(true);
                    isOne = false;
                } else {
                    viewHolder.getItemView().setSelected(false);
                    isOne = false;
                }

                // Order 4 with a name shows "5-" and the name. Without a name it shows just "5".
                if (!TextUtils.isEmpty(data.getChannelName())) {
                    tvChannelOrderNo.setText(data.getLocalChannelOrder() + 1 + "-");
                    tvChannel.setText(data.getChannelName());
                } else {
                    tvChannelOrderNo.setText(Integer.toString(data.getLocalChannelOrder() + 1));
                    tvChannel.setText("");
                }

                // On hover enter, this row takes focus: the list scrolls to it, the old row is
                // deselected and both menu indexes move here. Hover exit only deselects. Both
                // restart the hide timer, and returning false keeps the default hover handling.
                viewHolder.getItemView().setOnHoverListener(new View.OnHoverListener() {//处理TV遥控器上下滑动重复问题
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                postDelayedRunnable();
                                if (linearLayoutManager != null) {
                                    try {
                                        smoothMoveToPosition(recyclerChannel, position);
                                        if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null)
                                            linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                        if (linearLayoutManager.findViewByPosition(position) != null)
                                            linearLayoutManager.findViewByPosition(position).setSelected(true);
                                        if (selectPositionMenu != position)
                                            selectPositionMenu = position;
                                        if (outSelectPositionMenu != selectPositionMenu)
                                            outSelectPositionMenu = selectPositionMenu;
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_HOVER_EXIT:
                                postDelayedRunnable();
                                if (linearLayoutManager != null) {
                                    try {
                                        if (linearLayoutManager.findViewByPosition(position) != null)
                                            linearLayoutManager.findViewByPosition(position).setSelected(false);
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
        };
        // A click focuses the row and plays it through setKeycodeDpadCenter, which also toggles
        // the menu. notifyDataSetChanged then rebinds every row so colors and selection are
        // recomputed.
        mrecyclerChannelAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, Object data) {
                selectPosition = position;
                selectPositionMenu = position;
                setKeycodeDpadCenter();
                mrecyclerChannelAdapter.notifyDataSetChanged();
            }
        });
        recyclerChannel.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // setContent clears selection on rows bound while scrolling, so the focused row's
                // view is selected again once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                    if (view != null)
                        view.setSelected(true);
                }
            }
        });
    }


    /**
     * <>功能描述:初始化控件
     * <>
     *
     * @param:
     * @return:
     */
    private void initView() {
        mLiveVideoView = findViewById(R.id.videoView);
        mMenuLlLayout = findViewById(R.id.ll_layout);
        mTvLiveType = findViewById(R.id.tv_live_type);
        mTvChannelName = findViewById(R.id.tv_channel_name);
        recyclerChannel = findViewById(R.id.recyclerChannel);
        mChannelUnavailable = findViewById(R.id.channel_unavailable);
        // Sets a font loaded from assets and starts the Titanic animation on the "channel
        // unavailable" text. This view is hidden while buffering or ready and shown on a player
        // error.
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));
        Titanic titanic = new Titanic();
        titanic.start(mChannelUnavailable);
        mLiveVideoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        // Needs mLiveVideoView, which is found just above.
        setVideoViewOnPreparedListener();
        VideoControlsCore videoControlsCore = mLiveVideoView.getVideoControlsCore();
        // Takes the loading animation from the player's controls so the state listener below can
        // show and hide it.
        if (videoControlsCore != null && exoMediaControlsVideoLoadingImage == null) {
            VideoControlsProgress videoControlsProgress = (VideoControlsProgress) videoControlsCore;
            exoMediaControlsVideoLoadingImage = videoControlsProgress.getExoMediaControlsVideoLoadingImage();
        }
        iv_turn_left = (ImageView) findViewById(R.id.iv_turn_left);
        iv_turn_right = (ImageView) findViewById(R.id.iv_turn_right);

        frame_layout_control = (FrameLayout) findViewById(R.id.frameLayout_control);
        shut_down = findViewById(R.id.shut_down);

        volumeRLlayout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        brightRLlayout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        brightText = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        volumeImage = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        volumeText = (TextView) findViewById(R.id.geture_tv_volume_percentage);
    }

    /**
     * <>功能描述:播放器开始加载视频监听
     * <>
     *
     * @param:
     * @return:
     */
    private void setVideoViewOnPreparedListener() {
        // Maps player states to the overlays. Idle starts playback, buffering shows the loading
        // views, ready hides them, and an error restarts the player and shows the unavailable
        // text.
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // Idle starts playback again, so the stream resumes without user action after
                    // the player drops back to idle.
                    case Player.STATE_IDLE:
                        if (mLiveVideoView != null)
                            mLiveVideoView.start();
                        break;
                    case Player.STATE_BUFFERING: {
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                        }
                        if (exoMediaControlsVideoLoadingTitanicTextView != null && exoMediaControlsVideoLoadingTitanicTextView.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.VISIBLE);
                        }
                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case Player.STATE_READY: {
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                        }
                        if (exoMediaControlsVideoLoadingTitanicTextView != null && exoMediaControlsVideoLoadingTitanicTextView.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
                        }
                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                if (mLiveVideoView != null) {
                    // Restarts the same stream and keeps the unavailable text up until the next
                    // buffering or ready state hides it.
                    mLiveVideoView.restart();
                    if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                        exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                    }
                    if (exoMediaControlsVideoLoadingTitanicTextView != null && exoMediaControlsVideoLoadingTitanicTextView.getVisibility() != View.GONE) {
                        exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
                    }
                    if (mChannelUnavailable.getVisibility() != View.VISIBLE) {
                        mChannelUnavailable.setVisibility(View.VISIBLE); //显示频道失效
                    }
                }
            }
        });
        mLiveVideoView.setAnalyticsListener(videoViewAnalyticsListener);
        //监听加载完成播放
        mLiveVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mLiveVideoView != null)
                    mLiveVideoView.start();
            }
        });
    }

    /**
     * <>功能描述:初始化布局管理器
     * <>
     *
     * @param:
     * @return:
     */
    private void initLayoutManager() {
        //频道列表
        linearLayoutManager = new LinearLayoutManagerS(this);
        // Vertical layout; the smooth-scroll and findViewByPosition calls elsewhere go through
        // this manager.
        linearLayoutManager.setSpeedSlow();
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerChannel.setLayoutManager(linearLayoutManager);
    }

    /**
     * <>功能描述:初始化RecyclerView适配器
     * <>
     *
     * @param:
     * @return:
     */
    private void setRecyclerViewAdapter() {
        recyclerChannel.setAdapter(mrecyclerChannelAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view reference is null only after onStop released it. The first start after onCreate
        // skips this, and a later start asks again for the saved channel without the restore
        // sentinel.
        if (mLiveVideoView == null) {
            mLiveVideoView = findViewById(R.id.videoView);
            if (!TextUtils.isEmpty(outChannelId)) {
                Message message = Message.obtain();
                message.obj = outChannelId;
                message.what = GETCHANNEL;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks no row as focused while stopped.
        selectPositionMenu = -1;
        if (runnable != null)
            mHandler.removeCallbacks(runnable);
        if (mLiveVideoView != null) {
            // Resets and stops the player, then drops the reference. Callbacks and onStart rely on
            // the null to know playback was released.
            mLiveVideoView.reset();
            mLiveVideoView.stopPlayback();
            mLiveVideoView = null;
        }
        // Saves the channel id so the next list load in onCreate restores it.
        if (!TextUtils.isEmpty(outChannelId)) {
            TvPlayerPreferences.saveStringConfig(LiveActivity2.this, "LiveMainActivityOutChannelId", outChannelId);
        }
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Toggles the menu, shows the channel name and plays the focused row unless it is already
     * playing. Single-version builds a path under external storage as /TVSingleVersion/video/ plus
     * the row's channelUrl. Otherwise it requests the stream URL. nowChannel changes only when no
     * exception occurred.
     */
    private void setKeycodeDpadCenter() {
        mMenuLlLayout.setVisibility(mMenuLlLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        if (mTvChannelName.getVisibility() == View.GONE)
            mTvChannelName.setVisibility(View.VISIBLE);
        if (nowChannel != selectPositionMenu) {//切比同一台
            try {
                localChannelOrderType = this.interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                if (SingleTVManager.isSingleTv()) {
                    Message message = Message.obtain();
                    message.what = MESSAGE_TV_SINGLE;
                    message.obj = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + this.interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
                    mHandler.sendMessage(message);
                } else {
                    OkHttpHelper.getInstance().get(setChannelUrl(this.interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()), callbackInterfaceChannel);
                }
                nowChannel = selectPositionMenu;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Removing first keeps only one hide pending, so each call restarts the full 7 s countdown.
     */
    private void postDelayedRunnable() {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler.postDelayed(runnable, time);
    }

    /**
     * If the target row is on screen, the list scrolls by that row's top offset so it moves to the
     * top edge. If it is off screen, smoothScrollToPosition brings it into view. With rows 5–14
     * visible, target 8 gives child 3, and the list scrolls by its top. Targets 2 or 20 use
     * smoothScrollToPosition.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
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

    private void setVisibilityMenuAndVChNum(int befor, int after) {
        // Only GONE and VISIBLE are accepted; anything else, such as INVISIBLE, leaves all three
        // views unchanged.
        if (befor != View.GONE && befor != View.VISIBLE) return;
        if (after != View.GONE && after != View.VISIBLE) return;
        // Changes only views currently in the "befor" state, so a call never reverses a view that
        // is already in the other state.
        if (mMenuLlLayout.getVisibility() == befor) {
            mMenuLlLayout.setVisibility(after);
        }
        if (mTvChannelName.getVisibility() == befor) {
            mTvChannelName.setVisibility(after);
        }
        if (shut_down.getVisibility() == befor) {
            shut_down.setVisibility(after);
        }
        // Showing views starts the hide countdown; hiding them does not.
        if (befor == View.GONE) {
            postDelayedRunnable();
        }
    }

    /**
     * <>功能描述:左右切换
     * <>
     *
     * @param: [left]
     * @return:
     */
    public void switchTypeLeftAndRight(boolean left, View view) {
        try {
            postDelayedRunnable();
            if (left) {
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
                    // Categories other than 0 are labeled with the category name of their first
                    // channel. An empty category throws here, the error is logged and the label
                    // stays as it was.
                    mTvLiveType.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(0).getCateName());
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            try {
                // Orders rows by the local order numbers set when the list was loaded.
                Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByLocalChannelOrder());
                mrecyclerChannelAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                selectPositionMenu = 0;
                nowChannel = -1;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses while the activity is hidden; onResume starts the same player again as long as
        // onStop has not released it.
        if (mLiveVideoView != null)
            mLiveVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLiveVideoView != null)
            mLiveVideoView.start();
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Returns false so the view's own click handling also gets the down event.
        firstScroll = true;// 设定是触摸屏幕后第一次scroll的标志
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getX();
        float mOldY = e1.getY();
        int y = (int) e2.getRawY();
        // 第一次触摸屏幕时判断属于哪个手势控制视图
        if (firstScroll) {
            // 横向的变化大则不处理，纵向的变化大则调整音量或亮度
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
                GESTURE_FLAG = 0;
            } else {

                if (mOldX > playerWidth * 3.0 / 5) {
                    // 音量调控手势
                    volumeRLlayout.setVisibility(View.VISIBLE);
                    brightRLlayout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;

                } else if (mOldX < playerWidth * 2.0 / 5) {
                    // 亮度控制手势
                    volumeRLlayout.setVisibility(View.GONE);
                    brightRLlayout.setVisibility(View.VISIBLE);
                    GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;

                }
            }
        }
        // 如果每次触摸屏幕后第一次scroll是调节音量，那之后的scroll事件都处理音量调节，直到离开屏幕执行下一次操作
        if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {

            // 音量调节即上下滑动
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // GestureDetector gives distanceY as previous Y minus current Y, so positive values
            // mean the finger moved up.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // Each scroll event moving at least the pixel size of STEP_VOLUME dp changes the
                // volume by one step, within 0..maxVolume.
                if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {
                    // 音量增大  向上滑动
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                    }

                    volumeImage.setImageResource(R.drawable.souhu_player_volume);
                } else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {
                    // 音量调小  向下滑动
                    if (currentVolume > 0) {
                        currentVolume--;
                        if (currentVolume == 0) {//静音，设定静音独有的图片
                            volumeImage.setImageResource(R.drawable.souhu_player_silence);
                        }
                    }
                }
                //换算成百分比
                int percentage = (currentVolume * 100) / maxVolume;
                volumeText.setText(percentage + "%");
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }

        } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
            // The first brightness drag reads the window value. A value at or below 0, which
            // includes the "use system brightness" default, becomes 0.5. The base is not updated
            // later, so later drags start from that first value.
            if (mBrightness < 0) {
                mBrightness = getWindow().getAttributes().screenBrightness;
                if (mBrightness <= 0.0f)
                    mBrightness = 0.5f;
                if (mBrightness < 0.01f)
                    mBrightness = 0.01f;
            }
            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            // Adds the drag distance as a fraction of the player height: a base of 0.5 with mOldY
            // - y = 300 and playerHeight = 600 gives 1.0. Results are clamped to 0.01..1.0.
            lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeight;
            //限制亮度范围
            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }
            getWindow().setAttributes(lpa);
            brightText.setText((int) (lpa.screenBrightness * 100) + "%");
        }
        // Later scrolls of the same touch keep the mode chosen on the first one.
        firstScroll = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * <p>功能描述:【手势】 监听 </p>
     * <p></p>
     *
     * @param: [v, event]
     * @return: boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the gesture mode and hides both indicators before the
                // event reaches the detector.
                GESTURE_FLAG = 0;//手指离开屏幕后，重置调节音量或亮度的标志
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
        }
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Loads the channel list. Single-version reads it from SingleTVManager, groups and rotates it,
     * numbers category 0 and plays its focused row from external storage when storage is mounted;
     * it neither restores a saved channel nor writes the cache. Otherwise it requests the list,
     * and callbackInterfaceChannels continues from the response.
     */
    private void initData() {
        if (SingleTVManager.isSingleTv()) {//单机版
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceChannels interfaceChannelsS = singleTVManager.getInterfaceChannels();
                List<Channel> channelListS = interfaceChannelsS.getChannelList();
                if (channelListS != null && channelListS.size() != 0) {
                    interfaceChannelsList = interfaceChannelsS.cateInterfaceChannels(channelListS);
                    InterfaceChannels getLastInterfaceList = interfaceChannelsList.get(interfaceChannelsList.size() - 1);//将最后一个分类设置到第一个
                    interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
                    interfaceChannelsList.add(0, getLastInterfaceList);
                    if (interfaceChannelsList != null && interfaceChannelsList.get(selectClassifyPosition) != null && interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                        mTvLiveType.setText(getResources().getString(R.string.all_channels));
                        Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());
                        for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                            interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                        }
                        mrecyclerChannelAdapter.changeData(this.interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                        // Playback starts only when external storage is mounted; otherwise the
                        // list shows but nothing plays.
                        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                            String storage = Environment.getExternalStorageDirectory() + "/TVSingleVersion" + "/video/";
                            if (!TextUtils.isEmpty(storage + this.interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl())) {
                                Message message = Message.obtain();
                                message.what = MESSAGE_TV_SINGLE;
                                message.obj = storage + this.interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                PlayerLogWriter.getLogWriter().log(e1);
            }
        } else {
            // Same query form as setChannelUrl but with action GetChannelList and no channel id.
            // Unlike setChannelUrl, it does not check the base URL or the device id for empty
            // values.
            String webDataPageUrl = mServerManager.getWebUrl()
                    + "?responderId=WardMediaLive"
                    + "&action=GetChannelList"
                    + "&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(webDataPageUrl, callbackInterfaceChannels);
        }
    }
}
