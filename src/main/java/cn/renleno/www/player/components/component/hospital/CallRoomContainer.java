/*
 * Drives a hospital call-room screen: queue data comes in through doAction, is parsed from JSON
 * into a CallContentModel, is checked against this room's remembered doctor, room or label number,
 * and is handed to the shared speech queue under QUEUE_TAG. The queue calls back tranString,
 * onBefore, onAfter and onAllDone. onBefore updates observers, masks the patient name and posts a
 * handler message, so child items, tables and scroll containers are filled or cleared on the
 * handler's looper. When the sync group has more than one device, the master screen sends
 * SyncModel JSON over UDP to the other members on PORT, and non-master screens replay those calls
 * with a timed close. setElement must run first, because it wires the data provider, the
 * auto-login, the queue listener and the background task that loads the group.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.TextObject;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.models.hospital.hwg.CallSettingModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.ICallSettingModel;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.hospital.queuedata.CallPatientModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.components.component.hospital.util.TableContainerTableView;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.utils.tts.download.PreDownloadTaskManager;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Acts as the speech-queue listener, as the source of the name-hiding settings and as the table
 * view's result callback, which is firstData.
 */
public class CallRoomContainer extends BaseContainer implements OnQueueListener<CallContent<CallContentModel>>, ICallSettingModel, TableContainerTableView.ResultInterface {

    /**
     * Handler message codes. CALL_ALL_DONE and TEST_SYNC_UDP_SIGN below use the same handler, so
     * every what value must stay distinct.
     */
    private static final int SET_ITEM_CONTENT = 1001;
    private static final int SET_CLEAR_SCREEN = 1002;
    private static final int UPDATE_CLINIC_WAITS = 1003;
    private static final int CLEAR_NEXT_TIP = 1004;
    private final int showTime = 2000;
    private final int callTime = 1000;
    /**
     * Set in setElement. UDPSender uses it to skip this device, and sends nothing while it is
     * null.
     */
    private String deviceId = null;
    /**
     * Delay in milliseconds before the master sends a test packet. onBefore and onAllDone push
     * this timer back, so test packets go out only after 37 s with no call activity.
     */
    private static final long DELAY_TIME_TEST_SYNC_UDP = 37000;
    private static final int TEST_SYNC_UDP_SIGN = 3;
    /**
     * Shared by UDPSender as the destination port and by UDPReceiver as the bound port.
     */
    private static final int PORT = 60006;
    private static final int CALL_ALL_DONE = 2;
    public static final String PREF_NAME_CALL_ROOM_INFO_CACHE = "callRoomInfoCache";
    private boolean isLogin = false;//医生登录后服务不再空闲
    private final CallSettingModel callSettingModel = new CallSettingModel();
    private IDataProvider dataProvider;
    /**
     * Set to System.currentTimeMillis() each time updateData queues an update addressed to this
     * device.
     */
    public long lruTime;
    /**
     * Doctor remembered from the last matched update or from setClinicRoomModel. It is cleared
     * together with roomId when status 5 arrives.
     */
    private String doctorId;
    private boolean isKeepDeptNameWhenDoctorExit;
    private boolean isKeepRoomNameWhenDoctorExit;
    private String roomId;
    public boolean isAutoLogin = false;
    private String loginUrl = null;
    /**
     * MD5 of every group member's device id joined in list order. Receivers accept a packet only
     * when its hash equals theirs.
     */
    private String mSyncGroup_MD5;
    /**
     * Stays -1 when the setting is missing or not a number. Any value above 0 switches matching
     * from doctor and room to an exact subType comparison.
     */
    private int labelNum = -1;
    /**
     * Set by showCall and cleared by CALL_ALL_DONE. The receiver reads it to decide whether a
     * close message has anything to close.
     */
    private boolean isCallWin = false;
    /**
     * Milliseconds after a room-status-8 display before the next-tip fields are cleared. A value
     * of 0 turns off both the scheduling and the cancelling of CLEAR_NEXT_TIP.
     */
    private long mNextTipShowTime = 0;
    public boolean isMaster = true;
    /**
     * Fair semaphore with one permit. It makes UDPSender threads send one after another, so
     * packets from two sends never interleave.
     */
    private Semaphore semaphore = new Semaphore(1, true);
    public List<SyncGroupItem> mSyncGroup;
    /**
     * Speech template learned once by tranString, with {name} and {printQueueNo} placeholders.
     * firstData fills it in for pre-download.
     */
    String callContent;
    /**
     * Handler built with the looper of the thread that constructs the container. All view changes
     * are funnelled through it, because onBefore also runs on the UDPReceiver thread. Returning
     * false lets Handler fall through to its own handleMessage as well.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case CLEAR_NEXT_TIP:
                clearNextCheck();
                break;
            case CALL_ALL_DONE:
                isCallWin = false;
                onAllDone();
                break;
            case TEST_SYNC_UDP_SIGN:
                sendUdpSync(true, true, null, "I'm testing!");
                // Re-posts itself, so test packets repeat every 37 s until sendUdpSyncTest resets
                // the timer or release clears the handler.
                this.handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, DELAY_TIME_TEST_SYNC_UDP);
                break;
            case SET_ITEM_CONTENT:
                CallContentModel callContentModel = (CallContentModel) msg.obj;
                // Remembered so that later UPDATE_CLINIC_WAITS refreshes and setClinicRoomModel
                // can compare against the last shown model.
                this.currentCallContentModel = callContentModel;
                setItemContent(callContentModel);
                break;
            case SET_CLEAR_SCREEN:
                clearItemContent();
                break;
            case UPDATE_CLINIC_WAITS:
                updateWaitsIfClinic(this.currentCallContentModel);
                break;
            default:
                break;
        }
        return false;
    });
    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;
    public UDPSender mUdpSender;
    public UDPReceiver mUdpReceiver;
    private CallContentModel currentCallContentModel;

    public CallRoomContainer(Context context) {
        super(context);
    }

    /**
     * Empties the child views. Department-name and room-name items are kept when the matching
     * keep-on-exit setting is true.
     */
    private void clearItemContent() {
        if (element == null) {
            return;
        }
        // Cancels a pending next-tip clear, so it does not fire on a screen that has already been
        // cleared.
        if (handler != null && mNextTipShowTime > 0) {
            handler.removeMessages(CLEAR_NEXT_TIP);
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element temp_element : children) {
            View v = temp_element.getView();
            if (v instanceof CallRoomItem) {
                CallRoomItem callRoomItem = (CallRoomItem) v;
                if ((isKeepDeptNameWhenDoctorExit && callRoomItem.isDeptNameItem()) || (isKeepRoomNameWhenDoctorExit && callRoomItem.isRoomNameItem())) {
                    continue;
                }
                callRoomItem.clearItemContent();
            } else if (v instanceof TableContainer) {
                TableContainer tableContainer = (TableContainer) v;
                tableContainer.clearData();
            } else if (v instanceof ScrollContainer) {
                ScrollContainer tableContainer = (ScrollContainer) v;
                tableContainer.clearData();
            }
        }
    }

