/*
 * Plays a list of stream URLs in a VLCVideoView, one item at a time, and moves to the next item on
 * a timer. play() enables the handler, creates a daemon Timer and posts message 0. The handler
 * then calls playOne, which starts the item at index, applies its volume, logs it, and schedules a
 * TimerTask that waits for the item's len (default 5000 ms), increments index and posts message 0
 * again. Completion and error callbacks from the video view also post message 0; an error first
 * drops the timer and skips to the next item. handlerEnabled, timer and isHasTimeTask are shared
 * between the UI thread and the timer thread, and pause and stop clear them so no further item
 * starts.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.VLCVideoView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;

public class VLCStreamVideo extends BaseElementView implements VLCVideoView.OnCompletionListener,VLCVideoView.OnErrorListener,MediaPlayer.OnPreparedListener  {
	
	VLCVideoView videoView;
	State state = State.NONE;
	
	/**
	 * Position in the item list. playOne takes it modulo the item count, and stop resets it to 0.
	 */
	int index;
	/**
	 * Trimmed URL of the item last started; doDraw opens it to grab a frame.
	 */
	String currentUrl;
	
	public VLCStreamVideo(Context context) {
		super(context);
		
		videoView = new VLCVideoView(context);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(videoView,lparams);
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}
	
	@Override
	public void play() {
		
		this.setVisibility(View.VISIBLE);
		if(state != State.PLAYING){
			handlerEnabled = true;
			// pause and stop null the timer, so each fresh play creates one. Setting isHasTimeTask
			// to false lets playOne schedule a new advance task.
			timer = new Timer(true);
			isHasTimeTask = false;
			// When play() runs on the handler's thread, this message is handled after state is set
			// to PLAYING below, so it reaches playOne and restarts the current item from the
			// beginning.
			handler.sendEmptyMessage(0);
		}
		
		state = State.PLAYING;
	}
	
	@Override
	public void pause() {
		// Turning the handler off makes queued or timer-posted messages do nothing, so no new item
		// starts while paused.
		handlerEnabled = false;
		videoView.pause();
	
		if(timer!= null){
			timer.cancel();
			isHasTimeTask = false;
			timer = null;
		}
			
		
		state = State.PAUSED;
	}
	
	@Override
	public void stop() {
		handlerEnabled =false;
		this.setVisibility(View.GONE);
		videoView.stopPlayback();
		if(timer!= null){
			timer.cancel();
			isHasTimeTask = false;
			timer = null;
		}
		// Stop rewinds to the first item and clears the items' play-status marks.
		index = 0;
		state = State.STOPED;
		
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
		
	}
	
	
	@Override
	public void release() {
		try{
			videoView.stopPlayback();
			videoView.getHolder().getSurface().release();
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}

		try{
			this.removeAllViews();
		}catch(Exception e){
			
		}
		

		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}
	
	@Override
	public void doDraw(Canvas canvas){
		// Opens currentUrl in a separate MediaMetadataRetriever and takes the frame nearest the
		// player's position, converting ms to µs (2500 ms becomes 2,500,000). It draws that frame
		// scaled into this view's window rectangle; any failure, such as a null URL or bitmap, is
		// only logged, and the finally block releases the retriever.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try{
				retriever.setDataSource(currentUrl);
				Bitmap bmp = retriever.getFrameAtTime(videoView.getCurrentPosition()*1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				ViewGroup.LayoutParams params = this.getLayoutParams();
				int location[]= new int[2];
				this.getLocationInWindow(location);

				// Uses the layout params' width and height as pixel sizes for the target
				// rectangle.
				Rect destRect = new Rect(location[0], location[1], location[0]+params.width, location[1]+params.height);
				Rect srcRect =new Rect(0, 0 , bmp.getWidth(), bmp.getHeight());
				canvas.drawBitmap(bmp, srcRect, destRect,new Paint());
				bmp.recycle();
				
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			try{
				retriever.release();
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
	}
	
	
	
	
	private Timer timer;
	private boolean isHasTimeTask = false;
	
	private boolean handlerEnabled = false;
	private void playOne() {
		List<ItemData> items = element.getElementData().getItems();
		// An empty or missing list reports completion at once, passing true as the second
		// argument, and starts nothing.
		if(items == null || items.size() == 0){
			element.onComplete(this.element.getElementData().get("id"), this.element.getElementData().getItems().isEmpty());
			return ;
		}
		// Wraps around after the last item; for example index 3 with 3 items plays item 0.
		index = index%items.size();
		ItemData item = items.get(index);
		setCusPlayStatus(items, item.get("id"));
		
		String src = item.get("url");
		if(src!= null){
			src = src.trim();
		}
		// The previous stream is stopped even when this item has no URL, so such an item shows
		// nothing for its duration.
		videoView.stopPlayback();
		currentUrl=src;
		if(src!= null){
			videoView.setVideoURI(Uri.parse(src));
			videoView.start();
		}
		
		setVolume(item);
		String len = item.get("len");
		// len is given in seconds and may be fractional: "2.5" becomes 2500 ms. A missing or
		// unparsable value keeps 5000.
		int length = 5000;
		if(len!= null && !TextUtils.isEmpty(len)){
			try{
				length = (int) (Double.parseDouble(len)*1000);
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		// A play log is sent only while PLAYING and only for items that have a URL.
		if(this.state == State.PLAYING && src != null) super.sendLog(ElementType.STREAMVIDEO.toString(), this.element.getElementData().get("id"), src, length);
		
		if(timer == null)
			timer = new Timer(true);
		
		// isHasTimeTask allows one pending advance task at a time; onError clears it along with
		// the timer so the next playOne can schedule again.
		if(timer != null && !isHasTimeTask){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(element == null) return;
					
					// Reaching the last index reports completion, but the list keeps cycling
					// because index grows past the end and playOne wraps it. With exactly one item
					// the task returns here without clearing isHasTimeTask, so that item is never
					// restarted by the timer.
					if(index>= element.getElementData().getItems().size()-1){
						element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
					}
					if(element.getElementData().getItems().size() ==1) return;
					
					index++;
					isHasTimeTask = false;
					handler.sendEmptyMessage(0);
				}
			}, length);
			isHasTimeTask = true;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {}


	@Override
	public boolean topMost() {
		return false;
	}
	
	
	
	
	@Override
	public void onCompletion(LibVLC mp) {
		// Reports completion on the last item, then posts message 0 without changing index, so
		// playOne restarts the same item.
		if(index>= element.getElementData().getItems().size()-1){
			element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
		}
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onError(LibVLC mp) {
		// The pending task is dropped so it cannot advance a second time. index++ skips the failed
		// item, and playOne creates a fresh timer.
		if(timer!= null){
			timer.cancel();
			timer.purge();
			timer = null;
			isHasTimeTask = false;
		}
		index++;
		handler.sendEmptyMessage(0);
	}
	
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after pause or stop are ignored.
			if(handlerEnabled == false) return;
			if(msg.what == 0){
				if(state == State.PAUSED){
					state = State.PLAYING;
				}else{
					playOne();
				}
			}
		}
	};
	
	private void setVolume(ItemData item){
		if(videoView == null) return;
		
		String volume = item.get("volume");
		// Volume runs from 0 to 100 and is clamped, then scaled to 0.0–1.0 for both channels:
		// "150" becomes 1.0 and "40" becomes 0.4. Unparsable values are logged and ignored.
		if(volume!=null && !TextUtils.isEmpty(volume)){
			try{
				float vol = Float.parseFloat(volume);
				if(vol>100) vol = 100;
				if(vol<0) vol =0;
				vol = vol/100;
				videoView.setVolume(vol, vol);
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}


}
