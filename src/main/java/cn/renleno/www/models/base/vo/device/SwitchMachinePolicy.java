/*
 * Holds a device code and id, an int policy type and three policy rules as strings.
 */
package cn.renleno.www.models.base.vo.device;

public class SwitchMachinePolicy {
	private String acrossDate;// 跨日策略
	private String mediaDeviceCode;
	private int mediaDeviceId;
	private int policyType;// 策略类型
	private String specialDate;// 特殊时间策略
	private String weeklyCycle;// 周期策略
}
