/*
 * Plays an element's list of video items one after another in a VideoView and reacts to play,
 * pause, seek, skip and volume commands routed through doAction. The current item is selected by
 * index, with volume on a 0–100 scale and playback state in state, and all of these are shared by
 * the command methods, playOne and the MediaPlayer callbacks. playOne loads the file and starts
 * playback, and completion or error advances index and calls playOne again, so the list loops.
 * While an item plays, a Timer periodically saves the position to VideoPlayCurPositionTable and
 * nudges playback forward when it stalls. setElement builds the VideoView, so it has to run before
 * any playback method.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.MediaController;
import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.BaoShiDaH3Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.db.VideoPlayCurPositionTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Video extends BaseElementView implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener{
	
	/**
	 * Created in initView, called from setElement; null before that.
	 */
	VideoView videoView;
	MediaController mediacontroller; 
	/**
	 * Can step past either end of the list; playOne and onPrepared wrap it back into range.
	 */
	int index=0;//记录当前播放素材下标  
	int second=0;//视频播放时间  
	Timer timer;
	/**
	 * Period in milliseconds of the position-saving task scheduled by startTimer.
	 */
	final private int timeout=5000;
	/**
	 * 视频监测：如果连续2次检测到播放停在同一时间，就尝试前进500毫秒
	 * 
	 * Video monitor: if the playing position stays the same for 2 checks in a row,
	 * try to advance 500 milliseconds
	 * 
	 * */
	private final int monitortime = 2000;//每2秒检测一次播放进度 Every 2 seconds, check the playing progress
	/**
	 * Kept on a 0–100 scale and divided by 100 before each setVolume call, which takes 0–1.
	 */
	Float volume=0.0f;
	/**
	 * play() branches on this: PAUSED resumes at seekto, PLAYING does nothing, any other value
	 * starts an item through playOne.
	 */
	State state = State.NONE;
	boolean isUpdate=false;
	
	boolean resumeAble=false;  
	ItemData curItem=null;//当前正在播放素材
	Context mContext;
	/**
	 * Set before playOne when the item changes, so playOne wraps index and starts at 0; while
	 * true, updatePlayTime skips saving the position.
	 */
	boolean isnextvideo=false;
	private boolean isInsert=false;
	
	public Video(Context context) {
		super(context);
		mContext=context;
		setBackgroundColor(Color.BLACK);
	}
	/**
	 * 创建VideoView并注册播放完成、出错、准备完成的回调
	 */		
	private void initView() {
		videoView = new VideoView(getContext());
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		mediacontroller = new MediaController(getContext());
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//百视达H3特殊处理：全屏时把视频播放区域高度减1
		if(BaseBoard.isBoardWithReceiver(BaoShiDaH3Board.class)){
			// On the board type checked above, a full-screen element gets a video area one pixel
			// shorter, e.g. 1079 instead of 1080 high.
			if(isFullScreen(element)){
				lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						element.height - 1);
				
			}
			
		}
		lparams.setMargins(0, 0, 0, 0);
		this.addView(videoView,lparams);
	}
	/**
	 * 判读元素是否全屏
	 * @param element
	 * @return
	 */
	private boolean isFullScreen(Element element){
		DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(getContext());
		int[] resolution = deviceInfoHelper.getWindowResolution2();
		// Only an exact match of both width and height with the window resolution counts as full
		// screen.
		return element.width == resolution[0] && element.height == resolution[1];
	}
	//找出并删除不存在的资源素材
	private void clearNoExistsResource(Element element){
		if(this.element==null)
			return;
		List<ItemData> items = element.getElementData().getItems();
		List<ItemData> deleteitems = new ArrayList<ItemData>();
		// Missing items are collected first and removed afterwards, because removing inside the
		// for-each would throw ConcurrentModificationException.
		for(ItemData itemData:items){
			String src=itemData.get("src");
			src=element.getDataProvider().getFilePrefix()+src;
			File file = new File(src);
			if(!file.exists())
				deleteitems.add(itemData);
		}
		for(ItemData itemData:deleteitems){
			items.remove(itemData);
		}
	}
	
	@Override
	public void setElement(Element element) {
		// super.setElement must come first because initView reads the element field for the
		// full-screen check.
		super.setElement(element);
		initView();
		clearNoExistsResource(element);//删除不存在的资源素材
		this.element.getFindResource().findResourceByLayout("mediacontrollerlayout");
		// If the priority can't be read, the exception is swallowed and isInsert stays false.
		try {
			if(element.getElementData().getPriority()==1)//优先级为1表示插播
				isInsert=true;
		} catch (Exception e) {
		}
		videoView.setElement(element);
	}
	
	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		// Unknown action names fall through and return false, so callers can tell the command was
		// not handled.
		if(action.get("action").equals("play")){
			play();
			result = true;
		}else if(action.get("action").equals("pause")){
			pause();
			result = true;
		}else if(action.get("action").equals("backward")){
			backward();
			result = true;
		}else if(action.get("action").equals("forward")){
			forward();
			result = true;
		}else if(action.get("action").equals("previous")){
			previous();
			result = true;
		}else if(action.get("action").equals("next")){
			next();
			result = true;
		}else if(action.get("action").equals("volumedown")){
			volumedown();
			result = true;
		}else if(action.get("action").equals("volumeup")){
			volumeup();
			result = true;
		}
		return result;
	}
	
	private int seekto=0;
	private int monitorpos=-10;
	private int monitorindex=0;
	private int tvInsertCountdown = 0;//视频插播时间
	/**
	 * 快进
	 */
	private void forward() {
		forward(10000);
	}

	/**
	 * 快进
	 */
	private void forward(int milliseconds) {
		if(state == State.PLAYING){
			// Clamped to the duration, e.g. position 55000 plus 10000 with duration 60000 seeks to
			// 60000; does nothing unless PLAYING.
			int seekto = videoView.getCurrentPosition()+milliseconds;
			seekto = seekto>=videoView.getDuration()?videoView.getDuration():seekto;
			videoView.seekTo(seekto);
		}
	}

	/**
	 * 退进
	 */
	private void backward() {
		if(state == State.PLAYING){
			// Clamped at 0, e.g. position 4000 gives -6000 and seeks to 0; playback is paused
			// around the seek and restarted.
			int seekto = videoView.getCurrentPosition()-10000;
			seekto = seekto<=0?0:seekto;
			videoView.pause();
			videoView.seekTo(seekto);
			videoView.start();
		}
	}

	/**
	 * 音量+
	 */
	private void volumeup() {
		// Steps of 10 capped at 100, e.g. 95 becomes 105, clamps to 100 and is applied as 1.0.
		volume+=10;
		volume=volume>=100?100:volume;
		float upvolume=volume/100;
		videoView.setVolume(upvolume, upvolume);
	}

	/**
	 * 音量-
	 */
	private void volumedown() {
		volume-=10;
		volume=volume<=0?0:volume;
		float downvolume=volume/100;
		videoView.setVolume(downvolume, downvolume);
	}
	/**
	 * 下一个
	 */
	private void next() {
		isUpdate=false;
		List<ItemData> items =element.getElementData().getItems();
		if(items.size()>0){
			// Not wrapped here; playOne applies the modulo because isnextvideo is set.
			index++;
			isnextvideo=true;
			playOne();
		}
	}
	/**
	 * 上一个
	 */
	private void previous() {
		isUpdate=false;
		List<ItemData> items =element.getElementData().getItems();
		if(items.size()>0){
			index--;
			// Wraps backwards, e.g. index 0 with 3 items becomes -1 and then 2.
			index=index<0?items.size()+index:index;
			isnextvideo=true;
			playOne();
		}
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		if(state == State.PLAYING){
			
		}else if(state ==State.PAUSED){
			// Resumes from the position pause() recorded, restores the volume and restarts the
			// monitoring timer.
			videoView.seekTo(seekto);
			videoView.start();
			videoView.setVolume(volume/100, volume/100);
			startTimer();
		}else{
			// Expected as "left|right" on the 0–100 scale and averaged, e.g. "40|60" gives 50,
			// applied as 0.5; a bad number leaves itself and any later value at 0.
			String volumes = (String) element.getDataProvider().getData("volume");
			if(volumes!=null){
				String[] items = volumes.split("\\|");
				if (items!=null&&items.length==2){
					Float left=0.0f,right=0.0f;
					try{
						left=Float.parseFloat(items[0]);
						right=Float.parseFloat(items[1]);
					}catch(NumberFormatException ex){
						PlayerLogWriter.getLogWriter().log(ex);
					}
					volume=(left+right)/2;
					videoView.setVolume(volume/100, volume/100);
				}
			}
			playOne();
		}
		// Set only after playOne has run, so state is still NONE during the first playOne;
		// updatePlayTime treats NONE as playing for this reason.
		state = State.PLAYING;
	}
	
	@Override
	public void pause() {
		state = State.PAUSED;
		cancelTimer();
		videoView.pause();
		// Saved so the next play() can seek back to this position.
		seekto = videoView.getCurrentPosition();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		cancelTimer();
		setVisibility(View.GONE);
		videoView.stopPlayback();
		videoView.stop();
		// Stopping rewinds to the first item and clears the items' play status.
		index=0;
		List<ItemData> itemdatas = this.element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void release() {
		if(videoView!=null){
			try {
				cancelTimer();
				// The surface is released before the player, and failures are logged so the view
				// cleanup below still runs.
				videoView.getHolder().getSurface().release();
				videoView.release();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			try {
				removeAllViews();
			} catch (Exception e) {
			}
			List<ItemData> itemdatas = this.element.getElementData().getItems();
			clearPlayStatus(itemdatas);
		}
		isInsert = false;
	}

	/**
	 * @param canvas the canvas to draw on
	 */
	@Override
	public void doDraw(Canvas canvas) {
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			if(TextUtils.isEmpty(currentUrl))
				return ;
			retriever.setDataSource(currentUrl);
			// getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, e.g.
			// 2500 ms becomes 2500000.
			long time = videoView.getCurrentPosition()*1000L;
			//截取当前播放位置的视频帧
			Bitmap bmp = retriever.getFrameAtTime(time,MediaMetadataRetriever.OPTION_CLOSEST);
			ViewGroup.LayoutParams params = this.getLayoutParams();
			int[] location=new int[2];
			this.getLocationInWindow(location);
			// The frame is scaled into a rectangle at the view's window position, sized by its
			// layout params.
			Rect destRect = new Rect(location[0],location[1],location[0]+params.width,location[1]+params.height);
			Rect srcRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
			canvas.drawBitmap(bmp,srcRect, destRect, new Paint());
			bmp.recycle();
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			try {
				// The finally block releases the retriever on every path, including the early
				// return when no URL is set yet.
				if (retriever != null) retriever.release();
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			}
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}

	
	String currentUrl;
	/**
	 * 播放一个视频
	 * */
	private void playOne(){
		// Stops the old item's timer tasks so they don't read the player while the source changes.
		cancelTimer();
		boolean isDb;
		try {
			seekto=0;
			isUpdate=false;
			List<ItemData> items = element.getElementData().getItems();
			// An empty list reports completion to the element at once, with the second argument
			// true.
			if(items==null||items.size()==0){
				element.onComplete(element.getElementData().get("id"),items.isEmpty());
				return;
			}
			if(isnextvideo){
				isnextvideo=false;
				// Wraps an advanced index, e.g. index 3 with 3 items becomes 0.
				index%=items.size();
				seekto=0;
				isDb=false;
			}else{
				Map <String,Object> map=null;
				if(map!=null&&!map.isEmpty()){
				try {
					index=(Integer) map.get("curindex");
					seekto=(Integer) map.get("currentposition");
					isDb=true;
				} catch (Exception e) {
					index%=items.size();
					seekto=0;
					isDb=false;
					VideoPlayCurPositionTable.getInstance(getContext()).delete(element.getElementData().get("id"));//数据库出错，重置数据库
				}
				//playcode为6-109的插播节目从第一个素材开始播
			 	try {
			 		String code =(String) element.getDataProvider().getData("playcode");
			 		if ("6-109".equals(code)&&1==element.getElementData().getPriority()) {
			 			index=0;
			 		}
				} catch (Exception e) {
				}
				
				if(index>items.size()-1){
					index%=items.size();
					seekto=0;
					isDb=false;
					VideoPlayCurPositionTable.getInstance(getContext()).delete(map.get("itemid").toString());//目前状态错误，重置数据库
				}
				}else{
					// Keeps the index inside the list and starts the item from its beginning.
					index%=items.size();
					seekto=0;
					isDb=false;
				}
			}
			ItemData item = items.get(index);
			// Marks this item's id as the one currently playing.
			setCusPlayStatus(items, item.get("id"));
			final String  src=item.get("src");
			String filesrc = element.getDataProvider().getFilePrefix() + src;
			File file = new File(filesrc);
			//只有一个素材且文件不存在时不播放，否则跳到下一个素材
			if (items.size()==1) {
				if (!file.exists())
					return;
			}else {
				if (!file.exists()){
					onCompletion(null);
					return;
				}
			}
			videoView.stopPlayback();
			videoView.setVideoURI(Uri.parse(filesrc));
			currentUrl = filesrc;
			//playcode为6-109的插播素材从头播
			 try {
			 		String code =(String) element.getDataProvider().getData("playcode");
			 		// Items of an insert element (priority 1) with this playcode always start from
			 		// 0.
			 		if ("6-109".equals(code)&&1==element.getElementData().getPriority()) {
			 			seekto=0;
			 		}
				} catch (Exception e) {
				}
			if(isDb){
				videoView.seekTo(seekto);
			}
			videoView.start();
			setVolume(item);
			curItem=item;
			// Stores the item id, element id, start position and index as the item begins.
			VideoPlayCurPositionTable.getInstance(getContext()).setstatus(item.get("id"),element.getElementData().get("id"),seekto,index);
			startTimer();
			Log.v("vtest", "onStart:"+filesrc);
		} catch (Exception e) {
			// Any failure while starting an item deletes the stored position for this element.
			VideoPlayCurPositionTable.getInstance(getContext()).delete(element.getElementData().get("id"));
		}
	}
	/**
	 * 更新播放时间
	 */
	private void updatePlayTime(){
		try {
			// NONE counts as playing because playOne runs before play() sets PLAYING.
			boolean isplaying = state == State.PLAYING||state == State.NONE;
			if(isplaying&&curItem!=null&&element!=null){
				if(!isnextvideo){
					int currentPosition = videoView.getCurrentPosition();
					 VideoPlayCurPositionTable.getInstance(getContext()).update(curItem.get("id"),element.getElementData().get("id"),currentPosition,this.index);
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		cancelTimer();
		// Finishing the last index reports completion, then index grows and playOne wraps it, e.g.
		// with 3 items index 2 reports and becomes 3, then 0, so the list loops.
		if (index>=element.getElementData().getItems().size()-1) {
			element.onComplete(element.getElementData().get("id"),element.getElementData().getItems().isEmpty());
		}
		index++;
		isnextvideo=true;
		playOne();
		
	}
	//出错时跳到下一个素材
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		cancelTimer();
		if (index>=element.getElementData().getItems().size()-1) {
			element.onComplete(element.getElementData().get("id"),element.getElementData().getItems().isEmpty());
		}
		index++;
		isnextvideo=true;
		playOne();
		// Returning true marks the error as handled under the OnErrorListener contract, after
		// skipping to the next item as completion does.
		return true;
	}
	//准备完成后发送播放日志
	@Override
	public void onPrepared(MediaPlayer mp) {
		List<ItemData> items = element.getElementData().getItems();
		if(items==null||items.size()==0)return;
		//index超出范围时进行纠正
		index%=items.size();
		index=index<0?items.size()+index:index;
		final String src = items.get(index).get("src");
		if(state == State.PLAYING){
			// The play log is sent on a separate thread so the player callback doesn't wait for
			// it, and only when the element is playing.
			Thread t =new Thread(){
				@Override
				public void run() {
					sendLog(ElementType.VIDEO.toString(),element.getElementData().get("id"),src);
				}
			};
			t.start();
		}
		isUpdate=true;
		Log.v("vtest", "onPrepared:"+src);
	}
	
	/**
	 * 设置音量
	 * @param item
	 */
	private void setVolume(ItemData item){
		if (videoView==null) {
			return;
		}
		String volume = item.get("volume");
		
		if(volume!=null&&!TextUtils.isEmpty(volume)){
			try {
				float vol = Float.parseFloat(volume);
				// Clamped to 0–100, e.g. "150" becomes 100 and is applied as 1.0; a bad number is
				// logged and leaves the volume unchanged.
				vol = vol>100?100:vol;
				vol = vol<0?0:vol;
				this.volume=vol;
				vol/=100;
				videoView.setVolume(vol, vol);
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			}
		}
	}
	 
	/**
	 * 开启定时器
	 */
	private void startTimer() {
		cancelTimer();
		// A fresh Timer is needed because cancelTimer discards the old one, and a cancelled Timer
		// can't schedule again.
		if(timer==null)
			timer = new Timer();
		// The position is saved every 5000 ms, starting after 5000 ms.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				updatePlayTime();
			}
		}, timeout, timeout);
		// The stall check runs every 2000 ms on the same Timer thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				monitorPlay();
			}
		}, monitortime, monitortime);
	}
	
	/**
	 * 取消定时器
	 */
	private void cancelTimer(){
		try {
			// -10 can't equal a real position, so the first check after a restart only records a
			// baseline.
			monitorpos=-10;
			monitorindex=0;
			if(timer!=null){
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	/**
	 * 监测视频播放是否卡住了
	 */
	private void monitorPlay() {
		try {
			if(state == State.PLAYING){
				int currentPosition = videoView.getCurrentPosition();
				// Position 0 is ignored so an item that hasn't started isn't pushed. The count
				// isn't reset while the position stays frozen, so after two equal checks following
				// the baseline (about 4 s stalled), every further check skips 500 ms.
				if(monitorpos==currentPosition&&currentPosition!=0){
					monitorindex++;
					if(monitorindex>=2){
						forward(500);
					}
				}else{//卡顿结束
					monitorindex=0;
					monitorpos=currentPosition;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 获得当前元素的播放时间
	 * @return
	 */
	public int getTvInsertCountdown() {
		if(element!=null){
			List<ItemData> items = element.getElementData().getItems();
			// Total of every item's len in seconds, converted to milliseconds, e.g. "15" and "30"
			// give 45000; a bad len is logged and skipped, and with no element the last total is
			// returned.
			tvInsertCountdown=0;
			if(items!=null&&items.size()>0){
				for(ItemData item:items){
					String len = item.get("len");
					if(len!=null&&!TextUtils.isEmpty(len)){
						try {
							tvInsertCountdown+=Integer.parseInt(len)*1000;
						} catch (Exception ex) {
							PlayerLogWriter.getLogWriter().log(ex);
						}
					}
				}
			}
		}
		return tvInsertCountdown;
	}
}
