/*
 * Builds the draw list for the style-B world clock: a background bitmap plus six text items
 * (24-hour time, Chinese and English city names for the calendar's time zone, a month-day-year
 * date, and English and Chinese AM/PM labels). dolayout fits a box with a 2:1 width-to-height
 * ratio inside the given area and has dolay place every item relative to that box's top-left
 * corner. It then shifts each rect so the box sits centered in the area. The box size is stored in
 * fields because dolay uses boxheight as the size of every text item.
 */
package cn.renleno.www.player.components.component.base.worldclocklayout;

import android.content.Context;
import android.graphics.Rect;

import cn.renleno.www.models.base.weather.DrawItem;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.FragmentManager;
import cn.renleno.www.player.utils.TimeZoneUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StyleBWorldColckLayout implements FragmentManager.IFragemntlayout<Calendar> {


    /**
     * Target ratio of box width to box height; dolayout letterboxes the clock to this shape.
     */
    private float bgRatio = 2F;
    private FragmentManager manager;
    private Context context;
    /**
     * Box size from the latest dolayout call. It must be set before dolay runs, because dolay
     * copies boxheight into each text item's size.
     */
    private int boxwidth;
    private int boxheight;

    public StyleBWorldColckLayout(Context context) {
        this.context = context;
        this.manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
    }

    @Override
    public List<DrawItem> dolayout(Calendar data, int width, int height) {
        ArrayList<DrawItem> items = new ArrayList<>();
        // An area wider than 2:1 is limited by its height. Example: 1000x300 gives a 600x300 box
        // shifted right by (1000-600)/2 = 200. Otherwise 800x600 gives an 800x400 box shifted down
        // by (600-400)/2 = 100.
        if ((float) width / height > bgRatio) {
            //固定高度，增加x offset
            boxwidth = (int) (height * bgRatio);
            boxheight = height;
            dolay((int) (height * bgRatio), height, data, items);
            // dolay lays items out from origin 0,0, so only the horizontal edges move to center
            // the box.
            for (DrawItem drawItem : items) {
                drawItem.rect.left += (width - boxwidth) / 2;
                drawItem.rect.right += (width - boxwidth) / 2;
            }
        } else {
            //固定width增加y offset
            boxheight = (int) (width / bgRatio);
            boxwidth = width;
            dolay(width, (int) (width / bgRatio), data, items);
            for (DrawItem drawItem : items) {
                drawItem.rect.top += (height - boxheight) / 2;
                drawItem.rect.bottom += (height - boxheight) / 2;
            }
        }
        return items;

    }

    /**
     * Appends items in drawing order, with the background first so the text lands on it. Positions
     * are fractions of the box written as integer division before multiplication, so they truncate
     * early: with width 600, width / 18 * 7 is 33 * 7 = 231 rather than 233.
     */
    private void dolay(int width, int height, Calendar data, ArrayList<DrawItem> items) {
        //背景示意图
        DrawItem bgitem = new DrawItem();
        // Type 1 marks the bitmap item; every text item below uses type 2.
        bgitem.type = 1;
        bgitem.bitmap = manager.getWorldClockBitmap(context, "styleB");
        bgitem.rect = new Rect(0, 0, width, height);
        items.add(bgitem);

        //时间
        DrawItem timeItem = new DrawItem();
        timeItem.type = 2;
        // HOUR_OF_DAY runs 0 to 23, so five past one in the afternoon shows as 13:05.
        String time = String.format(Locale.getDefault(),"%02d:%02d", data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE));
        timeItem.size = boxheight;
        timeItem.text = time;
        timeItem.rect = new Rect(width / 23, height / 44 * 7, width / 18 * 7, height / 9 * 5);
        items.add(timeItem);


        //中文城市
        DrawItem cityItem = new DrawItem();
        cityItem.type = 2;
        // City names are looked up by the time zone ID of the passed Calendar, so the caller sets
        // the zone it wants shown.
        TimeZone timeZone = data.getTimeZone();
        String city = TimeZoneUtil.getAreabyGMTCn(timeZone.getID());
        cityItem.size = boxheight;
        cityItem.text = city;
        cityItem.rect = new Rect(width / 18 * 12, height / 36 * 4, width / 36 * 35, height / 3);
        items.add(cityItem);



        //英文城市
        DrawItem cityItemEn = new DrawItem();
        cityItemEn.type = 2;
        TimeZone timeZoneEn = data.getTimeZone();
        String cityEn = TimeZoneUtil.getAreabyGMTEn(timeZoneEn.getID());
        cityItemEn.size = boxheight;
        cityItemEn.text = cityEn;
        cityItemEn.rect = new Rect(width / 36 * 23, height / 19 * 6, width / 36 * 35, height / 9 * 5);
        items.add(cityItemEn);



        //日期
        String curdate = String.format(Locale.getDefault(),"%02d-%02d-%04d", data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH), data.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the +1: month index 2 prints as 03, followed by the
        // zero-padded day and the four-digit year.
        DrawItem curdateitem = new DrawItem();
        curdateitem.type = 2;
        curdateitem.text = curdate;
        curdateitem.size = boxheight;
        curdateitem.rect = new Rect(width / 36 * 23, height / 5 *3, width / 36 * 35, height);
        items.add(curdateitem);



        //英文上午下午


        DrawItem froItem = new DrawItem();
        froItem.type = 2;
        froItem.size = boxheight;
        // Calendar reports AM_PM as either AM or PM. This item carries the English label and
        // froItemEn below carries the Chinese one.
        int amPm = data.get(Calendar.AM_PM);
        if (amPm == Calendar.AM) {
            froItem.text = "AM";
        } else if (amPm == Calendar.PM) {
            froItem.text = "PM";
        }
        froItem.rect = new Rect(width / 36 * 17, height / 18 * 15, width, height);
        items.add(froItem);



        //中文上午下午

        DrawItem froItemEn = new DrawItem();
        froItemEn.type = 2;
        froItemEn.size = boxheight;
        int amPmEn = data.get(Calendar.AM_PM);
        if (amPmEn == Calendar.AM) {
            froItemEn.text = "上午";
        } else if (amPmEn == Calendar.PM) {
            froItemEn.text = "下午";
        }
        // Sits at the right end of the same bottom band in which the English label starts.
        froItemEn.rect = new Rect(width / 36 * 31, height / 18 * 15, width / 36 * 35, height);
        items.add(froItemEn);

    }
}
