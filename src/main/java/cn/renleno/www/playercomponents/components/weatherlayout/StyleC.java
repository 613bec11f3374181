/*
 * Turns a weather model into a flat list of DrawItems for a weather widget. dolayout picks a day
 * or night background from the first forecast entry by the current hour, chooses portrait or
 * landscape from the aspect ratio, and splits the area into two rects. addRectOneItems fills the
 * first rect with current conditions and a six-day list, and addRectTwoItems fills the second with
 * a six-day max/min temperature chart. Both helpers read the model, background and clock that
 * dolayout stores in fields, so they need it to run first. The zone sizes and rate are fields
 * scaled in place, so a later call starts from the values an earlier call left.
 */
package cn.renleno.www.playercomponents.components.weatherlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.List;
import java.util.Locale;

public class StyleC implements FragmentManager.IFragemntlayout<WeatherComponentsModel> {

	/**
	 * FULL adds the side panel with range, wind, humidity and date; MINI keeps each day's label
	 * and temperature text; TINY shows only forecast icons, in rows sized from the height.
	 */
	private static final int LAYOUT_FULL = 1;
	private static final int LAYOUT_MINI = 2;
	private static final int LAYOUT_TINY = 3;
	/**
	 * Passed to addRectTwoItems: portrait places column text at each column's left edge, landscape
	 * at its center.
	 */
	private static final int MODE_PORTRAIT = 1;
	private static final int MODE_LANDSCAPE = 2;
	private Context context;
	private FragmentManager manager;
	private String style = "default";
	int layoutType = LAYOUT_FULL;
	int modeType = MODE_PORTRAIT;
	/**
	 * Only used in the aspect test, where the portrait threshold is 2*640/960, about 1.33, as
	 * height over width.
	 */
	int defaultBackgroundHeight = 960;
	int defaultBackgroundWidth = 640;
    /**
     * Hours 6 through 18 count as day because the tests are strictly below begin or above end, so
     * 18:59 is still day and 19:00 is night.
     */
    int dayBeginHour = 6;
    int dayEndHour = 18;
	/**
	 * Base sizes of the current-weather zone and the forecast zone; dolayout multiplies them and
	 * defaultEdgeSize by rate and writes the results back into these fields.
	 */
	int curWeatherZoneWith = 220;
	int curWeatherZoneHeight = 120;
	int weatherZoneWith = 100;
	int weatherZoneHeight = 240;
    int defaultEdgeSize = 5;
    /**
     * Factor applied to every item's size at the end of the portrait-full and landscape branches;
     * it keeps its last value when a branch does not recompute it.
     */
    float rate = 1;
	/**
	 * Set on each dolayout call and read by both helpers, which rely on it being set first.
	 */
	WeatherComponentsModel weatherComObeject;
	/**
	 * One bitmap shared by both rects, so the top and bottom (or left and right) halves show the
	 * same background.
	 */
	Bitmap background = null;
	/**
	 * Used only for setTextSize and measureText when sizing the chart's weather text.
	 */
	Paint defaultPaint = new Paint();
	/**
	 * One clock snapshot per call, read for the day/night choice and the issue-date comparison so
	 * they agree within a call.
	 */
	Calendar now;
	public StyleC(Context con) {
		context = con;
		// Every bitmap is looked up through this manager by weather name, kind ("bg" or "icon")
		// and style.
		manager = (FragmentManager) ManagerProvider
				.getManager(ManagerProvider.FRAGMENTMANAGER);
	}

	

