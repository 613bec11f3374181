/*
 * Measures a recognized face's body temperature with a serial thermometer that answers in text
 * frames. SendSerialThread keeps sending the measure command. Each reply goes through
 * receivedThermometer to cardIdToWd, which parses it, corrects it, filters it and adds it to a
 * capped list of recent readings. recognize posts a message to a HandlerThread, where
 * measuringTemperature takes the newest reading if it is fresh enough. If it is not,
 * measuringTemperature waits on a semaphore that cardIdToWd releases when a fresh reading arrives.
 * dealWithThermometer passes the outcome to the Thermometer callbacks, animation calls are posted
 * to the main thread, and the busy flag clears after a delay.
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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Each instance starts two threads in its constructor, recognizeThread and SendSerialThread; stop
 * ends only SendSerialThread.
 */
public class MeasuringHELThermometer implements MeasuringImp {

    //最小有效值
    private static final float EFFECTIVE_MIN_VALUE = 35.5f;

    //集合里最多条数
    private static final int MAX_SIZE = 20;

    //测量超时时间 超过次时间自动结束测量
    private static final long MEASURE_OVER_TIME = 8000;

    //视频发现人脸
    private static final int RECOGNIZE = 1;

    /**
     * Command text that sendMeasuringCmd passes to the data provider; it is lower-cased once, when
     * the class loads.
     */
    private static final String CMD_MEASURE = "5E485444574F53480D".toLowerCase();

    //记录上次测量时间
    private long lastMeasureTime, lastRecognizeTime;

    /**
     * Starts nonzero so that cardIdToWd cannot release the semaphore before any measurement; it
     * becomes 0 only while a measurement has found no fresh reading.
     */
    private float lastTemperature = 0.01f;

    /**
     * Holds cards whose last measurement failed, stored as false. With isSame true, recognize
     * starts a measurement only for a card found here, and a successful measurement removes the
     * card.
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
    /**
     * How long isMeasuring stays true after a result has been reported.
     */
    private long RESULT_DELAY_TIME = 1500;//延时后可以清空结果视野
    /**
     * Newest reading is at the end, and each add is followed by trimming to MAX_SIZE; Vector
     * synchronizes each single add, get and remove call.
     */
    private Vector<TemperatureInfo> temperatureInfoList = new Vector<>();//温度集合

    /**
     * Starts with no permits. cardIdToWd releases one when a fresh reading arrives while a
     * measurement waits, and measuringTemperature waits on it with a timeout.
     */
    private Semaphore taskSemphore = new Semaphore(0);
    private Element element;
    private Thermometer thermometer;
    private HandlerThread recognizeThread = new HandlerThread("recognizeThread"); // 识别线程

    /**
     * Bound to recognizeThread's looper, so measuringTemperature and the delayed reset of the busy
     * flag run one after another on that thread.
     */
    private Handler recognizeHandler;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Correction added to every parsed body temperature; initEle loads it once from Utils.
     */
    private float tempValue = 0;
    /**
     * Freshness window in ms: a reading counts only if lastRecognizeTime minus its newTime is
     * below this value. For example, with a start at 5000, a reading at 4200 gives 800, which is
     * below 1000 and accepted; a reading at 3900 gives 1100 and is rejected.
     */
    private long RECOGNIZE_NEW_TIME = 1000;//最新温度有效间隔,超出该范围视为无效结果

    /**
     * Longest time, in ms, that measuringTemperature waits on the semaphore for a fresh reading.
     */
    private long MEASURING_TIME = 3000;//图像测量过程中 温度结果不是最新结果的,最多允许多长时间的延时!
    /**
     * When true, a measurement that finds no reading reports a random value instead of an error.
     */
    private boolean isVirtual = false;//是否虚拟温度
    private SendSerialThread sendSerialThread;

    public MeasuringHELThermometer(Element element, Thermometer thermometer) {
        this.element = element;
        this.thermometer = thermometer;
        // The thread must be started before getLooper, because the looper only exists once the
        // thread runs.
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
        sendSerialThread=new SendSerialThread();
        // sendTime begins at 0, so the first command goes out on the sender's first poll.
        sendSerialThread.startThread();
        initEle();

    }

    private void initEle() {
        tempValue = Utils.getTempValue(thermometer.context);
    }
    /**
     *  先发现人脸 才测量
     * @param cardId
     */
    @Override
    public void recognize(String cardId, boolean isSame) {

        // With isSame false, every call measures; with isSame true, only a card present in hashMap
        // does. The card id is stored before posting so that dealWithThermometer reports against
        // it.
        if (!isSame || hashMap.containsKey(cardId)) {//同一人还存在id里,才是真正的同一人

            this.cardId = cardId;
            sendMessage(RECOGNIZE, null);
        }
    }

    /**
     * Same gate as recognize, but with no side effects.
     */
    public boolean canMeasuring(String cardId, boolean isSame) {
        return (!isSame || hashMap.containsKey(cardId));
    }

