/*
 * Holds the result of submitting a third-party check-in and converts it into a ReturnSelfModel
 * that has a single row.
 */
package cn.renleno.www.models.medical.selfservice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交第三方报到，返回到数据实例
 */
public class ThirdPartCheckInModel {
    private Queue queue;
    private int queueSum;
    public boolean isSuccess;
    public String msg;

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
     * Expects a non-null model. The result's one row carries the model's Queue, checkState 1 and a
     * queueNo equal to queueSum, so a queueSum of 5 shows as queue number 5. The result's own
     * queueSum and cardNumber are left unset.
     */
    public static ReturnSelfModel buildReturnSelfModel(ThirdPartCheckInModel model) {
        ReturnSelfModel rModel = new ReturnSelfModel();
        rModel.isSuccess = model.isSuccess;
        // An empty or null message becomes 报到成功.
        rModel.msg = (!TextUtils.isEmpty(model.msg)) ? model.msg : "报到成功";
        QueueRow row = new QueueRow();
        List<QueueRow> rows = new ArrayList<>();
        // The row is added before it is filled; the list holds the same object, so the setters
        // below still reach it.
        rows.add(row);
        row.setCheckState(1);
        row.setQueueNo(model.queueSum);
        row.setQueue(model.queue);
        rModel.setRows(rows);
        return rModel;
    }

}
