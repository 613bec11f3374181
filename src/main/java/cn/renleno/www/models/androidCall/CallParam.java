package cn.renleno.www.models.androidCall;

public class CallParam {
    private String btnState;
    private String doctorID;
    private int modelId;
    private String roomID;
    private String serNo;

    public String getBtnState() {
        return btnState;
    }

    public void setBtnState(String btnState) {
        this.btnState = btnState;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setSerNo(String serNo) {
        this.serNo = serNo;
    }
}
