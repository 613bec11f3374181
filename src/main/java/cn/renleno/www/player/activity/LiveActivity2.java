/*
 * Runs a full-screen live TV player: it loads a channel list, groups it into categories, shows one
 * category in a scrolling menu and plays the chosen channel in an ExoMedia VideoView. In network
 * mode, initData requests GetChannelList; the list callback sorts, regroups and caches the data,
 * then posts a GETCHANNEL message whose handler scrolls and highlights the restored row and
 * requests GetChannelUrl, whose callback sets the stream URI. In single-TV mode the list comes
 * from SingleTVManager and MESSAGE_TV_SINGLE plays a file path under external storage instead.
 * Shared index fields tie the adapter, handler, click and hover code together, and a delayed
 * runnable hides the overlay controls. Vertical swipes on the touch frame change stream volume or
 * window brightness.
 */
package cn.renleno.www.player.activity;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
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
import cn.renleno.www.player.activity.view.LinearLayoutManagerS;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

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
 * Acts as its own gesture listener: onTouch forwards each touch on the control frame to a
 * GestureDetector built with this object, which calls back into onDown and onScroll.
 */
public class LiveActivity2 extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Appended to workDirectory() to give the file the grouped channel list is serialized into
     * after each successful list fetch.
     */
    private final static String INTERFACECHANNELSLIST = "/interfaceChannelsList.txt"; //全部直播接口内容
    //直播相关
    private TextView mTvLiveType;             //直播频道分类名称
    private TextView mTvChannelName;          //直播频道名字
    private RecyclerView recyclerChannel;      //频道列表
    private UniversalRecyclerAdapter mrecyclerChannelAdapter;
    /**
     * Delay used by postDelayedRunnable before the menu, channel label and close button are hidden
     * again.
     */
    private long time = 7000;                       //菜单显示时间（毫秒）
    private RelativeLayout mMenuLlLayout;     //直播菜单界面
    private TitanicTextView mChannelUnavailable;   //频道不可用提示
    /**
     * After loading, index 0 holds the group that cateInterfaceChannels returned last, and the
     * rest are the other category groups in their returned order; null until a non-empty list
     * arrives.
     */
    private List<InterfaceChannels> interfaceChannelsList;      //全部的直播菜单
    private Handler mHandler;
    private TitanicTextView exoMediaControlsVideoLoadingTitanicTextView;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage;

    /**
     * Index into interfaceChannelsList; 0 is labelled as all channels, and left/right switching
     * wraps it around the list size.
     */
    private int selectClassifyPosition = 0;         //当前直播的分类下标
    /**
     * Row whose selected state must be cleared before another row is highlighted.
     */
    private int outSelectPositionMenu = -1;    //记录选中频道的下标
    /**
     * Row in the current group that a centre press or click will play; onStop sets it to -1.
     */
    private int selectPositionMenu = 0;          //全部直播列表中选中的直播频道索引
    /**
     * Row currently playing; -1 means nothing matches, so the next selection always starts
     * playback even when the index is unchanged.
     */
    private int nowChannel = -1;              //当前播放第几频道

    private LinearLayoutManagerS linearLayoutManager;
    /**
     * Put in arg2 of a GETCHANNEL message to mark it as the restore of a saved channel, which
     * makes the handler scroll and highlight arg1 before fetching the URL.
     */
    private static final int outChannelIdInt2 = 10001;
    /**
     * Message code for playing a local file path in single-TV mode.
     */
    private static final int MESSAGE_TV_SINGLE = 31;
    /**
     * ID returned by the last successful GetChannelUrl reply; rows whose channel ID equals it are
     * drawn in the tomato colour when bound.
     */
    private String curChannelId;

    /**
     * Zero-based order of the channel shown, rendered as order + 1 in the channel name label.
     */
    private int localChannelOrderType;

    /**
     * Swaps each of the menu, channel label and close button whose current visibility equals the
     * first argument to the second one. Calls with anything other than VISIBLE or GONE do nothing.
     * For example (VISIBLE, GONE) hides whatever is showing, while (GONE, VISIBLE) shows whatever
     * is hidden and then restarts the hide timer so they disappear again after the delay.
     */
    private void setVisibilityMenuAndVChNum(int visibility, int vChNumVisib) { //控制菜单.频道号显示和隐藏
        if (visibility == View.VISIBLE || visibility == View.GONE) {
            if (vChNumVisib == View.VISIBLE || vChNumVisib == View.GONE) {
                if (mMenuLlLayout.getVisibility() == visibility) mMenuLlLayout.setVisibility(vChNumVisib);
                if (mTvChannelName.getVisibility() == visibility) mTvChannelName.setVisibility(vChNumVisib);
                if (shut_down.getVisibility() == visibility) shut_down.setVisibility(vChNumVisib);
                if (visibility == View.GONE) postDelayedRunnable();
            }
        }
    }

    private VideoView mLiveVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init creates the handler and HTTP callbacks, initView must find views
        // before listeners and the adapter touch them, the adapter's bind code uses the layout
        // manager, and initData runs last because its callbacks call changeData on the adapter and
        // post to the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live2);
        init();
        initView();
        initViewListener();
        setRecyclerTypeAdapter();
        initLayoutManager();
        setRecyclerViewAdapter();
        initData();
    }

    /**
     * Hides all visible overlay controls; posted through postDelayedRunnable.
     */
    private Runnable runnable;
    /**
     * Filled once by a global layout listener; onScroll uses the width to split the frame into
     * regions and the height to scale brightness changes.
     */
    private int playerWidth, playerHeight; //触摸区域的宽高
    private TextView shut_down;
    private FrameLayout frame_layout_control;
    private ImageView iv_turn_left, iv_turn_right;
    /**
     * Set at construction, so arrow clicks within 500 ms of the activity being created are ignored
     * too.
     */
    private long menuTime = SystemClock.elapsedRealtime();
    private void initViewListener() {
        //直播部分
        frame_layout_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直播部分
                long thisTime = SystemClock.uptimeMillis();
                int visibility = View.VISIBLE, vChNumVisib = View.GONE;
                if (thisTime - lastClickTime < 400) {
                    visibility = View.GONE;
                    vChNumVisib = View.VISIBLE;
                }
                setVisibilityMenuAndVChNum(visibility, vChNumVisib);
                lastClickTime = thisTime;

            }
        });
        //左右mTvLiveType
        iv_turn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounces category switching: a press only counts if more than 500 ms of elapsed
                // realtime have passed since the last accepted press on either arrow.
                if (SystemClock.elapsedRealtime() - menuTime > 500) {
                    menuTime = SystemClock.elapsedRealtime();
                    switchTypeLeftAndRight(true, mMenuLlLayout);
                }
            }
        });
        iv_turn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - menuTime > 500) {
                    menuTime = SystemClock.elapsedRealtime();
                    switchTypeLeftAndRight(false, mMenuLlLayout);
                }
            }
        });
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen through the base activity's own finishing routine.
                finishActivity();
            }
        });

        //改变声音大小
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  //最大音量
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The frame has both this touch listener and the click listener above; touch events reach
        // the gesture detector first.
        frame_layout_control.setOnTouchListener(this); //设置触屏监听
        gestureDetector = new GestureDetector(this, this);
        //保存触摸区域的宽高
        ViewTreeObserver vto = frame_layout_control.getViewTreeObserver();
        // The listener removes itself on its first call, so the touch area size is captured once
        // after the first layout; before that both values are 0.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frame_layout_control.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth = frame_layout_control.getWidth();
                playerHeight = frame_layout_control.getHeight();
            }
        });

    }

    /**
     * Builds the GetChannelUrl request for one channel, or returns null when the base page URL,
     * device ID or channel ID is empty. For channel ID 12 the result ends in
     * "?responderId=WardMediaLive&action=GetChannelUrl&ChannelId=12&DeviceId=" followed by the
     * device ID.
     */
    private String setChannelUrl(String channelId) {
        if (TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(channelId))
            return null;
        return getWebDataPageUrl() + "?responderId=WardMediaLive&action=GetChannelUrl&ChannelId=" + channelId + "&DeviceId=" + mDeviceId;
    }

    /**
     * Message code for requesting a channel's stream URL; obj carries the channel ID, arg1 the row
     * index and arg2 the restore marker.
     */
    private final int GETCHANNEL = 3;
    private void init() {
        // Created in onCreate on the main thread, so every message below runs on the UI thread and
        // may touch views directly.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GETCHANNEL: {
                        String channelId = (String) msg.obj;
                        String channelUrl = setChannelUrl(channelId);
                        int outChannelIdInt = msg.arg1;
                        // Only restore messages move the list; plain GETCHANNEL messages from
                        // onStart or from the default first channel go straight to the URL request
                        // below.
                        if (msg.arg2 == outChannelIdInt2) {
                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                            }

                            int localChannelOrder = outChannelIdInt;
                            View firstChild = recyclerChannel.getChildAt(0);
                            // The list has no measured row yet, so the row count cannot be
                            // computed. Message.obtain(msg) copies the message because the
                            // original is recycled after dispatch; the copy is sent again once the
                            // first row has a height, and break skips the URL request until then.
                            if (firstChild == null || firstChild.getHeight() == 0) {
                                // No row is laid out yet, so the restore runs again after layout.
                                final Message retry = Message.obtain(msg);
                                recyclerChannel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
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
                            // Number of rows that fit in the list. With a 600 px list and 60 px
                            // rows, count is 10 and the half used below is 5.
                            int count = recyclerChannel.getHeight() / firstChild.getHeight();
                            // Keeps the restored row near the middle. With 30 channels and count
                            // 10: index 3 (at most 5) scrolls to the top; index 25 (at least 30 -
                            // 5 - 1 = 24) scrolls to 30 - 11 = 19 so the list ends at the bottom;
                            // index 12 scrolls to 12 - 5 = 7, putting it mid-list.
                            if (localChannelOrder <= count / 2) {
                                smoothMoveToPosition(recyclerChannel, 0);
                            }
                            if (localChannelOrder >= interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - count / 2 - 1) {
                                int position = interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - (count + 1);
                                smoothMoveToPosition(recyclerChannel, position <= 0 ? 0 : position);
                            } else if (localChannelOrder >= count / 2) {
                                smoothMoveToPosition(recyclerChannel, localChannelOrder - (count / 2));

                            }
                            // The last row is also jumped to directly so that it ends up on
                            // screen.
                            if (localChannelOrder == interfaceChannelsList.get(selectClassifyPosition).getChannelList().size() - 1) {
                                recyclerChannel.scrollToPosition(localChannelOrder);
                            }

                            selectPositionMenu = localChannelOrder;
                            outSelectPositionMenu = localChannelOrder;
                            // The target row may not be bound yet after scrolling; the fallback
                            // listener highlights it after the next layout and removes itself on
                            // that first call whether or not the row was found.
                            if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                            } else {
                                recyclerChannel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void onGlobalLayout() {
                                        View view = linearLayoutManager.findViewByPosition(selectPositionMenu);
                                        if (view != null) {
                                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                                            //选中ItemView的具体操作在这里完成
                                        }
                                        recyclerChannel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }

                        }
                        // Every GETCHANNEL path except the waiting retry ends here; a null URL
                        // from setChannelUrl skips the request.
                        if (!TextUtils.isEmpty(channelUrl))
                            OkHttpHelper.getInstance().get(channelUrl, callbackInterfaceChannel);
                    }
                    break;

                    // Single-TV playback: obj is a local file path. The label uses
                    // localChannelOrderType and the current row's name, and any exception, for
                    // example an index past the list end, is swallowed.
                    case MESSAGE_TV_SINGLE: {
                        try {
                            String path = (String) msg.obj;
                            if (!TextUtils.isEmpty(path)) {
                                mLiveVideoView.setVideoPath(path);
                                if (mTvChannelName.getVisibility() == View.GONE)
                                    mTvChannelName.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName()))
                                    mTvChannelName.setText((localChannelOrderType + 1) + "-" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelName());
                                postDelayedRunnable();
                            }
                        } catch (Exception e) {
                        }

                    }
                }
                return false;
            }

        });
        // Passing (VISIBLE, GONE) hides only the controls that are currently showing and does not
        // re-post itself.
        runnable = new Runnable() {
            @Override
            public void run() {
                setVisibilityMenuAndVChNum(View.VISIBLE, View.GONE);
            }
        };

        // Handles the GetChannelList reply; both failure paths only show a toast and log the
        // exception.
        callbackInterfaceChannels = new SimpleCallBack<InterfaceChannels>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannels interfaceChannels, String str) {
                // Null or empty replies leave interfaceChannelsList as it was, so the menu stays
                // empty on a first load.
                if (interfaceChannels == null) return;
                List<Channel> channelList = interfaceChannels.getChannelList();
                if (channelList == null || channelList.size() == 0) return;

                // Channels are sorted by category order before grouping. The group
                // cateInterfaceChannels returns last is then moved to the front: groups [A, B, C]
                // become [C, A, B], and index 0 is the one labelled all channels.
                Collections.sort(channelList, new InterfaceChannels.SortByCateOrder());
                interfaceChannelsList = interfaceChannels.cateInterfaceChannels(channelList);

                InterfaceChannels allChannels = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
                interfaceChannelsList.remove(interfaceChannelsList.size() - 1);

                interfaceChannelsList.add(0, allChannels);
                // Caches the regrouped list under the live work directory.
                SerializeUtil.serialize(workDirectory() + INTERFACECHANNELSLIST, interfaceChannelsList);

                if (interfaceChannelsList != null && interfaceChannelsList.get(selectClassifyPosition) != null && interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                    // The shown group is sorted by channel order, then each channel gets its
                    // zero-based position as local order; that number is shown as "N-" in the menu
                    // and label and is the key SortByLocalChannelOrder uses when categories are
                    // switched.
                    Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());
                    // The channel ID saved by onStop, used to resume the channel that was playing
                    // when the screen was last left.
                    String outChannelIdSP = SharedPreferencesHelper.loadStringConfig(LiveActivity2.this, "LiveMainActivityOutChannelId");
                    boolean isChannelId = false;
                    int localChannelOrder = -1;
                    for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                        // If several channels share the saved ID, the last match wins because the
                        // loop does not stop early.
                        if (!TextUtils.isEmpty(outChannelIdSP) && outChannelIdSP.equals(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).getChannelId())) {
                            isChannelId = true;
                            localChannelOrder = i;
                            localChannelOrderType=localChannelOrder;
                        }
                    }
                    mrecyclerChannelAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                    // A found saved channel sends a restore message (row in arg1, marker in arg2);
                    // otherwise the row at selectPositionMenu, 0 on first load, is requested
                    // without scrolling or marking.
                    if (isChannelId) {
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
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };

        // Handles the GetChannelUrl reply. Nothing happens once onStop has cleared the video view,
        // or when the reply has no channel or an empty URL.
        callbackInterfaceChannel = new SimpleCallBack<InterfaceChannel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceChannel interfaceChannel, String str) {
                if (mLiveVideoView == null) return;
                if (interfaceChannel == null || interfaceChannel.getChannel() == null || TextUtils.isEmpty(interfaceChannel.getChannel().getChannelUrl()))
                    return;
                // outChannelId is what onStop saves for the next start; curChannelId drives row
                // colouring, which only changes when rows are bound again.
                outChannelId = interfaceChannel.getChannel().getChannelId();
                mLiveVideoView.setVideoURI(Uri.parse(interfaceChannel.getChannel().getChannelUrl()));
                curChannelId = interfaceChannel.getChannel().getChannelId();
                //原始播放地址写入日志
                try {
                    LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                    logManager.log("Live_First", interfaceChannel.getChannel().getChannelUrl());
                } catch (Exception e) {
                }
                if (mTvChannelName.getVisibility() == View.GONE)
                    mTvChannelName.setVisibility(View.VISIBLE);
                // For a channel with local order 4 and name "News" the label reads "5-News".
                if (!TextUtils.isEmpty(interfaceChannel.getChannel().getChannelName()))
                    mTvChannelName.setText((localChannelOrderType + 1) + "-" + interfaceChannel.getChannel().getChannelName());
                postDelayedRunnable();
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(LiveActivity2.this, getResources().getString(R.string.live_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * Live data lives in the configured work directory plus "/tv/live".
     */
    private String workDirectory() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationManager.getWorkDirectory() + "/tv/live";
    }

    /**
     * Each row is bound from a Channel: colour marks the playing channel, selected state marks the
     * keyboard or hover cursor, and a hover listener moves that cursor.
     */
    private void setRecyclerTypeAdapter() {
        mrecyclerChannelAdapter = new UniversalRecyclerAdapter<Channel>(R.layout.live_type_item2, LiveActivity2.this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, Channel data, int position) {
                TextView tvChannelOrderNo = viewHolder.getItemView().findViewById(R.id.tv_channel_order_no);
                TextView tvChannel = viewHolder.getItemView().findViewById(R.id.tv_channel);
                View llMenuItem = viewHolder.getItemView();

                if (curChannelId != null && curChannelId.equals(data.getChannelId())) {
                    tvChannel.setTextColor(getResources().getColor(R.color.tomato));
                    tvChannelOrderNo.setTextColor(getResources().getColor(R.color.tomato));
                } else {
                    tvChannel.setTextColor(0xffffffff);
                    tvChannelOrderNo.setTextColor(0xffffffff);
                }

                // isOne is true only for the first bind. When a saved channel ID exists, that
                // first bind leaves row 0 unselected so the restore message can choose the
                // highlight. Any other row, or any bind while the selection is not 0, is
                // unselected. Row 0 bound while selection is 0 scrolls to the top and becomes the
                // highlighted row. Because binding clears selected state, the scroll-idle listener
                // below re-applies it.
                if ((!TextUtils.isEmpty(SharedPreferencesHelper.loadStringConfig(LiveActivity2.this, "LiveMainActivityOutChannelId")) && isOne)
                        || position != 0 || selectPositionMenu != 0) {
                    llMenuItem.setSelected(false);
                    isOne = false;
                } else {
                    if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                        linearLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    }
                    smoothMoveToPosition(recyclerChannel, 0);
                    selectPositionMenu = 0;
                    outSelectPositionMenu = 0;
                    llMenuItem.setSelected(true);
                    isOne = false;
                }

                // Local order 0 shows "1-" before the name; a channel without a name shows just
                // "1".
                if (!TextUtils.isEmpty(data.getChannelName())) {
                    tvChannelOrderNo.setText((data.getLocalChannelOrder() + 1) + "-");
                    tvChannel.setText(data.getChannelName());
                } else {
                    tvChannelOrderNo.setText(Integer.toString(data.getLocalChannelOrder() + 1));
                    tvChannel.setText("");
                }
                // Pointer hover: entering a row scrolls it toward the top, moves the highlight and
                // sets it as the selection; leaving clears its highlight. Both restart the hide
                // timer, and returning false leaves the event unconsumed. position is the one
                // captured when the row was bound.
                viewHolder.getItemView().setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        // event中包含事件类型及坐标信息
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                postDelayedRunnable();
                                if (linearLayoutManager != null) {
                                    try {
                                        smoothMoveToPosition(recyclerChannel, position);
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
                        return false;
                    }
                });
            }
        };
        // A click makes the row the selection, then setKeycodeDpadCenter toggles the menu and
        // starts the channel if it is not already playing; the full refresh redraws colours for
        // the new curChannelId once it arrives.
        mrecyclerChannelAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                selectPosition = position;
                selectPositionMenu = position;
                setKeycodeDpadCenter();
                mrecyclerChannelAdapter.notifyDataSetChanged();
            }
        });


        // Rows lose their selected state when rebound during scrolling, so the highlight is
        // restored on the selected row once scrolling stops.
        recyclerChannel.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:// 滚动停止
                        if (linearLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                            linearLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                        }
                        break;
                }
            }
        });


    }

    private void initView() {
        mLiveVideoView = findViewById(R.id.videoView);
        mMenuLlLayout = findViewById(R.id.ll_layout);
        mTvLiveType = findViewById(R.id.tv_live_type);
        mTvChannelName = findViewById(R.id.tv_channel_name);
        recyclerChannel = findViewById(R.id.recyclerChannel);
        // The unavailable message uses a bundled typeface and a running Titanic animation, and is
        // only made visible by the player error handler.
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));
        Titanic mTitanic = new Titanic();
        mTitanic.start(mChannelUnavailable);
        mLiveVideoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        setVideoViewOnPreparedListener();
        // The loading spinner is taken from the video view's controls, which are cast to
        // VideoControlsProgress; it is fetched only once.
        VideoControlsCore videoControlsCore = mLiveVideoView.getVideoControlsCore();
        if (videoControlsCore != null && exoMediaControlsVideoLoadingImage == null) {
            VideoControlsProgress videoControlsProgress = (VideoControlsProgress) videoControlsCore;
            exoMediaControlsVideoLoadingImage = videoControlsProgress.getExoMediaControlsVideoLoadingImage();
        }

        //上部菜单处 左右方向
        iv_turn_left = ((ImageView) findViewById(R.id.iv_turn_left));
        iv_turn_right = ((ImageView) findViewById(R.id.iv_turn_right));
        //改变音量，监听屏幕触摸事件
        frame_layout_control = (FrameLayout) findViewById(R.id.frameLayout_control);
        shut_down = (TextView) findViewById(R.id.shut_down);
        //放在view中央、显示音量的视图
        volumeRLlayout = (android.widget.RelativeLayout) findViewById(R.id.gesture_volume_layout);
        brightRLlayout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        brightText = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        volumeImage = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        volumeText = (TextView) findViewById(R.id.geture_tv_volume_percentage);

    }

    /**
     * Wires player state to the loading and unavailable indicators: idle calls start again,
     * buffering shows the spinner, ready hides it, and both hide the unavailable message. A player
     * error restarts playback, hides the spinner and shows the unavailable message, which stays
     * until the next buffering or ready state.
     */
    private void setVideoViewOnPreparedListener() {
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        if (mLiveVideoView != null) {
                            mLiveVideoView.start();
                        }
                        break;
                    case Player.STATE_BUFFERING:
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
                    case Player.STATE_READY:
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
        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                if (mLiveVideoView != null) {
                    mLiveVideoView.restart();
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
        mLiveVideoView.setAnalyticsListener(videoViewAnalyticsListener);
        // Playback starts automatically once a source set by setVideoURI or setVideoPath is
        // prepared.
        mLiveVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mLiveVideoView != null) {
                    mLiveVideoView.start();
                }
            }
        });

    }

    /**
     * Vertical list layout for the channel menu; the manager is a project subclass with its slow
     * scroll speed set.
     */
    private void initLayoutManager() {
        linearLayoutManager = new LinearLayoutManagerS(this);
        linearLayoutManager.setSpeedSlow();
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerChannel.setLayoutManager(linearLayoutManager);
    }

    private void setRecyclerViewAdapter() {
        recyclerChannel.setAdapter(mrecyclerChannelAdapter);
    }

    /**
     * onStop clears mLiveVideoView, so only a restart reaches this branch: the view is looked up
     * again and the channel saved in outChannelId is requested anew. The first onStart after
     * onCreate finds the view set and does nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mLiveVideoView == null) {
            mLiveVideoView = (VideoView) findViewById(R.id.videoView);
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
        // Both indexes are reset so that after returning, no row counts as playing and the next
        // selection starts playback.
        selectPositionMenu = -1;
        nowChannel = -1;
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        if (mLiveVideoView != null) {
            // The player is released and the field cleared; callbacks that arrive later see null
            // and return early.
            mLiveVideoView.reset();
            mLiveVideoView.stopPlayback();
            mLiveVideoView = null;
        }
        // Persists the last channel for the list callback to restore on the next load.
        if (!TextUtils.isEmpty(outChannelId)) {
            SharedPreferencesHelper.saveStringConfig(this, "LiveMainActivityOutChannelId", outChannelId);
        }
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Centre press or item click: unless the base activity reports possible registration expiry,
     * it toggles the menu, shows the label and, when the selected row differs from the playing
     * one, starts it. Example: nowChannel 2 and selection 5 plays channel 5 and sets nowChannel to
     * 5; pressing again on 5 only toggles the menu. Single-TV mode plays a file under
     * TVSingleVersion/video; otherwise the stream URL is requested. Errors such as a null list are
     * logged.
     */
    private void setKeycodeDpadCenter() {
        if (!isRegistrationExpiredPossible()) {
            mMenuLlLayout.setVisibility(mMenuLlLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            if (mTvChannelName.getVisibility() == View.GONE)
                mTvChannelName.setVisibility(View.VISIBLE);
            if (nowChannel != selectPositionMenu) {
                try {
                    localChannelOrderType = interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getLocalChannelOrder();
                    if (SingleTVManager.isSingleTv()) {
                        Message message = Message.obtain();
                        message.what = MESSAGE_TV_SINGLE;
                        message.obj = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
                        mHandler.sendMessage(message);
                    } else {
                        OkHttpHelper.getInstance().get(setChannelUrl(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelId()), callbackInterfaceChannel);
                    }
                    nowChannel = selectPositionMenu;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Removes any pending hide before posting, so controls vanish 7000 ms after the most recent
     * interaction rather than the first.
     */
    private void postDelayedRunnable() {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler.postDelayed(runnable, time);
    }

    /**
     * Scrolls a list so a target adapter position comes into view, aligning it to the top when it
     * is already on screen. With rows 10 to 19 visible and target 14, movePosition is 4 and the
     * list scrolls by child 4's top offset. Targets above 10 or below 19 use
     * smoothScrollToPosition, which only brings them into view.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            // 如果跳转位置firstItem 之前(滑动后不可见)，使用smoothScrollToPosition
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 跳转位置在firstItem 之后，lastItem 之间（滑动后在显示区域内）
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                // smoothScrollBy 将目标项滑动到列表顶部
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 如果要跳转的位置在lastItem 之后，则使用smoothScrollToPosition
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Moves to the previous or next category with wrap-around: with 4 groups, left from 0 gives 3
     * and right from 3 gives 0. Index 0 is labelled all channels; others take the category name of
     * their first channel. The group is re-sorted by local order, shown, and the selection reset
     * to row 0 with nowChannel -1 so the next centre press always plays. If the list is still
     * null, the exception is logged and nothing changes.
     */
    public void switchTypeLeftAndRight(boolean left, View view) {//直播：左右切换
        try {
            postDelayedRunnable();
            if (left) {//向左
                selectClassifyPosition--;
                if (selectClassifyPosition < 0) selectClassifyPosition = interfaceChannelsList.size() - 1;
            } else {//向右
                selectClassifyPosition++;
                if (selectClassifyPosition >= interfaceChannelsList.size()) selectClassifyPosition = 0;
            }
            if (selectClassifyPosition == 0) mTvLiveType.setText(getResources().getString(R.string.all_channels));
            else {
                try {
                    mTvLiveType.setText(interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(0).getCateName());
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            try {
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

    /**
     * Playback pauses while the activity is not in the foreground and resumes in onResume if the
     * player still exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mLiveVideoView != null) {
            mLiveVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLiveVideoView != null) {
            mLiveVideoView.start();
        }
    }

    private RelativeLayout volumeRLlayout, brightRLlayout;
    private TextView volumeText, brightText;
    private ImageView volumeImage;
    /**
     * Values stored in GESTURE_FLAG to select what a vertical swipe adjusts; 0 means nothing.
     */
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    private int maxVolume, currentVolume;
    /**
     * In dp, converted with DensityUtil; a scroll event must move at least this far vertically to
     * change the volume by one step.
     */
    private static final float STEP_VOLUME = 2;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    private int GESTURE_FLAG = 0; //0不调节，2调节音量，3调节亮度
    /**
     * Brightness base for swipes; negative until the first brightness gesture reads it from the
     * window.
     */
    private float mBrightness = -1f;


    /**
     * Marks the start of a gesture so the next onScroll chooses the gesture mode; returning false
     * lets the frame's click handling still see the touch.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private boolean firstScroll = false;

    /**
     * The mode is chosen once per gesture from the first scroll event. Mostly horizontal movement
     * disables adjustment; a start x beyond 3/5 of the width adjusts volume, below 2/5 adjusts
     * brightness. With a 1000 px frame, x = 700 means volume, x = 300 brightness, and x = 500
     * keeps the flag, which onTouch reset to 0 at the last finger lift.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        if (firstScroll) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {//左右滑动距离不小于上下滑动距离时不调节
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
                GESTURE_FLAG = 0;
            } else if (mOldX > playerWidth * 3.0 / 5) {//右侧改变音量
                volumeRLlayout.setVisibility(View.VISIBLE);
                brightRLlayout.setVisibility(View.GONE);
                GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
            } else if (mOldX < playerWidth * 2.0 / 5) {//左侧改变亮度
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.VISIBLE);
                GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
            }
        }
        // distanceY is the previous y minus the current y, so moving the finger up is positive and
        // raises the volume by one step per qualifying event, capped at maxVolume and floored at
        // 0. With max 15 and current 6 the label shows 40%.
        if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {//音量调大,注意横屏时的对角滑动
                    if (currentVolume < maxVolume) {//为避免调节过快，distanceY应大于一个设定值
                        currentVolume++;
                    }
                    volumeImage.setImageResource(R.drawable.souhu_player_volume);

                } else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {//音量调小
                    if (currentVolume > 0) {
                        currentVolume--;
                        if (currentVolume == 0) {//静音，设定静音独有的图片
                            volumeImage.setImageResource(R.drawable.souhu_player_silence);
                        }
                    }
                }
                int percentage = (currentVolume * 100) / maxVolume;
                volumeText.setText(percentage + "%");
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
            // The base is read only on the first brightness gesture; a window brightness of 0 or
            // below, including the default -1, becomes 0.5. It then stays at that value, so every
            // later gesture is measured from the same base.
            if (mBrightness < 0) {
                mBrightness = getWindow().getAttributes().screenBrightness;
                if (mBrightness <= 0.00f)
                    mBrightness = 0.50f;
                if (mBrightness < 0.01f)
                    mBrightness = 0.01f;
            }
            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            // New brightness is base plus the upward travel as a fraction of the frame height:
            // base 0.5, height 1000 and 200 px upward gives 0.7, shown as 70%, then clamped to
            // 0.01 through 1.0.
            lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeight;
            if (lpa.screenBrightness > 1.0f)
                lpa.screenBrightness = 1.0f;
            else if (lpa.screenBrightness < 0.01f)
                lpa.screenBrightness = 0.01f;
            getWindow().setAttributes(lpa);
            brightText.setText(((int) (lpa.screenBrightness * 100)) + "%");
        }
        // Later scroll events in the same gesture keep the chosen mode until onDown starts a new
        // gesture.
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
     * Every event also reaches the gesture detector; on finger lift the mode is cleared and both
     * overlays are hidden before the detector sees the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;//手指离开屏幕后，重置调节音量或亮度的标志
            volumeRLlayout.setVisibility(View.GONE);
            brightRLlayout.setVisibility(View.GONE);
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * True until the first row is bound; lets that bind skip auto-selecting row 0 when a saved
     * channel will be restored.
     */
    private boolean isOne = true;
    private long lastClickTime = 0;
    private int selectPosition = 0;
    private SimpleCallBack<InterfaceChannels> callbackInterfaceChannels;
    private SimpleCallBack<InterfaceChannel> callbackInterfaceChannel;
    /**
     * Set from each GetChannelUrl reply and saved to preferences in onStop.
     */
    private String outChannelId;                                //退出前选中的频道ID

    /**
     * Single-TV mode builds the groups from SingleTVManager's list without sorting by category
     * order first, regroups the same way as the network path, and plays the file of row
     * selectPositionMenu when external storage is mounted. An empty local list returns early and
     * leaves the menu empty. Network mode requests GetChannelList, handled by
     * callbackInterfaceChannels.
     */
    private void initData() {
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceChannels interfaceChannels = singleTVManager.getInterfaceChannels();
                List<Channel> channelList = interfaceChannels.getChannelList();
                if (channelList == null || channelList.size() == 0) return;

                interfaceChannelsList = interfaceChannels.cateInterfaceChannels(channelList);

                InterfaceChannels allChannels = interfaceChannelsList.get(interfaceChannelsList.size() - 1);
                interfaceChannelsList.remove(interfaceChannelsList.size() - 1);

                interfaceChannelsList.add(0, allChannels);

                if (interfaceChannelsList != null && interfaceChannelsList.get(selectClassifyPosition) != null && interfaceChannelsList.get(selectClassifyPosition).getChannelList() != null) {
                    mTvLiveType.setText(getResources().getString(R.string.all_channels));
                    Collections.sort(interfaceChannelsList.get(selectClassifyPosition).getChannelList(), new InterfaceChannels.SortByChannelOrder());
                    for (int i = 0; i < interfaceChannelsList.get(selectClassifyPosition).getChannelList().size(); i++) {
                        interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(i).setLocalChannelOrder(i);
                    }
                    mrecyclerChannelAdapter.changeData(interfaceChannelsList.get(selectClassifyPosition).getChannelList());
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !TextUtils.isEmpty(Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl())) {
                        Message message = Message.obtain();
                        message.what = MESSAGE_TV_SINGLE;
                        message.obj = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + interfaceChannelsList.get(selectClassifyPosition).getChannelList().get(selectPositionMenu).getChannelUrl();
                        mHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            String url = getWebDataPageUrl() + "?responderId=WardMediaLive&action=GetChannelList&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(url, callbackInterfaceChannels);
        }
    }
}
