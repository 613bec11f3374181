/*
 * Lays out a layout element's children at absolute pixel positions by scaling their declared left,
 * top, width and height into the parent's actual box. Negative offsets are clamped to zero before
 * the parent's position is added, and anything past the parent's right or bottom edge is trimmed.
 * Lifecycle calls are not run directly: each posts one message to a Handler, and handleMessage
 * later does the work on that Handler's Looper thread, in the order posted. onComplete is called
 * directly, so completion counting by distinct child id runs on the reporting thread under this
 * object's lock, and the parent is told once all children have finished.
 */
package cn.renleno.www.playercomponents.layout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.ILayout;
import cn.renleno.www.playercomponents.core.OnCompleteListener;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Hashtable;

public final class Absolute1 implements ILayout, OnCompleteListener, Handler.Callback {

    private static final String tag = Absolute1.class.getSimpleName();
    /**
     * Message codes switched on in handleMessage; each lifecycle method posts exactly one.
     */
    private static final int STOP = 1;
    private static final int PLAY = 2;
    private static final int RELEASE = 3;
    private static final int PAUSE = 4;
    private static final int PREPARE = 5;
    /**
     * The no-argument Handler form binds to the Looper of the thread that constructs this layout,
     * which must have one.
     */
    private Handler handler = new Handler(this);
    private Element element;
    private Hashtable<String, String> element_hashset = new Hashtable<>();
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
            // Scale from declared to actual size; a parse failure leaves 0 and collapses every
            // child to zero size.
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
                // Negative declared offsets are clamped here, before the parent offset is added;
                // e.g. top "-40" becomes 0, so the child starts at the parent's y.
                double dtop = Double.parseDouble(child.getElementData().get("top")) * hRate;
                top = (int) Math.round(dtop);
                if (top < 0) {
                    top = 0;
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            int left = 0;
            try {
                double dleft = Double.parseDouble(child.getElementData().get("left")) * wRate;
                left = (int) Math.round(dleft);
                if (left < 0) {
                    left = 0;
                }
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
                // Still reached when the parent itself sits at a negative coordinate; both axes
                // reset together.
                child.x = 0;
                child.y = 0;

            }
            child.width = width;
            child.height = height;
            // 宽高超出范围时截断

            // 以父元素的右、下边界作为越界比较的标准
            int elementWidth = this.element.width + this.element.x;
            int elementHeight = this.element.height + this.element.y;
            boolean isOutOfScreenWidth = isOutOfScreenSize(child.x, child.width, elementWidth);
            boolean isOutOfScreenHeight = isOutOfScreenSize(child.y, child.height, elementHeight);

            if (isOutOfScreenWidth) {
                // e.g. a parent at x 100 and 800 wide has a right edge of 900, so a child at x 700
                // and 300 wide is cut to 200.
                child.width = elementWidth - child.x;
            }
            if (isOutOfScreenHeight) {
                child.height = elementHeight - child.y;
            }

            // Routes this child's completion into onComplete below.
            child.setOnCompletelistener(this);
        }
    }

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
        // Returns immediately; the children are prepared once the Looper thread reaches this
        // message, after any messages queued before it.
        handler.sendEmptyMessage(PREPARE);
    }

    @Override
    public void play() {
        handler.sendEmptyMessage(PLAY);
    }

    @Override
    public void pause() {
        handler.sendEmptyMessage(PAUSE);
    }

    @Override
    public void stop() {
        handler.sendEmptyMessage(STOP);
    }

    @Override
    public void release() {
        // Only the RELEASE message is queued. The static ActionData.UP_ONE_LEVEL_ID is written at
        // once on the calling thread when the parent is a container using the interaction layout.
        handler.sendEmptyMessage(RELEASE);
        if (element == null || element.getParent() == null) {
            return;
        }
        Element parent = element.getParent();

        if ("container".equals(parent.getElementData().get("type"))
                && "interaction".equals(parent.getElementData().get("layout"))) {
            ActionData.UP_ONE_LEVEL_ID = element.getElementData().get("id");
        }
    }

    @Override
    public boolean doAction(ActionData actionData) {
        boolean acted = false;
        // Unlike the lifecycle calls, actions reach the children synchronously on the caller's
        // thread; any non-empty action counts as handled.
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
        // True only when every child is idle; after the first busy child the rest are not asked.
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
     * Re-entered from onComplete while this object's lock is already held.
     */
    private synchronized int getElementHashsetSize() {
        synchronized (element_hashset) {
            return element_hashset.size();
        }
    }

    @Override
    public void onComplete(String id, boolean childrenEmpty) {
        // Called directly rather than through the handler, so it runs on whichever thread the
        // child reports from. The put-then-count sequence is guarded by this object's lock.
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
                // Empty-children ids seed the next round, so those children count as done before
                // they report again.
                element_hashset.clear();
                element_hashset.putAll(null_elements);
                roundComplete = true;
            }
        }
        if (roundComplete) {
            // The parent is notified outside the lock.
            this.element.onComplete(this.element.getElementData().get("id"), element.getChildren().isEmpty());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each case does what the same-named lifecycle method posted. STOP clears both completion
        // tables on this thread before stopping the children, while onComplete may be filling them
        // from another thread.
        switch (msg.what) {
            case STOP: {
                element_hashset.clear();
                null_elements.clear();
                for (Element el : element.getChildren()) {
                    el.stop();
                }
            }
            break;
            case PLAY: {
                // A layout with no children completes as soon as PLAY is handled, reporting
                // childrenEmpty true.
                if (element != null && element.getChildren().isEmpty()) {
                    element.onComplete(element.getElementData().get("id"), element.getChildren().isEmpty());
                }

                for (Element el : element.getChildren()) {
                    el.play();
                }
            }
            break;
            case RELEASE: {
                for (Element el : element.getChildren()) {
                    el.release();
                }
            }
            break;
            case PAUSE: {
                for (Element el : element.getChildren()) {
                    el.pause();
                }
            }
            break;
            case PREPARE: {
                for (Element el : element.getChildren()) {
                    el.prepare();
                }
            }
            break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
