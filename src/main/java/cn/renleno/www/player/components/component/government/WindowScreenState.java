/*
 * Displays a queue-calling screen element that hosts either a title view or a scrolling content
 * view, chosen by the element's "showType" data, and feeds queue calls received over EventBus into
 * the scrolling view. setElement builds the child view and registers for events. play, pause and
 * stop only change the state and visibility. doDraw copies the rendered view onto a supplied
 * canvas unless the element is stopped, and release unregisters and tears down the child views.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.components.component.government.util.WindowScreenContentView;
import cn.renleno.www.player.components.component.government.util.WindowScreenTitleView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.utils.PackageUtils;
import cn.renleno.www.player.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 叫号屏/评价器推送屏排队界面
 */
public class WindowScreenState extends BaseElementView{

	private WindowScreenTitleView titleView;//标题界面
	private WindowScreenContentView contentView;//滚动界面
	/**
	 * Holds the playback state; doDraw checks it so that nothing is drawn once the element is
	 * stopped.
	 */
	private State state = State.NONE;
	private int showType = 0;//区分滚动界面还是标题界面 1.标题 2.滚动
	private Context mContext = null;
	
	
	public WindowScreenState(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);		
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0,0,0,0);
		// When showType is missing or empty, the method returns before any child is added and
		// before EventBus registration, so the element stays blank. Integer.parseInt throws on
		// non-numeric text.
		String showTypeString = element.getElementData().get("showType");
		if(TextUtils.isEmpty(showTypeString)) return;
		
		showType = Integer.parseInt(showTypeString);
		switch (showType) {
		case 1://标题界面
			titleView = new WindowScreenTitleView(mContext);
			titleView.setLayoutParams(lparams);
			titleView.setElement(element);
			addView(titleView);
			break;
		case 2://滚动界面
			contentView = new WindowScreenContentView(mContext);
			contentView.setLayoutParams(lparams);
			contentView.setElement(element);
			addView(contentView);
			break;

		default:
			break;
		}
		// Registration lets onMessageEvent receive queue events. It also happens for showType
		// values other than 1 and 2, which add no child view.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		
		setVisibility(View.VISIBLE);
		state = State.PLAYING;
	}
	
	@Override
	public void pause() {
		state = State.PAUSED;	
	}
	
	@Override
	public void stop() {
		state = State.STOPED;
		setVisibility(View.GONE);
	}
	
	@Override
	public void release() {
		EventBus.getDefault().unregister(this);
		try {
			if(titleView != null) {
				titleView.release();
				titleView = null;
			}
			if(contentView != null) {
				contentView.release();
				contentView = null;
			}
			try {
				removeAllViews();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		} 
	}
	
	@Override
	public void doDraw(Canvas canvas) {
		try {
			if(state == State.STOPED) return;
			ViewGroup.LayoutParams params = getLayoutParams();
			// Enabling the drawing cache makes getDrawingCache render this view into a bitmap.
			// That bitmap is drawn at the view's position in the window, sized by the layout
			// params width and height. The cache is disabled again on both the success and the
			// failure path.
			setDrawingCacheEnabled(true);
			Bitmap bmp = getDrawingCache();
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect windowRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
		    Rect bitmapRect = new Rect(0, 0, params.width, params.height);
		    canvas.drawBitmap(bmp, bitmapRect, windowRect, new Paint());
		    bmp.recycle();
		    setDrawingCacheEnabled(false);
		} catch (Exception e) {
			setDrawingCacheEnabled(false);
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
	
	@Override
	protected void sendLog(Object... params) {
		super.sendLog(params);
	}
	
	/**
	 * 接收叫号内容
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {	
		try {			
			// Events that are not government queue events are ignored.
			if(!messageEvent.isGovernmentQueue()) return;
			
			//叫号内容分析
			String action = (String)messageEvent.get("action");
			String ctype = (String) messageEvent.get("type");
			JSONObject tmpjsonobject = (JSONObject) messageEvent.get("contents");				
			String winNumber = (String) tmpjsonobject.get("winNumber");//窗口
			
			// Only "lcd" messages become a queue record; other types are dropped.
			if(StringUtil.equals(ctype, "lcd")) {		
				//这里注意设置的顺序，不然容易反混				
				String contents = "D,NAME,WINDOW,QUEUE,S3,ACTION,ALIAS,E";
				contents = contents.replace("WINDOW", winNumber);//窗口
				
				String numString =  tmpjsonobject.getString("queue");
				contents = contents.replace("QUEUE", numString);//号码
				
				numString =  tmpjsonobject.getString("s3");
				// An empty s3, or the literal text "null", is written as "0".
				if(numString.isEmpty() || numString.equals("null"))
					numString = "0";
				contents = contents.replace("S3", numString);//业务量数字
				
				String ratingtype = tmpjsonobject.getString("alias");
				contents = contents.replace("ALIAS", ratingtype);//业务类型
				
				String custom = tmpjsonobject.getString("custom");
				contents = contents.replace("NAME", custom);//姓名				
				
				//action,指令  call 呼叫，work 办理中，clear 清除，pause 暂停
				if(StringUtil.equals(action, "call")) {
					//窗口呼入
					contents = contents.replace("ACTION", "W");
				}else if(StringUtil.equals(action, "work")){
					//办理中
					contents =  contents.replace("ACTION", "S");
				}else if(StringUtil.equals(action, "clear")){//清除
					contents = contents.replace("ACTION", "T");
				}else if(StringUtil.equals(action, "pause")) {//暂停 			
					contents = contents.replace("ACTION", "E");
				}			
				// If the action matches none of the four commands, the ACTION placeholder stays in
				// the string unchanged. The finished string is then parsed into a QueueModel, and
				// a null result ends handling.
				QueueModel model = PackageUtils.toWindowQueueModel(contents);
				if(model == null) return;
				
				// Only a scrolling view (showType 2) takes queue data; with a title view these
				// events change nothing.
				if (contentView != null) {
					contentView.addData(model);
				}
			}

		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}		
	}
}
