/*
 * Adds one flag to the base fields; it starts as true, so an SOS counts as in a room until
 * setBelongRoom(false) is called.
 */
package cn.renleno.www.player.services.rtc.parametermodel;

public class SosParameterModel extends ParameterModel {

    /**
     * 是否为病房下的SOS，否则为公共区域SOS
     */
    private boolean belongRoom = true;

    public boolean isBelongRoom() {
        return belongRoom;
    }

    public void setBelongRoom(boolean belongRoom) {
        this.belongRoom = belongRoom;
    }
}
