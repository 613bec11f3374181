/*
 * Shows a doctor's or nurse's profile, read from a JSON intent extra, and plays that person's
 * introduction video in an ExoMedia VideoView on a screen driven by remote keys. init parses the
 * extras and sizes the portrait from the display, then initView fills and sizes the views, and
 * then the click and player listeners are attached; the order matters because each step reads
 * fields the step before it set. Pressing the play button hides the info panels and then either
 * loads the video path or seeks to 0, depending on the static isOne flag. Player state callbacks
 * switch the loading indicators and the unavailable banner on and off, D-pad keys pause, resume,
 * rewind and fast-forward, and completion closes the activity.
 */
package cn.renleno.www.player.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;
import cn.renleno.www.serialization.GSONHelper;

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

@Deprecated
public class HealthCareInfoActivity extends BaseActivity {
	/**
	 * Each of these strings stays null unless the intent carries parsable doctor data; initView
	 * and the play click both rely on a null videoUrl to hide or skip playback.
	 */
	private String imgUrl;
	private String videoUrl;
	private String introduction;
	private String doctorName;
	private String doctorTitle;
	private String doctorline;
	/**
	 * Portrait size in pixels, computed in init from the display height and applied in initView;
	 * it stays 0 if reading the metrics throws.
	 */
	private int imagewidth;
	private int imageHeight;
	/**
	 * Screen width in pixels, used only to scale text sizes; it stays 0 if reading the metrics
	 * fails, which selects the fixed fallback sizes.
	 */
	private int mScreenWidth;
	/**
	 * Static, so the flag is shared by every instance and outlives this one. It is set when doctor
	 * data parses or the player is reset on stop, and cleared by the next play click. It decides
	 * whether that click loads the video path or only seeks to 0.
	 */
	private static boolean isOne = false;
	private LinearLayout btn_pay;
	private LinearLayout ll_top_vod;
	private RelativeLayout rl_layout;
	private RelativeLayout vod_info_rl_back;
	private VideoView videoView;
	private ScrollView tv_video_info_sv;
	private TextView mMainTVChNum;
	private ImageView pause_image;
	private TitanicTextView mChannelUnavailable;
	/**
	 * Null when the VideoView has no controls of this type; every seek, rewind and fast-forward
	 * path checks it first.
	 */
	private VideoControlsProgressDefault videoControlsCore;
	/**
	 * 底部播放界面两种显示状态
	 */
	private AVLoadingIndicatorView exoMediaControlsVideoLoadingImage1;
	/**
	 * Paired with the field above: both indicators are shown and hidden together, so each null
	 * check must stay separate.
	 */
	private ImageView exoMediaControlsVideoLoadingImage;
	private Handler handlerBackMain;
	private Runnable runnableBackMain;
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_care_info);
		init();
		initView();
		initOnClickLiner();
		setVideoViewOnPreparedListener();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onStop(){
		super.onStop();
		// reset and stopPlayback drop the loaded media, so isOne is raised again to make the next
		// play click call setVideoPath instead of seeking in an empty player.
		if (videoView != null) {
			videoView.reset();
			videoView.stopPlayback();
			if (videoUrl != null) isOne = true;
		}
		position = 0;
	}

	/**
	 * 初始化参数
	 */
	private void init() {
		// Builds the back-press counter reset and reads the intent before any view exists, because
		// initView copies these fields into the views.
		position = 0;
		handlerBackMain = new Handler();
		runnableBackMain = new Runnable() {
			@Override
			public void run() {
				position = 0;
			}
		};
		// The type and value extras are read with the keys exactly as written, leading space
		// included; other tabulation types leave every profile field null.
		if (!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_TYPE"))
				&& "MODULE_DOCTOR_INFO".equals(getIntent().getStringExtra(" TABULATION_TYPE"))
				&& !TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_VALUE"))) {
			String value = getIntent().getStringExtra(" TABULATION_VALUE");
			InterfaceDoctorInfo interfaceDoctorInfo = null;
			// A malformed JSON value is only logged, so the activity still opens with empty fields
			// instead of crashing.
			try {
				//健康播报接收
				interfaceDoctorInfo = GSONHelper.getInstance().fromJson(value, InterfaceDoctorInfo.class);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			if (interfaceDoctorInfo != null && interfaceDoctorInfo.getDoctorInfo() != null) {
				// Missing name, introduction and title fall back to placeholder text, but videoUrl
				// and imgUrl stay null so the later checks can hide the play button and skip the
				// image load.
				doctorName = interfaceDoctorInfo.getDoctorInfo().getDoctorName() == null ? "医生姓名" : interfaceDoctorInfo.getDoctorInfo().getDoctorName();
				videoUrl = interfaceDoctorInfo.getDoctorInfo().getVideoUrl();
				// In single-TV mode the server gives a bare file name, which is resolved against
				// local storage, for example "a.mp4" becomes the external storage root plus
				// "/TVSingleVersion/video/a.mp4".
				if (SingleTVManager.isSingleTvAndActive()) {
					videoUrl =  Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + videoUrl;
				}
				introduction = interfaceDoctorInfo.getDoctorInfo().getIntroduction() == null ?
						getResources().getString(R.string.no_describe) : interfaceDoctorInfo.getDoctorInfo().getIntroduction();
				doctorTitle = interfaceDoctorInfo.getDoctorInfo().getDoctorTitle() == null ?
						getResources().getString(R.string.no_Doctor) : interfaceDoctorInfo.getDoctorInfo().getDoctorTitle();
				imgUrl = interfaceDoctorInfo.getDoctorInfo().getImgUrl();
				// Type "2" labels the person as a nurse; any other value, null included, labels
				// them as a doctor.
				doctorline = "2".equals(interfaceDoctorInfo.getDoctorInfo().getDoctorType()) ?
						getResources().getString(R.string.nurse) : getResources().getString(R.string.doctor);
				// Set only after a successful parse, so the first play click loads the path.
				isOne = true;
			}
		}
		// Any failure here is swallowed, leaving the size fields at 0.
		try {
			// 获取屏幕尺寸
			WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			int mScreenHeigh = dm.heightPixels;
			// Takes two thirds of the height left after 50 px. For a 1080 px screen, 1030 / 3 * 2
			// gives 686 after truncation, and the width is 686 * 5 / 6, which gives 571.
			imageHeight = (int) (((float) (mScreenHeigh - 50) / 3) * 2);
			imagewidth = (int) (((float) imageHeight * 5) / 6);
		} catch (Exception e) {
		}

	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		// Every view lookup has to run before initOnClickLiner and the player listeners, which use
		// these fields without null checks.
		Button button_player = (Button) this.findViewById(R.id.button_player);
		vod_info_rl_back = (RelativeLayout) this.findViewById(R.id.vod_info_rl_back);
		videoView = (VideoView) this.findViewById(R.id.live_video_view_main);
		ll_top_vod = (LinearLayout) this.findViewById(R.id.ll_top_vod);
		rl_layout = (RelativeLayout)findViewById(R.id.rl_layout);
		mChannelUnavailable = (TitanicTextView) findViewById(R.id.channel_unavailable);
		mChannelUnavailable.setTypeface(Typefaces.get(this, "ygyxsziti2.ttf"));//设置文字效果
		Titanic titanic = new Titanic();
		titanic.start(mChannelUnavailable);

		ImageView iv_doctor_img = (ImageView) this.findViewById(R.id.iv_doctor_img);
		TextView tv_main_doctor_name = (TextView) this.findViewById(R.id.tv_main_doctor_name);
		TextView tv_video_Cate = (TextView) this.findViewById(R.id.tv_video_Cate);
		TextView tv_doctor_line = (TextView) this.findViewById(R.id.tv_doctor_line);
		TextView tv_doctor_info = (TextView) this.findViewById(R.id.tv_doctor_info);
		tv_doctor_info.setText(introduction);
		mMainTVChNum = (TextView) this.findViewById(R.id.id_MainTV_ChNum);
		btn_pay = (LinearLayout) this.findViewById(R.id.btn_pay);
		pause_image  = (ImageView) this.findViewById(R.id.pause_image);
		// Without a video URL the play button is hidden, so the click handler cannot run with a
		// null path.
		if (TextUtils.isEmpty(videoUrl)) {
			btn_pay.setVisibility(View.GONE);
		} else {
			btn_pay.setVisibility(View.VISIBLE);
		}
		tv_main_doctor_name.setText(doctorName);
		tv_video_Cate.setText(getResources().getString(R.string.title) + ":" + doctorTitle);
		tv_doctor_line.setText(doctorline + getResources().getString(R.string.doctor_line));
		// Local files are loaded in single-TV mode and server paths otherwise; both fall back to
		// the head image while loading or on error.
		if (!TextUtils.isEmpty(imgUrl)) {
			if (SingleTVManager.isSingleTvAndActive()) {
				imgUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + imgUrl;
				Picasso.get().load(new File(imgUrl)).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(iv_doctor_img)).into(iv_doctor_img);
			} else {
				Picasso.get().load(getServerURL() + imgUrl).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(iv_doctor_img)).into(iv_doctor_img);
			}
		}
		videoView.setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
		// The cast assumes the VideoView's controls are the progress type; the result can still be
		// null, so the fields below are only filled when it is not.
		videoControlsCore = (VideoControlsProgressDefault) videoView.getVideoControlsCore();
		tv_video_info_sv = (ScrollView) findViewById(R.id.tv_video_info_sv);
		if (videoControlsCore != null) {
			if (exoMediaControlsVideoLoadingImage == null) exoMediaControlsVideoLoadingImage = videoControlsCore.getExoMediaControlsVideoLoadingImage1();
			if (exoMediaControlsVideoLoadingImage1 == null) exoMediaControlsVideoLoadingImage1 = videoControlsCore.getExoMediaControlsVideoLoadingImage();
		}
		/**
		 * 通过屏幕的宽高设置控件布局
		 */
		iv_doctor_img.setLayoutParams(new LinearLayout.LayoutParams(imagewidth, imageHeight));
		// Text sizes scale with screen width: a 1920 px screen gives 60, 40 and 37, because 1920 /
		// 51 truncates. Widths under the divisor give 0, which selects the fixed fallback instead.
		tv_main_doctor_name.setTextSize(mScreenWidth / 32 > 0 ? mScreenWidth / 32 : 60f);
		tv_video_Cate.setTextSize(mScreenWidth / 48 > 0 ?  mScreenWidth / 48 : 40f);
		button_player.setTextSize(mScreenWidth / 48 > 0 ?  mScreenWidth / 48 : 40f);
		tv_doctor_line.setTextSize(mScreenWidth / 48 > 0 ? mScreenWidth / 48 : 40f);
		tv_doctor_info.setTextSize(mScreenWidth / 51 > 0 ? mScreenWidth / 51 : 38f);
	}

	/**
	 * 将拿到的String 转换为 html
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";

	}

	/**
	 * 播放器信息中控件点击事件监听
	 */
	private void initOnClickLiner() {
		// The click hides the profile panels and shows the video surface, so playback takes over
		// the screen until completion or back handling restores them.
		btn_pay.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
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
				// The first click after parsing, or after onStop, loads the path, and the media
				// log call is wrapped so that a logging failure cannot block playback. Later
				// clicks only restart from 0.
				if (isOne) {
					if (videoUrl != null) {
						videoView.setVideoPath(videoUrl);
						try {
							((LogManager)ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log("Health_First",videoUrl);
						} catch (Exception e){}
					}
				} else if (videoControlsCore != null) {
					videoControlsCore.performSeek(0);
				}
				if (mMainTVChNum.getVisibility() != View.GONE) mMainTVChNum.setVisibility(View.GONE);
				// Cleared unconditionally, so repeated clicks after the first load never reload
				// the path until onStop sets the flag again.
				isOne = false;
			}
		});
	}

	/**
	 * 设置播放器监听事件
	 */
	private void setVideoViewOnPreparedListener() {
		// One analytics listener receives both the state changes and the errors; it takes effect
		// only once it is set on the VideoView below.
		VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
		//播放状态监听
		videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
			@Override
			public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
				switch (playbackState) {
					case com.google.android.exoplayer2.Player.STATE_BUFFERING://缓冲状态
						// 隐藏暂停图片
						if (pause_image.getVisibility() != View.GONE) {
							pause_image.setVisibility(View.GONE);
						}
						// Calling start on buffering keeps playback running after a stall or seek
						// without waiting for another key press.
						videoView.start();
						// 共有两套播放状态的显示。

						if (exoMediaControlsVideoLoadingImage != null) {
							if (exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE)
								exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
						}
						if (exoMediaControlsVideoLoadingImage1 != null) {
							if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.VISIBLE)
								exoMediaControlsVideoLoadingImage1.setVisibility(View.VISIBLE);
						}
						if (mChannelUnavailable.getVisibility() != View.GONE) mChannelUnavailable.setVisibility(View.GONE);
						break;
					// On ready, both loading indicators and the unavailable banner are hidden;
					// other states leave the views as they are.
					case com.google.android.exoplayer2.Player.STATE_READY:
						// 准备播放
						exoMediaControlsVideoLoadingImage.setImageResource(0);
						if (exoMediaControlsVideoLoadingImage != null) {
							if (exoMediaControlsVideoLoadingImage.getVisibility() != View.GONE) exoMediaControlsVideoLoadingImage.setVisibility(View.GONE);
						}
						if (exoMediaControlsVideoLoadingImage1 != null) {
							if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
						}
						if (mChannelUnavailable.getVisibility() != View.GONE) mChannelUnavailable.setVisibility(View.GONE);
						break;
				}
			}
		});
		//出错时重新开始播放，并显示频道不可用提示
		videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
			@Override
			public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
				// Errors are handled only while the video surface is visible. The player is
				// restarted and the unavailable banner is shown, and the banner is then hidden
				// again by the next buffering or ready state.
				if (videoView.getVisibility() == View.VISIBLE) {
					if (pause_image.getVisibility() != View.GONE) pause_image.setVisibility(View.GONE);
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
					//防止多次显示
					if (mChannelUnavailable.getVisibility() != View.VISIBLE) mChannelUnavailable.setVisibility(View.VISIBLE);
				}
			}
		});
		videoView.setAnalyticsListener(videoViewAnalyticsListener);
		// Starts playback as soon as the path loaded by the play click is prepared, so no extra
		// key press is needed.
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared() {
				if (videoView != null) {
					if (pause_image.getVisibility() != View.GONE) pause_image.setVisibility(View.GONE);
					videoView.start();
				}
			}
		});
		// Completion restores the profile panels, and when the video view is still visible it
		// switches the background, pauses and finishes the activity.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion() {
				Toast.makeText(HealthCareInfoActivity.this, getResources().getString(R.string.play_finish), Toast.LENGTH_SHORT).show();
				if (ll_top_vod.getVisibility() != View.VISIBLE) {
					ll_top_vod.setVisibility(View.VISIBLE);
				}
				if (rl_layout.getVisibility() != View.VISIBLE){
					rl_layout.setVisibility(View.VISIBLE);
				}
				if (mChannelUnavailable.getVisibility() != View.GONE) mChannelUnavailable.setVisibility(View.GONE);
				if (videoView.getVisibility() != View.GONE) {
					vod_info_rl_back.setBackgroundResource(R.drawable.vod_background1);
					videoView.setVisibility(View.GONE);
					videoView.pause();
					finish();
				}
			}
		});
	}

	/**
	 * 按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Centre and Enter toggle pause, while left and right seek only while the video surface is
		// visible and the controls exist.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				setKeycodeDpadCenter();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (videoView.getVisibility() == View.VISIBLE && videoControlsCore != null) {
					if (exoMediaControlsVideoLoadingImage != null) {
						if (exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
							exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
							// The rewind or fast-forward icon is set only when the indicator was
							// hidden; if it is already visible it keeps its current image.
							exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.rewind);
						}
					}
					if (exoMediaControlsVideoLoadingImage1 != null) {
						if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
							exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
						}
					}
					// The controls container is shown after each seek so the progress bar reflects
					// the new position.
					videoControlsCore.rewind();
					videoControlsCore.showControlsContainer();
					if (mMainTVChNum.getVisibility() != View.GONE) mMainTVChNum.setVisibility(View.GONE);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (videoView.getVisibility() == View.VISIBLE && videoControlsCore != null) {
					if (exoMediaControlsVideoLoadingImage != null) {
						if (exoMediaControlsVideoLoadingImage.getVisibility() != View.VISIBLE) {
							exoMediaControlsVideoLoadingImage.setVisibility(View.VISIBLE);
							exoMediaControlsVideoLoadingImage.setImageResource(R.drawable.fast_forward);
						}
					}
					if (exoMediaControlsVideoLoadingImage1 != null) {
						if (exoMediaControlsVideoLoadingImage1.getVisibility() != View.GONE) {
							exoMediaControlsVideoLoadingImage1.setVisibility(View.GONE);
						}
					}
					videoControlsCore.fastForward();
					videoControlsCore.showControlsContainer();
					if (mMainTVChNum.getVisibility() != View.GONE) mMainTVChNum.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		// The key is always passed on to the base class, and its return value is returned, so
		// these keys are not consumed here.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 播放器窗口play开关
	 */
	private void setKeycodeDpadCenter() {
		// Pauses only real playback of a non-empty URL and shows the pause image together with the
		// doctor's name as a label.
		if (videoView.isPlaying() && !TextUtils.isEmpty(videoUrl)) {
			if (pause_image.getVisibility() != View.VISIBLE) {
				pause_image.setVisibility(View.VISIBLE);
			}
			if (mMainTVChNum.getVisibility() != View.VISIBLE) mMainTVChNum.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(doctorName)) mMainTVChNum.setText(doctorName);
			videoView.pause();
		} else {
			// When the info scroll view has focus, centre is left to scrolling and playback is not
			// started.
			if (!tv_video_info_sv.isFocused()){
				if (pause_image.getVisibility() != View.GONE) {
					pause_image.setVisibility(View.GONE);
				}
				if (mMainTVChNum.getVisibility() != View.GONE){
					mMainTVChNum.setVisibility(View.GONE);
				}
				videoView.start();
			}
		}
	}

	/**
	 * 按下返回键处理
	 */
	private void keyCodeBack() {
		if (handlerBackMain != null && runnableBackMain != null) {
			position ++ ;
			if (position == 1) {
				Toast.makeText(HealthCareInfoActivity.this, getResources().getString(R.string.Return_home_page), Toast.LENGTH_SHORT).show();
				handlerBackMain.removeCallbacks(runnableBackMain);
				handlerBackMain.postDelayed(runnableBackMain, 2500);
			} else if (position == 2) {
				videoView.pause();
				//未播放完已有播放状态信息
				if (ll_top_vod.getVisibility() != View.VISIBLE) ll_top_vod.setVisibility(View.VISIBLE);
				if (rl_layout.getVisibility() != View.VISIBLE) rl_layout.setVisibility(View.VISIBLE);
				if (pause_image.getVisibility() != View.GONE) pause_image.setVisibility(View.GONE);
				if (mMainTVChNum.getVisibility() != View.GONE) mMainTVChNum.setVisibility(View.GONE);
				if (mChannelUnavailable.getVisibility() != View.GONE) mChannelUnavailable.setVisibility(View.GONE);
				if (videoView.getVisibility() != View.GONE) {
					vod_info_rl_back.setBackgroundResource(R.drawable.vod_background1);
					videoView.setVisibility(View.GONE);
				}
				position = 0;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here, together with starting again in onResume, keeps playback tied to the
		// activity being in the foreground.
		if (videoView != null){
			videoView.pause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes whatever media the player holds; after onStop has reset it, the next play click
		// has to reload the path.
		if (videoView != null){
			videoView.start();
		}
	}
}
