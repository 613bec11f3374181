/*
 * A player element that shows one clinic room's doctor and waiting queue and has queue calls
 * spoken through the shared QueueCallUtilFactory. setElement builds the style view from the
 * element's config, chooses the speech engine and registers this instance with both the data
 * provider and the factory, so it must run before play, doAction or any callback. Queue data
 * arrives through doAction, is parsed and filtered in updateData against the remembered doctorId,
 * roomId and curRoomIdentify, and is queued for speech. The factory then calls tranString,
 * onBefore, onAfter and onAllDone to push each call into the view. A static part shares one hidden
 * EditText, one Toast and one card record across all instances to post card input to the
 * configured url.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicRoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.TextObject;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.ClinicRoomView;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleA;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleB;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleC;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleD;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleE;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleF;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleG;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleH;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleI;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleJ;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleK;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleL;
import cn.renleno.www.playercomponents.components.util.ClinicRoomViewStyleM;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

public class ClinicRoom extends BaseElementView implements OnQueueListener<CallContent<RoomQueueModel>> {
    private ClinicRoomView clinicRoomView;
    private IDataProvider dataProvider;
    /**
     * Gates doAction: type-3 queue data is accepted only while PLAYING or NONE, and doDraw renders
     * nothing once STOPED.
     */
    State state = State.NONE;
    /**
     * Doctor and room last accepted by the doctor branch of updateData; later data for another
     * doctor or room is ignored unless forced. Status 5 clears both.
     */
    private String doctorId;
    private String roomId;
    /**
     * True while the last accepted doctor update had a status other than 4 or 5; while true,
     * isServiceIdle reports false.
     */
    private boolean isLogin = false ;
    /**
     * Never reassigned in this class, so the StyleD room match compares against "" + (-1 + 1),
     * which is "0".
     */
    private int roomIndex = -1;
    /**
     * Room id last accepted by the room branch of updateData; StyleD views also accept later data
     * whose room id equals it.
     */
    private String curRoomIdentify;
    /**
     * Both durations are in milliseconds, default 2000, and are replaced by the "showtime" and
     * "calltime" config values given in seconds.
     */
    private int ShowTime = 2000;
    private int CallTime = 2000;
    private boolean enableLanguageConfig = false;
    private List<ItemData> items;
    public boolean isAutoLogin = false;

    /**
     * The random suffix gives each instance its own key in the factory singleton, so release
     * removes only this instance's listener.
     */
    private final String QUEUE_TAG = ClinicRoom.class.getSimpleName() + UUID.randomUUID();


    public ClinicRoom(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element ele) {
        super.setElement(ele);
        // initView must run first: it creates clinicRoomView and reads isAutoLogin, which
        // addElementObserver is then given.
        initView(ele);
        dataProvider = ele.getDataProvider();
        //注册监听
        dataProvider.addElementObserver(this,isAutoLogin);

        // Seeds the recency stamp; with roomIndex at -1 this is the current time minus 1 ms.
        // updateData refreshes it on every accepted update.
        this.lruTime = System.currentTimeMillis() + roomIndex;
    }

    /**
     * Static, so all instances share one value and the last initView wins; the card-input callback
     * appends the card id to it.
     */
    private static String url;
    private String loginurl = null;

    private void initView(Element ele){
        ElementData eleData = ele.getElementData();

        url = eleData.get("url");
        // An empty value or the literal text "null" counts as absent. Otherwise a configured
        // "base?x=1" becomes "base?x=1&DeviceId=<device id>&PatiCard=", so the card id can be
        // appended directly.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
            url = url.trim() + "&DeviceId=" + ele.getDataProvider().getDeviceId() + "&PatiCard=";
        }
        else {
            url = null;
        }

        try {
            // Changed only when the key is non-empty; parseBoolean gives true only for "true" in
            // any case, and false for any other text.
            if (!TextUtils.isEmpty(eleData.get("isAutoLogin"))) {
                this.isAutoLogin = Boolean.parseBoolean(eleData.get("isAutoLogin"));
            }
        }catch (Exception e){}

        try {
            loginurl = eleData.get("queueurl");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        if (!TextUtils.isEmpty(loginurl) && !loginurl.equalsIgnoreCase("null")) {
            // Same "null" handling as url; the login request gets a fixed action parameter plus
            // the device id.
            loginurl = loginurl.trim() + "&action=ClinicRoomLogin&DeviceId=" + ele.getDataProvider().getDeviceId();
        }
        else {
            loginurl = null;
        }

        String style = ele.getElementData().get("style");
        // The style name is compared case-insensitively; a missing or unknown style falls back to
        // StyleA.
        if ("styleA".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleA(getContext(),"styleA");
        } else if ("styleB".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleB(getContext(),"styleB");
        } else if ("styleC".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleC(getContext(),"styleC");
        }else if ("styleD".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleD(getContext(),"styleD");
        }else if ("styleE".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleE(getContext(),"styleE");
        }else if ("styleF".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleF(getContext(),"styleF");
        }else if ("styleG".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleG(getContext(),"styleG");
        }else if ("styleH".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleH(getContext(),"styleH");
        }else if ("styleI".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleI(getContext(),"styleI");
        }else if ("styleJ".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleJ(getContext(),"styleJ");
        }else if ("styleK".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleK(getContext(),"styleK");
        }else if ("styleL".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleL(getContext(),"styleL");
        }else if ("styleM".equalsIgnoreCase(style)) {
            clinicRoomView = new ClinicRoomViewStyleM(getContext(),"styleM");
        }
        else {
            clinicRoomView = new ClinicRoomViewStyleA(getContext(),"styleA");
        }

        // The view gets the element before it is sized to fill this layout and added as a child.
        clinicRoomView.setElement(ele);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        clinicRoomView.setLayoutParams(lparams);
        addView(clinicRoomView);

        try {
            // parseBoolean(null) is false, so a missing key leaves language configuration off.
            enableLanguageConfig = Boolean.parseBoolean(eleData.get("enableLanguageConfig"));
        }catch (Exception e){}

        try {
            items = ele.getElementData().getItems();
        }catch (Exception e){}

        try {
            this.isSysTts = Boolean.parseBoolean(eleData.get("isSysTts"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }




        //显示
        try {
            // Config is in seconds: "3" gives 3000 ms. A missing or non-numeric value throws here,
            // is logged, and leaves the 2000 default.
            this.ShowTime = Integer.parseInt(eleData.get("showtime")) * 1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            this.CallTime = Integer.parseInt(eleData.get("calltime")) * 1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }


        // Builds the per-language speech settings; an item is kept only with a non-empty language
        // and a positive times value. A times value that is missing or unparsable becomes 0, so
        // that item is skipped.
        List<VoicerConfig> voicerConfigs = new ArrayList<VoicerConfig>();

        if(items != null && !items.isEmpty()) {
            for (ItemData item : items) {
                int times = 0;
                try {
                    times = Integer.parseInt(item.get("times"));
                }catch (Exception e){}
                String language = item.get("language");
                if(!TextUtils.isEmpty(language) && times > 0){
                    voicerConfigs.add(new VoicerConfig(language,times));
                }
            }
        }


        // TEXTTOSPEECH is used unless language config is enabled, items exist and isSysTts is
        // false; only that combination selects XUNFEI. Both receive the same durations and voicer
        // list.
        if(!enableLanguageConfig || items == null || items.isEmpty() || isSysTts) {
            QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime, CallTime, voicerConfigs);
        }else {
            QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.XUNFEI, ShowTime, CallTime, voicerConfigs);
        }

        //注册排队叫号的监听
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }





    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" actions of type "queuedata" are handled; anything else, or a null queue
        // model, returns false.
        if("setdata".equals(action.get("action"))) {
            if ("queuedata".equals(action.get("type"))) {
                QueueDataModel dataModel = action.getQueuedatamodel();
                if(dataModel == null){
                    return false;
                }
                // Type 3 is a regular room update. The wait list is refreshed only when updateData
                // accepts it and returns true.
                if (3 == dataModel.getType()) {
                    if(state != State.PLAYING && state != State.NONE){
                        return false;
                    }
                    if(updateData(dataModel.getVersionCode(),dataModel.getContent(), dataModel.getSubType(), dataModel.getIsCall() == 1, action.getUpdateType() == 1)) {
                        noticeRefreshWaits();
                        return true;
                    }
                }
                else if(-1 == dataModel.getType()){
                    CallContent<RoomQueueModel> tmp = new CallContent<RoomQueueModel>();
                    tmp.setContent(dataModel.getContent());
                    QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<CallContent<RoomQueueModel>>(tmp,dataModel.getIsCall() == 1,false);
                    QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,callData,dataModel.getCallTimes());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the update was accepted and the caller should refresh the wait list. It
     * returns false for empty content, a subtype that differs from the view's, an unparsable
     * version-1 body, a status 5 update, or data that matches neither the remembered doctor nor
     * the room.
     */
    private boolean updateData(int versionCode,String content,int subtype,boolean iscall,boolean accurate){
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        Gson gson = GSONHelper.getInstance();

        CallContent<RoomQueueModel> callContent = null;
        RoomQueueModel roomQueueModel = null;
        if (clinicRoomView != null && subtype == clinicRoomView.getSubType()) {
            // Version 1 carries a flat ClinicRoomModel that is converted into the CallContent
            // wrapper; any other version is parsed directly as CallContent JSON.
            if(versionCode == 1){
                ClinicRoomModel clinicRoomModel = gson.fromJson(content, new TypeToken<ClinicRoomModel>() {
                }.getType());
                if(clinicRoomModel == null){
                    return false;
                }
                callContent = new CallContent<RoomQueueModel>();
                callContent.setContent(clinicRoomModel.getCallContent());
                roomQueueModel = clinicRoomModel.transToRoomQueueModel(clinicRoomModel);
                callContent.setObj(roomQueueModel);
                callContent.setToDevices(null);
            }
            else {
                callContent = gson.fromJson(content, new TypeToken<CallContent<RoomQueueModel>>() {
                }.getType());
                roomQueueModel = callContent.getObj();
            }
            roomQueueModel = callContent.getObj();

            if (roomQueueModel != null) {
                if(clinicRoomView != null)
                    clinicRoomView.hideName = roomQueueModel.getHideName();

                DoctorModel doctorModel = roomQueueModel.getDoctor();
                int roomStatus = roomQueueModel.getStatus();

                boolean isEnableNext;
                boolean isUpdateWait = false ;

                // status 5 clears the login and forces the update through
                if (roomStatus == 5) {
                    isUpdateWait = true ;
                    isLogin = false ;
                }

                // A forced status 4 only logs out: nothing is queued and the remembered doctor and
                // room stay unchanged.
                if (roomStatus == 4 && accurate) {
                    isLogin = false ;
                    return true ;
                }

                // Accepted when forced (status 5 or accurate), when no doctor is remembered yet,
                // or for the same doctor id with no remembered room or the same room. Example:
                // remembered D1/R2; D1 in R2 passes, while D1 in R3 falls through to the room
                // branch.
                if (doctorModel != null && (isUpdateWait || accurate || doctorId == null || (doctorModel.getDoctorId() != null &&
                        doctorModel.getDoctorId().equals(doctorId) &&
                        (roomId == null || roomId.equals(roomQueueModel.getRoomId()))))) {
                    // The call is queued before the remembered ids are overwritten, so the speech
                    // follows this accepted update.
                    addQueue(callContent, iscall);
                    this.lruTime = System.currentTimeMillis();

                    ///更新doctor
                    doctorId = doctorModel.getDoctorId();
                    roomId = roomQueueModel.getRoomId();

                    // Status 4 keeps the new doctor and room but logs out. Status 5 also forgets
                    // them and returns false, so doAction skips the wait-list refresh.
                    if (roomStatus == 4) {
                        isLogin = false ;

                        return true ;
                    } else if (roomStatus == 5) {
                        isLogin = false ;

                        doctorId = null;
                        roomId = null;
                        return false ;
                    }else {
                        isLogin = true ;
                        return true ;
                    }
                }
                else {
                    // Reached without a doctor model or on a doctor mismatch. Without forcing,
                    // only a StyleD view accepts, and only when the room id equals roomIndex + 1
                    // as text or the remembered curRoomIdentify.
                    RoomModel roomModel = roomQueueModel.getRoom();
                    if (roomModel != null && (isUpdateWait || accurate || (clinicRoomView != null &&
                            clinicRoomView instanceof ClinicRoomViewStyleD && roomModel.getRoomId() != null &&
                            (roomModel.getRoomId().equals("" + (roomIndex + 1)) || roomModel.getRoomId().equals(curRoomIdentify))))) {
                        addQueue(callContent, iscall);
                        this.lruTime = System.currentTimeMillis();

                        ///更新 room
                        curRoomIdentify = roomModel.getRoomId();

                        if (roomStatus == 5) {isEnableNext = false ;}else {isEnableNext = true ;}

                        return isEnableNext ;
                    }
                    else if(isUpdateWait || accurate){
                        addQueue(callContent, iscall);
                        this.lruTime = System.currentTimeMillis();

                        ///更新 room
                        curRoomIdentify = null ;
                        if(roomStatus == 5){isEnableNext = false ;}else {isEnableNext = true ;}

                        return isEnableNext;
                    }
                }
            }
        }


        return false ;
    }



    private void addQueue(CallContent<RoomQueueModel> callContent,boolean iscall){
        if (callContent != null) {
            // Regular updates are queued with a call count of 1 through the two-argument CallData
            // constructor.
            QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<CallContent<RoomQueueModel>>(callContent,iscall);
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,callData,1);
        }
    }



    @Override
    public void play() {
        // State is set before the view starts, so doAction accepts data from this point on.
        state = State.PLAYING;
        clinicRoomView.play();
        clinicRoomView.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        clinicRoomView.pause();
    }

    @Override
    public void stop() {
        // After this, doAction rejects type-3 data and doDraw stops rendering.
        state = State.STOPED;

        this.setVisibility(View.GONE);
        clinicRoomView.stop();
        clinicRoomView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        if (dataProvider != null) {
            dataProvider.removeElementObserver(this);
        }
        clinicRoomView.release();

        if(editText != null){
            editText.removeCallbacks(runnable);
            editText = null ;
        }

        if(toast != null){
            toast = null ;
        }


        try {
            this.removeAllViews();
        }catch (Exception e){}

        // Callbacks that may still arrive from the factory null-check clinicRoomView and do
        // nothing once it is cleared here.
        clinicRoomView = null ;

        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                clinicRoomView.doScreenPrt(c);
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect dstRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, dstRect, new Paint());
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void onBefore(CallContent<RoomQueueModel> obj, boolean isCall) {
        if(clinicRoomView == null || obj == null){
            return;
        }

        clinicRoomView.speakBefore(obj.getObj());

        if(dataProvider != null && obj.getObj() != null){
            dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME,obj.getObj().getDeptName());

            DoctorModel doctorModel = obj.getObj().getDoctor();
            if(doctorModel != null && !TextUtils.isEmpty(doctorModel.getDocQrImg())){
                dataProvider.noticeElementObservers(null,doctorModel.getDocQrImg());
            }
            else {
                dataProvider.noticeElementObservers(null);
            }
        }

        //更新数据
        clinicRoomView.setCurRoomQueueModel(obj.getObj());
    }


    @Override
    public void onAllDone() {
        if(clinicRoomView != null)
            clinicRoomView.speakDone();
    }

    @Override
    public String tranString(CallContent<RoomQueueModel> obj, boolean isEnglish) {
        String speakContent = "";//要播报的文字
        if (null != obj) {
            speakContent = obj.getContent();

            if(!TextUtils.isEmpty(speakContent)) {
                try {
                    // The view receives the raw content, tags included, before stripping; any
                    // exception from it is swallowed so speech still goes ahead.
                    if (clinicRoomView != null)
                        clinicRoomView.speakBefore(speakContent);
                } catch (Exception e) {
                }

                speakContent = speakContent.replaceAll("<.+?>", "  ");
                if (!speakContent.contains("&#") && obj.getObj() != null && obj.getObj().getCallPatient() != null &&
                        !TextUtils.isEmpty(obj.getObj().getCallPatient().getPatientName())) {
                    speakContent += "&#" + obj.getObj().getCallPatient().getPatientName();
                }
            }
            else {
                return "" ;
            }
        }
        return speakContent;
    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<RoomQueueModel>> current,
                        QueueCallVoicer.CallData<CallContent<RoomQueueModel>> next) {
        if(current == null){
            return ;
        }

        String current_content = null ;
        String next_content = null ;

        CallContent<RoomQueueModel> current_content_obj = current.content ;
        if(current_content_obj != null){
            current_content = current_content_obj.getContent();
        }

        if(current_content_obj != null){
            if(next != null){

                CallContent<RoomQueueModel> next_content_obj = next.content;

                if(next_content_obj != null){
                    next_content = next_content_obj.getContent();
                }
            }
            else {
                RoomQueueModel roomQueueModel = current_content_obj.getObj() ;
                ClinicRoomView roomView = clinicRoomView;
                if(roomView != null)
                    roomView.saveClinicRoomInfo(getContext(), roomQueueModel);
            }

            // Comparing with the next text skips the prompt for a back-to-back duplicate: current
            // "Call A" followed by "Call A" adds no prompt.
            if(!TextUtils.isEmpty(current_content) && !current_content.equals(next_content)){
                RoomQueueModel roomQueueModel = current_content_obj.getObj() ;
                if(roomQueueModel != null && roomQueueModel.isCallWithNext()){
                    List<PatientModel> waitPatients = roomQueueModel.getWaitPatient() ;

                    if(waitPatients != null && waitPatients.size() > 0){
                        PatientModel patientModel = waitPatients.get(0) ;
                        if(patientModel != null){
                            String patientName = patientModel.getPatientName() ;
                            if(!TextUtils.isEmpty(patientName)){
                                CallContent<RoomQueueModel> tmp = new CallContent<RoomQueueModel>();
                                // The prompt already contains "&#" plus the name, so tranString
                                // adds no second name. Passing false as the third argument matches
                                // the type -1 calls.
                                tmp.setContent("请 "+ patientName+" 做好准备"+"&#"+patientName);
                                QueueCallVoicer.CallData<CallContent<RoomQueueModel>> callData = new QueueCallVoicer.CallData<CallContent<RoomQueueModel>>(tmp,current.iscall,false);
                                QueueCallUtilFactory.getInstance().addFirst(callData);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Record of the last card posted, used by isPostCard: the card id, the time of the last
     * allowed post in ms, and a state of "access" (request pending), "success" or "fail".
     */
    static class CardModel {
        private String cardId;
        private long time;
        private String state;

        public String getCardId() {
            return this.cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public long getTime() {
            return this.time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getState() {
            return this.state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }


    /**
     * Response body of the card request. first chooses the success or failure toast, and a
     * non-empty fourth replaces the default message.
     */
    class ReturnResult{
        private boolean first;
        private String fourth;

        public boolean isFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public String getFourth() {
            return fourth;
        }

        public void setFourth(String fourth) {
            this.fourth = fourth;
        }
    }


    /**
     * Static fields shared by every ClinicRoom: one input field, one reused toast and one card
     * record.
     */
    private static EditText editText = null;
    private static Toast toast = null;
    private static CardModel card = null;


    /**
     * Builds the shared 1x1 input field only once, on the given instance; calls made while it
     * exists do nothing. When Utils.isContainRN reports true for the text, the id from
     * Utils.replaceRN is posted to url, after isPostCard has allowed it.
     */
    public static synchronized void createEditTextView(final ClinicRoom clinicRoom) {
        if (editText == null) {
            editText = new EditText(clinicRoom.getContext());

            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(1, 1);
            lparams.setMargins(0, 0, 0, 0);
            editText.setLayoutParams(lparams);
            clinicRoom.addView(editText);
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if ((s != null) && (Utils.isContainRN(s.toString()))) {
                        String cardId = Utils.replaceRN(s.toString());

                        // Clears the field before the request so the next input starts from empty
                        // text.
                        editText.setText(null);
                        if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(cardId)) && isPostCard(cardId)) {
                            String actionUrl = url + cardId;
                            // GET on url plus the card id. Each outcome records the card state
                            // that isPostCard uses to time repeat posts.
                            OkHttpHelper.getInstance().get(actionUrl, new SimpleCallBack<ReturnResult>() {
                                public void onSuccess(Request request, Response response, ReturnResult returnResult, String returnString) {
                                    if (card != null) {
                                        card.setState("success");
                                    }

                                    boolean first = returnResult.isFirst();

                                    if(first){
                                        String text = TextUtils.isEmpty(returnResult.getFourth())?"刷卡成功,请耐心等候":returnResult.getFourth();
                                        showToast(clinicRoom.getContext(), R.drawable.tick, text, Toast.LENGTH_LONG);
                                    }
                                    else {
                                        String text = TextUtils.isEmpty(returnResult.getFourth())?"刷卡失败,请稍后重试":returnResult.getFourth();
                                        showToast(clinicRoom.getContext(), R.drawable.alert,text, Toast.LENGTH_LONG);
                                    }
                                }

                                public void onError(Response response, int code, Exception e) {
                                    if (card != null) {
                                        card.setState("fail");
                                    }
                                    showToast(clinicRoom.getContext(), R.drawable.alert,"刷卡失败,请稍后重试", Toast.LENGTH_SHORT);
                                    ComponentLogWriter.getLogWriter().log(e);
                                }

                                public void onFailure(Request request, Exception e) {
                                    if (card != null) {
                                        card.setState("fail");
                                    }
                                    showToast(clinicRoom.getContext(), R.drawable.alert,"刷卡失败,请稍后重试", Toast.LENGTH_SHORT);
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            });
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
            // Any focus change schedules a refocus check, so the field regains input focus after
            // losing it.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    ClinicRoom.keepEditFocus();
                }
            });
            editText.requestFocus();
        }
    }



    /**
     * Retries focus and reschedules itself through keepEditFocus, so the check repeats every 10
     * seconds until the field is focused again.
     */
    static Runnable runnable = new Runnable() {
        public void run() {
            if ((editText != null) && (!editText.isFocused())) {
                editText.requestFocus();
                ClinicRoom.keepEditFocus();
            }
        }
    };

    /**
     * One toast is reused; its layout is inflated with the context of the first call, and later
     * calls only swap the icon, text and duration.
     */
    private static synchronized void showToast(Context context, int resId, String text, int duration){
        if(toast == null){
            toast = new Toast(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.toastshow, null);
            toast.setView(layout);
        }

        View layout = toast.getView();
        ImageView iv_icon = (ImageView)layout.findViewById(R.id.iv_icon);
        TextView tv_tip = (TextView)layout.findViewById(R.id.tv_tip);
        iv_icon.setImageResource(resId);
        tv_tip.setText(text);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Debounces repeated input of the same card. After a success it is blocked for 8000 ms, after
     * a failure for 5000 ms, and while a request is pending it is always blocked. A different card
     * replaces the record and is allowed. Example: success at t=0; the same card at 3 s is
     * refused, and at 9 s it is allowed and its timer restarts.
     */
    private static synchronized boolean isPostCard(String cardid){
        boolean result = true;
        if ((card != null) && (cardid.equals(card.getCardId()))) {
            long difftime = DateUtil.absOfTimeDiff(card.getTime());
            if ("success".equalsIgnoreCase(card.getState())) {
                if (difftime >= 8000L) {
                    // Only the timer is reset; the state keeps its old value until the new
                    // request's callback sets it.
                    card.setTime(new Date().getTime());
                }
                else {
                    result = false;
                }
            }
            else if ("fail".equalsIgnoreCase(card.getState())) {
                if (difftime >= 5000L) {
                    card.setTime(new Date().getTime());
                }
                else {
                    result = false;
                }
            }
            else{
                result = false;
            }
        }
        else{
            card = new CardModel();
            card.setCardId(cardid);
            card.setTime(new Date().getTime());
            card.setState("access");
        }
        return result;
    }

    /**
     * editText must be non-null when this runs; refocus is retried 10 seconds later.
     */
    private static void keepEditFocus(){
        if (!editText.isFocused()){
            editText.postDelayed(runnable, 10000L);
        }
    }

    public String getLoginUrl(){
        return this.loginurl;
    }



    /**
     * Applies a room model directly, without queueing speech. Type 0 applies it only when the
     * view's current doctor id matches, ignoring case. Type 1 applies it only when the view has no
     * current model or no doctor id. Other types return false. isLogin is not changed here.
     */
    public boolean setClinicRoomModel(ClinicRoomModel clinicRoomModel,int type){
        boolean result = false;

        if(type == 0){
            if(clinicRoomModel != null && clinicRoomView != null){
                RoomQueueModel roomQueueModel = null ;
                roomQueueModel = clinicRoomModel.transToRoomQueueModel(clinicRoomModel);

                RoomQueueModel curModel = clinicRoomView.getCurRoomQueueModel();
                if(curModel != null && !TextUtils.isEmpty(curModel.getDocId()) &&
                        curModel.getDocId().equalsIgnoreCase(roomQueueModel.getDocId()))
                {
                    result = true ;
                    if (clinicRoomView != null) {
                        doctorId = roomQueueModel.getDocId();
                        roomId = roomQueueModel.getRoomId();


                        clinicRoomView.speakBefore(roomQueueModel);
                        clinicRoomView.setCurRoomQueueModel(roomQueueModel);
                        if (dataProvider != null) {
                            dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, roomQueueModel.getDeptName());
                        }
                    }
                }
            }
        }
        else if(type == 1){
            if(clinicRoomModel != null && clinicRoomView != null){
                RoomQueueModel roomQueueModel = null ;
                roomQueueModel = clinicRoomModel.transToRoomQueueModel(clinicRoomModel);
                RoomQueueModel curModel = clinicRoomView.getCurRoomQueueModel();
                if(curModel == null || TextUtils.isEmpty(curModel.getDocId()) ){
                    result = true ;
                    if (clinicRoomView != null) {
                        doctorId = roomQueueModel.getDocId();
                        roomId = roomQueueModel.getRoomId();

                        clinicRoomView.speakBefore(roomQueueModel);
                        clinicRoomView.setCurRoomQueueModel(roomQueueModel);
                        if (dataProvider != null) {
                            dataProvider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, roomQueueModel.getDeptName());
                        }
                    }
                }
            }
        }
        return result;
    }



    public void noticeRefreshWaits(){
        if(clinicRoomView != null){
            clinicRoomView.noticeRefreshWaits();
        }
    }

    /**
     * Recency stamp in ms: seeded in setElement and refreshed on every update that updateData
     * accepts.
     */
    public long lruTime;

    public boolean isServiceIdle(){
        // Idle only when the base element is idle and no doctor is logged in.
        return super.isServiceIdle() && !isLogin ;
    }
}
