/*
 * Holds one row of a self-service queue result: a Queue record plus this row's own display data,
 * such as the queue number, button label, checkbox state, messages, department details and patient
 * card number. Callers fill it through the setters, then ask getContainer2Item for one display
 * cell at a time by a field key. Most keys read straight from the attached Queue, while a few read
 * this row's own fields. The queue must be set before any key that reads it is requested, because
 * those branches dereference it directly.
 */
package cn.renleno.www.models.medical.selfservice;

import android.text.TextUtils;

import cn.renleno.www.models.hwg.Container2Item;

import java.io.Serializable;

public class QueueRow implements Serializable {

    /**
     * Backing record for the department, doctor, patient, room, time, order, print number,
     * examination and state cells, so it must be non-null whenever one of those keys is requested.
     */
    private Queue queue;
    private int queueSum; // 队列数量
    private int queueNo; // 排队的号
    private String state;
    private String btnState; // "撤销和报到"按钮显示状态
    /**
     * ThirdPartCheckInModel.buildReturnSelfModel sets this to 1; no other value is assigned in
     * these files.
     */
    private int checkState; // 复选框状态
    private String msg;
    private String txtMsg;
    private boolean isNeedPrintTicket;
    private String departIntroduction;
    private String deptAddress;
    /**
     * A boolean selection flag kept apart from checkState; it starts false.
     */
    private boolean isChecked = false;
    /**
     * Starts as an empty string, so the cardNumber cell shows empty text rather than null until a
     * card number is set here or copied in by ReturnSelfModel.setCardNumber.
     */
    private String cardNumber = "";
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

    public String getTxtMsg() {
        return txtMsg;
    }

    public void setTxtMsg(String txtMsg) {
        this.txtMsg = txtMsg;
    }

    public String getDepartIntroduction() {
        return departIntroduction;
    }

    public void setDepartIntroduction(String departIntroduction) {
        this.departIntroduction = departIntroduction;
    }

    public String getDeptAddress() {
        return deptAddress;
    }

    public void setDeptAddress(String deptAddress) {
        this.deptAddress = deptAddress;
    }

    /**
     * Builds the display cell for the field key item. A null or empty key returns null, and so
     * does any key not matched below; position is not read. Every cell is made with false and the
     * "standard" style, so only its text differs.
     */
    public Container2Item getContainer2Item(int position, String item, String returnvisitType) {
        Container2Item container = null;
        if (TextUtils.isEmpty(item)) {
            container = null;
        } else if ("department".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getDepartmentName());
        } else if ("queueState".equals(item)) {
            // 回诊模式下状态 6、8 显示为回诊
            String state = "";
            // Boolean.parseBoolean ignores case, so "TRUE" turns on return-visit mode while "yes"
            // or null does not. In that mode state 0 gives 未报到, state 6 or 8 gives 回诊 and any
            // other state gives 已报到; outside it, state 8 gives 已报到.
            if (!TextUtils.isEmpty(returnvisitType) && Boolean.parseBoolean(returnvisitType)) {
                if (queue.getStateID() == 0) {
                    state = "未报到";
                } else if (queue.getStateID() == 8 || queue.getStateID() == 6){
                    state = "回诊";
                } else {
                    state = "已报到";
                }
            } else {
                if (queue.getStateID() == 0) {
                    state = "未报到";
                } else {
                    state = "已报到";
                }
            }

            container = Container2Item.initContainer2Item(false, "standard",  state);
        } else if ("doctorName".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getDoctorName());
        } else if ("queueOrder".equals(item)) {
            // The integer is turned into text, so an order of 0 shows as "0" rather than as empty
            // text.
            container = Container2Item.initContainer2Item(false, "standard", String.valueOf(queue.getQueueOrder()));
        } else if ("appointmentTime".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getAppointmentTime());
        } else if ("btnState".equals(item)) {
            // Falls back to 报到 when no button label is set, so a freshly built row shows 报到.
            container = Container2Item.initContainer2Item(false, "standard", !TextUtils.isEmpty(getBtnState())?getBtnState() : "报到");
        } else if ("patientName".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getPatiInfoName());
        } else if ("patientCardNo".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getPatiInfoID());
        } else if ("patientPrintQueueNO".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getPrintQueueNO());
        } else if ("roomName".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getRoomName());
        } else if ("queueNo".equals(item)) {
            // Reads this row's own queueNo, not the Queue's queueOrder; buildReturnSelfModel
            // stores the queue count here.
            container = Container2Item.initContainer2Item(false, "standard", String.valueOf(getQueueNo()));
        } else if ("examinationItemName".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", queue.getExaminationItemName());
        } else if ("chebox".equals(item)) {
            // The checkbox and multi-button keys get a cell with empty text, so unlike unknown
            // keys they never return null.
            container = Container2Item.initContainer2Item(false, "standard", "");
        } else if ("multipleBtn".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", "");
        } else if ("deptInfo".equals(item)) {
            // deptInfo and deptAddress read this row's own fields and never touch queue; an unset
            // field gives a cell whose text is null.
            container = Container2Item.initContainer2Item(false, "standard", departIntroduction);
        } else if ("deptAddress".equals(item)) {
            container = Container2Item.initContainer2Item(false, "standard", deptAddress);
        } else if ("cardNumber".equals(item)) {
            // 添加患者的卡号
            container = Container2Item.initContainer2Item(false, "standard", cardNumber);
        }
        return container;
    }

    @Override
    public String toString() {
        // Lists only the queue, the two counts, the state, the button label, checkState and msg;
        // the text, department, print, checked and card fields are left out.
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

    public void setNeedPrintTicket(boolean isNeedPrintTicket) {
        this.isNeedPrintTicket = isNeedPrintTicket;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

}
