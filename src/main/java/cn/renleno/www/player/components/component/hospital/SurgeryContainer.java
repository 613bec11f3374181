/*
 * Shows surgery call records in a table item and feeds them to a shared call queue. doAction takes
 * queue data, parses the JSON into a SurgeryModel, and either clears the child items (call state
 * 4) or queues it under QUEUE_TAG for speaking. The queue then calls back onBefore, tranString and
 * onAfter on this listener. onBefore and onAfter post the model to a Handler, whose setItemContent
 * writes each bound field into the SurgeryItem children. setElement must run before play and stop,
 * because initView creates the background view they use.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.call.CallSettingModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.TableItem;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 医院叫号-手术叫号
 */
public class SurgeryContainer extends TableItem implements OnQueueListener<CallContent<SurgeryModel>> {
    /**
     * Lifecycle state: play reloads the background only when not already PLAYING, and doDraw skips
     * work when STOPED.
     */
    State state = State.NONE;
    private CallSettingModel callSettingModel = CallSettingModel.getInstance();

    /**
     * Handler message codes: one shows a SurgeryModel in the children, the other clears them.
     */
    private static final int SETITEMCONTENT = 1001;
    private static final int SETCLEARSCREEN = 1002;
    private ImageView mBackground;

    /**
     * When true, doAction ignores queue data, so content arrives only through updateShow from the
     * table.
     */
    private boolean isInTableContainer;
    private Handler handler;
    private Context mContext;

    public SurgeryContainer(Context context, boolean isInTableContainer) {
        super(context);
        this.isInTableContainer = isInTableContainer;
        this.mContext = context;
        // The Handler uses the looper of the thread that constructs the container, so queue
        // callbacks reach the child views only through these messages.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETITEMCONTENT:
                        SurgeryModel surgeryModel = (SurgeryModel) msg.obj;
                        setItemContent(surgeryModel);
                        break;
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 清空Item中显示的内容
     */
    private void clearItemContent() {
        // Needs an element with children; with none set yet, nothing happens.
        if (this.element == null) {
            return;
        }
        List<Element> children = this.element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element e : children) {
            View view = e.getView();
            if (!(view instanceof IElementView)) {
                continue;
            }

            // Only SurgeryItem children are cleared; other element views keep their content.
            if (!(view instanceof SurgeryItem)) {
                continue;
            }
            SurgeryItem surgeryItem = (SurgeryItem) view;
            surgeryItem.clearItemContent();
        }
    }

    /**
     * 初始化听者广播器
     */
    @Override
    public void setElement(Element element) {
        // initView registers the queue listener and adds the background before the parent's
        // setElement; any exception from the parent is logged instead of thrown.
        initView(element);
        try {
            super.setElement(element);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 初始化View
     *
     * @param element
     */
    private void initView(Element element) {
        //设置队列监听器
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
        // The full-size, transparent background image is filled in later by setTellerBackground
        // when play first runs.
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
    }

    /**
     * 接收服务数据
     */
    @Override
    public boolean doAction(ActionData action) {
        // Only a "setdata" action of type "queuedata" is handled, and true is returned only when
        // the data was consumed.
        if ("setdata".equals(action.get("action")) && "queuedata".equals(action.get("type"))) {
            QueueDataModel model = action.getQueuedatamodel();
            if (model == null) {
                return false;
            }
            // Queue type 5 is taken only when standalone; the data is always queued with speaking
            // enabled.
            if (!isInTableContainer && 5 == model.getType()) {
                updateData(model.getContent(), model.getSubType(), true);
                return true;
            }
        }
        return false;
    }

    /**
     * 解析数据，添加到全局队列管理
     *
     * @param content
     * @param subtype
     * @param isSpeak
     */
    private void updateData(String content, int subtype, boolean isSpeak) {
        // Empty content is dropped, and only subtype 1 is parsed; every other subtype is ignored
        // without notice.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Gson gson = GSONHelper.getInstance();
        if (subtype == 1) {//手术
            SurgeryModel surgeryModel = gson.fromJson(content, new TypeToken<SurgeryModel>() {
            }.getType());
            if (surgeryModel == null) {
                return;
            }
            CallContent<SurgeryModel> model = new CallContent<>();
            // Call state 4 clears the display through the Handler and is never queued or spoken;
            // any other state is queued with its call text and the whole model attached.
            if (surgeryModel.getCallState() == 4) {//呼叫状态：4-清屏
                if (handler != null) {
                    handler.sendEmptyMessage(SETCLEARSCREEN);
                }
            } else {
                model.setContent(surgeryModel.getCallContent());
                model.setObj(surgeryModel);
                model.setToDevices(null);
                addQueue(model, isSpeak);
            }
        }
    }

    /**
     * 添加到全局队列管理
     */
    private void addQueue(CallContent<SurgeryModel> model, boolean isSpeak) {
        if (model == null) {
            return;
        }
        // Wraps the content with the speak flag and queues it under QUEUE_TAG, the same tag
        // initView registered, so this container receives the playback callbacks.
        CallData<CallContent<SurgeryModel>> callData = new CallData<>(model, isSpeak);
        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1);
    }

    /**
     * 显示自己
     */
    @Override
    public void play() {
        this.setVisibility(VISIBLE);

        //重置背景、位置、大小
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);

        // Setting the background only on the first move to PLAYING keeps repeated play calls from
        // reloading the image.
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * 设置队列自己的背景
     *
     * @param mBackground
     */
    private void setTellerBackground(ImageView mBackground) {
        // Reads "background" and "backgroundColor" from the element data; a missing or unparsable
        // colour throws and is ignored, leaving the transparent colour from initView.
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }

        // The image path is the data provider's file prefix plus the name; a missing file leaves
        // only the colour, otherwise Picasso scales the image to the element's width and height.
        String url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
    }

