/*
 * Read-only login result: a success flag, false by default, and a message.
 */
package cn.renleno.www.models.hospital.nurselogin;

public class NurseLoginModel {
    private String msg;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
