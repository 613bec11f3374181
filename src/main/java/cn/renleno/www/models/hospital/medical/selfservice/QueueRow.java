/*
 * Represents one row of a patient queue result: a Queue plus counts, state strings and a print
 * flag. It maps display keys to Container2Item values built from the Queue or from the row's own
 * fields. Every key except btnState and queueNo reads from queue, so queue must be set before
 * those keys are requested.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

import cn.renleno.www.models.medical.selfservice.Queue;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.hwg.Container2Item;

import java.io.Serializable;

public class QueueRow implements Serializable {

    private Queue queue;
    private int queueSum;
    private int queueNo;
    private String state;//状态
    private String btnState;
    /**
     * ThirdPartCheckInModel.buildReturnSelfModel sets this to 1 on the row it builds.
     */
    private int checkState;
    private String msg;
    private boolean isNeedPrintTicket;// 是否需要医院打印小票

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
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

    /**
     * Matches the key exactly; a null, empty or unknown key returns null. Every item uses type
     * "standard" with hidePart false, and numbers such as queueOrder and queueNo are turned into
     * text with String.valueOf.
     */
    public Container2Item getContainer2Item(int position, String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        } else if ("department".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getDepartmentName());
        } else if ("queueState".equals(param)) {
            // A stateID of 0 shows 未报到 (not checked in), while any other value, say 2, shows 已报到
            // (checked in).
            return Container2Item.initContainer2Item(false, "standard", queue.getStateID() == 0 ? "未报到" : "已报到");
        } else if ("doctorName".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getDoctorName());
        } else if ("queueOrder".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", String.valueOf(queue.getQueueOrder()));
        } else if ("appointmentTime".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getAppointmentTime());
        } else if ("btnState".equals(param)) {
            // Falls back to 报到 (check in) when btnState is null or empty, so the label is never
            // blank.
            return Container2Item.initContainer2Item(false, "standard", !TextUtils.isEmpty(getBtnState()) ? getBtnState() : "报到");
        } else if ("patientName".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getPatiInfoName());
        } else if ("patientCardNo".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getPatiInfoID());
        } else if ("patientPrintQueueNO".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getPrintQueueNO());
        } else if ("roomName".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getRoomName());
        } else if ("queueNo".equals(param)) {
            // Uses this row's queueNo, not a value from the Queue. For the row built by
            // ThirdPartCheckInModel, this holds the queueSum it was given.
            return Container2Item.initContainer2Item(false, "standard", String.valueOf(getQueueNo()));
        } else if ("examinationItemName".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getExaminationItemName());
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // The Queue is included through string concatenation, which calls its toString or prints
        // null.
        return "QueueRow{" +
                "queue=" + queue +
                ", queueSum=" + queueSum +
                ", queueNo=" + queueNo +
                ", state='" + state + '\'' +
                ", btnState='" + btnState + '\'' +
                ", checkState=" + checkState +
                ", msg='" + msg + '\'' +
                '}';
    }

    public boolean isNeedPrintTicket() {
        return isNeedPrintTicket;
    }

    /**
     * The setter name drops the "is" prefix, which follows bean naming for a boolean property.
     */
    public void setNeedPrintTicket(boolean needPrintTicket) {
        isNeedPrintTicket = needPrintTicket;
    }
}
