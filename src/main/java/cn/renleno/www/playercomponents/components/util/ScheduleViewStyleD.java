/*
 * Shows a doctor schedule as a paged, single-column grid of doctor cards whose data is fetched
 * over HTTP, with optional page syncing across a group of devices. setElement reads the element's
 * settings and builds the base request URL, then initView inflates the layout and gives the
 * CustomGridView two callbacks: one advances the page, builds the URL, parses the JSON and fills
 * the grid, and the other sizes the grid and binds each row. play starts AsyncTaskSyncGroup, and
 * its completion decides whether this view only listens for UDP sync or schedules its own fetches.
 * The inherited curPage, totalPageSize, pageSize, numCol, numRow, mSyncGroup and isMaster are
 * shared between these callbacks.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.models.medical.schedule.styled.StyleDScheduleModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView.OnCustomGridViewCallBack;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView.OnRefreshDataCallBack;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

public class ScheduleViewStyleD extends ScheduleView {
	private Context mContext;
	private CustomGridView<Doctor, StyleDScheduleModel> mCustomGridView;
	private ProgressBar mProgressbar;
	private TextView mTvNoData;
	State state = State.NONE;
	private TextView scheduleTip;
	private String url;
	/**
	 * Milliseconds, set from the "interval" setting in seconds; used both as the grid's page time
	 * and as the delay before the next page.
	 */
	private int timeout = 10 * 1000;
	/**
	 * Sent in the URL as 1 for true and 2 for false, and also decides whether each row's schedule
	 * line is shown.
	 */
	private boolean isShowScheduleTime = true;
	private boolean isToday = false;
	private boolean isExpert = false;
	/**
	 * Item and image sizes are placeholders; onInitCustomGridViewParmas recomputes them from the
	 * element size before any row is bound.
	 */
	private int item_width = 20;
	private int item_height = 20;

	private int img_width = 10;
	private int img_height = 10;

	/**
	 * Grid defaults; onInitCustomGridViewParmas forces one column and computes rows and gap, so
	 * these starting values are replaced.
	 */
	private int dgvp_col_count = 2;
	private int dgvp_row_count = 3;
	private int dgvp_grip_gap = 12;// px

	/**
	 * Zero means no font size was configured; row text sizes are applied only at 10 or more, but
	 * the page tip always uses fontsize * 1.2 sp.
	 */
	private	int fontsize = 0;
	/**
	 * Configured columns and rows, kept at 0 when absent or below 1; a non-zero mNumRow replaces
	 * the computed row count.
	 */
	private int mNumCol = 0;
	private int mNumRow = 0;

	public ScheduleViewStyleD(Context context, String style) {
		super(context, style);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			ElementData data = element.getElementData();
			try {
				skinColor = data.get("skincolor");
				if (TextUtils.isEmpty(skinColor))
					skinColor = "default";
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isShowScheduleTime = Boolean.parseBoolean(data
						.get("isShowScheduleTime"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isToday = Boolean.parseBoolean(data.get("IsToday"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isExpert = Boolean.parseBoolean(data.get("Expert"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			// A docType naming ExpertDoctor but not All forces expert mode, whatever the Expert
			// setting said.
			if(docType!=null && docType.contains("ExpertDoctor") && !docType.contains("All"))
				isExpert = true;
			
			 // Integer.parseInt throws on a missing or non-numeric value, leaving fontsize at 0.
			 try{
				 fontsize=Integer.parseInt(data.get("fontsize"));
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}
			
			// The literal text "null" counts as no URL. The extra parameters are joined with "&",
			// so the configured URL must already carry a query string; a null docType is appended
			// as the text "null".
			url = data.get("url");
			if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null"))
				url = url.trim() + "&action=" + mStyle + "&DeviceId="
						+ element.getDataProvider().getDeviceId()
						+ "&isShowScheduleTime="
						+ (isShowScheduleTime ? 1 : 2) + "&IsToday="
						+ (isToday ? "true" : "false") + "&Expert="
						+ (isExpert ? "true" : "false") + "&docType="
						+ docType;
			else {
				url = null;
			}
			try {
				// For example, an interval of "15" gives 15000 ms.
				timeout = Integer.parseInt(data.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			try {
				mNumCol = Integer.parseInt(data.get("cols"));
				if (mNumCol < 1) {
					mNumCol = 0;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			try {
				mNumRow = Integer.parseInt(data.get("rows"));
				if (mNumRow < 1) {
					mNumRow = 0;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// Runs last because the view setup reads skinColor, fontsize, timeout and mNumRow set
			// above.
			initView(element);

		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

	private void initView(final Element element) {
		final LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.scheduleview_style_d, null);

		// Any skin other than "default" makes the layout background transparent.
		if (!"default".equalsIgnoreCase(skinColor)) {
			mView.findViewById(R.id.background).setBackgroundColor(
					Color.TRANSPARENT);
		}

		mProgressbar = (ProgressBar) mView
				.findViewById(R.id.schedule_style_d_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.schedule_style_d_tvNoData);
		scheduleTip = (TextView) mView.findViewById(R.id.schedule_style_tip);
		scheduleTip.setVisibility(View.VISIBLE);
		
		// hidePageNum comes from the parent class and hides the page indicator.
		if(hidePageNum)
			scheduleTip.setVisibility(View.GONE);
	
		scheduleTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize*1.2f);
		
		mCustomGridView = (CustomGridView<Doctor, StyleDScheduleModel>) mView
				.findViewById(R.id.cgv_docts);
		mCustomGridView
				.setOnRefreshDataCallBack(new OnRefreshDataCallBack<StyleDScheduleModel>() {

					@Override
					public boolean goToUpData(StyleDScheduleModel response,
							boolean isSameData) {
						boolean isSuccess = false;
						try {
							if(!StyleDScheduleModel.Tag.equalsIgnoreCase(response.getCheckCode())){
								return isSuccess;
							}
							curPage = response.getCurPage();
							int groupSize = 1;
							if (mSyncGroup != null) {
								groupSize = mSyncGroup.size();
							}
							// A total of 0 is stored as 1 so the page-number text is never "x/0"
							// and the modulo in getUrl never divides by zero.
							if (0 == response.getTotalSize()) {
								response.setTotalSize(1);
							}
							totalPageSize = response.getTotalSize();
							 List<Doctor> docts = response.getDoctors();
							String strTitle = "当前页:" + (curPage + 1) + "   每页大小:"
									+ pageSize + "   总页数:" + totalPageSize;
							// curPage is zero-based, so curPage 0 of 3 pages shows "1/3".
							scheduleTip.setText((curPage +1) + "/" + totalPageSize);
							if (docts != null) {
								// The UDP sync is sent before the same-data check, so followers
								// are notified even when this page did not change.
								sendUdpSync(false, null);
								if (isSameData)
									return isSuccess;
								isSuccess = true;
								if (mProgressbar != null) {
									mProgressbar.setVisibility(View.GONE);
								}
								// An empty doctor list shows the no-data text; the grid is still
								// given the empty list.
								if (docts.size() <= 0 && mTvNoData != null) {
									mTvNoData.setVisibility(View.VISIBLE);
								} else {
									mTvNoData.setVisibility(View.GONE);
								}
								if (mCustomGridView != null)
									mCustomGridView.setData(docts);
							}
						} catch (Exception e) {
							isSuccess = false;
							ComponentLogWriter.getLogWriter().log(e);
						}
						return isSuccess;
					}

					@Override
					public void noticeHeadquarterToUpdate() {
					}

					@Override
					public boolean beforeNextPage() {
						return false;
					}

					@Override
					public long timeOfNextPage() {
						// The grid waits this many milliseconds before requesting the next page.
						return timeout;
					}

					@Override
					public String getUrl() {
						if (mSyncGroup == null || mSyncGroup.size()==0) {
							curPage++;
							curPage %= totalPageSize;
						} else if (!isMaster && mSyncGroup.size()>1) {
							curPage += syncNO;
							curPage %= totalPageSize;
						} else {
							curPage += mSyncGroup.size();
							curPage %= totalPageSize;
						}
						return url + "&curPage=" + curPage + "&pageSize="
								+ pageSize + "&totalPageSize="
								+ totalPageSize + "&scheduleType="
								+ scheduleType;
					}

					@Override
					public StyleDScheduleModel fromJsonString(Gson gson,
							String s) {
						StyleDScheduleModel ScheduleModel = null;
						try {
							Type type = new TypeToken<StyleDScheduleModel>() {
							}.getType();
							ScheduleModel = gson.fromJson(s, type);
						} catch (Exception e) {

						}
						return ScheduleModel;
					}

					@Override
					public boolean isCacheData() {
						return false;
					}

					@Override
					public long cacheDataExpiredTime(long lastDataTime) {
						return Utils.getRandomMs(180, 50);
					}

					@Override
					public boolean isUpdateByOutside() {
						return false;
					}

					@Override
					public void showPager(int totalPage, int currentPage,
							int itemsPerPage, int totalCount,
							List pageItems) {

					}
				});
		mCustomGridView
				.setOnCustomGridViewCallBack(new OnCustomGridViewCallBack() {

					@Override
					public View onCreateBindViewHolder(
							CustomGridView mCustomGridView, final int position,
							View convertView, ViewGroup parent, int realPosition) {
						ViewHolder mHolder = null;
						if (convertView == null) {
							mHolder = new ViewHolder();
							if ("brown".equalsIgnoreCase(skinColor)) {
								convertView = LayoutInflater.from(
										parent.getContext()).inflate(
										R.layout.scheduleview_style_d_item_brown,
										null);
							} else {
								convertView = LayoutInflater.from(
										parent.getContext()).inflate(
										R.layout.scheduleview_style_d_item,
										null);
							}
							mHolder.tv_doctorname = (TextView) convertView
									.findViewById(R.id.tv_doctorname);
							mHolder.tv_doctortitle = (TextView) convertView
									.findViewById(R.id.tv_doctortitle);
							mHolder.tv_deptname = (TextView) convertView
									.findViewById(R.id.tv_dept);
							mHolder.tv_doctorinfo = (TextView) convertView
									.findViewById(R.id.tv_doctorinfo);
							mHolder.tv_schedule = (TextView) convertView
									.findViewById(R.id.tv_doctorschedule);
							mHolder.iv_doctorimg = (ImageView) convertView
									.findViewById(R.id.iv_doctorimage);
							mHolder.ll_doc = (LinearLayout) convertView
									.findViewById(R.id.ll_doc);
							if ("deepblue".equalsIgnoreCase(skinColor)) {
								mHolder.ll_doc
										.setBackground(getResources()
												.getDrawable(
														R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
								mHolder.tv_doctorname
										.setBackground(getResources()
												.getDrawable(
														R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
								mHolder.tv_doctortitle
										.setBackground(getResources()
												.getDrawable(
														R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
								mHolder.tv_deptname
										.setBackground(getResources()
												.getDrawable(
														R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
								mHolder.tv_doctorname.setTextColor(Color.WHITE);
								mHolder.tv_doctortitle
										.setTextColor(Color.WHITE);
								mHolder.tv_deptname.setTextColor(Color.WHITE);
							}
							
							if(fontsize>=10)
							  { 	mHolder.tv_doctorname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
								mHolder.tv_doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
								mHolder.tv_deptname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
								mHolder.tv_doctorinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
								mHolder.tv_schedule.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
							 }

							mHolder.auto_Scrollview = (AutoScrollView) convertView
									.findViewById(R.id.auto_scrollview);
							convertView.setTag(mHolder);
						} else {
							mHolder = (ViewHolder) convertView.getTag();
						}
						// A null item leaves the slot INVISIBLE rather than GONE, so it still
						// takes its place in the grid.
						final Doctor doct = (Doctor) mCustomGridView
								.getAdapter().getItem(position);
						if (doct != null) {
							mHolder.tv_doctorname.setText(doct.getDoctorName());
							mHolder.tv_doctortitle.setText(doct
									.getDoctorTitle());
							mHolder.tv_deptname.setText(doct
									.getDepartmentName());
							if (isShowScheduleTime) {
								mHolder.tv_schedule.setVisibility(View.VISIBLE);
								// A null schedule prints only the prefix.
								mHolder.tv_schedule
										.setText("出诊: "
												+ (doct.getSchedule() == null ? ""
														: doct.getSchedule()));
							} else {
								mHolder.tv_schedule.setVisibility(View.GONE);
							}
							String info_str = "简介: "
									+ ((doct.getDoctorInfo() == null ? ""
											: doct.getDoctorInfo())).trim();
							mHolder.tv_doctorinfo.setText(info_str);
							
							// Re-armed on every bind because a recycled row may still hold the
							// scroll position of the previous doctor.
							mHolder.auto_Scrollview.setScrolled(true);
							mHolder.auto_Scrollview.reset();

							String img_url = doct.getDoctorImage();
							// A missing image URL loads the placeholder drawable directly, and a
							// failed download also falls back to it; both are resized to the
							// computed image size.
							if (!TextUtils.isEmpty(img_url)) {
								Picasso.get()
										.load(img_url)
										.placeholder(R.drawable.headimage)
										.error(R.drawable.headimage)
										.resize(img_width, img_height)
										.into(mHolder.iv_doctorimg);
							} else {
								Picasso.get()
										.load(R.drawable.headimage)
										.resize(img_width, img_height)
										.into(mHolder.iv_doctorimg);
							}
							convertView.setVisibility(View.VISIBLE);
						} else {
							convertView.setVisibility(View.INVISIBLE);
						}
						return convertView;
					}


					@Override
					public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
						mCustomGridView.setOnePageTime(timeout / 1000);
						mCustomGridView.setMutilPageTime(timeout / 1000);

						item_width = element.width - dgvp_grip_gap;
						item_height = Math
								.min(element.width / 3,
										(int) getResources()
												.getDimension(
														R.dimen.scheduleview_styple_d_item_height));
						// The gap is read after the first item-height estimate, so that estimate
						// is made with the earlier gap value.
						dgvp_grip_gap = (int) getResources().getDimension(
								R.dimen.scheduleview_styple_d_item_gap);
						dgvp_col_count = 1;

						dgvp_row_count = (element.height + dgvp_grip_gap + item_height / 4)
								/ (item_height + dgvp_grip_gap);
						if (dgvp_col_count < 1)
							dgvp_col_count = 1;
						if (dgvp_row_count < 1)
							dgvp_row_count = 1;

						if (dgvp_grip_gap < 1)
							dgvp_grip_gap = 1;

						item_width = (element.width + dgvp_grip_gap)
								/ dgvp_col_count - dgvp_grip_gap;
						item_height = (element.height + dgvp_grip_gap)
								/ dgvp_row_count - dgvp_grip_gap;

						// The photo fills the row height at a 5:6 width-to-height ratio, so a 142
						// px row gives a 118 px wide image.
						img_height = item_height;
						img_width = (img_height * 5) / 6;

						mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
						mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
						// numCol, numRow and the master's pageSize change only when the new grid
						// holds at least as many cells as before, so a recalculation never shrinks
						// them.
						if (dgvp_col_count * dgvp_row_count >= numCol
								* numRow) {
							if (mNumRow == 0) {
								mCustomGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
							} else {
								mCustomGridView.setNumColRow(dgvp_col_count, mNumRow);
							}
							numCol = dgvp_col_count;
							numRow = dgvp_row_count;

							if (isMaster) {
								if (mNumRow == 0) {
									pageSize = dgvp_col_count * dgvp_row_count;
								} else {
									pageSize = dgvp_col_count * mNumRow;
								}
							}
						}
						// Applied again outside the check above, so the grid always gets the
						// current row count even when the stored counts were not updated.
						if (mNumRow == 0) {
							mCustomGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
						} else {
							mCustomGridView.setNumColRow(dgvp_col_count, mNumRow);
						}
					}

				});

		LayoutParams lparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	@Override
	public void play() {
		// The task's result arrives in AsyncTaskSyncGroupCompleted, which starts data fetching or
		// UDP listening.
		state = State.PLAYING;
		mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
		mAsyncTaskSyncGroup.execute();
	}

	@Override
	public void stop() {
		// Stop and pause only record the state; fetching and scrolling are not cancelled here.
		state = State.STOPED;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void release() {
		super.release();
	}
	
	@Override
	public void doScreenPrt(Canvas tempC) {
		// Draws the current view tree into the supplied canvas.
		this.draw(tempC);
	}

	@Override
	public void sendGetDataMsg(long delayTime, int heardBeatTime){
		// On a non-master, a grid page smaller than the stored cell count is reshaped into one
		// column of numCol * numRow rows, for example one column and four rows for 1 × 4.
		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(delayTime);
			if(!isMaster && mCustomGridView.getmPageSize() < numCol*numRow){
				mCustomGridView.setNumColRow(1, numCol*numRow);
			}
		}
	}

	private class ViewHolder{
		TextView tv_doctorname;
		TextView tv_doctortitle;
		TextView tv_deptname;
		TextView tv_doctorinfo;
		TextView tv_schedule;
		ImageView iv_doctorimg;
		LinearLayout ll_doc;
		AutoScrollView auto_Scrollview;
	}

	@Override
	public void AsyncTaskSyncGroupCompleted(boolean isSuccess) {
		if (!isSuccess)
			return;
		if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
			mCustomGridView.setIsTurnPage(false);//设置不使用CustomGridView的翻页功能
		    startUdpReceive();
		} else if (isMaster) {
			if (mSyncGroup != null && mSyncGroup.size() > 1) {
				sendUdpSync(true, "I'm testing!");
				sendGetDataMsg(20000, 1);
			} else {
				sendGetDataMsg(1000, 1);
			}
			
		}
	}
}
