/*
 * Builds the bitmaps the player overlays, such as weather and world-clock panels, and loads their
 * images from the app's assets. Weather icon entries for the "default" and "flat" styles are read
 * lazily from a JSON asset, once per style. Decoded weather icons are cached per style and
 * day/night, and world-clock images per city. createFragment asks an IFragemntlayout to turn data
 * into DrawItem entries, then paints them on a transparent ARGB_8888 bitmap, shrinking text with
 * fixTextSize to fit its rect.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.renleno.www.models.base.weather.DrawItem;
import cn.renleno.www.models.base.weather.WeatherIcon;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentManager extends Manager {
    /**
     * Matched against DrawItem.type in createFragment; any other value is skipped.
     */
    public static final int DRAWTYPE_BITMAP = 1;
    public static final int DRAWTYPE_TEXT = 2;
    public static final int DRAWTYPE_LINE = 3;
    public static final int DRAWTYPE_POINT = 4;
    public static final String DEFAULT = "default";
    public static final String FLAT = "flat";

    /**
     * Filled lazily. An empty list means that style has not been loaded yet.
     */
    public ArrayList<WeatherIcon> weatherdefultIcons = new ArrayList<WeatherIcon>();
    public ArrayList<WeatherIcon> weatherflatIcons = new ArrayList<WeatherIcon>();
    private HashMap<String, Bitmap> defultBitmapMap = new HashMap<String, Bitmap>();
    private HashMap<String, Bitmap> flatBitmapMap = new HashMap<String, Bitmap>();
    private HashMap<String, Bitmap> worldclockBitmapMap = new HashMap<String, Bitmap>();
    private BitmapFactory.Options ops = null;
    private Bitmap bgroad;

    public FragmentManager() {
        // The options are shared by every decode. RGB_565 uses 2 bytes per pixel and has no alpha,
        // so decoded images are opaque.
        ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
    }

    /**
     * Loads only while the style's list is empty; an unknown style loads nothing. If parsing fails
     * after some entries were added, the list is no longer empty and is not loaded again.
     */
    private void loadWeatherIconbyStyle(Context context, String style) throws IOException, JSONException {
        if (style.equals(DEFAULT) && weatherdefultIcons.size() == 0) {
            loadWeatherIcon(context, weatherdefultIcons, style);
        } else if (style.equals(FLAT) && weatherflatIcons.size() == 0) {
            loadWeatherIcon(context, weatherflatIcons, style);
        }
    }

    private void loadWeatherIcon(Context context, ArrayList<WeatherIcon> list, String style) throws IOException,
            JSONException {
        // Reads "weathericon/<style>/weathericons.json" from the assets, e.g.
        // "weathericon/flat/weathericons.json".
        InputStream is = context.getAssets().open("weathericon/" + style + "/weathericons.json");
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(is);
        // Reads in 20-character chunks until read returns -1, using the platform default charset.
        char[] buf = new char[20];
        int len = isr.read(buf);
        while (len != -1) {
            sb.append(new String(buf, 0, len));
            len = isr.read(buf);
        }
        is.close();
        JSONArray array = new JSONArray(sb.toString());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Each entry must have name, icon_day, icon_night, bg_day and bg_night. A missing one
            // throws JSONException to the caller.
            WeatherIcon icon = new WeatherIcon(item.getString("name"), item.getString("icon_day"), item.getString("icon_night"), item.getString("bg_day"), item.getString("bg_night"), style);
            list.add(icon);
        }
    }

    /**
     * type is "icon" or "bg", compared without case; any other type finds no asset and returns
     * null. Only icons come from the cache.
     */
    public Bitmap getWeatherBitmapByName(Context context, String name, String type, String style) {
        Bitmap iconBitmap = null;
        // night: before 6:00 or after 18:00
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour is from 0 to 23, so 18:45 gives 18 and counts as day, while 19:00 is night.
        boolean night = hour < 6 || hour > 18;
        // Only icons are cached, keyed by name and day or night within the style. Backgrounds are
        // decoded on every call.
        String cacheKey = name + (night ? "#night" : "#day");
        if (type.equalsIgnoreCase("icon")) {
            if (style.equals(DEFAULT)) {
                iconBitmap = defultBitmapMap.get(cacheKey);
            } else if (style.equals(FLAT)) {
                iconBitmap = flatBitmapMap.get(cacheKey);
            }
            if (iconBitmap != null) {
                return iconBitmap;
            }
        }
        InputStream is = null;
        try {
            // Loaded inside the try, so a missing or bad JSON asset is logged and the method
            // returns null.
            loadWeatherIconbyStyle(context, style);
            ArrayList<WeatherIcon> weatherIcons = null;
            if (style.equals(DEFAULT)) {
                weatherIcons = weatherdefultIcons;
            } else if (style.equals(FLAT)) {
                weatherIcons = weatherflatIcons;
            }
            if (weatherIcons != null) {
                for (WeatherIcon icon : weatherIcons) {
                    // The loop does not stop at the first match, so when several entries match the
                    // name, the asset of the last one is decoded.
                    if (icon.isContains(name)) {
                        if (night) {
                            if (type.equalsIgnoreCase("icon")) {
                                is = context.getAssets().open(icon.getIcon_night());
                            } else if (type.equalsIgnoreCase("bg")) {
                                is = context.getAssets().open(icon.getBg_night());
                            }
                        } else {
                            if (type.equalsIgnoreCase("icon")) {
                                is = context.getAssets().open(icon.getIcon_day());
                            } else if (type.equalsIgnoreCase("bg")) {
                                is = context.getAssets().open(icon.getBg_day());
                            }
                        }

                    }
                }
            }
            // is stays null when no entry matched, the style is unknown or the type is neither
            // icon nor bg; the result is then null.
            if (is != null) {
                iconBitmap = BitmapFactory.decodeStream(is, null, ops);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
        }
        // Only non-null icons are cached, so a failed lookup is tried again on the next call.
        if (type.equalsIgnoreCase("icon") && iconBitmap != null) {
            if (style.equals(DEFAULT)) {
                defultBitmapMap.put(cacheKey, iconBitmap);
            } else if (style.equals(FLAT)) {
                flatBitmapMap.put(cacheKey, iconBitmap);
            }
        }
        return iconBitmap;
    }

    /**
     * Synchronized, so only one thread at a time reads or fills the city cache. A missing
     * "worldclockicon/<city>.png" asset is logged, null is returned and nothing is cached, so the
     * next call tries again.
     */
    public synchronized Bitmap getWorldClockBitmap(Context context, String city) {
        Bitmap result = worldclockBitmapMap.get(city);
        if (result == null) {
            try {
                InputStream is = context.getAssets().open("worldclockicon/" + city + ".png");
                result = BitmapFactory.decodeStream(is, null, ops);
            } catch (IOException e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            if (result != null)
                worldclockBitmapMap.put(city, result);
        }
        return result;
    }

    /**
     * Starts at the wanted size and lowers it by 1 until the line height (descent minus top,
     * rounded up, plus 2) fits rectHeight. It then keeps lowering until the measured text width
     * fits rectWidth. The size never grows, and each loop stops once the size reaches 0 or below.
     */
    public int fixTextSize(int wantTextsize, String text, int rectHeight, int rectWidth) {
        int fixtextsize = wantTextsize;
        Paint p = new Paint();
        p.setTextSize(fixtextsize);
        Paint.FontMetrics fm = p.getFontMetrics();
        int height = (int) (Math.ceil(fm.descent - fm.top) + 2);
        while (height > rectHeight) {
            fixtextsize--;
            p.setTextSize(fixtextsize);
            fm = p.getFontMetrics();
            height = (int) (Math.ceil(fm.descent - fm.top) + 2);
            if (fixtextsize <= 0)
                break;

        }
        float realwidth = p.measureText(text);
        while (realwidth > rectWidth) {
            fixtextsize--;
            p.setTextSize(fixtextsize);
            realwidth = p.measureText(text);
            if (fixtextsize <= 0)
                break;
        }
        return fixtextsize;
    }

    /**
     * Items are painted in list order, so later items cover earlier ones. Bitmaps are scaled into
     * their rect. Lines run from the rect's top-left to bottom-right with size as stroke width,
     * and points are ovals filling the rect.
     */
    public <E> Bitmap createFragment(int width, int height, E data, IFragemntlayout<E> iDataLyout) {
        List<DrawItem> drawitems = iDataLyout.dolayout(data, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A fully transparent start, so areas no item covers stay clear over whatever is beneath.
        result.eraseColor(Color.argb(0, 0, 0, 0));
        Canvas c = new Canvas(result);
        Paint p = new Paint();
        for (DrawItem dr : drawitems) {
            int type = dr.type;
            Paint linep = null;
            switch (type) {
                case DRAWTYPE_BITMAP:
                    if (dr.bitmap == null) {
                        // A bitmap item with no bitmap is skipped rather than drawn.
                        continue;
                    }
                    p.setFilterBitmap(true);
                    p.setFlags(Paint.ANTI_ALIAS_FLAG);
                    c.drawBitmap(dr.bitmap, new Rect(0, 0, dr.bitmap.getWidth(), dr.bitmap.getHeight()), dr.rect, p);
                    break;
                case DRAWTYPE_LINE:
                    linep = new Paint();
                    linep.setFlags(Paint.ANTI_ALIAS_FLAG);
                    linep.setColor(dr.color);
                    linep.setStrokeWidth(dr.size);
                    c.drawLine(dr.rect.left, dr.rect.top, dr.rect.right, dr.rect.bottom, linep);
                    break;
                case DRAWTYPE_POINT:
                    Paint pointp = new Paint();
                    pointp.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pointp.setColor(dr.color);
                    c.drawOval(new RectF(dr.rect), pointp);
                    break;
                case DRAWTYPE_TEXT:
                    Paint bgPaint = new Paint();
                    // The fitted size is written back into the DrawItem, so the caller's item
                    // carries the reduced size afterwards.
                    dr.size = fixTextSize(dr.size, dr.text, dr.rect.height(), dr.rect.width());
                    bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    bgPaint.setStrokeWidth(2);
                    bgPaint.setTextSize(dr.size);
                    bgPaint.setColor(Color.BLACK);
                    Paint textp = new Paint();
                    textp.setColor(dr.color);
                    textp.setTextSize(dr.size);
                    Paint.FontMetrics fm = textp.getFontMetrics();
                    bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textp.setFlags(Paint.ANTI_ALIAS_FLAG);
                    // The black fill-and-stroke copy, 2 px wide, is drawn first and the colored
                    // text over it, which leaves a thin black outline. The baseline sits one pixel
                    // plus the font's top extent below rect.top, so the glyphs stay inside the rect.
                    c.drawText(dr.text, dr.rect.left, dr.rect.top + 1 - fm.top, bgPaint);
                    c.drawText(dr.text, dr.rect.left, dr.rect.top + 1 - fm.top, textp);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Implementations turn one data value into the draw items for a target width and height;
     * createFragment calls it once per bitmap.
     */
    public interface IFragemntlayout<E> {
        public List<DrawItem> dolayout(E data, int targetwidth, int targetheight);
    }
}
