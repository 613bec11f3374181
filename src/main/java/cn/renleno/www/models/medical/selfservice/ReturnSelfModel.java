/*
 * Wraps a queue lookup response: a success flag and message, the returned QueueRow list, a
 * QueueInfo, a separate Queue and the patient's card number. Most derived values come from the
 * first row alone: getPatient, getCardNo and getContainer2Item all read rows.get(0) and its Queue,
 * and fall back to empty values when there are no rows. setCardNumber copies the card number into
 * every row present at that moment. Rows must therefore be set before the card number if they are
 * to carry it. The public fields and the setters write the same state.
 */
package cn.renleno.www.models.medical.selfservice;

import cn.renleno.www.models.hospital.medical.selfservice.QueueInfo;
import android.text.TextUtils;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class ReturnSelfModel implements Serializable {
    public List<QueueRow> rows; // 返回数据
    public QueueInfo info;
    /**
     * Kept apart from the rows' Queue records; getContainer2Item and getPatient read the first
     * row's Queue, not this one.
     */
    public Queue queue; // 返回的队列数据
    public int queueSum; // 队列数量
    public boolean isSuccess;
    public String msg;
    /**
     * Copied into the rows by setCardNumber and into the Patient by getPatient; it stays null
     * until set.
     */
    private String cardNumber; //患者卡号

    /**
     * Serves as a holder for two int codes that say where the check-in takes place. Constants in
     * an annotation type are implicitly public static final.
     */
    public @interface PlaceType {
        int SCREEN_REPORT = 0; // 屏幕报到
        int AUTONOMOUS_REPORT = 1; // 自助机报到
    }

    public List<QueueRow> getRows() {
        return rows;
    }

    public void setRows(List<QueueRow> rows) {
        this.rows = rows;
    }

    public QueueInfo getInfo() {
        return info;
    }

    public void setInfo(QueueInfo info) {
        this.info = info;
    }

    public int getQueueSum() {
        return queueSum;
    }

    public void setQueueSum(int queueSum) {
        this.queueSum = queueSum;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Always returns a new Patient, never null. Its card number, name and cardNumber are filled
     * only when a first row with a Queue exists; otherwise the Patient is returned as constructed.
     * Only row 0 is read, so a list of several rows gives the first row's patient.
     */
    public Patient getPatient() {
        Patient patient = new Patient();
        if (rows != null && rows.size() > 0) {
            if (rows.get(0).getQueue() != null) {
                patient.setCardNo(rows.get(0).getQueue().getPatiInfoID());
                patient.setPatiInfoName(rows.get(0).getQueue().getPatiInfoName());
                patient.setCardNumber(cardNumber);
            }
        }
        return patient;
    }

    /**
     * Returns the first row's patient ID, or "" when rows is null or empty or its first row has no
     * Queue.
     */
    public String getCardNo() {
        if (rows != null && rows.size() > 0) {
            if (rows.get(0).getQueue() != null) {
                return rows.get(0).getQueue().getPatiInfoID();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Rows set later through setRows do not receive this value. For example, calling setCardNumber
     * and then setRows leaves every new row with its default "".
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;

        if (rows != null) {
            for (QueueRow item : rows) {
                item.setCardNumber(cardNumber);
            }
        }

    }
    /**
     * Builds one display cell for key item from the first row. It falls back to a fresh QueueRow
     * and Queue, so an empty result still yields cells built from default values rather than
     * throwing. position is not read, and a null, empty or unmatched key returns null.
     */
    public Container2Item getContainer2Item(int position, String item, String returnvisitType) {
        Container2Item container = null;
        if (TextUtils.isEmpty(item)) {
            container = null;
        } else {
            QueueRow rowItem = null;
            if (rows != null && rows.size() > 0) {
                rowItem = rows.get(0);
            } else {
                rowItem = new QueueRow();
            }
            Queue queueItem;
            if (rowItem != null) {
                queueItem = rowItem.getQueue();
            } else {
                queueItem = new Queue();
            }
            if (queueItem == null) {
                queueItem = new Queue();
            }
            if ("department".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", queueItem.getDepartmentName());
            } else if ("queueState".equals(item)) {
                // 回诊模式下状态 8 显示为回诊
                String state = "";
                // Parses the flag the same way as QueueRow does, but only state 8 becomes 回诊 here.
                // For example, state 6 in return-visit mode gives 已报到.
                if (!TextUtils.isEmpty(returnvisitType) && Boolean.parseBoolean(returnvisitType)) {
                    if (queueItem.getStateID() == 0) {
                        state = "未报到";
                    } else if (queueItem.getStateID() == 8){
                        state = "回诊";
                    } else {
                        state = "已报到";
                    }
                } else {
                    if (queueItem.getStateID() == 0) {
                        state = "未报到";
                    } else {
                        state = "已报到";
                    }
                }

                container = Container2Item.initContainer2Item(false, "standard",  state);
            } else if ("doctorName".equals(item)) {
                // doctorName, queueOrder, appointmentTime and btnState pass true as the first
                // argument; every other key passes false.
                container = Container2Item.initContainer2Item(true, "standard", queueItem.getDoctorName());
            } else if ("queueOrder".equals(item)) {
                container = Container2Item.initContainer2Item(true, "standard", String.valueOf(queueItem.getQueueOrder()));
            } else if ("appointmentTime".equals(item)) {
                container = Container2Item.initContainer2Item(true, "standard", queueItem.getAppointmentTime());
            } else if ("btnState".equals(item)) {
                // There is no 报到 fallback here, so an unset button label gives a cell whose text
                // is null.
                container = Container2Item.initContainer2Item(true, "standard", rowItem.getBtnState());
            } else if ("patientName".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", queueItem.getPatiInfoName());
            } else if ("patientCardNo".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", queueItem.getPatiInfoID());
            } else if ("patientPrintQueueNO".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", queueItem.getPrintQueueNO());
            } else if ("roomName".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", queueItem.getRoomName());
            } else if ("queueNo".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", String.valueOf(rowItem.getQueueNo()));
            } else if ("title".equals(item)) {
                // The title cell shows the first row's txtMsg.
                container = Container2Item.initContainer2Item(false, "standard", rowItem.getTxtMsg());
            } else if ("deptInfo".equals(item)) {
                container = Container2Item.initContainer2Item(false, "standard", rowItem.getDepartIntroduction());
            } else if ("cardNumber".equals(item)) {
                // 添加患者的卡号
                container = Container2Item.initContainer2Item(false, "standard", cardNumber);
            }
        }
        return container;
    }

    @Override
    public String toString() {
        // Leaves out queue and cardNumber.
        return "ReturnSelfModel{" +
                "rows=" + rows +
                ", info=" + info +
                ", queueSum=" + queueSum +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                '}';
    }
}