    /**
     * Clears only the next-tip field. That is a CallRoomItem bound to "nextTips", or a table or
     * scroll container whose urlType1 holds the lower-cased prefix built from the two ElementType
     * names joined by colons, followed by "nextTips".
     */
    private void clearNextCheck() {
        if (element == null) {
            return;
        }

        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        final String tipNameStr = "nextTips";
        for (Element temp_element : children) {
            View v = temp_element.getView();
            if (v instanceof CallRoomItem) {
                CallRoomItem callRoomItem = (CallRoomItem) v;
                String bindContent = callRoomItem.getBindContent();
                if (TextUtils.equals(bindContent, tipNameStr)) {
                    callRoomItem.clearItemContent();
                }
            } else if (v instanceof TableContainer) {
                TableContainer tableContainer = (TableContainer) v;
                String urltype1 = tableContainer.getUrlType1();
                String tmp = (ElementType.CALLROOMCONTAINER + ":" + ElementType.CALLROOMITEM + ":").toLowerCase();
                if (!TextUtils.isEmpty(urltype1) && urltype1.contains(tmp)) {
                    // replace strips every occurrence of the prefix. With prefix P, a urlType1 of
                    // P + "nextTips" leaves the key "nextTips".
                    String type = urltype1.replace(tmp, "");
                    if (TextUtils.equals(type, tipNameStr)) {
                        // The container gets an item whose text is the key "nextTips" itself, not
                        // patient data.
                        Container2Item content = new Container2Item();
                        content.setText(type);
                        tableContainer.update(content);
                    }
                }
            } else if (v instanceof ScrollContainer) {
                ScrollContainer tableContainer = (ScrollContainer) v;
                String urltype1 = tableContainer.getUrlType1();
                String tmp = (ElementType.CALLROOMCONTAINER + ":" + ElementType.CALLROOMITEM + ":").toLowerCase();
                if (!TextUtils.isEmpty(urltype1) && urltype1.contains(tmp)) {
                    String type = urltype1.replace(tmp, "");
                    if (TextUtils.equals(type, tipNameStr)) {
                        Container2Item content = new Container2Item();
                        content.setText(type);
                        tableContainer.update(content);
                    }
                }
            }
        }
    }

    /**
     * Starts the login request on the DataProvider thread pool only when auto-login is enabled and
     * setElement built a URL.
     */
    private void autoLogin() {
        String loginUrl = getLoginUrl();
        if (isAutoLogin && !TextUtils.isEmpty(loginUrl)) {
            DataProvider.getInstance().threadPoolStartManager(loginUrl);
        }
    }

