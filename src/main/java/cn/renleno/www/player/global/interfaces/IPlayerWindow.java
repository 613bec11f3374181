/*
 * Declares the playback window contract: play, pause, stop, reset and exit, loading programs and
 * text programs, swapping live data through many changeData overloads, and taking screenshots. It
 * also carries callback setters and show or close calls for attention, teller, evaluation, call
 * and message overlays. Further hooks take input from serial devices, telephone modules, screen
 * casting and face recognition. IPlayerHolder.setPlayer hands one of these windows to a holder.
 * The interface holds no state, and ordering between calls such as setProgram and play, or
 * changeData and cancelChangeData, is left to implementations.
 */
package cn.renleno.www.player.global.interfaces;

import android.os.Bundle;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.telephone.TelephoneEnum;
import cn.renleno.www.player.components.component.government.Attention_Government;
import cn.renleno.www.player.components.component.government.TellerInfoContainer;
import cn.renleno.www.player.components.component.hospital.Attention;
import cn.renleno.www.player.components.component.hospital.TellerInfo;
import cn.renleno.www.player.components.component.hospital.util.TellerView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.model.hospital.RemindBean;

import java.net.InetAddress;
import java.util.Date;

public interface IPlayerWindow {
    /**
     * 播放
     */
    void play();

    /**
     * pauseVideo and resumeVideo are a pair kept separate from pause and play.
     */
    void pauseVideo();

    void resumeVideo();
    /**
     * 停止
     */
    void stop();
    /**
     * 重置
     */
    void reset();
    /**
     * 释放
     */
    void exit();
    /**
     * 检查插件是否在,如果返回false则停止对应资源播放
     * @return
     */
    boolean checkPlugins();

    /**
     * 暂停
     */
    void pause();
    /**
     * 设置节目，不播放
     */
    void setProgram(ElementData elementData,String id,int priority, Date endTime,String programName);
    /**
     * 设置文本节目，不播放
     * @param info
     */
    void setTextProgram(ElementData info);

    /**
     * 停止文本节目
     */
    void stopTextProgram();
    /**
     * 停止节目
     */
    void stopProgram();
    /**
     * 信息改变方法，用于外部操作改变播放器显示，如叫号
     * @param obj
     */
    void changeData(ActionData obj);

    /**
     * changeData is overloaded for ActionData, QueueDataModel, String, AlarmMessageBean,
     * QueueModel[] and RealDataModel, so a bare null argument is ambiguous and needs a cast to
     * compile.
     */
    void changeData(QueueDataModel queueDataModel);

    void changeData(String data);
    /**
     * 截屏
     */
    byte[] getScreenshot();
    /**
     * 取消属性改变，回复改变前的内容
     */
    void cancelChangeData(final boolean bUpdateHomeTime);

    void changeData(AlarmMessageBean message);

    /**
     * Same signature as IDataProvider.tvPlayerOnComplete.
     */
    void tvPlayerOnComplete(String info);

    void changeTeller(EvaluateModel model);

    void tvPlayerSetShutdownTime();

    void tvPlayerTimeToShowShutdownPrompt();

    /**
     * Takes an action string plus a Bundle, whereas the IDataProvider form takes only the Bundle.
     */
    void tvModularToActivity(String _action, Bundle b);

    /**
     * 播放器执行cmd命令后输出到日志
     * @param message
     */
    void setToast(String message);

    /**
     * 设置播放器升级状态
     * @param state
     */
    void setUpgrade(String state);

    /**
     *  隐藏电话呼叫内容
     */
    void hideCall();

    /**
     * Attention and Attention_Government each declare their own IAttentionCallBack, so this setter
     * and the government one cannot receive each other's callbacks.
     */
    void setAttentionCallBack(Attention.IAttentionCallBack callBack);

    void closeAttention();

    void refreshPlayerInfo();

    void cancelMessage(int smsRecordId);

    void setAttentionCallBack_Government(Attention_Government.IAttentionCallBack callBack);

