/*
 * Holds a call state and a call text kept in two fields that differ only by case; the setter
 * writes both, and the getter prefers the capitalised one when it is non-empty.
 */
package cn.renleno.www.models.medical;

import android.text.TextUtils;

public class CallContent {
    private int callState;
    private String callContent;
    private String CallContent;

    public CallContent() {}

    public String getCallContent() {
        if (!TextUtils.isEmpty(CallContent)) {
            return CallContent;
        }
        return callContent;
    }

    public void setCallContent(String callContent) {
        this.CallContent = callContent;
        this.callContent = callContent;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }
}
