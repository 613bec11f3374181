/*
 * Shows a background colour or local image and keeps a child doctor-schedule table (or, failing
 * that, a scroll container) paging in step across a group of devices. On the first play a
 * background task loads the sync group from the data provider, retrying every 10 seconds, and
 * works out this device's index and whether it is master (index 0, or no group at all). The master
 * requests page data from the child, and each page result that reaches setPage is serialized to
 * JSON and sent by UDP to the other members on port 60006. Non-master members of a larger group
 * turn off their grid's own page turning and run a receiver thread instead. That thread accepts
 * only packets with matching program and group hashes, adopts the master's paging state and
 * requests its own page. release stops the sender, the task and the receiver.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.playercomponents.components.util.TableContainerTableView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DoctorScheduleContainer extends BaseElementView  implements TableContainerTableView.ResultInterface {

    /**
     * Full-size image view created in initView, so play and stop rely on setElement having run
     * first.
     */
    private ImageView mBackground;
    private Context context;
    /**
     * Lifecycle flag: play reloads the background only when leaving a non-playing state, and
     * doDraw skips rendering while STOPED.
     */
    State state = State.NONE;

    //sync param
    //所属同步组
    public List<SyncGroupItem> mSyncGroup;
    //当前设备在同步组序号(0开始)
    public int syncNO = 0;
    //当前设备在同步组是否为主控设备
    public boolean isMaster = false;
    //当前节目内容 MD5
    public String MD5_ProgramContent = "aa";
    /**
     * Zero-based page index, advanced in getUrlPara and overwritten by isContain (from UDP) and
     * setPage (from the table).
     */
    public int curPage = 0;
    public int pageSize = 1;
    //页总数,第一页默认为1,有数据后改为设置的真实值,如果同步组数量为1,可以在本设备前进策略中自行改变.同步组数量>1以主控设备为准
    public int totalPageSize = 1;
    //列数
    public int numCol = 1;
    //行数
    public int numRow = 1;
    //id
    public String deviceId;
    /**
     * Set only after sendGetDataMsg has built its first request, so getUrlPara reports completion
     * on wrapping to page 0 only from the second request on.
     */
    boolean isNextPage = false;

    // udp param
    private static final int PORT = 60006;
    public UDPReceiver mUdpReceiver;
    public UDPSender mUdpSender;
    /**
     * MD5 of the sync group's JSON, sent inside SyncModel and compared by receivers so that only
     * devices holding the same group definition accept a packet.
     */
    private String mSyncGroup_MD5;
    /**
     * Non-null after the first play, which keeps later play calls from starting a second task;
     * release cancels it and clears it.
     */
    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;
    public Element mElement;

    public DoctorScheduleContainer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * super.setElement runs first so that element is available to the view setup; any exception is
     * logged, which can leave deviceId unset.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            initView(element);
            deviceId = element.getDataProvider().getDeviceId();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * The background starts transparent and fills the container with zero margins until
     * setTellerBackground gives it a colour or an image.
     */
    private void initView(Element e) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        back.setMargins(0, 0, 0, 0);

        addView(mBackground, back);
    }


    @Override
    public boolean doAction(ActionData actionData) {
        return false;
    }

    /**
     * A repeated play while already playing does not reload the background image. The sync task is
     * created only once per instance because the field stays set after it finishes.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);
        }
        state = State.PLAYING;

        if (mAsyncTaskSyncGroup == null) {
            mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
            mAsyncTaskSyncGroup.execute();
        }
    }

    /**
     * A missing or malformed backgroundColor makes Color.parseColor throw, and that is ignored, so
     * the view stays transparent. The image path is the provider's file prefix plus the
     * "background" value, and it is loaded only if that local file exists, resized to the
     * element's width and height.
     */
    private void setTellerBackground(ImageView mBackground) {
        String src = element.getElementData().get("background");

        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;

            File file = new File(url);

            if (file.exists()) {
                Picasso.get().load(file).resize((int) element.width, (int) element.height).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        // Only the flag changes; the sync task and the UDP threads keep running.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the views but leaves the UDP threads alone; only release stops them.
        setVisibility(View.GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Order matters here. cancel(true) interrupts the retry sleep so the task loop breaks, and
        // stopUdpReceiver closes the socket and joins the thread before the views are removed.
        // Exceptions are swallowed.
        try {
            if (mUdpSender != null) {
                mUdpSender.stopDataServer();
                mUdpSender = null;
            }
            if (mAsyncTaskSyncGroup != null) {
                mAsyncTaskSyncGroup.cancel(true);
                mAsyncTaskSyncGroup = null;
            }
            stopUdpReceiver();
            removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Renders the view into an offscreen bitmap sized from its layout params and copies it onto
     * the given canvas at the view's window position. Width and height must be positive pixel
     * sizes; MATCH_PARENT (-1) makes createBitmap throw, and that is logged.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                Bitmap bitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bitmap);
                draw(tempCanvas);

                int[] ints = new int[2];
                getLocationInWindow(ints);

                Rect dstRect = new Rect(ints[0], ints[1], ints[0] + layoutParams.width, ints[1] + layoutParams.height);
                Rect srcRect = new Rect(0, 0, layoutParams.width, layoutParams.height);
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                bitmap.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Scans direct children only and returns the first TableContainer whose url type equals the
     * DoctorSchedule enum name. It returns null when there is no element, no children or no match.
     */
    private TableContainer getTableContainer() {
        if (element == null) {
            return null;
        }

        List<Element> elements = element.getChildren();
        if (elements == null || elements.size() == 0) {
            return null;
        }

        for (Element element : elements) {
            View v = element.getView();
            if (v instanceof IElementView) {
                if (v instanceof TableContainer) {

                    TableContainer tableContainer = (TableContainer) v;
                    String urlType = tableContainer.getUrlType();
                    if (TableContainerTableView.UrlType.DoctorSchedule.toString().equals(urlType)) {
                        return tableContainer;
                    }
                }
            }
        }
        return null;
    }

    //getScrollContainer
    private ScrollContainer getScrollContainer() {
        if (element == null) {
            return null;
        }

        List<Element> elements = element.getChildren();
        if (elements == null || elements.size() == 0) {
            return null;
        }

        for (Element element : elements) {
            View v = element.getView();
            if (v instanceof IElementView) {
                if (v instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) v;
                    String urlType = scrollContainer.getUrlType();
                    if (TableContainerTableView.UrlType.DoctorSchedule.toString().equals(urlType)) {
                        return scrollContainer;
                    }
                }
            }
        }
        return null;
    }

    // 发送获取数据请求
    public boolean sendGetDataMsg() {
        boolean b = false;
        TableContainer tableContainer = getTableContainer();
        if (tableContainer != null) {

            if (isMaster) {
                pageSize = tableContainer.getPageSize();
            }
            b = tableContainer.updateDoctorSchedule(getUrlPara(), this.element);
            isNextPage = true;
        } else {
            ScrollContainer scrollContainer = getScrollContainer();
            if (scrollContainer != null) {
                b = scrollContainer.updateDoctorSchedule(getUrlPara());
                isNextPage = true;
            }
        }

        return b;
    }


    /**
     * Loops on initSyncGroup every 10 s until it succeeds; an interrupt from cancel(true) ends the
     * loop with false. AsyncTask skips onPostExecute for a cancelled task.
     */
    public class AsyncTaskSyncGroup extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            boolean result = false;
            while (!result) {
                result = initSyncGroup(element);
                if (result) {
                    break;
                }

                // 获取失败则10秒后重试
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AsyncTaskSyncGroupCompleted(result);
        }
    }

    // AsyncTaskSyncGroup cb
    public void AsyncTaskSyncGroupCompleted(boolean result) {
        if (result) {
            TableContainer tableContainer = getTableContainer();
            if (tableContainer != null) {
                TableContainerTableView view = tableContainer.getTableContainerView();
                if (view != null) {
                    view.setResultInterface(this);

                    CustomGridView customGridView = view.getCustomGridView();
                    if (customGridView != null) {
                        this.pageSize = customGridView.getmPageSize();
                        this.numCol = customGridView.getmNumCol();
                        this.numRow = customGridView.getmNumRow();
                    }
                }
            }

            if (mSyncGroup != null && mSyncGroup.size() > 1) {
                if (!isMaster) {

                    if (tableContainer != null) {
                        CustomGridView customGridView = tableContainer.getCustomGridView();
                        if (customGridView != null) {
                            customGridView.setIsTurnPage(false);
                        }
                    }
                    startUdpReceive();
                } else {
                    sendGetDataMsg();
                }
            } else if (isMaster) {
                sendGetDataMsg();
            }
        }
    }

    // 获取后台接口参数
    public String getUrlPara() {
        if (mSyncGroup == null || mSyncGroup.size() == 0) {
            curPage++;
            curPage %= totalPageSize;
        } else if (isMaster || mSyncGroup.size() == 1) {
            // 注意同步组数量为1时 根据实际需求进行策略控制
            curPage += mSyncGroup.size();
            curPage %= totalPageSize;
        } else {
            curPage += syncNO;
            curPage %= totalPageSize;
        }

        if (isNextPage && curPage == 0) {
            element.onComplete(element.getElementData().get("id"), true);
        }
        String s = "&curPage=" + curPage + "&pageSize=" + pageSize + "&totalPageSize=" + totalPageSize;
        return s;
    }

    //主设备同步数据udpServer
    public synchronized void sendUdpSync(boolean isTest, String syncModel) {
        try {
            if (mSyncGroup != null && isMaster && mSyncGroup.size() > 1) {
                String syncModel2 = null;
                if (isTest) {
                    syncModel2 = syncModel;
                } else {
                    SyncModel modelSync = new SyncModel(MD5_ProgramContent, curPage, pageSize, totalPageSize, numCol, numRow, mSyncGroup_MD5);
                    syncModel2 = GSONHelper.getInstance().toJson(modelSync, new TypeToken<SyncModel>() {
                    }.getType());
                }

                if (!TextUtils.isEmpty(syncModel2)) {
                    if (mUdpSender != null) {
                        mUdpSender.stopDataServer();
                        mUdpSender = null;
                    }
                    mUdpSender = new UDPSender();
                    mUdpSender.setData(syncModel2);
                    mUdpSender.start();
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    //从设备接收
    public void startUdpReceive() {
        // The old receiver is closed and joined first, so its socket releases PORT before the new
        // thread binds it.
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }

        mUdpReceiver = new UDPReceiver();
        mUdpReceiver.start();
    }

    /**
     * 停止UDP接收线程
     */
    public void stopUdpReceiver() {
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
    }

    //init
    public boolean initSyncGroup(Element element) {
        boolean result = false;
        IDataProvider dataProvider = element.getDataProvider();
        try {
            mSyncGroup = dataProvider.getSycGroup();
            result = true;
            if (mSyncGroup != null && mSyncGroup.size() > 0) {
                mSyncGroup_MD5 = Utils.getMd5(GSONHelper.getInstance().toJson(mSyncGroup, new TypeToken<List<SyncGroupItem>>() {
                }.getType()));

                for (int n = 0; n < mSyncGroup.size(); n++) {
                    SyncGroupItem item = mSyncGroup.get(n);
                    if (dataProvider.getDeviceId().equals(item.getDeviceId())) {
                        syncNO = n;
                        if (n == 0) {
                            isMaster = true;
                        }
                        break;
                    }
                }

            } else {
                syncNO = 0;
                isMaster = true;
            }
        } catch (Exception ex) {
            mSyncGroup = null;
        }
        return result;
    }

    /**
     * JSON payload sent from master to members; Gson uses these field names as the wire format.
     */
    class SyncModel {

        private int curPage = 0;
        private int pageSize = 6;
        private int totalPageSize = 1;
        private int numCol = 1;
        private int numRow = 1;
        private String SyncGroupModel_MD5;
        private String MD5_ProgramContent;
        private long time;// 用于去重

        public SyncModel(String MD5_ProgramContent, int curPage, int pageSize, int totalPageSize, int numCol, int numRow,
                         String SyncGroupModel_MD5

        ) {
            // Timestamp taken at construction lets receivers drop a repeat of the same packet.
            this.time = new Date().getTime();
            this.MD5_ProgramContent = MD5_ProgramContent;
            this.curPage = curPage;
            this.pageSize = pageSize;
            this.totalPageSize = totalPageSize;
            this.SyncGroupModel_MD5 = SyncGroupModel_MD5;
            this.numCol = numCol;
            this.numRow = numRow;
        }

        public int getCurPage() {
            return this.curPage;
        }

        public int getPageSize() {
            return this.pageSize;
        }

        public int getTotalPageSize() {
            return this.totalPageSize;
        }

        public int getNumCol() {
            return this.numCol;
        }

        public int getNumRow() {
            return this.numRow;
        }

        public String getSyncGroupModel_MD5() {
            return this.SyncGroupModel_MD5;
        }

        public String getMD5_ProgramContent() {
            return this.MD5_ProgramContent;
        }

        public long getTime() {
            return this.time;
        }
    }

    // udp接收
    class UDPReceiver extends Thread {
        /**
         * Cleared by stopDataServer; the loop checks it after every packet and leaves when it is
         * false.
         */
        private boolean isRun = true;
        /**
         * A datagram longer than this is truncated, which makes its JSON fail to parse, so it is
         * dropped.
         */
        private int datasize = 4096; // 每个数据报的大小
        private DatagramSocket socket = null;

        /**
         * 停止服务器
         */
        public synchronized void stopDataServer() {
            try {
                this.isRun = false;
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
                interrupt();
                join();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {

            DatagramPacket packet = null;
            byte[] buf = null;
            System.out.println("Ready to receive.....");

            try {
                // Binds the shared PORT that UDPSender targets on every member.
                socket = new DatagramSocket(PORT);
                //接收主控设备发来的同步数据
                while (isRun) {
                    try {
                        buf = new byte[datasize];
                        packet = new DatagramPacket(buf, datasize);

                        // If the socket was closed while the thread is still meant to run, a fresh
                        // one is bound to PORT.
                        if (socket == null || socket.isClosed()) {
                            socket = null;
                            socket = new DatagramSocket(PORT);
                        }

                        socket.receive(packet);
                        //此方法在接收到数据报之前会一直阻塞
                        byte[] data = packet.getData();

                        // The buffer is new and zero-filled on each pass and is decoded whole;
                        // trim() strips the trailing NUL characters left past the packet's length.
                        String ack = new String(data, "UTF-8").trim();
                        String receiveStr = ack;
                        String receiveHost = packet.getAddress().getHostAddress();
                        System.out.println("I received: " + receiveStr + " from: " + receiveHost);

                        SyncModel model = null;
                        try {
                            // Unparseable text becomes null, which isContain rejects.
                            model = (SyncModel) GSONHelper.getInstance().fromJson(ack, new TypeToken<SyncModel>() {
                            }.getType());
                        } catch (Exception e) {
                            model = null;
                        }

                        // An accepted packet has already updated curPage and the other paging
                        // fields, so sendGetDataMsg requests the page for this device's offset,
                        // then waits 500 ms before listening again.
                        if (isContain(model)) {
                            sendGetDataMsg();
                            if (buf != null) {
                                buf = null;
                            }
                            if (packet != null) {
                                packet = null;
                            }
                            Thread.sleep(500);
                        } else if (isRun) {
                            if (buf != null) {
                                buf = null;
                            }
                            if (packet != null) {
                                packet = null;
                            }
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (buf != null) {
                            buf = null;
                        }
                        if (packet != null) {
                            packet = null;
                        }
                        //如果接收到服务停止信号 则停止接收数据
                        if (!isRun) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            } finally {
                // Releases the port on every exit path so a later receiver can bind it.
                try {
                    if (socket != null) {
                        socket.disconnect();
                        socket.close();
                        socket = null;
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    //udp发送
    class UDPSender extends Thread {
        private boolean isRun = true;
        private String data;
        private  int TRY_TIMES = 1;

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Interrupting wakes the thread from a 100 ms gap or retry sleep, and run then stops at
         * its isRun check. It does not join.
         */
        public synchronized void stopDataServer() {
            try {
                this.isRun = false;
                interrupt();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {

            byte[] bytes = null;
            DatagramSocket socket = null;
            DatagramPacket packet = null;
            InetAddress addr = null;

            System.out.println("Ready to send.....");

            while (isRun && TRY_TIMES > 0 ) {
                TRY_TIMES --;
                try {
                    socket = new DatagramSocket();

                    // 向每个组员IP发送
                    bytes = this.data.getBytes("utf-8");

                    String s = "I send: " + this.data;
                    System.out.println(s);

                    if (mSyncGroup != null)
                        for (SyncGroupItem item : mSyncGroup) {
                            if (!TextUtils.isEmpty(item.getIp()) && deviceId != null && !deviceId.equalsIgnoreCase(item.getDeviceId())) {

                                addr = InetAddress.getByName(item.getIp());
                                packet = new DatagramPacket(bytes, bytes.length, addr, PORT);
                                socket.send(packet);
                                // Spaces the packets to successive members 100 ms apart.
                                Thread.sleep(100);
                            }
                        }

                    // The random pause of 500–999 ms happens only between rounds, so with a single
                    // try it never runs.
                    if(TRY_TIMES>0) {
                        long mill = 500 + (new Random()).nextInt(500); // 你要延迟的毫秒
                        Thread.sleep(mill);
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    if (bytes != null) {
                        bytes = null;
                    }
                    if (packet != null) {
                        packet = null;
                    }
                    if (socket != null) {
                        try {
                            socket.disconnect();
                            socket.close();
                            socket = null;
                        } catch (Exception ex) {
                        }
                    }
                    if (!isRun) {
                        break;
                    }
                }
            }
        }
    }

    // 上一次收到的同步数据,用于去重
    private SyncModel lastSyncModel = null;

    /**
     * Rejects null packets, packets with non-positive totals or negative pages, and repeats of the
     * last packet's timestamp. lastSyncModel is updated before the hash check, so a mismatched
     * packet still becomes the reference for duplicate checks. Both MD5 values must match
     * case-insensitively before the paging state is copied.
     */
    public boolean isContain(SyncModel syncModel) {
        if (syncModel == null || syncModel.getTotalPageSize() <= 0 || syncModel.getCurPage() < 0) {
            return false;
        } else if (lastSyncModel != null && lastSyncModel.getTime() == syncModel.getTime()) {
            return false;
        }

        lastSyncModel = syncModel;
        if (MD5_ProgramContent == null || !MD5_ProgramContent.equalsIgnoreCase(syncModel.getMD5_ProgramContent())
                || null == mSyncGroup_MD5 || !mSyncGroup_MD5.equalsIgnoreCase(syncModel.getSyncGroupModel_MD5())
        ) {
            return false;
        }
        curPage = syncModel.getCurPage();
        pageSize = syncModel.getPageSize();
        totalPageSize = syncModel.getTotalPageSize();
        numCol = syncModel.getNumCol();
        numRow = syncModel.getNumRow();

        return true;
    }

    //接口回调 设置页码
    @Override
    public void setPage(int page, int size) {
        curPage = page;
        if (mSyncGroup != null) {
            mSyncGroup.size();
        }
        totalPageSize = size > 0 ? (size) : 1;


        this.sendUdpSync(false, null);
    }


    //接口回调 next
    @Override
    public boolean onNextPage() {
        return isMaster ? this.sendGetDataMsg() : false;
    }


}
