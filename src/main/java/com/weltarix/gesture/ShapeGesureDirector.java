/*
 * Builds shape gestures from hand centers. While a hand rect carries bit 0x100000, its center is
 * appended with the current wall-clock time. When bit 4 arrives, the Gesturer classifies the
 * collected stroke. The matched name becomes a flag bit ORed back into that same rect, and the
 * point list is cleared. init must run before a stroke with points ends.
 */
package com.weltarix.gesture;

import android.content.Context;
import android.gesture.GesturePoint;

import com.weltarix.data.ImageStruct;

import java.util.ArrayList;

public class ShapeGesureDirector extends GestureDirector {
	
	ArrayList<GesturePoint> mPointList = new ArrayList<GesturePoint>();
    
    Gesturer mGesturer; 
	
	public void init(Context context, String filePath) {

        mGesturer = new Gesturer(context, filePath);
	}
	
	public void reset() {
        mPointList.clear();
	}
	
	@Override
	public void gestureHandler(ImageStruct.ImageResult.HandRect hr, float v) {
		if ( hr == null) {
			return ;
		}
		
		// Bit 0x100000 is tested first, so a rect carrying both it and bit 4 only adds a point and
		// does not end the stroke.
		if ( (hr.mMouseEvent & 0x100000) > 0 ) {
			GesturePoint gp = new GesturePoint(hr.mCX, hr.mCY, System.currentTimeMillis());
			mPointList.add(gp);
		} else if ( (hr.mMouseEvent & 4) > 0) {
            String action = mPointList.isEmpty() ? null : mGesturer.checkGesture(mPointList);
            if ( action != null ) {
                if ( "tick".equals(action)) {
                    hr.mMouseEvent |= 0x10000;
                } else if ( "back".equals(action)) {
                    hr.mMouseEvent |= 0x40000;
                } else if ( "circle_degree_90".equals(action)) {
                   // Both circle names set the same bit 0x20000.
                   hr.mMouseEvent |= 0x20000;
                } else if ( "circle_degree_0".equals(action)) {
                   hr.mMouseEvent |= 0x20000;
                }
            } 
            reset();
        }
	}

}
