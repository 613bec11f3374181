/*
 * Shows a satisfaction-rating overlay: a full-size background image with a centered result panel
 * of an image above a text. A "setdata" action reaches a main-thread handler, which plays the
 * element, shows it, stores the patient, ticket and counter fields and speaks the prompt. Button
 * clicks come in through showCenterView or showSecondaryResult, which fill the result panel, speak
 * the result text and queue an upload message that posts a form over OkHttp. viewGone hides the
 * overlay and can report the score through the socket callback, and doDraw copies the drawing
 * cache onto an outside canvas. Uploads and socket reports read the fields stored by the latest
 * SHOW_VIEW message.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 满意度
 */

public class Evaluate extends BaseElementView {

    private Context mContext;
    private ImageView mBackground;
    private LinearLayout mContentLayout;
    private TextView mTextView;
    private ImageView mImageView;
    private String PatiInfoName;//名字
    private String SerialNumber;//流水号
    private String Phone;//电话
    private String Address;//地址
    private String DepartmentName;//科室
    private String mWin;//窗口id
    private String mTicket;//ticket
    private String mDeviceId;//设备id
    private String mGroupId;//分组id
    private String mCode;//账号
    /**
     * Command name written into every result model sent through the socket callback.
     */
    private static final String COMMAND_EVALUATE_RESULT = "evaluateresult";
    /**
     * Intent action of the service that play starts and release stops; the intent is limited to
     * this app's own package.
     */
    private static final String SERVICE_EVALUATE = "cn.renleno.www.player.evaluate.EvaluateServer";
    /**
     * Set by childViewShow; its data supplies the text and image for any secondary click, and
     * showSecondaryResult and UpdataSecondaryDefault do nothing while it is null.
     */
    private Element elementButton;//满意度为"3"的按钮
    /**
     * Set by childViewShow; UpdataDefault uploads this button's data and does nothing while it is
     * null.
     */
    private Element satisfiedElement;//满意度为"1"的按钮
    /**
     * Preferences file "evaluate"; Utils reads the group id and account from it just before each
     * upload.
     */
    private SharedPreferences mPreferences;
    private EvaluateTTSUtil ttsUtil;
    /**
     * Holds the last drawing-cache bitmap taken in doDraw so that release can recycle it.
     */
    private Bitmap bitmap = null;
    /**
     * Message codes for mHandler; CLICK_VIEW queues UPLOAD and CLICK_SECONDARY_VIEW queues
     * UPLOAD_SECONDARY, so each display step is followed by its upload.
     */
    private final int SHOW_VIEW = 1;
    private final int CLICK_VIEW = 2;
    private final int UPLOAD = 3;
    private final int CLICK_SECONDARY_VIEW = 4;
    private final int UPLOAD_SECONDARY = 5;

    /**
     * play skips its setup while this is PLAYING, and doDraw draws nothing while it is STOPED.
     */
    State state = State.NONE;

    /**
     * Passed with every text to ttsUtil.add, as shown in setSpeakText.
     */
    private int voiceNumberTime = 1;
    /**
     * Passed to the EvaluateTTSUtil constructor.
     */
    private int voiceNumberTimeSpan = 1000;
    /**
     * One client serves every upload; the connect timeout is 10 seconds.
     */
    private OkHttpClient mOkHttpClient;

