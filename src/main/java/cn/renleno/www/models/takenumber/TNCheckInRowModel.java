/*
 * Serializable row object that carries a TNCheckInQueueModel together with two int counters, two
 * status strings, an int check state and a message string. Every accessor reads or writes its
 * field directly, without validation.
 */
package cn.renleno.www.models.takenumber;

import java.io.Serializable;

public class TNCheckInRowModel implements Serializable {

    private TNCheckInQueueModel queue;
    /**
     * queueSum and queueNo default to 0 when their setters are never called. The class does not
     * check that queueNo stays within queueSum.
     */
    private int queueSum;
    private int queueNo;
    /**
     * state, btnState and checkState are stored independently, and nothing here keeps their values
     * consistent with each other.
     */
    private String state;
    private String btnState;
    private int checkState;
    private String msg;

    public TNCheckInQueueModel getQueue() {
        return queue;
    }

    public void setQueue(TNCheckInQueueModel queue) {
        this.queue = queue;
    }

    public int getQueueSum() {
        return queueSum;
    }

    public void setQueueSum(int queueSum) {
        this.queueSum = queueSum;
    }

    public int getQueueNo() {
        return queueNo;
    }

    public void setQueueNo(int queueNo) {
        this.queueNo = queueNo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBtnState() {
        return btnState;
    }

    public void setBtnState(String btnState) {
        this.btnState = btnState;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
