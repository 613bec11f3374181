/*
 * Shows a queue-calling board with one column per room, each holding a fixed number of patient
 * slots, and refreshes it by polling a URL through a CustomGridView. setElement reads rows,
 * columns, URL, refresh interval and skin colour from the element data, then initView sizes cells
 * and text from the element's size. initView also wires two callbacks into the grid: one parses
 * fetched JSON and decides whether to show it, the other builds and binds each room cell. Only the
 * "black" skin creates the grid; any other skin inflates a placeholder layout and leaves
 * mCustomGridView null, so play, sendGetDataMsg and cancelPageTimer then do nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 排队叫号
 */

public class QueueTableViewStyleF extends QueueTableView {
	private Context mContext;

	private CustomGridView<RoomQueue, StyleFQueueTableModelA> mCustomGridView;
	State state = State.NONE;

	private ProgressBar mProgressbar;

	private TextView mTvNoData;
	private String url;
	/**
	 * Refresh delay in milliseconds, returned to the grid by timeOfNextPage; setElement replaces
	 * it with the configured interval.
	 */
	private int timeout = 10000;
	private String skinColor;
	private int item_height = 20;
	private int item_width = 20;
	private int pati_row = 8; // 患者条数
	private int room_col = 3; // 科室列数
	private float textSize = 40;
	private float textSizeQueueNo = 40;
	private float textSizePId = 40;

