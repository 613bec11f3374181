/*
 * Shows a full-screen dialog that pages through a list of images and videos supplied by an
 * ISourceHandler. The constructor registers a listener. When the handler reports the list and a
 * start position, an adapter is bound to the pager, either at once if the view exists or later in
 * onCreateView through initSourceComplete. The adapter builds an image page for type 1, a
 * VideoHolder page for type 2 and an empty view otherwise. Each video page adds a page-change
 * listener that starts its player when selected and pauses it when not. The
 * OnSourcePlayStateListener hears playStart and playStop as video pages gain and lose the screen,
 * and playStop again when the dialog is dismissed.
 */
package cn.renleno.www.player.activity.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.interfaces.ISourceHandler;
import cn.renleno.www.player.activity.interfaces.OnSourcePlayStateListener;
import cn.renleno.www.player.activity.interfaces.OnSourceStateListener;
import cn.renleno.www.player.bean.SourceInfo;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;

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
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

/**
 * The lint check is silenced because the class keeps a constructor with arguments beside the empty
 * one; onCreate handles the copy made through the empty one.
 */
@SuppressLint("ValidFragment")
public class SourceBrowserDialogFragment extends DialogFragment {

    /**
     * List and start position as delivered by initComplete, kept so that onCreateView can bind
     * them if they arrived before the view existed.
     */
    List<SourceInfo> mSourceUrls;
    int mPosition;
    FrameLayout mFLayoutStateTip;
    LinearLayout mLlayoutLoading;
    TextView mTvLoadResultTip;
    /**
     * Stays null until onCreateView runs; initComplete tests it to decide whether it can bind the
     * adapter right away.
     */
    ViewPager viewpager;
    /**
     * Set only by the two-argument constructor; onCreate treats null as the sign to close, and the
     * pages and onDismiss check it before each call.
     */
    OnSourcePlayStateListener onSourcePlayStateListener;

    /**
     * The system rebuilds a shown dialog with this constructor. The source handler and listener
     * belonged to the screen that opened it, so such a copy closes in onCreate.
     */
    public SourceBrowserDialogFragment() {
    }

