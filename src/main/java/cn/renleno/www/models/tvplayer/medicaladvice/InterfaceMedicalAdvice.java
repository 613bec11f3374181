/*
 * Carries a list of MedicalAdvice records together with the Inpatient they belong to. Both fields
 * are public and also have plain getters and setters that store the passed reference.
 */
package cn.renleno.www.models.tvplayer.medicaladvice;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

import java.util.List;

public class InterfaceMedicalAdvice {
    public List<MedicalAdvice> medicalAdvices;

    public List<MedicalAdvice> getMedicalAdvices() {
        return medicalAdvices;
    }

    public void setMedicalAdvices(List<MedicalAdvice> medicalAdvices) {
        this.medicalAdvices = medicalAdvices;
    }

    public Inpatient inpatient;

    public Inpatient getInpatient() {
        return inpatient;
    }

    public void setInpatient(Inpatient inpatient) {
        this.inpatient = inpatient;
    }
}
