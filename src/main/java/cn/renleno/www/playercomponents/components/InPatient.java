/*
 * Shows inpatient queue data in an InPatientView child and announces queued calls through
 * QueueCallUtilFactory. setElement builds the child, reads the show and call times, and registers
 * this object as queue listener under a per-instance tag. doAction takes queue data of type 4 and
 * subtype 1, parses its JSON into CallContent, and queues it for speaking. The listener callbacks
 * then update the view before each call, and ask for new data once the queue is done. setElement
 * must come first, since play, pause, stop, release and doDraw use the child without a null check;
 * release then drops the child and unregisters the listener.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.medical.inpatient.StyleAInpatientModelB;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.components.util.InPatientView;
import cn.renleno.www.playercomponents.components.util.InPatientViewStyleA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.UUID;

public class InPatient extends BaseElementView implements OnQueueListener<CallContent<StyleAInpatientModelB>> {

    /**
     * Null before setElement and after release. Only the listener callbacks and updateData check
     * for null.
     */
    private InPatientView inPatientView;

    /**
     * doDraw renders nothing while this is STOPED.
     */
    State state = State.NONE;

    /**
     * Times are in milliseconds, with 3000 as the default. The element's "showtime" and "calltime"
     * are given in seconds and multiplied by 1000, so "5" becomes 5000. A missing or non-numeric
     * value throws in parseInt, is logged, and leaves the previous value.
     */
    private int ShowTime = 3000;
    private int CallTime = 3000;

    /**
     * 排队叫号的TAG
     */
    private final String QUEUE_TAG = InPatient.class.getSimpleName() + UUID.randomUUID();
    private Context mContext;

    public InPatient(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Builds and attaches the child before parsing the times, so a failure in parsing still leaves
     * a usable view.
     */
    private void initView(Element element) {

        String style = element.getElementData().get("style");
        if ("styleA".equalsIgnoreCase(style)) {
            inPatientView = new InPatientViewStyleA(mContext, "styleA");
        } else {
            inPatientView = new InPatientViewStyleA(mContext, "styleA");
        }

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        inPatientView.setLayoutParams(lparams);

        addView(inPatientView);

        inPatientView.setElement(element);


        ElementData elementData = element.getElementData();
        try {
            ShowTime = Integer.parseInt(elementData.get("showtime")) * 1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            CallTime = Integer.parseInt(elementData.get("calltime")) * 1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // Runs after both parses, so the factory receives either the parsed times or the defaults.
        QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime, CallTime, null);
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);

    }


    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" actions of type "queuedata" are considered. true is returned only when a
        // type 4 model is consumed, and everything else returns false.
        if ("setdata".equals(action.get("action")) && "queuedata".equals(action.get("type"))) {
            QueueDataModel model = action.getQueuedatamodel();
            if (model != null) {
                // type 4: inpatient queue data
                if (4 == model.getType()) {
                    // An isCall value of 1 means true; any other value means false.
                    updateData(model.getContent(), model.getSubType(), model.getIsCall() == 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Content that is empty, a missing view, or a subtype other than 1 is dropped without logging.
     */
    private void updateData(String content, int subtype, boolean iscall) {
        if (!TextUtils.isEmpty(content)) {
            Gson gson = GSONHelper.getInstance();
            if (inPatientView != null) {
                if (subtype == 1) {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson can build
                    // CallContent<StyleAInpatientModelB>.
                    CallContent<StyleAInpatientModelB> model = gson.fromJson(content, new TypeToken<CallContent<StyleAInpatientModelB>>() {
                    }.getType());

                    addQueue(model, iscall);
                }
            }
        }

    }


    private void addQueue(CallContent<StyleAInpatientModelB> model, boolean iscall) {
        if (model != null) {
            QueueCallVoicer.CallData<CallContent<StyleAInpatientModelB>> callData = new QueueCallVoicer.CallData<>(model, iscall);
            // Queued under QUEUE_TAG, the same tag this listener was registered with in initView.
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1);
        }
    }

    @Override
    public void play() {
        state = State.PLAYING;
        inPatientView.play();
        inPatientView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        inPatientView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        this.setVisibility(GONE);
        inPatientView.stop();
        inPatientView.setVisibility(GONE);
    }

    @Override
    public void release() {

        // The child is released before it is detached, and any exception from removeAllViews is
        // ignored. The listener is unregistered last.
        inPatientView.release();
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        inPatientView = null;

        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // The bitmap is sized from the layout params. A MATCH_PARENT or WRAP_CONTENT value
                // is negative, which makes createBitmap throw, and the catch below logs that.
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);

                Canvas tempC = new Canvas(bmp);
                inPatientView.doScreenPrt(tempC);

                int[] location = new int[2];
                getLocationInWindow(location);

                // The destination is offset by this view's position in the window. Location (100,
                // 50) with params 300x200 gives the rect (100, 50, 400, 250).
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The bitmap is freed right after drawing, because a new one is made on every
                // call.
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void onBefore(CallContent<StyleAInpatientModelB> obj, boolean isCall) {
        if (obj != null) {
            StyleAInpatientModelB model = obj.getObj();
            if (inPatientView != null) inPatientView.speakBefore(model);
        }
    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<StyleAInpatientModelB>> current, QueueCallVoicer.CallData<CallContent<StyleAInpatientModelB>> next) {
    }

    @Override
    public void onAllDone() {
        if (inPatientView != null) {
            inPatientView.speakDone();

            // The next data request is scheduled with a delay taken from Utils.getRandomMs(0, 5).
            inPatientView.sendGetDataMsg(Utils.getRandomMs(0, 5));
        }
    }

    /**
     * Builds the spoken text from the content. Tags are removed with a non-greedy pattern, then
     * "&#" and the patient name are appended unless "&#" is already there. For example, "<b>Bed
     * 12</b>" with the name "Name" becomes "Bed 12&#Name". A null obj or empty content gives "".
     */
    @Override
    public String tranString(CallContent<StyleAInpatientModelB> obj, boolean isEnglish) {
        String result = "";
        if (obj != null) {
            result = obj.getContent();

            if (!TextUtils.isEmpty(result)) {
                result = result.replaceAll("<.+?>", "");

                if (!result.contains("&#")) {
                    if (obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatientName())) {
                        result += "&#" + obj.getObj().getPatientName();
                    }
                }
            } else {
                result = "";
            }
        }

        return result;
    }
}
