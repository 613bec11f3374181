/*
 * Element is one node in a tree of display elements built from ElementData. When the data's type
 * is one of the container kinds, setElementData creates child Elements that copy this element's
 * context, frame, data provider and resource finder, so those four setters must be called first.
 * prepare creates the view through Factory, adds it to the shared FrameLayout at x/y with
 * width/height, and for five container kinds also creates a layout that receives this element.
 * play, pause, stop and release pass on to the view and the layout, while doAction and
 * isServiceIdle route through one or both of them. Lookups search the tree by id, name or
 * pageType, and clipRect keeps a view from drawing where later sibling views cover it.
 */
package cn.renleno.www.playercomponents.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.Factory;

import java.util.ArrayList;
import java.util.List;

public class Element {
    private OnCompleteListener completelistener;
    private View view;
    private FrameLayout container;

    public void setOnCompletelistener(OnCompleteListener completelistener) {
        this.completelistener = completelistener;
    }

    /**
     * Returns true when no listener is set, and false after passing the event to the listener.
     */
    public boolean onComplete(String s, boolean m) {
        boolean result = true;
        if (completelistener != null) {
            completelistener.onComplete(s, m);
            result = false;
        }
        return result;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    Context context;
    IDataProvider dataProvider;
    private IFindResource findResource;
    Element parent;
    /**
     * Pixel position and size. prepare uses them as the view's margins and layout size, and
     * clipRect uses x and y to move the overlap into this view's coordinates.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    ElementData elementData;
    /**
     * setElementData adds to this list and never clears it.
     */
    List<Element> children = new ArrayList<>();

    public void setContext(Context context) {
        this.context = context;
    }

    public IDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(IDataProvider dp) {
        this.dataProvider = dp;
    }

    public IFindResource getFindResource() {
        return this.findResource;
    }

    public void setFindResource(IFindResource findResource) {
        this.findResource = findResource;
    }

    public Element getParent() {
        return parent;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    public ElementData getElementData() {
        return elementData;
    }

    public void setElementData(ElementData elementData) {
        this.elementData = elementData;
        // Only five named container kinds plus "statepanel" build children here. This is a
        // narrower set than isContainer(), which accepts any type ending in "container". The
        // children copy the context, container, provider and finder as they are at this moment, so
        // later setter calls do not reach children that already exist.
        if (this.isContainer() || this.isSurgeryContainer() || this.isCallroomContainer() || this.isPatientContainer() || this.isQueueDataContainer() || "statepanel".equalsIgnoreCase(elementData.get("type"))) {
            for (int i = 0; i < this.elementData.getElements().size(); i++) {
                ElementData e = this.elementData.getElements().get(i);
                if (e != null) {
                    Element element = new Element();
                    element.setContext(this.context);
                    element.setContainer(this.container);
                    element.setDataProvider(this.dataProvider);
                    element.setFindResource(this.findResource);
                    element.setParent(this);
                    // Each child's data takes this element's id and priority, overwriting its own.
                    e.setId(elementData.getId());
                    e.setPriority(elementData.getPriority());
                    // The child builds its own subtree before it is added to this list, so the
                    // whole tree exists once the top call returns.
                    element.setElementData(e);
                    children.add(element);
                }
            }
        }
    }

    public boolean doAction(ActionData actionData) {
        boolean result = false;
        // Only the plain "container" type hands the action to its layout, and it returns false if
        // no layout exists. Every other type, including the other container kinds, goes to the
        // view.
        if (isContainer(true)) {
            if (this.getLayoutEx() != null) {
                result = this.getLayoutEx().doAction(actionData);
            }
        } else if (view instanceof IElementView) {
            result = ((IElementView) view).doAction(actionData);
            // Only a handled action refreshes the view's service time.
            if (result) {
                ((IElementView) view).updateServiceTime();
            }
        }
        return result;
    }

    public boolean isServiceIdle() {
        boolean result = true;
        // For containers, the result is idle only if both the layout (when present) and an
        // IElementView view (when present) report idle. Any part that is missing counts as idle.
        if (isContainer()) {
            if (getLayoutEx() != null) {
                if (result && getLayoutEx().isServiceIdle()) {
                    result = true;
                } else {
                    result = false;
                }

            }
            if (view != null && view instanceof IElementView) {
                if (result && ((IElementView) view).isServiceIdle()) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        } else if (view instanceof IElementView) {
            if (result && ((IElementView) view).isServiceIdle()) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
        // Reached by a non-container whose view is not an IElementView, which counts as idle.
        return result;
    }

    public void prepare() {
        // container must already be set whenever Factory returns a view, because addView is called
        // on it.
        view = Factory.createView(this, this.context);
        if (view instanceof IElementView) {
            IElementView iev = (IElementView) view;
            iev.setElement(this);
            iev.prepare();
        }
        if (view != null) {
            container.addView(view);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
            // FrameLayout margins place the view at x, y relative to the frame's top-left corner.
            p.setMargins(x, y, 0, 0);
            view.setLayoutParams(p);
        }
        if (this.isContainer() || this.isSurgeryContainer() || this.isCallroomContainer() || this.isPatientContainer() || this.isQueueDataContainer()) {
            // The layout type comes from the "layout" field. The layout gets this element through
            // Do, and only then is prepare called on it.
            layoutEx = Factory.createLayout(this.elementData.get("layout"));
            if (layoutEx != null) {
                layoutEx.Do(this);
                layoutEx.prepare();
            }

        }
    }

    public void play() {
        if (view instanceof IElementView) {
            IElementView iev = (IElementView) view;
            iev.play();
        }
        if (layoutEx != null) {
            layoutEx.play();
        }
    }

    public void pause() {
        if (view instanceof IElementView) {
            IElementView iev = (IElementView) view;
            iev.pause();
        }
        if (layoutEx != null) {
            layoutEx.pause();
        }
    }

    public void stop() {
        if (view instanceof IElementView) {
            IElementView iev = (IElementView) view;
            iev.stop();
        }
        if (layoutEx != null) {
            layoutEx.stop();
        }
    }

    public void release() {
        // Stops first, then releases the layout, then releases and detaches the view only if it is
        // a BaseElementView. Clearing view and layoutEx makes later play, pause and stop do
        // nothing until prepare runs again.
        this.stop();
        if (layoutEx != null) {
            layoutEx.release();
        }
        if (view instanceof BaseElementView) {
            BaseElementView v = (BaseElementView) view;
            v.release();
            container.removeView(v);
        }
        this.view = null;
        this.layoutEx = null;
    }

    public List<Element> getChildren() {
        return children;
    }

    /**
     * Returns this element if its id matches. Otherwise it searches depth-first: leaf children are
     * compared directly, and container or non-leaf children are searched recursively, where their
     * own id is checked first. Returns null when nothing matches; a null id throws.
     */
    public Element findElementById(String id) {
        Element result = this;
        List<Element> players = this.getChildren();
        if (!id.equals(this.getElementData().get("id"))) {
            result = null;
            for (Element player : players) {
                if (!player.isContainer() && player.getChildren().isEmpty()) {
                    if (player instanceof Element) {
                        if (id.equals(player.getElementData().get("id"))) {
                            result = player;
                        }
                    }
                } else {
                    result = player.findElementById(id);
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    private ILayout layoutEx;

    public ILayout getLayoutEx() {
        return layoutEx;
    }

    public void setLayoutEx(ILayout layoutEx) {
        this.layoutEx = layoutEx;
    }

    public boolean isContainer() {
        return isContainer(false);
    }

    /**
     * With onlyContainer true, only "container" in any case counts. With false, every listed
     * kind's name also ends with "container", so in effect any type ending in "container"
     * (case-insensitive) counts. A null type gives false.
     */
    public boolean isContainer(boolean onlyContainer) {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value != null) {
            if ((onlyContainer)) {
                if ("container".equals(value.toLowerCase())) {
                    result = true;
                }
            } else {
                if (("container".equals(value.toLowerCase()))
                        || (this.isEvaluate())
                        || (this.isTeller())
                        || (this.isInpatientContainer())
                        || (this.isWardRoomContainer())
                        || (this.isTableContainer())
                        || (this.isWardStatisticsInfoContainer())
                        || (this.isQueuedataItemContainer())
                        || (this.isMeetingRoomItemContainer())
                        || (this.isCallwinContainer())
                        || (value.toLowerCase().endsWith("container"))) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Each is* helper below compares the lowercased type with one fixed name. A missing type gives
     * false.
     */
    public boolean isEvaluate() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("evaluatecontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isTeller() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("tellercontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isInpatientContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("inpatientcontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isQueuedataItemContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("queuedataitemcontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isCallwinContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("callwincontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isSurgeryContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("surgerycontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isCallroomContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("callroomcontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isQueueDataContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("queuedatacontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isMeetingRoomItemContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("meetingroomitemcontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isPatientContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("patientcontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isWardRoomContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("wardroomcontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isTableContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("tablecontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isWardStatisticsInfoContainer() {
        boolean result = false;
        String value = this.getElementData().get("type");
        if (value == null) {
            result = false;

        } else if ("wardstatisticsinfocontainer".equals(value.toLowerCase())) {
            result = true;
        }
        return result;
    }

    public boolean isTop() {
        // Only the root of the tree has no parent.
        return parent == null;
    }

    // Excludes from drawing the areas covered by later, non-topmost element views in the same container
    public void clipRect(Canvas canvas) {

        // A topmost view is never clipped.
        if (view instanceof IElementView) {
            IElementView i = (IElementView) view;
            if (i.topMost()) {
                return;
            }
        }
        // myZ becomes this view's index among the frame's children. Only children after it, which
        // are drawn above it, can clip it, and topmost ones among them are skipped.
        int myZ = -1;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            if (v == view)
                myZ = i;
            else if (myZ >= 0 && v instanceof IElementView) {
                IElementView iev = (IElementView) v;
                if (iev.topMost())
                    continue;
                Rect cross = getCrossRect(view, v);
                if (cross != null) {
                    // The overlap is in window coordinates. Subtracting this element's x and y
                    // turns it into coordinates on this view's canvas before it is cut out.
                    Rect clipRect = new Rect(cross.left - x, cross.top - y, cross.right - x, cross.bottom - y);
                    canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                }
            }
        }
    }

    /**
     * Bounds use each view's window location plus its layout-param width and height. Edges that
     * only touch do not count, because the tests are strict. Example: views at (0,0) and (50,50),
     * each 100x100, give (50,50,100,100).
     */
    private Rect getCrossRect(View v1, View v2) {
        int[] location = new int[2];
        v1.getLocationInWindow(location);
        ViewGroup.LayoutParams params1 = v1.getLayoutParams();
        int l1 = location[0];
        int t1 = location[1];
        int r1 = l1 + params1.width;
        int b1 = t1 + params1.height;

        v2.getLocationInWindow(location);
        ViewGroup.LayoutParams params2 = v2.getLayoutParams();
        int l2 = location[0];
        int t2 = location[1];
        int r2 = l2 + params2.width;
        int b2 = t2 + params2.height;
        if (l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1) {
            Rect rect = new Rect();
            rect.left = Math.max(l1, l2);
            rect.top = Math.max(t1, t2);
            rect.right = Math.min(r1, r2);
            rect.bottom = Math.min(b1, b2);
            return rect;
        }
        return null;
    }
    /********************************************获取容器数据，获取指定名称容器******************************************/
    public Element findElementByGender(String  name) {
        // Performs the same search as findElementByName: this element, then its direct children
        // only.
        Element result = this;
        List<Element> players = this.getChildren();
        if (!name.equals(this.getElementData().get("name"))) {
            result = null;
            for (Element player : players) {
                if(player instanceof Element) {
                    if (name.equals(player.getElementData().get("name"))) {
                        result = player;
                    }
                }
                if(result!=null){
                    break;
                }
            }
        }
        return result;
    }
    /********************************************获取容器数据，获取指定名称容器******************************************/
    public Element findElementByName(String name) {
        // Returns this element on a name match, otherwise the first direct child whose name
        // matches, otherwise null. Grandchildren are not searched, and a null name throws.
        Element result = this;
        List<Element> players = this.getChildren();
        if(!name.equals(this.getElementData().get("name"))) {
            result = null;
            for (Element player : players) {
                if(player instanceof Element) {
                    if(name.equals(player.getElementData().get("name"))) {
                        result = player;
                    }
                }
                if(result!=null){
                    break;
                }
            }
        }
        return result;
    }

    /**
     *根据 pageType 查找显示的容器
     */
    public static Element findElementByPageType(Element element, String pageType) {

        // Returns the parent of the first element, in depth-first order, whose pageType matches.
        // That is the element holding the match, not the match itself. The element passed in is
        // never tested itself.
        Element result = null;
        List<Element> players = element.getChildren();
        for (Element player : players) {
            // Null children are skipped, so no lookup runs on them.
            if (player == null) continue;
            if (pageType.equals(player.getElementData().get("pageType"))) {
                result = player.getParent();
            } else {
                result = findElementByPageType(player, pageType);
            }
            if (result != null) {
                break;
            }
        }
        return result;
    }
}
