package cn.renleno.www.models.syncgroup;

/**
 * One device of a sync group: its id, address, state and whether it is the main screen.
 */
public class SyncGroupItem {
    private String deviceId;
    private String ip;
    private String state;
    private boolean isMainScreen;

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public String getState() {
        return state;
    }

    public boolean isIsMainScreen() {
        return isMainScreen;
    }
}
