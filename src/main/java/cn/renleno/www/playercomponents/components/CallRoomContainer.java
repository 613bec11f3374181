/*
 * Shows clinic-room or pharmacy call information on screen and keeps it in step across a group of
 * devices. Queue actions arrive through doAction, and updateData decodes their JSON into a
 * CallContent wrapping a RoomQueueModel. The content is then filtered by label number or by the
 * tracked doctor and room, and queued on the shared speech queue under this instance's tag. The
 * queue calls back into onBefore, onAfter and onAllDone, which post messages to a Handler that
 * fills the child CallRoomItem, TableContainer, ScrollContainer and PatientContainer views and
 * shows or hides the call window. When a sync group of more than one device is loaded, the master
 * sends each call as JSON over UDP, and other devices run a receiver thread that replays it
 * through onBefore. setElement must run first, because it reads the configuration, registers with
 * the data provider and starts loading the sync group.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.RoomCallModel;
import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomInfoModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicRoomModel;
import cn.renleno.www.models.medical.clinicroom_1.Patient;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.medical.pharmacy_1.PharmacyCallDataModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.TextObject;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import okhttp3.Request;
import okhttp3.Response;

public class CallRoomContainer extends BaseElementView implements OnQueueListener<CallContent<RoomQueueModel>> {

    /**
     * Message codes handled by the Handler built in the constructor; TEST_SYNC_UDP_SIGN below uses
     * the value 3 in the same switch, so every code here must stay distinct from it.
     */
    private static final int CALL_ALL_DONE = 2;
    private static final int SET_VOICEBROADCAST_ITEM = 999;
    private static final int SETITEMCONTENT = 1001;
    private static final int SETCLEARSCREEN = 1002;
    private static final int UPDATETABLECONTAINER = 1003;
    private static final int UPDATECLINICWAITS = 1004;
    private static final int CLEAR_NEXT_TIP = 1005;
    private static final int UPDATE_LOCAL_ROOM_ID = 1006;
    /**
     * Interval in milliseconds between test datagrams; both the TEST_SYNC_UDP_SIGN handler and
     * onBefore/onAllDone reschedule with it, so tests fire only after 37 seconds without a real
     * call or end-of-call packet.
     */
    private static final long DELAY_TIME_TEST_SYNC_UDP = 37000L;

    /**
     * Playback state: play reloads the background only when the state is not already PLAYING, and
     * doDraw returns at once while the state is STOPED.
     */
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
    /**
     * Last model shown through SETITEMCONTENT or accepted by setClinicRoomModel; UPDATECLINICWAITS
     * rebuilds the wait lists from it, and setClinicRoomModel compares the incoming doctor id
     * against it.
     */
    private RoomQueueModel curRoomQueueModel;
    private Context mContext;

    private Handler handler;
    private IDataProvider dataProvider;
    /**
     * Holds the last queue data that doAction accepted, meaning updateData returned true for it;
     * it is exposed through getQueueDataModel.
     */
    private QueueDataModel queueDataModel;
    /**
     * When set, clearItemContent leaves the department-name items (and with the next flag, the
     * room-name items) filled when the screen is cleared for status 4 or 5.
     */
    private boolean isKeepDeptNameWhenDoctorExit;
    private boolean isKeepRoomNameWhenDoctorExit;


    /**
     * Display and call durations handed to the shared queue factory; sendUdpSync also derives the
     * sync call time from them: a call gets 1000 + 7000 = 8000 ms, a display-only entry 2000 +
     * 2000 = 4000 ms.
     */
    private int ShowTime = 2000;//2 seconds
    private int CallTime = 1000;

    private String deviceId = null;

    /**
     * True while a call for the tracked doctor or label has been accepted; status 4 or 5 resets
     * it, and isServiceIdle reports false while it is set.
     */
    private boolean isLogin = false;

    private CallSettingModel callSettingModel = CallSettingModel.getInstance();

    public boolean isAutoLogin = false;

    /**
     * Login URL built in setElement from the "queueurl" setting plus the action and device id; it
     * is null when the setting is empty or the literal text "null".
     */
    private String loginurl = null;
    /**
     * Label number from the "labelNum" setting, -1 when absent or not numeric; a positive value
     * makes clinic data match on subType, and it is written into each room model's label.
     */
    private int labelNum = -1;
    /**
     * Set by updateData to the type of the last accepted data; setItemContent and
     * updateWaitsIfClinic pick the wait-list behaviour from it.
     */
    public int type = -1;//2 pharmacy, 3 clinicroom

    private String callRoomType = "default";
    /**
     * 3 for "clinicroom", 2 for "pharmacy", otherwise -1; doAction accepts both types 2 and 3 only
     * while this is -1, and otherwise requires an exact match.
     */
    private int callRoomTypeInt = -1;


    /**
     * Time in milliseconds of the last accepted clinic call that matched by label, doctor or
     * forcing.
     */
    public long lruTime;
    public UDPSender mUdpSender;
    public UDPReceiver mUdpReceiver;
    /**
     * Devices of the sync group loaded by initSyncGroup on a background thread; every UDP path
     * requires it to be non-null with more than one entry.
     */
    public List<SyncGroupItem> mSyncGroup;
    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;

    /**
     * Tag unique to this instance, so the shared QueueCallUtilFactory routes callbacks here and
     * release removes only this listener.
     */
    private final String QUEUE_TAG = CallRoomContainer.class.getSimpleName() + UUID.randomUUID();

    private boolean isInitDone = false;

    /**
     * Set by showCall and cleared by CALL_ALL_DONE; the UDP receiver uses it to fire CALL_ALL_DONE
     * for an empty sync packet only while a call window is up.
     */
    private boolean isCallWin = false;
    /**
     * Next-tip display time in milliseconds (the "nextTipShowTime" setting in seconds times 1000,
     * so "5" gives 5000); 0 means next tips are never cleared automatically.
     */
    private long mNextTipShowTime = 0;
    /**
     * When set, the room-ID item is filled from the GetRoomInfo request rather than from call
     * data, and clearing the screen leaves it in place.
     */
    private boolean isSaveRoomId = false;
    /**
     * Only used for status-8 entries in addQueue: when set they are spoken with a voicer config
     * built from nextTipSoundNumber, otherwise they are queued silently.
     */
    private boolean isNextTipSound = false;
    private int nextTipSoundNumber = 1;

    /**
     * Defaults to true and is changed only by initSyncGroup; only a master sends sync datagrams,
     * and only a non-master with a group starts the receiver.
     */
    public boolean isMaster = true;
    /**
     * MD5 of the sync group serialized as JSON; incoming packets must carry the same hash, so
     * every device needs an identical group list.
     */
    private String mSyncGroup_MD5;
    /**
     * One fair permit, so UDPSender threads run one at a time and the datagrams of successive
     * calls go out in the order the senders reached acquire.
     */
    private final Semaphore semaphore = new Semaphore(1, true);

    /**
     * Port used both as the destination of sent datagrams and as the port the receiver binds to.
     */
    private final static int PORT = 60006;
    private static final int TEST_SYNC_UDP_SIGN = 3;
    private ImageView mBackground;

    /**
     * Doctor and room ids of the current call; updateData accepts later calls for the same doctor
     * and room, and status 5 clears both.
     */
    private String doctorId;
    private String roomId;

    public CallRoomContainer(Context context) {
        super(context);
        mContext = context;

        // The Handler uses the looper of the thread that builds the view, so updates posted from
        // queue callbacks and from the UDP receiver thread are applied there in posting order.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SET_VOICEBROADCAST_ITEM:
                        // The plain-text broadcast is wrapped in a fresh RoomCallModel, so only
                        // its voice-broadcast text is set.
                        RoomCallModel roomCallModel = new RoomCallModel();
                        roomCallModel.setVoiceBroadcast((String) msg.obj);
                        setVoiceBroadcastItem(roomCallModel);
                        break;
                    case SETITEMCONTENT:
                        final RoomQueueModel roomQueueModel = (RoomQueueModel) msg.obj;

                        // Stored before converting so UPDATECLINICWAITS and setClinicRoomModel
                        // work from the model that is on screen.
                        curRoomQueueModel = roomQueueModel;

                        RoomCallModel roomCallModel2 = RoomCallModel.fromOriginModel(roomQueueModel);
                        if (roomCallModel2 != null && roomCallModel2.getRoom() != null) {
                            // Stamps the configured label on the room, giving "-1" when no label
                            // number was set.
                            roomCallModel2.getRoom().setLabelNum(String.valueOf(labelNum));
                        }
                        setItemContent(roomCallModel2);
                        break;
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                    case UPDATETABLECONTAINER:
                        updateTableContainerIfPharmacy();
                        break;
                    case UPDATECLINICWAITS:
                        // Rebuilds from the stored model; noticeRefreshWaits posts this only when
                        // that model is non-null.
                        RoomCallModel roomCallModel3 = RoomCallModel.fromOriginModel(curRoomQueueModel);
                        if (roomCallModel3 != null && roomCallModel3.getRoom() != null) {
                            roomCallModel3.getRoom().setLabelNum(String.valueOf(labelNum));
                        }
                        updateWaitsIfClinic(roomCallModel3);
                        break;
                    case CALL_ALL_DONE:
                        // Cleared before onAllDone so a later empty sync packet does not trigger a
                        // second end while no window is shown.
                        isCallWin = false;
                        onAllDone();
                        break;
                    case CLEAR_NEXT_TIP:
                        clearNextCheck();
                        break;
                    case TEST_SYNC_UDP_SIGN:
                        // Sends the test text and reschedules itself, so the loop repeats every 37
                        // seconds until sendUdpSyncTest replaces it or release removes all
                        // messages.
                        sendUdpSync(true, true, null, "I'm testing!");
                        handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, DELAY_TIME_TEST_SYNC_UDP);
                        break;
                    case UPDATE_LOCAL_ROOM_ID:
                        initRoomID();
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage, which here is
                // the default no-op.
                return false;
            }
        });
    }

    /**
     * Runs 1 second after setElement through UPDATE_LOCAL_ROOM_ID and only when isSaveRoomId is
     * set. It requests the data provider's page URL with "?responderId=Clinic&action=GetRoomInfo"
     * appended. On success with a non-empty room id, every CallRoomItem bound to "roomID" gets a
     * visible standard item with that id. A failure or error leaves the items untouched and is not
     * retried.
     */
    private void initRoomID() {
        if (!isSaveRoomId) {
            return;
        }
        String roomInfoUrl = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
        roomInfoUrl = roomInfoUrl + "?responderId=Clinic" + "&action=GetRoomInfo";
        OkHttpHelper.getInstance().get(roomInfoUrl, new SimpleCallBack<RoomInfoModel>() {
            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Request request, Response response, RoomInfoModel roomInfoModel, String token) {
                if (roomInfoModel != null && !TextUtils.isEmpty(roomInfoModel.getRoomId()) && element != null) {
                    List<Element> children = element.getChildren();
                    if (element.getChildren() != null && element.getChildren().size() != 0) {
                        for (Element child : children) {
                            View view = child.getView();
                            if (view instanceof IElementView && view instanceof CallRoomItem) {
                                CallRoomItem callRoomItem = (CallRoomItem) view;
                                String bindcontent = child.getElementData().get("bindcontent");
                                if (TextUtils.equals(bindcontent, "roomID")) {
                                    Container2Item container2Item = new Container2Item();
                                    container2Item.setHidePart(false);
                                    container2Item.setType("standard");
                                    container2Item.setText(roomInfoModel.getRoomId());
                                    callRoomItem.setItemContent(container2Item);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {

            }
        });
    }

    private void clearItemContent() {
        if (element != null) {
            // A pending next-tip clear is dropped because the whole screen is cleared now anyway.
            if (handler != null && mNextTipShowTime > 0) {
                handler.removeMessages(CLEAR_NEXT_TIP);
            }
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof CallRoomItem) {
                    CallRoomItem callRoomItem = (CallRoomItem) view;
                    // These three checks keep configured items filled across a doctor exit; every
                    // other CallRoomItem, table and scroll container is emptied.
                    if (isKeepDeptNameWhenDoctorExit && callRoomItem.isDeptNameItem()) {
                        continue;
                    }
                    if (isKeepRoomNameWhenDoctorExit && callRoomItem.isRoomNameItem()) {
                        continue;
                    }
                    if (isSaveRoomId && callRoomItem.isRoomIdItem()) {
                        continue;
                    }
                    callRoomItem.clearItemContent();
                } else if (view instanceof TableContainer) {
                    TableContainer tableContainer = (TableContainer) view;
                    tableContainer.clearData();
                } else if (view instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) view;
                    scrollContainer.clearData();
                }
            }
        }
    }

    /**
     * Runs when the CLEAR_NEXT_TIP delay set by setItemContent expires. CallRoomItems bound to
     * "nextTips" are cleared, while tables and scroll containers bound to that field get an item
     * whose text is the literal word "nextTips".
     */
    private void clearNextCheck() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            String nextTips = "nextTips";
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof CallRoomItem) {
                    String bindcontent = child.getElementData().get("bindcontent");
                    if (TextUtils.equals(bindcontent, nextTips)) {
                        CallRoomItem callRoomItem = (CallRoomItem) view;
                        callRoomItem.clearVoiceBroadcastItem();
                    }
                } else if (view instanceof TableContainer) {
                    TableContainer tableContainer = (TableContainer) view;
                    String urlType1 = tableContainer.getUrlType1();
                    // Lowercasing a literal that is already lower case leaves it unchanged, so
                    // urlType1 must contain the prefix in lower case; the remainder is compared
                    // case-sensitively, so "callroomcontainer:callroomitem:nextTips" matches.
                    String toLowerCase = "callroomcontainer:callroomitem:".toLowerCase();
                    if (!TextUtils.isEmpty(urlType1) && urlType1.contains(toLowerCase)) {
                        String bindcontent = urlType1.replace(toLowerCase, "");
                        if (TextUtils.equals(bindcontent, nextTips)) {
                            Container2Item container2Item = new Container2Item();
                            container2Item.setText(nextTips);
                            tableContainer.update(container2Item);
                        }
                    }
                } else if (view instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) view;
                    String urlType1 = scrollContainer.getUrlType1();
                    String toLowerCase = "callroomcontainer:callroomitem:".toLowerCase();
                    if (!TextUtils.isEmpty(urlType1) && urlType1.contains(toLowerCase)) {
                        String bindcontent = urlType1.replace(toLowerCase, "");
                        if (TextUtils.equals(bindcontent, nextTips)) {
                            Container2Item container2Item = new Container2Item();
                            container2Item.setText(nextTips);
                            scrollContainer.update(container2Item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from onAllDone, so the voice-broadcast text disappears once the queue has finished
     * speaking.
     */
    private void clearVoiceBroadcastItem() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof CallRoomItem) {
                    String bindcontent = child.getElementData().get("bindcontent");
                    if (TextUtils.equals(bindcontent, "voiceBroadcast")) {
                        CallRoomItem callRoomItem = (CallRoomItem) view;
                        callRoomItem.clearVoiceBroadcastItem();
                    }
                }
            }
        }
    }

    /**
     * Posted 1 second after play; it passes labelNum to every table and scroll container without
     * checking the data type.
     */
    private void updateTableContainerIfPharmacy() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof TableContainer) {
                    TableContainer tableContainer = (TableContainer) view;
                    tableContainer.update(labelNum);
                }
                if (view instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) view;
                    scrollContainer.update(labelNum);
                }
            }
        }
    }

    /**
     * Refreshes wait lists only for clinic data (type 3) and only when the room status is not 8;
     * containers with an empty urlType are skipped.
     */
    private void updateWaitsIfClinic(RoomCallModel roomCallModel) {
        if (element != null && roomCallModel != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof IElementView) {
                    //update tablecontainer or scrollcontainer wait patients.
                    if (view instanceof TableContainer) {
                        TableContainer tableContainer = (TableContainer) view;
                        String urlType = tableContainer.getUrlType();
                        if (!TextUtils.isEmpty(urlType) && type == 3 && roomCallModel.getRoomStatus() != 8) {
                            tableContainer.update();
                        }
                    }
                    if (view instanceof ScrollContainer) {
                        ScrollContainer scrollContainer = (ScrollContainer) view;
                        String urlType = scrollContainer.getUrlType();
                        if (!TextUtils.isEmpty(urlType) && type == 3 && roomCallModel.getRoomStatus() != 8) {
                            scrollContainer.update();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the sync group off the main thread. It calls initSyncGroup every 10 seconds until that
     * returns true, and an interrupt from cancel(true) in release ends the loop with false.
     */
    public class AsyncTaskSyncGroup extends AsyncTask<Element, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Element... params) {
            boolean isfin = false;
            // With no element there is nothing to load, so the task reports failure without
            // retrying.
            if (params == null || params.length < 1) {
                return isfin;
            }
            while (!isfin) {
                isfin = initSyncGroup(params[0]);
                if (!isfin) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            return isfin;
        }

        /**
         * 后台任务完成后被调用，在主线程执行。
         *
         * @param result 方法所返回的结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, and AsyncTask skips it after cancel; a non-master in a real
            // group starts listening, and sendUdpSyncTest(0) starts the test loop at once on a
            // master.
            if (result) {
                if (CallRoomContainer.this.mSyncGroup != null && CallRoomContainer.this.mSyncGroup.size() > 1 && !CallRoomContainer.this.isMaster) {
                    startUdpReceive();
                }

                sendUdpSyncTest(0);
            }
            isInitDone = true;
        }
    }

    /**
     * Reads the element's settings, registers as an observer, adds the background view, starts
     * loading the sync group and schedules the room-id fetch. Each setting has its own try, so a
     * bad value leaves only that field at its default, while the outer catch logs anything else.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            dataProvider = element.getDataProvider();
            try {
                String autoLogin = element.getElementData().get("isAutoLogin");
                // Only a non-empty value overrides the default; Boolean.parseBoolean gives false
                // for anything except "true" in any case.
                if (!TextUtils.isEmpty(autoLogin)) {
                    isAutoLogin = Boolean.parseBoolean(autoLogin);
                }
            } catch (Exception e) {

            }
            try {
                loginurl = element.getElementData().get("queueurl");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                String isKeepDeptNameWhenDoctorExit = element.getElementData().get("isKeepDeptNameWhenDoctorExit");
                if (!TextUtils.isEmpty(isKeepDeptNameWhenDoctorExit)) {
                    this.isKeepDeptNameWhenDoctorExit = Boolean.parseBoolean(isKeepDeptNameWhenDoctorExit);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                String isKeepRoomNameWhenDoctorExit = element.getElementData().get("isKeepRoomNameWhenDoctorExit");
                if (!TextUtils.isEmpty(isKeepRoomNameWhenDoctorExit)) {
                    this.isKeepRoomNameWhenDoctorExit = Boolean.parseBoolean(isKeepRoomNameWhenDoctorExit);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // A missing or other value leaves callRoomTypeInt at -1, which makes doAction
                // accept both clinic and pharmacy data.
                callRoomType = element.getElementData().get("callRoomType");
                if ("clinicroom".equals(callRoomType)) {
                    callRoomTypeInt = 3;
                } else if ("pharmacy".equals(callRoomType)) {
                    callRoomTypeInt = 2;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }


            // Example: a queueurl of "base?x=1 " becomes
            // "base?x=1&action=ClinicRoomLogin&DeviceId=" followed by the device id; the text
            // "null" counts as absent.
            if (!TextUtils.isEmpty(loginurl) && !loginurl.equalsIgnoreCase("null")) {
                loginurl = loginurl.trim() + "&action=ClinicRoomLogin" + "&DeviceId=" + element.getDataProvider().getDeviceId();
            } else {
                loginurl = null;
            }
            try {
                // A missing key makes parseInt throw, which is logged and leaves labelNum at -1.
                labelNum = Integer.parseInt(element.getElementData().get("labelNum"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Seconds from the settings converted to milliseconds; a missing or bad value
                // leaves 0, which disables automatic next-tip clearing.
                mNextTipShowTime = Integer.parseInt(element.getElementData().get("nextTipShowTime")) * 1000;
            } catch (Exception e) {
            }

            try {
                // A missing key parses as false without an exception.
                isSaveRoomId = Boolean.parseBoolean(element.getElementData().get("isSaveRoomIdToLocal"));
            } catch (Exception e) {
            }
            try {
                isNextTipSound = Boolean.parseBoolean(element.getElementData().get("isNextTipSound"));
            } catch (Exception e) {
            }

            try {
                // A missing or non-numeric value keeps the default of 1.
                nextTipSoundNumber = Integer.parseInt(element.getElementData().get("nextTipSoundNumber"));
            } catch (Exception e) {
            }

            // Registration happens after isAutoLogin is read, because the flag is passed along
            // with it.
            dataProvider.addElementObserver(this, isAutoLogin);

            initView(element);

            deviceId = element.getDataProvider().getDeviceId();
            // Loading runs in the background so setElement returns at once; UDP features stay off
            // until it finishes.
            mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
            mAsyncTaskSyncGroup.execute(element);
            if (handler != null) {
                // The room-info request is delayed 1 second, after the rest of the setup has been
                // queued.
                handler.sendEmptyMessageDelayed(UPDATE_LOCAL_ROOM_ID, 1000);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    public String getLoginUrl() {
        return loginurl;
    }

    /**
     * Configures the shared queue factory for text-to-speech with ShowTime, CallTime and an empty
     * voicer list, and registers this instance under QUEUE_TAG. It then adds a full-size
     * transparent ImageView that play fills with the configured colour or image.
     */
    private void initView(Element element) {
        List<VoicerConfig> voicerConfigList = new ArrayList<>();
        QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime, CallTime, voicerConfigList);
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);

        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
    }

    /**
     * Handles only "setdata" actions of type "queuedata". Clinic or pharmacy data that fits
     * callRoomTypeInt goes through updateData, and is stored only when updateData returns true.
     * Data of type -1 is spoken directly as a broadcast with no room model, which onBefore routes
     * to the voice-broadcast item. Example: with callRoomType "pharmacy", type-3 data is rejected
     * and the method returns false.
     */
    @Override
    public boolean doAction(ActionData action) {

        boolean ret = false;

        if (!"setdata".equals(action.get("action"))) {
            return ret;
        }
        String type = action.get("type");
        if ("queuedata".equals(type)) {
            QueueDataModel queueDataModel = action.getQueuedatamodel();
            String firstEntry = action.get("firstentry");
            if (queueDataModel != null && (((callRoomTypeInt == -1) && (3 == queueDataModel.getType() || 2 == queueDataModel.getType())) || (callRoomTypeInt == queueDataModel.getType() && callRoomTypeInt != -1))) {
                // isCall comes from getIsCall() == 1, and isForce from getUpdateType() == 1 on the
                // action.
                if (updateData(queueDataModel.getVersionCode(), queueDataModel.getContent(), queueDataModel.getType(), queueDataModel.getSubType(), queueDataModel.getIsCall() == 1, queueDataModel.getCallTimes(), action.getUpdateType() == 1, firstEntry)) {
                    this.queueDataModel = queueDataModel;
                    ret = true;
                }
            } else if (queueDataModel != null && -1 == queueDataModel.getType()) {
                CallContent<RoomQueueModel> callContent = new CallContent<>();
                callContent.setContent(queueDataModel.getContent());
                QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<>(callContent, queueDataModel.getIsCall() == 1 ? true : false, true);
                QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, queueDataModel.getCallTimes());
                ret = true;
            }

        }
        return ret;
    }

    /**
     * Decodes clinic (3) or pharmacy (2) content and decides whether to queue it, returning true
     * when it was accepted. An empty content string is rejected. For clinic data it also updates
     * the tracked doctor, room and login state, and with status 5 it returns false even after
     * queueing. Other types return false.
     */
    private boolean updateData(int versionCode, String content, int type, int subType, boolean isCall, int times, boolean isForce, String firstEntry) {
        boolean ret = false;
        if (TextUtils.isEmpty(content)) {
            return ret;
        }
        Gson gson = GSONHelper.getInstance();
        if (3 == type) {
            this.type = 3;
            CallContent<RoomQueueModel> model = null;
            RoomQueueModel roomQueueModel = null;
            // Version 1 content is a ClinicRoomModel converted into the CallContent shape; any
            // other version is already a CallContent.
            if (versionCode == 1) {

                ClinicRoomModel clinicRoomModel = gson.fromJson(content, new TypeToken<ClinicRoomModel>() {
                }.getType());
                if (clinicRoomModel == null) {
                    return ret;
                }
                model = new CallContent<>();
                model.setContent(clinicRoomModel.getCallContent());
                model.setContentEn(clinicRoomModel.getCallContentEn());
                roomQueueModel = clinicRoomModel.transToRoomQueueModel(clinicRoomModel);
                model.setObj(roomQueueModel);
                model.setToDevices(clinicRoomModel.getToDevices());
            } else {
                model = gson.fromJson(content, new TypeToken<CallContent<RoomQueueModel>>() {
                }.getType());
                roomQueueModel = model.getObj();
            }
            // A first entry keeps the model for display but blanks its text, so tranString yields
            // an empty string for it.
            if (!TextUtils.isEmpty(firstEntry)) {
                model.setContent("");
            }

            roomQueueModel = model.getObj();

            if (roomQueueModel != null) {
                roomQueueModel.setSubType(subType);
                // Content that isBelongSelf rejects for this device's id is still queued, but the
                // login state and tracked ids are left alone.
                if (!model.isBelongSelf(DataProviderUtil.getInstance().getDataProvider().getDeviceId())) {
                    addQueue(model, isCall, times);
                    ret = true;
                    return ret;
                }
                DoctorModel doctor = roomQueueModel.getDoctor();
                int status = roomQueueModel.getStatus();
                boolean isForce1 = false;
                // Status 5 always forces acceptance, through the doctor branch or the fallback
                // below.
                if (status == 5) {
                    isForce1 = true;
                }
                // With a label number, only a matching subType is handled here: status 4 keeps the
                // ids but logs out, status 5 logs out and clears the ids, and any other status
                // logs in. A mismatched subType falls through to the forced fallback. Example:
                // labelNum 2, subType 2, status 1 means queued, isLogin true, ids recorded.
                if (labelNum > 0) {
                    //the specify program
                    if (subType == labelNum) {
                        addQueue(model, isCall, times);
                        ret = true;
                        lruTime = System.currentTimeMillis();
                        doctorId = doctor != null ? doctor.getDoctorId() : null;
                        roomId = roomQueueModel.getRoomId();
                        if (status == 4) {
                            isLogin = false;
                            return true;
                        }

                        if (status == 5) {
                            isLogin = false;
                            doctorId = null;
                            roomId = null;
                            return false;
                        }
                        isLogin = true;
                        return true;
                    }
                } else if (doctor != null && (isForce1 || isForce || doctorId == null || (isLogin && doctor.getDoctorId() != null && doctor.getDoctorId().equals(doctorId) && (roomId == null || roomId.equals(roomQueueModel.getRoomId()))))) {
                    //auto distribute.
                    //not login and go to login
                    addQueue(model, isCall, times);
                    // Reached with no label number and a doctor present, when the status is 5, the
                    // update is forced, no doctor is tracked, or the device is logged in with the
                    // same doctor id and the room matches or is untracked. Example: logged in with
                    // doctor D1 in room R1, a message for D1 in R2 fails this test and reaches the
                    // fallback.
                    ret = true;
                    lruTime = System.currentTimeMillis();
                    // Status 4 records the new ids but logs out, status 5 clears everything,
                    // status 8 keeps the current ids while marking logged in, and other statuses
                    // record the ids and log in.
                    if (status == 4) {
                        doctorId = doctor.getDoctorId();
                        roomId = roomQueueModel.getRoomId();
                        isLogin = false;
                        return true;
                    }

                    if (status == 5) {
                        isLogin = false;
                        doctorId = null;
                        roomId = null;
                        return false;
                    }

                    if (status == 8) {
                        isLogin = true;
                        return true;
                    }
                    doctorId = doctor.getDoctorId();
                    roomId = roomQueueModel.getRoomId();
                    isLogin = true;
                    return true;
                }
                //terminal live time
                if (isForce1 || isForce) {
                    addQueue(model, isCall, times);
                    ret = true;
                    lruTime = System.currentTimeMillis();
                    if (status == 4) {
                        isLogin = false;
                    }
                    if (status == 5) {
                        isLogin = false;
                        return false;
                    }
                    return true;
                }
            }
        } else if (2 == type) {
            // Pharmacy data needs a matching subType or a forced update; with labelNum -1 only
            // forced data or subType -1 passes.
            if (subType == labelNum || isForce) {
                this.type = 2;
                CallContent<StyleAPharmacyViewModelB> pharmacyViewModel = null;
                if (versionCode == 1) {
                    PharmacyCallDataModel queueCallDataModel = gson.fromJson(content, new TypeToken<PharmacyCallDataModel>() {
                    }.getType());
                    if (queueCallDataModel == null) {
                        return ret;
                    }
                    pharmacyViewModel = new CallContent<>();
                    pharmacyViewModel.setContent(queueCallDataModel.getCallContent());
                    pharmacyViewModel.setToDevices(queueCallDataModel.getToDevices());
                    StyleAPharmacyViewModelB styleAPharmacyViewModel = new StyleAPharmacyViewModelB();
                    Patient callPati = queueCallDataModel.getCallPati();
                    if (callPati != null) {
                        // The queue number goes into the patient id field, which the display reads
                        // as the patient id.
                        styleAPharmacyViewModel.setPatientId(callPati.getPatiQueueNo());
                        styleAPharmacyViewModel.setPatientName(callPati.getPatiName());
                        styleAPharmacyViewModel.setStatus(callPati.getPatiStatus());
                    }
                    styleAPharmacyViewModel.setRoomName(queueCallDataModel.getRoomName());
                    styleAPharmacyViewModel.setHideName(queueCallDataModel.getHideName());
                    styleAPharmacyViewModel.setRoomStatus(queueCallDataModel.getRoomStatus());
                    pharmacyViewModel.setObj(styleAPharmacyViewModel);
                } else {
                    pharmacyViewModel = gson.fromJson(content, new TypeToken<CallContent<StyleAPharmacyViewModelB>>() {
                    }.getType());
                }
                if (pharmacyViewModel != null) {
                    if (!TextUtils.isEmpty(firstEntry)) {
                        pharmacyViewModel.setContent("");
                    }
                    CallContent<RoomQueueModel> modelA = new CallContent<>();
                    modelA.setContent(pharmacyViewModel.getContent());
                    modelA.setToDevices(pharmacyViewModel.getToDevices());
                    RoomQueueModel roomQueueModel = new RoomQueueModel();
                    StyleAPharmacyViewModelB obj = pharmacyViewModel.getObj();
                    if (obj != null) {
                        PatientModel patientModel = new PatientModel();
                        patientModel.setPatientName(obj.getPatientName());
                        patientModel.setStatus(obj.getStatus());
                        patientModel.setPatientId(obj.getPatientId());
                        roomQueueModel.setCallPatient(patientModel);
                        roomQueueModel.setRoom(new RoomModel(obj.getRoomName()));
                        roomQueueModel.setHideName(obj.getHideName());
                        // A room status of 0 is shown as 1; any other value is copied unchanged.
                        roomQueueModel.setStatus(obj.getRoomStatus() == 0 ? 1 : obj.getRoomStatus());
                    }
                    modelA.setObj(roomQueueModel);
                    // Only the master voices pharmacy calls; the others still queue them for
                    // display.
                    addQueue(modelA, (isMaster && isCall), times);
                }
                // Accepted pharmacy data reports true even when the parsed model was null and
                // nothing was queued.
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Queues a call on the shared factory under this instance's tag, with a repeat count of at
     * least 1 (0 or less becomes 1). Status-8 entries take their own path: spoken with a one-entry
     * "putonghua" voicer config when isNextTipSound is set, otherwise queued with isCall false.
     */
    private void addQueue(CallContent<RoomQueueModel> model, boolean isCall, int times) {
        if (model != null) {
            if (times <= 1) {
                times = 1;
            }
            if (model.getObj() != null && model.getObj().getStatus() == 8) {
                if (isNextTipSound) {
                    QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<>(model, isCall);
                    List<VoicerConfig> voicerConfigList = new ArrayList<>();

                    VoicerConfig voicerConfig = new VoicerConfig("putonghua", nextTipSoundNumber);
                    voicerConfigList.add(voicerConfig);
                    QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, voicerConfigList);
                } else {
                    QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<>(model, false);
                    QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, times);
                }
            } else {
                QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<>(model, isCall);
                QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, times);
            }
        }
    }

    /**
     * Makes the view visible, loads the background only when coming from a state other than
     * PLAYING, and refreshes tables and scroll containers 1 second later.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        if (state != cn.renleno.www.playercomponents.components.util.State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
        }
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(UPDATETABLECONTAINER, 1000);
        }
    }

    /**
     * Applies the "backgroundColor" setting and ignores a colour that does not parse. It then
     * loads the "background" file, joined to the provider's file prefix, into the image view
     * resized to the element's size; a missing file leaves only the colour.
     */
    private void setTellerBackground(ImageView mBackground) {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = "";
        url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (file.exists()) {
            Picasso.get()
                    .load(file)
                    .resize(element.width, element.height)
                    .into(mBackground);
        }
    }

    /**
     * Only the state changes; queued calls and UDP threads keep running.
     */
    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void stop() {
        // Hidden views and the STOPED state make doDraw return early until play runs again.
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    /**
     * Unregisters from the data provider, removes all child views, and drops every pending Handler
     * message, which ends the test loop and any next-tip timer. It also stops the receiver
     * (waiting for its thread), removes the queue listener and interrupts the sync-group task.
     */
    @Override
    public void release() {
        try {
            if (dataProvider != null) {
                dataProvider.removeElementObserver(this);
            }
        } catch (Exception e) {

        }
        try {
            removeAllViews();
        } catch (Exception e) {

        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mUdpReceiver != null) {
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
        if (mAsyncTaskSyncGroup != null) {
            mAsyncTaskSyncGroup.cancel(true);
        }
    }

    /**
     * Draws the view into an offscreen bitmap the size of its layout params and copies it onto the
     * given canvas at the view's position in the window. A width or height that is not positive
     * makes createBitmap throw, which is logged.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == cn.renleno.www.playercomponents.components.util.State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams params = getLayoutParams();

            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);

            Canvas tempC = new Canvas(bmp);

            draw(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);

            Rect srcRect = new Rect(0, 0, params.width, params.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public boolean topMost() {
        // Always true, so this element reports itself as top-most.
        return true;
    }

    /**
     * Fills only CallRoomItems bound to "voiceBroadcast", and only when the broadcast text is
     * non-empty.
     */
    private void setVoiceBroadcastItem(RoomCallModel roomCallModel) {
        if (element != null && roomCallModel != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof IElementView && view instanceof CallRoomItem) {
                    CallRoomItem callRoomItem = (CallRoomItem) view;
                    String bindcontent = child.getElementData().get("bindcontent");
                    if (TextUtils.equals(bindcontent, "voiceBroadcast") && !TextUtils.isEmpty(roomCallModel.getVoiceBroadcast())) {
                        callRoomItem.showContentIfBindVoiceBroadcast(roomCallModel.getContainer2Item(bindcontent));
                    }
                }
            }

        }
    }


    /**
     * Applies a call to all children on the Handler thread. It shows the call window unless the
     * status is 8, which marks a next-tip update. CallRoomItems receive their bound field unless
     * the call type is 1. Tables and scroll containers either refresh their wait list (urlType
     * set) or show one bound field (urlType1 set).
     */
    private void setItemContent(RoomCallModel roomCallModel) {
        if (element == null || roomCallModel == null) {
            return;
        }
        CallWinModel callWinModel = CallWinModel.fromRoomCallModel(roomCallModel);
        if (callWinModel != null && roomCallModel.getRoomStatus() != 8) {
            showCall(callWinModel);
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        // Each status-8 update restarts the clear timer, so with 5000 ms the tip disappears 5
        // seconds after the latest update.
        if (roomCallModel.getRoomStatus() == 8 && handler != null && mNextTipShowTime > 0) {
            handler.removeMessages(CLEAR_NEXT_TIP);
            handler.sendEmptyMessageDelayed(CLEAR_NEXT_TIP, mNextTipShowTime);
        }

        for (Element child : children) {
            View view = child.getView();
            if (view instanceof IElementView) {
                if (view instanceof CallRoomItem) {
                    if (roomCallModel.getCallType() != 1) {
                        CallRoomItem callRoomItem = (CallRoomItem) view;
                        String bindcontent = child.getElementData().get("bindcontent");
                        // The voice-broadcast item is skipped here; it is filled only through
                        // SET_VOICEBROADCAST_ITEM.
                        if (bindcontent != null && !TextUtils.equals(bindcontent, "voiceBroadcast")) {
                            Container2Item container2Item = roomCallModel.getContainer2Item(bindcontent);
                            if (container2Item != null) {
                                // Items flagged for partial hiding have their text masked with the
                                // configured hide-name setting before display.
                                if (callSettingModel != null && container2Item.isHidePart()) {
                                    container2Item.setText(Utils.hidePartName(container2Item.getText(), 0, callSettingModel.getIsHideNameDesc()));
                                }
                            }
                            if (roomCallModel.getRoomStatus() != 8) {
                                // With a locally saved room id the roomID item is left as filled
                                // by initRoomID; status 8 updates only next-tip items.
                                if ("roomID".equals(bindcontent) && isSaveRoomId) {
                                } else {
                                    callRoomItem.setItemContent(container2Item);
                                }
                            } else if (container2Item != null && container2Item.isNextTips()) {
                                callRoomItem.setItemContent(container2Item);
                            }
                        }
                    }
                } else if (view instanceof PatientContainer) {
                    PatientContainer patientContainer = (PatientContainer) view;
                    patientContainer.setItemContent(roomCallModel.getCallPatient(), "call");
                } else if (view instanceof TableContainer) {
                    TableContainer tableContainer = (TableContainer) view;
                    String urlType1 = tableContainer.getUrlType1();
                    String urlType = tableContainer.getUrlType();
                    if (!TextUtils.isEmpty(urlType)) {
                        // Clinic wait lists update from the call and then notify observers, except
                        // for status 8; pharmacy wait lists reload by label number.
                        if (type == 3) {
                            //wait patient
                            if (roomCallModel.getRoomStatus() != 8) {
                                tableContainer.update(roomCallModel);
                                if (element != null) {
                                    element.getDataProvider().noticeElementObservers(this);
                                }
                            }
                        } else if (type == 2) {
                            //wait patient
                            tableContainer.update(labelNum);
                        }
                    } else if (!TextUtils.isEmpty(urlType1)) {
                        // urlType1 is read as the lower-case prefix followed by the bindcontent
                        // name; the remainder selects the field, masked in the same way as
                        // CallRoomItems.
                        String toLowerCase = "callroomcontainer:callroomitem:".toLowerCase();
                        if (urlType1.contains(toLowerCase)) {
                            String bindcontent = urlType1.replace(toLowerCase, "");
                            Container2Item container2Item = roomCallModel.getContainer2Item(bindcontent);
                            if (container2Item != null) {
                                if (callSettingModel != null && container2Item.isHidePart()) {
                                    container2Item.setText(Utils.hidePartName(container2Item.getText(), 0, callSettingModel.getIsHideNameDesc()));
                                }
                                tableContainer.update(container2Item);
                            }
                        }
                    }
                } else if (view instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) view;
                    String urlType1 = scrollContainer.getUrlType1();
                    String urlType = scrollContainer.getUrlType();
                    if (!TextUtils.isEmpty(urlType)) {
                        if (type == 3) {
                            //wait patient
                            if (roomCallModel.getRoomStatus() != 8) {
                                scrollContainer.update(roomCallModel);
                                if (element != null) {
                                    element.getDataProvider().noticeElementObservers(this);
                                }
                            }
                        } else if (type == 2) {
                            //wait patient
                            scrollContainer.update(labelNum);
                        }
                    } else if (!TextUtils.isEmpty(urlType1)) {
                        String toLowerCase = "callroomcontainer:callroomitem:".toLowerCase();
                        if (urlType1.contains(toLowerCase)) {
                            String bindcontent = urlType1.replace(toLowerCase, "");
                            Container2Item container2Item = roomCallModel.getContainer2Item(bindcontent);
                            if (container2Item != null) {
                                if (callSettingModel != null && container2Item.isHidePart()) {
                                    container2Item.setText(Utils.hidePartName(container2Item.getText(), 0, callSettingModel.getIsHideNameDesc()));
                                }
                                scrollContainer.update(container2Item);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Hands the window model to the data provider and marks a call window as shown for the UDP
     * receiver's end handling.
     */
    private void showCall(CallWinModel callWinModel) {
        if (callWinModel != null) {
            IDataProvider dataProvider = element.getDataProvider();
            dataProvider.showCall(callWinModel);
            isCallWin = true;
        }
    }

    private void hideCall() {
        IDataProvider dataProvider = element.getDataProvider();
        dataProvider.hideCall();
    }

    /**
     * Runs before each queued call, from the queue callback or from the UDP receiver thread. It
     * delays the test loop and sends the call to the sync group (master only). For content
     * belonging to this device it updates the department name and the doctor QR image, masks the
     * patient name in the content and posts the display update. Content with no room model goes to
     * the voice-broadcast item.
     */
    @Override
    public void onBefore(CallContent<RoomQueueModel> roomQueueModelCallContent, boolean isCall) {
        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
        sendUdpSync(false, isCall, roomQueueModelCallContent, null);
        // The call content itself must be non-null; only the room model inside it is null-checked.
        if (dataProvider != null && roomQueueModelCallContent.getObj() != null && roomQueueModelCallContent.isBelongSelf(DataProviderUtil.getInstance().getDataProvider().getDeviceId())) {
            dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, roomQueueModelCallContent.getObj().getDeptName());
            DoctorModel doctor = roomQueueModelCallContent.getObj().getDoctor();
            if (doctor != null && !TextUtils.isEmpty(doctor.getDocQrImg())) {
                dataProvider.noticeElementObservers(null, doctor.getDocQrImg());
            } else {
                dataProvider.noticeElementObservers(null);
            }
            String name = roomQueueModelCallContent.getObj().getCallPatient() != null ? roomQueueModelCallContent.getObj().getCallPatient().getPatientName() : "";
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            String tts = roomQueueModelCallContent.getContent();
            if (TextUtils.isEmpty(tts)) {
                tts = "";
            }
            if (callSettingModel != null) {
                // Every occurrence of the patient's name in the text is replaced with its
                // hidePartName form, using hide mode 0 and the configured hide-name setting.
                tts = tts.replace(name, Utils.hidePartName(name, 0, callSettingModel.getIsHideNameDesc()));
            }
            roomQueueModelCallContent.getObj().setCallContent(tts);
            toUpdateDisplay(roomQueueModelCallContent.getObj());
        } else if (roomQueueModelCallContent.getObj() == null) {
            Message obtain = Message.obtain();
            obtain.what = SET_VOICEBROADCAST_ITEM;
            obtain.obj = roomQueueModelCallContent.getContent();
            handler.sendMessage(obtain);
        }
    }

    /**
     * Posts through the Handler because callers may be on other threads: status 4 or 5 clears the
     * screen, and any other status fills it.
     */
    private void toUpdateDisplay(RoomQueueModel roomQueueModel) {
        if (roomQueueModel != null && handler != null) {
            if (roomQueueModel.getStatus() == 4 || roomQueueModel.getStatus() == 5) {
                Message message = Message.obtain();
                message.what = SETCLEARSCREEN;
                message.obj = roomQueueModel;
                handler.sendMessage(message);
            } else {
                Message obtain = Message.obtain();
                obtain.what = SETITEMCONTENT;
                obtain.obj = roomQueueModel;
                handler.sendMessage(obtain);
            }
        }
    }


    /**
     * Runs when the queue has finished, or through CALL_ALL_DONE on receivers. It delays the test
     * loop, sends an empty sync packet (master only) that tells receivers to end their call, hides
     * the call window and clears the broadcast text.
     */
    @Override
    public void onAllDone() {

        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
        sendUdpSync(false, true, null, null);

        hideCall();
        clearVoiceBroadcastItem();
    }

    /**
     * Builds the text to speak. Each HTML-like tag becomes two spaces, and the patient's name is
     * appended after "&#" unless the text already contains "&#". Example: "Call <b>A</b>" with
     * patient A gives "Call   A  &#A"; null or empty content gives "".
     */
    @Override
    public String tranString(CallContent<RoomQueueModel> roomQueueModelCallContent, boolean isEn) {
        String s = "";
        if (roomQueueModelCallContent != null) {
            s = roomQueueModelCallContent.getContent();

            if (!TextUtils.isEmpty(s)) {

                s = s.replaceAll("<.+?>", "  ");
                if (!s.contains("&#") && roomQueueModelCallContent.getObj() != null && roomQueueModelCallContent.getObj().getCallPatient() != null && !TextUtils.isEmpty(roomQueueModelCallContent.getObj().getCallPatient().getPatientName())) {
                    s = s + "&#" + roomQueueModelCallContent.getObj().getCallPatient().getPatientName();
                }
            } else {
                s = "";
            }


        }

        return s;
    }

    /**
     * After a call finishes, when the next queued content differs and the model asks to call with
     * next, this pushes a get-ready prompt for the first waiting patient to the front of the
     * queue. It keeps the finished call's isCall flag. Identical consecutive content, such as a
     * repeated call, adds no prompt.
     */
    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<RoomQueueModel>> current, QueueCallVoicer.CallData<CallContent<RoomQueueModel>> next) {
        if (current != null) {
            String current_content = null;
            String next_content = null;
            CallContent<RoomQueueModel> current_content_obj = current.content;

            if (current_content_obj != null) {
                current_content = current_content_obj.getContent();
            }

            if (current_content_obj != null) {
                if (next != null) {
                    CallContent<RoomQueueModel> next_content_obj = next.content;
                    if (next_content_obj != null) {
                        next_content = next_content_obj.getContent();
                    }
                }

                if (!TextUtils.isEmpty(current_content)) {
                    if (!current_content.equals(next_content)) {
                        if (current_content_obj.getObj() != null && current_content_obj.getObj() instanceof RoomQueueModel) {
                            RoomQueueModel obj = current_content_obj.getObj();
                            if (obj != null) {
                                if (obj.isCallWithNext()) {
                                    List<PatientModel> waitPatient = obj.getWaitPatient();
                                    if (waitPatient != null && waitPatient.size() > 0) {
                                        PatientModel patientModel = waitPatient.get(0);
                                        if (patientModel != null) {
                                            String patientName = patientModel.getPatientName();
                                            if (!TextUtils.isEmpty(patientName)) {
                                                CallContent<RoomQueueModel> callContent = new CallContent<>();
                                                callContent.setContent("请 " + patientName + " 做好准备" + "&#" + patientName);
                                                QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<>(callContent, current.iscall, false);

                                                QueueCallUtilFactory.getInstance().addFirst(callData);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Applies a clinic-room model from outside the queue. Type 0 replaces the shown model only
     * when it has the same doctor id (ignoring case), and type 1 only when nothing with a doctor
     * id is shown. On a match it records the ids, posts the display update, sends the department
     * name and returns true; otherwise it returns false.
     */
    public boolean setClinicRoomModel(ClinicRoomModel clinicRoomModel, int type) {
        boolean ret = false;
        if (type == 0) {
            if (clinicRoomModel != null) {
                RoomQueueModel source = clinicRoomModel.transToRoomQueueModel(clinicRoomModel);
                RoomQueueModel queueModel = curRoomQueueModel;
                if (queueModel != null && !TextUtils.isEmpty(queueModel.getDocId()) && queueModel.getDocId().equalsIgnoreCase(source.getDocId())) {
                    curRoomQueueModel = source;
                    doctorId = source.getDocId();
                    roomId = source.getRoomId();
                    toUpdateDisplay(curRoomQueueModel);
                    if (dataProvider != null) {
                        dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, curRoomQueueModel.getDeptName());
                    }
                    ret = true;
                }
            }
        } else if (type == 1) {
            if (clinicRoomModel != null) {
                RoomQueueModel source = clinicRoomModel.transToRoomQueueModel(clinicRoomModel);
                RoomQueueModel queueModel = curRoomQueueModel;
                if (queueModel == null || TextUtils.isEmpty(queueModel.getDocId())) {
                    curRoomQueueModel = source;
                    doctorId = source.getDocId();
                    roomId = source.getRoomId();
                    toUpdateDisplay(curRoomQueueModel);
                    if (dataProvider != null) {
                        dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, curRoomQueueModel.getDeptName());
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Asks the Handler to rebuild the clinic wait lists from the model on screen; nothing is
     * posted before any model is shown.
     */
    public void noticeRefreshWaits() {
        if (curRoomQueueModel != null && handler != null) {
            Message message = Message.obtain();
            message.what = UPDATECLINICWAITS;
            handler.sendMessage(message);
        }
    }

    /**
     * @return true can be destroy, or can't be destroy.
     */
    @Override
    public boolean isServiceIdle() {
        // Not idle while a doctor or label call is logged in, whatever the base class reports.
        return super.isServiceIdle() && !isLogin;
    }

    /**
     * Only a master in a group of more than one device sends. A test sends the raw text; a call
     * sends SyncModel JSON with the group hash, content and call time (8000 ms for a call, 4000 ms
     * otherwise). Any previous sender thread is interrupted and replaced; the semaphore keeps runs
     * from overlapping.
     */
    public synchronized void sendUdpSync(boolean isTest, boolean isCall, CallContent<RoomQueueModel> obj, String testData) {
        try {
            if (mSyncGroup != null && isMaster && mSyncGroup.size() > 1) {
                String data;
                if (isTest) {
                    data = testData;
                } else {
                    long callTime = isCall ? CallTime + 7000 : ShowTime + 2000;
                    SyncModel syncModel = new SyncModel(mSyncGroup_MD5, obj, isCall, callTime);
                    data = GSONHelper.getInstance().toJson(syncModel, new TypeToken<SyncModel>() {
                    }.getType());
                }
                if (!TextUtils.isEmpty(data)) {
                    if (mUdpSender != null) {
                        mUdpSender.stopDataServer();
                        mUdpSender = null;
                    }
                    mUdpSender = new UDPSender();
                    mUdpSender.setData(data, obj);
                    mUdpSender.start();
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }


    }

    /**
     * Stops any running receiver, waiting for its thread to end, before binding a new one, so two
     * receivers never compete for the port.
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
     * Listens on PORT and replays valid calls from group members through onBefore, scheduling
     * CALL_ALL_DONE after each call's duration.
     */
    class UDPReceiver extends Thread {
        private boolean isRun = true;
        /**
         * 65507 bytes is the largest UDP payload over IPv4 (65535 minus the 8-byte UDP and 20-byte
         * IP headers), so no datagram is cut short.
         */
        private int datasize = 65507;
        private DatagramSocket socket = null;

        /**
         * Closing the socket unblocks receive with an exception and clearing isRun ends the loop;
         * join then waits for run to return, so this blocks the caller until the thread exits.
         */
        public synchronized void stopDataServer() {
            try {
                isRun = false;
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
                this.interrupt();
                this.join();
            } catch (Exception e) {

            }
        }

        @Override
        public void run() {
            try {
                byte[] buffer = null;
                DatagramPacket packet = null;
                System.out.println("Ready to receive.....");
                try {
                    socket = new DatagramSocket(PORT);
                    while (isRun) {
                        try {
                            buffer = new byte[datasize];
                            packet = new DatagramPacket(buffer, buffer.length);
                            try {
                                socket.receive(packet);
                                // getData returns the whole buffer, so the decoded string carries
                                // trailing zero characters, which trim removes before parsing.
                                String received = new String(packet.getData(), "UTF-8").trim();
                                String senderIp = packet.getAddress().getHostAddress();
                                System.out.println("I received: " + received + " from: " + senderIp);
                                SyncModel syncString = null;
                                try {
                                    // Test packets and other non-JSON text fail to parse, leaving
                                    // syncString null, so isContain rejects them.
                                    syncString = GSONHelper.getInstance().fromJson(received, new TypeToken<SyncModel>() {
                                    }.getType());
                                } catch (Exception e) {

                                }
                                // Accepted only from a group member's address carrying the same
                                // group hash and check code. A call is replayed only when labelNum
                                // is positive and matches the subType; the pending end is
                                // rescheduled, for example 8000 ms for a call. An empty packet
                                // cancels the pending end and fires it at once while a window is
                                // shown.
                                if (isSyncGroupAddress(packet.getAddress()) && isContain(syncString)) {
                                    CallContent<RoomQueueModel> obj = syncString.getObj();
                                    if (obj != null) {
                                        if (labelNum > 0 && obj.getObj().getSubType() == labelNum) {
                                            handler.removeMessages(CALL_ALL_DONE);
                                            onBefore(obj, syncString.getIsCall());
                                            handler.sendEmptyMessageDelayed(CALL_ALL_DONE, syncString.getCallTime());
                                        }

                                    } else {
                                        handler.removeMessages(CALL_ALL_DONE);
                                        if (isCallWin) {
                                            handler.sendEmptyMessage(CALL_ALL_DONE);
                                        }
                                    }
                                }
                                if (buffer != null) {
                                    buffer = null;
                                }
                                if (packet != null) {
                                    packet = null;
                                }
                                if (!isRun) {
                                    break;
                                }
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            } finally {
                                if (buffer != null) {
                                    buffer = null;
                                }
                                if (packet != null) {
                                    packet = null;
                                }
                                if (!isRun) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    try {
                        if (socket != null) {
                            socket.disconnect();
                            socket.close();
                            socket = null;
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }


    /**
     * Fetches the group from the provider and returns true once that call succeeds, even when the
     * group is empty. An exception clears the group and returns false, so the task retries. Role
     * comes from this device's entry: state "m" (any case) means master, anything else slave; a
     * device missing from the list keeps its current role, and an empty or null group makes it
     * master.
     */
    public boolean initSyncGroup(Element element) {
        boolean isfin = false;
        IDataProvider provider = element.getDataProvider();
        try {
            mSyncGroup = provider.getSycGroup();
            isfin = true;
            if ((mSyncGroup != null) && (mSyncGroup.size() > 0)) {
                this.mSyncGroup_MD5 = Utils.getMd5(GSONHelper.getInstance().toJson(mSyncGroup, new TypeToken<List<SyncGroupItem>>() {
                }.getType()));
                for (int index = 0, SyncGroupSize = mSyncGroup.size(); index < SyncGroupSize; ++index) {
                    SyncGroupItem item = mSyncGroup.get(index);
                    if (provider.getDeviceId().equals(item.getDeviceId())) {
                        if (item.getState().equalsIgnoreCase("m")) {
                            this.isMaster = true;
                        } else {
                            this.isMaster = false;
                        }
                        break;
                    }
                }
            } else {
                this.isMaster = true;
            }
        } catch (Exception e) {
            this.mSyncGroup = null;
        }
        return isfin;
    }


    /**
     * A packet counts as ours only when its check code equals SyncModel.tag (ignoring case) and
     * its group hash equals ours; a null model or a missing local hash rejects it.
     */
    public boolean isContain(SyncModel syncString) {
        boolean bret = false;
        if (syncString == null) {
            return bret;
        }
        String syncgroupmd5 = syncString.getSyncGroupMD5();
        String checkCode = syncString.getCheckCode();
        if ((checkCode != null && checkCode.equalsIgnoreCase(SyncModel.tag))) {
            if ((this.mSyncGroup_MD5 != null && this.mSyncGroup_MD5.equalsIgnoreCase(syncgroupmd5))) {
                bret = true;
            }
        }
        return bret;
    }

    /**
     * Compares the sender with each member's trimmed IP; entries that are empty or fail to resolve
     * are skipped, and a hostname entry is resolved on every check.
     */
    private boolean isSyncGroupAddress(InetAddress address) {
        List<SyncGroupItem> group = this.mSyncGroup;
        if (address == null || group == null) {
            return false;
        }
        for (SyncGroupItem item : group) {
            String ip = item.getIp();
            if (TextUtils.isEmpty(ip)) {
                continue;
            }
            try {
                if (address.equals(InetAddress.getByName(ip.trim()))) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }


    /**
     * Sends one payload to the group members once and then ends; a run holds the shared semaphore,
     * so senders run one at a time.
     */
    class UDPSender extends Thread {
        private String data;
        private CallContent<RoomQueueModel> obj;

        public void setData(String data, CallContent<RoomQueueModel> obj) {
            this.data = data;
            this.obj = obj;
        }

        /**
         * Only interrupts; a sleep in progress then throws, ending the send loop early and
         * releasing the permit.
         */
        public synchronized void stopDataServer() {
            try {
                this.interrupt();
            } catch (Exception e) {

            }
        }

        /**
         * After taking the permit it sends to every member with an IP other than this device,
         * limited to the content's toDevices when that list is non-empty. It waits 50 ms after
         * each packet and 150 ms at the end before releasing. Example: two other members means two
         * packets and about 250 ms holding the permit. Being interrupted while waiting leaves
         * isSema false, so nothing is released.
         */
        @Override
        public void run() {
            DatagramSocket socket = null;
            DatagramPacket packet = null;
            byte[] buffer = null;
            boolean isSema = false;
            try {
                CallRoomContainer.this.semaphore.acquire();
                isSema = true;
                socket = new DatagramSocket();
                buffer = data.getBytes("UTF-8");
                if (mSyncGroup != null) {
                    for (SyncGroupItem item : mSyncGroup) {
                        if (!TextUtils.isEmpty(item.getIp()) && deviceId != null && !deviceId.equalsIgnoreCase(item.getDeviceId()) && (obj == null || obj.getToDevices() == null || obj.getToDevices().isEmpty() || obj.getToDevices().contains(item.getDeviceId()))) {
                            packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(item.getIp()), PORT);
                            socket.send(packet);
                            System.out.println("I send: " + data + " ------>>> " + item.getIp());
                            Thread.sleep(50);
                        }
                    }
                    Thread.sleep(150);
                }
            } catch (Exception e) {

            } finally {
                try {
                    if (isSema) {
                        CallRoomContainer.this.semaphore.release();
                    }
                    if (socket != null) {
                        socket.disconnect();
                        socket.close();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Wire format of a sync packet, serialized with Gson, so its instance field names are the JSON
     * keys receivers parse and a rename changes the format. The static tag is left out of the
     * JSON, while checkCode carries its value.
     */
    class SyncModel {
        public static final String tag = "QueueData";
        /**
         * The 15000 ms default is always overwritten by the constructor's call time.
         */
        private long mCallTime = 15000L;
        private boolean isCall = true;
        private String SyncGroupModel_MD5;
        private String checkCode = tag;
        private CallContent<RoomQueueModel> obj;

        public SyncModel(String SyncGroupModel_MD5, CallContent<RoomQueueModel> obj, boolean isCall, long callTime) {
            this.SyncGroupModel_MD5 = SyncGroupModel_MD5;
            this.mCallTime = callTime;
            this.obj = obj;
            this.isCall = isCall;
        }

        public String getSyncGroupMD5() {
            return SyncGroupModel_MD5;
        }

        public String getCheckCode() {
            return checkCode;
        }

        public CallContent<RoomQueueModel> getObj() {
            return obj;
        }

        public long getCallTime() {
            return mCallTime;
        }

        public void setCallTime(long callTime) {
            this.mCallTime = callTime;
        }

        public boolean getIsCall() {
            return this.isCall;
        }
    }

    public QueueDataModel getQueueDataModel() {
        return queueDataModel;
    }

    public boolean isKeepDeptNameWhenDoctorExit() {
        return isKeepDeptNameWhenDoctorExit;
    }

    public boolean isKeepRoomNameWhenDoctorExit() {
        return isKeepRoomNameWhenDoctorExit;
    }

    /**
     * Replaces any pending test with one after delayTime (0 means now); only a master in a group
     * of more than one device schedules tests.
     */
    private void sendUdpSyncTest(long delayTime) {
        if (handler != null && mSyncGroup != null && mSyncGroup.size() > 1 && isMaster) {
            handler.removeMessages(TEST_SYNC_UDP_SIGN);
            handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, delayTime);
        }
    }
}
