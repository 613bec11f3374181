// Stand-in for com.arcsoft.face.FaceEngine, the ArcSoft ArcFace engine (a licensed vendor SDK with
// native libraries, not served). Activation needs ArcSoft's licence server, so it is refused; as
// with the real engine, an engine that is not activated fails to initialise and every call then
// answers with that error code and finds nothing.
package com.arcsoft.face;

import android.content.Context;

import java.util.List;

public class FaceEngine {

    /** ArcFace's code for a failed activation. */
    private static final int ERROR_ACTIVATION_FAIL = 90114;
    /** ArcFace's code for an engine that is not activated. */
    private static final int ERROR_NOT_ACTIVATED = 90115;

    public int active(Context context, String appId, String sdkKey) {
        return ERROR_ACTIVATION_FAIL;
    }

    public int init(Context context, long detectMode, int detectFaceOrientPriority, int detectFaceScaleVal,
            int detectFaceMaxNum, int combinedMask) {
        return ERROR_NOT_ACTIVATED;
    }

    public int getVersion(VersionInfo versionInfo) {
        return ERROR_NOT_ACTIVATED;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        return ERROR_NOT_ACTIVATED;
    }

    public int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList, int combinedMask) {
        return ERROR_NOT_ACTIVATED;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo,
            FaceFeature feature) {
        return ERROR_NOT_ACTIVATED;
    }

    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        return ERROR_NOT_ACTIVATED;
    }

    public int getAge(List<AgeInfo> ageInfoList) {
        return ERROR_NOT_ACTIVATED;
    }

    public int getGender(List<GenderInfo> genderInfoList) {
        return ERROR_NOT_ACTIVATED;
    }

    public int getFace3DAngle(List<Face3DAngle> face3DAngleList) {
        return ERROR_NOT_ACTIVATED;
    }

    public int unInit() {
        return 0;
    }
}
