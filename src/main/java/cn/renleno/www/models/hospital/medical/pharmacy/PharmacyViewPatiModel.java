/*
 * Base for pharmacy view models: a subclass supplies a PatientModel list through getPatis and a
 * tag through getTag, and getPatientList turns that list into Patient objects.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.util.ArrayList;
import java.util.List;

public abstract class  PharmacyViewPatiModel {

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

    /**
     * Builds a new list in the same order, with one Patient per entry. A null result from getPatis
     * gives null, and an empty list gives an empty list.
     */
    public List<Patient> getPatientList(){
        List<PatientModel> patis =getPatis();
        if(patis==null)
            return null;
        List<Patient> patientList = new ArrayList<>();
        for(int i=0;i<patis.size();i++){
            PatientModel patientModel = patis.get(i);
            Patient patient =new Patient();
            // The patient id becomes the Patient's print queue number; pId, patientOrder,
            // callCount and paitentStatus are not copied.
            patient.setPrintQueueNo(patientModel.getPatientId());
            patient.setPatientName(patientModel.getPatientName());
            patient.setPatiState(patientModel.getStatus());
            patientList.add(patient);
        }
        return patientList;
    }

    public abstract List<PatientModel> getPatis();
    public abstract String getTag();
}
