/*
 * Describes one service window's screen and device settings and turns selected fields into display
 * items. It extends BaseContainerItemModel and overrides getContainer2Item, which takes a text
 * key, picks the matching field and wraps it through the inherited initContainer2Item with a style
 * name. Apart from that method the class only stores and returns values, with no checks.
 */
package cn.renleno.www.models.government.softlog;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.medical.BaseContainerItemModel;

/**
 * 窗口屏幕信息
 **/

public class WindowScreenInfoModel extends BaseContainerItemModel {

    private String winNumber;
    private String winName;
    private String callChannel;
    private String callAddress;
    private String ledType;
    private String ledDeviceCode;
    private String showNumType;
    private String showNumDeviceCode;
    private String evaluatingType;
    private String evaluatingDeviceCode;
    /**
     * winId and createTime are primitives, so they read 0 until set rather than null.
     */
    private int winId;
    private long createTime;
    private String tackticketId;
    private String voice; 					//语音文字
    /**
     * c1 to c3 are reachable through getContainer2Item by the keys c1, c2 and c3.
     */
    private String c1;
    private String c2;
    private String c3;
    private String floor;

    public String getWinNumber() {
        return winNumber;
    }

    public void setWinNumber(String winNumber) {
        this.winNumber = winNumber;
    }

    public String getWinName() {
        return winName;
    }

    public void setWinName(String winName) {
        this.winName = winName;
    }

    public String getCallChannel() {
        return callChannel;
    }

    public void setCallChannel(String callChannel) {
        this.callChannel = callChannel;
    }

    public String getCallAddress() {
        return callAddress;
    }

    public void setCallAddress(String callAddress) {
        this.callAddress = callAddress;
    }

    public String getLedType() {
        return ledType;
    }

    public void setLedType(String ledType) {
        this.ledType = ledType;
    }

    public String getLedDeviceCode() {
        return ledDeviceCode;
    }

    public void setLedDeviceCode(String ledDeviceCode) {
        this.ledDeviceCode = ledDeviceCode;
    }

    public String getShowNumType() {
        return showNumType;
    }

    public void setShowNumType(String showNumType) {
        this.showNumType = showNumType;
    }

    public String getShowNumDeviceCode() {
        return showNumDeviceCode;
    }

    public void setShowNumDeviceCode(String showNumDeviceCode) {
        this.showNumDeviceCode = showNumDeviceCode;
    }

    public String getEvaluatingType() {
        return evaluatingType;
    }

    public void setEvaluatingType(String evaluatingType) {
        this.evaluatingType = evaluatingType;
    }

    public String getEvaluatingDeviceCode() {
        return evaluatingDeviceCode;
    }

    public void setEvaluatingDeviceCode(String evaluatingDeviceCode) {
        this.evaluatingDeviceCode = evaluatingDeviceCode;
    }

    public String getTackticketId() {
        return tackticketId;
    }

    public void setTackticketId(String tackticketId) {
        this.tackticketId = tackticketId;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getWinId() {
        return winId;
    }

    public void setWinId(int winId) {
        this.winId = winId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Maps the key in reserve to one field: windowNumber to winNumber, windowName to winName, and
     * c1, c2 or c3 to the field of that name. Any other key, including ones naming other fields
     * such as floor, gives null, so callers must check for null.
     */
    @Override
    public Container2Item getContainer2Item(final int position, final String reserve) {
        // TextUtils.isEmpty is true for null as well as a zero-length string, so a null key
        // returns null here before equals is reached.
        if(TextUtils.isEmpty(reserve)) return null;
        Container2Item container2Item;
        // Keys are compared with equals, so the match is case-sensitive: WindowNumber gives null.
        if(reserve.equals("windowNumber")) {
            container2Item = initContainer2Item(false,
                    "standard",
                    getWinNumber()
            );
        }else if(reserve.equals("windowName")) {
            container2Item = initContainer2Item(false,
                    "standard",
                    getWinName());
        }else if(reserve.equals("c1")) {
            // c1 is the only field given the introduction style; the other four keys use standard.
            // For example, reserve c1 builds an item from false, introduction and the value of
            // getC1.
            container2Item = initContainer2Item(false,
                    "introduction",
                    getC1());
        }else if(reserve.equals("c2")){
            container2Item = initContainer2Item(false,
                    "standard",
                    getC2());
        }else if(reserve.equals("c3")){
            container2Item = initContainer2Item(false,
                    "standard",
                    getC3());
        }else {
            // Reached for any non-empty key not listed above.
            container2Item = null;
        }
        return container2Item;
    }
}
