/*
 * A Parcelable call record passed between processes, holding a session id, the call description
 * and an active flag. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them (string, string, byte), and CREATOR lets the receiving side rebuild the object.
 */
package cn.renleno.common.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 呼叫信息, 随 PUBLISH_CALL_MSG 与 TTS 播报消息发给其他应用.
 */
public class CallModel implements Parcelable {
    private String sessionId;
    // 呼叫描述, 也是播报的文字
    private String callDescribe;
    // true: 呼叫进入队列; false: 呼叫结束
    private boolean active;

    public CallModel() {
    }

    protected CallModel(Parcel in) {
        sessionId = in.readString();
        callDescribe = in.readString();
        // The flag travels as one byte: true is written as 1, and any non-zero byte reads back as
        // true.
        active = in.readByte() != 0;
    }

    /**
     * Android finds this field by name to unparcel the class, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<CallModel> CREATOR = new Creator<CallModel>() {
        @Override
        public CallModel createFromParcel(Parcel in) {
            return new CallModel(in);
        }

        @Override
        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallDescribe() {
        return callDescribe;
    }

    public void setCallDescribe(String callDescribe) {
        this.callDescribe = callDescribe;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(callDescribe);
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
