/*
 * Plays one on-demand film passed in the intent. It shows a title bar and a seek bar that hide on
 * their own, offers swipe gestures for volume and brightness, resumes from a saved position and
 * reports to a web page service. onCreate runs init (reads the film, builds the handler, formats
 * the duration), then initView (finds views, schedules the first hide), then the click and seek
 * listeners, then the player callbacks; later steps use the handler, title and views set up by
 * earlier ones. onResume starts or resumes playback, and onPause pauses and stores the position
 * that the buffer callback keeps current. The play count is reported once after 80 percent is
 * passed, and a stall of more than ten seconds while playing is handled like the end of the film.
 */
package cn.renleno.www.player.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.ResultModel;
import cn.renleno.www.models.hospital.tvplayer.vod.Film;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.Titanic;
import com.devbrackets.android.exomedia.ui.widget.TitanicTextView;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsProgressDefault;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.devbrackets.android.exomedia.util.Typefaces;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 点播播放器
 */
public class VideoPlayerActivity2 extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnTouchListener, VideoView.VideoListeners {

    /**
     * Message code that hides the top bar and the seek bar; initView posts it after 3000 ms so the
     * controls disappear shortly after the screen opens.
     */
    protected static final int HIDE_PROGRESS = 22;
    /**
     * Message code that toggles the controls. When it shows them it posts itself again after 3000
     * ms, and that second delivery finds them visible and hides them.
     */
    protected static final int SHOW_HIDE_PROGRESS = 23;

    private RelativeLayout topBar;
    private LinearLayout seekBarLayout;

    private TextView shut_down;
    private TextView tvTitle;
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    private SeekBar controlsVideoSeek;
    private TextView currentTimeText, endTimeText, getureProgressTimeText; // 当前播放时间,播放结束时间,拖动时显示时间
    private String durationStr;
    private FrameLayout touchFrameLayout;
    private int maxVolume, currentVolume;
    private ImageView gestureImageProgress, volumeImage;
    private RelativeLayout volumeRLlayout, brightRLlayout, progressRLlayout;
    private TextView volumeText, brightText;

    private VideoView videoView;
    /**
     * channelNameUrl is the path handed to the player and the key for the video id in both
     * reports; filmId keys the saved position in shared preferences.
     */
    private String channelNameUrl, channelName, filmId, webDataPageUrl;

    /**
     * Starts true and is set false by playVideo, the play button and a seek. While false, the 80
     * percent rule in the buffer callback also requires the start position to be at or below 80
     * percent.
     */
    private boolean isCompeletePlay = true;
    /**
     * Position in milliseconds that the current playback started from, read from shared
     * preferences or taken from the seek bar; used for the seek and for the 80 percent check.
     */
    private long originPosition = 0;
    /**
     * Set once the play count has been sent, so updatePlayCount runs at most once per activity
     * instance.
     */
    private boolean isSetCount = false;

    /**
     * Latest player position in milliseconds, refreshed on each buffer update and set to 0 when
     * playback ends; stopVideo and the end handlers save it under filmId.
     */
    private long currentPosition = 0;

    private Film film = null;

    //关闭vodview，重新播放代码需要用到的变量
    private ImageView stopImage;
    /**
     * While true, the progress callback leaves the seek bar and the time text alone so they do not
     * move under the user's drag.
     */
    private boolean isDragging = false;
    private ImageView pause_image;

    /**
     * Animated text shown after a player error and hidden again on buffering, ready and
     * completion.
     */
    private TitanicTextView mChannelUnavailable;

    /**
     * 网络差时的加载动画
     */
    private ImageView exoMediaControlsVideoLoadingImage;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;
    /**
     * Control layer of the player; it supplies performSeek, the loading indicators and the
     * progress callback used below.
     */
    private VideoControlsProgressDefault videoControlsCore;
    /**
     * Time of the last observed progress change on the monotonic elapsed clock; the progress
     * callback compares against it to detect a stall longer than 10000 ms.
     */
    private long startTime = SystemClock.elapsedRealtime();
    /**
     * Last position reported by the progress callback, kept so that an unchanged value can be told
     * apart from a new one.
     */
    private long outPosition = 0;

    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    /**
     * Minimum vertical move per scroll event, in dp, before the volume steps by one; it is
     * converted to pixels with DensityUtil on each use.
     */
    private static final float STEP_VOLUME = 2f;
    /**
     * Size of the touch layer in pixels, captured once after the first layout and 0 until then;
     * onScroll uses the width for its side zones and the height to scale brightness.
     */
    private int playerWidth, playerHeight;