    /**
     * Re-queries children that have a urlType by calling update() with no arguments. Room status 8
     * skips the refresh, and nothing happens until a model has been shown.
     */
    private void updateWaitsIfClinic(CallContentModel callContentModel) {
        if (element == null) {
            return;
        }
        if (callContentModel == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element temp_element : children) {
            View v = temp_element.getView();
            if (!(v instanceof IElementView)) {
                continue;
            }
            if (v instanceof TableContainer) {
                TableContainer tableContainer = (TableContainer) v;
                String urltype = tableContainer.getUrlType();

                if (!TextUtils.isEmpty(urltype)) {
                    if (callContentModel.getRoomStatus() != 8) {
                        tableContainer.update();
                    }
                }
            }

            if (v instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) v;
                String urltype = scrollContainer.getUrlType();

                if (!TextUtils.isEmpty(urltype)) {
                    if (callContentModel.getRoomStatus() != 8) {
                        scrollContainer.update();
                    }
                }
            }
        }
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);

            dataProvider = element.getDataProvider();
            // The setting changes only when present. Boolean.parseBoolean turns anything other
            // than "true" (in any case) into false.
            if (!TextUtils.isEmpty(element.getElementData().get("isAutoLogin"))) {
                isAutoLogin = Boolean.parseBoolean(element.getElementData().get("isAutoLogin"));
            }
            loginUrl = element.getElementData().get("queueurl");
            // The literal text "null" counts as no URL.
            if (TextUtils.isEmpty(loginUrl) || loginUrl.equalsIgnoreCase("null")) {
                loginUrl = null;
            } else {
                // Appends with '&', so the configured URL is expected to already carry a query
                // string. A value ending in "?a=1" becomes "?a=1&action=ClinicRoomLogin&DeviceId="
                // plus the device id.
                loginUrl = loginUrl.trim() + "&action=ClinicRoomLogin&DeviceId=" + element.getDataProvider().getDeviceId();
            }
            if (!TextUtils.isEmpty(element.getElementData().get("isKeepDeptNameWhenDoctorExit"))) {
                isKeepDeptNameWhenDoctorExit = Boolean.parseBoolean(element.getElementData().get("isKeepDeptNameWhenDoctorExit"));
            }
            if (!TextUtils.isEmpty(element.getElementData().get("isKeepRoomNameWhenDoctorExit"))) {
                isKeepRoomNameWhenDoctorExit = Boolean.parseBoolean(element.getElementData().get("isKeepRoomNameWhenDoctorExit"));
            }
            try {
                // A missing or invalid value throws NumberFormatException, which is swallowed, so
                // labelNum stays -1.
                labelNum = Integer.parseInt(element.getElementData().get("labelNum"));
            } catch (Exception ex1) {
            }
            try {
                // Converts seconds to milliseconds, so "5" gives 5000. A missing value throws and
                // leaves 0.
                mNextTipShowTime = Integer.parseInt(element.getElementData().get("nextTipShowTime")) * 1000L;
            } catch (Exception ex1) {
            }

            callSettingModel.setHideNameType(element.getElementData().get("isHideNameDesc"));
            callSettingModel.setHideNameSymbol(element.getElementData().get("hideNameSymbol"));
            // Registers for provider notifications. release removes the registration.
            dataProvider.addObserver(this);
            // Must come after loginUrl is computed, because autoLogin reads it through
            // getLoginUrl.
            autoLogin();

            initQueueCallUtilFactory();
            deviceId = element.getDataProvider().getDeviceId();
            // The group task sleeps in the background. Its onPostExecute later starts the receiver
            // or the test timer.
            mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
            mAsyncTaskSyncGroup.execute(element);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    private void initQueueCallUtilFactory() {
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }

    @Override
    public boolean doAction(ActionData actionData) {
        // Handles only "setdata" actions of type "queuedata". Queue type 3 goes through matching
        // in updateData. Type -1 is spoken as raw content.
        if ("setdata".equals(actionData.get("action")) && "queuedata".equals(actionData.get("type"))) {
            QueueDataModel queueDataModel = actionData.getQueuedatamodel();
            if (queueDataModel == null) {
                return false;
            }
            if (3 == queueDataModel.getType()) {
                // An update type of 1 is passed as isCallRoom, which lets the update through even
                // when it does not match this room.
                return updateData(queueDataModel, actionData.getUpdateType() == 1);
            } else if (-1 == queueDataModel.getType()) {
                // The raw content is not parsed into a model. Its obj stays null, so onBefore
                // broadcasts it but returns before touching the display.
                CallContent<CallContentModel> callContent = new CallContent<CallContentModel>();
                callContent.setContent(queueDataModel.getContent());
                CallData<CallContent<CallContentModel>> callData = new CallData<CallContent<CallContentModel>>(callContent, true, true);
                QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the update is accepted for this room. An update addressed to another
     * device is still queued for speech and returns true.
     */
    private boolean updateData(QueueDataModel queueDataModel, boolean isCallRoom) {
        CallContent<CallContentModel> callContent = queueDataModelToCallContent(queueDataModel);
        if (callContent == null) {
            return false;
        }
        CallContentModel contentModel = callContent.getObj();

        if (!callContent.isBelongSelf(DataProvider.getInstance().getDeviceId())) {//不属于自己的,只管播语音,播完就完了。
            addQueue(callContent, true);
            return true;
        }
        // Status 5 is the value the code names isLogout. Status 4 only clears isLogin.
        int roomStatus = contentModel.getRoomStatus();
        boolean isLogout = roomStatus == 5;

        boolean isMatched = true;
        // With no label number, an update fails to match only when all of these hold: it is not
        // status 5, it is not a call-room update and a doctor is already known. It must then also
        // show that the doctor is not logged in, or has a different doctor id, or has a different
        // room id. A label number above 0 replaces all of this with subType == labelNum. For
        // example, labelNum 2 with subType 3 does not match.
        if (labelNum <= 0) {
            if (!isLogout && !isCallRoom && doctorId != null) {
                if (!isLogin || contentModel.getDoctorId() == null || !contentModel.getDoctorId().equals(doctorId) || (this.roomId != null && !this.roomId.equals(contentModel.getRoomId()))) {
                    isMatched = false;
                }
            }
        } else if (queueDataModel.getSubType() != labelNum) {
            isMatched = false;
        }

        if (!isMatched) {
            // not this room's doctor: only logout or accurate updates pass, without taking over the room
            if (!isLogout && !isCallRoom) {
                return false;
            }
            // Queued for speech without adopting its doctor or room. Status 4 or 5 still clears
            // isLogin, and status 5 returns false.
            addQueue(callContent, true);
            lruTime = System.currentTimeMillis();
            if (roomStatus == 4) {
                isLogin = false;
            }
            if (roomStatus == 5) {
                isLogin = false;
                return false;
            }
            return true;
        }
        // A matched update is queued and takes over the room: doctorId and roomId are copied from
        // it before the status checks.
        addQueue(callContent, true);

        lruTime = System.currentTimeMillis();
        doctorId = contentModel.getDoctorId();
        roomId = contentModel.getRoomId();
        if (roomStatus == 4) {
            isLogin = false;
            return true;
        }
        // Status 5 forgets the doctor and room, so the next update matches unconditionally. The
        // method returns false even though the update was already queued.
        if (roomStatus == 5) {
            isLogin = false;
            doctorId = null;
            roomId = null;
            return false;
        }
        isLogin = true;
        return true;
    }

    /**
     * Returns null for null input, empty content or JSON that parses to null. Malformed JSON
     * reaches Gson, which throws rather than returning null.
     */
    public CallContent<CallContentModel> queueDataModelToCallContent(QueueDataModel queueDataModel) {
        if (queueDataModel == null) {
            return null;
        }
        String data = queueDataModel.getContent();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Gson gson = GSONHelper.getInstance();
        CallContentModel callContentModel = gson.fromJson(data, new TypeToken<CallContentModel>() {
        }.getType());

        if (callContentModel == null) {
            return null;
        }
        // Stamps the queue sub-type and this container's labelNum onto the model before it is
        // wrapped.
        callContentModel.setSubType(queueDataModel.getSubType());
        callContentModel.setLabelNum(labelNum);

        //转换成为标准呼叫的数据结构。
        CallContent<CallContentModel> callContent = new CallContent<CallContentModel>();
        callContent.setContent(callContentModel.getCallContent());
        callContent.setContentEn(callContentModel.getCallContentEn());
        callContent.setObj(callContentModel);
        callContent.setToDevices(callContentModel.getToDevices());

        return callContent;
    }

    /**
     * Wraps the content with its call-room flag for the speech queue, which later calls back
     * tranString, onBefore and onAfter.
     */
    private void addQueue(CallContent<CallContentModel> callContent, boolean isCallRoom) {
        if (callContent == null) {
            return;
        }
        CallData<CallContent<CallContentModel>> callData = new CallData<CallContent<CallContentModel>>(callContent, isCallRoom);
        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData);
    }

    /**
     * Order of teardown: stop observing, drop the views, clear every pending handler message
     * including the periodic test, stop and join the receiver, cancel the group task, then detach
     * from the speech queue.
     */
    @Override
    public void release() {
        try {
            if (dataProvider != null)
                dataProvider.removeObserver(this);
        } catch (Exception ex1) {
        }
        try {
            removeAllViews();
        } catch (Exception ex1) {
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
        if (mAsyncTaskSyncGroup != null) {
            // cancel(true) interrupts the ten-second sleep in doInBackground, which breaks its
            // retry loop. A cancelled AsyncTask does not run onPostExecute.
            mAsyncTaskSyncGroup.cancel(true);
        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    /**
     * Renders the whole container into an off-screen bitmap the size of its layout params, then
     * copies it onto the given canvas at the container's window position.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (mState == cn.renleno.www.constant.enums.State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The layout params need positive, explicit pixel sizes. createBitmap throws for a
            // width or height of 0 or less, such as MATCH_PARENT, and the exception is logged.
            Bitmap bmp = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            this.draw(tempC);

            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);
            Rect srcRect = new Rect(0, 0, layoutParams.width, layoutParams.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

            bmp.recycle();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Runs on the handler thread. It first raises the call pop-up, then fills each child according
     * to its kind.
     */
    private void setItemContent(CallContentModel callContentModel) {
        if (element == null) {
            return;
        }
        if (callContentModel == null) {
            return;
        }
        showCall(callContentModel.formCallWinModel());
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        // Room status 8 restarts the next-tip timer, so the tip is cleared mNextTipShowTime after
        // the latest such update.
        if (callContentModel.getRoomStatus() == 8) {
            if (handler != null && mNextTipShowTime > 0) {
                handler.removeMessages(CLEAR_NEXT_TIP);
                handler.sendEmptyMessageDelayed(CLEAR_NEXT_TIP, mNextTipShowTime);
            }
        }
        for (Element temp_element : children) {
            View v = temp_element.getView();
            if (!(v instanceof IElementView)) {
                continue;
            }
            if (v instanceof CallRoomItem) {
                // Call type 1 skips CallRoomItems only. Tables and scroll containers are still
                // updated.
                if (callContentModel.getCallType() == 1) {
                    continue;
                }
                CallRoomItem callRoomItem = (CallRoomItem) v;
                String bindContent = callRoomItem.getBindContent();
                if (bindContent != null) {
                    Container2Item content = callContentModel.getContainer2Item(bindContent);

                    //关于隐藏姓名下的功能处理。
                    if (content != null && content.isHidePart()) {
                        content.setText(NameUtil.hidePartName(content.getText(), callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                    }
                    // On status 8, only content flagged as a next tip is written. Other items keep
                    // what they showed before.
                    if (callContentModel.getRoomStatus() != 8) {
                        callRoomItem.setItemContent(content);
                    } else {
                        if (content != null && content.isNextTips()) {
                            callRoomItem.setItemContent(content);
                        }
                    }
                }
            } else if (v instanceof TableContainer) {
                TableContainer tableContainer = (TableContainer) v;
                String urltype1 = tableContainer.getUrlType1();
                String urltype = tableContainer.getUrlType();
                TableContainerTableView tableContainerView = tableContainer.getTableContainerView();
                if (tableContainerView != null) {
                    // Registers this container so the table's first-row callback reaches
                    // firstData.
                    tableContainerView.setResultInterface(this);
                }

                // A child with a urlType gets the whole model and triggers a call-room
                // notification. Once it has a urlType, its urlType1 binding is never checked.
                if (!TextUtils.isEmpty(urltype)) {
                    if (callContentModel.getRoomStatus() != 8) {
                        tableContainer.update(callContentModel);
                        if (element != null) {
                            element.getDataProvider().notifyCallRoomObserver(this);
                        }
                    }
                    continue;
                }

                if (!TextUtils.isEmpty(urltype1)) {
                    // Same prefix stripping as clearNextCheck: the rest of urlType1 is the key
                    // passed to getContainer2Item.
                    String tmp = (ElementType.CALLROOMCONTAINER + ":" + ElementType.CALLROOMITEM + ":").toLowerCase();
                    if (urltype1.contains(tmp)) {
                        String type = urltype1.replace(tmp, "");
                        Container2Item content = callContentModel.getContainer2Item(type);
                        if (content != null) {
                            //关于隐藏姓名下的功能处理。
                            if (content.isHidePart()) {
                                content.setText(NameUtil.hidePartName(content.getText(), callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                            }
                            tableContainer.update(content);
                        }
                    }
                }
            } else if (v instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) v;
                String urltype1 = scrollContainer.getUrlType1();
                String urltype = scrollContainer.getUrlType();

                if (!TextUtils.isEmpty(urltype)) {
                    if (callContentModel.getRoomStatus() != 8) {
                        scrollContainer.update(callContentModel);
                        if (element != null) {
                            element.getDataProvider().notifyCallRoomObserver(this);
                        }
                    }
                    continue;
                }

                if (!TextUtils.isEmpty(urltype1)) {
                    String tmp = (ElementType.CALLROOMCONTAINER + ":" + ElementType.CALLROOMITEM + ":").toLowerCase();
                    if (urltype1.contains(tmp)) {
                        String type = urltype1.replace(tmp, "");
                        Container2Item content = callContentModel.getContainer2Item(type);
                        if (content != null) {
                            //关于隐藏姓名下的功能处理。
                            if (content.isHidePart()) {
                                content.setText(NameUtil.hidePartName(content.getText(), callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                            }
                            scrollContainer.update(content);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the learned speech template with the first patient's name and printed queue number,
     * then pre-downloads audio for that text. It does nothing until tranString has learned a
     * template.
     */
    @Override
    public void firstData(Object obj) {
        if (obj instanceof Patient) {
            if (StringUtil.isNotEmpty(callContent)) {
                Patient patient = (Patient) obj;
                String contentTmp = callContent.replace("{name}", patient.getPatientName()).replace("{printQueueNo}", patient.getPrintQueueNo());
                PreDownloadTaskManager.getInstance().addText(contentTmp);
            }
        }
    }

    /**
     * Hands the pop-up model to the data provider and marks the pop-up as open, so a later sync
     * close knows to run onAllDone.
     */
    private void showCall(CallWinModel callWinModel) {
        if (callWinModel == null) {
            return;
        }
        IDataProvider iDataProvider = element.getDataProvider();
        iDataProvider.showCall(callWinModel);
        this.isCallWin = true;
    }

    private void hideCall() {
        IDataProvider iDataProvider = element.getDataProvider();
        iDataProvider.hideCall();
    }

    /**
     * Called before each queued item is spoken, and on receivers by UDPReceiver. The test timer
     * and UDP broadcast run first, so every item is relayed even when nothing is shown here.
     */
    @Override
    public void onBefore(CallContent<CallContentModel> callContent, boolean isCallRoom) {
        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
        sendUdpSync(false, isCallRoom, callContent, null);
        if (dataProvider == null) {
            return;
        }
        if (callContent.getObj() == null) {
            return;
        }
        // Items addressed to other devices are relayed and spoken but never change this screen.
        if (!callContent.isBelongSelf(DataProvider.getInstance().getDeviceId())) {
            return;
        }
        dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, callContent.getObj().getDeptName());
        String docImage = callContent.getObj().getDocImage();
        if (!TextUtils.isEmpty(docImage)) {
            dataProvider.notifyQRCodeImageObserver(docImage);
        } else {
            // With no doctor image, the call-room observers are notified with null.
            dataProvider.notifyCallRoomObserver(null);
        }

        String patiName = callContent.getObj().getCallPati() != null ? callContent.getObj().getCallPati().getPatiName() : "";
        if (TextUtils.isEmpty(patiName)) {
            patiName = "";
        }
        String tmpContent = callContent.getContent();
        if (TextUtils.isEmpty(tmpContent)) {
            tmpContent = "";
        }
        String hidePatiName = NameUtil.hidePartName(patiName, callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol());
        // Replaces the full patient name in the display text with its masked form. The model's
        // text is overwritten, so the display never sees the unmasked name.
        tmpContent = tmpContent.replace(patiName, hidePatiName);
        callContent.getObj().setCallContent(tmpContent);
        toUpdateDisplay(callContent.getObj());
    }

    /**
     * Statuses 4 and 5 clear the screen. Any other status fills it. Posting keeps view work on the
     * handler's looper.
     */
    private void toUpdateDisplay(CallContentModel obj) {
        if (obj == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        if (obj.getRoomStatus() != 4 && obj.getRoomStatus() != 5) {
            msg.what = SET_ITEM_CONTENT;
        } else {
            msg.what = SET_CLEAR_SCREEN;
        }
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Runs when the queue has finished. On the master it resets the test timer and broadcasts a
     * packet with no data, which tells receivers to close their pop-up, then hides the local
     * pop-up.
     */
    @Override
    public void onAllDone() {
        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
        sendUdpSync(false, true, null, null);
        hideCall();
    }

    /**
     * Builds the text for speech. Tags become two spaces, and "&#" plus the patient name is
     * appended when no "&#" marker is present. For example, "<b>Call</b> NAME" becomes "  Call
     * NAME&#NAME".
     */
    @Override
    public String tranString(CallContent<CallContentModel> obj) {
        String result = "";
        if (obj == null) {
            return result;
        }
        result = obj.getContent();
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        result = result.replaceAll("<.+?>", "  ");

        // The template is learned from the first item whose text contains the patient name. It is
        // kept for the rest of the container's life.
        if (StringUtil.isEmpty(callContent)) {
            if (obj.getObj() != null && obj.getObj().getCallPati() != null) {
                callContent = learnCallContentRule(result, obj.getObj().getCallPati());
            }
        }
        if (!result.contains("&#")) {
            if (obj.getObj() != null && obj.getObj().getCallPati() != null && !TextUtils.isEmpty(obj.getObj().getCallPati().getPatiName())) {
                result += ("&#" + obj.getObj().getCallPati().getPatiName());
            }
        }
        return result;
    }

    /**
     * Turns a spoken text into a template. "Please NAME, number 12" with queue number "12" gives
     * "Please {name}, number {printQueueNo}". It returns null when the name is missing, so
     * tranString tries again on the next item.
     */
    private String learnCallContentRule(String callContent, CallPatientModel callPatient) {
        boolean contains = StringUtil.containsIgnoreCase(callContent, callPatient.getPatiName());
        if (contains) {
            return callContent.replace(callPatient.getPatiName(), "{name}").replace(callPatient.getPatiQueueNo(), "{printQueueNo}");
        }
        return null;
    }

    @Override
    public void onAfter(CallData<CallContent<CallContentModel>> prev, CallData<CallContent<CallContentModel>> next) {
        if (prev == null) {
            return;
        }
        String prevContent = null;
        String nextContent = null;
        CallContent<CallContentModel> callContent = prev.content;
        if (callContent != null) {
            prevContent = callContent.getContent();
        }
        if (callContent == null) {
            return;
        }
        if (next != null) {
            CallContent<CallContentModel> nextCallContent = next.content;
            if (nextCallContent != null) {
                nextContent = nextCallContent.getContent();
            }
        }
        // An item followed by one with identical content gets no prompt, so a repeated call
        // announces the next patient only once.
        if (TextUtils.isEmpty(prevContent) || prevContent.equals(nextContent)) {
            return;
        }
        if (callContent.getObj() == null) {
            return;
        }
        CallContentModel obj = callContent.getObj();
        if (obj == null) {
            return;
        }
        // The prompt is added only when the model asks to call with the next patient and names
        // one.
        if (!obj.isCallWithNext()) {
            return;
        }

        CallPatientModel nextPati = obj.getNextPati();
        if (nextPati == null) {
            return;
        }
        String patiName = nextPati.getPatiName();
        if (TextUtils.isEmpty(patiName)) {
            return;
        }
        // The get-ready prompt carries no model. Its onBefore therefore relays it without changing
        // the display. addFirst makes it the very next item spoken.
        CallContent<CallContentModel> tmp = new CallContent<>();
        tmp.setContent("请 " + patiName + " 做好准备&#" + patiName);
        CallData<CallContent<CallContentModel>> data = new CallData<>(tmp, prev.isCall, false);
        QueueCallUtilFactory.getInstance().addFirst(data);
    }

    /**
     * Type 0 applies the model only when it has the same doctor as the one shown, compared without
     * case. Type 1 applies it only when no doctor is shown. Any other type returns false.
     */
    public boolean setClinicRoomModel(CallContentModel obj, int type) {
        if (type == 0) {
            if (obj != null && currentCallContentModel != null && !TextUtils.isEmpty(currentCallContentModel.getDoctorId()) && currentCallContentModel.getDoctorId().equalsIgnoreCase(obj.getDoctorId())) {
                doctorId = obj.getDoctorId();
                roomId = obj.getRoomId();
                toUpdateDisplay(obj);
                if (dataProvider != null)
                    dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, obj.getDeptName());
                return true;
            }
        } else if (type == 1) {
            if (obj != null) {
                if (currentCallContentModel == null || TextUtils.isEmpty(currentCallContentModel.getDoctorId())) {
                    doctorId = obj.getDoctorId();
                    roomId = obj.getRoomId();
                    toUpdateDisplay(obj);
                    if (dataProvider != null)
                        dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, obj.getDeptName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts a refresh only after a model has been shown, because updateWaitsIfClinic needs one.
     */
    public void noticeRefreshWaits() {
        if (currentCallContentModel != null && handler != null) {
            Message msg = Message.obtain();
            msg.what = UPDATE_CLINIC_WAITS;
            handler.sendMessage(msg);
        }
    }

    /**
     * A logged-in doctor keeps the service busy even when the base container is idle.
     */
    @Override
    public boolean isServiceIdle() {
        return super.isServiceIdle() && !isLogin;
    }

    /**
     * Synchronized, and only the master of a group with more than one member sends. Calls tell
     * receivers to hold the pop-up for 8000 ms, other items for 4000 ms.
     */
    public synchronized void sendUdpSync(boolean isTest, boolean isCall, CallContent<CallContentModel> obj, String testMsg) {
        try {
            if (mSyncGroup == null) {
                return;
            }

            if (!isMaster) {
                return;
            }
            if (mSyncGroup.size() <= 1) {
                return;
            }
            String sendStr = "";
            if (isTest) {
                // The test text is plain text rather than SyncModel JSON, so a receiver's
                // isContain check does not accept it.
                sendStr = testMsg;
            } else {
                long callTime = isCall ? 8000 : 4000;
                SyncModel syncModel = new SyncModel(mSyncGroup_MD5, obj != null ? obj.getQueueDataModel() : null, isCall, callTime);
                sendStr = GSONHelper.getInstance().toJson(syncModel, new TypeToken<SyncModel>() {
                }.getType());
            }
            if (TextUtils.isEmpty(sendStr)) {
                return;
            }
            // Interrupts the earlier sender. One still waiting on the semaphore or sleeping ends
            // with an InterruptedException, which it swallows.
            if (mUdpSender != null) {
                mUdpSender.stopDataServer();
                mUdpSender = null;
            }
            mUdpSender = new UDPSender();
            mUdpSender.setData(sendStr, obj);
            mUdpSender.start();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Replaces any running receiver. stopDataServer closes its socket and joins it before the new
     * one binds PORT.
     */
    public void startUdpReceive() {
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
        mUdpReceiver = new UDPReceiver();
        mUdpReceiver.start();
    }

    /**
     * Loads the group, hashes the device ids in list order and takes the master flag from this
     * device's own entry. Ids "A" then "B" hash "AB". An empty or missing group makes this device
     * master. It returns false only when reading the group throws, which is what the retry loop
     * repeats on.
     */
    public boolean initSyncGroup(Element element) {
        boolean isTure = false;
        IDataProvider dataProvider = element.getDataProvider();
        try {
            mSyncGroup = dataProvider.getSycGroup();
            isTure = true;
            if (mSyncGroup != null && mSyncGroup.size() > 0) {
                String groupTmpStr = "";
                for (int i = 0; i < mSyncGroup.size(); i++) {
                    SyncGroupItem syncGroupItem = mSyncGroup.get(i);
                    groupTmpStr += syncGroupItem.getDeviceId();
                    String tmpDeviceId = dataProvider.getDeviceId();
                    if (tmpDeviceId.equals(syncGroupItem.getDeviceId())) {
                        isMaster = syncGroupItem.isIsMainScreen();
                    }
                }
                mSyncGroup_MD5 = StringUtil.getMd5(groupTmpStr);
            } else {
                isMaster = true;
            }
        } catch (Exception ex) {
            mSyncGroup = null;
        }
        return isTure;
    }

    /**
     * Accepts a packet only when its check code equals the tag, ignoring case, and its group hash
     * equals this device's.
     */
    public boolean isContain(SyncModel syncModel) {
        boolean isTrue = false;
        if (syncModel == null) {
            return false;
        }
        String syncGroupMD5 = syncModel.getSyncGroupMD5();
        String checkCode = syncModel.getCheckCode();

        if (checkCode != null && checkCode.equalsIgnoreCase(SyncModel.tag)) {
            if (mSyncGroup_MD5 != null && mSyncGroup_MD5.equalsIgnoreCase(syncGroupMD5)) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * Loads the sync group off the main thread, retrying every 10 s until initSyncGroup succeeds.
     */
    public class AsyncTaskSyncGroup extends AsyncTask<Element, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Element... params) {
            boolean isFinish = false;
            if (params == null || params.length < 1) {
                return isFinish;
            }
            while (!isFinish) {
                isFinish = initSyncGroup(params[0]);
                if (!isFinish) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            return isFinish;
        }

        @Override
        protected void onPostExecute(Boolean isFinish) {
            if (isFinish) {
                // Only a group with more than one member needs sync. A non-master listens.
                // sendUdpSyncTest does nothing unless this device is master.
                if (!(mSyncGroup != null && mSyncGroup.size() > 1)) {
                    return;
                }
                if (!isMaster) {
                    startUdpReceive();
                }
                sendUdpSyncTest(0);
            }
        }
    }

    /**
     * Removes the pending test before re-posting it, so at most one test is queued. Each call
     * moves the next test to delayTime from now.
     */
    private void sendUdpSyncTest(long delayTime) {
        if (handler == null) {
            return;
        }

        if (mSyncGroup == null || mSyncGroup.size() <= 1) {
            return;
        }
        if (!isMaster) {
            return;
        }
        handler.removeMessages(TEST_SYNC_UDP_SIGN);
        handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, delayTime);
    }

    /**
     * JSON payload of a sync packet, serialized by Gson from its instance fields. The static tag
     * is not serialized. The receiver copies callTime into its CALL_ALL_DONE delay.
     */
    class SyncModel {
        public static final String tag = "QueueData";
        private String syncGroupMd5;
        /**
         * 同步类型
         */
        private String checkCode = tag;
        /**
         * 显示时间
         */
        private long callTime;
        /**
         * 数据
         */
        private QueueDataModel obj;
        /**
         * 是否呼叫
         */
        private boolean isCall;

        public SyncModel(String md5, QueueDataModel obj, boolean isCall, long callTime) {
            this.syncGroupMd5 = md5;
            this.callTime = callTime;
            this.obj = obj;
            this.isCall = isCall;
        }

        public String getSyncGroupMD5() {
            return syncGroupMd5;
        }

        public String getCheckCode() {
            return checkCode;
        }

        public QueueDataModel getObj() {
            return obj;
        }

        public long getCallTime() {
            return this.callTime;
        }

        public void setCallTime(long callTime) {
            this.callTime = callTime;
        }

        public boolean getIsCall() {
            return this.isCall;
        }
    }

    /**
     * One-shot thread that sends a single payload to every other group member.
     */
    class UDPSender extends Thread {

        private String data;
        private CallContent<CallContentModel> obj;

        /**
         * Must be called before start, because run encodes data without a null check and obj
         * filters the targets.
         */
        public void setData(String data, CallContent<CallContentModel> obj) {
            this.data = data;
            this.obj = obj;
        }

        /**
         * Only interrupts the thread. A send already in progress is not cancelled, but a pending
         * sleep or semaphore wait ends.
         */
        public synchronized void stopDataServer() {
            try {
                interrupt();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            boolean isSema = false;
            DatagramSocket socket = null;
            DatagramPacket packet = null;
            byte[] buffer = null;
            try {
                // The permit is held until the finally block, so two senders never send at once.
                semaphore.acquire();
                isSema = true;
                socket = new DatagramSocket();
                buffer = data.getBytes("UTF-8");
                if (mSyncGroup != null) {
                    Iterator<SyncGroupItem> iterator = mSyncGroup.iterator();
                    while (iterator.hasNext()) {
                        SyncGroupItem item = iterator.next();
                        if (!TextUtils.isEmpty(item.getIp())) {
                            // Skips members without an IP and this device itself. A non-null obj
                            // limits the targets to the devices it is addressed to.
                            if (deviceId != null && !deviceId.equalsIgnoreCase(item.getDeviceId())) {
                                if (obj == null || obj.isBelongSelf(item.getDeviceId())) {
                                    packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(item.getIp()), PORT);
                                    socket.send(packet);
                                    System.out.println("I send: " + this.data + " ------>>> " + item.getIp());
                                    // Pauses 50 ms between members, and 150 ms after the last one
                                    // while still holding the permit, spacing out consecutive
                                    // sends.
                                    Thread.sleep(50);
                                }
                            }
                        }
                    }
                    Thread.sleep(150);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (isSema)
                        semaphore.release();
                    socket.disconnect();
                    socket.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Listens on PORT on non-master screens and replays calls from the master locally.
     */
    class UDPReceiver extends Thread {

        private boolean isRun = true;
        /**
         * 65507 bytes is the largest UDP payload over IPv4, so no packet is cut short.
         */
        private int datasize = 65507;
        private DatagramSocket socket = null;

        /**
         * Closing the socket makes the blocked receive throw, which ends the loop once isRun is
         * false. join waits for the thread to finish.
         */
        public synchronized void stopDataServer() {
            try {
                isRun = false;
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
                interrupt();
                join();
            } catch (Exception ex) {
            }
        }

        public void run() {
            byte[] data = null;
            DatagramPacket packet = null;
            System.out.println("Ready to receive.....");
            try {
                socket = new DatagramSocket(PORT);
                while (isRun) {
                    try {
                        data = new byte[datasize];
                        packet = new DatagramPacket(data, data.length);
                        socket.receive(packet);
                        data = packet.getData();
                        // The buffer is full size, so trim also removes the trailing NUL bytes
                        // after the payload.
                        String receiveData = new String(data, "UTF-8").trim();
                        String address = packet.getAddress().getHostAddress();
                        System.out.println("I received: " + receiveData + " from: " + address);
                        SyncModel syncModel = null;
                        try {
                            syncModel = GSONHelper.getInstance().fromJson(receiveData, new TypeToken<SyncModel>() {
                            }.getType());
                        } catch (Exception ex) {
                        }
                        if (isContain(syncModel)) {
                            QueueDataModel obj = syncModel.getObj();
                            if (obj != null) {
                                // Only calls with this screen's label number are replayed. A
                                // receiver with labelNum 0 or less never shows synced calls.
                                if (labelNum > 0 && obj.getSubType() == labelNum) {
                                    // Drops any pending close, replays the call through onBefore
                                    // on this thread, then closes it after the master's callTime,
                                    // such as 8000 ms for a call.
                                    handler.removeMessages(CALL_ALL_DONE);
                                    onBefore(queueDataModelToCallContent(obj), syncModel.getIsCall());
                                    handler.sendEmptyMessageDelayed(CALL_ALL_DONE, syncModel.getCallTime());
                                }
                            } else {
                                // A packet with no data is the master's all-done signal. It closes
                                // the pop-up at once, but only if one is open.
                                handler.removeMessages(CALL_ALL_DONE);
                                if (isCallWin) {
                                    handler.sendEmptyMessage(CALL_ALL_DONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        data = null;
                        packet = null;
                    }
                }// end of while
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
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

    /**
     * Returns the shared settings instance that setElement fills and the name masking reads.
     */
    @Override
    public CallSettingModel getCallSettingModel() {
        return callSettingModel;
    }
}
