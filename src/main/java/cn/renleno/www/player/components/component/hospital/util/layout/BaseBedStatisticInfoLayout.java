/*
 * Defines the common base for bed statistics panels: LinearLayouts whose subclasses fill their own
 * views from a map of counts through updateView.
 */
package cn.renleno.www.player.components.component.hospital.util.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.renleno.www.models.hospital.avc.bed.BedMac;

import java.util.Map;

public abstract class BaseBedStatisticInfoLayout extends LinearLayout {
    public BaseBedStatisticInfoLayout(Context context) {
        super(context);
    }

    public BaseBedStatisticInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBedStatisticInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each subclass reads its own keys from the map.
     */
    public abstract void updateView(Map<String, Integer> map);
    /**
     * The four nurse-level colour setters do nothing here, so panels without nurse-level swatches
     * can ignore them; subclasses override the ones they show.
     */
    public void setNurseLevel1Color(BedMac data, String nurseLevel1Color){

    }
    public void setNurseLevel2Color(BedMac data, String nurseLevel2Color){

    }
    public void setNurseLevel3Color(BedMac data, String nurseLevel3Color){

    }
    public void setNurseLevel4Color(BedMac data, String nurseLevel4Color){

    }
}
