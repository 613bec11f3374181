/*
 * Holds one patient's name, queue number, status and a public number. The name and queue number
 * are each kept in a lowercase and a capitalized field. The constructor and setters write both
 * fields, and the getters return the capitalized one unless it is null or empty.
 */
package cn.renleno.www.models.medical.queuetable.styleJ;

import android.text.TextUtils;

public class Patient {

    private String patiName;
    private String PatiName;

    public Patient(String name,String qno) {
        this.patiName = name;
        PatiName=this.patiName;
        this.patiQueueNo = qno;
        PatiQueueNo=this.patiQueueNo;
    }

    private String patiQueueNo;
    private String PatiQueueNo;
    /**
     * Not set by the constructor, so it stays 0 until it is assigned directly.
     */
    public int no;

    public String getPatiName() {
        if(!TextUtils.isEmpty(PatiName)){
            return PatiName;
        }
        else{
            return patiName;
        }
    }

    public void setPatiName(String patient_name) {
        this.patiName = patient_name;
        this.PatiName=patient_name;
    }

    public String getPatiQueueNo() {
        if(!TextUtils.isEmpty(PatiQueueNo)){
            return PatiQueueNo;
        }else{
            return patiQueueNo;
        }
    }


    public void setPatiQueueNo(String queue_no) {
        this.PatiQueueNo = queue_no;
        this.patiQueueNo = queue_no;
    }

    private String status;
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
