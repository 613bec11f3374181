/*
 * Builds an Android view that shows a paged doctor schedule as a table with a department column, a
 * doctor column and a grid of day/slot cells. setElement reads the element's configuration, builds
 * the base request URL and lays out the header through initView, and it must run before play
 * because later refreshes reuse the inflated layout. play starts a sync-group lookup;
 * AsyncTaskSyncGroupCompleted then either schedules the first GETDATA message (master screen) or
 * starts UDP receiving (non-master screen in a group). Each GETDATA message advances curPage,
 * fetches the page through OkHttp or the optional DataCache, and hands the model to
 * ScheduleCallBack. A successful callback rebuilds the TreeView and schedules the next page after
 * pagetimeout, which keeps pages cycling.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.medical.shedule.stylebc.DataItem;
import cn.renleno.www.models.medical.shedule.stylebc.Doct;
import cn.renleno.www.models.medical.shedule.stylei.DoctorScheduleModel;
import cn.renleno.www.models.medical.shedule.stylei.Kept;
import cn.renleno.www.models.medical.shedule.stylebc.RowDataItem;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.player.widget.view.ColsViewStyleILayout;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

@SuppressLint({ "Override", "UseSparseArrays", "DefaultLocale" })
public class ScheduleViewStyleI extends ScheduleView {
	// The only message code the handler acts on. arg1 carries a request type: 1 and 2 are normal
	// page fetches, 3 a retry after a network error, and 4 a retry after bad data.
	private static final int GETDATA = 1;
	// Set by play, stop and pause.
	State state = State.NONE;
	// 配置参数
	private String url;
	// The layout defaults below are replaced by initView and measureViewSize, which derive them
	// from the element size.
	private int rowNum = 12; // 默认的显示的数目
	private int rowHeight = 100;// 行所占高度
	private int width_col_1 = 150;// 第一列的宽度
	private int width_col_2 = 250;// 第二列的宽度
	private int width_col_3 = 400;// 第三列的宽度
	private int height_title = 300;// 标题高度
	private int height_content = 500;// 内容的高度。

	// 都是控件
	private TextView tv_col_expert;
	private TextView tv_col_dept;
	private TextView tv_schedule_title;
	private LinearLayout schedule_style_b_content;
	private View gridview;
	private TreeView realDataView;
	private ProgressBar mProgressBar;
	private ColsViewStyleILayout cl_schedule_colTitle;
	private int textSize = 30;

	// Copied from the inherited pageSize during layout, then compared with the pageSize sent in
	// requests, so that a mismatch can raise a warning toast.
	public int mPageSizeSelf = 1;//记录每个屏本身能够播放多少页，默认为一页
	private int fontsize = 0;// 字体大小
	private int deptFontsize=25;
	private int doctorFontsize=23;
	private int jobFontsize=22;
	private int dateFontsize=20;
	private int timeFontsize=20;
	private TextView tv_pager;
	// Milliseconds. setElement reads the "interval" setting in seconds and multiplies it by 1000.
	private int pagetimeout = 10000;// 翻页延迟
	// Sent as the pageSize query parameter. getUrl also writes it into pageSize.
	private int doctorCountPerPage = 32;// 每页多少条数据
	private Context mContext;
	private boolean isTitleVeticalStyleB = false;
	private boolean isToday = false;
	private boolean isExpert = false;
	// Gates both the cache lookup in getData and the storing of results in onSuccess.
	private boolean isCached = false;// 是否缓存数据
	private Handler handler;
	private DataCache dataCache = new DataCache();
	private Boolean hideHeaders = false;

	// The handler uses the Looper of the constructing thread, so getData runs on that thread
	// whenever a GETDATA message fires.
	public ScheduleViewStyleI(Context context, String style) {
		super(context, style);
		mContext = context;
		// styleB only allows vertical column titles. The colTitleVertical setting in setElement
		// must also be true.
		if ("styleB".equalsIgnoreCase(style)) {
			isTitleVeticalStyleB = true;
			isCached = false;
		}
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case GETDATA:
					int type = msg.arg1;
					getData(type);
					break;
				}
				// Returning false passes the message on to Handler.handleMessage as well, which
				// has no overrides here.
				return false;
			}
		});
	}

	@SuppressWarnings("static-access")
	@Override
	public void setElement(Element element) {
		// Each setting is parsed in its own try block, so a missing or malformed value is logged
		// and keeps its default without blocking the others. Boolean(String) yields true only for
		// "true" in any case, and yields false for null.
		try {
			super.setElement(element);
			// 获取数据配置
			ElementData elementData = element.getElementData();
			url=elementData.get("url");
			try {
				isToday=new Boolean(elementData.get("IsToday"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isExpert=new Boolean(elementData.get("Expert"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// 优先判断一下doctype
			if (null != docType && docType.contains("ExpertDoctor") && !docType.contains("All")) {
				isExpert = true;
			}
			// 判断一下竖式标题
			try {
				// Both conditions must hold: the style must be styleB and colTitleVertical must be
				// true.
				isTitleVeticalStyleB = isTitleVeticalStyleB && new Boolean(elementData.get("colTitleVertical"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		
			// An empty setting or the literal text "null" clears the URL.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
				url = null;
			} else {
				// The parameters are joined with '&' only, so they extend a query string that the
				// configured URL already carries. getUrl appends the paging parameters later.
				url = url.trim() + "&action=" + mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId() + "&IsToday="
						+ (isToday ? "true" : "false") + "&Expert=" + (isExpert ? "true" : "false") + "&docType=" + docType;

			}
			try {
				// Example: an interval of "15" gives 15000 ms between pages.
				pagetimeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				doctorCountPerPage = Integer.parseInt((elementData.get("doctorCountPerPage")));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				fontsize = Integer.parseInt((elementData.get("fontsize")));
				// Negative sizes are clamped to 0, and 0 makes initView size the title text
				// automatically.
				if (fontsize < 0) {
					fontsize = 0;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				deptFontsize= Integer.parseInt((elementData.get("deptFontsize")));
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			try {
				doctorFontsize= Integer.parseInt((elementData.get("doctorFontsize")));
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			try {
				jobFontsize=Integer.parseInt((elementData.get("jobFontsize")));
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			try {
				dateFontsize=Integer.parseInt((elementData.get("dateFontsize")));
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			try {
				timeFontsize=Integer.parseInt((elementData.get("timeFontsize")));
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			try {
				hideHeaders=new Boolean((elementData.get("hideHeaders")));
				} catch (Exception e) {
				}
			// Runs last because the layout uses the font sizes, hideHeaders and skin settings
			// parsed above.
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    private void initView(Element element) {
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridview = li.inflate(R.layout.scheduleview_style_i, null);
		tv_pager = (TextView) gridview.findViewById(R.id.tv_pager);
		LinearLayout ll_schedule = (LinearLayout) gridview.findViewById(R.id.ll_schedule);
		mProgressBar = (ProgressBar) gridview.findViewById(R.id.schedule_style_b_progressbar);
		schedule_style_b_content = (LinearLayout) gridview.findViewById(R.id.schedule_style_b_content);
		tv_col_expert = (TextView) gridview.findViewById(R.id.col_expert); 
		tv_col_dept = (TextView) gridview.findViewById(R.id.col_kept);
		cl_schedule_colTitle = (ColsViewStyleILayout) gridview.findViewById(R.id.cl_schedule_colTitle);
		tv_schedule_title = (TextView) gridview.findViewById(R.id.tv_schedule_title);
		// 修改一下背景色和字体颜色
		String str="专家姓名 | 职称";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		int start="专家姓名 | ".length();
		int end=str.length();
		builder.setSpan(new ForegroundColorSpan(0xFF717070), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		 StyleSpan span = new StyleSpan(Typeface.NORMAL);
		 builder.setSpan(span,start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		 tv_col_expert.setText(builder);	
		// Any skin other than "default" removes the background of ll_bg so the skin shows through.
		if (!"default".equalsIgnoreCase(skinColor)) {
			gridview.findViewById(R.id.ll_bg).setBackgroundColor(Color.TRANSPARENT);
		}
		if ("brown".equalsIgnoreCase(skinColor)) {
			tv_col_dept.setBackgroundColor(Color.parseColor("#945508"));
			tv_col_expert.setBackgroundColor(Color.parseColor("#643602"));
			tv_schedule_title.setBackgroundColor(Color.parseColor("#945508"));

			tv_col_dept.setTextColor(Color.WHITE);
			tv_col_expert.setTextColor(Color.WHITE);
			tv_schedule_title.setTextColor(Color.WHITE);
			tv_pager.setTextColor(Color.WHITE);
		} else if ("deepblue".equalsIgnoreCase(skinColor)) {
			tv_col_dept.setBackgroundColor(Color.parseColor("#049BAA"));
			tv_col_expert.setBackgroundColor(Color.parseColor("#008577"));
			tv_schedule_title.setBackgroundColor(Color.parseColor("#049BAA"));
			cl_schedule_colTitle.setItem_bg_color(Color.parseColor("#008577"));

			tv_col_dept.setTextColor(Color.WHITE);
			tv_col_expert.setTextColor(Color.WHITE);
			tv_schedule_title.setTextColor(Color.WHITE);
			tv_pager.setTextColor(Color.WHITE);
			cl_schedule_colTitle.setItem_text_color(Color.WHITE);
		}
		// 如果是竖式标题，则隐藏左侧标题
		if (isTitleVeticalStyleB) {
			tv_schedule_title.setVisibility(View.GONE);
		}
		if (hidePageNum) {
			tv_pager.setVisibility(View.GONE);
		}
		// The pager height is measured before its layout height is forced to 0. The text is still
		// sized from that height, and the same height is subtracted from the content area.
		int heightPager = (int) Utils.calTvHeight(tv_pager);
		autoSetTextSize(tv_pager, (int) (heightPager * 0.8f));// 自动设置页码大小

		ViewGroup.LayoutParams layoutParams = tv_pager.getLayoutParams();
		layoutParams.height = 0;
		tv_pager.setLayoutParams(layoutParams);
		// 计算高度调整高度适配
		// 计算宽度自适配
		width_col_1 = (int) (element.width * 3 / 20f);// 第一列的宽度
		width_col_2 = (int) (element.width * 3 / 20f);// 第二列的宽度
		width_col_3 = (int) (element.width - width_col_1 - width_col_2);// 第三列的宽度
		height_title = (int) (width_col_2 * 3 / 7f);
		height_content = (int) (element.height - heightPager - height_title);
		rowHeight = (int) (height_title * 1 / 3);
		rowNum = (int) (height_content / (rowHeight));
		// An odd row count is made even. It is rounded up when the leftover space is at least 70%
		// of a row, otherwise down. Example: content 957 and row 41 give 23 rows with 14 left
		// over, which is below 28.7, so 22 rows are used.
		if (rowNum % 2 == 1) {
			int diff = height_content - rowHeight * rowNum;
			if (diff >= (0.7 * rowHeight)) {
				rowNum++;
			} else {
				rowNum--;
			}
		}
		// 高度重新调整
		height_title = element.height - heightPager - rowHeight * rowNum;
		// 标题的行和列
		numCol = 1;
		mPageSizeSelf = (int)pageSize;//记录每个屏本身能够播放多少页，默认为一页
		numRow = (int) pageSize;
		if (height_title <= 0) {
			height_title = 0;
		}
		if (height_content <= 0) {
			height_content = 0;
			rowHeight = 0;
		}
		setViewLayoutWidthHeight(tv_col_expert, width_col_2, height_title);
		// With fontsize 0, the title text is scaled so the sample text spans 30% of the doctor
		// column. The resulting textSize applies only to tv_schedule_title; the two column headers
		// use their own configured sizes.
		if (fontsize == 0) {// 原尺寸
			textSize = autoSetTextSize(tv_col_expert, "专家", width_col_2, 0.3f);
		} else {
			textSize = fontsize;
		}
		tv_col_expert.setTextSize(TypedValue.COMPLEX_UNIT_PX, doctorFontsize);
		setViewLayoutWidthHeight(tv_col_dept, width_col_1, height_title);
		tv_col_dept.setTextSize(TypedValue.COMPLEX_UNIT_PX, deptFontsize);
		ViewGroup.LayoutParams lp = ll_schedule.getLayoutParams();
		lp.height = height_title;
		ll_schedule.setLayoutParams(lp);
		if (hideHeaders) {
			ll_schedule.setVisibility(View.GONE);
		}
		tv_schedule_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridview.setLayoutParams(lparams);
		// This is the only place gridview is added. measureViewSize looks up views inside it, so
		// data updates depend on this having run.
		addView(gridview);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    private void measureViewSize(DoctorScheduleModel model) {
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 重新获取一遍控件
		tv_pager = (TextView) gridview.findViewById(R.id.tv_pager);
		mProgressBar = (ProgressBar) gridview.findViewById(R.id.schedule_style_b_progressbar);
		schedule_style_b_content = (LinearLayout) gridview.findViewById(R.id.schedule_style_b_content);
		TextView tv_col_expert = (TextView) gridview.findViewById(R.id.col_expert);
		TextView tv_col_dept = (TextView) gridview.findViewById(R.id.col_kept);
		cl_schedule_colTitle = (ColsViewStyleILayout) gridview.findViewById(R.id.cl_schedule_colTitle);
		tv_schedule_title = (TextView) gridview.findViewById(R.id.tv_schedule_title);
		// 修改一下背景色和字体颜色
		if (!"default".equalsIgnoreCase(skinColor)) {
			gridview.findViewById(R.id.ll_bg).setBackgroundColor(Color.TRANSPARENT);
		}
		if ("brown".equalsIgnoreCase(skinColor)) {
			tv_col_dept.setBackgroundColor(Color.parseColor("#945508"));
			tv_col_expert.setBackgroundColor(Color.parseColor("#643602"));
			tv_schedule_title.setBackgroundColor(Color.parseColor("#945508"));

			tv_col_dept.setTextColor(Color.WHITE);
			tv_col_expert.setTextColor(Color.WHITE);
			tv_schedule_title.setTextColor(Color.WHITE);
			tv_pager.setTextColor(Color.WHITE);
		} else if ("deepblue".equalsIgnoreCase(skinColor)) {
			tv_col_dept.setBackgroundColor(Color.parseColor("#049BAA"));
			tv_col_expert.setBackgroundColor(Color.parseColor("#008577"));
			tv_schedule_title.setBackgroundColor(Color.parseColor("#049BAA"));
			cl_schedule_colTitle.setItem_bg_color(Color.parseColor("#008577"));

			tv_col_dept.setTextColor(Color.WHITE);
			tv_col_expert.setTextColor(Color.WHITE);
			tv_schedule_title.setTextColor(Color.WHITE);
			tv_pager.setTextColor(Color.WHITE);
			cl_schedule_colTitle.setItem_text_color(Color.WHITE);
		}
		// 如果是竖式标题，则隐藏左侧标题
		if (isTitleVeticalStyleB) {
			tv_schedule_title.setVisibility(View.GONE);
		}
		if (hidePageNum) {
			tv_pager.setVisibility(View.GONE);
		}
		int heightPager = (int) Utils.calTvHeight(tv_pager);
		autoSetTextSize(tv_pager, (int) (heightPager * 0.8f));// 自动设置页码大小
		ViewGroup.LayoutParams layoutParams = tv_pager.getLayoutParams();
		layoutParams.height = 0;
		tv_pager.setLayoutParams(layoutParams);
		// 调整高度适配
		// 计算宽度自适配
		width_col_1 = (int) (mElement.width * 3 / 20f);// 第一列的宽度
		width_col_2 = (int) (mElement.width * 3 / 20f);// 第二列的宽度
		width_col_3 = (int) (mElement.width - width_col_1 - width_col_2);// 第三列的宽度
		height_title = (int) (width_col_2 * 3 / 7f);

		if (hideHeaders) {
			height_content = mElement.height - heightPager;
		} else {
			height_content = mElement.height - heightPager - height_title;
		}

		rowNum = model.getRowsNum();
		// Row height is recomputed only on page 0, so later pages keep the first page's row
		// height. Example: content 900 with 20 rows gives 45. A model with 0 rows keeps the
		// previous value and avoids dividing by zero.
		if (curPage == 0 && rowNum != 0) {
			rowHeight = height_content / rowNum;
		}
		// 标题的行和列
		numCol = 1;
		mPageSizeSelf = (int)pageSize;//记录每个屏本身能够播放多少页，默认为一页
		numRow = (int) pageSize;
		if (height_title <= 0) {
			height_title = 0;
		}
		if (height_content <= 0) {
			height_content = 0;
			rowHeight = 0;
		}
		setViewLayoutWidthHeight(tv_col_expert, width_col_2, height_title);
		if (fontsize == 0) {// 原尺寸
			textSize = autoSetTextSize(tv_col_expert, "专家", width_col_2, 0.3f);
		} else {
			textSize = fontsize;
		}
		tv_col_expert.setTextSize(TypedValue.COMPLEX_UNIT_PX, doctorFontsize);
		setViewLayoutWidthHeight(tv_col_dept, width_col_1, height_title);
		tv_col_dept.setTextSize(TypedValue.COMPLEX_UNIT_PX, deptFontsize);
		tv_schedule_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	}

	// Only the width of the view's layout params is changed here.
	private void setViewLayoutWidthHeight(View v, int width, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width;
		v.setLayoutParams(lp);
	}

	/**
	 * 根据宽度计算textview合适的文字大小
	 * 
	 * @param tv
	 * @param text
	 * @param viewRealWidth
	 * @param radio
	 * @return 计算出的文字大小
	 */
	private int autoSetTextSize(TextView tv, String text, int viewRealWidth, float radio) {
		Paint paint = tv.getPaint();
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int text_width = bounds.width();// 获取文本本身所占的真实宽度
		int view_width = Math.round(viewRealWidth * radio);
		float ratio = view_width / (float) text_width;
		float textsize = tv.getTextSize() * ratio;
		return (int) Math.round(textsize);
	}

	/**
	 * 获取数据失败
	 */
	private void getDataFailure() {
		// 如果出错，则发送消息，重新获取
		if (isMaster) {
			sendGetDataMsg(2000, 3);
		} else {
			sendGetDataMsg(2000, 3);
		}
	}

	@Override
	public void sendGetDataMsg(long time, int type) {
		if (handler != null) {
			handler.removeMessages(GETDATA);
			Message msg = new Message();
			msg.what = GETDATA;
			msg.arg1 = type;
			handler.sendMessageDelayed(msg, time);
		}
	}

	private String getUrl(int type) {
		// Advances and wraps the page index. With totalPageSize 3, pages cycle 2 → 0 → 1 → 2. A
		// totalPageSize of 0 throws ArithmeticException, which getData catches and logs.
		curPage++;// 每次都是直接增加就好了
		curPage = curPage % (int) totalPageSize;
		// 发起请求下载数据列表
		pageSize = doctorCountPerPage;
		String string = url + "&curPage=" + curPage + "&pageSize=" + pageSize + "&totalPageSize=" + totalPageSize;

		return string;
	}

	// Synchronized so that a fetch from the handler and a direct call do not advance curPage at
	// the same time. A cache hit calls onSuccess with a null request, so the result is not stored
	// again but the next page is still scheduled.
	private synchronized void getData(int type) {
		try {
			String url = getUrl(type);
			if (!TextUtils.isEmpty(url)) {
				if (isCached) {
					DoctorScheduleModel data = dataCache.getData(url);
					if (data != null) {
						new ScheduleCallBack(type).onSuccess(null, null, data, null);
						return;
					}
				}
				// Passing this view as the tag lets release cancel its in-flight calls through
				// cancelCall.
				OkHttpHelper.getInstance().get(url, this, new ScheduleCallBack(type));
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param model
	 * @return 数据设置成功则为true 否则为false
	 */
	private boolean updateScheduleData(DoctorScheduleModel model) {
		boolean result = true;
		if (model != null) {
			int syncGroupSize=1;
			try {
				syncGroupSize = (mSyncGroup != null) ? mSyncGroup.size() : 1;
				// A total of zero is raised to one page, so the modulo in getUrl has a non-zero
				// divisor on the next request.
				if (model.getTotalSize() == 0) {
					model.setTotalSize(1);// 兼容String至少为一页
				}
				totalPageSize =model.getTotalSize();
				// 更新页码
				String pagerStr = "当前页:" + (curPage + 1) + "   每页大小:" + pageSize + "   " + "总页数:" + totalPageSize;
				if (tv_pager != null) {
					tv_pager.setText(pagerStr);
				}
				if (model != null) {// 先发udp 再改造界面
					sendUdpSync(false, null);
					model.init();// 初始化数据
					measureViewSize(model);// 测量大小
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
					// The previous table is removed first, so the content area holds one TreeView
					// at a time.
					if (realDataView != null) {
						schedule_style_b_content.removeView(realDataView);
					}
					if (cl_schedule_colTitle != null) {
						// The column header is set up before the TreeView is built, because
						// building row 0 writes each column's name and date into
						// cl_schedule_colTitle.
						cl_schedule_colTitle.setTextViewAttr(isTitleVeticalStyleB,model.getColsNum(),dateFontsize);
						tv_schedule_title.setText(model.getTitle());
					}
					realDataView = new TreeView(mContext);
					realDataView.setData(model);
					// Shown when the page size sent to the server exceeds the pageSize this screen
					// had at layout time.
					if(mPageSizeSelf < pageSize) {
						Toast.makeText(getContext(), "联屏显示要求所有屏大小、节目一致，否则可能出现一页数据太多，无法完全显示的情况", Toast.LENGTH_LONG).show();
					}
					LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					realDataView.setLayoutParams(lparams);
					schedule_style_b_content.addView(realDataView);
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		} else {
			result = false;
		}
		return result;
	}

	@SuppressWarnings("static-access")
	@Override
	public void play() {
		state = State.PLAYING;
		mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
		mAsyncTaskSyncGroup.execute();
	}

	@Override
	public void stop() {
		// 点击停止
		state = State.STOPED;
	}

	@Override
	public void pause() {
		// 切换动画 隐藏时候
		state = State.PAUSED;
	}

	@Override
	public void release() {
		// Nulling the handler makes later sendGetDataMsg calls no-ops. Clearing the cache and
		// cancelling calls tagged with this view stop further work on pending data.
		super.release();
		// 点击释放
		handler = null;
		if(dataCache !=null) {
			dataCache.clearData();
			dataCache = null;
		}
		OkHttpHelper.cancelCall(this);
	}

	@Override
	public void doScreenPrt(Canvas tempC) {
		draw(tempC);
	}

	// Carries the request type that triggered the fetch, so onSuccess can choose the next delay
	// and whether a failed parse should be retried.
	private class ScheduleCallBack extends BaseCallback<DoctorScheduleModel> {
		private int type = 1;
		public ScheduleCallBack(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		@Override
		public void onBeforeRequest(Request request) {
			System.out.println("抓取数据");
		}

		@Override
		public void onFailure(Request request, Exception e) {
			getDataFailure();
			ComponentLogWriter.getLogWriter().log(e);
		}

		@Override
		public void onSuccess(Request request, Response response, DoctorScheduleModel t, String md5) {
			boolean result = updateScheduleData(t);
			if (result) {
				if (isCached && null != request && null != t) {
					// The key is the final request URL, the same string getData looks up.
					String urlDataCacheKey = request.url().url().toString();
					dataCache.setData(urlDataCacheKey, t);
				}
				if (isMaster) {
					sendGetDataMsg(pagetimeout, 1);
				} else {
					if(type == 1) {
						sendGetDataMsg(pagetimeout +2000, 2);
					}else {
						sendGetDataMsg(pagetimeout, 2);
					}
				}
			} else {
				ComponentLogWriter.getLogWriter().log("onSuccess_data_error");
				if(type != 4) {
					// 如果当前的类型不是获取数据错误
					if (isMaster) {
						sendGetDataMsg(2000, 4);
					} else {
						sendGetDataMsg(2000, 4);
					}
				}else {
					//如果是更新数据错误
					if (isMaster) {
						sendGetDataMsg(pagetimeout, 1);
					} else {
						sendGetDataMsg(pagetimeout, 2);
					}
				}
				
			}
		}

		@Override
		public void onResponse(Response response) {
		}

		@Override
		public void onError(Response response, int code, Exception e) {
			getDataFailure();
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	// A horizontal row of three vertical columns built from one model. Each cell is rowHeight
	// times its merged-row count tall, so department, doctor and grid cells stay aligned.
	public class TreeView extends LinearLayout {
		private DoctorScheduleModel model;

		public TreeView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		private void renderTable() {
			// 渲染表格 动态创建三列
			for (int i = 1; i < 4; i++) {
				int ss = width_col_1;
				switch (i) {
				case 1:
					ss = width_col_1;
					break;
				case 2:
					ss = width_col_2;
					break;
				case 3:
					ss = width_col_3;
					break;
				}
				addView(getDataColumn(i, ss), new LayoutParams(ss, LayoutParams.WRAP_CONTENT));
			}
		}

		public void setData(DoctorScheduleModel model) {
			this.model = model;
			renderTable();
		}

		private LinearLayout getDataColumn(int type, int width) {
			LinearLayout veriLinearLayout = new LinearLayout(getContext());
			veriLinearLayout.setOrientation(VERTICAL);

			int RowNum = getRowNum(type);
			for (int j = 0; j < RowNum; j++) {
				View textView = getCustomView(type, j);
				veriLinearLayout.addView(textView);
			}
			return veriLinearLayout;
		}

		/**
		 * Returns a Kept, Doct or RowDataItem depending on type. The cell builders cast the result
		 * to the type they expect.
		 */
		private Object getRowValue(int type, int location) {
			Object o = "";
			switch (type) {
			case 1:
				o = model.getKept(location);
				break;
			case 2:
				o = model.getDoct(location);
				break;
			case 3:
				o = model.getThridValue(location);
				break;
			}
			return o;
		}

		// 获取该类合并行数
		private int getMergedRowNum(int type, int location) {
			int result = 0;
			switch (type) {
			case 1:
				result = model.getDeptMergedRowNum(location);
				break;
			case 2:
				result = model.getDoctMergedRowNum();
				break;
			case 3:
				result = model.getThridMergedRowNum();
				break;
			}
			return result;
		}

		private View getCustomView(int type, int location) {
			View result = null;
			switch (type) {
			case 1:
				result = getDeptView(type, location);
				break;
			case 2:
				result = getDoctView(type, location);
				break;
			case 3:
				result = getDataRow(type, location);
				break;
			}
			return result;
		}

		private int getRowNum(int type) {
			int RowNum = 0;
			switch (type) {
			case 1:
				RowNum = model.getKeptsNum();
				break;
			case 2:
				RowNum = model.getDoctsNum();
				break;
			case 3:
				RowNum = model.getRowsNum();
				break;
			}
			return RowNum;
		}

		// 科室单元格
		private View getDeptView(int type, int location) {
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			Typeface font;
			try {
				font = Typeface.SANS_SERIF;
				int style = font.getStyle();
				style = style | Typeface.BOLD;
				textView.setTypeface(Typeface.create(font, style));
			} catch (Exception e) {
				e.printStackTrace();
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deptFontsize);
			textView.setSingleLine(false);
			textView.setPadding((int) (textView.getTextSize() * 1.5f), 0, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.text_black_636564));
			if (location % 2 == 0) {
				textView.setBackground(getResources().getDrawable(R.drawable.shape_schedule_bgk_rect_white_solid));
			} else {
				textView.setBackground(getResources().getDrawable(R.drawable.shape_schedule_bgk_rect_blue_solid));
			}
			int mergeRow = getMergedRowNum(type, location);
			Kept k =  (Kept)getRowValue(type, location);
			String keptName=k.getKeptName();
			if(!TextUtils.isEmpty(keptName)){
				int length= keptName.length();
				int needHeight=length*textView.getLineHeight();
				if(needHeight <= rowHeight * mergeRow){
					if( mergeRow >2){
						textView.setSingleLine(false);
					}
				}

			}
			// A line break is inserted before each ASCII or full-width opening parenthesis, so
			// "Name(A)" becomes "Name\n(A)".
			if(!TextUtils.isEmpty(keptName)){
				if(keptName.contains("(") || keptName.contains("（")){
					keptName = keptName.replace("(", "\n(" ).replace("（", "\n（");
				}
			}
			textView.setText(keptName);
			// Width -1 is MATCH_PARENT. Height spans the merged rows, for example 45 × 3 = 135 px.
			LayoutParams lp = new LayoutParams(-1, rowHeight * mergeRow);
			textView.setLayoutParams(lp);
			return textView;
		}

		/**
		 * Inflates a doctor cell holding name and title. The title view is hidden when the title
		 * is empty, leaving the name alone in the cell.
		 */
		private View getDoctView(int type, int location) {
			LayoutInflater li = (LayoutInflater) ScheduleViewStyleI.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View DoctView = li.inflate(R.layout.scheduledoctview_stylei, null);
			TextView tv_schedule_doct_name = (TextView) DoctView.findViewById(R.id.tv_schedule_doct_name);
			TextView tv_schedule_doct_title = (TextView) DoctView.findViewById(R.id.tv_schedule_doct_title);
			Doct d = (Doct) getRowValue(type, location);
			tv_schedule_doct_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, doctorFontsize);
			tv_schedule_doct_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, jobFontsize);
			tv_schedule_doct_name.setText(d.getDoctorName());
			tv_schedule_doct_title.setText(d.getDoctorTitle());
			tv_schedule_doct_name.setTextColor(getResources().getColor(R.color.text_black_636564));
			tv_schedule_doct_title.setTextColor(0xFF717070);
			//如果doctTitle为空，则隐藏职称
			if(TextUtils.isEmpty(d.getDoctorTitle())) {
				tv_schedule_doct_title.setVisibility(GONE);
			}else {
				tv_schedule_doct_title.setVisibility(VISIBLE);
			}
			if (location % 2 == 0) {
				DoctView.setBackground(getResources().getDrawable(R.drawable.shape_schedule_bgk_rect_white_solid));
			} else {
				DoctView.setBackground(getResources().getDrawable(R.drawable.shape_schedule_bgk_rect_blue_solid));
			}
			int mergeRow = getMergedRowNum(type, location);
			LayoutParams lp = new LayoutParams(-1, rowHeight * mergeRow);
			DoctView.setLayoutParams(lp);
			return DoctView;
		}

		@SuppressLint("InflateParams")
		private LinearLayout getDataRow(int type, int location) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			RowDataItem rowItem = (RowDataItem) getRowValue(type, location);
			int j = 0;
			int headerCount =model.getColsNum();
			while (j < headerCount) {
				FrameLayout frameLayout = new FrameLayout(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0
						, rowHeight, 1);
				frameLayout.setLayoutParams(lp);
				TextView textView = new TextView(getContext());
				textView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(0x717070);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeFontsize);
				String textValue = "";
				String[] remainAmounts = null;
				if (rowItem != null) {
					List<DataItem> dis = rowItem.getDataItems();
					// Columns beyond the row's item list are left as empty cells, so the column
					// count may exceed the number of items.
					if (dis != null && dis.size() > j) {
						if (dis.get(j) != null) {
							// Only row 0 fills the column header, so each header cell is written
							// once per table build.
							if (location == 0) {
								// 只有第一行数据的时候才会去设置
								if (isTitleVeticalStyleB) {//设置竖向文字
									cl_schedule_colTitle.setTextValue(j, Utils.convertVerticalStr(dis.get(j).getItemName()), dis.get(j).getItemDate());
								} else {
									cl_schedule_colTitle.setTextValue(j, dis.get(j).getItemName(), dis.get(j).getItemDate());
								}
							}
							textValue = dis.get(j).getItemValue();
							if (!TextUtils.isEmpty(dis.get(j).getRemainAmount())) {
								// Remaining amounts are comma-separated. For "3,0", one entry is
								// "0", so the marker is drawn.
								remainAmounts = dis.get(j).getRemainAmount().split(",");
							}
						}
					}
				}
				if (!TextUtils.isEmpty(textValue)) {
					// A literal backslash-n in the value becomes a real line break.
					textValue = textValue.replace("\\n", "\n");
				}
				textView.setText(textValue);
				textView.setTextColor(getResources().getColor(R.color.text_black_636564));
				if (location % 2 == 0) {
					textView.setBackground(getResources()
							.getDrawable(R.drawable.shape_schedule_bgk_rect_white_solid));
				} else {
					textView.setBackground(getResources()
							.getDrawable(R.drawable.shape_schedule_bgk_rect_blue_solid));
				}
				frameLayout.addView(textView);
				layout.addView(frameLayout);
				boolean isRemainAmount = false;
				if (remainAmounts != null) {
					for (String remainAmount : remainAmounts) {
						if (TextUtils.equals("0", remainAmount)) { // 号源为0
							isRemainAmount = true;
						}
					}
				}
				if (isRemainAmount) {
					final int stateColor = 0xFFAD4847;
					ImageView imageView = new ImageView(getContext());
					// The marker is 60% of the text size square, sits at the left edge with a 5 px
					// margin, and is centred vertically.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							(int) (textView.getTextSize() * 0.6f), (int) (textView.getTextSize() * 0.6f));
					layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					layoutParams.leftMargin = 5;
					imageView.setLayoutParams(layoutParams);
					GradientDrawable drawable1;

					drawable1 = new GradientDrawable();
					drawable1.setShape(GradientDrawable.OVAL);
					drawable1.setColor(stateColor);
					imageView.setBackground(drawable1);
					frameLayout.addView(imageView);
				}
				j++;
			}
			return layout;
		}

	}

	@Override
	public void AsyncTaskSyncGroupCompleted(boolean result) {
		if (result) {
			// 查询了联屏信息，那么开启获取数据再进行
			if (null != mSyncGroup && mSyncGroup.size() > 1 && !isMaster) {
				startUdpReceive();// 设置接收事件
			} else if (isMaster) {
				// 如果是主屏，则开启请求数据
				if (null != mSyncGroup && mSyncGroup.size() > 1) {
					sendGetDataMsg(20000, 1);// 20秒之后发送查询请求
				} else {
					sendGetDataMsg(1000, 1);
				}
			}
		}
	}

	// Iteratively sizes the text so one line's height is about 85% of the target. It runs up to 20
	// passes, stopping when the measured height is within 10% of the target, and otherwise scales
	// the size by the inverse of the ratio. Heights of 4 or less give size 1, and a null view
	// gives 0.
	public static float autoSetTextSize(TextView textview, int viewRealHeight) {
		if (textview == null) {
			return 0f;
		}
		Paint paint = textview.getPaint();
		float textsize = 0f;
		if (viewRealHeight >4) {
			// 测量字体高度------调整文字大小
			textsize = paint.getTextSize();
			// 不断调整字体，使之符合大小
			int i = 0;
			// The starting size is raised to at least 10 before iterating.
			if (textsize <= 10) {
				textsize = 10;
			}
			while (i < 20) {
				// 获取字体的高度信息
				Paint.FontMetrics fm = paint.getFontMetrics();
				double tempHeight = Math.ceil(fm.descent - fm.ascent);
				float radio = (float) (tempHeight / (viewRealHeight * 0.85f));
				if (Math.abs(radio - 1) < 0.1) {
					break;
				}
				if (radio > 0) {
					// 按比例调整字体大小
					textsize = textsize / radio;
				}
				paint.setTextSize(DensityUtil.sp2px(DataProviderUtil.getInstance().getAppContext(), textsize));
				i++;
			}
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		}else {
			paint.setTextSize(1);
			textsize = 1;
		}
		return textsize;
	}
	/**
	 * 记录每个专家号的数据
	 */
	public class DataCache {
		private Map<String, DoctorScheduleModel> map_value = new HashMap<String, DoctorScheduleModel>();
		private LinkedHashMap<String, Long> map_time = new LinkedHashMap<String, Long>();

		public synchronized DoctorScheduleModel getData(String url) {
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			// 清理过期数据
			List<String> list = new ArrayList<>();
			Set<Map.Entry<String, Long>> set = map_time.entrySet();
			for (Iterator<Map.Entry<String, Long>> it = set.iterator(); it.hasNext();) {
				Map.Entry<String, Long> entry = it.next();
				final Long value = entry.getValue();
				if (value != null) {
					long age = Utils.absOfTimeDiff(value);
					long life = Utils.getRandomMs(300, 50);
					if (age > life || !DateUtil.isToday(value)) {
						// 如果这个数据不是当前的代表已经过期
					} else {
						continue;
					}
				}
				list.add(entry.getKey());
			}
			for (String str : list) {
				// 删除过期的map数据
				map_time.remove(str);
				map_value.remove(str);
			}
			list.clear();
			// 删除多余的数据
			int num = map_time.size();
			// Keeps at most 30 entries by dropping the oldest ones. For example, 35 entries lose
			// their first 5.
			num -= 30;// 调整到30个
			if (num > 0) {
				// 清理多余的数据
				for (Iterator<Map.Entry<String, Long>> it = set.iterator(); it.hasNext() && num > 0; num--) {
					Map.Entry<String, Long> entry = it.next();
					list.add(entry.getKey());
				}
				for (String str : list) {
					// 删除多余的map数据
					map_time.remove(str);
					map_value.remove(str);
				}
				list.clear();
			}
			// A hit is returned only while it is younger than a Utils.getRandomMs(3 * 60, 50)
			// lifetime. Otherwise the entry is removed and null is returned.
			DoctorScheduleModel doctorScheduleModel = null;
			if (map_value.containsKey(url)) {
				doctorScheduleModel = map_value.get(url);
				final Long value = map_time.get(url);
				if (doctorScheduleModel != null && value != null) {
					long age = Utils.absOfTimeDiff(value);
					long life = Utils.getRandomMs(3 * 60, 50);
					if (age <= life) {
						return doctorScheduleModel;
					}
				}
				map_time.remove(url);
				map_value.remove(url);
			}
			return null;
		}

		/**
		 * Records the store time as the entry's age reference for getData.
		 */
		public void setData(String url, DoctorScheduleModel data) {
			map_time.put(url, System.currentTimeMillis());
			map_value.put(url, data);
		}

		public synchronized void clearData() {
			if (this.map_time != null) {
				this.map_time.clear();
			}
			if (this.map_value != null) {
				this.map_value.clear();
			}
		}

	}

}
