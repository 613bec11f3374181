/*
 * Sets up one TCP signalling connection for a call, as the listening side or the connecting side
 * depending on whether the given IP is the wildcard address. On the listening side, a server
 * thread accepts connections and hands each one to a check thread. That thread claims a connection
 * only if it sends a SW_RTC_REQUEST whose session id matches and no peer is held yet, while UDP
 * broadcasts announce the call and later the answer. On the connecting side, the socket connects
 * and then sends that request. Both sides share one reading loop that turns newline-delimited
 * lines into onTCPMessage callbacks on the executor, with rawSocket, in and out guarded by
 * rawSocketLock. onAnswerError and onServerRtcCallUdpSend are called straight from socket threads
 * rather than through the executor.
 */
package org.bradarex.apprtc;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.TcpRequestModel;
import cn.renleno.www.player.services.rtc.model.TcpResponseModel;
import cn.renleno.www.player.services.rtc.model.TcpSessionDescription;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.utils.thread.ManualResetEvent;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ThreadUtils;

/**
 * TCP 信道连接管理
 * 
 */
@SuppressWarnings("unused")
public class TCPChannelClient {
	private final static String TAG = "TCPChannelClient";
	
	private final ExecutorService executor;
	private final ThreadUtils.ThreadChecker executorThreadCheck;
	private final TCPChannelEvents eventListener;
	private TCPSocket socket;
	/**
	 * Set by a check thread once it claims a matching connection, or by the server's disconnect();
	 * the server's connect() blocks on it after announcing the call.
	 */
	private ManualResetEvent socketTaskEvent = new ManualResetEvent(false);
	/**
	 * Reset before the server thread starts and set by that thread once the listening socket is
	 * open or has failed to open, so the UDP call goes out only when connections can be accepted.
	 */
	private ManualResetEvent udpMsgTaskEvent = new ManualResetEvent(false);
	private RtcCallModel rtcCallModel;
	/**
	 * Replaced in the constructor by the call model's session id; outgoing requests carry it and
	 * incoming requests must match it, ignoring case.
	 */
	private String sessionId="1";
	/**
	 * The last UDP message queued by sendUdpMsg, kept so stopSendRtcMsg can stop it; each new send
	 * replaces it.
	 */
	private RtcMsgModel rtcMsgModel;
	/**
	 * Callback interface for messages delivered on TCP Connection. All callbacks
	 * are invoked from the looper executor thread.
	 */
	public interface TCPChannelEvents {
		void onTCPConnected(boolean server);

		void onTCPMessage(String message);

		void onTCPError(String description);

		void onTCPClose();
		void onAnswerError(SessionDescriptionType sessionDescriptionType, String sessionId, String description);
		void onServerRtcCallUdpSend(RtcCallModel rtcCallModel);
		List<PlayerInfo> getTargetIps();
		RtcCallModel getRtcCallModel();
	}

	/**
	 * Initializes the TCPChannelClient. If IP is the any-local (wildcard) address,
	 * starts a listening server on that IP. If not, instead connects to the IP.
	 *
	 * @param eventListener
	 *            Listener that will receive events from the client.
	 * @param ip
	 *            IP address to listen on or connect to.
	 * @param port
	 *            Port to listen on or connect to.
	 *
	 */
	public TCPChannelClient(ExecutorService executor, TCPChannelEvents eventListener, String ip, int port) {
		this.executor = executor;
		executorThreadCheck = new ThreadUtils.ThreadChecker();
		// Detaching lets the checker bind to whichever thread first calls checkIsOnValidThread,
		// expected to be the executor thread.
		executorThreadCheck.detachThread();
		this.eventListener = eventListener;
		this.rtcCallModel  = eventListener.getRtcCallModel();
		// getRtcCallModel must return a non-null model here, since its session id is read
		// directly.
		this.sessionId = this.eventListener.getRtcCallModel().getSessionId();

		InetAddress address;
		try {
			address = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			// On an unresolvable address no socket is created or started, so socket stays null.
			reportError("Invalid IP address.");
			return;
		}

		// The wildcard address means this side waits for the peer by listening; any concrete
		// address means this side connects to it.
		if (address.isAnyLocalAddress()) {
			socket = new TCPSocketServer(address, port);
		} else {
			socket = new TCPSocketClient(address, port);
		}
		// Starts the thread whose run() connects and then reads; the constructor returns without
		// waiting.
		socket.start();
	}

