/*
 * Base view for paged content that keeps the devices of a sync group on the same page by sending
 * UDP messages. setElement reads the program hash, the device id and the element settings, and
 * initSyncGroup, retried by AsyncTaskSyncGroup, loads the group list, hashes it and decides
 * whether this device is the master. The master calls sendUdpSync, which starts a UDPSender thread
 * that sends the current paging as a JSON SyncModel to the other members on a fixed port. Other
 * devices run a UDPReceiver through startUdpReceive; it checks each packet with isContain, copies
 * the paging and asks the subclass to reload through sendGetDataMsg. release stops both threads
 * and cancels the group task.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 轮播，支持分组内通过UDP同步翻页
 */


public abstract class ScheduleView extends LinearLayout implements IBaseView {

    public ScheduleView(Context context, String style) {
        super(context);
        mStyle = style;
    }

    /**
     * The field initializer runs before the constructor body, so the style passed to the
     * constructor is the value that stays.
     */
    public String mStyle = "";// 风格

    /**
     * Receivers accept a packet only when its program hash matches this value, ignoring case, so
     * devices playing a different program ignore the master.
     */
    public String MD5_ProgramContent;// 节目内容MD5
    /**
     * Set only by initSyncGroup; sendUdpSync does nothing unless this is true.
     */
    public boolean isMaster = false;// 是否是主控
    /**
     * These paging values are what the master sends, and on other devices isContain overwrites
     * them with the master's values.
     */
    public int curPage = 0;// 当前页
    public int pageSize = 1;// 页大小
    public int totalPageSize = 1;// 总页数
    public int numCol = 1; // 列
    public int numRow = 1; // 行

    public Element mElement;// 当前元素

    /**
     * Stays null until initSyncGroup succeeds and is reset to null when it fails; sending needs at
     * least two entries.
     */
    public List<SyncGroupItem> mSyncGroup = null;// 分组
    public UDPSender mUdpSender;// UDP发送
    public UDPReceiver mUdpReceiver;// UDP接收

    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;// 异步获取分组

    /**
     * Hash of the JSON form of the group list; a packet is accepted only if its group hash equals
     * this one, so both sides must hold an identical list.
     */
    private String mSyncGroup_MD5;// 分组信息MD5

    // 当前组序
    public int syncNO = 0;

    /**
     * UDPSender skips the entry with this id; while it is null the sender sends to no one.
     */
    private String deviceId = null;// 设备id
    public String docType;// 文件类型
    protected String scheduleType = "0";// 排程类型
    protected String skinColor = "default";// 皮肤颜色
    protected boolean hidePageNum = false;// 是否隐藏页码

