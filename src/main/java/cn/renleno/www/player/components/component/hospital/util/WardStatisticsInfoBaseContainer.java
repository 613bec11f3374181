/*
 * Container element view that passes one inpatient statistics result to its child elements; its
 * lifecycle methods only defer to BaseElementView and initDataFromWebJs does nothing.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.view.View;

import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.player.components.component.hospital.WardStatisticsInfoitem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;

import java.util.List;

public class WardStatisticsInfoBaseContainer extends BaseElementView {
    public WardStatisticsInfoBaseContainer(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

    }


    @Override
    public void initDataFromWebJs() {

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

    /**
     * Returns early when there is no result, no element or no children. Otherwise the same result
     * object goes to every child whose view is a WardStatisticsInfoitem; other children are
     * skipped.
     */
    public void setItemContent(InterfaceInpatients result) {
        if (result == null) {
            return;
        }
        if (element == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element child : children) {
            View childView = child.getView();
            if (childView instanceof WardStatisticsInfoitem) {
                WardStatisticsInfoitem item = (WardStatisticsInfoitem) childView;
                item.setItemContent(result);
            }
        }
    }
}
