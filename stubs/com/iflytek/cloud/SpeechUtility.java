// Replaces com.iflytek.cloud.SpeechUtility (iFlytek MSC speech SDK, not served). The cloud login it
// performed is not needed: speech is handed to the framework's TextToSpeech (see
// SpeechSynthesizer), so this only hands back the process-wide utility.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility sUtility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }
}
