package cn.renleno.www.models.takenumber;

import java.util.List;

public class TNCheckInModel {
    private String msg;
    private int queueSum;
    private List<TNCheckInRowModel> rows;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public int getQueueSum() {
        return queueSum;
    }

    public List<TNCheckInRowModel> getRows() {
        return rows;
    }

    public boolean isSuccess() {
        return success;
    }
}
