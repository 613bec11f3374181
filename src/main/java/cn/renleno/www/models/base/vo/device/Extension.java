/*
 * Carries a device's extended hardware, version, network and registration details, nearly all as
 * Strings; mediaDeviceId is the only int. Both DeviceReqVO and UpdateDeviceReqVO embed it. No
 * parsing or validation happens here, so memory size, IP text and system time keep whatever format
 * the setter was given.
 */
package cn.renleno.www.models.base.vo.device;

/**
 * 设备拓展信息
 */
public class Extension {
	private String cpu;// CPU信息
	private String firmwareVersion;// 固件版本
	/**
	 * lanIp and wanIp are separate strings, and neither is checked as an address here.
	 */
	private String lanIp;// 局域网 IP
	/**
	 * machineCode and mediaDeviceCode are separate identifiers, and the policy classes also carry
	 * mediaDeviceCode and mediaDeviceId.
	 */
	private String machineCode;// 设备唯一标识符
	private String mediaDeviceCode;// 设备编号
	/**
	 * 0 until set, the same value an unset id has in the policy classes.
	 */
	private int mediaDeviceId;// 设备ID
	private String memory;// 内存大小
	private String receiverVersion;// 接收器版本
	private String registrationCode;// 注册码
	private String storage;// 存储空间
	/**
	 * Kept as text; nothing here turns it into a time value.
	 */
	private String terminalSystemTime;// 屏幕系统时间
	private String terminalVersion;// 屏幕版本
	private String wanIp;// 公网 IP

	/**
	 * Getters return the stored strings unchanged, or null when a field was never set.
	 */
	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getLanIp() {
		return lanIp;
	}

	public void setLanIp(String lanIp) {
		this.lanIp = lanIp;
	}

	public String getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public String getMediaDeviceCode() {
		return mediaDeviceCode;
	}

	public void setMediaDeviceCode(String mediaDeviceCode) {
		this.mediaDeviceCode = mediaDeviceCode;
	}

	public int getMediaDeviceId() {
		return mediaDeviceId;
	}

	public void setMediaDeviceId(int mediaDeviceId) {
		this.mediaDeviceId = mediaDeviceId;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getReceiverVersion() {
		return receiverVersion;
	}

	public void setReceiverVersion(String receiverVersion) {
		this.receiverVersion = receiverVersion;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getTerminalSystemTime() {
		return terminalSystemTime;
	}

	public void setTerminalSystemTime(String terminalSystemTime) {
		this.terminalSystemTime = terminalSystemTime;
	}

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public void setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

	public String getWanIp() {
		return wanIp;
	}

	public void setWanIp(String wanIp) {
		this.wanIp = wanIp;
	}
}
