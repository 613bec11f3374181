/*
 * Drives a USB ID-card reader through a device library on a background thread and reports status
 * text and decoded card data through IdCardListener. getIdCardUtil returns a lazily created
 * singleton and creates the shared static device object when it is null. Callers set a listener,
 * call startReadId to start the polling thread if none exists and to arm a read, call stopIdCard
 * to disarm it, and call release to stop the thread and close the device. Each pass of the thread
 * checks the module status and, when armed and a card is found, reads it under a semaphore and
 * then sleeps about a second. A successful read, or three consecutive failures, disarms the loop
 * until startReadId is called again.
 */
package cn.renleno.www.player.utils;

import android.content.Context;

import cn.renleno.www.models.government.print.IdCardModel;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.hdos.usbdevice.publicSecurityIDCardLib;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class IdCardUtil {

    /**
     * Shared by the singleton and the polling thread, which closes, nulls or recreates it after
     * device errors.
     */
    private static publicSecurityIDCardLib iDCardDevice;
    public static IdCardUtil idCardUtil;

    public static IdCardUtil getIdCardUtil(Context context){
        if(idCardUtil==null){
            synchronized (IdCardUtil.class){
                if(idCardUtil==null){
                    idCardUtil=new IdCardUtil(context);
                }
            }
        }
        // Runs on every call, so a device nulled by the polling thread is recreated here with the
        // caller's context. The constructor keeps no context.
        if(iDCardDevice==null){
            iDCardDevice=new publicSecurityIDCardLib(context);
        }
        return idCardUtil;
    }

    /**
     * Set by startReadId and used when the thread recreates the device; null before startReadId is
     * first called.
     */
    private Context context;

    private IdCardUtil(Context context) {}

    private Boolean faceValidation=false;
    /**
     * Passed back unchanged with every listener callback.
     */
    private String serverTypeID;

    private IdCardListener idCardListener;

    /**
     * Callbacks run on ReadIDCardThread, not the main thread, so listeners that touch views need
     * to switch threads.
     */
    public interface IdCardListener {
        /**
         * 显示设备状态
         * @param ts 显示内容
         */
        void showIdCardDialog(String ts,String serverTypeID);

        void getIdCard(IdCardModel idCardModel,String serverTypeID);
    }
    /**
     * Set this before startReadId; every callback is skipped while the listener is null.
     */
    public void setIdCardListener(IdCardListener idCardListener ,boolean faceValidation) {
        this.idCardListener = idCardListener;
        this.faceValidation=faceValidation;
    }
    private ReadIDCardThread readIDCardThread = null;  //读取身份证线程
    /**
     * Holds the latest module status from the thread; the read result further down uses a local
     * variable of the same name.
     */
    int ret=0;

    /**
     * The thread is built only when none exists and is reused afterwards. The empty status string
     * is sent right away, before any polling result.
     */
    public void startReadId(Context context,String serverTypeID){
        this.context=context;
        this.serverTypeID=serverTypeID;
        if (readIDCardThread == null) {
            readIDCardThread = new ReadIDCardThread(context);
            readIDCardThread.start();
        }
        // Re-arms an existing thread that disarmed itself after a success or after three failures.
        readIDCardThread.isStartUpData = true;
        if (idCardListener != null) {
            idCardListener.showIdCardDialog("",serverTypeID);
        }
    }

    /**
     * Nulling the thread makes the next startReadId build a new one. The device is closed, but the
     * static reference is kept.
     */
    public void release() {
        if (readIDCardThread != null) {
            readIDCardThread.requestStop();
            readIDCardThread = null;
        }
        if (iDCardDevice != null)
            iDCardDevice.closeDevice();
    }

    /**
     * Disarms reading without stopping the thread, which keeps checking the module status every
     * pass.
     */
    public void stopIdCard(){
        if (readIDCardThread != null) {
            readIDCardThread.isStartUpData = false;
        }
    }

    private class ReadIDCardThread extends Thread {
        private boolean isStartUpData = true;

        /**
         * Volatile because it is written from the caller's thread and read by the loop.
         */
        private volatile boolean stopRequested = false;

        /**
         * One permit, taken around each card read and given back in the finally block.
         */
        private Semaphore sendSemaphore = new Semaphore(1);

        /**
         * Counts consecutive failed reads. It is reset by a success, by the third failure, and by
         * passes that find no card to read.
         */
        private int readIDCardFrequency = 0;


        public ReadIDCardThread(Context context) {
            super("ReadIDCardThread");
            pkName = context.getPackageName();
            readIDCardFrequency = 0;
        }

        public void setStartUpData(boolean isStartUpData) {
            this.isStartUpData = isStartUpData;
            readIDCardFrequency = 0;
        }

        /**
         * The interrupt wakes the thread from sleep or from acquire so it can reach the
         * stopRequested check sooner.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStartUpData = false;
            readIDCardFrequency = 0;
            this.interrupt();
        }

        /**
         * Output buffer handed to each read call, zeroed before every read.
         */
        byte[] BmpFile = new byte[38556];
        String pkName;

        @Override
        public void run() {
            // stopRequested is checked only at the top of the loop, so a pass already running
            // finishes first.
            while (!stopRequested) {
                try {
                    ret = iDCardDevice.getSAMStatus();
                    // A non-0x90 status reports a message carrying the code. The device is
                    // recreated only when a listener is set, because that step sits inside the
                    // listener check.
                    if (ret != 0x90) {
                        if (idCardListener != null) {
                            idCardListener.showIdCardDialog("\u83b7\u53d6\u8eab\u4efd\u8bc1\u6a21\u5757\u72b6\u6001\u5931\u8d25!\u72b6\u6001\u4e3aret=" + ret,serverTypeID);
                            if (iDCardDevice != null){
                                iDCardDevice.closeDevice();
                                iDCardDevice = null;
                                iDCardDevice = new publicSecurityIDCardLib(context);
                            }
                        }
                    }else{
                        try {
                            // If the first call does not return 0x9f, the else-if below calls
                            // getStartFindIDCard a second time in the same pass.
                            if (isStartUpData && iDCardDevice.getStartFindIDCard() == 0x9f) {
                                boolean isSemaphoreAcquired = false;
                                try {
                                    //获取信号量
                                    sendSemaphore.acquire();
                                    isSemaphoreAcquired = true;
                                    Arrays.fill(BmpFile, (byte) 0);
                                    // Filled by the library; only slots 0, 2 and 5 are read below.
                                    String[] decodeInfo = new String[13];
                                    if (idCardListener != null) {
                                        idCardListener.showIdCardDialog("\u6b63\u5728\u8bfb\u53d6\u8eab\u4efd\u8bc1\u4fe1\u606f,\u8bf7\u4e0d\u8981\u79fb\u8d70\u8eab\u4efd\u8bc1!",serverTypeID);
                                    }
                                    int ret = iDCardDevice.PICC_Reader_ForeignerIDCard(decodeInfo, BmpFile, pkName);
                                    //读证失败
                                    if (ret < 0) {
                                        isStartUpData = true;
                                        readIDCardFrequency++;
                                        // Three negative results in a row take the counter to 1, 2
                                        // and 3, then reset it to 0, disarm reading and report
                                        // failure once.
                                        if (readIDCardFrequency >= 3) {
                                            readIDCardFrequency = 0;
                                            isStartUpData = false;
                                            if (idCardListener != null) {
                                                idCardListener.showIdCardDialog("\u8eab\u4efd\u8bc1\u4fe1\u606f\u8bfb\u53d6\u5931\u8d25!",serverTypeID);
                                            }
                                        }
                                    }
                                    /*************************** 读证成功判断 ****************************************/
                                    else if (ret == 0) {
                                        // Result 0 takes the trimmed name from slot 0 and the ID
                                        // from slot 5; result 1 below uses slot 2 for the ID.
                                        readIDCardFrequency = 0;
                                        isStartUpData = false;
                                        IdCardModel idCardModel = new IdCardModel();
                                        idCardModel.setName(decodeInfo[0].trim());
                                        idCardModel.setIdCard(decodeInfo[5]);
                                        if (idCardListener != null) {
                                            idCardListener.getIdCard(idCardModel,serverTypeID);
                                        }
                                    } else if ((ret == 1)) {
                                        readIDCardFrequency = 0;
                                        isStartUpData = false;
                                        IdCardModel idCardModel = new IdCardModel();
                                        idCardModel.setName(decodeInfo[0].trim());
                                        idCardModel.setIdCard(decodeInfo[2]);
                                        if (idCardListener != null) {
                                            idCardListener.getIdCard(idCardModel,serverTypeID);
                                        }
                                    }
                                } finally {
                                    // Released only after a successful acquire, so an interrupt
                                    // during acquire does not add an extra permit.
                                    if (isSemaphoreAcquired) {
                                        //释放信号量
                                        sendSemaphore.release();
                                    }
                                }
                            } else if ((isStartUpData) && (iDCardDevice.getStartFindIDCard()) == 0x00) {
                                // This result closes and nulls the shared device; the next
                                // getIdCardUtil call creates a new one.
                                readIDCardFrequency = 0;
                                if (iDCardDevice != null) {
                                    iDCardDevice.closeDevice();
                                    iDCardDevice = null;
                                }
                                if (idCardListener != null) {
                                    idCardListener.showIdCardDialog("\u8eab\u4efd\u8bc1\u8bbe\u5907\u8bfb\u53d6\u5931\u8d25!",serverTypeID);
                                }
                            } else {
                                readIDCardFrequency = 0;
                            }
                        } catch (InterruptedException e) {
                            // An interrupt during acquire ends the thread for good.
                            return;
                        } catch (Exception e) {
                        }

                    }

                } catch (Exception e) {
                    //如果出现设备卡死的情况，则关闭设备，重新获取设备
                    if (iDCardDevice != null) {
                        // Any exception from the outer block recreates the device if one exists,
                        // waits a second and skips the normal pause below.
                        iDCardDevice.closeDevice();
                        iDCardDevice = null;
                        iDCardDevice = new publicSecurityIDCardLib(context);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interrupted) {
                        // An interrupted sleep is only logged; the loop ends only once
                        // stopRequested is true.
                        PlayerLogWriter.getLogWriter().log(interrupted);
                    }
                    continue;
                }
                try {
                    // Normal pause between polling passes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }
}
