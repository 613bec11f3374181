/*
 * Runs the rating step of a service-counter screen: child EvaluateItem buttons report a press
 * here, and the press is shown, sent and then cleared. setElement reads two display times, builds
 * an image-over-text layout and registers for EventBus events, so it must run before any press. A
 * press fills the layout from the pressed button's element data, shows it in a dialog placed over
 * this element's bounds, and posts the rating with the stored login account and queue to the
 * download server. A successful post queues the result text for speech and starts a delayed
 * handler message that posts an "appraiseEnd" event. onMessageEvent shows the container on
 * "appraise" and, on "appraiseEnd", resets every child item, hides the container and clears the
 * dialog and layout.
 */
package cn.renleno.www.player.components.component.government;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.government.LoginModel;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.preferences.government.GovernmentPreferences;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvaluateContainer extends BaseContainer {

    private static final String COMMAND_EVALUATE_RESULT = "evaluateresult";
    /**
     * Intent action of the service started by play; setPackage limits the match to this app's own
     * package.
     */
    private static final String SERVICE_EVALUATE = "cn.renleno.www.player.evaluate.EvaluateServer_Government";
    Dialog dialog;
    private LinearLayout mContentLayout;
    private ImageView mImageView;
    private TextView mTextView;
    private Context mContext;
    /**
     * Handler message codes; only HIDE_EVALUATE_VIEW is handled below.
     */
    private final int SHOW_VIEW = 1;
    private final int HIDE_EVALUATE_VIEW = 6;
    /**
     * Both are in seconds and default to 5 when setElement cannot parse them. evaluateShowTime is
     * the delay after a successful post, defaultShowTime the delay after an "appraise" event.
     */
    private int evaluateShowTime = 5;
    private int defaultShowTime = 5;
    State state = State.NONE;
    private IEvaluateResultCallBack mEvaluateCallBack;
    private InetAddress mInetAddress;
    private int mPort;
    private int voiceNumberTime = 1;      //播报政务通话序号的次数，默认为1次
    private int voiceNumberTimeSpan = 1000;   //播报政务通话序号的时间间隔，默认为1000，单位毫秒

    public static String queue;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this container, so the
     * delayed hide runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_EVALUATE_VIEW) {
                // Drops any other pending hide, so one delay ends in one end event.
                removeMessages(HIDE_EVALUATE_VIEW);
                // 通知评价结束
                MessageEvent messageEvent = new MessageEvent();
                // Event id 300 with action "appraiseEnd", the action that onMessageEvent answers
                // by resetting the items and hiding the view.
                messageEvent.setEventId(300);
                messageEvent.set("action", "appraiseEnd");
                EventBus.getDefault().post(messageEvent);
            }
        }
    };

    /**
     * Stores the callback and the socket address and port together; nothing else in this class
     * sets them.
     */
    public void setEvaluateResultCallBack(IEvaluateResultCallBack callback,
                                          InetAddress inetAddress, int port) {
        mEvaluateCallBack = callback;
        this.mInetAddress = inetAddress;
        mPort = port;
    }

    public EvaluateContainer(Context context) {
        super(context);
        mContext = context;
    }

    private void initView(Context context) {
        mContentLayout = new LinearLayout(mContext);
        mContentLayout.setGravity(Gravity.CENTER);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(mContext);
        // Weights 2 and 1 with zero heights give the image two thirds of the content height and
        // the text one third.
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
        mContentLayout.addView(mImageView, iParams);

        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContentLayout.addView(mTextView, tParams);
        // Reads element data, so this runs only after super.setElement has set element.
        setTellerBackground();
    }

    /**
     * A null element is ignored. mTextView and mImageView come from initView, so setElement must
     * have run first. The dialog is shown before the post, so it stays visible whatever the
     * network result.
     */
    public void onEvaluateButtonClick(Element evaluateButtonElement) {
        if (evaluateButtonElement == null)
            return;
        final ElementData elementData = evaluateButtonElement.getElementData();
        setTextProp(elementData);
        BaseUtils.setImageViewSrc("end", evaluateButtonElement, getContext(), mImageView);
        createDialog();
        upData(elementData);

    }

    /**
     * Returns without posting when no login model is stored, which leaves the dialog up until an
     * "appraise" or "appraiseEnd" event dismisses it. The local queue read from preferences hides
     * the static field of the same name.
     */
    private void upData(final ElementData elementData) {
        String loginModelStr = GovernmentPreferences
                                                    .getLoginModel(getContext());
        if (StringUtil.isEmpty(loginModelStr))
            return;

        LoginModel loginModel = GSONHelper.getInstance().fromJson(
                loginModelStr, LoginModel.class);
        String queue = GovernmentPreferences.getQueue(getContext());
        // These keys come from the pressed button's element, so each button carries its own
        // satisfaction score and texts.
        String evalService = elementData.get("detailsofGoodBadComments");
        String score = elementData.get("satisfaction");
        String scoreText = elementData.get("displayText");
        String url = BaseUtils.getDownloadServer(getContext());

        Map<String, String> param = new HashMap<>();
        param.put("deviceId", DataProvider.getInstance().getDeviceId());
        param.put("evalService", evalService);
        param.put("image", "");
        param.put("queue", queue);
        param.put("score", score);
        param.put("scoreText", scoreText);
        // The stored account is sent as the staff code of the person being rated.
        param.put("staffCode", loginModel.getAccount());

        OkHttpHelper.getInstance().post(url + "/app-api/app/evaluator/appraise", param
                , null, new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(Request request, Response response,
                                          String o, String msg, String md5) {
                        String text = elementData.get("resultText");
                        if (StringUtil.isNotEmpty(text)) {
                            setSpeakText(text);
                        }
                        // The hide is only scheduled after a successful post; after a failure the
                        // container stays until the next event.
                        hideEvaluateView(evaluateShowTime);
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        super.onFailure(request, e);
                        ToastUtil.showToast(EvaluateContainer.this.getContext(), "");
                    }

                    @Override
                    public void onError(Response response, int i, Exception e) {
                        super.onError(response, i, e);
                    }
                });
    }


    public interface IEvaluateResultCallBack {
        void sendEvaluateResultSocket(String data, InetAddress inetAddress, int port);

        void evaluateResumeVideo();
    }


    /**
     * Adds the text to the shared speech queue and starts playback.
     */
    private void setSpeakText(String text) {
        QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    /**
     * Uses the "r"-prefixed keys for the result text. Color and size fall back to white and 40
     * when the value is missing or cannot be parsed, because any exception is caught.
     * TextView.setTextSize(float) reads the size in sp.
     */
    private void setTextProp(ElementData elementData) {
        String resultText = elementData.get("resultText");
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("rTextColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("rFontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        mTextView.setText(resultText);
        mTextView.setTextColor(textColor);
        mTextView.setTextSize(fontSize);
    }

    @Override
    public void setElement(Element element) {
        // Called first because the reads below and initView use this.element.
        super.setElement(element);
        try {
            evaluateShowTime = Integer.parseInt(this.element.getElementData().get("evaluateShowTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            defaultShowTime = Integer.parseInt(this.element.getElementData().get("defaultShowTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before registration, since events touch mImageView and mTextView.
        initView(getContext());

        // EventBus refuses a second registration of the same subscriber; release is where it is
        // undone.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. Events not flagged as government-queue events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (!messageEvent.isGovernmentQueue()) {
            return;
        }
        String action = (String) messageEvent.get("action");
        String queueString = (String) messageEvent.get("type");
        if ("appraise".equals(action)) {
                setVisibilityRecursion(View.VISIBLE);
                cancelDialog();
                // Replaces any pending hide, so an "appraise" event restarts the delay from
                // defaultShowTime.
                hideEvaluateView(defaultShowTime);
        } else if ("appraiseEnd".equals(action)) {
            // Puts each rating button back to its "up" image before hiding.
            List<EvaluateItem> items = getChildrenByType(EvaluateItem.class);
            for (EvaluateItem item : items) {
                item.reset();
            }
            setVisibilityRecursion(View.GONE);
            cancelDialog();
            mImageView.setImageBitmap(null);
            mTextView.setText(null);
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. 5 → 5000, and replaces any hide already pending.
     */
    private void hideEvaluateView(long delayTime) {
        mHandler.removeMessages(HIDE_EVALUATE_VIEW);
        mHandler.sendEmptyMessageDelayed(HIDE_EVALUATE_VIEW, delayTime * 1000);
    }

    @Override
    public void play() {
        // Starts the service on the first play and again after pause or stop. Repeated play calls
        // while PLAYING do not restart it.
        if (state != State.PLAYING) {
            // 启动评价服务
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
        }
        state = State.PLAYING;
    }

    private void setTellerBackground() {

        // Only the first item's "src" is used. The path is built from the provider's file prefix,
        // and an empty src or a missing file leaves the background unchanged.
        if (element.getElementData().getItems().size() > 0) {
            String src = element.getElementData().getItems().get(0).get("src");
            if (TextUtils.isEmpty(src)) {

                return;
            }
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (!file.exists()) {
                return;
            }
            // mBackground comes from BaseContainer.
            Picasso.get().load(file).into(mBackground);
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // doDraw returns early once state is STOPED.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // 退出时清除播报队列该组件TAG加入的所有语音
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Renders this view into an offscreen bitmap the size of its layout params, then
            // copies it to the target canvas at its window position. If the width or height is not
            // positive, createBitmap throws, the exception is logged and nothing is drawn.
            if (state == State.STOPED)
                return;
            ViewGroup.LayoutParams params = getLayoutParams();

            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            draw(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + params.width,
                    location[1] + params.height
            );

            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // Frees the bitmap pixels right after the copy, because one bitmap is made per draw.
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    void createDialog() {

        // Dismisses any earlier dialog so that at most one is open.
        cancelDialog();
        dialog = new Dialog(getContext(), R.style.alert_dialog);
        Window window = dialog.getWindow();
        // START|TOP gravity makes lp.x and lp.y offsets from the top-left, so the dialog covers
        // the element's own rectangle.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = this.element.width;              //设置宽度
        lp.height = this.element.height;            //设置高度
        lp.x = this.element.x;                      //x坐标
        lp.y = element.y;                           //y坐标

        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        // A view can have only one parent, so the layout is detached from the previous dialog
        // before it is reused.
        if (mContentLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentLayout.getParent()).removeView(mContentLayout);
        }
        dialog.setContentView(mContentLayout, contentParams);

        dialog.show();
    }

    void cancelDialog() {
        // Clearing the field lets later calls treat the dialog as closed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
