/*
 * Shows a live data table that can be swapped for a full-size red text notice, with both stacked
 * as children of this element. Incoming "setdata"/"realdata" actions carry a model whose view
 * number chooses the result: rows are added to the table, the notice is shown, or a call is passed
 * to the table. Visibility swaps go through a Handler, so they run later on its looper. Play,
 * pause and stop set a shared state that gates both data handling and drawing.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.realtable.RealTableViewAttribute;
import cn.renleno.www.playercomponents.components.util.RealTableView5;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class RealTable extends BaseElementView implements Handler.Callback{
	private RealTableView5 queueTableView;
	/**
	 * Written by play, pause and stop. Once it is STOPED, doAction drops data and doDraw paints
	 * nothing.
	 */
	State state=State.NONE;
	private Context context;
	private RealTableViewAttribute queuetableviewatrr;
	private TextView stopped;
	private Handler handler;
	private static final int TABLE_GONE = 0;
	private static final int TABLE_VISIABLE = 1;
	public RealTable(Context context) {
		super(context);
		this.context=context;
		queueTableView=new RealTableView5(context);
		
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		queueTableView.setLayoutParams(lparams);
		addView(queueTableView);
		// The notice starts GONE, so a new element shows the table. The Handler built next uses
		// this class as its callback and is bound to the looper of the constructing thread.
		initStopView();
		// 切换表格与停诊提示
		handler = new Handler(this);
	}
	private void initStopView() {
		stopped = new TextView(context);
		stopped.setGravity(Gravity.CENTER);
		stopped.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		stopped.setText("停诊");
		stopped.setTextColor(Color.RED);
		stopped.setVisibility(View.GONE);
		addView(stopped);
	}
	@Override
	public void setElement(Element element) { 
		super.setElement(element);
		queueTableView.setElement(element);
		// Attributes are read from the table view only after it has been given the element. The
		// background is painted only for a non-transparent table.
		queuetableviewatrr=queueTableView.getRealtableviewatrr();
		if (!queuetableviewatrr.isTransparent()) {
			setBackgroundColor(queuetableviewatrr.getBackcolor());
		}      
	}
	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		if ("setdata".equals(action.get("action"))) {
			if("realdata".equals(action.get("type"))){
				result = true;
				// Data is accepted in every state except STOPED. The action still counts as
				// handled (true) when the model is null, has another type or has an unknown view
				// number.
				if(state == State.PLAYING || state == State.PAUSED || state==State.NONE){
					RealDataModel shangTaiDataModel = action.getRealdatamodel();
					if (shangTaiDataModel != null) {
						System.out.println("shangTaiDataModel.getViewnumber()"+shangTaiDataModel.getViewnumber());
						if(shangTaiDataModel.getType() == 1 ){
							// View numbers "0" or "2" show the table and add the row, "3" shows
							// the notice, and "4" forwards a call to the table; other numbers are
							// ignored. The visibility message is only queued, so addData runs
							// before the table is shown again.
							if (shangTaiDataModel.getViewnumber().equalsIgnoreCase("0")||shangTaiDataModel.getViewnumber().equalsIgnoreCase("2")) {
								handler.sendEmptyMessage(TABLE_VISIABLE);
								queueTableView.addData(shangTaiDataModel);
							}else if (shangTaiDataModel.getViewnumber().equalsIgnoreCase("3")) {
								handler.sendEmptyMessage(TABLE_GONE);
							}else if (shangTaiDataModel.getViewnumber().equalsIgnoreCase("4")) {
								queueTableView.callFromZH(shangTaiDataModel);
							}
						}
					}
				}					
			}		
		}
		return result ;		
	}
	@Override
	public void play() {
		state=State.PLAYING;
		queueTableView.play();	
		// Keeps the two children exclusive: the table is shown only if the notice is not.
		queueTableView.setVisibility(stopped.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		int width = Math.min(element.width, element.height);
		// The notice text is half the element's shorter side; for example, 200 by 120 gives a size
		// of 60.
		stopped.setTextSize(width / 2);
		setVisibility(View.VISIBLE);
	}
	@Override
	public void pause() {
		state=State.PAUSED;
		queueTableView.pause();
	}
	@Override
	public void stop() {
		state=State.STOPED;
		setVisibility(View.GONE);
		queueTableView.stop();
		queueTableView.setVisibility(View.GONE);
	}
	@Override
	public void release() {
		queueTableView.release();
		try{
			removeAllViews();
		}catch (Exception e) {
		}
		queueTableView = null;
	}
	@Override
	public void doDraw(Canvas canvas) {
		try{
			if(state != State.STOPED){
				ViewGroup.LayoutParams params =getLayoutParams();
				// The table is painted into an off-screen RGB_565 bitmap the size of the layout
				// params, then copied to this view's window position. Non-positive sizes such as
				// FILL_PARENT make createBitmap throw, and the error is caught and logged below.
				Bitmap bmp = Bitmap.createBitmap(params.width,params.height,Bitmap.Config.RGB_565);
				Canvas tempC = new Canvas(bmp);
				queueTableView.doScreenPrt(tempC);
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
			}
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	@Override
	public boolean topMost() {
		return true;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TABLE_GONE:// 停诊模式
			if (null == stopped ) {
				return false;
			}
			// Swaps only from the table-shown state, so repeated TABLE_GONE messages do nothing.
			// The queueTableView null check covers a message handled after release.
			if (stopped.getVisibility() == View.GONE && null != queueTableView && queueTableView.getVisibility() == View.VISIBLE) {
				queueTableView.setVisibility(View.GONE);
				stopped.setVisibility(View.VISIBLE);
				System.out.println("setStoppedVisible");
			}
			break;
		case TABLE_VISIABLE:
			if (null == stopped ) {
				return false;
			}
			if (stopped.getVisibility() == View.VISIBLE && null != queueTableView && queueTableView.getVisibility() == View.GONE) {
				System.out.println("setTextGone");
				stopped.setVisibility(View.GONE);
				queueTableView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		return false;
	}
	 
}
