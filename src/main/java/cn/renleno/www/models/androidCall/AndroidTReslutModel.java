package cn.renleno.www.models.androidCall;

public class AndroidTReslutModel<T> {
    private String msg;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
