/*
 * Shows a clinic room's waiting-patient information and keeps it fresh by polling a queue service.
 * setElement reads display and behavior settings from the element's string data, each in its own
 * try block so a missing or bad value leaves that field at its default, then creates a Handler
 * that drives the polling. setCurRoomQueueModel passes the room's ids to setIdUrl, which builds
 * the poll URL and schedules the first fetch. Each fetch hands its result to the subclass's
 * setWaitPatient only when the response still belongs to the current room and status allows it.
 * Every fetch outcome reschedules the next poll, and release stops it. setElement must run first,
 * because without the Handler no poll is scheduled.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 候诊信息展示模块
 */

public abstract class ClinicRoomView extends LinearLayout implements IBaseView {
    // region 静态
    private static final String TEXT = "ClinicRoomView";
    /**
     * Keys into the element data map that setElement reads.
     */
    private static final String IS_HIDE_QUEUE_NO_KEY = "isHideQueueNo";
    private static final String INIT_ROOM_DOC_INFO_KEY = "isInitShowRoomDocInfo";

    /**
     * Allowed values of isUpdateByCallMsg: setIdUrl builds a poll URL only for "both" or
     * "autoUpdate", so "callUpdate" leaves polling off.
     */
    public static final String UPDATE_WAITS_BOTH = "both";//综合
    public static final String UPDATE_WAITS_AUTO_UPDATE = "autoUpdate";//自动刷新
    public static final String UPDATE_WAITS_CALL_UPDATE = "callUpdate";//呼叫刷新
    /**
     * Key under which the current room is stored, as JSON, in the SharedPreferences file named by
     * TEXT.
     */
    private static final String CLINIC_ROOM_INFO_KEY = "clinicRoomInfo";
    //endregion 静态
    // region 字段
    protected Element mElement;
    /**
     * Current room queue; a poll result is applied only if its DeptId, RoomId and DocId match this
     * model's ids.
     */
    protected RoomQueueModel curRoomQueueModel;
    /**
     * Polls are scheduled and their results applied only while this is 0, 1, 2, 3 or 6.
     */
    protected int status; //当前状态
    public int hideName;
    public String mStyle = "";
    protected int subType = 1;//诊室展示类型
    protected int waitShow;//等候患者列表中一次显示的条数，0则不显示等候患者
    /**
     * setElement floors waitRow at 0 and waitCol at 1.
     */
    protected int waitRow = 2;//waitRow、waitCol分别用来配置等候列表显示的行列数
    protected int waitCol = 2;//

    protected int waitFontSize = 0;//等候列表字体大小，默认0
    protected int callFontSize = 0;//呼叫字体大小，默认0
    /**
     * Seconds between polls; multiplied by 1000 for the Handler delay, e.g. 60 gives 60000 ms.
     */
    private int waitPatientTime = 60;//轮询等候病人信息间隔(秒)
    /**
     * Set true after a successful poll and false after a failure or error.
     */
    protected boolean isNewsWait = false;//是否最新等候患者列表,默认false
    protected boolean stopScrollWait = false;//滚动显示等候患者   true停止拖动效果
    protected int cleanRoomInfoByForceQuit = 0; //强退部门是否清空房间信息
    protected String doctorLabel;
    protected String roomInfoLabel;
    protected String professionLabel;

    protected String dengHouJiuZhenLabel;
    protected String zhengZaiJiuZhenLabel;

    protected String doctorInfoLabel;
    private String isHideNameDesc = "false";
    private boolean isHideQueueNo = false;
    protected boolean hideDocTitle;

    /**
     * setElement maps the value "true" to "both".
     */
    public String isUpdateByCallMsg = UPDATE_WAITS_BOTH;
    public boolean isShowWaitsTip = true;//是否显示等候提示
    protected TextView doctorname;

    private String deviceId;//设备Id
    private boolean isInitRoomDocInfo = false;//进入时,是否初始化后台当前信息
    public IDataProvider iDataProvider;
    /**
     * After setElement this is null when empty or the text "null", otherwise trimmed.
     */
    public String queueurl;//队列请求地址
    /**
     * Full poll URL from setIdUrl; when null or empty the Handler drops poll messages.
     */
    protected String waitPatiUrl;
    //endregion 字段
    //region 初始化
    public ClinicRoomView(Context context, String style) {
        super(context);
        this.mStyle = style;
    }

