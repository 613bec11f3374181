/*
 * Plays one video-on-demand film from a remote-control device, resuming it from a per-film saved
 * position and reporting access and play counts to an optional web endpoint. onCreate runs the
 * setup steps in order: init parses the film JSON from the intent, initView binds the views,
 * initOnClickLiner sets the path, seeks and submits the access time, and the last step wires the
 * player callbacks. The fields channelNameUrl, filmId, currentPosition and isCompeleted carry
 * state between these steps. Buffer updates keep currentPosition current, completion zeroes it,
 * and finish stores it for the next launch. Key-up events drive pause and resume, seeking and
 * exit.
 */
package cn.renleno.www.player.activity.hospital;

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
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.VideoViewAnalyticsListener;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;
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
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.Request;
import okhttp3.Response;

public class VideoPlayerActivity extends BaseActivity {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    private ImageView exoMediaControlsVideoLoadingImage;
    private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;
    private String channelName;
    private String filmId;
    private String channelNameUrl;
    private TitanicTextView mChannelUnavailable;
    private VideoView videoView;
    private TextView mMainTVChNum;
    private VideoControlsProgressDefault videoControlsCore;
    /**
     * Replaced by a new instance in initView, so the cancel in finish stops the animation that
     * initView started.
     */
    private Titanic mTitanic = new Titanic();
    private ImageView pause_image;
    private InterfaceFilm interfaceFilm=null;
    /**
     * Starts true, meaning nothing is loaded. It becomes false once a path is set and true again
     * on completion. While true, finish stores position 0 and the centre key restarts instead of
     * resuming.
     */
    private boolean isCompeleted=true;
    /**
     * Saved position read at launch; used both to seek and to tell whether the play-count
     * threshold was already passed before this session.
     */
    private long originPosition=0;
    /**
     * Keeps the play-count report to at most one per activity instance.
     */
    private boolean isSetCount = false;
    private String webDataPageUrl;
    /**
     * Last position sampled in onBufferingUpdate; finish saves it unless the film completed.
     */
    private long currentPosition=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initOnClickLiner needs the views from initView and the path and id
        // from init.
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes only a loaded, unfinished film after onStop paused it.
        if (!isCompeleted&&!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(videoView.isPlaying()){
            videoView.pause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Drops pending requests registered under this class before saving and tearing down the
        // player.
        OkHttpHelper.cancelCall(VideoPlayerActivity.class);
        // A finished film is saved as 0 so the next launch starts from the beginning rather than
        // at the end.
        if(isCompeleted){
            currentPosition = 0;
        }
        TvPlayerPreferences.saveVodCurrentPosition(this,filmId, currentPosition);
        if (videoView != null) {
            videoView.reset();
            videoView.stopPlayback();
            videoView.release();
        }
        mTitanic.cancel();
    }

    private void init() {
        try {
            // Optional. Without it both updateAccessTime and updatePlayCount skip their requests.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("webDataPageUrl"))) {
                webDataPageUrl = getIntent().getStringExtra("webDataPageUrl");
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // The extra keys begin with a space, so senders must use exactly these strings.
        String type=getIntent().getStringExtra(" TABULATION_TYPE");
        String value=getIntent().getStringExtra(" TABULATION_VALUE");
        // Only a MODULE_VOD type with a non-empty JSON value loads a film. Otherwise
        // channelNameUrl stays null and initOnClickLiner sets no path.
        if ("MODULE_VOD".equals(type)) {
            if (!TextUtils.isEmpty(value)) {
                try {
                    interfaceFilm = GSONHelper.getInstance().fromJson(value, InterfaceFilm.class);
                }catch (Exception e){
                    PlayerLogWriter.getLogWriter().log(e);
                }
                if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                    // Missing name or id fall back to fixed strings. Every film without an id then
                    // shares one saved-position entry under the key "filmId".
                    channelName = interfaceFilm.getFilm().getFilmName() == null ? "影片名称" : interfaceFilm.getFilm().getFilmName();
                    filmId = interfaceFilm.getFilm().getFilmId() == null ? "filmId" : interfaceFilm.getFilm().getFilmId();
                    // Only the first resource path is played.
                    if (interfaceFilm.getFilm().getResourcePaths() != null&&interfaceFilm.getFilm().getResourcePaths().size()!=0) {
                        channelNameUrl = interfaceFilm.getFilm().getResourcePaths().get(0);
                    }
                    // In show mode or active single-TV mode the path is read as a file name under
                    // external storage, e.g. "a.mp4" becomes the external storage root plus
                    // "/TVSingleVersion/video/a.mp4".
                    if(SingleTVManager.isShowMode() || SingleTVManager.isSingleTvAndActive()) {
                        channelNameUrl = Environment.getExternalStorageDirectory()+ "/TVSingleVersion/video/"+channelNameUrl;
                    }
                }
            }
        }
    }


    private void initView() {
        mChannelUnavailable = findViewById(R.id.channel_unavailable);
        // The animated "unavailable" text runs from the start. The state listeners hide it on
        // buffering or ready and show it on a player error.
        mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));
        mTitanic = new Titanic();
        mTitanic.start(mChannelUnavailable);
        videoView = findViewById(R.id.live_video_view_main);
        mMainTVChNum = findViewById(R.id.id_MainTV_ChNum);
        pause_image = findViewById(R.id.pause_image);
        videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
        videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();
        if(videoControlsCore!=null) {
            // The null checks bind each view only once. Either may stay null if the controls lack
            // it, so every later use checks for null.
            if (exoMediaControlsVideoLoadingImage == null) {
                exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
            }
            if (exoMediaControlsVideoLoadingImage1 == null) {
                exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
            }
        }
    }


    private void initOnClickLiner() {
        // Read before the path is set so the seek below can use it; filmId is null here when no
        // film was parsed.
        originPosition = TvPlayerPreferences.getVodCurrentPosition(this,filmId);
        if(channelNameUrl!=null) {
            // Cleared only when there is a path, so onRestart and the centre key treat the film as
            // in progress.
            isCompeleted=false;
            videoView.setVideoPath(channelNameUrl);
            try {
                // Wrapped so that a logging failure cannot stop playback setup.
                LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
                logManager.log("Vod", channelNameUrl);
            }catch (Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        if(filmId!=null) {
            // Restores the saved position for this film.
            videoControlsCore.performSeek(originPosition);
        }
        mMainTVChNum.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Sent once per launch, after the path is set.
        updateAccessTime();
    }

    /**
     * Builds a GET URL from the base page, FilmId, VideoId and DeviceId. It needs a base URL, a
     * parsed film and a video id that getVideoId finds for channelNameUrl. In single-TV mode that
     * lookup receives the prefixed local path. The response body is ignored, and failures and
     * errors are only logged.
     */
    private void updateAccessTime() {
        if (!TextUtils.isEmpty(webDataPageUrl)) {
            if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                if (interfaceFilm.getFilm().getVideoId(channelNameUrl) != null) {
                    String url =
                            webDataPageUrl + "?responderId=WardMediaVod&action=SubmitAccessTime" + "&FilmId=" + interfaceFilm.getFilm().getFilmId()
                                + "&VideoId=" + interfaceFilm.getFilm().getVideoId(channelNameUrl)+ "&DeviceId=" + mDeviceId;
                    OkHttpHelper.getInstance().get(url, new SimpleCallBack<ResultModel>() {

                        @Override
                        public void onFailure(Request request, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        @Override
                        public void onSuccess(Request request, Response response, ResultModel result, String errCode, String errMsg) {

                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    });
                }
            }
        }
    }
    /**
     * Wires four listeners on videoView: player state and errors through one analytics listener,
     * plus prepared, completion and buffer updates.
     */
    private void setVideoViewOnPreparedListener() {
       VideoViewAnalyticsListener videoViewAnalyticsListener=new VideoViewAnalyticsListener();
       videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
           @Override
           public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
               // Buffering shows the loading indicators and calls start so playback continues once
               // data arrives. Ready hides them, and setImageResource(0) clears the rewind or
               // fast-forward icon set by the arrow keys.
               switch (playbackState) {
                   case ExoPlayer.STATE_BUFFERING:// 2
                       pause_image.setVisibility(View.GONE);
                       videoView.start();
                       if (exoMediaControlsVideoLoadingImage != null) {
                           exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                       }
                       if (exoMediaControlsVideoLoadingImage1 != null) {
                           exoMediaControlsVideoLoadingImage1.setVisibility(View.VISIBLE);
                       }
                       mChannelUnavailable.setVisibility(View.GONE);
                       break;
                   case ExoPlayer.STATE_READY:// 3
                       if (exoMediaControlsVideoLoadingImage != null) {
                           exoMediaControlsVideoLoadingImage.setImageResource(0);
                           exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                       }
                       if (exoMediaControlsVideoLoadingImage1 != null) {
                           exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                       }
                       mChannelUnavailable.setVisibility(View.GONE);
                       break;
                   default:
                       break;
               }
           }
       });
       videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
           @Override
           public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
               // An error restarts playback and shows the unavailable text. The next buffering or
               // ready state hides that text again.
               pause_image.setVisibility(View.GONE);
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


        // Playback starts as soon as the source is prepared, with no wait for a key press.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                pause_image.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Marks the film finished and saves position 0 before finish, which saves 0 again
                // because isCompeleted is now true.
                currentPosition=0;
                isCompeleted=true;
                pause_image.setVisibility(View.VISIBLE);
                TvPlayerPreferences.saveVodCurrentPosition(VideoPlayerActivity.this,filmId, currentPosition);
                finish();
            }
        });
        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                // Each buffer update samples the position, so the saved value is only as fresh as
                // the last update.
                currentPosition = videoView.getCurrentPosition();
                // Count a play once playback crosses 80% of the film, unless it had already started past that point
                if(!isSetCount) {
                    // Example with duration 100000: origin 50000 gives 0.5, and once current
                    // reaches 81000 (0.81) the count is sent. Origin 90000 gives 0.9, so no count
                    // is sent this session. While duration is 0 the float ratio for origin is NaN
                    // or infinite, the first test is false, and nothing is sent.
                    if ((float) originPosition / (float) videoView.getDuration() <= 0.8 && (float) currentPosition / (float) videoView.getDuration() > 0.8) {
                        updatePlayCount();
                        isSetCount = true;
                    }
                }
            }
        });
    }

    /**
     * Same request shape and checks as updateAccessTime, but with action SubmitPlayCount. It is
     * called at most once, from the buffer listener.
     */
    private void updatePlayCount(){
        if (!TextUtils.isEmpty(webDataPageUrl)) {
            if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                if (interfaceFilm.getFilm().getVideoId(channelNameUrl) != null) {
                    String url =
                            webDataPageUrl + "?responderId=WardMediaVod&action=SubmitPlayCount"  + "&FilmId=" + interfaceFilm.getFilm().getFilmId()
                                    + "&VideoId=" + interfaceFilm.getFilm().getVideoId(channelNameUrl)+ "&DeviceId=" + mDeviceId;
                    OkHttpHelper.getInstance().get(url, new SimpleCallBack<ResultModel>() {

                        @Override
                        public void onFailure(Request request, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        @Override
                        public void onSuccess(Request request, Response response, ResultModel result, String errCode, String errMsg) {
                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, final KeyEvent event) {
        // Every key-up is logged. All keys except back fall through to super after handling.
        Log.i(TAG, "keyCode=" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Centre and enter share the same pause and resume toggle.
                setKeycodeDpadCenter();
                break;
            case KeyEvent.KEYCODE_ENTER:
                setKeycodeDpadCenter();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Back finishes the activity and consumes the event, so super never sees it.
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Seeks only while the video is visible and the controls exist. The rewind icon
                // stays until the next ready state clears it.
                if (videoView.getVisibility() == View.VISIBLE&&videoControlsCore!=null) {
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
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Mirrors the left key with the fast-forward icon and a forward seek.
                if (videoView.getVisibility() == View.VISIBLE&&videoControlsCore!=null) {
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
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Toggles on isPlaying. Pausing shows the pause image, the film name and the controls.
     * Resuming hides them again.
     */
    private void setKeycodeDpadCenter() {
        if (videoView.isPlaying()) {
            pause_image.setVisibility(View.VISIBLE);
            mMainTVChNum.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(channelName)) {
                mMainTVChNum.setText(channelName);
            }
            videoView.pause();
            if (videoControlsCore != null) {
                videoControlsCore.showControlsContainer();
            }
        } else {
            pause_image.setVisibility(View.GONE);
            mMainTVChNum.setVisibility(View.GONE);
            // A completed film is restarted from the beginning, and the flag is reset so the next
            // toggle resumes normally.
            if (isCompeleted) {
                videoView.restart();
                isCompeleted=false;
            }else {
                videoView.start();
            }
            if (videoControlsCore != null) {
                videoControlsCore.hideControlsContainer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses unconditionally; onStop also pauses, but only when the video is playing.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts regardless of isCompeleted, unlike onRestart, which checks it first.
        videoView.start();
    }
}
