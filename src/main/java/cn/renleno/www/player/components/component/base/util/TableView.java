/*
 * A RelativeLayout that shows tabular data one page at a time: a main title at the top, a subtitle
 * below it, notes at the bottom and a TableLayout filling the space between. setElement must come
 * before start(), because start() builds the page ring from the element's items and data provider.
 * It then launches a ChangeThread that ticks once a second, advances currentDataItem when a page's
 * time is up and sends message 0 to the handler, which redraws the views through updata().
 * currentDataItem, rows, updatetime and firstIndex are shared between that thread and the view.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.table.SWDataTableModel;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableView extends RelativeLayout {

	/**
	 * change receives the item index of the page whose time has just ended, or -1 when there are
	 * no items or no pages have been built for 35 seconds.
	 */
	public interface IChangeCallback {
		public void change(int index);
	}

	private Element element;
	private ChangeThread changeThread;
	private IChangeCallback callback;
	private TableLayout table;
	private TextView mainTitleTV,subTitleTV,notesTV;
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * view; updata() therefore runs on that thread, not on ChangeThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updata();
			}
		}
	};
	/**
	 * Rebuild interval in milliseconds: reset to 30000 on each build, then every page's length is
	 * added, e.g. three 5-second pages give 45000.
	 */
	private long updatetime=30000;
	/**
	 * Rows shown per page, counting the header row; defaults to 5.
	 */
	private int rows;
	private int backColor=Color.rgb(230, 238, 238);
	private Drawable tableframe;
	
	/**
	 * Node of a circular doubly linked ring of pages; index is the position of the source item in
	 * the element's item list, and length is the display time in milliseconds.
	 */
	private class DataItem {
		public SWDataTableModel model;
		public int index;
		public int length=5 * 1000;
		public DataItem previous;
		public DataItem next;

		
	}

	private DataItem currentDataItem;
	/**
	 * Item index of the ring's first node; ChangeThread rebuilds only when it is back on this
	 * index.
	 */
	private int firstIndex;

	public TableView(Context context) {
		super(context);
		//设置大标题控件并添加
		LayoutParams mainparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mainparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainTitleTV = new TextView(context);
		// Ids 1, 2 and 4 anchor the relative rules: subtitle below 1, table below 2 and above 4.
		mainTitleTV.setId(1);
		mainTitleTV.setTextColor(Color.BLACK);
		addView(mainTitleTV, mainparams);
		//设置子标题控件并添加
		LayoutParams subparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		subparams.addRule(RelativeLayout.BELOW, 1);
		subparams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		subTitleTV = new TextView(context);
		subTitleTV.setId(2);
		subTitleTV.setTextColor(Color.BLACK);
		addView(subTitleTV, subparams);
		//设置备注控件并添加
		LayoutParams notesparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		notesparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		notesTV =  new TextView(context);
		notesTV.setId(4);
		notesTV.setTextColor(Color.BLACK);
		addView(notesTV, notesparams);
		//设置显示的数据表格地段区域并添加
		LayoutParams tparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tparams.addRule(RelativeLayout.BELOW, 2);
		tparams.addRule(RelativeLayout.ALIGN_LEFT, 2);
		tparams.addRule(RelativeLayout.ABOVE, 4);
		table = new TableLayout(context);
		table.setStretchAllColumns(true);
		table.setId(3);
		addView(table, tparams);
	}

	/**
	 * 设置图文框对象
	 * @param element
	 */
	public void setElement(Element element) {
		this.element = element;
		// The same frame drawable instance is later set as the background of every cell.
		int resourceid=element.getFindResource().findResourceByDrawable("tableframe");
		tableframe=new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resourceid));
	}

	/**
	 * Set the change callback handler. The handler is invoked from the
	 * change thread when the displayed page changes.
	 * 
	 * @param changeCallback
	 *            callback handler or null to remove current handler
	 */
	public void setChangeCallback(IChangeCallback changeCallback) {
		this.callback = changeCallback;
	}

	/**
	 * Start the page switching. If it is already running, the running
	 * thread is stopped and a new one is started.
	 */
	public void start() {
		// With no items, the callback gets -1 and start() returns before touching any thread that
		// is already running.
		if(element!=null){
			if(element.getElementData().getItems().isEmpty()){
				if (callback != null) {
					callback.change(-1);
				}
				return;
			}
		}
		
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}

		// The ring is built before the thread starts; nothing is drawn until the first page's
		// length has elapsed.
		currentDataItem = buildDataItemCircle();
		changeThread = new ChangeThread();
		changeThread.start();
		
	}

	/**
	 * pause
	 */
	public void pause(){
		if(changeThread == null){
			return;
		}
		// While paused the thread keeps resetting lastChangeTime, so the current page's timer
		// starts over once unpaused.
		changeThread.setPaused(true);
	}
	
	/**
	 * Stop the page switching. If it is already stopped, then this call will
	 * have no effect.
	 */
	public void stop() {
		if(changeThread == null){
			return;
		}
		changeThread.requestStop();
		changeThread = null;
	}

	/**
	 * 释放对象
	 */
	public void release(){
		if(tableframe!=null){
			// The cast holds because setElement always creates a BitmapDrawable.
			BitmapDrawable bd = (BitmapDrawable) tableframe;
			Bitmap bmp = bd.getBitmap();
			if(bmp!=null)
				if(!bmp.isRecycled())
					bmp.recycle();
		}
	}

	
	/**
	 * 截屏
	 */