    void closeAttention_Government();

    /**
     * Start and stop both take an EvaluateModel, so the stop call is given a model too.
     */
    void startSoundRecording(EvaluateModel model);

    void stopSoundRecording(EvaluateModel model);

    void changeTeller_Government(EvaluateModel_Government model);

    void closeAttentionEvaluate_Government();

    void closeAttentionEvaluate();

    void closeCollectFeesText();

    void changeCollectFeesText(EvaluateModel model);

    /**
     * Takes the government model, while closeRecordAndVideo takes nothing.
     */
    void startRecordAndVideo(EvaluateModel_Government model);

    void closeRecordAndVideo();

    /**
     * An overload of getScreenshot: this form takes a filename and returns a String, while the
     * no-argument form returns a byte array.
     */
    String getScreenshot(final String filename);
    /**
     * 获取当前播放节目名称
     * @return
     */
    String getCurrentProgramName();
    /**
     * 获取当前播放节目状态
     */
    void getProgramPlayStatus(ProgramPlayStatusModel pps);
    /**
     * 获取当前播放器状态
     * @return
     */
    State getState();
    /**
     *  返回到起始页
     */
    void backToHome();

    void showActivity(String code);

    void updataOnlineStatus(boolean isOnline);

    /**
     * host is a String and port an int here, whereas the teller setters below take the server as
     * an InetAddress.
     */
    void updataCurrentServer(String host, int port);

    /**
     * Each teller setter takes its own callback type plus server, port and name, so passing a
     * callback of the wrong type fails to compile.
     */
    void setTellerCallback(TellerView.ITellerLoginCallBack callBack, InetAddress server, int port, final String _name);

    void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack callBack, InetAddress server, int port, final String _name);

    void setTellerInfoCallback_Government(TellerInfoContainer.ITellerInfoCallBack callBack, InetAddress server, int port, final String _name);

    void showExpired();

    /**
     * isServiceIdle is also declared on IElementView and ILayout.
     */
    boolean isServiceIdle();

    /**
     * showCall and showPlayerMenuDialog have the same signatures as the methods of the same names
     * on IDataProvider.
     */
    void showCall(CallWinModel model);

    void showPlayerMenuDialog();

    /**
     * Takes the same int smsRecordId that cancelMessage takes.
     */
    void showMessage(final int smsRecordId);

    ProgramPlayer getProgramPlayer();

    /**
     * 叫号队列数据(SynchronizeQueueAction)
     */
    void changeData(QueueModel[] queues);

    /**
     * 实时数据(SynchronizeRealDataAction)
     */
    void changeData(RealDataModel realData);

    /**
     * 床头屏消息提醒(FoGangMessageRemindAction)
     */
    void FoGangMessageRemind(RemindBean remindBean);

    /**
     * 串口设备(IcControlRoutine)：刷卡签到(卡号)、远距离刷卡签到列表(json)、测温数据(十六进制文本)、
     * 门禁开门结果(1成功 2失败)、电话模块状态
     */
    void signed(String icId);

    /**
     * Differs from signed mainly by its capitalised name and its time-list argument, so check
     * which of the two an implementation overrides.
     */
    void Signed1(String icIdTimeList);

    void temperature(String data);

    void updateOpenState(String studentId, int openState);

    void TelephoneMedian(TelephoneEnum state, String median);

    /**
     * 来电铃声：hksOn 为已摘机(铃声走听筒)
     */
    void defaultCallMediaPlayer(boolean hksOn);

    /**
     * Counterpart of defaultCallMediaPlayer, without the hksOn flag.
     */
    void defaultCallMediaStop();

    /**
     * 隔空投屏(ThroughscreenUDP)收到的窗口记录
     */
    void changeThroughScreenData(String data);

    /**
     * 人脸识别的观看数据(正在播放的节目、素材，性别、年龄、人脸uid)
     */
    void sentData(String type, String programId, String itemType, String itemSrc, int gender, int age, String uid);
}
