/*
 * Shows playback controls in a PopupWindow over the bottom of an anchor video view and drives a
 * MediaPlayerControl from them. setElement inflates the layout, which it finds by resource name
 * through the Element, and reads the screen size. setAnchorView and setMediaPlayer supply the view
 * and the player, and show stays a no-op until all three have been done. Each press on the anchor
 * toggles the popup. The buttons seek, play or pause, and switch full screen. Full screen resizes
 * the anchor and hides its siblings inside the enclosing ProgramPlayer, and leaving it recreates
 * the Activity.
 */
package cn.renleno.www.player.components.component.base.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

/**
 * 
 * 媒体控制器
 *
 */
public class MediaController extends PopupWindow implements View.OnTouchListener,View.OnClickListener{


	/**
	 * Player the buttons drive. show and onClick return early while it is null, and release sets
	 * it back to null.
	 */
	private android.widget.MediaController.MediaPlayerControl mediaPlayerControl;
	private LinearLayout layout;

	private CheckBox play_b,full_screen_b;

	private Button backward_b,forward_b;

	private TextView starttime_tv,endtime_tv;

	private ProgressBar mediaprogressbar;

	private View anchorView;

	private boolean enabled;

	private Element element;

	private Context context;
	
	/**
	 * Screen size in pixels, read in setElement and used as the anchor's size when full screen is
	 * turned on.
	 */
	private int display_width,display_height;
	
	/**
	 * Element box scaled to the element's current size, computed in initView and applied again by
	 * reset. All stay 0 if the element data could not be parsed.
	 */
	private int left,top,width,height,right,bottom;
	
	/**
	 * Nearest ProgramPlayer ancestor of the anchor, found once in setAnchorView; full screen hides
	 * the other views below it.
	 */
	private ViewGroup programeplayer;
	
	public MediaController(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Must run with a non-null element before show can display anything, because layout is only
	 * built here.
	 */
	public void setElement(Element element) {
		this.element = element;
		//初始化显示界面
		initView(this.context);
		initDisplaySize(context);
	}
	
	/**
	 * 获取屏幕尺寸
	 * @param context
	 */
	private void initDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    display_width = dm.widthPixels;
	    display_height = dm.heightPixels;
	    
	}

	/**
	 * 构造界面
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an element, a layout resource or an inflated view, layout stays null and show
		// returns early.
		if(this.element == null) {
			return;
		}
		/**
		 * 查询资源
		 */
		int layoutid = this.element.getFindResource().findResourceByLayout("mediacontrollerlayout");
		// -1 is the lookup's result when no layout of that name is found.
		if(layoutid == -1) {
			return;
		}
		layout = (LinearLayout) inflater.inflate(layoutid,null);
		if(layout == null) {
			return;
		}
		//查询播放控件
		backward_b = (Button) layout.findViewWithTag("backward_b");
		play_b = (CheckBox) layout.findViewWithTag("play_b");
		forward_b = (Button) layout.findViewWithTag("forward_b");
		full_screen_b = (CheckBox) layout.findViewWithTag("full_screen_b");
		// Controls are found by tag, not by id. Each gets this as its click listener, and onClick
		// tells them apart by identity.
		backward_b.setOnClickListener(this);
		play_b.setOnClickListener(this);
        forward_b.setOnClickListener(this);
        full_screen_b.setOnClickListener(this);
        
        // 进度条控件
        this.starttime_tv = (TextView) layout.findViewWithTag("starttime_tv");
        this.endtime_tv = (TextView) layout.findViewWithTag("endtime_tv");
        this.mediaprogressbar = (ProgressBar) layout.findViewWithTag("mediaprogressbar");
        
