/*
 * Keeps a ZeroMQ SUB connection to the server on port 6109, subscribed to this device's id as its
 * topic. MsgRecvTask reads each message as two frames, the topic and then JSON. It confirms each
 * message id to the server over HTTP, drops ids it saw recently, and passes type-1 content to the
 * command routine queue. setServerIp must be called before startZeroMQ, because start builds the
 * endpoint from serverIp. If start throws, stop tears down whatever was built, and the
 * single-thread executor retries after 30 seconds. MoniterMQTask reads the socket's monitor events
 * over an inproc PAIR socket and logs them.
 */
package cn.renleno.www.player.manager;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.web.controller.PlayerLogWebSocketServer;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class ZeroMQManager {

    /**
     * Shared singleton; stopZeroMQ sets it to null, so the next getInstance builds a new manager
     * and reads the device id again.
     */
    private static ZeroMQManager zeroMQManager = null;
    /**
     * True only right after getInstance created the instance; any later getInstance call sets it
     * back to false, for every holder of the instance.
     */
    public volatile boolean isNew;
    private String serverIp;
    /**
     * The device id, read once in the constructor; used both as the subscription filter and to
     * match the first frame of each message.
     */
    private volatile String topic;
    private MsgRecvTask msgRecvTask;
    private MoniterMQTask moniterMQTask;
    private ZeroMQClient client;
    private RoutineManager routineManager;
    private ServerManager serverManager;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ZeroMQManager getInstance(){
        if(zeroMQManager != null){
            zeroMQManager.isNew = false;
            return zeroMQManager;
        }else {
            zeroMQManager = new ZeroMQManager();
            zeroMQManager.isNew = true;
            return zeroMQManager;
        }
    }

    private ZeroMQManager() {
        this.topic = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        this.routineManager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
        this.serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    private static final String TAG = ZeroMQManager.class.getSimpleName();

    /**
     * stop runs before the retry is scheduled so that threads and sockets from a half-finished
     * start are released. A retry that fails queues another retry on the same executor, so
     * attempts repeat every 30 seconds until one succeeds.
     */
    public void startZeroMQ(){
        try {
            start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If this sleep is interrupted, the retry is abandoned and no further
                        // attempt is scheduled.
                        Thread.sleep(30000);
                        startZeroMQ();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * FIFO of recently handled message ids. Because one is polled whenever the size passes 50, it
     * holds at most 50 ids between steps. It lives on the manager, so it survives stop/start
     * cycles of the tasks.
     */
    ConcurrentLinkedQueue recentMessageKeys = new ConcurrentLinkedQueue();

    /**
     * Filled by Gson from the JSON fields id, type and content; MESSAGE_TYPE_HWG is static, so
     * Gson does not read or write it by default.
     */
    public static class DataMsg {
        private String id;
        private int type;
        private String content;
        private static final int MESSAGE_TYPE_HWG = 1;
    }

    public class MsgRecvTask extends Thread {
        private ZMQ.Socket socket;
        protected volatile boolean isReceived = true;
        private MsgState state = MsgState.STATE_TOPIC;

        public MsgRecvTask(ZMQ.Socket socket) {
            this.socket = socket;
        }

        /**
         * Clears the loop flag and interrupts the thread; the loop ends once the pending receive
         * returns and the 100 ms sleep throws InterruptedException or the flag is checked.
         */
        public synchronized void requestStop(){
            this.isReceived = false;
            this.interrupt();
        }

        @Override
        public void run() {
            Log.i(TAG,"启动ZEROMQ接收订阅消息...");
            output("启动ZEROMQ接收订阅消息（" + topic + "）...");
            while (isReceived){
                String str = null;
                try {
                    // Blocks for up to the 60 s receive timeout set in build, then returns null,
                    // which leads to the waiting message below.
                    str = socket.recvStr();
                    if(!TextUtils.isEmpty(str)){
                        PlayerLogWriter.getLogWriter().log("ZeroMQManager have received data ... ");

                        if(!TextUtils.isEmpty(str)){
                            // A frame that does not equal the topic is discarded, so a content
                            // frame read without its topic is dropped. The content frame is read
                            // with DONTWAIT because it belongs to the same multipart message as
                            // the topic frame, which has already arrived.
                            if(str.equals(topic)){
                                str = socket.recvStr(ZMQ.DONTWAIT);

                                if(!TextUtils.isEmpty(str)){
                                    output(str);
                                    // Malformed JSON throws here; the exception is logged by the
                                    // outer catch and the loop continues with the next message.
                                    DataMsg sendedMessage = (DataMsg) GSONHelper.getInstance().fromJson(str.trim(),new TypeToken<DataMsg>(){}.getType());
                                    // confirm receipt of the message to the server
                                    if(!TextUtils.isEmpty(sendedMessage.id)){
                                        try {
                                            // The message id doubles as the user agent string. The
                                            // confirmation is sent before the duplicate check, so
                                            // a redelivered message is confirmed again, and any
                                            // failure in this request is ignored.
                                            AndroidHttpClient httpClient = AndroidHttpClient.newInstance(sendedMessage.id);
                                            HttpEntityEnclosingRequestBase httpRequest = new HttpPost(serverManager.getWebDataPageUrlNotWait()+"?responderId=MessageQueue&action=MessageConfirm&msgId="+sendedMessage.id);
                                            HttpResponse response = httpClient.execute(httpRequest);
                                            response.getStatusLine().getStatusCode();
                                        }catch (Exception e){

                                        }
                                    }

                                    // skip messages already handled recently
                                    if(!TextUtils.isEmpty(sendedMessage.id) && !recentMessageKeys.contains(sendedMessage.id)){
                                        // The id is recorded even when the message is not
                                        // forwarded below, so a later redelivery is not forwarded
                                        // either. Example: adding the 51st distinct id makes the
                                        // size 51, and poll then removes the oldest.
                                        recentMessageKeys.add(sendedMessage.id);
                                        if(recentMessageKeys.size() > 50){
                                            recentMessageKeys.poll();
                                        }
                                        // Forwarding needs both an existing command routine and
                                        // type 1; the content is queued under command code 30013.
                                        if(routineManager.getCommandRoutine() != null &&
                                                sendedMessage.type == DataMsg.MESSAGE_TYPE_HWG){
                                            Log.i(TAG,sendedMessage.content);
                                            routineManager.getCommandRoutine().putInCommandQueue(30013,sendedMessage.content);
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        output("ZeroMQManager is waiting to receive data ... ");
                    }
                    // This pause between iterations is where the InterruptedException from
                    // requestStop normally arrives.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    output("ZeroMQManager exception: "+e.getMessage());
                    PlayerLogWriter.getLogWriter().log(e);
                    // Only an interrupt ends the loop; any other exception is logged and receiving
                    // continues.
                    if(e != null && e instanceof InterruptedException){
                        isReceived = false;
                        PlayerLogWriter.getLogWriter().log("ZeroMQManager is stopping ... ");
                    }
                }
            }
        }


    }

    public class MoniterMQTask extends Thread{

        private ZContext context;
        private volatile boolean isRun = true;

        public MoniterMQTask(ZContext context){
            this.context = context;
        }

        public synchronized void requestStop(){
            this.isRun = false;
            this.interrupt();
        }

        @Override
        public void run() {
            Log.i(TAG,"启动监控ZEROMQ事件线程...");
            // This PAIR socket connects to the inproc address that build registered with
            // socket.monitor. It must come from the same ZContext, because inproc endpoints only
            // work within one context.
            ZMQ.Socket reqMOniter = context.createSocket(SocketType.PAIR);
            reqMOniter.connect("inproc://reqmoniter");
            String report = null;
            while (isRun){
                try {
                    // Blocks until the SUB socket reports an event; each event yields one report
                    // string.
                    ZMQ.Event event = ZMQ.Event.recv(reqMOniter);

                    switch (event.getEvent()) {
                        case ZMQ.EVENT_CONNECTED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：连接已建立--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_CONNECT_DELAYED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：同步连接失败，正在轮询--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_CONNECT_RETRIED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：异步连接或重连尝试--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_LISTENING:
                            report = "监控地址：" + event.getAddress() + "--监控事件：SOCKET绑定到地址，准备接收连接--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_BIND_FAILED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：异步连接或重连尝试--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_ACCEPTED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：异步连接或重连尝试--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_ACCEPT_FAILED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：无法接受客户端的连接--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_CLOSED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：连接关闭--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_CLOSE_FAILED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：异步连接或重连尝试--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_DISCONNECTED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：中断会话--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_MONITOR_STOPPED:
                            report = "监控地址：" + event.getAddress() + "--监控事件：SOCKET监视器停止--值：" + event.getEvent();
                            break;
                        case ZMQ.EVENT_HANDSHAKE_PROTOCOL:
                            report = "监控地址：" + event.getAddress() + "--监控事件：已成功协商协议--值：" + event.getEvent();
                            break;
                        default:
                            report = "----------监控地址-------";
                            break;
                    }
                    // The report goes to the player log only when remote or websocket log sending
                    // is enabled; output below receives it in every case.
                    if(RemoteLogManager.isSendLog() || PlayerLogWebSocketServer.isSendLog()){
                        PlayerLogWriter.getLogWriter().log(report);
                    }
                    output(report);
                }catch (Exception e){
                    e.printStackTrace();
                    output(e.getMessage());
                    // As in the receiver, only an interrupt stops this loop; other errors are
                    // logged and the next event is awaited.
                    if(e != null && e instanceof InterruptedException){
                        isRun = false;
                    }
                }
            }
        }
    }

    public class ZeroMQClient{

        private ZMQ.Socket socket;
        private String endPoint;
        private ZContext context;

        public ZeroMQClient(String endPoint) {
            this.endPoint = endPoint;
        }

        /**
         * monitor is registered and the monitor thread is started before connect, so the
         * connection events caused by connect can be observed.
         */
        public void build(){
            context = new ZContext();
            //SUB端
            socket = context.createSocket(SocketType.SUB);

            // TCP keepalive starts probing after 120 s of idle time, with probes every 10 s, and
            // gives up after 3 unanswered probes. Reconnect attempts begin after 20 s and back off
            // to at most 30 s.
            socket.setTCPKeepAlive(1);
            socket.setTCPKeepAliveIdle(2 * 60L);
            socket.setTCPKeepAliveInterval(10L);
            socket.setTCPKeepAliveCount(3L);
            socket.setReconnectIVL(20000);
            socket.setReconnectIVLMax(30000);

            // ZMTP heartbeats go out every 5 s, and the peer is treated as dead after 12 s without
            // traffic. The 60 s receive timeout makes recvStr return null after a minute of
            // silence.
            socket.setHeartbeatTimeout(12 * 1000);
            socket.setHeartbeatIvl(5 * 1000);
            socket.setHeartbeatTtl(30 * 1000);
            socket.setReceiveTimeOut(60 * 1000);

            //socket监视器
            String monitorAddr = "inproc://reqmoniter";
            socket.monitor(monitorAddr, ZMQ.EVENT_ALL);

            moniterMQTask = new MoniterMQTask(context);
            moniterMQTask.start();

            // ZeroMQ connects asynchronously, so true means the request was accepted, not that the
            // server is reachable; the monitor events report the actual link state.
            boolean isConnected = socket.connect(endPoint);
            System.out.println("is Server Connect : " + isConnected);
            output("启动ZEROMQ: "+isConnected);
        }

        /**
         * 服务端向客户端推送的话题名称
         * @param topicName
         */
        public boolean subscribe(String topicName){
            Log.i(TAG,"订阅TOPIC:"+topicName);
            // A SUB filter matches messages by prefix, which is why the receiver also checks that
            // the first frame equals the topic exactly.
            return socket.subscribe(topicName);
        }

        /**
         * 取消服务端向客户端推送的话题
         * @param topicName
         */
        public boolean unsubscribe(byte[] topicName){
            Log.i(TAG,"取消订阅TOPIC:"+new String(topicName));
            return socket.unsubscribe(topicName);
        }

        public ZMQ.Socket getSocket() {
            return socket;
        }

        /**
         * Errors during close are ignored and the fields are set to null, so a second call does
         * nothing. Closing the ZContext also closes the sockets created through it, including the
         * monitor thread's PAIR socket.
         */
        public void disconnect(){
            if(socket != null){
                try{
                    socket.disconnect(endPoint);
                    socket.close();
                }catch (Exception e){

                }
                socket = null;
            }
            if(context != null){
                try{
                    context.close();
                }catch (Exception e){

                }
                context = null;
            }
        }
    }

    /**
     * One thread, so retry attempts run one after another and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final String PORT = "6109";

    private void start(){
        String connectPort = "tcp://"+serverIp + ":"+PORT;
        client = new ZeroMQClient(connectPort);
        client.build();

        msgRecvTask = new MsgRecvTask(client.getSocket());
        msgRecvTask.start();
        // 订阅的话题
        client.subscribe(topic);
    }

    /**
     * Each reference is set to null after it is stopped, so calling stop twice is harmless. Tasks
     * stop before the client disconnects.
     */
    private void stop(){
        if(moniterMQTask != null){
            moniterMQTask.requestStop();
            moniterMQTask = null;
        }
        if(msgRecvTask != null){
            msgRecvTask.requestStop();
            msgRecvTask = null;
        }
        if(client != null){
            client.disconnect();
            client = null;
        }
        deadCount = 0;
    }

    public void stopZeroMQ() {
        stop();
        zeroMQManager = null;
    }

    /**
     * Writes to the Android log and also to the LogManager, which is looked up on every call.
     */
    private void output(String content){
        Log.d(TAG,content);
        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        logManager.log(TAG,content);
    }

    /**
     * Reset to 0 whenever stop runs.
     */
    public volatile int deadCount = 0;

    enum MsgState{
        STATE_TOPIC,STATE_CONTENT;
    }
}
