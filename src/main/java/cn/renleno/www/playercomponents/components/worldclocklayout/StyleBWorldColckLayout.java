/*
 * Builds the list of items that draw a world-clock face from a Calendar. The items are a
 * background bitmap and text items for the time, two city names, the date and two AM/PM labels.
 * dolayout fits a box with a fixed 2:1 aspect ratio into the given area and calls dolay, which
 * places every item at fixed fractions of that box with the box's top-left corner at zero.
 * dolayout then shifts all items to center the box. The box size is kept in fields, so every call
 * on one instance overwrites it.
 */
package cn.renleno.www.playercomponents.components.worldclocklayout;

import android.content.Context;
import android.graphics.Rect;

import cn.renleno.www.models.weather.DrawItem;
import cn.renleno.www.playercomponents.global.ManagerProvider;
import cn.renleno.www.playercomponents.manager.FragmentManager;
import cn.renleno.www.playercomponents.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StyleBWorldColckLayout implements FragmentManager.IFragemntlayout<Calendar> {
    /**
     * Target width-to-height ratio of the clock box: 2.0 makes the box twice as wide as it is
     * tall.
     */
    private float bgRatio = 2.0f;
    private int boxwidth;
    private int boxheight;
    private Context context;
    private FragmentManager manager;

    public StyleBWorldColckLayout(Context context) {
        this.context = context;
        this.manager = ((FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER));
    }

    public List<DrawItem> dolayout(Calendar data, int width, int height) {
        ArrayList<DrawItem> items = new ArrayList();
        float ratio = (float) width / height;
        // Example: a 1000x300 area has ratio 3.33, so the box is 600x300 and each item moves right
        // by (1000-600)/2 = 200. An 800x600 area has ratio 1.33, so the box is 800x400 and each
        // item moves down by 100.
        if (ratio > this.bgRatio) {
            this.boxwidth = ((int) (height * this.bgRatio));
            this.boxheight = height;
            dolay(this.boxwidth, this.boxheight, data, items);
            // Items come back from dolay positioned from the origin, so the centering offset is
            // added afterwards, to the horizontal edges only.
            for (DrawItem drawItem : items) {
                drawItem.rect.left += (width - this.boxwidth) / 2;
                drawItem.rect.right += (width - this.boxwidth) / 2;
            }
        } else {
            this.boxheight = ((int) (width / this.bgRatio));
            this.boxwidth = (width);
            dolay(this.boxwidth, this.boxheight, data, items);
            for (DrawItem drawItem : items) {
                drawItem.rect.top += (height - this.boxheight) / 2;
                drawItem.rect.bottom += (height - this.boxheight) / 2;
            }
        }
        return items;
    }

    private void dolay(int boxWidth, int boxHeight, Calendar data, ArrayList<DrawItem> items) {
        DrawItem bgitem = new DrawItem();
        bgitem.type = 1;
        // The background always spans the whole box.
        bgitem.bitmap = this.manager.getWorldClockBitmap(this.context, "styleB");
        bgitem.rect = new Rect(0, 0, boxWidth, boxHeight);
        items.add(bgitem);

        DrawItem timeItem = new DrawItem();
        timeItem.type = 2;
        int hour = data.get(Calendar.HOUR_OF_DAY);
        int min = data.get(Calendar.MINUTE);
        String time = String.format(Locale.getDefault(), "%02d:%02d", hour, min);
        // Every text item gets the full box height as its size, the same value for all of them.
        timeItem.size = boxHeight;
        timeItem.text = time;
        // Integer division runs before multiplication, so fractions truncate early. For a box
        // height of 300, 300/44 = 6, and 6*7 gives a top of 42 instead of about 47.
        timeItem.rect = new Rect(boxWidth / 23, boxHeight / 44 * 7, boxWidth / 18 * 7, boxHeight / 9 * 5);
        items.add(timeItem);


        DrawItem cityItem = new DrawItem();
        cityItem.type = 2;
        TimeZone timeZone = data.getTimeZone();
        String timeZoneId = timeZone.getID();
        // Both city items are looked up from the calendar's time zone ID, one through the Cn
        // lookup and one through the En lookup.
        String city = TimeZoneUtil.getAreabyGMTCn(timeZoneId);
        cityItem.size = boxHeight;
        cityItem.text = city;
        cityItem.rect = new Rect(boxWidth / 18 * 12, boxHeight / 36 * 4, boxWidth / 36 * 35, boxHeight / 3);
        items.add(cityItem);


        DrawItem cityItemEn = new DrawItem();
        cityItemEn.type = 2;
        TimeZone timeZoneEn = data.getTimeZone();
        String timeZoneIdEn = timeZoneEn.getID();
        String cityEn = TimeZoneUtil.getAreabyGMTEn(timeZoneIdEn);
        cityItemEn.size = boxHeight;
        cityItemEn.text = cityEn;
        cityItemEn.rect = new Rect(boxWidth / 36 * 23, boxHeight / 19 * 6, boxWidth / 36 * 35, boxHeight / 9 * 5);
        items.add(cityItemEn);


        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the month-day-year string.
        int month = data.get(Calendar.MONTH) + 1;
        int day = data.get(Calendar.DAY_OF_MONTH);
        int year = data.get(Calendar.YEAR);
        String curdate = String.format(Locale.getDefault(), "%02d-%02d-%04d", month, day, year);
        DrawItem curdateitem = new DrawItem();
        curdateitem.type = 2;
        curdateitem.text = curdate;
        curdateitem.size = boxHeight;
        curdateitem.rect = new Rect(boxWidth / 36 * 23, boxHeight / 5 * 3, boxWidth / 36 * 35, boxHeight);
        items.add(curdateitem);

        DrawItem froItem = new DrawItem();
        froItem.type = 2;
        froItem.size = boxHeight;
        // AM_PM holds either AM or PM, so one of the two branches sets the text.
        int amPm = data.get(Calendar.AM_PM);
        if (amPm == Calendar.AM) {
            froItem.text = "AM";
        } else if (amPm == Calendar.PM) {
            froItem.text = "PM";
        }
        froItem.rect = new Rect(boxWidth / 36 * 17, boxHeight / 18 * 15, boxWidth, boxHeight);
        items.add(froItem);

        // This item carries the Chinese AM/PM label and sits near the right edge, on the same row
        // as the item above.
        DrawItem froItemEn = new DrawItem();
        froItemEn.type = 2;
        froItemEn.size = boxHeight;
        int amPmEn = data.get(Calendar.AM_PM);
        if (amPmEn == Calendar.AM) {
            froItemEn.text = "上午";
        } else if (amPmEn == Calendar.PM) {
            froItemEn.text = "下午";
        }
        froItemEn.rect = new Rect(boxWidth / 36 * 31, boxHeight / 18 * 15, boxWidth / 36 * 35, boxHeight);
        items.add(froItemEn);
    }
}
