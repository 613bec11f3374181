/*
 * A kiosk element that issues queue tickets, either by touch or by a barcode-scanner gun.
 * setElement reads its flags from the element data, installs the matching input path and, when a
 * service type ID is set, fetches a print configuration over HTTP that is passed on to the inner
 * TakeTicketButtonView. Both input paths check BaseUtils.isTakeTicketTime against the element's
 * schedule items, then either drive the inner view or show an out-of-hours dialog. play starts the
 * UDP server service once per entry into PLAYING, and doDraw copies the rendered view into a
 * shared canvas. setElement must run before doDraw, because drawing uses element.width and
 * element.height.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.government.print.IdCardModel;
import cn.renleno.www.models.government.print.PrintModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.government.util.TakeTicketButtonView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.BellUtil;
import cn.renleno.www.serialization.GSONHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class TakeTicketButton extends BaseElementView {

    /**
     * Intent action that play() uses to start the UDP server service, limited to this app's own
     * package.
     */
    private static final String SERVICE_QUEUE = "cn.renleno.www.player.zxudpserver.UDPServer";
    private State state = State.NONE;

    private Element element;
    private TakeTicketButtonView takeTicketButtonView;
    private EditText scanEditText;//扫码输入框

    /**
     * The inner button view fills the whole element; in scanner-gun mode setElement later hides it
     * and adds the scanner layout instead.
     */
    public TakeTicketButton(Context context) {
        super(context);
        this.context = context;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        takeTicketButtonView = new TakeTicketButtonView(context);
        addView(takeTicketButtonView, layoutParams);
    }

    private Context context;
    /**
     * takeTicketButton属性element
     */
    private boolean isBarCodeScanningGun = false;
    //	是否置顶
    private boolean isTopmost = false;
    /**
     * When this is empty or missing, no touch listener is installed, no print config is fetched
     * and itemDataList stays null.
     */
    private String serverTypeID;
    /**
     * Schedule items passed to BaseUtils.isTakeTicketTime; listeners read the field at event time,
     * so it can be assigned after the listener is installed.
     */
    private List<ItemData> itemDataList;

    /**
     * faceValidation is only read when identity-card validation is on, so doAction's face-data
     * branch needs both flags to be true.
     */
    private boolean isIdentityCardValidation = false;
    private boolean faceValidation = false;

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        if (takeTicketButtonView != null) {
            takeTicketButtonView.setElement(element);
        }
        //设置是否置顶
        try {
            // Boolean.parseBoolean gives false for null or any text other than "true" (any case),
            // so a missing key means false; the catch covers a failing element-data lookup.
            isTopmost = Boolean.parseBoolean(element.getElementData().get("topmost"));
        } catch (Exception e) {
            isTopmost = false;
        }
        try {
            serverTypeID = element.getElementData().get("serverTypeID");
        } catch (Exception e) {

        }
        try {
            isIdentityCardValidation = Boolean.parseBoolean(element.getElementData().get("identityCardValidation"));
        } catch (Exception e) {
            isIdentityCardValidation = false;
        }
        if (isIdentityCardValidation) {
            try {
                faceValidation = Boolean.parseBoolean(element.getElementData().get("faceValidation"));
            } catch (Exception e) {
                faceValidation = false;
            }
        }
        //是否是扫码枪输入
        try {
            isBarCodeScanningGun = Boolean.parseBoolean(element.getElementData().get("isBarCodeScanningGun"));
        } catch (Exception e) {
            isBarCodeScanningGun = false;
        }
        if (!TextUtils.isEmpty(serverTypeID)) {
            // Returning true consumes every event. Down presses the inner view and up releases it;
            // outside the ticket window every event, including down, shows the dialog instead.
            takeTicketButtonView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (BaseUtils.isTakeTicketTime(itemDataList)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                takeTicketButtonView.setOnTouch(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                takeTicketButtonView.setOnTouch(false);
                                break;
                        }
                    } else {
                        takeTicketButtonView.showDialog("当前不在取号时间段!");
                    }
                    return true;
                }
            });
        }
        if (!TextUtils.isEmpty(serverTypeID)) {
            try {
                // The fetch is asynchronous; its result reaches the inner view later through
                // setPrintModel.
                getPrintConfigData(serverTypeID);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            itemDataList = element.getElementData().getItems();
            element.getElementData().get("periodItems");
        }
        //更新提示声音
        BellUtil.getInstance(context).saveBell();

        if (isBarCodeScanningGun) {
            takeTicketButtonView.setVisibility(GONE);
            // In gun mode the scanner sends its code as keystrokes into this edit text, which sits
            // where the hidden button was.
            View view = LayoutInflater.from(context).inflate(R.layout.scan_layout, null);
            ImageView mQrLineView = view.findViewById(R.id.scan_line);
            scanEditText = view.findViewById(R.id.edittext);
            // Input type 0 is InputType.TYPE_NULL, so the field raises no soft keyboard, while
            // requestFocus keeps it receiving the scanner's key events.
            scanEditText.setInputType(0);
            scanEditText.requestFocus();
            addView(view);
            // The scan line slides from the top to 90% of the parent's height in 1500 ms, at
            // linear speed, restarting without end (-1 is INFINITE).
            TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                    0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
                    0.9f);
            mAnimation.setDuration(1500);
            mAnimation.setRepeatCount(-1);
            mAnimation.setRepeatMode(Animation.RESTART);
            mAnimation.setInterpolator(new LinearInterpolator());
            mQrLineView.setAnimation(mAnimation);
            scanEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each character removes the pending message and posts it again 500 ms later,
                    // so a burst collapses into one scan. Example: 12 characters 20 ms apart fire
                    // once, about 720 ms after the first.
                    if (!TextUtils.isEmpty(s.toString())) {
                        //延时处理，防止多次扫码
                        handler.removeMessages(SCAN_TAKETICKET);
                        handler.sendEmptyMessageDelayed(SCAN_TAKETICKET, 500);
                    }
                }
            });
        }
    }

    @Override
    public void play() {
        // The service starts only on a change into PLAYING; repeated play calls just keep the
        // state.
        if (state != State.PLAYING) {
            // 启动UDPServer的Service
            Intent service = new Intent();
            service.setAction(SERVICE_QUEUE);
            service.setPackage(context.getPackageName());
            context.startService(service);
            if (takeTicketButtonView != null)
                takeTicketButtonView.play();
            this.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Renders the view's drawing cache into the shared canvas at this view's window position.
        // It skips when stopped, and any exception is logged rather than thrown.
        try {
            if (state == State.STOPED) {
                return;
            }

            getLayoutParams();

            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();

            int[] location = new int[2];
            getLocationInWindow(location);
            // Example: at window position (100, 50) with a 300×200 element, dest is
            // (100,50)-(400,250) and src is (0,0)-(300,200), so the copy is drawn unscaled.
            Rect destRect = new Rect(location[0], location[1], location[0] + element.width, location[1] + element.height);
            Rect srcRect = new Rect(0, 0, element.width,
                    element.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return isTopmost;
    }

    /**
     * Sends a GET with the type ID to the download server's sw.aspx. On a non-empty body it parses
     * a PrintModel and hands it to the inner view; failures and errors are ignored.
     */
    public void getPrintConfigData(final String typeId) {
        final String url = String.format(mUploadFormat, BaseUtils.getDownloadServer(context));
        if (!TextUtils.isEmpty(url)) {
            OkHttpHelper.getInstance().get(url + "?responderId=queueprintconfig&action=getconfig&typeId=" + typeId, new BaseCallback<String>() {
                @Override
                public void onBeforeRequest(Request request) {

                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onSuccess(Request request, Response response, String response1, String value, String value2) {
                    if (TextUtils.isEmpty(response1)) {
                        return;
                    }
                    try {
                        // If parsing throws, printModel keeps its earlier value, so an earlier
                        // good config is passed to the view again.
                        printModel = GSONHelper.getInstance().fromJson(response1, PrintModel.class);
                    } catch (Exception e) {

                    }
                    if (printModel == null) return;
                    if (takeTicketButtonView != null)
                        takeTicketButtonView.setPrintModel(printModel);
                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });
        }
    }

    private String mUploadFormat = "http://%s/sw.aspx";
    //打印配置
    private PrintModel printModel;
    private long lastTime = 0;

    @Override
    public void release() {
        if (scanEditText != null)
            scanEditText.addTextChangedListener(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (takeTicketButtonView != null) {
            takeTicketButtonView.release();
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    public void setPhoneTakeTicket(IdCardModel idCardModel) {
        if (takeTicketButtonView != null) {
            takeTicketButtonView.setPhoneTakeTicket(idCardModel);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Returns false for every action; only a setdata/facePersonData action with both
        // validation flags on reaches the object check.
        if ("setdata".equals(action.get("action"))) {
            if ("facePersonData".equals(action.get("type"))) {
                if (isIdentityCardValidation && faceValidation) {
                    Object object = action.getObject();
                    if (object != null) {
                        if (object instanceof List<?>) {

                        }
                    }
                }
            }
        }
        return false;
    }

    private final int SCAN_TAKETICKET = 21;
    /**
     * This handler is bound to the looper of the thread that creates the view, and it handles only
     * the debounced scan message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCAN_TAKETICKET) {
                // Clearing the field fires afterTextChanged with empty text, which the isEmpty
                // check ignores, so the clear queues no new scan.
                scanEditText.setText("");
                if (BaseUtils.isTakeTicketTime(itemDataList)) {
                    // The scanner path reuses the touch-release call, without a preceding press.
                    takeTicketButtonView.setOnTouch(false);
                } else {
                    takeTicketButtonView.showDialog("当前不在取号时间段!");
                }
            }
        }
    };

    private int compareRect(Rect spaceRect, Rect numberRect) {
        if ((spaceRect.width() * spaceRect.height()) > (numberRect.width() * numberRect.height())) {
            return 1;
        } else if ((spaceRect.width() * spaceRect.height()) == (numberRect.width() * numberRect.height())) {
            return 0;
        } else {
            return -1;
        }
    }
}
