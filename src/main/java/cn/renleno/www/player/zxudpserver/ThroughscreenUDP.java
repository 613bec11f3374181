/*
 * An Android service that, once created, runs a thread receiving UDP datagrams on port 9002 and
 * forwards their decoded text to the player window's changeThroughScreenData. Each loop pass opens
 * a fresh socket with address reuse and broadcast enabled, and receives one datagram of up to 1024
 * bytes. The pass then decodes it with PackageUtils.unPackageSUNNY, echoes the packet back to its
 * sender and closes the socket. Errors are logged and the loop carries on with a new socket. It
 * stops when stopThread, called from onDestroy, sets the stop flag and closes the socket to wake a
 * blocked receive.
 */
package cn.renleno.www.player.zxudpserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.playercomponents.util.PackageUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 隔空投屏使用UDP
 */
public class ThroughscreenUDP extends Service implements Runnable{

    /**
     * Built from UDPServer, so this service's log lines carry the same tag as that service.
     */
    private static final String tag = UDPServer.class.getSimpleName();
    //服务端监听的端口
    private int port = 9002;
    /**
     * volatile so the server thread sees a stop request made by stopThread on another thread.
     */
    private volatile boolean stopserver=false;

    /**
     * Shared between the server thread and stopThread. It is null between passes and after an
     * error.
     */
    private DatagramSocket socket;

    private DatagramPacket packet;

    private byte[] data;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    Thread serverThread;

    @Override
    public void onCreate() {
        System.out.println("---------------------------------------------------");
        // Receiving runs on its own thread because receive blocks until a datagram arrives.
        serverThread =new Thread(this);
        serverThread.start();
        super.onCreate();
    }

    @Override

    public void run() {
        stopserver=false;
        while(!stopserver) {
            try {

                // Created unbound (null address) so that setReuseAddress is applied before bind,
                // the point where it takes effect.
                socket = new DatagramSocket(null);

                SocketAddress socketAddr = new InetSocketAddress(port);

                socket.setReuseAddress(true);

                socket.setBroadcast(true);

                socket.bind(socketAddr);

                //直接设置byte数组大小

                data = new byte[1024];

                // A datagram longer than the 1024-byte buffer is cut to 1024 bytes by receive.
                packet = new DatagramPacket(data, data.length);

                //接受一条信息

                socket.receive(packet);

                // The whole buffer is decoded, not only packet.getLength() bytes. A null result
                // skips the window update, but the echo below still runs.
                String tmp = PackageUtils.unPackageSUNNY(data);
                output("UDPSever收到数据:"+tmp);

                if(tmp != null){
                    ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider
                            .getManager(ManagerProvider.APPMANAGER);
                    IPlayerWindow playerWindow = asm.getPlayerWindow();
                    playerWindow.changeThroughScreenData(tmp);
                }

                // After receive, the packet holds the sender's address and the received length, so
                // this sends the same bytes back to the sender.
                socket.send(packet);
                // 每轮都会新建套接字，用完后关闭以免泄漏
                socket.close();
                // Clearing the field stops stopThread and the catch block from acting on a closed
                // socket.
                socket = null;
            } catch (Exception e) {
                // Also reached when stopThread closes the socket during receive. The loop then
                // checks stopserver again before opening another socket.
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
                Log.e(tag, e.toString());
                PlayerLogWriter.getLogWriter()
                        .log(e);
            } finally {
                try {
                    // Both references are dropped so the next pass allocates a fresh buffer and
                    // packet.
                    if (data != null) {
                        data = null;
                    }
                    if (packet != null) {
                        packet= null;
                    }

                } catch (Exception ex) {
                    Log.e(tag, ex.toString());
                    PlayerLogWriter.getLogWriter()
                            .log(ex);
                }
            }
        }
    }
    /**
     * Writes each message to both logcat and the LogManager.
     */
    private void output(String message) {
        Log.d(tag, message);
        LogManager logManger = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        logManger.log(tag, message);
    }
    @Override
    public void onDestroy() {
        stopThread();
        super.onDestroy();
    }

    public void stopThread() {
        // The flag is set before closing so that, once receive is woken, the loop ends instead of
        // opening a new socket.
        stopserver=true;
        if (socket != null) {
            try {
                // 只关闭：唤醒阻塞中的receive，由服务线程自行断开并清空socket
                socket.close();
            } catch (Exception e) {
                Log.e(tag, e.toString());
                PlayerLogWriter.getLogWriter()
                        .log(e);
            }
        }
    }
}
