/*
 * Builds the draw items for a panel showing today plus a three-day forecast. dolayout fits a 5:3
 * box into the w×h area and centres it after dolay has laid everything out in box coordinates. The
 * top part holds a left column with the current temperature, weekday and date, a condition icon in
 * the middle, and the place name on the right. The bottom 30% of the box is split into three equal
 * columns for the next three days, each with an icon, a date, an average temperature and a
 * weekday. Icons come from the "default" set through the FragmentManager with "na" as the
 * fallback: the current icon follows the hour's day or night condition, while forecast icons
 * always use the day condition.
 */
package cn.renleno.www.player.components.component.base.weatherlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.renleno.www.models.base.weather.DrawItem;
import cn.renleno.www.models.base.weather.WeatherComponentsModel;
import cn.renleno.www.player.components.component.base.util.WeatherView;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.FragmentManager;
import cn.renleno.www.player.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class StyleC implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
	/**
	 * Hours 6 through 18 inclusive count as day for the current-weather icon.
	 */
	int dayBeginHour=6;
    int dayEndHour=18;
    
    private Paint defaultPaint = new Paint();
    private Context context;
    private FragmentManager manager;
    private String style="default";
	public StyleC(Context context) {
		this.context=context;
		manager=(FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
	}
	/**
	 * Overwritten on every dolayout call and used only to compute the centring offset.
	 */
	private int boxwidth;
	private int boxheight;
    
	@Override
	public List<DrawItem> dolayout(WeatherComponentsModel weatherComObeject,int w,int h) {
		ArrayList<DrawItem> items=new ArrayList<DrawItem>();
		
		// 5:3 box, centered along the longer free axis
		if((float)w/h>1.6666666f){
			boxheight=h;
			boxwidth=(h*5/3);
			dolay((h*5/3), h, weatherComObeject, items);
			for(DrawItem drawItem:items){
				drawItem.rect.left+=(w-boxwidth)/2;
		    	drawItem.rect.right+=(w-boxwidth)/2;
			}
		}else{
			// Otherwise the box takes the full width. For example, w=600 and h=500 give a
			// boxheight of 360 and a downward shift of 70.
			boxheight=w/5*3;
			boxwidth=w;
			dolay(w, w/5*3,weatherComObeject, items);
			for(DrawItem drawItem:items){
				drawItem.rect.top+=(h-boxheight)/2;
		    	drawItem.rect.bottom+=(h-boxheight)/2;
			}
		}
		return items;
	}
	private void dolay(int w,int h,WeatherComponentsModel weatherComObeject,ArrayList<DrawItem> items){
		// gap is a tenth of the box height and offsets each row of the left column and the place
		// name from the top.
		int gap=(h/10);
		//绘制 当前
		Calendar cal = Calendar.getInstance();
		//温度
		String temp=""+weatherComObeject.getCurrentWeatherModel().getTemperature();
		DrawItem curtempitem=new DrawItem();
		curtempitem.type=2;
		curtempitem.text=temp;
		curtempitem.size=(int)((double)h*0.3);
		// The current temperature tops the left column, which spans two fifths of the width.
		curtempitem.rect=new Rect(0, gap, w/5*2, h/3);
		items.add(curtempitem);
		//星期
		SimpleDateFormat Eformat = new SimpleDateFormat("E",Locale.US);
		SimpleDateFormat format = new SimpleDateFormat("EEEE");
		String nowday=Eformat.format(cal.getTime())+" "+format.format(cal.getTime());
		DrawItem curweekitem=new DrawItem();
		curweekitem.type=2;
		curweekitem.text=nowday;
		curweekitem.size=(int)((double)h*0.3);
		curweekitem.rect=new Rect(0,h/5+gap, w/5*2,h/9*4);
		items.add(curweekitem);
		//日期
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		String nowdate=dateFormat.format(cal.getTime());
		DrawItem curdateitem=new DrawItem();
		curdateitem.type=2;
		curdateitem.text=nowdate;
		curdateitem.size=(int)((double)h*0.3);
		curdateitem.rect=new Rect(0,h/10*4+gap, w/5*2,h/3*2);
		items.add(curdateitem);
		
		
		//绘制 当前天气图标
		Bitmap weatherBitmap = null;
		String name=null;
		 // name is the current condition from the day model for now, and it serves as the icon
		 // key.
		 if(cal.get(Calendar.HOUR_OF_DAY)<dayBeginHour||cal.get(Calendar.HOUR_OF_DAY)>dayEndHour){
				name=WeatherView.getDayWeatherModel(weatherComObeject, cal.getTime()).getNightWeather();
			
				weatherBitmap = manager.getWeatherBitmapByName(context, name, "icon",style);
		    }else{
				name=WeatherView.getDayWeatherModel(weatherComObeject, cal.getTime()).getDayWeather();
				
				weatherBitmap = manager.getWeatherBitmapByName(context, name, "icon",style);
			}
		 // A missing icon falls back to "na" in the same set.
		 if(weatherBitmap==null){
			 weatherBitmap = manager.getWeatherBitmapByName(context, "na", "icon",style);
		 }
		 DrawItem curweatheritem=new DrawItem();
		 curweatheritem.type=1;
		 curweatheritem.bitmap=weatherBitmap;
		 // The icon is a square whose side is 2/5 of the width, not of the height. In a 500x300
		 // box it spans x 200..400 and y 0..200.
		 curweatheritem.rect=new Rect( w/5*2 ,0,w/5*4, w/5*2);
		 items.add(curweatheritem);
		 
		 
		 
		 
		 //绘制 城市名称
			String displayName=weatherComObeject.getCurrentWeatherModel().getDisplayName();
			if(StringUtil.isEmpty(displayName)){
				displayName=weatherComObeject.getCityName();
			}
			DrawItem citynameitem=new DrawItem();
			citynameitem.type=2;
			citynameitem.text=displayName;
			citynameitem.size=(int)((double)h*0.3);
			// The place name takes the right fifth of the top band, from gap down to a quarter of
			// the height.
			citynameitem.rect=new Rect(w/5*4, gap, w, h/4);
			items.add(citynameitem);
			
			// i counts the days ahead (1 to 3), and x runs 1, 3, 5, so that w*x/6 is the midpoint
			// of column i. Each column is w/3 wide.
			for(int i=1,x=1;i<4;i++,x+=2){
			//天气状况
			Calendar day = new GregorianCalendar();
	        // Each forecast date is today plus i days, built from a fresh calendar rather than
	        // cal.
	        day.add(Calendar.DATE,i);
	        
			DrawItem dayoneitem=new DrawItem();
			dayoneitem.type=1;
			// Forecast icons always use the day condition, whatever the current hour.
			Bitmap bitmap=manager.getWeatherBitmapByName(context, WeatherView.getDayWeatherModel(weatherComObeject, day.getTime()).getDayWeather(), "icon",style);
			if(bitmap==null){
				bitmap=manager.getWeatherBitmapByName(context, "na", "icon",style);
			}
			dayoneitem.bitmap=bitmap;
			// The icon fills the right half of column i, moved 10 px left, and runs from 0.7h to
			// the bottom. With w=600 the icons span x 90..190, 290..390 and 490..590.
			dayoneitem.rect=new Rect((w*x)/6-10,(h*7)/10,(w*i)/3-10,(h));
			items.add(dayoneitem);
			
			//日期
			SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd");
			String dateString=dayFormat.format(day.getTime());
			DrawItem dateitem=new DrawItem();
			dateitem.type=2;
			dateitem.text=dateString;
			dateitem.size=(int)((double)h*0.1);
			// The date row is the first tenth below 0.7h, spanning the whole column.
			dateitem.rect=new Rect((i-1)*w/3,(h*7)/10,(w*i)/3,(h*8)/10);
			items.add(dateitem);
			
			//气温
			DrawItem dayonetempCuritem=new DrawItem();
			dayonetempCuritem.type=2;
			int maxT = WeatherView.getDayWeatherModel(weatherComObeject, day.getTime()).getMaxTemperature();
			int minT = WeatherView.getDayWeatherModel(weatherComObeject, day.getTime()).getMinTemperature();
			String dayweek = "";
			// Values at or below -1000 leave the text empty. Otherwise the integer mean is shown:
			// 25 and 18 give 21℃, while -1 and -4 give -2 because Java division truncates toward
			// zero.
			if(maxT > -1000 && minT > -1000){
				dayweek = ((maxT+minT)/2)+"℃";
			}
			dayonetempCuritem.text= dayweek;
			dayonetempCuritem.size=(int)((double)h*0.1);
			dayonetempCuritem.rect=new Rect((i-1)*w/3,(h*8)/10,(w*i)/3,(h*9)/10);
			items.add(dayonetempCuritem);
			//周几
			Date date2 = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date2);
			calendar.add(Calendar.DATE,i);
			date2 = calendar.getTime();
			nowday=Eformat.format(date2)+" "+format.format(date2);
			DrawItem weekitem=new DrawItem();
			weekitem.type=2;
			weekitem.text=nowday;
			// The weekday line uses the smallest font, a twentieth of the box height, in the
			// bottom tenth of the column.
			weekitem.size=(int)((double)h*0.05);
			weekitem.rect=new Rect((i-1)*w/3,(h*9)/10,(w*i)/3,h);
			items.add(weekitem);
			}
		
	}
}
