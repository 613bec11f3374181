/*
 * Runs a sign-in panel that reads identity cards from a USB reader and uploads each reading to a
 * server. A background thread polls the reader about once a second, counts failed reads, and posts
 * the decoded fields and photo to a Handler as messages. The Handler callback does the view and
 * dialog work that follows a read: it shows the panel, saves the photo to a file and starts a
 * multipart POST through OkHttp. The OkHttp callbacks post either the result or an error text back
 * to the same Handler, and a delayed HIDE message closes the panel. setElement styles the panel
 * from element data, and release clears the Handler, stops the thread and closes the reader.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.widget.view.CircleImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.idcard.IDCardInfo;
import cn.renleno.www.models.idcard.IDCardUpDataModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.hdos.usbdevice.publicSecurityIDCardLib;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 支持身份证的签到功能组件
 */
public class IDCardSignView extends BaseElementView {

    /**
     * Kept for resources, inflation, the reader library, the photo file save and the reading
     * thread.
     */
    private Context context;
    /**
     * Both are filled in setElement from Utils, and uploadIDCardSign reads them for each POST.
     */
    private String url, mDeviceId;

    /**
     * Full-size background layer for the configured background image, shown and hidden together
     * with mContentLayout.
     */
    private ImageView imageView;
    /**
     * Starts with the default head drawable and is replaced by the card photo on each successful
     * read.
     */
    private CircleImageView mStudentHeadImage;
    private LinearLayout mContentLayout;

    /**
     * Name, status and time lines of the panel; the status line moves from signing to uploading to
     * a result or error text.
     */
    private TextView idcard_sign_name, idcard_sign_sign, idcard_sign_time;

    /**
     * Milliseconds the panel stays up after a result or error before HIDE closes it; setElement
     * replaces it with the element's showTime seconds times 1000.
     */
    private int showTime = 5000;

    // UI事件
    private static final int READINGIDCARD = 10001;//正在读取身份证信息
    private static final int READIDCARDFAIL = 10002;//读取失败的提示框
    private static final int READIDCARDSUCCESS = 10003;//读取身份证信息成功
    private static final int READIDSDCARD = 10004;//重新连接读卡器
    private static final int DIALOGDISMISS = 10005;//关闭dialog
    private static final int RESULT_ERROR = 10006;//显示错误信息
    private static final int HIDE = 10007;//隐藏界面
    private static final int SHOW_STUDENT_SIGN_RESULT = 10008;// 显示签到结果
    /**
     * Milliseconds before an automatic read-failure dialog is dismissed, even if nobody taps it.
     */
    private static final int dialogDismissTime = 5000;

    /**
     * One client serves every upload, with a 10 second connect timeout; read and write timeouts
     * are not set here.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().
            connectTimeout(10, TimeUnit.SECONDS).
            build();

    // 处理结果的类
    private Handler handler;

    /**
     * Created and started once in init, then stopped and dropped in release.
     */
    private ReadIDCardThread readIDCardThread;

    /**
     * Gives the sign-in time a 24-hour clock; only the reading thread uses it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The last upload request and call; a new upload cancels this call if it is still set.
     */
    private Request request = null;
    private Call call = null;
    //身份证读卡器
    private publicSecurityIDCardLib iDCardDevice;

    /**
     * init runs before initView, so the reader, Handler and thread exist before any view does;
     * this is why the Handler callback checks the view fields for null.
     */
    public IDCardSignView(Context context) {
        super(context);
        this.context = context;
        init();
        initView();
    }

