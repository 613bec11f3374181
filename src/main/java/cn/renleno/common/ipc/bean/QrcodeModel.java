/*
 * A Parcelable request carrying a code string and the uuid that ties a reply to it; the
 * constructor sets both once and they are only read afterwards.
 */
package cn.renleno.common.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待解析的二维码. uuid 标记本次请求, 回复 QrcodeResponse 带回同一个 uuid.
 */
public class QrcodeModel implements Parcelable {
    private String uuid;
    private String code;

    public QrcodeModel(String uuid, String code) {
        this.uuid = uuid;
        this.code = code;
    }

    /**
     * Reads uuid and then code, the same order writeToParcel uses; swapping either side would swap
     * the two strings.
     */
    protected QrcodeModel(Parcel in) {
        uuid = in.readString();
        code = in.readString();
    }

    public static final Creator<QrcodeModel> CREATOR = new Creator<QrcodeModel>() {
        @Override
        public QrcodeModel createFromParcel(Parcel in) {
            return new QrcodeModel(in);
        }

        @Override
        public QrcodeModel[] newArray(int size) {
            return new QrcodeModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(code);
    }
}