	/**
	 * Returns items in the order the helpers add them; it needs a weather list with at least six
	 * entries and a current weather model.
	 */
	@Override
	public List<DrawItem> dolayout(WeatherComponentsModel componentsObj,
			int width, int height) {
		ArrayList<DrawItem> items = new ArrayList<DrawItem>();
		weatherComObeject = componentsObj;

		now = Calendar.getInstance();
        // The first entry's night weather names the background outside 6..18, its day weather
        // otherwise.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            background = manager.getWeatherBitmapByName(context, componentsObj.getWeatherList()
                    .get(0).getNightWeather(), "bg", style);
        } else {
            background = manager.getWeatherBitmapByName(context, componentsObj.getWeatherList()
                    .get(0).getDayWeather(), "bg", style);
        }
		// Falls back to the "na" background when no bitmap exists for that weather name.
		if(background==null){
			background = manager.getWeatherBitmapByName(context, "na",
					"bg", style);
		}
		// Areas with width up to 600 and height up to 371 get no items at all; 600x371 returns an
		// empty list.
		if (width > 600 || height>371) {		
			// Portrait when height/width >= 1280/960: 1080x1920 gives 1.78 and is portrait,
			// 1920x1080 gives 0.56 and is landscape.
			if ((float)height/(float)width >= (2*(float)defaultBackgroundWidth)/((float)defaultBackgroundHeight)) {
				//竖屏
				modeType = MODE_PORTRAIT;
				
				//上下布局
				if (width<curWeatherZoneWith/2) {
					// Width below half the zone width (110 by default): one rect over the whole
					// area, no chart and no size scaling.
					layoutType = LAYOUT_TINY;
					addRectOneItems(
							items,
							new Rect(0, 0, width,
									height), layoutType);
				} else if (width<curWeatherZoneWith/3*2) {
					// Width from 110 up to 145 (220/3*2 is 146 after integer division): mini
					// layout, also without the chart.
					layoutType = LAYOUT_MINI;
					addRectOneItems(
							items,
							new Rect(0, 0, width,
									height), layoutType);
				} else {
					
					// Only a width narrower than the zone shrinks things; width 200 gives rate
					// 200/220, about 0.909, so 220x120 becomes 200x109, the edge 5 becomes 4 and
					// the forecast zone 100x240 becomes 90x218.
					if (width<curWeatherZoneWith) {
						rate = (float)width/(float)curWeatherZoneWith;
						curWeatherZoneWith = (int)(curWeatherZoneWith*rate);
						curWeatherZoneHeight = (int)(curWeatherZoneHeight*rate);
                        defaultEdgeSize = (int)(defaultEdgeSize*rate);
						weatherZoneWith = (int)(weatherZoneWith*rate);
						weatherZoneHeight = (int)(weatherZoneHeight*rate);
					} 
					// Top half gets current weather, bottom half the chart; the first helper
					// positions with 0-based coordinates, which fits because this rect starts at
					// the origin.
					addRectOneItems(
							items,
							new Rect(0, 0, width,
									height / 2), layoutType);
					addRectTwoItems(items,
							new Rect(0, height / 2, width, height), modeType);
					// Runs after both helpers, so every item's size, line widths included, is
					// multiplied by rate.
					for (int i=0;i<items.size();i++) {
						DrawItem iter = items.get(i);
						iter.size = (int) (iter.size * rate);
					}
				}
			} else {
				//横屏
				modeType = MODE_LANDSCAPE;
				
				
				//左右布局
				if (height<curWeatherZoneHeight+weatherZoneHeight+height/10) {
					// Shrinks when the stacked zones plus a tenth of the height do not fit: height
					// 371 needs 120+240+37 = 397, so rate = 371/397, about 0.934.
					rate = (float)height/(float)(curWeatherZoneHeight+weatherZoneHeight+height/10);
					curWeatherZoneWith = (int)(curWeatherZoneWith*rate);
					curWeatherZoneHeight = (int)(curWeatherZoneHeight*rate);
                    defaultEdgeSize = (int)(defaultEdgeSize*rate);
					weatherZoneWith = (int)(weatherZoneWith*rate);
					weatherZoneHeight = (int)(weatherZoneHeight*rate);
				} 
				// layoutType is not assigned in this branch, so it keeps its initial FULL or
				// whatever an earlier portrait call set.
				addRectOneItems(items,
						new Rect(0, 0, width / 2,
								height), layoutType);
				addRectTwoItems(items,
						new Rect(width/2, 0, width, height), modeType);
				for (int i=0;i<items.size();i++) {
					DrawItem iter = items.get(i);
					iter.size = (int) (iter.size * rate);
				}
			}
		} 
		
		return items;

	}
	/**
	 * Adds the first rect's items. Positions use r's width and height but not r.left or r.top, so
	 * they are correct only for a rect at the origin, as both callers pass. Reads entries 0 to 5
	 * of the weather list and the fields dolayout sets.
	 */
	private void addRectOneItems(ArrayList<DrawItem> items, Rect r, int type) {

		int width = r.width();
		int height = r.height();

		DrawItem backgrounditem1 = new DrawItem();
		backgrounditem1.type = 1;
		backgrounditem1.bitmap = background;
		backgrounditem1.rect = r;
		items.add(backgrounditem1);
		// City name at size 60, boxed from a third to two thirds of the width and from the edge
		// down to height/8; both branches build the same box.
		String cityname = weatherComObeject.getCurrentWeatherModel().getDisplayName() ;
		DrawItem cityitem = new DrawItem();
		cityitem.type = 2;
		cityitem.text = cityname;
		cityitem.size = 60;
		
		if (type == LAYOUT_FULL) {
			cityitem.rect = new Rect(width / 3,
					defaultEdgeSize,
					width * 2 / 3, height / 8);
		} else {
			cityitem.rect = new Rect(width / 3,
					defaultEdgeSize,
					width * 2 / 3,  height / 8);
		}
		items.add(cityitem);

		DrawItem uplineitem = new DrawItem();
		uplineitem.type = 3;
		uplineitem.size = 2;
		uplineitem.color = Color.argb(102, 186, 186, 186);
		// Horizontal line at height/10: FULL centers it over the zone width, the other layouts
		// span the full width.
		if (type == LAYOUT_FULL) {
			uplineitem.rect = new Rect(width / 2 - curWeatherZoneWith / 2,
					height  / 10 , width / 2 + curWeatherZoneWith / 2,
					height / 10);
		} else {
			uplineitem.rect = new Rect(0,
					height  / 10, width, height / 10);
		}
		items.add(uplineitem);

		DrawItem TempCuritem = new DrawItem();
		TempCuritem.type = 2;
		TempCuritem.text = weatherComObeject.getCurrentWeatherModel()
				.getTemperature() + "°";
		TempCuritem.size = 50;
		// Current temperature box runs from the zone's left edge to the center, between height/8
		// and height/4, the same in every layout.
		if (type == LAYOUT_FULL) {
			TempCuritem.rect = new Rect(width / 2 - curWeatherZoneWith
					/ 2,
					height  / 8
							,
					width / 2, height  / 4 );
		} else {
			TempCuritem.rect = new Rect(width / 2 - curWeatherZoneWith
					/ 2,
					height  / 8
							,
					width / 2, height  / 4 );
		}
		items.add(TempCuritem);

		DrawItem WeatherCuritem = new DrawItem();
		WeatherCuritem.type = 2;
        // Same hour rule as the background, so the text names the weather the background was
        // chosen from.
        if (now.get(Calendar.HOUR_OF_DAY) < dayBeginHour || now.get(Calendar.HOUR_OF_DAY) > dayEndHour) {
            WeatherCuritem.text = weatherComObeject.getWeatherList().get(0).getNightWeather();
        } else {
            WeatherCuritem.text = weatherComObeject.getWeatherList().get(0).getDayWeather();
        }
		WeatherCuritem.size = 40;
		defaultPaint.setTextSize(WeatherCuritem.size);
		if (type == LAYOUT_FULL) {
			WeatherCuritem.rect = new Rect(width / 2 - curWeatherZoneWith
					/ 2,
					height  / 4 , width / 2,
					height  * 2 / 20 + curWeatherZoneHeight);
		} else {
			WeatherCuritem.rect = new Rect(width / 2 - curWeatherZoneWith
					/ 2,
					height  / 4 , width / 2,
					height  * 2 / 20 + curWeatherZoneHeight);
		}
		items.add(WeatherCuritem);
		
		
		// 一周天气
		int x = 0, y = 1;
		// Six forecast days, entries 0 to 5 of the weather list.
		for (int i = 0; i < 6; i++) {
			DrawItem dayoneitem = new DrawItem();
			dayoneitem.type = 1;
			Bitmap todayIcon = manager.getWeatherBitmapByName(
					context, weatherComObeject.getWeatherList().get(i)
							.getDayWeather(), "icon", style);
			if(todayIcon==null){
				todayIcon = manager.getWeatherBitmapByName(
						context, "na",
						"icon", style);
			}
			// weatherZoneHeight/6 is 40 by default, or less after scaling.
			int pad = weatherZoneHeight / 6;
			dayoneitem.bitmap = todayIcon;
			// FULL places icons right of center; for a rect 480 high, height/26 is 18, so day 0
			// spans 180 to 216, day 1 216 to 252 and day 5 360 to 396.
			if (type == LAYOUT_FULL) {
				dayoneitem.rect = new Rect(
						width / 2,
						height / 26 * (x + 10),
						width / 2 + pad - defaultEdgeSize,
						height / 26 * (x + 10 + 2));
			} else if (type == LAYOUT_MINI) {
			
				// MINI stacks icons at the left from 3/10 of the height plus the edge, each row
				// pad-edge tall; with height 960, pad 40 and edge 5, row 0 spans 293 to 328 and
				// row 1 328 to 363.
				dayoneitem.rect = new Rect(
						0,
						height * 3 / 10 + (pad - defaultEdgeSize) * i + defaultEdgeSize,
						pad,
						height * 3 / 10 + (i + 1) * (pad - defaultEdgeSize) + defaultEdgeSize);
			
			
			}else{

				// TINY sizes rows from the height instead: height 1000 gives pad 100 and 95-pixel
				// rows starting at 305.
				pad = height / 10;
				
				dayoneitem.rect = new Rect(
						0,
						height * 3 / 10 + (pad - defaultEdgeSize) * i + defaultEdgeSize,
						pad,
						height * 3 / 10 + (i + 1) * (pad - defaultEdgeSize) + defaultEdgeSize);
			}
						
						
				
				items.add(dayoneitem);
			// Label and temperature text only for FULL and MINI; TINY ends each row after the
			// icon.
			if(type==LAYOUT_FULL||type==LAYOUT_MINI){
		
			DrawItem dayoneStringCuritem = new DrawItem();
			dayoneStringCuritem.type = 2;
			// Day 0 is today's label, later days are today's DAY_OF_WEEK plus i, wrapped by
			// getDayofWeek.
			if (i == 0) {
				dayoneStringCuritem.text = "今天";
			} else {
				dayoneStringCuritem.text = getDayofWeek(Calendar
						.getInstance().get(Calendar.DAY_OF_WEEK)
						+ i);
			}
			dayoneStringCuritem.size = 20;
			if (type == LAYOUT_FULL) {
				// The text rects set right to 0, so only left and top carry position; in FULL the
				// label's bottom is row unit y+10.
				dayoneStringCuritem.rect = new Rect(
						width / 2 + pad - defaultEdgeSize,
						height / 26 * (x + 10), 0,
						height / 26 * (y + 10));
			} else {
				// MINI centers the label on the icon row: row top plus half of pad-edge, at the
				// horizontal center.
				dayoneStringCuritem.rect = new Rect(width / 2,
						height * 3 / 10
						+ (pad - defaultEdgeSize) * i 
					    +  (pad - defaultEdgeSize)/2+
					     defaultEdgeSize,
									0, 0);
			}
			items.add(dayoneStringCuritem);

			DrawItem dayonetempCuritem = new DrawItem();
			dayonetempCuritem.type = 2;
			// Shown as "min°/max°" for that day.
			dayonetempCuritem.text = "" + weatherComObeject.getWeatherList()
					.get(i).getMinTemperature()
					+ "°/"
					+ weatherComObeject.getWeatherList().get(i)
							.getMaxTemperature() + "°";
			dayonetempCuritem.size = 20;
			if (type == LAYOUT_FULL) {
				dayonetempCuritem.rect = new Rect(width / 2
						+ pad - defaultEdgeSize, height / 26
						* (y + 10), 0, 0);
			} else {
				// MINI puts the temperature at the bottom of the icon's row.
				dayonetempCuritem.rect = new Rect(width / 2,
						height * 3 / 10 + (i + 1)
								* (pad - defaultEdgeSize)
								+ defaultEdgeSize, 0, 0);
			}
			items.add(dayonetempCuritem);

			x += 2;
			y += 2;
		}}

		// Issue time label, added for every layout.
		DrawItem issueitem = new DrawItem();
		issueitem.type = 2;
		Calendar issueTime = Calendar.getInstance();
		issueTime.setTime(weatherComObeject.getCurrentWeatherModel()
				.getIssueTime());
		String issueString;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		// Same year and day of year gives the today form; issue time on the previous day of the
		// same year gives the yesterday form; an issue on the last day of a year, read on the
		// first day of the next, falls to the full-date form because the years differ.
		if (now.get(Calendar.YEAR) == issueTime.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == issueTime
						.get(Calendar.DAY_OF_YEAR)) {
			issueString = "今天" + sdf.format(issueTime.getTime()) + "发布";
		} else if (now.get(Calendar.YEAR) == issueTime.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == issueTime
						.get(Calendar.DAY_OF_YEAR) + 1) {
			issueString = "昨天" + sdf.format(issueTime.getTime()) + "发布";
		} else {

			// Calendar.MONTH is 0-based, hence +1; month and day are not zero-padded, while HH:mm
			// always has two digits each.
			issueString = issueTime.get(Calendar.YEAR) + "-"
					+ (issueTime.get(Calendar.MONTH) + 1) + "-"
					+ issueTime.get(Calendar.DATE) + " "
					+ sdf.format(issueTime.getTime()) + "发布";
		}
		issueitem.text = issueString;
		issueitem.size = 20;
		// Anchored at 7/9 of the width and 12/13 of the height; for 1080x960 that is (840, 876).
		issueitem.rect = new Rect(width / 9 * 7, height / 13 * 12, 0, 0);
		items.add(issueitem);

		// Side panel right of center, FULL only.
		if (type == LAYOUT_FULL) {
			DrawItem midlineitem = new DrawItem();
			midlineitem.type = 3;
			midlineitem.size = 3;
			midlineitem.color = Color.argb(102, 186, 186, 186);
			// Vertical divider at the center from height/10 plus two edges down to height/10 plus
			// the zone height; height*2/20 equals height/10 up to rounding.
			midlineitem.rect = new Rect(width / 2,
					height  * 2 / 20 + defaultEdgeSize * 2,
					width / 2, height  * 2 / 20 + curWeatherZoneHeight);
			items.add(midlineitem);

			// Splits the zone height minus three edges into quarters: (120-15)/4 = 26 by default,
			// so the three rows sit at height/10 plus 26, 57 and 88.
			int lowHeight = (curWeatherZoneHeight - defaultEdgeSize*3) / 4;
			DrawItem dayTempCuritem = new DrawItem();
			dayTempCuritem.type = 2;
			dayTempCuritem.text = ""
					+ weatherComObeject.getWeatherList().get(0)
							.getMinTemperature()
					+ "℃"
					+ "~"
					+ weatherComObeject.getWeatherList().get(0)
							.getMaxTemperature() + "℃";
			dayTempCuritem.size = 20;
			dayTempCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10
                    + lowHeight, 0, 0);
			items.add(dayTempCuritem);

			DrawItem windCuritem = new DrawItem();
			windCuritem.type = 2;
			// Wind direction followed by the wind level and the grade suffix.
			windCuritem.text = weatherComObeject.getCurrentWeatherModel()
					.getWindDirection()
					+ weatherComObeject.getCurrentWeatherModel()
							.getWindLevel() + "级";
			windCuritem.size = 20;
			windCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10
					+ lowHeight * 2 + defaultEdgeSize, 0, 0);
			items.add(windCuritem);

			DrawItem humiCuritem = new DrawItem();
			humiCuritem.type = 2;
			humiCuritem.text = "湿度"
					+ weatherComObeject.getCurrentWeatherModel().getHumidity();
			humiCuritem.size = 20;
			humiCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10
					+ lowHeight * 3 + defaultEdgeSize*2, 0, 0);
			items.add(humiCuritem);

			// Month/day and today's weekday at the bottom of the zone.
			DrawItem dateCuritem = new DrawItem();
			dateCuritem.type = 2;
			dateCuritem.text = (now.get(Calendar.MONTH) + 1) + "/"
					+ now.get(Calendar.DATE) + " "
					+ getDayofWeek(now.get(Calendar.DAY_OF_WEEK));
			dateCuritem.size = 20;
			dateCuritem.rect = new Rect(width / 2 + defaultEdgeSize, height / 10
					+ curWeatherZoneHeight, 0, 0);
			items.add(dateCuritem);

		}

	}

	/**
	 * Adds the chart for six days in columns of width/6. Unlike the first helper it offsets by
	 * r.left and r.top, so it works for any rect. type is a MODE value that picks column-edge or
	 * column-center alignment.
	 */
	private void addRectTwoItems(ArrayList<DrawItem> items, Rect r, int type) {
		int width = r.width();
		int height = r.height();

		DrawItem backgrounditem2 = new DrawItem();
		backgrounditem2.type = 1;
		backgrounditem2.bitmap = background;
		backgrounditem2.rect = r;
		items.add(backgrounditem2);
		
		// A 1x1 black bitmap at alpha 153 of 255, given the same rect and added right after the
		// background.
		DrawItem backgroundConvitem = new DrawItem();
		backgroundConvitem.type = 1;
		int[] colors = {Color.argb(153, 0, 0, 0)};
		backgroundConvitem.bitmap = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
		backgroundConvitem.rect = r;
		items.add(backgroundConvitem);

		// Finds the week's highest max and lowest min; j == 0 seeds both, so the initial 0 never
		// wins even when every temperature is above or below it.
		int hightestTempofWeek = 0;
		int lowestTempofWeek = 0;
		for (int j = 0; j < 6; j++) {
			WeatherModel weather = weatherComObeject
					.getWeatherList().get(j);
			int curMaxTemp = weather.getMaxTemperature();
			int curMinTemp = weather.getMinTemperature();
			if (j == 0 || curMaxTemp > hightestTempofWeek) {
				hightestTempofWeek = curMaxTemp;
			}
			if (j == 0 || curMinTemp < lowestTempofWeek) {
				lowestTempofWeek = curMinTemp;
			}
		}
		// Pixels per degree are 4/10 of the height over the range, in integer division: height 480
		// and range 12 give 192/12 = 16. With equal extremes the division is skipped and every
		// offset is 0; a range above 192 gives 0 and flattens the chart.
		int distancePerDegree = height * 4 / 10;
		if(hightestTempofWeek!=lowestTempofWeek){
			distancePerDegree = height * 4 / 10 / (hightestTempofWeek - lowestTempofWeek);
		}
		
		// The hottest value maps to 3/10 of the height below r.top; with r.top 480, height 480 and
		// 30° the highest, 24° lands at 624 + 6*16 = 720.
		int topPointHeight = r.top + height * 3 / 10;
		
		for (int j = 0; j < 6; j++) {
			DrawItem dayoneStringCuritem = new DrawItem();
			dayoneStringCuritem.type = 2;
			// Today, tomorrow, then weekday names from today's DAY_OF_WEEK plus j.
			if (j == 0) {
				dayoneStringCuritem.text = "今天";
			} else if (j == 1) {
				dayoneStringCuritem.text = "明天";
			} else {
				dayoneStringCuritem.text = getDayofWeek(Calendar
						.getInstance().get(Calendar.DAY_OF_WEEK)
						+ j);
			}
			dayoneStringCuritem.size = 20;
			if (type == MODE_PORTRAIT) {
				dayoneStringCuritem.rect = new Rect(
						r.left + width / 6 * j, r.top + height / 20,
						0, 0);
			} else {
				dayoneStringCuritem.rect = new Rect(
						r.left + width / 6 * j + width / 12, r.top + height
								/ 20, 0, 0);
			}
			items.add(dayoneStringCuritem);

			DrawItem dayoneStringlineCuritem = new DrawItem();
			dayoneStringlineCuritem.type = 3;
			dayoneStringlineCuritem.size = 2;
			dayoneStringlineCuritem.color = Color.GRAY;
			// Vertical separator at each column's left edge, from top plus edge to bottom; there
			// is none at the right edge.
			dayoneStringlineCuritem.rect = new Rect(
					r.left + width / 6 * j, r.top + defaultEdgeSize, 
					r.left + width / 6 * j, r.bottom);
			items.add(dayoneStringlineCuritem);

			DrawItem dayoneStringdateCuritem = new DrawItem();
			dayoneStringdateCuritem.type = 2;
			Calendar ctime = Calendar.getInstance();
			// Adds j days in milliseconds; the largest, 5*86,400,000 = 432,000,000, fits in int.
			// Shown as month.day.
			ctime.setTimeInMillis(ctime.getTimeInMillis() + 24 * 3600 * 1000
					* (j));
			dayoneStringdateCuritem.text = (ctime.get(Calendar.MONTH) + 1)
					+ "." + ctime.get(Calendar.DATE);
			dayoneStringdateCuritem.size = 20;
			if (type == MODE_PORTRAIT) {
				dayoneStringdateCuritem.rect = new Rect(
						r.left + width / 6 * j, r.bottom, 0, 0);
			} else {
				dayoneStringdateCuritem.rect = new Rect(
						r.left + width / 6 * j + width / 12, r.bottom, 0,
						0);
			}
			items.add(dayoneStringdateCuritem);
			
			DrawItem dayoneStringweathCuritem = new DrawItem();
			dayoneStringweathCuritem.type = 2;
			dayoneStringweathCuritem.text = weatherComObeject.getWeatherList()
					.get(j).getDayWeather();
			dayoneStringweathCuritem.size = 15;
			defaultPaint.setTextSize(dayoneStringweathCuritem.size);
			// Drops to size 10 when the text at 15 is wider than a column; the measurement happens
			// before rate scaling.
			if (defaultPaint.measureText(dayoneStringweathCuritem.text) > width/6.0f) {
				dayoneStringweathCuritem.size = 10;
			}
			if (type == MODE_PORTRAIT) {
				dayoneStringweathCuritem.rect = new Rect(
						r.left + width / 6 * j, r.top + height /10, 0, 0);
			} else {
				dayoneStringweathCuritem.rect = new Rect(
						r.left + width / 6 * j + width / 12, r.top + height /
								10, 0, 0);
			}
			items.add(dayoneStringweathCuritem);
			
			DrawItem dayoneStringweathnightCuritem = new DrawItem();
			dayoneStringweathnightCuritem.type = 2;
			dayoneStringweathnightCuritem.text = weatherComObeject.getWeatherList()
					.get(j).getNightWeather();
			dayoneStringweathnightCuritem.size = 15;
			defaultPaint.setTextSize(dayoneStringweathnightCuritem.size);
			if (defaultPaint.measureText(dayoneStringweathnightCuritem.text) > width/6.0f) {
				dayoneStringweathnightCuritem.size = 10;
			}
			if (type == MODE_PORTRAIT) {
				dayoneStringweathnightCuritem.rect = new Rect(
						r.left + width / 6 * j, r.bottom - height / 20, 0, 0);
			} else {
				dayoneStringweathnightCuritem.rect = new Rect(
						r.left + width / 6 * j + width / 12, r.bottom - height / 20, 0,
						0);
			}
			items.add(dayoneStringweathnightCuritem);

			// Screen y of day j's max and min points; lower temperatures get larger y.
			int curMaxPointheight = topPointHeight
					+ (hightestTempofWeek - weatherComObeject
							.getWeatherList().get(j).getMaxTemperature())
					* distancePerDegree;
			int curMinPointheight = topPointHeight
					+ (hightestTempofWeek - weatherComObeject
							.getWeatherList().get(j).getMinTemperature())
					* distancePerDegree;

			// Segments join day j to day j+1 between column centers, so there are five each for
			// max and min.
			if (j != 5) {
				int nextMaxPointheight = topPointHeight
						+ (hightestTempofWeek - weatherComObeject
								.getWeatherList().get(j + 1).getMaxTemperature())
						* distancePerDegree;
				int nextMinPointheight = topPointHeight
						+ (hightestTempofWeek - weatherComObeject
								.getWeatherList().get(j + 1).getMinTemperature())
						* distancePerDegree;

				DrawItem dayonePointlineMaxitem = new DrawItem();
				dayonePointlineMaxitem.type = 3;
				dayonePointlineMaxitem.size = 5;
				dayonePointlineMaxitem.color = Color.argb(204, 246, 42, 76);
				dayonePointlineMaxitem.rect = new Rect(r.left + width / 6 * j
						+ width / 12, curMaxPointheight, r.left + (j + 1)
						* (width / 6) + width / 12, nextMaxPointheight);
				items.add(dayonePointlineMaxitem);
				DrawItem dayonePointlineMinitem = new DrawItem();
				dayonePointlineMinitem.type = 3;
				dayonePointlineMinitem.size = 5;
				dayonePointlineMinitem.color = Color.argb(204, 27, 174, 206);
				dayonePointlineMinitem.rect = new Rect(r.left + width / 6 * j
						+ width / 12, curMinPointheight, r.left + (j + 1)
						* (width / 6) + width / 12, nextMinPointheight);
				items.add(dayonePointlineMinitem);
			}

			DrawItem dayonePointMaxitem = new DrawItem();
			dayonePointMaxitem.type = 4;
			dayonePointMaxitem.color = Color.argb(204, 186, 186, 186);
			// 10x10 squares centered on the column center; the 5-pixel half side is not scaled by
			// rate.
			dayonePointMaxitem.rect = new Rect(r.left + width / 6 * j + width
					/ 12 - 5,
					curMaxPointheight - 5,
					r.left + width / 6 * j + width / 12 + 5,
					curMaxPointheight + 5);
			items.add(dayonePointMaxitem);
			
			DrawItem dayonePointMinitem = new DrawItem();
			dayonePointMinitem.type = 4;
			dayonePointMinitem.color = Color.argb(204, 186, 186, 186);
			dayonePointMinitem.rect = new Rect(r.left + width / 6 * j + width
					/ 12 - 5,
					curMinPointheight - 5,
					r.left + width / 6 * j + width / 12 + 5,
					curMinPointheight + 5);
			items.add(dayonePointMinitem);

			
			DrawItem dayoneweathericonitem = new DrawItem();
			dayoneweathericonitem.type = 1;
			Bitmap todayIcon = manager.getWeatherBitmapByName(
					context, weatherComObeject.getWeatherList().get(j)
							.getDayWeather(), "icon", style);
			if(todayIcon==null){
				todayIcon = manager.getWeatherBitmapByName(
						context, "na",
						"icon", style);
			}
			dayoneweathericonitem.bitmap = todayIcon;
			// Day icon sits above the max point, bottom at h/20 above it and h/10 tall; portrait
			// makes it h/10 wide from the column's left, landscape spans the whole column.
			if (type == MODE_PORTRAIT) {
				dayoneweathericonitem.rect = new Rect(
						r.left + width / 6 * j, 
						curMaxPointheight  - height / 20 - height/10 ,
					r.left + width / 6 * j + height/10, curMaxPointheight  
								- height / 20);
			} else {
				dayoneweathericonitem.rect = new Rect(
					width / 6 * j + r.left, 
					curMaxPointheight  - height / 20 - height/10 ,
						width / 6 * (j+1) + r.left, curMaxPointheight  
								- height / 20);
			}
			items.add(dayoneweathericonitem);
			
			DrawItem nightoneweathericonitem = new DrawItem();
			nightoneweathericonitem.type = 1;
			Bitmap nightIcon = manager.getWeatherBitmapByName(
					context, weatherComObeject.getWeatherList().get(j)
							.getNightWeather(), "icon", style);
			if(nightIcon==null){
				nightIcon = manager.getWeatherBitmapByName(
						context, "na",
						"icon", style);
			}
			nightoneweathericonitem.bitmap = nightIcon;
			if (type == MODE_PORTRAIT) {
				// Night icon sits below the min point, from h/10 to 2h/10 beneath it.
				nightoneweathericonitem.rect = new Rect(
						r.left + width / 6 * j, 
						height / 10 + curMinPointheight  ,
					r.left + width / 6 * j + height/10, height / 10 + curMinPointheight  + height/10);
			} else {
				nightoneweathericonitem.rect = new Rect(
					width / 6 * j + r.left, 
					 height / 10 + curMinPointheight  ,
						width / 6 * (j+1) + r.left, height / 10 + curMinPointheight +  height/10);
			}
			items.add(nightoneweathericonitem);
			
			DrawItem dayoneMaxweathCuritem = new DrawItem();
			dayoneMaxweathCuritem.type = 2;
			dayoneMaxweathCuritem.text = "" + weatherComObeject.getWeatherList()
					.get(j).getMaxTemperature()
					+ "℃";
			dayoneMaxweathCuritem.size = 20;
			if (type == MODE_PORTRAIT) {
				// Max temperature text anchored at the max point; the min text below is h/20 under
				// the min point.
				dayoneMaxweathCuritem.rect = new Rect(r.left + width / 6
						* j, curMaxPointheight, 0, 0);
			} else {
				dayoneMaxweathCuritem.rect = new Rect(r.left + width / 6
						* j + width / 12, curMaxPointheight, 0, 0);
			}
			items.add(dayoneMaxweathCuritem);
			
			DrawItem dayoneMinweathCuritem = new DrawItem();
			dayoneMinweathCuritem.type = 2;
			dayoneMinweathCuritem.text = "" + weatherComObeject.getWeatherList()
					.get(j).getMinTemperature()
					+ "℃";
			dayoneMinweathCuritem.size = 20;
			if (type == MODE_PORTRAIT) {
				dayoneMinweathCuritem.rect = new Rect(r.left + width / 6
						* j,  height / 20 + curMinPointheight, 0, 0);
			} else {
				dayoneMinweathCuritem.rect = new Rect(r.left + width / 12 + width / 6
						* j,  height / 20 + curMinPointheight, 0, 0);
			}
			items.add(dayoneMinweathCuritem);

		}
	}

	/**
	 * Maps a Calendar day number (SUNDAY 1 to SATURDAY 7) to a short weekday label. Values above 7
	 * wrap with %7: Saturday (7) plus 2 gives 9, which becomes 2, Monday. Callers pass at most 7+5
	 * = 12, which becomes 5, Thursday. Any value with no matching case, such as 0, returns an
	 * empty string.
	 */
	String getDayofWeek(int i){
		String day = "";
		 switch(i > 7 ? i % 7 : i){
		 case Calendar.SUNDAY:
			 day = "周日";
			 break;
		 case Calendar.MONDAY:
			 day = "周一";
			 break;
		 case Calendar.TUESDAY:
			 day = "周二";
			 break;
		 case Calendar.WEDNESDAY:
			 day = "周三";
			 break;
		 case Calendar.THURSDAY:
			 day = "周四";
			 break;
		 case Calendar.FRIDAY:
			 day = "周五";
			 break;
		 case Calendar.SATURDAY:
			 day = "周六";
			 break;
			
		 }
		 return day;
	}
}
