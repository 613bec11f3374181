/*
 * Shows one video-on-demand film's details and plays it full screen, driven by remote-control
 * keys. init() parses the film JSON from the intent into fields, formats the duration and sizes
 * the poster from the screen. initView() then fills the detail panel and offers a resume button
 * when a position is saved. The click and player listeners switch between the detail panel and the
 * VideoView, and the static isOne flag decides whether a play press must load the path or can
 * reuse the loaded player. currentPosition is saved per filmId in shared preferences and feeds the
 * resume button; play-count and access-time reports go to webDataPageUrl over HTTP, and
 * cInsert/noInset hide and restore the video through mHandler.
 */
package cn.renleno.www.player.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.ResultModel;
import cn.renleno.www.models.tvplayer.vod.InterfaceFilm;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.Titanic;
import com.devbrackets.android.exomedia.ui.widget.TitanicTextView;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsProgressDefault;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.Typefaces;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Overrides the key handling and the cInsert/noInset hooks of BaseActivity. onCreate must run
 * init() before initView(), because initView() reads the fields and sizes that init() fills.
 */
public class VodInfoActivity extends BaseActivity {

    private String channelName;
    /**
     * Playback path: the film's first resource path, prefixed with the external storage video
     * folder in local mode. When it is empty, initView() hides the detail layout and sets up no
     * player controls.
     */
    private String channelNameUrl;
    private String descriptor;
    private String playactor;
    private String director;
    private String vodCateName;
    private String year;
    private String durationStr;
    private String icon;
    /**
     * Key for the saved playback position. It falls back to the literal "filmId" when the film has
     * none, so all such films share one saved position.
     */
    private String filmId;

    /**
     * True for a play-from-start session and false after the resume button; it chooses which 80%
     * rule the buffer listener uses to report the play count.
     */
    private boolean isCompeletePlay = true;
    /**
     * Position the resume button started from, in the units of videoView.getCurrentPosition();
     * zero for play-from-start.
     */
    private long originPosition = 0;
    /**
     * Set once the play count has been reported, so each activity instance sends it at most once;
     * nothing in this class sets it back to false.
     */
    private boolean isSetCount = false;

    private TextView mMainTVChNum;
    private ScrollView tv_video_info_sv;
    private VideoView videoView;
    private LinearLayout ll_top_vod;
    private LinearLayout btn_play;
    private RelativeLayout vod_info_rl_back;
    private RelativeLayout rl_layout;
    private TitanicTextView mChannelUnavailable;
    private ImageView pause_image, exoMediaControlsVideoLoadingImage;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;
    private LinearLayout btn_pay;

    /**
     * Any non-empty net_type extra switches to local mode, where the video and poster are read
     * from external storage instead of the network.
     */
    private String netType;
    /**
     * Base URL for the SubmitPlayCount and SubmitAccessTime requests; when it is empty both
     * reports are skipped.
     */
    private String webDataPageUrl;
    private Handler mHandler;


    /**
     * Timer that clears the back-press counter 2.5 s after the first press.
     */
    private Handler handlerBackMain;
    private Runnable runnableBackMain;
    private VideoControlsProgressDefault videoControlsCore;
    /**
     * Poster size in pixels and the screen width, computed in init(); they stay 0 if reading the
     * display metrics throws.
     */
    private int imageHeight;
    private int imagewidth;
    private int mScreenWidth;

    /**
     * Last playback position read on a buffer update. It is saved per filmId when playback is
     * left, and reset to 0 on completion or a fresh start.
     */
    private long currentPosition = 0;

    /**
     * Back-press counter used by keyCodeBack(), not a playback position; it is reset to 0 on stop,
     * after the double press and by runnableBackMain.
     */
    private int position = 0;
    /**
     * Static, so it is shared by every instance of this activity. init() sets it when a film is
     * parsed and onStop sets it again, and the first play or resume press clears it after loading
     * the path.
     */
    private static boolean isOne = false;

    /**
     * Film parsed from the intent; it stays null if the extra is missing or fails to parse, which
     * disables both server reports.
     */
    private InterfaceFilm interfaceFilm = null;
    /**
     * Last progress value seen and the time it last changed; the progress callback uses them to
     * detect a position frozen for more than 10 s.
     */
    private long outPosition = 0;
    private long startTime = System.currentTimeMillis();

