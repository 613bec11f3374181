/*
 * Plays a list of GIF files, taken from an element's items, one after another as the looping
 * background of an ImageView. play picks the next item, opens its file and starts a GifDecoder.
 * When decoding finishes, parseOk copies every frame into a GifAnimationDrawable and sends a
 * message to the handler, which sets the drawable as background and starts it. The drawable's
 * timer calls onPlayComplate at the end of each cycle, which reports completion to the element and
 * moves to the next item. The fields index and animation are shared by these callbacks.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.player.components.component.base.Gif;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.listeners.OnGifAnimationComplateListener;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.ant.liao.GifAction;
import com.ant.liao.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GifView extends android.widget.ImageView implements GifAction, OnGifAnimationComplateListener {

	private final String tag = GifView.class.getSimpleName();
	/**
	 * Message code the handler acts on; any other value is ignored.
	 */
	private final int GIFPLAYCODE = 1; //gif动画播放标识
	private GifAnimationDrawable animation; //gif动画
	private GifDecoder decoder; //gif解码器
	/**
	 * Position of the next item to play; it is taken modulo the item count before use and
	 * incremented after each decoder start.
	 */
	private int index; //当前播放动画
	private Element element; //播放元素
	private Handler handler; //gif事件处理
	private Gif gif; //gif播放控制
	
	public GifView(Context context) {
		super(context);
		// The handler is bound to the thread that builds the view, so starting the animation from
		// parseOk is moved onto that thread. Only this constructor creates it; with the other two,
		// handler stays null and parseOk builds frames but never starts them.
		handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == GIFPLAYCODE){
					if(animation != null){
						setBackgroundDrawable(animation);
						animation.setOneShot(false);
						animation.start();
					}
				}
				// Returning false leaves the message to the Handler's own handleMessage as well.
				return false;
			}
		});
	}
	
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setElement(Element element){
		this.element = element;
	}
	
	public void setGif(Gif gif){
		this.gif = gif;
	}
	
	
	/**
	 * 开启GIF解析线程
	 * @param gifpath
	 */
	private void startGifDecoder(String gifpath){
		if(gifpath != null){
			File giffile = new File(gifpath);
			if(giffile.exists()){
				try{
					// A previous decoder is freed and interrupted before a new one replaces it, so
					// only one decode feeds parseOk at a time.
					if(decoder != null){
						try{
							decoder.free();
							decoder.interrupt();
						}catch(Exception e){
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
					// The decoder reports back through this view's parseOk, since GifView
					// implements GifAction.
					decoder = new GifDecoder(new FileInputStream(giffile),GifView.this);
					decoder.start();
				}catch(Exception e){
					Log.i(tag, e.toString());
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
	
	/**
	 * 播放下一个gif动画
	 */
	private void playNextGif(){
		List<ItemData> itemdatas = element.getElementData().getItems();
		if(itemdatas.isEmpty()){
			//没有项目，直接调用播放完成方法
			if(element != null){
				element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
			}
		}else{
			// Wraps the position into range, e.g. with 3 items an index of 3 becomes 0 and the
			// list starts over.
			index = index % itemdatas.size();
			ItemData data = itemdatas.get(index);
			if(gif != null){
				//设置gif播放状态
				gif.setCusPlayStatus(itemdatas, data.get("id"));
			}
			// The item's src is resolved against the data provider's file prefix; startGifDecoder
			// does nothing if the resulting file is missing.
			String gifpath = element.getDataProvider().getFilePrefix() + data.get("src");
			startGifDecoder(gifpath);
			index++;
		}
	}
	
	/**
	 * 播放方法
	 */
	public void play(){
		// With no animation yet, play starts decoding; otherwise it restarts the existing
		// drawable, which is how a paused view resumes.
		if(animation == null){
			playNextGif();
		}else{
			animation.start();
		}
	}
	
	/**
	 * 停止方法
	 */
	public void stop(){
		if(animation != null){
			animation.stop();
			// 将gif图片设置为第一帧图片
			if (animation.getNumberOfFrames() != 0) {
				// Showing frame 0 leaves the first GIF frame visible after a stop.
				animation.selectDrawable(0); 
			}
		}
		List<ItemData> itemdatas = element.getElementData().getItems();
		gif.clearPlayStatus(itemdatas);
	}
	
	/**
	 * 暂停播放
	 */
	public void pause(){
		if(animation != null){
			animation.stop();
		}
	}
	
	public void release(){
		if(decoder != null){
			decoder.free();
			decoder = null;
		}
		if(animation != null){
			animation.stop();
			animation = null;
		}
		if(handler != null){
			// Dropping the handler means a decode that finishes later still builds frames but
			// sends no start message.
			handler = null;
		}
		List<ItemData> itemdatas = element.getElementData().getItems();
		gif.clearPlayStatus(itemdatas);
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		if(parseStatus) {
			if(animation != null){
				animation.stop();
			}
			// Each parse result gets a new drawable; the old one is stopped first so its
			// completion timer is cancelled.
			animation = new GifAnimationDrawable();
			animation.addOnGifAnimationComplateListener(this);
			// Frames are built only when frameIndex is -1, the value taken here as decoding being
			// complete.
			if (frameIndex == -1) {
				// 解析完成，取出所有帧组成动画
				if(decoder != null){
					int framecount = decoder.getFrameCount();
					for (int i = 0; i < framecount; i++) {
						int duration = decoder.getDelay(i);
						Bitmap bmp = decoder.getFrameImage(i);
						Drawable frame = new BitmapDrawable(bmp);
						animation.addFrame(frame, duration);
						animation.getState();
					}
					if(handler != null){
						// The drawable is started from the handler, not from this callback's
						// thread.
						handler.sendEmptyMessage(GIFPLAYCODE);
					}
				}
			}
		}
	}

	@Override
	public void onPlayComplate() {
		if(element != null){
			List<ItemData> itemdatas = element.getElementData().getItems();
			// index equals the item count only after the last item was started, so the element is
			// told the whole list is done once per pass; with one item this happens on every loop.
			if(index == itemdatas.size()){
				element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
			}
			// With one item nothing new is decoded and the current animation keeps looping,
			// because setOneShot(false) was set.
			if(itemdatas.size() > 1){
				// 播放下一个gif
				playNextGif();
			}
		}
	}
	
	/**
	 * AnimationDrawable gives no completion callback for a looping animation, so this subclass
	 * uses a Timer to call the listener once per cycle.
	 */
	public class GifAnimationDrawable extends AnimationDrawable{

    	private OnGifAnimationComplateListener listener;
    	private Timer timer;
    	
    	public void addOnGifAnimationComplateListener(OnGifAnimationComplateListener listener){
    		this.listener = listener;
    	}
    	
    	/**
    	 * 获取当前播放帧数剩余的播放时间
    	 * @return
    	 */
    	public long getRemainingPlayTime(){
    		// Adds the durations from the current frame to the last one, found by comparing
    		// drawable identity. With frames of 100, 200 and 300 ms and the second one showing,
    		// the result is 500 ms; if the current drawable is not among the frames, the result is
    		// 0.
    		Drawable current_db = this.getCurrent();//当前播放的帧
    		int framecount = this.getNumberOfFrames(); //获取帧数
    		long time = 0;
    		boolean issum = false; //标识是否进行累加计算
    		for(int i = 0;i<framecount;i++){
    			Drawable index_db = this.getFrame(i); 
    			if(current_db == index_db || issum){
    				issum = true;
    				time += this.getDuration(i);
    			}
    		}
    		return time;
    	}
    	
    	/**
    	 * 获取帧动画总时长
    	 * @return
    	 */
    	public long getAllPlayTime(){
    		int framecount = this.getNumberOfFrames(); //获取帧数
    		long time = 0;
    		for(int i = 0;i<framecount;i++){
    			time += this.getDuration(i);
    		}
    		return time;
    	}
    	
    	@Override
    	public void start() {
    		super.start();
    		// A start while running replaces the timer, so only one completion task is scheduled.
    		if(timer != null){
    			timer.cancel();
    		}
    		timer = new Timer();
    		// The first completion fires after the remaining time of the current cycle, then every
    		// full cycle: with the example above at 500 ms, then every 600 ms. If either value is
    		// 0, no timer task is scheduled.
    		long delay = getRemainingPlayTime(); //获取剩余播放时间
    		long all_delay = getAllPlayTime(); //获取帧动画总时长
    		if(delay != 0 && all_delay != 0){
    			try{
	        		// The task runs on the Timer's own thread, so onPlayComplate and anything it
	        		// starts run off the handler's thread.
	        		timer.schedule(new TimerTask(){
	        			public void run() { 
	        				//计时任务
	        				if(listener != null){
	        					//调用播放完成处理方法
	        					listener.onPlayComplate();
	        				}
	        			}
	        		},delay,all_delay);
    			}catch(Exception e){
    				Log.e(tag, e.toString());
    				ComponentLogWriter.getLogWriter().log(e);
    			}
    		}
    	}
    	
    	@Override
    	public void stop() {
    		super.stop();
    		// Cancelling the timer here is what ends the completion callbacks when the animation
    		// is paused or stopped.
    		if(timer != null){
    			timer.purge();
				timer.cancel();
				timer = null;
			}
    	}
    }
}
