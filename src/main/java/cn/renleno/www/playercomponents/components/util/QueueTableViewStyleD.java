/*
 * Shows a doctor queue board: a four-column title row (doctor, current patient, waiting patients,
 * patient count) above a CustomGridView of QueueRow items loaded from a URL and refreshed on a
 * timer. setElement reads the url, interval, skincolor and colradio settings, then initView
 * inflates a pink or green layout and registers two callbacks on the grid. One callback supplies
 * the URL, parses JSON and pushes rows into the grid. The other binds each row view and derives
 * how many rows fit. colRadio and textSize are shared by the titles and every row, so the columns
 * line up.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styleb.QueueRow;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelA;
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

/**说明：Q4界面样式(医生、当前就诊、等候就诊、待就诊人数) <br/>
 * */
public class QueueTableViewStyleD extends QueueTableView{
	/**===========主要组件参数============*/

	private LinearLayout ll_title;
	
	/**
	 * Title cells in the same order as colRadio; initTvTitles gives each one its weight by
	 * position.
	 */
	private TextView tv_title_doctorname;
	
	private TextView tv_title_callpaitent;
	
	private TextView tv_title_waitpaitent;
	
	private TextView tv_title_patientnum;

	/**
	 * Does the fetching, parsing and paging through the callbacks registered in initView; it stays
	 * null if setElement fails before initView.
	 */
	private CustomGridView<QueueRow, StyleBQueueTableModelA> mCustomGridView;

	private TextView mTvNoData;

	private ProgressBar mProgressbar;

	/**===========playerComponent固定参数=== =========*/

	State state = State.NONE;

	private Context mContext;

	/**===========数据提供者参数============*/

	private String url;

	/**===========程序需要的数据参数========*/

	private String skinColor;

	/**
	 * Refresh period returned by timeOfNextPage: an interval setting of 5 gives 5000, and a
	 * missing or non-numeric value keeps 10000.
	 */
	private int timeout = 10 * 1000;//ms

	private int dgvp_width = 0;

	private int dgvp_height = 0;

	/**
	 * Order is doctor, current patient, waiting patients, count; the default last-column share is
	 * 1/(2+2+4+1) = 1/9.
	 */
	private float[] colRadio = new float[] {2,2,4,1};//表头的列比例,数据  数量与该数组保持一致，否则配置的比例不会起作用


	/**
	 * Replaced in initView by the size fitted to the last column, then applied to every title and
	 * row cell.
	 */
	private float textSize = 25;

	/**
	 * Starts as the title row height in onInitCustomGridViewParmas, then is stretched to share out
	 * leftover pixels.
	 */
	private int item_height = 20;

	private int dgvp_col_count = 1;

	/**
	 * Default used only until the grid has a non-zero size.
	 */
	private int dgvp_row_count = 3;

	private int dgvp_grip_gap = 4;

	/**
	 * Vertical orientation stacks the inflated layout added in initView.
	 */
	public QueueTableViewStyleD(Context context, String style) {
		super(context,style);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Reads settings before building views, because initView uses skinColor and colRadio. A
	 * failure in a single setting is logged and its default kept; any other exception skips
	 * initView, leaving the grid null.
	 */
	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			//0.初始化数据获取接口
			iDataProvider = element.getDataProvider();
			//1.初始化数据
			url = elementData.get("url");
			// An empty or literal "null" url leaves url null, and getUrl hands that null to the
			// grid.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
				url = null;
			}else {
				// The style and device id are appended with '&', so a url such as "...?a=1"
				// becomes "...?a=1&action=<style>&DeviceId=<id>".
				url = url.trim()+"&action="+mStyle+"&DeviceId="+element.getDataProvider().getDeviceId();
			}
			try {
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
				String colRadioStr = elementData.get("colradio");
				if(colRadioStr != null){
					// "3:3:5:1" splits into four parts and is parsed; a count other than four is
					// ignored without logging.
					String[] radio = colRadioStr.trim().split(":");
					if(radio.length == colRadio.length){
						float[] temp = new float[radio.length];
						for(int i= 0;i<radio.length;i++){
							String s = radio[i].trim();
							float f = Float.parseFloat(s);
							// Parsing into temp first means a bad or non-positive value aborts
							// with colRadio untouched, never half-replaced.
							if(f <= 0){
								throw new IllegalArgumentException("argument must be bigger than 0");
							}
							temp[i] = f;
						}
						//都通过了
						for(int j = 0;j<temp.length;j++){
							colRadio[j] = temp[j];
						}
					}
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}


			//初始化界面
			initView(element);

		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	private void initView(Element element) {
		LayoutInflater mInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView;
		// Any skin other than "pink", including null, falls back to green; the same test picks row
		// layouts and highlight colours.
		if("pink".equalsIgnoreCase(skinColor)){
			mView = mInflater.inflate(R.layout.queuetable_style_d_pink, null);
		}else{ // 默认 green
			mView =mInflater.inflate(R.layout.queuetable_style_d_green,null);
		}

		ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);

		tv_title_doctorname = (TextView) mView.findViewById(R.id.tv_title_doctorname);
		tv_title_callpaitent = (TextView) mView.findViewById(R.id.tv_title_callpaitent);
		tv_title_waitpaitent = (TextView) mView.findViewById(R.id.tv_title_waitpaitent);
		tv_title_patientnum = (TextView) mView.findViewById(R.id.tv_title_patientnum);
		float totalColRadio = 0;
		for(int i = 0;i<colRadio.length;i++){
			totalColRadio += colRadio[i];
		}
		float radio_2 = ( colRadio[ colRadio.length -1]  )/ totalColRadio;
		int i = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_title_textpadding);
		// With element.width 900, no padding and default weights: (int)(900 * 1/9) - 10 = 90 px is
		// the width the three-character sample must fit, using factor 0.9.
		textSize = Utils.autoSetTextSize(tv_title_patientnum, "我我我", (int)((element.width-(mView.getPaddingLeft()+mView.getPaddingRight()))* radio_2) - 10, 0.9f);
		initTvTitles(tv_title_doctorname,tv_title_callpaitent,tv_title_waitpaitent,tv_title_patientnum);

