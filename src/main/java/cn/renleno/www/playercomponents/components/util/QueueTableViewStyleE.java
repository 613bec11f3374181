/*
 * Shows a paged queue table whose five columns are queue order, patient name, doctor, patient
 * status and room, filled from JSON fetched from a configured address. setElement reads the
 * address, refresh interval, skin colour and column weights, then calls initView. initView
 * inflates a pink or green page and passes two callbacks to CustomGridView: one supplies the
 * address, parses replies and pushes rows to the grid, the other builds each row and works out how
 * many rows fit. The header and row cells share colRadio and textSize through initTvTitles, so
 * both must be final before initView runs. play, stop and pause mostly record state; play also
 * starts the first fetch while no data has been shown.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styled.QueueRow;
import cn.renleno.www.models.medical.queuetable.styled.StyleEQueueTableModelA;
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
 * 排队表表格风格E
 *
 */
public class QueueTableViewStyleE extends QueueTableView
{
	/**加载进度条**/
	private ProgressBar mProgressbar;
	/**当没有数据的时候要进行显示的text**/
	private TextView mTvNoData;
	/** 表格风格E **/
	private CustomGridView<QueueRow, StyleEQueueTableModelA> mCustomGridView;

	/** 播放状态 **/
	State state = State.NONE;
	/** 采集上级平台数据的路径 **/
	private String url;
	/** 上下文语境 **/
	private Context mContext;
	/** 更新频率，默认10秒 **/
	private int timeout = 10 * 1000;

    /**
     * Header row; its measured height becomes the starting row height in
     * onInitCustomGridViewParmas, so rows match the header.
     */
    private LinearLayout ll_title;
    private TextView tv_title_roomname;
    private TextView tv_title_paitentname;
    private TextView tv_title_doctorname;
    private TextView tv_title_paitentstatus;
    private TextView tv_title_patientorder;
    /**
     * "pink" in any case picks the pink layouts for both the page and the rows; any other value,
     * including null, picks green.
     */
    private String skinColor;

    /**显示框的宽，高**/
    private int dgvp_width=0,dgvp_height=0;
    /**
     * One weight per column, indexed in the argument order used by initTvTitles: order, patient
     * name, doctor, status, room.
     */
    private float[] colRadio = new float[] { 1f, 1.8f, 1.6f, 1.8f, 2.1f };// 文字比例

    /**
     * Replaced in initView by a size fitted to the first column, then reused for every header and
     * row cell.
     */
    private float textSize = 25f;//初始文字大小25

    /** 每个条目的高 **/
    private int  item_height=20;
    /** 动态设置的列的个数 **/
    private int dgvp_col_count=1;
    /** 动态设置行的条目个数 **/
    private int dgvp_row_count=3;
    /** 动态设置条目之间的间距 **/
    private int dgvp_grip_gap=4;

