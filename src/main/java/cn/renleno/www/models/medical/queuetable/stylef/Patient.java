/*
 * Patient entry for the style-F queue table, read by RoomQueue and StyleFQueueTableModelA.
 */
package cn.renleno.www.models.medical.queuetable.stylef;

/**
 * 模板F排队表格中的病人model
 */
public class Patient {
    private String pId;
    private String patientName;
    private String patientOrder;
    /**
     * Status 1 marks the patient being called: RoomQueue returns the first such patient as the
     * called one and treats any other value as waiting.
     */
    private int paitentStatus;
    private String callCount;
    /**
     * Public; initRowModel_1 appends it in parentheses after the displayed name when not empty.
     */
    public String patiStatus;
    /**
     * Public, with no accessor; initRowModel_2 and initRowModel_3 set it to the 1-based position
     * in the list they page.
     */
    public int rowNum;

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientOrder() {
        return patientOrder;
    }

    public void setPatientOrder(String patientOrder) {
        this.patientOrder = patientOrder;
    }

    public int getPaitentStatus() {
        return paitentStatus;
    }

    public void setPaitentStatus(int paitentStatus) {
        this.paitentStatus = paitentStatus;
    }

    public String getCallCount() {
        return callCount;
    }

    public void setCallCount(String callCount) {
        this.callCount = callCount;
    }

    public String getPatiStatus() {
        return patiStatus;
    }

    public void setPatiStatus(String patiStatus) {
        this.patiStatus = patiStatus;
    }
}