		mProgressbar = (ProgressBar) mView.findViewById(R.id.queuetable_style_b_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.queuetable_style_b_tvNoData);
		// Raw cast; the generic types come from the two callbacks set below.
		mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
		//设置数据回调
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleBQueueTableModelA>(){

			@Override
			public boolean goToUpData(StyleBQueueTableModelA model,boolean isSameData) {
				boolean bool = false;
				try {
					if(iDataProvider != null) {
						iDataProvider.noticeOverNumObservers();
					}
					if(isSameData){
						return false;
					}
					if(StyleBQueueTableModelA.Tag.equalsIgnoreCase(model.getCheckCode())){//只认 const 里面写的标记

						final List<QueueRow> rows = model.getQueueRows();
						// Hiding the progress bar marks first valid data; play checks this
						// visibility to decide whether to fetch again.
						if(mProgressbar != null){
							mProgressbar.setVisibility(View.GONE);
						}
						if(rows != null && rows.size() >0){
							if(mTvNoData != null){
								mTvNoData.setVisibility(View.GONE);
							}
							if(mCustomGridView != null){
								mCustomGridView.setData(rows);
								bool = true;
							}
						}else{//没有数据，也要执行显示【无数据】，并清除之前的数据
							if(mTvNoData != null){
								mTvNoData.setVisibility(View.VISIBLE);
							}
							if(mCustomGridView != null){
								// An empty list still returns true so old rows are cleared.
								mCustomGridView.setData(new ArrayList<QueueRow>());
								bool = true;
							}
						}
					}
				} catch (Exception e) {
					bool = false;
					ComponentLogWriter.getLogWriter().log(e);
				}
				return bool;
			}

			@Override
			public String getUrl() {

				return url;
			}

			@Override
			public StyleBQueueTableModelA fromJsonString(Gson gson, String jsonStr) {
				StyleBQueueTableModelA templateModel = null;
				try {
					templateModel =  gson.fromJson(jsonStr, new TypeToken<StyleBQueueTableModelA>() {
					}.getType());
				} catch (Exception e) {
					//解析异常时返回 null
				}
				return templateModel;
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
			public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List data) {
			}

			@Override
			public void noticeHeadquarterToUpdate() {
			}

			@Override
			public boolean isUpdateByOutside() {
				// Paging and refresh are driven by timeOfNextPage instead of outside calls.
				return false;//使用软件自己的定时器定时刷新
			}

			@Override
			public boolean isCacheData() {
				return false;
			}

			@Override
			public long cacheDataExpiredTime(long lastDataTime) {
				return 0;
			}
		});

		mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

			@Override
			public View onCreateBindViewHolder(CustomGridView mCustomGridView,int position, View convertView, ViewGroup parent, int mPosition) {
				ViewHolder mHolder;
				if (convertView == null) {
					mHolder = new ViewHolder();

					if("pink".equalsIgnoreCase(skinColor)){
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queuetableview_style_b_item_pink,null);
					}else{
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queuetableview_style_b_item_green,null);
					}

					mHolder.tv_roomname = (TextView)convertView.findViewById(R.id.tv_roomname);
					// Room name is filled in below but never shown in this style.
					mHolder.tv_roomname.setVisibility(View.GONE);
					mHolder.tv_doctorname = (TextView)convertView.findViewById(R.id.tv_doctorname);
					mHolder.tv_callpaitent = (TextView)convertView.findViewById(R.id.tv_callpaitent);
					mHolder.tv_waitpaitent = (TextView)convertView.findViewById(R.id.tv_waitpaitent);
					mHolder.tv_patientnum = (TextView)convertView.findViewById(R.id.tv_patientnum);

					// Same weights and text size as the title row, so row cells align under their
					// headings.
					initTvTitles(mHolder.tv_doctorname,mHolder.tv_callpaitent,mHolder.tv_waitpaitent,mHolder.tv_patientnum);

					convertView.setTag(mHolder);
				}else{
					mHolder = (ViewHolder) convertView.getTag();
				}
				QueueRow row = (QueueRow) mCustomGridView.getAdapter().getItem(position);
				if(row != null){
					mHolder.tv_doctorname.setText(row.getDoctorName());

					mHolder.tv_roomname.setText(row.getRoomName());

					mHolder.tv_callpaitent.setText(row.getCallPatientName());

					String waitNamesStr = row.getWaitPatientNames();
					if(waitNamesStr == null){
						waitNamesStr="";
					}
					// The names go through HTML handling and colouring, then Html.fromHtml renders
					// the markup: yellow on pink, red on green.
					waitNamesStr = Utils.dealHtmlString(waitNamesStr);

					if("pink".equalsIgnoreCase(skinColor)){//pink
						waitNamesStr = Utils.dealHtmlColor(waitNamesStr, "#ffff00");
					}else{// green
						waitNamesStr = Utils.dealHtmlColor(waitNamesStr, "#F52A2F");
					}

					mHolder.tv_waitpaitent.setText(Html.fromHtml(waitNamesStr));

					// Concatenating "" passes a String; setText(int) would treat the number as a
					// resource id.
					mHolder.tv_patientnum.setText(row.getPatientNum()+"");
					convertView.setVisibility(View.VISIBLE);
				}else{
					convertView.setVisibility(View.INVISIBLE);
				}
				return convertView;
			}

			@Override
			public void onInitCustomGridViewParmas(CustomGridView view) {

				int ll_title_height = ll_title.getHeight();
				dgvp_grip_gap =(int) getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);
				dgvp_width = view.getWidth();
				dgvp_height = view.getHeight();
				if(dgvp_height > 0 && dgvp_width > 0){
					item_height = ll_title_height;
					dgvp_col_count = 1;
					/*
					 * n*a + (n-1)*b <= x
					 * (n*a + (n-1)*b + b) <= x+b
					 * (n*a + (n)*b) <= x+b
					 * n(a+b) <= x+b
					 * n <=( x+b)/(a+b)
					 * n = floor[ (x+b)/(a+b) ] 下取整
					 */
					dgvp_row_count = (dgvp_height + dgvp_grip_gap)/(item_height+dgvp_grip_gap);
					//至少一行，避免下面除以 0
					if(dgvp_row_count < 1){
						dgvp_row_count = 1;
					}
					//下面还原真实的item_height
					item_height = (dgvp_height + dgvp_grip_gap)/dgvp_row_count - dgvp_grip_gap;

					if(dgvp_col_count < 1){
						dgvp_col_count = 1;
					}
					if(dgvp_row_count < 1){
						dgvp_row_count = 1;
					}
					if(dgvp_grip_gap < 1){
						dgvp_grip_gap = 1;
					}

					view.setHorizontalSpacing(dgvp_grip_gap);
					view.setVerticalSpacing(dgvp_grip_gap);
					view.setNumColRow(dgvp_col_count, dgvp_row_count);
				}
			}



		});



		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mView.setLayoutParams(lparams);
		addView(mView);
	}

	/**
	 * Arguments must follow colRadio's order, and each view's layout params must be LinearLayout
	 * params for the weight cast.
	 */
	private void initTvTitles(TextView ... tvs) {
		for(int i= 0,len = tvs.length;i<len;i++){
			LinearLayout.LayoutParams lparams =  (LinearLayout.LayoutParams) tvs[i].getLayoutParams();
			lparams.weight = colRadio[i];
			tvs[i].setTextSize(textSize);
		}

	}

	/**
	 * Caches the cell views of a recycled row so binding skips findViewById.
	 */
	private class ViewHolder{
		TextView tv_doctorname;
		TextView tv_callpaitent;
		TextView tv_waitpaitent;
		TextView tv_patientnum;
		TextView tv_roomname;
	}


	@Override
	public void play() {
		state = State.PLAYING;
		if(mProgressbar != null){
			if(mProgressbar.getVisibility() == View.VISIBLE){
				if(mCustomGridView != null){
					mCustomGridView.sendGetDataMsg(2000L);
				}
			}
		}
	}

	@Override
	public void stop() {
		// Only records the state; paging keeps running until cancelPageTimer is called.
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
		draw(tempC);
	}

	@Override
	public void sendGetDataMsg(long time) {

		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(time);
		}
	}

	@Override
	public void cancelPageTimer() {
		if (mCustomGridView != null)
			mCustomGridView.stopPaging();
	}


}
