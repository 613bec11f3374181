/*
 * Shows surgery queue entries: queue "setdata" actions are parsed from JSON into surgery records
 * and passed through a shared voice-call queue, registered under a per-instance tag. Queue
 * callbacks post messages to a Handler, which fills or clears the child SurgeryItem views on the
 * handler's thread. Inside a table container, queue actions are ignored and items are filled from
 * the inherited data and position in updateShow instead. play, pause and stop keep a State that
 * doDraw checks before copying the rendered view onto a supplied canvas. setElement registers the
 * queue listener and release removes it.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class SurgeryContainer extends TableItem implements OnQueueListener<CallContent<SurgeryModel>> {

    /**
     * Message codes for the handler: one carries a SurgeryModel to display, the other clears every
     * item.
     */
    private static final int SETITEMCONTENT = 1001;
    private static final int SETCLEARSCREEN = 1002;
    /**
     * Starts as NONE, so the first play always loads the background.
     */
    State state = State.NONE;
    private CallSettingModel callSettingModel = CallSettingModel.getInstance();
    private ImageView mBackground;
    private Handler handler;
    private Context mContext;
    // 队列呼叫Tag
    private final String QUEUE_TAG = SurgeryContainer.class.getSimpleName()+ UUID.randomUUID();

    /**
     * When true, doAction rejects queue data and content arrives only through updateShow.
     */
    private boolean isInTableContainer;
    public SurgeryContainer(Context context, boolean isInTableContainer) {
        super(context);
        this.isInTableContainer = isInTableContainer;
        this.mContext = context;
        // Built without an explicit Looper, so the handler uses the constructing thread's looper
        // and all view changes below run on that thread.
        this.handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETITEMCONTENT:
                        // onBefore and onAfter always put the model from getObj() here, which may
                        // be null; setItemContent ignores null.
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
     * Empties each child that is a SurgeryItem and leaves other children alone; it does nothing
     * when element is null or has no children.
     */
    private void clearItemContent() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0)
                return;
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof IElementView && view instanceof SurgeryItem) {
                    SurgeryItem surgeryItem = (SurgeryItem) view;
                    surgeryItem.clearItemContent();
                }
            }
        }
    }

    public void setElement(Element element) {
        // The listener and the background view are set up before the parent setup; an exception in
        // super.setElement is only logged, so the listener stays registered.
        initView(element);
        try {
            super.setElement(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    private void initView(Element element) {
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        // The background fills the container with no margins and stays transparent until play
        // applies the configured color or image.
        addView(mBackground, back);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" actions of type "queuedata" qualify, and the model must have type 5 and
        // version 1 outside a table container; for example, version 2 returns false so another
        // handler can take it.
        if ("setdata".equals(action.get("action"))
               && "queuedata".equals(action.get("type"))) {
            QueueDataModel model = action.getQueuedatamodel();
            if (model != null && !isInTableContainer &&
                    5 == model.getType() && model.getVersionCode() == 1) {
                // An isCall value of 1 means a voiced call; any other value is false.
                updateData(model.getContent(), model.getSubType(), model.getIsCall() == 1 ? true : false);
                return true;
            }
        }
        return false;
    }

    private void updateData(String content, int subtype, boolean iscall) {
        // Empty content and any subtype other than 1 are ignored.
        if (!TextUtils.isEmpty(content)) {
            Gson gson = GSONHelper.getInstance();
            if (subtype == 1) {
                SurgeryModel surgeryModel = gson.fromJson(content,
                        new TypeToken<SurgeryModel>() {
                        }.getType());
                if (surgeryModel != null) {
                    CallContent<SurgeryModel> model = new CallContent<>();
                    // Call state 4 clears the screen straight away and queues nothing; any other
                    // state queues the record with its call text as the spoken content.
                    if (surgeryModel.getCallState() == 4) {
                        if (handler != null) {
                            handler.sendEmptyMessage(SETCLEARSCREEN);
                        }
                    } else {
                        model.setContent(surgeryModel.getCallContent());
                        model.setObj(surgeryModel);
                        model.setToDevices(null);
                        addQueue(model, iscall);
                    }
                }
            }
        }
    }

    private void addQueue(CallContent<SurgeryModel> model, boolean iscall) {
        if (model != null) {
            QueueCallVoicer.CallData<CallContent<SurgeryModel>> callData = new
                    QueueCallVoicer.CallData<>(model, iscall);
            // Uses the same tag that initView registered with the factory.
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1);
        }
    }

    @Override
    public void play() {
        // 第一次播放时必须要刷新UI
        setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);

        // The background is reloaded only when entering PLAYING, so repeated play calls do not
        // reload the image.
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
        }

        state = State.PLAYING;
    }

    private void setTellerBackground(ImageView mBackground) {
        String src = element.getElementData().get("background");

        // A missing or malformed backgroundColor makes parseColor throw; the exception is
        // swallowed and the transparent color stays.
        try {
            int backgroundColor = Color.parseColor(element.getElementData()
                    .get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception ex) {

        }

        if (!TextUtils.isEmpty(src)) {
            // The background path is relative to the data provider's file prefix, and the image is
            // loaded only if that local file exists, resized to the element's size.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file)
                        .resize(element.width, element.height).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        // Only the state changes; doDraw still draws while paused, because it skips only STOPED.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Failures while removing views are ignored, so the queue listener below is still
        // unregistered.
        try {
            removeAllViews();
        } catch (Exception ex) {

        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Renders the whole view into an offscreen ARGB_8888 bitmap the size of its layout params,
        // then draws it at the view's window position. For example, 400x200 at location (100,50)
        // gives destRect (100,50,500,250). Non-positive sizes such as MATCH_PARENT make
        // createBitmap throw, which is logged.
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width,
                        params.height, Bitmap.Config.ARGB_8888);
                Canvas tempC = new Canvas(bmp);
                draw(tempC);
                int[] location = new int[2];

                getLocationInWindow(location);

                Rect destRect = new Rect(location[0], location[1],
                        location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);

                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

                // The bitmap exists only for this draw, so it is recycled right away.
                bmp.recycle();
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void updateShow() {
        // Table-container path: data and position come from the parent class, and exceptions while
        // filling items are dropped.
        if (data != null && data instanceof SurgeryModel && handler != null) {
            SurgeryModel surgery = (SurgeryModel) data;
            try {
                setItemContent(position, surgery);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * For each SurgeryItem child that has a "bindcontent" key, shows the model's text for that
     * key, or "" when it is empty. Only the "name" key is passed through hidePartName with the
     * call setting's hide option. Children without the key are left as they are.
     */
    private void setItemContent(SurgeryModel surgeryModel) {
        if (element != null && surgeryModel != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0)
                return;
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof IElementView && view instanceof SurgeryItem) {
                    SurgeryItem surgeryItem = (SurgeryItem) view;
                    String type = child.getElementData().get("bindcontent");
                    if (type != null) {
                        String text = "";
                        if (!TextUtils.isEmpty(surgeryModel.getText(type))) {
                            text = surgeryModel.getText(type);
                        }
                        if (callSettingModel != null && "name".equals(type)){
                            text = Utils.hidePartName(text, 0, callSettingModel.getIsHideNameDesc());
                        }
                        surgeryItem.setItemContent(false, text, false);
                    }
                }
            }
        }
    }

    /**
     * Fills items from baseElementViews rather than element children, building one Container2Item
     * per row position and bound key, with the surgery record attached as its script handler.
     */
    private void setItemContent(int position, SurgeryModel surgery) {
        if (surgery != null && baseElementViews != null && baseElementViews.size() != 0) {
            for (BaseElementView elementView : baseElementViews) {
                if (elementView instanceof SurgeryItem) {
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
        }
    }

    @Override
    public void onBefore(CallContent<SurgeryModel> obj, boolean isCall) {
        if (obj != null && handler != null) {
            Message message = Message.obtain();
            message.what = SETITEMCONTENT;
            message.obj = obj.getObj();
            handler.sendMessage(message);
        }
    }

    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(CallContent<SurgeryModel> obj, boolean isEnglish) {
        String result = "";
        if (obj != null) {
            result = obj.getContent();
            if (!TextUtils.isEmpty(result)) {
                result = result.replaceAll("<.+?>", "  ");
                if (!result.contains("&#")) {
                    if (obj.getObj() != null && obj.getObj().getName() != null &&
                            !TextUtils.isEmpty(obj.getObj().getName())) {
                        result = result + "&#" + obj.getObj().getName();
                    }
                }
            } else {
                result = "";
            }
        }
        return result;
    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<SurgeryModel>> current,
                        QueueCallVoicer.CallData<CallContent<SurgeryModel>> next) {
        if (current != null) {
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
            } else {
                if (current_content_obj != null && handler != null) {
                    SurgeryModel roomQueueModel = current_content_obj.getObj();
                    Message message = Message.obtain();
                    message.what = SETITEMCONTENT;
                    message.obj = roomQueueModel;
                    handler.sendMessage(message);
                }
            }

            if (!TextUtils.isEmpty(current_content)) {
                if (!current_content.equals(next_content) && current_content_obj != null) {
                    SurgeryModel obj = current_content_obj.getObj();
                    if (obj != null && !TextUtils.isEmpty(obj.getName())) {
                        // The prompt carries no SurgeryModel, so when it finishes, onAfter adds no
                        // further prompt and the null record it posts is ignored by
                        // setItemContent.
                        CallContent<SurgeryModel> tmp = new CallContent<>();
                        tmp.setContent("请 " + obj.getName() + " 做好准备" + "&#" + obj.getName());
                        QueueCallVoicer.CallData<CallContent<SurgeryModel>> callData
                                = new QueueCallVoicer.CallData<>(tmp, current.iscall, false);
                        QueueCallUtilFactory.getInstance().addFirst(callData);
                    }
                }
            }
        }
    }
}
