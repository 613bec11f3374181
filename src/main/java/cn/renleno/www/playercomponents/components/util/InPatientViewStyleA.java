/*
 * Shows a hospital inpatient panel: a paged grid of patient names with a header for the current
 * window and the patient now being called. setElement reads the skin colour, data URL and page
 * interval from the element data, then initView inflates the pink or green layout and wires two
 * callbacks into the CustomGridView. The refresh callback gives the grid the URL and paging
 * interval, parses each JSON reply with Gson and pushes the patient list back into the grid. The
 * layout callback works out how many cells fit. speakBefore and speakDone update the
 * called-patient header around each voice call, posting to the view's thread.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.inpatient.Patient;
import cn.renleno.www.models.medical.inpatient.StyleAInpatientModelA;
import cn.renleno.www.models.medical.inpatient.StyleAInpatientModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 
 * @Description：患者位置移动面板，这是1个混合面板，含有voice 和 text
 * @Package name:cn.renleno.www.playercomponents.components.util
 */

public class InPatientViewStyleA extends InPatientView {

	private String skinColor;
	private TextView tv_title_window, tv_title_waits, tv_windowname,
			tv_zhengzaibanli_label, tv_zhengzaibanli_name;
	/**
	 * Written by play, stop and pause.
	 */
	State state = State.NONE;
	private Context mContext;
	private String url;
	/**
	 * Page and refresh interval in milliseconds; it stays 10000 unless the element supplies a
	 * parseable "interval" in seconds.
	 */
	private int timeout = 10000;
	/**
	 * Defaults used until onInitCustomGridViewParmas runs with a measured, non-zero grid size.
	 */
	private int dgvp_width = 0, dgvp_height = 0, item_height = 20,
			dgvp_col_count = 1, dgvp_row_count = 3, dgvp_grip_gap = 4;
	public int no = 1;
	private int item_width = 20;
	private ProgressBar mProgressbar;
	private TextView mTvNoData;
	private CustomGridView<Patient, StyleAInpatientModelA> mCustomGridView;
	public InPatientViewStyleA(Context context, String style) {
		super(context, style);
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element e) {
		// The outer catch logs any failure, including one in initView, so a bad element leaves the
		// panel empty instead of throwing.
		try {
			super.setElement(e);
			ElementData elementData = e.getElementData();
			try {
				skinColor=elementData.get("skincolor");
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			url = elementData.get("url");
			// A missing, empty or literal "null" URL becomes null. Otherwise the style and device
			// id are appended as extra query parameters, so the configured URL is expected to
			// already contain a '?'.
			if (url == null || TextUtils.isEmpty(url)
					|| url.equalsIgnoreCase("null")) {
				url = null;
			} else {
				url = url.trim() + "&action=" + mStyle + "&DeviceId="
						+ e.getDataProvider().getDeviceId();
			}
			try {
				// A missing or non-numeric interval is only logged and keeps the previous timeout.
				timeout = Integer.parseInt((elementData.get("interval")))*1000;
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}

			initView(e);

		} catch (Exception e1) {
			ComponentLogWriter.getLogWriter().log(e1);
		}

	}

	private void initView(Element e) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView;
		if ("pink".equalsIgnoreCase(skinColor)) {
			mView = mInflater.inflate(R.layout.inpatientview_style_a_pink,
					null);
		} else {
			mView = mInflater.inflate(R.layout.inpatientview_style_a_green,
					null);
		}
		tv_title_window=(TextView) mView.findViewById(R.id.tv_title_window);
		tv_title_waits=(TextView) mView.findViewById(R.id.tv_title_waits);
		tv_windowname=(TextView) mView.findViewById(R.id.tv_windowname);
		tv_zhengzaibanli_label=(TextView) mView.findViewById(R.id.tv_zhengzaibanli_label);
		tv_zhengzaibanli_name=(TextView) mView.findViewById(R.id.tv_zhengzaibanli_name);
		int windowwidth=(int) getResources().getDimension(R.dimen.pharmacyview_style_a_left_width);
		
		// The title is fitted so three sample characters fill 40% of the left column width. The
		// resulting size is reused for the waits title and the status label so all three match.
		float tvzhengzaibnaliTs=Utils.autoSetTextSize(tv_title_window, "我我我", windowwidth, 0.4f);
		tv_title_waits.setTextSize(tvzhengzaibnaliTs);
		
		// The window name is fitted for a sample window-number text at 70% of the column width.
		Utils.autoSetTextSize(tv_windowname, "22号窗口", windowwidth, 0.7f);
		tv_zhengzaibanli_label.setTextSize(tvzhengzaibnaliTs);
		Utils.autoSetTextSize(tv_zhengzaibanli_name, "我我我我", windowwidth, 0.85f);
		mProgressbar = (ProgressBar) mView
				.findViewById(R.id.pharmacyview_style_a_progressbar);
		mTvNoData = (TextView) mView
				.findViewById(R.id.pharmacyview_style_a_tvNoData);
		mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_patients);
		mCustomGridView
				.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAInpatientModelA>() {

					@Override
					public String getUrl() {
						return url;
					}

					@Override
					public long timeOfNextPage() {
						return timeout;
					}

					@Override
					public long cacheDataExpiredTime(long lastDataTime) {
						// No caching: stored data is treated as expired at once, and isCacheData
						// below is false.
						return 0l;
					}

					@Override
					public boolean isUpdateByOutside() {
						return false;
					}

					@Override
					public boolean isCacheData() {
						return false;
					}



					@Override
					public void noticeHeadquarterToUpdate() {
					}

					@Override
					public boolean beforeNextPage() {
						return false;
					}

					@Override
					// 参数1，返回的对象；参数2，与上次数据相同时为true
					public boolean goToUpData(StyleAInpatientModelA styleAModel,boolean sameData2LastUpData) {
						boolean ret = false;
						try {
							if (iDataProvider != null) {
								iDataProvider.noticeOverNumObservers();
							}
							if (!sameData2LastUpData&&
									StyleAInpatientModelA.Tag.equalsIgnoreCase(styleAModel
											.getCheckCode())) {
								List<Patient> patients = styleAModel
										.getPatients();
								
								tv_windowname.setText(styleAModel.getWindowName());
								if (mProgressbar != null) {
									// Hiding the progress bar here marks that data has arrived;
									// play uses its visibility to decide whether to request data.
									mProgressbar.setVisibility(View.GONE);
								}
								if (patients!=null&&patients.size()>0) {
									if (mTvNoData != null) {
										mTvNoData.setVisibility(View.GONE);
									}
								}else {
									if (mTvNoData != null) {
										mTvNoData.setVisibility(View.VISIBLE);
									}
								}
								if (mCustomGridView != null) {
									mCustomGridView.setData(patients);
									ret =true;
								} 
							} 
						} catch (Exception e1) {
							ret = false;
							ComponentLogWriter.getLogWriter().log(e1);
						}
						return ret;
					}

					@Override
					public StyleAInpatientModelA fromJsonString(Gson json,
							String jsonstr) {
						StyleAInpatientModelA styleAModel = null;
						try {
							styleAModel = json.fromJson(jsonstr,
									new TypeToken<StyleAInpatientModelA>() {
									}.getType());
						} catch (Exception e) {
						}
						return styleAModel;
					}

					@Override
					public void showPager(int totalPage,
							int currentPage, int pageSize, int totalCount,
							List list) {
					}
				});

		mCustomGridView
				.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

					@Override
					public View onCreateBindViewHolder(
							CustomGridView mCUstomGridView, int position,
							View convertView, ViewGroup parent,
							int realPosition) {
						ViewHolder mHolder;
						// Views are recycled through the tag: a new cell inflates the item layout
						// for the current skin and stores its holder, and a reused cell takes the
						// stored holder back.
						if (convertView == null) {
							mHolder = new ViewHolder();
							if ("pink".equalsIgnoreCase(skinColor)) {
								convertView = LayoutInflater
										.from(parent.getContext())
										.inflate(
												R.layout.inpatientview_style_a_item_pink,
												null);
							} else {
								convertView = LayoutInflater
										.from(parent.getContext())
										.inflate(
												R.layout.inpatientview_style_a_item_green,
												null);
							}
							mHolder.tv_patient = (TextView) convertView
									.findViewById(R.id.tv_patient);  
							convertView.setTag(mHolder); 
						} else {
							mHolder = (ViewHolder) convertView.getTag();
						}
						Patient mModel = (Patient) mCUstomGridView.getAdapter().getItem(position);
						if (mModel != null) {
							String name=mModel.getPatientName()==null?"":mModel.getPatientName().trim();
							// A non-blank status is appended in red parentheses, and the text is
							// then fitted for six sample characters instead of four. This keeps
							// name plus status inside item_width.
							String status = mModel.getStatus() == null || mModel.getStatus().trim().equalsIgnoreCase("")  ? ""
									 
									: "<font color='red'>("+mModel.getStatus().trim()+")</font>" ;
							if (TextUtils.isEmpty(status)) {
								 
								Utils.autoSetTextSize(mHolder.tv_patient, "我我我我", item_width, 0.95f);
							}else {
								
								Utils.autoSetTextSize(mHolder.tv_patient, "我我我我我我", item_width, 0.95f);
							}  
							mHolder.tv_patient.setText(Html.fromHtml(name+status));
							convertView.setVisibility(View.VISIBLE);
						} else {
							// A cell with no patient stays INVISIBLE rather than GONE, so the grid
							// keeps its layout.
							convertView.setVisibility(View.INVISIBLE);
						}
				
						return convertView;
					}

					@Override
					public void onInitCustomGridViewParmas(
							CustomGridView mCustomGridView) {
						dgvp_width = mCustomGridView.getWidth();
						dgvp_height = mCustomGridView.getHeight();
						if (dgvp_height > 0 && dgvp_width > 0) {
							item_width = (int) getResources().getDimension(
									R.dimen.inpatientview_styple_a_item_widht);
							item_height = (int) getResources().getDimension(
									R.dimen.inpatientview_styple_a_item_height);
							dgvp_grip_gap = (int) getResources().getDimension(
									R.dimen.inpatientview_styple_a_item_gap);
							// Adding a third of an item width lets a cell count when almost a
							// whole one fits. Example: width 1000, gap 4, item 200 gives
							// (1000+4+66)/204 = 5 columns. Item width then becomes 1004/5-4 = 196,
							// so the five columns fill the width exactly.
							dgvp_col_count = (dgvp_width+dgvp_grip_gap+item_width/3)/(item_width+dgvp_grip_gap);
							// Same rule for rows. Example: height 300, item 60 gives 324/64 = 5
							// rows, and item height becomes 304/5-4 = 56.
							dgvp_row_count = (dgvp_height+dgvp_grip_gap+item_height/3)/(item_height+dgvp_grip_gap);
							if (dgvp_col_count < 1) {
								dgvp_col_count = 1;
							}
							if (dgvp_row_count < 1) {
								dgvp_row_count = 1;
							}
							if (dgvp_grip_gap < 1) {
								dgvp_grip_gap = 1;
							}

							// Item sizes are recomputed from the chosen counts so the cells
							// stretch or shrink to use the whole grid.
							item_width = (dgvp_width + dgvp_grip_gap)
									/ dgvp_col_count - dgvp_grip_gap;
							item_height = (dgvp_height + dgvp_grip_gap)
									/ dgvp_row_count - dgvp_grip_gap;

							mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
							mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
							mCustomGridView.setNumColRow(dgvp_col_count,
									dgvp_row_count);
						}
					}
				});

		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	@Override
	public void play() {
		state = State.PLAYING;
		// Only requests data, after one second, while the progress bar is still visible, meaning
		// no valid reply has been shown yet.
		if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE) {
			if (mCustomGridView != null) {
				mCustomGridView.sendGetDataMsg(1000);
			}
		}
	}

	@Override
	public void stop() {
		state = State.STOPED;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void release() {

	}

	@Override
	public void doScreenPrt(Canvas tempC) {
		// Renders the panel's current look into the given canvas.
		draw(tempC);
	}

	private class ViewHolder {
		TextView tv_patient;
	}
	
	@Override
	public void speakBefore(final StyleAInpatientModelB model) {
		try {
			tv_zhengzaibanli_name.post(new Runnable() {

				@Override
				public void run() {
					tv_zhengzaibanli_name.setText(model.getPatientName());
					if (!TextUtils.isEmpty(model.getPatientName())) {
						tv_zhengzaibanli_label.setText("正在呼叫");
						TranslateAnimation translate = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
						translate.setDuration(2000);
						tv_zhengzaibanli_name.startAnimation(translate);
					}
				}
			});
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void cancelPageTimer() {
		if (mCustomGridView!=null) {
			// Stops the grid's page timer; sendGetDataMsg below schedules the next fetch after the
			// given delay.
			mCustomGridView.stopPaging();
		}
	}

	@Override
	public void sendGetDataMsg(long time) {
		if (mCustomGridView!=null) {
			mCustomGridView.sendGetDataMsg(time);
		}
	}

	@Override
	public void speakDone() {
		if (tv_zhengzaibanli_label!=null) {
			tv_zhengzaibanli_label.post(new Runnable() {
				
				@Override
				public void run() {
					if (tv_zhengzaibanli_label!=null) {
						tv_zhengzaibanli_label.setText("正在办理");
					}
				}
			});
		}
	}
}
