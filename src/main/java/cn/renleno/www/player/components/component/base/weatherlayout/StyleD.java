/*
 * Turns a weather component model into a flat list of DrawItem records for a weather panel of a
 * given pixel size: bitmaps, texts, lines and point markers, each with a target rect. dolayout
 * picks today's day or night background and decides portrait or landscape from the aspect ratio.
 * It may then shrink the zone sizes by a rate before filling one region with addRectOneItems
 * (current conditions and a short week list) and the other with addRectTwoItems (a six-column
 * high/low temperature chart). Both helpers read state that dolayout sets first: the model, the
 * current time, the background bitmap and the scaled zone fields. Backgrounds and icons come from
 * the FragmentManager by weather name, with "na" as the name tried when a lookup returns null.
 */
package cn.renleno.www.player.components.component.base.weatherlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.renleno.www.models.base.weather.DrawItem;
import cn.renleno.www.models.base.weather.WeatherComponentsModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.player.components.component.base.util.WeatherView;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.FragmentManager;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Layout strategy handed to the FragmentManager for WeatherComponentsModel; it only builds
 * DrawItem descriptions and draws nothing itself.
 */
public class StyleD implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {
    private Context context;
    private FragmentManager manager;
    /**
     * Style key passed with every bitmap lookup, so all backgrounds and icons come from the same
     * set.
     */
    private String style = "default";
    private static final int LAYOUT_FULL = 1;
    private static final int LAYOUT_MINI = 2;
    private static final int LAYOUT_TINY = 3;
    /**
     * Starts as LAYOUT_FULL and keeps whatever value the last portrait call chose, because
     * landscape layout reads it without resetting it.
     */
    int layoutType = 1;
    private static final int MODE_PORTRAIT = 1;
    private static final int MODE_LANDSCAPE = 2;
    int modeType = 1;
    /**
     * Used only in the portrait test, which compares the panel's height/width with 2*640/960,
     * roughly 1.33.
     */
    int defaultBackgroundHeight = 960;
    int defaultBackgroundWidth = 640;
    /**
     * Hours before dayBeginHour or after dayEndHour count as night, so 18:59 is still day and
     * 19:00 is night.
     */
    int dayBeginHour = 6;
    int dayEndHour = 18;
    /**
     * Zone sizes in pixels. dolayout multiplies them by rate in place, so the shrunk values stay
     * on this instance for later calls.
     */
    int curWeatherZoneWith = 220;
    int curWeatherZoneHeight = 120;
    int weatherZoneWith = 100;
    int weatherZoneHeight = 240;
    int defaultEdgeSize = 20;
    /**
     * Scale factor below 1 when the panel is smaller than the zones need. After layout it is also
     * applied to every item's size field.
     */
    float rate = 1.0f;
    /**
     * Chosen by dolayout and reused as the first item of both regions, so both halves show the
     * same picture.
     */
    Bitmap background = null;
    /**
     * Set at the start of each dolayout and read by addRectOneItems for the day/night test and the
     * issue-time comparison, so the helpers must run after it is set.
     */
    Calendar now;
    WeatherComponentsModel weatherComObeject;
    /**
     * Used only to measure text width; its text size is set just before each measureText call.
     */
    Paint defaultPaint = new Paint();

