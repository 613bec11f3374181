/*
 * Shows a full-screen dialog that pages through image and video sources, which a source handler
 * delivers asynchronously with a starting index. The constructor registers for that delivery, and
 * the pager is filled either in the callback, if the view already exists, or later in onCreateView
 * through initSourceComplete. Image pages are loaded by Picasso. Video pages wrap a VideoView in a
 * VideoHolder that starts, pauses and takes D-pad keys only while its page is selected. Playback
 * start and stop are reported to the OnSourcePlayStateListener, and dismissing the dialog reports
 * a stop.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntDef;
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
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.VideoViewAnalyticsListener;
import cn.renleno.www.player.global.interfaces.ISourceHandler;
import cn.renleno.www.player.global.interfaces.OnSourcePlayStateListener;
import cn.renleno.www.player.global.interfaces.OnSourceStateListener;
import cn.renleno.www.player.bean.SourceInfo;
import cn.renleno.www.player.utils.BitmapUtil;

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
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SourceBrowserDialogFragment extends DialogFragment {

	ViewPager viewpager;
	List<SourceInfo> mSourceUrls;
	FrameLayout mFLayoutStateTip;
	LinearLayout mLlayoutLoading;
	TextView mTvLoadResultTip;
	int mPosition;
	OnSourcePlayStateListener onSourcePlayStateListener;
	/**
	 * Set once the handler has delivered the sources; lets onCreateView fill the pager when the
	 * data arrived before the view existed.
	 */
	boolean initSourceComplete;

	/**
	 * The system rebuilds a shown dialog with this constructor. The source handler and listener
	 * belonged to the screen that opened it, so such a copy closes in onCreate.
	 */
	public SourceBrowserDialogFragment() {
	}

	/**
	 * The handler callback can run before or after onCreateView, so the callback and onCreateView
	 * both check for the other case.
	 */
	public SourceBrowserDialogFragment(ISourceHandler iSourceHandler , OnSourcePlayStateListener onSourcePlayStateListener) {
		this.onSourcePlayStateListener = onSourcePlayStateListener;
		iSourceHandler.registerListener(new OnSourceStateListener() {
			@Override
			public void initComplete(List<SourceInfo> sourceUrls , int position) {
				initSourceComplete = true;
				mSourceUrls = sourceUrls;
				mPosition = position;
				// When the view is not created yet, the callback only stores the list and index,
				// and onCreateView applies them later.
				if (viewpager != null) {
					loadStateChange(LoadState.SUCCESS);
					viewpager.setAdapter(new Apdater(mSourceUrls));
					viewpager.setCurrentItem(mPosition);
				}
				Log.e("gggg" , "mSourceUrls " + mSourceUrls);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onSourcePlayStateListener == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_fragment_source_broswer , container , false);

		viewpager = rootView.findViewById(R.id.viewpager);
		mFLayoutStateTip = rootView.findViewById(R.id.framelayout_state_tip);
		mLlayoutLoading = rootView.findViewById(R.id.llayout_loading);
		mTvLoadResultTip = rootView.findViewById(R.id.tv_load_result_tip);

		// Starts in the loading state so the pager stays hidden until sources exist, then switches
		// right away if they already arrived.
		loadStateChange(LoadState.LOADING);

		if (initSourceComplete) {
			loadStateChange(LoadState.SUCCESS);
			// setAdapter comes before setCurrentItem so that the saved index is applied to a pager
			// that already has its pages.
			viewpager.setAdapter(new Apdater(mSourceUrls));
			viewpager.setCurrentItem(mPosition);
		}

		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		// -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
		lp.width = -1;
		lp.height = -1;

		// Window.requestFeature has to run before the dialog's content is set, and onCreateView
		// runs before DialogFragment sets it.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setAttributes(lp);
		return rootView;
	}

	@Override
	public int show(FragmentTransaction transaction , String tag) {
		return super.show(transaction , tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the full-screen size again on every resume, once the window is attached, on top
		// of the attributes set in onCreateView.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Needs the views bound in onCreateView; values other than the three LoadState constants leave
	 * every visibility unchanged.
	 */
	private void loadStateChange(int loadState) {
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

	@Override
	public void onDismiss(DialogInterface dialog){
		// Reports a stop on dismissal whichever page was open, so the listener is never left in
		// the playing state.
		if(onSourcePlayStateListener != null)
			onSourcePlayStateListener.playStop();
		super.onDismiss(dialog);
	}


	/**
	 * One page per source; isShowToast makes the key hint appear at most once for each adapter,
	 * and a new adapter is created on each delivery of sources.
	 */
	class Apdater extends PagerAdapter {

		List<SourceInfo> sourceUrls;
		boolean isShowToast = true;

		public Apdater(List<SourceInfo> sourceUrls) {
			this.sourceUrls = sourceUrls;
		}

		@Override
		public Object instantiateItem(ViewGroup container , final int position) {
			// The position indexes straight into the list, so it must lie between 0 and getCount()
			// - 1.
			final SourceInfo sourceInfo = sourceUrls.get(position);

			Log.e("gggg" , "instantiateItem " + sourceInfo + ". position " + position);

			// type 1: image, type 2: video
			if(sourceInfo.getType() == 1) {
				ImageView img = new ImageView(getContext());

				Picasso.get()
						.load(sourceInfo.getSrc())
						.error(R.drawable.ic_launcher_background)
						.transform(BitmapUtil.getTransformation(img))
						.into(img);
				container.addView(img , new ViewGroup.LayoutParams(-1 , -1));
				return img;
			}
			else if(sourceInfo.getType() == 2){
				final VideoHolder videoHolder = new VideoHolder(sourceInfo.getSrc());

				// Only the page that is current when it is created starts at once; neighbour pages
				// that the pager builds ahead of time stay unloaded until they are selected.
				if(viewpager.getCurrentItem() == position){
					videoHolder.setKeyEventEnable(true);
					videoHolder.startPlay();
					if(onSourcePlayStateListener != null)
						onSourcePlayStateListener.playStart();
					if(isShowToast) {
						Toast.makeText(LauncherApplication.getAppContext() , R.string.tip_press_up_down_key_is_reward_foward , Toast.LENGTH_LONG).show();
						isShowToast = false;
					}
				}

				container.addView(videoHolder.getContentView() , new ViewGroup.LayoutParams(-1 , -1));
				// Every live video page adds its own listener to the shared pager, so each of them
				// sees every selection and decides for itself whether to play or pause.
				ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i , float v , int i1) {

					}

					@Override
					public void onPageSelected(final int selectedPosition) {
						Log.e("gggg" , "instantiateItem positionx " + selectedPosition + ". position " + position);

						// Example: page 0 is a video and page 1 an image. Selecting page 1 pauses
						// page 0 and, because page 1 is not type 2, reports playStop. Selecting
						// another video instead skips playStop, since that page's own listener
						// reports playStart.
						if(selectedPosition != position) {
							videoHolder.setKeyEventEnable(false);
							videoHolder.stopPlay();
							if(onSourcePlayStateListener != null && sourceUrls.get(selectedPosition).getType() != 2)
								onSourcePlayStateListener.playStop();
						}
						else{
							videoHolder.setKeyEventEnable(true);
							videoHolder.startPlay();
							if(onSourcePlayStateListener != null)
								onSourcePlayStateListener.playStart();
							if(isShowToast) {
								Toast.makeText(LauncherApplication.getAppContext() , R.string.tip_press_up_down_key_is_reward_foward , Toast.LENGTH_LONG).show();
								isShowToast = false;
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}
				};
				viewpager.addOnPageChangeListener(pageChangeListener);
				// The tag carries the listener so destroyItem can detach it; otherwise removed
				// pages would keep reacting to selections.
				videoHolder.getContentView().setTag(pageChangeListener);

				return videoHolder.getContentView();
			}

			return new View(getContext());
		}

		@Override
		public int getCount() {
			return sourceUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view , Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container , int position , Object object){
			if(object instanceof View){
				if(((View) object).getTag() instanceof ViewPager.OnPageChangeListener)
					viewpager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) ((View) object).getTag());
				container.removeView((View) object);
				System.gc();
				System.runFinalization();
			}
		}

		@Override
		public int getItemPosition(Object object){
			// Returning POSITION_NONE makes the pager treat every page as changed and rebuild it
			// when the data set changes.
			return POSITION_NONE;
		}


		/**
		 * Holds one inflated layout and VideoView per video page. The path is set lazily on the
		 * first startPlay, so pages that are built but never shown load nothing.
		 */
		private class VideoHolder{
			private Titanic mTitanic = new Titanic();
			private ImageView pause_image;
			private TitanicTextView mChannelUnavailable;
			private VideoView videoView;
			private VideoControlsProgressDefault videoControlsCore;
			private ImageView exoMediaControlsVideoLoadingImage;
			private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;
			private ViewGroup mContentView;
			private String channelNameUrl;
			/**
			 * True once playback reached the end, so the next startPlay restarts from the
			 * beginning instead of resuming.
			 */
			private boolean isCompeleted = true;
			/**
			 * Only the selected page handles D-pad keys and starts by itself when prepared.
			 */
			private boolean isKeyEventEnable;
			/**
			 * Ensures setVideoPath runs only once per holder; before it is set, stopPlay does
			 * nothing.
			 */
			private boolean isInitVideoPath;

			public VideoHolder(String videoUrl){
				channelNameUrl = videoUrl;

				mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_source_browser_video , null);

				mChannelUnavailable = (TitanicTextView) mContentView.findViewById(R.id.channel_unavailable);
				mChannelUnavailable.setTypeface(Typefaces.get(getContext() , "ygyxsziti2.ttf"));

				mTitanic = new Titanic();
				mTitanic.start(mChannelUnavailable);

				videoView = (VideoView) mContentView.findViewById(R.id.live_video_view_main);
				pause_image = (ImageView) mContentView.findViewById(R.id.pause_image);
				videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));

				// The cast assumes the view's controls are VideoControlsProgressDefault; other
				// controls would throw here.
				videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();

				if (videoControlsCore != null) {
					if (exoMediaControlsVideoLoadingImage == null) {
						// The ImageView field is filled from the getter ending in Image1 and the
						// indicator field from the other getter, each matching its declared type.
						exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
					}
					if (exoMediaControlsVideoLoadingImage1 == null) {
						exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
					}
				}

				isCompeleted = false;
				videoView.setFocusable(true);
				videoView.setFocusableInTouchMode(true);
				videoView.setVisibility(View.VISIBLE);
				videoView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view , int keyCode , KeyEvent keyEvent) {
						Log.e("gggg" , "videoView setOnKeyListener " + keyCode);
						// While disabled, keys pass through untouched. Handled keys also return
						// false, so other listeners still receive the event.
						if(!isKeyEventEnable)
							return false;
						// Down fast-forwards, up rewinds, center/enter toggles playback
						if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_DPAD_DOWN:
									// Each key release seeks one step, shows the matching icon in
									// place of the spinner and reveals the controls.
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
									}
									break;
								case KeyEvent.KEYCODE_DPAD_UP:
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

			private void initVideoPath(){
				if(isInitVideoPath)
					return;

				videoView.setVideoPath(channelNameUrl);
				// Seeks to 0 so a newly loaded source starts at its beginning.
				videoControlsCore.performSeek(0);
				isInitVideoPath = true;
			}

			private void setKeycodeDpadCenter(){

				// Center or enter toggles between paused and playing, based on the player's
				// current state.
				if(videoView.isPlaying()){
					stopPlay();
				}else {
					startPlay();
				}
			}

			public ViewGroup getContentView() {
				return mContentView;
			}

			private void setVideoViewOnPreparedListener() {

				VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();

				videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
					@Override
					public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime , boolean playWhenReady , int playbackState) {

						switch (playbackState) {
							case Player.STATE_READY:
								// Once ready, both loading indicators and the unavailable text are
								// cleared, along with any seek icon left by a key press.
								if (exoMediaControlsVideoLoadingImage != null) {
									exoMediaControlsVideoLoadingImage.setImageResource(0);
									exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
								}
								if (exoMediaControlsVideoLoadingImage1 != null) {
									exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
								}
								mChannelUnavailable.setVisibility(View.GONE);
								break;
							// Playback is resumed when the player enters buffering unless it was
							// paused, and the loading indicators stay visible until STATE_READY
							// hides them.
							case Player.STATE_BUFFERING:
								pause_image.setVisibility(View.GONE);
								if(playWhenReady)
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
							case Player.STATE_IDLE:
								break;
							default:
								break;
						}
					}
				});

				videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
					@Override
					public void onPlayerError(AnalyticsListener.EventTime eventTime , ExoPlaybackException error) {
						// On any playback error the player is restarted and the unavailable text
						// is shown until a later ready state hides it.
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

				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared() {
						// Pages that are not selected stay paused after preparing, so only the
						// visible video plays.
						if(!isKeyEventEnable)
							return;
						pause_image.setVisibility(View.GONE);
						videoView.start();
					}
				});
				videoView.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion() {
						// Marks the end so the next startPlay calls restart, and shows the pause
						// image as the idle look.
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

			public void setKeyEventEnable(boolean keyEventEnable) {
				isKeyEventEnable = keyEventEnable;
			}

			/**
			 * The first call loads the path; after completion it restarts, otherwise it resumes
			 * from the current position and hides the controls.
			 */
			public void startPlay(){
				initVideoPath();
				pause_image.setVisibility(View.GONE);
				if (isCompeleted) {
					videoView.restart();
					isCompeleted = false;
				} else {
					videoView.start();
				}
				if (videoControlsCore != null) {
					videoControlsCore.hideControlsContainer();
				}
			}

			public void stopPlay(){
				// Returns early before any path is set, because there is no player state to pause
				// yet.
				if(!isInitVideoPath)
					return;

				pause_image.setVisibility(View.VISIBLE);
				videoView.pause();
				if (videoControlsCore != null) {
					videoControlsCore.showControlsContainer();
				}
			}

		}
	}

	/**
	 * Constants for the three view states that loadStateChange switches between, kept only in
	 * source.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(value = {LoadState.LOADING , LoadState.SUCCESS, LoadState.FAIL})
	private @interface LoadState {
		int LOADING = 1;
		int SUCCESS = 2;
		int FAIL = 3;
	}
}
