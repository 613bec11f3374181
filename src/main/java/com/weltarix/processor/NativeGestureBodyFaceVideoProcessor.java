/*
 * Declares static native entry points for a combined gesture, body and face video pipeline and
 * holds no Java logic. Unlike the neighbouring processor classes it does not extend LibraryLoader,
 * and its init takes the context as a plain Object rather than a Context.
 */
package com.weltarix.processor;

public class NativeGestureBodyFaceVideoProcessor {
    /**
     * Every model path goes to native code as given; there is no Java-side existence check as in
     * the other init wrappers.
     */
    native public static boolean GestureBodyFaceVideoInit(
      String fn_detector_hand, String fn_detector_hand_2,
      String fn_classifier_hand, String fn_classifier_hand_2,
      String fn_detector_face, String fn_detector_face_hand,
      String fn_detector_face_2, String fn_detector_face_hand_2,
      String fn_detector_pose, String fn_classifier_pose,
      String fn_detector_obj, String fn_dir, Object context
    );
    native public static boolean GestureBodyFaceVideoFinalize();
    native public static String GestureBodyFaceVideoDetect(
      byte[] pixels, int w, int h,
      float fTimeInterval_ms, float GestureThreshold,
      float FaceThreshold,
      float DetectionThreshold,
      float GestureForceHandDetect);
    native public static boolean GestureBodyFaceSwitchState(int state);
    native public static float GestureGetParam(String param);
    native public static boolean GestureSetParam(String param, float value);
    native public static boolean GestureBodyFaceVideoClear();
    native public static boolean GestureBodyFaceAddBlackRect(
      int left,int top,int right,int bottom,int type);
}