public void doScreenPrt(Canvas tempC){
	this.draw(tempC);
	}

	
	/**
	 * 完成播放列表的构建 可循环翻页基于rows行每页
	 * @return
	 */
	private DataItem buildDataItemCircle() {

		// header is a sentinel; header.next is returned, so the result is null when no item yields
		// a page.
		DataItem header = new DataItem();
		DataItem current = header;

		List<ItemData> items = element.getElementData().getItems();
		int i = 0;
		int j = 0;
		// A missing, empty or unparsable "rows" value leaves the default of 5.
		String rowsS=element.getElementData().get("rows");
		rows=5;
		if(rowsS!=null&&!TextUtils.isEmpty(rowsS)){
			try{
				rows=Integer.parseInt(rowsS);
			}catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		updatetime=30000;
		
		for (i = 0; i < items.size(); i++) {
			ItemData data = items.get(i);
			SWDataTableModel model = (SWDataTableModel) element
					.getDataProvider().getData("table", data.get("dataSource"));
			if(model!=null){
				// One row per page is kept for the column header, e.g. rows=5 and 10 data rows
				// give pages of 4, 4 and 2.
				ArrayList<SWDataTableModel> list = splitTable(model, Math.max(rows-1, 1));//标题占一行
				for (j = 0; j < list.size(); j++) {
					model = list.get(j);
					DataItem currentItem = new DataItem();
					currentItem.index = i;
					currentItem.model = model;
					current.next = currentItem;
					currentItem.previous = current;
					current = currentItem;
					// len is seconds per page, default "5"; "2.5" becomes 2500 ms. If parsing
					// fails, the page keeps 5000 ms and adds nothing to updatetime.
					String len = data.get("len");
					if(len == null){
						len = "5";
					}
					if (len != null) {
						if (!TextUtils.isEmpty(len)) {
							try {
								currentItem.length = (int) (Double.parseDouble(len) * 1000);
								updatetime+=currentItem.length;
							} catch (Exception e) {
								PlayerLogWriter.getLogWriter().log(e);
							}
						}
					}
				}
			}
			// The ring is closed on the last item's pass whenever any page exists, even if that
			// last item had no model.
			if (header.next != null) {
				if (i == items.size() - 1) {
					current.next = header.next;
					header.next.previous = current;
				}
			}
		}
		if (header.next != null) {
			firstIndex = header.next.index;
		}
		return header.next;
	}

	  /**
	   * 将数据表格分割成小表
	   * @param model  原始大表
	   * @param rows  每页显示几行
	   * @return
	   */
	private ArrayList<SWDataTableModel> splitTable(SWDataTableModel model,int rows) {
		ArrayList<SWDataTableModel> list = new ArrayList<SWDataTableModel>();
		// Page count is ceil(size / rows): 10 rows at 4 per page gives 3 pages, covering [0,4),
		// [4,8) and [8,10). An empty table gives no pages, so its item adds no node.
		int rowSplit = (int) Math.ceil(model.getRows().size()
				/ (double) rows);
		for (int i = 0; i < rowSplit; i++) {
			int endrows = (i + 1) * rows;
			if (endrows >= model.getRows().size()) {
				endrows = model.getRows().size();
			}
			ArrayList<ArrayList<String>> subList = new ArrayList<ArrayList<String>>();

			// The sublist view is copied into a new ArrayList; the row lists themselves are shared
			// with the source model.
			List<ArrayList<String>> subtemplist = model.getRows().subList(
					i * rows, endrows);
			for (ArrayList<String> arrayList : subtemplist) {
				subList.add(arrayList);
			}

			// The clone carries over titles, columns and notes; only the rows are replaced.
			SWDataTableModel page = model.clone();
			page.setRows(subList);
			list.add(page);
		}
		
		return list;
	}

	/**
	 * 修改TextView显示内容的自适应字体大小
	 * @param view TextView对象
	 */
	private void resetFontSize(TextView view){
		if(view == null ){
			return;
		}
		String text= view.getText().toString();
		if(text.equals("")){
			return;
		}
		
		// Needs a laid-out view, which is why callers post it. Width or height 0 makes s 0, so it
		// falls back to 1 and the text just shrinks by 20%.
		int w = view.getWidth();  
		int h = view.getHeight();
		TextPaint paint = view.getPaint();
		
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		float text_w = rect.width();
		float text_h = rect.height();
		// s is the area ratio of view to text bounds. Taking the ceiling, then two square roots,
		// gives its fourth root, e.g. 400x100 over 100x20 gives 20, then 4.47, then 2.11.
		float s = w*h/(text_w*text_h);
		
		try {
			s = (float) Math.sqrt(Math.ceil(s));
			s = (float) Math.sqrt(s);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	
		if(s == 0){
			s=1;
		}
		float textsize = paint.getTextSize();
		float fontsize = s*textsize*0.8f;//缩小20%  防止字体显示不全
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
	}
	
	
	/**
	 * Same scaling, but measured with a fresh TextPaint at default size and without the 0.8
	 * factor; the size is returned, not applied.
	 */
	private float resetFontSize(String text,int width,int height){
		TextPaint paint=new TextPaint();
		if(text.equals("")){
			return paint.getTextSize();
		}
		
		int w = width;
		int h = height;

		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		float text_w = rect.width();
		float text_h = rect.height();
		float s = w*h/(text_w*text_h);
		
		try {
			s = (float) Math.sqrt(Math.ceil(s));
			s = (float) Math.sqrt(s);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	
		if(s == 0){
			s=1;
		}
		float textsize = paint.getTextSize();
		float fontsize = s*textsize;
	
		return fontsize;
	}
	
	/**
	 * 修改表格对象显示文本内容的去除全角空格的操作 防止因对齐问题导致的正反面字体大小不一致的操作
	 * @param text
	 * @return
	 */
	private String trim(String text){
		if(text==null)
			return null;
		// Removes full-width spaces and each pair of ASCII spaces: "a  b" becomes "ab", while "a
		// b" becomes "a b".
		return text.replaceAll("　", "").replaceAll("  ", "");
	}
	/**
	 * 更新界面内容
	 */
	private void updata() {
		mainTitleTV.setTextSize(20);
		Typeface tf = Typeface.DEFAULT;
		mainTitleTV.setTypeface(tf, tf.getStyle() | Typeface.BOLD);
		mainTitleTV.setText(currentDataItem.model.getMainTitle());
		/**
		 * 修改成每个TextView对应的自适应字体大小
		 */
		mainTitleTV.post(new Runnable() {					
			@Override
			public void run() {
				resetFontSize(mainTitleTV);					
				mainTitleTV.removeCallbacks(this);
			}
		});
		
		subTitleTV.setTextSize(15);
		subTitleTV.setText(currentDataItem.model.getSubTitle());
		/**
		 * 修改成每个TextView对应的自适应字体大小
		 */
		subTitleTV.post(new Runnable() {					
			@Override
			public void run() {
				resetFontSize(subTitleTV);					
				subTitleTV.removeCallbacks(this);
			}
		});
		
		notesTV.setTextSize(15);
		notesTV.setText(currentDataItem.model.getNotes());
		/**
		 * 修改成每个TextView对应的自适应字体大小
		 */
		notesTV.post(new Runnable() {					
			@Override
			public void run() {
				resetFontSize(notesTV);									
				notesTV.removeCallbacks(this);			
			}
		});
		try {
			table.removeAllViews();
		} catch (Exception e1) {
		}
		// Row height, e.g. table 500, notes 40, rows 5: 460/5-2 = 90 px.
		int height=(table.getHeight()-notesTV.getHeight())/rows-2;
		// Exactly rows rows are always built. Row 0 holds the column names and later rows hold
		// page data. When the row index minus one is past the data size the cell is framed but
		// empty, when it equals the size the cell has neither text nor frame, and a cell past a
		// short row's length also has neither.
		for (int i = 0; i < rows; i++) {
			TableRow row = new TableRow(getContext());
			LinearLayout rowlayout=new LinearLayout(getContext());
			rowlayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, height));
			rowlayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < currentDataItem.model.getColumns().size(); j++) {
				 final TextView content = new TextView(getContext());
				content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
				content.setTextSize(15);
				content.setTextColor(Color.BLACK);
				content.setGravity(Gravity.CENTER);
				
				try {
					
					if (i == 0) {
						String temp=currentDataItem.model.getColumns().get(j);
						content.setText(trim(temp));
						content.setBackgroundDrawable(tableframe);
					}else{
						if((i-1) > currentDataItem.model.getRows().size()){
							content.setBackgroundDrawable(tableframe);
						}else if((i-1) < currentDataItem.model.getRows().size()){
							ArrayList<String> str_list = currentDataItem.model.getRows().get((i-1));	
							int str_list_size = str_list.size();
							if(j < str_list_size){
								String temp = str_list.get(j);
								content.setText(trim(temp));
								content.setBackgroundDrawable(tableframe);
							}
						}
					}				
				} catch (Exception e) {
					content.setBackgroundDrawable(tableframe);
					PlayerLogWriter.getLogWriter().log(e);
				}				
				
				rowlayout.addView(content);
				// Each cell is resized after layout, as the titles are.
				content.post(new Runnable() {					
					@Override
					public void run() {
						resetFontSize(content);					
						content.removeCallbacks(this);
					}
				});
			}
			row.addView(rowlayout);
			table.addView(row);
		}
	}

	//更新信息逻辑控制
	private class ChangeThread extends Thread {

		/**
		 * Written through the synchronized setters from other threads and read each tick by run().
		 */
		private volatile boolean stopRequested = false;
		private volatile boolean paused = false;
		private volatile Date lastChangeTime = new Date();
		private volatile Date lastUpdataTime = new Date();

		public ChangeThread() {
			super("TableView.ChangeThread");
			this.lastChangeTime = new Date();
		}

		/**
		 * The interrupt wakes the one-second sleep; the InterruptedException is logged and the
		 * loop then sees stopRequested.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

		public void run() {

			while (!stopRequested) {
				try {
					if (!paused) {
					
						long updataseconds = new Date().getTime()
								- lastUpdataTime.getTime();
						// The list is rebuilt only when the refresh interval has passed and the
						// current page belongs to the first item in the ring, so a reload starts at
						// the head of a cycle. While the ring is null, it is retried on every
						// one-second tick.
						if (currentDataItem == null
								|| (updataseconds >= updatetime && currentDataItem.index == firstIndex)) {

							currentDataItem = buildDataItemCircle();
							
							if (updatetime == 0) {
								updatetime = 30 * 1000;
							}
							if (currentDataItem != null) {
								lastUpdataTime = new Date();
							}
						}
						
						// Timing is checked once a second, so a 5000 ms page lasts 5 to about 6
						// seconds. The callback gets the outgoing page's index before the pointer
						// moves; then the redraw message is sent.
						if (currentDataItem != null) {
							long seconds = new Date().getTime()
									- lastChangeTime.getTime();
							if (seconds >= currentDataItem.length) {
								lastChangeTime = new Date();
								if (callback != null) {
									callback.change(currentDataItem.index);
								}
								currentDataItem = currentDataItem.next;
								handler.sendEmptyMessage(0);
							}
						}
						// The -1 callback repeats every tick while the ring stays null and at
						// least 35 seconds have passed since the last successful build.
						if(currentDataItem==null){
							//表示正在更新等待返回时
							if(updataseconds>=35000 && callback != null){
								callback.change(-1);
							}
						}
					} else {
						lastChangeTime = new Date();
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					PlayerLogWriter.getLogWriter().log(e);
				}catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}

			}

		}

		
	}
}
