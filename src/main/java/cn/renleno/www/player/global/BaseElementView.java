/*
 * Base FrameLayout for element views. It holds the Element model and gives subclasses default
 * no-op lifecycle and drawing hooks. It also offers helpers that walk the element tree to find
 * views by type, mark item play status, and send statistics through the element's data provider.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;
import cn.renleno.www.player.global.interfaces.IElementView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseElementView extends FrameLayout implements IElementView {
    protected Element element;
    /**
     * Unique per instance: the simple class name followed by a random UUID.
     */
    public final String QUEUE_TAG = getClass().getSimpleName() + UUID.randomUUID();
    protected long lastServiceTime;

    public BaseElementView(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
        this.initDataFromWebJs();
    }

    public Element getElement() {
        return this.element;
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public void doDraw(Canvas canvas) {
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Items whose id equals atId become PLAYING, and all other items with an id become WAITING;
     * items without an id keep their status.
     */
    public void setCusPlayStatus(List<ItemData> list, String atId) {
        for (ItemData itemData : list) {
            String idTt = itemData.get("id");
            if (idTt == null) {
                continue;
            }
            if (idTt.equals(atId)) {
                itemData.status = ProgramChildNodeAttr.ProgramChildNodeAttrStatus.PLAYING;
            } else {
                itemData.status = ProgramChildNodeAttr.ProgramChildNodeAttrStatus.WAITING;
            }
        }
    }

    public void clearPlayStatus(List<ItemData> list) {
        // With a null atId no id can match, so every item that has an id becomes WAITING.
        setCusPlayStatus(list, null);
    }

    /**
     * Does nothing until an element with a data provider is set; after that, it forwards the
     * arguments on the statistic channel.
     */
    protected void sendLog(Object... objects) {
        if (element == null) {
            return;
        }
        if (element.getDataProvider() == null) {
            return;
        }
        element.getDataProvider().sendData("statistic", objects);
    }

    protected void sendLogInteractioninfo(Object... objects) {
        if (element == null) {
            return;
        }
        if (element.getDataProvider() == null) {
            return;
        }
        element.getDataProvider().sendData("interactioninfo", objects);
    }
    @Override
    public void updateServiceTime() {
        lastServiceTime = System.currentTimeMillis();
    }

    @Override
    public boolean isServiceIdle() {
        long cur = System.currentTimeMillis();
        return true;
    }

    @Override
    public <T> T getFatherContainerByType(Class<T> clazz) {
        // Starts from the parent, never this element itself, and returns the nearest ancestor
        // whose view is an instance of clazz, or null once the top of the tree is passed.
        Element element = this.element;
        while (element != null) {
            Element father = element.getParent();
            element = father;
            if (element != null) {
                View view = father.getView();
                if (view != null) {
                    if (clazz.isInstance(view)) {
                        return (T) element.getView();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public <T> List<T> getChildrenByType(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        Element ele = this.element;
        List<Element> ll = ele.getChildren();
        if (ll != null) {
            for (Element e : ll) {
                View view = e.getView();
                if (view != null) {
                    if (clazz.isInstance(view)) {
                        list.add((T) e.getView());
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void setVisibilityRecursion(int vis) {
        setVisibility(vis);
        List<Element> ll = element.getChildren();
        if (ll != null) {
            for (Element e : ll) {
                if (e.getView() != null) {
                    e.getView().setVisibility(vis);
                }
            }
        }
    }
}
