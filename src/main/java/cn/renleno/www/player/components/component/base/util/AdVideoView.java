package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.File;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IAdView;

/**
 * @Description:视频广告播放组建. Plays the advertisement's video file in a loop until it is stopped; a
 * missing file only counts a failed play (addTimes), as the picture and flash advertisements do.
 */
public class AdVideoView extends VideoView implements IAdView {
	private AdvertisementModel adModel;
	private Element element;

	public AdVideoView(Context context) {
		super(context);
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PlayerLogWriter.getLogWriter().log("AdVideoView error " + what + "/" + extra);
				return true;
			}
		});
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setModel(AdvertisementModel adModel) {
		this.adModel = adModel;
	}

	public void prepare() {
	}

	public void play() {
		this.setVisibility(VISIBLE);
		playOne();
	}

	public void pause() {
		if (isPlaying()) {
			super.pause();
		}
	}

	public void stop() {
		stopPlayback();
		this.setVisibility(GONE);
	}

	public void release() {
		stopPlayback();
	}

	/**
	 * "setdata" of type "forward" starts the video again from the beginning.
	 */
	public boolean doAction(ActionData action) {
		if (action == null) {
			return false;
		}
		if (!"setdata".equalsIgnoreCase(action.get("action")) || !"forward".equalsIgnoreCase(action.get("type"))) {
			return false;
		}
		stopPlayback();
		playOne();
		return true;
	}

	/**
	 * A video surface cannot be copied into a screenshot; nothing is drawn.
	 */
	@Override
	public void doDraw(Canvas canvas) {
	}

	private void playOne() {
		if (adModel == null || element == null) {
			return;
		}
		String src = element.getDataProvider().getAdFilePrefix() + adModel.getPath();
		if (!new File(src).exists()) {
			adModel.addTimes();
			return;
		}
		setVideoPath(src);
		start();
	}
}
