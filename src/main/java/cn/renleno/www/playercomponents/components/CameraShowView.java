/*
 * Hosts a face camera view supplied by the data provider and drives the player's face preview
 * through a reflected static call. setElement attaches that view, registers the element with
 * SetThermometer, and reads the face rectangle, mirror, hide-when-nobody and hide-time settings
 * from the element data. play sends those settings in a FacePreViewAtt when entering PLAYING, and
 * stop sends a reset with GONE. doDraw copies this view's drawing cache onto a given canvas at its
 * window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.lang.reflect.Method;

public class CameraShowView extends BaseElementView {

    State state = State.NONE;
    private boolean isOpenRect;
    private boolean isMirror;

    private boolean isHideNoOne;

    /**
     * Milliseconds; the default is 30 s.
     */
    private int hideTime = 30000;

    /**
     * Carries the settings to the preview. Its fields are private with no setters, so only the
     * enclosing class fills them and the receiver reads them through the getters.
     */
    public static class FacePreViewAtt {

        private FrameLayout.LayoutParams params;
        /**
         * The default is not one of the View visibility constants; both senders in this class
         * overwrite it.
         */
        private int visibility = Integer.MAX_VALUE;
        private boolean reset = false;
        private boolean isOpenRect;
        private boolean isMirror = false;
        private boolean isHideNoOne = false;
        private int hideTime = 30000;

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public int getVisibility() {
            return visibility;
        }

        public boolean getIsOpenRect() {
            return isOpenRect;
        }

        public boolean getReset() {
            return reset;
        }

        public boolean getIsMirror() {
            return isMirror;
        }

        public boolean getIsHideNoOne() {
            return isHideNoOne;
        }

        public int getHideTime() {
            return hideTime;
        }

    }

    public CameraShowView(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        SetThermometer.getInstance().setCameraShowViewElement(element);
        View view = element.getDataProvider().getFaceView();
        // Adds the provider's view only when it has no parent, because addView rejects a view that
        // already has one.
        if (view.getParent() == null) {
            addView(view);
        }

        this.element = element;

        try {
            // parseBoolean yields true only for "true" in any case, so a missing key gives false;
            // the try guards against failures in the lookup.
            isOpenRect = Boolean.parseBoolean(element.getElementData().get("isFaceRect"));
        } catch (Exception ex) {

        }

        try {
            isMirror = Boolean.parseBoolean(element.getElementData().get("isMirror"));
        } catch (Exception e) {

        }

        try {
            isHideNoOne = Boolean.parseBoolean(element.getElementData().get("isHideNoOne"));
        } catch (Exception e) {

        }

        try {
            // Converts seconds to milliseconds, so "10" gives 10000; a non-numeric value leaves
            // the previous hideTime.
            hideTime = Integer.parseInt(element.getElementData().get("hideTime")) * 1000;
        } catch (Exception e) {

        }

        // Zero or negative input, for example "0" giving 0, falls back to 30 s.
        if (hideTime <= 0) {
            hideTime = 30000;
        }
    }

    private void setAttToFacePreviewParams() {
        // The preview is told to fill its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FacePreViewAtt facePreViewAtt = new FacePreViewAtt();
        facePreViewAtt.params = params;
        facePreViewAtt.visibility = VISIBLE;
        facePreViewAtt.isOpenRect = isOpenRect;
        facePreViewAtt.isMirror = isMirror;
        facePreViewAtt.isHideNoOne = isHideNoOne;
        facePreViewAtt.hideTime = hideTime;
        setFacePreview(facePreViewAtt);
    }

    private void resetFacePreview() {
        FacePreViewAtt facePreViewAtt = new FacePreViewAtt();
        facePreViewAtt.visibility = GONE;
        // The reset also forces the face rectangle off; mirror and the hide settings stay at their
        // class defaults.
        facePreViewAtt.reset = true;
        facePreViewAtt.isOpenRect = false;
        setFacePreview(facePreViewAtt);
    }

    // Hands the preview settings to the player's face preview via reflection
    private void setFacePreview(FacePreViewAtt facePreViewAtt) {
        // The static method setCameraView(FacePreViewAtt) is looked up by class name on every call
        // and invoked with a null target. Any failure is printed rather than thrown, so play and
        // stop still complete.
        try {
            String clazz = "cn.renleno.www.player.face.FacePreviewView";
            String methodName = "setCameraView";
            Method method = Class.forName(clazz).getMethod(methodName, FacePreViewAtt.class);
            method.invoke(null, facePreViewAtt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        // Visibility is set on every play, but the settings are sent only on entering PLAYING,
        // which includes a resume after pause.
        setVisibility(VISIBLE);
        if (state != State.PLAYING) {
            setAttToFacePreviewParams();
        }
        state = State.PLAYING;
    }

    @Override
    public void stop() {
        resetFacePreview();
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // Removing the children detaches the face view, so a later setElement finds it without
            // a parent and can attach it again.
            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Nothing is drawn when stopped. For example, a view at window position (100, 50) with
            // a 640×480 layout maps the whole cached bitmap into the rectangle from (100, 50) to
            // (740, 530).
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                Bitmap bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams viewParams = getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + viewParams.width, location[1] + viewParams.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Paint paint = new Paint();
                    canvas.drawBitmap(bitmap, srcRect, destRect, paint);
                    setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
