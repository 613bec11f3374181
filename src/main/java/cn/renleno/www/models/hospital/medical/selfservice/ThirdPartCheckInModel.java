/*
 * Holds a third-party check-in response, made of a Queue, a queue count, a success flag and a
 * message, and converts it into a ReturnSelfModel.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

import cn.renleno.www.models.medical.selfservice.Queue;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartCheckInModel {

    private Queue queue;//队列
    private int queueSum;
    public boolean isSuccess;// root
    public String msg;// root message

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
     * The argument must be non-null. The result always has exactly one row, whose checkState is 1
     * and whose queueNo is the queueSum; info and the top-level queue stay unset. A null or empty
     * msg becomes 报到成功 (check-in succeeded), whatever isSuccess is.
     */
    public static ReturnSelfModel buildReturnSelfModel(ThirdPartCheckInModel thirdPartCheckInModel) {
        ReturnSelfModel returnSelfModel = new ReturnSelfModel();
        returnSelfModel.isSuccess = thirdPartCheckInModel.isSuccess;
        returnSelfModel.msg = TextUtils.isEmpty(thirdPartCheckInModel.msg) ? "报到成功" : thirdPartCheckInModel.msg;
        // 构建rows
        QueueRow queueRow = new QueueRow();
        List<QueueRow> queueRows = new ArrayList<>();
        queueRows.add(queueRow);
        queueRow.setCheckState(1);
        queueRow.setQueueNo(thirdPartCheckInModel.queueSum);
        queueRow.setQueue(thirdPartCheckInModel.queue);
        returnSelfModel.setRows(queueRows);
        return returnSelfModel;
    }
}
