/*
 * Shows a paged grid of outpatient department schedules, one department per row, with 14 cells
 * covering seven days split into morning and afternoon. setElement reads font size, data URL,
 * refresh interval, row count and page-label visibility from the element data, then initView
 * inflates the layout and hands two callbacks to the CustomGridView. The grid uses the data
 * callback to build each request URL, parse the JSON, and accept or reject the result, and it uses
 * the view callback to size itself and bind each row. The callbacks share the page, curDate,
 * pageSize and timeout fields, so setElement must run before play starts the first fetch.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.Page;
import cn.renleno.www.models.medical.schedule2.styleA.ScheduleDeptMerge;
import cn.renleno.www.models.medical.schedule2.styleA.StyleASchedule2Model;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.Schedule2TitleColsViewLayout;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 门诊大厅医生出诊信息-按科室
 */
public class Schedule2ViewStyleA extends Schedule2View
{

	/**
	 * Kept so initView can obtain the layout inflater service.
	 */
	private Context mContext;

	private ProgressBar mProgressbar;
	private TextView tv_pager;
	private CustomGridView<ScheduleDeptMerge, StyleASchedule2Model> mCustomGridView;
	private Schedule2TitleColsViewLayout mTitle;

	/**
	 * Lifecycle flag written by play, stop and pause.
	 */
	State state = State.NONE;

	private String url;
	/**
	 * Milliseconds, default 10 s; the grid setup divides it by 1000 to get its page times in
	 * seconds.
	 */
	private int timeout = 10 * 1000;
	private int fontsize = 30;
	private int mNumCol = 1;
	/**
	 * Rows shown per page; setElement also copies it into pageSize.
	 */
	private int mNumRow = 1;
	private boolean hidePageNum; // 隐藏页信息
	/**
	 * Overwritten with mNumRow in setElement, so each fetched page holds as many departments as
	 * the grid shows rows.
	 */
	private int pageSize = 5;
	private Page page;

	/**
	 * Time of the last accepted data; row binding uses it as day 0 for the cell dates, and timed
	 * refreshes compare it with today.
	 */
	private Date curDate;

	public Schedule2ViewStyleA(Context context, String style)
	{
		super(context, style);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element)
	{
		try
		{
			super.setElement(element);
			
			ElementData elementData = element.getElementData();
			try
			{
				// A missing or non-numeric value makes parseInt throw; the error is logged and the
				// default of 30 stays.
				this.fontsize = Integer.parseInt(elementData.get("fontsize"));
			}
			catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			url = elementData.get("url");
			// Both an empty value and the literal text "null" mean no data source.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null"))
			{
				url = null;
			}
			else
			{
				// Parameters are appended with '&', so base?x=1 becomes
				// base?x=1&action=StyleASchedule2&DeviceId=<device id>.
				url = url.trim() + "&action=StyleASchedule2" + "&DeviceId=" + element.getDataProvider().getDeviceId();
			}
			try
			{
				// The interval is configured in seconds, so "15" gives 15000 ms; on a parse
				// failure 10000 stays.
				this.timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			}
			catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}

			try
			{
				// parseBoolean does not throw: null or any text other than a case-insensitive
				// "true" gives false.
				hidePageNum = Boolean.parseBoolean(elementData.get("hidePageNum"));
			}
			catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}