    public Evaluate(Context context) {
        super(context);
        mContext = context;
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
        mDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        mPreferences = mContext.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
        // initView builds the children with mContext, so mContext has to be assigned first, as on
        // the line above.
        initView(context);
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS).build();
    }

    private String mUploadFormat = "http://%s/sw.aspx";

    /**
     * A Handler built with no Looper binds to the looper of the thread that constructs the view,
     * so every view change below runs on that thread, whichever thread posted the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // play runs first so the background and service are set up, then the result panel
                // from an earlier round is hidden before the overlay is shown.
                case SHOW_VIEW: {
                    play();
                    mContentLayout.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    EvaluateModel evaluateModel = null;
                    evaluateModel = (EvaluateModel) msg.obj;
                    PatiInfoName = evaluateModel.getPatientName();
                    SerialNumber = evaluateModel.getSerialNumber();
                    Phone = evaluateModel.getPhone();
                    Address = evaluateModel.getAddress();
                    DepartmentName = evaluateModel.getDepartmentName();
                    // The model's sound text is spoken as the prompt.
                    String speakText = evaluateModel.getSoundtext();
                    mWin = evaluateModel.getCounterno();
                    mTicket = evaluateModel.getTicket();
                    setSpeakText(speakText);
                    break;
                }
                // The panel is shown before the null check, so a null element makes it visible
                // with its earlier text and image left in place.
                case CLICK_VIEW: {
                    mContentLayout.setVisibility(View.VISIBLE);
                    Element evaluateButtonElement = (Element) msg.obj;
                    if (evaluateButtonElement != null) {
                        ElementData elementData = evaluateButtonElement.getElementData();
                        setTextProp(elementData);
                        setSpeakText(elementData.get("resultText"));
                        // Loads the image for the "end" key of the clicked button into the panel's
                        // image view.
                        Utils.setImageViewSrc("end", evaluateButtonElement, mContext, mImageView);
                        // The upload goes back through the handler as a separate message, so it
                        // runs in a later turn, after the panel and speech have been updated.
                        Message message = new Message();
                        message.what = UPLOAD;
                        message.obj = elementData;
                        mHandler.sendMessage(message);
                    }
                    break;
                }
                case UPLOAD:
                    try {
                        ElementData elementData = (ElementData) msg.obj;
                        if (elementData != null) {
                            // Group id and account are read again before each upload, so changes
                            // to the preferences apply to the next post.
                            mGroupId = Utils.getGroupId(mPreferences);
                            mCode = Utils.getCode(mPreferences);
                            // Score and its text come from the clicked element's "satisfaction"
                            // and "displayText" keys.
                            String score = elementData.get("satisfaction");
                            String scoreText = elementData.get("displayText");
                            String url = String.format(mUploadFormat, Utils.getDownloadServer(mContext));
                            RequestBody body = new FormBody.Builder()
                                    .add("responderid", "EvaluateResponder")
                                    .add("action", "evaluate")
                                    .add("systemType", "evaluate")
                                    .add("deviceId", mDeviceId)
                                    .add("account", mCode)
                                    .add("counterno", mWin)
                                    .add("groupId", mGroupId)
                                    .add("ticket", mTicket)
                                    .add("score", score)
                                    .add("scoreText", scoreText)
                                    .add("clientTime", "" + System.currentTimeMillis())
                                    .add("PatientName", PatiInfoName)
                                    .add("SerialNumber", SerialNumber)
                                    .add("Phone", Phone)
                                    .add("Address", Address)
                                    .add("DepartmentName", DepartmentName).build();
                            // The form is sent as a POST to the address built from mUploadFormat.
                            Request request = new Request.Builder().post(body).url(url).build();
                            Call call = mOkHttpClient.newCall(request);
                            // enqueue runs the call on OkHttp's own threads; a failure is only
                            // written to the component log and nothing is done with the response.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {

                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                    break;
                //点击二级满意度
                case CLICK_SECONDARY_VIEW:
                    // On a secondary click, the panel text, speech and image come from
                    // elementButton, but the score sent comes from the clicked secondary element.
                    mContentLayout.setVisibility(View.VISIBLE);
                    Element elementSecondary = (Element) msg.obj;
                    if (elementSecondary != null) {
                        ElementData elementData = elementButton.getElementData();
                        setTextProp(elementData);
                        setSpeakText(elementData.get("resultText"));
                        Utils.setImageViewSrc("end", elementButton, mContext, mImageView);
                        Message message = new Message();
                        message.what = UPLOAD_SECONDARY;
                        message.obj = elementSecondary.getElementData();
                        mHandler.sendMessage(message);
                    }
                    break;
                // Builds the same form as UPLOAD, using the score and text of the secondary
                // element.
                case UPLOAD_SECONDARY:
                    try {
                        ElementData elementData1 = (ElementData) msg.obj;
                        if (elementData1 != null) {
                            mGroupId = Utils.getGroupId(mPreferences);
                            mCode = Utils.getCode(mPreferences);
                            String score1 = elementData1.get("satisfaction");
                            String scoreText1 = elementData1.get("displayText");
                            String url1 = String.format(mUploadFormat, Utils.getDownloadServer(mContext));
                            RequestBody body1 = new FormBody.Builder().add("responderid", "EvaluateResponder")
                                    .add("action", "evaluate")
                                    .add("systemType", "evaluate")
                                    .add("deviceId", mDeviceId)
                                    .add("account", mCode)
                                    .add("counterno", mWin)
                                    .add("groupId", mGroupId)
                                    .add("ticket", mTicket)
                                    .add("score", score1)
                                    .add("scoreText", scoreText1)
                                    .add("clientTime", "" + System.currentTimeMillis())
                                    .add("PatientName", PatiInfoName)
                                    .add("SerialNumber", SerialNumber)
                                    .add("Phone", Phone)
                                    .add("Address", Address)
                                    .add("DepartmentName", DepartmentName)
                                    .build();
                            Request request1 = new Request.Builder().post(body1).url(url1).build();
                            Call call = mOkHttpClient.newCall(request1);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {

                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * The background fills the frame and stretches its image with FIT_XY. The content column fills
     * the frame too, is centered and vertical, and stays hidden until a click shows it.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams contentParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentParmas.setMargins(0, 0, 0, 0);
        addView(mBackground, contentParmas);

        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams mContentLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLayoutParams.setMargins(0, 0, 0, 0);
        mContentLayout.setGravity(Gravity.CENTER);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);

        // 图片与文字按 2:1 的权重纵向分配高度
        mImageView = new ImageView(mContext);
        LinearLayout.LayoutParams imageViewLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
        mContentLayout.addView(mImageView, imageViewLayoutParams);

        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams textViewLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
        // The text sits at the top of its share, just under the image, and is centered across it.
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER);
        mContentLayout.addView(mTextView, textViewLayoutParams);
        mContentLayout.setVisibility(View.GONE);
        addView(mContentLayout, mContentLayoutParams);
    }

    //满意度结果的回调
    private IEvaluateResultCallBack mEvaluateCallBack;
    /**
     * Given back with each socket report; when it is null the reported ip is a fixed text instead
     * of an address.
     */
    private InetAddress mInetAddress;
    private int mPort;

    /**
     * Implemented by the host that owns this element; the methods are reached from viewGone and
     * the send methods.
     */
    public interface IEvaluateResultCallBack {
        //发送socket消息的回调
        void sendEvaluateResultSocket(String data, InetAddress inetAddress, int port);

        //满意度页面消失后要调用的继续播放视频的回调。
        void evaluateResumeVideo();
    }

    /**
     * Stores the callback together with the address and port that the send methods hand back to
     * it.
     */
    public void setEvaluateResultCallBack(IEvaluateResultCallBack callBack,
                                          InetAddress inetAddress, int port) {
        mEvaluateCallBack = callBack;
        mInetAddress = inetAddress;
        mPort = port;
    }

    /**
     * Queues the text with voiceNumberTime and starts speaking; nothing happens while ttsUtil is
     * null.
     */
    private void setSpeakText(String speakText) {
        if (ttsUtil != null) {
            ttsUtil.add(speakText, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    /**
     * Only an action whose "action" value is "setdata" and that carries a model is handled, and it
     * returns true only in that case. The work goes through mHandler, so it can be called from any
     * thread.
     */
    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        if (action.get("action")
                .equals("setdata")) {
            EvaluateModel evaluateModel = action.getEvaluateModel();
            if (evaluateModel != null) {
                Message message = mHandler.obtainMessage(SHOW_VIEW, evaluateModel);
                message.sendToTarget();
                result = true;
            }
        }
        return result;
    }

    /**
     * Only acts while the overlay is visible. A score is reported when isClosed is true or when
     * the result panel is not yet showing. With isClosed false and the panel visible, nothing is
     * reported: the overlay is hidden, the state becomes STOPED, and the video resumes unless
     * stopPlay is set.
     */
    public void viewGone(Element button, boolean isClosed, boolean stopPlay) {
        if (getVisibility() == View.VISIBLE) {
            if (isClosed ||
                    mContentLayout.getVisibility() != View.VISIBLE) {
                if (mEvaluateCallBack != null) {
                    sendEvaluate2(button, stopPlay);
                }
            }

            if (!isClosed) {
                setVisibility(View.GONE);
                mBackground.setVisibility(View.GONE);
                state = State.STOPED;
                if (!stopPlay) {
                    mEvaluateCallBack.evaluateResumeVideo();
                }
            }
        }
    }

    //发送socket消息
    private void sendEvaluate(Element button, boolean stopPlay) {
        // With a null button the score sent is "0".
        String score = "0";
        if (button != null) {
            score = button.getElementData().get("satisfaction");
        }

        EvaluateModel evaluateModelResult = new EvaluateModel();
        evaluateModelResult.setCommand(COMMAND_EVALUATE_RESULT);
        evaluateModelResult.setTicket(mTicket);
        evaluateModelResult.setEvaluateresult(score);
        evaluateModelResult.setCounterno(mWin);
        // With no address, meaning serial communication, a fixed text takes the place of the ip.
        String ip = mInetAddress != null ? mInetAddress.getHostAddress() : "串口通信无法获取Ip";
        evaluateModelResult.setIp(ip);
        // The model is serialized with toString and handed to the host along with the stored
        // address and port.
        mEvaluateCallBack.sendEvaluateResultSocket(
                evaluateModelResult.toString(), mInetAddress, mPort);
    }

    //发送socket消息
    private void sendEvaluate2(Element button, boolean stopPlay) {
        // The account is read again here, but mGroupId is not, so it keeps whatever the last
        // upload read.
        mCode = Utils.getCode(mPreferences);
        String score = "0";
        // With a null button the report carries score "0" and the default "no comment" text.
        String scoreText = "没有评论";
        if (button != null) {
            ElementData elementData = button.getElementData();
            score = elementData
                    .get("satisfaction");
            scoreText = elementData
                    .get("displayText");
        }

        EvaluateModel evaluateModelResult = new EvaluateModel();
        evaluateModelResult.setCommand(COMMAND_EVALUATE_RESULT);
        evaluateModelResult.setDeviceId(mDeviceId);
        evaluateModelResult.setCounterno(mWin);
        evaluateModelResult.setGroupId(mGroupId);
        evaluateModelResult.setTicket(mTicket);
        evaluateModelResult.setAccount(mCode);
        evaluateModelResult.setEvaluateresult(score);
        evaluateModelResult.setScore(score);
        evaluateModelResult.setScoreText(scoreText);
        evaluateModelResult.setClientTime("" + System.currentTimeMillis());
        String ip = mInetAddress != null ? mInetAddress.getHostAddress() : "串口通信无法获取Ip";
        evaluateModelResult.setIp(ip);
        // This fuller model is serialized with toString2, unlike sendEvaluate.
        mEvaluateCallBack.sendEvaluateResultSocket(evaluateModelResult.toString2(), mInetAddress, mPort);
    }

    /**
     * When isPlay is true, every EvaluateButton child gets the callback and is shown, and the
     * buttons with satisfaction "3" and "1" are remembered. Other children play. When isPlay is
     * false, every child is stopped.
     */
    public void childViewShow(boolean isPlay, List<Element> children,
                              EvaluateButton.IEvaluateCallBack callBack) {
        for (Element element : children) {
            if (isPlay) {
                View view = element.getView();
                if (view instanceof IElementView && view instanceof EvaluateButton) {
                    // If more than one button has the same satisfaction value, the last one in the
                    // list is kept.
                    if (element.getElementData().get("satisfaction").equals("3")) {
                        elementButton = element;
                    }
                    if (element.getElementData().get("satisfaction").equals("1")) {
                        satisfiedElement = element;
                    }
                    EvaluateButton evaluateButton = (EvaluateButton) view;
                    evaluateButton.setEvaluateCallback(callBack);
                    evaluateButton.show();
                } else {
                    element.play();
                }
            } else {
                element.stop();
            }
        }
    }

    //点击EvaluateButton后，显示满意度结果
    public void showCenterView(Element evaluateButtonElement, Element child,
                               EvaluateButton.IEvaluateCallBack callBack) {
        // Only the clicked button element is passed on, in a CLICK_VIEW message handled on the
        // handler thread.
        Message message = mHandler.obtainMessage(CLICK_VIEW, evaluateButtonElement);
        message.sendToTarget();
    }

    /**
     * Applies the result text, its color and its size from the button's "resultText", "rTextColor"
     * and "rFontSize" keys.
     */
    private void setTextProp(ElementData elementData) {
        String resultText = elementData.get("resultText");

        // -1 as an ARGB int is 0xFFFFFFFF, opaque white, which is kept when the color cannot be
        // parsed.
        int rFontColor = -1;
        try {
            rFontColor = Color.parseColor(elementData
                    .get("rTextColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept when the size cannot be parsed; setTextSize reads it in scaled pixels.
        float rFontSize = 40;
        try {
            rFontSize = Float.parseFloat(elementData
                    .get("rFontSize"));
        } catch (Exception x) {
            ComponentLogWriter.getLogWriter().log(x);
        }

        mTextView.setText(resultText);
        mTextView.setTextColor(rFontColor);
        mTextView.setTextSize(rFontSize);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
    }

    @Override
    public void play() {
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        // The background and service are set up only when moving into PLAYING, so a second setdata
        // while playing does not reload the image or start the service again.
        if (state != State.PLAYING) {
            setTellerBackground();
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            mBackground.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * The "background" value is a path under the data provider's file prefix; it is loaded only if
     * the file exists, so otherwise the previous image stays.
     */
    private void setTellerBackground() {
        String src =
                element.getElementData().get("background");

        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    /**
     * Only the state changes; doDraw keeps drawing in PAUSED because it skips only STOPED.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hiding the overlay and setting STOPED also stops doDraw from copying anything.
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    /**
     * Shuts down speech, stops the service, recycles the last cached bitmap and removes the
     * children; failures in the last two steps are logged.
     */
    @Override
    public void release() {
        if (ttsUtil != null) {
            ttsUtil.shutdown();
        }
        Intent intent = new Intent();
        intent.setAction(SERVICE_EVALUATE);
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);

        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            this.removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Returns true in every case.
     */
    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Turns on drawing caches, takes the cache bitmap and draws it scaled into a rectangle at the
     * view's window position, sized by its layout params. With location (100, 50) and params
     * 800x600, dRect becomes (100, 50, 900, 650).
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // Children are cached only while visible, so a hidden result panel adds nothing to
                // the bitmap.
                setDrawingCacheEnabled(true);

                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }

                if (mContentLayout.getVisibility() == View.VISIBLE) {
                    mContentLayout.setDrawingCacheEnabled(true);
                }

                bitmap = getDrawingCache();

                if (bitmap != null) {
                    ViewGroup.LayoutParams params =
                            this.getLayoutParams();

                    int location[] = new int[2];
                    this.getLocationInWindow(location);

                    Rect dRect = new Rect(location[0],
                            location[1], location[0] + params.width,
                            location[1] + params.height);
                    Rect sRect = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());
                    canvas.drawBitmap(bitmap, sRect, dRect, new Paint());

                    // The caches are turned off only after a bitmap was drawn, so the next call
                    // builds a new cache.
                    setDrawingCacheEnabled(false);

                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }

                    if (mContentLayout.getVisibility() == View.VISIBLE) {
                        mContentLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }


    /**
     * Needs the "3" button recorded by childViewShow, since its data supplies the display; without
     * it the click is dropped.
     */
    public void showSecondaryResult(Element element) {
        if (elementButton != null) {
            Message message = new Message();
            message.what = CLICK_SECONDARY_VIEW;
            message.obj = element;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Uploads the "1" button's score through UPLOAD with no change to the display.
     */
    public void UpdataDefault() {
        if (satisfiedElement != null) {
            Message message = new Message();
            message.what = UPLOAD;
            message.obj = satisfiedElement.getElementData();
            mHandler.sendMessage(message);
        }
    }

    /**
     * Sends the "3" button's data through the plain UPLOAD path, so only the upload happens and
     * the panel is not updated.
     */
    public void UpdataSecondaryDefault() {
        if (elementButton != null) {
            Message message = new Message();
            message.what = UPLOAD;
            message.obj = elementButton.getElementData();
            mHandler.sendMessage(message);
        }
    }
}