	public QueueTableViewStyleF(Context context, String style) {
		super(context, style);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try {
				// A non-positive row count is clamped to 1 so each room builds at least one
				// patient slot; a non-numeric value is logged and the default of 8 stays.
				pati_row = Integer.parseInt(elementData.get("rows"));
				if (pati_row <= 0) {
					pati_row = 1;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				room_col = Integer.parseInt(elementData.get("cols"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			url = elementData.get("url");
			// An empty URL or the literal text "null" leaves url null, and getUrl hands that null
			// to the grid.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
				url = null;
			} else {
				url = url.trim() + "&action=" + mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId() + "&rows=" + pati_row;
			}
			try {
				// The interval is given in seconds, e.g. "15" becomes 15000 ms.
				timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			try {
				skinColor = elementData.get("skincolor");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			// initView reads pati_row, room_col and skinColor, so it must run after all of them
			// are parsed.
			initView(element);

		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Zero height with weight 1 makes the pati_row cells share the patient area's height equally.
	 */
	private LinearLayout getPatiCellView() {
		LinearLayout inflate = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.queuetable_style_b_gray_2, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		inflate.setLayoutParams(lp);
		return inflate;
	}

	private void initView(Element element) {

		// Twice (dp_1 + dp_2), subtracted from the cell sizes as padding.
		float temp = getResources().getDimension(R.dimen.dp_1) + getResources().getDimension(R.dimen.dp_2);
		temp *= 2;

		// 动态设置item高度
		item_height = (int) (element.height / (pati_row + 2.3F) - temp);
		if (item_height <= 0) {
			item_height = 1;
		}
		// Width is split evenly across the room columns, e.g. (1920 - 6) / 3 = 638.
		item_width = (int) ((element.width - temp) / room_col);
		if (item_width <= 0) {
			item_width = 1;
		}

		// 自动设置文字大小
		textSize = Utils.autoSetTextSize(new Paint(), "我我我我我", item_width / 2, (int) (item_height * 0.8f));
		// Queue number text is capped at 85% of the base size and at what fits 68% of the cell
		// height; patient id text is capped at 40% and 28% in the same way.
		textSizeQueueNo = Math.min(textSize * 0.85f, Utils.autoSetTextSize(new Paint(),(int) (item_height * 0.68f)));
		textSizePId = Math.min(textSize * 0.4f, Utils.autoSetTextSize(new Paint(),(int) (item_height * 0.28f)));

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mView;
		if ("black".equalsIgnoreCase(skinColor)) {
			mView = mInflater.inflate(R.layout.queuetable_style_f_gray, null);
			mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
			mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
			mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
			mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleFQueueTableModelA>() {

				@Override
				public boolean goToUpData(StyleFQueueTableModelA model, boolean isSameData) {
					boolean flag = false;
					try {

						if (QueueTableViewStyleF.this.iDataProvider != null) {
							QueueTableViewStyleF.this.iDataProvider.noticeOverNumObservers();
						}
						// Identical data or a check code other than StyleFQueueTableModelA.Tag is
						// ignored.
						if (isSameData || !StyleFQueueTableModelA.Tag.equalsIgnoreCase(model.getCheckCode())) {
							return flag;

						}

						List<RoomQueue> rows = model.getRoomQueues();

						if (mProgressbar != null) {
							mProgressbar.setVisibility(View.GONE);
						}

						if (rows != null && rows.size() > 0) {
							if (mTvNoData != null) {
								mTvNoData.setVisibility(View.GONE);
							}
							if (mCustomGridView != null) {
								flag = true;
								mCustomGridView.setData(rows);
							}
						} else {
							if (mTvNoData != null) {
								mTvNoData.setVisibility(View.VISIBLE);
							}
							if (mCustomGridView != null) {
								flag = true;
								mCustomGridView.setData(new ArrayList<>());
							}
						}
					} catch (Exception e) {
						flag = false;
						ComponentLogWriter.getLogWriter().log(e);
					}
					return flag;
				}

				@Override
				public String getUrl() {
					return url;
				}

				@Override
				public StyleFQueueTableModelA fromJsonString(Gson gson, String json) {
					StyleFQueueTableModelA model = null;
					try {
						// Any parse failure yields null instead of throwing.
						model = gson.fromJson(json, new TypeToken<StyleFQueueTableModelA>() {}.getType());
					} catch (Exception e) {
						model = null;
					}
					return model;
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
				public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List items) {

				}
			});
			mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
				@Override
				public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int realPosition) {
					ViewHolder viewHolder;
					// A new cell gets exactly pati_row patient slots; recycled cells reuse the
					// holder stored in the tag, so the slot count is fixed when the cell is first
					// built.
					if (convertView == null) {
						viewHolder = new ViewHolder();
						convertView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.queuetable_style_b_gray, null);
						viewHolder.tvRoomName = convertView.findViewById(R.id.tv_roomname);
						viewHolder.tvRoomName.setTextSize(textSize * 1.1f);
						TextView tv_queueno = convertView.findViewById(R.id.tv_queueno);
						tv_queueno.setTextSize(textSize);
						TextView tv_pname = convertView.findViewById(R.id.tv_pname);
						tv_pname.setTextSize(textSize);
						LinearLayout ll_patients = convertView.findViewById(R.id.ll_patients);
						viewHolder.tvPatis = new ArrayList<>();
						for (int i = 0; i < pati_row; i++) {
							LinearLayout patiCellView = getPatiCellView();
							PatientView patientView = new PatientView();
							patientView.tvPId = patiCellView.findViewById(R.id.tv_pid);
							patientView.tvPName = patiCellView.findViewById(R.id.tv_pati_name);
							patientView.tvPOrder = patiCellView.findViewById(R.id.tv_pati_order);
							patientView.tvPId.setTextSize(textSizePId);
							patientView.tvPName.setTextSize(textSize);
							patientView.tvPOrder.setTextSize(textSizeQueueNo);
							viewHolder.tvPatis.add(patientView);
							ll_patients.addView(patiCellView);
						}
						convertView.setTag(viewHolder);

					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}

					// A null item clears the room name and every slot so a recycled cell shows no
					// stale data.
					RoomQueue row = (RoomQueue) mCustomGridView.getAdapter().getItem(position);
					if (row != null) {
						viewHolder.tvRoomName.setText(row.getRoomName());
						List<Patient> patients = row.getPatients();
						if (viewHolder.tvPatis != null) {
							for (int i = 0; i < viewHolder.tvPatis.size(); i++) {
								PatientView patientView = viewHolder.tvPatis.get(i);
								// Patients beyond the slot count are not shown; unused slots are
								// blanked.
								if (patients != null && patients.size() > i) {
									Patient patient = patients.get(i);
									// Status 1 marks the patient in yellow; every other status is
									// drawn in white.
									if (patient.getPaitentStatus() == 1) {
										patientView.tvPId.setTextColor(Color.YELLOW);
										patientView.tvPName.setTextColor(Color.YELLOW);
										patientView.tvPOrder.setTextColor(Color.YELLOW);
									} else {
										patientView.tvPId.setTextColor(Color.WHITE);
										patientView.tvPName.setTextColor(Color.WHITE);
										patientView.tvPOrder.setTextColor(Color.WHITE);
									}
									patientView.tvPId.setText("(" + patient.getpId() + ")");
									// The name is partly masked by Utils.hidePartName, with the
									// masking mode from isHideNameDesc.
									patientView.tvPName.setText(Utils.hidePartName(patient.getPatientName(), 0, isHideNameDesc()));
									patientView.tvPOrder.setText(patient.getPatientOrder());
								} else {
									patientView.tvPId.setText(null);
									patientView.tvPName.setText(null);
									patientView.tvPOrder.setText(null);
								}
							}
						}
					} else {
						viewHolder.tvRoomName.setText(null);
						if (viewHolder.tvPatis != null) {
							for (int i = 0; i < viewHolder.tvPatis.size(); i++) {
								PatientView patientView = viewHolder.tvPatis.get(i);
								patientView.tvPId.setText(null);
								patientView.tvPName.setText(null);
								patientView.tvPOrder.setText(null);
							}
						}
					}
					return convertView;
				}

				@Override
				public void onInitCustomGridViewParmas(CustomGridView view) {
					view.setHorizontalSpacing(0);
					view.setVerticalSpacing(0);
					// One row of room_col rooms.
					view.setNumColRow(room_col, 1);
				}
			});
		} else {
			mView = mInflater.inflate(R.layout.no_style, null);
		}
		// The inflated layout fills this view.
		LayoutParams lparams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(lparams);
		addView(mView);
	}

	class ViewHolder {
		private TextView tvRoomName;
		private List<PatientView> tvPatis;
	}

	class PatientView {
		private TextView tvPId, tvPName, tvPOrder;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		if (mCustomGridView != null) {
			// The first fetch is scheduled 2 seconds after playback starts.
			mCustomGridView.sendGetDataMsg(2000L);
		}

	}

	@Override
	public void stop() {
		// Only records the state; the grid's polling is stopped through cancelPageTimer.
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
		// Renders the current view contents onto the given canvas for a screenshot.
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
			// Stops the grid's timed refresh; a no-op when no grid was created.
			mCustomGridView.stopPaging();
		}
	}

}
