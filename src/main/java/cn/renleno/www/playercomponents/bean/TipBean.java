/*
 * Mutable holder for one reminder: four text fields and a read flag, each with a plain getter and
 * setter and no validation. A new instance has null strings and readComplete false until set.
 */
package cn.renleno.www.playercomponents.bean;

/**
 * 提醒消息（提醒消息表的一行：uuid、标题、内容、提醒时间、是否已读）
 */
public class TipBean {

    private String id;
    private String title;
    private String content;
    /**
     * Kept as a string; no time format is checked here.
     */
    private String remindTime;
    private boolean readComplete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isReadComplete() {
        return readComplete;
    }

    public void setReadComplete(boolean readComplete) {
        this.readComplete = readComplete;
    }
}
