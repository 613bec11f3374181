/*
 * Patient identifiers (card, inpatient and outpatient numbers) and the name, all strings with
 * setters only and no checks.
 */
package cn.renleno.www.models.avc.project;

public class SDPatient {
    private String icCard;
    private String inpatientNo;
    private String name;
    private String outpatientNo;

    public void setIcCard(String icCard) {
        this.icCard = icCard;
    }

    public void setInpatientNo(String inpatientNo) {
        this.inpatientNo = inpatientNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutpatientNo(String outpatientNo) {
        this.outpatientNo = outpatientNo;
    }
}
