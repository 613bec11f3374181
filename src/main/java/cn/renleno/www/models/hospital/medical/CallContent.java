/*
 * Holds a call's text and an integer state, with the text kept in two fields whose names differ
 * only in case.
 */
package cn.renleno.www.models.hospital.medical;

import android.text.TextUtils;

public class CallContent {
    private String CallContent;
    private String callContent;
    
    private int callState;
    
    public String getCallContent() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the lower-case
        // field.
        if(!TextUtils.isEmpty(CallContent))
            return CallContent;
        else
            return callContent;
    }
    
    public void setCallContent(String callContent) {
        // Writes both spellings so the getter returns this value whichever field it reads.
        CallContent = callContent;
        this.callContent = callContent;
    }
    
    public int getCallState() {
        return callState;
    }
    
    public void setCallState(int callState) {
        this.callState = callState;
    }
}
