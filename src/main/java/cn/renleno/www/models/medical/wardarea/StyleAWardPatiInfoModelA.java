package cn.renleno.www.models.medical.wardarea;

import java.io.Serializable;
import java.util.List;

/**
 * 科室病人信息
 */
public class StyleAWardPatiInfoModelA implements Serializable {
	/**
	 * Tag is static, so setTag replaces it for every instance, not just one.
	 */
	public static String Tag = StyleAWardPatiInfoModelA.class
			.getSimpleName();
	public String checkCode;
	public List<WardPatient> list;

	/**
	 * @return the tag
	 */
	public static String getTag() {
		return Tag;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public static void setTag(String tag) {
		Tag = tag;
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
	 * @return the list
	 */
	public List<WardPatient> getList() {
		// Returns the stored list itself, not a copy, so changes made by callers show up here.
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<WardPatient> list) {
		this.list = list;
	}

   
}
