package cn.renleno.www.playercomponents.core;

import cn.renleno.www.playercomponents.util.QueueCallVoicer;

/**
 * One item type T flows through onBefore, tranString and the CallData wrappers given to onAfter,
 * so an implementation must use one type throughout.
 */
public interface OnQueueListener<T> {
    /**
     * 加载数据，建议每要播放一次，只要播放一次就好
     *
     * @param data
     * @param currentTittle
     */
    void onBefore(T data, boolean currentTittle);

    /**
     * 转换字符
     *
     * @param data
     * @param currentTittle
     * @return
     */
    String tranString(T data, boolean currentTittle);

    /**
     * 每播放完成一次，释放一次
     *
     * @param lastData
     * @param currentData
     */
    void onAfter(QueueCallVoicer.CallData<T> lastData, QueueCallVoicer.CallData<T> currentData);

    /**
     * 播完全结束
     */
    void onAllDone();
}
