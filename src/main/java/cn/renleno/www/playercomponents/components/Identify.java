/*
 * Routes identification results to other components of the same program player. Card numbers from
 * sign, face lists from sendFaceListData and recognised ids from recoFaceSuccess become
 * personal-info logons, gate openings, thermometer checks and sign-info updates. Which paths act
 * depends on signModel, parsed in setElement, which also sets the global face model. The
 * ProgramPlayer passed to sign or sendFaceListData is kept and reused by recoFaceSuccess, and the
 * last face list is kept to skip repeats until logout clears it. A HandlerThread is started in the
 * constructor and quit in release.
 */
package cn.renleno.www.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.renleno.www.models.face.FacePersonModel;
import cn.renleno.www.models.face.RecoFaceModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.IStudentSignCallBack;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.FaceViewUtil;
import cn.renleno.www.playercomponents.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据采集类组件：
 * 支持刷卡，人脸识别
 */

public class Identify extends BaseElementView implements Handler.Callback, BasePersonalInfo {

    // 刷卡签到组合定义
    private static final int CARD_MODEL = 1;
    // 刷卡 + 人脸识别签到组合定义
    private static final int CARD_FACE_MODEL = 2;
    // 人脸识别签到组合定义
    private static final int FACE_MODEL = 3;
    // 当前签到方式
    private int signModel = CARD_MODEL;
    /**
     * This class keeps its own element reference in setElement, without calling super; stop,
     * release and dealSuitableFaceByList read it.
     */
    private Element element;
    // 人脸识别逻辑处理Handler
    private Handler signHandler;
    // 收到人脸识别消息Handler
    private Handler receiveHandler;
    // handle thread
    private HandlerThread handlerThread = new HandlerThread("identify");
    // 人脸识别签到存储走过的数据，为了去重处理
    ArrayList<FacePersonModel> lastFacePersonModelList;
    /**
     * Set by sign and sendFaceListData; until one of them runs it is null and recoFaceSuccess does
     * nothing.
     */
    ProgramPlayer programPlayer;
    // 改变数据状态
    private static final int CHNAGE_DATA = 0x10;

