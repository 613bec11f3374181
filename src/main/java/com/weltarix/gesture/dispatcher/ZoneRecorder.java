/*
 * Contract for tracking which zone a hand occupies around the point given to init, and for how
 * long. Call record before reading the getters.
 */
package com.weltarix.gesture.dispatcher;

import com.weltarix.data.ImageStruct;

public interface ZoneRecorder {
    void init(ImageStruct.ImageResult.HandRect handRect);

    /**
     * @return 在当前区域的停留时间（毫秒）
     */
    long getZoneStayMillis();

    void clearStayMillis();

    /**
     * 两次移动相比是否变换区域
     */
    boolean isZoneChanged();

    /**
     * 
     * @param handRect 此次移动坐标
     */
    void record(ImageStruct.ImageResult.HandRect handRect);

    /**
     * 获取所在指定区域
     * 
     * @return 区域
     */
    int getZone();
}
