/*
 * Shows a set of child elements one at a time, as named states that actions can switch between.
 * setElement gives every child the panel's position and size, and routes child completion back
 * through onComplete to the panel's element. prepare picks the starting child from homeId, and
 * play, pause, stop and release pass through to that active child. While PLAYING, setState
 * snapshots the outgoing child onto an AnimationsPanel in the parent, swaps children and starts
 * the animation; callBack discards the panel when it ends.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnCompleteListener;
import cn.renleno.www.playercomponents.implement.AnimationsPanel;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public class Statepanel extends BaseElementView
        implements AnimationsPanel.CallBack, OnCompleteListener {

    /**
     * Only PLAYING lets doAction switch states and lets sendLog emit.
     */
    State state = State.NONE;

    private Element element;

    /**
     * The child currently shown; null until prepare finds a match, and again after release.
     * setState replaces it.
     */
    private Element activeChild;

    /**
     * Non-null only while a transition runs; doAction returns false meanwhile, so switches cannot
     * overlap.
     */
    private AnimationsPanel animationPanel = null;

    public Statepanel(Context context) {
        super(context);
    }

    /**
     * Returns the first child whose id equals homeid ignoring case, or the first child when homeid
     * is null or empty. With children "a" and "b" and homeid "", "a" is returned. Returns null
     * when there is no element or no match.
     */
    private Element findElementByHomeID(String homeid) {
        if (element != null) {
            for (Element et : element.getChildren()) {
                String id = et.getElementData().get("id");
                if (id != null && id.equalsIgnoreCase(homeid)) {
                    return et;
                }
                if (homeid == null || homeid.equals("")) {
                    return et;
                }
            }
        }
        return null;
    }

    /**
     * Matches by identity, not by id, so the result is e's position in the children list, or -1
     * when e is null or not a child.
     */
    private int getIndexByElement(Element e) {
        if (e != null) {
            for (int i = 0; i < element.getChildren().size(); i++) {
                Element et = element.getChildren().get(i);
                if (et == e) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public void setElement(Element e) {
        // Each state occupies the panel's own area, so one can replace another in place.
        element = e;
        for (Element et : element.getChildren()) {
            et.x = element.x;
            et.y = element.y;
            et.width = element.width;
            et.height = element.height;
            et.setOnCompletelistener(this);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Actions are ignored unless playing, and while an animation panel is still attached.
        if (state != State.PLAYING)
            return false;

        if (animationPanel != null) {
            return false;
        }

        boolean result = false;

        // Supported names are setState with a contentId, previous and next; each may carry an
        // animation name. Any other action returns false.
        String actionName = action.get("action");
        if (actionName != null && actionName.equals("setState")) {
            String id = action.get("contentId");
            String animation = action.get("animation");
            result = setState(id, animation);
        } else if (actionName != null && actionName.equals("previous")) {
            String animation = action.get("animation");
            result = setPrevious(animation);
        } else if (actionName != null && actionName.equals("next")) {
            String animation = action.get("animation");
            result = setNext(animation);
        }

        return result;
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void prepare() {
        // With no homeId the first child becomes active; with an unknown homeId activeChild stays
        // null and nothing is prepared.
        String homeid = element.getElementData().get("homeId");
        activeChild = findElementByHomeID(homeid);
        if (activeChild != null)
            activeChild.prepare();
    }

    @Override
    public void play() {
        // A panel with no children reports completion at once, with true as the second argument,
        // and never enters PLAYING.
        if (element != null && element.getChildren().isEmpty()) {
            element.onComplete(element.getElementData().get("id"), true);
        } else {
            if (activeChild != null) {
                activeChild.play();
            }
            state = State.PLAYING;
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void pause() {
        if (activeChild != null) {
            activeChild.pause();
        }
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        if (activeChild != null) {
            activeChild.stop();
            this.setVisibility(View.GONE);
        }
        state = State.STOPED;
    }

    @Override
    public void release() {
        if (activeChild != null) {
            activeChild.release();
            activeChild = null;
        }
    }

    @Override
    protected void sendLog(Object... objs) {
        if (state == State.PLAYING) {
            super.sendLog(objs);
        }
    }

    /**
     * Steps back one child through setState. At index 0 the target stays child 0, which is the
     * active id, so setState returns false and nothing changes.
     */
    private boolean setPrevious(String animation) {
        boolean result = false;
        if (this.activeChild != null) {
            int activeindex = getIndexByElement(activeChild);
            if (activeindex != -1) {
                if (activeindex > 0 && activeindex < element.getChildren().size()) {
                    activeindex -= 1;
                } else {
                    activeindex = 0;
                }
                Element et = element.getChildren().get(activeindex);
                String id = et.getElementData().get("id");
                result = setState(id, animation);
            }
        }
        return result;
    }

    /**
     * Steps forward one child; with 3 children and index 1 the target is index 2. At the last
     * index the target is the active child, so the call returns false.
     */
    private boolean setNext(String animation) {
        boolean result = false;
        if (this.activeChild != null) {
            int activeindex = getIndexByElement(activeChild);
            if (activeindex != -1) {
                if (activeindex >= 0 && activeindex < element.getChildren().size() - 1) {
                    activeindex += 1;
                } else {
                    activeindex = element.getChildren().size() - 1;
                }
                Element et = element.getChildren().get(activeindex);
                String id = et.getElementData().get("id");
                result = setState(id, animation);
            }
        }
        return result;
    }

    /**
     * Returns true only when a new child was found, prepared and played. Asking for the id that is
     * already active returns false and changes nothing.
     */
    private boolean setState(String id, String animation) {
        if(id == null || findElementByHomeID(id) == null)
            return false;

        // The parent hosts the animation panel and its layout size sets the snapshot size, so this
        // view must already be attached to a ViewGroup.
        ViewGroup rootview = (ViewGroup) this.getParent();

        if (this.activeChild != null) {
            String active_id = this.activeChild.getElementData().get("id");
            if(id.equals(active_id)) {
                return false;
            }

            // The outgoing child's view and each BaseElementView among its children draw into one
            // bitmap the size of the parent.
            BaseElementView view = (BaseElementView) this.activeChild.getView();
            Bitmap bmp = Bitmap.createBitmap(rootview.getLayoutParams().width, rootview.getLayoutParams().height,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            view.doDraw(canvas);
            for (Element child : this.activeChild.getChildren()) {
                View tmp = child.getView();
                if ((tmp instanceof BaseElementView)) {
                    BaseElementView child_view = (BaseElementView) tmp;
                    child_view.doDraw(canvas);
                }
            }

            // 修复子节点绘制时小于0的问题
            int x = location[0];
            int y = location[1];
            int view_w = view.getLayoutParams().width;
            int view_h = view.getLayoutParams().height;

            if(x < 0) {
                x = 0;
            }

            if(y < 0) {
                y = 0;
            }

            if(view_w < 0) {
                view_w = 0;
            }

            if(view_h < 0) {
                view_h = 0;
            }

            // 处理宽度超过界限问题
            if(x + view_w > bmp.getWidth()) {
                view_w = bmp.getWidth() - x;
            }

            // 处理高度超过界限问题
            if(y + view_h > bmp.getHeight()) {
                view_h = bmp.getHeight() - y;
            }

            // Crops the snapshot to the child's window position and size, clamped to stay inside
            // the bitmap. A 1920x1080 snapshot with x 1800 and width 300 gives a 120-pixel-wide
            // crop.
            bmp = Bitmap.createBitmap(bmp, x, y, view_w, view_h);

            // The panel is added over the parent's content only when an animation name was given;
            // the old child is stopped and released either way.
            synchronized (this.activeChild) {
                if (animation != null) {
                    this.animationPanel = new AnimationsPanel(getContext());
                    this.animationPanel.setLayoutParams(getLayoutParams());
                    this.animationPanel.setCallBack(this);
                    if (bmp != null) {
                        Drawable d = new BitmapDrawable(getContext().getResources(), bmp);
                        this.animationPanel.setBackgroundDrawable(d);
                    }
                    rootview.addView(this.animationPanel);
                }
                this.activeChild.stop();
                this.activeChild.release();
            }
        }

        this.activeChild = findElementByHomeID(id);
        if (this.activeChild != null) {
            synchronized (this.activeChild) {
                this.activeChild.prepare();
                // Each known animation name, matched ignoring case, maps to a fixed type code for
                // AnimationsPanel.startAnim; an unknown name keeps -2.
                int type = -2;
                if (animation != null) {
                    if (animation.equalsIgnoreCase("random")) {
                        type = -1;
                    } else if (animation.equalsIgnoreCase("t2b")) {
                        type = 4096;
                    } else if (animation.equalsIgnoreCase("b2t")) {
                        type = 65536;
                    } else if (animation.equalsIgnoreCase("l2r")) {
                        type = 256;
                    } else if (animation.equalsIgnoreCase("r2l")) {
                        type = 16;
                    } else if (animation.equalsIgnoreCase("fade")) {
                        type = 1;
                    }
                }
                this.activeChild.play();
                if (this.animationPanel != null) {
                    this.animationPanel.startAnim(type);
                }
                return true;
            }
        }
        // If no child is found for id, the panel added above is removed and released so later
        // actions are not blocked.
        if (this.animationPanel != null) {
            rootview.removeView(this.animationPanel);
            callBack();
        }

        return false;
    }

    @Override
    public void callBack() {
        // Clearing the field is what lets doAction accept the next switch.
        if (this.animationPanel != null) {
            this.animationPanel.relese();
            this.animationPanel = null;
        }
    }

    @Override
    public void onComplete(String nodeId, boolean isShowTime) {
        // Completion from any child is passed on to this panel's element unchanged.
        if (element != null) {
            element.onComplete(nodeId, isShowTime);
        }
    }

}
