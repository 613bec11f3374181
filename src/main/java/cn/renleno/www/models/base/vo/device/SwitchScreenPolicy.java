/*
 * Mirrors SwitchMachinePolicy field for field; DeviceReqVO holds it as switchScreenPolicy.
 */
package cn.renleno.www.models.base.vo.device;

public class SwitchScreenPolicy {
	private String acrossDate;
	private String mediaDeviceCode;
	private int mediaDeviceId;
	private int policyType;// 策略类型
	private String specialDate;
	private String weeklyCycle;
}
