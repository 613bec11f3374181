/*
 * Holds one response as plain data: a success flag, a message of any type, a nested DataBean
 * payload, and session, request time, response time and floor strings. Values go in only through
 * the setters and come out through the getters unchanged, with no parsing or checks. DataBean
 * carries six string fields describing the payload.
 */
package cn.renleno.www.models.government.softlog;

public class SoftMainModel {

    /**
     * Stays false until setSuccess is called, since a boolean field starts out false.
     */
    private boolean success;
    /**
     * Typed as Object, so whatever value is stored comes back as is and callers must cast it
     * themselves.
     */
    private Object msg;
    private DataBean data;
    private String session;
    /**
     * Both times are kept as raw strings; nothing here parses or compares them.
     */
    private String responseTime;
    private String requestTime;
    private String floor;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean Data) {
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

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * Static, so a DataBean can be built and filled without any SoftMainModel instance.
     */
    public static class DataBean {

        private String hisId;
        private String queue;
        private String typeName;
        private String winName;
        private String winId;
        private String typeId;

        /**
         * Reads hisId; under JavaBeans naming this getter and setID form a property called ID, not
         * hisId.
         */
        public String getID() {
            return hisId;
        }

        public void setID(String ID) {
            this.hisId = ID;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String Queue) {
            this.queue = Queue;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String TypeName) {
            this.typeName = TypeName;
        }

        public String getWinName() {
            return winName;
        }

        public void setWinName(String WinName) {
            this.winName = WinName;
        }

        public String getWinId() {
            return winId;
        }

        public void setWinId(String winId) {
            this.winId = winId;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }
}
