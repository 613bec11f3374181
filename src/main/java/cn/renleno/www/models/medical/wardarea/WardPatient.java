package cn.renleno.www.models.medical.wardarea;

import java.io.Serializable;

/**
 * 科室病人Model
 */
public class WardPatient implements Serializable {
	/**
	 * Every field is kept as a String just as received; nothing here parses age or dates.
	 */
	private String patientName;
	private String sex;
	private String age;
	private String inpatientNo;
	private String admissDate;
	private String bedRoomNo;
	private String bedNo;
	private String chargType;
	private String tendStatus;
	private String isPoor;
	/**
	 * @return the patientName
	 */
	public String getPatientName() {
		return patientName;
	}

	/**
	 * @param patientName
	 *            the patientName to set
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the age
	 */
	public String getAge() {
		return age;
	}

	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * @return the inpatientNo
	 */
	public String getInpatientNo() {
		return inpatientNo;
	}

	/**
	 * @param inpatientNo
	 *            the inpatientNo to set
	 */
	public void setInpatientNo(String inpatientNo) {
		this.inpatientNo = inpatientNo;
	}

	/**
	 * @return the admissDate
	 */
	public String getAdmissDate() {
		return admissDate;
	}

	/**
	 * @param admissDate
	 *            the admissDate to set
	 */
	public void setAdmissDate(String admissDate) {
		this.admissDate = admissDate;
	}

	/**
	 * @return the bedRoomNo
	 */
	public String getBedRoomNo() {
		return bedRoomNo;
	}

	/**
	 * @param bedRoomNo
	 *            the bedRoomNo to set
	 */
	public void setBedRoomNo(String bedRoomNo) {
		this.bedRoomNo = bedRoomNo;
	}

	/**
	 * @return the bedNo
	 */
	public String getBedNo() {
		return bedNo;
	}

	/**
	 * @param bedNo
	 *            the bedNo to set
	 */
	public void setBedNo(String bedNo) {
		this.bedNo = bedNo;
	}

	/**
	 * @return the chargType
	 */
	public String getChargType() {
		return chargType;
	}

	/**
	 * @param chargType
	 *            the chargType to set
	 */
	public void setChargType(String chargType) {
		this.chargType = chargType;
	}

	/**
	 * @return the tendStatus
	 */
	public String getTendStatus() {
		return tendStatus;
	}

	/**
	 * @param tendStatus
	 *            the tendStatus to set
	 */
	public void setTendStatus(String tendStatus) {
		this.tendStatus = tendStatus;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	/**
	 * Declared after its accessors, but getText still reaches it through the "diagnosis" key.
	 */
	private  String diagnosis;

	public String getIsPoor() {
		return isPoor;
	}

	public void setIsPoor(String isPoor) {
		this.isPoor = isPoor;
	}

	/**
	 * Maps a bind key to the field of the same name. Keys are case-sensitive.
	 */
	public String getText(String bind){
	    // A null or unknown bind returns "". A known key whose field was never set returns null,
	    // so callers may see either.
	    String result = "";
	    if ("patientName".equals(bind)){
            result = patientName;
        } else if ("sex".equals(bind)){
            result  = sex;
        } else if ("age".equals(bind)){
            result = age;
        } else if ("inpatientNo".equals(bind)){
            result = inpatientNo;
        } else if ("admissDate".equals(bind)){
            result = admissDate;
        } else if ("bedRoomNo".equals(bind)){
            result = bedRoomNo;
        } else  if ("bedNo".equals(bind)){
            result = bedNo;
        } else if ("chargType".equals(bind)){
            result = chargType;
        } else if ("tendStatus".equals(bind)) {
            result = tendStatus;
        }else  if ("isPoor".equals(bind)) {
            result = isPoor;
        }else  if ("diagnosis".equals(bind)) {
            result = diagnosis;
        }
        return result;
    }

}
