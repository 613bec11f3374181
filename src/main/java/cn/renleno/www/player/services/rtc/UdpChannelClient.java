/*
 * Runs a single UDP signalling endpoint on port 6166 that both receives and sends call, speech,
 * sync, door and proxy notifications between players. A ReceiveThread blocks on the shared socket,
 * drops packets not from source SW_PLAYER or aimed at another device id, and hands each one to
 * onUdpChannelEvents. That method updates the session pool receiverRtcPool and the proxy pool
 * proxyRtcPool under the receiverObject lock and notifies registered UdpChannelEvent listeners.
 * Outgoing messages go through addSendRtcMsg, which gives each RtcMsgModel its own SendThread that
 * repeats the packet a type-dependent number of times; these are tracked in senderRtcPool under
 * senderObject. A single-threaded scheduler expires stale sessions and proxies and rebuilds the
 * socket or receive thread when they die. init must run before any sending, because every
 * SendThread writes through the socket it opens, and release reverses it.
 */
package cn.renleno.www.player.services.rtc;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.hospital.OpenDoorManger;
import cn.renleno.www.player.manager.hospital.SpeechManager;
import cn.renleno.www.player.services.rtc.model.OpenDoorRtcModel;
import cn.renleno.www.playercomponents.rtc.model.ProxyPlayerInfo;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.SyncInpatientInfoModel;
import cn.renleno.www.player.services.rtc.model.SyncRtcModel;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.services.rtc.parametermodel.ProxyCallParameterModel;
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
 * UDP 客户端,收发 UDP 通知包,处理 Rtc 信号等
 *
 * Android receive UDP Message
 *
 */
public class UdpChannelClient {
    public static final String TAG = UdpChannelClient.class.getSimpleName();
    /**
     * Lazily created singleton; every pool and thread below hangs off this one instance.
     */
    private static UdpChannelClient udpChannelClient;
    /**
     * Static guard for init; release sets it back to false so init can open a new socket.
     */
    private static boolean isInit = false;
    private String selfDeviceId;
    /**
     * Used both as the local bind port and as the destination port of every outgoing packet, so
     * all peers must listen on the same port.
     */
    private static final int port = 6166;
    /**
     * Shared by the receive thread and all send threads; the watchdog task replaces it when it is
     * null or closed.
     */
    DatagramSocket socket;
    /**
     * One permit, taken by each SendThread round, so only one thread at a time builds and sends
     * packets through the socket.
     */
    Semaphore sendSemaphore = new Semaphore(1);
    /**
     * One permit held by a ReceiveThread around each receive-and-dispatch step, keeping any second
     * receive loop from reading at the same time.
     */
    Semaphore receiveSemaphore = new Semaphore(1);
    ReceiveThread receiveThread;
    /**
     * Listener list; add, remove, clear and every dispatch loop run while holding receiverObject.
     */
    private Vector<UdpChannelEvent> udpChannelEvents = new Vector<>();
    /**
     * Sessions currently known (incoming calls, speech sessions, including local speech calls
     * added by SendThread); lookups, adds and removals rely on the models' equals.
     */
    private static final LinkedList<RtcBaseModel> receiverRtcPool = new LinkedList<>();
    private Object receiverObject = new Object();
    /**
     * Messages that currently own a SendThread; guarded by senderObject.
     */
    private static final LinkedList<RtcMsgModel> senderRtcPool = new LinkedList<>();
    private Object senderObject = new Object();
    /**
     * Proxy devices announced by peers, keyed by session id; SendThread reads it to add extra
     * targets for the same session.
     */
    private static final LinkedList<ProxyPlayerInfo> proxyRtcPool = new LinkedList<>();
    /**
     * Set while the maintenance scheduler is running so threadPoolStartManager schedules its tasks
     * once; cleared by threadPoolStopManager.
     */
    private static volatile boolean isStartPool = false;
    private ScheduledExecutorService scheduledThreadPool;

    /**
     * Private so that instances only come from getInstance.
     */
    private UdpChannelClient() {
    }

    /**
     * Creation is done under the class lock so concurrent first callers share one instance.
     */
    public static UdpChannelClient getInstance() {
        synchronized (UdpChannelClient.class) {
            if (udpChannelClient == null) {
                udpChannelClient = new UdpChannelClient();
            }
        }
        return udpChannelClient;
    }

    /**
     * Does nothing once isInit is true; if binding the port throws, isInit stays false and init
     * can be retried.
     */
    public void init() throws SocketException {
        if (!isInit) {
            // Binding happens before isInit is set, so a failed bind leaves the client
            // uninitialised rather than half-started.
            socket = new DatagramSocket(port);
            isInit = true;
            // A timeout of zero makes receive block until a packet arrives or the socket is
            // closed.
            socket.setSoTimeout(0);
            socket.setReuseAddress(true);
            // The receive thread and maintenance scheduler are started before selfDeviceId is
            // read, so the self-filter in onUdpChannelEvents depends on this method finishing.
            receiveThread = new ReceiveThread();
            receiveThread.start();
            threadPoolStartManager();
            selfDeviceId = DataProvider.getInstance().getDeviceId();
        }
    }

