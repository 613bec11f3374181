/*
 * Turns face-recognition events and hex thermometer frames into a reported body temperature for
 * the recognized id. receivedThermometer parses each frame, corrects it, and keeps up to 20
 * readings above 30 degrees in a shared Vector. recognize queues a measurement on a dedicated
 * HandlerThread. That measurement takes the newest reading if it arrived late enough after the
 * recognition; otherwise it waits up to MEASURING_TIME on a semaphore that incoming frames
 * release. It then reports success or an error to the Thermometer and posts face-rectangle changes
 * to the main thread, while isMeasuring plus a 5-second timeout stops measurements from
 * overlapping.
 */
package cn.renleno.www.playercomponents.components.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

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

public class MeasuringJBS3Thermometer implements MeasuringImp {
    private Thermometer thermometer;
    private Element element;
    private static final int RECOGNIZE = 0x01<<0;
    /**
     * A measurement still flagged as running is treated as abandoned after 5000 ms, so a stuck
     * isMeasuring cannot block new measurements forever.
     */
    private static final long MEASURE_OVER_TIME = 5000L;
    private long lastMeasureTime;
    /**
     * Holds ids whose last measurement failed; recognize re-measures these even when isSame is
     * true, and a later success removes the id.
     */
    private HashMap<String,Boolean> hashMap = new HashMap<>();

