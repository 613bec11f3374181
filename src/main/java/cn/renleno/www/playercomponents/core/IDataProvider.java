/*
 * Declares the surface through which player components reach their host: lifecycle calls that take
 * the Activity, a set of observer registries, and accessors for device identity, network
 * addresses, images, configuration, dictionaries and calls (RtcCallModel, CallActivity). Each
 * observer kind pairs add and remove methods with a notice or notify method. Where the observer
 * interface appears here, the notify arguments match its callback, as with
 * notifyIWardInpatientinfosObserver and IWardInpatientinfosObserver.updateObserver. Two nested
 * classes hold String type constants. getData and sendData carry untyped data that has no
 * dedicated method.
 */
package cn.renleno.www.playercomponents.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.Adapters.LiveVideoViewAdapter;
import cn.renleno.www.playercomponents.components.util.AutoFitTextView;
import cn.renleno.www.playercomponents.components.util.PharmacyView;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.rtc.model.ProxyTime;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.CameraCorrectionParameter;

public interface IDataProvider {
    /**
     * Compile-time String constants: their values are inlined into the code that uses them, so
     * changing one means recompiling every user, not just this interface.
     */
    class GetDataType {
        public static final String WEATHER = "weather";           //天气
        public static final String CURRENT_WEATHER = "current_weather";           //天气
        public static final String WEB_PICTURE = "webpicture";    //文本滚动
        public static final String ADVERTISEMENT = "advertisement";    //大图广告
        public static final String QUEUE = "queue";    //排队
        public static final String TABLE = "table";        //表格

        public static final String PLAYCODE = "playcode";        //playcode
        public static final String VOLUME = "volume";      //音量
        public static final String SERVER_IP = "server_ip";//服务端ip
        public static final String AD_ADDLISTENER = "addlistener";//广告广播添加监听
        public static final String AD_REMOVELISTENER = "removelistener";//广告广播去掉
        public static final String HIGHWAY_INFO = "highwayinfo";//高速入口信息
    }

    /**
     * Being nested in an interface, this class is implicitly public and static, like GetDataType,
     * and its constants are inlined the same way.
     */
    class SendDataType {
        public static final String STATISTIC = "statistic";     //统计
        public static final String INTERACTIONINFO = "interactioninfo";     //交互信息（js快速存储系统常量到客户人员信息）
    }

    /**
     * A generic one-method callback, so a lambda can implement it; E is the type of the value
     * handed to onFinished.
     */
    interface onFinishListener<E> {
        void onFinished(E data);
    }

    /**
     * Receives the Activity itself, and onDestroy below takes the same type, so an implementation
     * can tie per-Activity state to the pair.
     */
    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void setLocalPlayerInfo(PlayerInfo playerInfo);

    PlayerInfo getLocalPlayerInfo();

    List<PlayerInfo> getCurrentProxyDevice();

    Inpatient getCurrentInpatient();

    ProxyTime getProxyTime();

    /**
     * 监听对象
     *
     * @param element
     * @param args
     */
    void addElementObserver(BaseElementView element, Object... args);

    void removeElementObserver(BaseElementView element);

    void removeAllElementObservers();

    /**
     * Same varargs shape as addElementObserver, so extra values can travel with a notice for a
     * single element.
     */
    void noticeElementObservers(BaseElementView element, Object... args);

    void addTextObserver(AutoFitTextView textObserver);

    /**
     * Takes a flag alongside one observer, and removeOverNumObserver and removeWardInfoObservers
     * repeat this flag-plus-observer shape. Element observers instead get a separate remove-all
     * method, and pharmacy observers get only a remove-all.
     */
    void removeTextObserver(boolean isClearAll, AutoFitTextView textObserver);

    void noticeTextObservers(String key, String text);

    void addPharmacyObserver(PharmacyView pharmacyView);

    void removeAllPharmacyObserver();

    void noticePharmacyObservers(PharmacyView pharmacyView);

    void addOverNumberObserver(IOverNumberObserver overNumberObserver);

    BaseElementView getLRUClincRoom();

    void removeOverNumObserver(boolean isClearAll, IOverNumberObserver overNumberObserver);

    void noticeOverNumObservers();

    /**
     * IOverNumberObserver exposes a no-argument getOverNumber and a showInstantMsg(String), the
     * same two shapes these overloads offer.
     */
    void noticeOverNumObservers(int type, String msg);

    void addWardInfoObservers(IWardInfoObserver wardInfoObservers);

    void removeWardInfoObservers(boolean isClearAll, IWardInfoObserver wardInfoObservers);

    void addIWardInpatientinfosObserver(IWardInpatientinfosObserver iWardInpatientinfosObserver);

    void removeIWardInpatientinfosObserver(IWardInpatientinfosObserver iWardInpatientinfosObserver);

    /**
     * The String here has the same shape as the single argument of
     * IWardInpatientinfosObserver.updateObserver.
     */
    void notifyIWardInpatientinfosObserver(String wardCode);

    void noticeWardInfoObservers();

    /**
     * IWardInfoObserver.upData takes no argument, so nodeName cannot reach observers through that
     * callback itself.
     */
    void noticeWardInfoObservers(String nodeName);

    void addIPlayerInfoItemObserver(IPlayerInfoItemObserver observerItem);

