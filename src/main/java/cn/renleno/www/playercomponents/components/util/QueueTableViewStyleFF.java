/*
 * Shows a hospital room queue board, configured from an element's data map. setElement reads rows,
 * cols, fontsize, url, interval and skincolor, then initView builds two title rows (room names,
 * doctor names) and attaches callbacks to a CustomGridView. The grid polls the url and parses the
 * JSON into StyleFQueueTableModelA through the refresh callback. goToUpData then relabels the
 * title cells and hands the row model to the grid. The grid renders each row through
 * onCreateBindViewHolder, coloured by skin. setElement must run before play, because
 * mCustomGridView only exists after initView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.renleno.www.models.medical.queuetable.stylef.RoomQueue;
import cn.renleno.www.models.medical.queuetable.stylef.StyleFQueueTableModelA;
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
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

public class QueueTableViewStyleFF extends QueueTableView {
	// 标题栏类型
	private static final int TITLE_TYPE_ROOM = 1;	// 诊室一行
	private static final int TITLE_TYPE_DOC = 2;	// 医生那行
	/**
	 * Grid whose items are whole rows, each a List<String> with one entry per room column; the
	 * model type is what the refresh callback parses.
	 */
	private CustomGridView<List<String>, StyleFQueueTableModelA> mCustomGridView;
	private Context mContext;
	/**
	 * Records the last lifecycle call (play, stop, pause).
	 */
	State state = State.NONE;
	private String skinColor;
	// --------------------- 请求相关 -------------------------
	private String url;
	/**
	 * Poll interval in milliseconds, derived from the "interval" value in seconds, so "15" gives
	 * 15000; returned by timeOfNextPage.
	 */
	private int timeout = 10000;
	private int item_height = 20,item_width=20;
	/**
	 * Patient rows per page, at least 1; sent to the server in the url and used as the grid's row
	 * count.
	 */
	private int pati_row = 8;
	/**
	 * Room columns after the label column, so every title row and body row holds room_col + 1
	 * cells; it is not clamped, so 0 leaves only the label column.
	 */
	private int room_col = 3;
	private float textSize = 40,textSizeQueueNo = 40,textSizePId = 40;
	private int fontsize = 0;
	private ProgressBar mProgressbar;
	private android.widget.TextView mTvNoData;
	private LinearLayout ll_title_room;
	private LinearLayout ll_title_doc;
	/**
	 * Width in pixels of the body's label column; starts at 100 and is replaced on each accepted
	 * refresh by the measured width of the doctor title label.
	 */
	private int col_0_width = 100;

	/**
	 * Vertical orientation so the inflated layout added in initView fills the view top to bottom.
	 */
	public QueueTableViewStyleFF(Context context, String style) {
		super(context, style);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		// Any failure here, including in initView, is only logged, which can leave the view partly
		// built.
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try {
				// Each key is parsed in its own try, so a bad value keeps that field's default
				// without skipping the others.
				pati_row = Integer.parseInt(elementData.get("rows"));
				// Zero or negative row counts become 1; a non-numeric value keeps the default of
				// 8.
				if (pati_row <= 0)
				{
					pati_row=1;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				room_col = Integer.parseInt(elementData.get("cols"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				fontsize = Integer.parseInt(elementData.get("fontsize"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// pati_row is parsed above, so the clamped value is what goes into the url; "&" is
			// appended directly, so the configured url is expected to carry a query string
			// already, e.g. "...?a=1" becomes "...?a=1&action=<style>&DeviceId=<id>&rows=8".
			url = elementData.get("url");
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
				url = null;
			} else {
				url = url.trim();
				url = url + "&action=" + mStyle + "&DeviceId="
						+ element.getDataProvider().getDeviceId() + "&rows="
						+ pati_row;
			}
			try {
				// A missing or non-numeric interval keeps the 10000 ms default.
				timeout = Integer.parseInt(elementData.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				skinColor = elementData.get("skincolor");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// Runs last because it reads room_col, pati_row and skinColor set above.
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 初始化view
	 * 
	 * @param element
	 */
	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; layout params are assigned just before it is added at the end.
		View mView = mInflater.inflate(R.layout.queuetable_style_f_green, null);
		// 初始化 标题诊室栏
		ll_title_room = (LinearLayout) mView.findViewById(R.id.ll_title_room);
		ll_title_room.removeAllViews();
		// Column -1 is the label cell; columns 0..room_col-1 get text later from goToUpData.
		for (int col = -1; col < room_col; col++) {
			android.widget.TextView cellView = getTitleCellView(col, col_0_width, TITLE_TYPE_ROOM);
			if (col < 0) {
				cellView.setText("诊室");
			}
			ll_title_room.addView(cellView);
		}
		// 初始化 医生标题栏
		ll_title_doc = (LinearLayout) mView.findViewById(R.id.ll_title_doc);
		// Pink skin gets a pink doctor row, every other value the green one.
		if ("pink".equalsIgnoreCase(skinColor)) {
			ll_title_doc.setBackgroundColor(Color.rgb(213, 156, 211));
		} else {
			ll_title_doc.setBackgroundColor(Color.rgb(190, 244, 166));
		}

			ll_title_doc.removeAllViews();
			for (int col = -1; col < room_col; col++) {
			android.widget.TextView cellView = getTitleCellView(col, col_0_width, TITLE_TYPE_DOC);
			
			if (col < 0) {
				cellView.setText("医生");
			}
			ll_title_doc.addView(cellView);
		}
			mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
			mTvNoData = (android.widget.TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
			mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
			// The grid asks this callback for the url, parses each response through it and hands
			// the result to goToUpData.
			mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleFQueueTableModelA>() {
				@Override
				public String getUrl() {
					return url;
				}
				@Override
				public StyleFQueueTableModelA fromJsonString(Gson gson, String json) {
					// A parse failure leaves the model null.
					StyleFQueueTableModelA model = null;
					try {
						model = gson.fromJson(json, new TypeToken<StyleFQueueTableModelA>() {}.getType());
					} catch (Exception e) {
						
					}
					return model;
				}
				@Override
				public boolean goToUpData(StyleFQueueTableModelA model, boolean isSameData) {
					boolean triggerData = false;
					try {
						if (iDataProvider != null) {
							// Observers are notified on every refresh, even when the data has not
							// changed.
							iDataProvider.noticeOverNumObservers();
						}
						// Unchanged data, or a check code not matching Tag (case-insensitive),
						// leaves the display as is and returns false.
						if (!isSameData && StyleFQueueTableModelA.Tag.equalsIgnoreCase(model.getCheckCode())) {
								// Must run before getRowModel; it builds the rows for room_col
								// columns and applies the name-hiding flag.
								model.initRowModel_1(room_col,isHideNameDesc());
								List<List<String>> rowModel = model.getRowModel();
								List<RoomQueue> lstRoomQueue = model.getRoomQueues();
								if (lstRoomQueue != null) {
									// Mirrors the title construction: the cell for column col is
									// child col + 1.
									for (int col = -1; col < room_col; col++) {											
										if(col==-1){
											android.widget.TextView cellView =  (android.widget.TextView) ll_title_room.getChildAt(col+1);
											if(col<0)
											cellView.setText("诊室");
											
											android.widget.TextView cellView1 =  (android.widget.TextView) ll_title_doc.getChildAt(col+1);
											if(col<0)
												cellView1.setText("医生");
											
											// getWidth is 0 until layout has run; only row views
											// created after this take the new width.
											col_0_width = cellView1.getWidth();
										}else{			
											android.widget.TextView cellView =  (android.widget.TextView) ll_title_room.getChildAt(col+1);
											android.widget.TextView cellView1 =  (android.widget.TextView) ll_title_doc.getChildAt(col+1);
											// Rooms beyond room_col are dropped and missing rooms
											// blank their cells, e.g. room_col 3 with two rooms
											// leaves the third column empty.
											if(col< lstRoomQueue.size())	{
												String temp ="";
												temp = lstRoomQueue.get(col).getRoomName(); 
												// 诊室名带括号时，括号部分换行显示
												if (temp != null && temp.indexOf("(") >= 1){
													String mainText = temp.substring(0,temp.indexOf("("));						
													String bracketText = temp.substring(temp.indexOf("("));	
													cellView.setText(mainText+"\n"+bracketText);
												}else{
													cellView.setText(temp);
												}			
												
												Utils.setText(cellView1,lstRoomQueue.get(col).getDoctorName());
											}else{
												cellView.setText("");
												Utils.setText(cellView1,"");
											}
										}
									}
								}
								if(mProgressbar != null) {
									mProgressbar.setVisibility(View.GONE);
								}
								// An empty or null row model shows the no-data text and clears the
								// grid; both branches report true once the grid got data.
								if (rowModel != null && rowModel.size() > 0) {
									if(mTvNoData != null) {
										mTvNoData.setVisibility(View.GONE);
									}
									if(mCustomGridView != null) {
										mCustomGridView.setData(rowModel);
										triggerData = true;
									}
								} else {
									if(mTvNoData != null) {
										mTvNoData.setVisibility(View.VISIBLE);
									}
									if(mCustomGridView != null) {
										mCustomGridView.setData(new ArrayList<List<String>>());
										triggerData = true;
									}
								}
							} 
					} catch (Exception e) {
						// Any exception reports the refresh as not applied.
						triggerData = false;
						ComponentLogWriter.getLogWriter().log(e);
					}
					return triggerData;
				}
				
				@Override
				public long timeOfNextPage() {
					return timeout;
				}
				
				// The remaining callbacks are constant: no outside updates, no caching, zero cache
				// expiry, no pre-page hook, no pager display.
				@Override
				public boolean isUpdateByOutside() {
					return false;
				}
				
				@Override
				public boolean isCacheData() {
					return false;
				}
				
				@Override
				public boolean beforeNextPage() {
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
				public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {
				}

			});
			// Only green and pink skins get a row renderer; any other skin swaps mView for the
			// no_style layout, so the grid is never added to this view.
			if ("green".equalsIgnoreCase(skinColor) || "pink".equalsIgnoreCase(skinColor)) {
				mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
					@Override
					public void onInitCustomGridViewParmas(CustomGridView customGridView) {
						customGridView.setHorizontalSpacing(0);
						customGridView.setVerticalSpacing(0);
						// One column and pati_row rows per page, since each grid item is a full
						// row layout.
						customGridView.setNumColRow(1, pati_row);
					}
					
					@Override
					public View onCreateBindViewHolder(CustomGridView customGridView, int position, View convertView, final ViewGroup parent, int realPosition) {
						if (convertView == null) {
							// Recycled row views keep their tagged cells, so only new rows are
							// built here.
							convertView = getItemLayout(position);
						}
						List<String> bodyrow = (List<String>)  customGridView.getAdapter().getItem(position);
						LinearLayout ll_body_rows = (LinearLayout) convertView;
						int childCount = ll_body_rows.getChildCount();
						// A null row hides the whole row view.
						if (bodyrow != null) {
							for (int i = 0; i < childCount; i++) {
								View view = (View) ll_body_rows.getChildAt(i);
								if (view instanceof android.widget.TextView) {
									final android.widget.TextView cellView = (android.widget.TextView) view;
									// Tag -1 marks the label cell and 0..room_col-1 the room
									// columns; an untagged view counts as -1.
									int tag = (Integer) (cellView.getTag() == null ? -1 : cellView.getTag());
									if ("pink".equalsIgnoreCase(skinColor)) {
										if (tag < 0) {
											ShadowViewHelper.bindShadowHelper(
													new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
													cellView,
													Color.rgb(213, 73, 119));
											// Row number shown 1-based from realPosition, so
											// realPosition 8 displays "9".
											Utils.setText(cellView, (realPosition+1)+"");
										} else {
											// Even and odd room columns get alternating shades.
											if (tag % 2 == 0) {
												ShadowViewHelper.bindShadowHelper(
														new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
														cellView,
														Color.rgb(205, 105, 190));
											} else {
												ShadowViewHelper.bindShadowHelper(
														new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
														cellView,
														Color.rgb(202, 98, 151));
											}
											// A column past the end of this row's data gets null
											// text.
											Utils.setText(cellView, tag < bodyrow.size() ? bodyrow.get(tag) : null);
										}
									} else {
										// Default (green) palette, same layout rules as pink.
										if (tag < 0) {
											ShadowViewHelper.bindShadowHelper(
													new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
													cellView,
													Color.rgb(236, 151, 66));
											Utils.setText(cellView, (realPosition+1)+"");
										} else {
											if (tag % 2 == 0) {
												ShadowViewHelper.bindShadowHelper(
														new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
														cellView,
														Color.rgb(20, 77, 46));
											} else {
												ShadowViewHelper.bindShadowHelper(
														new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
														cellView,
														Color.rgb(44, 96, 58));
											}
											Utils.setText(cellView, tag < bodyrow.size() ? bodyrow.get(tag) : null);
										}
									}
									cellView.setVisibility(View.VISIBLE);
								} else {
									view.setVisibility(View.INVISIBLE);
								}
							}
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
			
			// The inflated layout fills this view.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mView.setLayoutParams(lparams);
			this.addView(mView);
	}
	
	private View getItemLayout(int row) {
		LinearLayout ll_body_row = new LinearLayout(getContext());
		ll_body_row.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		ll_body_row.setOrientation(LinearLayout.HORIZONTAL);
		
		AlwaysMarqueeTextView cellView ;
		// Builds room_col + 1 cells, the first tagged -1 for the row number.
		for (int col = -1; col < room_col;col++) {
			
			cellView = getBodyCellView(row, col);
			ll_body_row.addView(cellView);
		}
		return ll_body_row;
	}

	// body行信息
	private AlwaysMarqueeTextView getBodyCellView(int row, int col) {
		AlwaysMarqueeTextView cellView = new AlwaysMarqueeTextView(getContext());
		cellView.setGravity(Gravity.CENTER);
		cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// The column index stored here is what onCreateBindViewHolder reads to pick colour and
		// text.
		cellView.setTag(col);
		cellView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp;
		// The label column has a fixed width and weight 0; room columns are width 0 with weight 1,
		// so they split the remaining width equally.
		if (col < 0) {
			//设置列的权重
			lp = new LayoutParams(col_0_width,
					LayoutParams.MATCH_PARENT, 0);
		} else {
			//设置列的权重
			lp = new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1);
		}
		cellView.setPadding(6, 0, 6, 0);
		cellView.setLayoutParams(lp);
		return cellView;
	}
	// 标题信息
	private android.widget.TextView getTitleCellView(int col,int col_0_width, int type) {
		android.widget.TextView cellView = new android.widget.TextView(getContext());
		cellView.setGravity(Gravity.CENTER);
		cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		cellView.setTag(col);
		// Both title types use black text; only the doctor row is also bold.
		if (type == TITLE_TYPE_ROOM) {
			cellView.setTextColor(Color.BLACK);
		}
		if (type == TITLE_TYPE_DOC) {
			cellView.setTextColor(Color.BLACK);
			TextPaint paint = cellView.getPaint(); 
			paint.setFakeBoldText(true); 
		}
		LinearLayout.LayoutParams lp;
		// The title label column wraps its text; its measured width later sets col_0_width for the
		// body.
		if (col < 0) {
			//设置列的权重
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 0);
		} else {
			//设置列的权重
			lp = new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1);
		}
		cellView.setPadding(6, 0, 6, 0);
		cellView.setLayoutParams(lp);
		return cellView;
	}

	@Override
	public void play() {
		// Starts the first fetch 2000 ms later; does nothing but set state if initView never
		// created the grid.
		state = State.PLAYING;
		if(mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(2000);
		}
	}

	@Override
	public void stop() {
		// Only records state; paging continues until cancelPageTimer stops it.
		state = State.STOPED;
	}
	
	@Override
	public void pause()
	{
		state=State.PAUSED;
	}

	@Override
	public void release() {
	}

	@Override
	public void doScreenPrt(Canvas canvas) {
		// Renders this view's current hierarchy onto the given canvas.
		draw(canvas);
	}
	
	@Override
	public void sendGetDataMsg(long delayTime)
	{
		// Forwards the delay so an outside caller can force a refetch.
		if(mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(delayTime);
		}
	}
	
	@Override
	public void cancelPageTimer()
	{
		// Stops the grid's page timer.
		if(mCustomGridView != null) {
			mCustomGridView.stopPaging();
		}
	}
}