	/**
	 * 关闭socket，并发送广播
	 *
	 * 关闭socket，并发送广播：对方取消这次呼叫
	 */
	public void disconnect() {
		executorThreadCheck.checkIsOnValidThread();
		// Only the listening side broadcasts the cancel, to all targets with no excluded
		// addresses.
		if(socket.isServer()) {
			// send cancel call message to all client
			sendUdpMsg(SessionDescriptionType.SW_RTC_CANCEL, null, 0);
		}
		// For a server this also closes the listening socket and releases a connect() still
		// waiting for a peer.
		socket.disconnect();
	}

	/**
	 * 发送udp广播
	 */
	private void sendUdpMsg(SessionDescriptionType sessionDescriptionType, List<String> notIps,int sendType){
		if (eventListener == null) {
			return;
		}
		// Uses the listener's current call model, not the one cached at construction.
		RtcCallModel rmodel =  eventListener.getRtcCallModel();
		UdpSessionDescription sessionDescription = new UdpSessionDescription(sessionDescriptionType, rmodel.toUdpJson());
		// notIps is passed through as given: null for the call and cancel broadcasts, and the
		// accepted peer's address for SW_RTC_ANSWERED.
		rtcMsgModel = new RtcMsgModel(sessionDescription, eventListener.getTargetIps(), notIps, sendType);
		UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
	}

	private void stopSendRtcMsg(){
		// Stops only the most recently queued message, then clears it so a repeated call does
		// nothing.
		if (rtcMsgModel != null) {
			UdpChannelClient.getInstance().stopSendRtcMsg(rtcMsgModel);
			rtcMsgModel = null;
		}
	}
	/**
	 * Sends a message on the socket. Should only be called on the executor
	 * thread.
	 */
	public void send(String message) {
		executorThreadCheck.checkIsOnValidThread();
		socket.send(message);
	}