    void removeIPlayerInfoItemObserver(IPlayerInfoItemObserver observerItem);

    /**
     * Takes the same PlayerInfo type that IPlayerInfoItemObserver.updateObserver receives.
     */
    void notifyIPlayerInfoItemObserver(PlayerInfo playerInfo);

    void showGlobalMessageDialog(int messageID);

    /**
     * Counterpart of showGlobalMessageDialog, matched by the same int messageID.
     */
    void hideGlobalMessageDialog(int messageID);

    void startCallActivity(Context context, RtcCallModel model, boolean isDialog);

    void callPhone(PlayerInfo playerInfo);

    void onAction(ActionData actdata);

    void onKeyEvent(int action, KeyEvent event);

    void backToHome();

    void synchronizationInfo();

    void synchronizationIp();

    String getWebDataPageUrlNotWait();

    String getWebDataPageUrl();

    String getDeviceIp();

    String getWebDataDownloadPage();

    String getWebDataDownloadPageUrl();

    String getHttpHostNotWait();

    String getDeviceId();

    String getPlayerCode();

    Bitmap getUrlBitmap(String url, int width, int height);

    /**
     * Declares a checked Exception, so every caller must catch it or declare it in turn.
     */
    List<SyncGroupItem> getSycGroup() throws Exception;

    Picasso getPicassoInstance(Context context);

    ProgramPlayer getProgramPlayer();

    /**
     * 结束某个播放器
     *
     * @param widgetId 当前播放器的唯一标记
     */
    void tvPlayerOnComplete(String widgetId);

    /**
     * 通知当前某个播放器自动捕获焦点，并且获取改播放器的信息，如播放的节目，播放节目的个数等（js以便使用快速存储常量）
     *
     * @param message 当前播放器的信息
     */
    void tvModularToActivity(Bundle message);

    /**
     * 展示弹窗
     */
    void showPlayerMenuDialog();

    /**
     * 切换hdmi开关状态
     *
     * @param hdmiCecActive true 打开，false 关闭
     */
    void changeHdmiState(boolean hdmiCecActive);

    ProgramSendModel getCurrentProgramTask();

    void outputLog(String tag, String msg);

    String getLocalIpAddress();

    boolean checkVlcPlugins();

    IPlayerConfig getPlayerConfig();

    String getCode();

    String getClientName();

    /**
     * Java identifiers are case-sensitive, so this and isSWrk312x are two separate methods and an
     * implementation must supply both.
     */
    boolean isSWRK312x(Context context);

    boolean isSWrk312x(Context context);

    boolean isA83T(Context context);

    boolean isDiNeiKe(Context context);

    boolean isLango560(Context context);

    boolean isHaoRan(Context context);

    boolean isMeiYi(Context context);

    boolean isMeiYiAD71(Context context);

    boolean isMeiYiPluto(Context context);

    boolean isFireflyV3399(Context context);

    boolean isQuanShiTongRK3368(Context context, boolean isRK3368JL400L);

    boolean isDiNeiKe907(Context context);

    boolean isLango351(Context context);

    Context getAppContext();

    /**
     * Returns Object, so callers cast the result; calling with only a type passes an empty param
     * array.
     */
    Object getData(String type, Object... param);//自定义获取数据

    /**
     * Takes an explicit Object[] rather than varargs, so callers must build the array themselves,
     * unlike getData.
     */
    void sendData(String type, Object[] param);//自定义发送数据

    /**
     * Counterpart of getProxyTime, taking the same ProxyTime type.
     */
    void saveProxyTime(ProxyTime proxyTime);

    void startTransparentActivityForTopMost();

    boolean isSupportMonitor();

    String getLocalIpAddress(boolean isUseIPv4);

    boolean getHandsetSignalConfig();

    void saveHandsetSignalConfig(boolean touch);

    void HostHangUpCall();

    boolean HostAnswerCall();

    void hideCall();

    CallActivity getCallActivity();

    List<String> getCheckedCamera();

    //设置null取消改变焦距
    void cancelChangeData();

    CameraCorrectionParameter getCameraCorrectionPara();

    String getFilePrefix();

    String getAdFilePrefix();

    String getRtcRecordPath();

    LiveVideoViewAdapter.VideoPlayerType getDefaultVideoPlayerType();

    void showCall(CallWinModel caller);

    boolean toggleCall();

    boolean isOnline();

    boolean getCurrentCallActivity();

    void cancelLedCallInformation(RtcCallModel rcm);

    void releaseSemaphoreCallActivity(RtcCallModel rcm);

    boolean isSosStateBusy();

    Bitmap getBitmap(String path, int width, int height);

    void uploadRtcCallLog();

    DictionaryModel getDictionaryModelByKey(String key);

    List<DictionaryModel> getDictionaryByParentDicCode(String parentDicCode);

    /**
     * Setter for the value that getCurrentInpatient returns.
     */
    void setCurrentInpatient(Inpatient currentInpatient);

    void setTvHomeTime();

    /**
     * Takes the desired state explicitly, while toggleSpeakerphoneOn below takes no argument.
     */
    void setSpeakerphoneOn(boolean isSpeakerOn);

    void toggleSpeakerphoneOn();

    String getMacaoBusData(String key);

    void startActivity(String packageName);

    int getScreenState();

}
