package com.renleno.mutilspeaker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 *
 * 广播内容
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BroadcastMode {
    //广播录音
    public static final int SPEAK_RECORD = 1;
    //广播已经存在的语音
    public static final int SPEAK_AUDIO = 2;
    //广播文本文字
    public static final int SPEAK_TEXT = 3;
}
