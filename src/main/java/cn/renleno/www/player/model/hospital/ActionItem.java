package cn.renleno.www.player.model.hospital;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the CallingTitlePopup menu: its title and icon.
 */
public class ActionItem {
    public Drawable mDrawable;
    public String mTitle;

    public ActionItem(Context context, String title, int drawableId) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }
}