    private boolean firstScroll = false; // 每次触摸屏幕后，第一次scroll的标志
    private int GESTURE_FLAG = 0;// 1,调节进度，2，调节音量,3.调节亮度


    private float mBrightness = -1f; // 亮度

    /**
     * Static, so one value is shared by every instance of this activity. init and onStop set it
     * true, and each start of playback clears it.
     */
    private static boolean isOne = false;

    /**
     * Created in init on the main thread, so its messages run there. onDestroy removes every
     * pending message so that no hide runs after the views are gone.
     */
    private Handler mHandler;

    /**
     * The call order is required: init creates mHandler and channelName, which initView uses, and
     * the listeners set up afterwards use the views that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player2);
        init();
        initView();
        initOnClickLiner();
        setVideoViewOnPreparedListener();

    }

    @Override
    protected void onDestroy() {
        // Pending hide and toggle messages are dropped. cancelCall receives the same activity
        // object that is passed with each OkHttp get in this class.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        OkHttpHelper.cancelCall(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well as on every return to the foreground, so it is the usual
        // place where playback starts.
        playVideo();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here also saves the position, so leaving the screen and coming back continues
        // near the same spot.
        stopVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // After reset the loaded media is gone, so isOne is set to make the next playVideo
            // load the path and seek again instead of only calling start.
            videoView.reset();
            videoView.stopPlayback();
            isOne = true;
        }
    }

    private void init() {
        try {
            // The extra is optional; when it is absent, webDataPageUrl stays null and both server
            // reports are skipped. Any exception while reading the intent is swallowed.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("webDataPageUrl"))) {
                webDataPageUrl = getIntent().getStringExtra("webDataPageUrl");
            }
        } catch (Exception ex) {

        }
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false passes the message on to the Handler's own handleMessage after
                // the switch.
                switch (msg.what) {
                    // 隐藏所有按钮
                    case HIDE_PROGRESS:
                        topBar.setVisibility(View.GONE);
                        seekBarLayout.setVisibility(View.GONE);
                        break;
                    // 点击屏幕显示按钮
                    case SHOW_HIDE_PROGRESS:
                        // Cancels the first timed hide posted by initView so it cannot hide
                        // controls the user just brought up; the later hide comes from the delayed
                        // toggle instead.
                        mHandler.removeMessages(HIDE_PROGRESS);
                        if (seekBarLayout.getVisibility() == View.GONE) {
                            seekBarLayout.setVisibility(View.VISIBLE);
                            topBar.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(SHOW_HIDE_PROGRESS, 3000);
                        } else {

                            topBar.setVisibility(View.GONE);
                            seekBarLayout.setVisibility(View.GONE);
                        }
                        break;

                }

                return false;
            }
        });
        // The film extra is required; without it the activity calls finish.
        film = (Film) getIntent().getSerializableExtra("film");
        if (film == null) {
            finish();
        } else {

            // Fallback strings are used for a missing name or id. The id keys the saved position
            // and is sent in both reports.
            channelName = film.getFilmName() == null ? "影片名称" : film.getFilmName();
            filmId = film.getFilmId() == null ? "filmId" : film.getFilmId();
            if (film.getResourcePaths() != null && film.getResourcePaths().size() != 0) {
                // Only the first resource path is played; with no paths channelNameUrl stays null
                // and playVideo loads nothing.
                channelNameUrl = film.getResourcePaths().get(0);
            }

            if (SingleTVManager.isSingleTvAndActive()) {//单机模式下使用外部存储中的视频
                // In single-TV mode the path is treated as a file name under the
                // TVSingleVersion/video folder of external storage.
                channelNameUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + channelNameUrl;
            }

            // 获取时长
            Long duration = film.getDuration();

            // 时长超过一天
            if (duration >= 24 * 60 * 60) {
                // The duration is in whole seconds and is formatted as HH:MM:SS; 86400 or more is
                // shown as this text instead of a time.
                durationStr = "超过1天";
            } else if (duration < 24 * 60 * 60 && duration >= 3600) {
                // 小时
                long hour = duration / 3600;

                // 剩下的秒数
                long hourD = duration % 3600;

                // Example: 3725 seconds gives hour 1 and hourD 125. Since 125 is 60 or more, it
                // splits into 2 minutes and 5 seconds, giving 01:02:05. With 3605 seconds, hourD
                // is 5 and the else branch gives 01:00:05.
                String hours, hourDs;
                if (hour < 10l) {
                    hours = String.format("0%d", hour);
                } else {
                    hours = String.format("%d", hour);
                }
                // 同上
                if (hourD < 10l) {
                    hourDs = String.format("0%d", hourD);
                } else {
                    hourDs = String.format("%d", hourD);
                }
                // 标识需要继续分析
                if (hourD >= 60) {
                    long minute = hourD / 60, second = hourD % 60;
                    if (second >= 0) {
                        String minutes, seconds;
                        // 分钟
                        if (minute < 10l) {
                            minutes = String.format("0%d", minute);
                        } else {
                            minutes = String.format("%d", minute);
                        }
                        // 秒数
                        if (second < 10l) {
                            seconds = String.format("0%d", second);
                        } else {
                            seconds = String.format("%d", second);
                        }

                        durationStr = hours + ":" + minutes + ":" + seconds;
                    }
                } else {
                    // 直接到秒
                    durationStr = hours + ":00:" + hourDs;
                }
            } else if (duration < 3600 && duration >= 60) {
                // 时长超过1分钟
                long minute = duration / 60, second = duration % 60;

                // Example: 125 seconds gives minute 2 and second 5, formatted as 00:02:05.
                String minutes, seconds;
                // 分钟
                if (minute < 10l) {
                    minutes = String.format("0%d", minute);
                } else {
                    minutes = String.format("%d", minute);
                }
                // 秒数
                if (second < 10l) {
                    seconds = String.format("0%d", second);
                } else {
                    seconds = String.format("%d", second);
                }

                if (second >= 0) {
                    durationStr = "00:" + minutes + ":" + seconds;
                }
            } else if (duration < 60 && duration > 0) {
                // 秒
                String durations;
                // Example: 7 seconds becomes 00:00:07. Zero or negative durations fall through to
                // the text below.
                if (duration < 10) {
                    durations = String.format("0%d", duration);
                } else {
                    durations = String.format("%d", duration);
                }
                durationStr = "00:00:" + durations;
            } else {
                durationStr = "无时间";
            }

            // Makes the first playVideo after creation load the path and seek instead of just
            // resuming; the access time is reported at this point as well.
            isOne = true;
            updateAccessTime();

        }
    }

    private void initView() {

        videoView = (VideoView) findViewById(R.id.live_video_view_main);
        // Registers the activity for the VideoListeners callbacks, which arrive at
        // stopAndPlayClick and isShowControlsContainer; both are empty here.
        videoView.setVideoListeners(this);
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));
        new Titanic().start(mChannelUnavailable);

        shut_down = (TextView) findViewById(R.id.shut_down);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        // 手势调节的布局
        touchFrameLayout = (FrameLayout) findViewById(R.id.fl_layout);


        // All taps and swipes on the player arrive through this layer via onTouch.
        touchFrameLayout.setOnTouchListener(this);
        volumeRLlayout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        brightRLlayout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        progressRLlayout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);

        brightText = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        volumeImage = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        volumeText = (TextView) findViewById(R.id.geture_tv_volume_percentage);

        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        seekBarLayout = (LinearLayout) findViewById(R.id.ll_seekbar_layout);
        stopImage = (ImageView) seekBarLayout.findViewById(R.id.stop_image);
        gestureImageProgress = (ImageView) findViewById(R.id.gesture_iv_progress);


        currentTimeText = (TextView) findViewById(R.id.current_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        getureProgressTimeText = (TextView) findViewById(R.id.geture_tv_progress_time);
        controlsVideoSeek = (SeekBar) findViewById(R.id.controls_video_seek);

        // Volume is read and set on the music stream. maxVolume is the upper bound for swipes and
        // the divisor for the percentage.
        audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // 实例化手势操作
        gestureDetector = new GestureDetector(this, this);

        ViewTreeObserver viewObserver = touchFrameLayout.getViewTreeObserver();
        // The listener removes itself on its first call so the size is captured only once;
        // getWidth and getHeight return 0 before layout.
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                touchFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth = touchFrameLayout.getWidth();
                playerHeight = touchFrameLayout.getHeight();
            }
        });
        pause_image = (ImageView) findViewById(R.id.pause_image);
        videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();

        // The two loading indicators are fetched once from the control layer. The state and error
        // callbacks check each one for null before showing or hiding it.
        if (videoControlsCore != null) {
            if (exoMediaControlsVideoLoadingImage == null) {
                exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
            }
            if (exoMediaControlsVideoLoadingImage1 == null) {
                exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
            }
        }
        tvTitle.setText(channelName);
        // First automatic hide of the title and seek bars, 3 seconds after the screen opens.
        mHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, 3000);

    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // 当前播放位置
        originPosition = SharedPreferencesHelper.getVodCurrentPosition(VideoPlayerActivity2.this, filmId);
        // With this false, the buffer callback counts a play only if the start position was at or
        // below 80 percent of the duration.
        isCompeletePlay = false;
        // isOne is true only after init or onStop, so the first call after either loads the path
        // and seeks to the saved position. Later calls only resume the already loaded video. It is
        // static, so its value is shared by all instances of this activity.
        if (isOne) {
            if (channelNameUrl != null) {
                videoView.setVideoPath(channelNameUrl);
                try {
                    ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Vod", channelNameUrl);
                } catch (Exception ex) {}
            }


            if (filmId != null) {
                // Seeks to the saved position in milliseconds right after loading, so a reopened
                // film continues where stopVideo left it, or from 0 after a finished play.
                videoControlsCore.performSeek(originPosition);
            }

        } else {
            // Resume path: the media is already loaded, so hiding the pause overlay and calling
            // start is enough.
            if (pause_image.getVisibility() != View.GONE) {
                pause_image.setVisibility(View.GONE);
            }
            videoView.start();
        }
        isOne = false;

    }

    /**
     * 暂停播放
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.pause();
            // The position is saved under filmId, and playVideo reads it back on the next resume.
            SharedPreferencesHelper.saveVodCurrentPosition(VideoPlayerActivity2.this, filmId, currentPosition);

        }
    }

    /**
     * 初始化控件添加事件
     */
    private void initOnClickLiner() {

        shut_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        stopImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removing the pending toggle keeps the controls from hiding themselves while
                // playback is paused.
                if (videoView != null && videoView.isPlaying()) {
                    stopImage.setImageResource(R.drawable.play);
                    videoView.pause();
                    mHandler.removeMessages(SHOW_HIDE_PROGRESS);

                } else if (videoView != null && !videoView.isPlaying()) {

                    stopImage.setImageResource(R.drawable.stop);
                    // Resuming mirrors playVideo: reload and seek after onStop, otherwise just
                    // start. This button also reports the access time again on a plain resume.
                    long originPosition = SharedPreferencesHelper.getVodCurrentPosition(VideoPlayerActivity2.this, filmId);
                    VideoPlayerActivity2.this.originPosition = originPosition;
                    isCompeletePlay = false;
                    if (videoView.getVisibility() == View.GONE) {
                        videoView.setVisibility(View.VISIBLE);
                    }

                    if (isOne) {
                        if (channelNameUrl != null) {
                            videoView.setVideoPath(channelNameUrl);
                            try {
                                ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Vod", channelNameUrl);
                            } catch (Exception ex) {}


                        }
                        if (filmId != null) {
                            videoControlsCore.performSeek(originPosition);
                        }

                    } else {
                        if (pause_image.getVisibility() != View.GONE) {
                            pause_image.setVisibility(View.GONE);
                        }
                        videoView.start();
                        updateAccessTime();

                    }
                    isOne = false;

                }
            }
        });
        controlsVideoSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because the progress callback sets the bar's maximum
                // to the duration; for example, releasing the thumb at the middle of a 600000 ms
                // film gives 300000.
                originPosition = seekBar.getProgress();
                isCompeletePlay = false;


                // The path is reloaded and then seeked instead of seeking in place. originPosition
                // takes the new value, so the 80 percent check uses the chosen start.
                if (channelNameUrl != null) {
                    videoView.setVideoPath(channelNameUrl);

                    try {
                        ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Vod", channelNameUrl);
                    } catch (Exception ex) {}

                }
                if (filmId != null) {
                    videoControlsCore.performSeek(originPosition);
                }

                // Shows the stop icon, the one used while playing, because onPrepared starts the
                // reloaded media.
                stopImage.setImageResource(R.drawable.stop);
                isOne = false;

                // Lets the progress callback update the bar and the time text again.
                isDragging = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses for the drag, and the pending toggle is removed so the controls
                // stay visible.
                stopImage.setImageResource(R.drawable.play);
                videoView.pause();
                mHandler.removeMessages(SHOW_HIDE_PROGRESS);
                isDragging = true;

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }


    /**
     * 更新播放时间
     */
    private void updateAccessTime() {
        // Skipped when there is no web page address or no video id for the current path. mDeviceId
        // comes from the base activity, and all values go into the query string unchanged.
        if (!TextUtils.isEmpty(webDataPageUrl) && film != null && film.getVideoId(channelNameUrl) != null) {
            String url = webDataPageUrl + "?responderId=WardMediaVod&action=SubmitAccessTime&FilmId=" + film.getFilmId() + "&VideoId=" + film
                    .getVideoId(channelNameUrl) + "&DeviceId=" + mDeviceId;
            // Failures and HTTP errors are only logged, and a successful body is ignored, so a
            // report never changes playback.
            OkHttpHelper.getInstance().get(url, this, new SimpleCallBack<ResultModel>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, ResultModel resultModel, String backString) {
                }

                @Override
                public void onError(Response response, int httpCode, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            });
        }

    }


    /**
     * VideoView中一系列回调函数
     */
    private void setVideoViewOnPreparedListener() {

        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                // Only the buffering and ready states are handled; any other state leaves the
                // views as they are.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        if (pause_image.getVisibility() != View.GONE) {
                            pause_image.setVisibility(View.GONE);
                        }
                        // start is called while buffering so playback continues by itself once
                        // enough data has arrived. The loading indicators appear and the
                        // unavailable text is hidden.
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
                    case Player.STATE_READY:
                        // setImageResource(0) clears the loading image's drawable before the image
                        // is hidden.
                        if (exoMediaControlsVideoLoadingImage != null) {
                            exoMediaControlsVideoLoadingImage.setImageResource(0);
                        }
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
                }
            }
        });

        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                // Acts only while the video is visible, so an error after the end handlers hid the
                // view does not restart playback. restart retries the media, and the unavailable
                // text stays until the next buffering or ready state hides it.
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

                }
            }
        });
        videoView.setAnalyticsListener(videoViewAnalyticsListener);

        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared() {
                // Playback starts as soon as the media is prepared, whether it was loaded by
                // playVideo, the play button or a seek.
                if (videoView != null) {
                    if (pause_image.getVisibility() != View.GONE) {
                        pause_image.setVisibility(View.GONE);
                    }
                    videoView.start();
                }
            }
        });


        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion() {

                Toast.makeText(VideoPlayerActivity2.this, getResources().getString(R.string.play_finish), Toast.LENGTH_SHORT).show();
                // Saving 0 makes the next opening of this film start from the beginning.
                currentPosition = 0;

                if (mChannelUnavailable.getVisibility() != View.GONE) {
                    mChannelUnavailable.setVisibility(View.GONE);
                }

                // The visibility check lets this block run only once. Hiding the view also stops
                // onTouch and the error callback from acting on it.
                if (videoView.getVisibility() != View.GONE) {

                    videoView.setVisibility(View.GONE);

                    SharedPreferencesHelper.saveVodCurrentPosition(VideoPlayerActivity2.this, filmId, currentPosition);
                    videoView.pause();

                    finish();
                }
            }
        });

        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {

            @Override
            public void onBufferingUpdate(int percent) {
                if (videoView != null) {
                    // Position is sampled on buffer updates, so currentPosition is only as fresh
                    // as the last update. Example for a 100000 ms film started at 30000 ms: the
                    // start ratio 0.3 is at or below 0.8, so the count is sent once the position
                    // passes 80000. Started at 85000, the ratio 0.85 fails the check and no count
                    // is sent.
                    currentPosition = videoView.getCurrentPosition();
                    // 播放超过80%时更新播放次数
                    if (!isSetCount && isCompeletePlay && (float) currentPosition / videoView.getDuration() > 0.8) {
                        updatePlayCount();
                        isSetCount = true;
                    } else if (!isSetCount && !isCompeletePlay && (float) originPosition / videoView
                            .getDuration() <= 0.8 && (float) currentPosition / videoView.getDuration() > 0.8) {
                        updatePlayCount();
                        isSetCount = true;
                    }
                }
            }
        });
        // 得到当前进度
        if (videoControlsCore != null) {
            videoControlsCore.setUpDateProgress(new VideoControlsProgressDefault.UpDateProgress() {

                @Override
                public void updateProgress(long exoMediaControlsCurrentPositionPosition, int temp) {
                    // A zero position or a zero second argument is ignored, so those calls touch
                    // neither the bar nor the stall timer.
                    if (exoMediaControlsCurrentPositionPosition != 0 && temp != 0) {
                        if (outPosition != exoMediaControlsCurrentPositionPosition) {
                            outPosition = exoMediaControlsCurrentPositionPosition;
                            if (!isDragging) {
                                // The bar's maximum is set to the duration in milliseconds on
                                // every change, so the bar's progress and the seek positions share
                                // that unit.
                                long duration = videoView.getDuration();
                                endTimeText.setText(TimeFormatUtil.formatMs(duration));
                                controlsVideoSeek.setMax((int) (duration));
                                controlsVideoSeek.setProgress((int) (exoMediaControlsCurrentPositionPosition));
                                currentTimeText.setText(TimeFormatUtil.formatMs(exoMediaControlsCurrentPositionPosition));
                            }
                            // Any change in position restarts the stall timer.
                            startTime = SystemClock.elapsedRealtime();
                        } else {
                            // 进度超过10秒未变化时视为播放结束
                            if (videoView.isPlaying() && (SystemClock.elapsedRealtime() - startTime) > 10000) {
                                // Same handling as onCompletion, for a position that has not
                                // changed for more than 10 seconds while the player reports
                                // playing; the time texts are reset as well.
                                Toast.makeText(VideoPlayerActivity2.this, getResources().getString(R.string.play_finish), Toast
                                        .LENGTH_SHORT).show();
                                currentPosition = 0;

                                if (mChannelUnavailable.getVisibility() != View.GONE) {
                                    mChannelUnavailable.setVisibility(View.GONE);
                                }

                                if (videoView.getVisibility() != View.GONE) {

                                    videoView.setVisibility(View.GONE);

                                    SharedPreferencesHelper.saveVodCurrentPosition(VideoPlayerActivity2.this, filmId, currentPosition);
                                    videoView.pause();
                                    endTimeText.setText("00:00");
                                    currentTimeText.setText("00:00");
                                    finish();
                                }
                            } else if (!videoView.isPlaying()) {
                                // While paused, the timer keeps being reset, so paused time never
                                // counts toward the 10 second stall.
                                startTime = SystemClock.elapsedRealtime();
                            }

                        }
                    }
                }
            });
        }

    }

    /**
     * 更新播放次数
     */
    private void updatePlayCount() {
        // Same conditions and callback handling as updateAccessTime, with the action
        // SubmitPlayCount. It is called from the buffer callback, which sends it at most once.
        if (!TextUtils.isEmpty(webDataPageUrl) && film != null && film.getVideoId(channelNameUrl) != null) {
            String url = webDataPageUrl + "?responderId=WardMediaVod&action=SubmitPlayCount&FilmId=" + film.getFilmId() + "&VideoId=" + film
                    .getVideoId(channelNameUrl) + "&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(url, this, new SimpleCallBack<ResultModel>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, ResultModel resultModel, String backString) {
                }

                @Override
                public void onError(Response response, int httpCode, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            });
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Each touch starts with firstScroll true, so the first scroll event of the gesture picks
        // the mode. Returning true claims the down event; otherwise onTouch would return false and
        // the layer would not receive the rest of the gesture.
        firstScroll = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Removing first keeps only one toggle queued. The message shows hidden controls with a 3
        // second hide, or hides visible ones at once.
        mHandler.removeMessages(SHOW_HIDE_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_HIDE_PROGRESS);

        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // mOldX and mOldY are the down point relative to the layer, while y is the current raw
        // screen position.
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        // The first event only picks the mode; later events act on GESTURE_FLAG. With playerWidth
        // 1000, a mostly vertical swipe starting at x 700 controls volume, one at x 300 controls
        // brightness, and one at x 500 sets neither.
        if (firstScroll) {// 横向的距离变化大则调整进度，纵向的变化大则调整音量或亮度
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
                GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
            } else if (mOldX > playerWidth * 3.0 / 5) {// 音量
                volumeRLlayout.setVisibility(View.VISIBLE);
                brightRLlayout.setVisibility(View.GONE);
                progressRLlayout.setVisibility(View.GONE);
                GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
            } else if (mOldX < playerWidth * 2.0 / 5) {// 亮度

                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.VISIBLE);
                progressRLlayout.setVisibility(View.GONE);
                GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
            }
        } else {
            if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {

                // 音量
                currentVolume = audiomanager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                // The volume is read again on each event so changes from elsewhere are picked up.
                // It moves by at most one step per event and stays between 0 and maxVolume.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
                    if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调大,注意横屏时的坐标体系,尽管左上角是原点，但横向向上滑动时distanceY为正
                        if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                            currentVolume++;
                        }
                        // The normal icon is restored on any raise, replacing the mute icon set
                        // below.
                        volumeImage
                                .setImageResource(R.drawable.souhu_player_volume);

                    } else if (distanceY <= -DensityUtil.dip2px(this,
                            STEP_VOLUME)) {// 音量调小
                        if (currentVolume > 0) {
                            currentVolume--;
                            if (currentVolume == 0) {// 静音，设定静音独有的图片
                                volumeImage
                                        .setImageResource(R.drawable.souhu_player_silence);
                            }
                        }
                    }
                    // Integer percentage; for example, volume 7 of 15 shows 46%. Flags of 0
                    // request no system UI or sound for the change.
                    int percentage = (currentVolume * 100) / maxVolume;
                    volumeText.setText(percentage + "%");
                    audiomanager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, currentVolume, 0);
                }

            } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {// 亮度
                // Read once per activity. A negative window value means no override, so the base
                // becomes 0.5. The base is not updated afterwards, so every brightness swipe is
                // measured from it.
                if (mBrightness < 0) {
                    mBrightness = getWindow().getAttributes().screenBrightness;
                    if (mBrightness <= 0.00f) {
                        mBrightness = 0.50f;
                    }
                    if (mBrightness < 0.01f) {
                        mBrightness = 0.01f;
                    }
                }
                // Moving up raises brightness by the dragged distance divided by the player
                // height; for example, base 0.5, height 1000 and a 300 pixel upward drag give 0.8.
                // The result is clamped to 0.01 to 1.0.
                WindowManager.LayoutParams lpa = getWindow().getAttributes();
                lpa.screenBrightness = mBrightness + (mOldY - y)
                        / (float) playerHeight;
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
                // Sets the brightness of this window only, not the system setting.
                getWindow().setAttributes(lpa);
                brightText.setText((int) (lpa.screenBrightness * 100) + "%");


            }
        }
        // Cleared after every event so that only the first event of a touch chooses the mode.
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are not handled while the video is hidden after playback has ended.
        if (videoView.getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或进度的标志
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
                progressRLlayout.setVisibility(View.GONE);

            }
            // Every event, including ACTION_UP, goes to the detector, whose return value decides
            // whether this layer keeps receiving the gesture.
            return gestureDetector.onTouchEvent(event);
        } else {
            return false;
        }

    }

    /**
     * Left empty because these VideoListeners callbacks need no action in this activity.
     */
    @Override
    public void stopAndPlayClick() {

    }

    @Override
    public void isShowControlsContainer(boolean isShowControlsContainer) {

    }


    /**
     * Back closes the player directly, and onPause then saves the current position.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:    //点播退出
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
