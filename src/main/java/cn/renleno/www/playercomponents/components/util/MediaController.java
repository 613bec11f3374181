/*
 * A popup control bar that sits over an anchor view and drives a MediaPlayerControl: seek back or
 * forward 5 s, play or pause, and toggle full screen. setElement inflates the layout by resource
 * name and works out the anchor's normal geometry from the element's data. setAnchorView and
 * setMediaPlayer must both be set before show does anything. Touching the anchor toggles the
 * popup. Full screen stretches the anchor to the display and hides the other views under the
 * enclosing ProgramPlayer. Leaving full screen recreates the activity, and reset puts the anchor
 * back to the computed geometry.
 */
package cn.renleno.www.playercomponents.components.util;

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

import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class MediaController extends PopupWindow implements View.OnTouchListener,View.OnClickListener{
	private Element element;
	private View anchorView;
	private CheckBox play_b;
	private Button backward_b,forward_b;
	private CheckBox full_screen_b;
	private android.widget.TextView starttime_tv,endtime_tv;
	private ProgressBar mediaprogressbar;
	private android.widget.MediaController.MediaPlayerControl mediaPlayerControl;
	private LinearLayout layout;
	private boolean enabled;
	private ViewGroup programeplayer;
	/**
	 * Display size in pixels, filled by initDisplaySize and used as the anchor's size in full
	 * screen.
	 */
	private int display_width ,display_height;
	private Context context;

	public MediaController(Context context) {
		super(context);
		this.context=context;
	}
	/**
	 * Must be called before show, because the layout is only inflated here, with the context kept
	 * by the constructor.
	 */
	public void setElement(Element element){
		this.element=element;
		this.initView(context);
		this.initDisplaySize(context);
	}
	private void initDisplaySize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    display_width=dm.widthPixels;
	    display_height=dm.heightPixels;
	}
	private void initView(Context context){
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(element!=null){
			int layoutid=element.getFindResource().findResourceByLayout("mediacontrollerlayout");
			// -1 means no layout of that name was found; layout then stays null and show returns
			// at once.
			if(layoutid!=-1){
				layout=(LinearLayout)inflater.inflate(layoutid, null);
				if(layout!=null){
					// Child views are looked up by their tags rather than by ids, so the layout
					// resource must carry these exact tags.
					this.backward_b=(Button)layout.findViewWithTag("backward_b");
					this.play_b=(CheckBox)layout.findViewWithTag("play_b");
					this.forward_b=(Button)layout.findViewWithTag("forward_b");
					this.full_screen_b=(CheckBox)layout.findViewWithTag("full_screen_b");
					this.backward_b.setOnClickListener(this);
					this.play_b.setOnClickListener(this);
					this.forward_b.setOnClickListener(this);
					this.full_screen_b.setOnClickListener(this);
					this.starttime_tv=(android.widget.TextView)layout.findViewWithTag("starttime_tv");
					this.endtime_tv=(android.widget.TextView)layout.findViewWithTag("endtime_tv");
					this.mediaprogressbar=(ProgressBar)layout.findViewWithTag("mediaprogressbar");
					try{
						// Scales the design-time geometry in the element data to the element's
						// real size. Example: element.width 960 with data width "1920" gives wRate
						// 0.5, so data left "200" becomes left 100 and width becomes 960. A
						// missing or bad value is only logged, and the fields keep their previous
						// values.
						double wRate=element.width/Double.parseDouble(element.getElementData().get("width"));
						double hRate=element.height/Double.parseDouble(element.getElementData().get("height"));
						this.left=(int)(Double.parseDouble(element.getElementData().get("left"))*wRate);
						this.top=(int)(Double.parseDouble(element.getElementData().get("top"))*hRate);
						this.width=(int)(Double.parseDouble(element.getElementData().get("width"))*wRate);
						this.height=(int)(Double.parseDouble(element.getElementData().get("height"))*hRate);
						this.right=this.left+this.width;
				        this.bottom=this.top+this.height;
					}catch(Exception ex){
						ComponentLogWriter.getLogWriter().log(ex);
					}
					// Removes the popup's own background so only the inflated layout is drawn.
					this.setBackgroundDrawable(null);
					this.setContentView(layout);
				}
			}
		}
	}
	public void hide() {
        if (anchorView == null) {
            return;
        }
        if (isShowing()) {
        	dismiss();
        }
    }
	public void show() {
        if (anchorView == null||mediaPlayerControl==null||layout==null) {
            return;
        } 
        // Measuring with 0,0 (unspecified) gives the layout's natural height, which becomes the
        // popup height.
        layout.measure(0, 0);
        setWidth(anchorView.getWidth());
        setHeight(layout.getMeasuredHeight());
        this.mediaprogressbar.setMax(this.mediaPlayerControl.getDuration());
        int[] local=new int[2];
        this.anchorView.getLocationInWindow(local);
        // Places the popup's bottom edge 10 px above the anchor's bottom edge. Example: anchor at
        // window y 100 with height 400 and a popup 60 high gives y 430, so the popup's bottom is
        // at 490.
        this.showAtLocation(this.anchorView, Gravity.LEFT|Gravity.TOP, local[0], (local[1]+anchorView.getHeight()-this.getHeight()-10));
    }
	/**
	 * Anchor geometry computed in initView, applied again by reset.
	 */
	private int left,top,right,bottom,width,height;
	public void reset(){
		if(anchorView!=null){
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(this.width, this.height);
			params.setMargins(left, top, right, bottom);
			anchorView.setLayoutParams(params);
		}
	}
	/**
	 * hide runs before anchorView is cleared, because hide does nothing once the anchor is null.
	 * The layout and the element are kept.
	 */
	public void release(){
		hide();
		this.anchorView=null;
		this.play_b=null;
		this.backward_b=null;
		this.forward_b=null;
		this.full_screen_b=null;
		this.starttime_tv=null;
		this.endtime_tv=null;
		this.mediaprogressbar=null;
		this.mediaPlayerControl=null;
	}
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl mediaPlayerControl){
		this.mediaPlayerControl=mediaPlayerControl;
	}
	/**
	 * Registers this object as the anchor's touch listener. It also finds the ProgramPlayer
	 * ancestor whose other children full screen will hide.
	 */
	public void setAnchorView(View view){
		this.anchorView=view;
		if(anchorView!=null){
			this.anchorView.setOnTouchListener(this);
			this.programeplayer=findProgramPlayerByView(anchorView);
		}
	}
	// Walks up the parents until the enclosing ProgramPlayer is found
	private ViewGroup findProgramPlayerByView(View view){
		ViewParent vp=view.getParent();
		ViewGroup vg=null;
		if(vp instanceof ProgramPlayer){
			return (ViewGroup)vp;
		}else{
		    vg=findProgramPlayerByView((View)vp);
		}
		return vg;
	}
	public void setEnabled(boolean enabled){
		this.enabled=enabled;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
        // Only ACTION_DOWN toggles the popup. Returning true consumes every event, so the anchor
        // itself never gets its touches.
        if (action == MotionEvent.ACTION_DOWN) {
            if(isShowing()){
            	this.hide();
            }else{
            	this.show();
            }
        }
		return true;
	}
	@Override
	public void onClick(View v) {
		if(mediaPlayerControl!=null){
			if(v==backward_b){
				// Seeks 5000 ms back from the current position.
				int pos=mediaPlayerControl.getCurrentPosition();
				pos-=5000;
				mediaPlayerControl.seekTo(pos);
			}
			if(v==forward_b){
				int pos=mediaPlayerControl.getCurrentPosition();
				pos+=5000;
				mediaPlayerControl.seekTo(pos);
			}
			if(v==play_b){
				if(mediaPlayerControl.isPlaying()){
				    mediaPlayerControl.pause();
				}else{
				    mediaPlayerControl.start();
				}
			}
			if(v==full_screen_b){
				// A CheckBox has already flipped its checked state before onClick runs, so checked
				// here means entering full screen.
				if(full_screen_b.isChecked()){
					FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(this.display_width, this.display_height);
					params.setMargins(0, 0, this.display_width, this.display_height);
					anchorView.setLayoutParams(params);
					// With isshow false, every view under the ProgramPlayer is set GONE, except
					// the anchor and the containers that hold it.
					this.hideOtherView(programeplayer, anchorView, false);
				}else{
					// Leaving full screen restores nothing directly. It recreates the activity
					// that owns the root view, and does nothing if that context is not an
					// Activity.
					View rootView=anchorView.getRootView();
					Context context=rootView.getContext();
					if(context instanceof Activity){
						Activity activity=(Activity)context;
						activity.recreate();
					}
				}
			}
		}
	}
	/**
	 * 判断view是否为child的上级容器
	 */
	private boolean isAncestor(View view, View child) {
		// The walk starts at child's parent, so a view is never its own ancestor.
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
	 * Non-empty child groups are recursed into before the group's own visibility is set. cusview
	 * and its containers are skipped, so cusview's own children are left as they are.
	 */
	private void hideOtherView(ViewGroup vg,View cusview,boolean isshow){
		if(vg!=null&&cusview!=null){
			for(int i=0;i<vg.getChildCount();i++){
				View view=vg.getChildAt(i);
				if(view!=cusview){
					if((view instanceof ViewGroup)&&((ViewGroup) view).getChildCount()!=0){
						this.hideOtherView((ViewGroup)view,cusview,isshow);
					}
					// Containers of cusview must stay visible, or hiding them would hide cusview
					// too.
					if(isAncestor(view, cusview)){
						continue;
					}
					if(isshow){
						view.setVisibility(View.VISIBLE);
		    		}else{
		    			view.setVisibility(View.GONE);
		    		}
				}
			}
		}
	}
}
