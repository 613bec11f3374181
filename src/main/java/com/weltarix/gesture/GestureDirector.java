package com.weltarix.gesture;

import com.weltarix.data.ImageStruct;

/**
 * Turns the tracked hand of each frame into a gesture; handRect is null on frames without a hand.
 */
public abstract class GestureDirector {
    /** Longest time a gesture may take before it is dropped. */
    protected float maxTrackingTime;

    public void setMaxTrackingTime(float maxTrackingTime) {
        this.maxTrackingTime = maxTrackingTime;
    }

    public abstract void gestureHandler(ImageStruct.ImageResult.HandRect handRect, float time_interval);
}
