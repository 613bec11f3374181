/*
 * Static facade over the system layer. Commands are built as a dxml document under /params and
 * sent by dmsg.to to a path such as /control/audio or /upgrade/root/cmd. Settings are read and
 * written directly on the static fields of sys and proxy. Setters only assign those fields;
 * nothing is saved until saveConfig calls sys.save or saveProxy calls proxy.save.
 */
package com.ixdavo.v792.api;

import android.content.Context;
import android.content.Intent;

import com.ixdavo.v792.OnSysMsgListener;
import com.ixdavo.v792.dmsg;
import com.ixdavo.v792.dxml;
import com.ixdavo.v792.proxy;
import com.ixdavo.v792.sys;
import com.ixdavo.v792.sys_msg;
import com.ixdavo.v792.talk;

public class SysLayer {
	public static void startService(Context context) {
		// If the talk service is already running, Android delivers the intent to it again instead
		// of creating a second instance.
		Intent t = new Intent(context, talk.class);
		context.startService(t);
	}
	
	public static void setOnSysMsgListener(OnSysMsgListener l) {
		sys_msg.setOnSysMsgListener(l);
	}
	
	public static void wakeup() {
		dxml p = new dxml();
		dmsg req = new dmsg();
		
		p.setInt("/params/data", 0);
		req.to("/ui/touch", p.toString());
	}
	
	public static void rgb_led(int r, int g, int b) {
		dmsg req = new dmsg();
		dxml p = new dxml();
		
		p.setInt("/params/r", r);
		p.setInt("/params/g", g);
		p.setInt("/params/b", b);
		req.to("/control/tri/led", p.toString());
	}
	
	public static void handset(int isHandset) {
		dmsg req = new dmsg();
		dxml p = new dxml();
		
		// isHandset is sent unchanged as the audio mode, with no range check.
		p.setInt("/params/mode", isHandset);
		req.to("/control/audio", p.toString());
	}

	public static void saveConfig() {
		sys.save();
	}
	
	public static void saveProxy() {
		proxy.save();
	}
	
	public static void setNtpServer(String server) {
		sys.talk.server = server;
	}
	
	public static String getNtpServer() {
		return sys.talk.server;
	}

	public static void setHostUser(String user) {
		sys.talk.host_user = user;
	}
	
	public static String getHostUser() {
		return sys.talk.host_user;
	}
	
	public static void setHostIp(String ip) {
		sys.talk.host_ip = ip;
	}
	
	public static String getHostIp() {
		return sys.talk.host_ip;
	}
	
	public static void setSeatEnable(boolean enable) {
		sys.talk.seat_enable = enable;
	}
	
	public static boolean getSeatEnable() {
		return sys.talk.seat_enable;
	}
	
	public static void setSeatGroup(String group) {
		sys.talk.seat_group = group;
	}
	
	public static String getSeatGroup() {
		return sys.talk.seat_group;
	}
	
	public static void setTalkVolume(int vol) {
		// Clamps to 0..5 and stores the value inverted: vol 2 becomes sys.volume.talk 3, and
		// getTalkVolume returns 5 - 3 = 2.
		if (vol < 0)
			vol = 0;
		if (vol > 5)
			vol = 5;
		sys.volume.talk = 5 - vol;
	}
	
	public static int getTalkVolume() {
		return (5 - sys.volume.talk);
	}	
	
	public static void setVideoEnable(boolean enable) {
		sys.video.enable = enable;
	}
	
	public static boolean getVideoEnable() {
		return sys.video.enable;
	}	
	
	public static void setVideoPayload(int payload) {
		sys.video.payload = payload;
	}
	
	public static int getVideoPayload() {
		return sys.video.payload;
	}
	
	public static void setSipServer(String server) {
		// One string sets both fields: "srv" gives proxy "sip:srv" and realm "srv", so getSipProxy
		// returns the prefixed form.
		proxy.proxy = "sip:" + server;
		proxy.realm = server;
	}
	
	public static String getSipProxy() {
		return proxy.proxy;
	}
	
	public static String getSipRealm() {
		return proxy.realm;
	}
	
	public static void setSipExUser(String ex_user) {
		proxy.user = ex_user;
	}
	
	public static String getSipExUser() {
		return proxy.user;
	}

	public static void setSipExEnable(boolean enable) {
		proxy.enable = enable;
	}

	public static boolean getSipExEnable() {
		return proxy.enable;
	}

	public static void setSipPasswd(String passwd) {
		proxy.passwd = passwd;
	}

	public static String getSipPasswd() {
		return proxy.passwd;
	}

	public static void setSipExpires(int expires) {
		proxy.expires = expires;
	}

	public static int getSipExpires() {
		return proxy.expires;
	}

	public static void silent_install(String url, String pkg) {
		dmsg req = new dmsg();
		dxml p = new dxml();
		
		p.setText("/params/url", url);
		// The package name is sent under /params/action.
		p.setText("/params/action", pkg);
		p.setInt("/params/mode", 2);
		req.to("/upgrade/system/apk", p.toString());
	}
	
	public static void shutdown() {
		dmsg req = new dmsg();
		dxml p = new dxml();
		
		// Sent as shell command text; "reboot -p" powers the device off, while reboot below
		// restarts it.
		p.setText("/params/cmd", "reboot -p");
		req.to("/upgrade/root/cmd", p.toString());
	}
	
	public static void reboot() {
		dmsg req = new dmsg();
		dxml p = new dxml();
		
		p.setText("/params/cmd", "reboot");
		req.to("/upgrade/root/cmd", p.toString());
	}
	
	public static void screencap(String path) {
		dmsg req = new dmsg();
		dxml p = new dxml();
		
		// path is appended unquoted, so it must not contain spaces or it splits into several
		// arguments.
		p.setText("/params/cmd", "screencap -p " + path);
		req.to("/upgrade/root/cmd", p.toString());
	}
	
	public static void supply() {
		dmsg req = new dmsg();
		// This message carries no parameter document.
		req.to("/control/supply", null);
	}
}
