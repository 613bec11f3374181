/*
 * Runs as a service that takes evaluation and teller commands and drives the player window from
 * them. Commands arrive over UDP on a background thread when the configuration reports TV mode, or
 * otherwise over serial ports with one reader thread per port. Each command is parsed into an
 * EvaluateModel, and its command string picks the player-window calls to make. Replies come back
 * through the callback methods implemented here, which route them by UDP, using the shared socket,
 * or to the serial port stored in mSerialPort. onDestroy calls stopThread to end the loops and
 * close the socket, ports and stream.
 */
package cn.renleno.www.player.evaluate;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaceclass.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.receiver.NetWorkStateReceiver;
import cn.renleno.www.playercomponents.components.Attention;
import cn.renleno.www.playercomponents.components.Evaluate;
import cn.renleno.www.playercomponents.components.TellerInfo;
import cn.renleno.www.playercomponents.components.util.TellerView;
import cn.renleno.www.playercomponents.util.PackageUtils;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The player window holds this instance as its teller, teller-info, evaluate-result and attention
 * callback, so the sendSocket-style methods below run when it has a result to return.
 */
public class EvaluateServer extends Service implements Runnable,
        TellerView.ITellerLoginCallBack, TellerInfo.ITellerInfoCallBack, Evaluate.IEvaluateResultCallBack,Attention.IAttentionCallBack {

    private static final String tag = EvaluateServer.class.getSimpleName();
    /**
     * Local port the UDP socket binds to; netConnected declares a local of the same name that
     * holds the sender's port.
     */
    private int port = 6107;
    private Thread serverThread;
    private DatagramSocket socket;
    private DatagramPacket packet;
    /**
     * Set by stopThread so the loop in run ends; run resets it to false each time it starts.
     */
    private boolean stopServer = false;
    /**
     * Receive buffer, replaced for each datagram and dropped again in netConnected's finally
     * block.
     */
    private byte[] data;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * isTvModule picks the transport both in onCreate and in sendSocket, so the receive side and
     * the reply side always use the same one.
     */
    ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
    /**
     * Incoming command names, matched with equals against EvaluateModel.getCommand(); the values
     * must match the senders' strings exactly as written.
     */
    private static final String COMMAND_LOGIN = "login";
    private static final String COMMAND_LOGON = "logon";
    private static final String COMMAND_LOGOUT = "logout";
    private static final String COMMAND_CHANGEPWD = "chanagepwd";
    private static final String COMMAND_TIPS = "tips";
    private static final String COMMAND_EVALUATE = "evaluate";
    /**
     * Never matched against incoming data; sendEvaluateResultSocket passes it to sendSocket to
     * mark a reply that is sent without wrapping.
     */
    private static final String COMMAND_EVALUATE_RESULT = "evaluateresult";
    private static final String COMMAND_EXHIBITION = "exhibition";
    private static final String SOUNDRECORDING="soundRecording";//开启录音
    private static final String STOPRECORDING="stopRecording";//关闭录音

    //串口
    private SerialPortFinder serialPortFinder;
    /**
     * Baud rate used when opening every serial device.
     */
    private int baudrate = 115200;
    /**
     * One reader thread per opened device; stopThread stops each one and then empties the list.
     */
    private List<SerialServer> threads = new ArrayList<SerialServer>();
    /**
     * Serial port of the latest login-group or evaluate request; in serial mode sendSocket writes
     * replies here.
     */
    private SerialPort mSerialPort = null;
    private OutputStream outputStream = null;// 发送消息

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started and not bound.
        return null;
    }

    @Override
    public void onCreate() {


        // In TV mode a thread runs the UDP loop; otherwise each usable serial device gets its own
        // reader.
        if (config.isTvModule()) {
            serverThread = new Thread(this);
            serverThread.start();
        } else {
            try {

                // Failures while listing devices are swallowed so the service is still created.
                getAllDevicesPath();
            } catch (Exception e) {
            }
        }
        super.onCreate();
    }

    private void getAllDevicesPath() {
        serialPortFinder = new SerialPortFinder();
        String arrDevices[] = serialPortFinder.getAllDevicesPath();//得到原始的设备名称

        for (String device : arrDevices) {
            boolean isAvailable = true;
            String devPath = device;

            // Devices ttyGS0 to ttyGS3 are skipped and never opened.
            if ((devPath.equals("/dev/ttyGS3")) || (devPath.equals("/dev/ttyGS2")) ||
                    (devPath.equals("/dev/ttyGS1")) || (devPath.equals("/dev/ttyGS0"))) {
                isAvailable = false;
            }//过滤ttyGS0至ttyGS3
            if (!TextUtils.isEmpty(device) && isAvailable) {
                try {
                    File mDevice = new File(device);
                    // If one device fails to open, its error is printed and the loop goes on to
                    // the next device.
                    SerialPort serialPort = new SerialPort(mDevice, baudrate, 0);
                    SerialServer serialServer = new SerialServer(serialPort, device);
                    serialServer.start();
                    threads.add(serialServer);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void run() {
        // Reset here so the loop can run again after an earlier stop.
        stopServer = false;
        if (config.isTvModule()) {
            // Each netConnected call handles at most one datagram; after a failure the socket is
            // null, so the next call rebinds it.
            while (!stopServer) {
                netConnected();
            }
        }
    }

    private void netConnected() {
        try {
            // The socket is created unbound because address reuse must be set before bind to take
            // effect.
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket(null);
                SocketAddress socketAddress = new InetSocketAddress(port);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                socket.bind(socketAddress);
            }
            // Datagrams longer than 1024 bytes are cut to the buffer size by UDP receive.
            data = new byte[1024];
            packet = new DatagramPacket(data, data.length);
            socket.receive(packet);// 阻塞接收

            output("EvaluateServer收到数据:" + PackageUtils.byte2String(data));
            EvaluateModel model = PackageUtils.unPackageEvaluate2Json(data);
            if (model != null) {
                String command = model.getCommand();
                ApplicationStateManager applicationState = (ApplicationStateManager) ManagerProvider
                        .getManager(ManagerProvider.APPMANAGER);
                IPlayerWindow playerWindow = applicationState.getPlayerWindow();
                // The sender's address and port are registered with the window so that its reply
                // goes back to that sender.
                InetAddress address = packet.getAddress();
                int port = packet.getPort();
                // Login, logon, logout and password change all go to the teller panel with both
                // callbacks set; logout also closes attention and evaluation, resumes video and
                // hides the fee text.
                if (command.equals(COMMAND_LOGIN) || command.equals(COMMAND_LOGON) ||
                        command.equals(COMMAND_LOGOUT) || command.equals(COMMAND_CHANGEPWD)) {
                    playerWindow.setTellerCallback(this, address, port, command);
                    playerWindow.setTellerInfoCallback(this, address, port, command);
                    playerWindow.changeTeller(model);
                    if (command.equals(COMMAND_LOGOUT)) {
                        playerWindow.closeAttentionEvaluate();
                        playerWindow.resumeVideo();
                        playerWindow.closeCollectFeesText();
                    }
                } else if (command.equals(COMMAND_TIPS)) {
                    playerWindow.closeSecondaryEvaluate();// 关闭二次评价
                    playerWindow.closeCollectFeesText();// 关闭收费公示
                    //暂停视频播放
					playerWindow.pauseVideo();
                    playerWindow.closeEvaluate();
                    playerWindow.setAttentionCallBack(this);
                    playerWindow.changeAttention(model);
                    // After receive, the packet still holds the sender's address and the received
                    // length, so this sends the same datagram back to the sender as an
                    // acknowledgement.
                    socket.send(packet);
                }
                //二次评价
                else if (command.equals(COMMAND_EVALUATE)) {
                    // Opening a secondary evaluation pauses video and closes the attention view
                    // first; the result arrives later through sendEvaluateResultSocket.
                    playerWindow.setSecondaryCallBack();
                    playerWindow.closeCollectFeesText();// 关闭收费公示
                    //暂停视频播放
                    playerWindow.pauseVideo();
                    playerWindow.closeAttention();
                    playerWindow.changeEvaluate(model);
                    socket.send(packet);
                } else if (command.equals(COMMAND_EXHIBITION)) {
                    // 修改收费公示
                    playerWindow.changeCollectFeesText(model);
                    // After the fee text is shown, both evaluation views are closed.
                    playerWindow.closeSecondaryEvaluate();// 关闭二次评价
                    playerWindow.closeEvaluate();
                    socket.send(packet);
                }//开始录音
                else if (command.equals(SOUNDRECORDING)){
                    // The recording commands pass the model straight to the window and then echo
                    // the datagram like the other commands.
                    playerWindow.startSoundRecording(model);
                    socket.send(packet);
                } //关闭录音
                else if (command.equals(STOPRECORDING)){
                    playerWindow.stopSoundRecording(model);
                    socket.send(packet);
                }
            }
        } catch (Exception e) {
            // On any error the socket is closed and cleared, so the next loop pass binds a new
            // one.
            if (socket != null) {
                socket.disconnect();
                socket.close();
                socket = null;
            }
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            try {
                // Drops the buffer and packet after every datagram, whether handling succeeded or
                // failed.
                if (data != null) {
                    data = null;
                }
                if (packet != null) {
                    packet = null;
                }
            } catch (Exception e) {
                Log.e(tag, e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    // 左右大括号数量相同时认为数据接收完整
    private boolean isComplete(String serialResult) {
        // Counts braces by how much removing each kind shortens the string: "{a{b}}" becomes
        // length 4 both ways, so it is complete; "{a{b}" gives 3 and 4, so it is not. Text with no
        // braces counts as complete, and null gives false through the catch.
        boolean result = false;
        try {
            String strLeft = serialResult.replace("{", "");
            int left = strLeft.length();
            String strRight = serialResult.replace("}", "");
            int right = strRight.length();
            if (left == right) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Reads one serial port in a loop: it joins chunks into a message, parses the message once its
     * braces balance, then acts on the command.
     */
    public class SerialServer extends Thread {
        private boolean isRun = true;
        private SerialPort serialPort = null;
        /**
         * Time of the previous read, used to decide whether the next chunk continues the same
         * message.
         */
        private long lastTime = 0;

        public SerialServer(SerialPort mSerialPort, String path) {
            serialPort = mSerialPort;
        }

        /**
         * Clears the loop flag and closes this thread's port; the loop then ends on its next
         * check.
         */
        public void stopTherad() {
            isRun = false;
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
        }

        @Override
        public void run() {
            // Holds the partial message across reads until its braces balance.
            String serialResult = "";

            if (serialPort != null) {
                while (isRun) {
                    try {

                        InputStream inputStream = serialPort.getInputStream();
                        byte[] bRec = null;
                        byte[] rbuf = new byte[512];
                        // Reads up to 512 bytes; the chunk is then copied to an array of exactly
                        // the length read.
                        int len = inputStream.read(rbuf);

                        if (len > 0) {
                            bRec = new byte[len];
                            for (int i = 0; i < len; i++) {
                                bRec[i] = rbuf[i];
                            }
                        }
                        StringBuilder localStringBuilders = new StringBuilder();
                        // Decoded as GB2312, the same charset this class uses to write serial
                        // replies.
                        localStringBuilders.append(new String(bRec, "gb2312"));
                        Log.d(tag, localStringBuilders.toString());

                        // 1秒内收到的数据视为同一条消息拼接
                        long currentTime = System.currentTimeMillis();
                        // Example: chunks at 1000 ms and 1600 ms differ by 600, so the second is
                        // appended; a chunk at 2700 ms differs by 1100 and starts a new message.
                        if ((currentTime - lastTime) < 1000) {
                            serialResult = serialResult + localStringBuilders.toString();
                        } else {
                            serialResult = localStringBuilders.toString();
                        }
                        lastTime = currentTime;

                        // Until the braces balance, nothing is parsed and the text keeps growing.
                        if (isComplete(serialResult)) {

                            // Messages longer than 100 characters are logged as their first 50
                            // only.
                            if (serialResult.length() > 100) {
                                output("EvaluateServer收到数据过长，显示部分:" + serialResult.substring(0, 50));
                            } else {
                                output("EvaluateServer收到数据:" + serialResult);
                            }
                            Log.d(tag,"serialResult= "+serialResult);
                            EvaluateModel model = PackageUtils.unPackageEvaluate2Json(serialResult);
                            if (model != null) {

                                String command = model.getCommand();
                                ApplicationStateManager applicationState = (ApplicationStateManager) ManagerProvider
                                        .getManager(ManagerProvider.APPMANAGER);
                                IPlayerWindow playerWindow = applicationState.getPlayerWindow();

                                // The address is null because there is no network peer; storing
                                // the port first lets replies from these callbacks reach this
                                // device.
                                if (command.equals(COMMAND_LOGIN) || command.equals(COMMAND_LOGON) ||
                                        command.equals(COMMAND_LOGOUT) || command.equals(COMMAND_CHANGEPWD)) {
                                    // Replies through sendSocket go to the port whose request set the callback.
                                    mSerialPort = serialPort;
                                    playerWindow.setTellerCallback(EvaluateServer.this, null, port, command);
                                    playerWindow.setTellerInfoCallback(EvaluateServer.this, null, port, command);
                                    playerWindow.changeTeller(model);

                                    if (command.equals(COMMAND_LOGOUT)) {
                                        playerWindow.closeAttentionEvaluate();
                                        playerWindow.resumeVideo();
                                    }

                                } else if (command.equals(COMMAND_TIPS)) {
                                    //暂停视频播放
                                    playerWindow.pauseVideo();
                                    playerWindow.closeEvaluate();
                                    playerWindow.setAttentionCallBack(EvaluateServer.this);
                                    playerWindow.changeAttention(model);
                                    // Sends the accumulated message back to the same port in
                                    // GB2312 as the acknowledgement.
                                    outputStream = null;
                                    outputStream = serialPort.getOutputStream();
                                    if (outputStream != null) {
                                        byte[] tempresult = serialResult.getBytes("gb2312");
                                        outputStream.write(tempresult);
                                        outputStream.flush();
                                    }
                                } else if (command.equals(COMMAND_EVALUATE)) {
                                    //暂停视频播放
                                    playerWindow.pauseVideo();
                                    playerWindow.closeAttention();
                                    // The port is stored before the result callback is registered,
                                    // so the result of this evaluation is written to this device.
                                    mSerialPort = serialPort;
                                    playerWindow.setEvaluateResultSocket(EvaluateServer.this, null, port);
                                    playerWindow.changeEvaluate(model);
                                }
                            }
                            // Cleared after every balanced message, even one that did not parse to
                            // a model.
                            serialResult = "";
                        }
                    } catch (Exception e) {
                        // An error only ends the current pass; the loop keeps reading.
                        output("EvaluateServer Exception:" + e.toString());
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    try {
                        // Waits 50 ms between reads.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Writes to both logcat and the app's LogManager under this class's tag.
     */
    private void output(String str) {
        Log.d(tag, str);
        LogManager manager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        manager.log(tag, str);
    }

    @Override
    public void onDestroy() {
        stopThread();
        super.onDestroy();
    }

    public void stopThread() {
        // Setting the flag before closing the socket matters: closing makes a blocked receive
        // throw, and the loop then sees the flag and exits.
        stopServer = true;
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
                Log.e(tag, e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        //串口设备清理
        if (threads.size() != 0) {
            for (SerialServer thread : threads) {
                thread.stopTherad();
            }
            threads.clear();
        }
        // Closes the port kept for serial replies, then the last output stream taken from it.
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            outputStream = null;
        }
    }

    @Override
    public void sendSocket(String info, InetAddress address, int port, String command) {
        output("Result:" + info);
        // Replies other than evaluation results are wrapped: ret is 0 when the text contains "成功"
        // and 1 otherwise, then 2 when it contains "图片数据为空"; for example "登录成功" gives ret 0.
        if (!command.equals(COMMAND_EVALUATE_RESULT)) {//评价结果不封装
            EvaluateModel evaluateModel = new EvaluateModel();
            evaluateModel.setCommand(command);
            evaluateModel.setRet(info.contains("成功") ? 0 : 1);
            //二次评价获取图片为空返回2
            if(info.contains("图片数据为空"))
                evaluateModel.setRet(2);
            evaluateModel.setMessage(info);
            // The wrapped model's string form replaces the raw text as the payload.
            info = evaluateModel.toString();
        }

        if (config.isTvModule()) {
            // UDP replies go out on a pool thread through the shared socket, to the address and
            // port the window got when the callback was registered.
            new SendSocketTask(socket, address, port)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
        } else {
            try {
                outputStream = null;
                // Serial replies go to whichever port last stored itself in mSerialPort; write
                // errors are printed and not rethrown.
                outputStream = mSerialPort.getOutputStream();
                if (outputStream != null) {
                    byte[] tempresult = info.getBytes("gb2312");
                    outputStream.write(tempresult);
                    outputStream.flush();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void sendSocketInfo(String info, InetAddress address, int port, String command) {
        // Teller-info replies follow the same wrapping and routing as teller replies.
        sendSocket(info, address, port, command);
    }

    @Override
    public void sendEvaluateResultSocket(String info, InetAddress address, int port) {
        // Evaluation results are sent as given, since this command skips the wrapping in
        // sendSocket.
        sendSocket(info, address, port, COMMAND_EVALUATE_RESULT);
    }

    @Override
    public void evaluateResumeVideo() {
        //恢复视频播放
        ApplicationStateManager applicationState = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);
        IPlayerWindow playerWindow = applicationState.getPlayerWindow();
        playerWindow.resumeVideo();
    }

    @Override
    public void attentionResumeVideo() {
        // Closing the attention view resumes video the same way as closing an evaluation.
        evaluateResumeVideo();

    }

    /**
     * Sends one text payload as a datagram from a background thread, using the socket it was given
     * when created.
     */
    private class SendSocketTask extends AsyncTask<String, Void, Void> {
        private DatagramSocket mSocket;
        private InetAddress mAddress;
        private int mPort;

        SendSocketTask(DatagramSocket socket, InetAddress address, int port) {
            mAddress = address;
            mSocket = socket;
            mPort = port;
        }

        @Override
        protected Void doInBackground(String... params) {
            // If the socket was null when the task was created, nothing is sent.
            if (mSocket != null) {
                try {
                    // The text is turned into bytes by Utils.pack before being sent.
                    byte[] sendSocket = Utils.pack(params[0]);
                    DatagramPacket datagramPacket = new DatagramPacket(sendSocket,
                            sendSocket.length, mAddress, mPort);
                    mSocket.send(datagramPacket);
                } catch (Exception e) {
                    // A failed send closes the shared socket, so the receive loop's blocked call
                    // fails and the loop binds a new socket.
                    if (mSocket != null) {
                        mSocket.disconnect();
                        mSocket.close();
                        mSocket = null;
                    }
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            return null;
        }
    }

}
