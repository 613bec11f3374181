/*
 * Shows a title line followed by one TextView per waiting number, styled from a properties file.
 * setElement reads the file named by the element's first item through the inner QueueUtils into a
 * Config that starts from defaults, then adds the title. addData clears the previous number views
 * and hands the new list to the Handler, whose callback rebuilds them on the handler's thread.
 * Only the one-argument constructor sets context, queueUtils and handler. handleMessage reads
 * config, so setElement has to run before data is delivered.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ItemData;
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

public class ZXQueueWaitView extends LinearLayout implements Handler.Callback {


    private Config config = null;
    private QueueUtils queueUtils;
    private Element element;
    private Context context;
    private Handler handler;
    android.widget.TextView title;
    /**
     * Number views currently shown, kept apart so they can be removed without touching the title.
     */
    List<View> views;

    public ZXQueueWaitView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        this.setGravity(Gravity.CENTER);
        queueUtils = new QueueUtils();
        handler = new Handler(this);
    }

    public ZXQueueWaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXQueueWaitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setElement(Element element) {
        this.element = element;
        List<ItemData> itemDatas = element.getElementData().getItems();
        String xmlpath = "";
        if (itemDatas != null && itemDatas.size() != 0) {
            ItemData item = itemDatas.get(0);
            xmlpath = element.getDataProvider().getFilePrefix() + item.get("src");
        }
        // loadConfig always returns a Config, with defaults filling in any key that is missing or
        // invalid.
        config = queueUtils.loadConfig(xmlpath);
        //得到标题
        title = new android.widget.TextView(context);
        title.setText("等待号码:");
        //标题字体颜色
        title.setTextColor(Color.parseColor(config.getToptextcolor()));
        //标题字体大小
        title.setTextSize(config.getToptextsize());
        this.addView(title);

    }

    public void addData(List<String> queuewaitdata) {
        // Old number views are removed right away, so the display shows only the title until the
        // message is handled.
        if (views != null && views.size() != 0) {
            for (View view : views) {
                ZXQueueWaitView.this.removeView(view);
            }
            views.clear();
        }
        // A null or empty list posts nothing, leaving just the title.
        if (queuewaitdata != null && queuewaitdata.size() != 0 && handler != null) {
            // The message's what stays 0; handleMessage does not check it and treats every message
            // as a list of strings.
            Message msg = handler.obtainMessage();
            msg.obj = queuewaitdata;
            msg.sendToTarget();
        }
    }

    public void play() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void release() {
    }

    //    实现Handler.Callback
    @Override
    public boolean handleMessage(Message msg) {
        List<String> data = (List<String>) msg.obj;
        if (views != null) {
            for (View view : views) {
                this.removeView(view);
            }
        }
        // A fresh list replaces the old one, so the next update removes only the views added here.
        views = new ArrayList<View>();
        for (final String object : data) {
            android.widget.TextView tv = new android.widget.TextView(context);
            tv.setText(object);
//            消息字体大小
            tv.setTextSize(config.getTextsize());
//            消息字体颜色
            tv.setTextColor(Color.parseColor(config.getTextcolor()));
            views.add(tv);
            this.addView(tv);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    //    配置文件工具类
    public class QueueUtils {

        /**
         * Keys read from the properties file; any key that is absent or fails validation keeps the
         * Config default.
         */
        private static final String TOPTEXTCOLOR_KEY = "toptextcolor";
        private static final String TOPTEXTSIZE_KEY = "toptextsize";
        private static final String TEXTCOLOR_KEY = "textcolor";
        private static final String TEXTSIZE_KEY = "textsize";


        /**
         * Digits only: "48" passes, while "48.5", "-1" and "" fail, so sizes from the file are
         * whole non-negative numbers.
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
         * "#" followed by exactly six hex digits. "#FF0000" passes, "#F00" fails.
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
         * An empty path or a missing file returns pure defaults. Any read or parse exception is
         * logged, and the Config is returned with whatever was applied before the failure.
         */
        public Config loadConfig(String path) {
            Config config = new Config();
            if (!TextUtils.isEmpty(path)) {
                InputStreamReader reader = null;
                FileInputStream inputStream = null;
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        Properties ps = new Properties();
                        inputStream = new FileInputStream(file);
                        // Reading through a UTF-8 reader lets Properties load non-Latin text
                        // instead of its default stream encoding.
                        reader = new InputStreamReader(inputStream, "utf-8");
                        ps.load(reader);
                        String toptextcolor = ps.getProperty(TOPTEXTCOLOR_KEY);
                        String toptextsizetext = ps.getProperty(TOPTEXTSIZE_KEY);
                        String textcolor = ps.getProperty(TEXTCOLOR_KEY);
                        String textsizetext = ps.getProperty(TEXTSIZE_KEY);

                        if (isColor(toptextcolor))
                            config.setToptextcolor(toptextcolor);

                        if (isNumber(toptextsizetext))
                            config.setToptextsize(Float.parseFloat(toptextsizetext));

                        if (isColor(textcolor))
                            config.setTextcolor(textcolor);


                        if (isNumber(textsizetext))
                            config.setTextsize(Float.parseFloat(textsizetext));

                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    // The stream is closed before the reader, and one failure is logged without
                    // stopping the method from returning the config.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (reader != null)
                            reader.close();
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }
            return config;
        }

    }

    //    配置内容类
    public class Config {
        private String toptextcolor = "#FFFFFF";
        /**
         * With the setters below, a size of 30 from the file leaves 50 in place, while 60 replaces
         * it.
         */
        private float toptextsize = 50;
        private String textcolor = "#FFFFFF";
        private float textsize = 50;

        public String getToptextcolor() {
            return toptextcolor;
        }

        public void setToptextcolor(String toptextcolor) {
            this.toptextcolor = toptextcolor;
        }

        public float getToptextsize() {
            return toptextsize;
        }

        // sizes smaller than the current one are ignored
        public void setToptextsize(float toptextsize) {
            this.toptextsize = (toptextsize < this.toptextsize ? this.toptextsize : toptextsize);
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

        // sizes smaller than the current one are ignored
        public void setTextsize(float textsize) {
            this.textsize = (textsize < this.textsize ? this.textsize : textsize);
        }

    }

}
