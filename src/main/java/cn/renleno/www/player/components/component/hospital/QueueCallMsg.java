/*
 * Shows queue-call messages pushed by the element's data provider. setElement registers this view
 * as an IOverNumberObserver and builds one full-size centred TextView; release unregisters it. The
 * TextView's background is the decoded image of the item whose state is "up", or a plain colour
 * when no image path is set. showInstantMsg and hideInstantMsg post their work to the handler,
 * which is bound to the looper of the thread that built the view, so text and visibility change on
 * that thread.
 */
package cn.renleno.www.player.components.component.hospital;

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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IOverNumberObserver;
import cn.renleno.www.player.utils.AnimUtil;
import cn.renleno.www.player.utils.TextViewUtil;

import java.util.List;

public class QueueCallMsg extends BaseElementView implements IOverNumberObserver {
	private String url = "";
	private Bitmap bitmap;
	private State state = State.NONE;
	private Context context;
	private TextView instantTextview;// 叫号文本
	private int fontColor = Color.WHITE;
	private int backColor = Color.TRANSPARENT;
	private float fontsize = 40.0f;
	/**
	 * Any value other than 0 keeps the last message on screen when hideInstantMsg is called.
	 */
	private int showType = 0;// 0下次隐藏 1不隐藏
	/**
	 * Set to null in release, which turns later show and hide calls into no-ops.
	 */
	private Handler handler;

	public QueueCallMsg(Context context) {
		super(context);
		this.context = context;
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				return false;
			}
		});
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Must stay paired with removeObserver in release, or the provider keeps calling back into
		// this view.
		this.element.getDataProvider().addObserver(this);
		initView();
	}

	@Override
	public boolean doAction(ActionData linkaction) {
		return super.doAction(linkaction);
	}

	@Override
	public void prepare() {
		super.prepare();
	}

	@Override
	public void play() {
		// Only records the state; what is shown is driven entirely by provider messages.
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		super.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		super.stop();
	}

	@Override
	public void release() {
		element.getDataProvider().removeObserver(this);
		if (bitmap != null) {
			bitmap.recycle();
		}
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		state = State.NONE;
		super.release();
	}

	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
	}

	@Override
	public boolean topMost() {
		return false;
	}

	@Override
	public void clearPlayStatus(List<ItemData> itemdatas) {
		super.clearPlayStatus(itemdatas);
	}

	private void initView() {
		try {
			// With no "up" item, findItemData returns null and the get throws. The exception is
			// swallowed and url stays "", so initView falls back to the background colour.
			url = element.getDataProvider().getFilePrefix() + findItemData("up").get("src");
		} catch (Exception e) {
		}
		try {
			fontsize = Float.parseFloat(element.getElementData().get("fontsize"));
		} catch (Exception e) {
		}
		try {
			showType = Integer.parseInt(element.getElementData().get("showType"));
		} catch (Exception e) {
		}
		try {
			fontColor = Color.parseColor(element.getElementData().get("fontColor"));
		} catch (Exception e) {
		}
		try {
			backColor = Color.parseColor(element.getElementData().get("backColor"));
		} catch (Exception e) {
		}
		instantTextview = new TextView(context);
		// The size is applied in scaled pixels, with 40 as the default when "fontsize" is missing
		// or unparsable.
		instantTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		instantTextview.setTextColor(fontColor);
		instantTextview.setGravity(Gravity.CENTER);
		if (url == null || url.equals("")) {
			try {
				instantTextview.setBackgroundColor(backColor);
			} catch (Exception e) {
			}
		} else {
			try {
				// Catching Throwable also covers errors raised while decoding a large image file.
				bitmap = BitmapFactory.decodeFile(url);
				instantTextview.setBackground(new BitmapDrawable(getResources(), bitmap));
			} catch (Throwable e) {
			}
		}
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		instantTextview.setLayoutParams(lparams);
		addView(instantTextview);
	}

	/**
	 * Returns the first item whose "state" matches state_v case-insensitively, or null when the
	 * item list is absent or nothing matches.
	 */
	public ItemData findItemData(String state_v) {
		List<ItemData> items = element.getElementData().getItems();
		if (items == null) {
			return null;
		}
		for (int i = 0; i < items.size(); i++) {
			ItemData item = items.get(i);
			String state = item.get("state");
			if (state != null && state.equalsIgnoreCase(state_v)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void getOverNumber() {
	}

	@Override
	public void showInstantMsg(final String msg) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (instantTextview != null) {
						TextViewUtil.setText(instantTextview, msg);
						// The text is set before the fade-in starts, so the view appears with the
						// new message.
						AnimUtil.fadeIn(QueueCallMsg.this);
					}
				}
			});
		}
	}

	@Override
	public void hideInstantMsg() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// With showType 0 the text is cleared and the whole view is hidden until the
					// next showInstantMsg.
					if (instantTextview != null && showType == 0) {
						instantTextview.setText(null);
						setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
