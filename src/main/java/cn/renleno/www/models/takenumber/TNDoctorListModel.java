package cn.renleno.www.models.takenumber;

import java.util.List;

public class TNDoctorListModel {
    private List<TNDoctorModel> doctorlist;

    public List<TNDoctorModel> getDoctorlist() {
        return doctorlist;
    }
}
