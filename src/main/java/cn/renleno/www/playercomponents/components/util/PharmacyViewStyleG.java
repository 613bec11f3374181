/*
 * A pharmacy queue display that reads its settings from an element's data, builds a request URL,
 * inflates a title-and-grid layout and leaves fetching, parsing and paging to a CustomGridView
 * through two callbacks. setElement must run first: it fills the fields that initView and both
 * callbacks read, and it is the only caller of initView. The refresh callback supplies the URL,
 * turns each JSON reply into one of five model classes chosen by the action string, and then
 * goToUpData toggles the progress and no-data views and passes the patient list to the grid. The
 * layout callback fits cells to the grid's measured size, while play, cancelPageTimer and
 * sendGetDataMsg forward timing control to the grid.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import cn.renleno.www.models.medical.pharmacy.PharmacyViewCallPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewOverTimePatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewPassPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewReadyPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewRegisterPatiModel;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

public class PharmacyViewStyleG extends PharmacyView {
	/**
	 * Delay in milliseconds returned by timeOfNextPage; the element's interval is read in seconds,
	 * so an interval of 8 gives 8000.
	 */
	private int timeout = 10000;
	private int dgvp_width = 0, dgvp_height = 0;
	private int item_height = 20, dgvp_col_count = 1, dgvp_row_count = 3, dgvp_grip_gap = 4, item_width = 20;
	/**
	 * Configured column and row counts, where 0 means derive them from the measured grid size;
	 * after the first layout pass with 0 they hold the computed counts, so later passes reuse
	 * those.
	 */
	private int mNumCol = 0, mNumRow = 0;
	private boolean isAll, isShowNumber;
	private int fontsize = 0;
	private int overTime = 0;
	private ProgressBar mProgressbar;
	private TextView mTvNoData, tv_title_waits;

	private CustomGridView<PatientModel, PharmacyViewPatiModel> mCustomGridView;
	private Context mContext;
	/**
	 * The action is overwritten in setElement with the element's value; it selects the JSON model
	 * class, is appended to the URL and decides isSpeaker.
	 */
	private String url, action = "ReadyPatients";
	/**
	 * The transparency flags default to true, so the colours below apply only when the element
	 * sets a flag to false.
	 */
	private boolean bodyTransparent;
	private boolean cellTransparent;
	private int cellColor;
	private int cellTextColor;
	private int bodyColor;

	public PharmacyViewStyleG(Context context, String style) {
		super(context, style);
		bodyTransparent = true;
		bodyColor = 0xff00ff00;
		cellTransparent = true;
		cellColor = 0xff00ff00;
		cellTextColor = 0xffffffff;
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		// Each setting is parsed in its own try block, so a bad value is logged and leaves that
		// field at its default while the remaining settings are still read.
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try {
				timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				mNumCol = Integer.parseInt(elementData.get("cols"));
				// Values below 1 are stored as 0, which initView's layout callback treats as
				// automatic sizing.
				if (mNumCol < 1)
					mNumCol = 0;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				mNumRow = Integer.parseInt(elementData.get("rows"));
				if (mNumRow < 1)
					mNumRow = 0;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isShowNumber = Boolean.parseBoolean(elementData.get("isShowNumber"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				fontsize = Integer.parseInt(elementData.get("fontsize"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				action = elementData.get("action");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isAll = Boolean.parseBoolean(elementData.get("isAll"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				overTime = Integer.parseInt(elementData.get("overTime"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// The value is parsed only when non-empty, so an absent key keeps the constructor
				// default; Boolean.parseBoolean yields false for anything other than "true" in any
				// case.
				if (!TextUtils.isEmpty(elementData.get("bodyTransparent")))
					bodyTransparent = Boolean.parseBoolean(elementData.get("bodyTransparent"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// Color.parseColor throws on an unrecognised colour string, and that exception is
				// logged here, keeping the default colour.
				if (!TextUtils.isEmpty(elementData.get("bodyColor")))
					bodyColor = Color.parseColor(elementData.get("bodyColor"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				if (!TextUtils.isEmpty(elementData.get("cellTransparent")))
					cellTransparent = Boolean.parseBoolean(elementData.get("cellTransparent"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				if (!TextUtils.isEmpty(elementData.get("cellColor")))
					cellColor = Color.parseColor(elementData.get("cellColor"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				if (!TextUtils.isEmpty(elementData.get("cellTextColor")))
					cellTextColor = Color.parseColor(elementData.get("cellTextColor"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			url = elementData.get("url");
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null"))
				url = null;
			else
				url = url.trim() + "&action=" + action + "&DeviceId=" + element.getDataProvider().getDeviceId()
						+ "&isAll=" + (isAll ? "1" : "0");

			if (url != null)
				url += "&overTime=" + overTime;
			// initView comes last because it reads fontsize, the colour flags and the other fields
			// set above; an exception inside it is logged by the outer catch.
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; layout params are attached at the end before addView.
		View mView = mInflater.inflate(R.layout.pharmacyview_style_b, null);
		tv_title_waits = (TextView) mView.findViewById(R.id.tv_title_waits);
		// isShowTitle and patisTitle are inherited from PharmacyView.
		if (!isShowTitle)
			mView.findViewById(R.id.ll_title).setVisibility(View.GONE);
		tv_title_waits.setText(patisTitle);
		// A fontsize of 0 keeps the title size defined in the layout.
		if (fontsize > 0)
			tv_title_waits.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		if (!bodyTransparent)
			mView.setBackgroundColor(bodyColor);
		mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_a_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.pharmacyview_style_a_tvNoData);
		mCustomGridView = (CustomGridView<PatientModel, PharmacyViewPatiModel>) mView
				.findViewById(R.id.cgv_patients);
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<PharmacyViewPatiModel>() {

			@Override
			public long timeOfNextPage() {
				return timeout;
			}

			@Override
			public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List mData) {
			}

			@Override
			public boolean isUpdateByOutside() {
				return false;
			}

			@Override
			public void noticeHeadquarterToUpdate() {
			}

			@Override
			public void notifyDataSetChanged() {
				CustomGridView.OnRefreshDataCallBack.super.notifyDataSetChanged();
			}

			@Override
			public String getUrl() {
				// Gives null when no action is configured, otherwise the URL built in setElement,
				// which may itself be null.
				return TextUtils.isEmpty(action) ? null : url;
			}

			@Override
			public PharmacyViewPatiModel fromJsonString(Gson gson, String json) {
				// The action string is matched exactly against the ACTION names; an unknown
				// action, or a Gson parse failure (swallowed below), returns null.
				PharmacyViewPatiModel sbaModel = null;
				try {
					if (ACTION.ReadyPatients.toString().equals(action))
						sbaModel = gson.fromJson(json, new TypeToken<PharmacyViewReadyPatiModel>() {
						}.getType());
					else if (ACTION.RegisterPatients.toString().equals(action))
						sbaModel = gson.fromJson(json, new TypeToken<PharmacyViewRegisterPatiModel>() {
						}.getType());
					else if (ACTION.OverTimePatients.toString().equals(action))
						sbaModel = gson.fromJson(json, new TypeToken<PharmacyViewOverTimePatiModel>() {
						}.getType());
					else if (ACTION.PassPatients.toString().equals(action))
						sbaModel = gson.fromJson(json, new TypeToken<PharmacyViewPassPatiModel>() {
						}.getType());
					else if (ACTION.CallPatients.toString().equals(action))
						sbaModel = gson.fromJson(json, new TypeToken<PharmacyViewCallPatiModel>() {
						}.getType());
				} catch (Exception e) {
				}
				return sbaModel;
			}

			@Override
			public void rowSpanCallback(int columnId) {
				CustomGridView.OnRefreshDataCallBack.super.rowSpanCallback(columnId);
			}

			@Override
			public boolean isCacheData() {
				return false;
			}

			@Override
			public long cacheDataExpiredTime(long localLastModify) {
				return 0;
			}

			@Override
			public boolean goToUpData(PharmacyViewPatiModel mData, boolean noUpdataUI) {
				// Returns true only when the grid received data. Observers are notified before the
				// UI check, so this happens even when noUpdataUI is set; a null mData throws, is
				// logged and yields false.
				boolean ret = false;
				try{
					if(iDataProvider!=null&&isSpeaker())
						iDataProvider.noticeOverNumObservers();
					// The UI is updated only when the reply's tag matches its check code, ignoring
					// case.
					if (!noUpdataUI && mData.getTag().equalsIgnoreCase(mData.getCheckCode())) {
						List<PatientModel> docts = mData.getPatis();
						if (mProgressbar != null)
							mProgressbar.setVisibility(View.GONE);
						// A null or empty list shows the no-data text, and the list is still
						// passed to the grid.
						if (docts == null || docts.size() <= 0) {
							if (mTvNoData != null)
								mTvNoData.setVisibility(View.VISIBLE);
						} else {
							if (mTvNoData != null)
								mTvNoData.setVisibility(View.GONE);
						}
						if (mCustomGridView != null) {
							mCustomGridView.setData(docts);
							ret = true;
						}
					}
				}catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
				return ret;
			}

			@Override
			public void showLastPageComplete() {
				CustomGridView.OnRefreshDataCallBack.super.showLastPageComplete();
			}

			@Override
			public boolean beforeNextPage() {
				return false;
			}
		});
		mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

			@Override
			public View onCreateBindViewHolder(CustomGridView mCustomGridView, int itemPosition, View convertView,
					ViewGroup parent, int id) {
				ViewHolder mHolder;
				// Shadow, background and text colour are applied only when a cell is first
				// inflated, because they stay the same for the whole view; recycled cells reuse
				// the holder stored in the tag.
				if (convertView == null) {
					mHolder = new ViewHolder();
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item,
							null);
					mHolder.tv_patient = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_patient);
					if (!cellTransparent)
						ShadowViewHelper
								.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2)
										.setShadowDx(2).setShadowRadius(1), mHolder.tv_patient, cellColor);
					mHolder.tv_patient.setTextColor(cellTextColor);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}

				// Slots with no item are made INVISIBLE rather than GONE so the grid keeps its
				// shape.
				Object item = mCustomGridView.getAdapter().getItem(itemPosition);
				if (item != null) {
					PatientModel docsItem = (PatientModel) item;
					// A null name becomes empty before trimming and partial hiding by
					// Utils.hidePartName, with isHideNameDesc passed through.
					String patientName = Utils.hidePartName(docsItem.getPatientName() == null ? "" : docsItem
							.getPatientName().trim(), 0, isHideNameDesc());
					mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
					String showNumber = "";
					// The number shown is 1-based (id 0 shows "1 "), and the text goes through
					// Html.fromHtml, so markup in a name is rendered.
					if (isShowNumber)
						showNumber = (id + 1) + " ";
					mHolder.tv_patient.setText(Html.fromHtml(showNumber + patientName));
					convertView.setVisibility(View.VISIBLE);
				} else {
					convertView.setVisibility(View.INVISIBLE);
				}

				return convertView;
			}

			@Override
			public void onInitCustomGridViewParmas(CustomGridView cgv) {
				dgvp_width = cgv.getWidth();
				dgvp_height = cgv.getHeight();
				// Returns before the grid has been measured, leaving the previous sizes in place.
				if (dgvp_height <= 0 || dgvp_width <= 0)
					return;
				item_width = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_widht);
				item_height = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_height);
				dgvp_grip_gap = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_gap);

				// Adding a third of a cell lets one more cell count when about two thirds of it
				// fits: width 1000, gap 4, item 200 gives (1000+4+66)/204 = 5, and item_width then
				// becomes 1004/5-4 = 196, so 5 cells and 4 gaps take 996.
				dgvp_col_count = (dgvp_width + dgvp_grip_gap + item_width / 3) / (item_width + dgvp_grip_gap);
				dgvp_row_count = (dgvp_height + dgvp_grip_gap + item_height / 3) / (item_height + dgvp_grip_gap);
				if (dgvp_col_count < 1)
					dgvp_col_count = 1;
				if (dgvp_row_count < 1)
					dgvp_row_count = 1;
				if (dgvp_grip_gap < 1)
					dgvp_grip_gap = 1;

				item_width = (dgvp_width + dgvp_grip_gap) / dgvp_col_count - dgvp_grip_gap;
				item_height = (dgvp_height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;
				cgv.setHorizontalSpacing(dgvp_grip_gap);
				cgv.setVerticalSpacing(dgvp_grip_gap);
				// Both configured counts must be positive for them to be used; otherwise the
				// computed counts are applied and stored.
				if (mNumCol > 0 && mNumRow > 0)
					cgv.setNumColRow(mNumCol, mNumRow);
				else {
					cgv.setNumColRow(dgvp_col_count, dgvp_row_count);
					mNumCol = dgvp_col_count;
					mNumRow = dgvp_row_count;
				}
				cgv.setOnePageTime(15);
				cgv.setMutilPageTime(10);
			}
		});
		// Full width, with height wrapping the content.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	/**
	 * Holds the single text view of a recycled grid cell.
	 */
	private class ViewHolder {
		AlwaysMarqueeTextView tv_patient;
	}

	/**
	 * Each toString returns the constant's own name, and these strings are compared with the
	 * configured action.
	 */
	private enum ACTION {
		PassPatients {
			@Override
			public String toString() {
				return "PassPatients";
			}
		},
		ReadyPatients {
			@Override
			public String toString() {
				return "ReadyPatients";
			}
		},
		RegisterPatients {
			@Override
			public String toString() {
				return "RegisterPatients";
			}
		},
		OverTimePatients {
			@Override
			public String toString() {
				return "OverTimePatients";
			}
		},
		CallPatients {
			@Override
			public String toString() {
				return "CallPatients";
			}
		}
	}

	@Override
	public void speakBefore(StyleAPharmacyViewModelB model) {

	}

	@Override
	public void speakDone() {
	}

	@Override
	public void play() {
		state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		// Asks for data after one second only while the progress bar is still showing, meaning
		// goToUpData has not yet applied a reply.
		if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE && mCustomGridView != null)
			mCustomGridView.sendGetDataMsg(1000);
	}

	@Override
	public void pause() {
		state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
	}

	/**
	 * Lifecycle state written by play, pause and stop; it starts as NONE.
	 */
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

	@Override
	public void stop() {
		state = cn.renleno.www.playercomponents.components.util.State.STOPED;
	}

	@Override
	public void doScreenPrt(Canvas tempC) {
		// Renders this whole view, grid included, into the given canvas.
		this.draw(tempC);
	}

	@Override
	public void release() {

	}

	@Override
	public void cancelPageTimer() {
		// Stops the grid's page switching.
		if (mCustomGridView != null)
			mCustomGridView.stopPaging();
	}

	@Override
	public void sendGetDataMsg(long delayMillis) {
		if (mCustomGridView != null)
			mCustomGridView.sendGetDataMsg(delayMillis);
	}

	@Override
	public boolean isSpeaker() {
		return ACTION.ReadyPatients.toString().equals(action);
	}
}
