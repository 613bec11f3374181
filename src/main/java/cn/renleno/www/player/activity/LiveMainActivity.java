/*
 * Runs a remote-controlled live TV screen: a channel list is fetched from the server, grouped into
 * categories, cached to a file and shown in a vertical menu, and the chosen channel's stream
 * address is then requested and played. The single `callback` serves both the list request and the
 * per-channel address request, and tells them apart by the action name in the request URL.
 * `mHandler`, which runs on the main thread, carries channel requests, pause/resume signals and
 * the hide timer. Key, hover and click handlers all share `selectPositionMenu`,
 * `outSelectPositionMenu`, `nowChannel` and `selectClassifyPosition` to keep the highlighted row,
 * the playing row and the category in step. When a `net_type` extra is present, server requests
 * are skipped and channels are played from files on external storage.
 */
package cn.renleno.www.player.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.live.Channel;
import cn.renleno.www.models.tvplayer.live.InterfaceChannel;
import cn.renleno.www.models.hospital.tvplayer.live.InterfaceChannels;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BackMainPageBaseActivity;
import cn.renleno.www.player.activity.view.LinearLayoutManagerS;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.Titanic;
import com.devbrackets.android.exomedia.ui.widget.TitanicTextView;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsProgress;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.Typefaces;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 电视直播主页面
 */

public class LiveMainActivity extends BackMainPageBaseActivity {

    /**
     * Handler message code whose `obj` holds a local file path. `singleTV` sends it, and the
     * handler then sets the path on the player, updates the channel label and starts the hide
     * timer.
     */
    private static final int MESSAGE_TV_SINGLE = 31;

    private VideoView mLiveVideoViewMain;
    private TextView mTvLiveType;
    private TextView mMainTVChNum;
    private RecyclerView mTvRecyclerType;
    private RelativeLayout mMenuLlLayout;
    /**
     * Milliseconds the menu and channel label stay up after the last interaction.
     * `postDelayedRunnable` cancels any pending `runnable` and posts it again with this delay, so
     * a key pressed at time t pushes the hide to t+7000.
     */
    private long time = 7000;
    /**
     * Created in `init` with a callback that handles codes 21, 22, `GETCHANNEL` and
     * `MESSAGE_TV_SINGLE`. It also runs the hide `runnable`, and `onStop` removes pending
     * callbacks from it.
     */
    private Handler mHandler;
    private Runnable runnable;
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;

    /**
     * One callback shared by the list request and the channel address request; `onSuccess` chooses
     * its branch by whether the request URL contains "GetChannelList" or "GetChannelUrl".
     */
    private SimpleCallBack<String> callback;
    private LinearLayoutManagerS linearLayoutManager;
    /**
     * Category groups. After loading, the group that `cateInterfaceChannels` returned last sits at
     * index 0, and the code labels that group as all channels. `selectClassifyPosition` indexes
     * into this list and `selectPositionMenu` indexes into the chosen group's channel list.
     */
    private List<InterfaceChannels> interfaceChannelsList;
    /**
     * List read back from the cache file. Every fallback path also assigns it to
     * `interfaceChannelsList`, so afterwards both fields refer to the same list.
     */
    private List<InterfaceChannels> outInterfaceChannelsList;
    private int selectClassifyPosition = 0;

    /**
     * Row that was last marked selected, kept so the next move can clear that row's highlight
     * before marking the new one. It is -1 until the first selection.
     */
    private int outSelectPositionMenu = -1;
    /**
     * Row highlighted in the menu for the shown group. Up/down, hover, digit entry and the restore
     * path change it, and left/right resets it to 0.
     */
    private int selectPositionMenu = 0;
    /**
     * Marker placed in `arg2` of a `GETCHANNEL` message. When present, the handler also scrolls
     * the menu to the row in `arg1` and highlights it. Only the restore of the saved channel sets
     * it.
     */
    private static final int outChannelIdInt2 = 10001;
    private TitanicTextView mChannelUnavailable;
    /**
     * Row whose channel was last requested for playback. `setKeycodeDpadCenter` compares it with
     * `selectPositionMenu` so that closing the menu on the already-playing row sends no new
     * request. It is -1 after a category change.
     */
    private int nowChannel = -1;
    /**
     * URL of the last request seen by `callback`, set on a non-empty success and, when a response
     * exists, on error.
     */
    private String url = "";

    /**
     * Channel id from the last usable address response. `onStop` saves it under
     * "LiveMainActivityOutChannelId", and the next list load looks it up to restore that channel.
     */
    private String outChannelId;
    /**
     * Handler code for requesting a channel address: `obj` is the channel id, `arg1` the row, and
     * `arg2` optionally `outChannelIdInt2`.
     */
    private final int GETCHANNEL = 3;
    private TitanicTextView exoMediaControlsVideoLoadingTitanicTextView;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage;
    /**
     * Zero-based position of the current channel in the sorted first group, shown plus one as the
     * label prefix. For example, 4 is shown as "5-Name".
     */
    private int localChannelOrderType;
    /**
     * File name of the cached channel list, appended to `workDirectory()` by every read and write.
     */
    private static final String INTERFACECHANNELSLIST = "/interfaceChannelsList.txt";
    /**
     * Time of the last accepted up/down press. `setKeycodeDpadUpAndDown` ignores presses that come
     * within 200 ms of it.
     */
    private long menuTime = System.currentTimeMillis();
    /**
     * JSON channel list from the `net_type` extra. When it is non-empty the activity runs in
     * local-file mode: server list requests are skipped and `singleTV` builds the list from this
     * text.
     */
    private String netType = null;
    /**
     * Digits typed on the remote for direct channel entry. `liveNubRunnable` reads the buffer and
     * then clears it.
     */
    private StringBuffer stringBuffer;

