/*
 * Holds power-off, power-on and restart times as longs. With no setters or constructor, each stays
 * 0 unless filled by reflection, such as JSON deserialization.
 */
package cn.renleno.www.models.base.dutytime;

public class PowerScreenTimeModel {
    private long powerOffTime;
    private long powerOnTime;
    private long powerRestartTime;

    public long getPowerOffTime() {
        return powerOffTime;
    }

    public long getPowerOnTime() {
        return powerOnTime;
    }

    public long getPowerRestartTime() {
        return powerRestartTime;
    }
}
