/*
 * Runs a UDP signalling channel on port 6166 that nearby devices use to exchange call, speech,
 * proxy, IP-sync, door-open and inpatient-sync messages. ReceiveThread blocks on the shared
 * socket, accepts only packets from source SW_PLAYER that are untargeted or aimed at this device,
 * and passes them to onUdpChannelEvents. That method updates the shared session pools and notifies
 * registered UdpChannelEvent listeners. Outgoing messages go through addSendRtcMsg, which gives
 * each message its own SendThread that resends it a number of rounds chosen by its type. A single
 * scheduled executor expires idle sessions and finished senders, and revives the socket and
 * receiver; init starts everything and release tears it down.
 */
package cn.renleno.www.playercomponents.rtc;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.manager.OpenDoorManger;
import cn.renleno.www.playercomponents.manager.SpeechManager;
import cn.renleno.www.playercomponents.rtc.model.OpenDoorRtcModel;
import cn.renleno.www.playercomponents.rtc.model.ProxyPlayerInfo;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.model.RtcMsgModel;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.rtc.model.SyncInpatientInfoModel;
import cn.renleno.www.playercomponents.rtc.model.SyncRtcModel;
import cn.renleno.www.playercomponents.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.rtc.parametermodel.ProxyCallParameterModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.serialization.NotifyPackage;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.bradarex.apprtc.CallState;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance. The socket, pools and threads exist only
 * between init and release, and send threads write to the socket that init opened.
 */
public class UdpChannelClient {
    public static final String TAG = UdpChannelClient.class.getSimpleName();
    private static UdpChannelClient udpChannelClient;
    /**
     * Static guard that makes repeated init calls no-ops until release clears it.
     */
    private static boolean isInit = false;
    /**
     * Used both as the local bind port and as the destination port of every datagram sent, so all
     * peers must listen on the same port.
     */
    private static final int port = 6166;
    /**
     * Sessions this device is taking part in or has heard about, of mixed model types. Guarded by
     * receiverObject. Membership is decided by the models' equals, so a repeated datagram for the
     * same session refreshes the stored entry instead of adding a second one.
     */
    private static final LinkedList<RtcBaseModel> receiverRtcPool = new LinkedList<>();
    /**
     * Messages currently being resent, each holding its SendThread. Guarded by senderObject, and
     * pruned by the cleanup task once a thread has cleared its reference.
     */
    private static final LinkedList<RtcMsgModel> senderRtcPool = new LinkedList<>();
    /**
     * Proxy devices learned from SW_RTC_PROXY replies, keyed by session. SendThread reads this
     * list on every round to add those devices as extra recipients of the same session's messages.
     */
    private static final LinkedList<ProxyPlayerInfo> proxyRtcPool = new LinkedList<>();

    DatagramSocket socket;
    /**
     * Single permit, so at most one SendThread performs a send round on the shared socket at any
     * moment.
     */
    Semaphore sendSemaphore = new Semaphore(1);
    /**
     * Single permit taken around each receive, so a replacement ReceiveThread started by the
     * watchdog cannot read from the socket at the same time as an older one.
     */
    Semaphore receiveSemaphore = new Semaphore(1);
    /**
     * Listener list. It is changed under receiverObject and read through an Enumeration during
     * dispatch, so every callback runs on the receive or executor thread.
     */
    private Vector<UdpChannelEvent> udpChannelEvents = new Vector<UdpChannelEvent>();
    /**
     * Filled in by init and compared against each incoming model's device id, so this device
     * ignores its own datagrams when they loop back.
     */
    private String selfDeviceId;

