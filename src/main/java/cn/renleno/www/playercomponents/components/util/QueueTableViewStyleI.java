/*
 * Shows a clinic queue board: three header strips with one cell per room (room and doctor, the
 * patient being called, the waiting count) above a paged grid whose rows hold one patient per room
 * column. setElement reads the row and column counts, font size, polling interval and request URL
 * from the element data, then calls initView, which builds the views and registers a
 * CustomGridView callback. That callback hands the grid the URL, parses each JSON reply into
 * StyleFQueueTableModelA and, in goToUpData, fills the header cells by child index and gives the
 * grid its row lists. play starts the first fetch; after that the grid fetches on its own timer,
 * using timeOfNextPage.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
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

import cn.renleno.www.models.medical.queuetable.stylef.Patient;
import cn.renleno.www.models.medical.queuetable.stylef.RoomQueue;
import cn.renleno.www.models.medical.queuetable.stylef.StyleFQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QueueTableViewStyleI extends QueueTableView {

	/**
	 * Written by play, stop and pause; nothing in this class reads it.
	 */
	State state = State.NONE;
	private Context mContext;
	private String url;
	/**
	 * Milliseconds between pages; setElement replaces it with "interval" seconds times 1000, for
	 * example "15" gives 15000.
	 */
	private int timeout = 10 * 1000;
	private String skinColor;
	private int item_height = 20;
	private int item_width = 20;
	/**
	 * Patient rows per grid page. setElement never lets it drop below 1, and it is passed to both
	 * initRowModel_3 and setNumColRow.
	 */
	private int pati_row = 8;
	/**
	 * Number of room columns. It sets how many cells each header strip and each grid row gets, and
	 * goToUpData walks the same indices, so header and body stay aligned.
	 */
	private int room_col = 3;
	/**
	 * Font size in sp for every header and body text view.
	 */
	private float textSize = 40;
	private float textSizeQueueNo = 40;
	private float textSizePId = 40;

	/**
	 * Only used by getBodyCellView when col is negative, which the loops here never pass.
	 */
	private int col_0_width = 100;

	private LinearLayout ll_title_doc1, ll_title_doc2, ll_title_doc3;
	private CustomGridView<List<Patient>, StyleFQueueTableModelA> mCustomGridView;
	private ProgressBar mProgressbar;
	private TextView mTvNoData;

	public QueueTableViewStyleI(Context context, String style) {
		super(context, style);
		this.mContext = context;
		// Vertical, so the inflated board fills this view top to bottom.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		// Each key is parsed in its own try, so a missing or non-numeric value keeps the field's
		// default and the other keys still load.
		try {
			super.setElement(element);
			ElementData ed = element.getElementData();
			try {
				// For example "0" or "-3" becomes 1. "cols" below has no such floor, so "0" yields
				// no header cells and empty grid rows.
				pati_row = Integer.parseInt(ed.get("rows"));
				if (pati_row <= 0) {
					pati_row = 1;
				}
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			try {
				room_col = Integer.parseInt(ed.get("cols"));
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			try {
				textSize = Float.parseFloat(ed.get("fontsize"));
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			url = ed.get("url");
			// An empty value or the literal text "null" turns fetching off by leaving url null.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
				this.url = null;
			} else {
				// Appended with '&', so the configured URL is expected to already carry a query
				// string, for example "u?a=1" becomes "u?a=1&action=<style>&DeviceId=<id>".
				this.url = url.trim() + "&action=" + this.mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId();
			}
			try {
				timeout = Integer.parseInt(ed.get("interval")) * 1000;
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			try {
				this.skinColor = ed.get("skincolor");
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			// Must come after the parsing above, because initView reads room_col, textSize and
			// skinColor.
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Inflates the board, creates room_col cells in each of the three header strips, and connects
	 * the grid to its data and row callbacks.
	 */
	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.queuetable_style_g_green, null);
		ll_title_doc1 = (LinearLayout) mView.findViewById(R.id.ll_title_doc1);
		ll_title_doc2 = (LinearLayout) mView.findViewById(R.id.ll_title_doc2);
		ll_title_doc3 = (LinearLayout) mView.findViewById(R.id.ll_title_doc3);
		// Clears any cells already in the inflated strip so it holds exactly room_col cells, one
		// per room index.
		ll_title_doc1.removeAllViews();
		for (int i = 0; i < room_col; i++) {
			View view = getSecondTitleCellView(i, col_0_width, 1);
			ll_title_doc1.addView(view);
		}
		ll_title_doc2.removeAllViews();
		for (int i = 0; i < room_col; i++) {
			View view = getSecondTitleCellView(i, col_0_width, 2);
			ll_title_doc2.addView(view);
		}
		ll_title_doc3.removeAllViews();
		for (int i = 0; i < room_col; i++) {
			View view = getSecondTitleCellView(i, col_0_width, 3);
			ll_title_doc3.addView(view);
		}
		mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
		mCustomGridView = (CustomGridView<List<Patient>, StyleFQueueTableModelA>) mView.findViewById(R.id.cgv_docts);
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleFQueueTableModelA>() {

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public StyleFQueueTableModelA fromJsonString(Gson json, String jsonString) {
				StyleFQueueTableModelA resObject = null;
				try {
					resObject = json.fromJson(jsonString, new TypeToken<StyleFQueueTableModelA>() {
					}.getType());
				} catch (Exception e) {
				}
				return resObject;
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
			public void showPager(int currentpage, int pageCount, int nlpp, int total, List caches) {
			}

			@Override
			public boolean isCacheData() {
				return false;
			}

			@Override
			public boolean isUpdateByOutside() {
				return false;
			}

			@Override
			public boolean goToUpData(StyleFQueueTableModelA obj, boolean isSameData) {
				try {
					boolean update = false;
					if (iDataProvider != null) {
						iDataProvider.noticeOverNumObservers();
					}
					if (isSameData) {

					} else if (StyleFQueueTableModelA.Tag.equalsIgnoreCase(obj.getCheckCode())) {
						// Given the grid size before the row lists and room queues are read.
						obj.initRowModel_3(pati_row, room_col);
						List<List<Patient>> rowPatis = (List<List<Patient>>) obj.getRowPatients();
						List<RoomQueue> roomQueues = obj.getRoomQueues();
						if (roomQueues != null) {
							// Header cells are found by child index i, matching the cell order
							// from initView. Rooms past roomQueues.size() get blank cells, and
							// queues past room_col are not shown.
							for (int i = 0; i < room_col; i++) {
								// 医生信息视图
								View view = ll_title_doc1.getChildAt(i);
								TextView tv_room = (TextView) view.findViewById(R.id.tv_room);
								TextView tv_doctor_tag = (TextView) view.findViewById(R.id.tv_doctor_tag);
								TextView tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
								// 呼叫信息视图
								view = ll_title_doc2.getChildAt(i);
								TextView tv_calltag = (TextView) view.findViewById(R.id.tv_calltag);
								TextView tv_callpatient = (TextView) view.findViewById(R.id.tv_callpatient);
								tv_callpatient.setTextColor(Color.parseColor("#FFC500"));
								// 等候信息视图
								view = ll_title_doc3.getChildAt(i);
								TextView tv_waittag = (TextView) view.findViewById(R.id.tv_waittag);
								TextView tv_waitcounttag = (TextView) view.findViewById(R.id.tv_waitcounttag);
								TextView tv_waitcount = (TextView) view.findViewById(R.id.tv_waitcount);

								if (i < roomQueues.size()) {
									String roomName = roomQueues.get(i).getRoomName();
									// A bracket that is not the first character starts a new line,
									// for example "Room 3(Eye)" becomes "Room 3\n(Eye)".
									roomName = Utils.removeBracketsStr(roomName); 
									if (roomName != null && roomName.indexOf("(") >= 1) {
										roomName = roomName.substring(0, roomName.indexOf("(")) + "\n" + roomName.substring(roomName.indexOf("("));
									}
									tv_room.setText(roomName);
									tv_doctor.setText(roomQueues.get(i).getDoctorName());

									// When no patient is being called, the cell is shown blank.
									tv_callpatient.setText(roomQueues.get(i).getCallPatient() == null ? "" : roomQueues.get(i).getCallPatient().getPatientName());

									tv_waitcount.setText("" + roomQueues.get(i).getWaitCount());
								} else {
									tv_room.setText("");
									tv_doctor.setText("");

									tv_callpatient.setText("");

									tv_waitcount.setText("");
								}
							}
						}
						if (mProgressbar != null) {
							mProgressbar.setVisibility(View.GONE);
						}

						// An empty or null row list still replaces the grid with an empty list and
						// shows the no-data label, so stale rows disappear and update is true.
						if (rowPatis == null || rowPatis.size() <= 0) {

							if (mTvNoData != null) {
								mTvNoData.setVisibility(View.VISIBLE);
							}
							if (mCustomGridView != null) {
								mCustomGridView.setData(new ArrayList<List<Patient>>());
								update = true;
							}
						} else {
							if (mTvNoData != null) {
								mTvNoData.setVisibility(View.GONE);
							}
							if (mCustomGridView != null) {
								mCustomGridView.setData(rowPatis);
								update = true;
							}
						}
					}
					return update;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
					return false;
				}
			}

			@Override
			public long cacheDataExpiredTime(long lastDataTimeByCacheData) {
				return 0;
			}

			@Override
			public void noticeHeadquarterToUpdate() {
			}
		});

		// The row renderer below is only installed for the "green" skin.
		if ("green".equalsIgnoreCase(skinColor)) {
			mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

				@Override
				public void onInitCustomGridViewParmas(CustomGridView pMyGridView) {
					pMyGridView.setHorizontalSpacing(0);
					pMyGridView.setVerticalSpacing(0);
					// One grid column with pati_row rows per page; each grid item is a whole
					// horizontal row built by getItemLayout.
					pMyGridView.setNumColRow(1, pati_row);
				}

				@Override
				public View onCreateBindViewHolder(CustomGridView pMyGridView, int convertRow, View convertView, ViewGroup parent, int blindPos) {
					// Recycled rows are reused, so every cell below is reset on each bind.
					if (convertView == null) convertView = getItemLayout(convertRow);
					List<Patient> rows = (List<Patient>) pMyGridView.getAdapter().getItem(convertRow);
					LinearLayout ll_item_row = (LinearLayout) convertView; // 行布局
					int count = ll_item_row.getChildCount();
					if (rows != null) {
						for (int i = 0; i < count; i++) {
							View view = ll_item_row.getChildAt(i);
							if (view instanceof LinearLayout) {
								Patient ppo = null;
								// A row with fewer patients than cells leaves the extra cells
								// blank.
								if (null != rows && rows.size() > i) {
									ppo = rows.get(i);
								}
								// 病人姓名和状态
								TextView tv_pati_no = (TextView) view.findViewById(R.id.tv_patientname);
								// 病人序号
								TextView tv_pati_pid = (TextView) view.findViewById(R.id.tv_patientorder);

								// 设置字体大小
								tv_pati_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
								tv_pati_pid.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

								// Resets to white first, so a recycled cell does not keep a
								// status-2 highlight from earlier data.
								tv_pati_no.setTextColor(0xFFFFFFFF);
								tv_pati_pid.setTextColor(0xFFFFFFFF);
								if (ppo != null) {
									// The status is added in brackets only when present, for
									// example name "X" with status "waiting" becomes "X(waiting)".
									String name = (ppo.getPatientName() + (TextUtils.isEmpty(ppo.getPatiStatus()) ? "" : ("(" + ppo.getPatiStatus() + ")"))) + "";
									tv_pati_no.setText(name);
									if (ppo.getPaitentStatus() == 2) {
										tv_pati_no.setTextColor(Color.parseColor("#FF4610"));
									}
									tv_pati_pid.setText(ppo.rowNum + "");
								} else {
									tv_pati_no.setText("");
									tv_pati_pid.setText("");
								}
								view.setVisibility(View.VISIBLE);
							} else {
								// Children that are not LinearLayouts are hidden rather than
								// filled.
								view.setVisibility(View.INVISIBLE);
							}
						}
						convertView.setVisibility(View.VISIBLE);
					} else {
						// A null row hides the whole row view but keeps its place in the grid.
						convertView.setVisibility(View.INVISIBLE);
					}
					return convertView;
				}
			});
		} else {
			// Other skins show the no_style layout instead. The header and grid fields still point
			// at the first layout, which is never added.
			mView = mInflater.inflate(R.layout.no_style, null);
		}
		// -1 is MATCH_PARENT, so the board fills this view in both directions.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, -1);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	private View getItemLayout(int convertRow) {
		// One grid row: room_col body cells side by side, tagged "ll_cell_<col>". Every col here
		// is 0 or more, so all cells get weight 1 and equal width.
		LinearLayout mView = new LinearLayout(getContext());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(lp);
		mView.setOrientation(LinearLayout.HORIZONTAL);
		for (int col = 0; col < room_col; col++) {
			View view = getBodyCellView(convertRow, col);
			view.setTag("ll_cell_" + col);
			mView.addView(view);
		}
		return mView;
	}

	private View getBodyCellView(int row, int col) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.queuetableview_style_i_cell_green, null);
		LinearLayout.LayoutParams lp;
		// A negative col would give a fixed col_0_width cell with no weight; the shown callers
		// never pass one.
		if (col < 0) {
			lp = new LinearLayout.LayoutParams(col_0_width, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		} else {
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}
		// Raw pixels, not dp, so the padding looks different across screen densities.
		final int px6 = 6;
		mView.setPadding(px6, 0, px6, 0);
		mView.setLayoutParams(lp);
		return mView;
	}

	/**
	 * 获取表格头单元格
	 * 
	 * @param col
	 *            列数
	 * @param col_0_width
	 *            列表头的宽度
	 * @return 单元格视图
	 */
	private TextView getTitleCellView(int col, int col_0_width, int tilte_type) {
		// A bold, black, centred single text cell tagged with its column index, using the same
		// weight rule as the other cell builders.
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTag(col);
		tv.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp;
		if (col < 0) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		} else {
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}
		final int px6 = 6;
		tv.setPadding(px6, 0, px6, 0);
		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * Select which of the three header layouts getSecondTitleCellView inflates.
	 */
	private static final int TITLE_TYPE_1 = 1;
	private static final int TITLE_TYPE_2 = 2;
	private static final int TITLE_TYPE_3 = 3;

	/**
	 * 获取表格头单元格
	 * 
	 * @param col
	 *            列数
	 * @param col_0_width
	 *            列表头的宽度
	 * @return 单元格视图
	 */
	private View getSecondTitleCellView(int col, int col_0_width, int type) {
		// type must be 1, 2 or 3. Any other value leaves mView null, and the padding call below
		// then throws.
		View mView = null;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type == TITLE_TYPE_1) {
			mView = mInflater.inflate(R.layout.queuetableview_style_i_title1_green, null);
			((TextView) mView.findViewById(R.id.tv_room)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			((TextView) mView.findViewById(R.id.tv_doctor_tag)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			((TextView) mView.findViewById(R.id.tv_doctor)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		} else if (type == TITLE_TYPE_2) {
			mView = mInflater.inflate(R.layout.queuetableview_style_i_title2_green, null);
			((TextView) mView.findViewById(R.id.tv_calltag)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			((TextView) mView.findViewById(R.id.tv_callpatient)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		} else if (type == TITLE_TYPE_3) {
			mView = mInflater.inflate(R.layout.queuetableview_style_i_title3_green, null);
			((TextView) mView.findViewById(R.id.tv_waittag)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			((TextView) mView.findViewById(R.id.tv_waitcounttag)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			((TextView) mView.findViewById(R.id.tv_waitcount)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		LinearLayout.LayoutParams lp;
		if (col < 0) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		} else {
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}
		final int px6 = 6;
		mView.setPadding(px6, 0, px6, 0);
		mView.setLayoutParams(lp);
		return mView;
	}

	@Override
	public void play() {
		// The first fetch is scheduled 2000 ms after play.
		state = State.PLAYING;
		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(2000);
		}
	}

	@Override
	public void stop() {
		// Only records the state. The grid's paging timer keeps going until cancelPageTimer is
		// called.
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
		// Draws this view and its children onto the given canvas.
		draw(canvas);
	}

	@Override
	public void sendGetDataMsg(long timer) {
		if (mCustomGridView != null) {
			// Schedules a grid fetch after timer milliseconds; nothing happens if initView has not
			// run.
			mCustomGridView.sendGetDataMsg(timer);
		}
	}

	@Override
	public void cancelPageTimer() {
		if (mCustomGridView != null) {
			// Stops the grid's paging; nothing happens if initView has not run.
			mCustomGridView.stopPaging();
		}
	}
}
