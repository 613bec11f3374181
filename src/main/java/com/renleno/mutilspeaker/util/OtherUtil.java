package com.renleno.mutilspeaker.util;

public class OtherUtil {

    /**
     * Presentation time for the next encoder input frame, in microseconds of the monotonic clock.
     */
    public static long getFPS() {
        return System.nanoTime() / 1000;
    }
}