    /**
     * Each setting is read in its own try block, so one failing lookup is logged without skipping
     * the settings after it.
     */
    @Override
    public void setElement(Element element) {
        mElement = element;
        try {
            // If any call in this chain throws, the hash and the device id keep their previous
            // values, which start as null.
            MD5_ProgramContent = Utils.getMd5(element.getDataProvider()
                    .getCurrentProgramTask().getProgram().getXml());
            deviceId = element.getDataProvider().getDeviceId();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            docType = element.getElementData().get("docType");
            if (!TextUtils.isEmpty(docType)) {
                // Full-width commas become ASCII commas, so a value written as "a，b" is stored as
                // "a,b".
                docType = docType.replaceAll("，", ",");
            } else {
                docType = "";
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            // A missing or empty value is stored as null or "" first and then replaced with
            // "default".
            skinColor = element.getElementData().get("skincolor");
            if (TextUtils.isEmpty(skinColor))
                skinColor = "default";
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            String value = element.getElementData().get("scheduleType");
            // Only a non-empty value replaces the default "0".
            if (!TextUtils.isEmpty(value))
                scheduleType = value;
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            String value = element.getElementData().get("hidePageNum");
            if (!TextUtils.isEmpty(value)) {
                // parseBoolean yields true only for "true" in any case, so a value like "yes"
                // gives false.
                hidePageNum = Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 通知页面获取数据
     *
     * @param delay 延迟
     * @param type  消息类型，取值为GET_DATA_MSG_*
     */
    public abstract void sendGetDataMsg(long delay, int type);

    /**
     * 主控向分组内其他设备发送UDP同步消息
     *
     * @param isTest   true:直接发送testData false：发送当前页码信息
     * @param testData 测试数据
     */
    public synchronized void sendUdpSync(boolean isTest, String testData) {
        try {
            // Only the master sends, and only when the group has two or more members.
            if (mSyncGroup != null && isMaster && mSyncGroup.size() > 1) {
                // An empty or null testData in test mode leaves data empty, so no thread is
                // started.
                String data = "";
                if (isTest) {
                    data = testData;
                } else {
                    SyncModel syncModel = new SyncModel(this.MD5_ProgramContent, this.curPage, this.pageSize, this.totalPageSize, numCol, numRow, mSyncGroup_MD5);
                    data = GSONHelper.getInstance().toJson(syncModel, new TypeToken<SyncModel>() {
                    }.getType());
                }
                if (!TextUtils.isEmpty(data)) {
                    // The previous sender is stopped first, so only one send thread is started per
                    // call; the method is synchronized, so concurrent calls cannot both replace
                    // mUdpSender.
                    if (mUdpSender != null) {
                        mUdpSender.stopDataServer();
                        mUdpSender = null;
                    }
                    mUdpSender = new UDPSender();
                    mUdpSender.setData(data);
                    mUdpSender.start();
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 分组同步对象
     */
    class SyncModel {
        private int curPage = 0;// 当前页
        private int pageSize = 6;// 页大小
        private int totalPageSize = 1;// 总页数
        private int numCol = 1; // 列
        private int numRow = 1; // 行
        /**
         * Stamped when the model is built and used by receivers as a message id: a packet whose
         * time equals the last one seen is dropped.
         */
        private long time = new Date().getTime();
        private String MD5_ProgramContent; // 节目数据MD5
        private String SyncGroupModel_MD5;// 分组数据MD5

        public SyncModel(String MD5_ProgramContent, int curPage, int pageSize, int totalPageSize, int numCol, int numRow,
                         String SyncGroupModel_MD5) {
            this.MD5_ProgramContent = MD5_ProgramContent;
            this.curPage = curPage;
            this.pageSize = pageSize;
            this.totalPageSize = totalPageSize;
            this.SyncGroupModel_MD5 = SyncGroupModel_MD5;
            this.numCol = numCol;
            this.numRow = numRow;
        }

        public int getCurPage() {
            return curPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalPageSize() {
            return totalPageSize;
        }

        public int getNumCol() {
            return numCol;
        }

        public int getNumRow() {
            return numRow;
        }

        public String getSyncGroupModel_MD5() {
            return SyncGroupModel_MD5;
        }

        public String getMD5_ProgramContent() {
            return MD5_ProgramContent;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * The last model seen by isContain, recorded even when its later checks fail.
     */
    private SyncModel lastSyncModel = null;

    /**
     * 判断消息是否是包含在里面，如果是就更新页码等信息
     */
    public boolean isContain(SyncModel syncModel) {
        boolean result = false;
        if (syncModel != null && (lastSyncModel == null || lastSyncModel.getTime() != syncModel.getTime())) {
            lastSyncModel = syncModel;
            if (this.MD5_ProgramContent != null && this.MD5_ProgramContent.equalsIgnoreCase(syncModel.getMD5_ProgramContent())) {
                if (mSyncGroup_MD5 != null && mSyncGroup_MD5.equalsIgnoreCase(syncModel.getSyncGroupModel_MD5())
                        && isValidPaging(syncModel)) {
                    this.curPage = syncModel.getCurPage();
                    this.pageSize = syncModel.getPageSize();
                    this.totalPageSize = syncModel.getTotalPageSize();
                    this.numCol = syncModel.getNumCol();
                    this.numRow = syncModel.getNumRow();
                    result = true;
                }
            }
        }

        return result;
    }

    private static boolean isValidPaging(SyncModel syncModel) {
        // It rejects a negative page, a page size or grid dimension of zero or less, and a
        // negative total; a total of 0 still passes.
        return syncModel.getCurPage() >= 0
                && syncModel.getPageSize() > 0
                && syncModel.getTotalPageSize() >= 0
                && syncModel.getNumCol() > 0
                && syncModel.getNumRow() > 0;
    }

    /**
     * 获取分组信息
     */
    public boolean initSyncGroup(Element element) {
        // The result becomes true once the provider call returns, even with a null list, and
        // AsyncTaskSyncGroup stops retrying on true.
        boolean result = false;
        IDataProvider dataProvider = element.getDataProvider();
        try {

            mSyncGroup = dataProvider.getSycGroup();
            result = true;
            if (mSyncGroup != null && mSyncGroup.size() > 0) {
                // The hash covers the whole serialized list, including its order, so members must
                // see the same list in the same order to accept each other's packets.
                mSyncGroup_MD5 = Utils
                        .getMd5(GSONHelper
                                .getInstance()
                                .toJson(mSyncGroup,
                                        new TypeToken<List<SyncGroupItem>>() {
                                        }.getType()));
                // The position of this device's id in the list becomes syncNO, and position 0
                // makes it the master. If the id is absent, syncNO and isMaster keep their
                // previous values.
                for (int i = 0; i < mSyncGroup.size(); i++) {
                    SyncGroupItem syncGroupItem = mSyncGroup.get(i);
                    String childDeviceId = syncGroupItem.getDeviceId();
                    // A null device id from the provider throws here, and the catch turns that
                    // into a failed attempt.
                    if (dataProvider.getDeviceId().equals(childDeviceId)) {
                        this.syncNO = i;
                        if (i == 0)
                            this.isMaster = true;
                        break;
                    }
                }
            } else {
                // With no group list this device syncs with no one and counts as its own master.
                this.syncNO = 0;
                this.isMaster = true;
            }
        } catch (Exception ex) {
            // A failed attempt returns false so the task retries, and a null list also stops
            // sendUdpSync from sending.
            mSyncGroup = null;
        }
        return result;
    }

    /**
     * UDP发送线程
     */
    class UDPSender extends Thread {
        private boolean isRun = true;
        private String data;
        /**
         * With one attempt the loop body runs once, and the random pause after sending is skipped.
         */
        private int TRY_TIMES = 1;// 尝试次数

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Interrupting breaks a pending Thread.sleep; the exception is logged, and the finally
         * block sees isRun false and returns.
         */
        public synchronized void stopDataServer() {
            try {
                this.isRun = false;
                this.interrupt();
            } catch (Exception ex) {

            }
        }

        @Override
        public void run() {
            System.out.println("Ready to send.....");
            while (isRun && TRY_TIMES > 0) {
                TRY_TIMES--;
                DatagramSocket ds = null;
                DatagramPacket dp = null;
                byte[] buf = null;
                try {
                    ds = new DatagramSocket();
                    // A null data string throws here, and the exception is logged without sending.
                    buf = data.getBytes("utf-8");
                    {// 发送数据
                        String str = "I send: " + data;
                        System.out.println(str);
                        // Each member with a non-empty IP other than this device gets one packet,
                        // with 100 ms between packets.
                        if (mSyncGroup != null) {
                            for (SyncGroupItem syncGroupItem : mSyncGroup) {
                                String ip = syncGroupItem.getIp();
                                if (!TextUtils.isEmpty(ip)) {
                                    if (deviceId != null && !deviceId.equalsIgnoreCase(syncGroupItem.getDeviceId())) {
                                        dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), PORT);
                                        ds.send(dp);
                                        Thread.sleep(100);
                                    }
                                }
                            }
                        }
                        if (TRY_TIMES > 0) {
                            Random random = new Random();
                            // nextInt(500) gives 0 to 499, so the pause between attempts is 500 to
                            // 999 ms.
                            int ranTime = random.nextInt(500);
                            ranTime = 500 + ranTime;
                            Thread.sleep(ranTime);
                        }
                    }

                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                } finally {
                    if (buf != null)
                        buf = null;
                    if (dp != null)
                        dp = null;
                    // A fresh socket is opened and closed on each attempt.
                    if (ds != null) {
                        try {
                            ds.disconnect();
                            ds.close();
                            ds = null;
                        } catch (Exception ex) {

                        }
                    }
                    if (!isRun)
                        return;
                }
            }
        }
    }

    /**
     * UDP接收线程
     */
    class UDPReceiver extends Thread {

        private boolean isRun = true;
        /**
         * Each receive uses a 4096-byte buffer; a longer datagram is cut to that length and will
         * fail to parse.
         */
        private int datasize = 4096;// 设置需要拿到数据的大小
        private DatagramSocket ds = null;

        /**
         * Closing the socket makes a blocked receive throw, so the loop wakes and ends. join then
         * makes the caller wait until the thread has finished.
         */
        public synchronized void stopDataServer() {
            try {
                this.isRun = false;
                if (ds != null) {
                    ds.disconnect();
                    ds.close();
                    ds = null;
                }
                this.interrupt();
                this.join();
            } catch (Exception ex) {

            }
        }

        @Override
        public void run() {
            System.out.println("Ready to receive.....");
            try {

                try {
                    // Binds the fixed port; if that fails, the outer catch logs it and the thread
                    // ends.
                    ds = new DatagramSocket(PORT);
                    while (isRun) {
                        byte[] buf = null;
                        DatagramPacket dp = null;
                        try {
                            buf = new byte[datasize];
                            dp = new DatagramPacket(buf, datasize);
                            // Opens a new socket on the same port when the current one is missing
                            // or closed.
                            if (ds == null || ds.isClosed()) {
                                ds = null;
                                ds = new DatagramSocket(PORT);
                            }
                            ds.receive(dp);

                            {// 抓取数据
                                // getData returns the whole buffer, and trim removes the trailing
                                // zero bytes left after the message, since it strips every char at
                                // or below a space.
                                byte[] data = dp.getData();
                                String str1 = new String(data, "UTF-8");
                                str1 = str1.trim();
                                String ip = dp.getAddress().getHostAddress();
                                String str = "I received: " + str1 + " from: " + ip;
                                System.out.println(str);
                                SyncModel syncModel = null;
                                try {
                                    // A packet that fails to parse leaves syncModel null, which
                                    // isContain rejects.
                                    syncModel = (SyncModel) GSONHelper.getInstance().fromJson(str1, new TypeToken<SyncModel>() {
                                    }.getType());
                                } catch (Exception ex) {
                                }
                                // An accepted page triggers an immediate reload with the normal
                                // message type, then a 500 ms pause before the next receive.
                                if (isContain(syncModel)) {
                                    sendGetDataMsg(0, GET_DATA_MSG_NORMAL);
                                    long time = 500L;
                                    Thread.sleep(time);
                                }
                            }
                        } catch (Exception ex) {
                            ComponentLogWriter.getLogWriter().log(ex);
                        } finally {
                            if (buf != null)
                                buf = null;
                            if (dp != null)
                                dp = null;
                            // Leaves the loop once stopDataServer has cleared isRun.
                            if (!isRun)
                                break;
                        }
                    }
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            } finally {
                try
                {

                    // The socket is closed whether the loop ended normally or by an exception.
                    if (ds != null)
                    {
                        ds.disconnect();
                        ds.close();
                        ds = null;
                    }
                }
                catch (Exception ex)
                {

                }
            }
        }
    }

    /**
     * 通知页面原始消息类型
     */
    public static final int GET_DATA_MSG_NORMAL = 1;

    /**
     * 通知页面UDP消息类型
     */
    public static final int GET_DATA_MSG_UDP_FAIL = 2;

    /**
     * 通知页面获取失败消息类型
     */
    public static final int GET_DATA_MSG_FAIL = 3;

    /**
     * 通知页面排程成功消息类型
     */
    public static final int GET_DATA_MSG_SUCCESS_FAIL = 4;

    /**
     * The sender sends to this port and the receiver binds to it, so every group member must use
     * the same value.
     */
    private static final int PORT = 60006;

    /**
     * 释放
     */
    @Override
    public void release() {
        // The receiver's stop joins its thread, so release waits until that thread has ended;
        // cancel(true) interrupts the group task's sleep.
        if (mUdpSender != null) {
            this.mUdpSender.stopDataServer();
            this.mUdpSender = null;
        }
        if (mUdpReceiver != null) {
            this.mUdpReceiver.stopDataServer();
            this.mUdpReceiver = null;
        }
        if (this.mAsyncTaskSyncGroup != null) {
            this.mAsyncTaskSyncGroup.cancel(true);
            this.mAsyncTaskSyncGroup = null;
        }
    }

    /**
     * 启动UDP接收
     */
    public void startUdpReceive() {
        // The old receiver is stopped and joined before the new one starts, so its socket is
        // closed before the new one binds the same port.
        if (this.mUdpReceiver != null) {
            this.mUdpReceiver.stopDataServer();
            this.mUdpReceiver = null;
        }
        this.mUdpReceiver = new UDPReceiver();
        this.mUdpReceiver.start();
    }


    /**
     * Calls initSyncGroup every 10 seconds until it returns true. Cancelling with interruption
     * breaks the sleep, and the loop ends with false.
     */
    public class AsyncTaskSyncGroup extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            while (!result) {
                result = initSyncGroup(mElement);
                if (!result) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
            return result;
        }

        // 执行任务结束后执行
        @Override
        protected void onPostExecute(Boolean result) {
            // 通知分组获取完成
            AsyncTaskSyncGroupCompleted(result);
        }
    }


    /**
     * Called on the main thread from onPostExecute with the final result of loading the group.
     */
    public abstract void AsyncTaskSyncGroupCompleted(boolean result);
}
