/*
 * Reads queue display styling from a properties file into a QueueConfig, and offers two one-line
 * loaders that turn a string into a YXQueueModel. loadConfig starts from a fresh QueueConfig and
 * overwrites a field only when its key is present and passes a format check. Sizes, rows, display
 * mode and solid line go through isNumber, colors through isColor, and text formats only need to
 * be non-empty. A missing path or file, or any parse error, yields the config with whatever fields
 * were set up to that point, and errors are logged through ComponentLogWriter.
 */
package cn.renleno.www.playercomponents.util;

import android.text.TextUtils;

import cn.renleno.www.models.queue.QueueConfig;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueueConfigUtils {
    /**
     * Property names looked up in the file; loadConfig pairs each one with a QueueConfig setter.
     */
    private static final String TITLE_COLOR_KEY = "title_color";//标题颜色
    private static final String TITLE_SIZE_KEY = "title_size";//标题大小
    private static final String QUEUE_NUMBER_COLOR_KEY = "queue_number_color";//叫号票颜色
    private static final String window_NUMBER_COLOR_KEY = "window_number_color";//窗口号颜色

    private static final String DISPLAYMODE_KEY = "DisplayMode";//显示模式
    private static final String ROWS_KEY = "rows";//行数
    private static final String TEXTCOLOR_KEY = "textcolor";//主文本颜色
    private static final String TEXTSIZE_KEY = "textsize";//主文本大小
    private static final String WINDOWCOLOR_KEY = "windowcolor";//主窗口颜色
    private static final String TICKETCOLOR_KEY = "ticketcolor";//主票组颜色
    private static final String TEXTFORMAT_PAUSE_KEY = "textformat_pause";//暂停文本格式
    private static final String TEXTSIZE_PAUSE_KEY = "textsize_pause";//暂停文本大小
    private static final String TEXTCOLOR_PAUSE_KEY = "textcolor_pause";//暂停文本颜色

    private static final String TEXTFORMAT_KEY = "textformat";//主文本格式
    private static final String TEXTFORMAT_FREE_KEY = "textformat_free";//休息文本格式
    private static final String TEXTSIZE_FREE_KEY = "textsize_free";//休息文本大小
    private static final String TEXTCOLOR_FREE_KEY = "textcolor_free";//休息文本颜色

    private static final String TEXTFORMAT_SERVICE_KEY = "textformat_service";//进度文本格式
    private static final String TEXTSIZE_SERVICE_KEY = "textsize_service";//进度文本大小
    private static final String TEXTCOLOR_SERVICE_KEY = "textcolor_service";//进度文本颜色

    /**
     * Whole-number value passed to setSolidLine.
     */
    private static final String SOLID_LINE_KEY = "solid_line";

    /**
     * Accepts only one or more ASCII digits: '24' passes, while '24.5', '-1', null and empty fail,
     * so fractional and negative values keep the QueueConfig default.
     */
    private boolean isNumber(String str){
        boolean solidLine=false;
        try {
            if(TextUtils.isEmpty(str)){
                return solidLine;
            }
            String regex = "^[0-9]+$";
            Pattern pn = Pattern.compile(regex);
            Matcher mr;
            mr = pn.matcher(str);
            solidLine=mr.matches();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return  solidLine;
    }

    /**
     * Accepts '#' followed by exactly six letters or digits, such as '#FF8800'; a three-digit
     * '#F80' or an eight-digit '#80FF8800' fails and the default color stays.
     */
    private boolean isColor(String str){
        boolean solidLine=false;
        try {
            if(TextUtils.isEmpty(str)){
                return solidLine;
            }
            String regex = "^#[0-9a-zA-Z]{6}$";
            Pattern pn = Pattern.compile(regex);
            Matcher mr = pn.matcher(str);
            solidLine=mr.matches();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return  solidLine;
    }

    private boolean isQueueFormat(String str){
        boolean solidLine=false;
        try {
            if(TextUtils.isEmpty(str)){
                return solidLine;
            }
            String regex = "^[^{ticketwindow}]*([{]ticket[}])+[^{ticketwindow}]*([{]window[}])*[^{ticketwindow}]*$";
            Pattern pn = Pattern.compile(regex);
            Matcher mr = pn.matcher(str);
            solidLine=mr.matches();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return  solidLine;
    }
    public YXQueueModel loadConfigJson(String fangan){
        return SerializeUtil.deserialize(fangan,YXQueueModel.class);
    }
    /**
     * Parses data through the shared GSONHelper instance, while loadConfigJson goes through
     * SerializeUtil instead.
     */
    public YXQueueModel loadConfigStr2Json(String data){
        return GSONHelper.getInstance().fromJson(data,YXQueueModel.class);
    }

    /**
     * The path names a java.util.Properties file in key=value form; fields that are absent or
     * invalid there keep QueueConfig's own defaults.
     */
    public QueueConfig loadConfig(String fanganPath) {
        //解析队列样式相关参数
        QueueConfig queueConfig = new QueueConfig();
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader=null;
        try {
            // An empty path or a file that does not exist skips all reading and returns the
            // untouched new QueueConfig.
            if (!TextUtils.isEmpty(fanganPath)) {
                File file = new File(fanganPath);
                if (file.exists()) {
                    Properties prop = new Properties();
                    fileInputStream = new FileInputStream(file);
                    // Reading through a UTF-8 reader keeps non-ASCII text formats intact, whereas
                    // Properties.load on a raw stream decodes bytes as ISO-8859-1.
                    inputStreamReader = new InputStreamReader(fileInputStream, "utf-8");
                    prop.load(inputStreamReader);

                    String diaplaymode = prop.getProperty(DISPLAYMODE_KEY);
                    String rowsStr = prop.getProperty(ROWS_KEY);
                    String textcolor = prop.getProperty(TEXTCOLOR_KEY);
                    String textsizeStr = prop.getProperty(TEXTSIZE_KEY);
                    String windowcolor = prop.getProperty(WINDOWCOLOR_KEY);
                    String ticketcolor = prop.getProperty(TICKETCOLOR_KEY);
                    String textformat = prop.getProperty(TEXTFORMAT_KEY);
                    String textformat_pause = prop.getProperty(TEXTFORMAT_PAUSE_KEY);
                    String textsize_pause = prop.getProperty(TEXTSIZE_PAUSE_KEY);
                    String textcolor_pause = prop.getProperty(TEXTCOLOR_PAUSE_KEY);
                    String textformat_free = prop.getProperty(TEXTFORMAT_FREE_KEY);
                    String textsize_free = prop.getProperty(TEXTSIZE_FREE_KEY);
                    String textcolor_free = prop.getProperty(TEXTCOLOR_FREE_KEY);
                    String textformat_service = prop.getProperty(TEXTFORMAT_SERVICE_KEY);
                    String textsize_service = prop.getProperty(TEXTSIZE_SERVICE_KEY);
                    String textcolor_service = prop.getProperty(TEXTCOLOR_SERVICE_KEY);

                    String title_color = prop.getProperty(TITLE_COLOR_KEY);
                    String title_size = prop.getProperty(TITLE_SIZE_KEY);
                    String queue_number_color = prop.getProperty(QUEUE_NUMBER_COLOR_KEY);
                    String window_number_color = prop.getProperty(window_NUMBER_COLOR_KEY);


                    String solidLine = prop.getProperty(SOLID_LINE_KEY);
                    // A digit string beyond int range, such as '3000000000', makes parseInt throw;
                    // the catch logs it and every key after this point is left unset.
                    if(isNumber(solidLine)) queueConfig.setSolidLine(Integer.parseInt(solidLine));

                    // Sizes are stored as float but still checked with isNumber, so only whole
                    // values such as '36' are applied.
                    if(isNumber(title_size)) queueConfig.setTitleSize(Float.parseFloat(title_size));
                    if(isColor(title_color)) queueConfig.setTitleColor(title_color);
                    if(isColor(queue_number_color)) queueConfig.setQueueNumColor(queue_number_color);
                    if(isColor(window_number_color)) queueConfig.setWindowNumColor(window_number_color);

                    if(isNumber(diaplaymode)) queueConfig.setDisplaymode(Integer.parseInt(diaplaymode));
                    if(isNumber(rowsStr)) queueConfig.setRows(Integer.parseInt(rowsStr));
                    if(isColor(textcolor)) queueConfig.setTextcolor(textcolor);
                    if(isNumber(textsizeStr)) queueConfig.setTextsize(Float.parseFloat(textsizeStr));
                    if(isColor(windowcolor)) queueConfig.setWindowcolor(windowcolor);
                    if(isColor(ticketcolor)) queueConfig.setTickercolor(ticketcolor);

                    // Text formats are taken as written with no pattern check; only null or empty
                    // values are skipped.
                    if(!TextUtils.isEmpty(textformat)) queueConfig.setTextformat(textformat);
                    if(!TextUtils.isEmpty(textformat_pause)) queueConfig.setTextformatPause(textformat_pause);
                    if(isNumber(textsize_pause)) queueConfig.setTextsizePause(Float.parseFloat(textsize_pause));
                    if(isColor(textcolor_pause)) queueConfig.setTextcolorPause(textcolor_pause);

                    if(!TextUtils.isEmpty(textformat_free)) queueConfig.setTextformatFree(textformat_free);
                    if(isNumber(textsize_free)) queueConfig.setTextsizeFree(Float.parseFloat(textsize_free));
                    if(isColor(textcolor_free)) queueConfig.setTextcolorFree(textcolor_free);

                    if(!TextUtils.isEmpty(textformat_service)) queueConfig.setTextformatService(textformat_service);
                    if(isNumber(textsize_service)) queueConfig.setTextsizeService(Float.parseFloat(textsize_service));
                    if(isColor(textcolor_service)) queueConfig.setTextcolorService(textcolor_service);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }finally {
            // A failure while closing is logged rather than thrown, so the caller still gets the
            // config built so far.
            try {
                if (null != fileInputStream) {
                    fileInputStream.close();
                }
                if (null != inputStreamReader) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        // Never null: on any failure the caller gets a partly or wholly default config.
        return queueConfig;
    }
}
