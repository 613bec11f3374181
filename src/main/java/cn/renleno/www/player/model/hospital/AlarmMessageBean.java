package cn.renleno.www.player.model.hospital;

import java.io.Serializable;

/**
 * Alarm state of one bed, as the server sends it (JSON): the nurse-call alarm and the infusion
 * alarm. An empty type leaves the bed's current value.
 */
public class AlarmMessageBean implements Serializable {
    private String bedId;
    private String inNurseAlarmType;
    private String infusionAlarmType;

    public String getBedId() {
        return bedId;
    }

    public String getInNurseAlarmType() {
        return inNurseAlarmType;
    }

    public String getInfusionAlarmType() {
        return infusionAlarmType;
    }

    @Override
    public String toString() {
        return "AlarmMessageBean{bedId='" + bedId + "', inNurseAlarmType='" + inNurseAlarmType
                + "', infusionAlarmType='" + infusionAlarmType + "'}";
    }
}