    public StyleD(Context context) {
        this.context = context;
        // Fetches the shared FragmentManager once; every bitmap lookup in this class goes through
        // it.
        this.manager =  ((FragmentManager)ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER));
    }

    @Override
    public List<DrawItem> dolayout(WeatherComponentsModel weatherComObeject, int width, int height) {
        // Stays empty when the panel is at most 600 wide and at most 371 high, because no branch
        // below adds items in that case.
        List<DrawItem> list = new ArrayList<>();
        this.weatherComObeject = weatherComObeject;
        now = Calendar.getInstance();
        // Same test as in addRectOneItems: outside 6..18 o'clock the night weather of today's
        // entry picks the background, otherwise the day weather.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            String weatherNight = getDayWeatherModel(weatherComObeject, now.getTime()).getNightWeather();
            background = manager.getWeatherBitmapByName(context, weatherNight, "bg",
                    style);
        } else {
            String weatherName = getDayWeatherModel(weatherComObeject, now.getTime()).getDayWeather();
            background = manager.getWeatherBitmapByName(context, weatherName, "bg",
                    style);
        }
        // A missing day or night bitmap falls back to the "na" background, so a weather name with
        // no artwork still gets a picture.
        if (background == null) {
            background = manager.getWeatherBitmapByName(context, "na", "bg", style);
        }

        if (width > 600 || height > 371) {
            // Portrait when height/width >= 1280/960. For example, 720x1280 gives 1.78 and is
            // portrait, while 1920x1080 gives 0.56 and is landscape.
            if ((float) height / width >= (float) (defaultBackgroundWidth * 2) / defaultBackgroundHeight) {
                modeType = MODE_PORTRAIT;
                // With the default zone width of 220, widths under 110 give TINY and widths from
                // 110 to 145 give MINI (220/3*2 = 146). Both fill the whole panel with one region
                // and skip scaling.
                if (width < curWeatherZoneWith / 2) {//无时间无预测
                    layoutType = LAYOUT_TINY;
                    addRectOneItems(list, new Rect(0, 0, width, height), layoutType);
                } else if (width < curWeatherZoneWith / 3 * 2) {//简单预测
                    layoutType = LAYOUT_MINI;
                    addRectOneItems(list, new Rect(0, 0, width, height), layoutType);

                } else {//预测加时间
                    // Compound *= with a float truncates back to int. For example, width 176 gives
                    // rate 0.8, so the zone becomes 176x96, the edge 16 and the week zone 80x192.
                    if (width < curWeatherZoneWith) {
                        rate = ((float) width) / curWeatherZoneWith;
                        curWeatherZoneWith *= rate;
                        curWeatherZoneHeight *= rate;
                        defaultEdgeSize *= rate;
                        weatherZoneWith *= rate;
                        weatherZoneHeight *= rate;
                    }
                    // Top half gets current conditions and bottom half gets the chart. Both rects
                    // start at the panel's top or left, which addRectOneItems depends on because
                    // it ignores r.left and r.top.
                    addRectOneItems(list, new Rect(0, 0, width, height / 2), layoutType);
                    addRectTwoItems(list, new Rect(0, height / 2, width, height), modeType);
                    // Scales text and stroke sizes after all items exist. Rects were already built
                    // from the scaled zone fields, so only the size field is adjusted here.
                    for(int i = 0;i < list.size(); i++){
                        DrawItem item = list.get(i);
                        if( rate!=1){

                            item.size = (int) (item.size * rate);
                        }
                    }
                }
            } else {
                modeType = MODE_LANDSCAPE;
                // The region must fit both zones plus a tenth of the height. For example, height
                // 380 needs 120+240+38 = 398, so rate = 380/398 ≈ 0.955. Height 400 needs exactly
                // 400 and is not scaled.
                if (height < curWeatherZoneHeight + weatherZoneHeight + height / 10) {
                    rate = ((float) height) / (curWeatherZoneHeight + weatherZoneHeight + height / 10);
                    curWeatherZoneWith *= rate;
                    curWeatherZoneHeight *= rate;
                    defaultEdgeSize *= rate;
                    weatherZoneWith *= rate;
                    weatherZoneHeight *= rate;
                }
                // Left half holds current conditions using the stored layoutType and right half
                // holds the chart. Only the right rect has a nonzero left edge, which
                // addRectTwoItems handles by adding r.left everywhere.
                addRectOneItems(list, new Rect(0, 0, width / 2, height), layoutType);
                addRectTwoItems(list, new Rect(width / 2, 0, width, height), modeType);
                for(int i = 0;i < list.size(); i++){
                    DrawItem item = list.get(i);
                    if( rate!=1) {
                        item.size = (int) (item.size * rate);
                    }
                }
            }

        }


        return list;
    }

    /**
     * Builds the current-conditions region. All coordinates come from r's width and height with no
     * offset, so r must start at (0,0). The week list and the FULL-only extras depend on
     * layoutType.
     */
    private void addRectOneItems(List<DrawItem> list, Rect r, int layoutType) {
        int width = r.width();
        int height = r.height();
        //Background
        DrawItem backgrounditem1 = new DrawItem();
        // Type 1 items carry a bitmap, type 2 items carry text with a size, and type 3 items carry
        // a colour, a stroke size and a rect whose corners are the line's ends.
        backgrounditem1.type = 1;
        backgrounditem1.bitmap = background;
        backgrounditem1.rect = r;
        list.add(backgrounditem1);
        //Weather City
        String cityname = weatherComObeject.getCurrentWeatherModel().getDisplayName();//cityName
        // Prefers the current model's display name and falls back to the component's city name
        // when that is empty.
        if (StringUtil.isEmpty(cityname)) {
            cityname = weatherComObeject.getCityName();
        }
        DrawItem cityitem = new DrawItem();//All
        cityitem.type = 2;
        cityitem.text = cityname;
        cityitem.size = 60;
        if (layoutType == LAYOUT_FULL) {//更完整的版式
            cityitem.rect = new Rect(width / 3, defaultEdgeSize, width * 2 / 3, height / 8);
        } else {
            cityitem.rect = new Rect(width / 3, defaultEdgeSize, width * 2 / 3, height / 8);
        }
        list.add(cityitem);
        //Weather UpLine
        DrawItem uplineitem = new DrawItem();//full mini tiny
        uplineitem.type = 3;
        uplineitem.size = 2;
        // Alpha 102 of 255 gives a light grey at 40% opacity.
        uplineitem.color = Color.argb(102, 186, 186, 186);

        // FULL centres a line of zone width at a tenth of the height. The other layouts run it
        // across the full width.
        if (layoutType == LAYOUT_FULL) {//更完整的版式
            uplineitem.rect = new Rect(width / 2 - curWeatherZoneWith / 2, height / 10,
                    width / 2 + curWeatherZoneWith / 2, height / 10);
        } else {
            uplineitem.rect = new Rect(0, height / 10, width, height / 10);
        }
        list.add(uplineitem);
        //Weather tempCur
        DrawItem TempCuritem = new DrawItem();//All
        TempCuritem.type = 2;
        // Appending "" turns the numeric temperature into its decimal text.
        TempCuritem.text = weatherComObeject.getCurrentWeatherModel().getTemperature() + "";
        TempCuritem.size = 50;
        if (layoutType == LAYOUT_FULL) {//更完整的版式
            TempCuritem.rect = new Rect(width / 2 - curWeatherZoneWith / 2, height / 8,
                    width / 2, height / 4);
        } else {
            TempCuritem.rect = new Rect(width / 2 - curWeatherZoneWith / 2, height / 8,
                    width / 2, height / 4);
        }
        list.add(TempCuritem);

        //Weather weatherCur
        DrawItem WeatherCuritem = new DrawItem();//All
        WeatherCuritem.type = 2;
        // Repeats the day/night rule from dolayout so the text names the same weather as the
        // background.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            WeatherCuritem.text = getDayWeatherModel(weatherComObeject, now.getTime()).getNightWeather();
        } else {
            WeatherCuritem.text = getDayWeatherModel(weatherComObeject, now.getTime()).getDayWeather();
        }
        WeatherCuritem.size = 40;
        defaultPaint.setTextSize(WeatherCuritem.size);
        if (layoutType == LAYOUT_FULL) {//更完整的版式
            // The bottom edge 2*height/20 + curWeatherZoneHeight equals height/10 plus the zone
            // height, the same row where the FULL date text sits.
            WeatherCuritem.rect = new Rect(width / 2 - curWeatherZoneWith / 2, height / 4,
                    width / 2, 2 * height / 20 + curWeatherZoneHeight);
        } else {
            WeatherCuritem.rect = new Rect(width / 2 - curWeatherZoneWith / 2, height / 4,
                    width / 2, 2 * height / 20 + curWeatherZoneHeight);
        }
        list.add(WeatherCuritem);

        //Weather Week
        int geti = 0;//index of week
        int getj = 1;//index of week
        // Shows at most six days, counting from today. Entries are looked up by date, not by list
        // position.
        int weeksize = weatherComObeject.getWeatherList().size();
        if (weeksize > 6)
            weeksize = 6;


        for (int i = 0; i < weeksize; i++) {
            // A fresh calendar at the current time moved forward i days gives the date used to
            // find that day's entry.
            Calendar dayCal = new GregorianCalendar();
            dayCal.add(Calendar.DATE, i);
            Date dayTime = dayCal.getTime();

            DrawItem dayoneitem = new DrawItem();//full mini tiny
            dayoneitem.type = 1;
            // Uses WeatherView's date lookup here and then this class's own getDayWeatherModel for
            // the temperature range of the same day.
            Bitmap todayIcon = manager.getWeatherBitmapByName(context, WeatherView.getDayWeatherModel(weatherComObeject, dayTime).getDayWeather(),
                    "icon", style);
            if (todayIcon == null) {
                todayIcon = manager.getWeatherBitmapByName(context,  "na", "icon", style);
            }
            // Defaults to 240/6 = 40 px. FULL and MINI icons are therefore 40-20 = 20 px wide when
            // unscaled.
            int smallboxSize = weatherZoneHeight / 6;
            dayoneitem.bitmap = todayIcon;
            if (layoutType == LAYOUT_FULL) {//更完整的版式
                // FULL stacks icons in 26ths of the height, two 26ths per day starting at row 10.
                // For example, at height 960 (36 px per 26th) day 0 spans 360..432 and day 5 spans
                // 720..792.
                dayoneitem.rect = new Rect(width / 2, height / 26 * (geti + 10),
                        width / 2 + smallboxSize - defaultEdgeSize, height / 26 * (geti + 10 + 2));
            } else if (layoutType == LAYOUT_MINI) {
                // MINI stacks icons from 3/10 of the height plus one edge, in steps of
                // smallboxSize - defaultEdgeSize (20 px by default).
                dayoneitem.rect = new Rect(0, 3 * height / 10 + (smallboxSize - defaultEdgeSize) * i + defaultEdgeSize,
                        smallboxSize, 3 * height / 10 + (i + 1) * (smallboxSize - defaultEdgeSize) + defaultEdgeSize);
            } else {
                // TINY sizes boxes from the height instead. For example, at height 960 the box is
                // 96 and the step is 96-20 = 76 px.
                smallboxSize = height / 10;
                dayoneitem.rect = new Rect(0, 3 * height / 10 + (smallboxSize - defaultEdgeSize) * i + defaultEdgeSize,
                        smallboxSize, 3 * height / 10 + (i + 1) * (smallboxSize - defaultEdgeSize) + defaultEdgeSize);
            }
            list.add(dayoneitem);
            if (layoutType == LAYOUT_FULL || layoutType == LAYOUT_MINI) {
                DrawItem dayoneStringCuritem = new DrawItem();//full mini
                dayoneStringCuritem.type = 2;
                // Today's entry is labelled "今天". Other days take a weekday name from today's
                // DAY_OF_WEEK plus i, wrapped in getDayofWeek.
                if (DateUtil.isToday(WeatherView.getDayWeatherModel(weatherComObeject, dayTime).getDate())) {
                    dayoneStringCuritem.text = "今天";
                } else {
                    dayoneStringCuritem.text = getDayofWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + i);
                }

                dayoneStringCuritem.size = 20;
                if (layoutType == LAYOUT_FULL) {//更完整的版式
                    // In FULL, the weekday text sits in the even row next to the icon and the
                    // temperature in the odd row below. geti and getj advance by two per day to
                    // keep that pairing.
                    dayoneStringCuritem.rect = new Rect(width / 2 + smallboxSize - defaultEdgeSize, height / 26 * (geti + 10),
                            0, height / 26 * (getj + 10));
                } else {
                    dayoneStringCuritem.rect = new Rect(width / 2,
                            3 * height / 10 + (smallboxSize - defaultEdgeSize) * i + (smallboxSize - defaultEdgeSize) / 2 + defaultEdgeSize, 0, 0);
                }
                list.add(dayoneStringCuritem);

                DrawItem dayonetempCuritem = new DrawItem();//full mini
                dayonetempCuritem.type = 2;
                WeatherModel model = getDayWeatherModel(weatherComObeject, dayTime);

                int minTemp = model.getMinTemperature();
                int maxTemp = model.getMaxTemperature();

                // A value of -1000 or below counts as missing, so the range text is empty unless
                // both ends are valid. For example, min 12 and max 20 give "12℃~20℃".
                dayonetempCuritem.text = maxTemp > -1000 && minTemp > -1000 ? minTemp + "℃" + "~" + maxTemp + "℃" : "";

                dayonetempCuritem.size = 20;
                if (layoutType == LAYOUT_FULL) {//更完整的版式
                    dayonetempCuritem.rect = new Rect(width / 2 + smallboxSize - defaultEdgeSize, height / 26 * (getj + 10),
                            0, 0);
                } else {
                    dayonetempCuritem.rect = new Rect(width / 2,
                            3 * height / 10 + (i + 1) * (smallboxSize - defaultEdgeSize) + defaultEdgeSize, 0, 0);
                }

                list.add(dayonetempCuritem);

                geti += 2;
                getj += 2;
            }
        }

        //Weather issue
        DrawItem issueitem = new DrawItem();//All
        issueitem.type = 2;


        Calendar issueTime = Calendar.getInstance();
        // The issue time comes from the current model and is compared with now by calendar year
        // and day of year.
        issueTime.setTime(weatherComObeject.getCurrentWeatherModel().getIssueTime());

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);

        if (now.get(Calendar.YEAR) == issueTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == issueTime.get(Calendar.DAY_OF_YEAR)) {
            String issuedString = "今天" + sdf.format(issueTime.getTime()) + "发布";
            issueitem.text = issuedString;
        } else if (now.get(Calendar.YEAR) == issueTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == issueTime.get(Calendar.DAY_OF_YEAR) + 1) {
            String issuedString = "昨天" + sdf.format(issueTime.getTime()) + "发布";
            issueitem.text = issuedString;
        } else {
            // Calendar.MONTH is zero-based, hence the +1. The result reads like "2024-3-5 08:00"
            // followed by the issue suffix.
            String issuedString = issueTime.get(Calendar.YEAR) + "-" + (issueTime.get(Calendar.MONTH) + 1) + "-" + issueTime.get(Calendar.DAY_OF_MONTH) + " " + sdf.format(issueTime.getTime()) + "发布";
            issueitem.text = issuedString;
        }


        issueitem.size = 20;
        //0,"今天16:00发布
        issueitem.rect = new Rect(7 * width / 9, 12 * height / 13, 0, 0);
        list.add(issueitem);
        if (layoutType == LAYOUT_FULL) {//信息最丰富的布局才有

            //Weather MidLine
            DrawItem midlineitem = new DrawItem();
            midlineitem.type = 3;
            midlineitem.size = 3;
            midlineitem.color = Color.argb(102, 186, 186, 186);
            // A vertical line down the middle of the zone, from height/10 plus two edges to
            // height/10 plus the zone height.
            midlineitem.rect = new Rect(width / 2, height * 2 / 20 + defaultEdgeSize * 2,
                    width / 2, 2 * height / 20 + curWeatherZoneHeight);
            list.add(midlineitem);

            // Splits the zone height, less three edges, into four rows. With defaults, (120-60)/4
            // = 15 px.
            int lowsize = (curWeatherZoneHeight - defaultEdgeSize * 3) / 4;

            //Weather Temp
            DrawItem dayTempCuritem = new DrawItem();
            dayTempCuritem.type = 2;

            // Today's temperature range comes from the list entry for today's date, not from the
            // current model used for wind and humidity.
            WeatherModel model = getDayWeatherModel(weatherComObeject, now.getTime());


            int minTemp = model.getMinTemperature();
            int maxTemp = model.getMaxTemperature();

            dayTempCuritem.text = maxTemp > -1000 && minTemp > -1000 ? minTemp + "℃" + "~" + maxTemp + "℃" : "";

            dayTempCuritem.size = 20;
            // The rows step down by lowsize plus one more edge each. With defaults, they start 15,
            // 50 and 85 px below height/10.
            dayTempCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10 + lowsize + 0,
                    0, 0);
            list.add(dayTempCuritem);

            //Weather Wind
            DrawItem windCuritem = new DrawItem();
            windCuritem.type = 2;
            // Direction and level are concatenated with no separator.
            windCuritem.text = weatherComObeject.getCurrentWeatherModel().getWindDirection() + weatherComObeject.getCurrentWeatherModel().getWindLevel();
            windCuritem.size = 20;
            windCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10 + lowsize * 2 + defaultEdgeSize,
                    0, 0);
            list.add(windCuritem);

            //Weather Humidity
            DrawItem humiCuritem = new DrawItem();
            humiCuritem.type = 2;
            humiCuritem.text = "湿度" + weatherComObeject.getCurrentWeatherModel().getHumidity();
            humiCuritem.size = 20;
            humiCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10 + lowsize * 3 + defaultEdgeSize * 2,
                    0, 0);
            list.add(humiCuritem);

            //Weather month day week
            DrawItem dateCuritem = new DrawItem();
            dateCuritem.type = 2;
            // Month is shifted from zero-based, and the weekday comes from today's DAY_OF_WEEK
            // without offset.
            dateCuritem.text = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " " + getDayofWeek(now.get(Calendar.DAY_OF_WEEK));
            dateCuritem.size = 20;
            dateCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10 + curWeatherZoneHeight,
                    0, 0);
            list.add(dateCuritem);
        }
    }

    //按日期查找当天天气，找不到时返回只带日期的空模型
    private WeatherModel getDayWeatherModel(WeatherComponentsModel weatherComObeject, Date date) {
        // A null component skips the search. A non-null component whose list is null would throw
        // in the for-each. The first entry on the same day wins.
        if (weatherComObeject != null) {
            List<WeatherModel> weatherList = weatherComObeject.getWeatherList();
            for (WeatherModel model : weatherList) {
                if (DateUtil.isSameDay(model.getDate(), date)) {
                    return model;
                }
            }
        }
        WeatherModel weatherModel = new WeatherModel();
        weatherModel.setDate(date);
        return weatherModel;
    }

    /**
     * Builds the six-column temperature chart inside r. Every x and y is offset by r.left and
     * r.top, so it works in the right or lower half.
     */
    private void addRectTwoItems(List<DrawItem> list, Rect r, int modeType) {
        int width = r.width();
        int height = r.height();
        DrawItem backgrounditem2 = new DrawItem();//2层右侧/下侧，背景
        backgrounditem2.type = 1;
        backgrounditem2.bitmap = background;
        backgrounditem2.rect = r;
        list.add(backgrounditem2);
        //半透明灰色层
        DrawItem backgroundConvitem = new DrawItem();//2层右侧/下侧，半透明
        backgroundConvitem.type = 1;
        // A one-pixel bitmap of black at alpha 153 (60%), given the whole rect, to darken the
        // background behind the chart.
        backgroundConvitem.bitmap = Bitmap.createBitmap(new int[]{Color.argb(153, 0, 0, 0)}, 1, 1, Bitmap.Config.ARGB_8888);
        backgroundConvitem.rect = r;
        list.add(backgroundConvitem);


        int weekTemp;//纵轴比例尺 每度对应的高度
        int hightestTempofWeek = 0;//一周最高温度
        int lowestTempofWeek = 0;//一周最低温度
        int weeksize = weatherComObeject.getWeatherList().size();
        if (weeksize > 6)
            weeksize = 6;
        // Uses the 0-when-null getters so missing temperatures count as 0 for the scale. Entry 0
        // seeds both extremes, so the starting zeros never win by themselves.
        for (int i = 0; i < weeksize; i++) {//遍历一周气温，计算最大最小值，以确定纵轴比例尺
            WeatherModel model = weatherComObeject.getWeatherList().get(i);
            int maxTemperature = model.getMaxTemperature0WhenNull();
            int minTemperature = model.getMinTemperature0WhenNull();
            if (i == 0 || maxTemperature > hightestTempofWeek)
                hightestTempofWeek = maxTemperature;
            if (i == 0 || minTemperature < lowestTempofWeek)
                lowestTempofWeek = minTemperature;
        }
        weekTemp = 4 * height / 10;//纵轴长度，默认取高度的 4/10
        // Pixels per degree, in integer division. For example, height 480 gives 192 px, and
        // highs/lows spanning 30..18 give 192/12 = 16 px per degree. A span over 192 degrees gives
        // 0. Equal extremes keep 192, though every point then lands on the baseline anyway.
        weekTemp = hightestTempofWeek == lowestTempofWeek ? weekTemp : (4 * height / 10 / (hightestTempofWeek - lowestTempofWeek));//纵轴比例尺
        // The week's highest temperature sits here, 3/10 down the region, and lower temperatures
        // go further down by weekTemp per degree.
        int baseLinePointheight = r.top + 3 * height / 10;

        for (int i = 0; i < weeksize; i++) {

            DrawItem dayoneStringCuritem = new DrawItem();//日 笛卡尔上下
            dayoneStringCuritem.type = 2;

            Date weatherDate = weatherComObeject.getWeatherList().get(i).getDate();

            // Labels come from each entry's own date: today, tomorrow, or a weekday name from
            // DateUtil.
            if (DateUtil.isToday(weatherDate)) {
                dayoneStringCuritem.text = "今天";
            } else if (DateUtil.isTomorrow(weatherDate)) {
                dayoneStringCuritem.text = "明天";
            } else {
                dayoneStringCuritem.text = DateUtil.getWeekDay(weatherDate);
            }
            dayoneStringCuritem.size = 20;
            if (modeType == MODE_PORTRAIT) {
                // Columns are width/6 wide. Portrait anchors text at the column's left edge, and
                // landscape anchors it at the centre (an extra width/12).
                dayoneStringCuritem.rect = new Rect(r.left + width / 6 * i, r.top + height / 20, 0, 0);
            } else {
                dayoneStringCuritem.rect = new Rect(r.left + width / 6 * i + width / 12, r.top + height / 20, 0, 0);
            }
            list.add(dayoneStringCuritem);

            DrawItem dayoneStringlineCuritem = new DrawItem();//日 笛卡尔上下
            dayoneStringlineCuritem.type = 3;
            dayoneStringlineCuritem.size = 2;
            dayoneStringlineCuritem.color = Color.GRAY;
            // A grey vertical rule on each column's left edge, from one edge below the top to the
            // bottom of the region.
            dayoneStringlineCuritem.rect = new Rect(r.left + width / 6 * i, r.top + defaultEdgeSize, r.left + width / 6 * i, r.bottom);
            list.add(dayoneStringlineCuritem);


            DrawItem dayoneStringdateCuritem = new DrawItem();//日 笛卡尔上下
            dayoneStringdateCuritem.type = 2;
            Calendar ctime = Calendar.getInstance();
            // 86,400,000 ms times i stays within int range for i up to 5 (432,000,000). The date
            // label follows the clock, not the entry's date.
            long mtime = ctime.getTimeInMillis() + 24 * 60 * 60 * 1000 * i;
            ctime.setTimeInMillis(mtime);
            dayoneStringdateCuritem.text = (ctime.get(Calendar.MONTH) + 1) + "." + ctime.get(Calendar.DAY_OF_MONTH);
            dayoneStringdateCuritem.size = 20;
            if (modeType == MODE_PORTRAIT) {
                dayoneStringdateCuritem.rect = new Rect(r.left + width / 6 * i, r.bottom, 0, 0);
            } else {
                dayoneStringdateCuritem.rect = new Rect(r.left + width / 6 * i + width / 12, r.bottom, 0, 0);
            }
            list.add(dayoneStringdateCuritem);

            DrawItem dayoneStringweathCuritem = new DrawItem();//日 笛卡尔上下
            dayoneStringweathCuritem.type = 2;
            dayoneStringweathCuritem.text = weatherComObeject.getWeatherList().get(i).getDayWeather();
            dayoneStringweathCuritem.size = 15;
            // The paint's size must match the item before measuring. Text wider than one column
            // drops from 15 to 10.
            defaultPaint.setTextSize(dayoneStringweathCuritem.size);
            float temp1 = defaultPaint.measureText(dayoneStringweathCuritem.text);
            if (temp1 > (width / 6f)) {
                dayoneStringweathCuritem.size = 10;
            }
            if (modeType == MODE_PORTRAIT) {
                dayoneStringweathCuritem.rect = new Rect(r.left + width / 6 * i, r.top + height / 10, 0, 0);
            } else {
                dayoneStringweathCuritem.rect = new Rect(r.left + width / 6 * i + width / 12, r.top + height / 10, 0, 0);
            }
            list.add(dayoneStringweathCuritem);

            DrawItem dayoneStringweathnightCuritem = new DrawItem();//日 笛卡尔上下
            dayoneStringweathnightCuritem.type = 2;
            dayoneStringweathnightCuritem.text = weatherComObeject.getWeatherList().get(i).getNightWeather();
            dayoneStringweathnightCuritem.size = 15;
            defaultPaint.setTextSize(dayoneStringweathnightCuritem.size);
            float temp = defaultPaint.measureText(dayoneStringweathnightCuritem.text);
            if (temp > width / 6f) {
                dayoneStringweathnightCuritem.size = 10;
            }
            if (modeType == MODE_PORTRAIT) {
                dayoneStringweathnightCuritem.rect = new Rect(r.left + width / 6 * i, r.bottom - height / 20, 0, 0);
            } else {
                dayoneStringweathnightCuritem.rect = new Rect(r.left + width / 6 * i + width / 12, r.bottom - height / 20, 0, 0);
            }

            list.add(dayoneStringweathnightCuritem);

            //笛卡尔坐标设置，设定纵坐标0点对应屏幕绝对零点参数，最大值为中间基点，最小值为实际温度，根据此确定各点坐标。
            int maxTempPointheight = baseLinePointheight + weekTemp * (hightestTempofWeek - weatherComObeject.getWeatherList().get(i).getMaxTemperature0WhenNull());
            int minTempPointheight = baseLinePointheight + weekTemp * (hightestTempofWeek - weatherComObeject.getWeatherList().get(i).getMinTemperature0WhenNull());

            // Each day except the last links its point to the next day's point, so six days give
            // five segments per curve.
            if (i != weeksize - 1) {//最后一天有头无尾
                int maxTempPointheightNextDay = baseLinePointheight + weekTemp * (hightestTempofWeek - weatherComObeject.getWeatherList().get(i + 1).getMaxTemperature0WhenNull());
                int minTempPointheightNextDay = baseLinePointheight + weekTemp * (hightestTempofWeek - weatherComObeject.getWeatherList().get(i + 1).getMinTemperature0WhenNull());

                //最高温曲线，下同
                DrawItem dayonePointlineMaxitem = new DrawItem();//日 笛卡尔上下
                dayonePointlineMaxitem.type = 3;
                dayonePointlineMaxitem.size = 5;
                // Red high-temperature curve and, below, blue low-temperature curve, both at alpha
                // 204 (80%) and stroke size 5.
                dayonePointlineMaxitem.color = Color.argb(204, 246, 42, 76);
                dayonePointlineMaxitem.rect = new Rect(r.left + width / 6 * i + width / 12, maxTempPointheight,
                        r.left + (i + 1) * (width / 6) + width / 12, maxTempPointheightNextDay);
                list.add(dayonePointlineMaxitem);

                //最低温曲线
                DrawItem dayonePointlineMinitem = new DrawItem();//日 笛卡尔上下
                dayonePointlineMinitem.type = 3;
                dayonePointlineMinitem.size = 5;
                dayonePointlineMinitem.color = Color.argb(204, 27, 174, 206);
                dayonePointlineMinitem.rect = new Rect(r.left + width / 6 * i + width / 12, minTempPointheight,
                        r.left + (i + 1) * (width / 6) + width / 12, minTempPointheightNextDay);
                list.add(dayonePointlineMinitem);
            }
            //最高温点，下同
            int defaultPh = 10;
            DrawItem dayonePointMaxitem = new DrawItem();//日 笛卡尔上下
            dayonePointMaxitem.type = 4;
            dayonePointMaxitem.color = Color.argb(204, 186, 186, 186);
            dayonePointMaxitem.rect = new Rect(r.left + width / 6 * i + width / 12 - defaultPh / 2, maxTempPointheight - defaultPh / 2,
                    r.left + width / 6 * i + width / 12 + defaultPh / 2, maxTempPointheight + defaultPh / 2);
            list.add(dayonePointMaxitem);
            //最低温点
            DrawItem dayonePointMinitem = new DrawItem();//日 笛卡尔上下
            dayonePointMinitem.type = 4;
            dayonePointMinitem.color = Color.argb(204, 186, 186, 186);
            dayonePointMinitem.rect = new Rect(r.left + width / 6 * i + width / 12 - defaultPh / 2, minTempPointheight - defaultPh / 2,
                    r.left + width / 6 * i + width / 12 + defaultPh / 2, minTempPointheight + defaultPh / 2);
            list.add(dayonePointMinitem);

            //日夜天气图标，下同
            DrawItem dayoneweathericonitem = new DrawItem();//日 笛卡尔上下
            dayoneweathericonitem.type = 1;
            Bitmap todayIcon = manager.getWeatherBitmapByName(context, weatherComObeject.getWeatherList().get(i).getDayWeather(),
                    "icon", style);
            if (todayIcon == null) {
                todayIcon = manager.getWeatherBitmapByName(context, "na", "icon", style);
            }
            dayoneweathericonitem.bitmap = todayIcon;
            if (modeType == MODE_PORTRAIT) {
                // The day icon sits above the high point, with its bottom height/20 above it and
                // height/10 tall. Portrait makes it square, and landscape stretches it to the full
                // column width.
                dayoneweathericonitem.rect = new Rect(r.left + width / 6 * i, maxTempPointheight - height / 20 - height / 10,
                        r.left + width / 6 * i + height / 10, maxTempPointheight - height / 20);
            } else {
                dayoneweathericonitem.rect = new Rect(width / 6 * i + r.left, maxTempPointheight - height / 20 - height / 10,
                        width / 6 * (1 + i) + r.left, maxTempPointheight - height / 20);
            }

            list.add(dayoneweathericonitem);

            DrawItem nightoneweathericonitem = new DrawItem();//日 笛卡尔上下
            nightoneweathericonitem.type = 1;
            Bitmap nightIcon = manager.getWeatherBitmapByName(context, weatherComObeject.getWeatherList().get(i).getNightWeather(),
                    "icon", style);
            if (nightIcon == null) {
                nightIcon = manager.getWeatherBitmapByName(context, "na", "icon", style);
            }
            nightoneweathericonitem.bitmap = nightIcon;
            if (modeType == MODE_PORTRAIT) {
                // The night icon starts height/10 below the low point and is height/10 tall, with
                // the same width rule as the day icon.
                nightoneweathericonitem.rect = new Rect(r.left + width / 6 * i, minTempPointheight + height / 10,
                        r.left + width / 6 * i + height / 10, minTempPointheight + height / 10 + height / 10);
            } else {
                nightoneweathericonitem.rect = new Rect(width / 6 * i + r.left, minTempPointheight + height / 10,
                        width / 6 * (1 + i) + r.left, minTempPointheight + height / 10 + height / 10);
            }
            list.add(nightoneweathericonitem);


            DrawItem dayoneMaxweathCuritem = new DrawItem();//日 笛卡尔上下
            dayoneMaxweathCuritem.type = 2;
            int dayTemp = weatherComObeject.getWeatherList().get(i).getMaxTemperature();
            // A temperature below -1000 is shown as this fixed escaped text instead of a number.
            dayoneMaxweathCuritem.text = dayTemp < -1000 ? "\u65e0" : dayTemp + "℃";
            dayoneMaxweathCuritem.size = 20;
            if (modeType == MODE_PORTRAIT) {
                dayoneMaxweathCuritem.rect = new Rect(r.left + width / 6 * i, maxTempPointheight, 0, 0);
            } else {
                dayoneMaxweathCuritem.rect = new Rect(r.left + width / 6 * i + width / 12, maxTempPointheight, 0, 0);
            }

            list.add(dayoneMaxweathCuritem);

            DrawItem dayoneMinweathCuritem = new DrawItem();//日 笛卡尔上下
            dayoneMinweathCuritem.type = 2;
            int nightTemp = weatherComObeject.getWeatherList().get(i).getMinTemperature();
            dayoneMinweathCuritem.text = nightTemp < -1000 ? "\u65e0" : nightTemp + "℃";
            dayoneMinweathCuritem.size = 20;
            if (modeType == MODE_PORTRAIT) {
                // The low temperature text sits height/20 below its point, between the point and
                // the night icon.
                dayoneMinweathCuritem.rect = new Rect(r.left + width / 6 * i, minTempPointheight + (height / 20), 0, 0);
            } else {
                dayoneMinweathCuritem.rect = new Rect(r.left + width / 12 + width / 6 * i, minTempPointheight + (height / 20), 0, 0);
            }

            list.add(dayoneMinweathCuritem);
        }


    }

    /**
     * Maps a Calendar DAY_OF_WEEK value (1 = Sunday through 7 = Saturday) to a Chinese weekday
     * name. Values above 7 wrap with %7, so Friday (6) plus 3 gives 9 → 2, a Monday label.
     */
    String getDayofWeek(int n) {
        String day = "";
        // Callers add at most 5 to a value in 1..7, so n stays in 1..12 and wraps into 1..5. A
        // result of 0 or any value outside 1..7 returns the empty string.
        if (n > 7) {
            n = n % 7;
        }
        switch (n) {
            case 1:
                day = "周日";
                break;
            case 2:
                day = "周一";
                break;
            case 3:
                day = "周二";
                break;
            case 4:
                day = "周三";
                break;
            case 5:
                day = "周四";
                break;
            case 6:
                day = "周五";
                break;
            case 7:
                day = "周六";
                break;
        }
        return day;
    }
}