    public Identify(Context context) {
        super(context);

        // The thread must be started before getLooper, which waits for the thread's looper;
        // signHandler then runs handleMessage on that thread, while receiveHandler runs it on the
        // main thread.
        handlerThread.start();
        signHandler = new Handler(handlerThread.getLooper(), this);
        receiveHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 接收刷卡卡号
     *
     * @param cardId               卡号ID
     * @param istudentSignCallBack
     */
    public void sign(ProgramPlayer programPlayer, final String cardId, IStudentSignCallBack istudentSignCallBack) {
        this.programPlayer = programPlayer;
        // Only CARD_MODEL acts on a card: personal info and gate first, then thermometers with
        // issame false; CARD_FACE_MODEL and any other value drop the card.
        if (signModel == CARD_MODEL) {
            notifySomeElement(cardId, programPlayer);
            notifyThermometer(cardId, programPlayer,false);
        } else if (signModel == CARD_FACE_MODEL) {
        }
    }

    /**
     * 通知一些相关组件进行数据处理
     *
     * @param cardId          卡号ID
     * @param programPlayer
     */
    private void notifySomeElement(final String cardId, ProgramPlayer programPlayer) {
        // 通知人员信息组件：个人信息采集后，显示
        notifyPersonalInfo(cardId, programPlayer);
        // 通知道闸组件偶：打开道闸大门
        notifyGateBrake(cardId, programPlayer);
    }

    /**
     * 个人信息采集后，显示
     *
     * @param cardId          卡号ID
     * @param programPlayer
     */
    private void notifyPersonalInfo(final String cardId, ProgramPlayer programPlayer) {
        // 登录
        programPlayer.logonPersonalInfo(cardId, null);
    }

    /**
     * 通知测温组件
     *
     * @param cardId          卡号ID
     * @param programPlayer
     */
    private void notifyThermometer(final String cardId, ProgramPlayer programPlayer, boolean issame) {
        // 通知其他本来组件
        List<Thermometer> thermometerList = programPlayer.findViewByClass(Thermometer.class);
        // The result of findViewByClass is iterated directly, so it is expected to be a list,
        // possibly empty, rather than null.
        for (Thermometer thermometer : thermometerList) {
            thermometer.recognize(cardId, issame);
        }
    }

    /**
     * 通知道闸组件
     *
     * @param cardId          卡号ID
     * @param programPlayer
     */
    private void notifyGateBrake(final String cardId, ProgramPlayer programPlayer) {
        // 通知其他本来组件
        List<GateBrake> gateBrakeList = programPlayer.findViewByClass(GateBrake.class);
        for (GateBrake g : gateBrakeList) {
            g.recognize(cardId);
        }
    }

    public void sendFaceListData(Object obj, ProgramPlayer programPlayer) {
        this.programPlayer = programPlayer;
        // The list is passed on only in FACE_MODEL; the cast checks only that obj is an ArrayList,
        // not the type of its elements.
        if (signModel == FACE_MODEL && obj instanceof ArrayList) {

            ArrayList<FacePersonModel> facePersonModelList = (ArrayList<FacePersonModel>) obj;

            // 发送给人员信息组件
            sendPersonalInfoList(facePersonModelList);
            // 发送给测温组件
            sendThermometerFaceList(facePersonModelList);
            // 发送给签到组件
            sendSignInfoFaceList(facePersonModelList);
        }
    }

    /**
     * 发送人脸列表给人员信息采集组件
     *
     * @param facePersonModelList
     */
    private void sendPersonalInfoList(ArrayList<FacePersonModel> facePersonModelList) {
        //直接处理逻辑
        dealWithFaceList(facePersonModelList);
    }

    @SuppressLint("CheckResult")
    private void dealWithFaceList(final ArrayList<FacePersonModel> facePersonModelList) {

        // The emitter never emits, so the success consumer receives nothing; the work is
        // dealSuitableFaceByList running on a computation thread, and anything it throws ends in
        // the empty error consumer.
        Observable.create(new ObservableOnSubscribe<ArrayList<FacePersonModel>>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<ArrayList<FacePersonModel>> e)
                    throws Exception {
                dealSuitableFaceByList(facePersonModelList);
            }

        }).subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<ArrayList<FacePersonModel>>() {
                    @Override
                    public void accept(ArrayList<FacePersonModel> facePersonModelArrayList)
                            throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 发送人脸列表给测温组件
     *
     * @param facePersonModelList
     */
    private void sendThermometerFaceList(ArrayList<FacePersonModel> facePersonModelList) {
        // 通知其他本来组件
        List<Thermometer> thermometerList = programPlayer.findViewByClass(Thermometer.class);
        for (Thermometer thermometer : thermometerList) {
            thermometer.receivedFaceList(facePersonModelList);
        }
    }

    /**
     * 发送人脸列表给签到组件
     *
     * @param facePersonModelList
     */
    private void sendSignInfoFaceList(ArrayList<FacePersonModel> facePersonModelList) {
        List<SignInfo> signInfoList = programPlayer.findViewByClass(SignInfo.class);
        // Unlike the other lookups, this one guards against a null result.
        if (signInfoList != null) {
            for (SignInfo signInfo : signInfoList) {
                signInfo.changeData(facePersonModelList);
            }
        }
    }

    private void dealSuitableFaceByList(ArrayList<FacePersonModel> facePersonModelLis) {
        // Repeated frames carrying the same faces are dropped here, so a person is logged on and
        // the gate opened once per change of the list.
        if (!isSameList(lastFacePersonModelList, facePersonModelLis)) {
            lastFacePersonModelList = facePersonModelLis;
            // 通知人员信息组件：个人信息采集后，显示
            FacePersonModel facePersonModel = FaceViewUtil.getsuitableBigFace(facePersonModelLis);
            if (facePersonModel != null) {
                try {
                    // The player is found from the element's parent view rather than from the
                    // stored programPlayer, and any failure, such as a missing element, is printed
                    // and skipped. Thermometers are not notified here because
                    // sendThermometerFaceList already gave them the whole list.
                    ProgramPlayer p = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
                    notifySomeElement(facePersonModel.getStudentId(), p);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares by ArrayList.hashCode, which combines the elements' hash codes in order, so lists
     * with equal hashes count as the same. Null maps to 0 while an empty list hashes to 1, so null
     * and empty count as different.
     */
    private boolean isSameList(ArrayList<FacePersonModel> facePersonModelList,
                               ArrayList<FacePersonModel> facePersonModelList2) {

        int hash1 = 0;
        int hash2 = 0;
        if (facePersonModelList != null) {
            hash1 = facePersonModelList.hashCode();
        }

        if (facePersonModelList2 != null) {
            hash2 = facePersonModelList2.hashCode();
        }

        return hash1 == hash2;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
        parseElement(element);
    }

    /**
     * 解析签到方式并设置人脸识别模式。
     *
     * @param element
     */
    private void parseElement(Element element) {

        // Item 0's "parameter" is read first and "identifyType" second, so a parseable
        // identifyType wins. Each failed parse keeps the previous value, ending at the default
        // CARD_MODEL if both fail.
        try {
            signModel = Integer.parseInt(
                    ((ItemData) element.getElementData().getItems().get(0)).get("parameter"));
        } catch (Exception ex) {

        }

        try {
            signModel = Integer.parseInt(
                    element.getElementData().get("identifyType"));
        } catch (Exception ex) {

        }

        // Values outside 1 to 3 leave the face model untouched.
        switch (signModel) {
            // 刷卡签到
            case CARD_MODEL:
                RecoFaceModel.setFaceModel(1);
                break;
            // 刷卡 + 人脸识别签到
            case CARD_FACE_MODEL:
                RecoFaceModel.setFaceModel(1);
                break;
            // 人脸识别签到
            case FACE_MODEL:
                RecoFaceModel.setFaceModel(4);
                break;
        }
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        try {
            setVisibility(GONE);
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void release() {

        // The thread is quit before the rest of the cleanup, so it stops even if clearing the
        // items throws.
        handlerThread.quit();
        try {
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
            if (this.getChildCount() > 0) {
                this.removeAllViews();
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every message falls through to false, so neither handler consumes anything.
        int what = msg.what;

        return false;
    }

    public void recoFaceSuccess(Bundle data) {

        // The recognised id arrives in the bundle under "studentId" and is handled like a card in
        // CARD_MODEL, whatever the value of signModel.
        String studentId = data.getString("studentId");

        if (programPlayer != null) {
            notifySomeElement(studentId, programPlayer);
            notifyThermometer(studentId, programPlayer, false);
        }
    }

    public void recoFaceError(String error) {

    }

    public void recoFaceLoad(String loading) {

    }

    @Override
    public void logon(String keyValue) {

    }

    @Override
    public void logout() {
        // Clearing the last list makes the next face list count as new, so the same person can be
        // processed again after logout.
        lastFacePersonModelList = null;
    }
}
