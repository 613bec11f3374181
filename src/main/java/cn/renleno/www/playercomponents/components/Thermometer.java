/*
 * Displays body-temperature results for a player element: temperature readings, card recognitions
 * and face lists come in from outside and are handed to a measuring strategy and a face handler,
 * both created in setElement. A finished measurement is posted to a server, and the server's reply
 * (or a status worked out locally from the reading) becomes a ShowModel. That ShowModel is
 * delivered through the Handler and shown on the enclosing ProgramPlayer. The Handler carries
 * every UI update, so work done on network callback threads reaches the view on the thread that
 * built it. setElement must run before any measuring call, because it creates both helpers.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.face.FacePersonModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.models.temperature.CheckBodyTemperatureModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.MeasuringHELThermometer;
import cn.renleno.www.playercomponents.components.util.MeasuringImp;
import cn.renleno.www.playercomponents.components.util.MeasuringJBS2Thermometer;
import cn.renleno.www.playercomponents.components.util.MeasuringJBS3Thermometer;
import cn.renleno.www.playercomponents.components.util.MeasuringJBSThermometer;
import cn.renleno.www.playercomponents.components.util.ThermometerDealFace;
import cn.renleno.www.playercomponents.components.util.model.ThermometerInfoModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.StudentInfoUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Thermometer extends BaseElementView implements BasePersonalInfo {
    /**
     * Message codes the Handler switches on; RESULT_ERROR is posted on every server or parse
     * failure but has no display action.
     */
    private static final int SHOW_VIEW = 1;
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_SUCEES = 3;
    private static final int SHOW_TIPS = 4;
    /**
     * Minimum gap in milliseconds between an earlier tip or result and an error tip.
     */
    private static final long MIN_TIPS_TIME = 5000;

    public Context context;
    private TextView textView;
    private MeasuringImp measuring;
    private String deviceId;
    private Element element;
    private String url;
    private FaceAtt faceAtt;
    private ThermometerDealFace thermometerDealFace;
    private long lastTipsTime;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so handleMessage runs
     * there even when sendMessage is called from an OkHttp callback thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_VIEW:
                    textView.setText((String) (msg.obj));
                    break;
                case SHOW_TIPS://测温中等待
                    showTips((ThermometerInfoModel) msg.obj);
                    break;
                case RESULT_ERROR://测温错误
                    break;
                case RESULT_SUCEES:
                    showUi((ShowModel) msg.obj);
                    break;
            }
        }
    };
    private String cardId = "";
    /**
     * Time the latest request was started, used only to log the elapsed milliseconds on failure.
     */
    private long rtime = 0;
    /**
     * All three timeouts are one second, so a slow server quickly falls through to onFailure and
     * the locally derived status.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)//设置连接超时时间
            .readTimeout(1, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(1, TimeUnit.SECONDS)//设置写的超时时间
            .build();

    /**
     * Only the latest request and call are kept, so checkBodyTemperature can cancel one still in
     * flight.
     */
    private Request request = null;
    private Call call = null;

    public Thermometer(Context context) {
        super(context);
        this.context = context;

        textView = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(paramsItemValue);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);
        // Device id and server URL are read once here and reused for every temperature request and
        // student lookup.
        textView.setVisibility(View.INVISIBLE);

        deviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);

    }

    @Override
    public void logon(String personalId) {

    }

    @Override
    public void logout() {
        // Posts an empty string, which clears the text view.
        sendMessage(SHOW_VIEW, "");
    }

    /**
     * Delegates to the measuring strategy, which exists only after setElement; calling earlier
     * throws a NullPointerException.
     */
    public void recognize(String cardId, boolean isContrast) {
        measuring.recognize(cardId, isContrast);
    }

    public void receivedThermometer(String temperature) {
        measuring.receivedThermometer(temperature);
    }

    public void receivedFaceList(ArrayList<FacePersonModel> facePersons) {
        try {
            // Passes a copy, so later changes to the caller's list do not reach the face handler;
            // a null list fails in the copy and is only printed.
            thermometerDealFace.receivedFaceListRepeat(new ArrayList<>(facePersons));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //当测温中或者正在查询人员资料时
    public void measuringLoading(String cardId, String tempStr) {
        ThermometerInfoModel tips = new ThermometerInfoModel();
        tips.setTips(true);
        tips.setTipsStr(tempStr);
        // Unlike measuringLoadingErrorTips, this tip also carries voice text.
        tips.setVoice(tempStr);
        sendMessage(SHOW_TIPS, tips);
        if (tempStr.contains("正在")) {
            lastTipsTime = System.currentTimeMillis();
        } else if (tempStr.contains("错误")) {
                thermometerDealFace.measuringError();
        }
    }


    //测温错误提示，距上次提示超过最短间隔才显示
    public void measuringLoadingErrorTips(String cardId, String tempStr) {

        // Example: a tip or result at 10,000 ms and an error at 14,000 ms gives a gap of 4,000,
        // which is not over 5,000, so the error tip is dropped.
        if (System.currentTimeMillis() - lastTipsTime > MIN_TIPS_TIME) {
            ThermometerInfoModel tips = new ThermometerInfoModel();
            tips.setTips(true);
            tips.setTipsStr(tempStr);
            sendMessage(SHOW_TIPS, tips);
        }
    }

    public boolean canMeasuring(String cardId) {
        return measuring.canMeasuring(cardId);

    }

    //测温成功协议以返回温度
    public void measuringSuccess(String cardId, String temperature) {
        this.cardId = cardId;
        // The server round trip happens asynchronously; the result is shown later through
        // RESULT_SUCEES.
        checkBodyTemperature(cardId, temperature);

    }

    /**
     * Values carried from the network callback to the UI thread; text has the form
     * "<temperature>°C <status>".
     */
    class ShowModel {
        String text;
        String cardId;
        String name;
        String photo;
        String className;
    }

    private void showUi(ShowModel sn) {
        if (sn != null) {
            textView.setText(sn.text);
            Message msg = new Message();
            msg.what = SHOW_VIEW;
            msg.obj = "";
            // Any clear still pending is dropped before a new one is scheduled, so each new result
            // stays visible for the full 10 seconds.
            handler.removeMessages(SHOW_VIEW);
            handler.sendMessageDelayed(msg, 10000);
            try {
                // An exception from showInfo, such as text without "°C ", is printed, and
                // lastTipsTime is then left unchanged.
                showInfo(sn);
                lastTipsTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void showInfo(ShowModel sn) {
        // Example: text "37.5°C 过高" gives tempStr "37.5", tempStatus "过高", voice "体温过高37.5",
        // prompt "体温过高" and status 1; only a status containing "正常" gives 0.
        if (sn.text != null) {
            if (TextUtils.isEmpty(sn.name)) {
                // A result with no matched name is shown as "陌生人".
                sn.name = "陌生人";
            }
            String tempStr = sn.text.split("°C ")[0];
            String tempStatus = sn.text.split("°C ")[1];
            String voice = "体温" + tempStatus + tempStr;
            String tips = "体温" + tempStatus;
            ThermometerInfoModel info = new ThermometerInfoModel();
            info.setImg(sn.photo);
            info.setName(sn.name);
            info.settClass(sn.className);
            info.setCount(tempStr + "°C");
            info.setPrompt(tips);
            info.setId(sn.cardId);
            if (sn.text.split("°C ")[1].contains("正常")) {
                info.setStatus(0);
                info.setVoice(voice);
            } else {
                info.setStatus(1);
                info.setVoice(voice);
            }
            // The owning ProgramPlayer is found from the parent view each time; unlike showTips,
            // there is no null check here.
            ProgramPlayer p = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
            p.showThermometerInfo(info);
        }
    }

    private void showTips(ThermometerInfoModel tips) {
        ProgramPlayer p = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        if (p != null) {
            p.showThermometerInfo(tips);
        }
    }


    private void setTextProp(ElementData elementData) {
        int color = Color.BLACK;
        try {
            // A missing or unparseable color or size keeps the default of black and 40.
            color = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        textView.setTextColor(color);
        textView.setTextSize(fontSize);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // Order matters: the preset defaults from initFaceAtt are set first and then overridden by
        // element data in setFaceAtt, and both must be ready before the strategy and face handler
        // read faceAtt.
        SetThermometer.getInstance().setLimit(element);
        //设置字体样式
        setTextProp(element.getElementData());
        initFaceAtt();
        setFaceAtt(element);
        // The strategy is built only on the first call, so it receives only that call's faceAtt.
        // Later calls replace the field with a new object, but only the face handler's interval is
        // refreshed.
        if (measuring == null) {
            measuring = newInstanle();
            measuring.setFaceAtt(faceAtt);
        }
        if (thermometerDealFace == null) {
            thermometerDealFace = new ThermometerDealFace(this);
        }
        thermometerDealFace.setRecoIntervalTime(faceAtt.measureIntervalTime);

    }

    private MeasuringImp newInstanle() {
        MeasuringImp measuringImp;
        // Device setting 1 selects MeasuringHELThermometer. Any other value falls through to the
        // compensation setting, where 2 and 3 pick JBS2 and JBS3, and 1 or anything else picks
        // MeasuringJBSThermometer.
        switch (Utils.getTemperatureDevice(context)) {
            case 1:
                measuringImp = new MeasuringHELThermometer(element, this);
                break;
            default:
                switch (Utils.getTempCompensate(context)) {
                    case 1:
                        measuringImp = new MeasuringJBSThermometer(element, this);
                        break;
                    case 2:
                        measuringImp = new MeasuringJBS2Thermometer(element, this);
                        break;
                    case 3:
                        measuringImp = new MeasuringJBS3Thermometer(element, this);
                        break;
                    default:
                        measuringImp = new MeasuringJBSThermometer(element, this);
                        break;
                }
                break;

        }
        return measuringImp;
    }

    /**
     * Defaults used by setElement before element data overrides them; all times are in
     * milliseconds.
     */
    private void initFaceAtt() {
        faceAtt = new FaceAtt();
        faceAtt.strangeTime = 1000;
        faceAtt.measureIntervalTime = 6000;
        faceAtt.measureMaxTime = 2000;
        faceAtt.measureTime = -100;
        faceAtt.isVirtualValue = false;
    }

    /**
     * Alternative preset with the virtual value enabled and a negative strangeTime.
     */
    private void initFaceAtt2() {
        faceAtt = new FaceAtt();
        faceAtt.strangeTime = -200;
        faceAtt.measureIntervalTime = 4000;
        faceAtt.measureMaxTime = 100;
        faceAtt.measureTime = 2000;
        faceAtt.isVirtualValue = true;
    }

    /**
     * Preset with shorter times and the virtual value enabled.
     */
    private void initFaceAttTest() {
        faceAtt = new FaceAtt();
        faceAtt.strangeTime = 100;
        faceAtt.measureIntervalTime = 3000;
        faceAtt.measureMaxTime = 500;
        faceAtt.measureTime = 1500;
        faceAtt.isVirtualValue = true;
    }

    private void setFaceAtt(Element element) {
        ElementData elementData = element.getElementData();
        if (faceAtt == null) {
            faceAtt = new FaceAtt();
        }
        // Each key is parsed on its own; if a key is missing or not a number, the exception is
        // swallowed and that field keeps its preset value.
        try {
            faceAtt.strangeTime = Long.parseLong(elementData.get("strangeTime"));
        } catch (Exception e) {
        }
        try {
            faceAtt.measureMaxTime = Long.parseLong(elementData.get("measureMaxTime"));
        } catch (Exception e) {
        }
        try {
            faceAtt.measureTime = Long.parseLong(elementData.get("measureTime"));
        } catch (Exception e) {
        }
        try {
            faceAtt.measureIntervalTime = Long.parseLong(elementData.get("measureIntervalTime"));
        } catch (Exception e) {
        }
        try {
            // Overwritten only when the value is present. Boolean.parseBoolean yields true only
            // for "true", ignoring case, so any other text turns it off.
            if (!TextUtils.isEmpty(elementData.get("isVirtualValue"))) {
                faceAtt.isVirtualValue = Boolean.parseBoolean(elementData.get("isVirtualValue"));
            }
            Log.d("fchatt", "faceAtt.isVirtualValue: " + faceAtt.isVirtualValue);
        } catch (Exception e) {
        }
        // The final strangeTime, preset or configured, is also pushed to the shared SetThermometer
        // instance.
        SetThermometer.getInstance().setStrangeTime(faceAtt.strangeTime);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        try {
            setVisibility(View.GONE);
            // If setElement has not run, element is null; the resulting exception is logged and
            // the view still stays hidden.
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void release() {
        try {
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
            // Unlike stop, this also stops the measuring strategy and drops the child text view,
            // so the component cannot be played again afterwards.
            measuring.stop();
            if (getChildCount() > 0) {
                removeAllViews();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void pause() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean topMost() {
        // Always reports this element as drawn on top.
        return true;
    }


    @Override
    public void doDraw(Canvas canvas) {

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    private void checkBodyTemperature(final String cardid, final String temperature) {

        // Starting a new check cancels the previous request. Its onFailure then sees isCanceled
        // and returns, so an older reading cannot overwrite the newer one.
        if (call != null) {
            call.cancel();
            call = null;
        }
        rtime = System.currentTimeMillis();
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EBPlayerResponder")
                .add("action", "checkbodytemperature")
                .add("deviceId", deviceId)
                .add("cardid", cardid)
                .add("temperature", temperature)
                .build();

        request = new Request.Builder().post(body).url(url).build();
        call = mOkHttpClient.newCall(request);
        //等待服务器返回数据
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Drops a success result still waiting in the queue before this response is
                // processed.
                handler.removeMessages(RESULT_SUCEES);
                // The body is read fully as text on the OkHttp callback thread.
                String result = response.body().string();
                boolean isSucecd = dealResult(result);
                if (!isSucecd) {
                    // When the server gives no usable status, the status is worked out locally
                    // from the reading, so a result is still shown.
                    sendShowModle(getStatusByTemperature(temperature));
                }
            }

            private String getStatusByTemperature(String temperature) {
                String status = "正常";
                try {
                    float temperatureF = Float.parseFloat(temperature);
                    // Example: 35.8 gives "过低", 37.5 gives "过高", and 36.0 to 37.0 inclusive gives
                    // "正常"; text that is not a number keeps "正常".
                    status = temperatureF < 36 ? "过低" : temperatureF > 37 ? "过高" : "正常";
                } catch (Exception e) {

                }
                return status;
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Cancellation by a newer check also lands here and is ignored.
                if (call.isCanceled()) {
                    return;
                }
                //返回数据失败
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(RESULT_ERROR);
                sendMessage(RESULT_ERROR, e.getMessage());
                // A network failure or timeout still shows the reading, with a status worked out
                // locally.
                sendShowModle(getStatusByTemperature(temperature));
                Log.d("fch234", url + (System.currentTimeMillis() - rtime));
            }

            private void sendShowModle(String status) {
                ShowModel sn = new ShowModel();
                // Builds the "<temperature>°C <status>" text that showInfo later splits on "°C ".
                sn.text = temperature + "°C " + status;
                sn.cardId = cardid;
                // The student lookup runs on the callback thread before the result is posted; with
                // no match, name stays null and showInfo falls back to "陌生人".
                StudentSignInfoModel.SecondModel studentInfo = StudentInfoUtil.getStudentInfo(url, deviceId, cardid);
                if (studentInfo != null) {
                    sn.name = studentInfo.getName();
                    sn.photo = studentInfo.getPhoto();
                    sn.className = studentInfo.getClassName();
                    // Only the photo is replaced by an empty string when null; name and class may
                    // stay null.
                    if (sn.photo == null) {
                        sn.photo = "";
                    }
                }
                sendMessage(RESULT_SUCEES, sn);
            }


            //处理返回的结果
            private boolean dealResult(String result) {
                boolean isSucecd = false;
                if (TextUtils.isEmpty(result)) {
                    handler.removeMessages(RESULT_ERROR);
                    sendMessage(RESULT_ERROR, "返回数据为空");
                } else {
                    CheckBodyTemperatureModel checkBodyTemperatureModel;
                    try {
                        checkBodyTemperatureModel = GSONHelper.getInstance().fromJson(result,
                                CheckBodyTemperatureModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        handler.removeMessages(RESULT_ERROR);
                        sendMessage(RESULT_ERROR, e.getMessage());
                        return isSucecd;
                    }
                    if ((checkBodyTemperatureModel != null) && (checkBodyTemperatureModel.getSecond() != null)) {
                        if (checkBodyTemperatureModel.isFirst()) {
                            sendShowModle(checkBodyTemperatureModel.getSecond());
                            isSucecd = true;
                        } else {
                            handler.removeMessages(RESULT_ERROR);
                            // A rejection from the server reports getFourth as the error text, and
                            // the caller then falls back to the local status.
                            sendMessage(RESULT_ERROR, checkBodyTemperatureModel.getFourth());
                        }
                    } else {
                        handler.removeMessages(RESULT_ERROR);
                        sendMessage(RESULT_ERROR, "返回数据为空");
                    }
                }
                return isSucecd;
            }
        });

    }


    private void sendMessage(int what, Object obj) {
        // obtainMessage takes a pooled Message already targeted at this handler, so sendToTarget
        // queues it there.
        Message msg = handler.obtainMessage(what, obj);
        msg.sendToTarget();
    }

    /**
     * Timing and mode settings, filled from presets and element data, that the measuring strategy
     * and face handler read; fields are set directly within this class.
     */
    public static class FaceAtt {
        //陌生人体温不可信的判定时间(毫秒)
        long strangeTime;
        //测量时间（毫秒）
        long measureTime;
        //测量最小间隔时间（毫秒）
        long measureMinIntervalTime;
        //测量最大时间（毫秒）
        long measureMaxTime;
        //测量结束后两次人脸识别时间间隔（毫秒）
        long measureIntervalTime;
        //是否使用虚拟温枪
        boolean isVirtualValue;

        public long getMeasureTime() {
            return measureTime;
        }

        public long getMeasureMaxTime() {
            return measureMaxTime;
        }

        public boolean getVirtual() {
            return isVirtualValue;
        }
    }

}
