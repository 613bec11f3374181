/*
 * Runs the TCP signaling server side: on open it replies "pong" to the new socket, and on close or
 * error it tells the owning MultiTcpSocketServer that the user left. Received messages and pongs
 * are forwarded to the CallBack on a single-thread executor, so they are handled in arrival order
 * off the socket thread. A timeout check loop starts with startCheckUserTimeout(), first after 7 s
 * and then every 10 s while CallBack.onCheckUserTimeout() reports the room is not empty; stop()
 * cancels any pending check.
 */
package org.bradarex.apprtc.connection.tcp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP signaling server. Socket events are handed to a {@link CallBack} on a
 * single-thread executor, and connected users are periodically checked for timeouts.
 */
public class MultiTcpSocketChannelServer extends TcpSocketServer {
  /**
   * Message code that marks a pending user timeout check on the handler.
   */
  private static final int USER_TIMEOUT = 537619;
  private final String TAG = "sigrtc" + MultiTcpSocketChannelServer.class.getSimpleName();
  /**
   * Created without an explicit Looper, so it binds to the looper of the thread that constructs
   * the server; that thread must have one.
   */
  private final Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == USER_TIMEOUT) {
        executor.execute(new Runnable() {
          @Override
          public void run() {
            if(callBack != null) {
              boolean isRoomEmpty = callBack.onCheckUserTimeout();
              // Pending checks are cleared before the next is scheduled, keeping at most one
              // queued; an empty room or null callBack ends the loop until startCheckUserTimeout()
              // is called again.
              handler.removeMessages(USER_TIMEOUT);
              if(!isRoomEmpty) {
                handler.sendEmptyMessageDelayed(USER_TIMEOUT, 10000);
              }
            }
          }
        });
      }
      return false;
    }
  });
  private MultiTcpSocketServer serverManager;
  private ExecutorService executor;
  private CallBack callBack;

  public MultiTcpSocketChannelServer(MultiTcpSocketServer serverManager,int port ,CallBack callBack) {
    super(port);
    this.serverManager = serverManager;
    executor = Executors.newSingleThreadExecutor();
    this.callBack = callBack;
  }

  public interface CallBack {
    void onMessage(SocketWrap sc,String info);
    void onPong(SocketWrap conn);

    boolean onCheckUserTimeout();
  }

  @Override
  public void onStart() {
  }

  @Override public void onOpen(SocketWrap sc) {
    Log.i(TAG, "Some one Connected..............");
    // Every new connection gets "pong" as its first message.
    sc.send("pong");
  }

  @Override public void onClose(SocketWrap sc) {
    Log.i(TAG, "disconnect  socket  closing....................");
    // Close and error both route to UserLeave on the owning server.
    serverManager.UserLeave(sc);
  }

  /**
   * Hands received messages to the callback.
   *
   * @param sc: the connection the message came from.
   * @param message: the received message.
   */
  @Override public void onMessage(final SocketWrap sc,final String message) {
    try {
      // Runs on the single executor thread, so CallBack.onMessage calls never overlap; a rejected
      // submission is caught and printed.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          if(callBack != null) {
            callBack.onMessage(sc, message);
          }
        }
      });
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onError(SocketWrap conn, Exception ex) {
    Log.e(TAG, " disconnect Socket Exception:" + ex.toString());
    serverManager.UserLeave(conn);
  }

  @Override
  public void onPong(final SocketWrap conn) {
    try {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          if(callBack != null) {
            callBack.onPong(conn);
          }
        }
      });
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void stop() {
    if(handler != null) {
      // Cancels only queued timeout checks; the base server is then stopped.
      handler.removeMessages(USER_TIMEOUT);
    }
    super.stop();
  }

  public void startCheckUserTimeout() {
    if(handler != null) {
      handler.removeMessages(USER_TIMEOUT);
      // The first check runs after 7000 ms; later ones are rescheduled every 10000 ms from the
      // check itself.
      handler.sendEmptyMessageDelayed(USER_TIMEOUT, 7000);
    }
  }

}
