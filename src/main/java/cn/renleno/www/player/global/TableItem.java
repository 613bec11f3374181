/*
 * Builds one cell of a table or scroll container as a FrameLayout-based element view. It sizes
 * itself from its parent container's measured or model size and the container's cols and rows
 * counts. It then creates a child view for each child element through Factory, scaling and
 * offsetting each child by its share of this element's model size. The created child views are
 * kept in a list so that play, pause, stop and release reach them too. Subclasses bind row data
 * through upData, which stores the position and data and then calls their updateShow hook.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.programdata.ActionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle calls reach child views only after one of the two setElement methods or
 * setElementByScroll has built the child list.
 */
public abstract class TableItem extends BaseElementView {

    protected Context context;
    protected Element tableContainerElement;
    protected Element tableBodyContainerElement;
    protected Element scrollContainerElement;
    protected Object data;
    protected int position;
    /**
     * Child views built by the last layout pass; it stays null when the element has no children,
     * and is set back to null by release.
     */
    protected List<BaseElementView> baseElementViews;

    public TableItem(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Lays out a cell whose parent is either the table container itself or a table body container
     * inside one. Any other parent, a null element or a bad cols or rows value leaves only the
     * base element set.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);


        if (element == null) {
            return;
        }

        Element parent = element.getParent();
        if (parent == null) {
            return;
        }