    /**
     * 在未测量或者 正在测量但是超过了8秒时 才可测量
     *
     * @param cardId
     * @return
     */
    @Override
    public boolean canMeasuring(String cardId) {

        // cardId is not used. The result is true when idle, or when the current measurement
        // started at least 8000 ms ago, which treats a stuck measurement as over.
        return (!isMeasuring || System.currentTimeMillis() - lastMeasureTime >= MEASURE_OVER_TIME);
    }

    @Override
    public void receivedThermometer(String thermometerData) {
        if (!TextUtils.isEmpty(thermometerData)) {
            // Setting sendTime to 0 makes the sender's next 50 ms poll see more than DELAY_TIME
            // elapsed. Each received frame therefore triggers a new command almost at once, and
            // with no frames the command repeats every 3 s.
            sendSerialThread.resetSendTime();//如果收到数据 则重置发送时间 说明温度是稳定的
            cardIdToWd(thermometerData);
        }
    }

    @Override
    public void stop() {
        if(sendSerialThread!=null){
            // Blocks until the sender loop ends; the field is then set to null so that a second
            // stop does nothing.
            sendSerialThread.stopThread();
            sendSerialThread=null;
        }
    }

    @Override
    public void setFaceAtt(Thermometer.FaceAtt faceAtt) {
        if(faceAtt!=null){
            // A null argument keeps the defaults; otherwise both time windows and the virtual flag
            // are taken from the face attributes.
            RECOGNIZE_NEW_TIME=faceAtt.getMeasureTime();
            MEASURING_TIME=faceAtt.getMeasureMaxTime();
            isVirtual=faceAtt.getVirtual();
        }
    }

    private void sendMessage(int what, Object object) {
        // Drops any queued RECOGNIZE that has not been handled yet, so rapid recognitions collapse
        // into one pending measurement.
        recognizeHandler.removeMessages(what);
        Message msg = recognizeHandler.obtainMessage(what, object);
        msg.sendToTarget();
    }

