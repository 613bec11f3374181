/*
 * Shows ward information as a grid of rows × cols scrolling text cells and refreshes it from an
 * HTTP endpoint in an endless loop. setElement reads the layout and colour settings, builds the
 * request URL and starts the first fetch. It then builds the grid and hides the view. The request
 * callback passes each result to the handler as a message. The handler parses the JSON, fills the
 * cells through setToWardInfo and queues UPDATA after stopTime. UPDATA fetches again, resets the
 * paging counters and reports completion to the element. release stops the loop by clearing and
 * nulling the handler.
 */
package cn.renleno.www.player.components.component.hospital.util;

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

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.medical.wardarea.StyleAWardInfoModelA;
import cn.renleno.www.models.hospital.medical.wardarea.WardInfo;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WardInfoViewStyleA extends WardInfoView {

    private LinearLayout linearLayout;
    private Element element;

    public IDataProvider iDataProvider;
    /**
     * These message codes route all work through the handler. The HTTP callback reports results as
     * OKHTTP_SUCCESS or OKHTTP_ERROR, and UPDATA starts the next cycle.
     */
    private static final int OKHTTP_SUCCESS = 1001;
    private static final int SEQUENCE_LAYOUT = 1002;
    private static final int OKHTTP_ERROR = 1003;
    private static final int UPDATA = 1004;
    /**
     * Per instance, so each view keeps its own paging counters.
     */
    private int mLinearLayout = 0;
    /**
     * Counts the rows already filled in the current render. Multiplied by the row width, it gives
     * the list offset for the next row. UPDATA, SEQUENCE_LAYOUT and release reset both counters to
     * zero.
     */
    private int mLinearLayoutInt = 0;

    private int titleSize = 21;
    private int contentSize = 19;
    private String titleColor = "#ffffff";
    private String contentColor = "#ffffff";
    private int rows = 2;
    private int cols = 5;
    /**
     * Delay between refresh cycles, in milliseconds. Element data gives it in seconds.
     */
    private long stopTime = 5 * 1000;
    private String url;
    /**
     * Holds the latest list from an accepted response. The row recursion in setTextViewText reads
     * its items from this field.
     */
    private List<WardInfo> wardInfoModel;
    /**
     * Holds the last accepted list, which is redrawn after a failed request or parse so the screen
     * keeps its previous content.
     */
    private List<WardInfo> wardInfoModelList;

    private Spannable sp = null;
    private Context context;

    private OkHttpHelper instance;
    private Handler handler;
    private BaseCallback<String> callback;

    public WardInfoViewStyleA(Context context, String style) {
        super(context, style);
        this.context = context;

        // Handler(Callback) binds to the looper of the thread that builds this view, and every
        // view change in this class runs in this callback.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case OKHTTP_SUCCESS: // 获取数据成功
                        String json = (String) msg.obj;
                        StyleAWardInfoModelA wardInfoModels = null;
                        try {
                            wardInfoModels = GSONHelper.getInstance().fromJson(json
                                    , new TypeToken<StyleAWardInfoModelA>() {
                                    }.getType());// 解析json
                        } catch (Exception e) {
                            // A parse failure redraws the old data and queues UPDATA.
                            // wardInfoModels then stays null, so the else-if below finds UPDATA
                            // already queued and does not add a second one.
                            if (wardInfoModelList != null) { // 使用之前的
                                setToWardInfo(wardInfoModelList);
                            }
                            // 一直循环
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                            }
                        }

                        // Only a response whose check code equals StyleAWardInfoModelA.Tag is
                        // drawn. Any other response leaves the screen unchanged and only makes
                        // sure a refresh is queued.
                        if (wardInfoModels != null && wardInfoModels.getCheckCode() != null
                                && wardInfoModels.getCheckCode().equals(StyleAWardInfoModelA.Tag)) {

                            wardInfoModel = wardInfoModels.getWardInfos();
                            if ((wardInfoModelList == null || !wardInfoModelList.equals(wardInfoModel))) {
                                wardInfoModelList = wardInfoModel;
                            }
                            setToWardInfo(wardInfoModel);
                            // 一直循环
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                            }
                        } else if (handler != null && !handler.hasMessages(UPDATA)) {
                            handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                        }
                        break;

                    // Resets paging and reports completion without fetching.
                    case SEQUENCE_LAYOUT:
                        if (element != null) {
                            mLinearLayout = 0;
                            mLinearLayoutInt = 0;
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                        break;

                    case OKHTTP_ERROR:
                        if (wardInfoModelList != null) {
                            setToWardInfo(wardInfoModelList);
                        }
                        // 一直循环
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(UPDATA, stopTime);
                        }
                        break;
                    // The counters are reset right after the request is issued and before its
                    // asynchronous result is drawn, so the next render starts again at item 0.
                    // Completion is reported every cycle, even when url is null and nothing is
                    // fetched.
                    case UPDATA:
                        if (instance != null && callback != null && !TextUtils.isEmpty(url)) {
                            instance.get(url, callback);
                            mLinearLayout = 0;
                            mLinearLayoutInt = 0;
                        }
                        // 正常也要通知
                        if (element != null) {
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });


        callback = new BaseCallback<String>() {
            @Override
            public void onBeforeRequest(Request request) {
                System.out.println("抓取数据");
            }

            @Override
            public void onResponse(Response response) {
            }

            /**
             * 当okhttp客户端请求失败
             */
            @Override
            public void onFailure(Request request, Exception e) {
                // A failure is logged, then OKHTTP_ERROR continues the refresh loop.
                PlayerLogWriter.getLogWriter().log(e);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(OKHTTP_ERROR, 0);
                }
            }

            /**
             * 请求成功
             */
            @Override
            public void onSuccess(Request request, Response response, String json, String msg, String md5) {
                // Once release has set handler to null, late results are dropped here.
                if (handler == null) {
                    return;
                }
                Message message = Message.obtain();
                message.what = OKHTTP_SUCCESS;
                message.obj = json;
                handler.sendMessage(message);
            }

            /**
             * 请求服务器出错
             */
            @Override
            public void onError(Response response, int code, Exception e) {
                if (handler == null) {
                    return;
                }
                handler.sendEmptyMessageDelayed(OKHTTP_ERROR, 0);
            }
        };
        instance = OkHttpHelper.getInstance();

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        ElementData elementData = element.getElementData();
        iDataProvider = element.getDataProvider();
        iDataProvider.addObserver(this);
        url = elementData.get("url");
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
            // The action and device id are appended with "&", so the configured URL must already
            // carry a query string. An empty value or the text "null" leaves url null, and UPDATA
            // then skips the fetch.
            url = url.trim() + "&action=" + mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId();
        } else {
            url = null;
        }
        // Each setting is parsed in its own try block, so a missing or malformed value keeps its
        // default. For example, stoptime "8" gives 8000 ms.
        try {
            titleSize = Integer.parseInt(elementData.get("titlesize"));
        } catch (Exception ignored) {
        }
        try {
            contentSize = Integer.parseInt(elementData.get("contentsize"));
        } catch (Exception ignored) {
        }

        try {
            String color = element.getElementData().get("titlecolor");
            if (color != null) {
                titleColor = color;
            }
        } catch (Exception ignored) {
        }
        try {
            String color = element.getElementData().get("contentcolor");
            if (color != null) {
                contentColor = color;
            }
        } catch (Exception ignored) {
        }
        try {
            stopTime = Integer.parseInt(element.getElementData().get("stoptime")) * 1000;
        } catch (Exception ignored) {
        }

        try {
            cols = Integer.parseInt(element.getElementData().get("cols"));
            // A zero or negative count becomes 1, so the grid always has at least one cell.
            if (cols <= 0) {
                cols = 1;
            }
        } catch (Exception ignored) {
        }

        try {
            rows = Integer.parseInt(element.getElementData().get("rows"));
            if (rows <= 0) {
                rows = 1;
            }
        } catch (Exception ignored) {
        }
        try {
            stopTime = Integer.parseInt(element.getElementData().get("stoptime")) * 1000;
        } catch (Exception ignored) {
        }

        try {
            // An exception from the first request is logged, so setup still goes on to build the
            // grid.
            instance.get(url, callback);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        // The grid is built after parsing so that it uses the final rows and cols. The view stays
        // GONE until setToWardInfo receives a non-null list.
        initView(element);
        setVisibility(GONE);
    }

    /**
     * Builds a vertical container with one row layout per row. For example, rows 2 and cols 5 give
     * 10 cells.
     */
    private void initView(Element element) {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout1;

        for (int i = 0; i < rows; i++) {

            linearLayout1 = initLinearLayout(i);
            linearLayout.addView(linearLayout1);
        }
        linearLayout.setLayoutParams(lp);
        addView(linearLayout);

    }

    private LinearLayout initLinearLayout(final int col) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        AlwaysMarqueeTextView textView;
        LinearLayout.LayoutParams textlp;
        // Each cell has zero width and weight 1, so cols cells share the row width equally. Each
        // row has weight 1 of the container height.
        for (int j = 0; j < cols; j++) {
            textView = new AlwaysMarqueeTextView(context);
            textView.setGravity(Gravity.CENTER);
            // titleColor must be a string that Color.parseColor accepts, or it throws
            // IllegalArgumentException here and setElement fails.
            textView.setTextColor(Color.parseColor(titleColor));

            // The base size is the larger of the two sizes, and a span in setTextViewText shrinks
            // the other part. setTextSize takes sp, while AbsoluteSizeSpan(int) takes pixels.
            if (contentSize > titleSize) {
                textView.setTextSize(contentSize);
            } else {
                textView.setTextSize(titleSize);
            }

            textView.setVisibility(VISIBLE);
            textlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            textView.setLayoutParams(textlp);
            linearLayout.addView(textView);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1.0f);
        linearLayout.setLayoutParams(lp);
        return linearLayout;
    }

    /**
     * Returns stopTime in every case. A null list leaves the view as it is.
     */
    public long setToWardInfo(List<WardInfo> wardInfoModelList) {
        if (wardInfoModelList != null) {
            setVisibility(VISIBLE);
            setTextViewText(wardInfoModelList, linearLayout);
        }
        return stopTime;
    }

    /**
     * 仅仅多行 列表展示一致
     */
    private void setTextViewText(List<WardInfo> wardInfoModelList, ViewGroup linearLayoutChild) {

        // This is first called with the vertical container, whose children are rows, so the
        // LinearLayout branch sets the offset and recurses. Inside a row, the TextView at index i
        // shows item offset + i. With cols 5, row 0 shows items 0–4 and row 1 shows items 5–9.
        // Cells past the end of the list become INVISIBLE rather than GONE, so the grid keeps its
        // shape.
        if (linearLayoutChild instanceof LinearLayout && linearLayoutChild.getChildCount() > 0) {

            for (int i = 0; i < linearLayoutChild.getChildCount(); i++) {

                View view = linearLayoutChild.getChildAt(i);
                if (view instanceof TextView) { // 文本
                    TextView textView = (TextView) view;
                    // 以cols算，每一个都赋值TextView
                    if ((mLinearLayout + i) < wardInfoModelList.size()) {
                        // The cell is cleared first because append adds to whatever text it
                        // already has.
                        textView.setText("");
                        String text = wardInfoModelList.get(mLinearLayout + i).getText();
                        if (wardInfoModelList.get(mLinearLayout + i).getWardInfoName() != null
                                && !"".equals(wardInfoModelList.get(mLinearLayout + i).getWardInfoName().trim())) {
                            // The text must start with the item name followed by "：". The length
                            // of that prefix splits the title from the content, and a text shorter
                            // than the prefix makes setSpan throw. For example, name "A1" gives a
                            // prefix length of 3, and the content colour runs from 3 to the end.
                            sp = new SpannableString(text);
                            // 内容的颜色
                            sp.setSpan(new ForegroundColorSpan(Color.parseColor(contentColor)),
                                    (wardInfoModelList.get(mLinearLayout + i).getWardInfoName() + "：").length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Only the smaller part gets a size span. For example, title 21 and
                            // content 19 give a cell size of 21, and the content part is drawn at
                            // 19 px.
                            if (contentSize > titleSize) {
                                // 标题(0,position)
                                sp.setSpan(new AbsoluteSizeSpan(titleSize), 0, (wardInfoModelList.get(mLinearLayout + i).getWardInfoName() + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // 内容的大小
                                sp.setSpan(new AbsoluteSizeSpan(contentSize), (wardInfoModelList.get(mLinearLayout + i).getWardInfoName() + "：").length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            textView.append(sp);
                            textView.setVisibility(VISIBLE);
                        } else {
                            // An item whose name is null or blank leaves its cell hidden.
                            textView.setVisibility(INVISIBLE);
                        }

                    } else { // 隐藏
                        textView.setVisibility(INVISIBLE);
                    }


                } else if (view instanceof LinearLayout) { // 循环i
                    LinearLayout lv = (LinearLayout) view;
                    // 一共有多少个，根据linear的多少赋值
                    mLinearLayout = mLinearLayoutInt * lv.getChildCount();

                    mLinearLayoutInt = mLinearLayoutInt + 1;
                    setTextViewText(wardInfoModel, lv);
                } else {
                    view.setVisibility(INVISIBLE);
                }

            }

        }

    }

    private void setTextColor(View view) {
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000)
                .setShadowDy(2).setShadowDx(2).setShadowRadius(1), view, Color.rgb(0, 80, 136));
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
        // Removing the observer and setting handler to null stop both upData and late HTTP
        // callbacks from scheduling more work. removeAllViews drops the grid, and only setElement
        // builds a new one.
        try {
            if (iDataProvider != null) {
                iDataProvider.removeObserver(this);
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
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Draws the view's current state into the caller's canvas.
        draw(tempC);
    }

    @Override
    public void upData() {
        if (handler != null) {
            // The queued UPDATA is dropped first so only one refresh loop runs, and the new cycle
            // starts at once instead of after stopTime.
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }
}
