/*
 * Shows queue calls as a vertical, centered ListView whose rows are colored HTML text. setElement
 * finds a properties file path from the element's first item, loads it into a Config through
 * QueueUtils, then builds the list and its adapter. addData does nothing until datas and config
 * exist, so setElement must run first. addData filters and trims the shared datas list by display
 * mode, then posts an UPDATA message. The Handler callback refreshes the adapter, and it calls
 * element.onComplete when the list is empty. getView fills each row from a Config text format,
 * with the window and ticket placeholders replaced by colored values.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZXQueueView2 extends LinearLayout {
    private final String tag = ZXQueueView2.class.getSimpleName();
    private static final String key = "YTQueueWindow";
    private Element element;
    private State state = State.NONE;
    private ListView queue_listview = null;
    /**
     * Rows in display order. Index 0 is the oldest entry and the last index is the newest, which
     * is the row that blinks. It stays null until setElement builds the list, and release sets it
     * back to null.
     */
    private List<QueueModel> datas = null;
    private BaseAdapter adapter = null;
    /**
     * Fades the newest row from full to 0.1 alpha over one second. Repeat mode 1 restarts the fade
     * each time, and a repeat count of 5 plays it six times in all.
     */
    private AlphaAnimation anima = null;
    /**
     * Stays null until setElement loads it. addData skips every entry while it is null.
     */
    private Config config = null;
    /**
     * Placeholders inside a text format. getItemString replaces them with the colored ticket
     * number and the window label.
     */
    private final String TICKERT_KEY = "{ticket}";
    private final String WINDOW_KEY = "{window}";
    /**
     * Bare placeholder names. getText uses them to spot placeholder pieces after splitting on
     * braces, and isQueueFormat builds its pattern from them.
     */
    private final String TICKERT = "ticket";
    private final String WINDOW = "window";

    public ZXQueueView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * HTML template that takes the color first and then the text. For example, "#FF0000" and "12"
     * become <font color='#FF0000'>12</font>.
     */
    private String strformat = "<font color='%s'>%s</font>";
    public ZXQueueView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private QueueUtils queueUtils;
    /**
     * Only this constructor sets orientation and gravity and creates queueUtils and the handler.
     * setElement and addData both depend on these.
     */
    public ZXQueueView2(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        queueUtils = new QueueUtils();
        // The Handler has no explicit Looper, so UPDATA messages run on the thread that built the
        // view. This moves adapter refreshes onto that thread, even when addData posts from
        // elsewhere.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                if (what == UPDATA) {
                    // After release the adapter is null, so a message still queued at that point
                    // changes nothing.
                    if (adapter != null) {
                        if (datas!=null) {
                            // datas is checked when the message runs, not when it was sent. In
                            // display mode 1, a non-W entry that removes a window's last rows
                            // leads to the onComplete call here.
                            if (datas.isEmpty()) {
                                if (element != null) {
                                    String id = element.getElementData().get("id");
                                    element.onComplete(id, true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Message code for a data change. It is the only code handleMessage acts on.
     */
    private int UPDATA = 1;
    private Handler handler;

    /**
     * A null element is ignored. Otherwise the config is loaded before the list is built, because
     * getView reads config on every row. Each call rebuilds the list and adds it as a further
     * child view.
     */
    public void setElement(Element element) {
        if (element != null) {
            this.element = element;
            List<ItemData> itemDatas = element.getElementData().getItems();
            // Stays empty when there are no items. loadConfig then returns a Config with all
            // defaults.
            String xmlpath = "";
            if (itemDatas != null) {
                if (itemDatas.size() != 0) {
                    ItemData item = itemDatas.get(0);
                    // Only the first item's "src" is used. It is joined to the data provider's
                    // file prefix to form the properties file path.
                    xmlpath = element.getDataProvider().getFilePrefix() + item.get("src");
                }
            }
            this.config = queueUtils.loadConfig(xmlpath);
            initYTQueueWindow(getContext());
        }
    }

    /**
     * Builds a fresh empty datas list, the blink animation and an adapter that reads datas and
     * config directly, then adds the ListView as a child.
     */
    private void initYTQueueWindow(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        queue_listview = new ListView(context);
        datas = new ArrayList<QueueModel>();
        queue_listview.setDivider(null);
        anima = new AlphaAnimation(1.0F, 0.1F);
        anima.setDuration(1000L);
        anima.setRepeatMode(1);
        anima.setRepeatCount(5);
        adapter = new BaseAdapter() {
            // Splits the format on every '{' or '}' and wraps each plain piece in a font tag of
            // the given color. A piece equal to "ticket" or "window" goes back inside braces so it
            // can be replaced later. For example, "{window}号窗口请{ticket}号" splits into "",
            // "window", "号窗口请", "ticket", "号". The result is an empty font tag, then {window}, a
            // colored 号窗口请, {ticket}, and a colored 号.
            private String getText(String color, String textformat, String strformat) {
                String regex = "[{}]";
                Pattern pn = Pattern.compile(regex);
                String[] arrays = pn.split(textformat);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrays.length; i++) {
                    String text = arrays[i];
                    if (!TICKERT.equals(text) && !WINDOW.equals(text)) {
                        sb.append(String.format(strformat, color, text));
                    } else {
                        sb.append("{").append(text).append("}");
                    }
                }
                return sb.toString();
            }

            // Builds the row text in three steps: getText colors the format text, then the colored
            // ticket and window values replace their placeholders, then Html.fromHtml parses the
            // whole string. Ticket is replaced before window.
            private Spanned getItemString(String w_id, String num, String textformat, String textcolor, String windowcolor, String tickercolor) {
                String formatted = getText(textcolor, textformat, strformat);
                String windowtext = String.format(strformat, windowcolor, w_id);
                String tickertext = String.format(strformat, tickercolor, num);
                String showtext = formatted.replace(TICKERT_KEY, tickertext).replace(WINDOW_KEY, windowtext);
                String strtext = showtext;
                // break the line after the window part of the text
                if (strtext.contains("号窗口请")) {
                    showtext = strtext.replace("号窗口请", "号窗口<br/>请");
                } else if (strtext.contains("号窗口暂")) {
                    showtext = strtext.replace("号窗口暂", "号窗口<br/>暂");
                } else if (strtext.contains("号窗口欢")) {
                    showtext = strtext.replace("号窗口欢", "号窗口<br/>欢");
                } else if (strtext.contains("正在办理")) {
                    showtext = strtext.replace("正在办理", "<br/>正在办理");
                }
                Spanned sd = Html.fromHtml(showtext);
                return sd;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item_list = new TextView(context);
                if (!datas.isEmpty()) {
                    item_list.setLayerType(TextView.LAYER_TYPE_SOFTWARE, null);
                    item_list.setTextColor(Color.BLACK);
                    item_list.setTextSize(config.getTextsize());
                    item_list.setGravity(Gravity.CENTER);
                    QueueModel model = datas.get(position);
                    String w_id = model.getWindow();
                    String w_name = model.getWindowname();
                    String num = model.getNumber();
                    int displaymodel = config.getDisplaymode();
                    String state = model.getBusiness();
                    Spanned sd = null;
                    // Display mode 1 shows only W and S entries, all with the default format.
                    // Display mode 2 gives E, L and S their own format, color and size, and W uses
                    // the default. Any other mode leaves sd null.
                    switch (displaymodel) {
                        case 1:
                            if ("W".equalsIgnoreCase(state) || "S".equalsIgnoreCase(state)) {
                                // A non-empty window name is shown in place of the window number.
                                if (TextUtils.isEmpty(w_name)) {
                                    sd = getItemString(w_id, num, config.getTextformat(), config.getTextcolor(), config.getWindowcolor(), config.getTickercolor());
                                } else {
                                    sd = getItemString(w_name, num, config.getTextformat(), config.getTextcolor(), config.getWindowcolor(), config.getTickercolor());
                                }
                            }
                            break;
                        case 2:
                            if ("E".equalsIgnoreCase(state)) {
                                item_list.setTextSize(config.getTextsizePause());
                                if (TextUtils.isEmpty(w_name)) {
                                    sd = getItemString(w_id, num, config.getTextformatPause(), config.getTextcolorPause(), config.getWindowcolor(), config.getTickercolor());
                                } else {
                                    sd = getItemString(w_name, num, config.getTextformatPause(), config.getTextcolorPause(), config.getWindowcolor(), config.getTickercolor());
                                }
                            } else if ("L".equalsIgnoreCase(state)) {
                                item_list.setTextSize(config.getTextsizeFree());
                                if (TextUtils.isEmpty(w_name)) {
                                    sd = getItemString(w_id, num, config.getTextformatFree(), config.getTextcolorFree(), config.getWindowcolor(), config.getTickercolor());
                                } else {
                                    sd = getItemString(w_name, num, config.getTextformatFree(), config.getTextcolorFree(), config.getWindowcolor(), config.getTickercolor());
                                }
                            } else if ("S".equalsIgnoreCase(state)) {
                                item_list.setTextSize(config.getTextsizeService());
                                if (TextUtils.isEmpty(w_name)) {
                                    sd = getItemString(w_id, num, config.getTextformatService(), config.getTextcolorService(), config.getWindowcolor(), config.getTickercolor());
                                } else {
                                    sd = getItemString(w_name, num, config.getTextformatService(), config.getTextcolorService(), config.getWindowcolor(), config.getTickercolor());
                                }
                            } else if ("W".equalsIgnoreCase(state)) {
                                if (TextUtils.isEmpty(w_name)) {
                                    sd = getItemString(w_id, num, config.getTextformat(), config.getTextcolor(), config.getWindowcolor(), config.getTickercolor());
                                } else {
                                    sd = getItemString(w_name, num, config.getTextformat(), config.getTextcolor(), config.getWindowcolor(), config.getTickercolor());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (sd != null) {
                        item_list.setText(sd);
                        // Only the row at the last index blinks. That row holds the most recently
                        // added entry.
                        if (position == datas.size() - 1) {
                            item_list.startAnimation(anima);
                        }
                    }
                }
                return item_list;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return datas.size();
            }
        };
        queue_listview.setAdapter(adapter);
        // The view starts hidden.
        setVisibility(View.GONE);
        state = State.NONE;
        addView(queue_listview);
    }

    /**
     * Entries whose business state is not L, E, S or W are dropped, ignoring case. Nothing happens
     * until setElement has created datas and config.
     */
    public void addData(QueueModel queuemodel) {
        if (queuemodel != null) {
            boolean isState = false;
            String state = queuemodel.getBusiness();
            if ("L".equalsIgnoreCase(state)) {
                isState = true;
            } else if ("E".equalsIgnoreCase(state)) {
                isState = true;
            } else if ("S".equalsIgnoreCase(state)) {
                isState = true;
            } else if ("W".equalsIgnoreCase(state)) {
                isState = true;
            }
            if (isState) {
                if (datas != null) {
                    if (config != null) {
                        // In display mode 1, an L, E or S entry is never added. It removes every
                        // row for the same window, then posts a refresh.
                        if (config.getDisplaymode() == 1) {
                            if (!"W".equalsIgnoreCase(state)) {
                                remoteQueueModel(datas, queuemodel);
                                if (handler != null) {
                                    handler.sendEmptyMessage(UPDATA);
                                }
                            }
                        }
                        // Drops the oldest row before adding, which keeps at most rows entries
                        // when rows is at least 1. The trim runs only when a row will be added.
                        if (datas.size() >= config.getRows() && ((config.getDisplaymode() == 1 && "W".equalsIgnoreCase(state)) || config.getDisplaymode() == 2)) {
                            datas.remove(0);
                        }
                        // In display mode 1 only W entries are appended, while display mode 2
                        // appends every accepted entry. Each append is followed by an UPDATA
                        // message. For example, with rows = 4 and four rows shown, a W entry in
                        // mode 1 drops index 0 and appends, leaving four rows.
                        if (config.getDisplaymode() == 1) {
                            if ("W".equalsIgnoreCase(state)) {
                                datas.add(queuemodel);
                                if (handler != null) {
                                    handler.sendEmptyMessage(UPDATA);
                                }
                            }
                        } else if (config.getDisplaymode() == 2) {
                            datas.add(queuemodel);
                            if (handler != null) {
                                handler.sendEmptyMessage(UPDATA);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes from models every entry whose window equals the given entry's window. W entries are
     * skipped. The window is compared with equals, so it must be non-null on each listed entry.
     */
    private void remoteQueueModel(List<QueueModel> models, QueueModel queuemodel) {
        if (queuemodel != null) {
            if (models != null) {
                String state = queuemodel.getBusiness();
                if (!"W".equalsIgnoreCase(state)) {
                    // Matches are collected first and removed afterwards, because removing inside
                    // the for-each would throw ConcurrentModificationException.
                    List<QueueModel> remoteModels = new ArrayList<QueueModel>();
                    for (QueueModel model : models) {
                        String w = model.getWindow();
                        if (w.equals(queuemodel.getWindow())) {
                            remoteModels.add(model);
                        }
                    }
                    for (QueueModel remotemodel : remoteModels) {
                        models.remove(remotemodel);
                    }
                }

            }
        }

    }

    /**
     * The play, stop and pause methods do nothing. The list changes only through addData.
     */
    public void play() {

    }

    public void stop() {

    }

    public void pause() {

    }

    /**
     * Once datas is null, addData ignores every entry. Once the adapter is null, a queued UPDATA
     * refreshes nothing.
     */
    public void release() {
        adapter = null;
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        handler = null;
        queue_listview = null;
    }

    /**
     * Checks raw property strings. It is an inner class, so each instance belongs to one
     * ZXQueueView2.
     */
    public class QueueUtils {
        /**
         * Accepts only unsigned decimal digits. "25.5", "-3" or " 25" fail, and the setting keeps
         * its default.
         */
        private boolean isNumber(String value) {
            boolean result = false;
            if (!TextUtils.isEmpty(value)) {
                try {
                    String number_regex = "^[0-9]+$";
                    Pattern pn = Pattern.compile(number_regex);
                    Matcher mr = pn.matcher(value);
                    result = mr.matches();
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            return result;
        }

        /**
         * Only a '#' followed by six hex digits passes. Eight-character or three-character color
         * forms keep their default.
         */
        private boolean isColor(String value) {
            boolean result = false;
            if (!TextUtils.isEmpty(value)) {
                try {
                    String regex = "^#[0-9a-fA-F]{6}$";
                    Pattern pn = Pattern.compile(regex);
                    Matcher mr = pn.matcher(value);
                    result = mr.matches();
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            return result;
        }

        /**
         * The pattern needs one or more "{ticket}" followed by zero or more "{window}". The other
         * text must come from a character class that excludes braces and every letter of "ticket"
         * and "window".
         */
        private boolean isQueueFormat(String value) {
            boolean result = false;
            if (!TextUtils.isEmpty(value)) {
                try {
                    String regex = "^[^{" + TICKERT + WINDOW + "}]*([{]" + TICKERT + "[}])+[^{" + TICKERT + WINDOW + "}]*([{]" + WINDOW + "[}])*[^{" + TICKERT + WINDOW + "}]*$";
                    Pattern pn = Pattern.compile(regex);
                    Matcher mr = pn.matcher(value);
                    result = mr.matches();
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            return result;
        }

        /**
         * Always returns a Config. An empty path or a missing file gives all defaults. Each key
         * replaces its default only if it passes its check.
         */
        public Config loadConfig(String path) {
            Config config = new Config();
            if (!TextUtils.isEmpty(path)) {
                InputStreamReader input = null;
                FileInputStream is = null;
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        Properties ps = new Properties();
                        is = new FileInputStream(file);
                        // Reads the properties as UTF-8 through a Reader, so Chinese formats load
                        // as written.
                        input = new InputStreamReader(is, "utf-8");
                        ps.load(input);
                        String DISPLAYMODE_KEY = "DisplayMode";
                        String ROWS_KEY = "rows";
                        String TEXTCOLOR_KEY = "textcolor";
                        String TEXTSIZE_KEY = "textsize";
                        String WINDOWCOLOR_KEY = "windowcolor";
                        String TICKETCOLOR_KEY = "ticketcolor";
                        String TEXTFORMAT_KEY = "textformat";

                        String TEXTFORMAT_PAUSE_KEY = "textformat_pause";
                        String TEXTSIZE_PAUSE_KEY = "textsize_pause";
                        String TEXTCOLOR_PAUSE_KEY = "textcolor_pause";

                        String TEXTFORMAT_FREE_KEY = "textformat_free";
                        String TEXTSIZE_FREE_KEY = "textsize_free";
                        String TEXTCOLOR_FREE_KEY = "textcolor_free";

                        String TEXTFORMAT_SERVICE_KEY = "textformat_service";
                        String TEXTSIZE_SERVICE_KEY = "textsize_service";
                        String TEXTCOLOR_SERVICE_KEY = "textcolor_service";
                        String diaplaymode = ps.getProperty(DISPLAYMODE_KEY);
                        String rowstext = ps.getProperty(ROWS_KEY);
                        String textcolor = ps.getProperty(TEXTCOLOR_KEY);
                        String textsizetext = ps.getProperty(TEXTSIZE_KEY);
                        String windowcolor = ps.getProperty(WINDOWCOLOR_KEY);
                        String tickercolor = ps.getProperty(TICKETCOLOR_KEY);
                        String textformat = ps.getProperty(TEXTFORMAT_KEY);

                        String textformat_pause = ps.getProperty(TEXTFORMAT_PAUSE_KEY);
                        String textsize_pause = ps.getProperty(TEXTSIZE_PAUSE_KEY);
                        String textcolor_pause = ps.getProperty(TEXTCOLOR_PAUSE_KEY);

                        String textformat_free = ps.getProperty(TEXTFORMAT_FREE_KEY);
                        String textsize_free = ps.getProperty(TEXTSIZE_FREE_KEY);
                        String textcolor_free = ps.getProperty(TEXTCOLOR_FREE_KEY);

                        String textformat_service = ps.getProperty(TEXTFORMAT_SERVICE_KEY);
                        String textsize_service = ps.getProperty(TEXTSIZE_SERVICE_KEY);
                        String textcolor_service = ps.getProperty(TEXTCOLOR_SERVICE_KEY);
                        // Any value with no key or that fails its check keeps its default. Checks
                        // run in this order, so an exception part way through stops all later
                        // keys.
                        if (isNumber(diaplaymode)) {
                            // A digit string too large for an int throws here. The outer catch
                            // logs it, and every key after it keeps its default.
                            config.setDisplaymode(Integer.parseInt(diaplaymode));
                        }
                        if (isNumber(rowstext)) {
                            config.setRows(Integer.parseInt(rowstext));
                        }
                        if (isColor(textcolor)) {
                            config.setTextcolor(textcolor);
                        }
                        if (isNumber(textsizetext)) {
                            config.setTextsize(Float.parseFloat(textsizetext));
                        }
                        if (isColor(windowcolor)) {
                            config.setWindowcolor(windowcolor);
                        }
                        if (isColor(tickercolor)) {
                            config.setTickercolor(tickercolor);
                        }
                        // Formats only need to be non-empty. The placeholders are not checked, so
                        // a format without {ticket} shows no ticket number.
                        if (!TextUtils.isEmpty(textformat)) {
                            config.setTextformat(textformat);
                        }
                        if (!TextUtils.isEmpty(textformat_pause)) {
                            config.setTextformatPause(textformat_pause);
                        }
                        if (isNumber(textsize_pause)) {
                            config.setTextsizePause(Float.parseFloat(textsize_pause));
                        }
                        if (isColor(textcolor_pause)) {
                            config.setTextcolorPause(textcolor_pause);
                        }
                        if (!TextUtils.isEmpty(textformat_free)) {
                            config.setTextformatFree(textformat_free);
                        }
                        if (isNumber(textsize_free)) {
                            config.setTextsizeFree(Float.parseFloat(textsize_free));
                        }
                        if (isColor(textcolor_free)) {
                            config.setTextcolorFree(textcolor_free);
                        }
                        if (!TextUtils.isEmpty(textformat_service)) {
                            config.setTextformatService(textformat_service);
                        }
                        if (isNumber(textsize_service)) {
                            config.setTextsizeService(Float.parseFloat(textsize_service));
                        }
                        if (isColor(textcolor_service)) {
                            config.setTextcolorService(textcolor_service);
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    // Both streams are closed, and a failure while closing is logged, not thrown.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }
            return config;
        }
    }

    /**
     * Display settings with built-in defaults. It is an inner class because the default format
     * uses the outer placeholders.
     */
    public class Config {
        /**
         * 1 shows waiting calls and removes them by window on other states. 2 shows every accepted
         * state with its own style. Other values show blank rows.
         */
        private int displaymode = 1;
        /**
         * The highest row count that addData keeps before it drops the oldest row.
         */
        private int rows = 4;
        private String textcolor = "#000000";
        private float textsize = 25;
        private String windowcolor = "#FF0000";
        private String tickercolor = "#FF0000";
        /**
         * Expands to "{window}号窗口请{ticket}号". With window 3 and ticket 12, the row reads 3号窗口 and
         * then, on a new line, 请12号, with the numbers in red.
         */
        private String textformat = WINDOW_KEY + "号窗口请" + TICKERT_KEY + "号";

        /**
         * Has no placeholders, so a paused window's number is not shown. The line break still
         * falls after 号窗口.
         */
        private String textformatPause = "号窗口暂停服务";
        private float textsizePause = 25;
        private String textcolorPause = "#000000";

        private String textformatFree = "号窗口欢迎光临";
        private float textsizeFree = 25;
        private String textcolorFree = "#000000";

        /**
         * Matches the 正在办理 marker, so getItemString puts a line break before it. With the default
         * format the row starts on a blank line.
         */
        private String textformatService = "正在办理中";
        private float textsizeService = 25;
        private String textcolorService = "#000000";

        public float getTextsizePause() {
            return textsizePause;
        }

        public void setTextsizePause(float textsizePause) {
            this.textsizePause = textsizePause;
        }

        public String getTextcolorPause() {
            return textcolorPause;
        }

        public void setTextcolorPause(String textcolorPause) {
            this.textcolorPause = textcolorPause;
        }

        public float getTextsizeFree() {
            return textsizeFree;
        }

        public void setTextsizeFree(float textsizeFree) {
            this.textsizeFree = textsizeFree;
        }

        public String getTextcolorFree() {
            return textcolorFree;
        }

        public void setTextcolorFree(String textcolorFree) {
            this.textcolorFree = textcolorFree;
        }

        public float getTextsizeService() {
            return textsizeService;
        }

        public void setTextsizeService(float textsizeService) {
            this.textsizeService = textsizeService;
        }

        public String getTextcolorService() {
            return textcolorService;
        }

        public void setTextcolorService(String textcolorService) {
            this.textcolorService = textcolorService;
        }

        public String getTextformatPause() {
            return textformatPause;
        }

        public void setTextformatPause(String textformatPause) {
            this.textformatPause = textformatPause;
        }

        public String getTextformatFree() {
            return textformatFree;
        }

        public void setTextformatFree(String textformatFree) {
            this.textformatFree = textformatFree;
        }

        public String getTextformatService() {
            return textformatService;
        }

        public void setTextformatService(String textformatService) {
            this.textformatService = textformatService;
        }

        public int getDisplaymode() {
            return displaymode;
        }

        public void setDisplaymode(int displaymode) {
            this.displaymode = displaymode;
        }

        public int getRows() {
            return rows;
        }

        public void setRows(int rows) {
            this.rows = rows;
        }

        public String getTextcolor() {
            return textcolor;
        }

        public void setTextcolor(String textcolor) {
            this.textcolor = textcolor;
        }

        public float getTextsize() {
            return textsize;
        }

        public void setTextsize(float textsize) {
            this.textsize = textsize;
        }

        public String getWindowcolor() {
            return windowcolor;
        }

        public void setWindowcolor(String windowcolor) {
            this.windowcolor = windowcolor;
        }

        public String getTickercolor() {
            return tickercolor;
        }

        public void setTickercolor(String tickercolor) {
            this.tickercolor = tickercolor;
        }

        public String getTextformat() {
            return textformat;
        }

        public void setTextformat(String textformat) {
            this.textformat = textformat;
        }
    }
}
