/*
 * Sets the device clock from the server's time, then tells the LED side about the new time. doWork
 * first tries to learn an NTP server address: it loads the address cached in SharedPreferences,
 * then asks the web host for it and replaces the cache if the reply differs. With an address it
 * queries NTP; without one it falls back to a custom socket exchange with the server, which
 * corrects for transfer delay and for the server's time zone. Either path yields epoch
 * milliseconds or -1, and only a value other than -1 touches the clock. The outcome goes to the
 * result observer and is also returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.text.TextUtils;

import cn.renleno.www.player.bean.NtpServerInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.helper.NtpUtil;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LedManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.MessageHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The ntpServerIp field decides which protocol doWork uses. When it is null after the lookup, the
 * custom server protocol is used.
 */
public class CalibrateTimeAction extends ActionBase
{
	private String tag = this.getClass().getName();
	private String ntpServerIp = null;
	
	@Override
	public boolean discardWhenDoWorkFailed()
	{
		return true;
	}
	
	@Override
	public boolean prepare() throws InterruptedException
	{
		// 等待Server Ready
		ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		return serverManager.waitServerReady(5000);
	}

	@Override	
	public boolean discardWhenPrepareFailed()
	{
		return true;
	}	

	@Override
	public boolean doWork() throws InterruptedException {
		boolean success = false;
		// The lookup runs only while no address is known. A value found once is kept for later
		// doWork calls on the same instance.
		if (this.ntpServerIp == null) { // NTP服务器地址未设置或获取失败，调用Web接口获取NTP服务器地址
			this.getNtpServerInfo();
		}
		long syncTime = -1;
		if (this.ntpServerIp != null) { // 使用NTP协议校时
			syncTime = NtpUtil.requestTime(this.ntpServerIp, 10000);
		} else { // 使用服务器自定义协议校时
			syncTime = this.getServerTime();
		}
		// -1 is the failure value shared by NtpUtil.requestTime and getServerTime, so any other
		// value counts as a usable epoch time.
		if (syncTime != -1) {
			ApplicationStateManager app = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			// Example: a syncTime ending in .300 gives ms = 300 and a 700 ms wait. The clock is
			// then set to the next whole second, syncTime + 700.
			long ms = syncTime % 1000;
			Date setTime = new Date(syncTime - ms + 1000);
			Thread.sleep(1000 - ms);
			SystemService.setTime(app.getContext(), setTime, System.currentTimeMillis());
			LedManager.sendSyncTime(app.getContext());			
			success = true;
		}
		// Both values are logged on success and on failure, so the log shows which path was taken
		// and what it produced.
		PlayerLogWriter.getLogWriter().log("ntpServerIp: " + this.ntpServerIp);
		PlayerLogWriter.getLogWriter().log("syncTime:" + (syncTime == -1 ? "-1" : DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSS_SSSformat, new Date(syncTime))));
		// The observer is notified before returning. CalibrateTimeHandler uses this to retry
		// sooner after a failure.
		super.result(this, success);
		return success;
	}
	
	private void getNtpServerInfo() throws InterruptedException {
		ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		String url = serverManager.getHttpHost() + "/sw.aspx?responderId=WmSystemConfigResponder&action=ntpServerInfo";
		// The cached value is loaded first, so it stays in effect if the HTTP call fails or
		// errors, since both of those callbacks do nothing.
		this.ntpServerIp = SharedPreferencesHelper.getString("ntp_server", "ntp_server_ip", null);
		OkHttpHelper.getInstance().syncGet(url, tag,new SimpleCallBack<NtpServerInfo>() {

			@Override
			public void onFailure(Request request, Exception e) {
				
			}

			@Override
			public void onSuccess(Request request, Response response, NtpServerInfo t, String hash) {
				String ntpServerIp = null;
				if (t != null && !TextUtils.isEmpty(t.getNtpServerIp())) {
					ntpServerIp = t.getNtpServerIp();
				}
				// The cache is rewritten only when the value changes. A successful reply with an
				// empty address clears a cached one to null, which sends doWork to the socket
				// protocol.
				if ((CalibrateTimeAction.this.ntpServerIp == null && ntpServerIp != null) 
						|| (CalibrateTimeAction.this.ntpServerIp != null && !CalibrateTimeAction.this.ntpServerIp.equals(ntpServerIp))) {					
					CalibrateTimeAction.this.ntpServerIp = ntpServerIp;
					SharedPreferencesHelper.putString("ntp_server", "ntp_server_ip", CalibrateTimeAction.this.ntpServerIp);
				}
			}

			@Override
			public void onError(Response response, int responseCode, Exception e) {

			}
		});
	}

	/**
	 * Returns the server time as epoch milliseconds, or -1 after any non-interrupt failure. An
	 * InterruptedException is rethrown so the action can be cancelled.
	 */
	private long getServerTime() throws InterruptedException{
		long syncTime = -1;
		Socket deviceSocket = null;
		try {
			ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			String serverIp = serverManager.getServerIp();
			int serverPort = serverManager.getServerPort();
			deviceSocket = new Socket(serverIp, serverPort);
			// The 30-second read timeout stops a silent server from blocking each read forever. A
			// timeout ends up in the generic catch and gives -1.
			deviceSocket.setSoTimeout(1000 * 30);
			OutputStream os = deviceSocket.getOutputStream();
			InputStream is = deviceSocket.getInputStream();
			
			String[] syncTimes = new String[2];
			// Two timestamp requests are sent back to back. The gap between the two replies is
			// used below to estimate the one-way delay.
			for (int i = 0; i < 2; i++) {
				
				byte[] sendData = MessageHelper.pack(101);
				os.write(sendData);
				
				//接收数据类型
				byte[] type = new byte[4];
				for (int dx = 0; dx < type.length; dx ++) {
					type[dx] = (byte)is.read();
				}
				ByteArrayInputStream typeStream = new ByteArrayInputStream(type);
				DataInputStream d = new DataInputStream(typeStream);
				// DataInputStream.readInt reads the four bytes as a big-endian int, so the header
				// is type then length, each in network byte order.
				int typeInt = d.readInt();
				
				//接收数据长度
				byte[] length = new byte[4];
				for (int dx = 0; dx < length.length; dx ++) {
					length[dx] = (byte)is.read();
				}
				ByteArrayInputStream lengthStream = new ByteArrayInputStream(length);
				DataInputStream l = new DataInputStream(lengthStream);
				int size = l.readInt();
				
				//是否满足当前要求
				if (size <= (1024 * 1024) && 102 == typeInt && size > 0) {
				} else {
					throw new Exception("data error");
				}
				
				byte[] data = new byte[] {};
				if (size > 0) {					
					data = new byte[size];
					for (int dx = 0; dx < data.length; dx ++) {
						data[dx] = (byte)is.read();
					}
				}
				//将数据解包转成字符串
				String content = MessageHelper.unpack(data);
				if (content == null) {
					throw new Exception("data error");
				}
				
				syncTimes[i] = content; 
			}
			// Message 1 is sent after both timestamps are read, before the socket is closed.
			byte[] sendData = MessageHelper.pack(1);
			os.write(sendData);
			deviceSocket.close();
			
			//取到服务器的时刻
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			Date serverTime1 = fmt.parse(syncTimes[0]);
			// SimpleDateFormat.parse reads only the leading date and time. The digits after the
			// first '.' are parsed separately and divided by 1000, so a fraction of 140000 adds
			// 140 ms.
			int serverTimeMillisecond1 = Integer.parseInt(syncTimes[0].substring(syncTimes[0].indexOf(".")+1))/1000;
			Date serverTime2 = fmt.parse(syncTimes[1]);
			int serverTimeMillisecond2 = Integer.parseInt(syncTimes[1].substring(syncTimes[1].indexOf(".")+1))/1000;
			// Example: replies at .100 and .140 give a diffTime of 20 ms. serverTime2 then becomes
			// .160, meant to match the server clock when the second reply arrives.
			long diffTime = (serverTime2.getTime()+serverTimeMillisecond2-serverTime1.getTime()-serverTimeMillisecond1)/2;
			//后项
			serverTime2 = new Date(serverTime2.getTime()+serverTimeMillisecond2+diffTime);
			// Only the first reply's zone tag is read. The shift is added because the wall-clock
			// text was parsed in the device's local zone.
			long timeZoneOffset = getTimeZoneOffset(syncTimes[0]);
			syncTime = serverTime2.getTime() + timeZoneOffset;
			
		} catch(InterruptedException ie) {
		    throw ie;
		} catch(Exception e){
		    super.output("Exception in "+ this.tag +":"+e.toString());
		    PlayerLogWriter.getLogWriter().log(e);
		} finally {
			// The socket is closed again here so it is released on every error path. A second
			// close on an already closed Socket has no effect.
			if (deviceSocket != null) {
				try {
					deviceSocket.close();
				} catch (Exception ce) {
				}
			}
		}
		return syncTime;
	}
	
	/**
	 * Returns local offset minus server offset in milliseconds, or 0 when there is no "[±HH:MM]"
	 * tag or parsing fails. Example: a server tag of [+08:00] on a device at UTC gives 0 −
	 * 28,800,000 = −8 h, which turns the locally parsed wall time into the true epoch.
	 */
	private long getTimeZoneOffset(String syncTime) {
		long t = 0;
		try {			
			Pattern p = Pattern.compile("\\[[+-]{1}\\d{2}:\\d{2}\\]");
			Matcher m = p.matcher(syncTime);
			if (m.find()) {
				//server  [+08:00]
				String timeZone = m.group();
				//+08:00
				String hour = timeZone.substring(2, 4);
				String minute = timeZone.substring(5, 7);
				String plusOrMinus = timeZone.substring(1, 2);
				long offset = (Integer.parseInt(hour) * 60 + Integer.parseInt(minute)) * 1000 * 60;
				if (plusOrMinus.equals("-")) {
					offset *= -1;
				}
				
				TimeZone local = Calendar.getInstance().getTimeZone();
				long offsetInMillis = 0;
				// DST savings are added only while the device zone is in daylight time right now,
				// so the local offset matches the current moment.
				boolean daynow = local.inDaylightTime(Calendar.getInstance().getTime());
				if (daynow) {
					offsetInMillis = local.getRawOffset() + local.getDSTSavings();
				} else {
					offsetInMillis = local.getRawOffset();
				}
				t = offsetInMillis - offset;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			t = 0;
		}
		return t;
	}
	
}
