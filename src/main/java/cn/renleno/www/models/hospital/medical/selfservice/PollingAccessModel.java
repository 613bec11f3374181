/*
 * Read-only result with a message and an integer status that defaults to 0.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

public class PollingAccessModel {
    private String msg;
    private int status;

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
