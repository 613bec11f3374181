/*
 * Tracks swipes the same way as DirectionGesture, but steps and headings come from the absolute
 * mouse coordinates rather than the hand centre. Start, completion and the sector checks are
 * inherited, and DirectionDirector starts this tracker with a 0.04 minimum step.
 */
package com.weltarix.gesture;

import com.weltarix.data.ImageStruct;

public class MouseDirectionGesture extends DirectionGesture {

	@Override
    public void track(ImageStruct.ImageResult.HandRect handRect) {
        ImageStruct.ImageResult.HandRect tempRect = new ImageStruct.ImageResult.HandRect(handRect);
        
        float disX = tempRect.mMouseAbsX - mPreRect.mMouseAbsX;
        float disY = tempRect.mMouseAbsY - mPreRect.mMouseAbsY;

        if (checkAvailable(disX, disY)) {
            mPreRect = tempRect;
            mHandList.add(tempRect);
            
            double angle = Math.atan2(-disY, -disX);
            angle = Math.toDegrees(angle);
            if (angle < 0 && angle != -0) angle += 360;

            mAngleList.add(angle);
        }
    }
	
}
