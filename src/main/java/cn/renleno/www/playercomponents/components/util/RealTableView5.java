/*
 * Shows a paged, multi-column view of a RealDataModel table and queues spoken announcements for it
 * through TTSUtil. setElement must run first: it reads the element settings and calls init, which
 * builds the title bar, border views and marquee cells that every later call writes into. addData
 * stores the model under the write lock, works out the page count and posts an UPDATA message; the
 * handler then runs update, which fills the cells under the read lock. While there is more than
 * one page, a Timer thread calls nextPage every timeout milliseconds, and nextPage posts the same
 * message with the next-page flag instead of touching views itself. release stops the timer and
 * the speech engine and drops the cell list.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.realdata.Table;
import cn.renleno.www.models.queuetable.TableTd;
import cn.renleno.www.models.realdata.TableTr;
import cn.renleno.www.models.realtable.RealTableViewAttribute;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.TTSUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * 实时大厅 表格 前台
 * **/
public class RealTableView5 extends TableLayout{


	public static final String ZONGHE = "0";
	/**
	 * View number for which addData builds and queues a spoken call from the first table row.
	 */
	public static final String ZHENSHI = "2";
	public static final String TINGZHEN = "3";
	/**
	 * A view number equal to this skips the announcement block in addData; it has the same value
	 * as ZONGHE.
	 */
	private static final String CALL = "0";
	/**
	 * Bundle key that nextPage sets so that update moves on one page instead of reloading the
	 * current page.
	 */
	private static final String NEXT_PAGE = "nextpage";
	public static final String ZONGHE_CALL = "4";
	private final long interval = 2000;
	private static final int UPDATA = 0;
	
	private RealTableViewAttribute realtableviewatrr;
	private Element element;
	private android.widget.TextView title;
	/**
	 * Holds one entry per cell, in build order: all rows of group 0, then all rows of group 1, and
	 * so on, each row left to right. setCellText depends on this order when it turns a logical row
	 * and column into an index.
	 */
	private ArrayList<android.widget.TextView> tvList = new ArrayList<android.widget.TextView>();
	State state = State.NONE;
	/**
	 * Page count from the last addData call, never below 1. update takes the page number modulo
	 * this value.
	 */
	private int pageNum = 1;
	/** 当前页码 */
	private int curPage = 0;
	private String ViewNumber;
	/**
	 * Written by addData under the write lock and read by update under the read lock.
	 */
	private Table tableData;
	/**
	 * Logical row count, rows × mTableColumns. Each page shows this many rows minus one header row
	 * per column group.
	 */
	private int Row_TotalNum = 0;
	/**
	 * Number of side-by-side groups of rows in the table. Group g's row j shares TableRow j with
	 * group 0.
	 */
	private int mTableColumns = 1;
	private boolean openCache = false;
	/**
	 * Overwritten in setElement by Boolean.parseBoolean, which returns false for a missing key, so
	 * the true default lasts only until setElement runs.
	 */
	private boolean newsrefreshdata = true;
	private Context mContext;
	private TTSUtil ttsUtil;
	/**
	 * Keeps addData's replacement of the model and page count from interleaving with update's
	 * reads.
	 */
	private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private Timer pagetimer;
	private Handler handler;
	private View titleLayout;
	private TextView titlePageNum;
	/**
	 * Set by splitTitle; when false, the page label shows currentPage/totalNum parsed from the
	 * title instead of curPage/pageNum.
	 */
	private boolean isCountPage = true;//是否计算页数
	private int totalNum =1;
	private int currentPage = 0;
	/**
	 * Page flip period in milliseconds. setElement replaces it with the "interval" setting × 1000,
	 * so "3" gives 3000.
	 */
	private int timeout = 5000;
	private boolean isHideTitleAndPageNumber = false;


