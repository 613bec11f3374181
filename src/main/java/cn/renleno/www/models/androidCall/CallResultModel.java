package cn.renleno.www.models.androidCall;

public class CallResultModel {
    private String jsonStr;
    private String msg;
    private boolean success;

    public String getJsonStr() {
        return jsonStr;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
