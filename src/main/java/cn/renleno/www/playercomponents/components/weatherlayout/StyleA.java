/*
 * Lays out a weather panel as DrawItems inside the largest 5:2 box that fits the given area,
 * centred on whichever axis has space left. dolay builds five items in box coordinates: the
 * current temperature, a weather icon, the weather text, the first list entry's min~max range and
 * the city name. dolayout then shifts all their rects to centre the box. The first entry's day or
 * night weather is chosen by the current hour, and an icon that comes back null is replaced by the
 * "na" one.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StyleA implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
    /**
     * Hours 6 through 18 count as day, since the check below uses < and >; 5 and 19 are night.
     */
    int dayBeginHour = 6;
    int dayEndHour = 18;
    private int boxwidth;
    private int boxheight;
    private Context context;
    private Paint defaultPaint = new Paint();
    private FragmentManager manager;
    private String style = "default";
    public StyleA(Context context) {
        this.context = context;
        manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
    }

    @Override
    public List<DrawItem> dolayout(WeatherComponentsModel weatherComObeject, int width, int height) {
        ArrayList<DrawItem> items = new ArrayList<DrawItem>();

        // When the area is wider than 5:2, the box takes the full height. For example, 1000×200
        // gives a 500×200 box shifted right by 250.
        if ((float) width / height > 2.5f) {
            boxwidth = height * 5 / 2;
            boxheight = height;
            dolay(boxwidth, boxheight, weatherComObeject, items);

            for (DrawItem drawItem : items) {
                drawItem.rect.left = drawItem.rect.left + (width - boxwidth) / 2;
                drawItem.rect.right = drawItem.rect.right + (width - boxwidth) / 2;
            }

        } else {
            // Otherwise the box takes the full width. Integer division truncates, so width 333
            // gives height 66 * 2 = 132, shifted down by half the spare height.
            boxheight = width / 5 * 2;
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
        // gap is a tenth of the box height, used as spacing next to the icon and above the bottom
        // text row.
        int gap = height / 10;
        String temp = weatherComObeject.getCurrentWeatherModel().getTemperature() + "℃";
        DrawItem tempitem = new DrawItem();
        tempitem.type = 2;
        tempitem.text = temp;
        // The large temperature text is 70% of the box height, in the upper left.
        tempitem.size = (int) (height * 0.7);
        tempitem.rect = new Rect(width / 8, height / 7, width / 2, height / 4 * 3);
        items.add(tempitem);


        Calendar now = Calendar.getInstance();
        String weather;
        Bitmap icon;
        // Before hour 6 or after hour 18 the night weather of the first entry is used; otherwise
        // the day weather.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour
                || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            weather = weatherComObeject.getWeatherList().get(0).getNightWeather();
            icon = manager.getWeatherBitmapByName(context, weather, "icon", this.style);
        } else {
            weather = weatherComObeject.getWeatherList().get(0).getDayWeather();
            icon = manager.getWeatherBitmapByName(context, weather, "icon", this.style);
        }

        // When the weather name yields no bitmap, the "na" icon is used.
        if (icon == null) {
            icon = manager.getWeatherBitmapByName(context, "na", "icon", this.style);
        }

        DrawItem weatheritem = new DrawItem();
        weatheritem.type = 1;
        weatheritem.bitmap = icon;
        // For a 500×200 box: gap 20, left 270, top 0, right 40 + 250 + 132 = 422, bottom 132.
        weatheritem.rect = new Rect(width / 2 + gap, 0, gap * 2 + width / 2 + height / 3 * 2, height / 3 * 2);
        items.add(weatheritem);

        DrawItem weathertextitem = new DrawItem();
        weathertextitem.type = 2;
        weathertextitem.text = weather;
        weathertextitem.size = (int) (height * 0.1);
        // The three small texts share a bottom row starting at two thirds of the height plus gap,
        // each sized at 10% of the height.
        weathertextitem.rect = new Rect(width / 3 * 2, height / 3 * 2 + gap, width, height);
        items.add(weathertextitem);


        // The range comes from the first list entry, the same one that chose the weather.
        WeatherModel m = weatherComObeject.getWeatherList().get(0);
        String todayweatrher = m.getMinTemperature() + "℃~" + m.getMaxTemperature() + "℃";
        DrawItem todayweatrheritem = new DrawItem();
        todayweatrheritem.type = 2;
        todayweatrheritem.text = todayweatrher;
        todayweatrheritem.size = (int) (height * 0.1);
        todayweatrheritem.rect = new Rect(width / 8, height / 3 * 2 + gap, width / 3, height);
        items.add(todayweatrheritem);

        String cityname = weatherComObeject.getCurrentWeatherModel().getDisplayName();
        DrawItem citynameitem = new DrawItem();
        citynameitem.type = 2;
        citynameitem.text = cityname;
        citynameitem.size = (int) (height * 0.1);
        citynameitem.rect = new Rect(width / 16 * 7, height / 3 * 2 + gap, width, height);
        items.add(citynameitem);
    }
}
