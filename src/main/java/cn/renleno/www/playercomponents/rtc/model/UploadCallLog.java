/*
 * Extends CallLocalLog with the action of a call event and how long it lasted, making the log
 * ready for upload.
 */
package cn.renleno.www.playercomponents.rtc.model;

import java.io.Serializable;

public class UploadCallLog extends CallLocalLog implements Serializable {
    // 标识重新呼叫、通话中
    public final static int ACTION_CALL = 0;
    // 标识呼入、摘机、邀请
    public final static int ACTION_DEAL = 1;
    // 标识关闭、取消、拒绝、邀请结束
    public final static int ACTION_END = 2;
    /**
     * Should hold one of the three ACTION constants. A new log starts at 0, which is ACTION_CALL.
     */
    private int action;         // 呼叫本次呼叫动作(0：重新呼叫，1：呼入， 2： 关闭）
    private int inTime;         // 持续时间

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getInTime() {
        return inTime;
    }

    public void setInTime(int inTime) {
        this.inTime = inTime;
    }
}
