/*
 * Groups child elements and passes one inpatient model to each child whose view is a
 * WardStatisticsInfoitem. Lifecycle calls go straight to BaseElementView, and setItemContent is
 * the only added behaviour. It reads the inherited element, so it does nothing until setElement
 * has run.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.view.View;

import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.playercomponents.components.WardStatisticsInfoitem;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;

import java.util.List;

public class WardStatisticsInfoBaseContainer extends BaseElementView {

    public WardStatisticsInfoBaseContainer(Context context) {
        super(context);
    }

    @Override
    public void setElement(final Element element) {
        super.setElement(element);
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void initDataFromWebJs() {
    }

    /**
     * Returns at once on a null model or before an element is set. Children whose views are of
     * other types are skipped, and each matching child gets the same model instance.
     */
    public void setItemContent(final InterfaceInpatients model) {
        if (model == null || element == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children != null && children.size() != 0) {
            for (Element elementC : children) {
                View viewC = elementC.getView();
                if (viewC instanceof WardStatisticsInfoitem) {
                    WardStatisticsInfoitem wardStatisticsInfoitem = (WardStatisticsInfoitem) viewC;
                    wardStatisticsInfoitem.setItemContent(model);
                }
            }
        }
    }
}
