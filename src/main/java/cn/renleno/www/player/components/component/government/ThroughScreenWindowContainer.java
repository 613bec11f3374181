/*
 * Listens on the default EventBus for government queue messages and turns those addressed to its
 * window into a record "D,NAME,WINDOW,QUEUE,S3,ACTION,ALIAS,E". PackageUtils parses that record
 * into a QueueModel, which goes to every ThroughScreenItem child through initYTQueueWindow.
 * setThroughScreenData sends already formatted records through the same window check and dispatch.
 * setElement registers with EventBus and release unregisters, so release should follow setElement.
 * The window number read from element data is the only key used to match incoming data.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.components.component.government.util.TextViewBorder;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.utils.PackageUtils;
import cn.renleno.www.player.utils.StringUtil;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 通道排队机窗口
 * 接收排队消息并交给子项显示和播报
 */

public class ThroughScreenWindowContainer extends BaseContainer {

    private State state = State.NONE;
    private TextViewBorder textView;

    /**
     * Replaced by the element's windowNumber value in setElement; a message matches only when its
     * winNumber equals this string.
     */
    private String windowNumber = "-1000";
    private int borderWidth = 0;
    private int borderColor = 0;

    public ThroughScreenWindowContainer(Context context) {
        super(context);
        textView = new TextViewBorder(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(textView, lparams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        ElementData elementData = element.getElementData();

        try {
            windowNumber = elementData.get("windowNumber");
        } catch (Exception ex) {

        }
        try {
            // A missing or unparsable border width or colour falls back to 0, which means no
            // stroke and a transparent colour in ARGB.
            borderWidth = Integer.parseInt(elementData.get("borderWidth"));
        } catch (Exception ex) {
            borderWidth = 0;
        }

        textView.setStrokeWidth(borderWidth);

        try {
            borderColor = Color.parseColor(elementData.get("borderColor"));
        } catch (Exception ex) {
            borderColor = 0;
        }

        try {
            textView.setBorderColor(borderColor);
        } catch (Exception ex) {
        }

        if (element.getElementData().getItems().size() > 0) {
            String src = element.getElementData().getItems().get(0).get("src");

            if (!TextUtils.isEmpty(src)) {
                String url = element.getDataProvider().getFilePrefix() + src;

                File file = new File(url);
                if (file.exists()) {
                    Picasso.get().load(file).into(super.mBackground);

                    super.mBackground.setVisibility(VISIBLE);
                }
            }
        }

        // Registration comes last, so every delivered message is matched against the window number
        // already set above.
        EventBus.getDefault().register(this);
    }

    @Override
    public void play() {
        super.play();
        this.setVisibility(VISIBLE);
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        // Unlike pause, stop also hides the container.
        this.setVisibility(INVISIBLE);
        this.state = State.STOPED;
    }

    @Override
    public void release() {

        super.release();
        // Unregistering before the views are removed stops further messages from reaching the
        // children being removed.
        EventBus.getDefault().unregister(this);
        try {
            this.removeAllViews();
        } catch (Exception ex) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * MAIN delivery runs this on the UI thread, so the children's text views can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        try {
            if (!messageEvent.isGovernmentQueue()) {
                return;
            }

            // A missing key or a value of the wrong type throws into the catch below, so the
            // message is logged and dropped.
            String action = (String) messageEvent.get("action");
            String type = (String) messageEvent.get("type");
            JSONObject contentObject = (JSONObject) messageEvent.get("contents");

            String winNumber = (String) contentObject.get("winNumber");

            //匹配窗口号
            if (!(StringUtil.equals(type, "through") && StringUtil.equals(winNumber, this.windowNumber))) {
                return;
            }

            String inputFormat = "D,NAME,WINDOW,QUEUE,S3,ACTION,ALIAS,E";
            // Fields are filled in the order WINDOW, QUEUE, S3, ALIAS, NAME, ACTION; for example,
            // window "3", queue "A012", empty s3, alias "A", custom "X" and action call give
            // "D,X,3,A012,0,W,A,E".
            String queueString = inputFormat.replace("WINDOW", winNumber);

            String queue = contentObject.getString("queue");
            queueString = queueString.replace("QUEUE", queue);

            String s3 = contentObject.getString("s3");
            // getString returns the text "null" for a JSON null, so that value and an empty string
            // both become "0".
            if (s3.isEmpty() || s3.equals("null")) {
                s3 = "0";
            }
            queueString = queueString.replace("S3", s3);

            String alias = contentObject.getString("alias");
            queueString = queueString.replace("ALIAS", alias);

            String custom = contentObject.getString("custom");
            queueString = queueString.replace("NAME", custom);


            // Actions map to the item business codes call W, work S, clear T and pause E; any
            // other action leaves the word ACTION in the record for PackageUtils.
            if (StringUtil.equals(action, "call")) {
                queueString = queueString.replace("ACTION", "W");
            } else if (StringUtil.equals(action, "work")) {
                queueString = queueString.replace("ACTION", "S");
            } else if (StringUtil.equals(action, "clear")) {
                queueString = queueString.replace("ACTION", "T");
            } else if (StringUtil.equals(action, "pause")) {
                queueString = queueString.replace("ACTION", "E");
            }

            QueueModel queueModel = PackageUtils.toWindowQueueModel(queueString);
            // A record that PackageUtils cannot parse gives null and is ignored.
            if (queueModel == null)
                return;

            setItemContent(queueModel);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * 隔空投屏(ThroughscreenUDP)收到的记录，格式同上("D,...,E")；窗口号相同时交给各子项
     */
    public void setThroughScreenData(String record) {
        QueueModel queueModel = PackageUtils.toWindowQueueModel(record);
        // Here the window is checked on the parsed model, not on raw message fields.
        if (queueModel != null && StringUtil.equals(queueModel.getWindow(), this.windowNumber)) {
            setItemContent(queueModel);
        }
    }

    private void setItemContent(QueueModel queueModel) {

        // Each item decides on its own whether to redraw and speak; if no item list is returned,
        // nothing happens.
        List<ThroughScreenItem> items = getChildrenByType(ThroughScreenItem.class);
        if (items == null) {
            return;
        }

        for (ThroughScreenItem item : items) {
            // 播报通道排队客户
            item.initYTQueueWindow(queueModel);
        }

    }
}
