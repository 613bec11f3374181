/*
 * Contract for a face overlay: add or clear face boxes, and switch its animated image on or off.
 */
package cn.renleno.www.player.face.arcface.faceview;

import cn.renleno.www.models.face.DrawInfo;

import java.util.List;

public interface FaceRectImp {
    void clearFaceInfo();

    void addFaceInfo(DrawInfo faceInfo);

    void addFaceInfo(List<DrawInfo> faceInfoList);

    void showAnimation();

    void stopAnimation();
}
