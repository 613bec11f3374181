/*
 * Coordinates a doctor-schedule display across a group of screens on the local network. On the
 * first play a background task reads the sync group from the data provider and works out this
 * device's position in it and whether it is the master (position 0, or no group at all). When that
 * task completes, the master asks a child table or scroll view to load a page, and each time the
 * view reports its page through setPage the master broadcasts the paging state as JSON over UDP to
 * the other members. Non-master screens turn off their own page turning, listen on the same port
 * and load a page derived from each accepted message. The fields curPage, pageSize, totalPageSize,
 * numCol and numRow hold the shared paging state used by the UI callbacks and by both UDP threads.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.player.components.component.hospital.util.TableContainerTableView;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.widget.view.CustomGridView;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 医生日程表
 * 
 */
public class DoctorScheduleContainer extends BaseContainer implements TableContainerTableView.ResultInterface {

    /**
     * Port used both as the destination of sent sync messages and as the local port the receiver
     * binds.
     */
    private static final int PORT = 60006;

    /**
     * MD5 of the group's device ids joined in list order, set by initSyncGroup; a received message
     * is applied only when its hash matches, so screens configured with different groups ignore
     * each other.
     */
    private String mSyncGroup_MD5 = "";

    /** 同步组列表 */
    public List<SyncGroupItem> mSyncGroup;
    /** 同步序号，0是主 */
    public int syncNO = 0;
    /** 是否是主屏 */
    public boolean isMaster = false;
    /**
     * Current page index, kept in 0..totalPageSize-1 by the modulo in getUrlPara; overwritten by
     * setPage from the view and by isContain from a master's message.
     */
    public int curPage = 0;
    public int pageSize = 1;
    /**
     * Used as the modulo divisor in getUrlPara, so setPage and isContain both force it to at least
     * 1.
     */
    public int totalPageSize = 1;
    public int numCol = 1;
    public int numRow = 1;

    public String deviceId; //自己的deviceid

    /**
     * Compared by timestamp with each new message so a repeat of the same message is not applied
     * twice.
     */
    private SyncModel lastSyncModel = null; //上次同步过来的消息

    public DoctorScheduleContainer(Context context) {
        super(context);
    }

