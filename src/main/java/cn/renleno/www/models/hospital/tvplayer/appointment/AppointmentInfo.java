/*
 * Read-only appointment with content, a note to heed, and start and end times as Date objects; the
 * getters return the stored Date itself, so a caller that changes it changes this object.
 */
package cn.renleno.www.models.hospital.tvplayer.appointment;

import java.util.Date;

public class AppointmentInfo {
    private String attention;
    private String content;
    private Date endTime;
    private Date startTime;

    public String getAttention() {
        return attention;
    }

    public String getContent() {
        return content;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getStartTime() {
        return startTime;
    }
}
