/*
 * Builds the draw items for a compact current-weather panel: a square condition icon on the left
 * and, to its right, the current temperature above the place name. dolayout fits a 5:3 box inside
 * the w×h area, dolay positions the items in box coordinates, and the rects are then shifted so
 * the box is centred. The icon follows the day or night condition for the current hour, taken from
 * the day model for now, and is looked up in the "flat" icon set with "na" as the fallback. Each
 * DrawItem carries a rect plus a bitmap (type 1) or text and a font size (type 2).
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StyleB implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
	/**
	 * Hours 6 through 18 inclusive count as day, and only hours below 6 or above 18 select the
	 * night condition.
	 */
	int dayBeginHour=6;
    int dayEndHour=18;
    
    private Paint defaultPaint = new Paint();
    private Context context;
    private FragmentManager manager;
    /**
     * Icon set name handed to every bitmap lookup, so this layout draws from a different set than
     * the other styles.
     */
    private String style="flat";
	public StyleB(Context context) {
		this.context=context;
		manager=(FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
	}
	/**
	 * Overwritten on each dolayout call and used only to compute the centring offset.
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
			// Otherwise the box uses the full width. For example, w=600 and h=500 give a boxheight
			// of 600/5*3=360, and every rect moves down 70.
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
		int gap=(h/10);
		
		//绘制 天气图标
		Calendar cal = Calendar.getInstance();
		
		Bitmap weatherBitmap = null;
		String name=null;
		 // name is the condition text of the day model for the current time, and it is the key for
		 // the icon lookup.
		 if(cal.get(Calendar.HOUR_OF_DAY)<dayBeginHour||cal.get(Calendar.HOUR_OF_DAY)>dayEndHour){
				name=WeatherView.getDayWeatherModel(weatherComObeject, cal.getTime()).getNightWeather();
			
				weatherBitmap = manager.getWeatherBitmapByName(context, name, "icon",style);
		    }else{
				name=WeatherView.getDayWeatherModel(weatherComObeject, cal.getTime()).getDayWeather();
				
				weatherBitmap = manager.getWeatherBitmapByName(context, name, "icon",style);
			}
		 // If the lookup returns null, the "na" icon in the same set is used.
		 if(weatherBitmap==null){
			 weatherBitmap = manager.getWeatherBitmapByName(context, "na", "icon",style);
		 }
		 DrawItem weatheritem=new DrawItem();
		 weatheritem.type=1;
		 weatheritem.bitmap=weatherBitmap;
		 // The icon is an h×h square at the box's top-left corner.
		 weatheritem.rect=new Rect(0, 0, h, h);
		 items.add(weatheritem);
		 
		 //绘制 当前气温
		 String temp=""+weatherComObeject.getCurrentWeatherModel().getTemperature();
			DrawItem tempitem=new DrawItem();
			tempitem.type = 2;
			tempitem.text=temp;
			tempitem.size=(int)((double)h*0.2);
			// The temperature occupies the text column starting at 5/9 of the width, from h/5 to
			// half the height, with a font a fifth of the box height.
			tempitem.rect=new Rect( (w/9*5), h/5, w, h/2);
			items.add(tempitem);
			Paint.FontMetrics fm = defaultPaint.getFontMetrics();
			int rowheight=(int) (Math.ceil(fm.descent - fm.top) + 2);
			
		
		 //绘制 城市名称
		String displayName=weatherComObeject.getCurrentWeatherModel().getDisplayName();
		// An empty display name is replaced by the model's city name.
		if(StringUtil.isEmpty(displayName)){
			displayName=weatherComObeject.getCityName();
		}
		DrawItem citynameitem=new DrawItem();
		citynameitem.type=2;
		citynameitem.text=displayName;
		citynameitem.size=(int)((double)h*0.2);
		// The place name sits in the same column below the temperature, from 3/5 of the height to
		// the bottom.
		citynameitem.rect=new Rect( (w/9*5), (h/5*3), w, h);
		items.add(citynameitem);
	}
}
