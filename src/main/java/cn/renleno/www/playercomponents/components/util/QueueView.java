/*
 * Shows a title and a list of recent call announcements, each reading "请N号到W号窗口". Build the view
 * with the one-argument constructor, then call setElement, which loads the display attributes and
 * creates the title, list and adapter. addData adds new calls, skipping any that repeat the last
 * entry, drops entries not from today, keeps at most showline entries, sorts them by creation time
 * and posts UPDATA. The handler then refreshes the list, or reports the element complete when the
 * list is empty. play starts a timer that reports completion every timeout ms, and stop and pause
 * cancel it.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queue.QueueViewAttribute;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QueueView extends LinearLayout {
	private final String tag = QueueView.class.getSimpleName();

	private ListView queue_listview = null;
	private android.widget.TextView queuetitle;
	private Element element;

	private List<QueueModel> datas = null;
	private BaseAdapter adapter = null;
	private AlphaAnimation anima = null;

	/**
	 * Maximum number of calls kept and shown; setElement replaces it with the attribute's show
	 * count.
	 */
	private int showline = 4;
	private final int UPDATA = 1;
	private Handler handler;
	private QueueViewAttribute queueviewatrr;
	private Timer timer;
	private int timeout = 7000;
	private String titletext = "叫号信息";

	public QueueView(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
		// Only this constructor creates the handler; with the other constructors, addData updates
		// datas without posting a refresh.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case UPDATA:
					if (adapter != null) {
						// An empty list ends this element's turn instead of redrawing nothing.
						if (datas != null && datas.isEmpty()) {
							element.onComplete(element.getElementData().get(
									"id"), true);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				return false;
			}
		});
	}

	public QueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QueueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// our pesudo constructor;
	// it initializes QueueView's data, customizes the layout of the list
	// and of course sets the adapter to the list
	public void setElement(Element element) {

		this.element = element;
		// Falls back to default attributes when the element data cannot be read into a
		// QueueViewAttribute.
		this.queueviewatrr = QueueViewAttribute.newInstance(this.element
				.getElementData());
		if (queueviewatrr == null) {
			queueviewatrr = new QueueViewAttribute();
		}
		this.init(this.getContext());
	}

	private void init(Context context) {
		queue_listview = new ListView(context);
		queuetitle = new android.widget.TextView(context);
		this.showline = queueviewatrr.getShowcount();
		this.datas = new ArrayList<QueueModel>();
		queue_listview.setDivider(null);
		// Fades from full to 10% opacity over 1 s; a repeat count of 5 gives six runs in total.
		anima = new AlphaAnimation(1F, 0.1F);
		anima.setDuration(1000);
		anima.setRepeatMode(Animation.RESTART);
		anima.setRepeatCount(5);
		if (queueviewatrr.isTransparent()) {
			this.setBackgroundColor(0);
		} else {
			this.setBackgroundColor(queueviewatrr.getBackcolor());
		}
		queuetitle.setGravity(Gravity.CENTER_HORIZONTAL);
		queuetitle.setTextColor(queueviewatrr.getForecolor());
		queuetitle.setTextSize(queueviewatrr.getFontsize());
		queuetitle.setText(titletext);
		adapter = new BaseAdapter() {
			// For example, number 12 and window 3 give "请12号到3号窗口".
			private String toItemString(QueueModel queuemodel) {
				StringBuffer sb = new StringBuffer();
				sb.append("请");
				sb.append(queuemodel.getNumber());
				sb.append("号到");
				sb.append(queuemodel.getWindow());
				sb.append("号窗口");
				return sb.toString();
			}

			private Spanned getItemString(QueueModel queuemodel) {
				StringBuffer sb = new StringBuffer();
				sb.append("请");
				sb.append("<font color='red'>");
				sb.append(queuemodel.getNumber());
				sb.append("</font>");
				sb.append("号到");
				sb.append("<font color='red'>");
				sb.append(queuemodel.getWindow());
				sb.append("</font>");
				sb.append("号窗口");
				Spanned sd = Html.fromHtml(sb.toString());
				return sd;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				android.widget.TextView item_list = null;
				if (datas.isEmpty()) {

				} else {
					// Each call builds a new TextView and ignores convertView, so the blink
					// animation starts fresh on every redraw.
					item_list = new android.widget.TextView(context);
					item_list.setGravity(Gravity.CENTER_HORIZONTAL);
					item_list.setTextColor(queueviewatrr.getForecolor());
					item_list.setTextSize(queueviewatrr.getFontsize());
					QueueModel queuemodel = datas.get(position);

					String sd = toItemString(queuemodel);
					item_list.setText(sd);
					// 最新一条叫号闪烁显示
					if (position == datas.size() - 1) {
						item_list.setTextColor(queueviewatrr.getFlashcolor());
						item_list.startAnimation(anima);
					}
				}
				return item_list;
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
				return datas.size();
			}
		};
		queue_listview.setAdapter(adapter);
		this.addView(queuetitle);
		this.addView(queue_listview);

	}

	/**
	 * Sorts by ascending createTime; Arrays.sort on objects is stable, so calls with equal times
	 * keep their order.
	 */
	private void sort(QueueModel[] queues) {
		Comparator cr = new Comparator<QueueModel>() {
			@Override
			public int compare(QueueModel lhs, QueueModel rhs) {
				return lhs.getCreateTime().before(rhs.getCreateTime()) ? -1
						: lhs.getCreateTime().after(rhs.getCreateTime()) ? 1
								: 0;
			}
		};
		Arrays.sort(queues, cr);
	}

	private void clearDataNoToday(List<QueueModel> queues) {
		if (queues != null) {
			// Walks backwards so that removing index i does not shift the entries that are still
			// to be checked.
			for (int i = queues.size() - 1; i >= 0; i--) {
				Date createtime = queues.get(i).getCreateTime();
				boolean istoday = DateUtil.isToday(createtime);
				if (!istoday) {
					queues.remove(i);
				}
			}
		}
	}

	public void addData(List<QueueModel> queues) {
		if (queues != null && datas != null) {
			for (int i = 0; i < queues.size(); i++) {
				QueueModel queuemodel_new = queues.get(i);
				if (datas.isEmpty()) {

				} else {
					// 与上一条相同的叫号不重复添加
					QueueModel lastmodel = datas.get(datas.size() - 1);
					if (lastmodel.getWindow()
							.equals(queuemodel_new.getWindow())
							&& lastmodel.getNumber().equals(
									queuemodel_new.getNumber())) {
						continue;
					}
				}
				datas.add(queuemodel_new);
				clearDataNoToday(datas);
				// Drops index 0, the earliest entry after the previous sort; for example, with
				// showline 4, adding a fifth call removes the first one.
				if (datas.size() > showline) {
					datas.remove(0);
				}
			}
			// Sorts a copy of the list as an array, then refills datas in that order.
			QueueModel[] queuesmodels = new QueueModel[datas.size()];
			datas.toArray(queuesmodels);
			sort(queuesmodels);
			datas.clear();
			for (int i = 0; i < queuesmodels.length; i++) {
				datas.add(queuesmodels[i]);
			}
			if (handler != null) {
				handler.sendEmptyMessage(UPDATA);
			}
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	public void play() {
		// A daemon timer; the first completion fires after timeout ms and then every timeout ms,
		// on the timer's background thread rather than the UI thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (element != null) {
					element.onComplete(element.getElementData().get("id"), true);
				}
			}
		}, timeout, timeout);
	}

	public void stop() {
		cancelTimer();
	}

	public void pause() {
		cancelTimer();
	}

	/**
	 * After release, addData does nothing because datas is null.
	 */
	public void release() {
		adapter = null;
		if (datas != null) {
			datas.clear();
			datas = null;
		}
		handler = null;
		queue_listview = null;
		queueviewatrr = null;
		timer = null;
	}
}
