// Stand-in for com.arcsoft.face.Face3DAngle (ArcFace, not served): head pose of a face.
package com.arcsoft.face;

public class Face3DAngle {

    private float yaw;
    private float roll;
    private float pitch;
    private int status;

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public int getStatus() {
        return status;
    }
}
