package cn.renleno.www.player.face;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.renleno.www.models.face.DrawInfo;
import cn.renleno.www.player.face.arcface.faceview.DrawHelper;
import cn.renleno.www.player.face.arcface.faceview.FaceRectAnimationView;

/**
 * The face-recognition preview on screen: draws the boxes of the faces the engine found. The
 * engine reaches the preview shown last through the static methods; with none shown they do
 * nothing.
 */
public class FacePreviewView extends FrameLayout {

    private static FacePreviewView current;

    private final FaceRectAnimationView faceRectView;

    public FacePreviewView(Context context) {
        super(context);
        faceRectView = new FaceRectAnimationView(context);
        addView(faceRectView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        current = this;
    }

    /**
     * Replaces the drawn boxes with the engine's faces, mapped to this view by drawHelper.
     */
    public static void drawRect(int rotateAngle, DrawHelper drawHelper, List<DrawInfo> drawInfoList) {
        final FacePreviewView view = current;
        if (view == null || drawHelper == null || drawInfoList == null) {
            return;
        }
        final List<DrawInfo> mapped = new ArrayList<DrawInfo>();
        for (DrawInfo info : drawInfoList) {
            Rect rect = drawHelper.adjustRect(info.getRect());
            mapped.add(new DrawInfo(rect, 0, 0, 0, null));
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.faceRectView.clearFaceInfo();
                view.faceRectView.addFaceInfo(mapped);
            }
        });
    }

    /**
     * Shows or hides the preview.
     */
    public static void setCameraViewShow(final boolean show) {
        final FacePreviewView view = current;
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(show ? VISIBLE : GONE);
            }
        });
    }
}
