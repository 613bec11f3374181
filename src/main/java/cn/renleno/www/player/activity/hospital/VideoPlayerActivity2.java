/*
 * Plays one film, passed in the intent as the Serializable "film" extra, full screen with resume,
 * gesture controls and server reports. init works out the play path, a formatted duration and the
 * film id. The lifecycle then drives playback: onResume calls playVideo, which loads the path and
 * seeks to the position saved in TvPlayerPreferences under filmId whenever the static isOne flag
 * is set, and otherwise only calls start. onPause pauses and saves currentPosition under the same
 * key. VideoView listeners keep the seek bar and loading indicators in step with the player,
 * sample the position, report a play count once past 80%, and close the activity when playback
 * ends or stalls. Touches on the frame layout go through a GestureDetector: taps toggle the top
 * and seek bars through mHandler messages, and vertical drags change volume on the right side or
 * window brightness on the left.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.graphics.Typeface;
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
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.VideoViewAnalyticsListener;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;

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
 * Acts as its own gesture, touch and VideoView listener; onTouch forwards touch events on the
 * frame layout to gestureDetector, which calls back into onDown, onSingleTapUp and onScroll in
 * this class.
 */
public class VideoPlayerActivity2 extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnTouchListener, VideoView.VideoListeners {
    private TextView shut_down, current_time, end_time, volumeText,
            brightText, getureProgressTimeText, tvTitle;
    private TitanicTextView mChannelUnavailable;
    private VideoView videoView;
    private SeekBar controlsVideoSeek;
    private LinearLayout seekBarLayout;
    private GestureDetector gestureDetector;
    private ImageView volumeImage, gestureImageProgress, pause_image, stopImage;
    private RelativeLayout brightRLlayout, volumeRLlayout, topBar, progressRLlayout;
    private AudioManager audiomanager;
    private int maxVolume, currentVolume;
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    /**
     * Message codes for mHandler. HIDE_PROGRESS hides the top bar and the seek bar outright.
     * SHOW_HIDE_PROGRESS flips their visibility, and when it shows them it queues itself again so
     * that they hide after three seconds.
     */
    protected static final int HIDE_PROGRESS = 22;
    protected static final int SHOW_HIDE_PROGRESS = 23;
    private String channelName, channelNameUrl, filmId, webDataPageUrl, durationStr;
    private Handler mHandler;
    /**
     * Position in player milliseconds that the current run started from, either the saved position
     * or the seek-bar drop point. The play-count rule only counts a run that started at or before
     * 80% of the duration.
     */
    private long originPosition = 0l;
    //记录这个影片是否被计入播放次数
    private boolean isSetCount = false;

    /**
     * Latest position sampled in onBufferingUpdate. stopVideo writes it to TvPlayerPreferences,
     * and both end-of-playback paths set it to zero so the saved resume point becomes 0.
     */
    private long currentPosition = 0l;
    private Film film = null;

    /**
     * True while the user holds the seek bar thumb, so updateProgress stops overwriting the thumb
     * and the time labels during a drag.
     */
    private boolean isDragging = false;