        //按缩放比例计算位置与尺寸
        try {
			// Scale is the element's current size over its design size in the element data.
			// Example: width 1920 over a data width of 960 gives 2.0.
			double wScale = this.element.width / Double.parseDouble(this.element.getElementData().get("width"));
			double hScale = this.element.height / Double.parseDouble(this.element.getElementData().get("height"));

			 // With that 2.0 scale, a data left of 100 becomes 200; the results are truncated to
			 // int.
			 left = (int) (Double.parseDouble(this.element.getElementData().get("left")) * wScale);
	         top = (int) (Double.parseDouble(this.element.getElementData().get("top")) * hScale);
	         width = (int) (Double.parseDouble(this.element.getElementData().get("width")) * wScale);
	         height = (int) (Double.parseDouble(this.element.getElementData().get("height")) * hScale);
	         
	         // Right and bottom are absolute edges, e.g. left 200 with width 400 gives right 600.
	         right = left + width;
	         bottom= top + height;
	        
		} catch (Exception e) {
			//没有缩放
	         PlayerLogWriter.getLogWriter().log(e);
		}
        this.setBackgroundDrawable(null);
		this.setContentView(layout);
	}
	
	
	/**
	 * 隐藏
	 */
	public void hide() {
		// Safe to call more than once, since it does nothing before an anchor is set or while the
		// popup is hidden; release relies on this.
		if(anchorView == null) {
			return;
		}
		if(!this.isShowing()) {
			return;
		}
		this.dismiss();
	}

	/**
	 * 显示
	 */
	public void show() {
		if(anchorView == null || mediaPlayerControl == null) {
			return;
		}
		if(layout == null) {
			return;
		}

		/**
		 * 获取视频窗口的坐标位置，将控制器显示在视频窗口的底部
		 */
		layout.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs, so the layout reports its natural height. The
		// popup takes the anchor's full width.
		this.setWidth(this.anchorView.getWidth());
		this.setHeight(layout.getMeasuredHeight());
		// Progress bar range is the player's duration, read again on every show.
		this.mediaprogressbar.setMax(this.mediaPlayerControl.getDuration());

		int[] location = new int[2];
		this.anchorView.getLocationInWindow(location);
		// Puts the popup's bottom 10 pixels above the anchor's bottom in window coordinates.
		// Example: anchor y 100 and height 500 with popup height 80 gives y 100 + 500 - 80 - 10 =
		// 510.
		this.showAtLocation(anchorView, Gravity.LEFT |Gravity.TOP, location[0], location[1]+this.anchorView.getHeight() - this.getHeight() - 10);
	}

	/**
	 * 重置VIEW
	 */
	public void reset() {
		if(anchorView == null) {
			return;
		}
		
		// Puts the anchor back to the scaled box from initView, replacing any full-screen layout
		// params.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		anchorView.setLayoutParams(params);
	}
	
	/**
	 * 释放
	 */
	public void release() {
		// Hides first because hide needs the anchor. Afterwards show returns early until a new
		// anchor and player are set.
		this.hide();
		this.anchorView = null;
		this.play_b = null;
		this.backward_b = null;
		this.forward_b = null;
		this.full_screen_b = null;
		this.starttime_tv = null;
		this.endtime_tv = null;
		this.mediaprogressbar = null;
		this.mediaPlayerControl =  null;
	}

	/**
	 * 设置媒体控制接口
	 * @param mediaPlayerControl
	 */
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl mediaPlayerControl) {
		this.mediaPlayerControl = mediaPlayerControl;
	}

	/**
	 * 设置媒体View
	 * @param view
	 */
	public void setAnchorView(View view) {
		// Null clears the anchor without touching the old view's listener.
		this.anchorView = view;
		if(this.anchorView != null) {
			this.anchorView.setOnTouchListener(this);
			this.programeplayer = this.findProgramPlayerByView(this.anchorView);
		}
	}
	
	/**
	 * 查找视频播放控件
	 * @param view
	 * @return
	 */
	private ViewGroup findProgramPlayerByView(View view) {
		// Climbs one parent per call until it reaches a ProgramPlayer, so the anchor is expected
		// to sit inside one.
		ViewParent vp = view.getParent();
		if(vp instanceof ProgramPlayer) {
			return (ProgramPlayer) vp;
		}
		return findProgramPlayerByView((View)vp);
	}

	/**
	 * 设置媒体控制器可以容纳事件
	 * @param enable
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}
	
	/**
	 * 设置展示事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles the popup. Returning true consumes every touch event on the
        // anchor.
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        		if(this.isShowing()) {
        			this.hide();
        		}else {
        			this.show();
        		}
            break;
        }
		return true;
	}
	
	/**
	 * 设置点击事件
	 */
	@Override
	public void onClick(View button) {
		// 设置媒体的开始，暂停
		if(this.mediaPlayerControl == null) {
			return;
		}
		// Seek buttons move 5000 ms from the current position, e.g. forward at 12000 ms seeks to
		// 17000.
		if(button ==  this.backward_b) {
			//向后退五秒
			int pos = this.mediaPlayerControl.getCurrentPosition();
			pos -= 5000; // milliseconds
			this.mediaPlayerControl.seekTo(pos);
		}
		if(button == this.forward_b) {
			//向前推5秒
			int pos = this.mediaPlayerControl.getCurrentPosition();
			pos += 5000; // milliseconds
			this.mediaPlayerControl.seekTo(pos);
		}
		// Toggles by the player's playing state, not by the checkbox's checked state.
		if(button == this.play_b) {
			//开始播放或者暂停
			if(this.mediaPlayerControl.isPlaying()) {
				this.mediaPlayerControl.pause();
			}else {
				this.mediaPlayerControl.start();
			}
		}
		if(button == this.full_screen_b) {
			// By the time onClick runs the click has already flipped the checkbox, so checked
			// means full screen was just requested.
			if(this.full_screen_b.isChecked()) {
				//设置全屏
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display_width, display_height);
				params.setMargins(0, 0, display_width, display_height);
				// Sizes the anchor to the screen, then hides every other view under the
				// ProgramPlayer except the anchor's containers.
				this.anchorView.setLayoutParams(params);
				this.hideOtherView(this.programeplayer, this.anchorView, false);
			}else {
				// Leaving full screen recreates the Activity so its views are rebuilt. Nothing
				// happens if the root's context is not an Activity.
				View root = this.anchorView.getRootView();
				Context context = root.getContext();
				if(context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.recreate();
					return ;
				}
			}
		}
	}
	
	/**
	 * 判断view是否为child的上级容器
	 */
	private boolean isAncestor(View view, View child) {
		// Starts from the child's parent, so a view is never its own ancestor; returns false once
		// the parent chain ends.
		ViewParent vp = child.getParent();
		while(vp != null) {
			if(vp == view) {
				return true;
			}
			vp = vp.getParent();
		}
		return false;
	}

	/**
	 * Walks vg recursively and sets every view except cusview and its containers to VISIBLE when isshow is true, or
	 * to GONE when it is false. Non-empty groups are visited before their own visibility changes.
	 */
	private void hideOtherView(ViewGroup vg,View cusview,boolean isshow) {
		if(vg == null || cusview == null) {
			return ;
		}
		for(int i =0;i< vg.getChildCount();i++) {
			View view = vg.getChildAt(i);
			if(view != cusview) {
				
				if(view instanceof ViewGroup) {
					ViewGroup cusvg = (ViewGroup) view;
					if(cusvg.getChildCount() != 0) {
						hideOtherView(cusvg,cusview,isshow);
					}
				}
				// Containers of cusview are skipped because hiding one would also hide cusview.
				if(isAncestor(view, cusview)) {
					continue;
				}
				if(isshow) {
					view.setVisibility(View.VISIBLE);
				}else {
					view.setVisibility(View.GONE);
				}
			}
		}
		
	}
}
