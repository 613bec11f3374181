/*
 * Connects to a TCP signaling server on its own thread, reads newline-delimited text and hands
 * each line to the observer on that thread. connect may run once per instance; connectBlocking
 * waits on a latch that the thread releases once the socket opens or fails, then reports whether
 * it opened. Each incoming pong line schedules a pong reply and a timeout message on the supplied
 * Handler, and closing or failing cancels both. close acts only on its first call and closes the
 * socket.
 */
package org.bradarex.apprtc.connection.tcp;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class TcpSocketClient implements Runnable{
    public final String TAG = "devlog" + TcpSocketClient.class.getSimpleName();

    private int port;
    private String serverIp;
    private Thread connectReadThread;
    private SocketWrap socketWrap;
    private TcpSocketConnectionObserver observer;
    /**
     * Released by the read thread when the socket opens, when close() came first, or when
     * connecting fails.
     */
    private CountDownLatch connectLatch = new CountDownLatch( 1 );
    private volatile boolean opened = false;

    private final AtomicBoolean isclosed = new AtomicBoolean(false);

    private Handler handler;
    public static final int WEB_SOCKET_HEART_BEAT_INTERVAL = 4 * 1000;
    public static final int WEB_SOCKET_HEART_BEAT_TIME_OUT = 10 * 1000;
    public static final int HANDLE_WEB_SOCKET_HEART_BEAT_CHECK = 200000 + 337619;
    public static final int HANDLE_WEB_SOCKET_HEART_BEAT_TIME_OUT = 200000 + 337618;

    public interface TcpSocketConnectionObserver {
        void onMessage(String message);
        void onOpen();
        void onClose();
        void onError(Exception e);
    }

    public TcpSocketClient(String serverIp, int port, Handler handler) {
        this.serverIp = serverIp;
        this.port = port;
        this.handler = handler;
    }

    public void setTcpSocketConnectionObserver(TcpSocketConnectionObserver observer){
        this.observer = observer;
    }

    /**
     * Blocks until the read thread releases the latch; returns false when connecting failed or
     * close() ran before the streams were set up.
     */
    public boolean connectBlocking() throws InterruptedException {
        connect();
        connectLatch.await();
        return opened;
    }

    /**
     * The thread field doubles as a once-only guard, so a second connect throws.
     */
    public void connect() {
        if( connectReadThread != null )
            throw new IllegalStateException( "TcpSocketClient objects are not reuseable" );
        connectReadThread = new Thread(this);
        connectReadThread.setName("TcpSocketClientConnectReadThread-" + connectReadThread.getId());
        connectReadThread.start();
    }

    @Override
    public void run() {
        try {
            Socket socket = new Socket(serverIp, port);
            socketWrap = new SocketWrap(socket);
            // close() may run while the socket is still connecting; then the latch is released and
            // finally closes the new socket without opening it.
            if (isclosed.get()) {
                connectLatch.countDown();
                return;
            }

            PrintWriter out = new PrintWriter(socket.getOutputStream());
            socketWrap.out = out;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socketWrap.in = bufferedReader;

            // opened is set before the latch drops so connectBlocking reads true.
            opened = true;
            connectLatch.countDown();
            observer.onOpen();

            String inputString;
            while (true) {
                try {
                    inputString = bufferedReader.readLine();
                    // null means the peer ended the stream.
                    if (inputString == null) {
                        onClose();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A SocketException whose message contains close is reported as a close, any
                    // other read failure as an error.
                    if((e instanceof SocketException) && e.getMessage().contains("close")) {
                        onClose();
                    }else{
                        onError(e);
                    }
                    break;
                }

                if ("ping".equalsIgnoreCase(inputString)) {
                    // Pings from the server are ignored
                } else if ("pong".equalsIgnoreCase(inputString)) {
                    onPong();
                }else{
                    observer.onMessage(inputString);
                }
            }
        } catch (IOException e) {
            // A connect failure releases the latch so connectBlocking returns with opened false.
            if( connectLatch.getCount() == 1 )
                connectLatch.countDown();
            onError(e);
        }finally {
            if(socketWrap != null) {
                socketWrap.close();
            }
        }
    }

    /**
     * Close and error both cancel the pending pong reply and timeout message, but only when an
     * observer is set.
     */
    private void onClose(){
        if(observer != null) {
            if (handler != null && heartBeatTask != null) {
                handler.removeMessages(HANDLE_WEB_SOCKET_HEART_BEAT_TIME_OUT);
                handler.removeCallbacks(heartBeatTask);
                heartBeatTask = null;
            }

            observer.onClose();
        }
    }

    private void onError(Exception e){
        Log.e(TAG, "onError():"+e.getMessage());
        if(observer != null) {
            observer.onError(e);

            if (handler != null && heartBeatTask != null) {
                handler.removeMessages(HANDLE_WEB_SOCKET_HEART_BEAT_TIME_OUT);
                handler.removeCallbacks(heartBeatTask);
                heartBeatTask = null;
            }
        }
    }

    Runnable heartBeatTask;
    /**
     * Each pong from the server schedules a pong reply after 4 s and re-arms the 10 s timeout
     * message, removing the previous one first; if no pong follows in time, the Handler receives
     * HANDLE_WEB_SOCKET_HEART_BEAT_TIME_OUT.
     */
    private void onPong() {
        Log.i(TAG, "on Web socket Pong");
        try {
            if (handler != null) {
                heartBeatTask = new Runnable() {
                    @Override
                    public void run() {
                        send("pong");
                    }
                };

                handler.removeMessages(HANDLE_WEB_SOCKET_HEART_BEAT_TIME_OUT);
                handler.removeCallbacks(null);

                handler.postDelayed(heartBeatTask, WEB_SOCKET_HEART_BEAT_INTERVAL);
                handler.sendEmptyMessageDelayed(HANDLE_WEB_SOCKET_HEART_BEAT_TIME_OUT, WEB_SOCKET_HEART_BEAT_TIME_OUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the text when no socket exists yet or after close().
     */
    public void send(String text) {
        if(socketWrap != null){
            socketWrap.send(text);
        }
    }

    /**
     * Only the first call acts; later calls return at once.
     */
    public void close(){
        if(isclosed.getAndSet(true)){
            return;
        }

        if (this.socketWrap != null) {
            this.socketWrap.close();
            socketWrap = null;
        }
    }
}
