/*
 * Pairs an Inpatient with a list of MedicalAdvice entries. Both fields are public and also exposed
 * through getters and setters, so either route reads and writes the same value.
 */
package cn.renleno.www.models.hospital.tvplayer.medicaladvice;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

import java.util.List;

/**
 * 医嘱信息
 */

public class InterfaceMedicalAdvice {

    public Inpatient inpatient;
    public List<MedicalAdvice> medicalAdvices;

    public List<MedicalAdvice> getMedicalAdvices() {
        return medicalAdvices;
    }

    public void setMedicalAdvices(List<MedicalAdvice> medicalAdvices) {
        this.medicalAdvices = medicalAdvices;
    }

    public Inpatient getInpatient() {
        return inpatient;
    }

    public void setInpatient(Inpatient inpatient) {
        this.inpatient = inpatient;
    }
}
