/*
 * Shows waiting pharmacy patients in a paged grid, filling it with data fetched from a configured
 * URL. setElement reads the element's settings (skin colour, URL, refresh interval, fixed columns
 * and rows, numbering, font size) and then calls initView. initView inflates the layout and gives
 * CustomGridView two callbacks. One supplies the URL, parses the JSON with Gson and pushes the
 * patient list into the grid. The other builds each cell and sizes the grid once the view has
 * dimensions. play, stop and pause record a State value, and play also asks the grid for data
 * while nothing has loaded yet.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import cn.renleno.www.models.medical.pharmacy.StyleAPharmacyViewModelA;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PharmacyViewStyleB extends PharmacyView {

	private Context mContext;
	private String skinColor;
	/**
	 * Written by play, stop and pause; no method in this class reads it.
	 */
	State state = State.NONE;
	private boolean isShowNumber;
	private CustomGridView<PatientModel, StyleAPharmacyViewModelA> mCustomGridView;
	private ProgressBar mProgressbar;
	private TextView mTvNoData;
	private TextView tv_title_waits;
	private String url;
	
	/**
	 * Milliseconds. It starts at 10000 and is replaced by the "interval" setting times 1000, so
	 * "5" gives 5000. timeOfNextPage returns it.
	 */
	private int timeout = 10000;

	/**
	 * These sizing fields are computed in onInitCustomGridViewParmas. item_width is also used
	 * later to fit the text size in each cell.
	 */
	private int dgvp_width = 0;
	private int dgvp_height = 0;
	private int item_height = 20;
	private int dgvp_col_count = 1;
	private int dgvp_row_count = 3;
	private int dgvp_grip_gap = 4;
	private int item_width = 20;
	/**
	 * A value of 0 means the grid picks its own column and row counts. After the first sizing
	 * pass, both fields hold the computed counts.
	 */
	private int mNumCol = 0;
	private int mNumRow = 0;
	/**
	 * A value of 10 or less, including the default 0, means the text size is fitted automatically.
	 * Larger values are applied as sp.
	 */
	private int fontsize = 0;

	public PharmacyViewStyleB(Context context, String viewstyle) {
		super(context, viewstyle);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		// A failure anywhere in here is only logged. If it happens before initView, the component
		// is left with no child view.
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try {
				skinColor = elementData.get("skincolor");
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
			url = elementData.get("url");
			// An empty URL or the literal text "null" counts as no URL. Otherwise two query
			// parameters are appended with "&", so the configured URL must already contain a
			// query, e.g. "...?x=1" becomes "...?x=1&action=<style>&DeviceId=<id>".
			if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
				url = url.trim() + "&action=" + mStyle + "&DeviceId="
						+ element.getDataProvider().getDeviceId();
			} else
				url = null;
			try {
				// If the setting is missing or not numeric, parseInt throws, the error is logged
				// and the previous timeout stays.
				timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
			try {
				mNumCol = Integer.parseInt(elementData.get("cols"));
				// Zero or negative counts are stored as 0, which selects the automatic layout.
				if (mNumCol < 1) {
					mNumCol = 0;
				}
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
			try {
				mNumRow = Integer.parseInt(elementData.get("rows"));
				if (mNumRow < 1) {
					mNumRow = 0;
				}
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
			try {
				// parseBoolean returns false for null or anything other than "true" (ignoring
				// case), so a missing setting turns numbering off.
				isShowNumber = Boolean.parseBoolean(elementData.get("isShowNumber"));
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
			
			try {
				fontsize = Integer.parseInt(elementData.get("fontsize"));
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
	

			// Runs after every setting has been parsed, because the layout choice and the
			// callbacks read these fields.
			initView(element);
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = null;
		// Both branches inflate the same container; the skin colour only changes the item layouts
		// chosen in onCreateBindViewHolder.
		if ("pink".equalsIgnoreCase(skinColor)) {
			mView = mInflater.inflate(R.layout.pharmacyview_style_b, null);
		} else {
			mView = mInflater.inflate(R.layout.pharmacyview_style_b, null);
		}

		
		tv_title_waits = (TextView) mView.findViewById(R.id.tv_title_waits);
		
		// isShowTitle and patisTitle are inherited fields.
		if(!isShowTitle){
			mView.findViewById(R.id.ll_title).setVisibility(View.GONE);
		}
		
		tv_title_waits.setText(patisTitle);
		mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_a_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.pharmacyview_style_a_tvNoData);
		mCustomGridView = (CustomGridView<PatientModel, StyleAPharmacyViewModelA>) mView.findViewById(R.id.cgv_patients);

		mCustomGridView
				.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAPharmacyViewModelA>() {
					@Override
					public String getUrl() {
						return url;
					}

					@Override
					public StyleAPharmacyViewModelA fromJsonString(Gson mGson,
							String jsonResult) {
						StyleAPharmacyViewModelA result = null;
						try {
							java.lang.reflect.Type type = new TypeToken<StyleAPharmacyViewModelA>() {
							}.getType();
							result = mGson.fromJson(jsonResult, type);
						} catch (Exception ex) {
						}
						return result;
					}

					@Override
					public boolean goToUpData(StyleAPharmacyViewModelA result,
							boolean isSame) {
						boolean res = false;
						try {
							// Observers are notified on every refresh, even when the data has not
							// changed.
							if (iDataProvider != null) {
								iDataProvider.noticeOverNumObservers();
							}
							// When the data is the same as before, nothing in the view changes and
							// the method returns false.
							if (!isSame) {
								// The payload is applied only if its check code equals Tag,
								// ignoring case; any other payload leaves the view untouched.
								if (StyleAPharmacyViewModelA.Tag.equalsIgnoreCase(result.getCheckCode())) {
									List<PatientModel> docts = result.getWaitPatients();
									// Hiding the progress bar after the first accepted payload
									// also stops play() from requesting data again.
									if (mProgressbar != null)
										mProgressbar.setVisibility(View.GONE);
									if (docts != null && docts.size() > 0) {
										// 有数据
										if (mTvNoData != null) {
											mTvNoData.setVisibility(View.GONE);
										}
									} else {
										// show no data
										if (mTvNoData != null) {
											mTvNoData.setVisibility(View.VISIBLE);
										}
									}
									// res becomes true only when the list reaches the grid; an
									// empty or null list is passed on as well, so the grid is
									// cleared.
									if (mCustomGridView != null) {
										mCustomGridView.setData(docts);
										res = true;
									}
								}
							}
						} catch (Exception ex) {
							res = false;
							ComponentLogWriter.getLogWriter().log(ex);
						}
						return res;
					}

					@Override
					public void noticeHeadquarterToUpdate() {
					}

					@Override
					public void showPager(final int size, final int index,
							final int pagecount,
							final int currentpageitemscount,
							final List<View> v_pages) {
						
					}

					@Override
					public long timeOfNextPage() {
						return timeout;
					}

					@Override
					public boolean beforeNextPage() {
						return false;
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
					public long cacheDataExpiredTime(long lastAccessTime) {
						return 0;
					}
				});

		mCustomGridView
				.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

					@Override
					public View onCreateBindViewHolder(
							CustomGridView customGridView, int position,
							View convertView, ViewGroup parent, int fixedPosition) {
						ViewHolder mHolder = null;
						// Views are recycled through the tag holder. The skin is read only when a
						// view is created, so a recycled view keeps its first layout.
						if (convertView == null) {
							mHolder = new ViewHolder();

							// Pink and green have their own item layouts; any other value uses the
							// blue one.
							if ("pink".equalsIgnoreCase(skinColor)) {
								convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_pink, null);
								mHolder.tv_patient = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_patient);
							} else if ("green".equalsIgnoreCase(skinColor)) {
								convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_green, null);
								mHolder.tv_patient = (AlwaysMarqueeTextView) convertView
										.findViewById(R.id.tv_patient);
							} else {
								convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_blue, null);
								mHolder.tv_patient = (AlwaysMarqueeTextView) convertView
										.findViewById(R.id.tv_patient);
							}

							convertView.setTag(mHolder);
						} else {
							mHolder = (ViewHolder) convertView.getTag();
						}
						PatientModel pt = (PatientModel) customGridView
								.getAdapter().getItem(position);
						// A null item hides the cell with INVISIBLE rather than GONE, so it still
						// takes its grid slot.
						if (pt != null) {
							String finger = pt.getPatientName() == null ? ""
									: pt.getPatientName().trim();

							// The name is masked before the number prefix is added, so the number
							// is never hidden.
							finger = Utils.hidePartName(finger, 0, isHideNameDesc());

							String status = null;
							
							// A blank status becomes an empty string. Otherwise it is wrapped in
							// parentheses and a font tag whose colour depends on the skin.
							if ("pink".equalsIgnoreCase(skinColor)) {
								if (pt.getStatus() != null
										&& !pt.getStatus().trim()
												.equalsIgnoreCase("")) {
									status = "<font color='#ffff00'>("
											+ pt.getStatus().trim() + ")</font>";
								} else {
									status = "";
								}
							} else if ("green".equalsIgnoreCase(skinColor)) {
								if (pt.getStatus() != null
										&& !pt.getStatus().trim().equalsIgnoreCase("")) {
									status = "<font color='#F52A2F'>("
											+ pt.getStatus().trim() + ")</font>";
								} else {
									status = "";
								}
							} else {
								if (pt.getStatus() != null
										&& !pt.getStatus().trim()
												.equalsIgnoreCase("")) {
									status = "<font color='#00FF00'>("
											+ pt.getStatus().trim() + ")</font>";
								} else {
									status = "";
								}
							}
							// The text size is fitted to item_width using a four-character sample.
							// When a status follows, a six-character sample and a different factor
							// are used.
							if (fontsize <= 10) {
								if (TextUtils.isEmpty(status))
									Utils.autoSetTextSize(
											mHolder.tv_patient,
											"我我我我", (int) item_width,
											0.8f);
								else
									Utils.autoSetTextSize(
											mHolder.tv_patient,
											"我我我我我我", (int) item_width,
											0.9f);
							} else {
								mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
							}
							String numStr = "";
							// fixedPosition is zero-based, so the first cell is shown as "1 ".
							if(isShowNumber)
								numStr = (fixedPosition + 1) + " ";
							finger = numStr + finger ;
							
							// Html.fromHtml is needed to apply the status colour. The name and
							// number are parsed as HTML too.
							mHolder.tv_patient.setText(Html.fromHtml(finger+ status));
							convertView.setVisibility(View.VISIBLE);
						} else {
							convertView.setVisibility(View.INVISIBLE);
						}
						return convertView;
					}

					@Override
					public void onInitCustomGridViewParmas(
							CustomGridView customGridView) {
						dgvp_width = customGridView.getWidth();
						dgvp_height = customGridView.getHeight();
						// Sizing is skipped until the grid has been laid out with a positive width
						// and height.
						if (dgvp_height > 0 && dgvp_width > 0) {
							item_width = (int) getResources().getDimension(
									R.dimen.inpatientview_styple_a_item_widht);
							item_height = (int) getResources()
									.getDimension(
											R.dimen.inpatientview_styple_a_item_height);
							dgvp_grip_gap = (int) getResources()
									.getDimension(
											R.dimen.inpatientview_styple_a_item_gap);
							// fit as many default-sized items as the view allows
							dgvp_col_count = (dgvp_width + dgvp_grip_gap + item_width / 3)
									/ (item_width + dgvp_grip_gap);
							// The extra third of an item lets a last item count even if it is
							// short by up to a third. For example, width 1000, gap 4 and item 200
							// give (1000+4+66)/204 = 5 columns; height 300 and item 60 give
							// (300+4+20)/64 = 5 rows.
							dgvp_row_count = (dgvp_height + dgvp_grip_gap + item_height / 3)
									/ (item_height + dgvp_grip_gap);

							if (dgvp_col_count < 1) {
								dgvp_col_count = 1;
							}
							if (dgvp_row_count < 1) {
								dgvp_row_count = 1;
							}
							// The gap is clamped only after the counts are computed, so the counts
							// above use the raw dimension value.
							if (dgvp_grip_gap < 1) {
								dgvp_grip_gap = 1;
							}

							// stretch the items to fill the view
							item_width = (dgvp_width + dgvp_grip_gap)
									/ dgvp_col_count - dgvp_grip_gap;
							// Continuing the example, the item width becomes (1000+4)/5-4 = 196,
							// so 5 columns and 4 gaps fill exactly 1000.
							item_height = (dgvp_height + dgvp_grip_gap)
									/ dgvp_row_count - dgvp_grip_gap;

							customGridView.setHorizontalSpacing(dgvp_grip_gap);
							customGridView.setVerticalSpacing(dgvp_grip_gap);
								// Configured counts take priority. Otherwise the computed counts
								// are saved into mNumCol and mNumRow, so later sizing passes keep
								// this first layout even if the view's size changes.
								if (mNumCol > 0 && mNumRow > 0) {
									customGridView.setNumColRow(mNumCol, mNumRow);
								} else {
									customGridView.setNumColRow(dgvp_col_count,
											dgvp_row_count);
									mNumCol = dgvp_col_count;
									mNumRow = dgvp_row_count;
								}
							
							customGridView.setOnePageTime(15);
							customGridView.setMutilPageTime(10);
						}
					}
				});
		// The content spans the full width, and its height follows its content.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	private class ViewHolder {
		AlwaysMarqueeTextView tv_patient;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		// A fetch is requested after 1000 ms only while the progress bar is visible, that is,
		// before any payload has been accepted.
		if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE) {
			if (mCustomGridView != null) {
				mCustomGridView.sendGetDataMsg(1000);
			}
		}
	}

	@Override
	public void speakBefore(StyleAPharmacyViewModelB result) {
	}

	@Override
	public void speakDone() {
	}

	@Override
	public void stop() {
		// Only the state changes here; paging is halted only through cancelPageTimer.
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
	public void doScreenPrt(Canvas c_tem) {
		// Renders this view and its children onto the given canvas.
		draw(c_tem);
	}

	@Override
	public void cancelPageTimer() {
		if (mCustomGridView != null)
			mCustomGridView.stopPaging();
	}

	@Override
	public void sendGetDataMsg(long delay) {
		if (mCustomGridView != null)
			mCustomGridView.sendGetDataMsg(delay);
	}
}
