/*
 * Declares the player screen that other components drive. It covers program and text playback,
 * upgrades, messages and calls, and playback control. It also covers evaluation, attention and
 * teller panels, each set up with callbacks and network endpoints. Further methods handle online
 * and server status, screenshots and state queries. Calls such as showCall and hideCall,
 * showMessage and cancelMessage, startSoundRecording and stopSoundRecording, and pauseVideo and
 * resumeVideo come in opening and closing pairs.
 */
package cn.renleno.www.player.global.interfaceclass;

import android.os.Bundle;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.components.Attention;
import cn.renleno.www.playercomponents.components.Evaluate;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.TellerInfo;
import cn.renleno.www.playercomponents.components.util.TellerView;

import java.net.InetAddress;
import java.util.Date;

public interface IPlayerWindow {

    /**
     * Besides the element to show, passes the program's name, numeric id, end date and cache path,
     * so one call carries everything needed to start a program.
     */
    public void setProgram(final ElementData element, final String programName, final int programId, final Date endDate, final String programCachePath);

    public void setUpgrade(final String filePath);

    public void setTextProgram(final ElementData element);

    /**
     * Messages are addressed by an int id, and the same id is passed to cancelMessage to remove
     * that message.
     */
    public void showMessage(final int id);

    public void showCall(final CallWinModel callWinModel);

    public void hideCall();

    public void cancelMessage(final int id);

    public void exit();

    public void reset();

    public void stop();

    public void play();

    public void pause();

    public void startSoundRecording(EvaluateModel evaluateModel);

    public void stopSoundRecording(EvaluateModel evaluateModel);

    /**
     * changeData has six overloads: real data, action data, queue data, a string, a queue array
     * and an alarm message bean. The overload is chosen by the argument's static type.
     */
    public void changeData(final RealDataModel realData);

    public void changeData(final ActionData actionData);

    public void changeData(final QueueDataModel queueData);

    public void changeData(final String param);

    public void changeData(final QueueModel[] queues);

    public void changeEvaluate(EvaluateModel evaluateModel);

    public void changeAttention(EvaluateModel evaluateModel);

    public boolean checkPlugin();

    public void backToHome();
    public void refreshPlayerInfo();

    public void showExpired();

    public void tvModularToActivity(String tvId, Bundle parameter);

    public void changeData(AlarmMessageBean alarmMessageBean);

    public void updataOnlineStatus(boolean isOnline);

    public void updataCurrentServer(String currentServer, int currentSocketPort);

    public void getProgramPlayStatus(ProgramPlayStatusModel programPlayStatus);
    public String getCurrentProgramName();

    public void tvPlayerOnComplete(String tvId);

    public void stopTextProgram();

    public void changeCollectFeesText(EvaluateModel evaluateModel);

    public void closeCollectFeesText();

    public void closeEvaluate();

    public void closeAttention();

    public void setSecondaryCallBack();

    public void closeSecondaryEvaluate();

    public void pauseVideo();

    public void resumeVideo();

    public void cancelChangeData(boolean change);

    public void showPlayerMenuDialog();

    public void tvPlayerTimeToShowShutdownPrompt();

    public void closeAttentionEvaluate();

    public void setAttentionCallBack(Attention.IAttentionCallBack mAttentionCallBack);

    /**
     * The evaluation result callback is paired with an InetAddress and port, so each result is
     * tied to a network endpoint.
     */
    public void setEvaluateResultSocket(Evaluate.IEvaluateResultCallBack callBack, InetAddress address, int port);

    public void changeTeller(EvaluateModel evaluateModel);

    public void showActivity(String activityId);

    public void setToast(String message);


    public void stopProgram();

    public void tvPlayerSetShutdownTime();

    /**
     * Teller login and teller info callbacks each take an address, a port and a teller id, binding
     * the callback to one teller at one endpoint.
     */
    public void setTellerCallback(TellerView.ITellerLoginCallBack mTellerLoginCallBack, InetAddress inetAddress, int port, String tellerId);

    public void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack tellerInfoCallBack, InetAddress inetAddress, int port, String tellerId);

    public boolean isServiceIdle();

    /**
     * Returns the screen capture as raw bytes; the image encoding is up to the implementation.
     */
    public byte[] getScreenshot();

    public ProgramPlayer getProgramPlayer();

    public State getState();
}