    /**
     * Last parsed address response. `liveNubRunnable` reads its channel name to restore the label
     * when the typed number matches no channel.
     */
    private InterfaceChannel interfaceChannel;
    /**
     * True only until the adapter's first `setContent` call. On that first bind, when a saved
     * channel id exists, row 0 is not auto-highlighted, so the restore path can highlight the
     * saved row instead.
     */
    private boolean isOne = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_main);
        init();
        initView();
        setRecyclerTypeAdapter();
        initLayoutManager();
        setRecyclerViewAdapter();
    }

    //拼接返回的频道地址URL
    private String setChannelUrl(String channelId) {
        // Returns null when the base URL, device id or channel id is empty. Only the `GETCHANNEL`
        // handler checks for this before requesting; the other callers pass the result straight to
        // `OkHttpHelper`. For example, base "B", channel "12" and device "D" give
        // "B?responderId=WardMediaLive&action=GetChannelUrl&ChannelId=12&DeviceId=D".
        if (!TextUtils.isEmpty(webDataPageUrl) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(channelId)) {
            return webDataPageUrl + "?responderId=WardMediaLive&action=GetChannelUrl&ChannelId=" + channelId + "&DeviceId=" + deviceId;
        } else {
            return null;
        }
    }


    private void init() {
        //==== TVSingle ====
        try {
            // Reads the local-file-mode JSON. Any exception leaves `netType` null, which keeps the
            // normal server path.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("net_type"))) {
                netType = getIntent().getStringExtra("net_type");
            }
        } catch (Exception e) {
            netType = null;
        }
        //==== TVSingle ====
        //服务端配置管理器
        serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        //此处为几个设计到内部逻辑的多线程处理
        mHandler = new Handler(new Handler.Callback() {
            //处理发送的Message信息
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Resumes and shows the player if it is currently invisible. `noInset` sends
                    // this code.
                    case 22:
                        // Drops any further queued copies, so a burst of these signals is acted on
                        // once.
                        mHandler.removeMessages(22);
                        if (mLiveVideoViewMain != null && mLiveVideoViewMain.getVisibility() == View.INVISIBLE) {
                            mLiveVideoViewMain.start();
                            mLiveVideoViewMain.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pauses and hides the player if it is visible. `cInsert` sends this code.
                    case 21:
                        mHandler.removeMessages(21);
                        if (mLiveVideoViewMain != null && mLiveVideoViewMain.getVisibility() == View.VISIBLE) {
                            mLiveVideoViewMain.pause();
                            mLiveVideoViewMain.setVisibility(View.INVISIBLE);
                        }
                        break;

                    // Requests the address of the channel in `obj`. When `arg2` carries the
                    // restore marker, the menu is also scrolled to and highlights row `arg1`
                    // before the request goes out.
                    case GETCHANNEL:
                        String channelId = (String) msg.obj;
                        //拼接频道地址
                        String channelUrlCopy = setChannelUrl(channelId);
                        final int outChannelIdInt = msg.arg1;
                        //恢复上一次观看的频道并刷新界面
                        if (msg.arg2 == outChannelIdInt2) {
                            // Clears the highlight on the previously selected row, if that row is
                            // on screen.
                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            }

                            View firstChild = mTvRecyclerType.getChildAt(0);
                            if (firstChild == null || firstChild.getHeight() == 0) {
                                // No row is laid out yet, so the restore runs again after layout.
                                final Message retry = Message.obtain(msg);
                                mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (mTvRecyclerType.getChildCount() > 0 && mTvRecyclerType.getChildAt(0).getHeight() > 0) {
                                            mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            mHandler.sendMessage(retry);
                                        }
                                    }
                                });
                                break;
                            }
                            // Number of rows that fit in the menu. For example, a 600 px list with
                            // 60 px rows gives 10.
                            int childCount = mTvRecyclerType.getHeight() / firstChild.getHeight();
                            // These rules bring the target row to mid-list. With 10 visible rows
                            // and 30 channels: row 3 scrolls to 0; row 15 is not at least
                            // 30-5-1=24, so the start moves to 15-5=10; row 27 is at least 24, so
                            // the start moves to 30-11=19; row 29 is also jumped to directly.
                            if (outChannelIdInt <= childCount / 2) {
                                smoothMoveToPosition(mTvRecyclerType, 0);
                            }
                            if (outChannelIdInt >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount / 2) - 1) {
                                int outChannelIdCount = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount + 1);
                                smoothMoveToPosition(mTvRecyclerType, outChannelIdCount > 0 ? outChannelIdCount : 0);
                            } else if (outChannelIdInt >= childCount / 2) {
                                smoothMoveToPosition(mTvRecyclerType, outChannelIdInt - childCount / 2);
                            }
                            if (outChannelIdInt == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                mTvRecyclerType.scrollToPosition(outChannelIdInt);
                            }
                            // The restored row becomes both the current and the previous
                            // selection, so the next move clears its highlight.
                            selectPositionMenu = outChannelIdInt;
                            outSelectPositionMenu = selectPositionMenu;
                            if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            } else {
                                // The row may not be laid out until the scroll finishes, so
                                // highlighting waits for the next layout pass. The listener
                                // removes itself after that single pass.
                                mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (view != null) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
                                        mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }
                        }
                        //直播返回的信息//切台
                        if (!TextUtils.isEmpty(channelUrlCopy)) {
                            OkHttpHelper.getInstance().get(channelUrlCopy, callback);
                        }
                        break;

                    // Local-file playback. The path is set directly, the label shows the position
                    // prefix and the current row's name, and the hide timer restarts. Any
                    // exception, such as an empty list, is swallowed.
                    case MESSAGE_TV_SINGLE:
                        try {
                            String channelUrl = (String) msg.obj;
                            if (!TextUtils.isEmpty(channelUrl)) {
                                mLiveVideoViewMain.setVideoPath(channelUrl);
                                if (mMainTVChNum.getVisibility() == View.GONE) {
                                    mMainTVChNum.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
                                    mMainTVChNum.setText((localChannelOrderType + 1) + "-" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                                }
                                postDelayedRunnable();
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
                // Returning false also lets the Handler's own `handleMessage` run; a plain Handler
                // does nothing there.
                return false;
            }
        });
        //菜单和频道号规定时间隐藏
        runnable = new Runnable() {
            @Override
            public void run() {
                //隐藏菜单和不显示频道号
                setVisibilityMenuAndVChNum(0, 8);
            }
        };

        callback = new SimpleCallBack<String>() {
            //请求失败
            @Override
            public void onFailure(Request request, Exception e) {
                // A transport failure only shows a toast and logs. Unlike `onError`, it does not
                // fall back to the cached list.
                Toast.makeText(LiveMainActivity.this, getResources().getString(R.string.live_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            //请求成功，解析返回数据
            @Override
            public void onSuccess(Request request, Response response, String strResponse, String md5Sign) {
                // An empty body is ignored completely, and `url` is left unchanged.
                if (!TextUtils.isEmpty(strResponse)) {
                    //获取URL地址,直播信息返回的拼接地址
                    String channelUrlCopy = request.url().toString();
                    // Non-empty responses record their URL, and onError records the URL of the
                    // failed request, so the cached-list fallback runs only when a list request
                    // failed.
                    url = channelUrlCopy;
                    //判断是列表还是直播地址
                    if (channelUrlCopy.contains("GetChannelList")) {
                        //频道列表信息
                        InterfaceChannels interfaceChannelsF = null;
                        List<Channel> listCopy = null;
                        try {
                            interfaceChannelsF = GSONHelper.getInstance().fromJson(strResponse, InterfaceChannels.class);
                            listCopy = interfaceChannelsF.getChannelList();
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        // If the body does not parse, or has no channel list, the cached list from
                        // an earlier run is shown instead. The channel at the current row is then
                        // requested without the restore marker.
                        if (interfaceChannelsF == null || listCopy == null) {
                            outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize(workDirectory() + INTERFACECHANNELSLIST, new TypeToken<List<InterfaceChannels>>() {
                            }.getType());
                            if (outInterfaceChannelsList != null && outInterfaceChannelsList.get(selectClassifyPosition) != null && outInterfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                                mTvLiveType.setText(getResources().getString(R.string.all_channels));
                                // The cache was saved already grouped and reordered, so only the
                                // first group's order and its 1-based numbers need rebuilding
                                // here.
                                Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                                        new InterfaceChannels.SortByChannelOrder());
                                for (int i = 0; i < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                                    outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                                }
                                mTvRecyclerTypeAdapter.changeData(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList());
                                if (!TextUtils.isEmpty(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                                    Message message = Message.obtain();
                                    message.obj = outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                                    message.what = GETCHANNEL;
                                    mHandler.sendMessage(message);
                                }
                            }
                            // This runs even when the cache could not be read, in which case
                            // `interfaceChannelsList` becomes null.
                            interfaceChannelsList = outInterfaceChannelsList;
                            return;
                        }
                        // An empty server list leaves the current list and playback untouched.
                        if (listCopy.size() == 0) {
                            return;
                        }
                        // Sorting by category order comes before grouping. The last group returned
                        // is then moved to the front; for example, groups [A, B, C] become [C, A,
                        // B], and index 0 is the group labeled all channels.
                        Collections.sort(listCopy, new InterfaceChannels.SortByCateOrder());
                        interfaceChannelsList = interfaceChannelsF.cateInterfaceChannels(listCopy);

                        InterfaceChannels copy = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
                        interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
                        interfaceChannelsList.add(0, copy);
                        // Written after the reordering, so every fallback path reads back the same
                        // group layout.
                        SerializeUtil.serialize(workDirectory() + INTERFACECHANNELSLIST, interfaceChannelsList);

                        if (interfaceChannelsList != null && interfaceChannelsList.get(selectClassifyPosition) != null && interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                            mTvLiveType.setText(getResources().getString(R.string.all_channels));
                            // Channels in the first group are sorted by their server order, and
                            // each channel's local order is then set to its index, so the number
                            // shown for a channel is its 1-based place in this sorted list.
                            Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                                    new InterfaceChannels.SortByChannelOrder());
                            //localChannelOrder 有就是有用户上一次的点击的数值
                            int localChannelOrder = -1;
                            boolean outChannelIdSPExistence = false;
                            // The channel id saved by `onStop` on a previous visit. If the id
                            // appears more than once, the last match wins.
                            String outChannelIdSP = SharedPreferencesHelper.loadStringConfig(LiveMainActivity.this, "LiveMainActivityOutChannelId");
                            for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                                interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                                if (!TextUtils.isEmpty(outChannelIdSP) && outChannelIdSP.equals(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).getChannelId())) {
                                    outChannelIdSPExistence = true;
                                    localChannelOrder = i;
                                    localChannelOrderType = localChannelOrder;
                                }
                            }
                            mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                            // If the saved channel is still listed, it is restored with scrolling
                            // and highlighting. Otherwise the channel at `selectPositionMenu` is
                            // requested plainly.
                            if (outChannelIdSPExistence) {
                                Message message = Message.obtain();
                                message.obj = outChannelIdSP;
                                message.arg1 = localChannelOrder;
                                message.arg2 = outChannelIdInt2;
                                message.what = GETCHANNEL;
                                mHandler.sendMessage(message);
                            } else if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId())) {
                                Message message = Message.obtain();
                                message.obj = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId();
                                message.what = GETCHANNEL;
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if (channelUrlCopy.contains("GetChannelUrl")) {
                        //直播地址
                        try {
                            // A parse failure is only logged, and the checks below then run
                            // against whatever `interfaceChannel` already holds.
                            interfaceChannel = GSONHelper.getInstance().fromJson(strResponse, InterfaceChannel.class);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        if (mLiveVideoViewMain != null
                                && interfaceChannel != null
                                && interfaceChannel.getChannel() != null
                                && !TextUtils.isEmpty(interfaceChannel.getChannel().getChannelUrl())) {

                            //存储上一次的ChannelId
                            outChannelId = interfaceChannel.getChannel().getChannelId();
                            // Setting the URI starts preparation, and the `onPrepared` listener
                            // installed in `setVideoViewOnPreparedListener` starts playback.
                            mLiveVideoViewMain.setVideoURI(Uri.parse(interfaceChannel.getChannel().getChannelUrl()));
                            try {
                                // Logging the played URL is best effort, and a failure here must
                                // not stop the label update below.
                                LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                                logManager.log("Live_First", interfaceChannel.getChannel().getChannelUrl());
                            } catch (Exception e) {
                            }
                            if (mMainTVChNum.getVisibility() == View.GONE) {
                                mMainTVChNum.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(interfaceChannel.getChannel().getChannelName())) {
                                mMainTVChNum.setText((localChannelOrderType + 1) + "-" + interfaceChannel.getChannel().getChannelName());
                            }
                            postDelayedRunnable();
                        }
                    }
                }
            }

            //请求出错时使用本地缓存的频道列表
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // Without a response, `url` keeps the value from the last success or error, and
                // that value decides whether the cache fallback runs.
                if (response != null) {
                    url = response.request().url().toString();
                }
                // Only a failed list request falls back to the cached list; a failed address
                // request is only logged.
                if (!TextUtils.isEmpty(url) && url.contains("GetChannelList")) {
                    outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize(workDirectory() + INTERFACECHANNELSLIST, new TypeToken<List<InterfaceChannels>>() {
                    }.getType());
                    if (outInterfaceChannelsList != null && outInterfaceChannelsList.get(selectClassifyPosition) != null && outInterfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                        mTvLiveType.setText(getResources().getString(R.string.all_channels));
                        Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                                new InterfaceChannels.SortByChannelOrder());
                        for (int i = 0; i < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                            outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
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
                }
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
        // Created last, so the digit buffer is ready before any key event can arrive.
        stringBuffer = new StringBuffer();
    }

    /**
     * Builds the directory for the cache file, for example work directory "W" gives "W/tv/live"
     * and the file "W/tv/live/interfaceChannelsList.txt".
     */
    private String workDirectory() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationManager.getWorkDirectory() + "/tv/live";
    }

    private void setRecyclerTypeAdapter() {
        // Adapter for the channel rows, created with no data; every list load fills it through
        // `changeData`. `setContent` runs for each bound row and sets its highlight, its number
        // and name text, and a hover listener.
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<Channel>(R.layout.live_type_item, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, final Channel data, final int position) {
                TextView tvVodSiftItem1 = (TextView) (viewHolder.getItemView().findViewById(R.id.tv_vod_sift_item1));
                TextView tvVodSiftItem = (TextView) (viewHolder.getItemView().findViewById(R.id.tv_vod_sift_item));
                // Re-read on every bind. An empty value means no channel has been saved yet, so
                // row 0 may take the default highlight.
                String outChannelIdSP = SharedPreferencesHelper.loadStringConfig(LiveMainActivity.this, "LiveMainActivityOutChannelId");
                // Row 0 gets the default highlight only when it is also the current selection, and
                // only if there is no saved channel or this is not the first bind. Every other
                // bind clears the highlight, because recycled views could otherwise keep a stale
                // one.
                if ((TextUtils.isEmpty(outChannelIdSP) || !isOne) && position == 0 && selectPositionMenu == 0) {
                    if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    }
                    smoothMoveToPosition(mTvRecyclerType, 0);
                    selectPositionMenu = 0;
                    outSelectPositionMenu = 0;
                    viewHolder.getItemView().setSelected(true);
                    isOne = false;
                } else {
                    viewHolder.getItemView().setSelected(false);
                    isOne = false;
                }
                // Named channels show "n-" plus the name in two views, for example local order 4
                // with name "News" shows "5-" and "News"; unnamed channels show only the number.
                if (!TextUtils.isEmpty(data.getChannelName())) {
                    tvVodSiftItem1.setText((data.getLocalChannelOrder() + 1) + "-");
                    tvVodSiftItem.setText(data.getChannelName());
                } else {
                    tvVodSiftItem1.setText(Integer.toString(data.getLocalChannelOrder() + 1));
                    tvVodSiftItem.setText("");
                }
                //鼠标悬停事件
                viewHolder.getItemView().setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                postDelayedRunnable();
                                if (linearLayoutManager != null) {
                                    try {
                                        smoothMoveToPosition(mTvRecyclerType, position);
                                        if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                            linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                        }
                                        if (linearLayoutManager.findViewByPosition(position) != null) {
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
                            case MotionEvent.ACTION_HOVER_EXIT:
                                postDelayedRunnable();
                                if (linearLayoutManager != null) {
                                    try {
                                        if (linearLayoutManager.findViewByPosition(position) != null) {
                                            linearLayoutManager.findViewByPosition(position).setSelected(false);
                                        }
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                }
                                break;
                        }
                        // Returning false leaves the hover event unconsumed, so default hover
                        // handling still runs.
                        return false;
                    }
                });

            }

        };
        // 设置Item的监听事件的
        mTvRecyclerTypeAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // 此条目中的按钮的点击事件
                setKeycodeDpadCenter();
            }
        });


        // Rows scrolled into view may be rebound without their highlight, so it is applied again
        // once scrolling comes to rest.
        mTvRecyclerType.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                        }
                        break;
                }
            }
        });
    }

    private void initView() {
        mLiveVideoViewMain = (VideoView) findViewById(R.id.live_video_view_main);
        mMenuLlLayout = (RelativeLayout) findViewById(R.id.ll_layout);
        mTvLiveType = (TextView) findViewById(R.id.tv_live_type);
        mMainTVChNum = (TextView) findViewById(R.id.id_MainTV_ChNum);


        mTvRecyclerType = (RecyclerView) findViewById(R.id.gv_tv_recycler_type);
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);

        // 载入自定义字体
        Typeface typeface = Typefaces.get(LiveMainActivity.this, "ygyxsziti2.ttf");
        mChannelUnavailable.setTypeface(typeface);
        // 最后 开始动画
        Titanic titanic = new Titanic();
        titanic.start(mChannelUnavailable);
        mLiveVideoViewMain.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        setVideoViewOnPreparedListener();
        //加载动画
        VideoControlsCore videoControlsCore = mLiveVideoViewMain.getVideoControlsCore();
        // Takes the loading indicator from the player's controls so the state listener can show
        // and hide it. The cast requires the controls to be a `VideoControlsProgress`.
        if (videoControlsCore != null && exoMediaControlsVideoLoadingImage == null) {
            exoMediaControlsVideoLoadingImage = ((VideoControlsProgress) videoControlsCore).getExoMediaControlsVideoLoadingImage();
        }



        // 通过Layout实例化 FrameLayout
        FrameLayout framelayout_program_player = (FrameLayout) findViewById(R.id.framelayout_program_player);

        // 为这个FrameLayout添加ProgramPlayerView
        framelayout_program_player.addView(programPlayer);

        FrameLayout framelayout_text_player = (FrameLayout) findViewById(R.id.framelayout_text_player);
        // 为这个FrameLayout添加textPlayer
        framelayout_text_player.addView(textPlayer);

    }

    //setVideoViewOnPreparedListener 主页面使用此方法
    private void setVideoViewOnPreparedListener() {
        // Player state drives the overlays: buffering shows the loading views, ready hides them,
        // and both hide the unavailable text; an idle player is started again.
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        //空闲状态时重新开始播放
                        if (mLiveVideoViewMain != null) {
                            mLiveVideoViewMain.start();
                        }
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                        }

                        if (exoMediaControlsVideoLoadingTitanicTextView != null && exoMediaControlsVideoLoadingTitanicTextView.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.VISIBLE);
                        }

                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                        break;
                    case ExoPlayer.STATE_ENDED:
                        break;

                    case ExoPlayer.STATE_READY:

                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                        }

                        if (exoMediaControlsVideoLoadingTitanicTextView != null && exoMediaControlsVideoLoadingTitanicTextView.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
                        }

                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        // On a playback error the player restarts, the loading views are hidden and the
        // unavailable text is shown until buffering or ready hides it again.
        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                if (mLiveVideoViewMain != null) {
                    mLiveVideoViewMain.restart();

                    if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                        exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                    }
                    if (exoMediaControlsVideoLoadingTitanicTextView != null && exoMediaControlsVideoLoadingTitanicTextView.getVisibility() != View.GONE) {
                        exoMediaControlsVideoLoadingTitanicTextView.setVisibility(View.GONE);
                    }

                    if (mChannelUnavailable.getVisibility() != View.VISIBLE) {
                        mChannelUnavailable.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mLiveVideoViewMain.setAnalyticsListener(videoViewAnalyticsListener);

        // Starts playback as soon as preparation completes, for both stream URIs and local paths.
        mLiveVideoViewMain.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {

                if (mLiveVideoViewMain != null) {
                    mLiveVideoViewMain.start();
                }
            }
        });
    }

    private void initLayoutManager() {
        // Vertical layout manager for the channel menu; `findViewByPosition` on it is how every
        // handler locates rows to highlight.
        linearLayoutManager = new LinearLayoutManagerS(this);
        linearLayoutManager.setSpeedSlow();
        //添加布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTvRecyclerType.setLayoutManager(linearLayoutManager);
    }

    private void setRecyclerViewAdapter() {
        // 设置adapter
        mTvRecyclerType.setAdapter(mTvRecyclerTypeAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // `onStop` sets the player field to null, so returning to the screen finds the view again.
        if (mLiveVideoViewMain == null) {
            mLiveVideoViewMain = (VideoView) findViewById(R.id.live_video_view_main);
        }
        //==== TVSingle ====
        try {
            if (!TextUtils.isEmpty(netType)) {
                // In local-file mode, message 11101 goes to the inherited `mNetHandler`.
                mNetHandler.sendEmptyMessage(11101);
            }
        } catch (Exception e) {
            netType = null;
        }
        //==== TVSingle ====
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks no row as selected. Pending hide and digit-entry callbacks are cancelled so they
        // cannot touch the released player.
        selectPositionMenu = -1;
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        if (liveNubRunnable != null) {
            mHandler.removeCallbacks(liveNubRunnable);
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (mLiveVideoViewMain != null) {
            // The player is reset and released, and the field is set to null so no callback can
            // reach it while the activity is stopped.
            mLiveVideoViewMain.reset();//ExoPlayer重置方法
            mLiveVideoViewMain.stopPlayback();//onStop();时、清理主方法同WebView的销毁(防止在后台时播放)
            mLiveVideoViewMain = null;
        }

        // Stores the last resolved channel, which the next list load reads back to restore
        // playback.
        if (!TextUtils.isEmpty(outChannelId)) {
            //存储上一次的ChannelId
            SharedPreferencesHelper.saveStringConfig(LiveMainActivity.this, "LiveMainActivityOutChannelId", outChannelId);
        }
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void singleTV() {
        //==== TVSingle ====
        try {
            InterfaceChannels interfaceChannelsF = GSONHelper.getInstance().fromJson(netType, InterfaceChannels.class);
            List<Channel> listCopy = interfaceChannelsF.getChannelList();
            if (listCopy == null || listCopy.size() == 0) {
                return;
            }
            interfaceChannelsList = interfaceChannelsF.cateInterfaceChannels(listCopy);
            InterfaceChannels copy = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
            interfaceChannelsList.remove(interfaceChannelsList.size() - 1);
            interfaceChannelsList.add(0, copy);
            if (interfaceChannelsList != null && interfaceChannelsList.get(selectClassifyPosition) != null && interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                mTvLiveType.setText(getResources().getString(R.string.all_channels));
                Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                        new InterfaceChannels.SortByChannelOrder());
                for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                    interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                }
                mTvRecyclerTypeAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && !TextUtils.isEmpty(Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl())) {
                    Message message = Message.obtain();
                    message.what = MESSAGE_TV_SINGLE;
                    message.obj = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
                    mHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            netType = null;
        }
        //==== TVSingle ====
    }

    @Override
    protected void getWebDataPageUrlSuccess() {
        //==== TVSingle ====
        try {
            if (!TextUtils.isEmpty(netType)) {
                return;
            }
        } catch (Exception e) {
            netType = null;
        }
        //==== TVSingle ====
        String channelListUrl = webDataPageUrl + "?responderId=WardMediaLive&action=GetChannelList&DeviceId=" + deviceId;
        OkHttpHelper.getInstance().get(channelListUrl, callback);

    }

    @Override
    protected void getWebDataPageUrlDefeated() {
        //==== TVSingle ====
        try {
            if (!TextUtils.isEmpty(netType)) {
                return;
            }
        } catch (Exception e) {
            netType = null;
        }
        //==== TVSingle ====

        try {
            outInterfaceChannelsList = (List<InterfaceChannels>) SerializeUtil.deserialize(workDirectory() + INTERFACECHANNELSLIST, new TypeToken<List<InterfaceChannels>>() {
            }.getType());
            if (outInterfaceChannelsList != null && outInterfaceChannelsList.get(selectClassifyPosition) != null && outInterfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                mTvLiveType.setText(getResources().getString(R.string.all_channels));
                Collections.sort(outInterfaceChannelsList.get(selectClassifyPosition).getChannelList(),
                        new InterfaceChannels.SortByChannelOrder());
                for (int i = 0; i < outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                    outInterfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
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
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!insert) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    setKeycodeDpadLeftAndRight(true, mMenuLlLayout);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setKeycodeDpadLeftAndRight(false, mMenuLlLayout);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    setKeycodeDpadCenter();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    keyCodeBack();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    setKeycodeDpadUpAndDown(true, mMenuLlLayout);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down moves only on the press action; up has no such check.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        setKeycodeDpadUpAndDown(false, mMenuLlLayout);
                    }
                    break;
                case KeyEvent.KEYCODE_DEL://删除键对应按键的内容
                    // Deletes the last typed digit if there is one. `setPasswordTextView` then
                    // hides the label once the buffer is empty.
                    if (stringBuffer.length() - 1 >= 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    setKeycodeDpadCenter();
                    break;
                //数字频道 0-9
                case KeyEvent.KEYCODE_0:
                    stringBuffer.append("0");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_1:
                    stringBuffer.append("1");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_2:
                    stringBuffer.append("2");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_3:
                    stringBuffer.append("3");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_4:
                    stringBuffer.append("4");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_5:
                    stringBuffer.append("5");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_6:
                    stringBuffer.append("6");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_7:
                    stringBuffer.append("7");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_8:
                    stringBuffer.append("8");
                    setPasswordTextView(stringBuffer);
                    break;
                case KeyEvent.KEYCODE_9:
                    stringBuffer.append("9");
                    setPasswordTextView(stringBuffer);
                    break;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;

            }
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void cInsert() {
        super.cInsert();
        if (mHandler != null) {
            mHandler.removeMessages(21);
            mHandler.sendEmptyMessage(21);
        }
    }

    @Override
    protected void noInset() {
        // Sends code 22 to resume and show the player, with the same removal of any queued
        // duplicate.
        super.noInset();
        if (mHandler != null) {
            mHandler.removeMessages(22);
            mHandler.sendEmptyMessage(22);
        }
    }

    /**
     * Shows the typed digits on the channel label, or hides the label once the buffer is empty.
     * The commit runnable is posted on the label view, so removing it from `mMainTVChNum` is what
     * cancels an earlier pending commit; removing it from `mHandler` covers the `onStop` path.
     */
    private void setPasswordTextView(StringBuffer stringBuffer) {
        if (mMainTVChNum != null) {
            if (mMainTVChNum.getVisibility() != View.VISIBLE) {
                mMainTVChNum.setVisibility(View.VISIBLE);
            }
            if (stringBuffer.length() == 0 && mMainTVChNum.getVisibility() != View.GONE) {
                mMainTVChNum.setVisibility(View.GONE);
            }
            mMainTVChNum.setText(stringBuffer);
            if (liveNubRunnable != null) {
                mHandler.removeCallbacks(liveNubRunnable);
            }
            mMainTVChNum.removeCallbacks(liveNubRunnable);
            mMainTVChNum.postDelayed(liveNubRunnable, 3000);
        }
    }

    /**
     * Commits typed digits 3 seconds after the last key. For example, "12" with 30 channels in the
     * first group selects row 11: its address is requested, the menu and label are shown, the row
     * is scrolled to mid-list and highlighted. A number of 0 or above the channel count only
     * restores the label of the playing channel. Parse errors are swallowed, and the buffer is
     * cleared in every case.
     */
    private Runnable liveNubRunnable = new Runnable() {
        @Override
        public void run() {
            if (stringBuffer != null) {
                try {
                    int liveNub = Integer.parseInt(stringBuffer.toString());
                    InterfaceChannels interfaceChannels = null;
                    // Digit entry always addresses the first group, so a typed number matches the
                    // number shown in that group.
                    selectClassifyPosition = 0;//数字选台默认使用全部频道
                    if (interfaceChannelsList != null) {
                        interfaceChannels = interfaceChannelsList.get(selectClassifyPosition);
                    }
                    if (liveNub > 0 && interfaceChannels != null && interfaceChannels.getChannelList() != null && liveNub <= interfaceChannels.getChannelList().size()) {
                        //此为直播指定频道节目切换
                        try {
                            localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(liveNub - 1).getLocalChannelOrder();
                            OkHttpHelper.getInstance().get(setChannelUrl(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(liveNub - 1).getChannelId()), callback);
                            selectPositionMenu = liveNub - 1;
                            nowChannel = selectPositionMenu;
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        //显示菜单和频道号
                        setVisibilityMenuAndVChNum(View.GONE, View.VISIBLE);


                        // Uses the same mid-list scrolling rule as the restore path in the
                        // `GETCHANNEL` handler.
                        int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();
                        if (selectPositionMenu <= childCount / 2) {
                            smoothMoveToPosition(mTvRecyclerType, 0);
                        }
                        if (selectPositionMenu >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount / 2) - 1) {
                            int lastWindowStart = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (childCount + 1);
                            smoothMoveToPosition(mTvRecyclerType, lastWindowStart > 0 ? lastWindowStart : 0);
                        } else if (selectPositionMenu >= childCount / 2) {
                            smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - childCount / 2);
                        }

                        if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                            mTvRecyclerType.scrollToPosition(selectPositionMenu);
                        }

                        if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                            linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                        }
                        if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                        } else {
                            mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                    if (view != null) {
                                        linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                    } else {
                                        mTvRecyclerType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                        }
                        if (outSelectPositionMenu != selectPositionMenu) {
                            outSelectPositionMenu = selectPositionMenu;
                        }
                    } else {
                        if (!TextUtils.isEmpty(interfaceChannel.getChannel().getChannelName())) {
                            mMainTVChNum.setVisibility(View.VISIBLE);
                            mMainTVChNum.setText((localChannelOrderType + 1) + "-" + interfaceChannel.getChannel().getChannelName());
                        }
                        postDelayedRunnable();
                    }
                } catch (Exception e) {
                }
                stringBuffer.delete(0, stringBuffer.length());
            }
        }
    };

    @Override
    protected void keyCodeBack() {
        if (mMenuLlLayout.getVisibility() == View.VISIBLE) {
            mMenuLlLayout.setVisibility(View.GONE);
        } else {
            super.keyCodeBack();
        }
    }

    /**
     * With the exit dialog showing, center dismisses it and clears both button highlights.
     * Otherwise it toggles the menu, and when the menu closes on a row other than `nowChannel` it
     * plays that row. For example, with channel 2 playing, moving to row 5 and pressing center
     * requests row 5 and sets `nowChannel` to 5.
     */
    private void setKeycodeDpadCenter() {
        if (exitDialog != null && exitDialog.isShowing()) {
            if (itv_exit_ok.isSelected()) {
                //判断跳转到主页面还是取消页面
                Toast.makeText(LiveMainActivity.this, "跳转到主页面", Toast.LENGTH_SHORT).show();
                itv_exit_ok.setSelected(false);
                itv_exit_cancle.setSelected(false);
                exitDialog.dismiss();
            } else {
                itv_exit_ok.setSelected(false);
                itv_exit_cancle.setSelected(false);
                exitDialog.dismiss();
            }
        } else {
            mMenuLlLayout.setVisibility(mMenuLlLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            if (mMainTVChNum.getVisibility() == View.GONE) {
                mMainTVChNum.setVisibility(View.VISIBLE);
            }
            //如果为隐藏状态，再赋值
            if (mMenuLlLayout.getVisibility() == View.GONE && nowChannel != selectPositionMenu) {
                //播放本地视频
                //==== TVSingle ====
                try {
                    // Local-file mode plays the row's file directly and returns, so no server
                    // request is made.
                    if (!TextUtils.isEmpty(netType) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        mLiveVideoViewMain.setVideoPath(Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl());
                        if (mMainTVChNum.getVisibility() == View.GONE) {
                            mMainTVChNum.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName())) {
                            mMainTVChNum.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                        }
                        postDelayedRunnable();
                        return;
                    }
                } catch (Exception e) {
                }
                //==== TVSingle ====
                //此为直播指定频道节目切换
                try {
                    // Records the new position prefix before requesting, so the label written by
                    // the `GetChannelUrl` branch shows the right number.
                    localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                    OkHttpHelper.getInstance().get(setChannelUrl(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()), callback);
                    nowChannel = selectPositionMenu;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Restarts the hide timer; removing first keeps at most one pending hide.
     */
    private void postDelayedRunnable() {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler.postDelayed(runnable, time);
    }

    /**
     * Ignores presses within 200 ms of the last accepted one. With the exit dialog showing, the
     * highlight flips between its two buttons. With the menu hidden, up and down change channel at
     * once, wrapping at both ends; with the menu visible they only move the highlight. `is` true
     * means up, which decreases the row.
     */
    private void setKeycodeDpadUpAndDown(boolean is, View view) {
        if ((System.currentTimeMillis() - menuTime) > 200) {
            if (exitDialog != null && exitDialog.isShowing()) {
                if (itv_exit_ok.isSelected()) {
                    itv_exit_ok.setSelected(false);
                    itv_exit_cancle.setSelected(true);
                } else {
                    itv_exit_cancle.setSelected(false);
                    itv_exit_ok.setSelected(true);
                }
            } else {
                postDelayedRunnable();
                if (linearLayoutManager != null) {
                    try {
                        if (view.getVisibility() == View.GONE) {
                            if (!is) {
                                // Wraps around: down on the last row goes to 0, and up on row 0
                                // goes to the last row.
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
                            // Keeps the selection near mid-list. With 10 rows fitting and row 12
                            // selected, row 7 is scrolled to the top; rows below 5 leave the list
                            // as is, apart from row 0, which jumps to the top.
                            int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();
                            if (selectPositionMenu == 0) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                            if (selectPositionMenu >= childCount / 2) {
                                smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - childCount / 2);
                            }
                            if (is) {
                                if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                    mTvRecyclerType.scrollToPosition(selectPositionMenu);
                                }
                            } else {
                                if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                                    mTvRecyclerType.scrollToPosition(selectPositionMenu);
                                }
                            }

                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            }
                            if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            } else {
                                mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (view != null) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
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
                            // When the menu is hidden, each press starts the new channel right
                            // away and records it as playing.
                            nowChannel = selectPositionMenu;
                            localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                            OkHttpHelper.getInstance().get(setChannelUrl(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()), callback);
                        } else {
                            // With the menu visible only the highlight moves, and `nowChannel` is
                            // left unchanged so that closing the menu with center plays the new
                            // row.
                            if (is) {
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
                            int childCount = mTvRecyclerType.getHeight() / mTvRecyclerType.getChildAt(0).getHeight();
                            if (selectPositionMenu == 0) {
                                mTvRecyclerType.scrollToPosition(selectPositionMenu);
                            }
                            if (selectPositionMenu >= childCount / 2) {
                                smoothMoveToPosition(mTvRecyclerType, selectPositionMenu - childCount / 2);
                            }

                            if (is) {
                                if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                    mTvRecyclerType.scrollToPosition(selectPositionMenu);
                                }
                            } else {
                                if (selectPositionMenu == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size()) {
                                    mTvRecyclerType.scrollToPosition(selectPositionMenu);
                                }
                            }

                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            }
                            if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            } else {
                                mTvRecyclerType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (view != null) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                        }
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
                }
            }
            // Only accepted presses update the timestamp, so a held key advances at most once
            // every 200 ms.
            menuTime = System.currentTimeMillis();
        }
    }

    /**
     * RecyclerView 移动到当前位置，
     *
     * @param mRecyclerView
     * @param position      滚动到指定的位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);//头部显示不全的
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * fromVisibility is the state to leave and toVisibility the state to enter. Only 0 and 8 (View.VISIBLE and
     * View.GONE) are accepted, and a view in any other state is left alone. Showing the views
     * (leaving 8) restarts the hide timer.
     */
    private void setVisibilityMenuAndVChNum(int fromVisibility, int toVisibility) {
        // For example, the hide timer calls this with 0 and 8, so both views are hidden if visible
        // and the timer is not restarted; digit entry calls it with 8 and 0, so both are shown and
        // the timer restarts.
        if ((fromVisibility == View.VISIBLE || fromVisibility == View.GONE) && (toVisibility == View.VISIBLE || toVisibility == View.GONE)) {
            if (mMenuLlLayout.getVisibility() == fromVisibility) {
                mMenuLlLayout.setVisibility(toVisibility);
            }
            if (mMainTVChNum.getVisibility() == fromVisibility) {
                mMainTVChNum.setVisibility(toVisibility);
            }
            if (fromVisibility == View.GONE) {
                postDelayedRunnable();
            }
        }
    }

    /**
     * Works only while the menu is visible. Left and right move between category groups, wrapping
     * at both ends; for example, left from group 0 with 4 groups goes to group 3. The header shows
     * all channels for group 0 and the first channel's category name otherwise. The group is
     * sorted by local order and displayed, the highlight resets to row 0, and `nowChannel` becomes
     * -1 so that center then plays row 0.
     */
    public void setKeycodeDpadLeftAndRight(boolean is, View view) {

        if (view.getVisibility() == View.VISIBLE) {
            try {
                postDelayedRunnable();
                if (is) {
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

    //==== TVSingle ====
    @Override
    public void tvModularToActivity(String center) {

    }
    //==== TVSingle ====
}
