/*
 * Declares generic queue callbacks: convert an item to text, before and after hooks, an all-done
 * signal, and onSpeaking, whose default does nothing.
 */
package cn.renleno.www.player.global.interfaces;

import cn.renleno.www.models.base.call.CallData;

public interface OnQueueListener <T>{
    String tranString(T waitCallData);

    void onBefore(T element, boolean hasNext);

    void onAfter(CallData<T> before, CallData<T> after);

    void onAllDone();

    default void onSpeaking(String s) {
        ;
    }
}
