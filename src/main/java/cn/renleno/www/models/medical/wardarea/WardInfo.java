/*
 * Holds one name/value pair shown as a ward statistic; getText renders it for display, and
 * equality compares the toString text of both objects.
 */
package cn.renleno.www.models.medical.wardarea;

import java.io.Serializable;

public class WardInfo implements Serializable {
	private String wardInfoName;
	private String wardInfoValue;

	/**
	 * @return the wardInfoName
	 */
	public String getWardInfoName() {
		return wardInfoName;
	}

	/**
	 * @param wardInfoName
	 *            the wardInfoName to set
	 */
	public void setWardInfoName(String wardInfoName) {
		this.wardInfoName = wardInfoName;
	}

	/**
	 * @return the wardInfoValue
	 */
	public String getWardInfoValue() {
		return wardInfoValue;
	}

	/**
	 * @param wardInfoValue
	 *            the wardInfoValue to set
	 */
	public void setWardInfoValue(String wardInfoValue) {
		this.wardInfoValue = wardInfoValue;
	}

	/**
	 * 获得显示的文本
	 * 
	 * @return String
	 */
	public String getText() {
		// A null or blank value shows as zero: name "Beds" with value "  " gives "Beds：0". Both
		// branches join the two parts with a full-width colon.
		if (getWardInfoValue() == null ||
				"".equals(getWardInfoValue().trim()))
			return getWardInfoName() + "：0";
		else
			return getWardInfoName() + "：" + getWardInfoValue();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("WardInfo");
		builder.append("{wardInfoName='").append(wardInfoName).append('\'');
		builder.append(", wardInfoValue='").append(wardInfoValue).append('\'');
		builder.append('}');
		return builder.toString();
	}

	/**
	 * Two WardInfo objects are equal when their toString output matches, which means both name and
	 * value match; any other type gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof WardInfo) {
			result = this.toString().equals(obj.toString());
		}
		return result;
	}
}
