package cn.renleno.www.player.components.component.government;

import android.content.Context;

import cn.renleno.www.player.global.BaseElementView;

/**
 * Element "softwarecall", the place of the window caller software in a program. The caller
 * software's screens (util/SoftSecondMainFragment and its pages) are not run from a program in
 * this player, so the element keeps its place on screen and shows nothing.
 */
public class SoftLog extends BaseElementView {

    public SoftLog(Context context) {
        super(context);
    }
}