	// Helper method for firing onTCPError events. Calls onTCPError on the
	// executor thread.
	private void reportError(final String message) {

		// The error is always logged, but onTCPError is posted only while the executor exists and
		// is not shut down; any exception from posting is swallowed so reporting never throws into
		// the caller.
		Log.e(TAG, "TCP Error: " + message);
		try{
			if(executor != null && !executor.isShutdown()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						eventListener.onTCPError(message);
					}
				});
			}
		}catch (Exception e){

		}
	}

	// Base class for server and client sockets.
	private abstract class TCPSocket extends Thread {
		// Lock for editing out and rawSocket
		protected final Object rawSocketLock;
		protected PrintWriter out;
		protected Socket rawSocket;
		protected BufferedReader in;

		/**
		 * Connect to the peer, potentially a slow operation.
		 * 
		 * @return Socket connection, null if connection failed.
		 */
		public abstract Socket connect();

		/** Returns true if sockets is a server rawSocket. */
		public abstract boolean isServer();

		TCPSocket() {
			rawSocketLock = new Object();
		}

		/**
		 * Runs the whole connection lifetime on this thread. connect() blocks until a peer socket
		 * exists or fails, and the socket and its streams are published under rawSocketLock.
		 * onTCPConnected is posted, lines are read until the stream ends or fails, and finally
		 * disconnect() tears everything down.
		 */
		@Override
		public void run() {
			Log.d(TAG, "Listening thread started...");

			// Receive connection to temporary variable first, so we don't block.
			Socket tempSocket = connect();
			Log.d(TAG, "TCP connection established.");
			boolean isRight =true;
			synchronized (rawSocketLock) {
				if (rawSocket != null) {
					Log.e(TAG, "Socket already existed and will be replaced.");
				}

				// On the server, a check thread has already stored this same socket and its in and
				// out streams, so the streams below are only created on the client side.
				rawSocket = tempSocket;

				// Connecting failed, error has already been reported,
				// just exit.
				if (rawSocket == null) {
					isRight = false;
				}
				else {
					try {
						if (out == null) {
							// Autoflush is on, and send also flushes after each write.
							out = new PrintWriter(rawSocket.getOutputStream(), true);
						}
						if (in == null) {
							in = new BufferedReader(new InputStreamReader(rawSocket.getInputStream()));
						}

					} catch (IOException e) {
						reportError("Failed to open IO on checkSocket: " + e.getMessage());
						isRight = false;
					}
				}
			}

			Log.v(TAG, "Execute onTCPConnected");
			// Without a usable executor no callbacks can be posted, so this counts as a failed
			// connection.
			if (executor == null || executor.isShutdown()) {
				isRight = false;

			}
			if(isRight) {
				// Notify interface that connection is established.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "Run onTCPConnected");
						eventListener.onTCPConnected(isServer());
						// The client opens the exchange with SW_RTC_REQUEST carrying the session
						// id and this device's id; the server instead waits for peers to send it.
						if(!isServer()) {
							// As a client, send request when connected to server
							TcpRequestModel tcpRequestModel = new TcpRequestModel();
							tcpRequestModel.setSessionId(sessionId);
							tcpRequestModel.setDeviceId(DataProvider.getInstance().getDeviceId());
							TcpSessionDescription tcpDescription = new TcpSessionDescription(SessionDescriptionType.SW_RTC_REQUEST, GSONHelper.getInstance().toJson(tcpRequestModel));
							// Writes through this socket's locked send, not the outer send, which
							// checks the calling thread.
							TCPSocket.this.send(GSONHelper.getInstance().toJson(tcpDescription));
						}
					}
				});

				// Read and process incoming messages in an endless loop.
				while (true) {
					String message = null;
					try {
						// Blocks for one line; each line is one message, matching the newline that
						// send appends.
						message = in.readLine();
					} catch (IOException e) {
						synchronized (rawSocketLock) {
							// If socket was closed, this is expected.
							if (rawSocket == null) {
								break;
							}
						}
						// A read timeout goes to the listener directly on this thread as a
						// refusal; other read failures go through onTCPError.
						if (e.getMessage().contains("Connection timed out")) {
							eventListener.onAnswerError(SessionDescriptionType.SW_RTC_REFUSE, sessionId, "Failed to read from checkSocket:" + e.getMessage());
						} else {
							reportError("Failed to read from checkSocket: " + e.getMessage());
						}
						break;
					}
					// No data received, rawSocket probably closed.
					if (message == null) {
						Log.v(TAG, "message is null. ");
						break;
					}

					// Blank lines are skipped; each non-blank line is copied into a final local so
					// it can be handed to the executor.
					if(!TextUtils.isEmpty(message)) {
						// Not sure if onTCPMessage will be called from the
						// executor thread,
						// but thread checker will complain if it's not...
						final String receivedMessage = message;
						executor.execute(new Runnable() {
							@Override
							public void run() {
								Log.v(TAG, "Receive: " + receivedMessage);
								eventListener.onTCPMessage(receivedMessage);

							}
						});
					}
				}
			} else {
				// Covers a failed connect, failed stream setup and an unusable executor; called on
				// this socket thread.
				eventListener.onAnswerError(SessionDescriptionType.SW_RTC_ERROR, sessionId, "Failed to connect each other:");
			}
			Log.d(TAG, "Receiving thread exiting...");
			// Close the checkSocket if it is still open.
			disconnect();
		}

		/** Closes the socket if it is still open. Also fires the onTCPClose event. */
		public void disconnect() {
			try {
				// Only a call that finds rawSocket set closes it and posts onTCPClose, so repeated
				// calls post it at most once; in is left as it is.
				synchronized (rawSocketLock) {
					if (rawSocket != null) {
						rawSocket.close();
						rawSocket = null;
						out = null;
						executor.execute(new Runnable() {
							@Override
							public void run() {
								eventListener.onTCPClose();
							}
						});
					}
				}
			} 
			catch (IOException e) {
				reportError("Failed to close checkSocket: " + e.getMessage());
			}
		}

		/**
		 * Send message to the other side of socket.
		 * 
		 * @param message
		 *            Message to be sent.
		 */
		public void send(String message) {
			Log.v(TAG, "Send: " + message);

			// Writing under the lock keeps it from overlapping with disconnect() clearing out; on
			// a closed socket an error is reported instead of throwing.
			synchronized (rawSocketLock) {
				if (out == null) {
					reportError("Sending data on closed socket.");
					return;
				}
				out.write(message + "\n");
				out.flush();
			}
		}
	}

	//接收方线程，处理socket连接，socket状态重置
	private class TCPSocketServer extends TCPSocket {
		// Server socket is also guarded by rawSocketLock.
		private ServerSocket serverSocket;
		/**
		 * The accept loop currently running; connect() stops any earlier one and starts a new one.
		 */
		private ServerThread serverThread = null;
		private Thread checkThread = null;
		// Address to listen on.
		private final InetAddress address;
		private final int port;

		public TCPSocketServer(InetAddress address, int port) {
			this.address = address;
			this.port = port;
		}

		// Checks if this server checkSocket accepted a connection.
		public Socket connect() {

			// Stops a previous accept loop before starting a fresh one.
			if (serverThread != null) {
				serverThread.requestStop();
			}

			if (eventListener.getRtcCallModel() != null && eventListener.getRtcCallModel().isLocalCall()) {
				PlayerLogWriter.getLogWriter().log("sendcall==ServerThread>before:" + eventListener.getRtcCallModel().getSessionId());
			}
			try{
				udpMsgTaskEvent.reset();
				serverThread = new ServerThread();
				serverThread.start();

				// Waits until the server thread has opened the listening socket or failed; on
				// failure serverSocket stays null and run() reports SW_RTC_ERROR.
				udpMsgTaskEvent.waitOne();
				if (serverSocket == null) {
					return null;
				}
				Log.d(TAG, "send udp call msg... ");

				if (eventListener.getRtcCallModel() != null && eventListener.getRtcCallModel().isLocalCall()) {
					PlayerLogWriter.getLogWriter().log("sendcall==sendUdpMsg>before:" + eventListener.getRtcCallModel().getSessionId());
				}
				// Announces the call over UDP to all targets only after listening has begun, then
				// tells the listener.
				sendUdpMsg(SessionDescriptionType.SW_RTC_CALL, null, 0);
				eventListener.onServerRtcCallUdpSend(rtcCallModel);

				// Returns once a check thread accepts a matching request or disconnect() sets the
				// event.
				socketTaskEvent.waitOne();

				// The repeated call broadcast is stopped as soon as the wait ends, whichever way
				// it ended.
				stopSendRtcMsg();
				// Set by the check thread that accepted the peer; it is null when woken by
				// disconnect(), and then no answered broadcast is sent.
				Socket acceptedSocket = rawSocket;
				if (acceptedSocket != null) {

					String ipString = acceptedSocket.getInetAddress().getHostAddress();
					Log.d(TAG, "connected by " + ipString);
					Log.d(TAG, "send udp answered msg... ");
					// 把接受的ip告诉其他人
					List<String> ips = Arrays.asList(new String[]{ipString});
					sendUdpMsg(SessionDescriptionType.SW_RTC_ANSWERED, ips, 0);
				}

				return acceptedSocket;
			}catch (InterruptedException e){
				return null;
			}
		}

		
		@Override
		public void disconnect() {
			// Closing the listening socket makes a blocked accept() fail with "Socket closed",
			// which the accept loop treats as a normal stop. Setting socketTaskEvent releases a
			// waiting connect(), and super.disconnect() then closes any accepted peer.
			try {
				synchronized (rawSocketLock) {
					if (serverSocket != null) {
						serverSocket.close();
						serverSocket = null;
					}

					if(serverThread != null){
						serverThread.requestStop();
						serverThread = null;
					}
					socketTaskEvent.set();
				}
			} catch (IOException e) {
				reportError("Failed to close server socket: " + e.getMessage());
			}
			super.disconnect();
		}

		@Override
		public boolean isServer() {
			return true;
		}

		/**
		 *  接收socket连接请求 Checkthread,接收连接请求的线程
		 */
		class CheckThread extends Thread {
			Socket checkSocket;

			public CheckThread(Socket socket) {
				this.checkSocket = socket;
			}

			/**
			 * Validates one accepted connection from its first line, a JSON object with "type" and
			 * "description". State 0 means accepted: stored with its streams, call log updated,
			 * connect() woken, and no reply sent. State 1 means a matching session whose call
			 * another peer already holds, so it gets SW_RTC_ANSWERED and is closed. State 2 means
			 * a wrong session or a non-request type, so it gets SW_RTC_MISMATCH and is closed.
			 */
			@Override
			public void run() {
				PrintWriter checkOut = null;
				BufferedReader checkIn = null;
				try {

					Log.i(TAG, "socket is going to be checked");

					//socket发送信息
					checkOut= new PrintWriter(checkSocket.getOutputStream(), true);
					//socket接受信息
					checkIn= new BufferedReader(new InputStreamReader(checkSocket.getInputStream()));
					// Blocks until the peer sends its first line.
					String msg= checkIn.readLine();

					// 在Checkthread中处理json数据
					if(!TextUtils.isEmpty(msg)){
						JSONObject json =new JSONObject(msg);
						String type = json.optString("type");
						String sdp = json.optString("description");
						int socketState=0;  //验证通过0，已被接听1，不匹配2
						String requestSessionId = null, requestDeviceId = null;

						//判断接受数据是否是request请求
						if(SessionDescriptionType.SW_RTC_REQUEST.name().equals(type)){
							TcpRequestModel tcpRequestModel = GSONHelper.getInstance().fromJson(sdp, new TypeToken<TcpRequestModel>(){}.getType());
							if (tcpRequestModel != null) {
								requestSessionId = tcpRequestModel.getSessionId();
								requestDeviceId = tcpRequestModel.getDeviceId();
							}
							//验证sessionId是否相同
							if(tcpRequestModel!=null && sessionId!=null && sessionId.equalsIgnoreCase(tcpRequestModel.getSessionId())) {
								//验证rawSocket是否已被占用
								synchronized (rawSocketLock) {
									// Checking and claiming under the lock makes the claim atomic,
									// so of two matching peers only the first becomes rawSocket.
									if (rawSocket == null) {
										rawSocket = checkSocket;
										in=checkIn;
										out=checkOut;
										socketState = 0;
										final String finalRequestDeviceId = requestDeviceId;
										// The device lookup and call log update run on the
										// executor, and any failure there is only logged.
										executor.execute(new Runnable() {
											@Override
											public void run() {
												try {
													//查询到请求的设备信息
													PlayerInfo callingDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(finalRequestDeviceId);
													//创建通话流程追踪类
													CallServerLog callServerLog = new CallServerLog();
													callServerLog.initByRtcCallModel(eventListener.getRtcCallModel());
													callServerLog.initAnswerDevice(sessionId, callingDevice);
													PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
												}
												catch (Exception e){
													Log.e(TAG, "failed to update call_server_log ..." + e.getMessage());
												}
											}
										});
										Log.i(TAG, "Socket checked pass...");
										socketTaskEvent.set();
									} else {
										socketState = 1;
									}
								}
							}
							else {
								socketState = 2;
							}
						}
						else{
							reportError("Unexpected TCP message: " + msg);
							socketState=2;
						}

						//反馈请求连接回应
						if(socketState == 1 || socketState==2){
							TcpSessionDescription tcpSessionDescription = null;
							String deviceId = DataProvider.getInstance().getDeviceId();
							if(socketState == 1){
								// The reply carries the requester's session id, which is null if
								// the request could not be parsed, and this device's id.
								tcpSessionDescription = new TcpSessionDescription(SessionDescriptionType.SW_RTC_ANSWERED, GSONHelper.getInstance().toJson(new TcpResponseModel(requestSessionId, deviceId)));
							} else {
								tcpSessionDescription = new TcpSessionDescription(SessionDescriptionType.SW_RTC_MISMATCH, GSONHelper.getInstance().toJson(new TcpResponseModel(requestSessionId, deviceId)));
							}
							String answered= GSONHelper.getInstance().toJson(tcpSessionDescription);
							checkOut.write(answered+"\n");
							checkOut.flush();
							//验证不通过则关闭连接
							if(checkSocket!=null && checkSocket.isClosed()==false){
								checkSocket.close();
								checkSocket=null;
							}
						}
					}
				} catch (IOException e) {
					reportError("Failed to open IO on checkSocket: " + e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 接收连接的线程ServerSocket
		 */
		class ServerThread extends Thread {
			boolean isStop = false;

			public void run() {
				ServerSocket tempSocket;
				try {
					Log.d(TAG, "Listening on [" + address.getHostAddress() + "]:" + port);
					// A backlog of 0 lets ServerSocket use its default queue length.
					tempSocket = new ServerSocket(port, 0, address);
				} catch (IOException e) {
					reportError("Failed to create server socket: " + e.getMessage());
					// Set even on failure so connect() is not left waiting.
					udpMsgTaskEvent.set();
					return;
				}

				synchronized (rawSocketLock) {
					if (serverSocket != null) {
						Log.e(TAG, "Server checkSocket was already listening and new will be opened.");
					}
					serverSocket = tempSocket;
				}

				udpMsgTaskEvent.set();
				while (!isStop) {
					try {
						// Each accepted connection is checked on its own thread, so the loop keeps
						// accepting while earlier peers have yet to send their first line.
						Socket socket = tempSocket.accept();
						//接收连接时进行请求处理
						CheckThread ch = new CheckThread(socket);
						ch.start();
					} catch (IOException e) {
						// A "Socket closed" failure comes from disconnect() closing the listening
						// socket and is not reported.
						if (!"Socket closed".equalsIgnoreCase(e.getMessage())) {
							reportError("Failed to receive connection: " + e.getMessage());
						}
						break;
					}
				}
			}

			/**
			 * The flag is read only between accepts; interrupting does not end a blocked accept(),
			 * which is ended by closing the listening socket.
			 */
			public void requestStop() {
				isStop = true;
				interrupt();
			}
		}
	}
	
	//发起方线程，处理socket连接
	private class TCPSocketClient extends TCPSocket {
		private final InetAddress address;
		private final int port;

		public TCPSocketClient(InetAddress address, int port) {
			this.address = address;
			this.port = port;
		}

		// send连接请求
		public Socket connect() {
			Log.d(TAG, "Connecting to [" + address.getHostAddress() + "]:"
					+ port);
			try {
				// Blocks until connected or failed. A failure is reported both as onTCPError and
				// as a SW_RTC_REFUSE answer error, and run() then also reports SW_RTC_ERROR for
				// the null socket.
				return new Socket(address, port);
			} catch (IOException e) {
				reportError("Failed to connect: " + e.getMessage());
				eventListener.onAnswerError(SessionDescriptionType.SW_RTC_REFUSE, sessionId, "Failed to connect: " + e.getMessage());
				return null;
			}
		}

		@Override
		public boolean isServer() {
			return false;
		}
	}
}
