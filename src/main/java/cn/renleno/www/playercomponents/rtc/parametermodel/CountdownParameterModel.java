/*
 * Carries a countdown call type as a plain string alongside the answering-device and session ids
 * inherited from ParameterModel; the type is stored unchecked and is null until set.
 */
package cn.renleno.www.playercomponents.rtc.parametermodel;

/**
 * 倒计时呼叫参数
 * 
 *
 */
public class CountdownParameterModel extends ParameterModel {

	private String countdownType;

	/**
	 * 获取当前的倒计时呼叫类型
	 * @return
	 */
	public String getCountdownType() {
		return countdownType;
	}

	/**
	 * 设置当前倒计时的类型
	 * @param countdownType
	 */
	public void setCountdownType(String countdownType) {
		this.countdownType = countdownType;
	}

}