	/**
	 * The stored context is used to inflate the page; vertical orientation stacks the inflated
	 * page inside this layout.
	 */
	public QueueTableViewStyleE(Context context, String style)
	{
		super(context, style);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element e)
	{
		try
		{
			super.setElement(e);
			ElementData data = e.getElementData();
			// 数据上级网络地址，jsonstring格式的数据
			this.url = data.get("url");
			// The trimmed address gets the style and device id appended, e.g. "abc?x=1" with style
			// "E" and device "D1" becomes "abc?x=1&action=E&DeviceId=D1"; an empty address or the
			// text "null" leaves url null.
			if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null"))
				url = url.trim() + "&action=" + this.mStyle + "&DeviceId=" + e.getDataProvider().getDeviceId();
			else
				url = null;
			
			try{
				// The interval is given in seconds; a missing or non-numeric value makes parseInt
				// throw, which is logged, and the previous value (10 seconds by default) is kept.
				timeout = Integer.parseInt(data.get("interval")) * 1000;
			}catch(Exception ex){ComponentLogWriter.getLogWriter().log(ex);}
			
			try{//替换皮肤
				skinColor = data.get("skincolor");
			}catch(Exception ex){ComponentLogWriter.getLogWriter().log(ex);}
			
			// Expects exactly five colon-separated positive numbers, e.g. "1:2:2:2:3"; any other
			// count is ignored without logging.
			try{//切换文字所占比例
				String colradio = data.get("colradio");
				if(colradio!=null){
					colradio = colradio.trim();
					String[] colradios = colradio.split(":");
					if(colradios.length == colRadio.length){
						float[] temp = new float[colradios.length];
						for(int i=0;i<colradios.length;i++){
							String s = colradios[i].trim();
							float t = Float.parseFloat(s);
							// A zero, negative or unparsable part throws before any copy, so
							// colRadio is never left half replaced.
							if(t<=0)throw new IllegalArgumentException("argument must be bigger than 0");
							temp[i]=t;
						}
						
						for(int i=0;i<temp.length;i++){
							colRadio[i] = temp[i];
						}
					}
				}
			}catch(Exception ex){ComponentLogWriter.getLogWriter().log(ex);}
			//初始化view
			initView(e);
		}
		catch (Exception ex)
		{
			// A failure here, including inside initView, is only logged, so the page may not be
			// built; later methods check mCustomGridView for null.
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

    private void initView(Element element) {
		// 初始化页面
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View mView;
		if("pink".equalsIgnoreCase(skinColor)){
			mView = mInflater.inflate(R.layout.queuetable_style_e_pink, null);
		}else{
			mView = mInflater.inflate(R.layout.queuetable_style_e_green, null);
		}
		
		ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        tv_title_roomname = (TextView) mView.findViewById(R.id.tv_roomname);
        tv_title_paitentname = (TextView) mView.findViewById(R.id.tv_paitentname);
        tv_title_doctorname = (TextView) mView.findViewById(R.id.tv_doctorname);
        tv_title_paitentstatus = (TextView) mView.findViewById(R.id.tv_paitentstatus);
        tv_title_patientorder = (TextView) mView.findViewById(R.id.tv_patientorder);
        
        //让数字占一份
        float totalColRadio = 0;
        for (int i = 0; i < colRadio.length; i++) {
            totalColRadio=totalColRadio+colRadio[i];
        }

        // Share of the width that the first column gets; with the default weights the total is
        // 8.3, so about 0.12.
        float radio_2=colRadio[0]/totalColRadio;

        int titlePadding= (int) getResources().getDimension(R.dimen.queuetableview_styple_b_title_textpadding);
        // The first-column width is estimated from the element width minus page padding, e.g.
        // width 800 with no padding gives (int)(800*0.12)=96, minus 10 gives 86 pixels for three
        // wide characters.
        textSize= Utils.autoSetTextSize(tv_title_patientorder, "我我我", (int) ((element.width-(mView.getPaddingLeft()+mView.getPaddingRight()))*radio_2)-10, 0.9f);

        // Argument order must match the colRadio indices, and rows pass the same order so columns
        // line up.
        initTvTitles(tv_title_patientorder,
                tv_title_paitentname,
                tv_title_doctorname,
                tv_title_paitentstatus,
                tv_title_roomname);

		// 获取加载进度条
		mProgressbar = (ProgressBar) mView.findViewById(R.id.queuetable_style_b_progressbar);
		// 获取显示无数据的tv
		mTvNoData = (TextView) mView.findViewById(R.id.queuetable_style_b_tvNoData);
		/** 自定义GridView **/
		mCustomGridView = (CustomGridView<QueueRow, StyleEQueueTableModelA>) mView.findViewById(R.id.cgv_docts);
		// Supplies the grid's fetch loop with its address, parsing, timing and the handling of
		// each result.
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleEQueueTableModelA>()
		{
			/**
			 * 
			 * @Title: goToUpData
			 * @Description: 去刷新数据PV
			 * @param isSameData
			 *            当前获取的数据是否与上次相同
			 * @return boolean
			 */
			@Override
			public boolean goToUpData(StyleEQueueTableModelA t, boolean isSameData)
			{
				// Returns true only when the grid was handed a list, full or empty.
				boolean flag=false;
                try {
                    // 去通知服务器更新数据
                    if (iDataProvider != null)
                        iDataProvider.noticeOverNumObservers();
                    // Observers are notified on every call, but unchanged data or a check code
                    // other than StyleEQueueTableModelA.Tag leaves the screen, including the
                    // progress bar, as it is.
                    if (!isSameData && StyleEQueueTableModelA.Tag.equalsIgnoreCase(t.getCheckCode())) {
                        List<QueueRow> mQrd = t.getQueueRows();
                        // 隐藏进度条
                        if (mProgressbar != null)
                            mProgressbar.setVisibility(View.GONE);
                        // 如果有数据
                        if (mQrd != null && mQrd.size() > 0) {
                            // 隐藏无数据显示的界面
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.GONE);
                            }
                            // 显示gridView界面
                            if (mCustomGridView != null) {
                                mCustomGridView.setData(mQrd);
                                flag=true;
                            }
                        } else {
                            // 显示无数据的界面
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.VISIBLE);
                            }
                            // 清空界面
                            if (mCustomGridView != null) {
                                // An empty list clears stale rows instead of keeping the last page
                                // on screen.
                                mCustomGridView.setData(new ArrayList<QueueRow>());
                                flag=true;
                            }
                        }
                    }
                } catch (Exception e) {
                    flag=false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
				return flag;
			}

			/**
			 * 
			 * @return 采集上级平台数据的路径
			 */
			@Override
			public String getUrl()
			{
				return url;
			}

			/**
			 * 从gson字符串获取实体类
			 * 
			 * @param json
			 * @return
			 */
			@Override
			public StyleEQueueTableModelA fromJsonString(Gson gson, String json)
			{
				StyleEQueueTableModelA m = null;
				try
				{
					// Malformed JSON is swallowed and null is returned, so the caller must handle
					// a null model.
					m = gson.fromJson(json, new TypeToken<StyleEQueueTableModelA>()
					{
					}.getType());
				}
				catch (Exception e)
				{
				}
				return m;
			}

			/**
			 * 
			 * @return 更新频率
			 */
			@Override
			public long timeOfNextPage()
			{
				// Milliseconds between pages or refreshes, taken from the "interval" setting.
				return timeout;
			}

			/**
			 * 开始下一页之前
			 * 
			 * @return 是否有新的加载程序加入
			 */
			@Override
			public boolean beforeNextPage()
			{
				// No extra loader, no caching and no pager display are used; each of these
				// callbacks returns a fixed value or does nothing.
				return false;
			}

			/**
			 * 是否缓存数据
			 * 
			 * @return boolean
			 */
			@Override
			public boolean isCacheData()
			{
				return false;
			}

			@Override
			public long cacheDataExpiredTime(long lastDataTime)
			{
				return 0l;
			}

			@Override
			public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list)
			{
			}

