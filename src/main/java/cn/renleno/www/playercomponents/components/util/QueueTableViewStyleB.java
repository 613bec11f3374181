/*
 * Shows a queue table of clinic rows (room, doctor, called patient, waiting patients, number) that
 * a CustomGridView fetches from a configured URL and refreshes on a timer. setElement reads url,
 * interval, skincolor and colradio from the element data and then calls initView. initView
 * inflates the pink or green layout, gives the header cells weights and a shared text size, and
 * installs two grid callbacks: one parses and accepts or rejects the JSON payload, the other lays
 * out rows and binds each row view. colRadio and textSize are shared by the header and every row
 * cell through initTvTitles, so both must be final before any row is bound. play asks for a first
 * fetch only while the progress bar is still showing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styleb.QueueRow;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QueueTableViewStyleB extends QueueTableView {

    // 组件状态
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

    // 数据刷新间隔（毫秒）
    private int timeout = 10000;

    // 数据连接
    private String url;

    /**
     * 皮肤颜色<br>
     * pink 使用粉色布局<br>
     * 其它值使用绿色布局<br>
     */
    private String skinColor;

    /**
     * Grid size in pixels, read in onInitCustomGridViewParmas; it stays 0 until the grid has been
     * measured.
     */
    private int dgvp_width = 0;
    private int dgvp_height = 0;

    // 各列占屏宽比
    // 诊室名称，医生姓名，就诊患者，候诊患者，号码
    private float[] colRadio = new float[] { 2f, 1.4f, 2f, 4f, 1f };

    // 表头标题字号
    private float textSize = 25;

    /**
     * Starting row height; the layout callback first replaces it with the title row height, then
     * with the evenly split row height.
     */
    private int item_height = 20;

    private int dgvp_col_count = 1;

    /**
     * Default row count, replaced by how many rows fit in the grid's measured height.
     */
    private int dgvp_row_count = 3;

    /**
     * Gap between cells in pixels, reloaded from a dimension resource when the grid is laid out.
     */
    private int dgvp_grip_gap = 4;

    public QueueTableViewStyleB(Context context, String style) {
	super(context, style);
	mContext = context;
	setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setElement(Element e) {
	try {
	    super.setElement(e);
	    ElementData eD = e.getElementData();
	    // 验证URL
	    this.url = eD.get("url");
	    // Both an empty value and the literal text "null" leave url as null, so the grid has no
	    // address to fetch from.
	    if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
		this.url = this.url.trim() + "&action=" + mStyle
			+ "&DeviceId=" + e.getDataProvider().getDeviceId();
	    } else {
		url = null;
	    }
	    // 数据请求时间间隔
	    try {
		// The interval is given in seconds, so "15" becomes 15000 ms; a missing or non-numeric
		// value throws, is logged, and keeps the previous value (10000 by default).
		this.timeout = Integer.parseInt(eD.get("interval")) * 1000;
	    } catch (Exception e1) {
		ComponentLogWriter.getLogWriter().log(e1);
	    }
	    // 皮肤颜色
	    try {
		this.skinColor = eD.get("skincolor");
	    } catch (Exception e1) {
		ComponentLogWriter.getLogWriter().log(e1);
	    }
	    // 各列在屏宽度中的占比
	    try {
		// Expects exactly five colon-separated positive numbers, e.g. "2:1.4:2:4:1"; any other
		// count is ignored silently.
		String colRadioStr = eD.get("colradio");
		if (colRadioStr != null) {
		    String[] radio = colRadioStr.trim().split(":");
		    if (radio.length == colRadio.length) {
			// Values are parsed into a temporary array first, so a bad entry such as "0" or "abc"
			// throws before anything is copied and colRadio stays unchanged as a whole.
			float[] temp = new float[radio.length];
			for (int i = 0; i < radio.length; i++) {
			    String s = radio[i].trim();
			    float f = Float.parseFloat(s);
			    if (f <= 0)
				throw new IllegalArgumentException(
					"argument must be bigger than 0");
			    temp[i] = f;
			}
			for (int i = 0; i < temp.length; i++) {
			    colRadio[i] = temp[i];
			}
		    }
		}
	    } catch (Exception e1) {
		ComponentLogWriter.getLogWriter().log(e1);
	    }
	    // Must run after the settings above, because initView reads skinColor and colRadio.
	    initView(e);
	} catch (Exception ex) {
	    // Any failure here is only logged, so the component may be left without its inflated
	    // layout.
	    ComponentLogWriter.getLogWriter().log(ex);
	}
    }

    private Context mContext;

    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private CustomGridView<QueueRow, StyleBQueueTableModelA> mCustomGridView;

    // 标题控件部分
    private LinearLayout ll_title;
    private TextView tv_title_roomname;
    private TextView tv_title_doctorname;
    private TextView tv_title_callpaitent;
    private TextView tv_title_waitpaitent;
    private TextView tv_title_patientnum;

    private void initView(Element e) {
	LayoutInflater mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View mView = null;
	// Only "pink" (any case) picks the pink layout; null or any other value falls back to green.
	if ("pink".equalsIgnoreCase(skinColor)) {
	    mView = mInflater.inflate(R.layout.queuetable_style_b_pink, null);
	} else {
	    mView = mInflater.inflate(R.layout.queuetable_style_b_green, null);
	}

	ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
	tv_title_roomname = (TextView) mView
		.findViewById(R.id.tv_title_roomname);
	tv_title_doctorname = (TextView) mView
		.findViewById(R.id.tv_title_doctorname);
	tv_title_callpaitent = (TextView) mView
		.findViewById(R.id.tv_title_callpaitent);
	tv_title_waitpaitent = (TextView) mView
		.findViewById(R.id.tv_title_waitpaitent);
	tv_title_patientnum = (TextView) mView
		.findViewById(R.id.tv_title_patientnum);

	// ---------
	// 1.获取标题部分各个列所占比例

	// 1.1) 所有radio 之和
	float totalColRadio = 0;
	for (int i = 0; i < colRadio.length; i++) {
	    totalColRadio += colRadio[i];
	}
	// 1.2) 取得号码列（最后一列）占比
	float radio_2 = colRadio[colRadio.length - 1] / totalColRadio;
	// The width left for the number column (element width minus layout padding, times that share,
	// minus 10) is passed to Utils.autoSetTextSize with a three-character sample; e.g. a width of
	// 1000 with no padding gives (int)96.15 − 10 = 86. The returned size becomes textSize for the
	// header and all row cells.
	int tv_title_padding = (int) getResources().getDimension(
		R.dimen.queuetableview_styple_b_title_textpadding);
	// 根据号码列宽度设定表头字体大小
	textSize = Utils.autoSetTextSize(tv_title_patientnum, "我我我",
		(int) ((e.width - (mView.getPaddingLeft() + mView
			.getPaddingRight())) * radio_2) - 10, 0.9f);

	// 1.3) 将字号设置到对应标题部分
	initTvTitles(tv_title_roomname, tv_title_doctorname,
		tv_title_callpaitent, tv_title_waitpaitent, tv_title_patientnum);

	// 添加各个化控件事件
	mProgressbar = (ProgressBar) mView
		.findViewById(R.id.queuetable_style_b_progressbar);
	mTvNoData = (TextView) mView
		.findViewById(R.id.queuetable_style_b_tvNoData);
	mCustomGridView = (CustomGridView<QueueRow, StyleBQueueTableModelA>) mView
		.findViewById(R.id.cgv_docts);

	mCustomGridView
		.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleBQueueTableModelA>() {

		    @Override
		    public boolean goToUpData(StyleBQueueTableModelA model,
			    boolean isCacheData) {
			boolean result = false;
			try {
			    // Observers are notified on every callback, including cached or rejected payloads.
			    if (iDataProvider != null)
				iDataProvider.noticeOverNumObservers();
			    // Cached data and any model whose check code differs from the expected tag are
			    // refused without touching the views; a null model that is not cached throws here
			    // and is caught, giving false.
			    if (isCacheData || !StyleBQueueTableModelA.Tag
				    .equalsIgnoreCase(model.getCheckCode())) {
				return false;
			    }
			    // 回调
			    List<QueueRow> rows = model.getQueueRows();
			    // Hiding the progress bar marks that valid data has arrived; play() checks this to
			    // decide whether a first fetch is still needed.
			    if (mProgressbar != null)
				mProgressbar.setVisibility(View.GONE);
			    // A null or empty list shows the no-data text and sets an empty list, so rows from
			    // an earlier payload disappear.
			    if (rows == null || rows.size() <= 0) {
				if (mTvNoData != null)
				    mTvNoData.setVisibility(View.VISIBLE);
				if (mCustomGridView != null) {
				    mCustomGridView
					    .setData(new ArrayList<QueueRow>());
				    result = true;
				}
			    } else {
				if (mTvNoData != null)
				    mTvNoData.setVisibility(View.GONE);
				if (mCustomGridView != null) {
				    mCustomGridView.setData(rows);
				    result = true;
				}
			    }
			} catch (Exception ex) {
			    result = false;
			    ComponentLogWriter.getLogWriter().log(ex);
			}
			return result;
		    }

		    @Override
		    public long timeOfNextPage() {
			// The refresh interval from setElement is also used as the paging interval.
			return timeout;
		    }

		    @Override
		    public StyleBQueueTableModelA fromJsonString(Gson mGson,
			    String str) {
			StyleBQueueTableModelA item = null;
			try {
			    // A parse error is swallowed and null is returned.
			    item = mGson
				    .fromJson(
					    str,
					    new TypeToken<StyleBQueueTableModelA>() {
					    }.getType());
			} catch (Exception ex) {
			}
			return item;
		    }

		    @Override
		    public String getUrl() {
			return url;
		    }

		    @Override
		    public void showPager(int totalPage, int currentPage,
			    int pageSize, int totalSize, List pageData) {
		    }

		    @Override
		    public void noticeHeadquarterToUpdate() {
		    }

		    @Override
		    public boolean isUpdateByOutside() {
			return false;
		    }

		    @Override
		    public boolean beforeNextPage() {
			return false;
		    }

		    @Override
		    public boolean isCacheData() {
			return false;
		    }

		    @Override
		    public long cacheDataExpiredTime(long currentTimeMillis) {
			return 0;
		    }
		});
	mCustomGridView
		.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

		    @Override
		    public void onInitCustomGridViewParmas(
			    CustomGridView mCustomGridView) {
			// Row count comes from how many title-height rows fit, and the row height is then
			// shared out evenly. Example: grid height 500, gap 4, title 60 gives rows = 504/64 = 7
			// and row height = 504/7 − 4 = 68.
			int ll_title_height = ll_title.getHeight();
			dgvp_grip_gap = (int) getResources()
				.getDimension(
					R.dimen.queuetableview_styple_b_item_gap);
			dgvp_width = mCustomGridView.getWidth();
			dgvp_height = mCustomGridView.getHeight();
			// Before the grid is measured nothing is changed, and the previous counts stay in
			// place.
			if (dgvp_height > 0 && dgvp_width > 0) {
			    // 以标题行高度作为初始行高
			    item_height = ll_title_height;
			    // 单列显示
			    dgvp_col_count = 1;
			    // 按可用高度计算行数，并均分行高
			    dgvp_row_count = (dgvp_height + dgvp_grip_gap)
				    / (item_height + dgvp_grip_gap);
			    // 行数至少为1
			    if (dgvp_row_count < 1) {
				dgvp_row_count = 1;
			    }
			    item_height = (dgvp_height + dgvp_grip_gap)
				    / dgvp_row_count - dgvp_grip_gap;
			    // 列数至少为1
			    if (dgvp_col_count < 1) {
				dgvp_col_count = 1;
			    }
			    // 间距至少为1
			    if (dgvp_grip_gap < 1) {
				dgvp_grip_gap = 1;
			    }
			    mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
			    mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
			    // 重新设置
			    mCustomGridView.setNumColRow(dgvp_col_count,
				    dgvp_row_count);
			}
		    }

		    private class ViewHolder {
			TextView tv_roomname;// 诊室
			TextView tv_doctorname;// 医生
			TextView tv_callpaitent;// 就诊患者
			TextView tv_waitpaitent;// 诊室中候诊患者
			TextView tv_patientnum;// 患者号
		    }

		    @Override
		    public View onCreateBindViewHolder(
			    CustomGridView mCustomGridView, int position,
			    View convertView, ViewGroup parent, int realPosition) {
			ViewHolder mViewHolder = null;
			// A new row view is inflated only when no recycled view is passed in; the holder in
			// its tag saves later findViewById calls.
			if (convertView == null) {
			    mViewHolder = new ViewHolder();
			    if ("pink".equalsIgnoreCase(skinColor)) {
				convertView = LayoutInflater.from(
					parent.getContext()).inflate(
					R.layout.queuetableview_style_b_item_pink,
					null);
			    } else {
				convertView = LayoutInflater.from(
					parent.getContext()).inflate(
					R.layout.queuetableview_style_b_item_green,
					null);
			    }
			    mViewHolder.tv_roomname = (TextView) convertView
				    .findViewById(R.id.tv_roomname);
			    mViewHolder.tv_doctorname = (TextView) convertView
				    .findViewById(R.id.tv_doctorname);
			    mViewHolder.tv_callpaitent = (TextView) convertView
				    .findViewById(R.id.tv_callpaitent);
			    mViewHolder.tv_waitpaitent = (TextView) convertView
				    .findViewById(R.id.tv_waitpaitent);
			    mViewHolder.tv_patientnum = (TextView) convertView
				    .findViewById(R.id.tv_patientnum);
			    // Row cells get the same weights and text size as the header, so the columns line
			    // up with the titles.
			    initTvTitles(mViewHolder.tv_roomname,
				    mViewHolder.tv_doctorname,
				    mViewHolder.tv_callpaitent,
				    mViewHolder.tv_waitpaitent,
				    mViewHolder.tv_patientnum);
			    convertView.setTag(mViewHolder);
			} else {
			    mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The item is looked up by position, not realPosition; a null item keeps its grid slot
			// but makes the view invisible.
			QueueRow row = (QueueRow) mCustomGridView.getAdapter()
				.getItem(position);
			if (row != null) {
			    mViewHolder.tv_doctorname.setText(row.getDoctorName());
			    mViewHolder.tv_roomname.setText(row.getRoomName());
			    mViewHolder.tv_callpaitent.setText(row
				    .getCallPatientName());

			    String waitNamesStr = row.getWaitPatientNames();
			    // Null names become "" so the HTML helpers and Html.fromHtml always get a string.
			    if (waitNamesStr == null) {
				waitNamesStr = "";
			    }
			    // 1.) 统一 html 字符串
			    waitNamesStr = Utils.dealHtmlString(waitNamesStr);
			    // 2.) 设置不同的字符颜色
			    if ("pink".equalsIgnoreCase(skinColor)) {
				// Highlight colour depends on skin: yellow on pink, red on green.
				waitNamesStr = Utils.dealHtmlColor(waitNamesStr,
					"#ffff00");
			    } else {
				waitNamesStr = Utils.dealHtmlColor(waitNamesStr,
					"#F52A2F");
			    }
			    mViewHolder.tv_waitpaitent.setText(Html
				    .fromHtml(waitNamesStr));

			    // Adding "" turns the value into a string, so the CharSequence setText overload is
			    // used instead of a resource-id lookup if the value is an int.
			    mViewHolder.tv_patientnum.setText(row.getPatientNum()
				    + "");
			    convertView.setVisibility(View.VISIBLE);
			} else {
			    convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		    }
		});

	// The inflated layout fills the width and wraps its height inside this vertical LinearLayout.
	LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	mView.setLayoutParams(lparams);
	addView(mView);
    }

    // 初始化标题的各个Tv
    private void initTvTitles(TextView... tvs) {
	LinearLayout.LayoutParams lparams;
	// The i-th view gets colRadio[i] as its weight, so callers must pass the views in the order
	// room, doctor, called patient, waiting patients, number. Each view must already have
	// LinearLayout params from its parent, or the cast fails.
	for (int i = 0, lenghth = tvs.length; i < lenghth; i++) {
	    lparams = (LinearLayout.LayoutParams) tvs[i].getLayoutParams();
	    lparams.weight = colRadio[i];
	    tvs[i].setTextSize(textSize);
	}
    }

    @Override
    public void play() {
	state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
	// The first fetch is asked for 2000 ms later, and only if no valid payload has hidden the
	// progress bar yet.
	if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE) {
	    if (mCustomGridView != null)
		mCustomGridView.sendGetDataMsg(2000);
	}
    }

    @Override
    public void stop() {
	state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void pause() {
	state = cn.renleno.www.playercomponents.components.util.State.PAUSED;

    }

    @Override
    public void release() {
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
	// Draws this view and its children onto the given canvas.
	draw(tempC);
    }

    /** 延时发送数据请求 */
    @Override
    public void sendGetDataMsg(long delayTime) {
	// Does nothing until initView has created the grid.
	if (mCustomGridView != null)
	    mCustomGridView.sendGetDataMsg(delayTime);
    }

    /** 停止分页定时 */
    @Override
    public void cancelPageTimer() {
	if (mCustomGridView != null)
		mCustomGridView.stopPaging();
    }
}
