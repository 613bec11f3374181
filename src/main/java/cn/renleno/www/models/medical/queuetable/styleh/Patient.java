/*
 * Holds one queued patient's name, queue text, status and emergency level. The name and the queue
 * text are each kept in two fields that differ only in capitalisation. The setters write both
 * fields, and the getters prefer the capitalised one, falling back to the other when it is null or
 * empty.
 */
package cn.renleno.www.models.medical.queuetable.styleh;

import android.text.TextUtils;

/**
 * Temporary:用户信息
 */
public class Patient {
    private String PatiName;//患者姓名
    private String PatiQueueNo;//叫号文本
    private String status;//患者的状态
    private String patiName;
    private String patiQueueNo;
    private String emergencyLevel;//急诊的状态

    /**
     * For example, PatiName "" with patiName "Li" returns "Li". If both fields are empty, the
     * lowercase value is returned, and that value can be null.
     */
    public String getPatiName() {
        return TextUtils.isEmpty(PatiName) ? patiName : PatiName;
    }

    public void setPatiName(String patiName) {
        PatiName = patiName;
        this.patiName = patiName;
    }

    public String getPatiQueueNo() {
        return TextUtils.isEmpty(PatiQueueNo) ? patiQueueNo : PatiQueueNo;
    }

    public void setPatiQueueNo(String patiQueueNo) {
        PatiQueueNo = patiQueueNo;
        this.patiQueueNo = patiQueueNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmergencyLevel() {
        return emergencyLevel;
    }

    public void setEmergencyLevel(String emergencyLevel) {
        this.emergencyLevel = emergencyLevel;
    }
}
