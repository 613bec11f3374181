/*
 * Sends TV power and input-source commands as raw bytes to every serial port the device reports,
 * except /dev/ttyGS0 to /dev/ttyGS3. Each of openTV, closeTV and changeTV reloads its
 * space-separated hex command text from the "tvInfo" shared preferences and prepends the fixed
 * prefix. It then rescans the ports and, for each one, opens it at 9600 baud, writes the bytes
 * built by HexCommandtoByte and closes it through closeSerial. The port and ops fields hold only
 * the port currently being written. closePort can send the close command before it stops the
 * SerialServer thread.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TvManager extends Manager {

	String tag = TvManager.class.getSimpleName();

	/**
	 * Baud rate used for every port opened by the three send methods.
	 */
	private int baudrate=9600;
	private SharedPreferences preferences;
	private static final String PREFERENCES_NAME="tvInfo";	
	
	private Context context;
	private SerialServer server;// 串口服务
	private SerialPortFinder serialPortFinder;
	/**
	 * Shared with closeSerial and closePort, which close and null it; during a send loop it holds
	 * only the port being written.
	 */
	private SerialPort port = null;// 串口打开
	private OutputStream ops = null;// 串口输出流
	
	// 开电视指令
	private String openTV = "";
	
	// 关电视指令
	private String closeTV = "";
	
	/**
	 * Read from preferences; when true, closePort sends the close command before shutting down.
	 */
	private boolean autoCloseTV;
	
	// 切换输入源指令
	private String changeTV = "";	

	// 未知报头
	private String prefix = "01 03 06 86 00 8F 0D 0A ";
	
	/**
	 * Candidate serial paths; rebuilt by every send method, so ports that appear after
	 * construction are still reached.
	 */
	private List<String> devices;

	public TvManager() {
		// ApplicationStateManager must already be registered in ManagerProvider, because its
		// context is needed before the preferences can be read.
		ApplicationStateManager application = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		this.context = application.getContext();
		initPreferences();
		// The server thread is started here and stopped only by closePort.
		server = new SerialServer();
		server.start();
		serialPortFinder = new SerialPortFinder();
		devices = new ArrayList<String>();

		// The gadget ports ttyGS0 to ttyGS3 are skipped; every other reported path is a target.
		for (String device : serialPortFinder.getAllDevicesPath()) {
			if (!device.equals("/dev/ttyGS3") && !device.equals("/dev/ttyGS2") && !device.equals("/dev/ttyGS1")
					&& !device.equals("/dev/ttyGS0")) {
				devices.add(device);
			}
		}
	}
	
	/**
	 * Reloads every command and the auto-close flag from the private "tvInfo" preferences; missing
	 * keys give empty strings and false.
	 */
	private void initPreferences(){
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		openTV = preferences.getString("openTV", "");
		closeTV = preferences.getString("closeTV", "");
		changeTV = preferences.getString("changeTV", "");
		autoCloseTV = preferences.getBoolean("autoCloseTV", false);
	}
		
	// 打开电视
	public void openTV() {

		// Reloading first matters because the next step overwrites the field with the prefixed
		// text, so without it the prefix would stack up on every call.
		initPreferences();
		
		if(!TextUtils.isEmpty(openTV)){
			
			// The prefix ends with a space, so "AA BB" becomes "... 0D 0A AA BB" and still splits
			// into two-character tokens.
			openTV = prefix + openTV;
			
			output("openTV-----" + openTV);
			
			serialPortFinder = new SerialPortFinder();
			String[] allDevices = serialPortFinder.getAllDevicesPath();
			devices.clear();
			for (String devicePath : allDevices) {
				if (!devicePath.equals("/dev/ttyGS3") && !devicePath.equals("/dev/ttyGS2") && !devicePath.equals("/dev/ttyGS1")
						&& !devicePath.equals("/dev/ttyGS0")) {
					devices.add(devicePath);
				}
			}
			
			// Writes to each port in turn; a failure on one port is caught inside the loop, so the
			// remaining ports still get the command.
			for(String devicePath : devices){
				File mDevices = new File(devicePath);
				try {
					// The last argument is the flags value passed to the serial library; opening
					// can throw, and the catch below handles it.
					port = new SerialPort(mDevices, baudrate, 0);
					if (port != null) {
						ops = null;
						ops = port.getOutputStream();
						if (ops != null) {
							// getBytes uses the platform charset, which HexCommandtoByte decodes
							// the same way, so ASCII hex digits survive the round trip.
							byte[] b = HexCommandtoByte(openTV.getBytes());
							ops.write(b);
							ops.flush();
							// Waits 100 ms after flushing before the port is closed in finally;
							// the close and input commands wait 50 ms.
							Thread.sleep(100);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after an exception, so no port stays open when the loop moves on
					// to the next path.
					closeSerial();
				}
			}
		}

	}

	// 关闭电视
	public void closeTV() {

		// Same reload-then-prefix sequence as openTV, which stops the prefix from being added
		// twice.
		initPreferences();
		
		if(!TextUtils.isEmpty(closeTV)){
			
			closeTV = prefix + closeTV;
			
			output("closeTV-----" + closeTV);
			
			serialPortFinder = new SerialPortFinder();
			String[] allDevices = serialPortFinder.getAllDevicesPath();
			devices.clear();
			for (String devicePath : allDevices) {
				if (!devicePath.equals("/dev/ttyGS3") && !devicePath.equals("/dev/ttyGS2") && !devicePath.equals("/dev/ttyGS1")
						&& !devicePath.equals("/dev/ttyGS0")) {
					devices.add(devicePath);
				}
			}
			
			for(String devicePath : devices){
				File mDevices = new File(devicePath);

				try {
					port = new SerialPort(mDevices, baudrate, 0);
					if (port != null) {
						ops = null;
						ops = port.getOutputStream();
						if (ops != null) {
							byte[] b = HexCommandtoByte(closeTV.getBytes());
							ops.write(b);
							ops.flush();
							Thread.sleep(50);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeSerial();
				}
			}
		}
	}
	
	
	//切换输入源
	public void changeTV(){
		
		initPreferences();
		
		if(!TextUtils.isEmpty(changeTV)){
			
			// Logged before the prefix is added, unlike openTV and closeTV, which log the full
			// prefixed text.
			output("changeTV-----" + changeTV);
			
			changeTV = prefix + changeTV;
			
			serialPortFinder = new SerialPortFinder();
			String[] allDevices = serialPortFinder.getAllDevicesPath();
			devices.clear();
			for (String devicePath : allDevices) {
				if (!devicePath.equals("/dev/ttyGS3") && !devicePath.equals("/dev/ttyGS2") && !devicePath.equals("/dev/ttyGS1")
						&& !devicePath.equals("/dev/ttyGS0")) {
					devices.add(devicePath);
				}
			}
			
			for(String devicePath : devices){
				File mDevices = new File(devicePath);
				try {
					port = new SerialPort(mDevices, baudrate, 0);
					if (port != null) {
						ops = null;
						ops = port.getOutputStream();
						if (ops != null) {
							byte[] b = HexCommandtoByte(changeTV.getBytes());
							ops.write(b);
							ops.flush();
							Thread.sleep(50);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeSerial();
				}
			}
		}
	}

	// 串口服务
	public class SerialServer extends Thread {
		public String byte2hex = "";

		/**
		 * Interrupts the thread; any exception is logged and the interrupt is tried once more.
		 */
		public void stopThread() {
			try {
				interrupt();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
				try {
					interrupt();
				} catch (Exception e1) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void run() {
		}
	}

	// 关闭串口
	public void closePort() {
		try {
			if (server != null) {
			
				// Refreshes autoCloseTV so the current preference decides whether the close
				// command goes out.
				initPreferences();
				
				if(autoCloseTV){
					// The close command is sent twice in a row, and each call rescans and writes
					// to every port.
					closeTV();
					closeTV();
				}
				
				server.stopThread();
				server = null;
			}
			// Releases any port still open; the send loops normally leave these null already.
			if (ops != null) {
				ops.close();
				ops = null;
			}
			if (port != null) {
				port.close();
				port = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将以空格分隔的十六进制指令文本转换为字节数组，非法项记为0
	public static byte[] HexCommandtoByte(byte[] cmd) {

		// A null input returns null rather than an empty array.
		if (cmd == null)
			return null;

		int i = 0;
		int k = 0;
		// split(" ") drops trailing empty strings, so "0D 0A " gives two tokens, but a double
		// space in the middle gives an empty token that becomes 0x00.
		String[] strCmd = new String(cmd, 0, cmd.length).split(" ");

		int nCmdLen = strCmd.length;

		byte[] btCmd = new byte[nCmdLen];

		for (i = 0; i < nCmdLen; i++) {
			// Only two-character tokens are parsed: "0D 0A" gives {0x0D, 0x0A}, while "ABC" or "D"
			// gives 0x00.
			if (strCmd[i].length() != 2) {
				btCmd[i] = 0x00;
			} else {
				try {
					k = Integer.parseInt(strCmd[i], 16);
					// Masking keeps the low eight bits, so "FF" (255) is stored as byte -1.
					btCmd[i] = (byte) (0xFF & k);
				} catch (Exception e) {
					// Non-hex pairs such as "ZZ" make parseInt throw, and the slot stays 0x00.
					btCmd[i] = 0x00;
				}

			}
		}

		return btCmd;

	}

	// 字节数组转换为大写十六进制字符串
	public static final String byte2hex(byte[] b) {

		String hs = "";

		String stmp = "";

		if (b == null) {
			throw new IllegalArgumentException(
					"Argument b ( byte array ) is null! ");
		}
		for (int n = 0; n < b.length; n++) {
			// The 0xFF mask stops sign extension, so byte -1 becomes "ff" and not "ffffffff";
			// single digits are zero-padded, giving {0x0A, -1} as "0AFF".
			stmp = Integer.toHexString(b[n] & 0xFF);
			hs = hs + ((stmp.length() == 1) ? ("0" + stmp) : stmp);
		}
		return hs.toUpperCase();
	}

	private void closeSerial() {
		try {
			if (ops != null) {
				ops.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nulled even if close threw, so later code never reuses a stream that may be broken.
		ops = null;
		if (port != null) {
			port.close();
			port = null;
		}
	}

	/**
	 * Writes each message both to logcat and to the LogManager registered in ManagerProvider.
	 */
	private void output(String message) {
		Log.d(tag, message);
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		logManager.log(tag, message);
	}

}
