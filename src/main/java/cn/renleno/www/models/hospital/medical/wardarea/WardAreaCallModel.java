/*
 * Serializable record of one call event from a ward device: device number and description, call
 * time, message type and a call flag. It also holds a timestamp taken when the object is created.
 */
package cn.renleno.www.models.hospital.medical.wardarea;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.Serializable;

public class WardAreaCallModel implements Serializable {
    public boolean isCall() {
        return isCall;
    }

    public void setCall(boolean call) {
        isCall = call;
    }

    private boolean isCall;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns the upper-case field when it holds text, else the lower-case one. The setter writes
     * the same value to both, so the fallback only matters when they were filled some other way.
     */
    public String getNotifymsgTypeDes() {
        if (!TextUtils.isEmpty(NotifymsgTypeDes)) {
            return NotifymsgTypeDes;
        }
        return notifymsgTypeDes;
    }

    public void setNotifymsgTypeDes(String notifymsgTypeDes) {
        NotifymsgTypeDes = notifymsgTypeDes;
        this.notifymsgTypeDes = notifymsgTypeDes;
    }

    private String NotifymsgTypeDes;
    private String notifymsgTypeDes;

    private String deviceNo;
    private String deviceDes;//9号床-静养（3270）
    private String callTime;
    private String msgType;//"呼叫类型（00：开始 01：停止）")
    /**
     * Set from SystemClock.elapsedRealtime() at construction, so it counts milliseconds since
     * boot, not wall-clock time. setTime0 can overwrite it.
     */
    private long time0 = SystemClock.elapsedRealtime();

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getDeviceDes() {
        return deviceDes;
    }

    public void setDeviceDes(String deviceDes) {
        this.deviceDes = deviceDes;
    }

    public long getTime0() {
        return time0;
    }

    public void setTime0(long time0) {
        this.time0 = time0;
    }
}
