/*
 * One call with generic data: Chinese and English text, an object of type T, the raw queue data
 * and the target devices. Plain getters and setters hold each field; isBelongSelf is the only
 * logic.
 */
package cn.renleno.www.models.base.call;

import cn.renleno.www.models.queuedata.QueueDataModel;

import java.util.List;

/**
 * 一条叫号：播报文字（中文、英文）、叫号对象、目标设备和原始排队数据。
 * toDevices names the devices that should voice the call; none means every device.
 */
public class CallContent<T> {
    private String content;
    private String contentEn;
    private T obj;
    private List<String> toDevices;
    private QueueDataModel queueDataModel;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public List<String> getToDevices() {
        return toDevices;
    }

    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }

    public QueueDataModel getQueueDataModel() {
        return queueDataModel;
    }

    public void setQueueDataModel(QueueDataModel queueDataModel) {
        this.queueDataModel = queueDataModel;
    }

    /**
     * True when the call names no device or names this one.
     */
    public boolean isBelongSelf(String deviceId) {
        // Example: with toDevices ["A", "B"], device "B" gives true and "C" gives false; a null or
        // empty list gives true for any id, including null.
        return toDevices == null || toDevices.isEmpty() || toDevices.contains(deviceId);
    }
}
