/*
 * Holds one NTP server address as a string through a getter and a setter.
 */
package cn.renleno.www.player.bean;

public class NtpServerInfo {

	String ntp_server_ip;
	
	public String getNtpServerIp() {
		return ntp_server_ip;
	}
	
	public void setNtpServerIp(String ntpServerIp) {
		ntp_server_ip = ntpServerIp;
	}
}