    /**
     * 测量
     */
    private void measuringTemperature() {

        // A message that arrives while isMeasuring is still true and the measurement is younger
        // than MEASURE_OVER_TIME is dropped without effect.
        if (!isMeasuring || System.currentTimeMillis() - lastMeasureTime >= MEASURE_OVER_TIME) {//未测量,发起测量
            // The freshness window counts from this moment, so only readings near the start of
            // this measurement qualify.
            lastRecognizeTime=System.currentTimeMillis();
            thermometer.measuringLoading("", "正在测量，请稍等");
            lastMeasureTime = System.currentTimeMillis();
            isMeasuring = true;

            // The newest stored reading is tried first. A 0 result also sets lastTemperature to 0,
            // which allows cardIdToWd to release the semaphore for a fresh reading.
            float temperature = getSuitableTemperature();
            lastTemperature = temperature;
            if (temperature == 0) {//无合适温度数据
                try {
                    System.currentTimeMillis();
                    // Returns early on a release or gives up after MEASURING_TIME ms; either way
                    // the list is checked once more.
                    taskSemphore.tryAcquire(MEASURING_TIME, TimeUnit.MILLISECONDS);
                    temperature = getSuitableTemperature();
                    lastTemperature = temperature;
                } catch (Exception e1) {

                }
            }

            //真实温度和虚拟温度
            String rdWd = "error";
            if (temperature == 0) {
                float v = 36.0f + new Random().nextFloat();
                // nextInt(4) - 2 lies in -2..1, so the fallback is 36.3, 36.4, 36.5 or 36.6.
                // lastTemperature then becomes nonzero, so later readings release nothing.
                temperature = 36.5f + (new Random().nextInt(4) - 2) / 10f;
                lastTemperature = temperature;
                // Outside virtual mode, rdWd stays "error", which fails isFloat, so
                // dealWithThermometer shows the error message.
                if(isVirtual){
                    rdWd =  temperature  + "";
                }

            } else {
                rdWd =  temperature  + "";
            }
            dealWithThermometer(rdWd);
            stopAnimation();
            // After RESULT_DELAY_TIME the same thread clears isMeasuring and restarts the
            // animation; until then every new measurement is refused.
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
        // Correction runs before the threshold, so EFFECTIVE_MIN_VALUE is compared against the
        // corrected value.
        correctTempEd(temperatureInfo);
        if (temperatureInfo != null && temperatureInfo.bodyTemp > EFFECTIVE_MIN_VALUE) {
            temperatureInfoList.add(temperatureInfo);
            //上限20
            if (temperatureInfoList.size() > MAX_SIZE) {
                // Removing index 0 after each add keeps at most MAX_SIZE readings, dropping the
                // oldest.
                temperatureInfoList.remove(0);
            }


            // Releases only while a measurement is waiting (lastTemperature is 0) and the new
            // reading is inside the freshness window.
            if (lastTemperature == 0 && lastRecognizeTime -temperatureInfo.newTime < RECOGNIZE_NEW_TIME) {
                taskSemphore.release();
            }


        }
        return str;
    }

    public void correctTempEd(TemperatureInfo temperatureInfo) {
        if (temperatureInfo != null) {
            temperatureInfo.bodyTemp=temperatureInfo.bodyTemp+tempValue;
        }
    }

    private TemperatureInfo dataToTemperatureInfo(String cardId) {
        //示例：5E 48 54 44 57 4F 53 48 20 33 36 2E 31 20 0D
        String mid = cardId.replace(" ", "");
        TemperatureInfo temperatureInfo=new TemperatureInfo();
        // The frame must start with 5E and end with 0D, and it needs at least 18 hex characters
        // for substring(16) to be valid.
        if (mid.startsWith("5E") && mid.endsWith("0D") && mid.length()>=18) {
            // Skips the first 16 hex characters (8 bytes) and removes every 0D pair from the
            // remainder before converting it to bytes.
            byte[] bs = SerialPortUtils.hexToByteArray(mid.substring(16).replace("0D", ""));
            try {
                String s = new String(bs, "ASCII");
                output("HEL测量温度："+s);

                // Any C is removed from the ASCII text, and bodyTemp is set only if the rest
                // parses as a float.
                s=s.replace("C","");
                if(isFloat(s)){ temperatureInfo.bodyTemp=Float.parseFloat(s);}

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Never null: a frame that fails the checks still yields an object, and cardIdToWd's
        // threshold decides whether it is kept.
        return temperatureInfo;
    }

    /**
     * 获取合适温度
     *
     * @return
     */
    private float getSuitableTemperature() {
        try {
            float t = 0;
            // 当前合适温度 判断合规
            TemperatureInfo info1 = temperatureInfoList.get(temperatureInfoList.size() - 1);
            if (lastRecognizeTime - info1.newTime < RECOGNIZE_NEW_TIME) {
                t = info1.bodyTemp;
            }
            return t;
        } catch (Exception e) {
            return 0;
        }
    }



    /**
     * 测量后 是否允许结果操作
     *
     * @param str
     */
    private void dealWithThermometer(String str) {

        // Without a card id nothing is reported, whatever the result.
        if (!TextUtils.isEmpty(cardId)) {
            if (!isFloat(str)) {
                thermometer.measuringLoading(cardId, "测量错误，请重新测量");

                //测量错误的 允许继续测量
                hashMap.put(cardId, false);
            } else {
                // The card leaves hashMap. The shown value adds the SetThermometer offset and is
                // formatted to one decimal: for example, 36.44 with an offset of 0.1 gives 36.5.
                hashMap.remove(cardId);
                SetThermometer pointTT = SetThermometer.getInstance();
                thermometer.measuringSuccess(cardId,
                        "" + String.format("%.1f", Float.valueOf(Float.parseFloat(str) + pointTT.offset)));
            }
        }
    }

    /**
     * Any text that Float.parseFloat accepts counts as a valid result.
     */
    private boolean isFloat(String str){
        try{
            // 利用包装类的转换功能对字符串进行判断
            Float.parseFloat(str);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * Hands the text to a static output(String) method found by reflection; exceptions from the
     * lookup or the call are printed and ignored.
     */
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
    // ---------------------
    private static float getTemp(byte b, float adjust) {
        float value;
        // Bytes 0..127 give 0.0..12.7. Bytes above 127 give (value - 255) / 10, so 0xFB, which is
        // 251, gives -0.4. adjust is then added to the result.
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

    public void correctTemp3(TemperatureInfo info ) {
    }

    public String getStringDate(long timeMillis) {
        // Keeps only the time of day to the millisecond, in the default time zone.
        Date currentTime = new Date(timeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 停止人脸框动画
     */
    private void stopAnimation() {
        // Runs on the main thread rather than on the recognize thread that calls this method.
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

    private void sendMeasuringCmd() {
        // Called only from SendSerialThread's loop.
        element.getDataProvider().measuringTemperature(CMD_MEASURE);
    }


    /**
     * 定时发送测量指令线程
     * 每回正常收到数据重置下发送时间
     */
    class SendSerialThread extends Thread {
        /**
         * Minimum interval in ms between commands when resetSendTime is not called.
         */
        private static final long DELAY_TIME = 3000;
        /**
         * The loop keeps running while this is true; stopThread clears it.
         */
        private boolean live;
        /**
         * A value of 0 makes the next poll send at once, as it does at start-up.
         */
        private long sendTime = 0;//上次发送时间 单位毫秒

        public SendSerialThread() {
            super("SendSerialThread");

        }

        public void startThread() {
            live = true;
            start();
        }

        public void resetSendTime(){
            sendTime=0;
        }

        public void stopThread() {
            live = false;
            // The interrupt cuts the 50 ms sleep short, so the loop sees live as false without
            // finishing the wait.
            interrupt();
            try {
                // The caller blocks here until run has returned.
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            while (live) {

                // Polls every 50 ms; a command goes out once more than DELAY_TIME has passed since
                // the last send, or right after resetSendTime.
                if (System.currentTimeMillis() - sendTime > DELAY_TIME) {//3秒未发送数据
                    sendMeasuringCmd();
                    sendTime = System.currentTimeMillis();
                }
                try {
                    sleep(50);
                } catch (InterruptedException e) {

                }
            }
        }
    }
}