    @Override
    public void pause() {
        // Pausing only records the state; the display and the queue keep running.
        state = State.PAUSED;
    }

    /**
     * 隐藏自己
     */
    @Override
    public void stop() {
        // Hides both the container and its background; doDraw then draws nothing until play runs
        // again.
        this.setVisibility(GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // Errors from removing children are ignored so that the queue listener is still
            // unregistered.
            removeAllViews();
        } catch (Exception e) {
        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    /**
     * 绘制到窗口中自身所在的位置
     */
    @Override
    public void doDraw(Canvas canvas) {
        // Renders the view into an off-screen bitmap of its layout size, then copies it onto the
        // window canvas at its own window position. For example, 400x100 at (50, 200) gives a
        // target rectangle of (50, 200, 450, 300). Non-positive layout sizes make bitmap creation
        // throw, which is logged.
        try {
            if (this.state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            draw(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1],
                    location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * 从TabletItem获得最新数据显示，字段本地继承
     */
    @Override
    protected void updateShow() {
        // data and position come from TableItem. This path calls the position-based setItemContent
        // directly rather than through the Handler, and it swallows any exception.
        if (data == null) {
            return;
        }
        if (data instanceof SurgeryModel && handler != null) {
            try {
                setItemContent(position, (SurgeryModel) data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置Item中具体显示的内容 【数据为JSON格式方式】
     */
    private void setItemContent(SurgeryModel surgeryModel) {
        // For each SurgeryItem child, looks up the field named by its "bindcontent" key. A field
        // with no value shows as empty text, and a child without the key is left as it is.
        if (this.element == null) {
            return;
        }
        if (surgeryModel == null) {
            return;
        }
        List<Element> children = this.element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element e : children) {
            View view = e.getView();
            if (!(view instanceof IElementView)) {
                continue;
            }

            if (!(view instanceof SurgeryItem)) {
                continue;
            }
            SurgeryItem surgeryItem = (SurgeryItem) view;
            String type = e.getElementData().get("bindcontent");
            String text = "";
            if (type != null) {
                if (!TextUtils.isEmpty(surgeryModel.getText(type))) {
                    text = surgeryModel.getText(type);
                } else {
                    text = "";
                }
                //是否隐藏部分姓名内容标识
                if (callSettingModel != null && "name".equals(type)) {
                    // Names pass through NameUtil.hidePartName with the global setting, so part of
                    // the name can be masked before display.
                    text = NameUtil.hidePartName(text, 0, callSettingModel.getIsHideNameDesc());
                }
                surgeryItem.setItemContent(false, text, false);
            }
        }
    }

    /**
     * Table variant: the bound field for the given row is fetched as a Container2Item, tagged with
     * its binding and the model, and handed to each SurgeryItem child.
     */
    private void setItemContent(int position, SurgeryModel surgery) {
        if (surgery == null) {
            return;
        }
        if (this.baseElementViews == null || this.baseElementViews.size() == 0) {
            return;
        }
        for (BaseElementView elementView : this.baseElementViews) {
            if (!(elementView instanceof SurgeryItem)) {
                continue;
            }

            SurgeryItem surgeryItem = (SurgeryItem) elementView;
            String type = surgeryItem.getElement().getElementData().get("bindcontent");
            if (type != null) {
                Container2Item container2Item = surgery.getContainer2Item(position, type);
                container2Item.setBindContent(type);
                container2Item.setJsRunHandler(surgery);
                surgeryItem.setItemContent(container2Item);
            }
        }
    }

    /**************************************读队列*****************************************/
    /**
     * 播放队列对象前
     */
    @Override
    public void onBefore(CallContent<SurgeryModel> obj, boolean isCall) {
        // Posting the model before playback makes the display show the record while it is being
        // spoken.
        if (obj == null) {
            return;
        }
        if (handler != null) {
            Message message = Message.obtain();
            message.what = SETITEMCONTENT;
            message.obj = obj.getObj();
            handler.sendMessage(message);
        }
    }

    /**
     * 播放队列对象完成
     */
    @Override
    public void onAllDone() {
    }

    /**
     * 获得播放队列对象文字
     */
    @Override
    public String tranString(CallContent<SurgeryModel> content) {
        // Tags are replaced by two spaces, and the name is appended after "&#" only if the text
        // has no "&#" yet. For example, "Call <b>Room 3</b>" with name "Lee" becomes "Call   Room
        // 3  &#Lee".
        String result = "";
        if (content != null) {
            result = content.getContent();
            //内容中不含&#时，在末尾追加姓名
            if (!TextUtils.isEmpty(result)) {
                result = result.replaceAll("<.+?>", "  "); //将标签内的内部替换
                if (!result.contains("&#") && content.getObj() != null
                        && content.getObj().getName() != null
                        && !TextUtils.isEmpty(content.getObj().getName())) {
                    result += "&#" + content.getObj().getName();
                }
            } else
                result = "";
        }
        return result;
    }

    /**
     * 播放队列对象后
     */
    @Override
    public void onAfter(CallData<CallContent<SurgeryModel>> current, CallData<CallContent<SurgeryModel>> next) {
        // When next is null the finished entry was the last one, so its model is posted again to
        // leave it on screen.
        if (current == null) {
            return;
        }
        String current_content = null;
        String next_content = null;
        CallContent<SurgeryModel> current_content_obj = current.content;
        if (current_content_obj != null) {
            current_content = current_content_obj.getContent();
        }

        if (next != null) {
            CallContent<SurgeryModel> next_content_obj = next.content;
            if (next_content_obj != null) {
                next_content = next_content_obj.getContent();
            }
        } else if (current_content_obj != null && handler != null) {//最后一条，将数据回填到界面
            SurgeryModel roomQueueModel = current_content_obj.getObj();
            Message message = Message.obtain();
            message.what = SETITEMCONTENT;
            message.obj = roomQueueModel;
            handler.sendMessage(message);
        }
        if (TextUtils.isEmpty(current_content)) {
            return;
        }
        // Skips the prompt when the next entry has the same text, so a repeated call is not
        // prompted twice.
        if (current_content.equals(next_content)) {
            return;
        }
        if (current_content_obj == null) {
            return;
        }
        SurgeryModel obj = current_content_obj.getObj();
        if (obj == null) {
            return;
        }
        if (TextUtils.isEmpty(obj.getName())) {
            return;
        }
        //当前已"呼叫"名字时，插入TTS提示语
        CallContent<SurgeryModel> tmp = new CallContent<SurgeryModel>();
        // The prompt already holds "&#", so tranString appends no name to it. It also carries no
        // model, so when it plays, onBefore posts nothing to show and onAfter returns early
        // instead of adding another prompt.
        tmp.setContent("请 " + obj.getName() + " 做好准备&#" + obj.getName());

        CallData<CallContent<SurgeryModel>> callData = new CallData<>(tmp,
                current.isCall, false);
        // addFirst puts the prompt ahead of the other queued entries, keeping the current entry's
        // call flag.
        QueueCallUtilFactory.getInstance().addFirst(callData);
    }
}
