/*
 * Holds screen action settings as plain strings: a bed-number range, no-data jump behavior and its
 * time, the current page, a data URL with its type and alternative URLs, a queue interval, a child
 * element type and several display flags. Nothing is parsed or validated here, so every numeric or
 * flag value reaches callers as the raw string, possibly null.
 */
package cn.renleno.www.models.hospital.hwg;

public class ActionData {
    /**
     * The bed-number bounds are independent strings, with no check that start comes before end.
     */
    private String startBedNum;
    private String endBedNum;
    private String noDataJumpTime;
    /**
     * Stored as a string, so any page arithmetic needs parsing first.
     */
    private String currentPage;
    private String isNoDataJump;
    private String url;
    private String urlType;
    private String queueInterval;
    private String sonElementType;
    /**
     * An alternative URL kept beside url; nothing in this class chooses between them.
     */
    private String compatibleNoWaitUrl;
    private String isSwitchToObsoleteUrl;
    private String isRtcRoomDeviceShowCallPageInTableArea;
    /**
     * These four settings have getters but no setters in this class, so code here never assigns
     * them and they stay null unless they are set by other means.
     */
    private String advanceScreenTime;// 提前翻屏时间
    private String signOutDuration;// 签退时长
    private String sortMode;// 排序方式
    private String isUrlReturnTotal;// 接口是否返回总数

    public String getAdvanceScreenTime() {
        return advanceScreenTime;
    }

    public String getSignOutDuration() {
        return signOutDuration;
    }

    public String getSortMode() {
        return sortMode;
    }

    public String getIsUrlReturnTotal() {
        return isUrlReturnTotal;
    }

    public String getQueueInterval() {
        return queueInterval;
    }

    public void setQueueInterval(String queueInterval) {
        this.queueInterval = queueInterval;
    }

    public String getCompatibleNoWaitUrl() {
        return compatibleNoWaitUrl;
    }

    public void setCompatibleNoWaitUrl(String compatibleNoWaitUrl) {
        this.compatibleNoWaitUrl = compatibleNoWaitUrl;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSonElementType() {
        return sonElementType;
    }

    public void setSonElementType(String sonElementType) {
        this.sonElementType = sonElementType;
    }

//    使用备用文件路径
    public String getIsSwitchToObsoleteUrl() {
        return isSwitchToObsoleteUrl;
    }
    public void setIsSwitchToObsoleteUrl(String isSwitchToObsoleteUrl) {
        this.isSwitchToObsoleteUrl = isSwitchToObsoleteUrl;
    }

    //呼叫页面以表格形式在表格区域一条一条展示
    public String isRtcRoomDeviceShowCallPageInTableArea() {
        return isRtcRoomDeviceShowCallPageInTableArea;
    }
    public void setIsRtcRoomDeviceShowCallPageInTableArea(String isRtcRoomDeviceShowCallPageInTableArea) {
        this.isRtcRoomDeviceShowCallPageInTableArea = isRtcRoomDeviceShowCallPageInTableArea;
    }

    public String getStartBedNum() {
        return startBedNum;
    }

    public void setStartBedNum(String startBedNum) {
        this.startBedNum = startBedNum;
    }

    public String getEndBedNum() {
        return endBedNum;
    }

    public void setEndBedNum(String endBedNum) {
        this.endBedNum = endBedNum;
    }

    public String getNoDataJumpTime() {
        return noDataJumpTime;
    }

    public void setNoDataJumpTime(String noDataJumpTime) {
        this.noDataJumpTime = noDataJumpTime;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getIsNoDataJump() {
        return isNoDataJump;
    }

    public void setIsNoDataJump(String isNoDataJump) {
        this.isNoDataJump = isNoDataJump;
    }
}
