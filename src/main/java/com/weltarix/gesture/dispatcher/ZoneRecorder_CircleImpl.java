/*
 * Classifies hand positions in polar coordinates around the center seen at init. Within a third of
 * the initial box width is MID_ZONE; beyond that, atan2 of the offset selects one of five angular
 * sectors. Each record compares the new zone with the stored one. On a change it sets the flag and
 * restarts the elapsed-realtime timer; otherwise it updates the stay time.
 */
package com.weltarix.gesture.dispatcher;

import android.os.SystemClock;

import com.weltarix.data.ImageStruct;

import java.util.ArrayList;
import java.util.List;

public class ZoneRecorder_CircleImpl implements ZoneRecorder {

    private double startCX;
    private double startCY;
    private double innerRadius;

    private int zone = ZoneGestureDispatcher.MID_ZONE;
    private long zoneStartMillis = 0;
    private long zoneStayMillis = 0;

    private boolean isZoneChanged = false;

    private List<RingZone> ringZones = new ArrayList<RingZone>();

    /**
     * The sectors tile the whole atan2 range from -pi to pi. An angle on a shared edge goes to the
     * earlier sector in this list, so -pi/4 is UP_ZONE. For example, offset (0, -50) gives -pi/2,
     * which is UP_ZONE, and (50, 0) gives 0, which is LEFT_ZONE.
     */
    public ZoneRecorder_CircleImpl() {
        ringZones.add(new RingZone(ZoneGestureDispatcher.UP_ZONE, -Math.PI / 4 * 3, -Math.PI / 4));
        ringZones.add(new RingZone(ZoneGestureDispatcher.LEFT_ZONE, -Math.PI / 4, Math.PI / 8));
        ringZones.add(new RingZone(ZoneGestureDispatcher.LEFT_DOWN_ZONE, Math.PI / 8, Math.PI / 8 * 3));
        ringZones.add(new RingZone(ZoneGestureDispatcher.DOWN_ZONE, Math.PI / 8 * 3, Math.PI / 4 * 3));
        ringZones.add(new RingZone(ZoneGestureDispatcher.RIGHT_ZONE, Math.PI / 4 * 3, -Math.PI / 4 * 3));
    }

    static class RingZone {

        public int zoneCode;
        public double startAngle;
        public double endAngle;

        public RingZone(int zoneCode, double startAngle, double endAngle) {
            this.zoneCode = zoneCode;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }

        /**
         * When startAngle exceeds endAngle the sector wraps across pi, as RIGHT_ZONE does, and is
         * tested as two ranges.
         */
        public boolean contains(double angle) {
            if (startAngle < endAngle) {
                // 如 (-3/4 pi, 1/4 pi)
                return angle >= startAngle && angle <= endAngle;
            } else {
                // 如 (3/4 pi, -3/4pi)
                return (angle >= startAngle && angle <= Math.PI)
                        || (angle >= -Math.PI && angle <= endAngle);
            }
        }
    }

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
        return isZoneChanged;
    }

    @Override
    public int getZone() {
        return zone;
    }

    /**
     * Resets the anchor and timer but not zone. After a hand reappears, the first record compares
     * against the zone held when it was last seen.
     */
    @Override
    public void init(ImageStruct.ImageResult.HandRect handRect) {
        startCX = handRect.mCX;
        startCY = handRect.mCY;

        innerRadius = (handRect.mRect_right - handRect.mRect_left) / 3.0;
        zoneStartMillis = SystemClock.elapsedRealtime();
        zoneStayMillis = 0;
        isZoneChanged = false;
    }

    @Override
    public void record(ImageStruct.ImageResult.HandRect handRect) {
        int futureZone = calZone(handRect);
        updateZone(futureZone);
    }

    private int calZone(ImageStruct.ImageResult.HandRect handRect) {
        double dx = handRect.mCX - startCX;
        double dy = handRect.mCY - startCY;

        double dist = getDistance(dx, dy);

        int tmpZone = zone;

        // For a box 90 wide, innerRadius is 30, so an offset of (18, 24), at distance 30, stays
        // MID_ZONE.
        if (dist <= innerRadius) {
            tmpZone = ZoneGestureDispatcher.MID_ZONE;
        } else {
            double angle = getAngle(dx, dy);
            tmpZone = getRingZone(angle);
        }

        return tmpZone;
    }

    /**
     * Only a NaN angle, from NaN coordinates, matches no sector and falls back to MID_ZONE.
     */
    private int getRingZone(double angle) {

        for (RingZone zone : ringZones) {
            if (zone.contains(angle)) {
                return zone.zoneCode;
            }
        }

        // for error recover
        return ZoneGestureDispatcher.MID_ZONE;
    }

    private void updateZone(int futureZone) {
        if (futureZone != zone) {
            isZoneChanged = true;
            zoneStartMillis = SystemClock.elapsedRealtime();
            zoneStayMillis = 0;
        } else {
            isZoneChanged = false;
            zoneStayMillis = SystemClock.elapsedRealtime() - zoneStartMillis;
        }
        zone = futureZone;
    }

    private double getDistance(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    private double getAngle(double x, double y) {
        return Math.atan2(y, x);
    }
}
