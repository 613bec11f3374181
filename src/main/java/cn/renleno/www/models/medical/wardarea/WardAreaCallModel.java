/*
 * Carries one device call: device number and description, call time, message type, a call flag and
 * a notification type text, plus time0, a timestamp taken when the object is built.
 */
package cn.renleno.www.models.medical.wardarea;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.Serializable;

public class WardAreaCallModel implements Serializable {
   /**
    * Milliseconds since boot, including sleep, from elapsedRealtime; it is not wall-clock time, so
    * it compares only with other elapsedRealtime values from the same boot.
    */
   private long time0 = SystemClock.elapsedRealtime();
    private String deviceNo;
    private String callTime;

   public boolean isCall() {
      return isCall;
   }

   public void setCall(boolean call) {
      isCall = call;
   }

   private boolean isCall;
    private String deviceDes;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    private String msgType;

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

    public String getNotifymsgTypeDes() {
        // An empty or null NotifymsgTypeDes falls back to notifymsgTypeDes; the setter writes
        // both, so the two differ only when filled by something other than this setter.
        return !TextUtils.isEmpty(NotifymsgTypeDes) ? NotifymsgTypeDes:notifymsgTypeDes;
    }

    public void setNotifymsgTypeDes(String notifymsgTypeDes) {
        NotifymsgTypeDes = notifymsgTypeDes;
        this.notifymsgTypeDes = notifymsgTypeDes;
    }

    private String notifymsgTypeDes;
    private String NotifymsgTypeDes;
}
