/*
 * Runs as a background service that receives teller login and evaluation commands and passes them
 * to the player window. On a TV module it does this through a UDP server thread; otherwise it
 * reads every usable serial port. Each incoming message is parsed into an
 * EvaluateModel_Government, and its command picks the player-window calls to make. Login-type
 * commands register this service as the callback that receives results. Results come back through
 * sendSocket, which replies over UDP to the sender or writes to the serial port that last
 * delivered a complete message. The "process" command is handed to a main-thread Handler, which
 * starts recording.
 */
package cn.renleno.www.player.components.component.government.evaluate;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.player.components.component.government.Attention_Government;
import cn.renleno.www.player.components.component.government.EvaluateContainer;
import cn.renleno.www.player.components.component.government.TellerInfoContainer;
import cn.renleno.www.player.components.component.government.util.TellerView_Government;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.receiver.NetWorkStateReceiver;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.PackageUtils;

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

public class EvaluateServer_Government extends Service implements
        Runnable, TellerView_Government.ITellerLoginCallBack, TellerInfoContainer.ITellerInfoCallBack, EvaluateContainer.IEvaluateResultCallBack, Attention_Government.IAttentionCallBack {

    private NetWorkStateReceiver netWorkStateReceiver;
    private DatagramSocket socket;
    /**
     * The receive buffer and packet are created anew for each receive in netConnected and cleared
     * in its finally block.
     */
    private byte[] data;
    private DatagramPacket packet;
    ConfigurationManager config = (ConfigurationManager) ManagerProvider
            .getManager(ManagerProvider.CONFIGMANAGER);

    private static final String COMMAND_LOGIN = "login";
    private static final String COMMAND_LOGON = "logon";
    private static final String COMMAND_LOGOUT = "logout";
    private static final String COMMAND_CHANGEPWD = "chanagepwd";
    private static final String COMMAND_EVALUATE = "evaluate";
    private static final String COMMAND_EVALUATE_RESULT = "evaluateresult";
    private static final String COMMAND_EVALUATE_PROCESS = "process";
    private static final String COMMAND_TIPS = "tips";

    private final static String tag = EvaluateServer_Government.class.getSimpleName();

    /**
     * The local port bound for UDP receive; the serial path also passes it as the reply port when
     * registering the teller callback.
     */
    private int port = 6107;
    private boolean stopServer = false;
    private IPlayerWindow playerWindow;
    private Thread serverThread;

    private SerialPortFinder serialPortFinder;
    private int baudrate = 115200;
    /**
     * Reads one serial port on its own thread, joins the chunks that belong to one message and
     * dispatches each complete message.
     */
    public class SerialServer extends Thread {
        private boolean isRun = true;
        private SerialPort serialPort = null;
        private long lastTime = 0;

        public SerialServer(SerialPort serialPort, String path) {
            this.serialPort = serialPort;
        }

        /**
         * Clears the loop flag so run exits after its current pass, then closes and drops the
         * port.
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
            String serialResult = "";
            if (serialPort != null) {
                while (isRun) {
                    try {
                        InputStream is = serialPort.getInputStream();
                        byte[] bRec = null;
                        // Each pass reads up to 512 bytes, copies the bytes actually read and
                        // decodes them as GB2312.
                        byte[] buffer_ = new byte[512];
                        int size = is.read(buffer_);
                        if (size > 0) {
                            bRec = new byte[size];
                            for (int i = 0; i < size; i++) {
                                bRec[i] = buffer_[i];
                            }
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append(new String(bRec, "gb2312"));
                        Log.d("EvaluateServer", sb.toString());

                        // data arriving within a second belongs to the same message
                        if (System.currentTimeMillis() - lastTime < 1000) {
                            serialResult += sb.toString();
                        } else {
                            serialResult = sb.toString();
                        }
                        lastTime = System.currentTimeMillis();

                        // Once braces balance, this port becomes the reply channel for sendSocket.
                        // Log output is cut to the first 50 characters for messages longer than
                        // 100.
                        if (isComplete(serialResult)) {
                            mSerialPort = serialPort;
                            if (serialResult.length() > 100) {
                                output("EvaluateServer收到数据过长，显示部分:" + serialResult.substring(0, 50));
                            } else {
                                output("EvaluateServer收到数据:" + serialResult);
                            }
                            Log.d(tag, "serialResult= " + serialResult);
                            EvaluateModel_Government evaluateModel = PackageUtils
                                    .unPackageEvaluate2Json(serialResult);
                            if (null != evaluateModel) {
                                String command = evaluateModel.getCommand();
                                ApplicationStateManager app = (ApplicationStateManager) ManagerProvider
                                        .getManager(ManagerProvider.APPMANAGER);
                                IPlayerWindow playerWindow = app.getPlayerWindow();
                                // Login, logon, logout and password-change commands register this
                                // service as the teller-info callback with a null address, then
                                // update the teller shown. A logout also closes the attention and
                                // evaluation view and resumes video.
                                if (command.equals(COMMAND_LOGIN) || command.equals(COMMAND_LOGON) || command.equals(COMMAND_LOGOUT)
								|| command.equals(COMMAND_CHANGEPWD)) {
                                    playerWindow.setTellerInfoCallback_Government(
                                            EvaluateServer_Government.this, null, port, command);
                                    playerWindow.changeTeller_Government(evaluateModel);
                                    if (command.equals(COMMAND_LOGOUT)) {
                                        playerWindow.closeAttentionEvaluate();
                                        playerWindow.resumeVideo();
                                    }
                                } else if (command.equals(COMMAND_TIPS)) {

                                } else if (command.equals(COMMAND_EVALUATE)) {

                                }
                            }
                            // The buffer is cleared only after a complete message, whether or not
                            // it parsed.
                            serialResult = "";
                        }
                    } catch (Exception e) {
                        output("EvaluateServer Exception:" + e.toString());
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                    try {
                        // Pauses 50 ms between reads.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Every serial reader started by getAllDevicesPath, kept so that stopThread can stop each one.
     */
    private List<SerialServer> threads = new ArrayList<SerialServer>();
    /**
     * Serial port that last delivered a complete message; sendSocket writes replies to it.
     */
    private SerialPort mSerialPort = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // A TV module starts a single UDP server thread, guarded by the null check; any other
        // device opens its serial ports instead.
        if (config.isTvModule()) {
            if (serverThread == null) {
                serverThread = new Thread(this);
                serverThread.start();
            }
        } else {
            getAllDevicesPath();
        }
        super.onCreate();
    }

    private void getAllDevicesPath() {
        serialPortFinder = new SerialPortFinder();
        String[] entries = serialPortFinder.getAllDevicesPath();
        for (String s : entries) {
            // The ttyGS0 to ttyGS3 paths and empty entries are skipped. Every other device path is
            // opened at 115200 baud with flags 0, and a port that fails to open is skipped.
            if (s.equals("/dev/ttyGS3") || s.equals("/dev/ttyGS2") || s.equals("/dev/ttyGS1") || s.equals("/dev/ttyGS0") || TextUtils.isEmpty(s)) {
                continue;
            }

            try {
                File file = new File(s);
                SerialPort serialPort = new SerialPort(file, baudrate, 0);
                SerialServer thread = new SerialServer(serialPort, s);
                thread.start();
                threads.add(thread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        stopServer = false;
        if (config.isTvModule()) {
            // Loops until stopThread sets stopServer; each pass handles one datagram.
            while (!stopServer) {
                netConnected();
            }
        }
    }

    private void netConnected() {
        try {
            // The socket is rebuilt here after an error closes it. Address reuse lets it rebind to
            // the same port, and broadcast allows broadcast packets.
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket(null);
                SocketAddress sock = new InetSocketAddress(port);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                socket.bind(sock);
            }
            // receive blocks until a datagram arrives or the socket is closed, filling at most
            // 1024 bytes.
            data = new byte[1024];
            packet = new DatagramPacket(data, data.length);
            socket.receive(packet);
            output("EvaluateServer收到数据:" + PackageUtils.byte2String(data));
            EvaluateModel_Government evaluateModel = PackageUtils
                    .unPackageEvaluate2Json(data);
            if (null != evaluateModel) {
                String command = evaluateModel.getCommand();
                ApplicationStateManager app = (ApplicationStateManager) ManagerProvider
                        .getManager(ManagerProvider.APPMANAGER);
                this.playerWindow = app.getPlayerWindow();
                InetAddress address = packet.getAddress();
                // The sender's address and port are passed to the callback, so replies go back to
                // whoever sent the command.
                int port = packet.getPort();
                if (command.equals(COMMAND_LOGIN) || command.equals(COMMAND_LOGON) || command.equals(COMMAND_LOGOUT)
						|| command.equals(COMMAND_CHANGEPWD)) {
                    playerWindow.setTellerInfoCallback_Government(this, address,
                            port, command);
                    playerWindow.changeTeller_Government(evaluateModel);
                    if (command.equals(COMMAND_LOGOUT)) {
                        playerWindow.closeAttentionEvaluate_Government();
                        playerWindow.resumeVideo();
                    }
                } else if (command.equals(COMMAND_TIPS)) {

                } else if (command.equals(COMMAND_EVALUATE)) {

                } else if (command.equals(COMMAND_EVALUATE_PROCESS)) {
                    // A pending start-record message is dropped before a new one is queued, so
                    // only the latest model is used. The received packet is then sent back
                    // unchanged to its sender.
                    handler.removeMessages(START_RECORD);
                    Message msg = new Message();
                    msg.what = START_RECORD;
                    msg.obj = evaluateModel;
                    handler.sendMessage(msg);
                    socket.send(packet);
                }
            }
        } catch (Exception e) {
            // Any failure, including the close made by stopThread, disconnects and drops the
            // socket so that the next pass of run builds a new one.
            if (socket != null) {
                socket.disconnect();
                socket.close();
                socket = null;
            }
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            try {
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

    // a message is complete when its opening and closing braces balance
    private boolean isComplete(String serialResult) {
        try {
            // Removing each brace type and comparing lengths checks whether the counts of "{" and
            // "}" match. For example, "{a{b}" gives 3 against 4, so it is incomplete. A string
            // with no braces counts as complete.
            String s1 = serialResult.replace("{", "");
            int n1 = s1.length();
            String s2 = serialResult.replace("}", "");
            int n2 = s2.length();
            if (n1 == n2) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void output(String message) {
        Log.d(tag, message);
        ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag, message);
    }

    @Override
    public void onDestroy() {
        stopThread();
        if (handler != null) {
            // Pending handler messages are dropped so no recording starts after the service is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    public void stopThread() {
        stopServer = true;
        if (socket != null) {
            try {
                // Only close here: it wakes the blocked receive (which holds the socket disconnect would
                // wait for), and the server thread then disconnects and clears the socket itself.
                socket.close();
            } catch (Exception e) {
                Log.e(tag, e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        // Each serial reader is stopped and the list emptied, then the reply port and its output
        // stream are closed.
        if (threads.size() != 0) {
            for (SerialServer thread : threads) {
                thread.stopTherad();
            }
            threads.clear();
        }
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
        if (ops != null) {
            try {
                ops.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ops = null;
        }
    }

    /**
     * Sends one reply datagram off the main thread to a fixed address and port.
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
            if (mSocket != null) {
                try {
                    // The text is packed into bytes by BaseUtils.pack before sending. A send
                    // failure closes this task's socket reference, which is the server's socket,
                    // and logs the error.
                    byte[] data = BaseUtils.pack(params[0]);
                    DatagramPacket packet = new DatagramPacket(data,
                            data.length, mAddress, mPort);
                    mSocket.send(packet);
                } catch (Exception e) {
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

    private OutputStream ops = null;

    @Override
    public void sendSocket(String result, InetAddress address, int port, String command) {
        output("Result:" + result);
        // Results other than evaluation results are wrapped in a model. Its ret is 0 when the text
        // contains "成功" and 1 otherwise, and it becomes 2 when the text contains "图片数据为空"; the
        // message carries the raw text.
        if (!command.equals(COMMAND_EVALUATE_RESULT)) {
            EvaluateModel_Government evaluateModel = new EvaluateModel_Government();
            evaluateModel.setCommand(command);
            evaluateModel.setRet((result.contains("成功") ? 0 : 1));
            if(result.contains("图片数据为空")){
                evaluateModel.setRet(2);
            }
            evaluateModel.setMessage(result);
            result = evaluateModel.toString();
        }
        // A TV module replies over UDP using the server socket; other devices write the GB2312
        // bytes to the serial reply port.
        if (config.isTvModule()) {
            new SendSocketTask(socket, address, port).execute(result);
        } else {
            try {
                ops = null;
                ops = mSerialPort.getOutputStream();
                if (ops != null) {
                    byte[] b = result.getBytes("gb2312");
                    ops.write(b);
                    ops.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendSocketInfo(String result, InetAddress address, int port, String command) {
        sendSocket(result, address, port, command);
    }

    @Override
    public void sendEvaluateResultSocket(String result, InetAddress address, int port) {
        sendSocket(result, address, port, COMMAND_EVALUATE_RESULT);
    }

    private static final int START_RECORD = 1;
    private static final int CLOSE_RECORD = 2;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_RECORD:
                    EvaluateModel_Government evaluateModel = (EvaluateModel_Government) msg.obj;
                    // playerWindow is the field set by netConnected, so it is filled only after a
                    // UDP command has been handled.
                    if (playerWindow != null) {
                        playerWindow.startRecordAndVideo(evaluateModel);
                    }
                    break;
                case CLOSE_RECORD:
                    if (playerWindow != null) {
                        playerWindow.closeRecordAndVideo();
                    }
                    break;
            }
        }
    };

    @Override
    public void evaluateResumeVideo() {
        ApplicationStateManager app = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);
        // The player window is looked up afresh on each call.
        IPlayerWindow playerWindow = app.getPlayerWindow();
        playerWindow.resumeVideo();
    }

    @Override
    public void attentionResumeVideo() {
        evaluateResumeVideo();
    }
}
