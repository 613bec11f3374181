/*
 * Converts the base dispatcher's hand events into zone events for one ZoneGestureListener. It
 * registers itself as its own hand listener and delegates geometry to a ZoneRecorder_CircleImpl. A
 * new hand anchors the recorder at its center and reports MID_ZONE. Each move then reports
 * onZoneIn on a zone change, or otherwise onZoneStay with the time spent in the current zone and
 * whether bit 8 is set. Loss of the hand reports onHandLost.
 */
package com.weltarix.gesture.dispatcher;

import android.util.Log;

import com.weltarix.data.ImageStruct;

public class ZoneGestureDispatcher extends GestureDispatcher implements GestureDispatcher.HandEventListener {
    public static final int MID_ZONE = 1;
    public static final int RIGHT_ZONE = 2;
    public static final int LEFT_ZONE = 3;
    public static final int UP_ZONE = 4;
    public static final int DOWN_ZONE = 5;
    public static final int LEFT_DOWN_ZONE = 6;

    private final long HAND_STAY_TIMEUP_MILLIS = 2000L; // 2 seconds

    private ZoneRecorder recorder;

    private ZoneGestureListener cmdListener;

    public ZoneGestureDispatcher(ZoneGestureListener cmdListener) {
        recorder = new ZoneRecorder_CircleImpl();
        this.cmdListener = cmdListener;
        addHandEventListener(this);
    }


    /**
     * Restarts the stay timer without changing the zone, so the next onZoneStay counts from zero.
     */
    public void clearStayMillis() {
        recorder.clearStayMillis();
    }

    private void log(String msg) {
        Log.e("WasherGestureDispatcher", msg);
    }

    public static interface ZoneGestureListener {
        void onZoneIn(int zoneCode);

        void onZoneStay(int zoneCode, long stayMillis, boolean isClick);

        void onHandLost();
    }

    @Override
    public void onHandFound(ImageStruct.ImageResult.HandRect handRect) {
        recorder.init(handRect);
        cmdListener.onZoneIn(MID_ZONE);
    }

    @Override
    public void onHandClick(ImageStruct.ImageResult.HandRect handRect) {
    }

    @Override
    public void onHandWaving(ImageStruct.ImageResult.HandRect handRect) {
    }

    @Override
    public void onMouseMove(ImageStruct.ImageResult.HandRect handRect) {
        recorder.record(handRect);
        fireZoneEvent(handRect);
    }

    private void fireZoneEvent(ImageStruct.ImageResult.HandRect handRect) {

        if (recorder.isZoneChanged()) {
            cmdListener.onZoneIn(recorder.getZone());
        } else {
            // The stay time comes from the record call just made in onMouseMove, so fireZoneEvent
            // must follow record.
            cmdListener.onZoneStay(recorder.getZone(), recorder.getZoneStayMillis(),
                    isHandClick(handRect));
        }

    }

    private boolean isHandClick(ImageStruct.ImageResult.HandRect handRect) {
        return (handRect.mMouseEvent & 8) > 0;
    }

    @Override
    public void onHandNotFound() {
        log("onHandNotFound");
        cmdListener.onHandLost();
    }

}