    /**
     * Order matters: initView() reads the fields and sizes set by init(), and
     * setVideoViewOnPreparedListener() needs the videoControlsCore that initView() assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_info);
        init();
        // 初始化控件
        initView();
        // 初始化点击事件
        initOnClickLiner();
        // 设置播放器监听
        setVideoViewOnPreparedListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the position only while the video is visible, so a stop from the detail panel keeps
     * the value stored by back or completion. Resetting the player and setting isOne makes the
     * next play or resume press load the path again instead of continuing the reset player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null){
            if (videoView.getVisibility() == View.VISIBLE) {
                SharedPreferencesHelper.saveVodCurrentPosition(VodInfoActivity.this, filmId, currentPosition);
            }
            videoView.reset();
            videoView.stopPlayback();
            isOne = true;
        }
        position = 0;
    }

    /**
     * Reads the intent extras into fields, each one optional. A missing or unparsable film leaves
     * the display fields null, which initView() treats as nothing to play.
     */
    private void init() {
        try {
            // Exceptions from reading the extra are swallowed; netType then becomes null, which
            // means network mode.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("net_type"))) {
                netType = getIntent().getStringExtra("net_type");
            }
        } catch (Exception ex) {
            netType = null;
        }

        try {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("webDataPageUrl"))) {
                webDataPageUrl = getIntent().getStringExtra("webDataPageUrl");
            }
        } catch (Exception ex) {
        }

        position = 0;
        // 21: insert started, 22: insert ended
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 21:
                        // Removing queued copies makes a burst of insert messages act once, and
                        // pausing and hiding only a visible view keeps a repeat from doing
                        // anything.
                        mHandler.removeMessages(21);
                        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                            videoView.pause();
                            videoView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 22:
                        mHandler.removeMessages(22);
                        // Restarts only a view that case 21 made invisible; a view that is GONE
                        // because the detail panel is showing is left alone.
                        if (videoView != null && videoView.getVisibility() == View.INVISIBLE) {
                            videoView.start();
                            videoView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        handlerBackMain = new Handler();
        // Clears the back-press counter, so a second back press must come within 2.5 s of the
        // first to count.
        runnableBackMain = new Runnable() {
            @Override
            public void run() {
                position = 0;
            }
        };

        // Film data is read only when the type extra equals MODULE_VOD and a value is present.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_TYPE")) && "MODULE_VOD".equals(getIntent().getStringExtra(" TABULATION_TYPE"))) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_VALUE"))) {
                String value = getIntent().getStringExtra(" TABULATION_VALUE");
                try {
                    // A parse failure is logged and leaves interfaceFilm null, which skips every
                    // film field below.
                    interfaceFilm = GSONHelper.getInstance().fromJson(value, InterfaceFilm.class);
                } catch (Exception ex) {
                    PlayerLogWriter.getLogWriter().log(ex);
                }
                if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                    // A missing name or id falls back to a fixed string, so filmId is never null
                    // after a successful parse.
                    channelName = interfaceFilm.getFilm().getFilmName() == null ? "影片名称" : interfaceFilm.getFilm().getFilmName();
                    filmId = interfaceFilm.getFilm().getFilmId() == null ? "filmId" : interfaceFilm.getFilm().getFilmId();
                    // Only the first resource path is played; with none, channelNameUrl stays
                    // null.
                    if (interfaceFilm.getFilm().getResourcePaths() != null && interfaceFilm.getFilm().getResourcePaths().size() != 0) {
                        channelNameUrl = interfaceFilm.getFilm().getResourcePaths().get(0);
                    }
                    // In local mode with external storage mounted, the path becomes a file under
                    // /TVSingleVersion/video/; if storage is not mounted the path is used as
                    // given.
                    if (!TextUtils.isEmpty(netType)) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            channelNameUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + channelNameUrl;
                        }
                    }

                    // Missing text fields fall back to the app's placeholder strings.
                    descriptor = interfaceFilm.getFilm().getIntroduction() == null ? getResources().getString(R.string.no_describe) : interfaceFilm.getFilm().getIntroduction();
                    playactor = interfaceFilm.getFilm().getStar() == null ? getResources().getString(R.string.no_actor) : interfaceFilm.getFilm().getStar();
                    director = interfaceFilm.getFilm().getDirector() == null ? getResources().getString(R.string.no_director) : interfaceFilm.getFilm().getDirector();
                    vodCateName = interfaceFilm.getFilm().getVodCateName() == null ? getResources().getString(R.string.no_Cate) : interfaceFilm.getFilm().getVodCateName();
                    year = interfaceFilm.getFilm().getYear() == null ? getResources().getString(R.string.no_year) : interfaceFilm.getFilm().getYear();

                    icon = interfaceFilm.getFilm().getIcon();
                    // Duration is treated as seconds and formatted as hh:mm:ss. For example, 3725
                    // gives hour 1 and remainder 125, then minute 2 and second 5, so the result is
                    // "01:02:05".
                    Long duration = interfaceFilm.getFilm().getDuration();
                    // A day or more gets a fixed label instead of an hour count.
                    if (duration >= 86400) {
                        durationStr = "超过1天";
                    } else if (duration < 86400 && duration >= 3600) {
                        long hour = duration / 3600;
                        // hourD holds the seconds left after whole hours, from 0 to 3599.
                        long hourD = duration % 3600;
                        String hours = "";
                        String hourDs = "";
                        if (hour < 10) {
                            hours = String.format("0%d", hour);
                        } else {
                            hours = String.format("%d", hour);
                        }
                        if (hourD < 10) {
                            hourDs = String.format("0%d", hourD);
                        } else {
                            hourDs = String.format("%d", hourD);
                        }
                        if (hourD >= 60) {
                            long minute = hourD / 60;
                            long second = hourD % 60;
                            if (second >= 0) {
                                String minutes = "";
                                String seconds = "";
                                if (minute < 10) {
                                    minutes = String.format("0%d", minute);
                                } else {
                                    minutes = String.format("%d", minute);
                                }
                                if (second < 10) {
                                    seconds = String.format("0%d", second);
                                } else {
                                    seconds = String.format("%d", second);
                                }
                                durationStr = hours + ":" + minutes + ":" + seconds;
                            }
                        } else {
                            // A remainder under a minute is shown as seconds with zero minutes;
                            // for example, 3630 gives "01:00:30".
                            durationStr = hours + ":00:" + hourDs;
                        }
                    } else if (duration < 3600 && duration >= 60) {
                        long minute = duration / 60;
                        long second = duration % 60;
                        String minutes = "";
                        String seconds = "";
                        if (minute < 10) {
                            minutes = String.format("0%d", minute);
                        } else {
                            minutes = String.format("%d", minute);
                        }
                        if (second < 10) {
                            seconds = String.format("0%d", second);
                        } else {
                            seconds = String.format("%d", second);
                        }
                        if (second >= 0) {
                            durationStr = "00:" + minutes + ":" + seconds;
                        }
                    } else if (duration < 60 && duration > 0) {
                        String durations = "";
                        if (duration < 10) {
                            durations = String.format("0%d", duration);
                        } else {
                            durations = String.format("%d", duration);
                        }
                        durationStr = "00:00:" + durations;
                    } else {
                        durationStr = "无时间";
                    }
                    // Marks that a film was parsed, so the first play or resume press loads its
                    // path.
                    isOne = true;
                }
            }
        }

        // The poster takes two thirds of the screen height less 50 px, with width 5/6 of its
        // height. For example, height 1080 gives (1030 / 3) * 2 = 686 and width 686 * 5 / 6 = 571.
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            imageHeight = (int) ((dm.heightPixels - (50)) / 3.0f * 2.0f);
            imagewidth = (int) (imageHeight * 5.0f / 6.0f);
        } catch (Exception ex) {
        }
    }

    /**
     * Binds the views. When there is a path to play, it also fills the detail panel, loads the
     * poster, shows the resume button if a position is saved and scales the text to the screen
     * width. With no path the detail layout is hidden and videoControlsCore stays null, so no
     * progress hook is installed later.
     */
    private void initView() {
        vod_info_rl_back = (RelativeLayout) findViewById(R.id.vod_info_rl_back);
        videoView = (VideoView) findViewById(R.id.live_video_view_main);
        ll_top_vod = (LinearLayout) findViewById(R.id.ll_top_vod);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));

        // The Titanic animation runs on the unavailable-channel text from the start; the player
        // listeners hide and show that text.
        final Titanic titanic = new Titanic();
        titanic.start(mChannelUnavailable);

        btn_pay = (LinearLayout) findViewById(R.id.btn_pay);
        btn_play = (LinearLayout) findViewById(R.id.btn_play);
        final Button button_player = (Button) findViewById(R.id.button_player);
        final Button button_player_to = (Button) findViewById(R.id.button_player_to);
        final ImageView iv_video_img = (ImageView) findViewById(R.id.iv_video_img);

        final TextView tv_main_video_name = (TextView) findViewById(R.id.tv_main_video_name);
        final TextView tv_video_info_m = (TextView) findViewById(R.id.tv_video_info_m);
        final TextView tv_video_info = (TextView) findViewById(R.id.tv_video_info);
        final TextView tv_video_actor = (TextView) findViewById(R.id.tv_video_actor);
        final TextView tv_video_director = (TextView) findViewById(R.id.tv_video_director);
        final TextView tv_video_Cate = (TextView) findViewById(R.id.tv_video_Cate);
        final TextView tv_video_duration = (TextView) findViewById(R.id.tv_video_duration);
        final TextView tv_video_year = (TextView) findViewById(R.id.tv_video_year);
        // The actor, director and year rows are filled below but stay hidden.
        tv_video_actor.setVisibility(View.GONE);
        tv_video_director.setVisibility(View.GONE);
        tv_video_year.setVisibility(View.GONE);

        mMainTVChNum = (TextView) findViewById(R.id.id_MainTV_ChNum);
        pause_image = (ImageView) findViewById(R.id.pause_image);

        tv_video_info_sv = (ScrollView) findViewById(R.id.tv_video_info_sv);

        if (TextUtils.isEmpty(channelNameUrl)) {
            rl_layout.setVisibility(View.GONE);
        } else {
            tv_main_video_name.setText(channelName);
            tv_video_info.setText(descriptor);
            tv_video_actor.setText(getResources().getString(R.string.actor) + ":" + playactor);
            tv_video_director.setText(getResources().getString(R.string.director) + ":" + director);
            tv_video_Cate.setText(getResources().getString(R.string.cate) + ":" + vodCateName);
            tv_video_year.setText(getResources().getString(R.string.year) + ":" + year);
            if (!TextUtils.isEmpty(durationStr)) {
                tv_video_duration.setText("时长：" + durationStr);
            }

            /** 加载图片 */
            if (!TextUtils.isEmpty(icon)) {
                if (!TextUtils.isEmpty(netType) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Local mode loads the poster from /TVSingleVersion/pic/. Otherwise icon is
                    // appended to getServerURL().
                    icon = Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + icon;
                    // The placeholder and error drawables are the same movie icon, so a missing
                    // file or failed download still shows a poster frame.
                    Picasso.get().load(new File(icon)).placeholder(R.drawable.movie_icon)
                            .error(R.drawable.movie_icon).transform(Utils.getTransformation(iv_video_img))
                            .into(iv_video_img);
                } else {
                    Picasso.get().load(getServerURL() + icon).placeholder(R.drawable.movie_icon)
                            .error(R.drawable.movie_icon).transform(Utils.getTransformation(iv_video_img))
                            .into(iv_video_img);
                }
            }
            // A saved position of 0, which completion writes, hides the resume button; any other
            // value offers it.
            long oldposition = SharedPreferencesHelper.getVodCurrentPosition(VodInfoActivity.this, filmId);
            if (oldposition != 0) {
                btn_play.setVisibility(View.VISIBLE);
            } else {
                btn_play.setVisibility(View.GONE);
            }
            videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));


            // The cast requires the VideoView's controls to be a VideoControlsProgressDefault.
            videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();

            if (videoControlsCore != null) {
                // The loading image and indicator are fetched once and kept for the state, error
                // and seek-key handlers.
                if (exoMediaControlsVideoLoadingImage == null) {
                    exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
                }
                if (exoMediaControlsVideoLoadingImage1 == null) {
                    exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
                }
            }

            FrameLayout framelayout_program_player = (FrameLayout) findViewById(R.id.framelayout_program_player);
            // programPlayer and textPlayer are added to their frame layouts only here, so they
            // appear only when there is a film to play.
            framelayout_program_player.addView(programPlayer);

            FrameLayout framelayout_text_player = (FrameLayout) findViewById(R.id.framelayout_text_player);
            framelayout_text_player.addView(textPlayer);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(imagewidth, imageHeight);
            iv_video_img.setLayoutParams(layoutParam);
            // Text sizes scale with screen width; for example, 1920 px gives 60 for the title and
            // 40 for the rest. The fixed 60 and 40 apply only when the width is under 32 or 48 px,
            // such as 0 when the metrics failed.
            tv_main_video_name.setTextSize(mScreenWidth / 32 > 0 ? mScreenWidth / 32 : 60);
            tv_video_director.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            tv_video_actor.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            tv_video_Cate.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            tv_video_year.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            tv_video_duration.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            tv_video_info.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            button_player_to.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            button_player.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            tv_video_info_m.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40);
            // Sets tv_video_info once more, replacing the size above: width / 48 when the width is
            // at least 51 px, otherwise 48.
            tv_video_info.setTextSize(mScreenWidth / 51 > 0 ? mScreenWidth / 48 : 48);
        }

    }

    /**
     * btn_pay plays from the start and btn_play resumes. Both hide the detail panel, show the
     * video and clear isOne, so only the first press after init() or onStop loads the path.
     */
    private void initOnClickLiner() {
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_top_vod.getVisibility() == View.VISIBLE) {
                    ll_top_vod.setVisibility(View.GONE);
                }
                if (rl_layout.getVisibility() == View.VISIBLE) {
                    rl_layout.setVisibility(View.GONE);
                }
                // A GONE video view means playback was left through back or completion, so the
                // background drawable is switched before the view is shown again.
                if (videoView.getVisibility() == View.GONE) {
                    vod_info_rl_back.setBackgroundResource(R.drawable.videoviewbaseback);
                    videoView.setVisibility(View.VISIBLE);
                }
                // The first press loads the path, and the prepared listener then starts it from
                // the beginning. Later presses reuse the loaded media and seek to 0.
                if (isOne) {
                    if (channelNameUrl != null) {
                        videoView.setVideoPath(channelNameUrl);
                        // Logging failures are ignored, so they cannot block playback.
                        try {
                            ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Vod_First", channelNameUrl);
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    if (videoControlsCore != null) {
                        videoControlsCore.performSeek(0);
                    }
                }
                if (mMainTVChNum.getVisibility() != View.GONE) {
                    mMainTVChNum.setVisibility(View.GONE);
                }
                // Reports the access time, then resets the resume tracking so the buffer listener
                // applies the play-from-start 80% rule.
                updateAccessTime();
                isOne = false;
                currentPosition = 0;
                isCompeletePlay = true;
                originPosition = 0;
            }
        });

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved position is read on each press, since back and onStop may have stored
                // a newer one.
                long oldposition = SharedPreferencesHelper.getVodCurrentPosition(VodInfoActivity.this, filmId);
                originPosition = oldposition;
                // Marks a resumed session, so the play count is reported only if playback started
                // at or before 80% of the film.
                isCompeletePlay = false;
                if (ll_top_vod.getVisibility() == View.VISIBLE) {
                    ll_top_vod.setVisibility(View.GONE);
                }
                if (rl_layout.getVisibility() == View.VISIBLE) {
                    rl_layout.setVisibility(View.GONE);
                }
                if (videoView.getVisibility() == View.GONE) {
                    vod_info_rl_back.setBackgroundResource(R.drawable.videoviewbaseback);
                    videoView.setVisibility(View.VISIBLE);
                }
                if (isOne) {
                    if (channelNameUrl != null) {
                        videoView.setVideoPath(channelNameUrl);
                        try {
                            ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Vod", channelNameUrl);
                        } catch (Exception ex) {
                        }
                    }
                    // Seeks to the saved position right after the path is set, so the freshly
                    // loaded media continues where it was left.
                    if (filmId != null) {
                        videoControlsCore.performSeek(oldposition);
                    }
                } else {
                    // The player still holds the media, paused by back or the center key, so it
                    // just continues from where it stopped. Only this branch reports the access
                    // time.
                    if (pause_image.getVisibility() != View.GONE) {
                        pause_image.setVisibility(View.GONE);
                    }
                    videoView.start();
                    updateAccessTime();
                }

                if (mMainTVChNum.getVisibility() != View.GONE) {
                    mMainTVChNum.setVisibility(View.GONE);
                }
                isOne = false;
            }
        });
    }

    /**
     * Sends a GET carrying the film id, the video id for channelNameUrl and mDeviceId. It is
     * skipped unless webDataPageUrl is set, a film was parsed and the film maps the current path
     * to a video id. Success is ignored, and failures or error responses are only logged.
     */
    private void updateAccessTime() {
        if (!TextUtils.isEmpty(webDataPageUrl) && interfaceFilm != null && interfaceFilm.getFilm() != null && interfaceFilm.getFilm().getVideoId(channelNameUrl) != null) {
            String requestUrl = webDataPageUrl + "?responderId=WardMediaVod&action=SubmitAccessTime"
                    + "&FilmId=" + interfaceFilm.getFilm().getFilmId()
                    + "&VideoId=" + interfaceFilm.getFilm().getVideoId(channelNameUrl)
                    + "&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(requestUrl, new SimpleCallBack<ResultModel>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, ResultModel response1, String rawResponse) {
                }

                @Override
                public void onError(Response response, int responseCode, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            });
        }
    }

    /**
     * Wires the player callbacks. State changes drive the loading indicators and errors show the
     * unavailable text. Completion and a stalled position return to the detail panel and close the
     * activity, while buffer updates track the position and the play count.
     */
    private void setVideoViewOnPreparedListener() {
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                // 2 and 3 are ExoPlayer's buffering and ready states: buffering shows the loading
                // indicators and calls start(), and ready hides them.
                switch (playbackState) {
                    case 2:
                        if (pause_image.getVisibility() != View.GONE) {
                            pause_image.setVisibility(View.GONE);
                        }
                        videoView.start();
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null && exoMediaControlsVideoLoadingImage1.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.VISIBLE);
                        }
                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        exoMediaControlsVideoLoadingImage.setImageResource(0);
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null && exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                        }
                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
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
                // Errors are handled only while the video is shown. The player is restarted, and
                // the unavailable text stays up until the next buffering or ready state hides it;
                // the resume button is hidden as well.
                if (videoView.getVisibility() == View.VISIBLE) {
                    if (pause_image.getVisibility() != View.GONE) {
                        pause_image.setVisibility(View.GONE);
                    }
                    videoView.restart();
                    if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                        exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                    }
                    if (exoMediaControlsVideoLoadingImage1 != null && exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
                        exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                    }
                    if (mChannelUnavailable.getVisibility() != View.VISIBLE) {
                        mChannelUnavailable.setVisibility(View.VISIBLE);
                    }
                    if (btn_play.getVisibility() != View.GONE) {
                        btn_play.setVisibility(View.GONE);
                    }
                }
            }
        });

        videoView.setAnalyticsListener(videoViewAnalyticsListener);
        // Each prepared media starts at once, so setting a path is enough to begin playback.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (videoView != null) {
                    if (pause_image.getVisibility() != View.GONE) {
                        pause_image.setVisibility(View.GONE);
                    }
                    videoView.start();
                }
            }
        });

        // Completion overwrites the saved position with 0, so the next visit shows no resume
        // button, and then the activity finishes.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                Toast.makeText(VodInfoActivity.this, getResources().getString(R.string.play_finish), Toast.LENGTH_SHORT).show();
                currentPosition = 0;
                if (ll_top_vod.getVisibility() != View.VISIBLE) {
                    ll_top_vod.setVisibility(View.VISIBLE);
                }
                if (rl_layout.getVisibility() != View.VISIBLE) {
                    rl_layout.setVisibility(View.VISIBLE);
                }
                if (btn_play.getVisibility() != View.GONE) {
                    btn_play.setVisibility(View.GONE);
                }
                if (mChannelUnavailable.getVisibility() != View.GONE) {
                    mChannelUnavailable.setVisibility(View.GONE);
                }
                if (videoView.getVisibility() != View.GONE) {
                    vod_info_rl_back.setBackgroundResource(R.drawable.vod_background1);
                    videoView.setVisibility(View.GONE);
                    // currentPosition was set to 0 above, so 0 is the value saved.
                    SharedPreferencesHelper.saveVodCurrentPosition(VodInfoActivity.this, filmId, currentPosition);
                    // The player is paused before finish(); onStop then skips saving because the
                    // view is GONE, which keeps the stored 0.
                    videoView.pause();
                    finish();
                }

            }
        });

        // Buffer updates double as the position sampler: currentPosition is refreshed here, and
        // onStop and back save that value.
        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                if (videoView != null) {
                    currentPosition = videoView.getCurrentPosition();
                    // A play-from-start session counts once the position passes 80% of the
                    // duration; for example, with duration 100000 it reports after 80000.
                    if (!isSetCount && isCompeletePlay && ((float) currentPosition / videoView.getDuration()) > 0.8) {
                        updatePlayCount();
                        isSetCount = true;
                    } else if (!isSetCount && !isCompeletePlay && ((float) originPosition / videoView.getDuration()) <= 0.8 && ((float) currentPosition / videoView.getDuration()) > 0.8) {
                        updatePlayCount();
                        isSetCount = true;
                    }
                }
            }
        });

        // Installed only when initView() found the controls.
        if (videoControlsCore != null) {
            videoControlsCore.setUpDateProgress(new VideoControlsProgressDefault.UpDateProgress() {
                @Override
                public void updateProgress(long position, int max) {
                    // A zero position or max is ignored, so the stall check starts only once
                    // progress is known.
                    if (position != 0 && max != 0) {
                        // Any change of position restarts the 10 s stall timer.
                        if (outPosition != position) {
                            outPosition = position;
                            startTime = System.currentTimeMillis();
                        } else {
                            // A position unchanged for more than 10 s while isPlaying() is true is
                            // treated like completion: the panel is restored, position 0 is saved
                            // and finish() is called.
                            if(videoView.isPlaying() && System.currentTimeMillis() - startTime > 1000 * 10) {
                                Toast.makeText(VodInfoActivity.this, getResources().getString(R.string.play_finish), Toast.LENGTH_SHORT).show();
                                currentPosition = 0;
                                if (ll_top_vod.getVisibility() != View.VISIBLE) {
                                    ll_top_vod.setVisibility(View.VISIBLE);
                                }
                                if (rl_layout.getVisibility() != View.VISIBLE) {
                                    rl_layout.setVisibility(View.VISIBLE);
                                }
                                if (btn_play.getVisibility() != View.GONE) {
                                    btn_play.setVisibility(View.GONE);
                                }
                                if (mChannelUnavailable.getVisibility() != View.GONE) {
                                    mChannelUnavailable.setVisibility(View.GONE);
                                }
                                if (videoView.getVisibility() != View.GONE) {
                                    vod_info_rl_back.setBackgroundResource(R.drawable.vod_background1);
                                    videoView.setVisibility(View.GONE);
                                    SharedPreferencesHelper.saveVodCurrentPosition(VodInfoActivity.this, filmId, currentPosition);
                                    videoView.pause();
                                    finish();
                                }
                            } else if(!videoView.isPlaying()) {
                                startTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same guards and request shape as updateAccessTime(), with the SubmitPlayCount action. The
     * buffer listener calls it at most once per instance.
     */
    private void updatePlayCount() {
        if (!TextUtils.isEmpty(webDataPageUrl) && interfaceFilm != null && interfaceFilm.getFilm() != null && interfaceFilm.getFilm().getVideoId(channelNameUrl) != null) {
            String requestUrl = webDataPageUrl + "?responderId=WardMediaVod&action=SubmitPlayCount"
                    + "&FilmId=" + interfaceFilm.getFilm().getFilmId()
                    + "&VideoId=" + interfaceFilm.getFilm().getVideoId(channelNameUrl)
                    + "&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(requestUrl, new SimpleCallBack<ResultModel>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, ResultModel response1, String rawResponse) {
                }

                @Override
                public void onError(Response response, int responseCode, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            });
        }
    }

    /**
     * While insert is true only BACK is swallowed, and other keys go to the superclass. Otherwise
     * the arrows seek, center or enter toggles pause, and BACK during playback goes to
     * keyCodeBack() instead of leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!insert) {
            switch (keyCode) {
                // DPAD_DOWN does nothing here and falls through to the superclass.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Seek keys work only while the video is shown. The loading image shows the
                    // rewind icon and the spinner is hidden while the controls seek.
                    if (videoView.getVisibility() == View.VISIBLE && videoControlsCore != null) {
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                            exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.rewind);
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null && exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                        }
                        videoControlsCore.rewind();
                        videoControlsCore.showControlsContainer();

                        if (mMainTVChNum.getVisibility() != View.GONE) {
                            mMainTVChNum.setVisibility(View.GONE);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (videoView.getVisibility() == View.VISIBLE && videoControlsCore != null) {
                        if (exoMediaControlsVideoLoadingImage != null && exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                            exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.fast_forward);
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null && exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                        }
                        videoControlsCore.fastForward();
                        videoControlsCore.showControlsContainer();
                        if (mMainTVChNum.getVisibility() != View.GONE) {
                            mMainTVChNum.setVisibility(View.GONE);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    setKeycodeDpadCenter();
                    break;

                case KeyEvent.KEYCODE_BACK:
                    // From the detail panel BACK leaves as usual; during playback the double-press
                    // handling consumes it.
                    if (videoView.getVisibility() == View.GONE) {
                        return super.onKeyDown(keyCode, event);
                    }
                    keyCodeBack();
                    return true;
                default:
                    break;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing shows the pause image and the film name overlay. When nothing is playing, start() is
     * called unless the description scroll view has focus.
     */
    private void setKeycodeDpadCenter() {
        if (videoView.isPlaying()) {
            if (pause_image.getVisibility() != View.VISIBLE) {
                pause_image.setVisibility(View.VISIBLE);
            }
            if (mMainTVChNum.getVisibility() != View.VISIBLE) {
                mMainTVChNum.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(channelName)) {
                mMainTVChNum.setText(channelName);
            }
            videoView.pause();
        } else {
            if (!tv_video_info_sv.isFocused()) {
                if (pause_image.getVisibility() != View.GONE) {
                    pause_image.setVisibility(View.GONE);
                }
                if (mMainTVChNum.getVisibility() != View.GONE) {
                    mMainTVChNum.setVisibility(View.GONE);
                }
                videoView.start();
            }
        }
    }

    /**
     * The first press shows a hint and schedules runnableBackMain to clear the counter after 2500
     * ms. A second press within that window pauses, brings back the detail panel, saves
     * currentPosition for filmId and offers the resume button. For example, presses 1 s apart
     * return to the panel, while presses 3 s apart each show the hint again.
     */
    private void keyCodeBack() {
        if (handlerBackMain != null && runnableBackMain != null) {
            position++;
            if (position == 1) {
                Toast.makeText(VodInfoActivity.this, getResources().getString(R.string.Return_home_page), Toast.LENGTH_SHORT).show();
                // Removing a pending reset first keeps only one timer queued.
                handlerBackMain.removeCallbacks(runnableBackMain);
                handlerBackMain.postDelayed(runnableBackMain, 2500);
            } else if (position == 2) {
                // Pauses rather than stops, so the resume button can continue with start() while
                // isOne stays false.
                videoView.pause();
                if (ll_top_vod.getVisibility() != View.VISIBLE) {
                    ll_top_vod.setVisibility(View.VISIBLE);
                }
                if (rl_layout.getVisibility() != View.VISIBLE) {
                    rl_layout.setVisibility(View.VISIBLE);
                }
                if (pause_image.getVisibility() != View.GONE) {
                    pause_image.setVisibility(View.GONE);
                }
                if (mMainTVChNum.getVisibility() != View.GONE) {
                    mMainTVChNum.setVisibility(View.GONE);
                }
                if (mChannelUnavailable.getVisibility() != View.GONE) {
                    mChannelUnavailable.setVisibility(View.GONE);
                }
                if (videoView.getVisibility() != View.GONE) {
                    vod_info_rl_back.setBackgroundResource(R.drawable.vod_background1);
                    videoView.setVisibility(View.GONE);
                    SharedPreferencesHelper.saveVodCurrentPosition(VodInfoActivity.this, filmId, currentPosition);
                    if (btn_play.getVisibility() != View.VISIBLE) {
                        btn_play.setVisibility(View.VISIBLE);
                    }
                }
                // The counter is cleared so the next back press starts a new pair.
                position = 0;
            }
        }
    }

    /**
     * Does nothing for this screen.
     */
    @Override
    public void tvModularToActivity(String type) {
    }

    /**
     * Queues message 21 after dropping a pending one, so the video pause runs once per burst on
     * the main thread that created mHandler.
     */
    @Override
    protected void cInsert() {
        super.cInsert();
        if (mHandler != null) {
            mHandler.removeMessages(21);
            mHandler.sendEmptyMessage(21);
        }
    }

    /**
     * Mirror of cInsert() with message 22, which brings a hidden video back and restarts it.
     */
    @Override
    protected void noInset() {
        super.noInset();
        if (mHandler != null) {
            mHandler.removeMessages(22);
            mHandler.sendEmptyMessage(22);
        }
    }

}
