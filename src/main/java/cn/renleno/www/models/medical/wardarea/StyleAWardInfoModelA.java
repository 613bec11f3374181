package cn.renleno.www.models.medical.wardarea;

import java.io.Serializable;
import java.util.List;

/**
 *科室基本信息
 */
public class StyleAWardInfoModelA implements Serializable {

	/**
	 * Tag holds the simple class name and is shared by every instance.
	 */
	public static String Tag = StyleAWardInfoModelA.class.getSimpleName();
	public String checkCode;
	/**
	 * wardInfo and wardInfos are set separately, and nothing here keeps the single entry in step
	 * with the list.
	 */
	public WardInfo wardInfo;
	public List<WardInfo> wardInfos;

	public List<WardInfo> getWardInfos() {
		return wardInfos;
	}

	public void setWardInfos(List<WardInfo> wardInfos) {
		this.wardInfos = wardInfos;
	}

	/**
	 * @return the checkCode
	 */
	public String getCheckCode() {
		return checkCode;
	}

	/**
	 * @param checkCode
	 *            the checkCode to set
	 */
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	/**
	 * @return the wardInfo
	 */
	public WardInfo getWardInfo() {
		return wardInfo;
	}

	/**
	 * @param wardInfo
	 *            the wardInfo to set
	 */
	public void setWardInfo(WardInfo wardInfo) {
		this.wardInfo = wardInfo;
	}

	

}