    @Override
    public void setElement(Element element) {
        // element is used without a null check, so callers must pass a non-null element.
        this.iDataProvider = element.getDataProvider();
        this.mElement = element;
        try {
            // Boolean.parseBoolean yields false for null or any text other than "true" in any
            // case, so a missing key gives false.
            isInitRoomDocInfo = Boolean.parseBoolean(mElement.getElementData().get(INIT_ROOM_DOC_INFO_KEY));
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            // Integer.parseInt throws on null or non-numeric text; the catch leaves the field at
            // its current value (0 by default).
            cleanRoomInfoByForceQuit = Integer.parseInt(mElement.getElementData().get("cleanRoomInfoByForceQuit"));
        } catch (Exception exception) {
            ComponentLogWriter.getLogWriter().log(exception);
        }
        try {
            waitFontSize = Integer.parseInt(mElement.getElementData().get("waitFontSize"));
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            callFontSize = Integer.parseInt(mElement.getElementData().get("callFontSize"));
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            isHideQueueNo = Boolean.parseBoolean(mElement.getElementData().get(IS_HIDE_QUEUE_NO_KEY));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // The field is overwritten only when the key has a value, so the default true survives
            // an absent key.
            if (!TextUtils.isEmpty(mElement.getElementData().get("isShowWaitsTip"))) {
                isShowWaitsTip = Boolean.parseBoolean(mElement.getElementData().get("isShowWaitsTip"));
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // Label texts are taken as stored, with no default substituted here.
            doctorLabel = mElement.getElementData().get("doctorLabel");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            professionLabel = mElement.getElementData().get("professionLabel");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            stopScrollWait = Boolean.parseBoolean(mElement.getElementData().get("stopScrollWait"));
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            doctorInfoLabel = mElement.getElementData().get("doctorInfoLabel");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            roomInfoLabel = mElement.getElementData().get("roomInfoLabel");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

        try {
            zhengZaiJiuZhenLabel = mElement.getElementData().get("zhengZaiJiuZhenLabel");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            dengHouJiuZhenLabel = mElement.getElementData().get("dengHouJiuZhenLabel");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            hideDocTitle = Boolean.parseBoolean(mElement.getElementData().get("hideDocTitle"));
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            // E.g. "true" becomes "both", "callUpdate" is kept as is, and an empty value keeps the
            // default "both".
            if (!TextUtils.isEmpty(mElement.getElementData().get("isUpdateByCallMsg"))) {
                isUpdateByCallMsg = mElement.getElementData().get("isUpdateByCallMsg");
                if ("true".equalsIgnoreCase(isUpdateByCallMsg)) {
                    isUpdateByCallMsg = UPDATE_WAITS_BOTH;
                }
            }
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            // E.g. waitRow "-3" becomes 0, while waitCol "0" becomes 1; the two floors differ.
            waitRow = Integer.parseInt(mElement.getElementData().get("waitRow"));
            if (waitRow <= 0) {
                waitRow = 0;
            }
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            waitCol = Integer.parseInt(mElement.getElementData().get("waitCol"));
            if (waitCol <= 1) {
                waitCol = 1;
            }
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            hideDocTitle = Boolean.parseBoolean(mElement.getElementData().get("hideDocTitle"));
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            // The catch resets this to "false" only when reading throws; otherwise whatever is
            // stored is kept.
            isHideNameDesc = mElement.getElementData().get("isHideNameDesc");
        } catch (Exception e) {
            isHideNameDesc = "false";
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // An unparsable value keeps the 60-second default.
            waitPatientTime = Integer.parseInt(mElement.getElementData().get("waitPatientTime"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // Negative values become 0, which per the field note hides the waiting list.
            waitShow = Integer.parseInt(mElement.getElementData().get("waitShow"));
            if (waitShow <= 0) {
                waitShow = 0;
            }
        } catch (Exception ex) {
            //忽略处理
        }
        try {
            queueurl = mElement.getElementData().get("queueurl");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // The literal text "null" is treated the same as no URL.
        if (TextUtils.isEmpty(queueurl) || queueurl.equalsIgnoreCase("null")) {
            queueurl = null;
        } else {
            queueurl = queueurl.trim();
        }
        // The device id is put into every poll URL built by setIdUrl.
        this.deviceId = element.getDataProvider().getDeviceId();
        // Created on the thread that calls setElement and uses that thread's Looper; all polling
        // runs through OKHTTP messages on it.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case OKHTTP:
                        // Without a URL the message is dropped and nothing is rescheduled, so
                        // polling stays stopped until setIdUrl or noticeRefreshWaits sends a new
                        // message.
                        if (TextUtils.isEmpty(waitPatiUrl)) {
                            break;
                        }
                        //更新Waits
                        final SimpleCallBack<ClinicViewWaitsModel> callBack = new SimpleCallBack<ClinicViewWaitsModel>() {
                            @Override
                            public void onFailure(Request request, Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                                isNewsWait = false;
                                if (mHandler != null) {
                                    // Removing pending OKHTTP messages before sending keeps at
                                    // most one poll queued.
                                    mHandler.removeMessages(OKHTTP);
                                    mHandler.sendEmptyMessageDelayed(OKHTTP, waitPatientTime * 1000);
                                }
                            }

                            @Override
                            public void onSuccess(Request request, Response response, ClinicViewWaitsModel clinicViewWaitsModel, String stringsHeader) {
                                isNewsWait = true;
                                // The ids are read back from the request's own query, so a
                                // response for a URL built for an earlier room is ignored once
                                // curRoomQueueModel has changed.
                                String deptId = request.url().queryParameter("DeptId");
                                String roomId = request.url().queryParameter("RoomId");
                                String docId = request.url().queryParameter("DocId");

                                // Missing parameters become "" so they compare equal to null ids
                                // on the current model, which are normalized the same way.
                                if (deptId == null) {
                                    deptId = "";
                                }
                                if (roomId == null) {
                                    roomId = "";
                                }
                                if (docId == null) {
                                    docId = "";
                                }
                                if (curRoomQueueModel != null) {
                                    String curDeptId = curRoomQueueModel.getDeptId() == null ? "" : curRoomQueueModel.getDeptId();
                                    String curRoomId = curRoomQueueModel.getRoomId() == null ? "" : curRoomQueueModel.getRoomId();
                                    String curDocId = curRoomQueueModel.getDocId() == null ? "" : curRoomQueueModel.getDocId();
                                    String curDocName = doctorname == null ? "" : doctorname.getText().toString();
                                    if (curDocName != null) {
                                        curDocName.trim();
                                    }

                                    // E.g. a request with DeptId=5, RoomId empty and DocId=7
                                    // matches a current model with dept "5", room null and doc
                                    // "7"; with status 1 the list is updated.
                                    if (deptId.equalsIgnoreCase(curDeptId) && roomId.equalsIgnoreCase(curRoomId) && docId.equalsIgnoreCase(curDocId) &&
                                            (status == 0 || status == 1 || status == 2 || status == 3 || status == 6)) {
                                        setWaitPatient(clinicViewWaitsModel);
                                    }
                                }

                                // The next poll is scheduled whether or not the result was
                                // applied.
                                if (mHandler != null) {
                                    mHandler.removeMessages(OKHTTP);
                                    mHandler.sendEmptyMessageDelayed(OKHTTP, waitPatientTime * 1000);
                                }
                            }

                            @Override
                            public void onError(Response response, int code, Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                                isNewsWait = false;
                                if (mHandler != null) {
                                    // The null check covers release having cleared mHandler while
                                    // a request was still in flight; in that case nothing is
                                    // rescheduled.
                                    mHandler.removeMessages(OKHTTP);
                                    mHandler.sendEmptyMessageDelayed(OKHTTP, waitPatientTime * 1000);
                                }
                            }
                        };
                        // Asynchronous GET; one of the three callbacks above handles the result.
                        OkHttpHelper.getInstance().get(waitPatiUrl, callBack);
                        break;
                }
                return true;
            }
        });
    }

    //endregion 初始化

    //region 覆盖(abstract方法)
    public abstract void speakBefore(RoomQueueModel roomModel);

    public abstract void speakDone();

    /**
     * Called only from a successful poll whose ids match the current room while status is 0, 1, 2,
     * 3 or 6.
     */
    protected abstract void setWaitPatient(ClinicViewWaitsModel patientModels);
    //endregion 覆盖(abstract方法)

    //region 属性方法

    /**
     * 强制更新等待患者
     */
    public void noticeRefreshWaits() {
        // Replaces any pending poll with one due in 10 ms; the normal interval then resumes
        // through the fetch callbacks.
        if(mHandler != null){
            mHandler.removeMessages(OKHTTP);
            mHandler.sendEmptyMessageDelayed(OKHTTP,  10 );
        }
    }

    public void setIdUrl(String deptId, String roomId, String doctorId) {
        if (isUpdateByCallMsg.equalsIgnoreCase(UPDATE_WAITS_BOTH) || isUpdateByCallMsg.equalsIgnoreCase(UPDATE_WAITS_AUTO_UPDATE)) {
            // Needs a queue URL and at least one non-empty id among room, dept and doctor;
            // otherwise the URL is cleared below.
            if (!TextUtils.isEmpty(queueurl) && !(TextUtils.isEmpty(roomId) && TextUtils.isEmpty(deptId) && TextUtils.isEmpty(doctorId))) {
                waitPatiUrl = "&action=Waits&DeptId=%s&RoomId=%s&DocId=%s&DeviceId=%s";
                // The query text is appended straight onto queueurl. E.g. dept "5", room null,
                // doctor "7", device "D1" appends
                // "&action=Waits&DeptId=5&RoomId=&DocId=7&DeviceId=D1".
                waitPatiUrl = queueurl + String.format(waitPatiUrl, deptId == null ? "" : deptId, roomId == null ? "" : roomId, doctorId == null ? "" : doctorId, deviceId);
                if (mHandler != null) {
                    mHandler.removeMessages(OKHTTP);
                    // A pending poll is always cancelled; a new one is scheduled 1 s later only in
                    // these states.
                    if (status == 0 || status == 1 || status == 2 || status == 3 || status == 6) {
                        mHandler.sendEmptyMessageDelayed(OKHTTP, 1000);
                    }
                }
                return;
            }
        }
        // Reached for the "callUpdate" mode or missing data; a null URL makes the Handler ignore
        // polls.
        waitPatiUrl = null;
    }

    public boolean isHideQueueNo() {
        return isHideQueueNo;
    }

    public String isHideNameDesc() {
        return isHideNameDesc;
    }

    public boolean isInitRoomDocInfo() {
        return isInitRoomDocInfo;
    }
    //endregion 属性方法

    //region 工具
    public void saveClinicRoomInfo(Context context, RoomQueueModel roomInfo) {
        String info = null;
        if (roomInfo != null) {
            info = GSONHelper.getInstance().toJson(roomInfo, new TypeToken<RoomQueueModel>() {
            }.getType());
        }
        SharedPreferences preferences = context.getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Passing null to putString removes the key, so saving a null room clears the stored info.
        editor.putString(CLINIC_ROOM_INFO_KEY, info);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public RoomQueueModel loadClinicRoomInfo(Context context) {
        RoomQueueModel roomInfo = null;
        SharedPreferences preferences = context.getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        String info = preferences.getString(CLINIC_ROOM_INFO_KEY, null);
        // On restore, the called and waiting patients are cleared and status is forced to 1, so
        // stale patients are not shown and the restored room's state allows polling.
        if (!TextUtils.isEmpty(info)) {
            roomInfo = (RoomQueueModel) GSONHelper.getInstance().fromJson(info, new TypeToken<RoomQueueModel>() {
            }.getType());
            roomInfo.setCallPatient(null);
            roomInfo.setWaitPatient(null);
            roomInfo.setStatus(1);
        }
        // Called even when nothing was stored, which sets the current model to null without
        // touching waitPatiUrl.
        setCurRoomQueueModel(roomInfo);
        return roomInfo;
    }
    //endregion 工具

    public void speakBefore(String var) {
        // speakBefore and speakDone send the same code 2, so observers can tell them apart only by
        // var.
        if (iDataProvider != null) {
            // 宣传开始
            iDataProvider.noticeOverNumObservers(2, var);
        }
    }

    public void speakDone(String var) {
        //宣传结束
        if (iDataProvider != null) {
            iDataProvider.noticeOverNumObservers(2, var);
        }
    }


    public int getSubType() {
        return subType;
    }

    public void setCurRoomQueueModel(RoomQueueModel obj) {
        this.curRoomQueueModel = obj;
        // The "styleM" style skips setIdUrl, so its poll URL is left unchanged.
        if (obj != null && !mStyle.equals("styleM")) {
            setIdUrl(obj.getDeptId(), obj.getRoomId(), obj.getDocId());
        }
    }

    public RoomQueueModel getCurRoomQueueModel() {
        return curRoomQueueModel;
    }

    private Handler mHandler;
    private static final int OKHTTP = 1001;

    @Override
    public void release() {
        if(mHandler != null){
            // Clears all pending polls; with mHandler null, in-flight callbacks and later setIdUrl
            // calls schedule nothing until setElement creates a new Handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
