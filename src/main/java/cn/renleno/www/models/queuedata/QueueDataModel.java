/*
 * Read-only queue message: content text, a call count, a call flag, type, subtype and a version
 * code; the numeric fields are ints that read 0 when never assigned.
 */
package cn.renleno.www.models.queuedata;

public class QueueDataModel {
    private int callTimes;
    private String content;
    private int isCall;
    private int subType;
    private int type;
    private int versionCode;

    public int getCallTimes() {
        return callTimes;
    }

    public String getContent() {
        return content;
    }

    public int getIsCall() {
        return isCall;
    }

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
