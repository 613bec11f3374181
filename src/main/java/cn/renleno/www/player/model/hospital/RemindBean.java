package cn.renleno.www.player.model.hospital;

import java.io.Serializable;

/**
 * A reminder message for the TV or bed terminal (JSON from the server, rows of the history
 * tables): title, content, time, how many seconds the window stays, and whether it was read.
 */
public class RemindBean implements Serializable {
    private String id;
    private String patientId;
    private String title;
    private String content;
    private String remindTime;
    /** Seconds the reminder window stays before it closes by itself. */
    private int countDownTime;
    private boolean readComplete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public boolean isReadComplete() {
        return readComplete;
    }

    public void setReadComplete(boolean readComplete) {
        this.readComplete = readComplete;
    }
}