        // The table container that holds cols and rows is the parent when the parent is a
        // TABLECONTAINER, otherwise the grandparent; the cell area always comes from the direct
        // parent.
        tableContainerElement = ElementType.equals(parent.getElementData().get("type"), ElementType.TABLECONTAINER) ? parent : parent.getParent();
        tableBodyContainerElement = parent;
        String cols;
        String rows;
        int height = 0;
        int width = 0;
        try {
            if (!ElementType.equals(parent.getElementData().get("type"), ElementType.TABLECONTAINER)
            && !ElementType.equals(parent.getElementData().get("type"), ElementType.TABLEBODYCONTAINER)) {
                return;
            }
            cols = tableContainerElement.getElementData().get("cols");
            rows = tableContainerElement.getElementData().get("rows");

            try {
                // Measured size is zero before the first layout pass, so the body container's
                // model size is used when either dimension is still zero; an exception here is
                // swallowed and leads to the same fallback.
                height = tableBodyContainerElement.getView().getMeasuredHeight();
                width = tableBodyContainerElement.getView().getMeasuredWidth();
            }catch (Exception e){}
            if(height == 0 || width == 0){
                height = tableBodyContainerElement.height;
                width = tableBodyContainerElement.width;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        double w = width*1.0, iw, w1;
        try {
            iw = Integer.parseInt(cols);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Cell width is the container width split evenly by column count, e.g. 800 wide with cols
        // "4" gives 200.0; a null or non-numeric cols string ends the method before any layout
        // params are set.
        w1 = w/iw;

        double h = height*1.0, ih, h1;
        try {
            ih = Integer.parseInt(rows);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Cell height works the same way, e.g. 600 high with rows "3" gives 200.0; the int casts
        // below truncate fractional pixels.
        h1 = h/ih;
        try {
            this.setLayoutParams(new FrameLayout.LayoutParams((int)w1, (int)h1));

            List<Element> childs = element.getChildren();
            if (childs == null || childs.size() == 0) {
                return;
            }
            baseElementViews = new ArrayList<>();
            for (Element item : childs) {
                View view = Factory.createTableItemViewItem(item, context);
                // Each child keeps its share of this element's model size, e.g. a child 50 wide in
                // a 100-wide element inside a 200-pixel cell gets 100 pixels.
                double pro1 = item.width*1.0/element.width;
                double pro2 = item.height*1.0/element.height;
                // Factory results that are not BaseElementView are never added or tracked.
                if (view instanceof BaseElementView) {
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (w1 * pro1), (int) (h1 * pro2));
                    // Offsets scale the child's model distance from this element's origin by the
                    // same factor, e.g. item.x 30, element.x 10, w1 200 and element.width 100 give
                    // a left margin of 40.
                    int left = (int) (w1 / element.width * (item.x - element.x));
                    int top = (int) (h1 / element.height * (item.y - element.y));
                    p.setMargins(left, top, 0, 0);
                    this.addView(view, p);
                    ((BaseElementView) view).setElement(item);
                    item.setView(view);
                    baseElementViews.add((BaseElementView) view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out from the element already set on this view; the arguments only stop the call when
     * both are null. Unlike setElement(Element), it accepts only a direct TABLECONTAINER parent,
     * reads cols, rows and size from that parent, leaves the container fields unchanged and drops
     * every failure silently.
     */
    public void setElement(Element tableContainerElement, Element tableBodyContainerElement) {
        if (tableContainerElement == null && tableBodyContainerElement == null) {
            return;
        }

        // 使用当前已设置的element
        Element parent = element.getParent();
        if (parent == null) {
            return;
        }

        String cols;
        String rows;
        int height = 0;
        int width = 0;
        try {
            if (!ElementType.equals(parent.getElementData().get("type"), ElementType.TABLECONTAINER)) {
                return;
            }
            cols = parent.getElementData().get("cols");
            rows = parent.getElementData().get("rows");

            try {
                height = parent.getView().getMeasuredHeight();
                width = parent.getView().getMeasuredWidth();
            }catch (Exception e){}
            // Same zero-size fallback as above, here to the parent's model size.
            if(height == 0 || width == 0){
                height = parent.height;
                width = parent.width;
            }
        } catch (Exception ex) {
            return;
        }
        double w = width*1.0, iw, w1;
        try {
            iw = Integer.parseInt(cols);
        } catch (Exception ex) {
            return;
        }
        w1 = w/iw;

        double h = height*1.0, ih, h1;
        try {
            ih = Integer.parseInt(rows);
        } catch (Exception ex) {
            return;
        }
        h1 = h/ih;
        try {
            this.setLayoutParams(new FrameLayout.LayoutParams((int)w1, (int)h1));

            List<Element> childs = element.getChildren();
            if (childs == null || childs.size() == 0) {
                return;
            }
            baseElementViews = new ArrayList<>();
            for (Element item : childs) {
                View view = Factory.createTableItemViewItem(item, context);
                double pro1 = item.width*1.0/element.width;
                double pro2 = item.height*1.0/element.height;
                if (view instanceof BaseElementView) {
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (w1 * pro1), (int) (h1 * pro2));
                    int left = (int) (w1 / element.width * (item.x - element.x));
                    int top = (int) (h1 / element.height * (item.y - element.y));
                    p.setMargins(left, top, 0, 0);
                    this.addView(view, p);
                    ((BaseElementView) view).setElement(item);
                    item.setView(view);
                    baseElementViews.add((BaseElementView) view);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lays out an item of a scroll container at its own model size instead of a fraction of the
     * container. A parent that is not a SCROLLCONTAINER leaves only the base element and
     * scrollContainerElement set.
     */
    public void setElementByScroll(Element element) {
        super.setElement(element);


        if (element == null) {
            return;
        }

        Element parent = element.getParent();
        if (parent == null) {
            return;
        }

        scrollContainerElement = parent;

        double w = element.width, w1 = element.width;
        double h = element.height, h1 = element.height;
        try{
            if (!ElementType.equals(parent.getElementData().get("type"), ElementType.SCROLLCONTAINER)) {
                return;
            }
            this.setLayoutParams(new FrameLayout.LayoutParams((int)w, (int)h));
            List<Element> childs = element.getChildren();
            if (childs == null || childs.size() == 0) {
                return;
            }
            baseElementViews = new ArrayList<>();
            for (Element item : childs) {
                View view = Factory.createTableItemViewItem(item, context);
                double pro1 = item.width*1.0f/element.width;
                double pro2 = item.height*1.0f/element.height;
                if (view instanceof BaseElementView) {
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(w1*pro1), (int)(h1*pro2));
                    // With w1 equal to element.width the scale factor is 1, so children keep their
                    // model size, e.g. item.x 30 and element.x 10 give a left margin of 20.
                    int left = (int)(w1 / element.width * (item.x - element.x));
                    int top = (int)(h1 / element.height * (item.y - element.y));
                    p.setMargins(left, top, 0, 0);
                    this.addView(view, p);
                    ((BaseElementView) view).setElement(item);
                    item.setView(view);
                    baseElementViews.add((BaseElementView) view);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    /**
     * Plays this view first and then each child built during layout; pause and stop below follow
     * the same order.
     */
    @Override
    public void play() {
        super.play();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView baseElementView : baseElementViews) {
                baseElementView.play();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView baseElementView : baseElementViews) {
                baseElementView.pause();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView baseElementView : baseElementViews) {
                baseElementView.stop();
            }
        }
    }

    /**
     * Releases the children, then drops the list, so later play, pause or stop calls reach only
     * this view until a layout method builds a new list.
     */
    @Override
    public void release() {
        super.release();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView baseElementView : baseElementViews) {
                baseElementView.release();
            }
            baseElementViews.clear();
            baseElementViews = null;
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    /**
     * Stores the row index and data before calling the subclass hook, so updateShow can read both
     * fields.
     */
    public void upData(int position, Object data) {
        this.position = position;
        this.data = data;
        updateShow();
    }

    protected abstract void updateShow();

}
