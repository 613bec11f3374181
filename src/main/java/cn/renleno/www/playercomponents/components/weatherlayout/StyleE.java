/*
 * Lays out a weather widget as three text draw items (temperature, current weather, city) inside a
 * 5:2 box that is fitted and centered in the container. dolayout picks the box size from the
 * container's aspect ratio and has dolay place the items in box coordinates. It then shifts every
 * rect to center the box. Colors and font sizes are read from the element's data once, at
 * construction; a font size of 5 or less makes the text size follow the box height instead.
 */
package cn.renleno.www.playercomponents.components.weatherlayout;

import android.content.Context;
import android.graphics.Rect;

import cn.renleno.www.models.weather.DrawItem;
import cn.renleno.www.models.weather.WeatherComponentsModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.global.ManagerProvider;
import cn.renleno.www.playercomponents.manager.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StyleE implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
    private Context context;
    private FragmentManager manager;
    private int boxwidth;
    private int boxheight;
    private String weatherFontColor ="#FFFFFF";
    private String temperatureFontColor ="#FFFFFF";
    private String cityFontColor ="#FFFFFF";
    private int weatherFontSize =0;
    private int temperatureFontSize =0;
    private int cityFontSize =0;
    /**
     * Hours 6 through 18 count as day; any hour outside that range makes dolay show the night
     * weather.
     */
    int dayBeginHour = 6;
    int dayEndHour = 18;
    public StyleE(Context context, Element element){
        this.context =context;
        manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
        // Each key is read in its own try, so one failing read does not affect the others; on
        // failure, colors fall back to white and sizes to 0.
        try{
            weatherFontColor =element.getElementData().get("weatherFontColor");
        }catch (Exception e){
            weatherFontColor ="#FFFFFF";
        }
        try{
            temperatureFontColor =element.getElementData().get("temperatureFontColor");
        }catch (Exception e){
            temperatureFontColor ="#FFFFFF";
        }
        try{
            cityFontColor =element.getElementData().get("cityFontColor");
        }catch (Exception e){
            cityFontColor ="#FFFFFF";
        }
        try{
            // A missing or non-numeric value makes parseInt throw, which leaves 0; dolay treats 0
            // as automatic sizing.
            weatherFontSize =Integer.parseInt(element.getElementData().get("weatherFontSize"));
        }catch (Exception e){
            weatherFontSize=0;
        }
        try{
            temperatureFontSize =Integer.parseInt(element.getElementData().get("temperatureFontSize"));
        }catch (Exception e){
            temperatureFontSize=0;
        }
        try{
            cityFontSize =Integer.parseInt(element.getElementData().get("cityFontSize"));
        }catch (Exception e){
            cityFontSize=0;
        }
    }

    @Override
    public List<DrawItem> dolayout(WeatherComponentsModel weatherComponentsModel, int containwidth, int containheight) {
        ArrayList<DrawItem> list = new ArrayList<DrawItem>();
        // Float division keeps the fraction: 1000x200 gives 5.0, so the box is 500x200 and every
        // item shifts right by 250. A zero height with a positive width gives Infinity, which
        // takes this branch with a zero-size box.
        if((float) containwidth/containheight > 2.5f) {
            //按高为基准
            boxwidth = containheight *5/2;
            boxheight =containheight;
            dolay(this.boxwidth, this.boxheight, weatherComponentsModel, list);
            //重新设置坐标
            for(DrawItem drawItem : list){
                drawItem.rect.left+=((containwidth-this.boxwidth)/2);
                drawItem.rect.right+=((containwidth-this.boxwidth)/2);
            }
        }else {
            //按宽为基准
            boxheight =containwidth /5*2;
            boxwidth =containwidth;
            dolay(this.boxwidth, this.boxheight, weatherComponentsModel, list);
            //重新设置坐标
            for(DrawItem drawItem : list){
                drawItem.rect.top+=((containheight-this.boxheight)/2);
                drawItem.rect.bottom+=((containheight-this.boxheight)/2);
            }
        }
        return list;
    }

    public void dolay(int boxwidth,int boxheight,WeatherComponentsModel weatherComponentsModel, ArrayList<DrawItem> list){
        // Spacing unit for the right-hand column; a box 200 high gives 11.
        int god =boxheight/18;
        //摆放温度
        String temperature =weatherComponentsModel.getCurrentWeatherModel().getTemperature()+"℃";
        DrawItem item = new DrawItem();
        item.type =5;
        item.text =temperature;
        // Sizes of 5 or less, including the 0 fallback, become 90% of the box height, which is 180
        // for a box 200 high.
        if(temperatureFontSize<=5){
            item.size=(int)((double)boxheight*0.9d);
        }else {
            item.size=temperatureFontSize;
        }
        item.size =temperatureFontSize<=5?(int)((double)boxheight*0.9d):temperatureFontSize;
        item.colors =temperatureFontColor;
        // Left column of the box; a 500x200 box gives (33,33,250,165).
        item.rect =new Rect(boxwidth/15,boxheight/6,boxwidth/2,boxheight/6*5);
        list.add(item);

        //摆放天气
        Calendar instance = Calendar.getInstance();
        String weather;
        // Hour 18 still counts as day, since only hours above 18 or below 6 choose night. Only the
        // first entry of the weather list is read, so an empty list throws.
        if (instance.get(Calendar.HOUR_OF_DAY) < dayBeginHour || instance.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            weather = ((WeatherModel) weatherComponentsModel.getWeatherList().get(0)).getNightWeather();
        } else {
            weather = ((WeatherModel) weatherComponentsModel.getWeatherList().get(0)).getDayWeather();
        }
        DrawItem weatheritem = new DrawItem();
        weatheritem.type =5;
        weatheritem.text =weather;
        weatheritem.size =weatherFontSize<=5?(int)((double)boxheight*0.9d):weatherFontSize;
        weatheritem.colors =weatherFontColor;
        // Top-right cell starting at 7/12 of the width; a 500x200 box gives (287,10,500,54).
        weatheritem.rect =new Rect((boxwidth/12)*7,10,boxwidth,boxheight/6+god+10);
        list.add(weatheritem);

        //摆放城市
        String cityname =weatherComponentsModel.getCurrentWeatherModel().getDisplayName();
        DrawItem citynameitem = new DrawItem();
        citynameitem.type =5;
        citynameitem.text =cityname;
        citynameitem.size =cityFontSize<=5?(int)((double)boxheight*0.9d):cityFontSize;
        citynameitem.colors =cityFontColor;
        // Placed directly below the weather cell, with its top equal to that cell's bottom; a
        // 500x200 box gives (287,54,500,98).
        citynameitem.rect =new Rect((boxwidth/12)*7,boxheight/6+god+10,boxwidth,boxheight/6*2+god*2+10);
        list.add(citynameitem);
    }

}
