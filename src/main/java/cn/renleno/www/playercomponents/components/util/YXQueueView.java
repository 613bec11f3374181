/*
 * Shows a scrolling list of queue tickets in a ListView, fed by addData and changed only inside
 * the Handler callback on the thread that created the view. setElement loads a JSON config through
 * QueueConfigUtils from the element's first item's src path. Only when that config loads are the
 * list, adapter and scroll loop built. addData posts REMOVE or ADD messages; the callback mutates
 * datas and then posts UPDATA, which notifies the adapter. SCROLL re-posts itself every 3000 ms to
 * step the selected row.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YXQueueView extends LinearLayout {

	private final String tag = YXQueueView.class.getSimpleName();

	private Handler handler;
	private Element element;

	private static final int UPDATA = 1;
	private static final int REMOVE = 2;
	private static final int ADD = 3;
	private static final int SCROLL = 4;

	private State state = State.NONE;
	// list view of queue
	private ListView queue_listview = null;
	// buffer of queue datas
	private List<QueueModel> datas = null;
	// adapter of queue
	private BaseAdapter adapter = null;
	private AlphaAnimation anima = null;
	private YXQueueModel yxQueueModel = null;
	private QueueConfigUtils queueUtils;
	/**
	 * When true, an entry for a new window goes to index 0 instead of the end.
	 */
	private boolean insertStart = false;
	/**
	 * Index of the next row the SCROLL loop selects.
	 */
	private int count = 0;
	/**
	 * Line templates used by getView; replaced with the call lines whenever a row's business is
	 * "W", otherwise the last set is reused.
	 */
	List<LinesModel> lines = new ArrayList<LinesModel>();

	public YXQueueView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		init();
	}

	private void init() {
		queueUtils = new QueueConfigUtils();
		// Every constructor creates the handler here, so the message flow below depends on it.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				final int what = msg.what;
				// After release() clears adapter, queued messages are consumed without effect, and
				// SCROLL stops re-posting.
				if (adapter != null) {
					switch (what) {
					case UPDATA:
						// An emptied list reports completion to the element under its "id" value
						// before the refresh.
						if (datas != null && datas.isEmpty() && element != null)
							element.onComplete(element.getElementData().get("id"), true);
						adapter.notifyDataSetChanged();
						break;
					case REMOVE:
						QueueModel data = (QueueModel) msg.obj;
						if (data != null) {
							removeQueueModel(datas, data);
							// The refresh is a separate message, so notifyDataSetChanged runs
							// after the list change has finished.
							handler.sendEmptyMessage(UPDATA);
						}
						break;
					case ADD:
						QueueModel data2 = (QueueModel) msg.obj;
						if (data2 != null) {
							addQueueModel(datas, data2);
							handler.sendEmptyMessage(UPDATA);
						}
						break;
					case SCROLL:
						// scroll through the list, one row every 3 seconds
						if (count < datas.size() - 1) {
							queue_listview.setSelection(count);
							++count;
							handler.sendEmptyMessageDelayed(SCROLL, 3000);
						} else {
							count = 0;
							handler.sendEmptyMessageDelayed(SCROLL, 3000);
						}
						break;
					}
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}

	public YXQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public YXQueueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setElement(Element element) {
		if (element == null)
			return;
		this.element = element;
		List<ItemData> itemDatas = element.getElementData().getItems();
		// With no items the path stays empty and is still passed to loadConfigJson.
		String xmlpath = "";
		if (itemDatas != null && itemDatas.size() != 0) {
			ItemData item = itemDatas.get(0);
			xmlpath = element.getDataProvider().getFilePrefix() + item.get("src");
		}
		this.yxQueueModel = queueUtils.loadConfigJson(xmlpath);
		if (yxQueueModel != null) {
			this.insertStart = yxQueueModel.isInsertStart();
			initYTQueueWindow(getContext());
		}
	}

	private void initYTQueueWindow(Context context) {
		setBackgroundColor(Color.TRANSPARENT);
		this.queue_listview = new ListView(context);
		this.datas = new ArrayList<QueueModel>();
		this.queue_listview.setDivider(null);
		anima = new AlphaAnimation(1, (float) 0.1);
		anima.setDuration(1000);
		anima.setRepeatMode(Animation.RESTART);
		anima.setRepeatCount(5);
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				QueueModel model = datas.get(position);
				// A window value such as "3$4" is shown as "3,4".
				String w_id = model.getWindow().replace("$", ",");
				model.getWindowname();
				String num = model.getNumber();
				// Fixed at 1, so case 1 is the branch that always builds the row.
				int displaymodel = 1;
				String state = model.getBusiness();
				// A new row is built on every call; convertView is not reused.
				TableRow line = new TableRow(context);
				switch (displaymodel) {
				case 1:
					if ("W".equalsIgnoreCase(state))
						lines = yxQueueModel.getCall().getLines();
					TextView queueNum = new TextView(context);
					// Each template line becomes one styled span in a single TextView; "{ticket}"
					// is replaced by the number, "{window}" by the window text, and anything else
					// is shown literally.
					Iterator<LinesModel> iterator = lines.iterator();
					while (iterator.hasNext()) {
						LinesModel l = iterator.next();
						String text = l.getText();
						if (text.equals("{ticket}"))
							text = num;
						else if (text.equals("{window}"))
							text = w_id;
						Spannable sp = new SpannableString(text);
						// Font color goes through Color.parseColor and font size through
						// Integer.parseInt, used as an absolute pixel size; a malformed value
						// throws here.
						sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						queueNum.append(sp);
					}
					queueNum.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					line.addView(queueNum, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT));
					break;
				}
				return line;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return datas == null ? 0 : datas.size();
			}
		};
		this.queue_listview.setAdapter(adapter);
		this.state = State.NONE;
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(queue_listview, lparams);
		// Starts the self-repeating scroll loop once the list is attached.
		handler.sendEmptyMessage(SCROLL);
	}

	/**
	 * Only business codes L, E, S and W are handled. Anything else, and any call before setElement
	 * has loaded a config, is ignored.
	 */
	public void addData(QueueModel queuemodel) {
		if (queuemodel == null)
			return;

		String state = queuemodel.getBusiness();
		boolean isState = "L".equalsIgnoreCase(state) || "E".equalsIgnoreCase(state) || "S".equalsIgnoreCase(state)
				|| "W".equalsIgnoreCase(state);
		if (!isState || datas == null || yxQueueModel == null)
			return;

		// Codes L, E and S remove every row with the same number.
		if (!"W".equalsIgnoreCase(state) && handler != null)
			handler.obtainMessage(REMOVE, queuemodel).sendToTarget();

		if ("W".equalsIgnoreCase(state)) {
			if (datas != null) {
				Iterator<QueueModel> iterator = datas.iterator();
				while (iterator.hasNext()) {
					QueueModel i = iterator.next();
					// A "W" entry with the same number and window already queued is dropped before
					// posting ADD.
					if (i.getNumber().equals(queuemodel.getNumber()) & i.getWindow().equals(queuemodel.getWindow()))
						return;
				}
			}
			if (handler != null)
				handler.obtainMessage(ADD, queuemodel).sendToTarget();
		}

	}

	/**
	 * Every row whose window matches is replaced in place; e.g. [A@1, B@2] plus C@2 gives [A@1,
	 * C@2]. Only when no window matches is the entry inserted at the start or end, per
	 * insertStart.
	 */
	private void addQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		boolean add = true;
		int i = 0;
		for (; i < models.size(); ++i) {
			QueueModel model = models.get(i);
			String w = model.getWindow();
			if (w.equals(queuemodel.getWindow())) {
				models.set(i, queuemodel);
				add = false;
			}
		}
		if (add) {
			if (insertStart)
				models.add(0, queuemodel);
			else
				models.add(queuemodel);
		}
	}

	private void removeQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		if (queuemodel != null && models != null) {
			String state = queuemodel.getBusiness();
			if (!"W".equalsIgnoreCase(state)) {
				// Matches are gathered first and removed afterwards, so the list is not changed
				// while it is being iterated. Matching is by number alone, whatever the window.
				List<QueueModel> removemodels = new ArrayList<QueueModel>();
				Iterator<QueueModel> iterator = models.iterator();
				while (iterator.hasNext()) {
					QueueModel model = iterator.next();
					String w = model.getNumber();
					if (w.equals(queuemodel.getNumber())) {
						removemodels.add(model);
					}
				}
				Iterator<QueueModel> iterator2 = removemodels.iterator();
				while (iterator2.hasNext()) {
					QueueModel removemodel = iterator2.next();
					models.remove(removemodel);
				}
			}
		}
	}

	public void play() {

	}

	public void stop() {

	}

	public void pause() {

	}

	/**
	 * After this, addData posts nothing because handler is null, and datas is null so the list
	 * cannot be fed again.
	 */
	public void release() {
		adapter = null;
		if (datas != null) {
			datas.clear();
			datas = null;
		}
		handler = null;
		queue_listview = null;
	}
}
