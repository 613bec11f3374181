/*
 * Measures a recognized face's body temperature from 6-byte thermometer frames that arrive as hex
 * text through receivedThermometer. Each frame is decoded into ambient and body values. The body
 * value is mapped through a fixed correction table and a stored offset, and values above a minimum
 * go into a capped list. recognize stamps the recognition time and posts a message to a
 * HandlerThread. There, measuringTemperature takes the newest reading inside the freshness window,
 * or waits on a semaphore that cardIdToWd releases when such a reading arrives. Results go to the
 * Thermometer callbacks, animation calls go to the main thread, and no command is sent from this
 * class.
 */
package cn.renleno.www.playercomponents.components.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.playercomponents.components.SetThermometer;
import cn.renleno.www.playercomponents.components.Thermometer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialprot.util.SerialPortUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MeasuringJBS2Thermometer implements MeasuringImp {

    //最小有效值
    private static final float EFFECTIVE_MIN_VALUE = 35.0f;

    //集合里最多条数
    private static final int MAX_SIZE = 20;

    //测量超时时间 超过次时间自动结束测量
    private static final long MEASURE_OVER_TIME = 5000;

    //视频发现人脸
    private static final int RECOGNIZE = 1;

    //记录上次测量时间
    private long lastMeasureTime, lastRecognizeTime;
    /**
     * Set to the reading that getSuitableTemperature accepted most recently; a failed measurement
     * does not clear it.
     */
    private TemperatureInfo lastSendTemperatureInfo;

    /**
     * Cards whose last measurement failed; with isSame true, only these are measured again, and
     * success removes the card.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    /**
     * cardId
     */
    private String cardId = "";
    /**
     * true为测量 false为空闲未测量
     */
    private boolean isMeasuring = false;//是否正在测量
    private long delayMeasuringTime = 0;
    private long RESULT_DELAY_TIME = 1500;//延时后可以清空结果视野
    /**
     * Newest reading is kept at the end; each add is followed by trimming to 20 entries.
     */
    private Vector<TemperatureInfo> temperatureInfoList = new Vector<>();//温度集合

    /**
     * No permits at first; a fresh reading that arrives while a measurement waits adds one.
     */
    private Semaphore taskSemphore = new Semaphore(0);
    private Element element;
    private Thermometer thermometer;
    private HandlerThread recognizeThread = new HandlerThread("recognizeThread"); // 识别线程

    private Handler recognizeHandler;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Default wait of 500 ms for a fresh reading; setFaceAtt can replace it.
     */
    private long MEASURING_TIME = 500;//等待温度结果的最长时间

    /**
     * The negative default accepts a reading only if its newTime is more than 100 ms after
     * lastRecognizeTime. For example, recognized at 5000, a reading at 5150 gives -150, which is
     * below -100 and accepted; a reading at 5050 gives -50 and is not.
     */
    private long RECOGNIZE_NEW_TIME = -100;//最新温度有效间隔,超出该范围视为无效结果

    private float tempValue = 0;
    /**
     * Nonzero at rest, so cardIdToWd releases the semaphore only while a measurement waits with
     * this set to 0.
     */
    private float lastTemperature = 0.01f;

    /**
     * No sender thread is started here, so readings arrive only through receivedThermometer.
     */
    public MeasuringJBS2Thermometer(Element element, Thermometer thermometer) {
        this.element = element;
        this.thermometer = thermometer;
        this.recognizeThread.start();
        this.recognizeHandler = new Handler(
                this.recognizeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RECOGNIZE:
                        measuringTemperature();
                        break;
                    default:
                        break;
                }
            }
        };
        initEle();

    }

    private void initEle() {
        tempValue = Utils.getTempValue(thermometer.context);
    }
    /**
     *  先发现人脸 才测量
     * 若需要1人1次,需cardId存在hash中 才测量,参数为true
     * @param cardId
     */
    @Override
    public void recognize(String cardId, boolean isSame) {

        if (!isSame || hashMap.containsKey(cardId)) {//同一人还存在id里,才是真正的同一人
            this.cardId = cardId;
            // The stamp is taken on the caller's thread before queuing, so time spent in the queue
            // counts against the freshness window.
            lastRecognizeTime = System.currentTimeMillis();
            sendMessage(RECOGNIZE, null);
        }
    }

    public boolean canMeasuring(String cardId, boolean isSame) {
        return (!isSame || hashMap.containsKey(cardId));
    }

    /**
     * 在未测量或者 正在测量但是超过了5秒时 才可测量
     *
     * @param cardId
     * @return
     */
    @Override
    public boolean canMeasuring(String cardId) {

        // cardId is ignored; the result is true when idle, or once the current measurement is at
        // least 5000 ms old.
        return (!isMeasuring || System.currentTimeMillis() - lastMeasureTime >= MEASURE_OVER_TIME);
    }

    @Override
    public void receivedThermometer(String thermometer) {
        if (!TextUtils.isEmpty(thermometer)) {
            // There is no send timer to reset, so the frame goes straight to parsing.
            cardIdToWd(thermometer);
        }
    }

    @Override
    public void setFaceAtt(Thermometer.FaceAtt faceAtt) {
        if(faceAtt!=null){
            // Only the two time windows are taken; a null argument keeps the defaults.
            RECOGNIZE_NEW_TIME=faceAtt.getMeasureTime();
            MEASURING_TIME=faceAtt.getMeasureMaxTime();
        }
    }

    @Override
    public void stop() {

    }

    private void sendMessage(int what, Object object) {
        // Removes any unhandled RECOGNIZE so that only the latest recognition stays queued.
        recognizeHandler.removeMessages(what);
        Message msg = recognizeHandler.obtainMessage(what, object);
        msg.sendToTarget();
    }

    /**
     * 测量
     */
    private void measuringTemperature() {

        // A message arriving while busy and within MEASURE_OVER_TIME does nothing.
        if (!isMeasuring || System.currentTimeMillis() - lastMeasureTime >= MEASURE_OVER_TIME) {//未测量,发起测量
            thermometer.measuringLoading("", "正在测量，请对准人脸框");
            lastMeasureTime = System.currentTimeMillis();
            isMeasuring = true;

            float temperature = getSuitableTemperature();
            lastTemperature = temperature;
            if (temperature == 0) {//无合适数据
                try {
                    System.currentTimeMillis();
                    // Returns on the first release or after MEASURING_TIME ms, then the list is
                    // checked again.
                    taskSemphore.tryAcquire(MEASURING_TIME, TimeUnit.MILLISECONDS);
                    temperature = getSuitableTemperature();
                    lastTemperature = temperature;
                } catch (Exception e1) {

                }
            }

            if (temperature == 0) {
                // Restores the nonzero idle value so that late readings do not release the
                // semaphore; the non-numeric text then sends dealWithThermometer down the error
                // path.
                lastTemperature = 0.01f;
                dealWithThermometer("测量错误");
            } else {
                dealWithThermometer(temperature + "");
            }
            stopAnimation();
            // isMeasuring stays true for RESULT_DELAY_TIME after the result, which blocks new
            // measurements until then.
            recognizeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    isMeasuring = false;
                    startAnimation();
                }
            }, RESULT_DELAY_TIME);
        }
    }

    private String cardIdToWd(String data) {
        String str = "测量错误";
        TemperatureInfo temperatureInfo = dataToTemperatureInfo(data);
        // The threshold applies to the value after correctTempEd, which ran in
        // dataToTemperatureInfo; frames other than 6 bytes give null and are skipped.
        if (temperatureInfo != null && temperatureInfo.bodyTemp > EFFECTIVE_MIN_VALUE) {
            temperatureInfoList.add(temperatureInfo);
            //上限20
            if (temperatureInfoList.size() > 20) {
                temperatureInfoList.remove(0);
            }


            // Releases only while a measurement waits and the reading lies inside the freshness
            // window.
            if (lastTemperature == 0 && lastRecognizeTime - temperatureInfo.newTime < RECOGNIZE_NEW_TIME) {
                taskSemphore.release();
            }


        }
        return str;
    }

    private TemperatureInfo dataToTemperatureInfo(String cardId) {
        String mid = cardId.replace(" ", "");
        // Spaces are removed before the hex text is converted to bytes.
        byte[] bs = SerialPortUtils.hexToByteArray(mid);
        TemperatureInfo temperatureInfo = getTemperatureInfo(bs);
        correctTempEd(temperatureInfo);
        return temperatureInfo;
    }

    /**
     * 获取合适温度
     *
     * @return
     */
    private float getSuitableTemperature() {
        float t = 0;
        try {
            // 当前合适温度 判断合规
            TemperatureInfo info1 = temperatureInfoList.get(temperatureInfoList.size() - 1);

            // Only the newest entry is checked; an empty list makes get throw, which leaves t at
            // 0.
            if (lastRecognizeTime - info1.newTime < RECOGNIZE_NEW_TIME) {
                t = info1.bodyTemp;
                lastSendTemperatureInfo = info1;
            }

        } catch (Exception e) {
        }

        return t;
    }


    private void dealWithThermometer(String str) {

        if (!TextUtils.isEmpty(cardId)) {
            if (!isFloat(str)) {
                thermometer.measuringLoading(cardId, "测量错误，请对准额头");

                //测量错误的 允许继续测量
                hashMap.put(cardId, false);
            } else {
                // On success the card is dropped from hashMap, and the shown value adds the
                // SetThermometer offset before rounding to one decimal.
                hashMap.remove(cardId);

                SetThermometer pointTT = SetThermometer.getInstance();
                thermometer.measuringSuccess(cardId,
                        "" + String.format("%.1f", Float.valueOf(Float.parseFloat(str) + pointTT.offset)));
            }
        }
    }

    private boolean isFloat(String str){
        try{
            // 利用包装类的转换功能对字符串进行判断
            Float.parseFloat(str);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    private TemperatureInfo getTemperatureInfo(byte[] bytes) {
        TemperatureInfo info = null;
        // Only 6-byte frames are decoded: byte 2 becomes ambient around 25 and byte 3 becomes body
        // around 36. bodyTemp starts equal to the raw body value.
        if (bytes.length == 6) {
            info = new TemperatureInfo();
            info.ambientTemp = getTemp(bytes[2], 25);
            info.bodyRealTemp = getTemp(bytes[3], 36);
            info.bodyTemp = info.bodyRealTemp;

            String wd = "|" + info.ambientTemp + "|" + info.bodyRealTemp;
            output("测量温度： " + wd);
            Log.d("fch777", "0: " + wd);
        }
        return info;
    }

    private void output(String str){
        try{
            // 要运行的类名
            String nameofClass = "cn.renleno.www.player.face.arcface.FaceArcUtil";
            // 方法所在类的加载对象
            Class<?> cls = Class.forName(nameofClass);
            // 要运行方法的名字和参数
            Method method = cls.getMethod("output", String.class);//参数名，第一个为方法名，后面紧跟该方法的参数类型
            //要运行方法需要代入的参数值
            method.invoke(null, str);

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Raw values 0..127 give +0.0..+12.7, and 128..255 give (raw - 255) / 10, so 0x80 gives -12.7
     * and 0xFF gives 0.0. adjust is then added: for example, 0x05 with 36 gives 36.5.
     */
    private static float getTemp(byte b, float adjust) {
        float value;
        int nNumRaw = b & 0xFF;
        if (nNumRaw > 127) {
            nNumRaw = nNumRaw - 255;
            value = nNumRaw * 1.0f / 10;
        } else {
            value = nNumRaw * 1.0f / 10;
        }
        value += adjust;
        return value;
    }

    /**
     * Replaces bodyTemp for raw body values from 31 up to just under 36.7 with 36.3..36.9. For
     * example, a raw 36.0 falls in [36, 36.2) and becomes 36.6; values outside this range keep the
     * raw value.
     */
    public void correctTemp3(TemperatureInfo info ) {
        if (info != null) {
            if (info.bodyRealTemp>=31 && info.bodyRealTemp < 32 ) {
                info.bodyTemp = 36.3f;
            } else if (info.bodyRealTemp >=32 && info.bodyRealTemp <33) {
                info.bodyTemp = 36.3f;
            } else if (info.bodyRealTemp >=33&& info.bodyRealTemp <34) {
                info.bodyTemp = 36.4f;
            } else if (info.bodyRealTemp >=34 && info.bodyRealTemp <35) {
                info.bodyTemp = 36.4f;
            } else if (info.bodyRealTemp >=35 && info.bodyRealTemp < 35.5f) {
                info.bodyTemp = 36.5f;
            } else if (info.bodyRealTemp >=35.5f && info.bodyRealTemp < 36f) {
                info.bodyTemp = 36.5f;
            } else if (info.bodyRealTemp >=36 && info.bodyRealTemp < 36.2f) {
                info.bodyTemp = 36.6f;
            } else if (info.bodyRealTemp >=36.2f && info.bodyRealTemp < 36.3f) {
                info.bodyTemp = 36.6f;
            }else if (info.bodyRealTemp >=36.3f && info.bodyRealTemp < 36.4f) {
                info.bodyTemp = 36.7f;
            }else if (info.bodyRealTemp >=36.4f && info.bodyRealTemp < 36.5f) {
                info.bodyTemp = 36.7f;
            }else if (info.bodyRealTemp >=36.5f && info.bodyRealTemp < 36.6f) {
                info.bodyTemp = 36.8f;
            }else if (info.bodyRealTemp >=36.6f && info.bodyRealTemp < 36.7f) {
                info.bodyTemp = 36.9f;
            }
        }
    }

    public void correctTempEd(TemperatureInfo info) {
        if (info != null) {
            correctTemp3(info);

            // The table mapping runs first, then tempValue is added to whichever bodyTemp results.
            info.bodyTemp=info.bodyTemp+tempValue;
            Log.d("fch777", "5: " + info.bodyTemp);
        }
    }


    public String getStringDate(long timeMillis) {
        // Formats only the time of day to the millisecond, in the default time zone.
        Date currentTime = new Date(timeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 停止人脸框动画
     */
    private void stopAnimation() {
        // Posted to the main looper, because measuringTemperature calls this method on the
        // recognize thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                element.getDataProvider().faceRectControl(2);
            }
        });
    }

    /**
     * 开始人脸框动画
     */
    private void startAnimation() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                element.getDataProvider().faceRectControl(1);
            }
        });
    }

}
