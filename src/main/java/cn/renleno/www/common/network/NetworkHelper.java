package cn.renleno.www.common.network;

import cn.renleno.www.player.utils.NetworkUtil;

/**
 * Address checks for the server settings; the rules are NetworkUtil's.
 */
public class NetworkHelper {

	/**
	 * True for a dotted IPv4 address such as 192.168.1.10.
	 */
	public static boolean isIp(String str) {
		return NetworkUtil.isIp(str);
	}

	/**
	 * True for a host name with a letter top-level label, such as server.example.com.
	 */
	public static boolean isDomain(String str) {
		return NetworkUtil.isDomain(str);
	}
}
