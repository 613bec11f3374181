/*
 * Shows short instant messages pushed by the element's data provider in a full-size TextView over
 * other content. setElement registers this view as an over-number observer and then builds the
 * TextView from the element's settings. showInstantMsg and hideInstantMsg may be called from any
 * thread; both post their work to a Handler, and release unregisters the observer and drops that
 * Handler.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IOverNumberObserver;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.AnimaUtils;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.List;

public class QueueCallMsg extends BaseElementView implements IOverNumberObserver{

	private TextView instantTextview;
	private String url = "";
	private Bitmap bitmap;
	private State state=State.NONE;
	/**
	 * Opaque white text and a transparent background unless the element data sets fontColor or
	 * backColor.
	 */
	private int fontColor=0xFFFFFFFF;
	private int backColor=0x00000000;
	private float fontsize=40;
	private int showType = 0;

	private Context context;
	private Handler handler;

	public QueueCallMsg(Context context) {
		super(context);
		this.context=context;
		// Created on the constructing thread, so posted runnables run on that thread's looper.
		handler=new Handler(new Handler.Callback() {			
			@Override
			public boolean handleMessage(Message msg) {
				int what=msg.what;
				return false;
			}
		});
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Registration happens before initView, so a message could be posted before the TextView
		// exists; the runnables check for null.
		this.element.getDataProvider().addOverNumberObserver(this);
		initView();
	}

	@Override
	public boolean doAction(ActionData action) {
		return super.doAction(action);
	}

	@Override
	public void prepare() {
		super.prepare();
	}

	@Override
	public void play() {
		// Only records the state; visibility changes come from the instant message callbacks.
		state=State.PLAYING;
	}

	@Override
	public void pause() {
		state=State.PAUSED;
		super.pause();
	}

	@Override
	public void stop() {
		state=State.STOPED;
		super.stop();
	}

	@Override
	public void release() {
		element.getDataProvider().removeOverNumObserver(false, this);
		if(bitmap!=null){
			bitmap.recycle();
		}
		try {
			removeAllViews();
		} catch (Exception e) {;}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// Posting after release becomes a no-op because both message methods check for a null
			// handler.
			handler = null;
		}
		state=State.NONE;
		super.release();
	}

	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
	}

	@Override
	public boolean topMost() {
		// Always reports top-most so the message overlays other elements.
		return true;
	}

	@Override
	public void clearPlayStatus(List<ItemData> itemdatas) {
		super.clearPlayStatus(itemdatas);
	}

	/**
	 * Each setting is read separately and keeps its default when missing or unparsable. For
	 * example, if no item has state "up", findItemData returns null, the concatenation throws, and
	 * url stays empty.
	 */
	private void initView(){
		try {
			url = element.getDataProvider().getFilePrefix()
					+ findItemData("up").get("src");
		} catch (Exception e) {
			;
		}
		try {
			fontsize = Float.parseFloat(element.getElementData().get(
					"fontsize"));
		} catch (Exception e) {
			;
		}
		try{
			showType = Integer
					.parseInt(element.getElementData().get("showType"));
		}catch (Exception e) {
			;
		}
		try {
			fontColor = Color.parseColor(element.getElementData().get(
					"fontColor"));
		} catch (Exception e) {
			;
		}
		try {
			backColor = Color.parseColor(element.getElementData().get(
					"backColor"));
		} catch (Exception e) {
			;
		}
		instantTextview=new TextView(context);	
		instantTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		instantTextview.setTextColor(fontColor);
		instantTextview.setGravity(Gravity.CENTER);
		// With no image path the configured background color is used; otherwise the decoded image
		// replaces it, and a decode failure leaves the TextView without a background.
		if (url == null || url.equals("")){
			try {
				instantTextview.setBackgroundColor(backColor);
			} catch (Exception e) {
				;
			}
		}else{
			try {
				bitmap = BitmapFactory.decodeFile(url);
				instantTextview.setBackground(new BitmapDrawable(getResources(), bitmap));
			} catch (Throwable e) {
				;
			}
		}
		FrameLayout.LayoutParams lparams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		instantTextview.setLayoutParams(lparams);
		addView(instantTextview);
	}

	/**
	 * Returns the first item whose "state" matches state_v ignoring case, or null when there are
	 * no items or no match.
	 */
	public ItemData findItemData(String state_v) {
		List<ItemData> items = element.getElementData().getItems();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ItemData data = items.get(i);
				String state = data.get("state");
				if (state != null && state.equalsIgnoreCase(state_v)) {
					return data;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public void getOverNumber() {
		;	
	}

	@Override
	public void showInstantMsg(final String msg) {
		if(handler!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(instantTextview!=null){
						Utils.setText(instantTextview, msg);
						// Fades the whole component in, so it becomes visible again after
						// hideInstantMsg set it to GONE.
						AnimaUtils.fadeIn(QueueCallMsg.this);	
					}
				}
			});
		}
	}

	@Override
	public void hideInstantMsg() {
		if(handler!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only showType 0 clears and hides the message; any other value leaves the
					// last message on screen.
					if(instantTextview!=null&& showType == 0){
						instantTextview.setText(null);
						setVisibility(GONE);						
					}
				}
			});		
		}
	}

}
