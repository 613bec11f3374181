/*
 * Abstract base for element views: a FrameLayout that holds the Element it shows and gives no-op
 * defaults for the IElementView lifecycle and drawing calls, which subclasses override. Subclasses
 * also share helpers here for marking which item is playing, forwarding log data to the element's
 * data provider and recording the last service time.
 */
package cn.renleno.www.playercomponents.implement;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;
import cn.renleno.www.playercomponents.components.ClinicRoom;
import cn.renleno.www.playercomponents.components.Pharmacy;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;

import java.util.List;

public abstract class BaseElementView extends FrameLayout implements IElementView {
    protected Element element;
    protected boolean isSysTts ;
    /**
     * The element is stored before initDataFromWebJs runs, so that call can already read it.
     */
    public void setElement(Element element)
    {
        this.element = element;
        initDataFromWebJs();
    }
    public Element getElement(){
        return this.element;
    }
    @Override
    public boolean doAction(ActionData action) {
        return false;
    }
    
    /**
     * Items whose "id" equals curplayingId become PLAYING, and every other item with an id becomes
     * WAITING; items without an id keep their status. If several items share the playing id, all
     * of them become PLAYING.
     */
    public void setCusPlayStatus(List< ItemData > itemdatas, String curplayingId) {
        for(ItemData itemData : itemdatas) {
            String itemid = itemData.get("id");
            if (itemid != null) {
                if(itemid.equals(curplayingId)) {
                    itemData.status = ProgramChildNodeAttr.ProgramChildNodeAttrStatus.PLAYING;
                }
                else {
                    itemData.status = ProgramChildNodeAttr.ProgramChildNodeAttrStatus.WAITING;
                }
            }
        }
    }

    public void clearPlayStatus(List< ItemData > itemdatas) {
        // Passing null marks every item that has an id as WAITING, because no id equals null.
        setCusPlayStatus(itemdatas, null);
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
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {

    }
    public BaseElementView(Context context) {
        super(context);
    }

    protected long lastServiceTime;

    /**
     * Dropped quietly when there is no element or no data provider; otherwise the data is
     * forwarded under the "statistic" key.
     */
    protected void sendLog(Object... parameters) {
        if(element == null || element.getDataProvider() == null)
            return;
        element.getDataProvider().sendData("statistic",parameters);
    }

    /**
     * Same guard, but sent under the "interactioninfo" key.
     */
    protected void sendLogInteractioninfo(Object... parameters) {
        if(element == null || element.getDataProvider() == null)
            return;
        element.getDataProvider().sendData("interactioninfo",parameters);
    }

    @Override
    public void updateServiceTime() {
        // Wall-clock milliseconds of the latest service; lastServiceTime is 0 until this first
        // runs.
        lastServiceTime = System.currentTimeMillis();
    }

    @Override
    public boolean isServiceIdle() {
        long diff = System.currentTimeMillis() - lastServiceTime;

        return true;
    }

    /**
     * True only when this view is a ClinicRoom or a Pharmacy.
     */
    private boolean isHwgElement() {
        if(this instanceof ClinicRoom) {
            return true;
        }
        if(this instanceof Pharmacy) {
            return true;
        }

        return false;
    }
}
