package cn.renleno.www.models.androidCall;

import java.util.List;

/**
 * Answer of the calling-device service: success, message and a list of T.
 */
public class AndroidTReslutModel<T> {
    private String msg;
    private List<T> tList;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<T> gettList() {
        return tList;
    }
}
