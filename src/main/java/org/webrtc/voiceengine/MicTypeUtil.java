/*
 * Keeps one shared microphone-type string, starting as "1", in a lazily created singleton whose
 * synchronized getInstance makes concurrent first calls create only one instance.
 */
package org.webrtc.voiceengine;

public class MicTypeUtil {

    private static MicTypeUtil micTypeUtil = null;
    private String micType="1";

    private MicTypeUtil() {
    }

    public static synchronized MicTypeUtil getInstance(){
        if(micTypeUtil == null){
            micTypeUtil = new MicTypeUtil();
        }
        return micTypeUtil;
    }

    public void setMicType(String micType) {
        this.micType = micType;
    }

    public String getMicType() {
        return this.micType;
    }
}