    private UdpChannelClient() {
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls still produce
     * one instance.
     */
    public static UdpChannelClient getInstance() {
        synchronized (UdpChannelClient.class) {
            if (udpChannelClient == null)
                udpChannelClient = new UdpChannelClient();
        }
        return udpChannelClient;
    }

    /**
     * Binds the socket, then starts the receiver and the maintenance executor, and records the
     * local device id. If the bind throws a SocketException, isInit stays false and init can be
     * retried.
     */
    public void init() throws SocketException {
        if (isInit == false) {
            socket = new DatagramSocket(port);
            isInit = true;
            // A timeout of 0 makes receive block indefinitely, so the receive thread only wakes
            // for a datagram or when the socket is closed.
            socket.setSoTimeout(0);
            socket.setReuseAddress(true);
            receiveThread = new ReceiveThread();
            receiveThread.start();
            // Starts the cleanup and watchdog tasks. This must run once the socket exists, because
            // the watchdog only recreates a socket that is null or closed.
            threadPoolStartManager();
            selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        }
    }

    /**
     * Teardown order matters. The executor is shut down first so the watchdog cannot reopen the
     * socket or restart the receiver. Next all senders are stopped and the receiver is flagged to
     * stop. Closing the socket then unblocks the pending receive, since an interrupt alone does
     * not wake a blocked DatagramSocket receive. Finally both receive-side pools are emptied under
     * receiverObject.
     */
    public void release() {
        synchronized (UdpChannelClient.class) {
            isInit = false;
            threadPoolStopManager();
            stopAllSendRtcMsg();
            try {
                if (receiveThread != null)
                    receiveThread.requestStop();
            } catch (Exception e) {
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
            synchronized (receiverObject) {
                if (receiverRtcPool != null)
                    receiverRtcPool.clear();
                if (proxyRtcPool != null)
                    proxyRtcPool.clear();
            }
        }
    }

    /**
     * Removes a session by id alone. It relies on RtcBaseModel equality matching a model built
     * from just the session id, and it also drops every proxy entry registered for that session.
     */
    public void releaseSessionId(String sessionId) {
        if (sessionId != null) {
            synchronized (receiverObject) {
                Log.d(TAG, receiverRtcPool.size() + "收到releaseSessionId信号" + sessionId);
                if (receiverRtcPool != null) {
                    receiverRtcPool.remove(new RtcBaseModel(sessionId));
                }
                if (proxyRtcPool != null) {
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked without a ConcurrentModificationException.
                    for (Iterator<ProxyPlayerInfo> iterator = proxyRtcPool.iterator(); iterator.hasNext(); ) {
                        ProxyPlayerInfo id = iterator.next();
                        if (sessionId.equals(id.getSessionId())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Guards receiverRtcPool, proxyRtcPool and listener registration. It is held for the whole of
     * onUdpChannelEvents and of the expiry sweep, so listener callbacks run while this lock is
     * held.
     */
    private Object receiverObject = new Object();
    /**
     * Guards senderRtcPool. Dispatch can take it while already holding receiverObject (by calling
     * addSendRtcMsg), so any new nested locking must keep the order receiverObject then
     * senderObject.
     */
    private Object senderObject = new Object();

    /**
     * Reports whether no sessions of any kind are currently tracked.
     */
    public boolean isReceiveSessionEmpty() {
        synchronized (receiverObject) {
            boolean result = true;
            if (receiverRtcPool != null) {
                result = receiverRtcPool.isEmpty();
            }
            return result;
        }
    }

    /**
     * Returns false for null input; otherwise tests membership by the model's equals.
     */
    public boolean isContainSession(RtcBaseModel rtcBaseModel) {
        boolean result = false;
        if (rtcBaseModel != null) {
            synchronized (receiverObject) {
                if (receiverRtcPool != null) {
                    result = receiverRtcPool.contains(rtcBaseModel);
                }
            }
        }
        return result;
    }

    /**
     * Adds a session only if no equal model is already present, so the entry that is already
     * stored keeps its timestamps and counters.
     */
    public void addSession(RtcBaseModel rtcBaseModel) {
        if (rtcBaseModel != null) {
            synchronized (receiverObject) {
                if (receiverRtcPool != null) {
                    if (receiverRtcPool.contains(rtcBaseModel) == false) {
                        receiverRtcPool.add(rtcBaseModel);
                    }
                }
            }
        }
    }

    /**
     * The model is removed whether or not it was found; the log line is written only when it was
     * present. Proxy entries sharing the model's session id are removed as well, so later sends
     * for that session stop reaching those proxies.
     */
    public void removeSession(RtcBaseModel rtcBaseModel) {
        if (rtcBaseModel != null) {
            synchronized (receiverObject) {
                if (receiverRtcPool != null) {
                    if (receiverRtcPool.contains(rtcBaseModel)) {
                        Log.d(TAG, receiverRtcPool.size() + "收到removeSession信号" + rtcBaseModel.getSessionId());
                    }
                    receiverRtcPool.remove(rtcBaseModel);
                }
                if (proxyRtcPool != null) {
                    for (Iterator<ProxyPlayerInfo> iterator = proxyRtcPool.iterator(); iterator.hasNext(); ) {
                        ProxyPlayerInfo id = iterator.next();
                        if (rtcBaseModel.getSessionId().equals(id.getSessionId())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores a listener that is already registered, so each listener gets a callback at most once
     * per event.
     */
    public void addUdpChannelEvent(UdpChannelEvent udpChannelEvent) {
        synchronized (receiverObject) {
            if (udpChannelEvents != null && udpChannelEvents.contains(udpChannelEvent) == false) {
                udpChannelEvents.add(udpChannelEvent);
            }
        }
    }

    public void removeUdpChannelEvent(UdpChannelEvent udpChannelEvent) {
        synchronized (receiverObject) {
            if (udpChannelEvents != null && udpChannelEvents.contains(udpChannelEvent)) {
                udpChannelEvents.remove(udpChannelEvent);
            }
        }
    }

    public void clearUdpChannelEvent() {
        synchronized (receiverObject) {
            if (udpChannelEvents != null) {
                udpChannelEvents.clear();
            }
        }
    }

    /**
     * Dispatches one accepted datagram. SW_RTC* and SW_SPEECH* types are matched by prefix and
     * then by exact type; SW_SYNC_IP, SW_OPEN_DOOR and SW_SYNC_INPATIENT_INFO are matched exactly.
     * Anything else is logged. Each listener callback is wrapped in its own try so that one
     * failing listener does not stop the others.
     */
    private void onUdpChannelEvents(DatagramPacket p, String type, String description) {
        synchronized (receiverObject) {
            if (type.startsWith("SW_RTC")) {
                // Every SW_RTC* description, including proxy replies, is parsed as an
                // RtcCallModel, and that model's device id drives the self-filter below.
                RtcCallModel rtcCallModel = GSONHelper.getInstance().fromJson(description, new TypeToken<RtcCallModel>() {
                }.getType());
                //忽略来自本机的数据包
                if (selfDeviceId.equalsIgnoreCase(rtcCallModel.getDeviceId()))
                    return;
                // Keeps the raw "parameter" JSON as a string on the model. A parse failure here is
                // only printed, and the message is still processed.
                try {
                    JSONObject desc = new JSONObject(description);
                    rtcCallModel.setParameterStr(desc.optString("parameter"));
                    DataProviderUtil.getInstance().getDataProvider().outputLog(TAG, "receive msg: sessionId=" + rtcCallModel.getSessionId() + ";type=" + type);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // SW_RTC_CALL is resent repeatedly by the caller. The first copy creates the
                // session and fires onUdpNewCall; each later copy only refreshes lastTime and
                // bumps the UDP counter on the stored entry, which keeps it clear of the 30-second
                // expiry.
                if (SessionDescriptionType.SW_RTC_CALL.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    RtcBaseModel tmp = null;
                    if (receiverRtcPool.contains(rtcCallModel) == false) {
                        tmp = rtcCallModel;
                        // time and lastTime start equal. The expiry sweep compares lastTime
                        // against the clock.
                        rtcCallModel.setTime(new Date().getTime());
                        rtcCallModel.setLastTime(rtcCallModel.getTime());
                        receiverRtcPool.add(rtcCallModel);
                        // For call type 1 the caller's player is flagged 1 in the local database;
                        // cancel and expiry set it back to 0.
                        if (rtcCallModel.getCallType() == 1) {
                            PlayerInfoDbUtil.getInstance().updatePlayerFlag(rtcCallModel.getPlayer(), 1);
                        }
                        if (udpChannelEvents != null) {
                            for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpNewCall(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        //通话列表中已包含该通话信号，刷新时间
                        if (receiverRtcPool != null) {
                            // The incoming object is a fresh parse, so the refresh has to be
                            // applied to the equal entry already in the pool, not to rtcCallModel.
                            for (RtcBaseModel rtc : receiverRtcPool
                            ) {
                                if (rtc instanceof RtcCallModel) {
                                    if (rtcCallModel.equals(rtc)) {
                                        rtc.setLastTime(new Date().getTime());
                                        rtc.increaseUdpCount();
                                        tmp = rtc;
                                    }
                                }
                            }
                        }
                    }
                    //告知请求通话的设备，代理设备信息，以便它通知代理设备
                    if (tmp != null && (tmp.getUdpCount() % 3 == 0)) {
                        List<PlayerInfo> proxyPlayerInfos = DataProviderUtil.getInstance().getDataProvider().getCurrentProxyDevice();
                        // Nothing is sent when this device has no current proxy devices.
                        if (proxyPlayerInfos != null && proxyPlayerInfos.isEmpty() == false) {
                            PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                            RtcCallModel rtcCallModel1 = new RtcCallModel(rtcCallModel.getSessionId(), localPlayerInfo);
                            ProxyCallParameterModel proxyCallParameterModel = new ProxyCallParameterModel();
                            proxyCallParameterModel.setProxyDevices(proxyPlayerInfos);
                            rtcCallModel1.setParameter(proxyCallParameterModel);
                            UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_PROXY, rtcCallModel1.toUdpJson());
                            // The reply goes only to the caller's source IP, and SendThread sends
                            // SW_RTC_PROXY a single time.
                            RtcMsgModel rtcMsgModel = new RtcMsgModel(Arrays.asList(p.getAddress().getHostAddress()), usd, (List<PlayerInfo>) null);
                            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_SPEAKING.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    //如果通话列表中不包含新的通话信号
                    Log.d(TAG, receiverRtcPool.size() + "收到SPEAKING信号" + rtcCallModel.getSessionId());
                    // SW_RTC_SPEAKING behaves like a call: the first copy adds the session and
                    // fires onUdpCallSpeaking, and repeats only refresh lastTime without touching
                    // the UDP counter.
                    if (receiverRtcPool.contains(rtcCallModel) == false) {
                        rtcCallModel.setTime(new Date().getTime());
                        rtcCallModel.setLastTime(rtcCallModel.getTime());
                        receiverRtcPool.add(rtcCallModel);
                        if (udpChannelEvents != null) {
                            for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        DataProviderUtil.getInstance().getDataProvider().outputLog(TAG, "==onUdpCallSpeaking==" + GSONHelper.getInstance().toJson(rtcCallModel));
                                        udpChannelEvent.onUdpCallSpeaking(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        if (receiverRtcPool != null) {
                            for (RtcBaseModel rtc : receiverRtcPool
                            ) {
                                if (rtc instanceof RtcCallModel) {
                                    if (rtcCallModel.equals(rtc)) {
                                        rtc.setLastTime(new Date().getTime());
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_ANSWERED.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    Log.d(TAG, receiverRtcPool.size() + "收到SW_RTC_ANSWERED信号" + rtcCallModel.getSessionId());
                    // An answered notice is acted on only for a known session. The session leaves
                    // the pool and listeners are told through onUdpCallAnswered, so an unknown or
                    // repeated notice is ignored.
                    if (receiverRtcPool.contains(rtcCallModel)) {
                        receiverRtcPool.remove(rtcCallModel);
                        rtcCallModel.setLastTime(new Date().getTime());
                        if (udpChannelEvents != null) {
                            for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpCallAnswered(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_CANCEL.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    Log.d(TAG, receiverRtcPool.size() + "收到取消信号" + rtcCallModel.getSessionId());
                    // Cancel removes a known session, resets the type-1 player flag to 0 and fires
                    // onUdpCallCancel. Later duplicate cancels find nothing and do nothing.
                    if (receiverRtcPool.contains(rtcCallModel)) {
                        receiverRtcPool.remove(rtcCallModel);
                        rtcCallModel.setLastTime(new Date().getTime());
                        if (rtcCallModel.getCallType() == 1) {
                            PlayerInfoDbUtil.getInstance().updatePlayerFlag(rtcCallModel.getPlayer(), 0);
                        }
                        if (udpChannelEvents != null) {
                            for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpCallCancel(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_ANSWER.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    // SW_RTC_ANSWER follows the same add-or-refresh pattern as speaking, firing
                    // onUdpCallAnswer only for the first copy.
                    if (receiverRtcPool.contains(rtcCallModel) == false) {
                        rtcCallModel.setTime(new Date().getTime());
                        rtcCallModel.setLastTime(rtcCallModel.getTime());
                        receiverRtcPool.add(rtcCallModel);
                        if (udpChannelEvents != null) {
                            for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        DataProviderUtil.getInstance().getDataProvider().outputLog(TAG, "==onUdpCallAnswer==" + GSONHelper.getInstance().toJson(rtcCallModel));
                                        udpChannelEvent.onUdpCallAnswer(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        if (receiverRtcPool != null) {
                            for (RtcBaseModel rtc : receiverRtcPool
                            ) {
                                if (rtc instanceof RtcCallModel) {
                                    if (rtcCallModel.equals(rtc)) {
                                        rtc.setLastTime(new Date().getTime());
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_PROXY.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    //收到代理信号
                    ProxyPlayerInfo proxyPlayerInfo = new ProxyPlayerInfo(rtcCallModel);
                    // A proxy entry is stored only when it carries player info and no equal entry
                    // exists. Duplicates do not refresh lastTime, so an entry expires six hours
                    // after it is first heard.
                    if (proxyPlayerInfo.getPlayerInfo() != null && proxyRtcPool.contains(proxyPlayerInfo) == false) {
                        proxyPlayerInfo.setLastTime(new Date().getTime());
                        proxyRtcPool.add(proxyPlayerInfo);
                    }
                }
            } else if (type.startsWith("SW_SPEECH")) {
                // Speech datagrams are parsed as RtcSpeechModel, and the same self-filter applies
                // to them.
                RtcSpeechModel rtcSpeechModel = GSONHelper.getInstance().fromJson(description, new TypeToken<RtcSpeechModel>() {
                }.getType());
                //忽略来自本机的数据包
                if (selfDeviceId.equalsIgnoreCase(rtcSpeechModel.getDeviceId()))
                    return;
                if (SessionDescriptionType.SW_SPEECH_CALL.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    // On the first speech call the session is pooled even if this device is busy.
                    // Later repeats then land in the refresh branch instead of being offered
                    // again.
                    if (receiverRtcPool.contains(rtcSpeechModel) == false) {
                        receiverRtcPool.add(rtcSpeechModel);
                        rtcSpeechModel.setTime(new Date().getTime());
                        rtcSpeechModel.setLastTime(rtcSpeechModel.getTime());
                        // When a call is in progress locally, the sender gets SW_SPEECH_BUSY
                        // carrying this device's player instead of listeners being notified.
                        if (CallState.getCurrentCallState() != CallState.CALL_STATE_IDLE) {
                            // Copies the model through a JSON round trip so that setting the local
                            // player below does not change the entry stored in the pool.
                            RtcSpeechModel rtcSpeechModelNew = GSONHelper.getInstance().fromJson(GSONHelper.getInstance().toJson(rtcSpeechModel), new TypeToken<RtcSpeechModel>() {
                            }.getType());
                            PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                            rtcSpeechModelNew.setPlayer(playerInfo);
                            // SendThread sends SW_SPEECH_BUSY twice, addressed only to the
                            // requesting IP.
                            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_BUSY, GSONHelper.getInstance().toJson(rtcSpeechModelNew));
                            List<String> ips = new ArrayList<>();
                            ips.add(p.getAddress().getHostAddress());
                            RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, (List<PlayerInfo>) null, 0);
                            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                        } else {
                            //接收方
                            if (udpChannelEvents != null) {
                                for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                    try {
                                        UdpChannelEvent udpChannelEvent = ele.nextElement();
                                        if (udpChannelEvent != null) {
                                            udpChannelEvent.onUdpNewSpeech(rtcSpeechModel);
                                        }
                                    } catch (Exception e) {
                                        ComponentLogWriter.getLogWriter().log(e);
                                    }
                                }
                            }
                        }
                    } else {
                        // Repeats of a known speech call refresh lastTime and pass the incoming
                        // model to SpeechManager to adjust the volume.
                        if (receiverRtcPool != null) {
                            for (RtcBaseModel rtc : receiverRtcPool
                            ) {
                                if (rtc instanceof RtcSpeechModel) {
                                    if (rtcSpeechModel.equals(rtc)) {
                                        rtc.setLastTime(new Date().getTime());
                                        SpeechManager.getInstance().setVolume(rtcSpeechModel);
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_DONE.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    // Done removes a known speech session and fires onUdpSpeechDone; an unknown
                    // session is ignored.
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        receiverRtcPool.remove(rtcSpeechModel);
                        rtcSpeechModel.setLastTime(new Date().getTime());
                        if (udpChannelEvents != null) {
                            for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpSpeechDone(rtcSpeechModel);
                                    }
                                } catch (Exception e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_ANSWER.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    // Answer, busy and quit all update per-device state on the pooled speech
                    // entry. Listeners are called only when updateSpeechState reports a change, so
                    // repeated datagrams from the same device notify once. The callback receives
                    // the incoming model, not the pooled one.
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        for (RtcBaseModel rtc : receiverRtcPool
                        ) {
                            if (rtc instanceof RtcSpeechModel) {
                                if (rtcSpeechModel.equals(rtc)) {
                                    RtcSpeechModel rtcSpeechModelInPool = (RtcSpeechModel) rtc;
                                    // The sender's device id and the message type are recorded on
                                    // the pooled session, not on the parsed copy.
                                    boolean flag = rtcSpeechModelInPool.updateSpeechState(rtcSpeechModel.getDeviceId(), type);
                                    if (flag && udpChannelEvents != null) {
                                        for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                            try {
                                                UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                if (udpChannelEvent != null) {
                                                    udpChannelEvent.onUdpSpeechAnswered(rtcSpeechModel);
                                                }
                                            } catch (Exception e) {
                                                ComponentLogWriter.getLogWriter().log(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (SessionDescriptionType.SW_SPEECH_BUSY.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        for (RtcBaseModel rtc : receiverRtcPool
                        ) {
                            if (rtc instanceof RtcSpeechModel) {
                                if (rtcSpeechModel.equals(rtc)) {
                                    RtcSpeechModel rtcSpeechModelInPool = (RtcSpeechModel) rtc;
                                    boolean flag = rtcSpeechModelInPool.updateSpeechState(rtcSpeechModel.getDeviceId(), type);
                                    if (flag && udpChannelEvents != null) {
                                        for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                            try {
                                                UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                if (udpChannelEvent != null) {
                                                    udpChannelEvent.onUdpSpeechBusy(rtcSpeechModel);
                                                }
                                            } catch (Exception e) {
                                                ComponentLogWriter.getLogWriter().log(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_QUIT.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        for (RtcBaseModel rtc : receiverRtcPool
                        ) {
                            if (rtc instanceof RtcSpeechModel) {
                                if (rtcSpeechModel.equals(rtc)) {
                                    RtcSpeechModel rtcSpeechModelInPool = (RtcSpeechModel) rtc;
                                    boolean flag = rtcSpeechModelInPool.updateSpeechState(rtcSpeechModel.getDeviceId(), type);
                                    if (flag && udpChannelEvents != null) {
                                        for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                            try {
                                                UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                if (udpChannelEvent != null) {
                                                    udpChannelEvent.onUdpSpeechQuit(rtcSpeechModel);
                                                }
                                            } catch (Exception e) {
                                                ComponentLogWriter.getLogWriter().log(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (SessionDescriptionType.SW_SYNC_IP.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                // IP sync packets carry a peer's player record, which is parsed into a
                // SyncRtcModel.
                SyncRtcModel syncRtcModel = GSONHelper.getInstance().fromJson(description, new TypeToken<SyncRtcModel>() {
                }.getType());
                //忽略来自本机的数据包
                if (selfDeviceId.equalsIgnoreCase(syncRtcModel.getDeviceId()))
                    return;
                PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                //类同病区才更新数据库
                if (localPlayerInfo != null && localPlayerInfo.getWardCode() != null && localPlayerInfo.getWardCode().equals(syncRtcModel.getWardCode())) {
                    PlayerInfoDbUtil.getInstance().insertOrUpdatePlayerInfo(syncRtcModel.getPlayer());
                }
            } else if (SessionDescriptionType.SW_OPEN_DOOR.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                //接收开门信号
                ComponentLogWriter.getLogWriter()
                        .log("===" + TAG + "---openDoor msg from " + description);
                // The door opens on every matching datagram. This branch has no self-filter and no
                // duplicate check, and the sender transmits this type once.
                OpenDoorRtcModel model = GSONHelper.getInstance().fromJson(description, new TypeToken<OpenDoorRtcModel>() {
                }.getType());
                OpenDoorManger.getInstance().openDoor();
            } else if (SessionDescriptionType.SW_SYNC_INPATIENT_INFO.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                ComponentLogWriter.getLogWriter()
                        .log("===" + TAG + "---sync inpatient from " + description);
                // Every inpatient-sync packet makes each listener refresh its data. The payload is
                // parsed but only the event itself is passed on.
                SyncInpatientInfoModel model = GSONHelper.getInstance().fromJson(description, new TypeToken<SyncInpatientInfoModel>() {
                }.getType());

                if (udpChannelEvents != null) {
                    for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                        try {
                            UdpChannelEvent udpChannelEvent = ele.nextElement();
                            if (udpChannelEvent != null) {
                                udpChannelEvent.onUdpRefreshData();
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }
            } else {
                ComponentLogWriter.getLogWriter().log("===" + TAG + "---unexpected msg from " + p.getSocketAddress().toString());
            }

        }
    }

    /**
     * Stops any running sender for an equal message before starting a fresh thread, so one message
     * has at most one active resend loop. The new thread is registered and started under
     * senderObject.
     */
    public void addSendRtcMsg(RtcMsgModel rtcMsgModel) {
        if (rtcMsgModel != null) {
            synchronized (senderObject) {
                stopSendRtcMsgNow(rtcMsgModel, null, false);
                SendThread sendThread = new SendThread(rtcMsgModel);
                rtcMsgModel.setSendThread(sendThread);
                senderRtcPool.add(rtcMsgModel);
                sendThread.start();
            }
        }
    }

    /**
     * With a non-empty notIp, this only excludes that address from the matching running thread and
     * leaves it sending to the rest. Without one, it stops the thread.
     */
    public void stopSendRtcMsg(RtcMsgModel rtcMsgModel, String notIp) {
        synchronized (senderObject) {
            stopSendRtcMsgNow(rtcMsgModel, notIp, false);
        }
    }

    public void stopSendRtcMsg(RtcMsgModel rtcMsgModel) {
        stopSendRtcMsg(rtcMsgModel, null);
    }

    /**
     * Must be called with senderObject held. In single mode it looks for the first equal entry
     * whose thread has not been asked to stop; if every equal entry is already stopping, the last
     * one seen is used. That thread is stopped and one equal entry is removed. In all mode every
     * thread is stopped and the pool is cleared.
     */
    private void stopSendRtcMsgNow(RtcMsgModel rtcMsgModel, String notIp, boolean isAll) {
        SendThread sendThread = null;
        if (rtcMsgModel != null && isAll == false) {
            for (RtcMsgModel msg : senderRtcPool) {
                if (rtcMsgModel.equals(msg)) {
                    Thread thread = msg.getSendThread();
                    if (thread != null) {
                        sendThread = (SendThread) thread;
                        //移除ip后直接返回，不停止发送
                        if (!TextUtils.isEmpty(notIp)) {
                            // Exclusion is applied to the first equal entry that has a thread, and
                            // the method returns at once, leaving the pool unchanged.
                            sendThread.removeIp(notIp);
                            return;
                        }
                        //找到未停止的发送线程，退出循环
                        if (!sendThread.isStopRequested()) {
                            break;
                        } else {
                            continue;
                        }
                    }
                }
            }
            if (sendThread != null) {
                if (sendThread.isAlive())
                    sendThread.requestStop();
                // The thread reference is cleared on the argument, which may be an equal but
                // distinct object from the pooled entry.
                rtcMsgModel.setSendThread(null);
                senderRtcPool.remove(rtcMsgModel);

            }
        }
        // Used by stopAllSendRtcMsg and release. A thread that throws while being stopped is
        // logged, and the loop moves on to the remaining entries.
        if (isAll) {
            for (RtcMsgModel msg : senderRtcPool
            ) {
                if (msg != null) {
                    try {
                        sendThread = (SendThread) msg.getSendThread();
                        if (sendThread != null) {
                            if (sendThread.isAlive())
                                sendThread.requestStop();
                            msg.setSendThread(null);
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }
            senderRtcPool.clear();
        }
    }

    public void stopAllSendRtcMsg() {
        synchronized (senderObject) {
            stopSendRtcMsgNow(null, null, true);
        }
    }

    /**
     * Resends one message for a fixed number of rounds, sleeping frequency milliseconds after each
     * round. Recipients are either device records, where each copy is stamped with its target
     * device id, or plain IPs. Proxy devices registered for the same session join the recipients
     * at the start of each round.
     */
    private class SendThread extends Thread {
        private volatile boolean stopRequested = false;
        /**
         * Rounds still to run. It is set per message type in the constructor and decremented
         * before each round.
         */
        private int count = 1;
        /**
         * Delay between rounds in milliseconds. The constructor sets it to 0 when only one round
         * will run.
         */
        private int frequency = 5 * 1000;
        /**
         * Guards ips, devices and notIps between a round in progress and removeIp calls from other
         * threads.
         */
        private Object object = new Object();
        /**
         * Set when at least one datagram went out in the current round. A round with no sends ends
         * the thread.
         */
        private boolean isSend = false;
        private RtcMsgModel sendMsgModel;
        private String sessionId;
        private List<String> ips;
        private List<PlayerInfo> devices;
        private List<String> notIps;
        private UdpSessionDescription sessionDescription;
        private String localIp;

        /**
         * Null recipient lists are replaced with empty ones so that run and removeIp can use them
         * without null checks.
         */
        public SendThread(RtcMsgModel sendMsgModel) {
            super("SendThread");
            this.sendMsgModel = sendMsgModel;
            this.sessionId = RtcMsgModel.getSessionId(sendMsgModel);
            this.ips = sendMsgModel.getIps();
            this.devices = sendMsgModel.getDevices();
            this.notIps = sendMsgModel.getNotIps();
            if (this.ips == null)
                this.ips = new ArrayList<>();
            if (this.devices == null)
                this.devices = new ArrayList<>();
            if (this.notIps == null)
                this.notIps = new ArrayList<>();
            this.sessionDescription = sendMsgModel.getSessionDescription();
            // The model's own frequency is used only if it is at least 1000 ms; smaller values
            // keep the 5-second default.
            if (sendMsgModel.getFrequency() > 999)
                this.frequency = sendMsgModel.getFrequency();
            localIp = DataProviderUtil.getInstance().getDataProvider().getLocalIpAddress();
            // Rounds by type: calls, speaking and speech calls run until stopped; answer,
            // answered, cancel, speech done and speech busy run 2 rounds; sync IP, open door,
            // inpatient sync and proxy run 1. Any other type keeps the initial 1. For example, an
            // SW_RTC_ANSWER with the default frequency sends, waits 5 s, sends again, waits 5 s
            // and exits.
            if (SessionDescriptionType.SW_RTC_CALL.equals(this.sessionDescription.type)) {
                count = Integer.MAX_VALUE;
            } else if (SessionDescriptionType.SW_RTC_SPEAKING.equals(this.sessionDescription.type)) {
                count = Integer.MAX_VALUE;
            } else if (SessionDescriptionType.SW_RTC_ANSWER.equals(this.sessionDescription.type)) {
                count = 2;
            } else if (SessionDescriptionType.SW_RTC_ANSWERED.equals(this.sessionDescription.type)) {
                count = 2;
            } else if (SessionDescriptionType.SW_RTC_CANCEL.equals(this.sessionDescription.type)) {
                count = 2;
            } else if (SessionDescriptionType.SW_SYNC_IP.equals(this.sessionDescription.type)) {
                count = 1;
                // This 10-second value is replaced by 0 below, because the count here is 1.
                frequency = 10 * 1000;
            } else if (SessionDescriptionType.SW_OPEN_DOOR.equals(this.sessionDescription.type)) {
                count = 1;
            } else if (SessionDescriptionType.SW_SYNC_INPATIENT_INFO.equals(this.sessionDescription.type)) {
                count = 1;
            } else if (SessionDescriptionType.SW_RTC_PROXY.equals(this.sessionDescription.type)) {
                //代理信号特别定向，只发一次
                count = 1;
            } else if (SessionDescriptionType.SW_SPEECH_CALL.equals(this.sessionDescription.type)) {
                count = Integer.MAX_VALUE;

                // Starting a speech call registers the session locally, so replies from other
                // devices find it in the pool and can update its state.
                RtcSpeechModel rtcSpeechModel = GSONHelper.getInstance().fromJson(this.sessionDescription.description, new TypeToken<RtcSpeechModel>() {
                }.getType());
                rtcSpeechModel.setHashMap();
                UdpChannelClient.this.addSession(rtcSpeechModel);
                // A speech call always resends every 5 seconds, whatever frequency the model
                // carries.
                frequency = 5 * 1000;
            } else if (SessionDescriptionType.SW_SPEECH_DONE.equals(this.sessionDescription.type)) {
                count = 2;
                // Ending a speech call removes the local session, and with it any proxy entries
                // for that session, at the moment the done message is queued.
                RtcBaseModel rtcBaseModel = GSONHelper.getInstance().fromJson(this.sessionDescription.description, new TypeToken<RtcBaseModel>() {
                }.getType());
                UdpChannelClient.this.removeSession(rtcBaseModel);
            } else if (SessionDescriptionType.SW_SPEECH_BUSY.equals(this.sessionDescription.type)) {
                count = 2;
            }

            // A single-round message has nothing to wait for, so the thread ends right after
            // sending.
            if (count <= 1) {
                frequency = 0;
            }
        }

        /**
         * Adds the address to the exclusion list under the round lock, so it takes effect from the
         * next round. In IP mode it is also removed from ips for good at that point.
         */
        public void removeIp(String notIp) {
            synchronized (object) {
                if (notIps == null)
                    notIps = new ArrayList<>();
                if (notIps.contains(notIp) == false) {
                    notIps.add(notIp);
                }
            }
        }

        /**
         * The interrupt cuts short a sleep or a wait for the semaphore, so the thread exits
         * without waiting out the rest of the interval.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            Log.i(TAG, "SendThread is start...");
            // With neither IPs nor devices the thread exits at once, without sending and without
            // clearing the model's thread reference.
            if ((ips == null || ips.isEmpty()) && (devices == null || devices.isEmpty()))
                return;
            try {
                while (stopRequested == false && count > 0) {
                    // Decrementing first means a count of 2 gives exactly two rounds, and
                    // Integer.MAX_VALUE effectively means until stopped.
                    count--;
                    boolean hasPermit = false;
                    try {
                        sendSemaphore.acquire();
                        hasPermit = true;
                        synchronized (object) {
                            // Proxy devices for this session are merged in every round, so proxies
                            // learned after sending began start receiving from the next round.
                            // Device mode adds the proxy record; IP mode adds its address, each
                            // only once.
                            if (!TextUtils.isEmpty(sessionId)) {
                                for (ProxyPlayerInfo proxyPlayerInfo : proxyRtcPool) {
                                    if (sessionId.equals(proxyPlayerInfo.getSessionId())) {
                                        if (proxyPlayerInfo.getPlayerInfo() != null) {
                                            if (devices != null && !devices.isEmpty()) {
                                                if (devices != null && !devices.contains(proxyPlayerInfo.getPlayerInfo())) {
                                                    devices.add(proxyPlayerInfo.getPlayerInfo());
                                                }
                                            } else if (!ips.contains(proxyPlayerInfo.getPlayerInfo().getIp())) {
                                                ips.add(proxyPlayerInfo.getPlayerInfo().getIp());
                                            }
                                        }
                                    }
                                }
                            }
                            // Device mode. Each copy is serialized after setting targetDeviceId,
                            // so a receiving device's filter accepts only the copy addressed to
                            // it. Devices with no IP, with this device's own IP or with an
                            // excluded IP are skipped.
                            if ((devices != null && !devices.isEmpty())) {
                                for (PlayerInfo device : devices) {
                                    if (!TextUtils.isEmpty(device.getIp())) {
                                        if (device.getIp().equalsIgnoreCase(localIp) == false && notIps.contains(device.getIp()) == false) {
                                            sessionDescription.setTargetDeviceId(device.getDeviceId());
                                            String notify = GSONHelper.getInstance().toJson(sessionDescription);
                                            byte[] data = NotifyPackage.pack(notify, "UTF-8");
                                            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(device.getIp()), port);
                                            socket.send(packet);
                                            isSend = true;
                                            Log.i(TAG, "===" + TAG + notify + " to " + device.getIp());
                                        }
                                    }
                                }
                            } else {
                                // IP mode drops excluded addresses for good. If none remain, the
                                // thread marks itself stopped and leaves the loop before the
                                // sleep.
                                ips.removeAll(notIps);
                                if (ips.isEmpty()) {
                                    stopRequested = true;
                                    break;
                                }
                                // One payload is built and sent unchanged to every remaining IP
                                // except the local one.
                                String notify = GSONHelper.getInstance().toJson(sessionDescription);
                                byte[] data = NotifyPackage.pack(notify, "UTF-8");
                                DataProviderUtil.getInstance().getDataProvider().outputLog(TAG, "send message: " + notify + " ---> " + GSONHelper.getInstance().toJson(ips));
                                for (String ip : ips) {
                                    if (ip.equalsIgnoreCase(localIp) == false && notIps.contains(ip) == false) {
                                        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
                                        socket.send(packet);
                                        isSend = true;
                                        Log.i(TAG, "===" + TAG + notify + " to " + ip);
                                    }
                                }
                            }
                        }
                        //本轮没有发出任何数据则结束
                        if (!isSend) {
                            break;
                        }
                        isSend = false;
                    } catch (InterruptedException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                        break;
                    } catch (UnsupportedEncodingException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                        break;
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        // The permit is released only if it was actually acquired, so an interrupt
                        // during acquire never returns a permit this thread did not hold.
                        if (hasPermit) {
                            sendSemaphore.release();
                        }
                    }
                    try {
                        // The sleep also follows the final round, so a 2-round message ends one
                        // full interval after its second send.
                        Thread.sleep(frequency);
                    } catch (InterruptedException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                        break;
                    }
                }
                // Clearing the reference lets the cleanup task drop this message from
                // senderRtcPool.
                sendMsgModel.setSendThread(null);
                sendMsgModel = null;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            Log.i(TAG, "SendThread is end...");
        }

        public boolean isStopRequested() {
            return stopRequested;
        }
    }

    /**
     * Replaced by the watchdog when it is missing or has died, and flagged to stop by release.
     */
    ReceiveThread receiveThread;

    private class ReceiveThread extends Thread {
        private volatile boolean stopRequested = false;

        public ReceiveThread() {
            super("ReceiveThread");
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            Log.i(TAG, "ReceiveThread is start...");
            // Loops until requestStop. Exceptions other than an interrupt, including the one
            // thrown when the socket is closed or replaced, are logged and the loop tries again.
            while (stopRequested == false) {
                boolean hasPermit = false;
                try {
                    receiveSemaphore.acquire();
                    hasPermit = true;
                    System.out.println("ReceiveThread");
                    // A fresh 5 KB buffer for each datagram; the socket truncates anything longer
                    // to that size.
                    byte[] data = new byte[5 * 1024];
                    DatagramPacket p = new DatagramPacket(data, data.length);
                    socket.receive(p);
                    // Decodes only the received length of the buffer as UTF-8 before the JSON
                    // parse.
                    String msg = NotifyPackage.unpack(p.getData(), 0, p.getLength(), "UTF-8");
                    Log.i(TAG, "receive udp message: " + msg);
                    JSONObject json = new JSONObject(msg /*JSON格式*/);
                    String type = json.optString("type");
                    String source = json.optString("source");
                    String description = json.optString("description");
                    //带目标设备ID的消息只处理发给本机的
                    String targetDeviceId = json.optString("targetDeviceId");
                    // Accepts only messages whose source is SW_PLAYER and that are either
                    // untargeted or addressed to this device's id; anything else is logged as
                    // unexpected.
                    if ("SW_PLAYER".equalsIgnoreCase(source) && (TextUtils.isEmpty(targetDeviceId) || targetDeviceId.equals(DataProviderUtil.getInstance().getDataProvider().getDeviceId()))) {
                        if (type != null) {
                            onUdpChannelEvents(p, type, description);
                        }
                    } else {
                        ComponentLogWriter.getLogWriter().log("===" + TAG + "---unexpected msg from " + p.getSocketAddress().toString());
                    }

                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    break;
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    if (hasPermit) {
                        receiveSemaphore.release();
                    }
                }
            }
            Log.i(TAG, "ReceiveThread is end...");
            ComponentLogWriter.getLogWriter().log("ReceiveThread end");
        }
    }

    private ScheduledExecutorService scheduledThreadPool;
    private static volatile boolean isStartPool = false;

    /**
     * Starts, at most once until threadPoolStopManager resets the static flag, a single-thread
     * scheduler running two periodic tasks one after the other: the expiry sweep every 10 s and
     * the socket and receiver watchdog every 30 s.
     */
    public synchronized void threadPoolStartManager() {
        try {
            if (isStartPool == false) {
                isStartPool = true;
                scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Holds receiverObject for both pool sweeps, then takes senderObject
                            // separately afterwards, so the two locks are never nested here.
                            synchronized (receiverObject) {
                                if (receiverRtcPool != null && receiverRtcPool.size() > 0) {
                                    long time = new Date().getTime();
                                    for (Iterator<RtcBaseModel> iterator = receiverRtcPool.iterator(); iterator.hasNext(); ) {
                                        RtcBaseModel rtcBaseModel = iterator.next();
                                        // An entry expires once more than 30,000 ms pass without a
                                        // refresh. For example, a call last refreshed at t and
                                        // swept at t + 31 s is removed, while one swept at t + 29
                                        // s survives until the next sweep 10 s later.
                                        if ((time - rtcBaseModel.getLastTime()) > 1000 * 30) {
                                            //判断是否是呼叫
                                            if (udpChannelEvents != null && (rtcBaseModel instanceof RtcCallModel)) {
                                                // An expired call is removed, its type-1 player flag
                                                // is reset to 0, and onUdpCallExpire fires, just as
                                                // a cancel would.
                                                iterator.remove();
                                                RtcCallModel rtcCallModel = (RtcCallModel) rtcBaseModel;
                                                if (rtcCallModel.getCallType() == 1) {
                                                    PlayerInfoDbUtil.getInstance().updatePlayerFlag(rtcCallModel.getPlayer(), 0);
                                                }
                                                for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                                    try {
                                                        UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                        if (udpChannelEvent != null) {
                                                            udpChannelEvent.onUdpCallExpire(rtcCallModel);
                                                        }
                                                    } catch (Exception e) {
                                                        ComponentLogWriter.getLogWriter().log(e);
                                                    }
                                                }
                                            }
                                            if (udpChannelEvents != null && (rtcBaseModel instanceof RtcSpeechModel)) {
                                                RtcSpeechModel rtcSpeechModel = (RtcSpeechModel) rtcBaseModel;
                                                // A stale speech session is removed only if it was
                                                // not started locally, yet the expire callback fires
                                                // either way. A local speech session therefore stays
                                                // pooled and can trigger onUdpSpeechExpire again on
                                                // each sweep while it stays stale.
                                                if (rtcSpeechModel.isLocalCall() == false) {
                                                    iterator.remove();
                                                }
                                                for (Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements(); ele.hasMoreElements(); ) {
                                                    try {
                                                        UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                        if (udpChannelEvent != null) {
                                                            udpChannelEvent.onUdpSpeechExpire(rtcSpeechModel);
                                                        }
                                                    } catch (Exception e) {
                                                        ComponentLogWriter.getLogWriter().log(e);
                                                    }
                                                }
                                            } else if (rtcBaseModel instanceof SyncRtcModel) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                                // Proxy entries are never refreshed, so each is dropped six hours
                                // after it was first stored.
                                if (proxyRtcPool != null && proxyRtcPool.size() > 0) {
                                    for (Iterator<ProxyPlayerInfo> iterator = proxyRtcPool.iterator(); iterator.hasNext(); ) {
                                        ProxyPlayerInfo proxyPlayerInfo = iterator.next();
                                        long time = new Date().getTime();
                                        //1000 * 60 * 60 * 6 = 21600000六小时
                                        if ((time - proxyPlayerInfo.getLastTime()) > 21600000) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            synchronized (senderObject) {
                                if (senderRtcPool != null && senderRtcPool.size() > 0) {
                                    for (Iterator<RtcMsgModel> iterator = senderRtcPool.iterator(); iterator.hasNext(); ) {
                                        RtcMsgModel sendMsgModel = iterator.next();
                                        // A null thread reference marks a sender that has finished
                                        // or been stopped, so its entry is removed from the pool.
                                        if (sendMsgModel != null && sendMsgModel.getSendThread() == null) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }, 10, 10, TimeUnit.SECONDS);
                // Watchdog: reopens the socket if it is missing or closed, and replaces the
                // receive thread if it is missing or has died. A dead thread is still flagged to
                // stop before it is replaced.
                scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == null || socket.isClosed()) {
                            try {
                                System.out.println("===" + TAG + "socket  is bad");
                                // The reopened socket blocks indefinitely on receive, like the one
                                // init creates.
                                socket = new DatagramSocket(port);
                                socket.setSoTimeout(0);
                            } catch (SocketException e) {
                                e.printStackTrace();
                            }
                        }
                        if (receiveThread == null) {
                            receiveThread = new ReceiveThread();
                            receiveThread.start();
                        } else if (receiveThread.isAlive() == false) {
                            receiveThread.requestStop();
                            receiveThread = null;
                            receiveThread = new ReceiveThread();
                            receiveThread.start();
                        } else {
                            System.out.println("===" + TAG + "receiver thread is working");
                        }
                    }
                }, 30, 30, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Shuts the scheduler down, which cancels both periodic tasks, and resets the static flag so a
     * later init can start a new scheduler.
     */
    private synchronized void threadPoolStopManager() {
        try {
            if (scheduledThreadPool != null && scheduledThreadPool.isShutdown() == false) {
                scheduledThreadPool.shutdown();
                isStartPool = false;
            }
            scheduledThreadPool = null;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


}
