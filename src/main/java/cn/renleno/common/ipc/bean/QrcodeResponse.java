/*
 * A Parcelable reply to a code request: the request's uuid, an ok flag, a card ID, and an error
 * code and message. Its only constructor reads a Parcel, so the receiving side builds instances
 * through CREATOR. The read order (string, byte, string, int, string) must match writeToParcel.
 */
package cn.renleno.common.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 二维码解析结果, 由二维码应用经 PUBLISH_QRCODE_INFO 发回.
 */
public class QrcodeResponse implements Parcelable {
    // 与请求 QrcodeModel 的 uuid 相同
    private String uuid;
    private boolean ok;
    private String cardID;
    private int errorCode;
    private String errorMsg;

    protected QrcodeResponse(Parcel in) {
        uuid = in.readString();
        // ok travels as one byte, 1 for true; any non-zero byte reads back as true.
        ok = in.readByte() != 0;
        cardID = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
    }

    public static final Creator<QrcodeResponse> CREATOR = new Creator<QrcodeResponse>() {
        @Override
        public QrcodeResponse createFromParcel(Parcel in) {
            return new QrcodeResponse(in);
        }

        @Override
        public QrcodeResponse[] newArray(int size) {
            return new QrcodeResponse[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public boolean isOk() {
        return ok;
    }

    public String getCardID() {
        return cardID;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        // Strings are quoted, so a null field prints as 'null'.
        return "QrcodeResponse{uuid='" + uuid + "', ok=" + ok + ", cardID='" + cardID
                + "', errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeByte((byte) (ok ? 1 : 0));
        dest.writeString(cardID);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
    }
}
