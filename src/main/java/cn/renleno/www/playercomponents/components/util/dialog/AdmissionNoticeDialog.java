/*
 * Shows an admission notice that is fetched for the ward, auto-scrolls it, reads it aloud through
 * a voice queue, and closes itself after a countdown unless a patient signature is uploaded first.
 * After show(), getDate() starts the countdown and fetches the text. On success the text is shown
 * and a START_SOUND message queues the speech. The save button captures the signature view on a
 * single worker thread and posts it as a multipart form. The worker reports back through the
 * handler, which shows a toast and dismisses the dialog or allows another attempt. dismiss() shuts
 * down the executor, the voice queue and the handler together, and the handler callbacks check for
 * null before they post again.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.avc.AdmissionNoticeModel;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollViews;
import cn.renleno.www.playercomponents.components.util.view.PathPointView;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtil;
import cn.renleno.www.player.utils.tts.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the voice-queue listener so that it can be registered with queueCallUtil in onCreate
 * and cleared again in dismiss.
 */
public class AdmissionNoticeDialog extends BaseDialog implements OnQueueListener<String>  {
    private Context context;
    private Button saveBt;   //保存按钮
    private Button exitBt;   //退出按钮
    private Button cleanBt;  //清除按钮
    private PathPointView pointView;//签名控件
    private TextView downTimeTv; //倒计时

    private TextView showTv; //展示提示文字

    /**
     * The four message codes are the only cases the handler acts on, and each must be distinct.
     */
    private final int START_DOWNN_TIME=1;
    private  final int START_SOUND=2;
    private final int UPLOAD_SUCCESSFUL = 3;
    private final int UPLOAD_FAIT=4;
    //默认关闭是时间
     private int time=300;
    /**
     * Static, so every dialog instance shares one client, with a 10-second connect timeout for
     * signature uploads.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
     private ExecutorService executorService; //保存截图使用
    Call Call;
     private  int voiceBroadcastsNumber=1; // 播放语音广播使用该参数,默认为1
    public AdmissionNoticeDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public AdmissionNoticeDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = context;
        setContentView(R.layout.admission_notice_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Looped auto-scrolling lets a notice longer than the view keep cycling while the patient
        // reads.
        AutoScrollViews autoScrollViews= (AutoScrollViews) findViewById(R.id.scrollView);
        autoScrollViews.setAutoToScroll(true);
        autoScrollViews.setScrollLoop(true);
        exitBt= (Button) findViewById(R.id.btn_exit);
        saveBt= (Button) findViewById(R.id.btn_save);
        pointView= (PathPointView) findViewById(R.id.pathview);
        cleanBt= (Button) findViewById(R.id.btn_clean);
        downTimeTv= (TextView) findViewById(R.id.downtime);
        showTv= (TextView) findViewById(R.id.show_tv);
        exitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The executor is only created when none exists. While it does, later taps submit
                // nothing, and only dismiss or a failed upload clears it.
                if(executorService==null){
                  executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            // The signature is captured at one fifth of its size (see
                            // getViewBitmap) before it is compressed to PNG bytes.
                            Bitmap bitmap=getViewBitmap(pointView);
                            BedMac bedMac =SharedPreferencesHelper.loadInpatient(context);
                            // With no stored inpatient nothing is sent and no result message
                            // follows, so the executor is left in place.
                            if(bedMac!=null){
                                String url= DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] data = baos.toByteArray();
                                MultipartBody.Builder multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                                multiBody.addFormDataPart("responderId", "WardMediaHospital");
                                multiBody.addFormDataPart("action", "UploadSignature");
                                multiBody.addFormDataPart("wardcode", bedMac.getWardCode());
                                // The signed text is whatever showTv displays at that moment,
                                // either the fetched notice or an error message.
                                multiBody.addFormDataPart("signatureContent", showTv.getText().toString());
                                multiBody.addFormDataPart("inHospitalId", bedMac.getInpatient().getInHospitalId());
                                multiBody.addFormDataPart("file", "signname.jpg", okhttp3.RequestBody.create(MediaType.parse("image/jpg"), data));
                                RequestBody requestBody = multiBody.build();
                                Request request = new Request.Builder().post(requestBody)
                                        .url(url)
                                        .build();
                                Call call = mOkHttpClient.newCall(request);
                                try {
                                    // Only HTTP 200 counts as success; any other status or an
                                    // IOException sends UPLOAD_FAIT, which frees the executor for
                                    // another tap.
                                    Response response=call.execute();
                                    if(response.code()==200){
                                        handler.sendEmptyMessage(UPLOAD_SUCCESSFUL);
                                    }else {
                                        handler.sendEmptyMessage(UPLOAD_FAIT);
                                    }
                                } catch (IOException e) {
                                    handler.sendEmptyMessage(UPLOAD_FAIT);
                                }


                            }
                        }
                    });
                }

            }
        });
        cleanBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointView.reset();
            }
        });
        // Created after the views are bound and registered with this dialog as listener; dismiss()
        // unregisters it and shuts it down.
        queueCallUtil = new QueueCallUtil<>(context, 1, 1000);
        queueCallUtil.setOnQueueListener(this);
    }


    private QueueCallVoicer<String> queueCallUtil;
    @Override
    public void onBefore(String str, boolean ttsType) {

    }

    @Override
    public void onAfter(CallData<String> cur, CallData<String> next) {

    }

    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(String o) {
        return o;
    }


    @Override
    public void dismiss() {
        if(executorService!=null){
            executorService.shutdown();
            executorService = null;
        }
        if (queueCallUtil != null) {
            queueCallUtil.setOnQueueListener(null);
            queueCallUtil.shutdown();
            queueCallUtil = null;
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    /**
     * Call this after show(). removeMessages keeps a second call from starting a parallel
     * countdown chain that would tick twice a second, but time is not reset, so the countdown
     * continues from its current value.
     */
    public void getDate(){
        handler.removeMessages(START_DOWNN_TIME);
        handler.sendEmptyMessage(START_DOWNN_TIME); //开始倒计时
        String url = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
        PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        String wardCode = "";
        if (playerInfo != null) {
            wardCode = playerInfo.getWardCode();
        }
        // Example: base URL <base> and ward code W1 give
        // <base>?responderId=WardMediaHospital&action=getadmissionprecautions&wardcode=W1; with no
        // player info, wardcode is left empty.
        url = url + "?responderId=WardMediaHospital&action=getadmissionprecautions&wardcode=" + wardCode;

        OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                showTv.setText("接口异常，!");
            }

