/*
 * Base for views that start hidden and switch ButtonEventManager's play state as they appear and
 * vanish: showItem calls play(false) and hide calls play(true), each before the visibility
 * changes, and a failing manager call is only printed. Subclasses supply show(), which runs only
 * when showItem turns a non-visible view visible.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.view.View;

import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.manager.ButtonEventManager;

/**
 * 描述：按键组件特效的基类
 */

public abstract class ButtonEventItem extends BaseElementView
{
    protected Context context;

    public ButtonEventItem(Context context)
    {
        super(context);
        this.context = context;
        setVisibility(View.GONE);
    }

    @Override
    public void play()
    {
        super.play();
        // play leaves the item hidden and on top, ready for a later showItem.
        hide();
        bringToFront();
    }

    public void showItem()
    {
        try
        {
            ButtonEventManager.getInstance().play(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (getVisibility() != View.VISIBLE)
        {
            setVisibility(View.VISIBLE);
            show();
        }
    }

    protected void hide()
    {
        try
        {
            ButtonEventManager.getInstance().play(true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (getVisibility() != View.GONE)
        {
            setVisibility(View.GONE);
        }
    }

    public abstract void show();
}
