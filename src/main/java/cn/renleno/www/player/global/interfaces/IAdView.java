/*
 * Declares an ad view contract that takes an Element and an AdvertisementModel, draws onto a
 * Canvas, answers ActionData with a boolean, and offers prepare, play, pause, stop and release
 * calls.
 */
package cn.renleno.www.player.global.interfaces;

import android.graphics.Canvas;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;

public interface IAdView {
    void setElement(Element e);
    void setModel(AdvertisementModel model);
    void doDraw(Canvas canvas);
    boolean doAction(ActionData actionData);
    void prepare();
    void play();
    void pause();
    void stop();
    void release();
}
