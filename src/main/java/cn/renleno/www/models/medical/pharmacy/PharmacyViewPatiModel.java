/*
 * Base for pharmacy window views. It stores a check code and window name, and each subclass names
 * its own patient list through getPatis and a label through getTag. getPatientList reads getPatis
 * and copies every entry into a new hwg Patient list, so it works the same for every subclass.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import cn.renleno.www.models.hwg.Patient;

import java.util.ArrayList;
import java.util.List;

public abstract class PharmacyViewPatiModel {
    protected String checkCode;
    protected String windowName;
    
    public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public String getWindowName() {
		return windowName;
	}

	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}
	
	public List<Patient> getPatientList(){
		// A null list from getPatis gives null. Otherwise id, name and status are copied in order,
		// with the id going to the print queue number.
		List<Patient> patiList = null;
		List<PatientModel> patiModels = getPatis();
		if(patiModels==null)
		{
			return null;
		}else{
			patiList = new ArrayList<Patient>();
			for(int i=0;i<patiModels.size();i++)
			{
				PatientModel pm = patiModels.get(i);
				Patient patient = new Patient();
				patient.setPrintQueueNO(pm.getPatientId());
				patient.setPatiInfoName(pm.getPatientName());
				patient.setPatiState(pm.getStatus());
				patiList.add(patient);
			}
		}
		return patiList;
	}
    
    public abstract String getTag();
    
    /**
     * 获取病人列表
     * @return
     */
    public abstract List<PatientModel> getPatis();
}
