/*
 * Declares a static setSpeakSpeed helper that takes a QueueCallVoicer and a speed value.
 */
package cn.renleno.www.playercomponents.util;

public abstract class QueueCallVoicer$$CC {
    public static void setSpeakSpeed(QueueCallVoicer __this, int speakSpeed) {
    }
}
