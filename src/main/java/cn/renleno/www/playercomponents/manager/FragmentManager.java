/*
 * Loads and caches bitmap assets for weather, world clock and road info display, and renders a
 * "fragment" bitmap from draw items supplied by a caller's layout callback. Weather icons for each
 * style are listed in a JSON asset that is parsed on first use. A lookup chooses the day or night
 * asset from the current hour; "icon" results are cached per style and key, while "bg" results are
 * decoded every time. All decodes share one set of RGB_565 options. createFragment fits each text
 * into its rect with fixTextSize and draws it twice, a black stroked copy under the coloured one.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.renleno.www.models.weather.DrawItem;
import cn.renleno.www.models.weather.WeatherIcon;
import cn.renleno.www.playercomponents.global.base.Manager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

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

public class FragmentManager extends Manager{
    /**
     * Style names that are also used as asset folder names, as in
     * weathericon/<style>/weathericons.json.
     */
    public final static String FLAT = "flat";
    public final static String DEFAULT = "default";

    //resources
    public ArrayList<WeatherIcon> weatherdefultIcons = new ArrayList<>();
    /**
     * An empty list means the style has not been parsed yet.
     */
    public ArrayList<WeatherIcon> weatherflatIcons = new ArrayList<>();

    //cache
    private HashMap<String,Bitmap> defultBitmapMap = new HashMap<>();
    /**
     * Keys have the form "<key>#day" or "<key>#night"; only the "icon" kind is stored.
     */
    private HashMap<String,Bitmap> flatBitmapMap = new HashMap<>();

    /**
     * Keyed by type, with one worldclockicon/<type>.png asset for each.
     */
    private HashMap<String,Bitmap> worldclockBitmapMap = new HashMap<>();

    /**
     * Decoded once and then reused; it stays null after a failed decode, so the next call tries
     * again.
     */
    private Bitmap bgroad;

    private BitmapFactory.Options ops = null;


    //drawtype
    public final static int DRAWTYPE_BITMAP = 1;
    /**
     * Values of DrawItem.type that createFragment handles; items with any other type are skipped.
     */
    public final static int DRAWTYPE_TEXT = 2;
    public final static int DRAWTYPE_LINE = 3;
    public final static int DRAWTYPE_POINT = 4;


    /**
     * RGB_565 takes two bytes per pixel and keeps no alpha, so these decoded assets are opaque;
     * the purgeable and shareable flags apply to every decode that uses ops.
     */
    public FragmentManager(){
        ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
    }

    private void loadWeatherIconbyStyle(Context context, String style) throws IOException, JSONException {
        // A style other than the two known ones loads nothing, and a JSON array with no entries is
        // read again on every call.
        if(style.equals(DEFAULT) && weatherdefultIcons.size() == 0){
            loadWeatherIcon(context,weatherdefultIcons,style);
        }else if(style.equals(FLAT) && weatherflatIcons.size() == 0){
            loadWeatherIcon(context,weatherflatIcons,style);
        }
    }

    private void loadWeatherIcon(Context context, ArrayList<WeatherIcon> weatherIcons, String style) throws IOException, JSONException {
        // A missing asset throws IOException up to getWeatherBitmapByName, which logs it and
        // returns null.
        InputStream is = context.getAssets().open("weathericon/" + style + "/weathericons.json");
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(is);
        int readCount;
        char[] buffer = new char[20];
        while ((readCount = isr.read(buffer)) != -1) {
            sb.append(new String(buffer, 0, readCount));
        }
        is.close();
        // The asset must be an array of objects with five string fields; a missing field throws
        // JSONException, and any entries added before it stay, so the size check will not reload
        // that style.
        JSONArray weatherArray = new JSONArray(sb.toString());
        WeatherIcon weatherIcon;
        for(int i = 0;i < weatherArray.length();i ++){
            JSONObject weatherJSONObject = weatherArray.getJSONObject(i);
            String name = weatherJSONObject.getString("name");
            String iconday = weatherJSONObject.getString("icon_day");
            String iconnight = weatherJSONObject.getString("icon_night");
            String bgday = weatherJSONObject.getString("bg_day");
            String bgnight = weatherJSONObject.getString("bg_night");
            weatherIcon = new WeatherIcon(name,iconday,iconnight,bgday,bgnight,style);
            weatherIcons.add(weatherIcon);
        }
    }

    /**
     *  获取天气对应的图标
     * @param context
     * @param key
     * @param style  样式   默认 /FLAT
     *  @param iconType   bg : 背景色    icon : 前景色
     * @return
     */
    public  Bitmap getWeatherBitmapByName(Context context,String key , String iconType , String style){
        Bitmap bitmap = null; InputStream is = null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Night covers hours 0 to 5 and 19 to 23, so 18:30 counts as day and 19:00 as night.
        boolean night = hour < 6 || hour > 18;
        // For example, key "rain" at 20:00 becomes "rain#night".
        String cacheKey = key + (night ? "#night" : "#day");
        // Only icon lookups read the cache; backgrounds fall through and are decoded each time.
        if(iconType.equalsIgnoreCase("icon")){
            if(style.equals(DEFAULT)) {
                bitmap = defultBitmapMap.get(cacheKey);
            }else if(style.equals(FLAT)){
                bitmap = flatBitmapMap.get(cacheKey);
            }
            if(bitmap != null)
                return  bitmap;
        }

        try {
            // Loading and decoding errors are caught below and logged, and the method then returns
            // null.
            loadWeatherIconbyStyle(context, style);
            ArrayList<WeatherIcon> weatherIcons = null;
            if(style.equals(DEFAULT))
                weatherIcons = weatherdefultIcons;
            else if(style.equals(FLAT))
                weatherIcons = weatherflatIcons;
            // An unknown style leaves the list null, and the result is null.
            if(weatherIcons != null) {
                for (WeatherIcon weatherIcon : weatherIcons) {
                    // The loop does not stop at the first match, so the last matching entry
                    // supplies the asset.
                    if (weatherIcon.isContains(key)) {
                        if(night){
                            if(iconType.equalsIgnoreCase("icon")){
                                is = context.getAssets().open(weatherIcon.getIcon_night());
                            }else if(iconType.equalsIgnoreCase("bg")){
                                is = context.getAssets().open(weatherIcon.getBg_night());
                            }
                        }else{
                            if(iconType.equalsIgnoreCase("icon")){
                                is = context.getAssets().open(weatherIcon.getIcon_day());
                            }else if(iconType.equalsIgnoreCase("bg")){
                                is = context.getAssets().open(weatherIcon.getBg_day());
                            }
                        }
                    }
                }
            }
            // The stream stays null when no entry matches or the icon type is neither "icon" nor
            // "bg", so no bitmap is decoded.
            if (is != null ) {
                bitmap = BitmapFactory.decodeStream(is, null, ops);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
        // The cache key includes day or night, so each variant is cached separately.
        if(iconType.equalsIgnoreCase("icon") && bitmap != null){
            if(style.equals(DEFAULT))
                defultBitmapMap.put(cacheKey,bitmap);
            else if(style.equals(FLAT))
                flatBitmapMap.put(cacheKey,bitmap);
        }
        // Failed lookups are not cached, so each call tries the assets again.
        return bitmap;
    }

    /**
     * Like getRoadinfoBGBitmap, a failed decode is not cached and is retried on the next call.
     */
    public synchronized Bitmap getWorldClockBitmap(Context context ,String type){
        Bitmap bitmap = worldclockBitmapMap.get(type);
        if(bitmap == null){
            try {
                InputStream is = context.getAssets().open("worldclockicon/"+type+".png");
                bitmap = BitmapFactory.decodeStream(is,null,ops);
            } catch (IOException e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            if(bitmap != null)
                worldclockBitmapMap.put(type,bitmap);
        }
        return bitmap;
    }

    public synchronized Bitmap getRoadinfoBGBitmap(Context context){
        if(bgroad == null){
            try {
                InputStream is = context.getAssets().open("roadinfo/bgroadicon.png");
                bgroad = BitmapFactory.decodeStream(is,null,ops);
            } catch (IOException e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        return bgroad;
    }

    /**
     * Shrinks the size one step at a time until the line height ceil(descent - top) + 2 fits the
     * height, then until the text's width fits the width; either loop stops once the size reaches
     * 0, and text must be non-null.
     */
    public int fixTextSize(int textsize, String text, int height , int width){
        Paint p = new Paint();
        p.setTextSize(textsize);
        Paint.FontMetrics fm = p.getFontMetrics();
        while (Math.ceil(fm.descent - fm.top) + 2 > height){
            textsize -- ;
            p.setTextSize(textsize);
            fm = p.getFontMetrics();
            if(textsize <= 0)
                break;
        }
        while (p.measureText(text) > width){
            textsize--;
            p.setTextSize(textsize);
            if(textsize <= 0)
                break;
        }
        return textsize;
    }

    /**
     * Given the caller's parameter and the bitmap size, returns the items in the order they are
     * drawn.
     */
    public interface IFragemntlayout<E>{
        List<DrawItem> dolayout(E parment,int width , int height);
    }

    /**
     * Items are drawn in list order, so later ones cover earlier ones on a transparent ARGB_8888
     * bitmap.
     */
    public <E> Bitmap createFragment(int width, int height, E parment , IFragemntlayout<E> fragemntLayout) {
        List<DrawItem> drawitems = fragemntLayout.dolayout(parment,width,height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(0, 0, 0, 0));// 设置背景颜色
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        for (DrawItem drawItem : drawitems) {
            switch (drawItem.type){
                case DRAWTYPE_BITMAP :
                    // Bitmap items with no bitmap are skipped.
                    if(drawItem.bitmap != null) {
                        p.setFilterBitmap(true);
                        p.setFlags(Paint.ANTI_ALIAS_FLAG);
                        // The whole source bitmap is scaled into the item's rect.
                        c.drawBitmap(drawItem.bitmap, new Rect(0, 0, drawItem.bitmap.getWidth(), drawItem.bitmap.getHeight()), drawItem.rect, p);
                    }
                    break;
                case DRAWTYPE_TEXT:
                    Paint bgPaint = new Paint();
                    int textsize = drawItem.size;
                    // The fitted size is written back into the caller's draw item.
                    textsize =  fixTextSize(textsize,drawItem.text,drawItem.rect.height(),drawItem.rect.width());
                    drawItem.size = textsize;
                    // A filled and stroked black copy two pixels wide sits under the coloured text
                    // and gives it an outline.
                    bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    bgPaint.setStrokeWidth(2);
                    bgPaint.setTextSize(textsize);
                    bgPaint.setColor(Color.BLACK);

                    Paint textp = new Paint();
                    textp.setColor(drawItem.color);
                    textp.setTextSize(textsize);
                    Paint.FontMetrics fm = textp.getFontMetrics();
                    bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textp.setFlags(Paint.ANTI_ALIAS_FLAG);
                    // The y value is the baseline, placed one pixel plus the font's top extent
                    // below rect.top so the glyphs stay inside the rect.
                    c.drawText(drawItem.text,drawItem.rect.left,drawItem.rect.top + 1 - fm.top,bgPaint);
                    c.drawText(drawItem.text,drawItem.rect.left,drawItem.rect.top + 1 - fm.top,textp);
                    break;
                case DRAWTYPE_LINE:
                    Paint linep = new Paint();
                    linep.setFlags(Paint.ANTI_ALIAS_FLAG);
                    linep.setColor(drawItem.color);
                    linep.setStrokeWidth(drawItem.size);
                    // The line runs from the rect's top-left corner to its bottom-right corner,
                    // and size sets the stroke width.
                    c.drawLine(drawItem.rect.left,drawItem.rect.top,drawItem.rect.right,drawItem.rect.bottom,linep);
                    break;
                case DRAWTYPE_POINT:
                    Paint pointp = new Paint();
                    pointp.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pointp.setColor(drawItem.color);
                    // A filled oval inscribed in the rect, which is a circle when the rect is
                    // square.
                    c.drawOval(new RectF(drawItem.rect),pointp);
                    break;
            }
        }
        return bitmap;
    }
}