    /**
     * 停止所有发包，关掉了所有线程，清理了所有信号和 socket 工具等
     */
    public void release() {
        // Teardown order matters: the scheduler is stopped first so its watchdog cannot recreate
        // the socket or receive thread, then send threads are stopped, then the receive loop is
        // flagged and the socket closed.
        synchronized (UdpChannelClient.class) {
            isInit = false;
            threadPoolStopManager();
            stopAllSendRtcMsg();
            try {
                if (receiveThread != null) {
                    // Interrupting does not unblock a DatagramSocket receive; closing the socket
                    // below makes receive throw, after which the loop sees stopRequested and
                    // exits.
                    receiveThread.requestStop();
                }
            } catch (Exception e) {
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
            // Session and proxy pools are emptied, but listeners stay registered, so a later init
            // reuses them.
            synchronized (receiverObject) {
                if (receiverRtcPool != null) {
                    receiverRtcPool.clear();
                }
                if (proxyRtcPool != null) {
                    proxyRtcPool.clear();
                }
            }
        }
    }

    /**
     * 将 sessionId 的信号及其代理信息去掉
     *
     * @param sessionId
     */
    public void releaseSessionId(String sessionId) {
        // A null id is ignored rather than matched.
        if (sessionId == null) {
            return;
        }
        synchronized (receiverObject) {
            Log.d(TAG, receiverRtcPool.size() + "收到releaseSessionId信号" + sessionId);
            if (receiverRtcPool != null) {
                // Builds a RtcBaseModel from the id alone, so removal depends on
                // RtcBaseModel.equals matching by session id; only the first equal entry is
                // removed.
                receiverRtcPool.remove(new RtcBaseModel(sessionId));
            }
            if (proxyRtcPool != null) {
                // Every proxy entry for the same session is dropped, not just the first, using the
                // iterator so removal during the walk is allowed.
                Iterator<ProxyPlayerInfo> proxyPlayerInfoIterator = proxyRtcPool.iterator();
                while (proxyPlayerInfoIterator.hasNext()) {
                    ProxyPlayerInfo proxyPlayerInfo = proxyPlayerInfoIterator.next();
                    if (sessionId.equals(proxyPlayerInfo.getSessionId())) {
                        proxyPlayerInfoIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Reports true when the pool has no sessions.
     */
    public boolean isReceiveSessionEmpty() {
        boolean result = true;
        synchronized (receiverObject) {
            if (receiverRtcPool != null) {
                result = receiverRtcPool.isEmpty();
            }
        }
        return result;
    }

    /**
     * Returns false for null; otherwise uses the model's equals against the pool.
     */
    public boolean isContainSession(RtcBaseModel rtcBaseModel) {
        if (rtcBaseModel == null)
            return false;
        synchronized (receiverObject) {
            if (receiverRtcPool != null) {
                return receiverRtcPool.contains(rtcBaseModel);
            }
        }
        return false;
    }

    /**
     * Adds only if no equal session is already present, so repeated calls keep one entry. Also
     * called from the SendThread constructor for outgoing SW_SPEECH_CALL messages.
     */
    public void addSession(RtcBaseModel rtcBaseModel) {
        if (rtcBaseModel == null)
            return;
        synchronized (receiverObject) {
            if (receiverRtcPool != null && !receiverRtcPool.contains(rtcBaseModel)) {
                receiverRtcPool.add(rtcBaseModel);
            }
        }
    }

    /**
     * Same removal as releaseSessionId but keyed by a model; also called from the SendThread
     * constructor for SW_SPEECH_DONE messages.
     */
    public void removeSession(RtcBaseModel rtcBaseModel) {
        if (rtcBaseModel == null)
            return;
        synchronized (receiverObject) {
            if (receiverRtcPool != null && receiverRtcPool.contains(rtcBaseModel)) {
                Log.d(TAG, receiverRtcPool.size() + "收到removeSession信号" + rtcBaseModel.getSessionId());
                receiverRtcPool.remove(rtcBaseModel);
            }
            if (proxyRtcPool != null) {
                Iterator<ProxyPlayerInfo> proxyPlayerInfoIterator = proxyRtcPool.iterator();
                while (proxyPlayerInfoIterator.hasNext()) {
                    ProxyPlayerInfo proxyPlayerInfo = proxyPlayerInfoIterator.next();
                    // Compares using the model's session id, so all proxy entries announced for
                    // that session go away with it.
                    if (rtcBaseModel.getSessionId().equals(proxyPlayerInfo.getSessionId())) {
                        proxyPlayerInfoIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Duplicate registration of the same listener is skipped.
     */
    public void addUdpChannelEvent(UdpChannelEvent udpChannelEvent) {
        synchronized (receiverObject) {
            if (udpChannelEvents != null && !udpChannelEvents.contains(udpChannelEvent)) {
                udpChannelEvents.add(udpChannelEvent);
            }
        }
    }

    /**
     * The contains check makes removing an unregistered listener a no-op.
     */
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
     * 对网络包进行解析
     *
     * @param packet
     * @param type
     * @param description
     */
    private void onUdpChannelEvents(DatagramPacket packet, String type, String description) {
        // The whole dispatch, including every listener callback, runs on the receive thread while
        // holding receiverObject, so a slow listener also delays the expiry sweep and any session
        // query from other threads.
        synchronized (receiverObject) {
            //首致小翼信号
            if (type.startsWith("SW_RTC")) {
                RtcCallModel rtcCallModel = GSONHelper.getInstance().fromJson(description, new TypeToken<RtcCallModel>() {
                }.getType());
                //来自自己的信号不接收
                if (selfDeviceId.equalsIgnoreCase(rtcCallModel.getDeviceId())) {
                    return;
                }
                //再解析一次获取 parameter 字符串
                try {
                    // The typed model does not keep the raw parameter JSON, so the description is
                    // parsed a second time to store it as a string; a failure here is only printed
                    // and processing continues.
                    rtcCallModel.setParameterStr(new JSONObject(description).optString("parameter"));
                    DataProvider.getInstance().outputLog(TAG, "receive msg: sessionId=" + rtcCallModel.getSessionId() + ";type=" + type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // New call: the session is stored with both timestamps set to now, and listeners
                // get onUdpNewCall; repeats of a known session only refresh lastTime and bump the
                // packet counter.
                if (SessionDescriptionType.SW_RTC_CALL.equals(SessionDescriptionType.fromCanonicalForm(type))) { //收到信号呼叫信号
                    RtcBaseModel tmp = null;
                    if (!receiverRtcPool.contains(rtcCallModel)) {
                        tmp = rtcCallModel;
                        rtcCallModel.setTime((new Date()).getTime());
                        rtcCallModel.setLastTime(rtcCallModel.getTime());
                        receiverRtcPool.add(rtcCallModel);
                        // For callType 1 the caller's player row is flagged 1; the cancel branch
                        // and the expiry sweep set it back to 0.
                        if (rtcCallModel.getCallType() == 1) {
                            PlayerInfoDbHelper.getInstance().updatePlayerFlag(rtcCallModel.getPlayer(), 1);
                        }
                        if (udpChannelEvents != null) {
                            // Each listener is called in its own try block, so one failing
                            // listener does not stop the others from hearing about the call.
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpNewCall(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        // 已在池中的信号，刷新时间并累计接收次数
                        if (receiverRtcPool != null) {
                            // The matching pooled model is updated rather than the freshly parsed
                            // one, so the pooled lastTime and counter keep accumulating.
                            for (RtcBaseModel rtc : receiverRtcPool) {
                                if (rtc instanceof RtcCallModel) {
                                    if (rtcCallModel.equals(rtc)) {
                                        rtc.setLastTime((new Date()).getTime());
                                        rtc.increaseUdpCount();//接收UDP包的次数，目前只统计CALL,只要发现UDP包超过了3的倍数，就重发一次自己可以作为代理服务器的信号
                                        tmp = rtc;
                                    }
                                }
                            }
                        }
                    }
                    // tmp is the new model on first receipt or the pooled one on repeats. With the
                    // counter at 3, 6, 9 and so on the condition holds; whether the first packet
                    // also qualifies depends on the count a new model starts with.
                    if (tmp != null) {
                        // 发现了收到信号的次数是3的倍数，就重新将自己的代理服务器信号发回去
                        if (tmp.getUdpCount() % 3 == 0) {
                            // Only devices that have proxy devices configured answer; the reply
                            // lists them so the caller can also route through them.
                            List<PlayerInfo> proxyPlayerInfos = DataProvider.getInstance().getCurrentProxyDevice();
                            if (proxyPlayerInfos != null && !proxyPlayerInfos.isEmpty()) {
                                PlayerInfo localPlayerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                                // The reply reuses the caller's session id with this device's own
                                // player info, so the caller's SendThread can match proxy entries
                                // to its session.
                                RtcCallModel proxyCallModel = new RtcCallModel(rtcCallModel.getSessionId(), localPlayerInfo);
                                ProxyCallParameterModel proxyCallParameterModel = new ProxyCallParameterModel();
                                proxyCallParameterModel.setProxyDevices(proxyPlayerInfos);
                                proxyCallModel.setParameter(proxyCallParameterModel);
                                UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_PROXY, proxyCallModel.toUdpJson());
                                // Addressed only to the IP the call packet came from; SW_RTC_PROXY
                                // gets a count of 1 in SendThread, so one packet is sent.
                                // addSendRtcMsg takes senderObject here while receiverObject is
                                // still held.
                                RtcMsgModel rtcMsgModel = new RtcMsgModel(Arrays.asList(packet.getAddress().getHostAddress()), usd, null);
                                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_SPEAKING.equals(SessionDescriptionType.fromCanonicalForm(type))) { //收到小翼信号
                    Log.d(TAG, receiverRtcPool.size() +"收到SPEAKING信号"+ rtcCallModel.getSessionId());
                    if (!receiverRtcPool.contains(rtcCallModel)) {
                        rtcCallModel.setTime((new Date()).getTime());
                        rtcCallModel.setLastTime(rtcCallModel.getTime());
                        receiverRtcPool.add(rtcCallModel);
                        if (udpChannelEvents != null) {
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        DataProvider.getInstance().outputLog(TAG, "==onUdpCallSpeaking==" + GSONHelper.getInstance().toJson(rtcCallModel));
                                        udpChannelEvent.onUdpCallSpeaking(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        // Known session: only lastTime is refreshed, which keeps it from expiring
                        // in the 30 s sweep.
                        if (receiverRtcPool != null) {
                            for (RtcBaseModel rtc : receiverRtcPool) {
                                if (rtc instanceof RtcCallModel) {
                                    if (rtcCallModel.equals(rtc)) {
                                        rtc.setLastTime((new Date()).getTime());
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_ANSWERED.equals(SessionDescriptionType.fromCanonicalForm(type))) { //其他房屋小翼信号已接听
                    Log.d(TAG, receiverRtcPool.size() +"收到SW_RTC_ANSWERED信号"+ rtcCallModel.getSessionId());
                    if (receiverRtcPool.contains(rtcCallModel)) {
                        receiverRtcPool.remove(rtcCallModel);
                        rtcCallModel.setLastTime((new Date()).getTime());
                        if (udpChannelEvents != null) {
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpCallAnswered(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_CANCEL.equals(SessionDescriptionType.fromCanonicalForm(type))) { //取消信号呼叫信号
                    // Same removal as ANSWERED plus clearing the player flag for callType 1,
                    // mirroring what the CALL branch set.
                    Log.d(TAG, receiverRtcPool.size() +"收到取消信号"+ rtcCallModel.getSessionId());
                    if (receiverRtcPool.contains(rtcCallModel)) {
                        receiverRtcPool.remove(rtcCallModel);
                        rtcCallModel.setLastTime((new Date()).getTime());
                        if (rtcCallModel.getCallType() == 1) {
                            PlayerInfoDbHelper.getInstance().updatePlayerFlag(rtcCallModel.getPlayer(), 0);
                        }
                        if (udpChannelEvents != null) {
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpCallCancel(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_ANSWER.equals(SessionDescriptionType.fromCanonicalForm(type))) { //收到小翼信号来电接听了
                    // ANSWER registers the session if new and notifies onUdpCallAnswer; otherwise
                    // just refreshes lastTime.
                    if (!receiverRtcPool.contains(rtcCallModel)) {
                        rtcCallModel.setTime((new Date()).getTime());
                        rtcCallModel.setLastTime(rtcCallModel.getTime());
                        receiverRtcPool.add(rtcCallModel);
                        if (udpChannelEvents != null) {
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        DataProvider.getInstance().outputLog(TAG, "==onUdpCallAnswer==" + GSONHelper.getInstance().toJson(rtcCallModel));
                                        udpChannelEvent.onUdpCallAnswer(rtcCallModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        if (receiverRtcPool != null) {
                            for (RtcBaseModel rtc : receiverRtcPool) {
                                if (rtc instanceof RtcCallModel) {
                                    if (rtcCallModel.equals(rtc)) {
                                        rtc.setLastTime((new Date()).getTime());
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_RTC_PROXY.equals(SessionDescriptionType.fromCanonicalForm(type))) { //收到别的代理服务器信号
                    // A proxy entry is stored only when it carries player info and no equal entry
                    // exists; lastTime is set only on insertion, so later repeats do not extend
                    // its six-hour lifetime.
                    ProxyPlayerInfo proxyPlayerInfo = new ProxyPlayerInfo(rtcCallModel);
                    if (proxyPlayerInfo.getPlayerInfo() != null && !proxyRtcPool.contains(proxyPlayerInfo)) {
                        proxyPlayerInfo.setLastTime((new Date()).getTime());
                        proxyRtcPool.add(proxyPlayerInfo);
                    }
                }
            } else if (type.startsWith("SW_SPEECH")) {//收到广播消息
                // Speech packets are parsed as RtcSpeechModel and filtered against the own device
                // id like call packets.
                RtcSpeechModel rtcSpeechModel = GSONHelper.getInstance().fromJson(description, new TypeToken<RtcSpeechModel>() {
                }.getType());
                if (selfDeviceId.equalsIgnoreCase(rtcSpeechModel.getDeviceId())) {//来自自己的信号不接收
                    return;
                }
                if (SessionDescriptionType.SW_SPEECH_CALL.equals(SessionDescriptionType.fromCanonicalForm(type))) {//收到广播信号
                    // The new speech session is added to the pool before the busy check, so while
                    // busy it still sits in the pool and later packets for it take the refresh
                    // branch.
                    if (!receiverRtcPool.contains(rtcSpeechModel)) {
                        receiverRtcPool.add(rtcSpeechModel);
                        rtcSpeechModel.setTime((new Date()).getTime());
                        rtcSpeechModel.setLastTime(rtcSpeechModel.getTime());
                        // When a call is already active the sender gets SW_SPEECH_BUSY instead of
                        // listeners being told; SendThread sends BUSY with a count of 2.
                        if (CallState.getCurrentCallState() != CallState.CALL_STATE_IDLE) {
                            //返回对方忙
                            RtcSpeechModel rtcSpeechModelNew = GSONHelper.getInstance().fromJson(GSONHelper.getInstance().toJson(rtcSpeechModel), new TypeToken<RtcSpeechModel>() {
                            }.getType());
                            PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                            rtcSpeechModelNew.setPlayer(playerInfo);
                            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_BUSY, GSONHelper.getInstance().toJson(rtcSpeechModelNew));
                            List<String> ips = new ArrayList<>();
                            ips.add(packet.getAddress().getHostAddress());
                            RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null, 0);
                            getInstance().addSendRtcMsg(rtcMsgModel);
                            return;
                        }
                        if (udpChannelEvents != null) {
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpNewSpeech(rtcSpeechModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    } else {
                        if (receiverRtcPool != null) {
                            // Repeated SW_SPEECH_CALL packets refresh lastTime and pass the
                            // incoming model to SpeechManager.setVolume on every repeat.
                            for (RtcBaseModel rtc : receiverRtcPool) {
                                if (rtc instanceof RtcSpeechModel) {
                                    if (rtcSpeechModel.equals(rtc)) {
                                        rtc.setLastTime((new Date()).getTime());
                                        SpeechManager.getInstance().setVolume(rtcSpeechModel);
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_DONE.equals(SessionDescriptionType.fromCanonicalForm(type))) {//发送方-结束通话
                    // Speech end is handled only for known sessions; the session is removed and
                    // listeners get onUdpSpeechDone.
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        receiverRtcPool.remove(rtcSpeechModel);
                        rtcSpeechModel.setLastTime((new Date()).getTime());
                        if (udpChannelEvents != null) {
                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                            while (ele.hasMoreElements()) {
                                try {
                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                    if (udpChannelEvent != null) {
                                        udpChannelEvent.onUdpSpeechDone(rtcSpeechModel);
                                    }
                                } catch (Exception e) {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_ANSWER.equals(SessionDescriptionType.fromCanonicalForm(type))) {//回复对方
                    // The sender's state is recorded in the pooled speech model through
                    // updateSpeechState, and listeners are told only when that call reports a
                    // change, so duplicate ANSWER packets do not notify twice.
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        for (RtcBaseModel rtc : receiverRtcPool) {
                            if (rtc instanceof RtcSpeechModel) {
                                if (rtcSpeechModel.equals(rtc)) {
                                    RtcSpeechModel rtcSpeechModelInPool = (RtcSpeechModel) rtc;
                                    boolean change = rtcSpeechModelInPool.updateSpeechState(rtcSpeechModel.getDeviceId(), type);
                                    if (change && udpChannelEvents != null) {
                                        Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                                        while (ele.hasMoreElements()) {
                                            try {
                                                UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                if (udpChannelEvent != null) {
                                                    udpChannelEvent.onUdpSpeechAnswered(rtcSpeechModel);
                                                }
                                            } catch (Exception e) {
                                                PlayerLogWriter.getLogWriter().log(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_BUSY.equals(SessionDescriptionType.fromCanonicalForm(type))) {//回复-忙
                    // Same pattern as ANSWER for a peer reporting busy: pooled state updated,
                    // onUdpSpeechBusy only on change.
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        for (RtcBaseModel rtc : receiverRtcPool) {
                            if (rtc instanceof RtcSpeechModel) {
                                if (rtcSpeechModel.equals(rtc)) {
                                    RtcSpeechModel rtcSpeechModelInPool = (RtcSpeechModel) rtc;
                                    boolean change = rtcSpeechModelInPool.updateSpeechState(rtcSpeechModel.getDeviceId(), type);
                                    if (change && udpChannelEvents != null) {
                                        Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                                        while (ele.hasMoreElements()) {
                                            try {
                                                UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                if (udpChannelEvent != null) {
                                                    udpChannelEvent.onUdpSpeechBusy(rtcSpeechModel);
                                                }
                                            } catch (Exception e) {
                                                PlayerLogWriter.getLogWriter().log(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (SessionDescriptionType.SW_SPEECH_QUIT.equals(SessionDescriptionType.fromCanonicalForm(type))) {//收到别人退出
                    // Same pattern for a peer leaving the speech session, notifying
                    // onUdpSpeechQuit only on change.
                    if (receiverRtcPool.contains(rtcSpeechModel)) {
                        for (RtcBaseModel rtc : receiverRtcPool) {
                            if (rtc instanceof RtcSpeechModel) {
                                if (rtcSpeechModel.equals(rtc)) {
                                    RtcSpeechModel rtcSpeechModelInPool = (RtcSpeechModel) rtc;
                                    boolean change = rtcSpeechModelInPool.updateSpeechState(rtcSpeechModel.getDeviceId(), type);
                                    if (change && udpChannelEvents != null) {
                                        Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                                        while (ele.hasMoreElements()) {
                                            try {
                                                UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                if (udpChannelEvent != null) {
                                                    udpChannelEvent.onUdpSpeechQuit(rtcSpeechModel);
                                                }
                                            } catch (Exception e) {
                                                PlayerLogWriter.getLogWriter().log(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (SessionDescriptionType.SW_SYNC_IP.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                SyncRtcModel syncRtcModel = GSONHelper.getInstance().fromJson(description, new TypeToken<SyncRtcModel>() {
                }.getType());
                //来自自己的信号不接收
                if (selfDeviceId.equalsIgnoreCase(syncRtcModel.getDeviceId())) {
                    return;
                }
                PlayerInfo localPlayerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                // Without local player info or ward code nothing is synced.
                if (localPlayerInfo == null || localPlayerInfo.getWardCode() == null || !localPlayerInfo.getWardCode().equals(syncRtcModel.getWardCode())) {//同步命令，仅同步本病区的
                    return;
                }
                PlayerInfoDbHelper.getInstance().insertOrUpdatePlayerInfo(syncRtcModel.getPlayer());
            } else if (SessionDescriptionType.SW_OPEN_DOOR.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                // Door commands have no self or ward filter; the description is parsed before
                // opening, so a parse exception skips openDoor and is logged by the receive
                // thread.
                PlayerLogWriter.getLogWriter().log("===" + TAG + "---openDoor msg from " + description);
                OpenDoorRtcModel model = GSONHelper.getInstance().fromJson(description, new TypeToken<OpenDoorRtcModel>(){}.getType());
                OpenDoorManger.getInstance().openDoor();
            } else if (SessionDescriptionType.SW_SYNC_INPATIENT_INFO.equals(SessionDescriptionType.fromCanonicalForm(type))) {
                // Inpatient sync only tells listeners to reload through onUdpRefreshData; the
                // parsed model is not passed on.
                PlayerLogWriter.getLogWriter().log("===" + TAG + "---sync inpatient from " + description);
                SyncInpatientInfoModel model = GSONHelper.getInstance().fromJson(description, new TypeToken<SyncInpatientInfoModel>(){}.getType());
                if (udpChannelEvents != null) {
                    Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                    while (ele.hasMoreElements()) {
                        try {
                            UdpChannelEvent udpChannelEvent = ele.nextElement();
                            if (udpChannelEvent != null) {
                                udpChannelEvent.onUdpRefreshData();
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                }
            } else {
                // Any other type is logged with the sender's socket address and otherwise dropped.
                PlayerLogWriter.getLogWriter().log("===" + TAG + "---unexpected msg from " + packet.getSocketAddress().toString());
            }
        }

    }

    /**
     * Replaces rather than duplicates: any running sender for an equal message is stopped first,
     * then a new thread is linked to the model, pooled and started, all under senderObject.
     */
    public void addSendRtcMsg(RtcMsgModel rtcMsgModel) {
        if (rtcMsgModel == null)
            return;
        synchronized (senderObject) {
            stopSendRtcMsgNow(rtcMsgModel, null, false);
            SendThread sendThread = new SendThread(rtcMsgModel);
            rtcMsgModel.setSendThread(sendThread);
            senderRtcPool.add(rtcMsgModel);
            sendThread.start();
        }
    }

    /**
     * With a non-empty notIp the matching sender keeps running but stops sending to that IP; with
     * an empty or null notIp the sender is stopped.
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
     * Callers must hold senderObject. Scans for an equal message that still has a thread; with
     * notIp it excludes that IP on the first such thread and returns. Otherwise it stops at the
     * first thread not yet asked to stop, or ends with the last match if all were.
     */
    private void stopSendRtcMsgNow(RtcMsgModel rtcMsgModel, String notIp, boolean isAll) {
        SendThread sendThread = null;
        if (rtcMsgModel != null && !isAll) {
            for (RtcMsgModel msg : senderRtcPool) {
                if (rtcMsgModel.equals(msg)) {
                    Thread thread = msg.getSendThread();
                    if (thread == null)
                        continue;
                    sendThread = (SendThread) thread;
                    if (!TextUtils.isEmpty(notIp)) {
                        sendThread.removeIp(notIp);
                        return;
                    } else {
                        if (!sendThread.isStopRequested())
                            break;
                    }
                }
            }
            // The thread is interrupted only if alive; the argument's thread link is cleared and
            // the first equal entry is removed from the pool.
            if (sendThread != null) {
                if (sendThread.isAlive())
                    sendThread.requestStop();
                rtcMsgModel.setSendThread(null);
                senderRtcPool.remove(rtcMsgModel);
            }
        }
        // Stops every pooled thread, logging but skipping per-entry failures, then empties the
        // pool.
        if (isAll) {
            for (RtcMsgModel msg : senderRtcPool) {
                if (msg != null) {
                    try {
                        sendThread = (SendThread) msg.getSendThread();
                        if (sendThread != null) {
                            if (sendThread.isAlive())
                                sendThread.requestStop();
                            msg.setSendThread(null);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            }
            senderRtcPool.clear();
        }
    }

    /**
     * Used by release; takes senderObject like the other send-pool operations.
     */
    public void stopAllSendRtcMsg() {
        synchronized (senderObject) {
            stopSendRtcMsgNow(null, null, true);
        }
    }

    /**
     * 单线程池周期性执行：清理过期信号，并检查 socket 和接收线程
     */
    public synchronized void threadPoolStartManager() {
        try {
            if (isStartPool) return;
            isStartPool = true;
            scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
            scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (receiverObject) {
                            //清理有效期过后的信号
                            if (receiverRtcPool != null && receiverRtcPool.size() > 0) {
                                Iterator<RtcBaseModel> iterator = receiverRtcPool.iterator();
                                // One timestamp per sweep, so every entry is measured against the
                                // same now.
                                long time = (new Date()).getTime();
                                while (iterator.hasNext()) {
                                    RtcBaseModel rtcBaseModel = iterator.next();
                                    //超过 30s 未更新的信号视为过期
                                    if ((time - rtcBaseModel.getLastTime()) > 30000) {
                                        // Stale calls are always removed, their player flag reset
                                        // for callType 1, and listeners get onUdpCallExpire.
                                        if (udpChannelEvents != null && rtcBaseModel instanceof RtcCallModel) {
                                            iterator.remove();
                                            RtcCallModel rtcCallModel = (RtcCallModel) rtcBaseModel;
                                            if (rtcCallModel.getCallType() == 1) {
                                                PlayerInfoDbHelper.getInstance().updatePlayerFlag(rtcCallModel.getPlayer(), 0);
                                            }
                                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                                            while (ele.hasMoreElements()) {
                                                try {
                                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                    if (udpChannelEvent != null) {
                                                        udpChannelEvent.onUdpCallExpire(rtcCallModel);
                                                    }
                                                } catch (Exception e) {
                                                    PlayerLogWriter.getLogWriter().log(e);
                                                }
                                            }
                                        }
                                        // Stale speech sessions from peers are removed; a stale
                                        // local one stays in the pool, so onUdpSpeechExpire fires
                                        // for it again on each 10 s sweep until something else
                                        // removes it.
                                        if (udpChannelEvents != null && rtcBaseModel instanceof RtcSpeechModel) {
                                            RtcSpeechModel rtcSpeechModel = (RtcSpeechModel) rtcBaseModel;
                                            if (!rtcSpeechModel.isLocalCall())
                                                iterator.remove();
                                            Enumeration<UdpChannelEvent> ele = udpChannelEvents.elements();
                                            while (ele.hasMoreElements()) {
                                                try {
                                                    UdpChannelEvent udpChannelEvent = ele.nextElement();
                                                    if (udpChannelEvent != null) {
                                                        udpChannelEvent.onUdpSpeechExpire(rtcSpeechModel);
                                                    }
                                                } catch (Exception e) {
                                                    PlayerLogWriter.getLogWriter().log(e);
                                                }
                                            }
                                        } else if (rtcBaseModel instanceof SyncRtcModel) {
                                            iterator.remove();//长时间没有接收到 SW_SYNC_IP 包则移除
                                        }
                                    }
                                }
                            }
                            //清理6小时之前的ProxyPlayerInfo
                            if (proxyRtcPool != null && proxyRtcPool.size() > 0) {
                                Iterator<ProxyPlayerInfo> iterator = proxyRtcPool.iterator();
                                long time = (new Date()).getTime();
                                while (iterator.hasNext()) {
                                    ProxyPlayerInfo proxyPlayerInfo = iterator.next();
                                    // 60 * 6 * 60 * 1000 = 21,600,000 ms, six hours, counted from
                                    // when the proxy entry was inserted.
                                    if ((time - proxyPlayerInfo.getLastTime()) > 60 * 6 * 60 * 1000) {//超过6个小时删除掉
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        //清理已没有发送线程的信号
                        synchronized (senderObject) {
                            if (senderRtcPool != null && senderRtcPool.size() > 0) {
                                Iterator<RtcMsgModel> iterator = senderRtcPool.iterator();
                                while (iterator.hasNext()) {
                                    RtcMsgModel sendMsgModel = iterator.next();
                                    if (sendMsgModel != null && sendMsgModel.getSendThread() == null) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            }, 10, 10, TimeUnit.SECONDS);

            scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds a missing or closed socket with a blocking receive; release shuts
                    // this scheduler down first so it does not revive a released client.
                    if (socket == null || socket.isClosed()) {
                        try {
                            System.out.println("===" + TAG + "socket  is bad");
                            socket = new DatagramSocket(port);
                            socket.setSoTimeout(0);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    }
                    // A dead receive thread is replaced; because ReceiveThread reads the socket
                    // field on each loop, a rebuilt socket is picked up on its next receive.
                    if (receiveThread == null) {
                        receiveThread = new ReceiveThread();
                        receiveThread.start();
                    } else if (!receiveThread.isAlive()) {
                        receiveThread.requestStop();
                        receiveThread = null;
                        receiveThread = new ReceiveThread();
                        receiveThread.start();
                    } else {
                        System.out.println("===" + TAG + "receiver thread is working");
                    }
                }
            }, 30, 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Synchronized on the instance like the start method; shutdown stops further periodic runs,
     * while a task already running finishes.
     */
    private synchronized void threadPoolStopManager() {
        try {
            if (scheduledThreadPool != null && !scheduledThreadPool.isShutdown()) {
                scheduledThreadPool.shutdown();
                isStartPool = false;
            }
            scheduledThreadPool = null;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 为每个发包信号管理一个线程发送
     * 根据信号类型决定发送次数和发送间隔(毫秒),进行循环发送
     */
    private class SendThread extends Thread {
        private volatile boolean stopRequested = false;
        /**
         * Rounds still to send; types not listed in the constructor keep the default of one round.
         */
        private int count = 1;
        /**
         * Sleep in milliseconds after each round; 5000 by default.
         */
        private int frequency = 5000;
        /**
         * Guards the target lists between run and removeIp.
         */
        private Object object = new Object();
        /**
         * Set when a round sends at least one packet; reset after each round.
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
         * Copies the message's lists, turning null lists into empty ones so later loops need no
         * null checks.
         */
        public SendThread(RtcMsgModel sendMsgModel) {
            super("SendThread");
            this.sendMsgModel = sendMsgModel;
            this.sessionId = RtcMsgModel.getSessionId(sendMsgModel);
            this.ips = sendMsgModel.getIps();
            this.devices = sendMsgModel.getDevices();
            this.notIps = sendMsgModel.getNotIps();
            if (this.ips == null) {
                this.ips = new ArrayList<>();
            }
            if (this.devices == null) {
                this.devices = new ArrayList<>();
            }
            if (this.notIps == null) {
                this.notIps = new ArrayList<>();
            }
            this.sessionDescription = sendMsgModel.getSessionDescription();
            // A frequency from the message is used only above 999 ms; smaller values, including 0,
            // keep the default; the type rules below may override it.
            if (sendMsgModel.getFrequency() > 999) {
                frequency = sendMsgModel.getFrequency();
            }
            localIp = DataProvider.getInstance().getLocalIpAddress();
            /**
             * 设置发包数量 count 和发包间隔时间 frequency
             */
            if (SessionDescriptionType.SW_RTC_CALL.equals(sessionDescription.type)) {// 发起呼叫
                // Integer.MAX_VALUE rounds at 5 s apiece is effectively endless; the thread stops
                // when stopped from outside or when no target is left.
                count = Integer.MAX_VALUE; //最大值，可以看作一直发，直到外层信号发送失败或终止
            } else if (SessionDescriptionType.SW_RTC_SPEAKING.equals(sessionDescription.type)) { // 更新在线状态
                count = Integer.MAX_VALUE;
            } else if (SessionDescriptionType.SW_RTC_ANSWER.equals(sessionDescription.type)) {// 主动接听了
                count = 2;
            } else if (SessionDescriptionType.SW_RTC_ANSWERED.equals(sessionDescription.type)) { // 对方已被其他终端接听的信号
                count = 2;
            } else if (SessionDescriptionType.SW_RTC_CANCEL.equals(sessionDescription.type)) { // 由呼叫方主动取消了
                count = 2;
            } else if (SessionDescriptionType.SW_SYNC_IP.equals(sessionDescription.type)) { // 同步本设备的 IP 信息
                count = 1;
                frequency = 10000;
            } else if (SessionDescriptionType.SW_OPEN_DOOR.equals(sessionDescription.type)) { // 开门命令
                count = 1;
            } else if (SessionDescriptionType.SW_SYNC_INPATIENT_INFO.equals(sessionDescription.type)) { // 通知各终端刷新住院病人信息
                count = 1;
            } else if (SessionDescriptionType.SW_RTC_PROXY.equals(sessionDescription.type)) { // 发送自己作为代理服务器的信号
                count = 1;
            } else if (SessionDescriptionType.SW_SPEECH_CALL.equals(sessionDescription.type)) {
                count = Integer.MAX_VALUE;
                // Outgoing speech calls are also registered in the session pool (after setHashMap)
                // so replies for the session find a pooled model; this runs on the caller's thread
                // during construction.
                RtcSpeechModel rtcSpeechModel = GSONHelper.getInstance().fromJson(sessionDescription.description, new TypeToken<RtcSpeechModel>() {
                }.getType());
                rtcSpeechModel.setHashMap();
                addSession(rtcSpeechModel);
                frequency = 5000;
            } else if (SessionDescriptionType.SW_SPEECH_DONE.equals(sessionDescription.type)) { // 结束通话
                count = 2;
                // Ending a speech call removes the session from the pool as soon as the sender is
                // created.
                RtcBaseModel rtcBaseModel = GSONHelper.getInstance().fromJson(sessionDescription.description, new TypeToken<RtcBaseModel>() {
                }.getType());
                removeSession(rtcBaseModel);
            } else if (SessionDescriptionType.SW_SPEECH_BUSY.equals(sessionDescription.type)) {
                count = 2; // 回复该设备接收人占线
            }
            // With one round there is nothing to wait for, so no sleep follows the only send.
            if (count <= 1) { // 默认只发一次,不用设置间隔了
                frequency = 0;
            }
        }

        /**
         * Adds the IP to the exclusions under the same lock as the send loop, so the next round
         * skips it.
         */
        public void removeIp(String notIp) {
            synchronized (object) {
                if (notIps == null) {
                    notIps = new ArrayList<>();
                }
                if (!notIps.contains(notIp)) {
                    notIps.add(notIp);
                }
            }
        }

        /**
         * The interrupt wakes a thread waiting for the semaphore or sleeping, which ends the loop
         * through its InterruptedException handlers.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            Log.i(TAG, "SendThread is start...");
            // With neither IPs nor devices there is nothing to send, so the thread ends at once.
            if ((ips == null || ips.isEmpty()) && (devices == null || devices.isEmpty())) {
                return;
            }
            try {
                // Each pass decrements count first, so count = 2 gives exactly two rounds.
                while (!stopRequested && (count > 0)) {
                    count = count - 1;
                    boolean semaphoreAcquired = false;
                    try {
                        sendSemaphore.acquire();
                        semaphoreAcquired = true;
                        synchronized (object) {
                            // Proxy devices announced for this session are added as extra targets:
                            // as IPs when the message is IP-addressed, or as devices when it
                            // targets devices.
                            if (!TextUtils.isEmpty(sessionId)) {
                                // 把该会话的代理设备加入发送目标
                                for (ProxyPlayerInfo proxyPlayerInfo : proxyRtcPool) {
                                    if (sessionId.equals(proxyPlayerInfo.getSessionId())) {
                                        if (proxyPlayerInfo.getPlayerInfo() != null) {
                                            if (devices == null || devices.isEmpty()) {
                                                if (!ips.contains(proxyPlayerInfo.getPlayerInfo().getIp())) {
                                                    ips.add(proxyPlayerInfo.getPlayerInfo().getIp());
                                                }
                                            } else {
                                                if (devices != null && !devices.contains(proxyPlayerInfo.getPlayerInfo())) {
                                                    devices.add(proxyPlayerInfo.getPlayerInfo());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (devices != null && !devices.isEmpty()) {
                                for (PlayerInfo device : devices) {
                                    // Empty IPs, the local IP and excluded IPs are skipped per
                                    // device.
                                    if (!TextUtils.isEmpty(device.getIp()) && !device.getIp().equalsIgnoreCase(localIp) && !notIps.contains(device.getIp())) {
                                        // The shared description gets each device's id before
                                        // serializing, so each packet names its recipient;
                                        // receivers drop packets addressed to another device id.
                                        sessionDescription.setTargetDeviceId(device.getDeviceId());
                                        String notify = GSONHelper.getInstance().toJson(sessionDescription);
                                        byte[] data = NotifyPackage.pack(notify, "UTF-8");
                                        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(device.getIp()), port);
                                        socket.send(packet);
                                        isSend = true;
                                        Log.i(TAG, "===" + TAG + notify + " to " + device.getIp());
                                    }
                                }
                            } else {
                                // In IP mode excluded IPs are removed outright; if none remain the
                                // thread stops for good.
                                ips.removeAll(notIps);
                                if (ips.isEmpty()) {
                                    stopRequested = true;
                                    break;
                                }
                                // The payload is serialized once and sent unchanged to every
                                // remaining IP, with no target device id.
                                String notify = GSONHelper.getInstance().toJson(sessionDescription);
                                byte[] data = NotifyPackage.pack(notify, "UTF-8");
                                DataProvider.getInstance().outputLog(TAG, "send message: " + notify + " ---> " + GSONHelper.getInstance().toJson(ips));
                                for (String ip : ips) {
                                    if (!ip.equalsIgnoreCase(localIp) && !notIps.contains(ip)) {
                                        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
                                        socket.send(packet);
                                        isSend = true;
                                        Log.i(TAG, "===" + TAG + notify + " to " + ip);
                                    }
                                }
                            }
                        }
                        // A round that reached nobody, for example when every device is local or
                        // excluded, ends the thread.
                        if (isSend) {
                            isSend = false;
                        } else {//已经没有可以发送的节点了
                            break;
                        }
                    } catch (InterruptedException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        break;
                    } catch (UnsupportedEncodingException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        break;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        // Released only if actually acquired, so an interrupted acquire does not
                        // hand out an extra permit.
                        if (semaphoreAcquired) {
                            sendSemaphore.release();
                        }
                    }
                    try {
                        // Sleeping outside the semaphore lets other senders use the socket between
                        // rounds.
                        Thread.sleep(frequency);
                    } catch (InterruptedException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        break;
                    }
                }
                // Clearing the model's thread link lets the maintenance sweep drop the entry from
                // senderRtcPool.
                sendMsgModel.setSendThread(null);
                sendMsgModel = null;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            Log.i(TAG, "SendThread is end...");
        }

        public boolean isStopRequested() {
            return stopRequested;
        }
    }

    /**
     * 接收 UDP 包的线程
     */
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
            while (!stopRequested) {
                boolean semaphoreAcquired = false;
                try {
                    /* 接收请求 **/
                    receiveSemaphore.acquire();
                    semaphoreAcquired = true;
                    System.out.println("ReceiveThread");
                    /* 准备接收数据的Packet **/
                    byte[] data = new byte[5 * 1024];
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    /* 阻塞式接收收据 **/
                    socket.receive(packet);
                    // Only the received length is unpacked, not the whole buffer.
                    String msg = NotifyPackage.unpack(packet.getData(), 0, packet.getLength(), "UTF-8");
                    Log.i(TAG, "receive udp message: " + msg);
                    JSONObject json = new JSONObject(msg);
                    String type = json.optString("type");
                    String source = json.optString("source");
                    String description = json.optString("description");
                    String targetDeviceId = json.optString("targetDeviceId");
                    // Accepts only source SW_PLAYER (case-insensitive) with no target device id or
                    // one equal to this device's id; everything else is logged and skipped.
                    if (!"SW_PLAYER".equalsIgnoreCase(source) || (!TextUtils.isEmpty(targetDeviceId) && !targetDeviceId.equals(DataProvider.getInstance().getDeviceId()))) {//只接收当前 device_id 的小翼信号
                        PlayerLogWriter.getLogWriter().log("===" + TAG + "---unexpected msg from " + packet.getSocketAddress().toString());
                        continue;
                    }
                    if (type != null) {
                        onUdpChannelEvents(packet, type, description);
                    }
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    break;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    // The permit is returned on every path, including the continue for filtered
                    // packets.
                    if (semaphoreAcquired) {
                        receiveSemaphore.release();
                    }
                }
            }
            Log.i(TAG, "ReceiveThread is end...");
            PlayerLogWriter.getLogWriter().log("ReceiveThread end");
        }
    }
}
