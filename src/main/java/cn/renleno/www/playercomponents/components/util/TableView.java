/*
 * Shows tabular data one page at a time, with a main title and subtitle above the grid and notes
 * pinned below it. buildDataItemCircle fetches each item's table model from the element's data
 * provider. It splits each model into pages of at most rows-1 body rows and links all pages into a
 * circular doubly linked list. start launches a ChangeThread that checks once a second whether the
 * current page's length has elapsed; if so, it reports the page's index to the callback, advances
 * currentDataItem, and messages the handler, whose updata rebuilds the views. setElement must be
 * called before start, because the frame drawable and all data come from the element.
 */
package cn.renleno.www.playercomponents.components.util;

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

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.table.SWDataTableModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格组件。
 * 
 */
public class TableView extends RelativeLayout
{

	private Element element;
	private IChangeCallback callback;// 播放状态回调
	private ChangeThread changeThread;
	/**
	 * Written by the background thread and read by updata on the handler's thread.
	 */
	private DataItem currentDataItem;//当前正在播放的dataitem
	/**
	 * Index of the first page's source item; the thread rebuilds the ring only while the current
	 * page has this index.
	 */
	private int firstIndex;
	private TableLayout table;
	private Drawable tableframe;// 每个单元格的背景框（drawable对象）
	/**
	 * buildDataItemCircle resets this to 30 s plus the sum of all page lengths, e.g. two pages of
	 * 5 s give 40000 ms.
	 */
	private long updatetime = 1000 * 30;//默认更新时间(每次都重设为执行长度)
	private android.widget.TextView mainTitleTV;
	private android.widget.TextView subTitleTV;
	private android.widget.TextView notesTV;
	/**
	 * Total rows per page including the header row; defaults to 5 when the "rows" value is missing
	 * or unparsable.
	 */
	private int rows;

	private int backColor = Color.rgb(230, 238, 238);

	public TableView(Context context)
	{
		super(context);

		//主标题
		LayoutParams mainparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mainparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainTitleTV = new android.widget.TextView(context);
		// Ids 1 to 4 serve as anchors for the RelativeLayout rules below.
		mainTitleTV.setId(1);
		mainTitleTV.setTextColor(Color.BLACK);
		addView(mainTitleTV, mainparams);

		//副标题
		LayoutParams subparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		subparams.addRule(RelativeLayout.BELOW, mainTitleTV.getId());
		subparams.addRule(RelativeLayout.ALIGN_LEFT, mainTitleTV.getId());
		subTitleTV = new android.widget.TextView(context);
		subTitleTV.setId(2);
		subTitleTV.setTextColor(Color.BLACK);
		addView(subTitleTV, subparams);

		//注释
		LayoutParams notesparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		notesparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		notesTV = new android.widget.TextView(context);
		notesTV.setId(4);
		notesTV.setTextColor(Color.BLACK);
		addView(notesTV, notesparams);

		//表格
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		tparams.addRule(RelativeLayout.BELOW, subTitleTV.getId());
		tparams.addRule(RelativeLayout.ALIGN_LEFT, subTitleTV.getId());
		// Keeps the grid between the subtitle and the bottom-pinned notes.
		tparams.addRule(RelativeLayout.ABOVE, notesTV.getId());
		table = new TableLayout(context);
		table.setStretchAllColumns(true);
		table.setId(3);
		addView(table, tparams);
	}