    private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
    private int GESTURE_FLAG = 0;// 1,调节进度，2，调节音量,3.调节亮度
    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    /**
     * A negative value means the window brightness has not been read yet. The first brightness
     * gesture fills it once, and every later brightness event offsets from that stored baseline.
     */
    private float mBrightness = -1f; // 亮度
    //视频宽度
    private int playerWidth;
    //视频高度
    private int playerHeight;
    private ImageView exoMediaControlsVideoLoadingImage;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;
    private FrameLayout touchFrameLayout;
    private VideoControlsProgressDefault videoControlsCore;
    /**
     * Last progress position seen by updateProgress; receiving the same value again is how a stall
     * is detected.
     */
    private long outPosition = 0l;
    /**
     * Elapsed-realtime time of the last progress change, or of the last tick while not playing,
     * checked against a 10 second limit to end stuck playback.
     */
    private long startTime = SystemClock.elapsedRealtime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player2);
        init();
        /**
         * 初始化控件
         */
        initView();
        /**
         * 初始化点击事件
         */
        initOnClickLiner();
        /**
         * 设置视频播放器准备监听
         */
        setVideoViewOnPreparedListener();
    }

    @Override
    protected void onDestroy() {
        // Drops pending HIDE_PROGRESS and SHOW_HIDE_PROGRESS messages so that a delayed toggle
        // cannot touch the views once the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        /**
         * 当前Activity 销毁 取消网络请求
         */
        OkHttpHelper.cancelCall(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. isOne decides whether this
        // reloads the source or just restarts playback.
        playVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here also stores the resume point, so the film's position is kept whichever way
        // the user leaves the screen.
        stopVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tears down the player and sets isOne, so the next onResume reloads the path and seeks to
        // the saved position instead of only calling start.
        if (videoView != null) {
            videoView.reset();
            videoView.stopPlayback();
            isOne = true;
        }
    }

    private void init() {

        // A missing or empty extra leaves webDataPageUrl null, which turns off both server reports
        // in updateAccessTime and updatePlayCount. Any exception while reading the extra is
        // ignored and has the same result.
        try {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("webDataPageUrl"))) {
                webDataPageUrl = getIntent().getStringExtra("webDataPageUrl");
            }
        } catch (Exception e) {
        }
        // Handler built in onCreate on the main thread's looper; it does all the timed showing and
        // hiding of the top bar and the seek bar.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_PROGRESS:
                        topBar.setVisibility(View.GONE);
                        seekBarLayout.setVisibility(View.GONE);
                        break;
                    case SHOW_HIDE_PROGRESS:
                        //防止HIDE_PROGRESS和SHOW_HIDE_PROGRESS一块出现，顾需要将一个取消掉
                        mHandler.removeMessages(HIDE_PROGRESS);
                        // Example: a tap while the bars are hidden shows them and queues another
                        // SHOW_HIDE_PROGRESS for 3000 ms. When that message arrives the bars are
                        // visible, so it takes the else branch and hides them.
                        if (seekBarLayout.getVisibility() == View.GONE) {
                            seekBarLayout.setVisibility(View.VISIBLE);
                            topBar.setVisibility(View.VISIBLE);
                            // 3秒后隐藏progress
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

        // Without a film there is nothing to play, so the activity finishes and the rest of init
        // is skipped.
        film = (Film) getIntent().getSerializableExtra("film");
        if (film == null) {
            finish();
            return;
        }
        if (film.getFilmName() == null) {
            channelName = "影片名称";
        }else{
            channelName = film.getFilmName();
        }
        // A missing name or id falls back to fixed strings, so filmId is not null afterwards. All
        // films without an id therefore share one saved-position key.
        if (film.getFilmId() == null) {
            filmId = "filmId";
        }else {
            filmId = film.getFilmId();
        }
        // Only the first resource path is played. With no paths, channelNameUrl stays null outside
        // single-TV mode, and the load steps skip setVideoPath.
        if (film.getResourcePaths() != null && film.getResourcePaths().size() != 0) {
            channelNameUrl = film.getResourcePaths().get(0);
        }
        // In single-TV mode the path is treated as a file name under TVSingleVersion/video on
        // external storage.
        if (SingleTVManager.isSingleTvAndActive()) {
            channelNameUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + channelNameUrl;
        }

        // Formats the duration, taken as seconds, into HH:MM:SS, with fixed text for a day or more
        // and for zero or less. For example, 90000 gives the over-one-day text.
        Long duration = film.getDuration();
        if (duration >= 86400) {
            durationStr = "超过1天";
        } else if (duration < 86400 && duration >= 3600) {
            long hour = duration / 3600;
            long hourD = duration % 3600;
            String hours, hourDs, minutes, seconds;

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
            // Example: 3725 s gives hour 1 and remainder 125, so hours is "01", minute is 2 and
            // second is 5, giving "01:02:05".
            if (hourD >= 60) {
                long minute, second;
                minute = hourD / 60;
                second = hourD % 60;
                if (second >= 0) {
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
                // A remainder under a minute uses the padded hourDs, so 3605 s gives "01:00:05".
                durationStr = hours + ":" + "00" + ":" + hourDs;
            }
        } else if (duration < 3600 && duration >= 60) {
            long minute, second;
            String minutes, seconds;
            // Example: 125 s gives minute 2 and second 5, so "00:02:05".
            minute = duration / 60;
            second = duration % 60;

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
                durationStr = "00" + ":" + minutes + ":" + seconds;
            }
        } else if (duration < 60 && duration > 0) {
            String duration1;
            // Example: 45 s gives "00:00:45" and 7 s gives "00:00:07".
            if (duration < 10) {
                duration1 = String.format("0%d", duration);
            } else {
                duration1 = String.format("%d", duration);
            }
            durationStr = "00" + ":" + "00" + ":" + duration1;
        } else {
            // Reached for zero and for negative durations.
            durationStr = "无时间";
        }
        // Marks the next playVideo as a fresh load, because this instance has not set a source
        // yet.
        isOne = true;

        // Reports the access as soon as the film is known, before any view exists; it needs only
        // film, channelNameUrl and webDataPageUrl.
        updateAccessTime();
    }

    private void initView() {
        // Registers this activity for the VideoView.VideoListeners callbacks implemented at the
        // end of the class.
        videoView = (VideoView) findViewById(R.id.live_video_view_main);
        videoView.setVideoListeners(this);
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
        Typeface typeface = Typefaces.get(this, "ygyxsziti2.ttf");
        mChannelUnavailable.setTypeface(typeface);
        // Starts the Titanic animation on the unavailable-channel label. onPlayerError makes that
        // label visible, and the buffering, ready and completion paths hide it.
        Titanic titanic = new Titanic();
        titanic.start(mChannelUnavailable);
        shut_down = (TextView) findViewById(R.id.shut_down);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        touchFrameLayout = (FrameLayout) findViewById(R.id.fl_layout);
        // Touches on this frame layout feed the gesture handling; see onTouch.
        touchFrameLayout.setOnTouchListener(this);
        volumeRLlayout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        brightRLlayout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        // 显示进度的layout
        progressRLlayout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        // 亮度
        brightText = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        // 音量
        volumeImage = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        volumeText = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);

        seekBarLayout = (LinearLayout) findViewById(R.id.ll_seekbar_layout);
        stopImage = (ImageView) seekBarLayout.findViewById(R.id.stop_image);

        gestureImageProgress = (ImageView) findViewById(R.id.gesture_iv_progress);
        current_time = (TextView) findViewById(R.id.current_time);
        end_time = (TextView) findViewById(R.id.end_time);
        getureProgressTimeText = (TextView) findViewById(R.id.geture_tv_progress_time);
        controlsVideoSeek = (SeekBar) findViewById(R.id.controls_video_seek);
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume bounds for STREAM_MUSIC. maxVolume is the ceiling for volume-up steps and the
        // divisor of the percentage shown in onScroll.
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, this);
        //添加layout大小发生改变监听器
        ViewTreeObserver viewObserver = touchFrameLayout.getViewTreeObserver();
        // Reads the frame size once after the first layout pass, then removes itself. playerWidth
        // splits the screen into the volume and brightness zones, and playerHeight scales
        // brightness drags; both are 0 until this runs.
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                touchFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth = touchFrameLayout.getWidth();
                playerHeight = touchFrameLayout.getHeight();
            }
        });
        /**
         * 初始化暂停imageview
         */
        pause_image = (ImageView) findViewById(R.id.pause_image);
        videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        // The loading indicators come from the VideoView's control core. They stay null when there
        // is no core, and every later use of them checks for null.
        videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();
        if (videoControlsCore != null) {
            if (exoMediaControlsVideoLoadingImage == null) {
                exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
            }
            if (exoMediaControlsVideoLoadingImage1 == null) {
                exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
            }
        }
        tvTitle.setText(channelName);
        // The bars start visible and hide after three seconds unless a tap intervenes.
        mHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, 3000);
    }

    private static boolean isOne = false;
    /**
     * Starts true and is set false by each play, resume and seek. The first branch of the
     * play-count rule needs it to be true.
     */
    private boolean isCompeletePlay = true;

    private void playVideo() {
        // The saved position serves both as the seek target and as originPosition for the 80%
        // play-count rule.
        long vodCurrentPosition = TvPlayerPreferences.getVodCurrentPosition(VideoPlayerActivity2.this, filmId);
        originPosition = vodCurrentPosition;
        isCompeletePlay = false;
        // isOne is static, so it is shared by every instance of this activity. init and onStop set
        // it, and only the first playVideo after either loads the source and seeks to the saved
        // position. Later resumes just call start().
        if (isOne) {
            if (channelNameUrl != null) {
                videoView.setVideoPath(channelNameUrl);
                try {
                    LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                    logManager.log("Vod", channelNameUrl);
                } catch (Exception e) {

                }
            }
            if (filmId != null) {
                // Seeks through the control core to the saved position right after the new source
                // is set.
                videoControlsCore.performSeek(vodCurrentPosition);
            }
        } else {
            // Plain resume: the source is still loaded, so only the pause overlay is hidden and
            // playback continues from the current point.
            if (pause_image.getVisibility() != View.GONE) {
                pause_image.setVisibility(View.GONE);
            }
            videoView.start();
        }
        isOne = false;
    }

    /**
     * Saves currentPosition under filmId; this is the last value sampled by onBufferingUpdate, not
     * a fresh read from the player.
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.pause();
            TvPlayerPreferences.saveVodCurrentPosition(VideoPlayerActivity2.this, filmId, currentPosition);
        }
    }

    /**
     * 各点击事件
     */
    private void initOnClickLiner() {
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles between play and pause. The icon shows the action the next tap will take: play
        // while paused, stop while playing.
        stopImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (videoView != null && videoView.isPlaying()) {
                    stopImage.setImageResource(R.drawable.play);
                    videoView.pause();
                    // Cancelling the pending SHOW_HIDE_PROGRESS keeps the bars on screen while
                    // playback is paused.
                    mHandler.removeMessages(SHOW_HIDE_PROGRESS);
                } else if (videoView != null && !videoView.isPlaying()) {
                    stopImage.setImageResource(R.drawable.stop);
                    // The resume path repeats playVideo, but it also unhides the VideoView and, on
                    // a plain resume, reports the access time again.
                    long vodCurrentPosition = TvPlayerPreferences.getVodCurrentPosition(VideoPlayerActivity2.this, filmId);
                    originPosition = vodCurrentPosition;
                    isCompeletePlay = false;
                    if (videoView.getVisibility() == View.GONE) {
                        videoView.setVisibility(View.VISIBLE);
                    }
                    if (isOne) {
                        if (channelNameUrl != null) {
                            videoView.setVideoPath(channelNameUrl);
                            try {
                                LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                                logManager.log("Vod", channelNameUrl);
                            } catch (Exception e) {

                            }
                        }
                        if (filmId != null) {
                            videoControlsCore.performSeek(vodCurrentPosition);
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
        // Dragging pauses playback and freezes the bar updates. Releasing reloads the source and
        // seeks to the dropped position.
        controlsVideoSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is in player milliseconds, because updateProgress sets the bar's
                // max to the duration. For example, dropping at 600000 of 1200000 resumes at ten
                // minutes and makes originPosition 50%, which still allows a play count.
                originPosition = seekBar.getProgress();
                isCompeletePlay = false;
                if (channelNameUrl != null) {
                    // Each release with a known path sets the source again, so a seek reloads the
                    // stream and logs it as a new Vod access.
                    videoView.setVideoPath(channelNameUrl);
                    try {
                        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                        logManager.log("Vod", channelNameUrl);
                    } catch (Exception e) {

                    }
                }
                if (filmId != null) {
                    videoControlsCore.performSeek(originPosition);
                }
                stopImage.setImageResource(R.drawable.stop);
                // Clearing isOne keeps a following onResume from reloading the source again.
                isOne = false;
                isDragging = false;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                stopImage.setImageResource(R.drawable.play);
                videoView.pause();
                mHandler.removeMessages(SHOW_HIDE_PROGRESS);
                isDragging = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * 上报访问时间
     */
    private void updateAccessTime() {

        // Sends nothing unless a report URL was passed, a film is loaded and the film yields a
        // video id for the played path.
        if (!TextUtils.isEmpty(webDataPageUrl) && film != null && film.getVideoId(channelNameUrl) != null) {
            String requestUrl = webDataPageUrl + "?responderId=WardMediaVod&action=SubmitAccessTime&FilmId=" + film.getFilmId() + "&VideoId=" + film.getVideoId(channelNameUrl) + "&DeviceId=" + mDeviceId;

            // Makes a GET to the report endpoint with the film id, video id and mDeviceId as query
            // parameters. This activity is passed with the request, the same object given to
            // OkHttpHelper.cancelCall in onDestroy. Only failures and errors are acted on, by
            // logging them.
            OkHttpHelper.getInstance()
                    .get(requestUrl, VideoPlayerActivity2.this, new SimpleCallBack<ResultModel>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        @Override
                        public void onSuccess(Request request, Response response, ResultModel resultModel, String result, String flag) {
                        }

                        @SuppressWarnings(value = {"all"})
                        @Override
                        public void onError(Response response, int code, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    });
        }
    }

    /**
     * 设置视频播放器准备监听
     */
    private void setVideoViewOnPreparedListener() {
        // ExoPlayer state changes drive the overlays: buffering shows both loading indicators,
        // ready hides them, and an error shows the unavailable label.
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_BUFFERING:
                        if (pause_image.getVisibility() != View.GONE) {
                            pause_image.setVisibility(View.GONE);
                        }
                        // Each buffering transition hides the pause overlay and calls start(), so
                        // playback carries on after buffering without user action.
                        videoView.start();
                        if (exoMediaControlsVideoLoadingImage != null) {
                            if (exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
                                exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                            }
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null) {
                            if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.VISIBLE) {
                                exoMediaControlsVideoLoadingImage1.setVisibility(View.VISIBLE);
                            }
                        }
                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                        break;
                    case Player.STATE_READY:
                        if (exoMediaControlsVideoLoadingImage != null) {
                            // Clearing the image resource before hiding removes the loading
                            // drawable from the ImageView.
                            exoMediaControlsVideoLoadingImage.setImageResource(0);
                            if (exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                                exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                            }
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null) {
                            if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
                                exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                            }
                        }
                        if (mChannelUnavailable.getVisibility() != View.GONE) {
                            mChannelUnavailable.setVisibility(View.GONE);
                        }
                        break;
                    case Player.STATE_ENDED:
                        break;
                }
            }
        });

        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                // Errors are acted on only while the VideoView is visible, so an error that
                // arrives after completion has hidden it changes nothing.
                if (videoView.getVisibility() == View.VISIBLE) {
                    if (pause_image.getVisibility() != View.GONE) {
                        pause_image.setVisibility(View.GONE);
                    }
                    // restart() retries the current source. The unavailable label stays up until a
                    // later buffering or ready state hides it.
                    videoView.restart();
                    if (exoMediaControlsVideoLoadingImage != null) {
                        if (exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                        }
                    }
                    if (exoMediaControlsVideoLoadingImage1 != null) {
                        if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                        }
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
                // Starts playback once the source is prepared. This covers the first load, the
                // reload after onStop and each seek-bar release.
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
                // Saving position 0 makes the next opening of this film start from the beginning.
                currentPosition = 0;
                if (mChannelUnavailable.getVisibility() != View.GONE) {
                    mChannelUnavailable.setVisibility(View.GONE);
                }
                // The visibility check lets this run only once. The stall path in updateProgress
                // has the same guard, so whichever path hides the view first is the one that
                // finishes the activity.
                if (videoView.getVisibility() != View.GONE) {
                    videoView.setVisibility(View.GONE);
                    TvPlayerPreferences.saveVodCurrentPosition(VideoPlayerActivity2.this, filmId, currentPosition);
                    videoView.pause();
                    finish();
                }
            }
        });

        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                if (videoView != null) {
                    currentPosition = videoView.getCurrentPosition();
                    // Counts a play once per activity instance when the position passes 80% of the
                    // duration. Example with duration 1000000: starting from 300000 (30%), the
                    // count fires on the first sample above 800000. Resuming from 900000 (90%)
                    // does not count unless a later seek sets originPosition to 80% or less.
                    if (!isSetCount && isCompeletePlay && ((float) currentPosition / (float) videoView.getDuration()) > 0.8) {
                        updatePlayCount();
                        //这个影片被计入次数
                        isSetCount = true;
                    } else if (!isSetCount && !isCompeletePlay && (((float) originPosition / (float) videoView.getDuration())) <= 0.8
                            && ((float) currentPosition / (float) videoView.getDuration()) > 0.8) {
                        updatePlayCount();
                        //这个影片被计入次数
                        isSetCount = true;
                    }
                }
            }
        });

        if (videoControlsCore != null) {
            videoControlsCore.setUpDateProgress(new VideoControlsProgressDefault.UpDateProgress() {
                @Override
                public void updateProgress(long position, int max) {
                    // Ignores ticks where the position or the max is 0, such as before the
                    // duration is known.
                    if (position!=0&&max!=0) {
                        // A changed position refreshes the labels and the seek bar and restarts
                        // the stall timer.
                        if (outPosition!=position){
                            outPosition=position;
                            if (!isDragging) {
                                long duration = videoView.getDuration();
                                end_time.setText(TimeFormatUtil.formatMs(duration));
                                controlsVideoSeek.setMax((int) duration);
                                controlsVideoSeek.setProgress((int) position);
                                current_time.setText(TimeFormatUtil.formatMs(position));
                            }
                            startTime=SystemClock.elapsedRealtime();
                        }else {
                            // 播放中进度超过10秒未变化，视为播放结束
                            if (videoView.isPlaying()&&(SystemClock.elapsedRealtime()-startTime)>10000) {
                                // Example: the position stays at the same value while isPlaying()
                                // stays true, for more than 10000 ms after the last change. This
                                // is handled like onCompletion, and the time labels are also reset
                                // to "00:00".
                                Toast.makeText(VideoPlayerActivity2.this, getResources().getString(R.string.play_finish), Toast.LENGTH_SHORT).show();

                                currentPosition = 0;

                                if (mChannelUnavailable.getVisibility() != View.GONE) {
                                    mChannelUnavailable.setVisibility(View.GONE);
                                }
                                if (videoView.getVisibility() != View.GONE) {
                                    videoView.setVisibility(View.GONE);
                                    TvPlayerPreferences.saveVodCurrentPosition(VideoPlayerActivity2.this, filmId, currentPosition);
                                    videoView.pause();
                                    end_time.setText("00:00");
                                    current_time.setText("00:00");
                                    finish();
                                }
                            } else if (!videoView.isPlaying()) {
                                // While playback is paused the timer keeps resetting, so paused
                                // time does not count toward the 10 second stall.
                                startTime=SystemClock.elapsedRealtime();
                            }
                        }
                    }
                }
            });
        }
    }

    private void updatePlayCount() {

        // Same conditions and request shape as updateAccessTime, with action SubmitPlayCount. It
        // runs at most once per instance, because the buffer listener sets isSetCount right after
        // calling it.
        if (!TextUtils.isEmpty(webDataPageUrl) && film != null && film.getVideoId(channelNameUrl) != null) {
            String requestUrl = webDataPageUrl + "?responderId=WardMediaVod&action=SubmitPlayCount&FilmId=" + film.getFilmId() + "&VideoId=" + film.getVideoId(channelNameUrl) + "&DeviceId=" + mDeviceId;

            OkHttpHelper.getInstance()
                    .get(requestUrl, VideoPlayerActivity2.this, new SimpleCallBack<ResultModel>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        @Override
                        public void onSuccess(Request request, Response response, ResultModel resultModel, String result, String flag) {
                        }

                        @SuppressWarnings(value = {"all"})
                        @Override
                        public void onError(Response response, int code, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    });
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // 每次touch屏幕，设置为true,触摸一次，distanceY和distanceX都不进行处理的问题。
        firstScroll = true;
        // Returning true claims the gesture, so the detector keeps reporting scroll and tap events
        // for it.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Removing first leaves a single toggle in flight. A tap while the bars are shown hides
        // them at once, and the queued auto-hide cannot flip them back on later.
        mHandler.removeMessages(SHOW_HIDE_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_HIDE_PROGRESS);
        return false;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        // The first scroll event of a touch only picks the mode; it does not change volume or
        // brightness itself.
        if (firstScroll) {
            // 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
            // 横向的距离变化大则调整进度，纵向的变化大则调整音量
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
                // 左右滑动不显示进度
                GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
            } else {

                // Zones depend on the x of the touch-down point. With playerWidth 1920, x above
                // 1152 adjusts volume and x below 768 adjusts brightness. The middle fifth leaves
                // GESTURE_FLAG at the 0 that onTouch set on the last finger-up.
                if (mOldX > playerWidth * 3.0 / 5) {// 音量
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
            }
        } else {
            if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {// 音量
                // Re-reads the system volume on each event, so changes made elsewhere are picked
                // up before stepping.
                currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
                    // Each event moves the volume by at most one step, and only when its vertical
                    // delta is at least 2 dp converted to pixels. Smaller movements still write
                    // back the unchanged volume.
                    if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调大,注意横屏时的坐标体系,尽管左上角是原点，但是横向向上滑动时distanceY为正
                        if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                            currentVolume++;
                        }
                        volumeImage.setImageResource(R.drawable.souhu_player_volume);
                    } else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调小
                        if (currentVolume > 0) {
                            currentVolume--;
                            if (currentVolume == 0) {// 静音，设定静音独有的图片
                                volumeImage.setImageResource(R.drawable.souhu_player_silence);
                            }
                        }
                    }
                    // Integer percent, for example volume 7 of 15 shows 46%.
                    int percentage = (currentVolume * 100) / maxVolume;
                    volumeText.setText(percentage + "%");
                    audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }
            } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {// 亮度
                // Window brightness -1 means no override, so the screen follows the system. That
                // value, and any value at or below 0, makes the baseline start from 0.5.
                if (mBrightness < 0) {
                    mBrightness = getWindow().getAttributes().screenBrightness;
                    if (mBrightness <= 0.00f)
                        mBrightness = 0.50f;
                    if (mBrightness < 0.01f)
                        mBrightness = 0.01f;
                }
                WindowManager.LayoutParams lpa = getWindow().getAttributes();
                // The new brightness is the baseline plus the drag height divided by playerHeight,
                // measured from the touch-down y. For example, baseline 0.5, mOldY 800, y 260 and
                // playerHeight 1080 give 0.5 + 540/1080 = 1.0. mBrightness is not updated here, so
                // each event sets an absolute value instead of adding to the previous one.
                lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeight;
                // Clamped to the range 0.01 to 1.0, using the same 0.01 floor as the baseline.
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
                getWindow().setAttributes(lpa);
                brightText.setText(((int) (lpa.screenBrightness * 100)) + "%");
            }
        }
        // Cleared after every event, so only the first scroll after onDown chooses the mode.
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
        if (videoView.getVisibility() == View.VISIBLE) {
            // Finger-up ends a volume or brightness drag: the mode resets and all three overlays
            // hide before the event reaches the detector.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或进度的标志
                volumeRLlayout.setVisibility(View.GONE);
                brightRLlayout.setVisibility(View.GONE);
                progressRLlayout.setVisibility(View.GONE);
            }
            return gestureDetector.onTouchEvent(event);
        }
        // While the VideoView is hidden, for example after playback ends, no gesture or tap is
        // handled.
        return false;
    }


    /**
     * Required by VideoView.VideoListeners; this activity takes no action on either of these
     * callbacks.
     */
    @Override
    public void stopAndPlayClick() {

    }

    @Override
    public void isShowControlsContainer(boolean isShowControlsContainer) {

    }

    /**
     * Back finishes the activity directly and consumes the key; the resulting onPause still saves
     * the position.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
