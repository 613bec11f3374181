/*
 * Implements the player window interface with empty bodies, so a subclass overrides only the
 * callbacks it needs and inherits no-ops for the rest. Every void method ignores its arguments and
 * does nothing; the methods that return a value give fixed defaults: an empty byte array for the
 * screenshot, null for the state, and false for both the plugin check and the idle check. The
 * class keeps no fields, so it adds no state or call order of its own.
 */
package cn.renleno.www.player.global.adapter;

import android.os.Bundle;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.player.global.interfaceclass.IPlayerWindow;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.components.Attention;
import cn.renleno.www.playercomponents.components.Evaluate;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.TellerInfo;
import cn.renleno.www.playercomponents.components.util.TellerView;

import java.net.InetAddress;
import java.util.Date;

/**
 * 播放器窗口Adapter
 */
public abstract class SimplePlayerWindowAdapter implements IPlayerWindow {

    /**
     * Program data, flag, id, end time and window name are all dropped unless a subclass overrides
     * this.
     */
    @Override
    public void setProgram(ElementData data, String programFlag, int programID, Date endTime, String playerWindow) {
    }

    @Override
    public void stopProgram() {
    }

    @Override
    public void setTextProgram(ElementData data) {
    }

    @Override
    public void stopTextProgram() {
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
    public void reset() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void changeData(String content) {
    }

    @Override
    public byte[] getScreenshot() {
        // A zero-length array rather than null, so a caller can read its length without a null
        // check while still getting no image.
        return new byte[0];
    }

    @Override
    public void showExpired() {
    }

    @Override
    public void showMessage(int message) {
    }

    @Override
    public void showActivity(String printingNumber) {
    }

    @Override
    public void cancelMessage(int message) {
    }

    /**
     * Each changeData overload is chosen by the argument's static type at compile time, and every
     * one is empty here.
     */
    @Override
    public void changeData(ActionData data) {
    }

    @Override
    public void changeData(RealDataModel data) {
    }

    @Override
    public void changeData(QueueDataModel data) {
    }

    @Override
    public void changeData(QueueModel[] data) {
    }

    @Override
    public void changeData(AlarmMessageBean data) {
    }

    @Override
    public void cancelChangeData(boolean isCurrentActivity) {
    }

    @Override
    public void getProgramPlayStatus(ProgramPlayStatusModel model) {
    }

    @Override
    public void updataCurrentServer(String serverID, int programId) {
    }

    @Override
    public void updataOnlineStatus(boolean isonline) {
    }

    @Override
    public State getState() {
        // Unlike getScreenshot, this default is null, so callers of a subclass that does not
        // override it receive no State object.
        return null;
    }

    @Override
    public void tvPlayerTimeToShowShutdownPrompt() {
    }

    @Override
    public void tvPlayerSetShutdownTime() {
    }

    @Override
    public void tvPlayerOnComplete(String type) {
    }

    @Override
    public void changeTeller(EvaluateModel evaluateModel) {

    }

    /**
     * The callback, address, port and key are not stored, so nothing is ever called back through
     * this default.
     */
    @Override
    public void setTellerCallback(TellerView.ITellerLoginCallBack callback, InetAddress address, int port, String key) {
    }

    @Override
    public void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack callback, InetAddress address, int port, String key) {
    }

    @Override
    public void closeAttentionEvaluate() {
    }

    @Override
    public void changeAttention(EvaluateModel evaluateModel) {
    }

    @Override
    public void closeEvaluate() {
    }

    @Override
    public void changeEvaluate(EvaluateModel evaluateModel) {
    }

    @Override
    public void setEvaluateResultSocket(Evaluate.IEvaluateResultCallBack callback, InetAddress address, int port) {
    }

    @Override
    public void setAttentionCallBack(Attention.IAttentionCallBack callback) {
    }

    @Override
    public void closeAttention() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void changeCollectFeesText(EvaluateModel model) {
    }

    @Override
    public void closeCollectFeesText() {
    }

    @Override
    public void setSecondaryCallBack() {
    }

    @Override
    public void closeSecondaryEvaluate() {

    }

    @Override
    public void startSoundRecording(EvaluateModel model) {
    }

    @Override
    public void stopSoundRecording(EvaluateModel model) {
    }

    @Override
    public void tvModularToActivity(String type, Bundle extras) {

    }

    @Override
    public void showPlayerMenuDialog() {
    }

    @Override
    public boolean checkPlugin() {
        // Both boolean queries answer false by default; a subclass must override them to report a
        // plugin or an idle service.
        return false;
    }

    @Override
    public boolean isServiceIdle() {
        return false;
    }

    /**
     * 刷新播放器信息
     */
    @Override
    public void refreshPlayerInfo() {
    }

    /**
     * 显示提示内容
     */
    @Override
    public void setToast(String toast) {

    }

    /**
     * The JSON string is ignored here; any parsing is left to an override.
     */
    @Override
    public void setUpgrade(String strJson) {
    }

    /**
     * Despite its name, strJson is a CallWinModel object here; showCall and hideCall are both
     * empty by default.
     */
    @Override
    public void showCall(CallWinModel strJson) {
    }

    @Override
    public void hideCall() {
    }

    /**
     * Empty like the rest, so without an override no navigation happens.
     */
    @Override
    public void backToHome() {
    }

}
