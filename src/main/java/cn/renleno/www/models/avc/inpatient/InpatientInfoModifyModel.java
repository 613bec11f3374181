/*
 * Read-only result of an inpatient change: a success flag and a message.
 */
package cn.renleno.www.models.avc.inpatient;

public class InpatientInfoModifyModel {
    private String msg;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
