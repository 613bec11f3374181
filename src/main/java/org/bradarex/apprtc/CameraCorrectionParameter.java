/*
 * Holds how a video stream should be corrected: rotation in degrees, whether to mirror, and a
 * resolution string. The no-argument constructor leaves rotation 0, no mirror and no resolution.
 */
package org.bradarex.apprtc;

public class CameraCorrectionParameter {
    /**
     * 旋转角度
     */
    public int degree = 0;
    /**
     * 是否镜像
     */
    public boolean isMirror = false;
    /**
     * 视频分辨率, "<width>X<height>"; unset means 1280X720
     */
    public String resolvingPower;

    public CameraCorrectionParameter() {
    }


    public CameraCorrectionParameter(int newDegree, boolean isNewMirror) {
        this.degree = newDegree;
        this.isMirror = isNewMirror;
    }

}