			// rows
			try
			{
				this.mNumRow = Integer.parseInt(elementData.get("rows"));
				// A row count below 1, such as -3, is stored as 0, and that 0 also becomes the
				// page size.
				if (mNumRow < 1)
				{
					mNumRow = 0;
				}
			}
			catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}

			// page
			try
			{
				pageSize = mNumRow;
			}
			catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}

			// The first request starts from this page; goToUpData replaces it with the server's
			// own start, limit and total.
			page = new Page(0, pageSize);

			// Runs last because the callbacks and text sizes read the fields set above.
			initView(element);
		}
		catch (Exception e)
		{
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private void initView(Element element)
	{

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; layout params are set at the end, just before addView.
		View mView = mInflater.inflate(R.layout.schedule2view_style_a, null);
		
		mTitle = (Schedule2TitleColsViewLayout) mView.findViewById(R.id.ll_title);
		mProgressbar = (ProgressBar) mView.findViewById(R.id.schedule2_style_a_progressbar);
		tv_pager = (TextView) mView.findViewById(R.id.tv_pager);
		
		if (hidePageNum)
		{
			tv_pager.setVisibility(View.GONE);
		}
		else
		{
			tv_pager.setVisibility(View.VISIBLE);
		}
		tv_pager.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		
		mCustomGridView = (CustomGridView<ScheduleDeptMerge, StyleASchedule2Model>) mView.findViewById(R.id.cgv_docts);
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleASchedule2Model>()
		{

			@Override
			public String getUrl()
			{
				// With pageSize 5 this appends "&start=<page.nextStart()>&limit=5", and start is 0
				// while page is null.
				return url + "&start=" + (page != null ? page.nextStart() : 0) + "&limit=" + pageSize;
			}

			@Override
			public StyleASchedule2Model fromJsonString(Gson gson, String jsonString)
			{

				StyleASchedule2Model model = null;
				try
				{

					// Any parse error is caught and yields null instead of an exception.
					model = gson.fromJson(jsonString, new TypeToken<StyleASchedule2Model>()
					{
					}.getType());
				}
				catch (Exception e)
				{
					model = null;
				}

				return model;
			}

			@Override
			public long timeOfNextPage()
			{
				return timeout;
			}

			@Override
			public boolean beforeNextPage()
			{
				return false;
			}

			@Override
			public boolean isCacheData()
			{
				return false;
			}

			@Override
			public long cacheDataExpiredTime(long lastLoadExpiredTimeMs)
			{
				return Utils.getRandomMs(180, 50);
			}

			@Override
			public void noticeHeadquarterToUpdate()
			{

			}

			@Override
			public boolean goToUpData(StyleASchedule2Model model, boolean morethanTimeToUpdate)
			{
				boolean bolflag = false;
				try
				{
					// Rejects a response whose checkCode does not match Tag (case ignored) or
					// whose scheduleDoctors is null; a null model throws, and the catch turns that
					// into false.
					if (!StyleASchedule2Model.Tag.equalsIgnoreCase(model.checkCode)
							|| model.scheduleDoctors == null)
					{
						return false;
					}

					// The paging state and the page label update before the date check below, so
					// they change even when the rows are kept.
					page = new Page(model.start, model.limit, model.total);
					model.prepare();
					// scheduleDeptMerges is read only after prepare() has run on the model.
					List<ScheduleDeptMerge> tmpDatas = model.scheduleDeptMerges;
					tv_pager.setText(page.getCurrentPage() + "/" + page.getTotalPage());
					if (tmpDatas != null)
					{
						// On a time-driven update, data already accepted today is kept, so timed
						// refreshes replace the rows at most once per calendar day; other updates
						// always replace them.
						if (morethanTimeToUpdate)
						{
							if (curDate != null && DateUtil.isToday(curDate))
							{
								// 不过期,不更新
								return false;
							}
						}

						bolflag = true;
						// Resetting curDate moves day 0 of every cell date and of the title to
						// now.
						curDate = new Date();

						if (mProgressbar != null)
						{
							mProgressbar.setVisibility(View.GONE);
						}
						if (mCustomGridView != null)
						{
							mTitle.setTextValue(curDate, fontsize);
							mCustomGridView.setData(tmpDatas);
						}
					}
				}
				catch (Exception e)
				{
					bolflag = false;
					ComponentLogWriter.getLogWriter().log(e);
				}

				return bolflag;
			}

			@Override
			public boolean isUpdateByOutside()
			{
				return false;
			}

			@Override
			public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List data)
			{

			}
		});
		mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack()
		{

			@Override
			public void onInitCustomGridViewParmas(CustomGridView mCustomGridView)
			{
				// Fixed at one column and mNumRow rows; a timeout of 15000 gives page times of 15.
				mCustomGridView.setHorizontalSpacing(0);
				mCustomGridView.setVerticalSpacing(0);
				mCustomGridView.setOnePageTime(timeout / 1000);
				mCustomGridView.setMutilPageTime(timeout / 1000);
				mCustomGridView.setNumColRow(1, mNumRow);
			}

			@Override
			public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View contentView,
					ViewGroup parent, int realPosition)
			{
				// The usual holder pattern: a new view is inflated only when none is passed in,
				// and a recycled view carries its holder as its tag.
				ViewHolder mHolder = null;

				if (contentView == null)
				{
					mHolder = new ViewHolder();
					mHolder.mTvList.clear();
					contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule2view_style_a_item,
							null);
					mHolder.tv_dept = (TextView) contentView.findViewById(R.id.tv_dept);
					mHolder.tv_01 = (TextView) contentView.findViewById(R.id.tv_01);
					mHolder.tv_02 = (TextView) contentView.findViewById(R.id.tv_02);
					mHolder.tv_03 = (TextView) contentView.findViewById(R.id.tv_03);
					mHolder.tv_04 = (TextView) contentView.findViewById(R.id.tv_04);
					mHolder.tv_05 = (TextView) contentView.findViewById(R.id.tv_05);
					mHolder.tv_06 = (TextView) contentView.findViewById(R.id.tv_06);
					mHolder.tv_07 = (TextView) contentView.findViewById(R.id.tv_07);
					mHolder.tv_08 = (TextView) contentView.findViewById(R.id.tv_08);
					mHolder.tv_09 = (TextView) contentView.findViewById(R.id.tv_09);
					mHolder.tv_10 = (TextView) contentView.findViewById(R.id.tv_10);
					mHolder.tv_11 = (TextView) contentView.findViewById(R.id.tv_11);
					mHolder.tv_12 = (TextView) contentView.findViewById(R.id.tv_12);
					mHolder.tv_13 = (TextView) contentView.findViewById(R.id.tv_13);
					mHolder.tv_14 = (TextView) contentView.findViewById(R.id.tv_14);
					mHolder.mTvList.add(mHolder.tv_01);
					mHolder.mTvList.add(mHolder.tv_02);
					mHolder.mTvList.add(mHolder.tv_03);
					mHolder.mTvList.add(mHolder.tv_04);
					mHolder.mTvList.add(mHolder.tv_05);
					mHolder.mTvList.add(mHolder.tv_06);
					mHolder.mTvList.add(mHolder.tv_07);
					mHolder.mTvList.add(mHolder.tv_08);
					mHolder.mTvList.add(mHolder.tv_09);
					mHolder.mTvList.add(mHolder.tv_10);
					mHolder.mTvList.add(mHolder.tv_11);
					mHolder.mTvList.add(mHolder.tv_12);
					mHolder.mTvList.add(mHolder.tv_13);
					mHolder.mTvList.add(mHolder.tv_14);

					// set txt size
					mHolder.tv_dept.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
					TextView mTvTmp = null;
					TvTag tag = null;
					Date tagDate = null;
					for (int i = 0; i < mHolder.mTvList.size(); i++)
					{
						mTvTmp = mHolder.mTvList.get(i);
						mTvTmp.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
						// Cell i shows day offset i/2 and session i%2: cells 0 and 1 are day 0
						// morning and afternoon, cell 5 is day 2 afternoon, cell 13 is day 6
						// afternoon.
						tagDate = DateUtil.getTheDate(curDate, i / 2);
						mTvTmp.setText(DateUtil.formatMd.format(tagDate));
						if (i % 2 == 0)
						{
							tag = new TvTag(DateUtil.formatMd.format(tagDate), "上午");

						}
						else
						{
							tag = new TvTag(DateUtil.formatMd.format(tagDate), "下午");
						}
						mTvTmp.setTag(tag);
					}

					contentView.setTag(mHolder);
				}
				else
				{
					// Dates and tags are recomputed for recycled views as well, because curDate
					// may have changed since the view was created.
					mHolder = (ViewHolder) contentView.getTag();
					TextView mTvTmp = null;
					TvTag tag = null;
					Date tagDate = null;
					for (int i = 0; i < mHolder.mTvList.size(); i++)
					{
						mTvTmp = mHolder.mTvList.get(i);
						mTvTmp.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
						tagDate = DateUtil.getTheDate(curDate, i / 2);
						mTvTmp.setText(DateUtil.formatMd.format(tagDate));
						if (i % 2 == 0)
						{
							tag = new TvTag(DateUtil.formatMd.format(tagDate), "上午");

						}
						else
						{
							tag = new TvTag(DateUtil.formatMd.format(tagDate), "下午");
						}
						mTvTmp.setTag(tag);
					}
				}

				@SuppressWarnings("unchecked")
				ScheduleDeptMerge data = (ScheduleDeptMerge) mCustomGridView.getAdapter().getItem(position);

				if (data != null)
				{

					mHolder.tv_dept.setText(data.getDeptInfoFormat());

					TextView mTv = null;
					TvTag tag = null;
					for (int i = 0; i < mHolder.mTvList.size(); i++)
					{
						mTv = mHolder.mTvList.get(i);
						tag = (TvTag) mTv.getTag();
						if (tag != null)
						{
							// When an item exists, the cell's date label is replaced by the
							// doctors for that cell's date and session.
							mTv.setText(data.getDoctorInfosFormat(tag.date, tag.workSessionTime));
						}
						else
						{
							mTv.setText(null);
						}
					}

					contentView.setVisibility(View.VISIBLE);

				}
				else
				{
					contentView.setVisibility(View.INVISIBLE);
				}
				return contentView;
			}

		});

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	@Override
	public void play()
	{
		this.state = State.PLAYING;
		if (mCustomGridView != null)
		{
			// Asks the grid to start fetching, passing 1000 to sendGetDataMsg.
			mCustomGridView.sendGetDataMsg(1000);
		}
	}

	@Override
	public void stop()
	{
		// Only records the state flag.
		this.state = State.STOPED;
	
	}

	@Override
	public void pause()
	{
		// Only records the state flag.
		this.state = State.PAUSED;
	
	}

	@Override
	public void release()
	{
		super.release();
	
	}

	@Override
	public void doScreenPrt(Canvas tempC)
	{

		// Renders the current view tree into the supplied canvas.
		this.draw(tempC);
	}

	/**
	 * Holds the department label and the 14 session cells; mTvList keeps them in tv_01 to tv_14
	 * order, so a cell's index maps to its day and session.
	 */
	private class ViewHolder
	{
		TextView tv_dept;

		TextView tv_01;
		TextView tv_02;
		TextView tv_03;
		TextView tv_04;
		TextView tv_05;
		TextView tv_06;
		TextView tv_07;
		TextView tv_08;
		TextView tv_09;
		TextView tv_10;
		TextView tv_11;
		TextView tv_12;
		TextView tv_13;
		TextView tv_14;

		List<TextView> mTvList = new ArrayList<TextView>();
	}

	/**
	 * Attached to each cell as its view tag; binding reads it back to choose that cell's doctors
	 * by formatted date and session label.
	 */
	private class TvTag
	{
		private String date;
		private String workSessionTime;

		public TvTag(String date, String workSessionTime)
		{
			super();
			this.date = date;
			this.workSessionTime = workSessionTime;
		}

	}

}
