/*
 * Read-only result of changing medical advice: a success flag, false by default, and a message.
 */
package cn.renleno.www.models.hospital.tvplayer.medicaladvice;

public class MedicalAdviceModifyModel {
    private String msg;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
