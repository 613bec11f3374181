/*
 * Shows one clinic room's call and waiting-patient screen, switching between a single-doctor
 * layout and a two-doctor layout as call events arrive. speakBefore posts each RoomQueueModel to a
 * main-looper Handler, which sorts events by status: calls update the current layout, and exits
 * clear the layout, which may switch it. A call for a doctor the single-doctor view does not hold
 * switches to two doctors, and an exit in the two-doctor view can switch back. Each applied change
 * also triggers a wait-list refresh that reschedules itself and sends one HTTP GET per displayed
 * doctor, with results routed by the DocId read back from the request URL. The first single-doctor
 * view is created in setElement, so call handling relies on setElement having run, and release
 * stops both message kinds.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("ViewConstructor")
public class ClinicRoomViewStyleM extends ClinicRoomView {

    /**
     * Message codes: one carries a call event in msg.obj, the other starts a wait-list refresh
     * cycle.
     */
    private static final int KEY_UPDATE_CALL_CODE = 0x11;
    private static final int KEY_UPDATE_WAIT_PATIENT = 0x22;
    private Context mContext;

    private Handler mHandler;
    private ClinicRoomViewStyleMOneDoctor mOneDoctorRoomView;
    private ClinicRoomViewStyleMTwoDoctor mTwoDoctorRoomView;
    /**
     * Selects which child view receives call events, and which one getWaitPatientUrls reads
     * doctors from.
     */
    private boolean mIsOneDoctorRoom = true;
    /**
     * Page-turn interval in milliseconds for the waiting grid; 0 or less turns paging off in the
     * child views. It is passed on to each newly created child view.
     */
    private long mTurnPageTime = 0;
    /**
     * Refresh period in milliseconds, 60 000 by default; element data "waitPatientTime" in seconds
     * replaces it, for example "30" gives 30 000.
     */
    private long mUpdateWaitPatientDataTime = (int) (60 * 1000);

    public ClinicRoomViewStyleM(Context context, String style) {
        super(context, style);
        this.mContext = context;
        initHandle();
    }

    private void initHandle() {
        // Bound to the main looper so every view update runs on the UI thread, whatever thread
        // calls speakBefore.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Statuses 1, 2, 3 and 6 are handled as calls, 4 and 5 as exits, 7 as an exit only
                // when cleanRoomInfoByForceQuit is 1; any other status is ignored.
                if (msg.what == KEY_UPDATE_CALL_CODE) {
                    RoomQueueModel roomQueueModel = (RoomQueueModel) msg.obj;
                    if (roomQueueModel.getStatus() == 1 ||
                            roomQueueModel.getStatus() == 2 ||
                            roomQueueModel.getStatus() == 3 ||
                            roomQueueModel.getStatus() == 6) {
                        // A call without a doctor changes nothing and does not trigger a refresh.
                        if (roomQueueModel.getDoctor() != null) {
                            if (mIsOneDoctorRoom) {
                                // False means the call is for a different doctor than the one
                                // shown, so the layout becomes two-doctor with this call added.
                                boolean isSuccess = mOneDoctorRoomView.updateCallInfo(roomQueueModel);
                                if (!isSuccess) {
                                    switchOneTwoDoctorRoom(false, roomQueueModel);
                                }
                            } else {
                                mTwoDoctorRoomView.updateCallInfo(roomQueueModel);
                            }
                            //通知更新等待患者数据
                            mHandler.sendEmptyMessage(KEY_UPDATE_WAIT_PATIENT);
                        }
                    } else if (roomQueueModel.getStatus() == 4 ||
                            roomQueueModel.getStatus() == 5 ||
                            (roomQueueModel.getStatus() == 7 && cleanRoomInfoByForceQuit == 1)) {
                        //清空内容
                        if (mIsOneDoctorRoom) {
                            //只有一个医生的情况
                            mOneDoctorRoomView.clearData(roomQueueModel);
                        } else {
                            //两个医生的情况，一个退出了，另一个继续显示
                            boolean isSuccess = mTwoDoctorRoomView.clearDate(roomQueueModel);
                            // Only when clearDate reports true does the layout fall back to one
                            // doctor, seeded from the first queue model still held by the
                            // two-doctor view.
                            if (isSuccess) {
                                //切换到只有一个医生的界面
                                switchOneTwoDoctorRoom(true, null);
                                //通知更新等待患者数据
                                mHandler.sendEmptyMessage(KEY_UPDATE_WAIT_PATIENT);
                            }
                        }
                    }
                } else if (msg.what == KEY_UPDATE_WAIT_PATIENT) {
                    // Removing the pending refresh before posting the next one keeps exactly one
                    // delayed message queued, so each call event restarts the timer instead of
                    // starting another loop.
                    mHandler.removeMessages(KEY_UPDATE_WAIT_PATIENT);
                    mHandler.sendEmptyMessageDelayed(KEY_UPDATE_WAIT_PATIENT, mUpdateWaitPatientDataTime);
                    // An empty queueurl yields no URLs, but the cycle above is still rescheduled.
                    List<String> waitPatientUrls = getWaitPatientUrls();
                    for (String waitPatientUrl : waitPatientUrls) {
                        OkHttpHelper.getInstance().get(waitPatientUrl, simpleCallBack);
                    }
                }
            }
        };
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // Interval is in seconds; a missing or non-numeric value throws, the exception is
            // swallowed and the previous value stays, while "10" gives 10 000 ms.
            String interval = element.getElementData().get("interval");
            this.mTurnPageTime = Integer.parseInt(interval) * 1000;
        } catch (Exception e) {
        }
        try {
            String interval = mElement.getElementData().get("waitPatientTime");
            this.mUpdateWaitPatientDataTime = Integer.parseInt(interval) * 1000;
        } catch (Exception e) {
        }
        // Runs after both intervals are parsed so the new child view gets the configured page
        // time.
        initView();
    }

    private void initView() {
        switchOneTwoDoctorRoom(true, null);
    }

    /**
     * Builds one URL per displayed queue model by appending
     * "&action=Waits&DeptId=%s&RoomId=%s&DocId=%s" to queueurl, with null ids written as empty
     * text; for ids 3, 8 and 12 the suffix is "&action=Waits&DeptId=3&RoomId=8&DocId=12".
     */
    private List<String> getWaitPatientUrls() {
        List<String> waitPatientsUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(queueurl)) {
            List<RoomQueueModel> roomQueueModels = new ArrayList<>();
            if (mIsOneDoctorRoom) {
                //只有一个医生
                if (mOneDoctorRoomView != null && mOneDoctorRoomView.getRoomQueueModel() != null) {
                    roomQueueModels.add(mOneDoctorRoomView.getRoomQueueModel());
                }
            } else {
                if (mTwoDoctorRoomView != null) {
                    roomQueueModels = mTwoDoctorRoomView.getRoomQueueModels();
                }
            }
            for (RoomQueueModel roomQueueModel : roomQueueModels) {
                // DocId is kept last so the callback can read the id up to the end of the URL.
                String waitPatientUrl = "&action=Waits&DeptId=%s&RoomId=%s&DocId=%s";
                String deptId = roomQueueModel.getDeptId();
                String roomId = roomQueueModel.getRoomId();
                String docId = roomQueueModel.getDoctor().getDoctorId();
                waitPatientUrl = queueurl + String.format(waitPatientUrl,
                        deptId == null ? "" : deptId,
                        roomId == null ? "" : roomId,
                        docId == null ? "" : docId);
                waitPatientsUrls.add(waitPatientUrl);
            }
        }
        return waitPatientsUrls;
    }

    /**
     * 切换一个医生和两个医生的界面
     *
     * @param isOneDoctor       是否是一个医生
     * @param insertRoomQueue   是否有新增的RoomQueue
     */
    private void switchOneTwoDoctorRoom(boolean isOneDoctor, @Nullable RoomQueueModel insertRoomQueue) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //先把之前的数据拿出来
        mIsOneDoctorRoom = isOneDoctor;
        // Only one child view is attached at a time; the new one fills the whole container.
        removeAllViews();
        if(isOneDoctor){
            mOneDoctorRoomView = new ClinicRoomViewStyleMOneDoctor(mContext);
            mOneDoctorRoomView.setTurnPageTime(mTurnPageTime);
            mOneDoctorRoomView.setHideNameDesc(isHideNameDesc());
            addView(mOneDoctorRoomView,layoutParams);
            // Carries the first remaining call and the cached waiting list into the new
            // single-doctor view before dropping the two-doctor view.
            if(mTwoDoctorRoomView!=null && mTwoDoctorRoomView.getRoomQueueModels().size()>0){
                RoomQueueModel callModel = mTwoDoctorRoomView.getRoomQueueModels().get(0);
                mOneDoctorRoomView.updateCallInfo(callModel);
                mOneDoctorRoomView.updateWaitQueue(callModel.getDoctor().getDoctorId(),mTwoDoctorRoomView.getWaitPatients(),null);
                mTwoDoctorRoomView = null;
            }
        }else{
            mTwoDoctorRoomView = new ClinicRoomViewStyleMTwoDoctor(mContext);
            mTwoDoctorRoomView.setTurnPageTime(mTurnPageTime);
            mTwoDoctorRoomView.setHideNameDesc(isHideNameDesc());
            addView(mTwoDoctorRoomView,layoutParams);
            //先加载之前的数据
            RoomQueueModel callModel = mOneDoctorRoomView.getRoomQueueModel();
            mTwoDoctorRoomView.updateCallInfo(callModel);
            mTwoDoctorRoomView.updateWaitQueue(callModel.getDoctor().getDoctorId(), mOneDoctorRoomView.getWaitPatients(), null);
            //然后加载新增的数据
            assert insertRoomQueue != null;
            mTwoDoctorRoomView.updateCallInfo(insertRoomQueue);
            // Dropping the reference makes refresh results reach only the view now on screen.
            mOneDoctorRoomView = null;
        }
    }

    /**
     * Shared by every refresh request; the doctor id in the request URL decides which view's data
     * it updates.
     */
    private SimpleCallBack<ClinicViewWaitsModel> simpleCallBack = new SimpleCallBack<ClinicViewWaitsModel>() {

        @Override
        public void onSuccess(Request request, Response response, ClinicViewWaitsModel clinicViewWaitsModel, String md5) {
            String urlStr = request.url().toString();
            // Takes the text after "DocId=" up to the next "&" or the end, so "...&DocId=12"
            // yields "12".
            int start = urlStr.indexOf("DocId=") + "DocId=".length();
            String docId = urlStr.substring(start);
            //DocId可能是最后一个参数
            int end = docId.indexOf("&");
            if (end >= 0) {
                docId = docId.substring(0, end);
            }
            if (clinicViewWaitsModel != null) {
                //通知刷新对应的医生数据
                if (mOneDoctorRoomView != null) {
                    mOneDoctorRoomView.updateWaitQueue(docId, clinicViewWaitsModel, md5);
                }
                if (mTwoDoctorRoomView != null) {
                    mTwoDoctorRoomView.updateWaitQueue(docId, clinicViewWaitsModel, md5);
                }
            }
        }

        // Errors and failures are dropped; the next scheduled refresh requests the data again.
        @Override
        public void onError(Response response, int code, Exception e) {

        }

        @Override
        public void onFailure(Request request, Exception e) {

        }
    };

    @Override
    protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {

    }

    @Override
    public void speakBefore(RoomQueueModel model) {
        // Null models and any events after release, when the handler is null, are dropped.
        if (model != null && this.mHandler != null) {
            Message message = new Message();
            message.obj = model;
            message.what = KEY_UPDATE_CALL_CODE;
            this.mHandler.sendMessage(message);
        }
    }

    @Override
    public void speakDone() {

    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void doScreenPrt(Canvas tempC) {

    }

    @Override
    public void release() {
        super.release();
        if(mHandler!=null){
            // Cancels the pending refresh and queued call events; the null handler then makes
            // speakBefore a no-op.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
