/*
 * Runs a TV-style home screen in which a remote control moves focus over a grid of image tiles.
 * The live tile opens a channel list and the on-demand tile opens a film browser; both are popups,
 * and their data arrives as XML over HTTP from paths under Host. When an item is picked, its play
 * address is fetched and stored in the static currentTvData. Message 1 is then posted to the
 * handler, and playOne plays the item and records it through TVVideoLog; for on-demand films a
 * timer also saves the position every 30 seconds. Keys are routed by tvState (HOME, LIVE or VOD).
 * setElement must run before anything else, because it builds every view and popup and sets Host.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.tvvideo.TVVideoData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.MediaController;
import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.playercomponents.components.util.view.FocusView;
import cn.renleno.www.playercomponents.components.util.view.PopupWindowHelper;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.tv.FilmContentModel;
import cn.renleno.www.playercomponents.tv.FilmCountrysModel;
import cn.renleno.www.playercomponents.tv.FilmGenresModel;
import cn.renleno.www.playercomponents.tv.FilmListModel;
import cn.renleno.www.playercomponents.tv.FilmListRowsModel;
import cn.renleno.www.playercomponents.tv.GroupsChannels;
import cn.renleno.www.playercomponents.tv.Live;
import cn.renleno.www.playercomponents.tv.TvState;
import cn.renleno.www.playercomponents.tv.TvVideoXmlParser;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.TVVideoLog;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own listener for media completion and errors and for clicks on the tiles. The nested
 * adapters read outer fields such as Host, currentTvData and the shared lists directly.
 */
