/*
 * Carries the result of a check-in or queue lookup: a success flag, a message, an info object, a
 * list of QueueRow entries and a separate Queue. getPatient, getCardNo and getContainer2Item read
 * only the first row and fall back to empty values when there is no row.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

import cn.renleno.www.models.medical.selfservice.Queue;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class ReturnSelfModel implements Serializable {

    /**
     * Two place codes, 0 and 1, are held as constants on an annotation type; QueueInfoModel
     * declares the same pair.
     */
    public @interface PlaceType {
        int SCREEN_REPORT = 0;//大屏报道
        int AUTONOMOUS_REPORT = 1;
    }

    public QueueInfo info;
    public boolean isSuccess;
    public String msg;
    public List<QueueRow> rows;//队列列表
    public Queue queue;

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

    public Patient getPatient() {
        // Always returns a new Patient. When there is no first row with a Queue, the card number
        // and name stay unset.
        Patient patient = new Patient();
        if (rows != null && rows.size() > 0 && rows.get(0).getQueue() != null) {
            patient.setCardNo(rows.get(0).getQueue().getPatiInfoID());
            patient.setPatientName(rows.get(0).getQueue().getPatiInfoName());
        }
        return patient;
    }

    public String getCardNo() {
        // Returns an empty string rather than null when rows is null or empty, or when the first
        // row has no Queue.
        return (rows != null && rows.size() > 0 && rows.get(0).getQueue() != null) ? rows.get(0).getQueue().getPatiInfoID() : "";
    }


    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    public Container2Item getContainer2Item(int position, String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        // A missing row or queue is replaced by a new empty object, so the lookups below run even
        // with no Queue set. The local queue shadows the queue field, which plays no part here.
        QueueRow queueRow = rows != null && rows.size() > 0 ? rows.get(0) : new QueueRow();
        Queue queue = queueRow != null && queueRow.getQueue() != null ? queueRow.getQueue() : new Queue();
        if ("department".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getDepartmentName());
        } else if ("queueState".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getStateID() == 0 ? "未报到" : "已报到");
        } else if ("doctorName".equals(param)) {
            // Unlike QueueRow, doctorName, queueOrder, appointmentTime and btnState are marked
            // hidePart true here. btnState also gets no default label, so its text may be null.
            return Container2Item.initContainer2Item(true, "standard", queue.getDoctorName());
        } else if ("queueOrder".equals(param)) {
            return Container2Item.initContainer2Item(true, "standard", String.valueOf(queue.getQueueOrder()));
        } else if ("appointmentTime".equals(param)) {
            return Container2Item.initContainer2Item(true, "standard", queue.getAppointmentTime());
        } else if ("btnState".equals(param)) {
            return Container2Item.initContainer2Item(true, "standard", queueRow.getBtnState());
        } else if ("patientName".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getPatiInfoName());
        } else if ("patientCardNo".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getPatiInfoID());
        } else if ("patientPrintQueueNO".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getPrintQueueNO());
        } else if ("roomName".equals(param)) {
            return Container2Item.initContainer2Item(false, "standard", queue.getRoomName());
        } else if ("queueNo".equals(param)) {
            // Shows the row's queueNo, not a field of the Queue.
            return Container2Item.initContainer2Item(false, "standard", String.valueOf(queueRow.getQueueNo()));
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ReturnSelfModel{" +
                "rows=" + rows +
                ", info=" + info +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                '}';
    }
}
