/*
 * Serializable snapshot of a queue table row: room status, room names in two languages, the
 * current and next patient, a next-tips string, a hide-name flag and a call type. RoomStatus and
 * NextTips each have a lowercase twin. Their setters fill both, and their getters prefer the
 * capitalized field.
 */
package cn.renleno.www.models.hospital.medical.queuetable.styleb;

import android.text.TextUtils;

import java.io.Serializable;

public class StyleBQueueTableModelB implements Serializable {
    private int RoomStatus; //拼写原因
    private int roomStatus;
    /**
     * Tests the capitalized field for 0 first, the reverse of the other models' order, with the
     * same result: a non-zero RoomStatus wins, otherwise roomStatus is returned.
     */
    public int getRoomStatus() {
        if(RoomStatus==0)
            return roomStatus;
        return RoomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }
    private String  NextTips; //下一个叫号名字,拼写原因
    private String  nextTips;//下一个叫号名字
    public String  getNextTips() {
        // An empty or null NextTips falls back to nextTips, which may itself be null.
        if(!TextUtils.isEmpty(NextTips))
            return NextTips;
        return nextTips;
    }

    public void setNextTips(String nextTips) {
        this.NextTips = nextTips;
        this.nextTips = nextTips;
    }
    /**
     * A single field with no case twin, so 0 is returned as stored.
     */
    private int hideName;
    public int getHideName() {
        return hideName;
    }

    public void setHideName(int hideName) {
        this.hideName = hideName;
    }
    private String patientId;//当前叫号患者id
    private String patientName;//当前叫号患者名称
    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
    /**
     * Unlike RoomStatus and NextTips, roomName has a single field here, so getRoomName does no
     * fallback.
     */
    private String roomName;
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    public String getRoomName() {
        return roomName;
    }

    private String roomNameEn; //英文房间名
    public void setRoomNameEn(String roomNameEn) {
        this.roomNameEn = roomNameEn;
    }
    public String getRoomNameEn() {
        return roomNameEn;
    }

    /**
     * Separate from NextTips; no code here links the two values.
     */
    private String nextPatientName; //下一个患者名字
    public void setNextPatientName(String nextPatientName) {
        this.nextPatientName = nextPatientName;
    }
    public String getNextPatientName() {
        return nextPatientName;
    }

    private int callType; //叫号类型
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

}
