/*
 * Shows the name of the service window bound to this device as a styled title. setElement parses
 * the element's propertyData and, if that gives a config, schedules a lookup one second later
 * through a Handler message. The lookup asks the configured web URL for the windows bound to this
 * device id. An empty result, a failure or an HTTP error schedules another try ten seconds later;
 * a non-empty result cancels any pending try and renders the first entry through the winName
 * template lines. release cancels every pending message and drops the template list.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.government.queuedata.YXQueueModel;
import cn.renleno.www.models.government.softlog.WindowScreenInfoModel;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.QueueConfigUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WindowScreenTitleView extends LinearLayout {

    private TextView title;
    private Spannable sp = null;
    private Context mContext;
    private String text;

    /**
     * This is the message code for the device-window lookup, and reGetWin removes any pending one
     * before scheduling the next.
     */
    private static final int GET_WIN = 1;

    List<LinesModel> lines = new ArrayList<LinesModel>();
    private YXQueueModel mWindowQueueModel = null;

    //添加语音策略需要替换的关键字
    private final String WINDOW = "{window}";
    private final String TICKET = "{ticket}";
    private final String WINNAME = "{winName}";
    private final String NAME = "{name}";

    /**
     * It is created without a looper argument, so it is bound to the thread that constructs the
     * view, and lookups start on that thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_WIN:
                    //根据设备id获取窗口信息
                    GetInfoByDevices();
                    break;
                default:
                    break;
            }
        }
    };

    public WindowScreenTitleView(Context context) {
        super(context);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setElement(Element element) {
        if (element==null)return;
        String configStr = element.getElementData().get("propertyData");
        QueueConfigUtils mQueueConfigUtils = new QueueConfigUtils();
        mWindowQueueModel = mQueueConfigUtils.loadConfigStr2Json(configStr);
        if (mWindowQueueModel!=null){
            mHandler.sendEmptyMessageDelayed(GET_WIN,1000);
        }
    }

    /**
     * Only {window}, {winName} and {name} are filled here, and {name} also takes the window name.
     * Each call adds a new TextView to this layout.
     */
    private void initYTQueueWindow(WindowScreenInfoModel window) {
        WindowScreenTitleView.this.setBackgroundColor(0);  //背景透明

        // The template comes from the winName section of the config.
        lines = mWindowQueueModel.getWinName().getLines();

        if (lines == null || lines.size() == 0)return;

        title = new TextView(mContext);

        if (lines != null) {
            for (LinesModel bean : lines) {
                text = bean.getText();
                if (text.contains("{window}")) {
                    text = text.replace("{window}", (window.getWinNumber()));
                }
                if (text.contains("{winName}")) {
                    text = text.replace("{winName}", (window.getWinName()));
                }
                if (text.contains("{name}")) {
                    text = text.replace("{name}", (window.getWinName()));
                }
                if (bean.isHasLineBreak()) {
                    text += "\n";
                }
                sp = new SpannableString(text);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor(bean.getFontColor())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(bean.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                title.append(sp);
            }
        }
        //设置文字居中
        title.setGravity(Gravity.CENTER);
        this.addView(title,new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
    }

    //获取设备绑定的窗口信息
    public void GetInfoByDevices() {
        // The device id is sent as the deviceId query parameter on the configured web URL.
        final String String_url = Manager.getInstance(ConfigurationManager.class).getWebUrl()+"/app-api/app/win/getbydevice?deviceId="+ SystemService.getDeviceId(getContext());
        OkHttpHelper.getInstance().get(String_url, new SimpleCallBack<List<WindowScreenInfoModel>>(){
            @Override
            public void onSuccess(Request request, Response response, List<WindowScreenInfoModel> t, String msg, String md5) {
                // An empty or null list is treated like a failure and retried.
                if (t==null || t.isEmpty()) {
                    reGetWin();
                }else {
                    if (mHandler != null) {
                        // Cancels any retry still queued, so the title is built once for this
                        // response.
                        mHandler.removeMessages(GET_WIN);
                    }
                    // Only the first window bound to the device is shown.
                    WindowScreenInfoModel window = t.get(0);
                    initYTQueueWindow(window);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                reGetWin();
            }

            @Override
            public void onError(Response response, int responseCode, Exception e) {
                super.onError(response, responseCode, e);
                reGetWin();
            }
        });
    }

    private void reGetWin(){
        if (mHandler!=null) {
            // Removing before sending keeps a single pending retry. The retry delay is 10 000 ms,
            // against 1000 ms for the first attempt.
            mHandler.removeMessages(GET_WIN);
            mHandler.sendEmptyMessageDelayed(GET_WIN,10000);
        }
    }

    public void release(){
        if (mHandler!=null) {
            // A null token removes every callback and message, which stops further retries.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (lines!=null){
            lines.clear();
            lines = null;
        }
    }
}
