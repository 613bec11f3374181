/*
 * Models one node of a program's element tree and runs its on-screen life. The setters for
 * context, container, data provider and resource finder must run before setElementData, which
 * expands container-like types into child Elements that copy those values. prepare then builds the
 * view through Factory and places it in the shared FrameLayout. For container-like types it also
 * builds a layout from the "layout" attribute and hands it this element. play, pause, stop and
 * release fan out to both the view and that layout, and the lookup helpers search the tree by id,
 * name or page type.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.global.interfaces.IFindResource;
import cn.renleno.www.player.global.interfaces.ILayout;
import cn.renleno.www.player.global.interfaces.OnCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class Element {

    /**
     * Position and size in pixels within the container: prepare turns width and height into the
     * FrameLayout size and x, y into the left and top margins, and clipRect subtracts x and y to
     * shift overlaps toward this view's origin.
     */
    public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;
        /**
         * Filled only by setElementData for container-like types, in the order of the data's
         * elements, with null entries skipped.
         */
        List<Element> children = new ArrayList<>();

        public void setOnCompletelistener(OnCompleteListener completelistener) {
            this.completelistener = completelistener;
        }

        private OnCompleteListener completelistener;

        // Returns false once the listener has been notified, true when no listener is set.
        public boolean onComplete(String returnValue,boolean judger){
            if(completelistener != null){
                completelistener.onComplete(returnValue,judger);
                return false;
            }else{
                return true;
            }
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        private View view;
        Context context;

        public FrameLayout getContainer() {
            return container;
        }

        public void setContainer(FrameLayout container) {
            this.container = container;
        }

        private FrameLayout container;

        public void setContext(Context context) {
            this.context = context;
        }

        public IDataProvider getDataProvider() {
            return dataProvider;
        }

        public void setDataProvider(IDataProvider dataProvider) {
            this.dataProvider = dataProvider;
        }

        IDataProvider dataProvider;

        public IFindResource getFindResource() {
            return findResource;
        }

        public void setFindResource(IFindResource findResource) {
            this.findResource = findResource;
        }

        private IFindResource findResource;

        public Element getParent() {
            return parent;
        }

        public void setParent(Element parent) {
            this.parent = parent;
        }

        Element parent;

        public ElementData getElementData() {
            return elementData;
        }

        /**
         * Children copy context, container, data provider and resource finder as they are at this
         * moment, so a later change on the parent does not reach existing children. Each child's
         * setElementData recurses, so the whole subtree is built here. Expansion also covers
         * "statepanel", which prepare does not give a layout. The children list is not cleared
         * first, so a second call appends a second set of children.
         */
        public void setElementData(ElementData elementData) {
            this.elementData = elementData;

            if (isContainer() || isSurgeryContainer() || isCallroomContainer() || isPatientContainer() || isQueueDataContainer() || "statepanel".equalsIgnoreCase(elementData.get("type")))
            {
                for (int i = 0; i < this.elementData.getElements().size(); i++) {
                    ElementData ed = this.elementData.getElements().get(i);
                    if (ed != null) {
                        Element p = new Element();
                        p.setContext(context);
                        p.setContainer(container);
                        p.setDataProvider(dataProvider);
                        p.setFindResource(findResource);
                        p.setParent(this);
                        // Overwritten before the child's own setElementData runs, so grandchildren
                        // inherit the same id and priority in turn.
                        ed.setId(elementData.getId());
                        ed.setPriority(elementData.getPriority());
                        p.setElementData(ed);
                        children.add(p);
                    }
                }
            }
        }

        ElementData elementData;

        /**
         * Only an element whose type is exactly "container", in any case, hands the action to its
         * layout, and it returns false when no layout exists yet. Every other element, including
         * the broader container-like types, passes the action to its own view, and a successful
         * view action also refreshes that view's service time.
         */
        public boolean doAction(ActionData action){
            if(isContainer(true)){
                return layoutEx == null ? false : layoutEx.doAction(action);
            }else{
                if(view instanceof IElementView){
                    boolean result = ((IElementView)view).doAction(action);
                    if(result) ((IElementView)view).updateServiceTime();
                    return result;
                }else{
                    return false;
                }
            }
        }
        
        /**
         * A container counts as idle only when both its layout, if any, and its own view are idle. A view
         * that is not an IElementView counts as idle.
         */
        public boolean isServiceIdle(){
            boolean result = true;
            if(isContainer()){
                result = result && (layoutEx == null || layoutEx.isServiceIdle());

                if(view != null){
                    if(view instanceof IElementView){
                        result = result && ((IElementView)view).isServiceIdle();
                    }
                }
            }else{
                if(view instanceof IElementView){
                    result = result && ((IElementView)view).isServiceIdle();
                }
            }
            return result;
        }

        /**
         * Must run after setElementData and setContainer, because the type checks read the element
         * data and addView is called on the container unguarded. For example, a 200x100 element at
         * x=30, y=40 occupies (30,40)-(230,140) of the container.
         */
        public void prepare()  {
            view = Factory.createView(this,context);
            if(view instanceof  IElementView){
                IElementView iev = (IElementView)view;
                iev.setElement(this);
                iev.prepare();
            }

            if(view != null){
                container.addView(view);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width,height);
                p.setMargins(x,y,0,0);
                view.setLayoutParams(p);
            }

            if(isContainer() || isSurgeryContainer() || isCallroomContainer() || isPatientContainer() || isQueueDataContainer()){
                layoutEx = Factory.createLayout(elementData.get("layout"));
                if(layoutEx != null){
                    layoutEx.Do(this);
                    layoutEx.prepare();
                }
            }
        }

        /**
         * play, pause and stop each forward first to the view when it is an IElementView, then to
         * the layout when one exists; an unprepared element does nothing.
         */
        public void play(){
            if(view instanceof IElementView){
                ((IElementView)view).play();
            }
            if(layoutEx != null){
                layoutEx.play();
            }
        }

        public void pause(){
            if(view instanceof IElementView){
                ((IElementView)view).pause();
            }
            if(layoutEx != null){
                layoutEx.pause();
            }
        }

        public void stop(){
            if(view instanceof IElementView){
                ((IElementView)view).stop();
            }
            if(layoutEx != null){
                layoutEx.stop();
            }
        }

        /**
         * Stops first, then frees the layout and the view. Only a BaseElementView is released and
         * removed from the container; other views are not removed here. Both references are then
         * cleared, so play does nothing and doAction returns false until prepare runs again.
         */
        public void release(){
            stop();
            if(layoutEx != null){
                layoutEx.release();
            }
            if(view instanceof BaseElementView){
                BaseElementView bev = (BaseElementView)view;

                bev.release();
                container.removeView(bev);
            }
            view = null;
            layoutEx = null;
        }

        public List<Element> getChildren(){
            return children;
        }
        
        /**
         * Depth-first search that returns this element when its "id" attribute matches, otherwise
         * the first match among its descendants in child order, or null. A child that is a
         * container or has children is searched recursively, which also checks the child itself,
         * while a leaf is compared directly. id must be non-null, because id.equals runs first.
         */
        public Element findElementById(String id) {
            List<Element> players = getChildren();
            if (id.equals(getElementData().get("id"))) {
                return this;
            } else {
                Element result = null;
                for (Element player : players) {

                    if (player.isContainer() || !player.getChildren().isEmpty()) {
                        result = player.findElementById(id);
                    } else {
                        if (player instanceof Element) {
                            String subId = player.getElementData().get("id");
                            if (id.equals(subId)) {
                                result = player;
                            }
                        }
                    }

                    if (result != null) {
                        break;
                    }
                }
                return result;
            }
        }


        /**
         * Created in prepare only for container-like types and cleared in release; while it is
         * null, every delegation to it is skipped.
         */
        private ILayout layoutEx;

        public ILayout getLayoutEx() {
            return layoutEx;
        }

        public void setLayoutEx(ILayout layoutEx) {
            this.layoutEx = layoutEx;
        }

        public boolean isContainer(){
            return isContainer(false);
        }

        /**
         * With isOnlyContainer true, the type must be exactly "container" in any case. Otherwise
         * any type ending in "container", "windowscreeninfo", "throughscreenwindow",
         * "throughscreenregion" or "shiftinfo" also matches; for example, "SurgeryContainer"
         * lowercases to "surgerycontainer" and passes the suffix test. A missing type yields
         * false, but the element data itself must be set.
         */
        public boolean isContainer(boolean isOnlyContainer){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {

                if (isOnlyContainer) {
                    return "container".equals(type.toLowerCase());
                } else {
                    return "container".equals(type.toLowerCase())
                            || this.isEvaluate()
                            || this.isTeller()
                            || isInpatientContainer()
                            || isWardRoomContainer()
                            || isTableContainer()
                            || isWardStatisticsInfoContainer()
                            || isQueuedataItemContainer()
                            || isCallwinContainer()
                            || type.toLowerCase().endsWith("container")
                            || type.toLowerCase().endsWith("windowscreeninfo")
                            || type.toLowerCase().endsWith("throughscreenwindow")
                            || type.toLowerCase().endsWith("throughscreenregion")
                            || type.toLowerCase().endsWith("evaluatecontainer")
                            || type.toLowerCase().endsWith("tellercontainer")
                            || type.toLowerCase().endsWith("shiftinfo");
                }
            }
        }

        /**
         * This check and the similar ones below compare the lowercased type to one exact name and
         * return false when the type is missing. They accept no suffixes, so "MyTellerContainer"
         * fails isTeller but passes isContainer().
         */
        public boolean isEvaluate(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "evaluatecontainer".equals(type.toLowerCase());
            }
        }

        public boolean isTeller(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "tellercontainer".equals(type.toLowerCase());
            }
        }

        public boolean isInpatientContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "inpatientcontainer".equals(type.toLowerCase());
            }
        }
        public boolean isQueuedataItemContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "queuedataitemcontainer".equals(type.toLowerCase());
            }
        }
        public boolean isCallwinContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "callwincontainer".equals(type.toLowerCase());
            }
        }
        
        public boolean isSurgeryContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "surgerycontainer".equals(type.toLowerCase());
            }
        }
    
        public boolean isCallroomContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "callroomcontainer".equals(type.toLowerCase());
            }
        }

        public boolean isQueueDataContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "queuedatacontainer".equals(type.toLowerCase());
            }
        }
        
        public boolean isPatientContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "patientcontainer".equals(type.toLowerCase());
            }
        }

        public boolean isWardRoomContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "wardroomcontainer".equals(type.toLowerCase());
            }
        }

        public boolean isTableContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "tablecontainer".equals(type.toLowerCase());
            }
        }

        public boolean isWardStatisticsInfoContainer(){
            String type = getElementData().get("type");
            if(type == null) {
                return false;
            } else {
                return "wardstatisticsinfocontainer".equals(type.toLowerCase());
            }
        }

        /**
         * setElementData sets the parent on every child it creates, so only a root built directly
         * has none.
         */
        public boolean isTop(){
            return parent == null;
        }
        /**
         * Cuts out of the canvas the parts of this element covered by sibling views that come
         * after it in the container's child order, since myIndex turns non-negative only once this
         * element's view is passed. Earlier siblings, non-IElementView siblings and topmost
         * siblings are ignored, and a topmost element is never clipped.
         */
        public void clipRect(Canvas canvas){
        	if(view instanceof IElementView){
        		IElementView i = (IElementView)view;
        		if(i.topMost()) return;
        	}
            int count = container.getChildCount();
            int myIndex = -1;
            for (int i = 0; i < count; i++) {
                View v = container.getChildAt(i);
                if(v == view){
                    myIndex = i;
                }else if(myIndex >=0){
                	if(v instanceof IElementView){
                		IElementView iev = (IElementView)v;
                		if(!iev.topMost()){
		                	Rect cross = getCrossRect(view,v);
		                	if(cross != null){
		                		// The overlap is in window coordinates, and subtracting x and y
		                		// shifts it toward this view's origin: an element at (100,50) with
		                		// an overlap of (150,80)-(200,120) clips (50,30)-(100,70).
		                		Rect clipRect = new Rect(cross.left - x,cross.top - y,cross.right - x,cross.bottom - y);
		                		canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
		                     }
                		}
                	}
                }
            }
        }

        /**
         * Intersects two views using their window positions and their layout-param sizes rather
         * than measured sizes. Edges that only touch give null because the comparisons are strict.
         * For example, v1 at (0,0) and v2 at (50,60), both sized 100x100, give (50,60)-(100,100),
         * while v2 at (100,0) gives null.
         */
        private Rect getCrossRect(View v1, View v2) {
        	
        	// The same array is reused for both lookups, so v1's coordinates are copied into
        	// locals before v2's location overwrites it.
        	int[] location = new int[2];
        	v1.getLocationInWindow(location);
        	ViewGroup.LayoutParams params1 = v1.getLayoutParams();
        	int l1 = location[0], t1 = location[1], r1 = l1 + params1.width, b1 = t1 + params1.height;
        	
        	v2.getLocationInWindow(location);
        	ViewGroup.LayoutParams params2 = v2.getLayoutParams();
        	int l2 = location[0], t2 = location[1], r2 = l2 + params2.width, b2 = t2 + params2.height;
        	
            if (l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1) {
            	Rect rect = new Rect();
            	rect.left = Math.max(l1, l2);
            	rect.top = Math.max(t1, t2);
            	rect.right = Math.min(r1, r2);
            	rect.bottom = Math.min(b1, b2);
                return rect;
            }else{
            	return null;
            }
        }
        
        /**
         * Compares against the "name" attribute, the same key findElementByName uses. It checks
         * this element first, then only the direct children in order, and returns null when none
         * match. gender must be non-null.
         */
        public Element findElementByGender(String gender) {
            List<Element> players = getChildren();
            if (gender.equals(getElementData().get("name"))) {
                return this;
            } else {
                Element result = null;
                for (Element player : players) {
                    if (player instanceof Element) {
                        String subGender = player.getElementData().get("name");
                        if (gender.equals(subGender)) {
                            result = player;
                        }
                    }
                    if (result != null) {
                        break;
                    }
                }
                return result;
            }
        }
        
        /**
         * Checks this element, then only its direct children, returning the first whose "name"
         * equals the argument, or null; grandchildren are not searched.
         */
        public Element findElementByName(String name) {
            List<Element> players = getChildren();
            if (name.equals(getElementData().get("name"))) {
                return this;
            } else {
                Element result = null;
                for (Element player : players) {
                    if (player instanceof Element) {
                        String subName = player.getElementData().get("name");
                        if (name.equals(subName)) {
                            result = player;
                        }
                    }
                    if (result != null) {
                        break;
                    }
                }
                return result;
            }
        }
        
        /**
         * Searches the descendants of element depth-first, not element itself, and returns the
         * parent of the first child whose "pageType" matches, not that child. For example, root ->
         * A -> B with pageType "x" yields A. Null children are skipped, and pageType must be
         * non-null.
         */
        public static Element findElementByPageType(Element element, String pageType) {
            List<Element> players = element.getChildren();
            Element result = null;
            for (Element player : players) {
                if (player == null) {continue;}
                String subPageType = player.getElementData().get("pageType");
                if (pageType.equals(subPageType)) {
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
