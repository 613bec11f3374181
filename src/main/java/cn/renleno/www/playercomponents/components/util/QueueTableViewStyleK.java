/*
 * Shows a "style K" queue table: it reads rows, columns, font size, URL, refresh interval, skin
 * and colors from the element's data, then inflates a layout that holds a CustomGridView. The
 * grid's refresh callback supplies the URL, parses the JSON reply into StyleKQueueTableModelA and
 * hands the model's ItemQueue list back to the grid. When skincolor is "custom", each grid cell
 * shows one queue's name above a nested GridViewEx of its patients in one column of pati_row rows;
 * otherwise a plain no_style layout is added instead. setElement must run first, because play,
 * sendGetDataMsg and cancelPageTimer act only once the grid has been created.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styleh.Patient;
import cn.renleno.www.models.medical.queuetable.stylek.ItemQueue;
import cn.renleno.www.models.medical.queuetable.stylek.StyleKQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

public class QueueTableViewStyleK extends QueueTableView {
	private Context mContext;
	State state = State.NONE;

	private CustomGridView<ItemQueue, StyleKQueueTableModelA> mCustomGridView;
	private ProgressBar mProgressbar;
	private TextView mTvNoData;

	private String skinColor;
	private String url;
	/**
	 * Milliseconds between refreshes; the default is 10 s, and it is replaced by "interval" (given
	 * in seconds) times 1000.
	 */
	private int timeout = 10000;

	private int row_height = 20;
	/**
	 * Number of patient rows in each department cell; setElement keeps it at 1 or more.
	 */
	private int pati_row = 8;
	/**
	 * Number of department columns on one page of the outer grid.
	 */
	private int room_col = 3;
	private float textSize = 40F;
	private float textSizeQueueNo = 40F;
	private float textSizePId = 40F;

	/**
	 * A value of 0 means "not configured"; the two colors alternate across department columns.
	 */
	private int cellBgColor = 0;
	private int cellBgColor1 = 0;

	private int fontColor = 0xFFFFFFFF;

	public QueueTableViewStyleK(Context context, String style) {
		super(context, style);

		mContext = context;
		setOrientation(LinearLayout.VERTICAL);

	}

	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			// 单元格的行
			try {
				pati_row = Integer.parseInt(elementData.get("rows"));
				// Zero or negative values become 1, so the division that computes row_height never
				// has a zero divisor (a value of -1 would give pati_row + 1 == 0).
				pati_row = pati_row <= 0 ? 1 : pati_row;
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 单元格独立科室的列
			try {
				room_col = Integer.parseInt(elementData.get("cols"));
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 单元格字体大小
			try {
				textSize = Float.parseFloat(elementData.get("fontsize"));
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 网络请求URL
			url = elementData.get("url");
			// A configured URL gets the style and device id appended with '&', so the result only
			// forms a valid query when the configured URL already has a query part; an empty value
			// or the literal "null" leaves url null.
			if ((!TextUtils.isEmpty(url)) && (!url.equalsIgnoreCase("null"))) {
				url = url.trim() + "&action=" + mStyle + "&DeviceId="
						+ element.getDataProvider().getDeviceId();
			} else {
				url = null;
			}

			// 时间间隔
			try {
				// For example, "15" gives 15000 ms; a missing or non-numeric value keeps 10000.
				timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 皮肤颜色
			try {
				skinColor = elementData.get("skincolor");
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 字体颜色
			try {
				fontColor = Color.parseColor(elementData.get("fontColor"));
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 第一个单元格背景色
			try {
				// "cellBgColor" holds two colors separated by ';'; a single color makes index 1
				// throw in the next block, which is logged, and cellBgColor1 stays 0.
				cellBgColor = Color.parseColor(elementData.get("cellBgColor")
						.split(";")[0]);
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 第二个单元格背景色
			try {
				cellBgColor1 = Color.parseColor(elementData.get("cellBgColor")
						.split(";")[1]);
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

			// 如果第一个单元格设置了背景色，第二个单元格没有设置背景色
			if (cellBgColor != 0 && cellBgColor1 == 0) {
				cellBgColor1 = cellBgColor;
			}
			// Splits the element height into pati_row + 1 equal bands, for example 900 / (8 + 1) =
			// 100.
			row_height = element.height / (pati_row + 1);

			// Runs last because initView reads skinColor immediately, and its cell callbacks later
			// read textSize, pati_row and both cell colors.
			initView(element);
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}

	}

	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.queuetable_style_g_green, null);
		mView.findViewById(R.id.ll_title).setVisibility(View.GONE);

		mProgressbar = (ProgressBar) mView
				.findViewById(R.id.surgery_style_b_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);

		mCustomGridView = (CustomGridView<ItemQueue, StyleKQueueTableModelA>) mView
				.findViewById(R.id.cgv_docts);

		mCustomGridView
				.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleKQueueTableModelA>() {

					// Notifies the over-number observers on every call, then ignores repeated data
					// or a model whose check code differs from Tag and returns false. Otherwise it
					// hides the spinner and gives the rows to the grid. An empty or null row list
					// shows the no-data text and clears the grid. The method returns true only
					// when the grid received data.
					@Override
					public boolean goToUpData(StyleKQueueTableModelA model,
							boolean isSameData) {
						boolean isSuccess = false;
						try {
							if (iDataProvider != null) {
								iDataProvider.noticeOverNumObservers();
							}
							if (isSameData
									|| !StyleKQueueTableModelA.Tag
											.equalsIgnoreCase(model
													.getCheckCode())) {
								return isSuccess;
							}
							List<ItemQueue> rows = model.getItemQueues();
							if (mProgressbar != null) {
								mProgressbar.setVisibility(View.GONE);
							}
							if (rows != null && rows.size() > 0) {
								if (mTvNoData != null) {
									mTvNoData.setVisibility(View.GONE);
								}
								if (mCustomGridView != null) {
									mCustomGridView.setData(rows);
									isSuccess = true;
								}
							} else {
								if (mTvNoData != null) {
									mTvNoData.setVisibility(View.VISIBLE);
								}
								if (mCustomGridView != null) {
									mCustomGridView
											.setData(new ArrayList<ItemQueue>());
									isSuccess = true;
								}
							}
						} catch (Exception ex) {
							isSuccess = false;
							ComponentLogWriter.getLogWriter().log(ex);
						}

						return isSuccess;
					}

					@Override
					public String getUrl() {
						return url;
					}

					// Parse errors are swallowed, and the method then returns null.
					@Override
					public StyleKQueueTableModelA fromJsonString(Gson gson,
							String json) {
						StyleKQueueTableModelA model = null;
						try {
							model = gson
									.fromJson(
											json,
											new TypeToken<StyleKQueueTableModelA>() {
											}.getType());
						} catch (Exception ex) {

						}
						return model;
					}

					// The grid waits this long before its next page or refresh, taken from the
					// configured interval.
					@Override
					public long timeOfNextPage() {
						return timeout;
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
					public long cacheDataExpiredTime(long lastDataTime) {
						return 0;
					}

					@Override
					public void noticeHeadquarterToUpdate() {

					}

					@Override
					public boolean isUpdateByOutside() {
						return false;
					}

					@Override
					public void showPager(int totalPage, int currentPage,
							int pageSize, int totalCount, List list) {

					}
				});

		// Only the "custom" skin installs per-cell rendering; any other value, including null,
		// replaces the inflated view with the no_style layout.
		if ("custom".equalsIgnoreCase(skinColor)) {
			mCustomGridView
					.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

						@Override
						public void onInitCustomGridViewParmas(
								CustomGridView view) {
							view.setHorizontalSpacing(0);
							view.setVerticalSpacing(0);
							// room_col columns and a single row, so each page shows room_col
							// departments side by side.
							view.setNumColRow(room_col, 1);
						}

						// Builds one department column for the ItemQueue at subCol and reuses
						// convertView when the grid passes one in.
						@Override
						public View onCreateBindViewHolder(
								CustomGridView mCustomGridView,
								final int subCol, View convertView,
								ViewGroup parent, int realPosition) {
							if (convertView == null) {
								convertView = LayoutInflater.from(getContext())
										.inflate(
												R.layout.queuetable_style_k_cell,
												null);

							}
							final TextView tv_title = (TextView) convertView
									.findViewById(R.id.tv_title);
							tv_title.setTextSize(textSize);
							// The title is always white, while patient text uses fontColor.
							tv_title.setTextColor(Color.WHITE);
							tv_title.setPadding(1, 2, 1, 10);

							GridViewEx mGridViewEx = (GridViewEx) convertView
									.findViewById(R.id.gvex_patients);
							// Paging is turned off, so a department shows at most pati_row
							// patients.
							mGridViewEx.setIsTurnPage(false);
							mGridViewEx
									.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {

										@Override
										public View onCreateBindViewHolder(
												GridViewEx mGridViewEx,
												int position,
												View convertView,
												ViewGroup parent,
												int realPosition) {
											if (convertView == null) {
												convertView = getItemLayout();
											}

											Patient row = (Patient) mGridViewEx
													.getAdapter().getItem(
															position);
											TextView tv = (TextView) convertView;

											// 相邻科室列交替使用两种背景色
											ShadowProperty sp = new ShadowProperty()
													.setShadowColor(0x87000000)
													.setShadowDy(1)
													.setShadowDx(1)
													.setShadowRadius(1);
											// Even subCol gets cellBgColor and odd gets
											// cellBgColor1, so columns 0, 1, 2 get A, B, A.
											ShadowViewHelper.bindShadowHelper(
													sp,
													tv,
													(subCol % 2 == 0) ? cellBgColor
															: cellBgColor1);

											if (row != null) {
												tv.setTextSize(textSize);
												String name = row
														.getPatiName() == null ? ""
														: (row.getPatiName()
																.trim());
												name = Utils.hidePartName(name,
														1, isHideNameDesc());

												// Builds queue number + masked name, followed by the
												// status in red parentheses when it is non-empty;
												// for example, queue number 12 with status "A" gives
												// "12" + name + "<font color='red'>(A)</font>".
												Utils.setText(
														tv,
														(row.getPatiQueueNo() != null ? ""
																+ (row
																		.getPatiQueueNo())
																: "")
																+ name
																+ (!TextUtils
																		.isEmpty(row
																				.getStatus()) ? "<font color='red'>("
																		+ row.getStatus()
																		+ ")</font>"
																		: ""));
											} else {
												// Clears the text so a reused view does not keep
												// showing a previous patient.
												tv.setText(null);
											}

											convertView
													.setVisibility(View.VISIBLE);
											return convertView;
										}

										@Override
										public void onInitGridViewExParmas(
												GridViewEx view) {
											int itemGap = (int) getResources()
													.getDimension(
															R.dimen.queuetableviewnew_style_b_item_gap);
											view.setVerticalSpacing(0);
											view.setHorizontalSpacing(0);
											// One column of pati_row rows.
											view.setNumColRow(1, pati_row);
										}
									});
							ItemQueue itemQueue = (ItemQueue) mCustomGridView
									.getAdapter().getItem(subCol);
							// An empty slot turns INVISIBLE rather than GONE, so it still takes up
							// space.
							if (itemQueue != null) {
								tv_title.setText(itemQueue.getName());
								List<Patient> patients = itemQueue
										.getPatients();
								mGridViewEx.setData(patients, true);
								convertView.setVisibility(View.VISIBLE);
							} else {
								convertView.setVisibility(View.INVISIBLE);
							}
							return convertView;
						}
					});
		} else {
			mView = mInflater.inflate(R.layout.no_style, null);
		}

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	/**
	 * Creates a centered marquee text cell in fontColor; it is called only when no recycled view
	 * is available.
	 */
	private View getItemLayout() {
		TextView mView = new AlwaysMarqueeTextView(getContext());
		mView.setTextColor(fontColor);
		mView.setGravity(Gravity.CENTER);
		return mView;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		if (mCustomGridView != null) {
			// Requests the first data load 2 seconds after playback starts.
			mCustomGridView.sendGetDataMsg(2000);
		}
	}

	@Override
	public void stop() {
		// stop and pause only record the state; the grid's paging is stopped separately through
		// cancelPageTimer.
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
	public void doScreenPrt(Canvas canvas) {
		draw(canvas);
	}

	@Override
	public void sendGetDataMsg(long time) {
		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(time);
		}
	}

	@Override
	public void cancelPageTimer() {
		if (mCustomGridView != null) {
			mCustomGridView.stopPaging();
		}
	}
}
