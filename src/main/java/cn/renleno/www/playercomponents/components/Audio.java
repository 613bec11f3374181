/*
 * Plays the element's audio items one after another in a loop on one MediaPlayer. prepare() must
 * run before play(), since it creates the player and registers this object as its completion,
 * error and prepared listener. Completion and errors both go through onCompletion, which advances
 * index and calls playOne; playOne wraps index at the list end, and each finished round is
 * reported to the element.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class Audio extends BaseElementView implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	State state = State.NONE;
	MediaPlayer audioPlayer;
	int index;
	int failures;

	public Audio(Context context) {
		super(context);
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void prepare() {
		release();
		audioPlayer = new MediaPlayer();
		audioPlayer.setOnCompletionListener(this);
		audioPlayer.setOnErrorListener(this);
		audioPlayer.setOnPreparedListener(this);
	}

	@Override
	public void play() {

		// Resuming from PAUSED continues the same track. From any other state the failure count is
		// reset and the item at index is started; stop() sets index back to 0.
		if (state != State.PLAYING) {
			if (state == State.PAUSED) {
				audioPlayer.start();
			} else {
				failures = 0;
				playOne();
			}
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {

		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
			}
		}
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		index = 0;
		state = State.STOPED;
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void release() {
		if (audioPlayer != null) {
			try {
				audioPlayer.reset();
				audioPlayer.release();
				audioPlayer = null;
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
		}
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void doDraw(Canvas canvas) {
	}

	@Override
	public boolean topMost() {
		return true;
	}

	private void playOne() {
		try {

			List<ItemData> items = element.getElementData().getItems();
			if (items == null || items.size() == 0) {
				element.onComplete(element.getElementData().get("id"),
						items == null || items.isEmpty());
				return;
			}
			// index wraps with modulo, e.g. 3 items and index 3 play item 0.
			index = index % items.size();
			ItemData item = items.get(index);
			setCusPlayStatus(items, item.get("id"));
			String src = item.get("src");
			src = element.getDataProvider().getFilePrefix()
					+ src;

			audioPlayer.reset();
			audioPlayer.setDataSource(src);
			// prepare() is synchronous, so a bad file throws here and lands in the catch block.
			audioPlayer.prepare();
			audioPlayer.start();
			failures = 0;
			// Only items started while already PLAYING are logged; when called from play(), state
			// is updated after this returns.
			if (state == State.PLAYING) {
				// 添加PLAY LOG
				super.sendLog("audio", element.getElementData().get("id"), src);
			}
			setVolume(item);
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
			List<ItemData> items = element.getElementData().getItems();
			// Each failure skips to the next item until failures exceed the item count. Example: 3
			// items that all fail are tried 4 times, then playback stops; any success resets the
			// count.
			if (audioPlayer != null && items != null && ++failures <= items.size()) {
				onCompletion(audioPlayer);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the last index reports one completed round before index wraps to 0.
		if (index >= element.getElementData().getItems().size() - 1) {
			element.onComplete(element.getElementData().get("id"), element
					.getElementData().getItems().isEmpty());
		}
		index++;
		playOne();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error handled, and playback skips ahead to the next item.
		onCompletion(mp);
		return true;
	}

	private void setVolume(ItemData item) {
		if (audioPlayer != null) {
			String volume = item.get("volume");
			if (volume == null || TextUtils.isEmpty(volume))
				return;
			try {
				// Volume is a 0 to 100 value clamped and scaled to the player's 0 to 1 range, e.g.
				// 40 gives 0.4 and 150 gives 1.0.
				float vol = Float.parseFloat(volume);
				if (vol > 100)
					vol = 100;
				if (vol < 0)
					vol = 0;
				vol = vol / 100;
				audioPlayer.setVolume(vol, vol);
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
		}
	}
}
