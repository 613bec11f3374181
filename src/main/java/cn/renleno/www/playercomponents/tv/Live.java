/*
 * Pairs a live or replay stream URL with an int servertime; instances are built either empty or
 * with both values, and toString prints url first.
 */
package cn.renleno.www.playercomponents.tv;

public class Live {
	
	/**
	 * 回看 档期时间
	 */
	private int servertime;
	/**
	 * 回看或直播地址
	 */
	private String url;
	
	public Live(){
		super();
	}
	
	/**
	 * Takes url before servertime, the reverse of the field order.
	 */
	public Live(String url, int servertime) {
		super();
		this.url = url;
		this.servertime = servertime;
	}


	@Override
	public String toString() {
		return "Live [url=" + url + ", servertime=" + servertime + "]";
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getServertime() {
		return servertime;
	}
	public void setServertime(int servertime) {
		this.servertime = servertime;
	}
	
	
	
	
	

}
