/*
 * Turns hex frames from a body-temperature sensor into corrected readings and pairs them with
 * face-recognition events to show a temperature for the recognised card. receivedThermometer
 * parses each frame, corrects it and keeps the newest readings in a bounded list. recognize queues
 * a measurement on a private HandlerThread, which takes the newest reading recorded after the
 * recognition, or waits up to MEASURING_TIME on a semaphore that incoming readings release. The
 * result or error goes to the Thermometer view, and face-box animation changes are posted to the
 * main looper. isMeasuring and lastMeasureTime stop a new measurement from starting until
 * RESULT_DELAY_TIME has passed, or after MEASURE_OVER_TIME as a fallback.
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
import cn.renleno.www.serialprot.util.SerialPortUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MeasuringJBSThermometer implements MeasuringImp {

    private static final float EFFECTIVE_MIN_VALUE = 35; // 有效最小值
    private static final int MAX_SIZE = 20; //温度列表最大长度
    private static final long MEASURE_OVER_TIME = 5000l;//测量超时时间

    private Element element;//体温元素对象
    private Thermometer thermometer;//体温view
    /**
     * Holds card ids whose last measurement failed, each mapped to false; a success removes the
     * entry, so a repeat recognition of the same person is measured again only after a failure.
     */
    private HashMap<String, Boolean> hashMap = new HashMap();//当前识别人员列表
    private String cardId = ""; //当前识别的cardId
    private long lastRecognizeTime; //体温检测时间
    private boolean isMeasuring = false;//是否在测量过程中
    private long delayMeasuringTime = 0L;//延迟显示时间
    private long RESULT_DELAY_TIME = 1500l;//延迟关闭时间
    private long lastMeasureTime;//当前测量时间

    private Vector<TemperatureInfo> temperatureInfoList = new Vector<>();//当前温度列表数据
    /**
     * Starts with zero permits: the measuring thread blocks on it, and cardIdToWd releases it when
     * a fitting reading arrives while lastTemperature is 0.
     */
    private Semaphore taskSemphore = new Semaphore(0); //线程锁

    private HandlerThread recognizeThread = new HandlerThread("recognizeThread"); //子消息线程
    private Handler uiHandler;

    private Handler recognizeHandler;//子业务base
    private final static int RECOGNIZE = 1;//业务识别执行

    private float lastTemperature = 0.01f;//最后一次体温
    private TemperatureInfo lastSendTemperatureInfo;//最后一次体温发送数据
    private long MEASURING_TIME = 1500L;//默认等待时间
    /**
     * Compared with lastRecognizeTime - newTime, so the default of -100 accepts only readings
     * whose newTime is more than 100 ms after the recognition.
     */
    private long RECOGNIZE_NEW_TIME = -100L;//默认识别时间范围

    private boolean isVirtual = true;

    public MeasuringJBSThermometer(Element element, Thermometer thermometer) {
        this.element = element;
        this.thermometer = thermometer;
        uiHandler = new Handler(Looper.getMainLooper());
        recognizeThread.start();
        // measuringTemperature runs on this handler's thread, so its semaphore wait never blocks
        // the main thread.
        recognizeHandler = new Handler(recognizeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RECOGNIZE:
                        measuringTemperature();
                        break;
                }
            }
        };
    }

    /**
     * 人脸识别结果
     *
     * @param cardId 当前识别人员唯一值
     * @param same   是否相同人
     */
    @Override
    public void recognize(String cardId, boolean same) {
        // A new person always triggers a measurement; the same person triggers one only if their
        // card is in hashMap, that is, after a failed measurement.
        if (same == false || (same && hashMap.containsKey(cardId))) {
            this.cardId = cardId;
            lastRecognizeTime = System.currentTimeMillis();//当前识别时间
            sendMessage(RECOGNIZE, null);
        }
    }

    /**
     * 可测量开始显示动画
     */
    public boolean canMeasuring(String cardId,boolean same){
        return (same == false || (same && hashMap.containsKey(cardId)));
    }

    /**
     * 发送消息
     */
    private void sendMessage(int what, Object object) {
        // Dropping any pending RECOGNIZE first leaves at most one measurement request queued,
        // however many recognitions arrive.
        recognizeHandler.removeMessages(what);
        Message message = recognizeHandler.obtainMessage(what, object);
        message.sendToTarget();
    }

    /**
     * 识别到人脸后同步等待体温数据
     */
    private void measuringTemperature() {
        // Proceeds when idle, or when the last measurement started 5000 ms or more ago, so a lost
        // reset of isMeasuring cannot block measuring for good.
        if (isMeasuring == false || System.currentTimeMillis() - lastMeasureTime >= MEASURE_OVER_TIME) {
            //隐藏识别方框动画
            stopAnimation();
            thermometer.measuringLoading("", "正在测量，请对准人脸框");
            lastMeasureTime = System.currentTimeMillis();
            isMeasuring = true;
            float temperature = getSuitableTemperature();
            lastTemperature = temperature;
            // 0 means no reading newer than the recognition, so the thread waits up to
            // MEASURING_TIME for cardIdToWd to release the semaphore, then checks again whether or
            // not a permit came.
            if (temperature == 0) {
                //没有合适温度从线程中等待
                try {
                    taskSemphore.tryAcquire(MEASURING_TIME, TimeUnit.MILLISECONDS);
                    temperature = getSuitableTemperature();
                    lastTemperature = temperature;
                } catch (Exception e) {

                }
            }

            // Setting lastTemperature to -1 stops cardIdToWd from releasing permits for this
            // finished attempt.
            if (temperature == 0) {
                //未获取到体温数据，结束等待状态并提示测量错误
                lastTemperature = -1;
            }

            // An empty string fails isFloat in dealWithThermometer, which shows the error prompt.
            dealWithThermometer(temperature == 0 ? "" : temperature + "");
            startAnimation();

            //预防测量时间重复
            recognizeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isMeasuring = false;
                }
            }, RESULT_DELAY_TIME);
        }
    }

    @Override
    public boolean canMeasuring(String cardId) {
        return (isMeasuring == false || System.currentTimeMillis() - lastMeasureTime >= MEASURE_OVER_TIME);
    }


    @Override
    public void receivedThermometer(String proId) {
        if (!TextUtils.isEmpty(proId)) {
            cardIdToWd(proId);
        }
    }

    /**
     * 设置缺省最大范围
     *
     * @param faceAtt
     */
    @Override
    public void setFaceAtt(Thermometer.FaceAtt faceAtt) {
        if (faceAtt != null) {
            RECOGNIZE_NEW_TIME = faceAtt.getMeasureTime();
            MEASURING_TIME = faceAtt.getMeasureMaxTime();
        }
    }

    @Override
    public void stop() {

    }

    /**
     * 处理收到的体温数据
     */
    private String cardIdToWd(String proId) {
        String value = "测量错误";
        TemperatureInfo temperatureInfo = dataToTemperatureInfo(proId);
        if (temperatureInfo != null) {
            float bodyTemp = temperatureInfo.bodyTemp; //当前体温
            // Readings at or below 35 after correction are dropped and never wake a waiting
            // measurement.
            if (bodyTemp > EFFECTIVE_MIN_VALUE) {  //当前体温
                temperatureInfoList.add(temperatureInfo);
                // Drops the oldest entry, so the list holds at most 20 readings.
                if (temperatureInfoList.size() > MAX_SIZE) {
                    temperatureInfoList.remove(0);
                }
                //等待体温时收到有效结果则结束等待
                if (lastTemperature == 0 && lastRecognizeTime - temperatureInfo.newTime < RECOGNIZE_NEW_TIME) {
                    taskSemphore.release();
                }
            }
        }
        return value;
    }

    /**
     * 字符串转体温实体
     */
    private TemperatureInfo dataToTemperatureInfo(String proId) {
        TemperatureInfo temperatureInfo;
        String replace = proId.replace(" ", "");
        // Spaces are removed first so that frames such as "AA BB ..." parse as continuous hex.
        byte[] bytes = SerialPortUtils.hexToByteArray(replace);
        temperatureInfo = getTemperatureInfo(bytes);//体温实体类
        correctTempEd(temperatureInfo);
        return temperatureInfo;
    }

    /**
     * 获取合适温度
     */
    private float getSuitableTemperature() {
        float suitableTemperature = 0;
        try {
            // Only the newest reading is looked at; on an empty list get(-1) throws, the catch
            // swallows it, and 0 is returned as "no reading".
            TemperatureInfo temperatureInfo = temperatureInfoList.get(temperatureInfoList.size() - 1);
            if (lastRecognizeTime - temperatureInfo.newTime < RECOGNIZE_NEW_TIME) {
                suitableTemperature = temperatureInfo.bodyTemp;
                // Remembering the reading used sets the baseline that correctTempEd smooths later
                // readings toward.
                lastSendTemperatureInfo = temperatureInfo;
            }
        } catch (Exception e) {

        }
        return suitableTemperature;
    }

    /**
     * 体温处理
     *
     * @param data
     */
    private void dealWithThermometer(String data) {
        if (!TextUtils.isEmpty(cardId)) {
            // Float.parseFloat("") throws NumberFormatException, so the empty string from a failed
            // measurement takes this branch.
            if (!isFloat(data)) {
                thermometer.measuringLoading(cardId, "测量错误，请对准额头");
                hashMap.put(cardId, false);
            } else {
                hashMap.remove(cardId);
                // The global offset is added and the sum shown with one decimal, for example 36.5
                // with offset 0.2 gives "36.7".
                thermometer.measuringSuccess(cardId, "" + String.format("%.1f", (Float.parseFloat(data) + SetThermometer.getInstance().offset)));
            }
        }
    }

    /**
     * 判断是否是浮点性
     *
     * @param value 值
     * @return
     */
    private boolean isFloat(String value) {
        boolean isFloat = true;
        try {
            Float.parseFloat(value);
        } catch (NumberFormatException e) {
            isFloat = false;
        }
        return isFloat;
    }

    /**
     * byte数组转实体类
     *
     * @param bytes
     * @return
     */
    private TemperatureInfo getTemperatureInfo(byte[] bytes) {
        TemperatureInfo temperatureInfo = null;
        // Only 6-byte frames yield a reading; other lengths return null, which cardIdToWd ignores.
        if (bytes.length == 6) {
            temperatureInfo = new TemperatureInfo();
            // Byte 2 is read as an offset from 25 and byte 3 as an offset from 36; bodyTemp starts
            // equal to the raw value and correctTempEd may change it.
            temperatureInfo.ambientTemp = getTemp(bytes[2], 25);//环境温度
            temperatureInfo.bodyRealTemp = getTemp(bytes[3], 36);//人体温度
            temperatureInfo.bodyTemp = temperatureInfo.bodyRealTemp;
            String temp = "|" + temperatureInfo.ambientTemp + "|" + temperatureInfo.bodyRealTemp;
            output("测量温度： "+temp);
            Log.d("fch777", "0: " + temp);
        }
        return temperatureInfo;
    }

    private void output(String content){
        // Calls a static output(String) method found by class name through reflection; if the
        // class or method is missing, the exception is printed and parsing goes on.
        try {
            final String className = "cn.renleno.www.player.face.arcface.FaceArcUtil";
            final String methodName = "output";
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, String.class);
            method.invoke(null, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据byte数据转成temp
     *
     * @param data 数据
     * @param temp 节点温度
     * @return 返回真实温度
     */
    private static float getTemp(byte data, float temp) {
        float value = 0;
        // Masking gives 0..255; values up to 127 add tenths, for example 0x05 with base 36 gives
        // 36.5, while larger values give (n - 255)/10, for example 0xFB gives -0.4, so 35.6.
        int tempInt = data & 0xFF;
        if (tempInt > 127) {
            value = (float) (tempInt - 255) * 1.0f / 10.0f;
        } else {
            value = (float) (tempInt) * 1.0f / 10.0f;
        }
        return temp + value;
    }

    /**
     * 温度纠正
     *
     * @param temperatureInfo
     */
    public void correctTemp3(TemperatureInfo temperatureInfo) {
        if (temperatureInfo == null) {
            return;
        }
        // Maps raw readings in bands from 31.9 up to 36.7 onto fixed values from 36.3 to 36.9, for
        // example 36.45 becomes 36.7; readings outside the bands keep their current bodyTemp.
        if (temperatureInfo.bodyRealTemp >= 31.9 && temperatureInfo.bodyRealTemp < 32) {
            temperatureInfo.bodyTemp = 36.3f;
        } else if (temperatureInfo.bodyRealTemp >= 32 && temperatureInfo.bodyRealTemp < 33) {
            temperatureInfo.bodyTemp = 36.3f;
        } else if (temperatureInfo.bodyRealTemp >= 33 && temperatureInfo.bodyRealTemp < 34) {
            temperatureInfo.bodyTemp = 36.4f;
        } else if (temperatureInfo.bodyRealTemp >= 34 && temperatureInfo.bodyRealTemp < 35) {
            temperatureInfo.bodyTemp = 36.4f;
        } else if (temperatureInfo.bodyRealTemp >= 35 && temperatureInfo.bodyRealTemp < 35.5f) {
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

    /**
     * 温度纠正
     *
     * @param temperatureInfo
     */
    public void correctTempEd(TemperatureInfo temperatureInfo) {
        if (temperatureInfo == null) {
            return;
        }

        //不纠正范围外的体温
        float makeMaxTemp = 36.9f;
        float makeMinTemp = 31.9f;

        //不纠正
        if (temperatureInfo.bodyTemp <= makeMinTemp || temperatureInfo.bodyTemp > makeMaxTemp) {
            return;
        }

        long recoverTime = 10 * 60 * 1000;//恢复十分钟
        // A baseline older than ten minutes, judged by its newTime, is dropped, so correction
        // falls back to the fixed table.
        if (lastSendTemperatureInfo != null && System.currentTimeMillis() - lastSendTemperatureInfo.newTime > recoverTime) {
            lastSendTemperatureInfo = null;
        }
        // With a fresh in-range baseline, the new value moves from the last sent bodyTemp by 0.6
        // of the change in raw temperature, for example baseline 36.6 with raw 36.0 and new raw
        // 36.2 gives 36.6 + 0.12 = 36.72.
        if (lastSendTemperatureInfo != null && !(lastSendTemperatureInfo.bodyTemp <= makeMinTemp || lastSendTemperatureInfo.bodyTemp > makeMaxTemp)) {
            float temp = lastSendTemperatureInfo.bodyTemp;
            float mutil1 = 0.6f;
            float mutil2 = 0.5f;
            float diff = (temperatureInfo.bodyRealTemp - lastSendTemperatureInfo.bodyRealTemp);
            float diffTemp = diff * mutil1;
            //差值过大时逐次减半
            while (Math.abs(diffTemp) > 0.5) {
                diffTemp = diffTemp * mutil2;
            }
            temp += diffTemp;

            // The result is kept in range: above 36.9 becomes 36.5 and below 36.1 becomes 36.4,
            // for example 36.6 + 0.48 = 37.08 becomes 36.5.
            if (temp > makeMaxTemp) {
                temp = 36.5f;
            }
            if (temp < 36.1f) {
                temp = 36.4f;
            }
            temperatureInfo.bodyTemp = temp;
            Log.d("fch777", "5: " + temperatureInfo.bodyTemp);
        } else {
            correctTemp3(temperatureInfo);
            Log.d("fch777", "4: " + temperatureInfo.bodyTemp);
        }
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public String getStringDate(long currentTime) {
        Date currentTimeDate = new Date(currentTime);
        // A new SimpleDateFormat is built on each call, so calls on different threads share no
        // formatter state.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String dateString = formatter.format(currentTimeDate);
        return dateString;
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The face-box control runs on the main looper; stopAnimation passes 2 before
                // measuring starts and startAnimation passes 1 after the result is shown.
                element.getDataProvider().faceRectControl(2);
            }
        });
    }

    /**
     * 开始动画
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
