/*
 * A device id and a state string, read-only with no setters.
 */
package cn.renleno.www.models.syncgroup;

public class SyncGroupSecondModel {
    private String deviceId;
    private String state;

    public String getDeviceId() {
        return deviceId;
    }

    public String getState() {
        return state;
    }
}
