/*
 * Wraps a single PowerOnAdGroup in a package-private field that has a plain getter and setter.
 */
package cn.renleno.www.models.tvplayer.poweronad;

public class InterfacePowerOnAd {
    PowerOnAdGroup powerOnAdGroup;

    public PowerOnAdGroup getPowerOnAdGroup() {
        return powerOnAdGroup;
    }

    public void setPowerOnAdGroup(PowerOnAdGroup powerOnAdGroup) {
        this.powerOnAdGroup = powerOnAdGroup;
    }
}
