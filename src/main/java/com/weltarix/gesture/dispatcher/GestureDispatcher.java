/*
 * Turns per-frame hand detections into listener callbacks, reading only the first rect of each
 * frame and its mMouseEvent bits. mLastHand holds the center of the last tracked frame. It marks
 * whether a hand is present, so onHandFound and onHandNotFound each fire once per appearance and
 * per loss. It is also the reference point for the click test. Within one frame the callbacks run
 * in a fixed order: found, click, waving, mouse move.
 */
package com.weltarix.gesture.dispatcher;

import com.weltarix.data.ImageStruct;
import com.weltarix.processor.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class GestureDispatcher {

    private HandInfo mLastHand;

    private List<HandEventListener> mHandEventListeners = new ArrayList<HandEventListener>();

    public void addHandEventListener(HandEventListener ls) {
        mHandEventListeners.add(ls);
    }

    public void reset() {
        mLastHand = null;
    }

    public void dispatch(final List<ImageStruct.ImageResult.HandRect> handRects, long timeStamp) {
        dispatch(null, handRects, timeStamp);
    }

    public void dispatch(ImageHolder imageHolder, final List<ImageStruct.ImageResult.HandRect> handRects, long timeStamp) {

        ImageStruct.ImageResult.HandRect handRect;

        // A zero event word on the first rect counts as no hand, the same as an empty list.
        // Listeners hear of the loss only if a hand was being tracked.
        if (handRects == null || handRects.isEmpty() || handRects.get(0).mMouseEvent ==  0) {
            if (mLastHand != null) {
                mLastHand = null;

                for (HandEventListener ls : mHandEventListeners) {
                    ls.onHandNotFound();
                }
            }
            return;
        } else {
            handRect = handRects.get(0);
        }

        if ((handRect.mMouseEvent & 0x400) > 0) {
            if (mLastHand == null) {
                for (HandEventListener ls : mHandEventListeners) {
                    ls.onHandFound(handRect);
                }
            }
            // This is replaced on every frame with bit 0x400, before the click test below. So a
            // frame carrying both 0x400 and 8 compares the rect with itself, giving zero deltas.
            mLastHand = HandInfo.createHandIfno(handRect);
        }

        if ((handRect.mMouseEvent & 8) > 0 && mLastHand != null && checkHandClick(handRect)) {
            for (HandEventListener ls : mHandEventListeners) {
                ls.onHandClick(handRect);
            }
        }
        if ((handRect.mMouseEvent & 0x800) > 0 && (handRect.mMouseEvent & 0x100000) == 0) {
            for (HandEventListener ls : mHandEventListeners) {
                ls.onHandWaving(handRect);
            }

        }

        // This runs after onHandFound in the same frame, so a listener is initialized before it
        // sees its first move.
        if ((handRect.mMouseEvent & 0x400) > 0) {
            for (HandEventListener ls : mHandEventListeners) {
                ls.onMouseMove(handRect);
            }
        }

    }

    /**
     * A click holds only if the center moved no more than radius/1.6 on each axis, which is a
     * square window. For mRadius 40 the limit is 25, so a move of (20, -24) passes and (26, 0)
     * fails.
     */
    private final boolean checkHandClick(ImageStruct.ImageResult.HandRect handRect) {
        final float VALIDATE_DISTANCE = handRect.mRadius / 1.6f;

        float deltaCX = handRect.mCX - mLastHand.mCX;
        float deltaCY = handRect.mCY - mLastHand.mCY;

        return checkInRegion(deltaCX, VALIDATE_DISTANCE)
                && checkInRegion(deltaCY, VALIDATE_DISTANCE);
    }

    private boolean checkInRegion(float delta, float standard) {
        return Math.abs(delta) <= Math.abs(standard);
    }


    public static interface HandEventListener {
        void onMouseMove(ImageStruct.ImageResult.HandRect handRect);

        void onHandClick(ImageStruct.ImageResult.HandRect handRect);
        void onHandWaving(ImageStruct.ImageResult.HandRect handRect);
        void onHandFound(ImageStruct.ImageResult.HandRect handRect);
        void onHandNotFound();
    }

    private static class HandInfo {
        public float mCX;
        public float mCY;
        public float mType;
        public int mLeft;
        public int mTop;
        public int mRight;
        public int mBottom;


        // 赋值
        public static HandInfo createHandIfno(ImageStruct.ImageResult.HandRect handRect) {
            HandInfo handInfo = new HandInfo();
            handInfo.mCX = handRect.mCX;
            handInfo.mCY = handRect.mCY;
            handInfo.mType = handRect.mType;
            handInfo.mLeft = handRect.mRect_left;
            handInfo.mTop = handRect.mRect_top;
            handInfo.mRight = handRect.mRect_right;
            handInfo.mBottom = handRect.mRect_bottom;

            return handInfo;
        }


        @Override
        public String toString() {
            return "HandInfo [mLeft=" + mLeft + ", mTop=" + mTop + ", mRight=" + mRight
                    + ", mBottom=" + mBottom + "]";
        }

    }
}
