/*
 * Holds a single shared set of thermometer settings: canvas bounds copied from a camera-view
 * element, and area limits, a measurement point, a forehead rectangle and switches parsed from
 * another element's data by setLimit. getX and getY give the measurement point relative to the
 * canvas origin, so setCameraShowViewElement must run first for them to be relative. Unset or
 * invalid limits are normalized so the ranges stay usable.
 */
package cn.renleno.www.playercomponents.components;

import android.graphics.Rect;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;

/**
 * 设置各项参数
 */
public class SetThermometer {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SetThermometer setThermometer;
    private int canvasX, canvasY;
    /**
     * 测量点坐标
     */
    private int measureX, measureY;
    public int canvasWidth, canvasHeight;
    /**
     * 监管温度范围：几何范围
     */
    public int regulationMaxArea, regulationMinArea;
    /**
     * 额头在人脸框中的区域
     */
    public Rect foreheadRectOnFaceRect;
    /**
     * 波动范围
     */
    public float offset;
    private boolean isSetLimit,isSetForeheadLimit;

    private static final String TAG = "SetThermometer";

    private SetThermometer() {
    }

    public static SetThermometer getInstance() {
        if (setThermometer == null) {
            synchronized (SetThermometer.class) {
                if (setThermometer == null) {
                    setThermometer = new SetThermometer();
                }
            }
        }
        return setThermometer;
    }

    /**
     * Canvas-relative coordinate; for example, measureX 500 with canvasX 100 gives 400.
     */
    public int getX() {
        return measureX - canvasX;
    }

    public int getY() {
        return measureY - canvasY;
    }

    public void setCameraShowViewElement(Element element) {
        element.getElementData();
        canvasWidth = element.width;
        canvasHeight = element.height;
        canvasX = element.x;
        canvasY = element.y;

    }

    /**
     * Each group of values has its own try, so one missing or bad value leaves the others parsed.
     * minimumArea shares a try with the switch, which is set before the parse can fail.
     */
    public void setLimit(Element element) {
        ElementData elementData = element.getElementData();
        try {
            isSetLimit = Boolean.parseBoolean(elementData.get("isRestrictTemperatureRange"));
            regulationMinArea = Integer.parseInt(elementData.get("minimumArea"));

        } catch (Exception e) {

        }
        try {
            regulationMaxArea = Integer.parseInt(elementData.get("maximumArea"));
        } catch (Exception e) {
        }
        try {
            measureX = Integer.parseInt(elementData.get("measurementX"));
            measureY = Integer.parseInt(elementData.get("measurementY"));
        } catch (Exception e) {
        }
        try {
            foreheadRectOnFaceRect = Rect.unflattenFromString(elementData.get("foreheadArea"));
        } catch (Exception e) {
        }
        try {
            isSetForeheadLimit = Boolean.parseBoolean(elementData.get("isRestrictForeheadRange"));
        } catch (Exception e) {
        }
        // A minimum of zero or below becomes 0, and a maximum of zero or below, including the
        // unparsed default, becomes Integer.MAX_VALUE, so an unset limit does not restrict.
        if (regulationMinArea <= 0) {
            regulationMinArea = 0;
        }
        if (regulationMaxArea <= 0) {
            regulationMaxArea = Integer.MAX_VALUE;
        }
        // unflattenFromString returns null for a missing or malformed string, and the fallback is
        // the rectangle 0,0 to 100,100.
        if (foreheadRectOnFaceRect == null) {
            foreheadRectOnFaceRect = new Rect(0, 0, 100, 100);
        }
    }

    public boolean isSet() {
        return isSetLimit;
    }

    private long strangeTime = 500;

    public long getStrangeTime() {
        return strangeTime;
    }

    public void setStrangeTime(long strangeTime) {
        this.strangeTime = strangeTime;
    }

    public boolean getSetForeheadLimit(){
        return isSetForeheadLimit;
    }

}
