/*
 * Holds a subset of DeviceReqVO's fields with the same names and types, including its Extension
 * and two switch-policy objects, behind plain getters and setters. Ints start at 0 and objects at
 * null. Objects are stored by reference, so unset and zero values look alike.
 */
package cn.renleno.www.models.base.vo.device;

/**
 * 修改设备信息
 */

public class UpdateDeviceReqVO {
	/**
	 * The only identifier in this class; unlike DeviceReqVO, there is no name or mac.
	 */
	private String code;
	private int masterPort;// 管理端口
	private String masterServer;// 服务器地址
	private int operatingEnvironment;
	private String remark;
	private int screenState;// 屏幕状态
	/**
	 * The same Extension type as DeviceReqVO, so one object can be passed to both.
	 */
	private Extension extension;
	private SwitchMachinePolicy switchMachinePolicy;// 开关机策略
	private SwitchScreenPolicy switchScreenPolicy;// 开关屏策略

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getMasterPort() {
		return masterPort;
	}

	public void setMasterPort(int masterPort) {
		this.masterPort = masterPort;
	}

	public String getMasterServer() {
		return masterServer;
	}

	public void setMasterServer(String masterServer) {
		this.masterServer = masterServer;
	}

	public int getOperatingEnvironment() {
		return operatingEnvironment;
	}

	public void setOperatingEnvironment(int operatingEnvironment) {
		this.operatingEnvironment = operatingEnvironment;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getScreenState() {
		return screenState;
	}

	public void setScreenState(int screenState) {
		this.screenState = screenState;
	}

	/**
	 * Returns the stored reference, so edits to it change this request.
	 */
	public Extension getExtension() {
		return extension;
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public SwitchMachinePolicy getSwitchMachinePolicy() {
		return switchMachinePolicy;
	}

	public void setSwitchMachinePolicy(SwitchMachinePolicy switchMachinePolicy) {
		this.switchMachinePolicy = switchMachinePolicy;
	}

	public SwitchScreenPolicy getSwitchScreenPolicy() {
		return switchScreenPolicy;
	}

	public void setSwitchScreenPolicy(SwitchScreenPolicy switchScreenPolicy) {
		this.switchScreenPolicy = switchScreenPolicy;
	}
}