	/**
	 * 绑定element
	 * 
	 * @param element
	 */
	public void setElement(Element element)
	{
		this.element = element;
		//初始化表格单元格的背景框（从本地获取）
		int resourceid = element.getFindResource().findResourceByDrawable("tableframe");
		// The decoded bitmap is shared by every cell's background and is recycled in release.
		tableframe = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resourceid));
	}

	/**
	 * 绑定状态改变回调函数
	 * */
	public void setChangeCallback(IChangeCallback table)
	{
		this.callback = table;
	}

	/**
	 * 开始播放
	 * */
	public void start()
	{
		// When the element's item list is empty, only -1 is reported and no thread starts.
		if (element != null && element.getElementData().getItems().isEmpty())//如果dataitem集是空的
		{
			if (callback != null)
			{
				callback.change(-1);
			}
		}
		else
		{
			if (changeThread != null)
			{
				// Stops any earlier thread first so only one loop advances the ring.
				changeThread.requestStop();
				changeThread = null;
			}
			// Building here means the first tick already has a page and skips a rebuild until
			// updatetime passes.
			currentDataItem = buildDataItemCircle();//第一个组成的循环链表
			changeThread = new ChangeThread();
			changeThread.start();
		}
	}

	/**
	 * 暂停
	 * */
	public void pause()
	{
		if (changeThread != null)
		{
			// The thread stays alive while paused and keeps resetting its change time.
			changeThread.setPaused(true);
		}
	}

	/**
	 * 停止
	 * */
	public void stop()
	{
		if (changeThread != null)
		{
			// requestStop also interrupts the one-second sleep so the loop ends promptly.
			changeThread.requestStop();
			changeThread = null;
		}
	}

	public void release()
	{
		if (tableframe != null)
		{
			// The cast holds because setElement only ever stores a BitmapDrawable here.
			BitmapDrawable bd = (BitmapDrawable) tableframe;
			Bitmap bmp = bd.getBitmap();
			if (bmp != null && !bmp.isRecycled())
			{
				bmp.recycle();
			}
		}
	}

	/**
	 * 截图从这走
	 * 
	 */
	public void doScreenPrt(Canvas tempC)
	{
		draw(tempC);
	}

	/**
	 * 1.首先切割解析，获取真正的model
	 * */
	private DataItem buildDataItemCircle()
	{
		// header is a sentinel; the first real page is header.next.
		DataItem header = new DataItem();
		DataItem current = header;
		List<ItemData> items = element.getElementData().getItems();
		String rowsS = element.getElementData().get("rows");
		rows = 5;
		if (rowsS != null && !TextUtils.isEmpty(rowsS))
		{
			try
			{
				rows = Integer.parseInt(rowsS);
			}
			catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);//data错误
			}
		}
		// Restarting at 30 s means updatetime ends as 30 s plus every page's length.
		updatetime = 1000 * 30;//默认保持30秒（后面会重设为执行长度）
		for (int i = 0; i < items.size(); i++)
		{
			ItemData data = items.get(i);
			// An item whose model is null adds no pages.
			SWDataTableModel model = (SWDataTableModel) element.getDataProvider().getData("table", data.get("dataSource"));
			if (model != null)
			{
				// The Math.max keeps at least one body row per page; with rows 5 a model of 10
				// rows gives pages of 4, 4 and 2 rows.
				ArrayList<SWDataTableModel> list = splitTable(model, Math.max(rows - 1, 1));//减去表头一行
				for (SWDataTableModel swDataTableModel : list)
				{
					DataItem item = new DataItem();
					// All pages cut from one item share its index i.
					item.index = i;
					item.model = swDataTableModel;
					current.next = item;
					item.previous = current;
					current = item;

					//dataitem len
					String len = data.get("len");
					if (len == null)
					{
						len = "5";
					}
					if (len != null && !TextUtils.isEmpty(len))
					{
						try
						{
							item.length = (int) (Double.parseDouble(len) * 1000);
							updatetime += item.length;
						}
						catch (Exception e)
						{
							ComponentLogWriter.getLogWriter().log(e);//data错误
						}
					}
				}
			}
			// The ring is closed at the last item even if that item had no model, as long as an
			// earlier item produced a page.
			if (header.next != null && i == items.size() - 1)
			{
				current.next = header.next;
				header.next.previous = current;
			}
		}
		if (header.next != null)
		{
			firstIndex = header.next.index;
		}

		// Null when no item produced a page; the thread treats that as a reason to rebuild on its
		// next tick.
		return header.next;
	}

	private ArrayList<SWDataTableModel> splitTable(SWDataTableModel model, int rows)
	{
		ArrayList<SWDataTableModel> list = new ArrayList<SWDataTableModel>();
		// Page count is the ceiling of row count over rows per page; an empty model yields no
		// pages.
		int rowSplit = (int) Math.ceil((double) model.getRows().size() / rows);
		for (int i = 0; i < rowSplit; i++)
		{
			int endrows = rows * (i + 1);
			if (endrows >= model.getRows().size())
			{
				endrows = model.getRows().size();
			}

			ArrayList<ArrayList<String>> subList = new ArrayList<ArrayList<String>>();
			// The row references are copied into a new outer list; the inner row lists stay shared
			// with the source model.
			List<ArrayList<String>> subtemplist = model.getRows().subList(i * rows, endrows);

			for (ArrayList<String> arrayList : subtemplist)
			{
				subList.add(arrayList);
			}

			// Each page is a clone of the source model with its rows set to this slice.
			SWDataTableModel temp = (SWDataTableModel) model.clone();
			temp.setRows(subList);

			list.add(temp);
		}

		return list;
	}

	/**
	 * textview字自适应，通过控件临时修改
	 * 
	 * @param view
	 */
	private void resetFontSize(android.widget.TextView view)
	{
		if (view != null)
		{
			String text = view.getText().toString();
			if (!text.equals(""))
			{
				// Called through post so the view has been laid out and its size is real.
				int w = view.getWidth();
				int h = view.getHeight();
				TextPaint paint = view.getPaint();

				Rect rect = new Rect();// 绘制字符串所占的区域
				paint.getTextBounds(text, 0, text.length(), rect);//获得绘制文本的边界矩形
				float text_w = rect.width();// 得到字符串的宽
				float text_h = rect.height();// 得到字符串的高
				// Area ratio of view to text; example: view 400x100 and text 100x20 give 20,
				// sqrt(ceil(20)) about 4.47, then sqrt again about 2.11, so the size becomes
				// size*2.11*0.8.
				float s = (w * h) / (text_w * text_h);
				double d = (s);
				try
				{
					s = (float) Math.sqrt(Math.ceil(d));
					s = (float) Math.sqrt(s);
				}
				catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
				// A zero ratio, as with a zero-sized view, falls back to a factor of 1.
				if (s == 0)
				{
					s = 1;
				}
				float textsize = paint.getTextSize();
				float fontsize = textsize * s * 0.8f;

				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			}
		}
	}

	/**
	 * 自定义计算textview尺寸 text,textview区域w,h
	 * */
	private float resetFontSize(String text, int width, int height)
	{
		// Same scaling as above but with a fresh TextPaint's default size and no 0.8 factor.
		float textSize = 0;
		TextPaint paint = new TextPaint();
		if (text.equals(""))
		{
			return paint.getTextSize();
		}
		int w = width;
		int h = height;

		Rect rect = new Rect();// 绘制字符串所占的区域
		paint.getTextBounds(text, 0, text.length(), rect);//获得绘制文本的边界矩形
		float text_w = rect.width();// 得到字符串的宽
		float text_h = rect.height();// 得到字符串的高
		float s = (w * h) / (text_w * text_h);
		double d = (s);
		try
		{
			s = (float) Math.sqrt(Math.ceil(d));
			s = (float) Math.sqrt(s);
		}
		catch (Exception e)
		{
			ComponentLogWriter.getLogWriter().log(e);
		}
		if (s == 0)
		{
			s = 1;
		}
		float textsize = paint.getTextSize();
		textSize = textsize * s;
		return textSize;
	}

	/**
	 * 去除全角空格和连续的两个空格
	 * 
	 * @param text
	 * @return
	 */
	private String trim(String text)
	{
		if (text == null)
		{
			return null;
		}
		else
		{
			// Removes every full-width space, then each pair of ASCII spaces, so a run of three
			// spaces leaves one.
			return text.replaceAll("　", "").replaceAll("  ", "");
		}
	}

	/**
	 * 1.更新 2.限定播放的有效性 3.去除空格
	 */
	@SuppressWarnings("deprecation")
	private void updata()
	{
		// Base sizes are reset for every page so scaling starts from the same size instead of
		// compounding the last page's result.
		mainTitleTV.setTextSize(20);
		Typeface tf = Typeface.DEFAULT;
		mainTitleTV.setTypeface(tf, tf.getStyle() | Typeface.BOLD);
		mainTitleTV.setText(currentDataItem.model.getMainTitle());
		mainTitleTV.post(new Runnable()
		{
			@Override
			public void run()
			{
				resetFontSize(mainTitleTV);
				mainTitleTV.removeCallbacks(this);
			}
		});

		subTitleTV.setTextSize(15);
		subTitleTV.setText(currentDataItem.model.getSubTitle());
		subTitleTV.post(new Runnable()
		{
			@Override
			public void run()
			{
				resetFontSize(subTitleTV);
				subTitleTV.removeCallbacks(this);
			}
		});

		notesTV.setTextSize(15);
		notesTV.setText(currentDataItem.model.getNotes());
		notesTV.post(new Runnable()
		{
			@Override
			public void run()
			{
				resetFontSize(notesTV);
				notesTV.removeCallbacks(this);
			}
		});

		//清除现有的table对象
		try
		{
			table.removeAllViews();
		}
		catch (Exception e)
		{
		}

		// Example: table height 600, notes 50 and rows 5 give (550/5)-2 = 108 px per row.
		int height = (table.getHeight() - notesTV.getHeight()) / rows - 2;
		//根据row，创建组合
		for (int i = 0; i < rows; i++)
		{
			TableRow row = new TableRow(getContext());

			LinearLayout rowlayout = new LinearLayout(getContext());
			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, height);
			rowlayout.setLayoutParams(rowParams);
			rowlayout.setOrientation(LinearLayout.HORIZONTAL);

			//绘制column
			for (int j = 0; j < currentDataItem.model.getColumns().size(); j++)
			{
				// Weight 1 gives every column an equal share of the row width.
				LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
				final android.widget.TextView content = new android.widget.TextView(getContext());
				content.setLayoutParams(cp);
				content.setTextSize(15);
				content.setTextColor(Color.BLACK);
				content.setGravity(Gravity.CENTER);

				//就赋值，没有判断有效性（错误捕获）
				try
				{
					// Row 0 takes the column names; body row i takes the page's row i-1.
					if (i == 0)//表头
					{
						String tmp = (String) currentDataItem.model.getColumns().get(j);//如果没text，就显示空值
						content.setText(trim(tmp));

						//设置边框
						content.setBackgroundDrawable(tableframe);
					}
					else //内容
					{
						//获取横向list
						if (i - 1 <= currentDataItem.model.getRows().size())//row在模型有效范围内
						{
							//所在行
							int pos = i - 1;
							//row数
							int len = currentDataItem.model.getRows().size();
							if (pos < len)
							{
								ArrayList<java.lang.String> str_list = currentDataItem.model.getRows().get(pos);
								//该行column数
								int str_list_size = str_list.size();
								//如果row没超过有效size
								if (j < str_list_size)
								{
									String tmp = str_list.get(j);//如果没text，就显示空值
									content.setText(trim(tmp));

									//设置边框
									content.setBackgroundDrawable(tableframe);
								}
							}
						}
						else
						{
							//设置边框
							content.setBackgroundDrawable(tableframe);
						}
					}
				}
				catch (Exception e)
				{
					//设置边框
					content.setBackgroundDrawable(tableframe);

					ComponentLogWriter.getLogWriter().log(e);
				}

				rowlayout.addView(content);
				
				//textview自适应大小
				content.post(new Runnable()
				{
					@Override
					public void run()
					{
						//自动自适应大小有时不准（不能依赖于事件），毕竟是个异步刷新事件
						resetFontSize(content);

						content.removeCallbacks(this);
					}
				});
			}

			row.addView(rowlayout);
			table.addView(row);
		}
	}

	private class ChangeThread extends Thread
	{
		/**
		 * volatile so flags set from another thread are seen by the loop.
		 */
		private volatile boolean stopRequested = false;
		private volatile boolean paused = false;
		private volatile java.util.Date lastChangeTime = new java.util.Date();
		private volatile java.util.Date lastUpdataTime = new java.util.Date();

		public ChangeThread()
		{
			super("TableView.ChangeThread");
			lastChangeTime = new java.util.Date();
		}

		public synchronized void requestStop()
		{
			stopRequested = true;
			interrupt();
		}

		public synchronized void setPaused(boolean paused)
		{
			this.paused = paused;
		}

		@Override
		public void run()
		{
			// Each pass sleeps one second, so page changes and rebuilds happen on one-second
			// ticks.
			while (!stopRequested)
			{
				try
				{
					if (!paused)
					{
						//设置刷新
						java.util.Date now = new java.util.Date();
						long updataseconds = now.getTime() - lastUpdataTime.getTime();
						// Rebuild when there is no ring yet, or when updatetime has passed and the
						// ring sits on a page of the first item, e.g. after 40 s the rebuild waits
						// for that item's page.
						if (currentDataItem == null || (updataseconds >= updatetime && currentDataItem.index == firstIndex))
						{
							currentDataItem = buildDataItemCircle();
							if (updatetime == 0)//如果执行长度为0
							{
								updatetime = 1000 * 30;//重设为默认30秒
							}
							// A failed build leaves lastUpdataTime unchanged, so the next tick
							// retries.
							if (currentDataItem != null)//成功才刷新update时间
							{
								lastUpdataTime = new java.util.Date();
							}
						}

						if (currentDataItem != null)
						{
							//设置跳转
							java.util.Date now2 = new java.util.Date();
							long seconds = now2.getTime() - lastChangeTime.getTime();
							// Example: with length 5000, the change fires on the first tick at
							// least 5 s after the last change.
							if (seconds >= currentDataItem.length)//到了dataitem的换文本时间
							{
								lastChangeTime = new java.util.Date();
								if (callback != null)
								{
									// Reports the page being left, on this background thread.
									callback.change(currentDataItem.index);
								}
								currentDataItem = currentDataItem.next;
								// The pointer advances before the message, so updata draws the
								// next page on the handler's thread.
								handler.sendEmptyMessage(0);
							}
						}
						
						//如果仍为null且距上次刷新已超过35秒，通知回调
						if (currentDataItem == null && updataseconds >= 1000 * 35 && callback != null)
						{
							callback.change(-1);
						}
					}
					else
					{
						//暂停时更新换页时间，避免恢复后立即跳过一页
						lastChangeTime = new java.util.Date();
					}

					this.sleep(1000);
				}
				catch (InterruptedException e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
				catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}

	/**
	 * A Handler built with no argument uses the looper of the thread that constructs this view, so
	 * updata runs there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
				updata();
		}
	};

	public interface IChangeCallback
	{
		/**
		 * 回调，就是播完一页后通知（在另外线程）
		 * 
		 * @param index
		 *            文本的index
		 * */
		public void change(int index);
	}

	private class DataItem
	{
		public SWDataTableModel model;
		/**
		 * Display time in milliseconds, kept when len cannot be parsed.
		 */
		public int length = 1000 * 5;
		/**
		 * 原dataitem list的id（多页可能重复）
		 */
		public int index;
		public DataItem next;
		public DataItem previous;
	}

}