public class TVVideo extends BaseElementView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * Holds the URL of the last film list that parsed successfully; the grid's next-page logic
     * rewrites its page parameter to load more rows.
     */
    String currentUrl;
    String currentType;
    int index;
    //直播组件
    private ImageButton liveImgBtn;
    private ImageButton vodImgBtn;
    private ImageButton hospitalBtn;
    private ImageButton hospitalizedBtn;
    private ImageButton expertBtn;
    private ImageButton cateBtn;
    private ImageButton questionnaireBtn;
    private ImageButton settingBtn;
    /**
     * Holds the tile clicked last; focus is handed back to it when live or on-demand mode returns
     * to the home grid.
     */
    private ImageButton curImageButton;
    /**
     * Wraps the channel list layout; getLiveChannels shows it and an item click dismisses it.
     */
    private PopupWindowHelper livePopupWindowHelper;
    private ListView liveListView;
    /**
     * Taken from the element in setElement; the small tiles pass string keys to its startActivity.
     */
    public IDataProvider dataProvider;
    /**
     * Shared by every instance because it is static. It is set by onClick, getLiveinfo and
     * getFilmContent, and read by playOne, doDraw, the channel adapter's playing marker and the
     * popup dismiss check.
     */
    public static TVVideoData currentTvData;
    /**
     * Holds the tile grid, which is hidden while video fills the view and shown again on return to
     * HOME.
     */
    private RelativeLayout local_focus_rl;
    private RelativeLayout local_tips_rl;
    private TextView local_tip_tv;
    private FocusView mFocusView;

    /**
     * These two codes select the branch in setTip; they are not handler message codes.
     */
    private static final int TIP_SHOW = 1;
    private static final int TIP_HIDE = 2;
    /**
     * Time in milliseconds of the last back press that only showed the warning toast; isRealBack
     * compares against it.
     */
    private long lastTime;
    /**
     * Decides how onKeyDown routes keys: HOME leaves keys to the base view, while LIVE and VOD
     * consume them.
     */
    private TvState tvState = TvState.HOME;
    VideoView videoView;
    /**
     * Base for every API path and for the relative icon and poster paths in the adapters;
     * setElement replaces it with the trimmed url of the first element item when one exists.
     */
    private String Host = "http://tv.example";

    private MediaController mMediaController;
    /**
     * Starts as NONE; updatePlayTime treats NONE like PLAYING, so positions are saved even before
     * play() is ever called.
     */
    State state = State.NONE;
    /**
     * Is null whenever no save timer runs. cancelTimer nulls it because a cancelled
     * java.util.Timer cannot schedule new tasks, so startTimer must create a fresh one.
     */
    private Timer timer;
    /**
     * 30 * 1000 = 30000 ms, used by startTimer as both the first delay and the period between
     * position saves.
     */
    private long timeout = 30 * 1000;
    /**
     * Field initializers run after super(context) returns, so getContext() already has the context
     * here.
     */
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
    final AlertDialog dialog = builder.create();

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view. Posting
     * message 1 from network callbacks therefore runs playOne on that thread rather than inside
     * the callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                playOne();
            }
        }
    };

    /**
     * Only the state is set here; views, popups and Host are all set up later in setElement, which
     * needs the element's size.
     */
    public TVVideo(Context context) {
        super(context);
        tvState = TvState.HOME;
    }

    /**
     * Shared by all tiles. On gain it scales the tile up and moves the FocusView frame onto it; on
     * loss it only scales the tile back down.
     */
    public View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                //焦点放大动画
                enlargeAnim(v);
                mFocusView.setVisibility(View.VISIBLE);
                mFocusView.moveFocus(v);
            } else {
                //焦点缩小动画
                reduceAnim(v);
            }
        }
    };

    /**
     * 初始化视图
     */

    private void initView(Context context) {

        // Inflated without a parent, so its size comes from the params passed to addView at the
        // end of this method.
        View layout1 = LayoutInflater.from(getContext()).inflate(R.layout.fragment_local_service, null);

        layout1.setBackgroundResource(R.drawable.bg2);

        //计算所有按钮的宽高
        float realWidth = (element.width - getResources().getDimension(R.dimen.dp_2)) * 0.8f;
        // The tile area is 80% of the width and 60% of the height, each minus dp_2, split into 9
        // column units and 4 row units. For a 1920x1080 element with dp_2 taken as 0: realWidth =
        // 1536, radio_width ≈ 170.7, realHeight = 648, radio_height = 162.
        float radio_width = realWidth / 9;
        float realHeight = (element.height - getResources().getDimension(R.dimen.dp_2)) * 0.6f;
        float radio_height = realHeight / 4;

        float bigIconWidth;
        float bigIconHeight;
        float smallIconWidth;
        float smallIconHeight;
        // Both branches use the smaller of the two units u: big tiles are 3u by 2u, and small
        // tiles are 2u wide and 4u/3 high, a 3:2 shape. With u = 162 this gives big tiles of
        // 486x324 and small tiles of 324x216.
        if (radio_width > radio_height) {
            bigIconHeight = radio_height * 2;
            bigIconWidth = radio_height * 3;
            smallIconWidth = bigIconHeight;
            smallIconHeight = smallIconWidth * 2 / 3;
        } else {
            bigIconWidth = radio_width * 3;
            bigIconHeight = radio_width * 2;
            smallIconWidth = bigIconHeight;
            smallIconHeight = smallIconWidth * 2 / 3;
        }

        local_focus_rl = (RelativeLayout) layout1.findViewById(R.id.local_focus_rl);

        local_tips_rl = (RelativeLayout) layout1.findViewById(R.id.local_tip_rl);
        local_tip_tv = (TextView) layout1.findViewById(R.id.local_tip_tv);

        // Completion and error events come back to this class, where they drive replay. The video
        // stays hidden until a live channel or film is chosen.
        videoView = (VideoView) layout1.findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVisibility(GONE);
        // setTip uses local_tips_rl and local_tip_tv, so it can only run after the two lookups
        // above.
        setTip(TIP_HIDE, null);

        mFocusView = (FocusView) layout1.findViewById(R.id.focus_view);

        liveImgBtn = (ImageButton) layout1.findViewById(R.id.local_live);
        initImgBtn(liveImgBtn, bigIconWidth, bigIconHeight);

        vodImgBtn = (ImageButton) layout1.findViewById(R.id.local_vod);
        initImgBtn(vodImgBtn, bigIconWidth, bigIconHeight);

        hospitalBtn = (ImageButton) layout1.findViewById(R.id.local_hospital);
        initImgBtn(hospitalBtn, smallIconWidth, smallIconHeight);

        hospitalizedBtn = (ImageButton) layout1.findViewById(R.id.local_hospitalized);
        initImgBtn(hospitalizedBtn, smallIconWidth, smallIconHeight);

        expertBtn = (ImageButton) layout1.findViewById(R.id.local_expert);
        initImgBtn(expertBtn, smallIconWidth, smallIconHeight);

        cateBtn = (ImageButton) layout1.findViewById(R.id.local_cate);
        initImgBtn(cateBtn, smallIconWidth, smallIconHeight);

        questionnaireBtn = (ImageButton) layout1.findViewById(R.id.local_questionnaire);
        initImgBtn(questionnaireBtn, smallIconWidth, smallIconHeight);

        settingBtn = (ImageButton) layout1.findViewById(R.id.local_setting);
        initImgBtn(settingBtn, smallIconWidth, smallIconHeight);


        mMediaController = new MediaController(context);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        // Attaches the inflated screen so that it fills this view; all later visibility switching
        // happens inside it.
        addView(layout1, lparams);

    }

    /**
     * Wires one tile into the shared click and focus handling and sizes it. The float sizes are
     * truncated to whole pixels, so 170.7 becomes 170. getLayoutParams is non-null because the
     * tile was inflated inside a parent layout.
     */
    private void initImgBtn(ImageButton imgBtn, float iconWidth, float iconHeight) {
        imgBtn.setOnClickListener(this);
        imgBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        ViewGroup.LayoutParams layoutParams = imgBtn.getLayoutParams();
        layoutParams.width = (int) iconWidth;
        layoutParams.height = (int) iconHeight;
        imgBtn.setLayoutParams(layoutParams);
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        }
        return result;
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            dataProvider = element.getDataProvider();
            initView(getContext());
            initLiveDialog(element.width / 3, element.height);
            initVodDialog(element.width, element.height);
            List<ItemData> items = element.getElementData().getItems();

            if (this.element.getFindResource().findResourceByLayout("mediacontrollerlayout") != -1) {
            }

            videoView.setElement(element);

            // Host is set before the prefetch because getInintLiveChannels builds its URL from
            // Host. With no items, Host keeps its default and no channel list is prefetched.
            if (items != null && items.size() > 0) {
                Host = items.get(0).get("url").trim();
                getInintLiveChannels();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Jumps 10 seconds ahead, and only while state is PLAYING, clamped to the duration. At
     * position 95000 with duration 100000, 105000 is clamped to 100000.
     */
    private void forward() {
        if (state == State.PLAYING && videoView != null) {
            int seekto = videoView.getCurrentPosition() + 10000;
            if (seekto >= videoView.getDuration()) {
                seekto = videoView.getDuration();
            }
            videoView.seekTo(seekto);
        }
    }

    /**
     * Goes 10 seconds back, and only while state is PLAYING, clamped to zero: a position of 4000
     * gives -6000, which becomes 0.
     */
    private void backward() {
        if (state == State.PLAYING && videoView != null) {
            int seekto = videoView.getCurrentPosition() - 10000;
            if (seekto <= 0) {
                seekto = 0;
            }
            videoView.stopPlayback();
            videoView.seekTo(seekto);
            videoView.start();
        }
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        if (state == State.PLAYING) {

        } else if (state == State.PAUSED) {

        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Changing state away from PLAYING or NONE makes updatePlayTime stop saving positions
        // until play() runs again.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        cancelTimer();
        try {
            videoView.getHolder().getSurface().release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {

        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(currentTvData.getUrl().trim());
            Bitmap bmp = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            ViewGroup.LayoutParams params = getLayoutParams();
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);

            Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        } finally {
            try {
                if (retriever != null) retriever.release();
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up, down and centre all open the channel list; back leaves live mode only after a
        // confirmed double press.
        if (tvState == TvState.LIVE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    getLiveChannels();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    getLiveChannels();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    //直播节目列表
                    getLiveChannels();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (isRealBack()) {
                        local_focus_rl.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        setTip(TIP_HIDE, null);
                        // Stops the player before switching to HOME so the live stream stops when
                        // the grid reappears.
                        videoView.stop();
                        tvState = TvState.HOME;
                        if (curImageButton != null)
                            curImageButton.requestFocus();
                    }
                    break;
                default:
                    break;
            }

        } else if (tvState == TvState.VOD) {
            // Every direction key and centre reopen the film browser, and each reopening fetches
            // the hot list, areas and genres again.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    getVodVideos();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    getVodVideos();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    getVodVideos();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    getVodVideos();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    getVodVideos();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (isRealBack()) {
                        local_focus_rl.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        setTip(TIP_HIDE, null);
                        // On-demand playback is the only mode that runs the save timer, so leaving
                        // VOD cancels it here.
                        cancelTimer();
                        videoView.stop();
                        tvState = TvState.HOME;
                        if (curImageButton != null)
                            curImageButton.requestFocus();
                    }

                    break;
                default:
                    break;
            }
        } else if (tvState == TvState.HOME) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    return false;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;

    }

    /**
     * The first press shows a toast asking for a second press and records the time; a press within
     * 2000 ms returns true. With a press at 10000 and another at 11500, the gap is 1500 < 2000, so
     * the result is true. With presses at 10000 and 13000, the toast shows again and lastTime
     * becomes 13000. lastTime is not updated when the result is true.
     */
    public boolean isRealBack() {
        boolean isReal = false;
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastTime < 2000) {
            isReal = true;
        } else {
            Toast.makeText(getContext(), "再按一次返回主界面", Toast.LENGTH_SHORT).show();
            lastTime = currentTime;
        }
        return isReal;
    }


    @Override
    public boolean topMost() {
        return false;
    }


    /**
     * Plays currentTvData; the live click path calls it directly and every other path reaches it
     * through handler message 1. Before the new URI is set it cancels any save timer and stops the
     * current playback, so two streams never overlap. It then records the item in the play history
     * for its type and starts playback. With no current item it does nothing.
     */
    private void playOne() {
        if (currentTvData != null) {
            String src = currentTvData.getUrl();
            if (src != null) {
                src = src.trim();
            }
            cancelTimer();
            videoView.stopPlayback();
            videoView.setVideoURI(Uri.parse(src));
            Toast.makeText(getContext(), "即将播放: " + currentTvData.getName(), Toast.LENGTH_SHORT).show();

            //如果是历史播放
            if (currentTvData != null && currentTvData.getType().equalsIgnoreCase("TvVodVideo")) {

                // The history lookup uses the item's id; whether a row exists decides between
                // inserting and resuming.
                Map<String, Object> map = TVVideoLog.getTVVideoLog().selecttvdemandvideolog(currentTvData.getId());
                String id = currentTvData.getId();
                String name = currentTvData.getName();
                String icon = currentTvData.getIcon();
                String url = currentTvData.getUrl();
                int currentposition = currentTvData.getCurrentposition();
                if (map == null) {
                    // A first viewing stores the position held in the item, which is 0 for items
                    // just built from a fetched play address.
                    TVVideoLog.getTVVideoLog().inserttvdemandvideolog(id, name, icon, url, 0, currentposition);
                } else {
                    // Resumes from the saved position before start(). The saved position is
                    // written back unchanged, so only the timer advances it.
                    videoView.seekTo((Integer) map.get("currentposition"));
                    TVVideoLog.getTVVideoLog().updatetvdemandvideolog(id, name, icon, url, (Integer) map.get("currentposition"));
                }
                // Position saving runs only for on-demand films; live channels have no position to
                // keep.
                startTimer();
            } else if (currentTvData != null && currentTvData.getType().equalsIgnoreCase("TvLiveVideo")) {
                String id = currentTvData.getId();
                String name = currentTvData.getName();
                String icon = currentTvData.getIcon();
                String url = currentTvData.getUrl();
                //获得当前播放的数据id

                Map<String, Object> map = TVVideoLog.getTVVideoLog().selecttvlivevideolog(currentTvData.getId());
                if (map == null) {
                    // Live history keeps no position; insert and update differ only in whether a
                    // row for this id already exists.
                    TVVideoLog.getTVVideoLog().inserttvlivevideolog(id, name, icon, url, 0);
                } else {
                    TVVideoLog.getTVVideoLog().updatetvlivevideolog(id, name, icon, url);
                }
            }

            videoView.setVisibility(View.VISIBLE);
            setTip(TIP_HIDE, null);
            // Starts after the URI and any resume seek are in place.
            videoView.start();

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        if (currentTvData != null && currentTvData.getType().equalsIgnoreCase("TvVodVideo")) {
            TVVideoLog.getTVVideoLog().updatetvdemandvideolog(currentTvData.getId(), 0);
            currentTvData.setCurrentposition(0);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.sendEmptyMessage(1);
        return true;

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Lets other code read the item now playing without holding this view, since the field is
     * static.
     */
    public static TVVideoData getCurrentTvVideoData() {
        return currentTvData;
    }

    /**
     * Runs on the Timer's own thread every 30 seconds. It saves the player position for on-demand
     * films while state is PLAYING or NONE. Exceptions are logged rather than thrown, because an
     * uncaught exception in a TimerTask ends the Timer.
     */
    private void updatePlayTime() {
        try {
            boolean isplayer = false;
            if (state == State.PLAYING || state == State.NONE) {
                isplayer = true;
            }
            //更新播放记录
            if (isplayer) {
                if (currentTvData != null && currentTvData.getType().equalsIgnoreCase("TvVodVideo")) {
                    TVVideoLog.getTVVideoLog().updatetvdemandvideolog(currentTvData.getId(), videoView.getCurrentPosition());
                }
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Cancels any running timer first so that only one save task exists. The first save comes 30
     * seconds after start and then every 30 seconds.
     */
    private void startTimer() {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
        }

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updatePlayTime();
            }
        }, timeout, timeout);
    }

    /**
     * Nulling the field after cancel lets startTimer tell that a fresh Timer is needed and lets
     * later calls skip the work.
     */
    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 获取最后一个视频播放数据
     */
    private TVVideoData getLastVideo(TvState tvState) {
        // Rebuilds the most recent history row for the given mode as playable data. Live rows take
        // the icon column with position 0, while on-demand rows take the poster column and the
        // stored position. Any other mode, or no history row, returns null.
        TVVideoData tvVideoData = null;
        if (TvState.LIVE.equals(tvState)) {
            Map<String, Object> map = TVVideoLog.getTVVideoLog().selectlasttvlivevideolog();
            if (map != null) {
                String id = map.get("id").toString();
                String type = "TvLiveVideo";
                String name = map.get("name").toString();
                String icon = map.get("icon").toString();
                String url = map.get("url").toString();
                tvVideoData = new TVVideoData(id, type, name, icon, url, 0);
            }
        } else if (TvState.VOD.equals(tvState)) {

            Map<String, Object> map = TVVideoLog.getTVVideoLog().selectlasttvdemandvideolog();
            if (map != null) {
                String id = map.get("id").toString();
                String type = "TvVodVideo";
                String name = map.get("name").toString();
                String icon = map.get("poster").toString();
                String url = map.get("url").toString();
                int currentposition = (Integer) map.get("currentposition");
                tvVideoData = new TVVideoData(id, type, name, icon, url, currentposition);
            }
        }
        return tvVideoData;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each block checks one tile, and a view matches at most one of them. Live mode hides the
        // grid and resumes the last live channel; if there is none, it shows a tip asking the user
        // to press OK, and the OK key then opens the list through onKeyDown.
        if (v.equals(liveImgBtn)) {
            curImageButton = liveImgBtn;
            local_focus_rl.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            tvState = TvState.LIVE;

            //播放上次直播视频
            TVVideoData tvVideoData = getLastVideo(tvState);
            if (tvVideoData != null) {
                currentTvData = tvVideoData;
                playOne();
            } else {
                //提示按ok键进行频道选择
                setTip(TIP_SHOW, "请按【OK】键进行频道选择");
            }
        }
        // On-demand mode opens the film browser straight away. Playback starts only once a film is
        // chosen, and dismissing the browser without a choice leads back to HOME.
        if (v.equals(vodImgBtn)) {
            curImageButton = vodImgBtn;
            local_focus_rl.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            tvState = TvState.VOD;
            getVodVideos();
        }
        // These tiles hand a string key to the data provider's startActivity. curImageButton is
        // still recorded so that focus can come back to the tile.
        if (v.equals(hospitalBtn)) {
            curImageButton = hospitalBtn;
            dataProvider.startActivity("hospitaltitle");
        }
        if (v.equals(hospitalizedBtn)) {
            curImageButton = hospitalizedBtn;
            dataProvider.startActivity("hospitalized");
        }
        if (v.equals(expertBtn)) {
            curImageButton = expertBtn;
            dataProvider.startActivity("expert");
        }
        // The cate tile and the setting tile only show a long toast; nothing else happens for
        // them.
        if (v.equals(cateBtn)) {
            curImageButton = cateBtn;
            Toast.makeText(getContext(), "该功能暂不开放", Toast.LENGTH_LONG).show();
        }
        if (v.equals(questionnaireBtn)) {
            curImageButton = questionnaireBtn;
            dataProvider.startActivity("questionnaire");
        }
        if (v.equals(settingBtn)) {
            curImageButton = settingBtn;
            Toast.makeText(getContext(), "该功能暂不开放", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * fillAfter keeps the enlarged scale once the animation ends, and bringToFront lets the
     * enlarged tile draw over its neighbours.
     */
    public void enlargeAnim(View v) {
        Animation a = AnimationUtils.loadAnimation(v.getContext(), R.anim.uikit_enlarge);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        a.setFillAfter(true);
        v.clearAnimation();
        v.setAnimation(a);
        v.bringToFront();
        a.start();

    }

    /**
     * Replaces whatever scale was kept from enlargeAnim; fillAfter then holds the reduced size.
     */
    public void reduceAnim(View v) {
        Animation a = AnimationUtils.loadAnimation(v.getContext(), R.anim.uikit_reduce);
        a.setFillAfter(true);
        v.clearAnimation();
        v.startAnimation(a);
        a.start();
    }

    /**
     * TIP_SHOW sets the text and raises the overlay above the video; TIP_HIDE hides it; any other
     * value does nothing.
     */
    private void setTip(int show, String tip) {

        switch (show) {
            case TIP_SHOW:
                local_tip_tv.setText(tip);
                local_tips_rl.setVisibility(View.VISIBLE);
                local_tips_rl.bringToFront();
                break;
            case TIP_HIDE:
                local_tips_rl.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Builds the channel popup at the given size. A click hides the list, closes the popup and
     * asks for the play address by channel id. It reads the channels field at click time, which
     * must be the same list the adapter shows; getLiveChannels assigns both together.
     */
    private void initLiveDialog(int width, int height) {
        LinearLayout liveLinearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.live_listview, null);
        FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(width, height);
        liveLinearLayout.setLayoutParams(frameparams);

        liveListView = (ListView) liveLinearLayout.findViewById(R.id.listViewLive);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) liveListView.getLayoutParams();
        params.width = width;
        params.height = height;
        liveListView.setLayoutParams(params);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                liveListView.setVisibility(INVISIBLE);
                livePopupWindowHelper.dismiss();
                String liveHost = Host + "/api/xml/get_url?cid=";
                String liveUrl = liveHost + channels.get(position).getId();
                getLiveinfo(liveUrl, channels.get(position));

            }
        });
        livePopupWindowHelper = new PopupWindowHelper(liveLinearLayout);
    }

    /**
     * Time of the last channel load that returned a non-empty list. The starting value 0 makes the
     * first getLiveChannels call always fetch.
     */
    private long channelTime = 0;

    /**
     * 初始化频道列表
     */
    private void getInintLiveChannels() {

        // Prefetches the channel list during setElement. It stamps channelTime only when the
        // parsed list is non-empty, so an empty or failed result makes the first getLiveChannels
        // fetch again. Failures here are only logged, with no toast.
        String url = Host + "/api/xml/channel_list";

        OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
            InputStream is = null;

            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String t, final String md5) {

                if (!TextUtils.isEmpty(t)) {
                    try {
                        is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                        channels = TvVideoXmlParser.parseGroupChannels(is);

                        if (channels != null && channels.size() > 0) {
                            channelTime = new Date().getTime();
                        }
                    } catch (Exception e) {
                        if (is != null) {
                            try {
                                is.close();
                                is = null;
                            } catch (Exception ex) {
                            }
                        }
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Shared by the prefetch, getLiveChannels, the list click handler and getcurrentPosition; each
     * successful parse replaces it.
     */
    private List<GroupsChannels> channels;


    /**
     * 获取频道列表
     */
    private LiveListAdapter liveListAdapter;

    /**
     * Shows the popup over this view first, with the list hidden. The y offset of minus the
     * element height lifts it from below the anchor up to the anchor's top. The list is fetched
     * again if more than 30 * 60 * 1000 = 1800000 ms have passed since channelTime; otherwise the
     * cached list is used. The list becomes visible only once an adapter is set, scrolled to the
     * playing channel.
     */
    public synchronized void getLiveChannels() {
        final String url = Host + "/api/xml/channel_list";
        livePopupWindowHelper.showAsDropDown(this, 0, -element.height);
        liveListView.setVisibility(INVISIBLE);
        //判断是否超过30分钟
        if ((new Date()).getTime() - channelTime > 30 * 60 * 1000) {
            OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
                InputStream is = null;

                @Override
                public void onFailure(Request request, Exception e) {
                    Toast.makeText(getContext(), "对不起,获取直播列表失败", Toast.LENGTH_SHORT).show();
                    ComponentLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, String t, final String md5) {

                    if (!TextUtils.isEmpty(t)) {

                        try {
                            is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                            channels = TvVideoXmlParser.parseGroupChannels(is);

                            if (channels != null) {
                                liveListAdapter = new LiveListAdapter(getContext(), channels);
                                liveListView.setAdapter(liveListAdapter);
                                // Selects the row of the channel now playing, so the user starts
                                // from it.
                                int pos = getcurrentPosition(currentTvData);
                                liveListView.setSelection(pos);
                                liveListView.setVisibility(VISIBLE);
                                if (channels.size() > 0) {
                                    channelTime = new Date().getTime();
                                }
                            }
                        } catch (Exception e) {
                            if (is != null) {
                                try {
                                    is.close();
                                    is = null;
                                } catch (Exception ex) {
                                }
                            }
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    Toast.makeText(getContext(), "url error: " + url, Toast.LENGTH_SHORT).show();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            });
        } else {
            liveListAdapter = new LiveListAdapter(getContext(), channels);
            liveListView.setAdapter(liveListAdapter);
            int pos = getcurrentPosition(currentTvData);
            liveListView.setSelection(pos);
            liveListView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the index of the channel whose id equals the current item's id, ignoring case. With
     * channel ids "a1","b2","c3" and a current id "B2", the result is 1. It returns -1 when there
     * is no current item, its id is empty, there are no channels, or no channel matches.
     */
    private int getcurrentPosition(TVVideoData currentTvData) {
        String id = null;
        int j = -1;
        if (currentTvData != null) {
            id = currentTvData.getId();
        }
        if (!TextUtils.isEmpty(id) && channels != null && !channels.isEmpty()) {
            for (int i = 0; i < channels.size(); i++) {
                if (id.equalsIgnoreCase(channels.get(i).getId())) {
                    j = i;
                    break;
                }
            }
        }
        return j;
    }

    /**
     * 获取直播频道播放地址并播放
     */
    public synchronized void getLiveinfo(String url, final GroupsChannels channels) {
        // Fetches the channel's play address and uses the URL of the first parsed entry. An empty
        // URL only shows a toast. Otherwise new live data is built, and message 1 is posted only
        // when TVVideoData.equals reports it differs from the current item, so picking the channel
        // already playing does not restart it. The channels parameter is one channel and hides the
        // field of the same name.
        OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(getContext(), "url error: " + url, Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String t, final String md5) {
                InputStream is = null;
                if (!TextUtils.isEmpty(t)) {

                    try {

                        is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                        List<Live> channel = TvVideoXmlParser.parserLiveChannel(is);
                        if (channel != null && channel.size() > 0) {
                            // This local url hides the method parameter, so the check and the new
                            // data use the play address from the response.
                            String url = channel.get(0).getUrl();
                            if (TextUtils.isEmpty(url)) {
                                Toast.makeText(getContext(), "频道播放地址不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                TVVideoData tvdata = new TVVideoData(channels.getId(), "TvLiveVideo", channels.getName(), channels.getIcon(), url, 0);
                                if (!tvdata.equals(currentTvData)) {
                                    currentTvData = tvdata;
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ex) {
                            }
                        }
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(getContext(), "url error", Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }


    /**
     * Keeps a reference to the list it is given, with no copy; setData ignores null, and getCount
     * reports 0 for a null list.
     */
    public class LiveListAdapter extends BaseAdapter {
        private Context mContext;
        private List<GroupsChannels> mData;

        public LiveListAdapter(Context context, List<GroupsChannels> channels) {
            mContext = context;
            mData = channels;
        }

        public List<GroupsChannels> getData() {
            return mData;
        }

        public void setData(List<GroupsChannels> Channels) {
            if (Channels != null)
                this.mData = Channels;
        }

        @Override
        public int getCount() {
            int i;
            if (mData == null) {
                i = 0;
            } else {
                i = mData.size();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_listview, null);
                holder.item_iv = (ImageView) convertView.findViewById(R.id.item_item_iv);
                holder.item_tv = (TextView) convertView.findViewById(R.id.item_item_tv);
                holder.live_order_tv = (TextView) convertView.findViewById(R.id.live_order_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The playing channel shows a marker; every other row shows its 1-based number padded
            // to three digits. Position 0 shows "001" and position 41 shows "042"; past 999 the
            // number simply grows to four digits.
            if (currentTvData != null && currentTvData.getId().equals(mData.get(position).getId())) {
                holder.live_order_tv.setText(" ▶ ");
            } else {
                holder.live_order_tv.setText(String.format("%03d", position + 1));
            }
            holder.item_tv.setText(mData.get(position).getName());

            // Icon paths are relative to Host. Picasso shows the launcher icon while loading and
            // when loading fails.
            String imageUrl = Host + mData.get(position).getIcon();
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(holder.item_iv);
            return convertView;
        }

        class ViewHolder {
            private ImageView item_iv;
            private TextView item_tv;
            private TextView live_order_tv;
        }
    }


    /**
     * 点播功能模块变量
     */
    private PopupWindowHelper vodPopupWindowHelper;

    /**
     * Title and record count shown above the film grid; getFilm updates both after each successful
     * list.
     */
    private TextView tv_vod_list_title;
    private TextView tv_vod_list_nums;

    /**
     * The area and genre spinners are hidden once their lists load; pb_vod_wait is hidden after
     * each film list.
     */
    private ProgressBar pb_vod_area_wait;
    private ProgressBar pb_vod_genres_wait;
    private ProgressBar pb_vod_wait;
    private TextView tv_vod_hot_recommend;
    private TextView tv_vod_newest_on_line;
    private TextView tv_vod_search;
    private EditText mEditText;
    private GridView mGridView;

    /**
     * Show the chosen area and genre names; their tags hold the ids that getChoiceUrl adds to the
     * query.
     */
    private TextView tv_Area;
    private TextView tv_Classification;
    private GridView gv_vod_select_area, gv_vod_select_type;


    /**
     * 点播功能方法函数
     */

    private void initVodDialog(int width, int height) {
        // Builds the full-size film browser popup and hands the inflated layout to initVodView,
        // which wires it up.
        LinearLayout vodLinearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.vod_layout_main, null);
        LinearLayout linearLayoutVod = (LinearLayout) vodLinearLayout.findViewById(R.id.linearLayoutVod);

        FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(width, height);
        vodLinearLayout.setLayoutParams(frameparams);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutVod.getLayoutParams();
        params.width = width;
        params.height = height;
        linearLayoutVod.setLayoutParams(params);
        linearLayoutVod.setBackgroundResource(R.drawable.bg2);

        vodPopupWindowHelper = new PopupWindowHelper(vodLinearLayout);

        initVodView(vodLinearLayout);
    }

    private synchronized void getVodVideos() {
        // showAsDropDown returns the PopupWindow, and its dismiss listener is replaced on every
        // call. When the popup closes while in VOD mode with no on-demand film current, the view
        // goes back to HOME. getFilmContent sets the film before it dismisses the popup, so a
        // chosen film keeps playing.
        PopupWindow showAsDropDown = vodPopupWindowHelper.showAsDropDown(this, 0, -element.height);
        showAsDropDown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    if (tvState == TvState.VOD && (currentTvData == null
                            || !"TvVodVideo".equalsIgnoreCase(currentTvData.getType()))) {
                        local_focus_rl.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        setTip(TIP_HIDE, null);
                        videoView.stop();
                        tvState = TvState.HOME;
                        if (curImageButton != null)
                            curImageButton.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The labels are loaded before the fetches below, because getBestFilm passes
        // mHot_recommendStr as the title and getFilm fills the count from mTotalrecordStr.
        mAllStr = getResources().getString(R.string.whole);
        mSearchStr = getResources().getString(R.string.search);
        mHot_recommendStr = getResources().getString(R.string.hot_recommend);
        mNewest_on_lineStr = getResources().getString(R.string.newest_on_line);
        mTotalrecordStr = getResources().getString(R.string.totalrecord);
        getBestFilm();
        getFilmCountrys();
        getFilmGenres();
    }

    private void initVodView(View view) {
        tv_vod_list_title = (TextView) view.findViewById(R.id.tv_vod_list_title);
        tv_Area = (TextView) view.findViewById(R.id.tv_Area);
        tv_Classification = (TextView) view.findViewById(R.id.tv_Classification);
        tv_vod_list_nums = (TextView) view.findViewById(R.id.tv_vod_list_nums);
        tv_vod_hot_recommend = (TextView) view.findViewById(R.id.tv_vod_hot_recommend);
        tv_vod_hot_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBestFilm();
            }
        });
        // Puts the initial focus on the hot list entry, which matches the list getVodVideos loads
        // first.
        tv_vod_hot_recommend.requestFocus();
        tv_vod_newest_on_line = (TextView) view.findViewById(R.id.tv_vod_newest_on_line);
        tv_vod_newest_on_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the grid at once so old rows are gone while the new list loads.
                clear();
                getLastFilm();
            }
        });
        tv_vod_search = (TextView) view.findViewById(R.id.tv_vod_search);
        tv_vod_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                // Does nothing for empty input. The text is URL-encoded as UTF-8, so "a b" becomes
                // "a+b", with the raw text used if encoding fails. The title shown is the search
                // label, a colon, and the unencoded text.
                edText = mEditText.getText().toString();
                if (!TextUtils.isEmpty(edText)) {
                    String query;
                    try {
                        query = URLEncoder.encode(edText, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        query = edText;
                    }
                    getSearchFilm(Host + "/api/xml/vod_list?query=" + query, mSearchStr + ":" + edText);
                }
            }
        });
        pb_vod_area_wait = (ProgressBar) view.findViewById(R.id.pb_vod_area_wait);
        pb_vod_genres_wait = (ProgressBar) view.findViewById(R.id.pb_vod_genres_wait);
        pb_vod_wait = (ProgressBar) view.findViewById(R.id.pb_vod_wait);
        mEditText = (EditText) view.findViewById(R.id.et_vod_keywords);
        mGridView = (GridView) view.findViewById(R.id.gv_vod_play_list);
        mGridView.setEmptyView(view.findViewById(R.id.tv_EmptyView));
        mGridView.setSelector(new ColorDrawable(0));
        // Asks for the play address by the row's id. It reads mRowsList, the same list object the
        // grid adapter shows.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String liveHost = Host + "/api/xml/vod_geturl?fileid=";
                String liveUrl = liveHost + mRowsList.get(position).getId();
                getFilmContent(liveUrl, mRowsList.get(position));
            }
        });
        // Loads the next page when the selection reaches the last row: with 4 columns and 12
        // items, selecting index 8 gives 8 + 4 >= 12. Every "page=" followed by digits in
        // currentUrl is replaced by "&page=" plus the last response's page plus one, so page "3"
        // gives "&page=4". isclear is false, so the rows are appended. A non-numeric page is
        // caught as NumberFormatException and logged.
        mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    int mCol = mGridView.getNumColumns();
                    if (mRowsListAdapter != null) {
                        int mTotal = mRowsListAdapter.getCount();
                        // 选中最后一行时加载下一页
                        if (mGridView.getSelectedItemPosition() + mCol >= mTotal) {
                            System.out.println("加载下一页数据！");
                            if (!TextUtils.isEmpty(currentUrl)) {
                                String currentUrl1 = currentUrl;
                                System.out.println(currentUrl);
                                String url = currentUrl.replaceAll("page=([0-9]+)", "&page=" + (Integer.parseInt(page) + 1));
                                // While a list request is still running, getFilm drops this call,
                                // so moving the selection several times in the last row loads only
                                // one page.
                                getFilm(url, currentTitle, false);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gv_vod_select_area = (GridView) view.findViewById(R.id.gv_vod_select_area);
        // Position 0 is the "all" entry: only the text is reset and the old tag stays, but
        // getChoiceUrl ignores the tag when the text equals mAllStr. The request always starts at
        // page 1. An area with tag "5" and genre "all" gives "vod_list?page=1&nums=12&country=5".
        gv_vod_select_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = Host + "/api/xml/vod_list?" + getPage(1);
                countrysModel = (FilmCountrysModel) mCountrysListAdapter.getItem(position);
                clear();
                if (position == 0) {
                    tv_Area.setText(mAllStr);
                } else {
                    tv_Area.setText(countrysModel.getName());
                    //获取tag
                    tv_Area.setTag(countrysModel.getId());
                }
                getFilm(url + getChoiceUrl(), setTitleName(), true);
            }
        });
        gv_vod_select_type = (GridView) view.findViewById(R.id.gv_vod_select_type);
        // Same flow as the area grid. The genre choice adds "&genre=" with the tag id, and any
        // area choice is kept, so both filters apply together.
        gv_vod_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = Host + "/api/xml/vod_list?" + getPage(1);
                genresModerl = (FilmGenresModel) mGenresListAdapter.getItem(position);
                clear();
                if (position == 0) {
                    tv_Classification.setText(mAllStr);
                } else {
                    tv_Classification.setText(genresModerl.getName());
                    //获取tag
                    tv_Classification.setTag(genresModerl.getId());
                }
                getFilm(url + getChoiceUrl(), setTitleName(), true);
            }
        });
    }

    /**
     * Empties the list the grid adapter wraps and refreshes it; either may still be null before
     * the first list load.
     */
    private void clear() {
        if (mRowsList != null) {
            mRowsList.clear();
        }
        if (mRowsListAdapter != null) {
            mRowsListAdapter.notifyDataSetChanged();
        }
    }

    private void getSearchFilm(String url, String titleName) {
        getFilm(url, titleName, true);
    }

    /**
     * The hot and newest lists both start at page 1 with the page size in count, so getPage(1)
     * gives "page=1&nums=12".
     */
    private void getBestFilm() {
        getFilm(Host + "/api/xml/vod_list?type=best&" + getPage(1), mHot_recommendStr, true);
    }

    private void getLastFilm() {
        getFilm(Host + "/api/xml/vod_list?type=last&" + getPage(1), mNewest_on_lineStr, true);
    }


    /**
     * 获取地区列表
     */
    private synchronized void getFilmCountrys() {
        // Fills the area grid when the parsed list is non-empty. The spinner is hidden for any
        // non-empty response that parses without an exception, and the input stream is closed in
        // finally.
        String url = Host + "/api/xml/vod_countrys";
        OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(getContext(), "url error", Toast.LENGTH_SHORT).show();
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String t, final String md5) {
                InputStream is = null;
                if (!TextUtils.isEmpty(t)) {

                    try {
                        is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                        mCountrysList = TvVideoXmlParser.parseFilmCountrysList(is);
                        if (mCountrysList != null && mCountrysList.size() > 0) {
                            mCountrysListAdapter = new FilmCountrysAdapter(getContext(), mCountrysList);
                            gv_vod_select_area.setAdapter(mCountrysListAdapter);
                        }
                        pb_vod_area_wait.setVisibility(GONE);
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(getContext(), "Url error", Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Replaced by each area fetch; the area grid's adapter is built around it.
     */
    private List<FilmCountrysModel> mCountrysList = null;
    //电影列表
    private List<FilmListRowsModel> mRowsList = null;


    /**
     * 获取影片播放地址并播放
     */
    private synchronized void getFilmContent(String url, final FilmListRowsModel rowsModel) {
        // Uses the first content entry's URL and shows a toast if it is empty. New on-demand data
        // starts at position 0, and playOne later resumes from history. Message 1 is posted only
        // when the data differs from the current item. The popup is dismissed either way, so
        // picking the film already playing just closes the browser.
        OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(getContext(), "url error", Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String t, final String md5) {
                InputStream is = null;
                if (!TextUtils.isEmpty(t)) {
                    try {
                        is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                        List<FilmContentModel> mFilmContentList = TvVideoXmlParser.parseFilmContent(is);
                        if (mFilmContentList != null && mFilmContentList.size() > 0) {
                            FilmContentModel mFilmContentModel = mFilmContentList.get(0);
                            String url = mFilmContentModel.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                Toast.makeText(getContext(), "对不起,无法获取播放地址", Toast.LENGTH_SHORT).show();
                            } else {
                                TVVideoData data = new TVVideoData(rowsModel.getId(), "TvVodVideo", rowsModel.getName(), rowsModel.getPoster(), url, 0);
                                if (!data.equals(currentTvData)) {
                                    currentTvData = data;
                                    handler.sendEmptyMessage(1);
                                }
                                vodPopupWindowHelper.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(getContext(), "url error", Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Replaced by each genre fetch; the genre grid's adapter is built around it.
     */
    private List<FilmGenresModel> mGenresList = null;

    /**
     * 获取类型列表
     */
    private synchronized void getFilmGenres() {
        // Mirrors getFilmCountrys for the genre grid and its spinner.
        String url = Host + "/api/xml/vod_genres";
        OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(getContext(), "url error", Toast.LENGTH_SHORT).show();
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String t, final String md5) {
                InputStream is = null;
                if (!TextUtils.isEmpty(t)) {

                    try {
                        is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                        mGenresList = TvVideoXmlParser.parseFilmGenresList(is);
                        if (mGenresList != null && mGenresList.size() > 0) {
                            mGenresListAdapter = new FilmGenresAdapter(getContext(), mGenresList);
                            gv_vod_select_type.setAdapter(mGenresListAdapter);
                        }
                        pb_vod_genres_wait.setVisibility(GONE);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(getContext(), "Url error", Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public Context getContext() {
                return TVVideo.this.getContext();
            }
        });
    }

    //加载更多
    private String currentTitle = "";

    /**
     * Localized labels, filled from resources each time getVodVideos opens the browser.
     */
    private String mAllStr = "";
    private String mSearchStr = "";
    private String mHot_recommendStr = "";
    private String mNewest_on_lineStr = "";
    private String mTotalrecordStr = "";
    /**
     * page and total are strings copied from the last film list response. page feeds next-page
     * loading and getPage(0), and total is inserted into the count label.
     */
    private String page = "1";
    private String total = "0";
    /**
     * Page size sent as nums in every list request.
     */
    private int count = 12;

    /**
     * Joins the area and genre names that are not the "all" label, with no separator. If both are
     * "all", the label itself is returned. An area name with genre "all" returns just that area
     * name.
     */
    private String setTitleName() {
        String text = "";
        String mArea = tv_Area.getText().toString();
        String mClassification = tv_Classification.getText().toString();
        if (!TextUtils.isEmpty(mArea) && !mArea.equalsIgnoreCase(mAllStr)) {
            text += mArea;
        }
        if (!TextUtils.isEmpty(mClassification) && !mClassification.equalsIgnoreCase(mAllStr)) {
            text += mClassification;
        }
        if (TextUtils.isEmpty(text)) {
            text = mAllStr;
        }
        return text;
    }

    /**
     * Adds "&country=" and "&genre=" with the tag ids, but only for a chosen filter that has a
     * tag. Area id 5 with genre id 9 gives "&country=5&genre=9", and both set to "all" give an
     * empty string.
     */
    private String getChoiceUrl() {
        String text = "";
        String mArea = tv_Area.getText().toString();
        String mClassification = tv_Classification.getText().toString();
        if (!TextUtils.isEmpty(mArea) && !mArea.equalsIgnoreCase(mAllStr)) {
            if (tv_Area.getTag() != null) {
                String keyArea = tv_Area.getTag().toString();
                text += "&country=" + keyArea;
            }
        }
        if (!TextUtils.isEmpty(mClassification) && !mClassification.equalsIgnoreCase(mAllStr)) {
            if (tv_Classification.getTag() != null) {
                String keyClassification = tv_Classification.getTag().toString();
                text += "&genre=" + keyClassification;
            }
        }
        return text;
    }

    /**
     * A positive argument is used as the page number; zero or less falls back to the stored page.
     * getPage(1) gives "page=1&nums=12"; getPage(0) with page "3" gives "page=3&nums=12".
     */
    private String getPage(int page) {
        String text = "";
        if (page <= 0) {
            text += "page=" + this.page + "&nums=" + count;
        } else {
            text += "page=" + page + "&nums=" + count;
        }

        return text;
    }

    private FilmListRowsAdapter mRowsListAdapter;
    private FilmCountrysAdapter mCountrysListAdapter;
    private FilmGenresAdapter mGenresListAdapter;
    private FilmGenresModel genresModerl;

    private FilmCountrysModel countrysModel;

    private String edText;
    /**
     * Is true while a getFilm request is in flight. Every callback path sets it back to false,
     * including a success with an empty body.
     */
    private AtomicBoolean is_getnetdata = new AtomicBoolean(false);

    /**
     * getAndSet(true) claims the flag atomically, so a call made while a request runs is dropped,
     * not queued; this holds for filter and search clicks too. On success it updates page and
     * total, then clears or appends rows depending on isclear. The adapter is created once around
     * mRowsList, so later loads only notify it. Finally it stores url and titleName for paging.
     */
    public void getFilm(String url, String titleName, final boolean isclear) {

        // 上一次请求未结束时不重复请求
        if (!is_getnetdata.getAndSet(true)) {
            OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    is_getnetdata.set(false);
                    Toast.makeText(getContext(), "url error", Toast.LENGTH_SHORT).show();
                    ComponentLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, String t, final String md5) {
                    InputStream is = null;
                    if (!TextUtils.isEmpty(t)) {

                        try {
                            is = new ByteArrayInputStream(t.getBytes("UTF-8"));
                            FilmListModel mFilmListModel = TvVideoXmlParser.parseFilmList(is);
                            if (mFilmListModel != null) {
                                page = mFilmListModel.getPage();
                                total = mFilmListModel.getTotal();
                                List<FilmListRowsModel> mRowsListTemp = mFilmListModel.getFilmListRowsModel();
                                int position = -1;
                                if (isclear) {
                                    if (mRowsList != null) {
                                        mRowsList.clear();
                                    } else {
                                        // mRowsList stays the same list object once created,
                                        // because the adapter keeps a reference to it.
                                        mRowsList = new ArrayList<FilmListRowsModel>();
                                    }
                                    position = mGridView.getSelectedItemPosition();
                                }

                                if (mRowsListTemp != null) {
                                    mRowsList.addAll(mRowsListTemp);
                                }
                                if (mRowsList != null) {
                                    if (mRowsListAdapter == null) {
                                        mRowsListAdapter = new FilmListRowsAdapter(getContext(), mRowsList);
                                        mGridView.setAdapter(mRowsListAdapter);
                                    }
                                    mRowsListAdapter.notifyDataSetChanged();
                                    // A fresh list puts back the selection index it read before
                                    // appending; appended pages pass -1.
                                    mGridView.setSelection(position);
                                }

                                tv_vod_list_title.setText(titleName);
                                // The count label comes from the resource text with its "{num}"
                                // placeholder replaced by the total from the server.
                                tv_vod_list_nums.setText(mTotalrecordStr.replace("{num}", total));
                                currentUrl = url;
                                currentTitle = titleName;
                            }
                            pb_vod_wait.setVisibility(GONE);
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception ex) {
                                }
                            }

                        }
                    }
                    is_getnetdata.set(false);
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    is_getnetdata.set(false);
                    Toast.makeText(getContext(), "Url error", Toast.LENGTH_SHORT).show();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            });
        }
    }

    /**
     * Wraps mRowsList itself, so rows that getFilm adds or clears show up after
     * notifyDataSetChanged. Poster paths are relative to Host, and Picasso shows the cover
     * background while loading and when loading fails.
     */
    class FilmListRowsAdapter extends BaseAdapter {
        private Context mContext;
        private List<FilmListRowsModel> mFilmRowsData;

        public FilmListRowsAdapter(Context context, List<FilmListRowsModel> mRowsList) {
            mContext = context;
            this.mFilmRowsData = mRowsList;
        }

        @Override
        public int getCount() {
            int i;
            if (mFilmRowsData == null) {
                i = 0;
            } else {
                i = mFilmRowsData.size();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mFilmRowsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.item_gridview_film, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_gridview_iv);
                viewHolder.text = (TextView) convertView.findViewById(R.id.item_gridview_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(mFilmRowsData.get(position).getName());
            String imageUrl = Host + mFilmRowsData.get(position).getPoster();
            Picasso.get().load(imageUrl).placeholder(R.drawable.tvvideo_cover_bg).error(R.drawable.tvvideo_cover_bg).into(viewHolder.image);

            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView text;
        }
    }

    /**
     * Text-only grid of genre names, built around the parsed genre list. Position 0 is treated as
     * "all" by the click handler. getCount also prints the size to standard output.
     */
    class FilmGenresAdapter extends BaseAdapter {
        private Context mContext;
        private List<FilmGenresModel> mFilmGenresData;

        public FilmGenresAdapter(Context context, List<FilmGenresModel> mFilmGenresData) {
            mContext = context;
            this.mFilmGenresData = mFilmGenresData;
        }

        @Override
        public int getCount() {
            int i;
            if (mFilmGenresData == null) {
                i = 0;
            } else {
                i = mFilmGenresData.size();
            }
            System.out.println("getCoutn.size---" + i);
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mFilmGenresData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.vod_gv_item, null);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(mFilmGenresData.get(position).getName());

            return convertView;
        }


        class ViewHolder {
            ImageView image;
            TextView text;
        }
    }

    /**
     * Text-only grid of area names, built the same way as the genre grid; the area click handler
     * likewise treats position 0 as "all".
     */
    class FilmCountrysAdapter extends BaseAdapter {
        private Context mContext;
        private List<FilmCountrysModel> mFilmCountrysData;

        public FilmCountrysAdapter(Context context, List<FilmCountrysModel> mCountrysList) {
            mContext = context;
            mFilmCountrysData = mCountrysList;
        }

        @Override
        public int getCount() {
            int i;
            if (mFilmCountrysData == null) {
                i = 0;
            } else {
                i = mFilmCountrysData.size();
            }
            System.out.println("getCoutn.size---" + i);
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mFilmCountrysData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.vod_gv_item, null);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(mFilmCountrysData.get(position).getName());

            return convertView;
        }


        class ViewHolder {
            ImageView image;
            TextView text;
        }
    }

}
