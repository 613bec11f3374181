/*
 * Lays out a compact weather panel as DrawItems in the largest 5:3 box that fits the area, centred
 * on whichever axis has space left. dolay puts the weather icon on the left as a square filling
 * the box height. The current temperature and city name are stacked on the right, each sized at
 * 20% of the box height. The icon comes from the first list entry's day or night weather, chosen
 * by the current hour, with the "na" icon used when none is found.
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

public class StyleB implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
    int dayBeginHour = 6;
    int dayEndHour = 18;
    private int boxwidth;
    private int boxheight;
    private Context context;
    private Paint defaultPaint = new Paint();
    private FragmentManager manager;
    private String style = "flat";

    public StyleB(Context context) {
        this.context = context;
        manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
    }

    @Override
    public List<DrawItem> dolayout(WeatherComponentsModel weatherComObeject, int width, int height) {
        ArrayList<DrawItem> items = new ArrayList<DrawItem>();

        // When the area is wider than 5:3, the box keeps the full height. For example, 1000×300
        // gives a 500×300 box shifted right by 250.
        if ((float) width / height > 5 / 3f) {
            boxwidth = height * 5 / 3;
            boxheight = height;
            dolay(boxwidth, boxheight, weatherComObeject, items);

            for (DrawItem drawItem : items) {
                drawItem.rect.left = drawItem.rect.left + (width - boxwidth) / 2;
                drawItem.rect.right = drawItem.rect.right + (width - boxwidth) / 2;
            }

        } else {
            // Otherwise the box keeps the full width: 600×600 gives height 120 * 3 = 360, shifted
            // down by 120.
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
        Bitmap icon;
        // Hours 6 to 18 inclusive use day weather; all other hours use night weather.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour
                || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            String weather = weatherComObeject.getWeatherList().get(0).getNightWeather();
            icon = manager.getWeatherBitmapByName(context, weather, "icon", this.style);
        } else {
            String weather = weatherComObeject.getWeatherList().get(0).getDayWeather();
            icon = manager.getWeatherBitmapByName(context, weather, "icon", this.style);
        }

        // When the weather name yields no bitmap, the "na" icon is used.
        if (icon == null) {
            icon = manager.getWeatherBitmapByName(context, "na", "icon", this.style);
        }

        DrawItem weatheritem = new DrawItem();
        weatheritem.type = 1;
        weatheritem.bitmap = icon;
        // A square with side equal to the box height, anchored at the top-left corner.
        weatheritem.rect = new Rect(0, 0, height, height);
        items.add(weatheritem);

        String temp = weatherComObeject.getCurrentWeatherModel().getTemperature() + "℃";
        DrawItem tempitem = new DrawItem();
        tempitem.type = 2;
        tempitem.text = temp;
        tempitem.size = (int) (height * 0.2);
        // Both texts start at width/9*5 (275 for a 500-wide box). The temperature spans one fifth
        // to one half of the height; the city name spans three fifths to the bottom.
        tempitem.rect = new Rect(width / 9 * 5, height / 5, width, height / 2);
        items.add(tempitem);

        Paint.FontMetrics fm = defaultPaint.getFontMetrics();
        int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        String cityname = weatherComObeject.getCurrentWeatherModel().getDisplayName();
        DrawItem citynameitem = new DrawItem();
        citynameitem.type = 2;
        citynameitem.text = cityname;
        citynameitem.size = (int) (height * 0.2);
        citynameitem.rect = new Rect(width / 9 * 5, height / 5 * 3, width, height);
        items.add(citynameitem);
    }


}
