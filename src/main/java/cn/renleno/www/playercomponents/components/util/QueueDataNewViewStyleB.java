/*
 * Shows a queue board configured from an element's settings. setElement reads the interval, skin,
 * paging and grid-size values, builds the request URL with device and emergency parameters, loads
 * the table layout, and then calls initView. initView inflates the layout and hands a
 * CustomGridView the URL and a Gson parser; parsed models come back through goToUpData, which
 * loads the list of queue groups into the grid. Each grid cell shows one group's title and a
 * nested GridViewEx with its calling and waiting patients, one row each, whose cell widths, tags,
 * colours and sizes come from the table's cells. play asks for a first fetch only while the
 * progress bar is still showing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuedatanew.QueueDataModel;
import cn.renleno.www.models.medical.queuedatanew.StyleAQueueDataViewModelA;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.components.util.view.MarqueeView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

public class QueueDataNewViewStyleB extends QueueDataNewView {
	/**
	 * Only play, stop and pause change this flag.
	 */
	State state = State.NONE;
	/**
	 * Page time in milliseconds returned by timeOfNextPage; setElement sets it from the "interval"
	 * setting in seconds, and keeps 10 s if that setting does not parse.
	 */
	private int timeout = 10 * 1000;
	private String url;
	private String skinColor;
	private boolean isShowWaitCount;
	public String emergencytype;
	/**
	 * setElement keeps this at 1 or more, so the divisions by col_count in the cell binding never
	 * divide by zero.
	 */
	private int col_count = 2; // 每页 有几列视图
	private int row_count = 2; // 每页 有几行视图

	private ProgressBar mProgressbar;
	private CustomGridView<QueueDataModel, StyleAQueueDataViewModelA> mCustomGridView;
	private TextView mTvNoData;

	private LinearLayout ll_title;
	private List<TextView> titleTextViews;
	private TextView tv_wait_title;
	private String tv_wait_title_origin_text;

	/**
	 * Default text size, used when setElement cannot work one out from the element width and
	 * table.
	 */
	private float textSize = 20;
	public boolean isemergency = false;
	/**
	 * Parsed from configuration but not read anywhere else in this class.
	 */
	public int waitQueueType = 0;
	public int refreshTime = 0;
	private boolean waitsTurnPage = false;
	/**
	 * Delay in milliseconds between HANDLE_NEXT_PAGE messages; configured values under 3 s are
	 * replaced by 5 s.
	 */
	private int waitsPageTime = 5 * 1000;
	/**
	 * Tied to the looper of the thread that builds the view; every place that schedules
	 * HANDLE_NEXT_PAGE removes any pending one first, so at most one is queued, and release clears
	 * it.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int next_page = msg.what;
			switch (next_page) {
			case HANDLE_NEXT_PAGE:
				break;
			}
		}
	};

	private Context mContext;
	private final static int HANDLE_NEXT_PAGE = 1;
	/**
	 * Read when grid positions are mapped to data items; "vertical" fills columns first, and any
	 * other value keeps plain row order.
	 */
	private String isVerticalSorting = "vertical";

	public QueueDataNewViewStyleB(Context context, String display_id) {
		super(context, display_id);
		mContext =  context;
		// Vertical so that the inflated board added by initView stacks inside this view.
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		// Each setting is parsed in its own try block, so a missing or bad value is logged and
		// keeps its default while the rest still load; the outer try also catches failures in
		// initView.
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try {
				// Integer.parseInt throws on a missing value, so timeout then stays at 10 000 ms.
				timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				skinColor = elementData.get("skincolor");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// Boolean.parseBoolean returns false for null or any text other than "true", so a
				// missing flag turns the feature off instead of throwing.
				isShowWaitCount = Boolean.parseBoolean(elementData
						.get("isShowWaitCount"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isemergency = Boolean.parseBoolean(elementData
						.get("isemergency"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			this.url = elementData.get("url");
			// An empty URL or the literal text "null" leaves url null, and that also stops the
			// emergency parameter from being added below.
			if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
				// The device id is joined with '&', so it is added after the query part already in
				// the configured URL.
				url = url.trim() + "&DeviceId="
						+ element.getDataProvider().getDeviceId();
			} else {
				url = null;
			}

			try {
				emergencytype = elementData.get("emergencytype");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			if (isemergency && !TextUtils.isEmpty(emergencytype) && url != null) {
				url = url.trim() + "&emergencytype=" + emergencytype;
			}

			try {
				waitQueueType = Integer.parseInt(elementData
						.get("waitQueueType"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				waitsTurnPage = Boolean.parseBoolean(elementData
						.get("waitsTurnPage"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				waitsPageTime = Integer.parseInt(elementData
						.get("waitsPageTime"));
				// The setting is in seconds: "2" gives 2000 ms, which is under 3000 and becomes
				// 5000, while "4" stays 4000.
				waitsPageTime = waitsPageTime * 1000;
				if (waitsPageTime < 3000) {
					waitsPageTime = 5000;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				row_count = Integer.parseInt(elementData.get("row_count"));
				if (row_count < 1) {
					row_count = 1;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			try {
				col_count = Integer.parseInt(elementData.get("col_count"));
				if (col_count < 1) {
					col_count = 1;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				refreshTime = Integer.parseInt(elementData.get("refreshTime"));
			} catch (Exception e) {
				// Zero here makes the grid fall back to a 30 page time in
				// onInitCustomGridViewParmas.
				refreshTime = 0;
				ComponentLogWriter.getLogWriter().log(e);
			}

			try {
				medicalTable = MedicalTable.newInstance(elementData);
				// Column widths are set up from the table just built, before any cell view reads
				// td.getWidth().
				QueueDataModel.initWidth(medicalTable);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// Wide tables shrink the text, for example a 1920-wide element with 8 columns
				// gives 1920/6/8 = 40, while narrower tables use width/40, which is 48 for the
				// same width.
				if (medicalTable.getCols() > 4 && medicalTable.getRows() > 0) {
					textSize = element.width / 6 / medicalTable.getCols();
				} else {
					textSize = element.width / 40;
				}
			} catch (Exception e2) {
			}

			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Styles a group title from table row 1. With col_count 2, positions 0 and 1 give column 1,
	 * positions 2 and 3 give column 2, and then the pattern repeats. Table font sizes under 10 are
	 * replaced by the computed textSize.
	 */
	private void setTitleView(TextView textView, int row, int col) {
		if (medicalTable == null)
			return;
		// title cells alternate between the first two columns of the table
		Td td = medicalTable.getTd(row, col % 2 + 1);
		if (td == null)
			return;
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(td.getColor());
		if (td.getFont_size() < 10) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, td.getFont_size());
		}
		ShadowViewHelper
				.bindShadowHelper(
						new ShadowProperty().setShadowColor(0x87000000)
								.setShadowDy(1).setShadowDx(1)
								.setShadowRadius(1), textView,
						td.getBackground_color());
	}

	/**
	 * Builds one body cell for a table row and column. Its tag holds the cell's name, which later
	 * picks the field to show, and its layout weight is the cell's width. With no table or cell,
	 * it returns a blank cell with weight 1.
	 */
	private View getBodyCellView(int row, int col) {
		float width = 1;
		View v = null;
		if (medicalTable != null) {
			Td td = medicalTable.getTd(row, col);
			
			if (td != null) {
				TextView textView = new AlwaysMarqueeTextView(getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(textSize);
				textView.setTag(td.getName());
				width = td.getWidth();
				textView.setPadding(6, 0, 6, 0);
				v = textView;
			}
		}
		if (v == null) {
			v = new AlwaysMarqueeTextView(getContext());
		}

		// A zero width with a weight makes the cells split the row in proportion to their table
		// widths.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, width);
		v.setLayoutParams(lp);
		return v;
	}

	/**
	 * Paints a body cell for the chosen skin and returns {text colour, font size}; with no table
	 * or cell it returns {0, 0} and leaves the view alone. Built-in skins give even and odd
	 * columns different shades, and "custom" takes both colours from the cell, keeping the default
	 * green if the cell background is 0.
	 */
	private int[] setBodyCellColor(View v, int row, int col) {
		int color_bg = 0;
		int font_color_size[] = { 0, 0 };
		if (medicalTable == null)
			return new int[]{0,0};
		if (medicalTable != null) {
			Td td = medicalTable.getTd(row, col);
			if (td == null)
				return new int[]{0,0};
			// White text unless the skin below sets another colour.
			int color_text = 0xFFFFFFFF;
			color_bg = Color.rgb(0x2a, 0x87, 0x56);
			if ("custom".equalsIgnoreCase(skinColor)) {
				if (td.getBackground_color() != 0x0) {
					color_bg = td.getBackground_color();
				}
				color_text = td.getColor();
			} else if ("pink".equalsIgnoreCase(skinColor)) {
				if (col % 2 == 0) {
					color_bg = Color.rgb(0xf7, 0x5f, 0x92); // 粉色
				} else {
					color_bg = Color.rgb(0xf9, 0x7d, 0xc5); // 粉色
				}
			} else if ("blue".equalsIgnoreCase(skinColor)) {
				if (col % 2 == 0) {
					color_bg = Color.rgb(0x1b, 0x80, 0xda); // 蓝色
				} else {
					color_bg = Color.rgb(0x0c, 0x65, 0xc9); // 蓝色
				}
			} else if ("Khaki".equalsIgnoreCase(skinColor)) {// 卡其
				if (col % 2 == 0) {
					color_bg = Color.parseColor("#B4A79F");
					color_text = Color.parseColor("#FDFAF5");
				} else {
					color_bg = Color.parseColor("#C4BAAE");
					color_text = Color.parseColor("#FDFAF5");
				}
			} else if ("copper".equalsIgnoreCase(skinColor)) {// 铜
				if (col % 2 == 0) {
					color_bg = Color.parseColor("#DAAD92");
					color_text = Color.parseColor("#FFF8F0");
				} else {
					color_bg = Color.parseColor("#B3903C");
					color_text = Color.parseColor("#FFF8F0");
				}
			} else if ("brown".equalsIgnoreCase(skinColor)) {// 棕色
				if (col % 2 == 0) {
					color_bg = Color.parseColor("#7A480D");
					color_text = Color.parseColor("#FFFFFF");
				} else {
					color_bg = Color.parseColor("#85692A");
					color_text = Color.parseColor("#FFFFFF");
				}
			} else {
				if (col % 2 == 0) {
					color_bg = Color.rgb(0x2a, 0x87, 0x56);// 绿色2A8756
				} else {
					color_bg = Color.rgb(0x38, 0xa1, 0x68); // 绿色38A168
				}
			}
			ShadowViewHelper
					.bindShadowHelper(
							new ShadowProperty().setShadowColor(0x87000000)
									.setShadowDy(1).setShadowDx(1)
									.setShadowRadius(1), v, color_bg);

			int textsize = td.getFont_size();
			font_color_size[0] = color_text;
			font_color_size[1] = textsize;
			if (v instanceof TextView) {
				TextView textView = (TextView) v;
				textView.setTextColor(color_text);
				// A font size of 0 or less keeps the size set when the cell was created.
				if (textsize > 0) {
					textView.setTextSize(textsize);
				}
			}

			if (v instanceof MarqueeView) {
				MarqueeView textView = (MarqueeView) v;
				textView.setTextColor(color_text);
				if (textsize > 0) {
					textView.setTextSize(textsize);
				}
			}
		}
		return font_color_size;
	}

	/**
	 * Rebuilds the board from the current table and settings, so setElement must have loaded
	 * medicalTable and the grid sizes first. The title views made here are hidden, but their count
	 * sets how many cells getItemLayout puts in each patient row.
	 */
	private void initView(final Element element) {

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.surgery_style_a_green, null);
		ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
		ll_title.removeAllViews();
		ll_title.setVisibility(View.GONE);
		if (titleTextViews == null) {
			titleTextViews = new ArrayList<TextView>();
		} else {
			titleTextViews.clear();
		}
		if (medicalTable != null && medicalTable.getRows() > 0
				&& medicalTable.getCols() > 0) {
			// One title view per table column, taken from row 1, the header row.
			for (int i = 0; i < medicalTable.getCols(); i++) {
				AlwaysMarqueeTextView textView = getTitleCellView(1, i + 1);
				titleTextViews.add(textView);
				ll_title.addView(textView);
			}
		}

		mProgressbar = (ProgressBar) mView
				.findViewById(R.id.surgery_style_b_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
		mCustomGridView = (CustomGridView<QueueDataModel, StyleAQueueDataViewModelA>) mView
				.findViewById(R.id.cgv_docts);
		mCustomGridView
				.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAQueueDataViewModelA>() {

					@Override
					public boolean goToUpData(StyleAQueueDataViewModelA model,
							boolean onLoading) {
						// Returns true only when the model passed the check below and the grid got
						// a list, which may be empty.
						boolean isDataLoaded = false;
						try {
							if (iDataProvider != null) {
								// Observers are notified on every callback, even when the model is
								// rejected.
								iDataProvider.noticeOverNumObservers();
							}
							// Models that arrive while loading, or whose check code is not this
							// model's Tag, are turned down.
							if (!onLoading
									&& StyleAQueueDataViewModelA.Tag
											.equalsIgnoreCase(model
													.getCheckCode())) {
								if (isShowWaitCount && tv_wait_title != null) {
									if (TextUtils
											.isEmpty(tv_wait_title_origin_text)) {
										// A default label is used when no original title text was
										// stored.
										tv_wait_title_origin_text = "等候就诊";
									}
									tv_wait_title
											.setText(tv_wait_title_origin_text
													+ " (总人数："
													+ model.getTotalWaitCount()
													+ " )");
								}

								List<QueueDataModel> docts = model.getList();
								if (mProgressbar != null) {
									mProgressbar.setVisibility(View.GONE);
								}
								if (docts != null && docts.size() > 0) {
									if (mTvNoData != null) {
										mTvNoData.setVisibility(View.GONE);
									}
									if (mCustomGridView != null) {
										mCustomGridView.setData(docts);
										isDataLoaded = true;
										// Each load restarts the page message delay from now.
										mHandle.removeMessages(HANDLE_NEXT_PAGE);
										mHandle.sendEmptyMessageDelayed(
												HANDLE_NEXT_PAGE,
												waitsPageTime);
									}
								} else {
									if (mTvNoData != null) {
										mTvNoData.setVisibility(View.VISIBLE);
									}
									if (mCustomGridView != null) {
										// An empty list clears the grid's old groups while the
										// no-data text is showing.
										mCustomGridView
												.setData(new ArrayList<QueueDataModel>());
										isDataLoaded = true;
									}
								}
							} else {
								isDataLoaded = false;
							}
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
							isDataLoaded = false;
						}

						return isDataLoaded;
					}

					@Override
					public StyleAQueueDataViewModelA fromJsonString(Gson gson,
							String json) {
						StyleAQueueDataViewModelA t = null;
						try {
							// Parse errors are dropped and null is returned.
							t = (StyleAQueueDataViewModelA) gson.fromJson(json,
									new TypeToken<StyleAQueueDataViewModelA>() {
									}.getType());
						} catch (Exception e) {
						}
						return t;
					}

					@Override
					public long timeOfNextPage() {
						return timeout;
					}

					@Override
					public boolean beforeNextPage() {
						// Reschedules the page message on each page turn and returns false.
						if (mHandle != null) {
							mHandle.removeMessages(HANDLE_NEXT_PAGE);
							mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE,
									waitsPageTime);
						}
						return false;
					}

					@Override
					public void showPager(int curPage, int totalPage,
							int start, int len, List data) {

					}

					// No caching: this returns false, and the expiry and outside-update callbacks
					// return 0 or false.
					@Override
					public boolean isCacheData() {
						return false;
					}

					@Override
					public long cacheDataExpiredTime(long lastGetDataTime) {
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
					public String getUrl() {
						// May be null when no URL was configured.
						return url;
					}
				});

		mCustomGridView
				.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

					@Override
					public void onInitCustomGridViewParmas(
							CustomGridView mCustomGridView) {
						// The outer grid shows col_count by row_count groups per page.
						mCustomGridView.setNumColRow(col_count, row_count);
						if (refreshTime > 0) {
							mCustomGridView.setOnePageTime(refreshTime);
							mCustomGridView.setMutilPageTime(refreshTime);
						} else {
							mCustomGridView.setOnePageTime(30);
							mCustomGridView.setMutilPageTime(30);
						}
					}

					@Override
					public View onCreateBindViewHolder(CustomGridView gridView,
							int position, View convertView, ViewGroup parent,
							int realPosition) {
						if (convertView == null) {
							convertView = LayoutInflater
									.from(getContext())
									.inflate(
											R.layout.queuetable_style_k_cell,
											null);
						}
						TextView tv_title = (TextView) convertView
								.findViewById(R.id.tv_title);
						// position / col_count is the grid row of this cell.
						setTitleView(tv_title, 1, position / col_count);
						GridViewEx mGridViewEx = (GridViewEx) convertView
								.findViewById(R.id.gvex_patients);
						mGridViewEx.setIsTurnPage(false);
						mGridViewEx
								.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {

									@Override
									public void onInitGridViewExParmas(
											GridViewEx mGridViewEx) {
										// Each nested list has one column and one row per table
										// body row, which is all rows but the header, or 5 rows
										// when there is no table.
										int margin = (int) getResources()
												.getDimension(R.dimen.queuetableviewnew_style_b_item_gap);
										mGridViewEx
												.setNumColRow(
														1,
														medicalTable == null ? 5
																: medicalTable
																		.getRows() - 1);
									}

									@Override
									public View onCreateBindViewHolder(
											GridViewEx gridView, int position,
											View convertView, ViewGroup parent,
											int realPosition) {
										if (convertView == null) {
											// Patient rows use table rows from 2 on, since row 1
											// is the header; position 0 maps to table row 2.
											convertView = getItemLayout(position + 2);
										}
										QueueDataModel item = (QueueDataModel) gridView
												.getAdapter().getItem(position);
										LinearLayout lin = (LinearLayout) convertView;
										int childCount = lin.getChildCount();
										for (int i = 0; i < childCount; i++) {
											View view_child = lin.getChildAt(i);
											TextView tv = (TextView) view_child;
											setBodyCellColor(tv, position + 2, i + 1);
											String tag = tv.getTag() == null ? ""
													: tv.getTag().toString();
											// A cell tagged "no" shows a 1-based running number,
											// so realPosition 0 shows "1"; other tags look up the
											// matching field of the patient item.
											if (tag.equalsIgnoreCase("no")) {
												Utils.setText(tv, ""
														+ (realPosition + 1));
											} else {
												if (item != null) {
													Utils.setText(
															tv,
															item.getText(tag));
												} else {
													Utils.setText(tv, "");
												}
											}
											tv.setVisibility(View.VISIBLE);
										}
										convertView.setVisibility(View.VISIBLE);
										return convertView;
									}
								});
						// with vertical sorting the data fills the grid column by column
						int positionOut;
						if ("vertical".equals(isVerticalSorting)) {
							// With col_count 2 and row_count 3, positions 0 to 5 map to items 0,
							// 3, 1, 4, 2, 5, so each screen column holds consecutive groups.
							positionOut = position / col_count + row_count
									* (position % col_count);
						} else {
							positionOut = position;
						}
						QueueDataModel queueDataModel = (QueueDataModel) gridView
								.getAdapter().getItem(positionOut);
						if (queueDataModel != null) {
							// Title is department, then priority, then the wait count; null parts
							// become empty text.
							tv_title.setText((queueDataModel.getDept() == null ? ""
									: queueDataModel.getDept())
									+ ""
									+ (queueDataModel.getPriority() == null ? ""
											: queueDataModel.getPriority())
									+ "( "
									+ queueDataModel.getwaitcount()
									+ "人 )");
							List<QueueDataModel> patients = new ArrayList<QueueDataModel>();
							// Patients are listed only when the waiting text is non-empty, so a
							// group that is only calling someone shows no rows.
							if (!TextUtils.isEmpty(queueDataModel.getWaiting())) {
								// Names are separated by the Chinese enumeration comma "、".
								String[] waits = queueDataModel.getWaiting()
										.split("、");
								QueueDataModel tmp = null;
								if (!TextUtils.isEmpty(queueDataModel
										.getCalling())) {
									try {
										tmp = (QueueDataModel) queueDataModel.clone();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The called patient goes first, as a copy of the group with
									// its waiting text replaced by the calling name.
									tmp.setWaiting(queueDataModel.getCalling());
									patients.add(tmp);
								}

								for (int i = 0; i < waits.length; i++) {
									try {
										tmp = (QueueDataModel) queueDataModel.clone();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Every waiting name gets its own copy of the group, so each
									// row can read the same fields as the group.
									tmp.setWaiting(waits[i]);
									patients.add(tmp);
								}
							}
							mGridViewEx.setData(patients, true);
							convertView.setVisibility(View.VISIBLE);
						} else {
							// Invisible instead of gone, so an empty slot still keeps its place in
							// the grid.
							convertView.setVisibility(View.INVISIBLE);
						}
						return convertView;
					}
				});

		android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	/**
	 * Builds a header cell from the given table row and column, with black text, the cell's name
	 * as tag, and the cell's width as layout weight; with no cell it is blank with weight 1.
	 */
	private AlwaysMarqueeTextView getTitleCellView(int row, int cols) {
		AlwaysMarqueeTextView textView = new AlwaysMarqueeTextView(getContext());
		float width = 1;
		if (medicalTable != null) {
			Td td = medicalTable.getTd(row, cols);
			if (td != null) {
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(0xFF000000);
				String text = td.getText();
				textView.setText(text);
				textView.setTag(td.getName());
				width = td.getWidth();
			}
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, width);
		textView.setLayoutParams(lp);
		return textView;
	}

	/**
	 * Makes a patient row with one body cell for each title view, so it needs initView to have
	 * filled titleTextViews first.
	 */
	private View getItemLayout(int row_index) {
		LinearLayout lin = new LinearLayout(getContext());
		lin.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		lin.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < titleTextViews.size(); i++) {
			View view = getBodyCellView(row_index, i + 1);
			lin.addView(view);
		}
		return lin;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		// The progress bar is hidden once the first model is accepted, so a fetch in 2 s is
		// requested only while nothing has loaded yet.
		if (mProgressbar != null
				&& mProgressbar.getVisibility() == View.VISIBLE
				&& mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(2 * 1000);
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
		// Only the pending page message is cleared; the grid's own timers are left running.
		mHandle.removeMessages(HANDLE_NEXT_PAGE);
	}

	@Override
	public void doScreenPrt(Canvas canvas) {
		// Draws the current view tree into the caller's canvas.
		this.draw(canvas);
	}

	@Override
	public void sendGetDataMsg(long delayMillis) {
		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(delayMillis);
		}
	}

	@Override
	public void cancelPageTimer() {

		// Does nothing before initView has created the grid.
		if (mCustomGridView != null)
			mCustomGridView.stopPaging();

	}

	class ViewHolder {
		TextView tv_waitpati;
		TextView tv_xuhao;
	}

}
