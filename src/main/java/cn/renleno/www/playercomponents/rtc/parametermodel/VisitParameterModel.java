package cn.renleno.www.playercomponents.rtc.parametermodel;

public class VisitParameterModel extends ParameterModel {

	/**
	 * 10000 ms, that is 10 seconds.
	 */
	public static final long REMIND_DEFAULT_LIMIT_VISIT_TIME = 10000;		// 默认探视提醒时间(毫秒)
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms. The product is computed in int before widening to long, so a
	 * much larger product would need a long literal.
	 */
	public static final long DEFAULT_LIMIT_VISIT_TIME = 30 * 60 * 1000;		// 默认探视30分钟

	/**
	 * 住院号
	 */
	private String inHospitalId;

	/**
	 * 开始时间(非当前计时)
	 */
	private long visitStartTime = 0;

	/**
	 * 时间(毫秒)
	 */
	private long visitLimitTime = DEFAULT_LIMIT_VISIT_TIME;

	/**
	 * 主设备id
	 */
	private String hostDeviceId;

	/**
	 * 床位号
	 */
	private String bed;

	/**
	 * 被探视deviceId
	 */
	private String deviceId;

	/**
	 * 被探视患者住院号
	 * @return
	 */
	public String getInHospitalId() {
		return inHospitalId;
	}

	/**
	 * 被探视患者住院号
	 * @param inHospitalId
	 */
	public void setInHospitalId(String inHospitalId) {
		this.inHospitalId = inHospitalId;
	}

	/**
	 * 探视计时开始时间
	 * @return
	 */
	public long getVisitStartTime() {
		return visitStartTime;
	}

	/**
	 * @param visitStartTime
	 */
	public void setVisitStartTime(long visitStartTime) {
		// Zero is the default, and this class gives it no special meaning.
		this.visitStartTime = visitStartTime;
	}

	/**
	 * 探视限制时间
	 * @return
	 */
	public long getVisitLimitTime() {
		return visitLimitTime;
	}

	/**
	 * 探视限制时间
	 * @param visitLimitTime
	 */
	public void setVisitLimitTime(long visitLimitTime) {
		// No range check here: zero or negative limits are stored unchanged.
		this.visitLimitTime = visitLimitTime;
	}

	/**
	 * 本机设备号
	 * @return
	 */
	public String getHostDeviceId() {
		return hostDeviceId;
	}

	/**
	 * 本机设备
	 * @param hostDeviceId
	 */
	public void setHostDeviceId(String hostDeviceId) {
		this.hostDeviceId = hostDeviceId;
	}

	/**
	 * 被探视患者的床位号
	 * @return
	 */
	public String getBed() {
		return bed;
	}

	/**
	 * 被探视患者的床位号
	 * @param bed
	 */
	public void setBed(String bed) {
		this.bed = bed;
	}

	/**
	 * 被探视患者的设备id
	 * @return
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * 被探视患者的设备id
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
