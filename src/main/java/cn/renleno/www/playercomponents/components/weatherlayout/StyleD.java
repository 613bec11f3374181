/*
 * Lays out a weather dashboard with a three-day forecast as DrawItems in the largest 5:3 box that
 * fits the area, centred on whichever axis has space left. The upper part shows the current
 * temperature, weekday and date on the left, the current weather icon in the middle and the city
 * name at the right. The bottom three tenths are split into three columns, one for each weather
 * list entry 1 to 3. The list therefore needs at least four entries, with entry 0 giving the
 * current icon.
 */
package cn.renleno.www.playercomponents.components.weatherlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.renleno.www.models.weather.DrawItem;
import cn.renleno.www.models.weather.WeatherComponentsModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.playercomponents.global.ManagerProvider;
import cn.renleno.www.playercomponents.manager.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class StyleD implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
    int dayBeginHour = 6;
    int dayEndHour = 18;
    private int boxwidth;
    private int boxheight;
    private Context context;
    private Paint defaultPaint = new Paint();
    private FragmentManager manager;
    private String style = "default";

    public StyleD(Context context) {
        this.context = context;
        manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
    }

    @Override
    public List<DrawItem> dolayout(WeatherComponentsModel weatherComObeject, int width, int height) {
        ArrayList<DrawItem> items = new ArrayList<DrawItem>();
        // When the area is wider than 5:3, the box is full height and centred horizontally.
        // Otherwise it is full width with height width/5*3 and centred vertically.
        if ((float) width / height > 5 / 3f) {
            boxwidth = height * 5 / 3;
            boxheight = height;
            dolay(boxwidth, boxheight, weatherComObeject, items);

            for (DrawItem drawItem : items) {
                drawItem.rect.left = drawItem.rect.left + (width - boxwidth) / 2;
                drawItem.rect.right = drawItem.rect.right + (width - boxwidth) / 2;
            }

        } else {
            boxheight = width / 5 * 3;
            boxwidth = width;
            dolay(boxwidth, boxheight, weatherComObeject, items);

            for (DrawItem drawItem : items) {
                drawItem.rect.top = drawItem.rect.top + (height - boxheight) / 2;
                drawItem.rect.bottom = drawItem.rect.bottom + (height - boxheight) / 2;
            }

        }

        return items;
    }


    private void dolay(int width, int height, WeatherComponentsModel weatherComObeject, ArrayList<DrawItem> items) {
        int gap = height / 10;

        Calendar now = Calendar.getInstance();
        // The weekday text joins the short US-English name with the full name in the default
        // locale, e.g. "Mon Monday" when the default is English.
        SimpleDateFormat weekEformat = new SimpleDateFormat("E", Locale.US);
        SimpleDateFormat weekformat = new SimpleDateFormat("EEEE");

        String curtemp = weatherComObeject.getCurrentWeatherModel().getTemperature() + "℃";
        DrawItem curtempitem = new DrawItem();
        curtempitem.type = 2;
        curtempitem.text = curtemp;
        curtempitem.size = (int) (height * 0.3);
        // The left column is two fifths of the box width and holds three texts sized at 30% of the
        // box height: temperature, weekday and date.
        curtempitem.rect = new Rect(0, gap, width / 5 * 2, height / 3);
        items.add(curtempitem);

        String curweek = weekEformat.format(now.getTime()) + " " + weekformat.format(now.getTime());
        DrawItem curweekitem = new DrawItem();
        curweekitem.type = 2;
        curweekitem.text = curweek;
        curweekitem.size = (int) (height * 0.3);
        curweekitem.rect = new Rect(0, height / 5 + gap, width / 5 * 2, height / 9 * 4);
        items.add(curweekitem);

        SimpleDateFormat curdateformat = new SimpleDateFormat("yyyy/MM/dd");
        String curdate = curdateformat.format(now.getTime());
        DrawItem curdateitem = new DrawItem();
        curdateitem.type = 2;
        curdateitem.text = curdate;
        curdateitem.size = (int) (height * 0.3);
        curdateitem.rect = new Rect(0, height / 10 * 4 + gap, width / 5 * 2, height / 3 * 2);
        items.add(curdateitem);


        Bitmap curweathericon;
        // Before hour 6 or after hour 18 the first entry's night weather is used; otherwise its
        // day weather.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour
                || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            String curweather = weatherComObeject.getWeatherList().get(0).getNightWeather();
            curweathericon = manager.getWeatherBitmapByName(context, curweather, "icon", this.style);
        } else {
            String curweather = weatherComObeject.getWeatherList().get(0).getDayWeather();
            curweathericon = manager.getWeatherBitmapByName(context, curweather, "icon", this.style);
        }

        // When the weather name yields no bitmap, the "na" icon is used.
        if (curweathericon == null) {
            curweathericon = manager.getWeatherBitmapByName(context, "na", "icon", this.style);
        }

        DrawItem curweatheritem = new DrawItem();
        curweatheritem.type = 1;
        curweatheritem.bitmap = curweathericon;
        // The bottom edge is computed from width, so the icon is a square with side two fifths of
        // the width. For a 500-wide box it spans x 200..400 and y 0..200.
        curweatheritem.rect = new Rect(width / 5 * 2, 0, width / 5 * 4, width / 5 * 2);
        items.add(curweatheritem);


        String cityname = weatherComObeject.getCurrentWeatherModel().getDisplayName();
        DrawItem citynameitem = new DrawItem();
        citynameitem.type = 2;
        citynameitem.text = cityname;
        citynameitem.size = (int) (height * 0.3);
        citynameitem.rect = new Rect(width / 5 * 4, gap, width, height / 5);
        items.add(citynameitem);


        // x steps through 1, 3 and 5, so each forecast icon starts at the middle of its column.
        // For width 600 the icons span 100..200, 300..400 and 500..600, while the columns span
        // 0..200, 200..400 and 400..600.
        int x = 1;
        // i runs from 1 to 3 and selects both the list entry and the number of days after today.
        for (int i = 1; i < 4; i++) {

            DrawItem dayoneitem = new DrawItem();
            dayoneitem.type = 1;
            // A null icon for that day's weather falls back to "na".
            Bitmap todayIcon = manager.getWeatherBitmapByName(context, weatherComObeject.getWeatherList().get(i).getDayWeather(), "icon", this.style);
            if (todayIcon == null) {
                todayIcon = manager.getWeatherBitmapByName(context, "na", "icon", this.style);
            }
            dayoneitem.bitmap = todayIcon;
            dayoneitem.rect = new Rect(width * x / 6, height * 7 / 10, width * i / 3, height);
            items.add(dayoneitem);


            // The date is today plus i days, shown as MM/dd in the column's 7/10 to 8/10 band.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DATE, i);
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
            String dateString = formatter.format(calendar.getTime());
            DrawItem dateitem = new DrawItem();
            dateitem.type = 2;
            dateitem.text = dateString;
            dateitem.size = (int) (height * 0.1);
            dateitem.rect = new Rect((i - 1) * width / 3, height * 7 / 10, width * i / 3, height * 8 / 10);

            items.add(dateitem);


            DrawItem dayonetempCuritem = new DrawItem();
            dayonetempCuritem.type = 2;
            // The shown temperature is the entry's max plus min, halved, placed in the 8/10 to
            // 9/10 band.
            dayonetempCuritem.text = (weatherComObeject.getWeatherList().get(i).getMaxTemperature()
                    + weatherComObeject.getWeatherList().get(i).getMinTemperature()) / 2 + "℃";
            dayonetempCuritem.size = (int) (height * 0.1);
            dayonetempCuritem.rect = new Rect((i - 1) * width / 3, height * 8 / 10, width * i / 3, height * 9 / 10);
            items.add(dayonetempCuritem);

            // The weekday for today plus i days goes in the last tenth, sized at 5% of the box
            // height.
            Date weekDate = new Date();
            Calendar calendarWeek = new GregorianCalendar();
            calendarWeek.setTime(weekDate);
            calendarWeek.add(Calendar.DATE, i);
            weekDate = calendarWeek.getTime();
            String week = weekEformat.format(weekDate) + " " + weekformat.format(weekDate);
            DrawItem weekitem = new DrawItem();
            weekitem.type = 2;
            weekitem.text = week;
            weekitem.size = (int) (height * 0.05);
            weekitem.rect = new Rect((i - 1) * width / 3, height * 9 / 10, width * i / 3, height);
            items.add(weekitem);

            x += 2;
        }
    }

}