    /**
     * The device id read here is what UDPSender uses to skip its own entry; if reading fails the
     * error is logged and deviceId stays null, and the sender then skips every member.
     */
    public void setElement(Element element){
        try {
            super.setElement(element);

            IDataProvider dataProvider = element.getDataProvider();
            this.deviceId = dataProvider.getDeviceId();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    public void play() {
        super.play();

        // The task starts on the first play only. The field is cleared only by release, so later
        // play calls do not reread the group.
        if (mAsyncTaskSyncGroup == null) {
            mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
            mAsyncTaskSyncGroup.execute();
        }
    }

    /**
     * Stops the sender, cancels the sync-group task, stops the receiver (which waits for its
     * thread to end) and removes child views; exceptions are swallowed so teardown never throws.
     */
    public void release()
    {
        try {
            //释放UDP发送
            if (mUdpSender != null) {
                mUdpSender.stopDataServer();
                mUdpSender = null;
            }

            if (mAsyncTaskSyncGroup != null) {
                // cancel(true) interrupts the worker's sleep; a cancelled AsyncTask does not call
                // onPostExecute, so AsyncTaskSyncGroupCompleted will not run for it.
                mAsyncTaskSyncGroup.cancel(true);
                mAsyncTaskSyncGroup = null;
            }

            //释放UDP接收
            stopUdpReceiver();

            removeAllViews();
        }catch (Exception ex) {}
    };


    /**
     * Returns the first direct child TableContainer whose url type equals the DoctorSchedule enum
     * name, or null when there is no element, no children or no match.
     */
    private TableContainer getTableContainer() {
        Element element = this.element;
        if (element == null)
            return null;

        View v;
        List<Element> childrens = element.getChildren();
        if (childrens == null || childrens.size() == 0)
            return null;
        for (Element child : childrens) {
            v = child.getView();
            if (!(v instanceof IElementView))
                continue;

            if (!(v instanceof TableContainer))
                continue;
            TableContainer container = (TableContainer) v;
            String mURLType = container.getUrlType();
            if (mURLType == null)
                continue;
            if (TableContainerTableView.UrlType.DoctorSchedule.toString().equals(mURLType))
                return container;
        }
        return null;
    }

    /**
     * Same search as getTableContainer, but for a ScrollContainer child.
     */
    private ScrollContainer getScrollContainer() {
        Element element = this.element;
        if (element == null)
            return null;

        View v;
        List<Element> childrens = element.getChildren();
        if (childrens == null || childrens.size() == 0)
            return null;
        for (Element child : childrens) {
            v = child.getView();
            if (!(v instanceof IElementView))
                continue;

            if (!(v instanceof ScrollContainer))
                continue;
            ScrollContainer container = (ScrollContainer) v;
            String mURLType = container.getUrlType();
            if (mURLType == null)
                continue;
            if (TableContainerTableView.UrlType.DoctorSchedule.toString().equals(mURLType))
                return container;
        }
        return null;
    }

    /**
     * 发送读取数据命令
     */
    public boolean sendGetDataMsg() {
        // The table wins when both views exist. Each call advances curPage through getUrlPara
        // before the request, so two calls in a row skip a page.
        TableContainer container = getTableContainer();
        if (container != null) { //优先表格
            return container.updateDoctorSchedule(getUrlPara());
        }

        ScrollContainer scrollContainer = getScrollContainer();
        if (scrollContainer != null) {
            return scrollContainer.updateDoctorSchedule(getUrlPara());
        }

        // No schedule view among the children, so nothing is requested.
        return false;
    }

    /**
     * 异步任务同步组完成
     *
     * @param neetRetry 同步列表是否读取成功
     */
    public void AsyncTaskSyncGroupCompleted(boolean neetRetry) {
        // True once the group list was read, or when the task's first wait was interrupted; false
        // when polling stopped by interruption without a successful read.
        if (neetRetry) {
            TableContainer container = getTableContainer();
            if (container != null) {
                TableContainerTableView containerTable = container.getTableContainerView();
                if (containerTable != null) {
                    // Registers this container so the table reports page changes through setPage
                    // and asks for more through onNextPage.
                    containerTable.setResultInterface(this);
                }
                CustomGridView customGridView = containerTable == null ? null : containerTable.getCustomGridView();
                if(customGridView != null){
                    // Copies the grid layout so page requests and outgoing sync messages use the
                    // same page size and grid.
                    this.pageSize = customGridView.getmPageSize();
                    this.numCol = customGridView.getmNumCol();
                    this.numRow = customGridView.getmNumRow();
                }
            }

            // Example: group [A, B, C] on device C gives syncNO 2 and not master, so its own
            // paging is turned off and it waits for the master's messages.
            if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) { //有同步列表且本设备不是主屏
                //停止自动翻页，由主屏同步
                if (container != null) { //优先表格
                    CustomGridView customGridView = container.getCustomGridView();
                    if (customGridView != null) {
                        customGridView.setIsTurnPage(false);
                    }
                }

                //启动UDP接收检查服务
                startUdpReceive();
            } else if (isMaster) { //本设备是主屏，开始读取数据
                // A null or empty group sets isMaster in initSyncGroup, so a standalone screen
                // also takes this branch and starts loading on its own.
                sendGetDataMsg();
            }
        }
    }

    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;
    /**
     * Waits 5 s, then calls initSyncGroup every 10 s until it reports success, and hands the
     * result to AsyncTaskSyncGroupCompleted on the UI thread.
     */
    public class AsyncTaskSyncGroup extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... urls) {
            boolean needRetry = false;

