/*
 * Wraps a list of patient queues together with a card number. Each time entries are read through
 * getRowList or getFirstPatientQueues, the model's card number is written into them.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

import java.io.Serializable;
import java.util.List;

public class QueueInfoModel implements Serializable {

    private List<PatientQueues> rowList;//队列列表

    private String cardNumber;

    public List<PatientQueues> getRowList() {
        if (rowList != null) {
            for (PatientQueues patientQueues : rowList) {
                patientQueues.setCardNumber(cardNumber);
            }
        }
        return rowList;
    }

    public void setRowList(List<PatientQueues> rowList) {
        this.rowList = rowList;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNo() {
        // Returns an empty string, not null, when there is no first entry.
        return getFirstPatientQueues() != null ? getFirstPatientQueues().getPatiInfoId() : "";
    }

    public PatientQueues getFirstPatientQueues() {
        // Returns null for a null or empty list or a null first entry; otherwise the first entry
        // also gets the model's card number.
        if (rowList != null && rowList.size() > 0 && rowList.get(0) != null) {
            PatientQueues queue = rowList.get(0);
            if (queue != null) {
                queue.setCardNumber(cardNumber);
            }
            return queue;
        }
        return null;
    }

    public @interface PlaceType {
        int SCREEN_REPORT = 0;//大屏报道
        int AUTONOMOUS_REPORT = 1;
    }

}