	public RealTableView5(Context context) {
		super(context);
		mContext = context;
		ttsUtil = new TTSUtil(context, interval); //2000ms后开始语音


		// Handler(Callback) binds to the Looper of the thread that constructs the view. Messages
		// from the Timer thread are therefore handled there, and update edits the views on that
		// thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATA:
					boolean isnextpage = false;
					Bundle bd = msg.getData();
					if(bd!=null){
						// A message without a bundle or without this key is treated as a refresh
						// of the current data rather than a page flip.
						isnextpage = bd.getBoolean(NEXT_PAGE, false);
					}
					update(isnextpage);
					break;


				default:
					break;
				}
				return false;
			}});

	}

	/**
	 * Creates a vertical border line: bordersize wide and as tall as its row. One goes before each
	 * cell, and one closes each TableRow.
	 */
	private TextView getVTextView(){
		TextView v_iv = new TextView(mContext);
		v_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		v_iv.setBackgroundColor(realtableviewatrr.getBordercolor());
		TableRow.LayoutParams params = new TableRow.LayoutParams(realtableviewatrr.getBordersize(), LayoutParams.MATCH_PARENT);
		v_iv.setLayoutParams(params);
		return v_iv;
	}
	/**
	 * Creates a horizontal border line bordersize high. init adds one directly to the TableLayout
	 * above each row and one below the last row.
	 */
	private TextView getHTextView(){
		TextView H_iv = new TextView(mContext);
		H_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		H_iv.setBackgroundColor(realtableviewatrr.getBordercolor());
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, realtableviewatrr.getBordersize());
		H_iv.setLayoutParams(params);
		return H_iv;
	}

	/**
	 * Creates the title bar: a RelativeLayout with the centred title text and the page label
	 * aligned right. Both children start hidden until update shows them.
	 */
	private RelativeLayout getTitleLinearLayout(){
		RelativeLayout linearLayout = new RelativeLayout(mContext);
		if(!realtableviewatrr.isTransparent()){
			linearLayout.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setVisibility(View.VISIBLE);
		// The title is built before the page label because getTitlePageNumTextView reads the title
		// field when the table is not transparent.
		linearLayout.addView(getTitleTextView());
		linearLayout.addView(getTitlePageNumTextView());
		return linearLayout;
	}

	private TextView getTitlePageNumTextView() {
		titlePageNum = new TextView(mContext);
		titlePageNum.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		if(!realtableviewatrr.isTransparent()){
			title.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
		}
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparams.addRule(RelativeLayout.CENTER_VERTICAL);
		titlePageNum.setLayoutParams(lparams);
		titlePageNum.setPadding(20, 0, 20, 0);
		// Integer arithmetic; with fontsize 20 the label gets size 15, half the title's 30.
		titlePageNum.setTextSize((realtableviewatrr.getFontsize()+10)/2);
		titlePageNum.setTextColor(realtableviewatrr.getForecolor());
		titlePageNum.setSingleLine(true);
		titlePageNum.setEllipsize(TruncateAt.END);		
		titlePageNum.setVisibility(View.GONE);
		return titlePageNum;
	}

	private TextView getTitleTextView(){
		title = new TextView(mContext);
		title.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		if(!realtableviewatrr.isTransparent()){
			title.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(params);
		title.setTextSize(realtableviewatrr.getFontsize()+10);
		title.setTextColor(realtableviewatrr.getForecolor());
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		title.setEllipsize(TruncateAt.END);		
		title.setVisibility(View.GONE);
		return title;
	}

	/**
	 * Builds the whole view hierarchy once. It reads realtableviewatrr, mTableColumns,
	 * isHideTitleAndPageNumber and openCache, so setElement calls it only after those are set.
	 */
	private void init() {
		if(!realtableviewatrr.isTransparent()){
			// A background image is used only when the name is longer than 5 characters and the
			// file exists under the provider's prefix; otherwise the plain background colour is
			// applied.
			if(realtableviewatrr.getBackimg() != null  && realtableviewatrr.getBackimg().length()>5){
				// The bitmap is scaled to this view's layout params, so the view must already have
				// them. Otherwise an exception ends init, and setElement's catch logs it.
				LayoutParams params =(LayoutParams )this.getLayoutParams();
				String src = element.getDataProvider().getFilePrefix() + realtableviewatrr.getBackimg();
				File file = new File(src);
				if(file.exists()){
					Bitmap bmp = element.getDataProvider().getBitmap(src, params.width, params.height);
					this.setBackgroundDrawable(new BitmapDrawable(bmp));
				}else{
					this.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
				}
			}else{
				this.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
			}
		}

		titleLayout = getTitleLinearLayout();
		addView(titleLayout,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,(float) 0.5));
		if(isHideTitleAndPageNumber){
			titleLayout.setVisibility(View.GONE);
		}

		List<TableRow> rowList = new ArrayList<TableRow>();
		// The outer loop walks column groups and the middle loop walks rows. Group 0 creates each
		// TableRow and adds it to the table; later groups append their cells to the same row.
		for (int tableColumn = 0; tableColumn < mTableColumns; tableColumn++) {

			for (int j = 0; j < realtableviewatrr.getRows(); j++) {
				TableRow row = null;
				// The horizontal border for row j is added only with group 0, so each visual row
				// gets one line above it.
				if(tableColumn == 0){
					addView(getHTextView());
					row = new TableRow(mContext);
					rowList.add(row);
				}else{
					row = rowList.get(j);
				}
				for (int i = 0; i < realtableviewatrr.getCols(); i++) {
					AlwaysMarqueeTextView tv = new AlwaysMarqueeTextView(mContext);
					tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
					// A cell font size of 0 means the cell has no size of its own and takes the
					// table font size.
					if(realtableviewatrr.getTdArrtribute(j, i).getCellfontsize()!=0){
						tv.setTextSize(realtableviewatrr.getTdArrtribute(j, i).getCellfontsize());
					}else{
						tv.setTextSize(realtableviewatrr.getFontsize());
					}
					tv.setTextColor(realtableviewatrr.getForecolor());
					int padding = realtableviewatrr.getCellpadding();
					tv.setPadding(padding, padding, padding, padding);
					// A horizontal alignment of Integer.MAX_VALUE marks it as unset, and the
					// table-wide cellalign is used instead. The cell's vertical alignment is
					// applied in both cases.
					if(realtableviewatrr.getTdArrtribute(j, i).getCellhalign()!=Integer.MAX_VALUE){
						tv.setGravity(realtableviewatrr.getTdArrtribute(j, i).getCellhalign() | realtableviewatrr.getTdArrtribute(j, i).getCellvalign());
					}else{
						tv.setGravity(realtableviewatrr.getCellalign() | realtableviewatrr.getTdArrtribute(j, i).getCellvalign());
					}
					if(!realtableviewatrr.isTransparent()){
						tv.setBackgroundColor(realtableviewatrr.getTdArrtribute(j, i).getCellbackcolor());
					}

					// A width of 0 with the weight from getCellwidth makes cells share the row
					// width in proportion to their weights.
					tv.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, realtableviewatrr.getTdArrtribute(j, i).getCellwidth()));
					tv.setText(" ");
					tv.setSingleLine(true);
					tv.setEllipsize(TruncateAt.MARQUEE);		
					// A repeat limit of -1 makes the marquee scroll text too long for the cell
					// without stopping.
					tv.setMarqueeRepeatLimit(-1);
					TextView textView = getVTextView();
					// The first border of every group after group 0 is drawn 1.5 times as wide,
					// which marks where one group ends and the next begins.
					if(tableColumn != 0 && i == 0){
						TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) textView.getLayoutParams();
						layoutParams.width *= 1.5;
						textView.setLayoutParams(layoutParams);
					}

					row.addView(textView);
					row.addView(tv);
					tvList.add(tv);
				}
				row.addView(getVTextView());
			
				if(tableColumn == 0){
					addView(row,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,(float) 1));
				}
			}
		}


		// Closes the grid with a bottom border, but only when at least one logical row was built.
		if(realtableviewatrr.getRows()*mTableColumns > 0){
			addView(getHTextView());
		}
		
		Row_TotalNum = realtableviewatrr.getRows()*mTableColumns;
		int padding = 10;
		setPadding( padding, padding, padding, padding);

		// With caching on, the last stored model is shown at once through addData before any live
		// data arrives.
		if (openCache) {
			RealDataModel realDataModel = Utils.getRealDataModel(mContext);
			if(realDataModel != null){
				addData(realDataModel);
			}
		}
	}

	/**
	 * Maps a logical row (0 to rows × mTableColumns − 1) and column to tvList. With rows 5, cols 3
	 * and two groups, row 6, column 1 gives cell 19, which is group 1, row 1, column 1.
	 * Out-of-range rows or columns are ignored.
	 */
	public void setCellText(int row,int col,String text){
		if(row<realtableviewatrr.getRows()*mTableColumns && col<realtableviewatrr.getCols()){
			int cell = row*realtableviewatrr.getCols()+col;
			tvList.get(cell).setText(text);
		}
	}

	public void setCellBackgroundColor(int row,int col,int color){
		if(row<realtableviewatrr.getRows()*mTableColumns && col<realtableviewatrr.getCols()){
			int cell = row*realtableviewatrr.getCols()+col;
			tvList.get(cell).setBackgroundColor(color);
		}
	}

	/**
	 * Applies settings from the element data, then builds the view. A failed integer parse is
	 * logged and keeps the default (timeout 5000, one group). Any exception, including one thrown
	 * by init, is caught and logged.
	 */
	public void setElement(Element element) {
		try{
			this.element = element;
			try {
				timeout = Integer.parseInt(this.element.getElementData().get("interval")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				mTableColumns = Integer.parseInt(this.element.getElementData().get("tableColumns"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				openCache = Boolean.parseBoolean(this.element.getElementData().get("opencache"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				newsrefreshdata = Boolean.parseBoolean(this.element.getElementData().get("newsrefreshdata"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				isHideTitleAndPageNumber = Boolean.parseBoolean(this.element.getElementData().get("isHideTitleAndPageNumber"));
			} catch (Exception e) {
			}

			// Falls back to a default attribute set when the element data yields none, so init
			// always has one to read.
			realtableviewatrr = RealTableViewAttribute.newInstance(this.element.getElementData());
			if(realtableviewatrr == null){
				realtableviewatrr = new RealTableViewAttribute();
			}
			init();
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	public RealTableViewAttribute getRealtableviewatrr() {
		return realtableviewatrr;
	}

	/**
	 * Replaces the displayed model and restarts paging. The timer is cancelled before the lock is
	 * taken so that page flips cannot run during the swap. A null model is ignored.
	 */
	public void addData(final RealDataModel shangTaiDataModel) {
		if (shangTaiDataModel != null) {
			try {
				cancelPageTimer();
				try {
					rwl.writeLock().lock();

					ViewNumber = shangTaiDataModel.getViewnumber();
					tableData = shangTaiDataModel.getTable();
					if (openCache) {
						Utils.holdTableData(shangTaiDataModel, mContext);
					}

					// Row 0 of the data is the header, so (rownum − 1) data rows are spread over
					// (Row_TotalNum − mTableColumns) slots per page. For example, 20 rows with 5
					// rows × 2 groups gives 19 / 8 = 2.375, which rounds up to 3 pages.
					if (Row_TotalNum > 1 && tableData.getRownum()>0) {
						double d = ((double)(tableData.getRownum()-1) / (Row_TotalNum-mTableColumns));
						pageNum = (int) Math.ceil(d);
					}else{
						pageNum = 1;
					} 
					if(pageNum <= 1){

						pageNum = 1;
					}

				} catch (Exception e) {
					ComponentLogWriter.logWriter.log(e);
				} finally {
					rwl.writeLock().unlock();
				}

				if (handler != null) {
					// Drops any queued page flip so that a stale next-page message cannot advance
					// the new data.
					handler.removeMessages(UPDATA);
					if (newsrefreshdata) {
						curPage = 0;
					}
					handler.sendEmptyMessage(UPDATA);
					// The timer runs only when there is more than one page; a single page stays
					// static until the next addData.
					if (pageNum > 1) {
						startPageTimer();
					}

				}


				// Throws if the model has no view number; the outer catch logs this and skips the
				// announcement.
				if (!ViewNumber.equalsIgnoreCase(CALL)) {
					if (ViewNumber.equalsIgnoreCase(ZHENSHI)) {
						if(realtableviewatrr.getRows()*mTableColumns > 1 
								&& realtableviewatrr.getCols() > 1
								&& tableData.getColnum() > 1
								&& tableData.getRownum() > 1
								&& tableData.getRownum() > 1){
							String roomTitle = tableData.getTitle();
							if(roomTitle!=null){
								roomTitle = roomTitle.trim();
							}
							// The patient text comes from the second cell of the first table row.
							// The checks above require at least two data rows and two columns.
							String patientName = tableData.getTabletrs().get(0).getTabletds().get(1).getText();
							if(patientName != null){
								patientName = patientName.trim();
							}
							if(!TextUtils.isEmpty(roomTitle) && !TextUtils.isEmpty(patientName)){
								String str_speaking = "请 "+dealstr(patientName)+" 到 " + roomTitle + " 就诊";

								if (ttsUtil != null) {
									// Queued once, and spoken only if speakstarting finds the view
									// playing or not yet started.
									ttsUtil.add(str_speaking, 1);
									speakstarting();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * Moves a trailing parenthesised number to the front. "ABC(12)" gives "12号 ABC". Text without
	 * both '(' and ')' is returned unchanged.
	 */
	private String dealstr(String re){
		if(!TextUtils.isEmpty(re)){
			int left_index = re.lastIndexOf("(");
			int right_index = re.lastIndexOf(")");
			if(left_index >=0 && right_index >=0){
				String str = re.substring(re.lastIndexOf("("), re.lastIndexOf(")"));
				if(str.length()>0){
					String s = str.substring(1, str.length());
					String callstring = s + "号 "+re.substring(0, left_index);
					return callstring;
				}
			}
		}
		return re;
	}

	/**
	 * Redraws the title, the page label and every cell for curPage. It runs on the handler's
	 * thread, either for fresh data or, when isnextpage is set, for a page flip.
	 */
	private void update(boolean isnextpage) {
		// 第0行始终显示数据的第一行（表头），每个分栏的首行也重复表头
		try {

			rwl.readLock().lock();

			// A page flip wraps around: with 3 pages, page index 2 goes back to 0.
			if (isnextpage) {
				curPage++;
				curPage = curPage % pageNum;			
			} else {
				if (newsrefreshdata) { //如果新数据刷新数据则从第一页开始刷新数据
					curPage = 0;
				}
			}

			if(titlePageNum.getVisibility() != View.VISIBLE) {
				titlePageNum.setVisibility(View.VISIBLE);
			}
			String strtitle = tableData.getTitle();
			strtitle = splitTitle(strtitle);
			
			if(isCountPage) {
				titlePageNum.setText("当前页:"+( curPage+1)+"/总页："+pageNum);
			}else {
				titlePageNum.setText("当前页:"+currentPage+"/总页："+totalNum);
			}
			if(TextUtils.isEmpty(strtitle)) {
				title.setVisibility(View.GONE);
			}else {
				if(!strtitle.equals(title.getText())) {
					title.setText(strtitle);
				}

				if(title.getVisibility() != View.VISIBLE) {
					title.setVisibility(View.VISIBLE);
				}
			}
			// offix counts the repeated header rows passed so far, so data indices skip them. With
			// 5 rows × 2 groups on page 0, logical rows 1–4 show data rows 1–4, row 5 shows the
			// header, and rows 6–9 show data rows 5–8.
			String tempStr = null;
			int offix = 0;
			for(int m_row = 0; m_row<realtableviewatrr.getRows()*mTableColumns; m_row++){
				for (int m_col = 0; m_col < realtableviewatrr.getCols(); m_col++) {
					if (tableData.getRownum() > 0 && m_col < tableData.getColnum()) { 
						if(m_row == 0) {//处理数据第一行的标题

							tempStr = tableData.getTabletrs().get(0).getTabletds().get(m_col).getText();


						}else{
							// This is the first row of a later group. offix is increased only once
							// per group, at column 0, before the header text is written.
							if (m_row%realtableviewatrr.getRows() == 0) {
								String tempStr1 = tableData.getTabletrs().get(0).getTabletds().get(m_col).getText();
								if(m_col == 0){
									offix++;
								}
								
								setCellText(m_row, m_col, tempStr1);
								continue;
							} else {
								// Data index = curPage × rows per page + m_row − offix. Page 1 of
								// the example above starts at data row 9. Indices past the end of
								// the data leave the cell blank.
								if(Row_TotalNum > 1 && curPage*(Row_TotalNum- mTableColumns) +m_row-offix < tableData.getRownum()){
									tempStr = tableData.getTabletrs().get((curPage*(Row_TotalNum-mTableColumns)+m_row)-offix).getTabletds().get(m_col).getText();
								}else{
									tempStr = "";
								}
							}

						}
					} else { 
						tempStr = "";
					}
					setCellText(m_row, m_col, tempStr);

				}
			}

		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}finally{
			rwl.readLock().unlock();
		}
	}

	/**
	 * Reads optional page information after '%'. "Title%2%5" shows "Title" and the label 2/5;
	 * "2%5" shows no title and the label 2/5. When parsing fails, the computed page label is used.
	 * With any other number of parts, the title is returned as is and isCountPage keeps its
	 * previous value.
	 */
	public String splitTitle(String strtitle) {
		if(TextUtils.isEmpty(strtitle)) {
			return "";
		}
		String[] titleArr = strtitle.split("%");
		// With 3 parts, the title text is replaced only after both numbers parse, so a failed
		// parse shows the full string.
		if(titleArr.length == 3 || titleArr.length == 2) {
			int totalPages = -1;//总页数
			int currentPages = -1;//当前页
			try {
				//总数
				totalPages = Integer.parseInt(titleArr[titleArr.length-1]);
				//当前页
				currentPages = Integer.parseInt(titleArr[titleArr.length-2]);

				if(titleArr.length == 3) {
					//标题
					strtitle = titleArr[0];
				}

			} catch (Exception e) {
			}
			if(totalPages == -1  || currentPages ==-1) {
				isCountPage = true;
			}else {
				isCountPage = false;
				totalNum = totalPages;
				currentPage = currentPages;
			}

			if(titleArr.length == 2) {
				strtitle = "";
			}
		}
		return strtitle;
	}

	/**
	 * Finds the first column whose header in data row 0 matches colname, ignoring case. Returns -1
	 * for an empty table, an empty name or no match.
	 */
	private int getColIndexByColName(Table tableData2, String colname) {
		int colindex = -1;
		if(tableData2.getRownum()>0){
			for (int i = 0; i < tableData2.getColnum(); i++) {

				String s = tableData2.getTabletrs().get(0).getTabletds().get(i).getText();
				if( !TextUtils.isEmpty(s)  && !TextUtils.isEmpty(colname) && s.equalsIgnoreCase(colname)){
					colindex = i;
					break;
				}
			}
		}
		return colindex;
	}


	/**
	 * Called on the Timer thread, so it only posts a message and leaves the views to the handler's
	 * thread. After release sets handler to null it does nothing.
	 */
	private void nextPage() {
		try {

			if (handler != null) {
				Message msg = new Message();
				msg.what = UPDATA;
				Bundle bundle = new Bundle();
				bundle.putBoolean(NEXT_PAGE, true);
				msg.setData(bundle);
				handler.sendMessage(msg);

			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	/**
	 * The state only affects speakstarting; paging and cell updates continue in every state.
	 */
	public void play() {		state = State.PLAYING;

	}

	public void stop() {
		state = State.STOPED;

	}

	public void pause() {
		state = State.PAUSED;

	}
	
	/**
	 * Stops paging and speech and drops the cell list and model. The view should not receive data
	 * after this call.
	 */
	public void release() {
		cancelPageTimer();
		if (tvList != null) {
			tvList.clear();
			tvList = null;
		}
		if(tableData !=null){
			tableData = null;
		}
		if (ttsUtil != null) {
			ttsUtil.shutdown();
			ttsUtil = null;
		}
		handler = null;
	}

	/**
	 * Renders the current look of the table onto the given canvas.
	 */
	public void doScreenPrt(final Canvas tempC) {
		this.draw(tempC);
	}

	/**
	 * Cancels first so that only one timer runs. A new Timer is created each time because a
	 * cancelled java.util.Timer cannot accept new tasks. The first flip comes one timeout after
	 * the start.
	 */
	private void startPageTimer() {
		cancelPageTimer();
		if (pagetimer == null) {
			pagetimer = new Timer();
		}
		pagetimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				nextPage();
			}
		}, timeout, timeout);
	}

	/**
	 * purge removes the cancelled tasks, and setting the field to null makes startPageTimer create
	 * a fresh Timer.
	 */
	private void cancelPageTimer() {
		try {
			if (pagetimer != null) {
				pagetimer.cancel();
				pagetimer.purge();
				pagetimer = null;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}


	/**
	 * Speech starts only in the initial NONE state or while playing. When paused or stopped,
	 * announcements are still queued but not started here.
	 */
	private void speakstarting(){
		boolean doit = (state == State.PLAYING) || (state == State.NONE);
		if (doit && ttsUtil!=null) {
			ttsUtil.startSpeak();
		}
	}

	/**
	 * Scans every data row whose IsCall column equals ZONGHE and queues an announcement built from
	 * the 正在就诊, 就诊序号 and 诊室 columns. All three columns must exist, and the room and patient texts
	 * must be non-empty.
	 */
	private void getCallPersonFromZongHe(final RealDataModel shangTaiDataModel) {
		if (shangTaiDataModel != null) {
			Table tableData = shangTaiDataModel.getTable();
			for (int k = 0; k < tableData.getRownum(); k++) {
				// Columns are found by header text, so their order in the data does not matter.
				int iscall_index = getColIndexByColName(tableData, "IsCall");
				if (iscall_index > -1) {
					String iscall_value = tableData.getTabletrs().get(k).getTabletds().get(iscall_index).getText();
					if (!TextUtils.isEmpty(iscall_value) && iscall_value.equalsIgnoreCase(ZONGHE)) {


						int zhenshi_index = getColIndexByColName(tableData, "诊室");
						int id_indext = getColIndexByColName(tableData, "就诊序号");
						int jiuzhenhuanzhe_index = getColIndexByColName(tableData, "正在就诊");
						int CallCount_index = getColIndexByColName(tableData, "CallCount");

						if (jiuzhenhuanzhe_index > -1 && zhenshi_index > -1 && id_indext > -1) {
							String zhenshi_value = tableData.getTabletrs().get(k).getTabletds().get(zhenshi_index).getText();

							String id_value = tableData.getTabletrs().get(k).getTabletds().get(id_indext).getText();

							String jiuzhenhuanzhe_value = tableData.getTabletrs().get(k).getTabletds().get(jiuzhenhuanzhe_index).getText();

							// The repeat count defaults to 1 when there is no CallCount column or
							// its text is empty. Text that does not parse is logged, and the count
							// stays 1.
							String CallCount = "1";
							if (CallCount_index > -1) {
								String count = tableData.getTabletrs().get(k).getTabletds().get(CallCount_index).getText();
								if (count != null && !TextUtils.isEmpty(count)) {
									CallCount = count;
								}
							}

							if (!TextUtils.isEmpty(zhenshi_value) && !TextUtils.isEmpty(jiuzhenhuanzhe_value)) {
								String str_speaking = "请 " + jiuzhenhuanzhe_value + " " + id_value + " 到 " + zhenshi_value + " 就诊";

								if (ttsUtil != null) {
									int count = 1;
									try {
										count = Integer.parseInt(CallCount);
									} catch (NumberFormatException e) {
										ComponentLogWriter.getLogWriter().log(e);
									}
									ttsUtil.add(str_speaking, count);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Queues all announcements from the model before trying to start speech once.
	 */
	public void callFromZH(final RealDataModel shangTaiDataModel) {

		getCallPersonFromZongHe(shangTaiDataModel);
		speakstarting();
	}


	/**
	 * Used for every data cell so that a long single-line text keeps scrolling.
	 */
	private class AlwaysMarqueeTextView extends TextView {

		public AlwaysMarqueeTextView(Context context) {
			super(context);
		}

		public AlwaysMarqueeTextView(Context context,AttributeSet attrs) {
			super(context, attrs);
		}

		public AlwaysMarqueeTextView(Context context,AttributeSet attrs,int defStyle) {
			super(context,attrs,defStyle);
		}

				/**
				 * TextView animates a marquee only while focused or selected. Reporting focus all
				 * the time lets every cell scroll without taking real focus.
				 */
				@Override
			public boolean isFocused() {
				return true;
				}
	}
}
