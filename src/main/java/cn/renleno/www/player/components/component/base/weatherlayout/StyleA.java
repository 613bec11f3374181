/*
 * Builds the draw items for a current-weather panel. The current temperature is large on the left
 * and a condition icon is on the right. A bottom row holds the condition name, today's min~max
 * range and the place name. dolayout fits a 5:2 box inside the w×h area, dolay places every item
 * relative to that box, and dolayout then shifts all the rects so the box is centred. The icon and
 * condition text come from the day model for the current time, and the icon is looked up in the
 * "default" icon set through the FragmentManager. Each DrawItem ends up with a rect plus either a
 * bitmap (type 1) or text and a font size (type 2).
 */
package cn.renleno.www.player.components.component.base.weatherlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.models.base.weather.DrawItem;
import cn.renleno.www.models.base.weather.WeatherComponentsModel;
import cn.renleno.www.player.components.component.base.util.WeatherView;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.FragmentManager;
import cn.renleno.www.player.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StyleA implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
	/**
	 * Hours 6 through 18 inclusive count as day in dolay's test, and only hours below 6 or above
	 * 18 select the night condition.
	 */
	int dayBeginHour=6;
    int dayEndHour=18;
    
    private Paint defaultPaint = new Paint();
    private Context context;
    /**
     * Taken from ManagerProvider in the constructor, and every bitmap lookup in dolay goes through
     * it.
     */
    private FragmentManager manager;
    /**
     * Icon set name passed to every bitmap lookup.
     */
    private String style="default";
	public StyleA(Context context) {
		this.context=context;
		manager=(FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
	}
	/**
	 * Size of the 5:2 box, overwritten on each dolayout call and used only to work out the
	 * centring offset.
	 */
	private int boxwidth;
	private int boxheight;
    
	@Override
	public List<DrawItem> dolayout(WeatherComponentsModel weatherComObeject,int w,int h) {
		ArrayList<DrawItem> items=new ArrayList<DrawItem>();
		
		// 5:2 box, centered along the longer free axis
		if((float)w/h>2.5f){
			boxheight=h;
			boxwidth=(h*5/2);
			dolay((h*5/2), h, weatherComObeject, items);
			// dolay lays out relative to the box's top-left corner, so the offset can only be
			// added once all items exist.
			for(DrawItem drawItem:items){
				drawItem.rect.left+=(w-boxwidth)/2;
		    	drawItem.rect.right+=(w-boxwidth)/2;
			}
		}else{
			// Otherwise the box takes the full width and is centred vertically. w/5*2 truncates
			// before doubling, so w=503 gives a height of 200, and with h=400 every rect moves
			// down 100.
			boxheight=w/5*2;
			boxwidth=w;
			dolay(w, w/5*2,weatherComObeject, items);
			for(DrawItem drawItem:items){
				drawItem.rect.top+=(h-boxheight)/2;
		    	drawItem.rect.bottom+=(h-boxheight)/2;
			}
		}
		return items;
	}
	private void dolay(int w,int h,WeatherComponentsModel weatherComObeject,ArrayList<DrawItem> items){
		//绘制 温度
		
		int gap=(h/10);
		String temperature=weatherComObeject.getCurrentWeatherModel().getTemperature();
		String temp=""+temperature;
		DrawItem tempitem=new DrawItem();
		tempitem.type = 2;
		tempitem.text=temp;
		// Font size is half the box height, and the rect runs from w/8 to the middle and from h/7
		// to three quarters down.
		tempitem.size=(int)((double)h*0.5);
		tempitem.rect=new Rect(w/8, h/7, w/2, h/4*3);
		items.add(tempitem);
		//绘制 天气图标
		Calendar cal = Calendar.getInstance();
		
		Bitmap weatherBitmap = null;
		String name=null;
		 // name is the condition string of the day model for the current time, and it serves both
		 // as the icon key and as the text drawn under the icon.
		 if(cal.get(Calendar.HOUR_OF_DAY)<dayBeginHour||cal.get(Calendar.HOUR_OF_DAY)>dayEndHour){
				name=WeatherView.getDayWeatherModel(weatherComObeject, cal.getTime()).getNightWeather();
				
				weatherBitmap = manager.getWeatherBitmapByName(context, name, "icon",style);
		    }else{
				name=WeatherView.getDayWeatherModel(weatherComObeject, cal.getTime()).getDayWeather();
				
				weatherBitmap = manager.getWeatherBitmapByName(context, name, "icon",style);
			}
		 // A lookup that returns null falls back to the icon named "na" in the same style.
		 if(weatherBitmap==null){
			 weatherBitmap = manager.getWeatherBitmapByName(context, "na", "icon",style);
		 }
		 DrawItem weatheritem=new DrawItem();
		 weatheritem.type=1;
		 weatheritem.bitmap=weatherBitmap;
		 // gap is a tenth of the box height. With a 750x300 box, gap is 30, and the icon spans x
		 // 405..635 and y 0..200.
		 weatheritem.rect=new Rect(w/2+gap, 0, w/2+(h/3*2)+gap*2, h/3*2);
		 items.add(weatheritem);
		 //绘制 当前天气
		 DrawItem weathertextitem=new DrawItem();
		 weathertextitem.type=2;
		 weathertextitem.text=name;
		 weathertextitem.size=(int)((double)h*0.15);
		 // The bottom text row begins at two thirds of the height plus one gap, and the condition
		 // name takes its right third.
		 weathertextitem.rect=new Rect((w/3*2), (h/3*2)+gap, w, h);
		 items.add(weathertextitem);
		//绘制 当前气温范围
		 CurrentWeatherModel currentWeatherModel = weatherComObeject.getCurrentWeatherModel();
			String minT = currentWeatherModel.getMinTemperature();
			String maxT = currentWeatherModel.getMaxTemperature();
			String temRang = minT + "~" + maxT;
			// If min is blank or max is empty, the range text is left empty instead of being
			// joined with "~".
			if(StringUtil.isBlank(minT) || StringUtil.isEmpty(maxT)){
				temRang = "";
			}
			DrawItem todayweatrheritem=new DrawItem();
			todayweatrheritem.type=2;
			todayweatrheritem.text=temRang;
			todayweatrheritem.size=(int)((double)h*0.15);
			// The range sits in the bottom row between w/8 and w/3.
			todayweatrheritem.rect=new Rect(w/8, (h/3*2)+gap, w/3, h);
			items.add(todayweatrheritem);
		 //绘制 城市名称
		String displayName=weatherComObeject.getCurrentWeatherModel().getDisplayName();
		// An empty display name is replaced by the model's city name.
		if(StringUtil.isEmpty(displayName)){
			displayName=weatherComObeject.getCityName();
		}
		DrawItem citynameitem=new DrawItem();
		citynameitem.type=2;
		citynameitem.text=displayName;
		citynameitem.size=(int)((double)h*0.15);
		// The place name rect runs from 7/16 of the width to the right edge in the same bottom
		// row.
		citynameitem.rect=new Rect(w/16*7, (h/3*2)+gap, w, h);
		items.add(citynameitem);
	}
	
}
