/*
 * Places a layout element's children at absolute pixel positions and relays lifecycle calls and
 * completion between parent and children. Do converts each child's declared left, top, width and
 * height from the parent's declared coordinate space into the parent's actual box. It then clamps
 * negative origins, trims overflow past the parent's right and bottom edges, and registers this
 * object as the child's completion listener. Lifecycle calls go straight to every child on the
 * calling thread. onComplete counts distinct child ids and tells the parent element once per round
 * when all of them have finished. Do must run first, because every other method reads the element
 * it stores.
 */
package cn.renleno.www.playercomponents.layout;

import android.util.Log;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.ILayout;
import cn.renleno.www.playercomponents.core.OnCompleteListener;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Hashtable;

public final class Absolute
        implements ILayout,
        OnCompleteListener {

    private static final String tag = Absolute.class.getSimpleName();

    private Element element;
    /**
     * Ids of children that have reported completion in the current round.
     */
    private Hashtable<String, String> element_hashset = new Hashtable<String, String>();
    /**
     * Ids of children that reported having no children of their own; they are carried into each
     * new round.
     */
    private Hashtable<String, String> null_elements = new Hashtable<String, String>();

    @Override
    public void Do(Element element) {
        this.element = element;

        if (this.element.getChildren() == null || this.element.getChildren().size() == 0) {
            return;
        }

        double dArea = 0;
        try {
            double pw = Double.parseDouble(this.element.getElementData().get("width"));
            double ph = Double.parseDouble(this.element.getElementData().get("height"));

            dArea = pw * ph;
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

        double wRate = 0;
        try {
            // Scale from declared to actual size; e.g. declared width "1920" on an element laid
            // out 960 wide gives 0.5. If parsing fails the rate stays 0, and every child collapses
            // to zero size at the parent's origin.
            wRate = this.element.width / Double.parseDouble(this.element.getElementData().get("width"));
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

        double hRate = 0;
        try {
            hRate = this.element.height / Double.parseDouble(this.element.getElementData().get("height"));
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

        for (Element child : this.element.getChildren()) {
            double cw = 0;
            try {
                cw = Double.parseDouble(child.getElementData().get("width"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            double ch = 0;
            try {
                ch = Double.parseDouble(child.getElementData().get("height"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            int top = 0;
            try {
                // e.g. declared top "200" with hRate 0.5 gives 100 px below the parent's y; a
                // missing attribute leaves the offset at 0.
                top = (int) Math.round(Double.parseDouble(child.getElementData().get("top")) * hRate);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            int left = 0;
            try {
                left = (int) Math.round(Double.parseDouble(child.getElementData().get("left")) * wRate);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            int width = 0;
            try {
                width = (int) Math.round(wRate * cw);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            int height = 0;
            try {
                height = (int) Math.round(hRate * ch);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            child.x = this.element.x + left;
            child.y = this.element.y + top;
            // 坐标小于0的则以0作为起点
            if (child.x < 0 || child.y < 0) {
                // Both coordinates reset together, so a child that is off only the left edge is
                // also moved to y 0.
                child.x = 0;
                child.y = 0;

            }
            child.width = width;
            child.height = height;
            // 宽高超出范围时截断
            boolean isOutOfScreenWidth = isOutOfScreenSize(child.x, child.width, this.element.x + this.element.width);

            boolean isOutOfScreenHeight = isOutOfScreenSize(child.y, child.height, this.element.y + this.element.height);

            // Overflow is measured against the parent's right and bottom edges. With x 0 and
            // width 960, a child at x 800 and width 300 is cut to 160.
            if (isOutOfScreenWidth) {
                child.width = this.element.x + this.element.width - child.x;
            }
            if (isOutOfScreenHeight) {
                child.height = this.element.y + this.element.height - child.y;
            }
            // Routes this child's completion into onComplete below.
            child.setOnCompletelistener(this);

        }
    }

    /**
     * True only when the far edge xy + wh passes the limit; ending exactly on it is not overflow.
     */
    private boolean isOutOfScreenSize(int xy, int wh, int screenwh) {
        int sun = xy + wh;
        if (sun > screenwh) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void prepare() {
        for (Element el : element.getChildren()) {
            el.prepare();
        }
    }

    @Override
    public void play() {
        // A layout with no children completes at once and reports childrenEmpty true.
        if (element != null && element.getChildren().isEmpty()) {
            element.onComplete(element.getElementData().get("id"), element.getChildren().isEmpty());
        }

        for (Element el : element.getChildren()) {
            el.play();
        }
    }

    @Override
    public void pause() {
        for (Element el : element.getChildren()) {
            el.pause();
        }
    }

    @Override
    public void stop() {
        // Clearing both tables restarts counting from scratch, including the carried-over empty
        // children.
        element_hashset.clear();
        null_elements.clear();
        for (Element el : element.getChildren()) {
            el.stop();
        }
    }

    @Override
    public void release() {
        for (Element el : element.getChildren()) {
            el.release();
        }
    }

    @Override
    public boolean doAction(ActionData actionData) {
        boolean acted = false;
        // Any non-empty action is handed to every child and reported as handled, whatever the
        // children return.
        if (actionData != null && !actionData.getQueues().isEmpty()) {
            for (Element el : element.getChildren()) {
                el.doAction(actionData);
            }
            acted = true;
        }
        return acted;
    }

    @Override
    public boolean isServiceIdle() {
        // True only when every child is idle; once one is busy the rest are not asked. No children
        // gives true.
        Boolean idle = true;
        for (Element el : element.getChildren()) {
            if (idle && el.isServiceIdle()) {
                idle = true;
            } else {
                idle = false;
            }
        }

        return idle;
    }

    /**
     * Called while onComplete already holds this object's lock; Java monitors are re-entrant, so
     * taking it again does not block.
     */
    private synchronized int getElementHashsetSize() {
        synchronized (element_hashset) {
            return element_hashset.size();
        }
    }

    @Override
    public void onComplete(String id, boolean childrenEmpty) {
        // Completion is counted by distinct id, so a repeated report from the same child counts
        // once. Children may report from different threads, so the put-then-count runs under
        // this object's lock.
        boolean roundComplete = false;
        synchronized (this) {
            element_hashset.put(id, id);
            if (childrenEmpty) {
                null_elements.put(id, id);
            }
            int ecount = 0;
            try {
                ecount = getElementHashsetSize();
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
                // If counting fails, the round is treated as complete.
                ecount = element.getChildren().size();
                Log.e(tag, ex.toString());
            }

            //all children have completed
            if (ecount == element.getChildren().size()) {
                // Empty-children ids seed the next round; e.g. with three children of which one is
                // empty, later rounds finish once the other two report.
                element_hashset.clear();
                element_hashset.putAll(null_elements);
                roundComplete = true;
            }
        }
        if (roundComplete) {
            // The parent is notified after the lock is released.
            this.element.onComplete(this.element.getElementData().get("id"), element.getChildren().isEmpty());
        }
    }
}
