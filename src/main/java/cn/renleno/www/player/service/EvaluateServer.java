/*
 * Receives teller and evaluation commands and hands them to the player window, using one of two
 * transports chosen in onCreate: a UDP listener thread when config.isTvModule() is true, or one
 * SerialServer reader thread per opened serial port otherwise. Both paths parse the incoming text
 * into an EvaluateModel with DataPackageUtil and branch on its command. Replies come back through
 * sendSocket, which the player window calls as a teller callback. In UDP mode it sends to the
 * client endpoint saved when the command arrived; in serial mode it writes to mSerialPort.
 * mSerialPort is the port that last delivered a complete message. stopThread, run from onDestroy,
 * closes the socket, the reader threads and the ports.
 */
package cn.renleno.www.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.player.components.component.hospital.Attention;
import cn.renleno.www.player.components.component.hospital.TellerInfo;
import cn.renleno.www.player.components.component.hospital.util.TellerView;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.receiver.NetWorkStateReceiver;
import cn.renleno.www.player.utils.DataPackageUtil;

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
 * Registers itself as the teller, teller-info and attention callback, so results produced in the
 * UI come back into sendSocket and evaluateResumeVideo.
 */
public class EvaluateServer extends Service implements Runnable, TellerView.ITellerLoginCallBack,
		TellerInfo.ITellerInfoCallBack, Attention.IAttentionCallBack {

	private static final String tag = EvaluateServer.class.getSimpleName();
	private Thread serverThread;
	private DatagramSocket socket;
	private DatagramPacket packet;
	private NetWorkStateReceiver netWorkStateReceiver;
	private byte[] data;
	private static final String COMMAND_EVALUATE = "evaluate";
	private static final String COMMAND_EXHIBITION = "exhibition";
	private static final String COMMAND_CHANGEPWD = "chanagepwd";
	private static final String COMMAND_TIPS = "tips";
	private static final String COMMAND_LOGOUT = "logout";
	private static final String COMMAND_LOGIN = "login";
	private static final String COMMAND_LOGON = "logon";
	private static final String COMMAND_EVALUATE_RESULT = "evaluateresult";
	private static final String SOUNDRECORDING = "soundRecording";
	private static final String STOPRECORDING = "stopRecording";
	/**
	 * Read once when the service is created; isTvModule() decides between UDP and serial at
	 * creation, in run and again in sendSocket.
	 */
	ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
	//串口服务
	private SerialPortFinder serialPortFinder;


	/**
	 * UDP listening port. In serial mode it is only passed along as the client port, with a null
	 * address.
	 */
	private int port = 6107;
	/**
	 * Cleared when run starts and set by stopThread; the receive loop checks it before each
	 * datagram.
	 */
	private boolean stopServer = false;
	private int baudrate = 115200;//串口波特率

	/**
	 * Holds one reader thread for each serial port that opened; stopThread stops them all and
	 * empties the list.
	 */
	private List<SerialServer> threads = new ArrayList<SerialServer>();
	/**
	 * Set by a SerialServer each time it completes a message, so serial replies go out on the port
	 * that last spoke.
	 */
	private SerialPort mSerialPort = null;
	private OutputStream ops = null;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// UDP mode listens on a dedicated thread; serial mode starts reader threads instead.
		if(config.isTvModule()) {
			serverThread = new Thread(this);
			serverThread.start();
		} else {
			// An enumeration failure is swallowed, leaving the service running with no serial
			// readers.
			try {
				//串口的处理
				getAllDevicesPath();
			} catch (Exception e) {
			}
		}
		super.onCreate();
	}
	
	/**
	 * 获取串口并监听
	 */
	private void getAllDevicesPath() {
		serialPortFinder = new SerialPortFinder();
		String[] entries = serialPortFinder.getAllDevicesPath();
		for(String serialName : entries) {
			// The ttyGS0 to ttyGS3 device names are skipped and never opened.
			if(serialName.equals("/dev/ttyGS3") || serialName.equals("/dev/ttyGS2") || serialName.equals("/dev/ttyGS1") || serialName.equals("/dev/ttyGS0")) {
				continue;
			}
			if(TextUtils.isEmpty(serialName)) {
				continue;
			}
			// A port that fails to open is logged and skipped; the remaining ports are still
			// tried.
			try {
				File device = new File(serialName);
				SerialPort serialPort = new SerialPort(device, baudrate, 0);
				SerialServer thread = new SerialServer(serialPort, serialName);
				thread.start();
				threads.add(thread);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		// Each netConnected call handles at most one datagram, so the loop keeps receiving until
		// stopThread sets the flag.
		stopServer = false;
		if(config.isTvModule()){
			while (!stopServer) {
				netConnected();
			}
		}
	}

	private void netConnected() {
		try {
			// Creates the socket lazily and recreates it after an error path has closed and nulled
			// it.
			if (socket == null || socket.isClosed()) {
				// Creating it unbound lets SO_REUSEADDR and broadcast be set before bind, because
				// reuse only applies to a later bind.
				socket = new DatagramSocket(null);
				SocketAddress socketAddress = new InetSocketAddress(port);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				socket.bind(socketAddress);
			}
			// A fresh 1024-byte buffer per datagram; a longer datagram is truncated to this size
			// by DatagramSocket.
			data = new byte[1024];
			packet = new DatagramPacket(data, data.length);
			socket.receive(packet);
			
			
			output("EvaluateServer收到数据:" + DataPackageUtil.byte2String(data));
			EvaluateModel evaluateModel = DataPackageUtil.unPackageEvaluate2Json(data);
			if (evaluateModel != null) {
				String command = evaluateModel.getCommand();
				ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
				IPlayerWindow playerWindow = application.getPlayerWindow();
				// The sender's address and port are captured here so later callbacks can reply to
				// that same client.
				InetAddress clinetAddress = packet.getAddress();
				int clientPort = packet.getPort();
				// For teller commands, the client endpoint and command are registered with both
				// callbacks before changeTeller runs, so any result the window reports is routed
				// back to this client.
				if (command.equals(COMMAND_LOGIN) || command.equals(COMMAND_LOGON) || command.equals(COMMAND_LOGOUT) || command.equals(COMMAND_CHANGEPWD)) {
					playerWindow.setTellerCallback(this,clinetAddress,clientPort,command);
					playerWindow.setTellerInfoCallback(this,clinetAddress,clientPort,command);
					playerWindow.changeTeller(evaluateModel);
					// Logout also closes the attention and evaluation view, the fee text, and
					// resumes video.
					if(command.equals(COMMAND_LOGOUT)) {
						playerWindow.closeAttentionEvaluate();
						playerWindow.resumeVideo();
						playerWindow.closeCollectFeesText();
					}
				} else if (command.equals(COMMAND_TIPS) || command.equals(COMMAND_EVALUATE) || command.equals(COMMAND_EXHIBITION)) {
					
				} else if (command.equals(SOUNDRECORDING)) {
					playerWindow.startSoundRecording(evaluateModel);
					// Sends the received packet back unchanged; it still holds the sender's
					// address, port and bytes, so this acts as an echo acknowledgement.
					socket.send(packet);
				} else if (command.equals(STOPRECORDING)) {
					playerWindow.stopSoundRecording(evaluateModel);
					socket.send(packet);
				}
			}
		} catch (Exception e) { 
			// Any failure, including the receive error after stopThread closes the socket,
			// discards the socket so the next loop iteration binds a new one.
			if (socket != null) { 
				socket.disconnect(); 
				socket.close();
				socket = null;
			}
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			// Drops the buffer and packet references so each datagram starts from new objects.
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

	// 判断系列化结果是否为完整的数据包
	private boolean isComplete(String serialResult) {
		boolean result = false;
		try {
			// Counts braces as the length lost when each kind is removed; for "{a:{b}", removing
			// '{' leaves 4 characters and removing '}' leaves 5, so it is incomplete. Order is not
			// checked, and an empty string counts as complete. A null input throws, the catch
			// swallows it, and the result is false.
			int a = serialResult.replace("{", "").length();
			int b = serialResult.replace("}", "").length();
			if (a == b) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	
	/**
	 * Writes to logcat and to the LogManager.
	 */
	private void output(String message) {
		Log.d(tag, message);
		LogManager logger = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		logger.log(tag, message);
	}

	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	public void stopThread() {
		// The flag is set before the socket is closed, so when the blocked receive throws, the
		// loop sees the flag and exits instead of rebinding.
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
		
		if(threads.size() != 0) {
			for (SerialServer thread : threads) {
				thread.stopTherad();
			}
			threads.clear();
		}
		
		if(mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
		
		if(ops != null) {
			try {
				ops.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ops = null;
		}
	}

	@Override
	public void sendSocket(String result, InetAddress clinetAddress, int clientPort, String command) {
		output("Result:" + result);
		if (!command.equals(COMMAND_EVALUATE_RESULT)) {
			EvaluateModel evaluateModel = new EvaluateModel();
			evaluateModel.setCommand(command);
			evaluateModel.setRet(result.contains("成功") ? 0 : 1);
			if (result.contains("图片数据为空")) {
				evaluateModel.setRet(2);
			}
			evaluateModel.setMessage(result);
			result = evaluateModel.toString();
		}

		if (config.isTvModule()) {
			// The send runs on the AsyncTask thread pool, off the caller's thread, and shares the
			// listener's socket.
			new SendSocketTask(this.socket, clinetAddress, clientPort).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
		} else {
			// Serial replies are GB2312-encoded and written to mSerialPort. Before any port has
			// completed a message, mSerialPort is null; the exception is caught and nothing is
			// sent.
			try {
				ops = null;
				ops = mSerialPort.getOutputStream();
				if(ops != null) {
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
	public void sendSocketInfo(String result, InetAddress clientAddress, int clientPort, String command) {
		sendSocket(result, clientAddress, clientPort, command);
	}

	/**
	 * Also reached through attentionResumeVideo.
	 */
	public void evaluateResumeVideo(){
		ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow playerWindow = application.getPlayerWindow();
		playerWindow.resumeVideo();
	}
	
	
	/**
	 * Keeps the socket reference it was given. On a send failure it closes that shared socket,
	 * which makes the listener's receive fail and rebind.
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
					// GB2312, the same encoding used for serial output and input.
					byte[] data = params[0].getBytes("gb2312");
					// 创建一个数据包，发送到地址，端口号
					DatagramPacket packet = new DatagramPacket(data, data.length, mAddress, mPort);
					// 确认发送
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
	};

	@Override
	public void attentionResumeVideo() {
		evaluateResumeVideo();
	}
	
	/**
	 * 串口服务的子线程类
	 */
	public class SerialServer extends Thread {
		
		/**
		 * isRun is cleared by stopTherad. lastTime records when the last chunk arrived, for the
		 * one-second reassembly window.
		 */
		private boolean isRun = true;
		private SerialPort serialPort = null;
		private long lastTime = 0;
		
		
		public SerialServer(SerialPort serialPort, String serialName) {
			this.serialPort = serialPort;
		}
		
		/**
		 * Clears the loop flag and closes the port; the run loop ends at its next check.
		 */
		public void stopTherad() {
			this.isRun = false;
			if(serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
		}

		@Override
		public void run() {
			String serialResult = "";
			if(serialPort != null) {
				while (isRun) {
					try {
						InputStream ips = serialPort.getInputStream();
						int size; // 读取数据的大小
						byte[] data = null;
						// Each read returns at most 512 bytes, so one message may arrive across
						// several reads.
						byte[] buffer = new byte[512];
						size = ips.read(buffer);
						// When read returns nothing, data stays null and the String constructor
						// below throws. The catch logs it, and the loop retries after the sleep.
						if (size > 0) {
							data = new byte[size];
							for (int i = 0; i < size; i++) {
								data[i] = buffer[i];
							}
						}
						
						StringBuilder sb = new StringBuilder();
						sb.append(new String(data, "gb2312"));
						Log.d("EvaluateServer", sb.toString());
						// A chunk arriving within 1000 ms of the previous one is appended; a
						// longer gap starts a new message. A first half at 0 ms and a second half
						// at 300 ms join, but if the second half arrives at 1500 ms the first half
						// is dropped.
						if (System.currentTimeMillis() - lastTime < 1000) {
							serialResult += sb.toString();
						} else {
							serialResult = sb.toString();
						}
						lastTime = System.currentTimeMillis();
						if (isComplete(serialResult)) {
							// Records this port as the reply target, since sendSocket in serial
							// mode writes only to mSerialPort.
							mSerialPort = serialPort;
							// Messages over 100 characters are logged as their first 50 only.
							if(serialResult.length() > 100) {
								output("EvaluateServer收到数据过长，显示部分:" + serialResult.substring(0, 50));
							} else {
								output("EvaluateServer收到数据:" + serialResult);
							}
							Log.d(tag, "serialResult= " + serialResult);
							EvaluateModel evaluateModel = DataPackageUtil.unPackageEvaluate2Json(serialResult);
							if (evaluateModel != null) {
								String command = evaluateModel.getCommand();
								ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
								IPlayerWindow playerWindow = application.getPlayerWindow();
								if (command.equals(COMMAND_LOGIN) || command.equals(COMMAND_LOGON) || command.equals(COMMAND_LOGOUT) || command.equals(COMMAND_CHANGEPWD)) {
									// The address is null and the port is the UDP port because
									// serial replies ignore both and go to mSerialPort.
									playerWindow.setTellerCallback(EvaluateServer.this,null,port,command);
									playerWindow.setTellerInfoCallback(EvaluateServer.this,null,port,command);
									playerWindow.changeTeller(evaluateModel);
									if(command.equals(COMMAND_LOGOUT)) {
										playerWindow.closeAttentionEvaluate();
										playerWindow.resumeVideo();
									}
								} else if (command.equals(COMMAND_TIPS)) {
								
								} else if (command.equals(COMMAND_EVALUATE)) {
								
								}
							}
							// Reset even when parsing fails, so a bad message is not parsed again
							// with the next chunk.
							serialResult = "";
						}
					} catch (Exception e) {
						output("EvaluateServer Exception:" + e.toString());
						PlayerLogWriter.getLogWriter().log(e);
					}
					try {
						// Sleeps 50 ms between reads.
						sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
