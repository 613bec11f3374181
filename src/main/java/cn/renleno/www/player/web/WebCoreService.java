/*
 * Runs the app's embedded web site as an Android service: an AndServer HTTP server on the local IP
 * address at port 9090, and a WebSocket log server on port 9091 that follows it. The WebSocket
 * server is started from the HTTP server's onStarted callback and stopped from onStopped. onCreate
 * clears leftover session files and the zip file, then builds the server; onStartCommand starts it
 * and onDestroy shuts it down. mContext exposes the application context while the service exists
 * and is null after it is destroyed.
 */
package cn.renleno.www.player.web;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.web.controller.PlayerController;
import cn.renleno.www.player.web.controller.PlayerLogWebSocketServer;
import cn.renleno.www.player.web.util.NetUtils;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.java_websocket.server.WebSocketServer;

public class WebCoreService extends Service {

    private Server mServer;
    public static Context mContext;
    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static long SESSION_TIMEOUT= 30*60*1000;
    private WebSocketServer webSocketServer;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        //开启服务的时候，将会话文件删除
        File sessionRootFile=new File(mContext.getCacheDir (), "andserver_session");
        IOUtils.delFileOrFolder (sessionRootFile);

        final ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);


        // Any zip file left at this path is deleted before the server runs again.
        String zipFilePath = PlayerController.getZipFilePath(mContext);
        File file = new File(zipFilePath);
        IOUtils.delFileOrFolder(file);


        mServer = AndServer.serverBuilder()
                .inetAddress(NetUtils.getLocalIPAddress())
                .port(9090)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        String hostAddress = mServer.getInetAddress().getHostAddress();
                        PlayerLogWriter.getLogWriter().runLog("android's website("+hostAddress+") is started ...");

                        // The WebSocket server is created only on the first start within this
                        // service instance.
                        if (webSocketServer == null) {

                            webSocketServer = new PlayerLogWebSocketServer(new InetSocketAddress(9091));

                            // Lets port 9091 be bound again while a previous socket on it is still
                            // closing.
                            webSocketServer.setReuseAddr(true);

                            webSocketServer.start();
                        }

                    }

                    @Override
                    public void onStopped() {

                        PlayerLogWriter.getLogWriter().runLog("android's website is stopped ...");
                        if (webSocketServer != null) {
                            try {
                                webSocketServer.stop();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    @Override
                    public void onException(Exception e) {

                        PlayerLogWriter.getLogWriter().runLog("android's website is exception ...");
                        PlayerLogWriter.getLogWriter().log(e);

                    }
                })
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        // Cleared so the static field does not keep holding the context after the service is gone.
        mContext = null;
        super.onDestroy();
    }

    /**
     * Start service.
     */
    private void startServer() {
        // onStartCommand runs on every start request, so a server that is already running is only
        // logged, not started a second time.
        if (mServer.isRunning()) {
            String hostAddress = mServer.getInetAddress().getHostAddress();
            PlayerLogWriter.getLogWriter().runLog("android's website("+hostAddress+") is started ...");
        } else {
            mServer.startup();
        }
    }

    /**
     * Close service.
     */
    private void stopServer() {
        mServer.shutdown();
    }

}
