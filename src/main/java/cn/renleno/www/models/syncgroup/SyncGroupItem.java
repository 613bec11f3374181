package cn.renleno.www.models.syncgroup;

public class SyncGroupItem {
    private String deviceId;
    private String ip;
    private String state;

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public String getState() {
        return state;
    }
}
