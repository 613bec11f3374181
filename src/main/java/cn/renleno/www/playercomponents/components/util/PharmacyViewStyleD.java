/*
 * Shows a pharmacy queue board: a row of window title cells above a paged grid whose rows list
 * patient names for every window side by side. setElement reads layout, font, URL, interval and
 * skin settings from the element data, then initView inflates the layout and wires a
 * CustomGridView through two callbacks. The refresh callback supplies the URL and a Gson parser
 * for StyleAPharmacyViewModelD, fills the title cells from the model's window names and passes its
 * row model to the grid. The bind callback builds each row as room_col * patient_col equal-width
 * cells, each tagged with its index into the row's string list and shaded by window. The playback
 * methods mostly record state or forward to the grid.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.medical.pharmacy.StyleAPharmacyViewModelD;
import cn.renleno.www.models.medical.pharmacy.WindowNamesModel;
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

public  class PharmacyViewStyleD extends PharmacyView{
	private ProgressBar mProgressbar;
	private android.widget.TextView mTvNoData;
	private CustomGridView<List<String>,StyleAPharmacyViewModelD> mCustomGridView;
	private LinearLayout ll_title_room;
	/**
	 * Grid rows per page, passed to setNumColRow; a value of zero or less from the element data
	 * becomes 1.
	 */
	private int pati_row = 1;
	/**
	 * Number of windows: one title cell each, and each grid row holds room_col * patient_col body
	 * cells.
	 */
	private int room_col = 1;
	/**
	 * Body text size in sp and body cells per window in each row; patient_col falls back to 1 for
	 * non-positive input, while fontsize keeps whatever integer is parsed.
	 */
	private int fontsize = 0,patient_col = 3;
	private int windowFontSize = 52;
	/**
	 * Paging interval in milliseconds, returned by timeOfNextPage; the element's interval is in
	 * seconds, so 10 becomes 10000.
	 */
	private int timeout = 10000;
	private String url;
	private String skinColor;
	private Context mContext;
	/**
	 * Set by play, stop and pause.
	 */
	State state = State.NONE;
	public PharmacyViewStyleD(Context context, String style) {
		super(context, style);
		this.mContext = context;
		this.setOrientation(android.widget.LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {
		// Each setting is parsed in its own try, so a missing or non-numeric value is logged and
		// only that field keeps its default while the others still load.
		try {
			super.setElement(element);
			ElementData eleData = element.getElementData();
			try {
				pati_row = Integer.parseInt(eleData.get("rows"));
				if (pati_row <= 0)
					pati_row = 1;
			} catch (Exception e2) {
				ComponentLogWriter.getLogWriter().log(e2);
			}
			try {
				room_col = Integer.parseInt(eleData.get("cols"));
				if (room_col <= 0)
					room_col = 1;
			} catch (Exception e2) {
				ComponentLogWriter.getLogWriter().log(e2);
			}
			try {
				patient_col = Integer.parseInt(eleData.get("patientcol"));
				if (patient_col <= 0)
					patient_col = 1;
			} catch (Exception e2) {
				ComponentLogWriter.getLogWriter().log(e2);
			}
			try {
				fontsize = Integer.parseInt(eleData.get("fontsize"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				windowFontSize = Integer.parseInt(eleData.get("windowfontsize"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			this.url = eleData.get("url");
			// An empty url or the literal "null" leaves url null; otherwise the style, type E and
			// device id are appended with '&', joining a query string already in the configured
			// url.
			if(TextUtils.isEmpty(url) || url.equalsIgnoreCase("null"))
				this.url = null;
			else
				this.url = url.trim() + "&action=" + this.mStyle + "&Type=E" + "&DeviceId=" + element.getDataProvider().getDeviceId();
			try {
				timeout = Integer.parseInt(eleData.get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				skinColor = eleData.get("skincolor");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// initView runs last because it reads room_col, pati_row, patient_col and both font
			// sizes parsed above.
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.pharmacyview_style_d_green, null);
		ll_title_room = (LinearLayout) mView.findViewById(R.id.ll_title_room);
		// One title cell per window; goToUpData later fills them by child index.
		ll_title_room.removeAllViews();
		for (int i = 0; i < room_col; i++) {
			android.widget.TextView txt = getTitleCellView(i);
			ll_title_room.addView(txt);
		}
		mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
		mTvNoData = (android.widget.TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
		mCustomGridView = (CustomGridView<List<String>,StyleAPharmacyViewModelD>) mView.findViewById(R.id.cgv_docts);
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAPharmacyViewModelD>() {

			@Override
			public boolean goToUpData(StyleAPharmacyViewModelD obj,boolean isCacheData) {
				boolean b = false;
				try {
					// Observers are notified on every callback, cached data included, before any
					// checks.
					if (iDataProvider != null)
						iDataProvider.noticeOverNumObservers();
					if (!isCacheData) {
						// Only fresh data whose check code matches the model's Tag is applied;
						// anything else leaves the board unchanged and returns false.
						if (StyleAPharmacyViewModelD.Tag.equalsIgnoreCase(obj.getCheckCode()))
						{
							// Builds the row model so each row carries patient_col names for each
							// of room_col windows.
							obj.initRowModel(room_col, patient_col);
							List<List<String>> datas = obj.getRowModel();
							List<WindowNamesModel> rooms = obj.getWaitPatients();
							if (rooms != null) {
								for (int i = 0; i < room_col; i++) {
									android.widget.TextView txt = (android.widget.TextView) ll_title_room.getChildAt(i);
									if (i < rooms.size()) {
										String roomCellText = rooms.get(i).getWindowName();
										// A name with '(' after its first character is split onto
										// two lines, so "W1(A)" becomes "W1" and "(A)"; without
										// '(' or with it in front, the text is set as is.
										if(roomCellText == null || roomCellText.indexOf("(") < 1)
											txt.setText(roomCellText);
										else {
											String roomName = roomCellText.substring(0, roomCellText.indexOf("("));
											roomCellText = roomCellText.substring(roomCellText.indexOf("("));
											txt.setText(roomName + "\n" + roomCellText);
										}
									} else {
										// Windows beyond the returned list get blank titles.
										txt.setText("");
									}
								}

							}
							// Hiding the progress bar marks that valid data has arrived; play
							// relies on this.
							if (mProgressbar != null)
								mProgressbar.setVisibility(View.GONE);
							if (datas != null && datas.size() > 0) {
								if (mTvNoData != null)
									mTvNoData.setVisibility(View.GONE);
								if (mCustomGridView != null) {
									mCustomGridView.setData(datas);
									b = true;
								}
							} else {
								if (mTvNoData != null)
									mTvNoData.setVisibility(View.VISIBLE);
								if (mCustomGridView != null) {
									// An empty result still clears the grid and counts as handled.
									mCustomGridView.setData(new ArrayList<List<String>>());
									b = true;
								}
		
							}
						}
					}
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
				// True only when data was handed to the grid.
				return b;
			}

			@Override
			public StyleAPharmacyViewModelD fromJsonString(Gson gson, String str) {
				StyleAPharmacyViewModelD td=null;
				try{
					td=gson.fromJson(str, new TypeToken<StyleAPharmacyViewModelD>() {
					}.getType());
				}catch(Exception e){}
				return td;
			}

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public void noticeHeadquarterToUpdate() {

			}

			@Override
			public long timeOfNextPage() {
				// Delay before the grid pages, from the element's interval.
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
			public long cacheDataExpiredTime(long lastObtainDataTime) {
				return 0;
			}

			@Override
			public boolean isUpdateByOutside() {
				return false;
			}

			@Override
			public void showPager(int maxPage, int nextPager, int everyPageSize, int totalSize, List<Integer> statistics) {

			}

		});
		mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
			@Override
			public void onInitCustomGridViewParmas(CustomGridView customGridView) {
				customGridView.setHorizontalSpacing(0);
				customGridView.setVerticalSpacing(0);
				// One column, pati_row rows per page; each grid item is a whole row of cells.
				customGridView.setNumColRow(1,pati_row);

			}

			@Override
			public View onCreateBindViewHolder(CustomGridView customGridView, int curPosi, View convertView,
											   ViewGroup parent, int curPage) {
				if (convertView == null) {
					// A recycled row is reused as is, so the cell count fixed by getItemLayout
					// stays until the view is rebuilt.
					convertView = getItemLayout(curPosi);
				}
				List<String> list = (List<String>) customGridView.getAdapter().getItem(curPosi);

				LinearLayout ll =(LinearLayout)convertView;
				int cc =ll.getChildCount();

				if (list != null ) {

					for (int column = 0; column <cc; column++) {
						View vl = ll.getChildAt(column);

						if(vl instanceof  android.widget.TextView) {
							android.widget.TextView   item_txt_body = (android.widget.TextView) vl;
							// The cell's tag, set in getBodyCellView, is its index into this row's
							// list.
							int patientsize = (item_txt_body.getTag() == null) ? -1 : (int) item_txt_body.getTag();//得到当前是第几个位置视图
							// The total cell count is passed as patientsize, so backColor finds
							// the window by dividing it by room_col.
							backColor(cc,column,item_txt_body);
							// Names pass through hidePartName according to isHideNameDesc; cells
							// past the list get null.
							Utils.setText(item_txt_body,
									(patientsize < list.size())
											?Utils.hidePartName(list.get(patientsize),Boolean.parseBoolean(isHideNameDesc())?1:0,isHideNameDesc())
											:null);
							//如果当前视图被服用的让他显示出来
							item_txt_body.setVisibility(View.VISIBLE);
							// Cells past the list or with empty text become INVISIBLE, keeping
							// their width so columns stay aligned under the titles.
							if ( patientsize >= list.size()) {
								item_txt_body.setVisibility(View.INVISIBLE);//这里没数据的把他隐藏掉
							} else if (list.get(patientsize) == null || list.get(patientsize).equals("")) {
								item_txt_body.setVisibility(View.INVISIBLE);
							}
							
						}else{
							vl.setVisibility(View.INVISIBLE);//这里没数据的把他隐藏掉
						}

					}
					convertView.setVisibility(View.VISIBLE);
				} else {
					// A null row hides the whole row.
					convertView.setVisibility(View.INVISIBLE);//这里没数据的把他隐藏掉
				}
				return convertView;
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(layoutParams);
		this.addView(mView);

	}
	// 找出该列所属的窗口序号（从1开始）
	private int newCol(int patientsize,int column,int room){
		// Returns the 1-based window holding the column, stepping down from room_col. With 6 cells
		// and room_col 2 (3 per window), column 4 stays at 2; column 1 is below 3, so it recurses
		// to window 1, where it fits.
		if(column >= (patientsize/room_col)*room  || column < (room-1)*(patientsize/room_col) ){
			room = newCol(patientsize,column,room-1);
		}
		return room;
	}
	private  void backColor(int patientsize,int column,android.widget.TextView item_txt_body){
		// Odd and even window numbers get different shades, so neighbouring windows alternate.
		int cl = newCol(patientsize,column,room_col);
		// skincolor picks the shade pair, compared case-insensitively.
		if("pink".equalsIgnoreCase(skinColor)){
			if (cl % 2 == 0) {
				ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
						android.graphics.Color.rgb(246, 155, 196));
			} else {
				ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
						android.graphics.Color.rgb(254, 126, 227));
			}
		}else if("green".equalsIgnoreCase(skinColor)){
			if (cl % 2 == 0) {
				ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
						android.graphics.Color.rgb(70, 193, 22));
			} else {
				ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
						android.graphics.Color.rgb(69, 139, 26));
			}
		}else if("blue".equalsIgnoreCase(skinColor)){
			if (cl% 2 == 0) {
				ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
						android.graphics.Color.rgb(0, 132, 199));
			} else {
				ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
						android.graphics.Color.rgb(13, 88, 195));
			}
		} else if (cl % 2 == 0) {
			// Any other skincolor, including null, uses the same pair as blue.
			ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
					android.graphics.Color.rgb(0, 132, 199));
		} else {
			ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1), item_txt_body,
					android.graphics.Color.rgb(13, 88, 195));
		}
	}
	private View getItemLayout(int curPosi) {  //得到一行的视图布局
		LinearLayout ll = new LinearLayout(getContext());
		ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// The cell count must match what initRowModel uses, room_col * patient_col, since cells
		// index the row list by position.
		for (int column = 0; column < room_col*patient_col; column++) {   //column-游标列
			AlwaysMarqueeTextView patientName = getBodyCellView(curPosi,column);
			ll.addView(patientName);
		}
		return ll;
	}

	private AlwaysMarqueeTextView getBodyCellView(int rowIndex, int columnIndex) { //创建我们可以使用的TextView
		AlwaysMarqueeTextView textView = new AlwaysMarqueeTextView(getContext());
        textView.setGravity(Gravity.CENTER);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		// The bind callback reads this tag as the list index.
		textView.setTag(columnIndex);
        
        textView.setTextColor(Color.WHITE);

		//给TextView设置权重
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// Zero width with weight 1 gives every cell an equal share of the row.
		textView.setPadding(6,0,6,0);
		textView.setLayoutParams(lp);
		return textView;
	}

	private android.widget.TextView getTitleCellView(int columnIndex) { //创建我们可以使用的TextView

		android.widget.TextView textView = new android.widget.TextView(getContext());
        textView.setGravity(Gravity.CENTER);
		// Uses windowfontsize from the element data, 52 sp by default.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, windowFontSize);
		textView.setTag(columnIndex);
		textView.setTextColor(Color.BLACK);
		textView.getPaint().setFakeBoldText(true);
		//给TextView设置权重
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textView.setPadding(6,0,6,0);
		textView.setLayoutParams(lp);
		return textView;
	}
	@Override
	public void play() {
		state = State.PLAYING;
		if (mProgressbar != null) {
			// A visible progress bar means no valid data has arrived yet, so a fetch is requested
			// after 1000 ms.
			if (mProgressbar.getVisibility() == View.VISIBLE) {//还未得到服务器的数据
				if (mCustomGridView != null)
					mCustomGridView.sendGetDataMsg(1000);
			}
		}
	}

	@Override
	public void stop() {
		// stop and pause only record the state; the grid's paging is stopped by cancelPageTimer.
		state = State.STOPED;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void release() {
		try {
			// Drops the inflated layout; a later setElement would inflate a new one.
			this.removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void doScreenPrt(Canvas tempC) {

		// Renders the current board into the caller's canvas.
		this.draw(tempC);
	}
	@Override
	public void sendGetDataMsg(long sendMsgTime) {
		// Forwards the delay to the grid; does nothing before initView has run.
		if (mCustomGridView != null)
			mCustomGridView.sendGetDataMsg(sendMsgTime);
	}

	@Override
	public void speakBefore(StyleAPharmacyViewModelB model) {

	}

	@Override
	public void speakDone() {

	}

	@Override
	public void cancelPageTimer() {
		// Stops the grid's page timer that timeOfNextPage drives.
		if (mCustomGridView != null)
			mCustomGridView.stopPaging();
	}
}
