/*
 * Read-only response bundling one Inpatient with a list of AppointmentInfo entries; both stay null
 * unless filled.
 */
package cn.renleno.www.models.hospital.tvplayer.appointment;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

import java.util.List;

public class InterfaceAppointmentInfo {
    private List<AppointmentInfo> appointmentInfos;
    private Inpatient inpatient;

    public List<AppointmentInfo> getAppointmentInfos() {
        return appointmentInfos;
    }

    public Inpatient getInpatient() {
        return inpatient;
    }
}
