/*
 * Declares the broad service contract that player components call for data lookups, bitmaps,
 * network addresses, observer registration, calls, dialogs and settings. Requests go through
 * getData with a String key and varargs, and outgoing data goes through sendData with a key and an
 * Object array. Because both keys are plain strings, the nested constant classes are not enforced
 * by the compiler. Observers are registered as untyped Objects, alongside a set of notify and
 * notice methods for specific kinds of update. Apart from its constants the interface holds no
 * state, so any call order is left to implementations.
 */
package cn.renleno.www.player.global.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.config.IPlayerConfig;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.widget.adapter.LiveVideoViewAdapter;

import java.util.List;

import org.bradarex.apprtc.CameraCorrectionParameter;

public interface IDataProvider {
    /**
     * The class name pairs these constants with getData, but getData accepts any String, so a
     * mistyped literal still compiles.
     */
    class GetDataType
    {
        /**
         * Each value is the literal key a caller passes, so all values must stay distinct for a
         * receiver to tell requests apart by string alone.
         */
        public static final String TABLE = "table";
        public static final String CURRENT_WEATHER = "current_weather";
        public static final String WEATHER = "weather";
        public static final String PLAYCODE = "playcode";
        public static final String WEB_PICTURE = "webpicture";
        public static final String ADVERTISEMENT = "advertisement";
        public static final String AD_ADDLISTENER = "addlistener";
        public static final String AD_REMOVELISTENER = "removelistener";
        public static final String VOLUME = "volume";
        public static final String SERVER_IP = "server_ip";
        public static final String DEVICE_ID = "deviceid";
    }

    /**
     * The class name pairs these constants with sendData, which takes them as a plain String next
     * to an Object array of parameters.
     */
    class SendDataType
    {
        public static final String INTERACTIONINFO = "interactioninfo";
        public static final String STATISTIC = "statistic";
    }

    /**
     * Declares the checked Exception, so every caller must catch it or rethrow it.
     */
    List<SyncGroupItem> getSycGroup() throws Exception;

    /**
     * With varargs, a call that passes no extra arguments receives an empty array rather than
     * null; the Object result has to be cast by the caller.
     */
    Object getData(String dataType,Object... obj);

    /**
     * Unlike getData, parameters is a plain array, so callers build the array themselves and can
     * pass null explicitly.
     */
    void sendData(String dataType,Object[] parameters);

    Bitmap getBitmap(String path,int width,int height);

    void synchronizationInfo();

    void synchronizationIp();

    String getWebDataPageUrlNotWait();

    Context getAppContext();

    /**
     * Observers are typed as Object, so nothing is checked at compile time; registration and
     * removal are separate calls.
     */
    void addObserver(Object observer);
    void removeObserver(Object observer);

    /**
     * This overload takes a useIPv4 flag and the next takes none; the address family the
     * no-argument form picks is left to the implementation.
     */
    String getLocalIpAddress(boolean useIPv4);
    String getLocalIpAddress();

    void output(String fromTag);

    /**
     * Same fromTag parameter as output, with an added message string.
     */
    void outputLog(String msg,String fromTag);

    public void setLocalPlayerInfo(PlayerInfo playerInfo);
    public PlayerInfo getLocalPlayerInfo();

    void onKeyEvent(final int keyCode, final KeyEvent event);

    void backToHome();

    String getCode();

    boolean getCurrentCallActivity();

    boolean isSosStateBusy();

    void callPhone(PlayerInfo playerInfo);

    boolean toggleCall();

    void HostHangUpCall();

    /**
     * Unlike HostHangUpCall, this returns a boolean that the caller can check.
     */
    boolean HostAnswerCall();

    void uploadRtcCallLog();

    /**完成回调
     * @param <E> 结果类型
     */
    interface onFinishListener<E> {
        /**
         * None of the methods declared here take this listener, and because it is nested it is
         * referenced as IDataProvider.onFinishListener.
         */
        void onFinished(E value);
    }

    List<DictionaryModel> getDictionaryByParentDicCode(String parentDicCode);

    Bitmap getUrlBitmap(String url, int width, int height);

    String getWebDataDownloadPage();

    void startTransparentActivityForTopMost();

    String getAdFilePrefix();

    int getScreenState();

    void changeHdmiState(boolean isStartWin);

    void setTvHomeTime();

    BaseElementView getLRUClincRoom();

    String getPalerName();

    boolean checkPlugin(final int pluginType);

    void startActivity(final String pkgName);

    void showGlobalMessageDialog(final int smsRecordId);

    void hideGlobalMessageDialog(final int smsRecordId);

    void startCallActivity(Context context, RtcCallModel callModel, boolean isHostOutAnswer);

    void hideCall();

    void notifyCallRoomObserver(Object callId);

    void onAction(ActionData actionData);

    String getWebUrl();

    ProxyTime getProxyTime();

    void setCurrentInpatient(Inpatient inpatient);

    /**
     * Takes no arguments, whereas IPlayerWindow.cancelChangeData takes a bUpdateHomeTime flag.
     */
    void cancelChangeData();

    /**
     * showCall and showPlayerMenuDialog have the same signatures as the methods of the same names
     * on IPlayerWindow.
     */
    void showCall(CallWinModel callWinModel);

    void showPlayerMenuDialog();

    void notifyIWardInpatientinfosObserver(String callId);

    void notifyQRCodeImageObserver(String _bedNo);

    void notifyQueueDataObserver(Object bness);

    /**
     * Overloaded with and without a String argument, in the same way noticeOverNumObservers comes
     * with and without visibility and a ward number.
     */
    void noticeWardInfoObservers();

    void noticeWardInfoObservers(String argument);

    void noticeOverNumObservers(int visibility, String wardNo);

    void noticeTextObservers(String vid, String callNumber);

    void noticeOverNumObservers();

    String getRtcRecordPath();

    Inpatient getCurrentInpatient();

    List<PlayerInfo> getCurrentProxyDevice();

    boolean getHandsetSignalConfig();

    /**
     * Stores the boolean flag that getHandsetSignalConfig reads back by name; setSpeakerphoneOn
     * and toggleSpeakerphoneOn are separate calls.
     */
    void saveHandsetSignalConfig(final boolean isTurnSpeaker);

    void cancelLedCallInformation(final RtcCallModel rcm);

    void setSpeakerphoneOn(final boolean isTurnSpeaker);

    void toggleSpeakerphoneOn();

    IPlayerConfig getPlayerConfig();

    CameraCorrectionParameter getCameraCorrectionPara();

    LiveVideoViewAdapter.VideoPlayerType getDefaultVideoPlayerType();

    void notifyIPlayerInfoItemObserver(PlayerInfo info);

    void releaseSemaphoreCallActivity(final RtcCallModel code);

    boolean isOnline();

    boolean isSupportMonitor();

    /**
     * Takes only a Bundle, whereas IPlayerWindow.tvModularToActivity also takes an action string.
     */
    void tvModularToActivity(Bundle b);

    String getPlayerCode();

    public String getFilePrefix();

    /**
     * Same signature as IPlayerWindow.tvPlayerOnComplete.
     */
    void tvPlayerOnComplete(String code);

    String getClientName();

    List<String> getCheckedCamera();

    void saveProxyTime(ProxyTime pt);

    String getDeviceIp();

    String getDeviceId();

    DictionaryModel getDictionaryModelByKey(String key);
}