            //等待后循环读取同步列表，直到成功或被中断
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                needRetry = true;
            }
            // The loop ends as soon as initSyncGroup returns true (continue re-tests the
            // condition) or when the 10 s sleep is interrupted, which leaves false as the result.
            while (!needRetry) {
                needRetry = initSyncGroup(DoctorScheduleContainer.this.element);
                if (needRetry)
                    continue;
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return needRetry;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AsyncTaskSyncGroupCompleted(result);
        }
    }

    /**
     * Advances curPage before building the query. No group, totalPageSize 4, curPage 3: 4 % 4 = 0.
     * Master of 3 screens, totalPageSize 9, curPage 0: page 3; once the view reports 3 and it is
     * broadcast, screens with syncNO 1 and 2 load 4 and 5.
     */
    public String getUrlPara() {
        if (mSyncGroup == null || mSyncGroup.size() == 0) { //如果没有组
            this.curPage += 1;
            this.curPage = this.curPage % this.totalPageSize;
        } else {
            if (isMaster || mSyncGroup.size() <= 1) { //如果是主
                this.curPage += mSyncGroup.size();
                this.curPage = this.curPage % this.totalPageSize;
            } else {
                this.curPage += this.syncNO;
                this.curPage = this.curPage % this.totalPageSize;
            }
        }
        // Starts with '&' so it can be appended to an existing query string.
        return "&pageNumber=" + this.curPage + "&pageSize=" + this.pageSize + "&totalPageSize=" + this.totalPageSize;
    }

    /**
     * 发送同步信息
     *
     * @param isLocal 是否本地测试发送
     */
    public synchronized void sendUdpSync(boolean isLocal, String syncTest) {
        try {
            if (mSyncGroup == null)
                return;
            if (!isMaster)
                return;
            if (mSyncGroup.size() <= 1)
                return;

            String str = "";
            if (isLocal) {
                str = syncTest;
            } else {
                // Snapshot of the paging state plus the group hash; SyncModel stamps its creation
                // time, which receivers use to drop repeats.
                SyncModel syncModel = new SyncModel(this.curPage,this.pageSize,totalPageSize,numCol,numRow,mSyncGroup_MD5);

                str = GSONHelper.getInstance().toJson(syncModel, new TypeToken<SyncModel>() {
                }.getType());
            }
            if (TextUtils.isEmpty(str))
                return;

            // Any sender still running is stopped first, so only the latest state keeps being
            // sent.
            if (mUdpSender != null) {
                mUdpSender.stopDataServer();
                mUdpSender = null;
            }

            mUdpSender = new UDPSender();
            mUdpSender.setData(str);
            mUdpSender.start();
        }catch (Exception ex){
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * 接收UDP
     */
    public void startUdpReceive() {
        // The old receiver is closed and joined before a new one binds the same port.
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }

        mUdpReceiver = new UDPReceiver();
        mUdpReceiver.start();
    }

    /**
     * 停止接收UDP
     */
    public void stopUdpReceiver() {
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
    }

    public UDPSender mUdpSender; //发送
    public UDPReceiver mUdpReceiver; //接收

    /**
     * One-shot thread that sends data to the IP of every other group member. TRY_TIMES is 1, so
     * run makes a single round and skips the random pause.
     */
    class UDPSender extends Thread {
        private int TRY_TIMES = 1; //发送次数
        private String data; // 需要发送的内容
        private boolean isRun = true;

        public void setData(String data) {
            this.data = data;
        }

        /**
         * 停止发送服务
         */
        public synchronized void stopDataServer() {
            try {
                this.isRun = false;
                this.interrupt();
            } catch (Exception e) {
            }
        }

        public void run() {
            DatagramSocket ds = null;
            DatagramPacket dp = null;
            byte[] buf = null;

            System.out.println("Ready to send.....");

            while (isRun && TRY_TIMES > 0) {
                TRY_TIMES--;
                try {
                    // A fresh unbound socket for each round, closed in the finally block.
                    ds = new DatagramSocket();

                    buf = data.getBytes("utf-8");
                    System.out.println("I send: " + data);

                    if (mSyncGroup != null) {
                        for (SyncGroupItem syncGroupItem : mSyncGroup) {
                            if (TextUtils.isEmpty(syncGroupItem.getIp()))
                                continue;
                            // Without a device id this device cannot recognise its own entry, so
                            // no packet is sent.
                            if (deviceId == null)
                                continue;
                            if (deviceId.equalsIgnoreCase(syncGroupItem.getDeviceId())) //如果是自己
                                continue;

                            dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(syncGroupItem.getIp()), PORT);
                            ds.send(dp);
                            // 100 ms gap between peers.
                            sleep(100);
                        }
                    }

                    if (TRY_TIMES > 0) {
                        // Runs only when more rounds remain: a pause of 500 to 999 ms.
                        sleep(500 + new Random().nextInt(500)); // 随机休眠一段时间再发送
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (buf != null) {
                        buf = null;
                    }

                    if (dp != null) {
                        dp = null;
                    }

                    try {
                        if (ds != null) {
                            ds.disconnect();
                            ds.close();
                            ds = null;
                        }
                    } catch (Exception ex) {
                    }

                    if (!isRun)
                        break;
                }
            }
        }
    }

    /**
     * Listens on PORT, parses each datagram as a SyncModel and, when isContain accepts it, loads
     * the corresponding page.
     */
    class UDPReceiver extends Thread {
        private boolean isRun = true;
        private DatagramSocket ds = null;
        /**
         * 4096-byte receive buffer; a longer datagram is cut to this size and would then fail to
         * parse.
         */
        private int datasize = 1024 * 4;

        /**
         * 关闭接收服务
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
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            byte[] buf = null;
            DatagramPacket dp = null;
            System.out.println("Ready to receive.....");
            try {
                ds = new DatagramSocket(PORT);
                while (isRun) {
                    try {
                        buf = new byte[datasize];
                        dp = new DatagramPacket(buf, buf.length);
                        // Reopens the socket if it was closed while the loop is still meant to
                        // run.
                        if (ds == null || ds.isClosed()){
                            ds = null;
                            ds = new DatagramSocket(PORT);
                        }

                        ds.receive(dp);
                        byte[] mByte=dp.getData();
                        // getData returns the whole 4096-byte buffer; trim strips the trailing
                        // zero bytes after the payload, since they are characters at or below
                        // U+0020.
                        String s = new String(mByte,"UTF-8").trim();
                        String ip = dp.getAddress().getHostAddress();
                        System.out.println("I received: " + s + " from: " + ip);

                        SyncModel info = null;
                        try {
                            // A parse failure leaves info null, which isContain rejects.
                            info = (SyncModel) GSONHelper.getInstance().fromJson(s, new TypeToken<SyncModel>() {}.getType());
                        } catch (Exception ex) {
                        }

                        if (isContain(info)) {
                            // The page request runs on this receiver thread, followed by a 500 ms
                            // pause before the next receive.
                            sendGetDataMsg();
                            sleep(500);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (buf != null) {
                            buf = null;
                        }

                        if (dp != null) {
                            dp = null;
                        }

                        if (!isRun)
                            break;
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                try {
                    if (ds != null) {
                        ds.disconnect();
                        ds.close();
                        ds = null;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 初始化或读取同步列表
     *
     * @param element
     * @return 是否读取成功
     */
    public boolean initSyncGroup(Element element) {
        boolean result = false;
        IDataProvider dataProvider = element.getDataProvider();
        try {
            mSyncGroup = dataProvider.getSycGroup();
            String str = "";
            result = true;
            if (mSyncGroup != null && mSyncGroup.size() > 0) {
                for (int i = 0; i < mSyncGroup.size(); i++) {
                    SyncGroupItem syncGroupItem = mSyncGroup.get(i);
                    str += syncGroupItem.getDeviceId();
                    if (dataProvider.getDeviceId().equals(syncGroupItem.getDeviceId())) {
                        syncNO = i;
                        if (syncNO == 0) {
                            isMaster = true;
                        }
                    }
                }
            } else {
                syncNO = 0;
                isMaster = true;
            }
            mSyncGroup_MD5 = StringUtil.getMd5(str);
        } catch (Exception ex) {
            mSyncGroup = null;
        }
        return result;
    }

    @Override
    public void setPage(int nowPage, int totalPages) {
        this.curPage = nowPage;
        int groupsize = mSyncGroup == null ? 0 : mSyncGroup.size();

        totalPageSize = totalPages;
        if (totalPageSize <= 0)
            totalPageSize = 1;

        sendUdpSync(false, null);
    }

    @Override
    public boolean onNextPage() {
        if (isMaster)
            return sendGetDataMsg();
        else
            return false;
    }

    /**
     * Returns false for null or for a message with the same time as the last one. Otherwise it
     * records the message, even when the hash differs, and applies the paging fields only when the
     * group hash matches.
     */
    public boolean isContain(SyncModel model) {
        if (model == null)
            return false;

        if (this.lastSyncModel != null && this.lastSyncModel.getTime() == model.getTime()) //如果上次UDP时间和本次相等，不是第一次
            return false;
        else
            this.lastSyncModel = model;

        boolean b = (mSyncGroup_MD5 != null && mSyncGroup_MD5.equalsIgnoreCase(model.getSyncGroupMd5()));
        if (b) {
            curPage = model.getCurPage();
            pageSize = model.getPageSize();
            totalPageSize = model.getTotalPageSize();
            if (totalPageSize <= 0)
                totalPageSize = 1;
            numCol = model.getNumCol();
            numRow = model.getNumRow();
        }
        return b;
    }

    /**
     * Message body serialised with Gson, so its field names form the JSON exchanged between
     * screens; time is in milliseconds since the epoch.
     */
    class SyncModel {
        private int curPage = 0;
        private int pageSize = 6;
        private int totalPageSize = 1;
        private int numCol = 1;
        private int numRow = 1;
        private long time = (new Date()).getTime();

        private String syncGroupMd5;

        public SyncModel(int curPage, int pageSize, int totalPageSize, int numCol, int numRow,String syncGroupMd5) {
            this.curPage = curPage;
            this.pageSize = pageSize;
            this.totalPageSize = totalPageSize;
            this.syncGroupMd5 = syncGroupMd5;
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

        public String getSyncGroupMd5() {
            return syncGroupMd5;
        }

        public long getTime() {
            return time;
        }
    }
}