    public MeasuringJBS3Thermometer(Element element, Thermometer thermometer) {
        this.element = element;
        this.thermometer = thermometer;
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        recognizeThread.start();
        recognizeHandler = new Handler(recognizeThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RECOGNIZE:
                        measuringTemperature();
                        break;
                }
            }
        };
        initEle();
    }

    private String cardId = "";
    private boolean isMeasuring = false;
    private long delayMeasuringTime = 0L;
    /**
     * How long the result stays shown before isMeasuring is cleared and the face-rectangle
     * animation restarts.
     */
    private long RESULT_DELAY_TIME = 1500L;

    @Override
    public void recognize(String id, boolean isSame) {
        // A new face is always measured; a repeated face is measured again only while its previous
        // attempt is recorded as failed.
        if (!isSame || hashMap.containsKey(id)) {
            this.cardId = id;
            lastRecognizeTime = System.currentTimeMillis();
            sendMessage(RECOGNIZE,null);
        }
    }

    private long lastRecognizeTime;

    @Override
    public void receivedThermometer(String str) {
        if (!TextUtils.isEmpty(str)) {
            cardIdToWd(str);
        }
    }

    // 停止方法
    @Override
    public void stop() {
    }

    @Override
    public boolean canMeasuring(String cardId) {
        // Uses the same test as measuringTemperature; the cardId argument plays no part in the
        // result.
        return !isMeasuring || (System.currentTimeMillis() - lastMeasureTime) >= MEASURE_OVER_TIME;
    }

    private static final int MAX_SIZE = 20;
    private Vector<TemperatureInfo> temperatureInfoList = new Vector<>();
    /**
     * Starts with no permits; cardIdToWd releases one while a measurement waits with
     * lastTemperature at 0, which ends the timed wait early.
     */
    private Semaphore taskSemphore = new Semaphore(0);

    private HandlerThread recognizeThread = new HandlerThread("recognizeThread");
    private Handler recognizeHandler;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * A value of 0 marks a measurement that is waiting for a fresh reading; 0.01 after a failure
     * keeps later frames from releasing the semaphore.
     */
    private float lastTemperature = 0.01F;
    private long MEASURING_TIME = 500L;
    private float tempValue = 0.0F;
    /**
     * A reading counts as fresh when lastRecognizeTime minus its newTime is below this. With -100,
     * a recognition at 1000 accepts a reading stamped 1150 (-150) and rejects one stamped 1050
     * (-50).
     */
    private long RECOGNIZE_NEW_TIME = -100L;
    private TemperatureInfo lastSendTemperatureInfo;

    private void initEle(){
        tempValue = Utils.getTempValue(thermometer.context);
    }

    private void sendMessage(int what,Object obj){
        // Dropping any RECOGNIZE still queued collapses a burst of recognitions into one pending
        // measurement.
        recognizeHandler.removeMessages(what);
        Message message = recognizeHandler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    @Override
    public void setFaceAtt(Thermometer.FaceAtt att) {
        if(att!=null){
            RECOGNIZE_NEW_TIME = att.getMeasureTime();
            MEASURING_TIME = att.getMeasureMaxTime();
        }
    }

    private void measuringTemperature(){
        // Runs on recognizeThread, so the blocking wait below delays only later RECOGNIZE messages
        // and not the caller of recognize.
        if (!isMeasuring || (System.currentTimeMillis() - lastMeasureTime) >= MEASURE_OVER_TIME) {
            thermometer.measuringLoading("", "正在测量，请对准人脸框");
            lastMeasureTime = System.currentTimeMillis();
            isMeasuring = true;
            float temperature = getSuitableTemperature();
            lastTemperature = temperature;
            if (temperature ==0) {
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Blocks for at most MEASURING_TIME (500 ms unless setFaceAtt changes it); a
                    // timeout is not distinguished from a release, and the reading is simply
                    // fetched again.
                    taskSemphore.tryAcquire(MEASURING_TIME, TimeUnit.MILLISECONDS);
                    temperature = getSuitableTemperature();
                    lastTemperature = temperature;
                } catch (Exception e) {

                }
            }
            // If no reading arrived in time, the result is reported as a measuring error.
            if (temperature ==0) {
                lastTemperature = 0.01F;
            }
            dealWithThermometer(temperature ==0 ? "" : temperature+"");
            stopAnimation();
            // Posted to recognizeThread's own handler, so the flag is cleared on the same thread
            // that set it, RESULT_DELAY_TIME after the result.
            recognizeHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    isMeasuring = false;
                    startAnimation();
                }
            }, RESULT_DELAY_TIME);
        }
    }

    private String cardIdToWd(String wd){
        String result = "测量错误";
        TemperatureInfo temperatureInfo = dataToTemperatureInfo(wd);
        if(temperatureInfo!=null&&temperatureInfo.bodyTemp>EFFECTIVE_MIN_VALUE) {
            temperatureInfoList.add(temperatureInfo);
            // Caps the history at MAX_SIZE by dropping the oldest entry; only the last entry is
            // ever read.
            if (temperatureInfoList.size() > MAX_SIZE)
                temperatureInfoList.remove(0);
            // Wakes a waiting measurement only when this frame passes the same freshness test that
            // getSuitableTemperature applies.
            if (lastTemperature ==0&&(lastRecognizeTime -temperatureInfo.newTime)<RECOGNIZE_NEW_TIME ){
                taskSemphore.release();
            }
        }
        return result;
    }

    private TemperatureInfo dataToTemperatureInfo(String message){
        String replace = message.replace(" ", "");
        byte[] data = SerialPortUtils.hexToByteArray(replace);
        TemperatureInfo temperatureInfo = getTemperatureInfo(data);
        correctTempEd(temperatureInfo);
        return temperatureInfo;
    }

    //最小测温度
    private static final float EFFECTIVE_MIN_VALUE = 30.0f;

    private float getSuitableTemperature() {
        float suitableTemperature = 0f;
        try {
            // On an empty list, get(-1) throws; the catch turns that into 0, meaning no reading.
            TemperatureInfo temperatureInfo = temperatureInfoList.get(temperatureInfoList.size()-1);
            if((lastRecognizeTime -temperatureInfo.newTime)<RECOGNIZE_NEW_TIME) {
                suitableTemperature = temperatureInfo.bodyTemp;
                lastSendTemperatureInfo = temperatureInfo;
            }
        } catch (Exception e) {

        }
        return  suitableTemperature;
    }

    private void dealWithThermometer(String data) {
        String temperature = "";
        // With no id recognized yet, nothing is reported and the failure map is left unchanged.
        if (TextUtils.isEmpty(cardId)){
            return;
        }
        // An empty string, passed when no reading was found, fails parsing and takes the error
        // branch.
        if(!isFloat(data)){
            temperature = "测量错误，请对准额头";
            thermometer.measuringLoading(cardId, temperature);
            hashMap.put(cardId, false);
        }else{
            hashMap.remove(cardId);
            // Adds the global offset before rounding to one decimal; for example, 36.7 with offset
            // 0.2 is reported as "36.9".
            thermometer.measuringSuccess(cardId, "" + String.format("%.1f", Float.parseFloat(data) + SetThermometer
                    .getInstance().offset));
        }
    }

    private boolean isFloat(String data){
        boolean b;
        try {
            Float.parseFloat(data);
            b = true;
        }catch (NumberFormatException e){
            b = false;
        }
        return  b;
    }

    /**
     * 将字节数组转化成温度数据类
     */
    private TemperatureInfo getTemperatureInfo(byte[] response) {
        TemperatureInfo temperatureInfo = null;
        // Only 6-byte frames are decoded; any other length yields null, which cardIdToWd skips.
        if (response.length == 6) {
            temperatureInfo = new TemperatureInfo();
            // ambientTemp 环境温度
            temperatureInfo.ambientTemp = getTemp(response[2], 25);
            // bodyRealTemp 人体温度
            temperatureInfo.bodyRealTemp = getTemp(response[3], 36);
            // bodyTemp starts equal to the raw value. correctTempEd then maps it through
            // correctTemp3 and shifts it by tempValue before the 30-degree cut-off is checked.
            temperatureInfo.bodyTemp = temperatureInfo.bodyRealTemp;
            String wd = "|"+temperatureInfo.ambientTemp + "|" + temperatureInfo.bodyRealTemp;
            output("测量温度： " + wd);
        }
        return temperatureInfo;
    }

    // 输出方法
    private void output(String info) {
        // Logs through a static output(String) method found by reflection; any failure, including
        // the class being absent, is caught and printed, so logging never stops parsing.
        try {
            Class<?> aClass = Class.forName("cn.renleno.www.player.face.arcface.FaceArcUtil");
            Method play = aClass.getMethod("output", String.class);
            play.invoke(null, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The byte is a signed offset in tenths of a degree from the base value
    private static float getTemp(byte data, float baseT) {
        int x = (int)(data & 0xFF);
        float bt = 0;
        // Bytes above 127 give a negative offset: 0xF6 is 246, (246-255)/10 = -0.9, so with base
        // 36 the body value is 35.1, while 0x05 with base 25 gives 25.5.
        if(x > 127) {
            bt = 1.0f * (x - 255) / 10;
        } else {
            bt = 1.0f * x / 10;
        }
        float finalW = baseT + bt;
        return finalW;
    }

    public void correctTemp3(TemperatureInfo temperatureInfo) {
        if (temperatureInfo != null) {
            // Replaces raw readings from 31.0 up to 36.7 with fixed values from this table; for
            // example, raw 34.5 becomes 36.4. A raw value outside that range keeps bodyTemp equal
            // to the raw value.
            if (temperatureInfo.bodyRealTemp >= 31.0f && temperatureInfo.bodyRealTemp < 32.0f) {
                temperatureInfo.bodyTemp = 36.3f;
            } else if (temperatureInfo.bodyRealTemp >= 32.0f && temperatureInfo.bodyRealTemp < 33.0f) {
                temperatureInfo.bodyTemp = 36.3f;
            } else if (temperatureInfo.bodyRealTemp >= 33.0f && temperatureInfo.bodyRealTemp < 34.0f) {
                temperatureInfo.bodyTemp = 36.4f;
            } else if (temperatureInfo.bodyRealTemp >= 34.0f && temperatureInfo.bodyRealTemp < 35.0f) {
                temperatureInfo.bodyTemp = 36.4f;
            } else if (temperatureInfo.bodyRealTemp >= 35.0f && temperatureInfo.bodyRealTemp < 35.5f) {
                temperatureInfo.bodyTemp = 36.5f;
            } else if (temperatureInfo.bodyRealTemp >= 35.5f && temperatureInfo.bodyRealTemp < 36.0f) {
                temperatureInfo.bodyTemp = 36.5f;
            } else if (temperatureInfo.bodyRealTemp >= 36.0f && temperatureInfo.bodyRealTemp < 36.2f) {
                temperatureInfo.bodyTemp = 36.6f;
            } else if (temperatureInfo.bodyRealTemp >= 36.2f && temperatureInfo.bodyRealTemp < 36.3f) {
                temperatureInfo.bodyTemp = 36.6f;
            } else if (temperatureInfo.bodyRealTemp >= 36.3f && temperatureInfo.bodyRealTemp < 36.4f) {
                temperatureInfo.bodyTemp = 36.7f;
            } else if (temperatureInfo.bodyRealTemp >= 36.4f && temperatureInfo.bodyRealTemp < 36.5f) {
                temperatureInfo.bodyTemp = 36.7f;
            } else if (temperatureInfo.bodyRealTemp >= 36.5f && temperatureInfo.bodyRealTemp < 36.6f) {
                temperatureInfo.bodyTemp = 36.8f;
            } else if (temperatureInfo.bodyRealTemp >= 36.6f && temperatureInfo.bodyRealTemp < 36.7f) {
                temperatureInfo.bodyTemp = 36.9f;
            }
        }
    }

    public void correctTempEd(TemperatureInfo temperatureInfo) {
        if (temperatureInfo != null) {
            {
                correctTemp3(temperatureInfo);
                // The calibration from Utils.getTempValue is added after the table lookup. So raw
                // 34.5 with tempValue 0.1 ends at 36.5, and that corrected value is what is
                // checked against the 30-degree minimum.
                temperatureInfo.bodyTemp += tempValue;
            }
        }
    }

    /**
     * 获取格式化数据
     */
    public String getStringDate(long Time) {
        //long 类型格式化日期
        Date currentTime = new Date(Time);
        // Formats only the time of day to milliseconds, in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    private void stopAnimation() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // faceRectControl(2) is sent when a result is shown and faceRectControl(1) when
                // measuring resumes; both run on the main looper.
                element.getDataProvider().faceRectControl(2);
            }
        });
    }

    private void startAnimation() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                element.getDataProvider().faceRectControl(1);
            }
        });
    }
}
