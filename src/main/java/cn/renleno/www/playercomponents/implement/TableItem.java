/*
 * Builds the view for one table or scroll-list cell from its Element. The cell sizes itself as one
 * even grid slot of the table body, or at its own declared size under a scroll container. It then
 * creates a view for each child element through Factory, scales the child's declared offset and
 * size into the cell, and tracks the children that are BaseElementViews. Lifecycle calls run on
 * the cell first and then on that tracked list. Row data arrives through upData, which stores
 * position and data before calling the subclass's updateShow.
 */
package cn.renleno.www.playercomponents.implement;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.FloatSpanTableView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.Factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TableItem extends BaseElementView {
    protected CallSettingModel callSettingModel = CallSettingModel.getInstance();
    /**
     * Set only by setElementByScroll, to this element's parent.
     */
    protected Element scrollContainerElement;
    /**
     * Table element whose cols and rows divide the body: the parent when that is a tablecontainer,
     * otherwise the grandparent.
     */
    protected Element tableContainerElement;
    /**
     * Always the direct parent; its measured or declared size is what the one-argument setElement
     * divides into cells.
     */
    protected Element tableBodyContainerElement;
    protected Context context;
    /**
     * Children from the last layout pass that were BaseElementViews; null until a pass with
     * children runs, and null again after release.
     */
    protected List<BaseElementView> baseElementViews;
    /**
     * Last values passed to upData, for updateShow to read.
     */
    protected Object data;
    protected int position;
    /**
     * Stored by bind; nothing in this class reads them.
     */
    protected CustomGridView customGridView;
    protected Map<String, List<FloatSpanTableView.FloatRawData>> rowSpanItems;

    public TableItem(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Grid sizing only happens when the parent is a tablecontainer or tablebodycontainer; any
     * other parent leaves layout params and children untouched. Any exception, such as cols or
     * rows missing or not numeric, is printed and ends the pass, so children after a failing one
     * are not built.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        if (element != null) {
            Element pElement = element.getParent();
            if (pElement != null) {
                if ("tablecontainer".equals(pElement.getElementData().get("type"))) {
                    tableContainerElement = pElement;
                } else {
                    tableContainerElement = pElement.getParent();
                }
                tableBodyContainerElement=pElement;
                try {
                    if ("tablecontainer".equals(pElement.getElementData().get("type")) || "tablebodycontainer".equals(pElement.getElementData().get("type"))) {
                        String cols = tableContainerElement.getElementData().get("cols");
                        String rows = tableContainerElement.getElementData().get("rows");
                        double _bodyHeight = 0;
                        double _bodyWidth = 0;

                        try {
                            // Measured size is preferred; a body with no view throws inside this
                            // try, which leaves zero and sends the code to the declared-size
                            // fallback below.
                            _bodyHeight = tableBodyContainerElement.getView().getMeasuredHeight();
                            _bodyWidth = tableBodyContainerElement.getView().getMeasuredWidth();
                        } catch (Exception ex) {

                        }

                        // fall back to the declared size when the view has not been measured yet
                        if (_bodyHeight == 0 || _bodyWidth == 0) {
                            _bodyHeight = tableBodyContainerElement.height;
                            _bodyWidth = tableBodyContainerElement.width;
                        }

                        // Every cell gets an equal share regardless of its own declared size; e.g.
                        // a body 900 wide with cols "3" gives scaleW 300.
                        double scaleW = _bodyWidth * 1.0f / Integer.parseInt(cols);
                        double scaleH = _bodyHeight * 1.0f / Integer.parseInt(rows);

                        double width = scaleW;
                        double height = scaleH;

                        this.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));

                        List<Element> children = element.getChildren();
                        if (children != null && children.size() != 0) {
                            // A fresh list is made only when there are children, so a childless
                            // element leaves baseElementViews as it was.
                            baseElementViews = new ArrayList<>();

                            for (Element e : children) {
                                View v = Factory.createTableItemViewItem(e, context);

                                // child size relative to this cell's declared size
                                double _width = e.width * 1.0 / element.width;
                                double _height = e.height * 1.0 / element.height;

                                // Children whose Factory view is not a BaseElementView are
                                // skipped: not added, not linked, not tracked.
                                if (v instanceof BaseElementView) {
                                    // Declared child values are scaled from this element's
                                    // declared box into the cell; with scaleW 300 and
                                    // element.width 150, a child 75 wide at x offset 30 gets width
                                    // 150 and left margin 60.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            (int) (scaleW * _width),
                                            (int) (scaleH * _height));
                                    layoutParams.setMargins(
                                            (int) (scaleW / element.width * (e.x - element.x)),
                                            (int) (scaleH / element.height * (e.y - element.y)),
                                            0, 0);
                                    this.addView(v, layoutParams);
                                    BaseElementView baseElementView = (BaseElementView) v;
                                    baseElementView.setElement(e);
                                    // Links the element back to its view; getView on a body
                                    // element in the sizing code reads this kind of link.
                                    e.setView(v);
                                    baseElementViews.add(baseElementView);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Redoes the table sizing against the parent of the element this view already holds; the
     * arguments only trigger an early return when both are null. That parent must itself be a
     * tablecontainer. If no element is held, reading its parent throws before the try. Exceptions
     * inside the try are dropped without printing.
     */
    public void setElement(Element tablecontainerElement, Element tablebodycontainerElement) {
        if (tablecontainerElement == null && tablebodycontainerElement == null) {
            return;
        }

        Element pElement = element.getParent();
        if (pElement != null) {
            try {
                if ("tablecontainer".equals(pElement.getElementData().get("type"))) {
                    String cols = pElement.getElementData().get("cols");
                    String rows = pElement.getElementData().get("rows");
                    double _bodyHeight = 0;
                    double _bodyWidth = 0;

                    try {
                        _bodyHeight = pElement.getView().getMeasuredHeight();
                        _bodyWidth = pElement.getView().getMeasuredWidth();
                    } catch (Exception ex) {

                    }

                    // Same fallback, using the tablecontainer's own declared size.
                    if (_bodyHeight == 0 || _bodyWidth == 0) {
                        _bodyHeight = pElement.height;
                        _bodyWidth = pElement.width;
                    }

                    double scaleW = _bodyWidth * 1.0f / Integer.parseInt(cols);
                    double scaleH = _bodyHeight * 1.0f / Integer.parseInt(rows);

                    double width =scaleW;
                    double height = scaleH;

                    this.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));

                    List<Element> children = element.getChildren();
                    if (children != null && children.size() != 0) {
                        baseElementViews = new ArrayList<>();

                        for (Element e : children) {
                            View v = Factory.createTableItemViewItem(e, context);

                            double _width = e.width * 1.0 / element.width;
                            double _height = e.height * 1.0 / element.height;

                            if (v instanceof BaseElementView) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                        (int) (scaleW * _width),
                                        (int) (scaleH * _height));
                                layoutParams.setMargins(
                                        (int) (scaleW / element.width * (e.x - element.x)),
                                        (int) (scaleH / element.height * (e.y - element.y)),
                                        0, 0);
                                this.addView(v, layoutParams);
                                BaseElementView baseElementView = (BaseElementView) v;
                                baseElementView.setElement(e);
                                e.setView(v);
                                baseElementViews.add(baseElementView);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The cell keeps its declared width and height instead of a grid share, so each child lands at
     * exactly its declared offset and size relative to this element; e.g. element 200 wide, child
     * 50 wide at x offset 20 gives width 50 and left margin 20. The parent is stored even when it
     * is not a scrollcontainer, and in that case nothing is laid out.
     */
    public void setElementByScroll(Element element) {
        super.setElement(element);
        if (element != null) {
            Element pElement = element.getParent();
            if (pElement != null) {
                scrollContainerElement = pElement;
                try {
                    if ("scrollcontainer".equals(scrollContainerElement.getElementData().get("type"))) {
                        double width =element.width;
                        double height = element.height;

                        this.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));

                        List<Element> children = element.getChildren();
                        if (children != null && children.size() != 0) {
                            baseElementViews = new ArrayList<>();

                            for (Element e : children) {
                                View v = Factory.createTableItemViewItem(e, context);

                                double _width = e.width * 1.0f / element.width;
                                double _height = e.height * 1.0f / element.height;

                                if (v instanceof BaseElementView) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            (int) (width * _width),
                                            (int) (height * _height));
                                    layoutParams.setMargins(
                                            (int) (width / element.width * (e.x - element.x)),
                                            (int) (height / element.height * (e.y - element.y)),
                                            0, 0);
                                    this.addView(v, layoutParams);
                                    BaseElementView baseElementView = (BaseElementView) v;
                                    baseElementView.setElement(e);
                                    e.setView(v);
                                    baseElementViews.add(baseElementView);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void bind(CustomGridView gridView, Map<String, List<FloatSpanTableView.FloatRawData>> rowSpanItems) {
        this.rowSpanItems = rowSpanItems;
        this.customGridView = gridView;
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    /**
     * The cell runs first, then each tracked child in build order; pause and stop follow the same
     * pattern.
     */
    @Override
    public void play() {
        super.play();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView b : baseElementViews) {
                b.play();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView b : baseElementViews) {
                b.pause();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView b : baseElementViews) {
                b.stop();
            }
        }
    }

    /**
     * The list is cleared and set to null after the children are released, so later lifecycle
     * calls reach only the cell until another layout pass builds children.
     */
    @Override
    public void release() {
        super.release();
        if (baseElementViews != null && baseElementViews.size() > 0) {
            for (BaseElementView b : baseElementViews) {
                b.release();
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
     * Both fields are set before updateShow runs, so it sees the new values.
     */
    public void upData(int position, Object o) {
        this.position = position;
        this.data = o;
        updateShow();
    }

    protected abstract void updateShow();
}
