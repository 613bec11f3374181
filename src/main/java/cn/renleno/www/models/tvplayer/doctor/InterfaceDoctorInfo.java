/*
 * A reply that carries one DoctorInfo, read only through its getter since there is no setter.
 */
package cn.renleno.www.models.tvplayer.doctor;

import cn.renleno.www.models.hospital.tvplayer.doctor.DoctorInfo;

public class InterfaceDoctorInfo {
    private DoctorInfo doctorInfo;

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }
}
