/*
 * Shows ward information as a fixed grid of rows by cols text cells, each holding one "name：value"
 * entry taken from a JSON reply fetched from a configured URL. setElement reads sizes, colours,
 * grid shape and dwell time from the element data, builds the grid, starts the first GET and keeps
 * the view hidden until data arrives. Network callbacks only post messages to the handler. The
 * handler parses replies, redraws the grid and schedules an UPDATA after stopTime ms, and UPDATA
 * fetches again and reports completion to the element, so the view polls until release clears the
 * queue. A failed request redraws the last accepted list instead.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.wardarea.StyleAWardInfoModelA;
import cn.renleno.www.models.medical.wardarea.WardInfo;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WardInfoViewStyleA extends WardInfoView {
    /**
     * Per instance, so each view keeps its own row offset and row counter. Both must be zero
     * before each render pass, so every fetch, completion and release resets them.
     */
    private int mLinearLayout =0;
    /**
     * Counts the rows visited in the current pass; each row's offset into the list is this counter
     * times the number of cells in a row.
     */
    private int mLinearLayoutInt =0;
    /**
     * Shadows the superclass field of the same name; setElement sets both, and the handler reads
     * this one.
     */
    private Element element;
    /**
     * Also shadows the superclass field; release uses this copy to unregister the observer.
     */
    public IDataProvider iDataProvider;
    private Context context;
    private Handler handler;
    private BaseCallback<String> callback;
    private OkHttpHelper instance;
    private String url;
    /**
     * Latest list from a reply whose check code matched; rows read this field when the grid
     * recurses into them.
     */
    private List<WardInfo> wardInfoModel;
    /**
     * Last accepted list, replayed by the error paths so the grid keeps showing data when a
     * request or parse fails.
     */
    private List<WardInfo> wardInfoModelList;
    /**
     * The element keys titlesize and contentsize override these defaults; the larger one sizes the
     * cell and the smaller one is applied to part of the text by a span.
     */
    private int titleSize = 21;
    private int contentSize = 19;
    private String titleColor = "#ffffff";
    private String contentColor = "#ffffff";
    /**
     * The default grid is 2 by 5, i.e. 10 cells; element values below 1 become 1.
     */
    private int rows = 2;
    private int cols = 5;
    /**
     * Milliseconds between a redraw and the next UPDATA; the element key stoptime is given in
     * seconds, so "8" gives 8000.
     */
    private long stopTime = 5000;
    private Spannable sp = null;
    /**
     * Message codes for the handler; the HTTP callbacks only post these, so parsing and every view
     * change run on the handler's thread.
     */
    private static final int OKHTTP_SUCCESS = 1001;
    private static final int SEQUENCE_LAYOUT = 1002;
    private static final int OKHTTP_ERROR = 1003;
    private static final int UPDATA = 1004;

    /*
     * 声明一个布局器
     */
    private LinearLayout linearLayout;

    public WardInfoViewStyleA(Context context,String mstyle) {
        super(context,mstyle);

        this.context = context;

        // Handler(Callback) binds to the looper of the thread that constructs the view, so all
        // cases below run there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    // Error or failure: redraw the cached list, if any, and keep the polling loop
                    // going.
                    case OKHTTP_ERROR:
                        if (wardInfoModelList != null) {
                            setToWardInfo(wardInfoModelList);
                        }
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                        }
                        break;
                    case OKHTTP_SUCCESS:
                        String result = (String) msg.obj;
                        StyleAWardInfoModelA styleAWardInfoModelA = null;
                        try {
                            styleAWardInfoModelA = GSONHelper.getInstance().fromJson(result, new TypeToken<StyleAWardInfoModelA>() {
                            }.getType());
                        } catch (Exception e) {

                            if (wardInfoModelList != null) {
                                setToWardInfo(wardInfoModelList);
                            }
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                            }
                        }
                        // Only a parsed reply with the expected check code redraws and schedules
                        // the next UPDATA. Any other reply only schedules the next UPDATA.
                        if (styleAWardInfoModelA != null && styleAWardInfoModelA.getCheckCode() != null && styleAWardInfoModelA.getCheckCode().equals(StyleAWardInfoModelA.Tag)) {
                            /*
                             * wardInfoModel 得到全部数据
                             */
                            wardInfoModel = styleAWardInfoModelA.getWardInfos();
                            // After this step wardInfoModelList holds a list equal to
                            // wardInfoModel, ready for the error paths.
                            if(wardInfoModelList==null ||!wardInfoModelList.equals(wardInfoModel)){
                                wardInfoModelList = wardInfoModel;
                            }
                            setToWardInfo(wardInfoModel);
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                            }
                        } else if (handler != null && !handler.hasMessages(UPDATA)) {
                            handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                        }
                        break;
                    // Zeroes the row counters and reports completion without starting a fetch.
                    case SEQUENCE_LAYOUT:
                        if (element != null) {
                            mLinearLayout = 0;
                            mLinearLayoutInt = 0;
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                        break;
                    // Polling step: it starts the next GET only when a URL is set, zeroes the
                    // counters for the redraw that the reply will trigger, and reports completion
                    // to the element either way.
                    case UPDATA:
                        if (instance != null) {
                            if (callback != null) {
                                if (!TextUtils.isEmpty(url)) {
                                    instance.get(url, callback);
                                    mLinearLayout = 0;
                                    mLinearLayoutInt = 0;
                                }
                            }
                        }
                        if (element != null) {
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                        break;
                }

                // Returning false lets Handler.handleMessage also run after this callback.
                return false;
            }
        });

        /*
         * 声明一个回调结构1、重写onSuccess抽象方法 2、初始化传入的字符串
         */
        callback = new BaseCallback<String>() {

            @Override
            public void onBeforeRequest(Request request) {

                System.out.println("抓取数据");
            }

            // HTTP errors and transport failures both post OKHTTP_ERROR at once; only failures are
            // logged.
            @Override
            public void onError(Response response, int code, Exception e) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(OKHTTP_ERROR, 0);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(OKHTTP_ERROR, 0);
                }
            }

            @Override
            public void onSuccess(Request request, Response response, String json, String md5) {
                // Passes the body to the handler thread as the message object; the md5 argument is
                // not used.
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = OKHTTP_SUCCESS;
                    message.obj = json;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Response response) {

            }

        };
        /*
         * 使用单例模式来初始化OkHttpCliten
         */
        instance = OkHttpHelper.getInstance();
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        ElementData elementData = element.getElementData();
        this.iDataProvider = element.getDataProvider();
        this.iDataProvider.addWardInfoObservers(this);
        // The configured URL gets action and DeviceId parameters appended, e.g. "…?x=1" with style
        // "A" and device "D1" becomes "…?x=1&action=A&DeviceId=D1". An empty value or the literal
        // "null" leaves url null, which makes UPDATA skip fetching.
        url = elementData.get("url");
        if (!TextUtils.isEmpty(url)) {
            if (!url.equalsIgnoreCase("null")) {
                url = url.trim() +"&action="+mStyle+"&DeviceId=" + element.getDataProvider().getDeviceId();

            } else {
                url = null;
            }
        } else {
            url = null;
        }
        // Each option is parsed on its own, so a missing or malformed value keeps only that
        // field's default.
        try {
            titleSize = Integer.parseInt(elementData.get("titlesize"));
        } catch (Exception e) {

        }
        try {
            contentSize = Integer.parseInt(elementData.get("contentsize"));
        } catch (Exception e) {

        }
        try {
            String color = element.getElementData().get("titlecolor");
            if (color != null) {
                titleColor = color;
            }
        } catch (Exception e) {

        }
        try {
            String color = element.getElementData().get("contentcolor");
            if (color != null) {
                contentColor = color;
            }
        } catch (Exception e) {

        }

        try {
            // Converts seconds to milliseconds, e.g. "5" becomes 5000.
            stopTime = Integer.parseInt(element.getElementData().get("stoptime")) * 1000;
        } catch (Exception e) {

        }

        try {
            cols = Integer.parseInt(element.getElementData().get("cols"));
            // Zero or negative counts are clamped to 1 so the grid always has at least one cell
            // per row.
            if (cols <= 0) {
                cols = 1;
            }
        } catch (Exception e) {

        }
        try {
            rows = Integer.parseInt(element.getElementData().get("rows"));
            if (rows <= 0) {
                rows = 1;
            }
        } catch (Exception e) {

        }

        try {
            stopTime = Integer.parseInt(element.getElementData().get("stoptime")) * 1000;
        } catch (Exception e) {

        }

        // First fetch; its reply starts the handler loop, which schedules every later UPDATA.
        try {
            instance.get(url, callback);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // The grid is built after rows and cols are parsed, so its shape comes from these values;
        // nothing in this class rebuilds it later.
        initView(element);
        // Stays hidden until setToWardInfo receives a non-null list.
        setVisibility(GONE);
    }

    private void initView(Element element) {
        // A vertical container with one horizontal row per row count, filling this view.
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < rows; i++) {
            LinearLayout linearLayout1 = initLinearLayout(i);
            /*
             * 展示内容的布局器
             */
            linearLayout.addView(linearLayout1);
        }

        linearLayout.setLayoutParams(lp);
        this.addView(linearLayout);
    }

    /**
     * @param col 行序号
     */
    private LinearLayout initLinearLayout(int col) {
        LinearLayout lView = new LinearLayout(context);
        lView.setOrientation(LinearLayout.HORIZONTAL);
        lView.setGravity(Gravity.CENTER);
        // Each cell has width 0 and weight 1, so the cells share the row width equally; the row
        // gets height 0 and weight 1 below, so the rows share the height the same way.
        for (int j = 0; j < cols; j++) {
            /*
             * 滚动的要求 TextView
             */
            AlwaysMarqueeTextView textView = new AlwaysMarqueeTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor(titleColor));
            // The base size is the larger of the two sizes; setTextViewText shrinks the other part
            // of the text with a span.
            if (contentSize > titleSize) {
                textView.setTextSize(contentSize);
            } else {
                textView.setTextSize(titleSize);
            }
            textView.setVisibility(VISIBLE);
            LinearLayout.LayoutParams textlp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            textView.setLayoutParams(textlp);
            lView.addView(textView);
        }
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        lView.setLayoutParams(lp);

        return lView;

    }

    /**
     * Redraws only for a non-null list and makes the view visible; it returns stopTime, which the
     * callers in this class do not use.
     */
    public long setToWardInfo(List<WardInfo> wardInfos) {
        if (wardInfos != null) {
            setVisibility(VISIBLE);
            /*
             * 为每一个子容器设定参数
             */
            setTextViewText(wardInfos, linearLayout);

        }
        return stopTime;
    }

    /**
     * 遍历线性布局获取TextView
     */
    private void setTextViewText(List<WardInfo> wardInfos, ViewGroup viewgroup) {
        /*
         * 当父容器为LinearLayout，并且子容器个数>0的时候执行遍历；否则退出
         */
        if (viewgroup instanceof LinearLayout
                && viewgroup.getChildCount() > 0) {


            // First called with the outer container, whose children are rows, then recursively for
            // each row, whose children are cells.
            for (int index = 0; index < viewgroup.getChildCount(); index++) {
                View view = viewgroup.getChildAt(index);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // Cell k of a row shows list entry offset + k, e.g. with cols 5 and 7 entries,
                    // row 1 shows entries 5 and 6 and hides its last three cells.
                    if(mLinearLayout +index<wardInfos.size()){
                        /*
                         * 清空
                         */
                        textView.setText("");
                        /*
                         * 设置病历名 和 sp，sp判定是否是不同格式的字段
                         */
                        String wardInfosText = wardInfos.get(mLinearLayout+index).getText();
                        // Entries with a null or blank name hide their cell instead of showing
                        // text.
                        if (wardInfos.get(mLinearLayout+index).getWardInfoName() != null && !"".equals(wardInfos.get(mLinearLayout +index).getWardInfoName().trim())) {
                            sp = new SpannableString(wardInfosText);// 将行 传入


                            // The spans assume the text starts with the name and a full-width
                            // colon. The colour covers what follows that prefix, e.g. the name
                            // "Bed" gives a prefix length of 4.
                            sp.setSpan(new ForegroundColorSpan(Color.parseColor(contentColor)), (wardInfos.get(mLinearLayout+index).getWardInfoName() + "：")
                                            .length(), wardInfosText.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            if (contentSize > titleSize) {
                                sp.setSpan(new AbsoluteSizeSpan(titleSize), 0,
                                        (wardInfos.get(mLinearLayout+index).getWardInfoName() + "：").length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                sp.setSpan(new AbsoluteSizeSpan(contentSize),
                                        (wardInfos.get(mLinearLayout+index).getWardInfoName() + "：").length(),
                                        wardInfosText.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            textView.append(sp);
                            textView.setVisibility(VISIBLE);
                        } else {
                            textView.setVisibility(INVISIBLE);
                        }
                    }else{
                        textView.setVisibility(INVISIBLE);
                    }
                } else if (view instanceof LinearLayout) {
                    LinearLayout tempViewgroup = (LinearLayout) view;
                    // The row offset comes from the counter: with cols 5, the rows get offsets 0,
                    // 5 and 10 in order.
                    mLinearLayout = mLinearLayoutInt * tempViewgroup.getChildCount();
                    mLinearLayoutInt++;
                    // Rows read the field wardInfoModel, the last list whose check code matched.
                    setTextViewText(wardInfoModel, tempViewgroup);
                } else {
                    // 无法解析出的控件隐藏了
                    view.setVisibility(INVISIBLE);
                }

            }

        }

    }

    /**
     * 为View绑定阴影效果
     */

    private void setTextColor(View view) {
        ShadowViewHelper.bindShadowHelper(
                new ShadowProperty().setShadowColor(0x87000000)
                        .setShadowDy(2).setShadowDx(2).setShadowRadius(1),
                view, Color.rgb(0, 80, 136));

    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        // Unregisters the observer, drops every queued message and nulls the handler, so callbacks
        // arriving later find no handler and post nothing. The grid views are removed as well.
        try {
            if (iDataProvider != null) {
                iDataProvider.removeWardInfoObservers(true, this);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            mLinearLayout = 0;
            mLinearLayoutInt = 0;
            instance = null;
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {

        // Renders the view's current state into the given canvas.
        draw(tempC);
    }

    @Override
    public void upData() {
        // Replaces any pending UPDATA with an immediate one, so a fetch starts without waiting out
        // stopTime.
        if (handler != null) {
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }

}
