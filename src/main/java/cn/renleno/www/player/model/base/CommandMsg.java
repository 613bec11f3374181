/*
 * Holds a message as an integer transit type plus a string payload; both come from the constructor
 * and can be replaced later through the setters.
 */
package cn.renleno.www.player.model.base;

public class CommandMsg {
    private int transitType;
    private String msgContent;

    public int getTransitType() {
        return transitType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setTransitType(int transitType) {
        this.transitType = transitType;
    }

    public CommandMsg(int transitType, String msgContent) {
        this.transitType = transitType;
        this.msgContent = msgContent;
    }

}
