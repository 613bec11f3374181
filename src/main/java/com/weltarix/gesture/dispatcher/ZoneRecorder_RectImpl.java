/*
 * Classifies hand positions into square-based zones around the center seen at init, using a zone
 * width of a third of the initial box. calZone first applies strict bounds, pushed out by a factor
 * of 1.2 and with diagonals shifted by innerOffset. Only when the hand is already outside MID_ZONE
 * does it fall back to the looser getRegularZone bounds. Otherwise the previous zone is kept,
 * which leaves dead bands between zones. updateZone then sets the change flag and stay timer from
 * elapsed realtime.
 */
package com.weltarix.gesture.dispatcher;

import android.os.SystemClock;

import com.weltarix.data.ImageStruct;

/**
 * 实现只考虑进入与停留，不考虑其他多余的操作
 */


//TODO: 目前右下角属于左下角的范围，应该附属于右边更合理
public class ZoneRecorder_RectImpl implements ZoneRecorder {

    private double startCX;
    private double startCY;
    private double zoneWidth;

    private int zone = ZoneGestureDispatcher.MID_ZONE;
    private long zoneStartMillis = 0;
    private long zoneStayMillis = 0;

    private boolean isChangedZone = false;

    @Override
    public void clearStayMillis() {
        zoneStartMillis = SystemClock.elapsedRealtime();
        zoneStayMillis = 0;
    }

    @Override
    public long getZoneStayMillis() {
        return zoneStayMillis;
    }

    @Override
    public boolean isZoneChanged() {
        return isChangedZone;
    }

    @Override
    public int getZone() {
        return zone;
    }

    @Override
    public void init(ImageStruct.ImageResult.HandRect handRect) {
        startCX = handRect.mCX;
        startCY = handRect.mCY;

        // 得到包围盒宽度后除以3得到区域宽度
        zoneWidth = (handRect.mRect_right - handRect.mRect_left) / 3.0;
        zoneStartMillis = SystemClock.elapsedRealtime();
        zoneStayMillis = 0;
        isChangedZone = false;
    }

    @Override
    public void record(ImageStruct.ImageResult.HandRect handRect) {
        int futureZone = calZone(handRect);

        updateZone(futureZone);
    }

    private int calZone(ImageStruct.ImageResult.HandRect handRect) {
        double dx = handRect.mCX - startCX;
        double dy = handRect.mCY - startCY;

        // 0.228取的经验值，使中间区域占原区域的中间面积
        double innerOffset = 0.22799999999999998 * zoneWidth;

        // 使划分的界限更明显所乘的经验值
        double sensitiveFactor = 1.2;

        // 先沿用当前区域
        int tmpZone = zone;

        // 右区域的右界限被削斜，中区域大小相同时去除。
        if (dx > zoneWidth * sensitiveFactor && dy > -dx + innerOffset
                && dy < zoneWidth * sensitiveFactor) {
            // Positive dx beyond the strict limit maps to LEFT_ZONE, matching getRegularZone. With
            // zoneWidth 30 the limit is 36 and innerOffset is about 6.84, so (40, 0) is LEFT_ZONE.
            tmpZone = ZoneGestureDispatcher.LEFT_ZONE;
        }

        else if (-zoneWidth < dx && dx < zoneWidth && -zoneWidth < dy && dy < zoneWidth) {
            tmpZone = ZoneGestureDispatcher.MID_ZONE;
        }

        // 左区域延伸到整个左区域
        else if (dx < -zoneWidth * sensitiveFactor && dy > dx + innerOffset && dy < -dx - innerOffset) {
            tmpZone = ZoneGestureDispatcher.RIGHT_ZONE;
        }

        // 上区域 区域被划分成对称的两个
        else if (dy < -zoneWidth * sensitiveFactor && dx > dy + innerOffset && dx < -dy - innerOffset) {
            tmpZone = ZoneGestureDispatcher.UP_ZONE;
        }

        // 下区域 左界限划斜
        else if (dy > zoneWidth * sensitiveFactor && dx < zoneWidth && dx > -dy + innerOffset) {
            tmpZone = ZoneGestureDispatcher.DOWN_ZONE;
        }

        // 左下区域 单独分出为左下区域
        else if (dy > zoneWidth * sensitiveFactor && dx > zoneWidth * sensitiveFactor) {
            tmpZone = ZoneGestureDispatcher.LEFT_DOWN_ZONE;
        }

        else if (getRegularZone(dx, dy) != tmpZone && tmpZone != ZoneGestureDispatcher.MID_ZONE) {
            tmpZone = getRegularZone(dx, dy);
        }

        return tmpZone;
    }

    private void updateZone(int futureZone) {
        // 可以增加多余操作, zone停留，沿相同方向移动。等
        if (futureZone != zone) {
            isChangedZone = true;
            zoneStartMillis = SystemClock.elapsedRealtime();
            zoneStayMillis = 0;
        } else {
            isChangedZone = false;
            zoneStayMillis = SystemClock.elapsedRealtime() - zoneStartMillis;
        }

        zone = futureZone;
    }

    /**
     * 判别当前区域
     * 
     * @param dx 当前x距开始手势原点的x距离
     * @param dy 当前y距开始手势原点的y距离
     * @return 所在区域
     */
    private int getRegularZone(double dx, double dy) {
        // 当不满足其他条件时沿用上次区域.
        int tmpZone = zone;

        // Bounds are inclusive and tested in order, so a point on an edge goes to the first match.
        // For example, (30, 0) with zoneWidth 30 is LEFT_ZONE, not MID_ZONE. Diagonals run through
        // the anchor, so each side zone is a wedge outside the width square.
        if (dx >= zoneWidth && dy >= -dx && dy <= zoneWidth) {
            tmpZone = ZoneGestureDispatcher.LEFT_ZONE;
        }

        else if (-zoneWidth <= dx && dx <= zoneWidth && -zoneWidth <= dy && dy <= zoneWidth) {
            tmpZone = ZoneGestureDispatcher.MID_ZONE;
        }

        else if (dx <= -zoneWidth && dy >= dx && dy <= -dx) {
            tmpZone = ZoneGestureDispatcher.RIGHT_ZONE;
        }

        else if (dy <= -zoneWidth && dx >= dy && dx <= -dy) {
            tmpZone = ZoneGestureDispatcher.UP_ZONE;
        }

        else if (dy >= zoneWidth && dx <= zoneWidth && dx >= -dy) {
            tmpZone = ZoneGestureDispatcher.DOWN_ZONE;
        } else if (dy > zoneWidth && dx > zoneWidth) {
            tmpZone = ZoneGestureDispatcher.LEFT_DOWN_ZONE;
        }
        return tmpZone;
    }
}
