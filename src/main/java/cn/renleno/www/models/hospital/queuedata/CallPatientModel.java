/*
 * Plain holder for one patient shown on a call screen: name, queue number, status and rsrctypeID,
 * all kept as strings.
 */
package cn.renleno.www.models.hospital.queuedata;

/**
 * Used for both the called and the next patient; getters return null for anything never set, and
 * getContainer2Item passes that through as item text.
 */
public class CallPatientModel {
    private String patiName;
    private String patiQueueNo;
    private String patiStatus;
    private String rsrctypeID;

    public String getPatiName() {
        return patiName;
    }

    public void setPatiName(String patiName) {
        this.patiName = patiName;
    }

    public String getPatiQueueNo() {
        return patiQueueNo;
    }

    public void setPatiQueueNo(String patiQueueNo) {
        this.patiQueueNo = patiQueueNo;
    }

    public String getPatiStatus() {
        return patiStatus;
    }

    public void setPatiStatus(String patiStatus) {
        this.patiStatus = patiStatus;
    }

    public String getRsrctypeID() {
        return rsrctypeID;
    }

    public void setRsrctypeID(String rsrctypeID) {
        this.rsrctypeID = rsrctypeID;
    }
}
