/*
 * Describes one doctor's listing as public string fields: department, name, type, work session,
 * remaining and prompted counts, fee, job, title and room. Several values exist under two
 * capitalisations. Setters write both, and getters return the capitalised field unless TextUtils
 * finds it null or empty, then fall back to the lowercase one. getText lets a caller pick one of
 * these values by a key string instead of calling a fixed getter.
 */
package cn.renleno.www.models.medical.jlgrade;

import android.text.TextUtils;

/**
 * 科室诊断模型
 * 
 */
public class Doctor {
	public String DepartmentName; // 科室名
	public String departmentName;
	
	public String DoctorName;    // 医生名
	public String doctorName;
	
	public String TypeID;        // 科类
	public String typeID;
	
	public String WorkSessionID; // 班次
	public String workSessionID;
	
	public String PromptedAmount;// 剩余号
	public String promptedAmount;
	/**
	 * remainAmount has no capitalised twin and is read directly, separately from the prompted
	 * amount.
	 */
	public String remainAmount;
	
	public String Price;         // 挂号费
	public String price;
		
	public String doctorJob;	// 医生职务
	public String doctorTitle;  //医生卫生专业技术职务任职资格名称

	public String roomName;
	public String roomAddress;
	
	/**
	 * Matches the key against eleven lowercase names, ignoring case, so "DoctorName" and
	 * "doctorname" both reach getDoctorName. An unknown or null key leaves the default empty
	 * string. A known key can still return null when its field is unset.
	 */
	public String getText(String type)
	{
		String value="";
		if("departmentname".equalsIgnoreCase(type))
		{
			value = getDepartmentName();
		}else if("doctorname".equalsIgnoreCase(type))
		{
			value = getDoctorName();
		}else if("doctortitle".equalsIgnoreCase(type))
		{
			value = getDoctorTitle();
		}else if("doctorjob".equalsIgnoreCase(type))
		{
			value = getDoctorJob();
		}else if("typeid".equalsIgnoreCase(type))
		{
			value = getTypeID();
		}else if("worksessionid".equalsIgnoreCase(type))
		{
			value = getWorkSessionID();
		}else if("promptedamount".equalsIgnoreCase(type))
		{
			value = getPromptedAmount();
		}else if("price".equalsIgnoreCase(type))
		{
			value = getPrice();
		}else if("roomname".equalsIgnoreCase(type))
		{
			value = getRoomName();
		}else if("remainamount".equalsIgnoreCase(type))
		{
			value = getRemainAmount();
		}else if("roomaddress".equalsIgnoreCase(type))
		{
			value = getRoomAddress();
		}
		return value;
	}
	/**
	 * Because the fields are public, code can fill only one spelling; the getter then returns
	 * whichever is non-empty, preferring DepartmentName.
	 */
	public String getDepartmentName() {
		return TextUtils.isEmpty(DepartmentName) ? departmentName
				: DepartmentName;
	}
	public void setDepartmentName(String DepartmentName) {
		this.departmentName = DepartmentName;
		this.DepartmentName = DepartmentName;
	}
	public String getDoctorName() {
		return TextUtils.isEmpty(DoctorName) ? doctorName : DoctorName;
	}
	public void setDoctorName(String DoctorName) {
		this.doctorName = DoctorName;
		this.DoctorName = DoctorName;
	}
	public String getTypeID() {
		return TextUtils.isEmpty(TypeID) ? typeID : TypeID;
	}
	public void setTypeID(String TypeID) {
		this.typeID = TypeID;
		this.TypeID = TypeID;
	}
	public String getWorkSessionID() {
		return TextUtils.isEmpty(WorkSessionID) ? workSessionID : WorkSessionID;
	}
	public void setWorkSessionID(String WorkSessionID) {
		this.workSessionID = WorkSessionID;
		this.WorkSessionID = WorkSessionID;
	}
	public String getPromptedAmount() {
		return TextUtils.isEmpty(PromptedAmount) ? promptedAmount
				: PromptedAmount;
	}
	public void setPromptedAmount(String PromptedAmount) {
		this.promptedAmount = PromptedAmount;
		this.PromptedAmount = PromptedAmount;
	}
	public String getPrice() {
		return TextUtils.isEmpty(Price) ? price : Price;
	}
	public void setPrice(String Price) {
		this.price = Price;
		this.Price = Price;
	}
	/**
	 * From here on, each getter reads a single field with no fallback, so it returns null when
	 * that field was never set.
	 */
	public String getDoctorJob() {
		return doctorJob;
	}
	public void setDoctorJob(String doctorJob) {
		this.doctorJob = doctorJob;
	}
	public String getDoctorTitle() {
		return doctorTitle;
	}
	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRemainAmount() {
		return remainAmount;
	}
	public void setRemainAmount(String remainAmount) {
		this.remainAmount = remainAmount;
	}
	public String getRoomAddress() {
		return roomAddress;
	}
	public void setRoomAddress(String roomAddress) {
		this.roomAddress = roomAddress;
	}
	
}
