/*
 * Recognizes a single-stroke gesture against a gesture library that is loaded from a file when the
 * object is built. checkGesture takes the first prediction and rejects it when its score is 2 or
 * less. For "line1" and "line2" it asks CheckTrack for the straight-line direction instead of
 * using the stored name.
 */
package com.weltarix.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;

import java.io.File;
import java.util.ArrayList;

public class Gesturer {

	GestureLibrary gl;

	public Gesturer(Context context, String filePath) {
		File mStoreFile = new File(filePath);
		gl = GestureLibraries.fromFile(mStoreFile);
		gl.load();
	}

	public String checkGesture(ArrayList<GesturePoint> points) {
		String gesture_name = null;

		Gesture nGesture = new Gesture();
		GestureStroke stroke = new GestureStroke(points);
		nGesture.addStroke(stroke);
		ArrayList<Prediction> predictions = gl.recognize(nGesture);// 返回所有识别结果，包括质量低的，没有结果则返回0长度
		// An empty prediction list leaves the result null.
		if (predictions.size() != 0) {
			Prediction pre = predictions.get(0);
			gesture_name = pre.name;
			if (pre.score > 2) {// 质量大于2才能采用，上，下，左，右正方向
				if (gesture_name.equals("line1")
						|| gesture_name.equals("line2")) {
					gesture_name = CheckTrack.checkTrack1(points);
				} else {
					gesture_name = pre.name;
				}
			} else {
				gesture_name = null;
			}
		}
		return gesture_name;
	}
}
