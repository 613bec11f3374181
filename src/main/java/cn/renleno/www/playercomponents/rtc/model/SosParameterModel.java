/*
 * A serializable holder of a single flag marking the type of an SOS call. The flag defaults to
 * true.
 */
package cn.renleno.www.playercomponents.rtc.model;

import java.io.Serializable;

public class SosParameterModel implements Serializable{
    // 标识sos呼叫的类型
    private boolean belongRoom = true;

    public boolean isBelongRoom() {
        return belongRoom;
    }

    public void setBelongRoom(boolean belongRoom) {
        this.belongRoom = belongRoom;
    }
}