			@Override
			public void noticeHeadquarterToUpdate()
			{
			}

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }
        });

		mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack()
		{
			@SuppressLint("InflateParams")
			@Override
			public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int realPosition)
			{
				View view = null;
				ViewHolder mHolder=null;

                // Each row view is inflated once and its cell views kept in a holder in the tag,
                // so reused views skip the lookups.
                if (convertView == null) {
                    mHolder = new ViewHolder();

                    // 让data条目创建view，并添加有些view的子类中
                    if("pink".equalsIgnoreCase(skinColor)){
                    	view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.queuetableview_style_e_item_pink, null);
                    }else{
                    	view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.queuetableview_style_e_item_green, null);
                    }
                    mHolder.tv_roomname = (TextView) view.findViewById(R.id.tv_roomname);
                    mHolder.tv_doctorname = (TextView) view.findViewById(R.id.tv_doctorname);
                    mHolder.tv_paitentname = (TextView) view.findViewById(R.id.tv_paitentname);
                    mHolder.tv_paitentstatus = (TextView) view.findViewById(R.id.tv_paitentstatus);
                    mHolder.tv_patientorder = (TextView) view.findViewById(R.id.tv_patientorder);
                    // Cells get the same weights and text size as the header so each value sits
                    // under its title.
                    initTvTitles(mHolder.tv_patientorder, mHolder.tv_paitentname, mHolder.tv_doctorname,mHolder.tv_paitentstatus,mHolder.tv_roomname);
                    view.setTag(mHolder);
                } else {
                    view = (View) convertView;
                    mHolder = (ViewHolder) view.getTag();
                }

                // 处理data当前位置条目所指向的数据
				QueueRow m = (QueueRow) mCustomGridView.getAdapter().getItem(position);
				// A null item (an empty slot on the last page) keeps its space but is hidden.
				if (m != null)
				{
					mHolder.tv_doctorname.setText(m.getDoctorName());
					mHolder.tv_roomname.setText(m.getRoomName());
					mHolder.tv_paitentname.setText(m.getPatientName());
					mHolder.tv_paitentstatus.setText(m.getPatientStatus());
					// Concatenating with an empty string makes the order value plain text before
					// it is shown.
					mHolder.tv_patientorder.setText(m.getPatientOrder() + "");

					view.setVisibility(View.VISIBLE);
				}
				else
				{
					view.setVisibility(View.INVISIBLE);
				}

				return view;
			}

			@Override
			public void onInitCustomGridViewParmas(CustomGridView view) {
                // Heights are only known after layout; before then both sizes are 0 and the check
                // below skips all setup.
                int ll_title_height= ll_title.getHeight();

                dgvp_grip_gap = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);

                dgvp_width  = view.getWidth();
                dgvp_height = view.getHeight();

                if (dgvp_height > 0 && dgvp_width > 0) {
                    item_height=ll_title_height;

                    dgvp_col_count=1;
                    // 至少一行，避免下面除以0
                    dgvp_row_count=  Math.max(1, (dgvp_height + dgvp_grip_gap) / (item_height + dgvp_grip_gap));

                    //重新计算item 的高度
                    item_height = ((dgvp_height + dgvp_grip_gap) / dgvp_row_count) - dgvp_grip_gap;

                    //小于0时候的处理
                    if (dgvp_col_count < 1) {
                        dgvp_col_count = 1;
                    }
                    if (dgvp_row_count < 1) {
                        dgvp_row_count = 1;
                    }
                    if (dgvp_grip_gap < 1) {
                        dgvp_grip_gap = 1;
                    }

                    //设置间距
                    view.setHorizontalSpacing(dgvp_grip_gap);
                    view.setVerticalSpacing(dgvp_grip_gap);
                    //设置刷新时候每页包含的条目个数，和列数
                    view.setNumColRow(dgvp_col_count, dgvp_row_count);

                }
			}
		});
		// 将整个界面布局添加到自己的显示框中
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		// The inflated page is this view's only child and fills its width.
		this.addView(mView);
	}


    /**
     * Callers pass views in colRadio order; weight i comes from colRadio[i], so at most five views
     * can be passed.
     */
    private void initTvTitles(TextView... tvs) {
        for(int i=0,length=tvs.length;i<length;i++){
            //设置文字的占比
            LinearLayout.LayoutParams lparams=(LinearLayout.LayoutParams) tvs[i].getLayoutParams();
            lparams.weight=colRadio[i];
            tvs[i].setTextSize(textSize);
        }

    }

	@Override
	public void play()
	{
		// Only while the progress bar still shows (no data yet) is a fetch requested, 2000 ms
		// later; later refreshes come from the grid's own timing.
		state = State.PLAYING;
		// 如果正在访问数据
		if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE)
		{
			if (mCustomGridView != null)
			{
				// 开始进行请求网络数据
				mCustomGridView.sendGetDataMsg(2000);
			}
		}
	}

	@Override
	public void stop()
	{
		// Only the state changes; paging keeps running until cancelPageTimer is called.
		state = State.STOPED;
	}

	@Override
	public void pause()
	{
		state = State.PAUSED;
	}

	@Override
	public void release()
	{
	}

	@Override
	public void doScreenPrt(Canvas tempC)
	{
		// Draws the current look of the whole table onto the given canvas for a screenshot.
		draw(tempC);
	}

	@Override
	public void sendGetDataMsg(long time)
	{
		// Passes fetch requests to the grid; does nothing if initView never created it.
		if (mCustomGridView != null)
			mCustomGridView.sendGetDataMsg(time);
	}

	@Override
	public void cancelPageTimer()
	{
		if (mCustomGridView != null)
			mCustomGridView.stopPaging();
	}

    /**
     * Holds one row's five cell views, stored as the row view's tag.
     */
    private class ViewHolder{
        TextView tv_roomname;
        TextView tv_doctorname;
        TextView tv_paitentname;
        TextView tv_paitentstatus;
        TextView tv_patientorder;
    }

}