    /**
     * 设置View的定义
     */
    private void initView() {

        // Added first, so the content layout added next draws over it.
        imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        addView(imageView, layoutParams1);

        // Inflated with a null root, so the layout params given to addView below are the ones that
        // apply.
        mContentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.idcard_sign, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(mContentLayout, layoutParams);
        // Runs before the text views are looked up, so here it hides only the two layers and skips
        // the still-null time line.
        ContentLayoutGone();
        mStudentHeadImage  = (CircleImageView) mContentLayout.findViewById(R.id.idcard_sign_head_image);
        // Default head image until a card photo arrives.
        Picasso.get().load(R.drawable.headimage).transform(Utils.getTransformation(mStudentHeadImage)).into(mStudentHeadImage);
        idcard_sign_name = (TextView) mContentLayout.findViewById(R.id.idcard_sign_name);
        idcard_sign_sign = (TextView) mContentLayout.findViewById(R.id.idcard_sign_sign);
        idcard_sign_time = (TextView) mContentLayout.findViewById(R.id.idcard_sign_time);

    }
     /**
     * 初始化处理
     */
    private void init() {

        // init runs from the constructor while the field is still null, so this check always
        // creates the reader here.
        if (iDCardDevice == null) {
            iDCardDevice = new publicSecurityIDCardLib(context);
        }

        // Without an explicit Looper, this Handler uses the Looper of the thread that builds the
        // view. The reading thread and the OkHttp callbacks reach the views only by posting
        // messages to it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case READINGIDCARD:
                        handler.removeMessages(READIDCARDFAIL);
                        SweetAlertUtil.getInstance().showProgressDialog(context,context.getResources().getString(R.string.reading_id_card_information));
                        // Fallback that closes the progress dialog after 20 seconds if no success
                        // or failure message replaces it first.
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS, 20000);
                        break;
                    // Arrives after three failed reads in a row, and any earlier failure message
                    // still pending is dropped first.
                    case READIDCARDFAIL:
                        handler.removeMessages(READIDCARDFAIL);
                        SweetAlertUtil.getInstance().showFailDialog(context,context.getResources().getString(R.string.auto_read_idcard_fail),new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        if (handler != null) {
                            // The delayed dismiss closes the failure dialog after
                            // dialogDismissTime, 5000 ms, even if nobody taps it.
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                        }
                        break;
                    // Handles a decoded card in this order: close the progress dialog, show the
                    // panel with the name and a signing status, save the photo, then upload.
                    case READIDCARDSUCCESS:
                        handler.removeMessages(READIDCARDSUCCESS);
                        try {
                            IDCardInfo idCardInfo = (IDCardInfo) msg.obj;
                            if (idCardInfo != null) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(DIALOGDISMISS);
                                }
                                ContentLayoutVisibility();
                                if (idcard_sign_name != null && !TextUtils.isEmpty(idCardInfo.getName())) {
                                    idcard_sign_name.setText(idCardInfo.getName().trim());
                                }
                                if (idcard_sign_sign != null) {
                                    idcard_sign_sign.setText("正在签到");
                                }
                                // 没有头像或保存头像失败时不上传
                                try {
                                    // This break leaves the whole switch case, not just the try. A
                                    // card without a photo therefore shows its name, but no upload
                                    // starts and no HIDE is scheduled.
                                    if (mStudentHeadImage == null || idCardInfo.getBitmap() == null) {
                                        break;
                                    }
                                    mStudentHeadImage.setImageBitmap(idCardInfo.getBitmap());
                                    String saveFilePath = Utils.saveFile(context,idCardInfo.getBitmap(),idCardInfo.getName());
                                    // The bitmap is dropped and the file path is stored, so
                                    // uploadIDCardSign finds the photo through getSaveFilePath.
                                    idCardInfo.setBitmap(null);
                                    idCardInfo.setSaveFilePath(saveFilePath);
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                    // A failed save also ends the case before the upload.
                                    break;
                                }
                                try {
                                    uploadIDCardSign(idCardInfo);
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                        break;
                    // Sent by the thread while the reader reports 0 during searching. It closes
                    // the reader and opens a new one, which the thread uses from its next pass;
                    // after release the field is null and nothing is reopened.
                    case READIDSDCARD:
                        handler.removeMessages(READIDSDCARD);
                        try {
                            if (iDCardDevice != null) {
                                iDCardDevice.closeDevice();
                                iDCardDevice = null;
                                iDCardDevice = new publicSecurityIDCardLib(context);
                            }
                        } catch (Exception ex) {
                            /**
                             * 断开连接千万不能抛异常
                             */
                        }
                        break;
                    // Closes whichever SweetAlert dialog is current, whether progress or failure.
                    case DIALOGDISMISS:
                        handler.removeMessages(DIALOGDISMISS);
                        SweetAlertUtil.getInstance().dismissDialog();
                        break;
                    // Shows the network or server error text, keeping the previous status if the
                    // text is empty. It then restarts the hide timer, so the panel stays for
                    // showTime after the latest message.
                    case RESULT_ERROR:
                        handler.removeMessages(RESULT_ERROR);
                        String sign = (String) msg.obj;
                        if (idcard_sign_sign != null && !TextUtils.isEmpty(sign)) {
                            idcard_sign_sign.setText(sign);
                        }
                        handler.removeMessages(HIDE);
                        handler.sendEmptyMessageDelayed(HIDE, showTime);
                        break;
                    case HIDE:
                        handler.removeMessages(HIDE);
                        ContentLayoutGone();
                        break;
                    // Shows the result and time recorded at read time, and makes the time line
                    // visible again after ContentLayoutVisibility hid it when the panel opened.
                    case SHOW_STUDENT_SIGN_RESULT:
                        handler.removeMessages(SHOW_STUDENT_SIGN_RESULT);
                        IDCardInfo idCardInfo = (IDCardInfo) msg.obj;
                        if (idcard_sign_sign != null && idCardInfo != null) {
                            idcard_sign_sign.setText(TextUtils.isEmpty(idCardInfo.getAttendResult()) ? "" : idCardInfo.getAttendResult());
                        }
                        if (idcard_sign_time != null && idCardInfo != null) {
                            idcard_sign_time.setVisibility(VISIBLE);
                            idcard_sign_time.setText(TextUtils.isEmpty(idCardInfo.getAttendTime()) ? "" : idCardInfo.getAttendTime());
                        }
                        handler.removeMessages(HIDE);
                        handler.sendEmptyMessageDelayed(HIDE, showTime);
                        break;

                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        // Only one reading thread is started per view.
        if (readIDCardThread == null) {
            readIDCardThread = new ReadIDCardThread(context);
            readIDCardThread.start();
        }

    }

    /**
     * 实现绑定属性
     * @param element
     */
    public void setElement(Element element){
        super.setElement(element);
        // Hides the whole component on each bind; stop hides it as well.
        setVisibility(GONE);

        url = Utils.getDownloadServerWebUri(context);
        mDeviceId = Utils.getDeviceId(context);

        // White means "not set". A missing or bad color leaves WHITE, and an explicit "#FFFFFF"
        // does too; both cases fall through to the background image or the default blue.
        int backgroundColor = Color.WHITE;
        try {
            backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String src = null;
        try {
            src = element.getElementData().get("background");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (backgroundColor == Color.WHITE) {
            if (TextUtils.isEmpty(src)) {
                mContentLayout.setBackgroundColor(Color.parseColor("#3266CB"));
            }else {
                // The local path is the provider's file prefix plus the background name. If that
                // file is missing, the image layer stays empty and no color is set on the content
                // layout here.
                String url = element.getDataProvider().getFilePrefix() + src;
                File file = new File(url);
                if (file.exists()) {
                    Picasso.get().load(file).transform(Utils.getTransformation(imageView)).into(imageView);
                }
            }
        }else {
            mContentLayout.setBackgroundColor(backgroundColor);
        }
        // When true, setAlpha makes the whole component, text included, 75% opaque.
        boolean transparentBGC = false;
        try {
            transparentBGC = Boolean.parseBoolean(element.getElementData().get("transparentBGC"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (transparentBGC) {
            setAlpha(0.75f);
        }
        // parseBoolean gives false for null or anything other than "true" in any case, so bold
        // stays off unless it is set.
        boolean bold = false;
        try {
            bold = Boolean.parseBoolean(element.getElementData().get("bold"));
        } catch (Exception e) {
        }
        if (bold) {
            try {
                idcard_sign_name.getPaint().setFakeBoldText(true);
                idcard_sign_sign.getPaint().setFakeBoldText(true);
                idcard_sign_time.getPaint().setFakeBoldText(true);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        // The default is 20. setTextSize with a single value uses sp units, and a missing or
        // non-numeric value keeps 20.
        int fontSize = 20;
        try {
            fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
        } catch (Exception e) {
        }
        try {
            idcard_sign_name.setTextSize(fontSize);
            idcard_sign_sign.setTextSize(fontSize);
            idcard_sign_time.setTextSize(fontSize);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Text stays white unless a parsable color is given.
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(element.getElementData().get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            idcard_sign_name.setTextColor(textColor);
            idcard_sign_sign.setTextColor(textColor);
            idcard_sign_time.setTextColor(textColor);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // Element data gives seconds, so "3" becomes 3000 ms. A bad value is logged and the
            // previous showTime, 5000 at first, stays.
            showTime = Integer.parseInt(element.getElementData().get("showTime"))*1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    public boolean doAction(ActionData actionData){
        return super.doAction(actionData);
    }
    public void play(){
        super.play();
    }
    public void pause(){
        super.pause();
    }
    /**
     * Hides the component and the panel but leaves the thread, reader and Handler running; only
     * release stops them.
     */
    public void stop(){
        super.stop();
        setVisibility(GONE);
        mContentLayout.setVisibility(GONE);

    }
    /**
     * 释放资源
     */
    public void release() {
        // The Handler is nulled first, so the thread and any upload callback in flight see null
        // and stop posting. The thread is stopped next, then the reader is closed.
        super.release();
        try {
            if (handler != null) {
                // The null token removes every pending message and callback, including delayed
                // HIDE and DIALOGDISMISS.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            /**
             * 千万不能报异常
             */
        }
        try {
            if (readIDCardThread != null) {
                // requestStop sets the flag the loop checks; the interrupt only cuts short a sleep
                // or a semaphore wait.
                readIDCardThread.requestStop();
                readIDCardThread = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            if (iDCardDevice != null) {
                iDCardDevice.closeDevice();
                iDCardDevice = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // Drops the panel and image views, so the view fields still point at detached views
            // after this.
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Draws this view tree onto the canvas the base class supplies, and any exception is
     * swallowed.
     */
    public void doDraw(Canvas canvas){
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {
            /**
             * 千万不能报异常
             */
        }
    }
    public boolean topMost(){
        return super.topMost();
    }

    /**
     * 显示布局
     */
    public void ContentLayoutVisibility() {
        // Shows both layers but hides the time line, so a new reading does not show the previous
        // reading's time until SHOW_STUDENT_SIGN_RESULT sets it.
        if (mContentLayout != null && mContentLayout.getVisibility() != LinearLayout.VISIBLE) {
            mContentLayout.setVisibility(LinearLayout.VISIBLE);
        }
        if (imageView != null && imageView.getVisibility() != ImageView.VISIBLE) {
            imageView.setVisibility(ImageView.VISIBLE);
        }
        if (idcard_sign_time != null && idcard_sign_time.getVisibility() != TextView.GONE) {
            idcard_sign_time.setVisibility(TextView.GONE);
        }
    }

    /**
     * 隐藏布局
     */
    public void ContentLayoutGone() {
        // Each view is changed only when it is not already GONE, and any null view is skipped.
        if (mContentLayout != null && mContentLayout.getVisibility() != LinearLayout.GONE) {
            mContentLayout.setVisibility(LinearLayout.GONE);
        }
        if (imageView != null && imageView.getVisibility() != ImageView.GONE) {
            imageView.setVisibility(ImageView.GONE);
        }
        if (idcard_sign_time != null && idcard_sign_time.getVisibility() != TextView.GONE) {
            idcard_sign_time.setVisibility(TextView.GONE);
        }
    }

    /**
     * 读取身份证信息的线程
     */
    private class ReadIDCardThread extends Thread {

        /**
         * Gates each read attempt. It turns false after a success or after three failures, and the
         * idle branch turns it true again on the next pass, so searching pauses for about one
         * second.
         */
        private boolean isStartUpData = true;
        /**
         * Volatile, so the write from requestStop on another thread is seen by the loop.
         */
        private volatile boolean stopRequested = false;
        /**
         * Allows one read at a time. Only this thread acquires it, and the finally block releases
         * it only when acquire succeeded.
         */
        private Semaphore sendSemaphore = new Semaphore(1);
        /**
         * Failed reads in a row since the last success, pause or reconnect.
         */
        private int readIDCardFrequency = 0;
        /**
         * Photo buffer that the reader fills and convertByteToColor turns into pixels; it is
         * zeroed before each read so a failed read leaves no old photo behind.
         */
        byte[] BmpFile = new byte[38556];
        private Context context;
        /**
         * The package name passed to every read call.
         */
        String pkName;

        /**
         * @param context 用于获取包名
         */
        public ReadIDCardThread(Context context) {
            super("ReadIDCardThread");
            this.context = context;
            pkName = context.getPackageName();
            readIDCardFrequency = 0;
        }

        /**
         * Turns searching on or off and restarts the failure count.
         */
        public void setStartUpData(boolean isStartUpData) {
            this.isStartUpData = isStartUpData;
            readIDCardFrequency = 0;
        }

        /**
         * Synchronized, and clears searching and the count as well as setting the flag, so no
         * further read starts after the current pass.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStartUpData = false;
            readIDCardFrequency = 0;
            interrupt();
        }

        /**
         * 读取身份证信息
         */
        @Override
        public void run() {
            // Each pass either reads, asks for a reconnect or re-enables searching, then sleeps
            // one second.
            while (!stopRequested) {
                try {
                    /**
                     * 开启寻卡状态
                     * 同时读取成功
                     * 已处于关闭，或未连接状态，则寻卡状态的值为0
                     */
                    if (isStartUpData && iDCardDevice.getStartFindIDCard() == 159) {
                        boolean acquired = false;
                        try {
                            sendSemaphore.acquire();
                            acquired = true;
                            /**
                             * 读取身份证
                             */
                            Arrays.fill(BmpFile, (byte) 0);
                            // Thirteen slots for decoded text. The branches below use slots 0, 1,
                            // 4 and 5 for a national card and 0, 1, 2 and 3 for a foreign one.
                            String[] decodeInfo = new String[13];
                            if (handler != null) {
                                // Replaces any pending announcement, so only one progress dialog
                                // request is queued.
                                handler.removeMessages(READINGIDCARD);
                                handler.sendEmptyMessage(READINGIDCARD);
                            }
                            /**
                             * 读取身份证信息，返回<0，都是读取失败
                             * 0是读的本国身份证
                             * 1读取外国人身份证
                             */
                            int ret = iDCardDevice.PICC_Reader_ForeignerIDCard(decodeInfo, BmpFile, pkName);
                            if (ret < 0) {
                                /**
                                 * 3次读取直接失败听提示失败
                                 */
                                isStartUpData = true;
                                // Example: three failing passes raise the count to 1, 2 and 3. On
                                // the third, searching pauses and the failure dialog replaces any
                                // pending dismiss; the idle branch then resumes searching on the
                                // next pass.
                                readIDCardFrequency = readIDCardFrequency + 1;
                                if (readIDCardFrequency >= 3) {
                                    readIDCardFrequency = 0;
                                    isStartUpData = false;
                                    if (handler != null) {
                                        handler.removeMessages(DIALOGDISMISS);
                                        handler.removeMessages(READIDCARDFAIL);
                                        handler.sendEmptyMessage(READIDCARDFAIL);
                                    }
                                }
                            } else if (ret == 0) {
                                /**
                                 * 本国身份证读取成功
                                 */
                                readIDCardFrequency = 0;
                                // Searching pauses for one pass after a success.
                                isStartUpData = false;
                                if (handler != null) {
                                    int[] figure = iDCardDevice.convertByteToColor(BmpFile);
                                    IDCardInfo idCardInfo = new IDCardInfo();
                                    // A null slot throws here and falls into the generic catch
                                    // below, so that reading is dropped without a message.
                                    idCardInfo.setName(decodeInfo[0].trim());
                                    idCardInfo.setSex(decodeInfo[1]);
                                    idCardInfo.setAddress(decodeInfo[4].trim());
                                    idCardInfo.setIdCardNo(decodeInfo[5]);
                                    // Set locally before upload; the server reply decides whether
                                    // this text or an error text is shown.
                                    idCardInfo.setAttendResult("签到成功");
                                    try {
                                        // The pixels form a 102 by 126 image, which is doubled to
                                        // 204 by 252 without filtering. A failure leaves the
                                        // bitmap null, which later ends the success case before
                                        // upload.
                                        Bitmap bmpPhoto = Bitmap.createBitmap(figure, 102, 126, Bitmap.Config.ARGB_8888);
                                        Bitmap bm1 = Bitmap.createScaledBitmap(bmpPhoto, 204, 252, false);
                                        idCardInfo.setBitmap(bm1);
                                    } catch (Exception e) {
                                    }
                                    /**
                                     * 签到时间
                                     */
                                    try {
                                        // The time recorded is the read time, not the server's
                                        // time.
                                        String sim = dateFormat.format(new Date());
                                        idCardInfo.setAttendTime(sim);
                                    } catch (Exception e) {
                                        ComponentLogWriter.getLogWriter().log(e);
                                    }
                                    // The pending fallback dismiss is dropped because the success
                                    // case dismisses the progress dialog itself.
                                    handler.removeMessages(DIALOGDISMISS);
                                    handler.removeMessages(READIDCARDSUCCESS);
                                    Message message = Message.obtain();
                                    message.what = READIDCARDSUCCESS;
                                    message.obj = idCardInfo;
                                    handler.sendMessage(message);
                                }
                            } else if (ret == 1) {
                                /**
                                 * 外国人身份证读取成功
                                 */
                                readIDCardFrequency = 0;
                                isStartUpData = false;
                                if (handler != null) {
                                    int[] figure = iDCardDevice.convertByteToColor(BmpFile);
                                    IDCardInfo idCardInfo = new IDCardInfo();
                                    idCardInfo.setName(decodeInfo[0].trim());
                                    idCardInfo.setSex(decodeInfo[1]);
                                    idCardInfo.setIdCardNo(decodeInfo[2]);
                                    idCardInfo.setAddress(decodeInfo[3].trim());
                                    idCardInfo.setAttendResult("签到成功");
                                    try {
                                        Bitmap bmpPhoto = Bitmap.createBitmap(figure, 102, 126, Bitmap.Config.ARGB_8888);
                                        Bitmap bm1 = Bitmap.createScaledBitmap(bmpPhoto, 204, 252, false);
                                        idCardInfo.setBitmap(bm1);
                                    } catch (Exception e) {
                                    }
                                    /**
                                     * 签到时间
                                     */
                                    try {
                                        String sim = dateFormat.format(new Date());
                                        idCardInfo.setAttendTime(sim);
                                    } catch (Exception e) {
                                        ComponentLogWriter.getLogWriter().log(e);
                                    }
                                    handler.removeMessages(READIDCARDSUCCESS);
                                    Message message = Message.obtain();
                                    message.what = READIDCARDSUCCESS;
                                    message.obj = idCardInfo;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (InterruptedException e) {
                            /**
                             * 直接退出读取
                             */
                            break;
                        } catch (Exception e) {
                            /**
                             * 插上身份证未及时读取，就会出现找卡和寻卡异常，是会连续出现的。
                             * 所以直接将异常吃了，否则错误日志会疯狂增加
                             */
                        } finally {
                            // Releasing without a successful acquire would add a permit and let
                            // two reads overlap.
                            if (acquired) {
                                sendSemaphore.release();
                            }
                        }
                    } else if (isStartUpData && iDCardDevice.getStartFindIDCard() == 0) {
                        /**
                         * 开启读取为初始状态，且实际为0，说明读取器到USB断开
                         */
                        if (handler != null) {
                            readIDCardFrequency = 0;
                            handler.sendEmptyMessage(IDCardSignView.READIDSDCARD);
                        }
                    } else {
                        // Reached when searching was off or the status was neither value; it turns
                        // searching back on for the next pass.
                        readIDCardFrequency = 0;
                        isStartUpData = true;
                    }
                } catch (Exception e) {
                    /**
                     * 千万不能报异常
                     */
                }
                try {
                    // Poll interval of about one second; an interrupt here is logged, and the loop
                    // then re-checks stopRequested.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    private void sendMessage(int what, Object object) {
        // Once release has nulled the Handler, the message is dropped.
        if (handler != null) {
            Message message = handler.obtainMessage(what, object);
            message.sendToTarget();
        }
    }

    /**
     * 上传数据
     *
     */
    private void uploadIDCardSign(final IDCardInfo idCardInfo) {
        // Runs on the Handler's thread from the success case, so it can set text directly.
        if (idcard_sign_sign != null){
            idcard_sign_sign.setText("正在上传签到信息");
        }

        // Keeps one upload in flight. Cancelling makes OkHttp call onFailure on the old call,
        // which posts that failure's message as an error.
        if (call != null){
            call.cancel();
            call = null;
        }

        MultipartBody.Builder multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (idCardInfo != null) {
            String data  = null;
            try {
                // The whole card object is sent as JSON, and a serialisation failure leaves data
                // null.
                data = GSONHelper.getInstance().toJson(idCardInfo);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // With empty JSON nothing is sent, and the status stays on the uploading text.
            if (!TextUtils.isEmpty(data)) {
                final String saveFilePath = idCardInfo.getSaveFilePath();
                if (!TextUtils.isEmpty(saveFilePath)) {
                    File file = new File(saveFilePath);
                    if (file.exists()) {
                        // The photo part is added only when the saved file still exists; the text
                        // fields go out either way.
                        multiBody.addFormDataPart("photo",file.getName(),
                                RequestBody.create(MediaType.parse("image/jpg"), file));
                    }
                }
                multiBody.addFormDataPart("responderID","IDCardAttendResponder");
                multiBody.addFormDataPart("action","PlayerCheckRecord");
                multiBody.addFormDataPart("deviceId",mDeviceId);
                multiBody.addFormDataPart("data",data);
                // Current epoch milliseconds, sent as text.
                multiBody.addFormDataPart("timestamp", ""+System.currentTimeMillis());
                RequestBody requestBody = multiBody.build();
                request = new Request.Builder().post(requestBody).url(url).build();
                call = mOkHttpClient.newCall(request);
                // Both callbacks run on an OkHttp worker thread, so they reach the views only by
                // posting to the Handler.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The saved photo is deleted on both outcomes, so each file lasts for only
                        // one upload.
                        if (!TextUtils.isEmpty(saveFilePath)) {
                            File file = new File(saveFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        ComponentLogWriter.getLogWriter().log(e);
                        e.printStackTrace();
                        if (handler != null) {
                            handler.removeMessages(IDCardSignView.RESULT_ERROR);
                            sendMessage(IDCardSignView.RESULT_ERROR, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!TextUtils.isEmpty(saveFilePath)) {
                            File file = new File(saveFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // The body can be read only once, and a read failure propagates out of
                        // onResponse.
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            if (handler != null) {
                                handler.removeMessages(IDCardSignView.RESULT_ERROR);
                                sendMessage(IDCardSignView.RESULT_ERROR,"返回数据为空");
                            }
                        }else {
                            IDCardUpDataModel iDCardUpDataModel = null;
                            try {
                                iDCardUpDataModel = GSONHelper.getInstance().fromJson(result, IDCardUpDataModel.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ComponentLogWriter.getLogWriter().log(e);
                                if (handler != null) {
                                    handler.removeMessages(IDCardSignView.RESULT_ERROR);
                                    sendMessage(IDCardSignView.RESULT_ERROR,e.getMessage());
                                }
                                return;
                            }
                            if (iDCardUpDataModel == null) {
                                if (handler != null) {
                                    handler.removeMessages(IDCardSignView.RESULT_ERROR);
                                    sendMessage(IDCardSignView.RESULT_ERROR, "返回数据为空");
                                }
                            } else {
                                // When isFirst is true, the card's own result and time are shown.
                                // Otherwise the text from getFourth is shown as an error, and an
                                // empty one keeps the previous status.
                                if (iDCardUpDataModel.isFirst()) {
                                    if (handler != null) {
                                        handler.removeMessages(IDCardSignView.SHOW_STUDENT_SIGN_RESULT);
                                        Message message = Message.obtain();
                                        message.what = IDCardSignView.SHOW_STUDENT_SIGN_RESULT;
                                        message.obj = idCardInfo;
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.removeMessages(IDCardSignView.RESULT_ERROR);
                                        sendMessage(IDCardSignView.RESULT_ERROR, iDCardUpDataModel.getFourth());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
