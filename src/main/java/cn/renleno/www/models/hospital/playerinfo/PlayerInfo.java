/*
 * Serializable description of a playback device: identity, IP, host device, shift time,
 * ward/room/bed placement, sort order and department. Helpers build display labels from the
 * placement fields and compare devices by ward code and room. They also treat devices with the
 * same id as equal and detect whether a new copy differs from an earlier one. Two transient
 * timestamps are kept out of serialization, and nextTime starts one year after construction.
 */
package cn.renleno.www.models.hospital.playerinfo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class PlayerInfo implements Serializable {
    private String deviceId;
    private String name;
    private String code;
    private String ip;
    private String hostDeviceId;

    //"19:00,06:59|07:00,18:59"
    private String shiftTime;
    private String ward;

    private String wardCode;
    private String bed;
    private String room;
    private int orderNo;//排序

    private String deptName;

    /**
     * Sets nextTime to now plus one calendar year, while preTime stays 0. Deserialization does not
     * run this constructor, so a deserialized object has 0 in both transient fields.
     */
    public PlayerInfo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR,1);
        nextTime = calendar.getTimeInMillis();
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "PlayerInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }

    public final void setIp(String ip) {
        // Null, empty or "0" after trimming is ignored and the previous IP stays; e.g. setIp(" 0
        // ") leaves ip unchanged.
        if (TextUtils.isEmpty(ip) || "0".equals(ip.trim()))
            return;
        this.ip = ip;
    }

    public String getHostDeviceId() {
        return hostDeviceId;
    }

    public void setHostDeviceId(String hostDeviceId) {
        this.hostDeviceId = hostDeviceId;
    }

    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime;
        if (!TextUtils.isEmpty(shiftTime)) {
            String[] times = shiftTime.split("|");

        }

    }

    public String getShiftTime() {
        return shiftTime;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }


    private transient long preTime = 0;

    public long getPreTime() {
        return preTime;
    }

    private transient long nextTime;

    public long getNextTime() {
        return nextTime;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getRoom() {
        return room;
    }

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Joins ward, room and bed with no separator and skips null or empty parts; e.g. ward "3",
     * room null and bed "12" give "312". If all three are empty the result is "".
     */
    public String getDeviceDesc() {
        String result = "";
        if (!TextUtils.isEmpty(getWard())) {
            result += getWard();
        }
        if (!TextUtils.isEmpty(getRoom())) {
            result += getRoom();
        }
        if (!TextUtils.isEmpty(getBed())) {
            result += getBed();
        }

        return result;
    }

    /**
     * Builds name(arg,placement,deviceId); e.g. name "P1", arg "x", ward "W", bed "5" and id "d9"
     * give "P1(x,W5,d9)". A null name or id prints as "null".
     */
    public String getDeviceDesc1(String name) {
        String result = getName() + "(" + name + ",";
        if (!TextUtils.isEmpty(getWard())) {
            result += getWard();
        }
        if (!TextUtils.isEmpty(getRoom())) {
            result += getRoom();
        }
        if (!TextUtils.isEmpty(getBed())) {
            result += getBed();
        }
        result += "," + getDeviceId();

        return result + ")";
    }

    /**
     * Like getDeviceDesc1, but the argument comes after the placement, separated by a tab, and the
     * device id is left out; e.g. "P1(W5\tx)".
     */
    public String getDeviceDesc2(String name) {
        String result = getName() + "(";
        if (!TextUtils.isEmpty(getWard())) {
            result += getWard();
        }
        if (!TextUtils.isEmpty(getRoom())) {
            result += getRoom();
        }
        if (!TextUtils.isEmpty(getBed())) {
            result += getBed();
        }
        result += "\t" + name;


        return result + ")";
    }

    /**
     * True only when this object's ward code and room are both non-null and equal to the other's.
     * A null argument or a null ward code or room here gives false.
     */
    public boolean isSameRoom(PlayerInfo playerInfo) {
        if (playerInfo != null && wardCode != null && wardCode.equals(playerInfo.getWardCode())) {
            if (room != null && room.equals(playerInfo.getRoom())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares ward code only; a null argument or a null ward code on this object gives false.
     */
    public boolean isSameWard(PlayerInfo playerInfo) {
        if (playerInfo != null && wardCode != null && wardCode.equals(playerInfo.getWardCode())) {
            return true;
        }
        return false;
    }

    /**
     * Identity is by device id alone. Two objects whose ids are null are unequal unless they are
     * the same reference.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) return true;

        if (obj instanceof PlayerInfo) {
            PlayerInfo other = (PlayerInfo) obj;
            result = getDeviceId() != null && getDeviceId().equals(other.getDeviceId());
        }

        return result;
    }

    /**
     * Returns false only when both arguments are non-null, and device id, name, ip, code, ward
     * code, ward, room and bed are non-null in oldPi and equal in pi, and orderNo matches. Any
     * null field in oldPi, any mismatch or a null argument yields true. E.g. all fields equal but
     * orderNo 1 against 2 gives true.
     */
    public static boolean isPlayerInfoChange(PlayerInfo oldPi, PlayerInfo pi) {
        // Defaults to changed, so every failed check in the nested ifs reports a change.
        boolean result = true;
        if (oldPi != null && pi != null) {
            if (oldPi.getDeviceId() != null && oldPi.getDeviceId().equals(pi.getDeviceId())) {
                if (oldPi.getName() != null && oldPi.getName().equals(pi.getName())) {
                    if (oldPi.getIp() != null && oldPi.getIp().equals(pi.getIp())) {
                        if (oldPi.getCode() != null && oldPi.getCode().equals(pi.getCode())) {
                            if (oldPi.getWardCode() != null && oldPi.getWardCode().equals(pi.getWardCode())) {
                                if (oldPi.getWard() != null && oldPi.getWard().equals(pi.getWard())) {
                                    if (oldPi.getRoom() != null && oldPi.getRoom().equals(pi.getRoom())) {
                                        if (oldPi.getBed() != null && oldPi.getBed().equals(pi.getBed())) {
                                            if (oldPi.getOrderNo() != pi.getOrderNo()) {
                                                result = true;
                                            } else {
                                                result = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
