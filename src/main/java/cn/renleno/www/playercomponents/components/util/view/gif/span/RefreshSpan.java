package cn.renleno.www.playercomponents.components.util.view.gif.span;

import cn.renleno.www.playercomponents.components.util.view.gif.listener.InvalidateDrawable;

/**
 * 具备自刷新能力的span
 */
public interface RefreshSpan {
    /**获取自刷新接口*/
    InvalidateDrawable getInvalidateDrawable();
}
