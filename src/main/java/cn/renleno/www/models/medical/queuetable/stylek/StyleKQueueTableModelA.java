/*
 * Holds a queue response as a check code and a list of ItemQueue entries, with plain getters and
 * setters and no conversion. Tag is a public static field that is not final.
 */
package cn.renleno.www.models.medical.queuetable.stylek;

import java.util.List;

/**
 * 数据类策略模式模型-排队信息url
 */

public class StyleKQueueTableModelA {
    public static String Tag = "StyleKQueueTableModelA";

    private String checkCode;
    private List<ItemQueue> itemQueues;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<ItemQueue> getItemQueues() {
        return itemQueues;
    }

    public void setItemQueues(List<ItemQueue> itemQueues) {
        this.itemQueues = itemQueues;
    }
}