            @Override
            public void onSuccess(Request request, Response response, String object, String md5) {
                AdmissionNoticeModel  model= null;
                try{
                    // Malformed JSON becomes a null model, so the text and speech stay unchanged
                    // instead of throwing.
                    model=GSONHelper.getInstance().fromJson(object, AdmissionNoticeModel.class);
                }catch (Exception e){
                    model=null;
                }
                if(model!=null){
                    showTv.setText(model.getReadingContent());
                    // 对话框已关闭时不再播放语音
                    if(handler!=null){
                        // Dropping any pending START_SOUND first means a repeated success queues
                        // one broadcast, spoken 1000 ms after the text appears.
                        handler.removeMessages(START_SOUND);
                        Message msg=new Message();
                        msg.what=START_SOUND;
                        msg.obj=model.getReadingContent();
                        handler.sendMessageDelayed(msg,1000);
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                showTv.setText("接口异常，请联系管理员!");
            }
        });
    }
    public Bitmap getViewBitmap(View addViewContent) {

        addViewContent.clearFocus();
        addViewContent.setPressed(false);
        boolean willNotCache = addViewContent.willNotCacheDrawing();
        addViewContent.setWillNotCacheDrawing(false);
        addViewContent.getDrawingCacheBackgroundColor();
        addViewContent.setDrawingCacheBackgroundColor(Color.WHITE);
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        final float scale = 0.2f;
        // Scales both axes by 0.2, so a 1000×500 signature view yields a 200×100 bitmap.
        matrix.postScale(scale, scale);

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix, true);

        // The scaled copy is a separate bitmap, so the cache can be destroyed before the result is
        // returned.
        addViewContent.destroyDrawingCache();
        addViewContent.setWillNotCacheDrawing(willNotCache);
        addViewContent.setDrawingCacheBackgroundColor(Color.WHITE);

        return bitmap;
    }

    /**
     * The value is passed as the repeat count when the notice is added to the voice queue; call it
     * before the fetched text is queued.
     */
    public void setVoiceBroadcastsNumber(int number){
         voiceBroadcastsNumber=number;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the dialog; the upload worker's results are handled there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case START_DOWNN_TIME: //倒计时
                    // The check comes before the decrement: with time at 300, the first tick shows
                    // 299, and the 301st tick, about 300 seconds after getDate, finds 0 and
                    // dismisses.
                    if(time==0){
                        dismiss();
                    }
                    time--;
                    downTimeTv.setText(time + "秒后自动关闭!");
                    // After dismiss() the handler is null, so the countdown stops rescheduling
                    // itself.
                    if(handler!=null){
                        handler.sendEmptyMessageDelayed(START_DOWNN_TIME,1000);
                    }
                    break;
                case START_SOUND: //播放语音
                    String content= (String) msg.obj;
                    CallData<String> callDataBean = new CallData<>(content, true);
                    if(queueCallUtil!=null){
                        // Adds the notice voiceBroadcastsNumber times, which is 1 by default, and
                        // then starts speaking.
                        queueCallUtil.add(callDataBean, voiceBroadcastsNumber);
                        queueCallUtil.startSpeak();
                    }
                    break;
                case UPLOAD_SUCCESSFUL: // 上传成功
                    Toast.makeText(context,"上传成功!",Toast.LENGTH_SHORT).show();
                    dismiss();
                    break;
                case UPLOAD_FAIT: // 上传失败
                    Toast.makeText(context,"上传失败!",Toast.LENGTH_SHORT).show();
                    // Clearing the executor lets the next save tap create a new one and retry the
                    // upload.
                    if(executorService!=null){
                        executorService.shutdown();
                        executorService = null;
                    }
                    break;
            }
        }
    };
}
