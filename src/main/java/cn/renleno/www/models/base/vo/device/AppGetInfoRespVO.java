/*
 * Holds a device's name, its type and three weekly-cycle policy lists of AppPolicyCycleItemVO as a
 * plain bean. Getters return the stored list itself and setters keep the caller's list, so edits
 * through either reference show in this object. Lists that were never set stay null.
 */
package cn.renleno.www.models.base.vo.device;

import java.util.List;

/**
 * 设备信息
 */
public class AppGetInfoRespVO {
	private List<AppPolicyCycleItemVO> machineWeeklyCycleItems;// 开关机策略
	private String name;// 设备名称
	private List<AppPolicyCycleItemVO> restartWeeklyCycleItems;// 重启策略
	private List<AppPolicyCycleItemVO> screenWeeklyCycleItems;// 屏幕工作策略
	// 设备类型
	private String deviceType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null until setMachineWeeklyCycleItems is called, so check before iterating.
	 */
	public List<AppPolicyCycleItemVO> getMachineWeeklyCycleItems() {
		return machineWeeklyCycleItems;
	}

	public void setMachineWeeklyCycleItems(List<AppPolicyCycleItemVO> machineWeeklyCycleItems) {
		this.machineWeeklyCycleItems = machineWeeklyCycleItems;
	}

	public List<AppPolicyCycleItemVO> getScreenWeeklyCycleItems() {
		return screenWeeklyCycleItems;
	}

	public void setScreenWeeklyCycleItems(List<AppPolicyCycleItemVO> screenWeeklyCycleItems) {
		this.screenWeeklyCycleItems = screenWeeklyCycleItems;
	}

	public List<AppPolicyCycleItemVO> getRestartWeeklyCycleItems() {
		return restartWeeklyCycleItems;
	}

	public void setRestartWeeklyCycleItems(List<AppPolicyCycleItemVO> restartWeeklyCycleItems) {
		this.restartWeeklyCycleItems = restartWeeklyCycleItems;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
