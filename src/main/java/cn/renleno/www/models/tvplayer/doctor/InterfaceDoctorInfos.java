package cn.renleno.www.models.tvplayer.doctor;

public class InterfaceDoctorInfos {
    private int curPage;
    private List doctorInfoList;
    private int total;

    public int getCurPage() {
        return curPage;
    }

    public List getDoctorInfoList() {
        return doctorInfoList;
    }

    public int getTotal() {
        return total;
    }
}
