/*
 * Abstract LinearLayout base for bed-statistics panels: each subclass inflates its own layout and
 * renders a map of named counts through updateView. The four nurse-level colour setters have empty
 * bodies here. A subclass without colour dots can leave them alone, and callers can still invoke
 * them on any panel. The constructors only pass through to LinearLayout.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.renleno.www.models.avc.bed.BedMac;

import java.util.Map;

/**
 * No views are created here; each subclass must bind its views in its own constructors before
 * updateView can run.
 */
public abstract class BaseBedStatisticInfoLayout extends LinearLayout {
    public BaseBedStatisticInfoLayout(Context context) {
        super(context);
    }

    public BaseBedStatisticInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBedStatisticInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * 根据长者信息设置小圆点背景色
     * @param data
     * @param nurseLevel1Color
     */
    public void setNurseLevel1Color(BedMac data,String nurseLevel1Color) {
    }

    /**
     * 根据长者信息设置小圆点背景色
     * @param data
     * @param nurseLevel2Color
     */
    public void setNurseLevel2Color(BedMac data,String nurseLevel2Color) {
    }

    /**
     * 根据长者信息设置小圆点背景色
     * @param data
     * @param nurseLevel3Color
     */
    public void setNurseLevel3Color(BedMac data,String nurseLevel3Color) {
    }

    /**
     * 根据长者信息设置小圆点背景色
     * @param data
     * @param nurseLevel4Color
     */
    public void setNurseLevel4Color(BedMac data,String nurseLevel4Color) {
    }


    /**
     * 更新view显示的内容
     * @param map
     */
    public abstract void updateView(Map<String,Integer> map);
}
