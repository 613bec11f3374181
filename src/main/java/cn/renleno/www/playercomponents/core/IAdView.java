/*
 * Contract for an advertisement view: a lifecycle, action handling and drawing, bound to an
 * Element and fed an AdvertisementModel.
 */
package cn.renleno.www.playercomponents.core;

import android.graphics.Canvas;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.programdata.ActionData;

public interface IAdView {
    void prepare();
    void play();
    void pause();
    void stop();
    void release();
    boolean doAction(ActionData action);
    void setElement(Element element);
    void doDraw(Canvas canvas);
    void setModel(AdvertisementModel advertisementModel);
}
