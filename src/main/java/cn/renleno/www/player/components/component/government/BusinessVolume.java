/*
 * Displays one business volume figure from the server as text and polls for it on a fixed
 * interval. setElement reads color, size, period, server, alignment, interval and typeface
 * settings, builds the request URL and starts the poll loop through the handler. If the period or
 * the server is empty, it returns before alignment, interval, typeface and polling are set up.
 * Each GET_DATA message sends one request and schedules the next, and a successful reply whose
 * first flag is set replaces the text.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.queuedata.BusinessVolumeModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.serialization.GSONHelper;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 业务量统计显示控件
 */

public class BusinessVolume extends BaseElementView {

    private State state = State.NONE;

    private int fontColor;
    private int fontSize;
    /**
     * Period code sent as the type parameter: day, week and month become 0, 1 and 2, and any other
     * value is sent unchanged.
     */
    private String bingingContent;
    private String url;
    private String position;
    /**
     * Seconds between polls; 30 schedules the next request 30000 ms after the current one.
     */
    private int refreshInterval;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeout;

    private TextView textView;
    private final int GET_DATA = 1;

    /**
     * Built with no arguments, so it runs on the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_DATA:
                    try {
                        getData();
                    } catch (Exception ignored) {
                    }
                    // Removing pending GET_DATA messages before scheduling keeps a single poll
                    // chain, and the reschedule happens whether or not getData threw.
                    handler.removeMessages(GET_DATA);
                    handler.sendEmptyMessageDelayed(GET_DATA, refreshInterval * 1000);
                    break;
            }
        }
    };

    public BusinessVolume(Context context) {
        super(context);

        this.state = State.NONE;

        this.fontColor = Color.WHITE;
        this.fontSize = 30;
        this.position = "center";
        this.refreshInterval = 30;
        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.strikeout = false;

        textView = new TextView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        addView(textView, layoutParams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        try {
            // Each setting falls back to its own default on a missing or malformed value; color
            // and size are applied before the early returns below, so they take effect even when
            // polling never starts.
            fontColor = Color.parseColor(element.getElementData().get("fontColor"));
        } catch (Exception ex) {
            fontColor = Color.WHITE;
        }
        textView.setTextColor(fontColor);

        try {
            fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
        } catch (Exception ex) {
            fontSize = 30;
        }
        textView.setTextSize(fontSize);

        /**
         * 绑定内容  0：今日 1：本周	2：本月  传送到后台的接口，绑定内容固定为今日，本周，本月
         */
        try {
            bingingContent = element.getElementData().get("bingingContent");
        } catch (Exception ignored) {
        }
        // Without a period or a server address the method returns here, so no polling starts and
        // alignment, interval and typeface keep their defaults.
        if (TextUtils.isEmpty(bingingContent)) {
            return;
        }
        if (bingingContent.equals("day")) {
            bingingContent = "0";
        } else if (bingingContent.equals("week")) {
            bingingContent = "1";
        } else if (bingingContent.equals("month")) {
            bingingContent = "2";
        }
        try {
            url = element.getElementData().get("url");
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        /**
         * 后台接口
         */
        url = url + "/sw.aspx?responderId=queuerecord&action=getservercount&type=" + bingingContent;
        try {
            position = element.getElementData().get("position");
        } catch (Exception ex) {
            position = "center";
        }
        // Only exact lower-case "left", "center" and "right" match; null or any other text centers
        // the text.
        if (!TextUtils.isEmpty(position) && position.equals("left")) {
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (!TextUtils.isEmpty(position) && position.equals("center")) {
            textView.setGravity(Gravity.CENTER);
        } else if (!TextUtils.isEmpty(position) && position.equals("right")) {
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.CENTER);
        }

        try {
            refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval"));
        } catch (Exception ex) {
            refreshInterval = 30;
        }

        ElementData elementData = element.getElementData();

        try {
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            position = elementData.get("position");
        } catch (Exception ignored) {
        }
        try {
            // The style starts from the default sans-serif style with BOLD and ITALIC ORed in;
            // underline and strike-through are paint flags.
            int style = Typeface.SANS_SERIF.getStyle();
            if (bold)
                style |= Typeface.BOLD;
            if (italic)
                style |= Typeface.ITALIC;
            Typeface typeface = Typeface.create(Typeface.SANS_SERIF, style);
            textView.setTypeface(typeface);
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);
        } catch (Exception ex) {
        }
        // Clearing pending GET_DATA first means a repeated setElement restarts the loop with an
        // immediate request instead of adding a second chain.
        handler.removeMessages(GET_DATA);
        handler.sendEmptyMessage(GET_DATA);
    }

    public void getData() {
        //发起网络请求
        OkHttpHelper.getInstance().get(url, new BaseCallback<String>() {
            @Override
            public void onBeforeRequest(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Request request, Response response, String object, String msg, String md5) {
                // An empty body, a reply Gson cannot parse, or a reply whose first flag is false
                // leaves the current text unchanged.
                if (TextUtils.isEmpty(object)) {
                    return;
                }

                BusinessVolumeModel businessVolumeModel = null;
                try {
                    //Gson解析json数据
                    businessVolumeModel = GSONHelper.getInstance().fromJson(object, BusinessVolumeModel.class);

                } catch (Exception ex) {
                }
                if (businessVolumeModel == null) {
                    return;
                }
                if (businessVolumeModel.isFirst()) {
                    // The second value is shown through String.valueOf, whatever its type.
                    textView.setText(String.valueOf(businessVolumeModel.getSecond()));
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }

            @Override
            public void onResponse(Response response) {
            }
        });
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        // Besides the base call only the state changes; the poll loop keeps its schedule.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // GONE also gives up the element's layout space, unlike INVISIBLE.
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            handler.removeMessages(GET_DATA);
            // Passing null removes every pending message, ending the poll loop; nulling the
            // handler afterwards means no new poll can be queued through it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        try {
            // Child views are removed inside a try, so release finishes even if removal throws.
            removeAllViews();
        } catch (Exception ex) {
        }
    }

}
