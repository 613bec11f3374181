/*
 * Groups a device's identity, management server and port, resolution, volume and state numbers
 * with a nested Extension and two switch policies, behind plain getters and setters. Primitive
 * fields start at 0 or false, so an unset value can't be told from a real zero. Object fields
 * start null and are stored by reference.
 */
package cn.renleno.www.models.base.vo.device;

/**
 * 设备请求信息
 */
public class DeviceReqVO {
	private int category;// 设备类别
	private String code;// 设备编号
	private String deviceAddress;// 设备安装地址
	/**
	 * Under JavaBeans naming, the accessors isAllowSendProgram and setAllowSendProgram describe a
	 * property called allowSendProgram, while the field itself is isAllowSendProgram. Field-based
	 * and accessor-based serializers therefore see different names.
	 */
	private boolean isAllowSendProgram;// 是否允许发送节目
	private String mac;// MAC地址
	private int masterPort;// 管理端口
	private String masterServer;// 服务器地址
	private int mediaDeviceGroupId;
	/**
	 * Height and width are set independently, so a half-set resolution leaves the other side at 0.
	 */
	private int mediaResolutionHeight;// 分辨率
	private int mediaResolutionWidth;// 分辨率
	private String name;// 设备名称
	private int operatingEnvironment;// 运行环境
	private String remark;
	private String responsiblePersonPhone;// 负责人电话
	/**
	 * Kept apart from state below; both are plain ints whose codes come from callers.
	 */
	private int screenState;// 屏幕状态
	private int state;
	private int volume;// 默认音量
	/**
	 * The same Extension type that UpdateDeviceReqVO carries, so one instance can be shared
	 * between both requests.
	 */
	private Extension extension;
	private SwitchMachinePolicy switchMachinePolicy;// 开关机策略
	private SwitchScreenPolicy switchScreenPolicy;// 开关屏策略

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public boolean isAllowSendProgram() {
		return isAllowSendProgram;
	}

	/**
	 * Assigns the field directly, without this, since the parameter name differs from the field.
	 */
	public void setAllowSendProgram(boolean allowSendProgram) {
		isAllowSendProgram = allowSendProgram;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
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

	public int getMediaDeviceGroupId() {
		return mediaDeviceGroupId;
	}

	public void setMediaDeviceGroupId(int mediaDeviceGroupId) {
		this.mediaDeviceGroupId = mediaDeviceGroupId;
	}

	public int getMediaResolutionHeight() {
		return mediaResolutionHeight;
	}

	public void setMediaResolutionHeight(int mediaResolutionHeight) {
		this.mediaResolutionHeight = mediaResolutionHeight;
	}

	public int getMediaResolutionWidth() {
		return mediaResolutionWidth;
	}

	public void setMediaResolutionWidth(int mediaResolutionWidth) {
		this.mediaResolutionWidth = mediaResolutionWidth;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getResponsiblePersonPhone() {
		return responsiblePersonPhone;
	}

	public void setResponsiblePersonPhone(String responsiblePersonPhone) {
		this.responsiblePersonPhone = responsiblePersonPhone;
	}

	public int getScreenState() {
		return screenState;
	}

	public void setScreenState(int screenState) {
		this.screenState = screenState;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Returns the stored reference, so changes to it alter this request's extension.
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
