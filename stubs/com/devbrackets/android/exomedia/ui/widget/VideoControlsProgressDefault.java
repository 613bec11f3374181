// Replaces com.devbrackets.android.exomedia.ui.widget.VideoControlsProgressDefault (ExoMedia 4.x
// fork, not served): the default controls of a VideoView. A bar at the bottom with play/pause, a
// seek bar and the times; rewind/fast forward jump 10 s; the UpDateProgress callback gets the
// position and duration twice a second while the video plays.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;

public class VideoControlsProgressDefault extends VideoControlsProgress {

    /** Progress of the video: the position and the duration in ms. */
    public interface UpDateProgress {
        void updateProgress(long position, int max);
    }

    private static final long JUMP_MS = 10000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final VideoView videoView;
    private final LinearLayout controlsContainer;
    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView endTime;
    private final ImageView loadingImage1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpDateProgress upDateProgress;
    private boolean userSeeking;

    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    VideoControlsProgressDefault(Context context, VideoView videoView) {
        super(context);
        this.videoView = videoView;

        loadingImage1 = new ImageView(context);
        loadingImage1.setVisibility(GONE);
        addView(loadingImage1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controlsContainer = new LinearLayout(context);
        controlsContainer.setOrientation(LinearLayout.HORIZONTAL);
        controlsContainer.setGravity(Gravity.CENTER_VERTICAL);
        controlsContainer.setBackgroundColor(0x88000000);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(0);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoControlsProgressDefault.this.videoView.stopAndPlayClicked();
            }
        });
        currentTime = new TextView(context);
        currentTime.setTextColor(0xFFFFFFFF);
        endTime = new TextView(context);
        endTime.setTextColor(0xFFFFFFFF);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentTime.setText(TimeFormatUtil.formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                performSeek(bar.getProgress());
            }
        });
        controlsContainer.addView(playPauseButton);
        controlsContainer.addView(currentTime);
        controlsContainer.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        controlsContainer.addView(endTime);
        controlsContainer.setVisibility(GONE);
        addView(controlsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ImageView getExoMediaControlsVideoLoadingImage1() {
        return loadingImage1;
    }

    public void setUpDateProgress(UpDateProgress upDateProgress) {
        this.upDateProgress = upDateProgress;
    }

    public void showControlsContainer() {
        updateProgress();
        controlsContainer.setVisibility(VISIBLE);
        videoView.controlsVisibilityChanged(true);
    }

    public void hideControlsContainer() {
        controlsContainer.setVisibility(GONE);
        videoView.controlsVisibilityChanged(false);
    }

    public void performSeek(long position) {
        videoView.seekTo(position);
        updateProgress();
    }

    public void rewind() {
        performSeek(Math.max(0, videoView.getCurrentPosition() - JUMP_MS));
    }

    public void fastForward() {
        performSeek(Math.min(videoView.getDuration(), videoView.getCurrentPosition() + JUMP_MS));
    }

    /** Called by the VideoView when playback starts or stops. */
    void playingChanged(boolean playing) {
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressPoll);
        if (playing) {
            handler.post(progressPoll);
        }
    }

    private void updateProgress() {
        long position = videoView.getCurrentPosition();
        int duration = (int) videoView.getDuration();
        if (!userSeeking) {
            seekBar.setMax(duration);
            seekBar.setProgress((int) position);
            currentTime.setText(TimeFormatUtil.formatMs(position));
        }
        endTime.setText(TimeFormatUtil.formatMs(duration));
        if (upDateProgress != null) {
            upDateProgress.updateProgress(position, duration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressPoll);
        super.onDetachedFromWindow();
    }
}