    /**
     * The listener is registered before any view exists, so initComplete may run before or after
     * onCreateView; both orders end in the same adapter binding.
     */
    public SourceBrowserDialogFragment(ISourceHandler iSourceHandler, OnSourcePlayStateListener onSourcePlayStateListener) {
        this.onSourcePlayStateListener = onSourcePlayStateListener;
        iSourceHandler.registerListener(new OnSourceStateListener() {
            @Override
            public void initComplete(List<SourceInfo> sourceUrls, int position) {
                // The flag is set before the view check, so when the view does not exist yet
                // onCreateView sees it and binds the list itself.
                initSourceComplete = true;
                mSourceUrls = sourceUrls;
                mPosition = position;
                // Binding here needs the views found in onCreateView, since loadStateChange and
                // setAdapter both touch them.
                if (null != viewpager) {
                    loadStateChange(LoadState.SUCCESS);
                    viewpager.setAdapter(new Apdater(mSourceUrls));
                    viewpager.setCurrentItem(mPosition);
                }
                Log.e("gggg", "mSourceUrls " + mSourceUrls);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null listener closes the dialog at once, which is how a copy built through the empty
        // constructor ends.
        if (onSourcePlayStateListener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_source_broswer, container, false);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        mFLayoutStateTip = (FrameLayout) view.findViewById(R.id.framelayout_state_tip);
        mLlayoutLoading = (LinearLayout) view.findViewById(R.id.llayout_loading);
        mTvLoadResultTip = (TextView) view.findViewById(R.id.tv_load_result_tip);

        // The loading tip is shown first and replaced right away when the list has already
        // arrived, so a view created after initComplete never stays on the spinner.
        loadStateChange(LoadState.LOADING);
        if (initSourceComplete) {
            loadStateChange(LoadState.SUCCESS);
            viewpager.setAdapter(new Apdater(mSourceUrls));
            viewpager.setCurrentItem(mPosition);
        }

        // Both window sizes are set to MATCH_PARENT; requestFeature is accepted only before the
        // window receives content, which DialogFragment sets after onCreateView returns.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(layoutParams);
        return view;
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onResume() {
        super.onResume();

        // -1 is MATCH_PARENT for width and height, applied again once the dialog is showing so
        // that the window fills the screen.
        getDialog().getWindow().setLayout(-1, -1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Written only by initComplete and read only by onCreateView to cover the case where the data
     * came first.
     */
    boolean initSourceComplete;

    /**
     * Builds one page per SourceInfo. isShowToast is shared by all pages of one adapter, so the
     * key hint toast appears at most once per adapter; each setAdapter call creates a fresh
     * adapter and so allows it once more.
     */
    class Apdater extends PagerAdapter {
        List<SourceInfo> sourceUrls;
        boolean isShowToast = true;

        public Apdater(List<SourceInfo> sourceUrls) {
            this.sourceUrls = sourceUrls;
        }

        @SuppressLint("NewApi")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = null;

            final SourceInfo sourceInfo = sourceUrls.get(position);
            Log.e("gggg", "instantiateItem " + sourceInfo + ". position " + position);
            // Type 1 is an image loaded by Picasso, with the launcher background as the error
            // drawable and a transformation that Utils derives from the image view.
            if (sourceInfo.getType() == 1) {
                final ImageView imageView = new ImageView(getContext());
                Picasso.get()
                        .load(sourceInfo.getSrc())
                        .error(R.drawable.ic_launcher_background)
                        .transform(Utils.getTransformation(imageView))
                        .into(imageView);
                view = imageView;
                container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            } else if (sourceInfo.getType() == 2) {
                // Only the page that is current when built starts at once; other video pages wait
                // for onPageSelected. For example, with three pages and current item 1, pages 0
                // and 2 are built paused and only page 1 plays and reports playStart.
                final VideoHolder videoHolder = new VideoHolder(sourceInfo.getSrc());
                if (viewpager.getCurrentItem() == position) {
                    videoHolder.setKeyEventEnable(true);
                    videoHolder.startPlay();
                    if (null != onSourcePlayStateListener) {
                        onSourcePlayStateListener.playStart();
                    }
                    if (isShowToast) {
                        Toast.makeText(LauncherApplication.getAppContext(), R.string.tip_press_up_down_key_is_reward_foward, Toast.LENGTH_LONG).show();
                        isShowToast = false;
                    }
                }
                view = videoHolder.getContentView();
                container.addView(view, new ViewGroup.LayoutParams(-1, -1));

                // Every live video page holds its own listener, so one page change reaches all of
                // them: the selected page starts and every other video page pauses.
                final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int positionx) {
                        Log.e("gggg", "instantiateItem positionx " + positionx + ". position " + position);
                        if (positionx != position) {
                            videoHolder.setKeyEventEnable(false);
                            videoHolder.stopPlay();
                            // playStop is sent only when the newly selected page is not a video.
                            // Going from video 0 to video 1, page 0 pauses silently and page 1
                            // sends playStart, so the listener sees no stop between videos. Going
                            // to an image, each live video page sends playStop.
                            if (null != onSourcePlayStateListener && sourceUrls.get(positionx).getType() != 2) {
                                onSourcePlayStateListener.playStop();
                            }
                        } else {
                            videoHolder.setKeyEventEnable(true);
                            videoHolder.startPlay();
                            if (null != onSourcePlayStateListener) {
                                onSourcePlayStateListener.playStart();
                            }
                            if (isShowToast) {
                                Toast.makeText(LauncherApplication.getAppContext(), R.string.tip_press_up_down_key_is_reward_foward, Toast.LENGTH_LONG).show();
                                isShowToast = false;
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                };
                viewpager.addOnPageChangeListener(pageChangeListener);
                // The listener is kept in the view tag so that destroyItem can detach it;
                // otherwise a removed page would keep reacting to page changes.
                view.setTag(pageChangeListener);
            } else {
                // Any other type gets an empty placeholder view.
                view = new View(getContext());
            }
            return view;
        }

        @Override
        public int getCount() {
            return sourceUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
                // Only video pages carry a listener in their tag; image and placeholder pages are
                // just removed.
                if (((View) object).getTag() instanceof ViewPager.OnPageChangeListener) {
                    viewpager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) ((View) object).getTag());
                }
                System.gc();
                System.runFinalization();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged
            // rebuilds all pages instead of keeping the old ones.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Wraps one page's player. The path is set only on the first startPlay, so pages built off
         * screen do not load. isCompeleted chooses restart over start, and isKeyEventEnable limits
         * key handling and auto-start after preparation to the selected page.
         */
        private class VideoHolder {
            private Titanic mTitanic = new Titanic();
            private boolean isCompeleted = true;
            // 播放地址
            private String channelNameUrl;


            private VideoControlsProgressDefault videoControlsCore;

            private VideoView videoView;
            private TitanicTextView mChannelUnavailable;
            private ViewGroup mContentView;
            private ImageView pause_image;

            private ImageView exoMediaControlsVideoLoadingImage;
            private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;

            private boolean isInitVideoPath;
            private boolean isKeyEventEnable;

            @SuppressLint("NewApi")
            public VideoHolder(String path) {
                channelNameUrl = path;
                mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_source_browser_video, null);
                mChannelUnavailable = (TitanicTextView) mContentView.findViewById(R.id.channel_unavailable);
                mChannelUnavailable.setTypeface(Typefaces.get(getContext(), "ygyxsziti2.ttf"));
                mTitanic = new Titanic();
                mTitanic.start(mChannelUnavailable);
                videoView = (VideoView) mContentView.findViewById(R.id.live_video_view_main);
                pause_image = (ImageView) mContentView.findViewById(R.id.pause_image);

                videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
                // The controls may be null, hence the checks. The ImageView field is filled from
                // getExoMediaControlsVideoLoadingImage1 and the indicator field from
                // getExoMediaControlsVideoLoadingImage; key handling swaps the image's icon and
                // hides the indicator.
                videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();
                if (null != videoControlsCore) {
                    if (null == exoMediaControlsVideoLoadingImage) {
                        exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
                    }
                    if (null == exoMediaControlsVideoLoadingImage1) {
                        exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
                    }
                }
                // Cleared so that the first startPlay calls start() rather than restart(); only
                // onCompletion sets it again.
                isCompeleted = false;
                videoView.setFocusable(true);
                videoView.setFocusableInTouchMode(true);
                videoView.setVisibility(View.VISIBLE);
                // Acts on ACTION_UP only and always returns false, so every key event still passes
                // on to other handlers. Up rewinds and down fast-forwards, each showing its icon
                // and the controls; center or enter toggles play and pause.
                videoView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Log.e("gggg", "videoView setOnKeyListener " + keyCode);
                        if (isKeyEventEnable && event.getAction() == KeyEvent.ACTION_UP) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    if (videoView.getVisibility() == View.VISIBLE) {
                                        if (null != videoControlsCore) {
                                            if (null != exoMediaControlsVideoLoadingImage) {
                                                exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                                                exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.rewind);
                                            }
                                            if (null != exoMediaControlsVideoLoadingImage1) {
                                                exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                                            }
                                            videoControlsCore.rewind();
                                            videoControlsCore.showControlsContainer();
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    if (videoView.getVisibility() == View.VISIBLE) {
                                        if (null != videoControlsCore) {
                                            if (null != exoMediaControlsVideoLoadingImage) {
                                                exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                                                exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.fast_forward);
                                            }
                                            if (null != exoMediaControlsVideoLoadingImage1) {
                                                exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                                            }
                                            videoControlsCore.fastForward();
                                            videoControlsCore.showControlsContainer();
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    setKeycodeDpadCenter();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });
                setVideoViewOnPreparedListener();
            }

            private void initVideoPath() {
                // Runs the path setup and the seek to 0 once per holder; later calls only resume
                // the player.
                if (!isInitVideoPath) {
                    videoView.setVideoPath(channelNameUrl);
                    videoControlsCore.performSeek(0);
                    isInitVideoPath = true;
                }
            }

            private void setKeycodeDpadCenter() {
                // Toggle: a playing video pauses with the pause image shown, and a stopped one
                // starts.
                if (videoView.isPlaying()) {
                    stopPlay();
                } else {
                    startPlay();
                }
            }

            public ViewGroup getContentView() {
                return mContentView;
            }

            private void setVideoViewOnPreparedListener() {
                // Passes ExoPlayer state changes and errors to the callbacks below, which keep the
                // indicators and the unavailable text in step with the player.
                VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
                videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
                    @Override
                    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                        // Buffering shows both loading indicators and calls start() unless the
                        // player was paused, so playback resumes once data is available.
                        switch (playbackState) {
                            case ExoPlayer.STATE_BUFFERING:
                                pause_image.setVisibility(View.GONE);
                                if (playWhenReady) {
                                    videoView.start();
                                }
                                if (null != exoMediaControlsVideoLoadingImage) {
                                    exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
                                }
                                if (null != exoMediaControlsVideoLoadingImage1) {
                                    exoMediaControlsVideoLoadingImage1.setVisibility(View.VISIBLE);
                                }
                                mChannelUnavailable.setVisibility(View.GONE);
                                break;

                            // Ready hides both indicators and clears the rewind or forward icon
                            // that the key handler may have put on the image.
                            case ExoPlayer.STATE_READY:
                                if (null != exoMediaControlsVideoLoadingImage) {
                                    exoMediaControlsVideoLoadingImage.setImageResource(0);
                                    exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                                }
                                if (null != exoMediaControlsVideoLoadingImage1) {
                                    exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                                }
                                mChannelUnavailable.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                // On a playback error both indicators are hidden, restart is called on the video
                // view, and the unavailable text, animated since the constructor, becomes visible.
                videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
                    @Override
                    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                        pause_image.setVisibility(View.GONE);
                        videoView.restart();
                        if (null != exoMediaControlsVideoLoadingImage) {
                            exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
                        }
                        if (null != exoMediaControlsVideoLoadingImage1) {
                            exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
                        }
                        mChannelUnavailable.setVisibility(View.VISIBLE);
                    }
                });
                videoView.setAnalyticsListener(videoViewAnalyticsListener);
                // Starts after preparation only while the page is selected; a page that loses
                // selection before preparation finishes stays paused.
                videoView.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared() {
                        if (isKeyEventEnable) {
                            pause_image.setVisibility(View.GONE);
                            videoView.start();
                        }
                    }
                });

                // Marks the end so that the next startPlay calls restart() and plays from the
                // beginning; the pause image shows meanwhile.
                videoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        isCompeleted = true;
                        pause_image.setVisibility(View.VISIBLE);
                    }
                });

                videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
                    @Override
                    public void onBufferingUpdate(int percent) {
                    }
                });
            }

            public void setKeyEventEnable(boolean isKeyEventEnable) {
                this.isKeyEventEnable = isKeyEventEnable;
            }

            /**
             * The path is set on first use; the video then restarts if it had completed and
             * otherwise resumes, and the controls are hidden.
             */
            public void startPlay() {
                initVideoPath();
                pause_image.setVisibility(View.GONE);
                if (isCompeleted) {
                    videoView.restart();
                    isCompeleted = false;
                } else {
                    videoView.start();
                }
                if (null != videoControlsCore) {
                    videoControlsCore.hideControlsContainer();
                }
            }

            public void stopPlay() {
                // Does nothing before startPlay has set the path, so pages that never played do
                // not show the pause image or controls.
                if (isInitVideoPath) {
                    pause_image.setVisibility(View.VISIBLE);
                    videoView.pause();
                    if (null != videoControlsCore) {
                        videoControlsCore.showControlsContainer();
                    }
                }

            }
        }
    }

    /**
     * Values for loadStateChange; each state sets the pager, tip frame, spinner and result text to
     * one fixed combination of visibilities.
     */
    private @interface LoadState {
        int LOADING = 0x01;
        int SUCCESS = 0x02;
        int FAIL = 0x03;
    }

    /**
     * Every branch uses the views from onCreateView, so a call made before them would hit null
     * fields; initComplete checks the pager first for that reason.
     */
    private void loadStateChange(@LoadState int loadState) {
        switch (loadState) {
            case LoadState.LOADING:
                viewpager.setVisibility(View.GONE);
                mFLayoutStateTip.setVisibility(View.VISIBLE);
                mLlayoutLoading.setVisibility(View.VISIBLE);
                mTvLoadResultTip.setVisibility(View.GONE);
                break;
            case LoadState.SUCCESS:
                viewpager.setVisibility(View.VISIBLE);
                mFLayoutStateTip.setVisibility(View.GONE);
                mLlayoutLoading.setVisibility(View.GONE);
                mTvLoadResultTip.setVisibility(View.GONE);
                break;
            case LoadState.FAIL:
                viewpager.setVisibility(View.GONE);
                mFLayoutStateTip.setVisibility(View.GONE);
                mLlayoutLoading.setVisibility(View.GONE);
                mTvLoadResultTip.setVisibility(View.VISIBLE);
                mTvLoadResultTip.setText("加载失败");
                break;
        }
    }


    /**
     * playStop is sent before the dialog closes, so the listener is not left in the playing state
     * when a video page was current.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (null != onSourcePlayStateListener) {
            onSourcePlayStateListener.playStop();
        }
        super.onDismiss(dialog);
    }
}
