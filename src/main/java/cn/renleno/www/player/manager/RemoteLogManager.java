/*
 * Sends log text as UDP datagrams to a configured host and port. The target and an enable flag are
 * parsed from a "host|port|flag" string. enableServer opens an unconnected socket only when the
 * flag is on and a host is set. sendLog sends each message as one packet, and disableServer closes
 * the socket. The instance methods are synchronized on the manager. The static isSendLog flag
 * shows globally whether a socket is currently open.
 */
package cn.renleno.www.player.manager;

import android.text.TextUtils;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class RemoteLogManager extends Manager {

	private static final String tag = RemoteLogManager.class.getSimpleName();

	private DatagramSocket socket = null;
	private String remoteip = null;
	private int port = 9000;
	private boolean isEnable =false;
	/**
	 * Static and volatile, so callers can check isSendLog without a manager instance or a lock.
	 */
	private static volatile boolean isSendLog = false;

	public String getRemoteip() {
		return remoteip;
	}
	public void setRemoteip(String ip) {
		this.remoteip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isEnable() {
		return isEnable;
	}
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	/**
	 * 设置服务器
	 */
	public synchronized void initServer(String connectstr) {
		try {

			if (TextUtils.isEmpty(connectstr))
				return;
			String[] arrays = connectstr.split("[|]");
			if (arrays != null && arrays.length == 3) {
				String remoteip = arrays[0];
				int port = Integer.parseInt(arrays[1]);
				boolean isenable = Boolean.parseBoolean(arrays[2]);
				if (!TextUtils.isEmpty(remoteip)) {
					this.setRemoteip(remoteip);
					this.setPort(port);
				} else {
					isenable = false;
				}
				this.setEnable(isenable);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}
	/**
	 * 启用服务器
	 */
	public synchronized void enableServer() {
		disableServer();
		try {

			if (TextUtils.isEmpty(getRemoteip())) {
				return;
			}
			if (isEnable()) {
				socket = new DatagramSocket();
				isSendLog = true;
			}

		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}
	/**
	 * 停用服务器
	 */
	public synchronized void disableServer() {
		try {
			if (socket != null) {
				socket.disconnect();
				socket.close();
				socket = null;
				isSendLog = false;
			}

		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}
	/**
	 * 发送日志
	 */
	public synchronized void sendLog(String message){
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (socket != null && !(socket != null && socket.isClosed())) {
			try {
				byte[] bt = message.getBytes();
				DatagramPacket pack = new DatagramPacket(bt, bt.length, new InetSocketAddress(getRemoteip(), getPort()));
				socket.send(pack);
			} catch (Exception e) {
				Log.e(tag, e.toString());
			}
		} else {
			disableServer();
		}
	}

	public static boolean isSendLog() {
		return RemoteLogManager.isSendLog;
	}
	
}
