/*
 * Holds one response as plain data, like SoftMainModel but with the payload as a single string and
 * without request time or floor. Each getter returns exactly what its setter stored.
 */
package cn.renleno.www.models.government.softlog;

public class SpecialCallModel {

    private boolean success;
    private Object msg;
    /**
     * A plain string payload, null until setData is called.
     */
    private String data;
    private String session;
    private String responseTime;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean Success) {
        this.success = Success;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object Msg) {
        this.msg = Msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String Data) {
        this.data = Data;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String Session) {
        this.session = Session;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String ResponseTime) {
        this.responseTime = ResponseTime;
    }
}
