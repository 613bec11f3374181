/*
 * Plays one on-demand film whose details arrive as JSON in the launching intent. It resumes from a
 * position saved under the film id and saves the position again on exit. onCreate calls init,
 * initView, initOnClickLiner and setVideoViewOnPreparedListener in that order. init picks the film
 * and its first resource path, initView finds the views and the controls' loading images,
 * initOnClickLiner sets the source, seeks and reports access, and the last method wires the
 * playback callbacks. The fields isCompeleted, currentPosition and originPosition are shared by
 * the callbacks, key handling and finish to decide whether to resume, restart or reset progress.
 */
package cn.renleno.www.player.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.models.ResultModel;
import cn.renleno.www.models.tvplayer.vod.InterfaceFilm;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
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
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.Request;
import okhttp3.Response;

public class VideoPlayerActivity extends BaseActivity {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private VideoView videoView;
    private TextView mMainTVChNum;
    private TitanicTextView mChannelUnavailable;
    /**
     * Replaced by a fresh instance in initView; finish cancels whichever instance is current.
     */
    private Titanic mTitanic = new Titanic();
    private String channelName;
    private String channelNameUrl;

    /**
     * Stays null unless the intent carries tab type MODULE_VOD with JSON that parses; both reports
     * return early while it is null.
     */
    private InterfaceFilm interfaceFilm = null;
    private String webDataPageUrl;
    private String filmId;

    /**
     * True until a source is set and true again after playback completes. While true, finish saves
     * position 0 and the center key restarts from the beginning instead of resuming.
     */
    private boolean isCompeleted = true;
    /**
     * Position loaded for filmId before the source plays; it drives the initial seek and the lower
     * bound of the 80% play-count test.
     */
    private long originPosition = 0;
    /**
     * Limits the play-count report to one per activity instance.
     */
    private boolean isSetCount = false;
    /**
     * Sampled only in buffer updates and saved by finish, so it can lag the true position by up to
     * one buffer callback.
     */
    private long currentPosition = 0;
    private ImageView pause_image;


    private ImageView exoMediaControlsVideoLoadingImage;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        init();

        initView();

        initOnClickLiner();

        setVideoViewOnPreparedListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resumes only when a source was set and has not finished; if the player is already running it
     * is left alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isCompeleted) {
            if (videoView.isPlaying()) {
                return;
            }
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * super.finish() only schedules closing, so the saving and release below still run. The player
     * is torn down here, while onDestroy only calls super.
     */
    @Override
    public void finish() {
        super.finish();
        OkHttpHelper.cancelCall(VideoPlayerActivity.class);
        if (isCompeleted) {
            // 播放完成时,重置播放进度为 0
            currentPosition = 0;
        }
        // Saved under filmId, the same key initOnClickLiner reads on the next launch to seek.
        SharedPreferencesHelper.saveVodCurrentPosition(this, filmId, currentPosition);
        if (videoView != null) {
            videoView.reset();
            videoView.stopPlayback();
            videoView.release();
        }
        mTitanic.cancel();
    }

    private void init() {
        try {
            // Set only for a non-empty extra; otherwise it stays null and both HTTP reports are
            // skipped.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("webDataPageUrl"))) {
                webDataPageUrl = getIntent().getStringExtra("webDataPageUrl");
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        // The extra keys are read exactly as written, including their leading space.
        String tabType = getIntent().getStringExtra(" TABULATION_TYPE");
        String tabValue = getIntent().getStringExtra(" TABULATION_VALUE");
        if ("MODULE_VOD".equals(tabType) && !TextUtils.isEmpty(tabValue)) {
            try {
                interfaceFilm = GSONHelper.getInstance().fromJson(tabValue, InterfaceFilm.class);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                // A missing name falls back to "影片名称" and a missing id falls back to "filmId". All
                // films without an id therefore share one saved position.
                channelName = interfaceFilm.getFilm().getFilmName() == null ? "影片名称" : interfaceFilm.getFilm().getFilmName();
                filmId = interfaceFilm.getFilm().getFilmId() == null ? "filmId" : interfaceFilm.getFilm().getFilmId();
                // Only the first resource path is played. A null or empty list leaves
                // channelNameUrl null, so no source is set later.
                if (interfaceFilm.getFilm().getResourcePaths() != null && interfaceFilm.getFilm().getResourcePaths().size() != 0) {
                    channelNameUrl = interfaceFilm.getFilm().getResourcePaths().get(0);
                }

                // In show mode or active single-TV mode, the path is resolved against local
                // storage. For example, "a.mp4" becomes the external storage directory plus
                // "/TVSingleVersion/video/a.mp4".
                if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTvAndActive()) {
                    channelNameUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + channelNameUrl;
                }
            }
        }
    }

    private VideoControlsProgressDefault videoControlsCore;

    private void initView() {
        mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
        mChannelUnavailable.setTypeface(Typefaces.get(VideoPlayerActivity.this, "ygyxsziti2.ttf"));
        // Starts the animated text that error handling later reveals when playback fails.
        mTitanic = new Titanic();
        mTitanic.start(mChannelUnavailable);

        videoView = (VideoView) findViewById(R.id.live_video_view_main);
        mMainTVChNum = (TextView) findViewById(R.id.id_MainTV_ChNum);
        // 暂停图标
        pause_image = (ImageView) findViewById(R.id.pause_image);

        videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));

        // 播放控件中的加载 Image 与 AVLoadingIndicatorView
        videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();
        // The loading views are looked up once here. Later handlers null-check both views, so
        // missing controls only skip the loading indicators.
        if (videoControlsCore != null) {
            if (exoMediaControlsVideoLoadingImage == null) {
                exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
            }
            if (exoMediaControlsVideoLoadingImage1 == null) {
                exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
            }
        }
    }

    private void initOnClickLiner() {
        // Read before the source is set so the seek below can use it.
        originPosition = SharedPreferencesHelper.getVodCurrentPosition(this, filmId);

        if (channelNameUrl != null) {
            // Marks playback as unfinished only when there is a source, so onRestart and finish
            // treat a source-less screen as completed.
            isCompeleted = false;
            videoView.setVideoPath(channelNameUrl);

            try {
                LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                logManager.log("Vod", channelNameUrl);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        if (filmId != null) {
            videoControlsCore.performSeek(originPosition);
        }
        mMainTVChNum.setVisibility(View.GONE);
        // 设置播放View 可用
        videoView.setVisibility(View.VISIBLE);

        // 上报影片访问时间
        updateAccessTime();

    }

    /**
     * 向 webDataPageUrl 上报影片访问时间
     */
    private void updateAccessTime() {
        // Skips the report when there is no endpoint, no film, or no video id for the playing
        // path. getVideoId maps channelNameUrl to the id sent as VideoId.
        if (TextUtils.isEmpty(webDataPageUrl) || interfaceFilm == null || interfaceFilm.getFilm() == null || interfaceFilm.getFilm().getVideoId(channelNameUrl) == null) {
            return;
        }
        // The query is built by plain concatenation: base URL, responderId=WardMediaVod,
        // action=SubmitAccessTime, then FilmId, VideoId and DeviceId.
        String updatedUrl = webDataPageUrl + "?responderId=WardMediaVod" +
                "&action=SubmitAccessTime" +
                "&FilmId=" + interfaceFilm.getFilm().getFilmId() +
                "&VideoId=" + interfaceFilm.getFilm().getVideoId(channelNameUrl) +
                "&DeviceId=" + mDeviceId;

        // The response is ignored and errors are only logged, so the outcome of a report never
        // affects playback.
        OkHttpHelper.getInstance().get(updatedUrl, new SimpleCallBack<ResultModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, ResultModel resultModel, String s) {
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }

    private void setVideoViewOnPreparedListener() {
        // 设置视频回调监听
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                // STATE_ENDED and STATE_IDLE are ignored; end of playback is handled by the
                // completion listener.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        pause_image.setVisibility(View.GONE);
                        // Calling start here lets playback continue after buffering. It also hides
                        // the unavailable text shown after an error.
                        videoView.start();
                        if (exoMediaControlsVideoLoadingImage != null) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.VISIBLE);
                        }
                        mChannelUnavailable.setVisibility(View.GONE);
                        break;
                    case Player.STATE_ENDED:
                        break;
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_READY:
                        if (exoMediaControlsVideoLoadingImage != null) {
                            // Clears any rewind or fast-forward icon set by the arrow keys, so the
                            // next buffering indicator does not show a stale icon.
                            exoMediaControlsVideoLoadingImage.setImageResource(0);
                            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                        }
                        if (exoMediaControlsVideoLoadingImage1 != null) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                        }
                        mChannelUnavailable.setVisibility(View.GONE);
                        break;
                }
            }
        });

        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                pause_image.setVisibility(View.GONE);
                // The player restarts and shows the unavailable text; the next buffering state
                // hides that text again.
                videoView.restart();
                if (exoMediaControlsVideoLoadingImage != null) {
                    exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                }
                if (exoMediaControlsVideoLoadingImage1 != null) {
                    exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                }
                mChannelUnavailable.setVisibility(View.VISIBLE);
            }
        });
        videoView.setAnalyticsListener(videoViewAnalyticsListener);


        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // 准备完成后开始播放
                pause_image.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // 播放完成,重置进度并退出
                currentPosition = 0;
                // With isCompeleted true, the finish call below saves 0 again and releases the
                // player.
                isCompeleted = true;
                pause_image.setVisibility(View.VISIBLE);
                SharedPreferencesHelper.saveVodCurrentPosition(VideoPlayerActivity.this, filmId, currentPosition);
                finish();
            }
        });

        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                // 播放进度首次超过 80% 时上报播放次数
                currentPosition = videoView.getCurrentPosition();
                // Reports once when playback crosses 80% of the duration, but only if the session
                // started at or below 80%. With a duration of 100000 and a saved position of
                // 30000, the start ratio is 0.3. A sample at 80500 gives 0.805, so one report is
                // sent. A session resumed at 85000 starts above 0.8 and never reports.
                if (!isSetCount && ((float) originPosition / videoView.getDuration()) <= 0.80 && (((float) currentPosition) / videoView.getDuration()) > 0.80) {
                    updatePlayCount();
                    isSetCount = true;
                }
            }
        });

    }

    /**
     * 向 webDataPageUrl 上报播放次数
     */
    private void updatePlayCount() {
        // Uses the same guard and query layout as updateAccessTime, with action SubmitPlayCount.
        if (TextUtils.isEmpty(webDataPageUrl) || interfaceFilm == null || interfaceFilm.getFilm() == null || interfaceFilm.getFilm().getVideoId(channelNameUrl) == null) {
            return;
        }
        String updatedUrl = webDataPageUrl + "?responderId=WardMediaVod" +
                "&action=SubmitPlayCount" +
                "&FilmId=" + interfaceFilm.getFilm().getFilmId() +
                "&VideoId=" + interfaceFilm.getFilm().getVideoId(channelNameUrl) +
                "&DeviceId=" + mDeviceId;

        OkHttpHelper.getInstance().get(updatedUrl, new SimpleCallBack<ResultModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, ResultModel resultModel, String l) {
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "keyCode=" + keyCode);
        // Back closes the screen and consumes the event. All other keys, handled or not, also go
        // on to super.onKeyUp.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                setKeycodeDpadCenter();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // 快退
                if (videoView.getVisibility() == View.VISIBLE && videoControlsCore != null) {
                    if (exoMediaControlsVideoLoadingImage != null) {
                        exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                        exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.rewind);
                    }
                    if (exoMediaControlsVideoLoadingImage1 != null) {
                        exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                    }
                    videoControlsCore.rewind();
                    videoControlsCore.showControlsContainer();
                    mMainTVChNum.setVisibility(View.GONE);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // 快进
                if (videoView.getVisibility() == View.VISIBLE && videoControlsCore != null) {
                    if (exoMediaControlsVideoLoadingImage != null) {
                        exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                        exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.fast_forward);
                    }
                    if (exoMediaControlsVideoLoadingImage1 != null) {
                        exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                    }
                    videoControlsCore.fastForward();
                    videoControlsCore.showControlsContainer();
                    mMainTVChNum.setVisibility(View.GONE);
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setKeycodeDpadCenter() {
        // Toggles playback. Pausing shows the pause icon, the film name and the controls. Resuming
        // hides them and restarts from the beginning if playback had completed.
        if (videoView.isPlaying()) {
            pause_image.setVisibility(View.VISIBLE);
            mMainTVChNum.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(channelName)) {
                mMainTVChNum.setText(channelName);
            }
            videoView.pause();
            if (videoControlsCore != null) {
                // 根据暂停的行为,强制显示播放器View
                videoControlsCore.showControlsContainer();
            }
        } else {
            pause_image.setVisibility(View.GONE);
            mMainTVChNum.setVisibility(View.GONE);
            if (isCompeleted) {
                videoView.restart();
                isCompeleted = false;
            } else {
                videoView.start();
            }
            if (videoControlsCore != null) {
                // 根据开始播放行为,显示虚拟播放器View
                videoControlsCore.hideControlsContainer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses unconditionally; onStop pauses again only if the player is still running.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts unconditionally, including on first launch right after onCreate; the prepared
        // listener also starts playback once the source is ready.
        videoView.start();
    }
}
