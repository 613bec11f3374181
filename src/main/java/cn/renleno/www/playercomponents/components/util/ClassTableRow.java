/*
 * Builds one row of a class-schedule table as a TableRow of ClassTextView cells separated by thin
 * colored views, configured through the nested Builder. The constructor reads each
 * ClassCellModel's CSS-like style map and its content to create a cell, and tags the cell with a
 * field name chosen by the row's field style. Header cells are shown but not kept; content cells
 * go into mCells. updata, updataColor and updataDutyColor later walk mCells and match each cell's
 * tag against keys of a booking model's map. pause acts only on those kept cells.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableRow;

import cn.renleno.www.models.schedule.ClassCheckedBooking;
import cn.renleno.www.models.schedule.ClassTableData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassTableRow extends TableRow{

	/**表格的一行 包括两部分，行和列**/
	private int mRowId;         //行号
	/**
	 * Only non-header cells, in column order. The update methods walk this list and read each
	 * cell's tag as its field name.
	 */
	private ArrayList<ClassTextView>mCells;  //单元格
	private int mFrameSize;              //框体宽度
	private List<String> mfields;      //字段名称
	private String mFrameColor;          //边框颜色
	private int mRowBackground;          //背景颜色
	private int mCellPadding;            //单元格的内边距
	private Context mContext;            //上下文
	private boolean mIsField;		// true是表头字段，false是内容
	/**
	 * TOP_FIELD or LEFT_FIELD; decides in the constructor how field names are given to cells.
	 */
	private int mFieldStyle;
	
	/**
	 * With TOP_FIELD the i-th cell gets the i-th field name, so names run along the columns.
	 */
	public static final int TOP_FIELD = 0;	// topMostRow，第一行
	/**
	 * With LEFT_FIELD every cell gets the first field name, and only the first cell is drawn as a
	 * header.
	 */
	public static final int LEFT_FIELD = 1; // leftMostRow，第一例
	
	public static class Builder {
		private Context context;
		private int rowId;
		private int border = 1;                           //边框宽度、大小
		private ArrayList<ClassTableData.ClassCellModel> datas;       //代表的是列，即是此行有多少个cell
		/**
		 * Must be set through cellFields before build whenever datas is non-empty, since the
		 * constructor reads its size.
		 */
		private List<String> fields;                        //字段名称
		private String frameColor = "#000000";                 //边框颜色
		private int rowBackground = 0x00000000;                //背景颜色
		private int cellpadding = 1;                      //单元格的内边距
		private boolean isField = false;
		private int fieldStyle=TOP_FIELD;
		
		/**
		 * fieldStyle is taken here because the constructor needs it; the other settings keep the
		 * defaults above unless set.
		 */
		public Builder (Context context, int rowId, ArrayList<ClassTableData.ClassCellModel> datas,int fieldStyle) {
			this.context = context;
			this.rowId = rowId;
			this.datas = datas;
			this.fieldStyle = fieldStyle;
		}
		
		//设置边框尺寸
		public Builder framSize(int border) {
			this.border = border;
			return this;
		}
		
		//设置边框颜色
		public Builder frameColor(String frameColor) {
			this.frameColor = frameColor;
			return this;
		}
		
		//设置背景颜色
		public Builder rowBackground(int rowBackground) {
			this.rowBackground = rowBackground;
			return this;
		}
		
		//设置是否是字段行
		public Builder isField(boolean isField) {
			this.isField = isField;
			return this;
		}
		
		//设置单元格的内边距
		public Builder cellPadding(int cellpadding) {
			this.cellpadding = cellpadding;
			return this;
		}
		
		//设置字段行中字段名称信息
		public Builder cellFields(List<String> fields)
		{
			this.fields = fields;
			return this;
		}
		
		//建造者模式构建该对象
		public ClassTableRow build() {
			return new ClassTableRow(this);
		}
	}
	
	private ClassTableRow(android.content.Context context) {
		super(context);
	}
	
	//构造函数
	private ClassTableRow(Builder builder) {
		this(builder.context);
		this.mRowId = builder.rowId;
		this.mFrameSize = builder.border;
		this.mFrameColor = builder.frameColor;
		this.mRowBackground = builder.rowBackground;
		this.mCellPadding = builder.cellpadding;
		this.mContext = builder.context;
		this.mIsField = builder.isField;
		this.mFieldStyle = builder.fieldStyle;
		// The row background is applied before any child is added; cells draw their own background
		// over it.
		this.setBackgroundColor(mRowBackground);
		
		//创建单元格数据集合
		mCells = new ArrayList<ClassTextView>();
		// A split line comes before the cell only at index 0 and after every cell, so n cells
		// yield n+1 lines, e.g. 3 cells give line, cell, line, cell, line, cell, line; an empty
		// datas list adds nothing.
		for(int i = 0; i < builder.datas.size(); i++) {
			String field=null;
			if(i==0) createSplitLine();		// 创建分割线
			// 判断是否是字段行或者列			
			switch (mFieldStyle) 
			{
			case TOP_FIELD:
				//分割处理：当为内容行的时候，字段名称就是null
				field = i < builder.fields.size()?builder.fields.get(i):null;
				createCell(builder.datas.get(i), field,mIsField);
				break;
			case LEFT_FIELD:
				// An empty field list leaves every cell untagged.
				if(builder.fields.size()==0)
				{
					field = null;
				}else{
					field = builder.fields.get(0);
				}
				
				// The first cell is the row's header and is left out of mCells; the rest are
				// content cells sharing the same tag.
				if(i==0)
				{
					createCell(builder.datas.get(i), field,true);
				}else{
					createCell(builder.datas.get(i), field,false);
				}
				break;
				
			// Any other style value creates no cells, though split lines are still added.
			default:
				break;
			}

			createSplitLine();
		}
	}
	
	//创建右边的分割线，在表格之间添加分割线
	private void createSplitLine() {
		// A plain View mFrameSize pixels wide and the row's full height acts as the vertical
		// border.
		View SplitLine = new View(mContext);	// 创建一个View
		try {
			SplitLine.setBackgroundColor(Color.parseColor(mFrameColor));
		} catch (Exception e) {
			SplitLine.setBackgroundColor(Color.TRANSPARENT);// mFrameColor错误或为空时
		}
		addView(SplitLine, new LayoutParams(mFrameSize, LayoutParams.FILL_PARENT));
	}
	
	//为此行添加一个单元格(ClassTextView)
	private void createCell(ClassTableData.ClassCellModel data, String field,boolean isField) {
		// Style keys follow CSS names; a missing key yields null, and each Builder setter then
		// keeps its own default. Width works the same way: '25%' becomes layout weight 25 with
		// zero width, '120px' a fixed 120-pixel width, and anything else weight 0.1.
		Map<String, String> style = data.getStyle();
		ClassTextView.Builder builder = new ClassTextView.Builder(mContext);
		// 判断是否是字段
		if(isField)	builder.setField(true);// 是字段行
		// 设置CellFields
		if(field != null) {
			// 如果是节次时间字段，按字段处理
			if(field.equals("startTime") || field.equals("endTime")) builder.setField(true);
		}
		
		// 设置字号
		String textSize = style.get("font-size");
		builder.setTextSize(textSize);
		
		// 背景色
		String bgColor = style.get("background-color");
		builder.setBackgroundColor(bgColor);
		
		// 字体颜色
		String textColor = style.get("color");
		builder.setTextColor(textColor);
		
		// 字体粗细
		String fontWeight = style.get("font-weight");
		builder.setFontWeight(fontWeight);
		
		// 斜体
		String fontStyle = style.get("font-style");
		builder.setFontStyle(fontStyle);
		
		// 下划线
		String underLine = style.get("text-decoration");
		builder.setUnderLine(underLine);
		
		// 对齐方式
		String gravity = style.get("text-align");
		builder.setGravity(gravity);
		
		// 内边距
		builder.setPadding("" + mCellPadding);
		
		ClassTextView cell = builder.build();
		// The tag is the field name later used as a key into the booking model's map.
		cell.setTag(field);
		
		// 获取内容
		String content = data.getContent();
		// The placeholder text 内容 is replaced by a single space; null or empty content sets no
		// text at all, leaving the switcher blank.
		if(!TextUtils.isEmpty(content) && content.equals("内容")) {	// 默认文本，内容暂为空
			cell.setText(" ");
		}else if(!TextUtils.isEmpty(content)) {
			cell.setText(content);
		}

		// 根据样式设置列的宽度
		String width = style.get("width");
		//百分比宽度
		if(width!= null && width.contains("%"))
			addView(cell, new LayoutParams(0, LayoutParams.FILL_PARENT, Float.parseFloat(width.split("%")[0])));		
		//绝对长度宽度
		else if(width != null && width.contains("px"))
			addView(cell, new LayoutParams(Integer.parseInt(width.split("px")[0]), LayoutParams.FILL_PARENT));
		//默认宽度
		else
			addView(cell, new LayoutParams(0, LayoutParams.FILL_PARENT, 0.1f));
		// 把字段名字以外的TextView保存到Cells单元格中去
		if(!isField)
		{
			// Header cells are still added to the row but not kept here, so updates never
			// overwrite them.
			mCells.add(cell);
		}
	
	}
	
	 /**
	  * 
	  * @Description: 用于更新列表内容
	  * @param data
	  * @return void
	  */
	public void updata(ClassCheckedBooking.ClassCheckedBookingModel data,int type) {
		// Header cells are not in mCells, so only content cells change. With data present, each
		// cell whose tag maps to a non-null value shows that value's text and other cells keep
		// their old text; with null data every content cell is blanked.
		if(mCells != null) {
			if(data != null) {
				for(ClassTextView view : mCells) {
					String field = (String)view.getTag();
					if(field != null) {
						Object fValue = null;
						fValue = data.getAllDataByMap().get(field);
						if(fValue != null){
							// ClassTextView.setText always switches views with its slide
							// animation, so every update animates even if the text is unchanged.
							view.setText(fValue.toString());
						}
					}
				}
			}else {
				for(ClassTextView view : mCells) {
					view.setText("");
				}
			}
		}
	}
	
	/**
	 * @Description: 更新当前日期列的颜色，当前时间在课程时间内时使用高亮颜色
	 * @param data
	 * @param dateofweek
	 * @param currentTime
	 * @param outlineColor
	 * @param normalColor 
	 * @param bool
	 */
	public void updataColor(ClassCheckedBooking.ClassCheckedBookingModel data,String dateofweek,String currentTime,
			int outlineColor,int normalColor,boolean bool) {
		
		// Only the column whose tag equals dateofweek, ignoring case, is recolored.
		if(dateofweek != null && !dateofweek.equals("")) {
			if(mCells != null) {
				if(data != null ) {
				// 遍历CellFields的TextView
				for(ClassTextView view : mCells) {
					String field = (String)view.getTag();
					
					if(dateofweek.equalsIgnoreCase(field)){// --更新当前日期的颜色
						// getCurrentView is the visible Content view, so the color changes without
						// a view switch.
						android.widget.TextView textview = (android.widget.TextView)view.getCurrentView();
						textview.setTextColor(outlineColor);// 设置颜色
						// Storing the color as outColor makes a later pause re-show the text in
						// this color.
						view.setOutColor(outlineColor);
						// 当前时间,每次调用都是默认 非当前课程的颜色
						Object fValue = null;
						fValue = data.getAllDataByMap().get("sectionTime");	
						if(fValue != null ){
							// Inside the section's time span the normal color replaces the outline
							// color, and bool adds fake bold; outside it the outline color set
							// above stays.
							if(isIntime(fValue.toString(),currentTime)){
								textview.setTextColor(normalColor);
								view.setOutColor(normalColor);
								if(bool){
									// 当前时间,设置高亮显示
									textview.getPaint().setFakeBoldText(true); 
								}
							}
							view.invalidate();	// 立即更新
						}
					}
				}// for to 
				}// null != data
			}// null != mCells
		}// null != dateofweek
	}
	
	/**
	 * @Description: 更新与WEEK对应列表ID相同的行的颜色
	 * @param data
	 * @param third
	 * @param normalColor 
	 * @param bool
	 */
	public void updataDutyColor(ClassCheckedBooking.ClassCheckedBookingModel data,String third,int normalColor,boolean bool) 
	{
		// Every content cell of the row is recolored when weekId matches, not just one column.
		if(mCells != null) 
		{
			if(data != null) 
			{
				// 遍历CellFields的TextView
				for(ClassTextView view : mCells) {
					String tag = (String)view.getTag();
					android.widget.TextView textview = (android.widget.TextView)view.getCurrentView();
					Object fValue = null;
					fValue = data.getAllDataByMap().get("weekId");	
					if(fValue != null )	// 判断WEEKID与WEEK对应列表ID是否相等
					{
						try {
							// third is zero-based and weekId one-based: third '2' matches weekId
							// '3'. A non-numeric third throws NumberFormatException, which the
							// empty catch absorbs, leaving the cell unchanged.
							String weekid = ""+ (Integer.parseInt(third)+1);
							if(fValue.toString().equals(weekid))
							{
								// WEEKID与WEEK对应列表ID相等，打印出此条信息
								textview.setTextColor(normalColor);
								view.setOutColor(normalColor);
								if(bool){
									// 当前时间,设置高亮显示
									textview.getPaint().setFakeBoldText(true);
								}
							}
							view.invalidate();// 立即更新
						} catch (Exception e) {
						}
					}
				}// for to 
			}// null != data
		}// null != mCells
	}
	

	
	/**
	 * @Description: 用于判断当前时间是否在课程时间范围内
	 * @param datatime 	课程时间区间
	 * @param currentTime	通配符时间，随系统时间变化
	 * @return
	 */
	private boolean isIntime(String datatime,String currentTime) {
		boolean bRes = false;
		if(datatime != null && !datatime.equals("") && 
				currentTime != null && !currentTime.equals("")) {
			// Both strings are read as bytes, and each byte has '0' (0x30) subtracted to turn
			// ASCII digits into their values. Colon and dash bytes become unrelated numbers but
			// sit at positions that are never read.
			byte[] data = datatime.getBytes();
			byte[] ctime = currentTime.getBytes();
			// "10:10-11:50"
			if(data.length > 10 && ctime.length >= 4) {
				for(int i = 0; i < data.length; i++) {
					data[i] -= 0x30;
				}
				for(int k = 0; k < ctime.length; k++) {
					ctime[k] -= 0x30;
				}
				int ch = 0, cm = 0;
				// Five or more bytes are read as HH:MM, exactly four as H:MM.
				if(ctime.length > 4) {
					 ch = ctime[0] * 10 + ctime[1];		// hour数值时间 16:18
					 cm = ctime[3] * 10 + ctime[4];		// min数值时间
				}
				else if(ctime.length == 4) {
					 ch = ctime[0];			// 单位hour 8:20 ch=8
					 cm = ctime[2] * 10 + ctime[3];	// min数值时间 min=20
				}
									
				int sh = data[0] * 10 + data[1];		// 起始hour数值时间
				int sm = data[3] * 10 + data[4];		// 起始时间min
				int eh = data[6] * 10 + data[7];		// 结束时间hour
				int em = data[9] * 10 + data[10];		// 结束时间min		
				int startTime = sh * 60 + sm;			// 起始时间
				int endTime = eh * 60 + em;				// 结束时间
				int currentTimeint = ch * 60 + cm;		// 当前时间
				// Worked example: section 10:10-11:50 gives 610 to 710 minutes. Current 8:20 gives
				// 500, outside; 10:30 gives 630, inside. Both ends count as inside.
				if(currentTimeint >= startTime && currentTimeint <= endTime)
					bRes = true;
					
			}
		}
		return bRes;
	}
	
	/**
	 * 
	 * @Description: 清空保存的单元格
	 * @return void
	 */
	public void release() {
		// 销毁ClassTableRow
		if(mCells.size() != 0)
			mCells.clear();
	}

	/**
	 * 暂停，停止动画
	 */
	public void pause()
	{
		//取消所有ClassTextView的动画
		if(mCells!=null)
		{
			// Each cell re-shows its last text with marquee turned off, which also plays the
			// switch animation once.
			for(ClassTextView child:mCells)
			{
				child.setEllipsize();
			}
		}
	}
}
