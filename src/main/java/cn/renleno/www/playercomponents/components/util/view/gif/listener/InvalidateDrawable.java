package cn.renleno.www.playercomponents.components.util.view.gif.listener;

/**
 * 主动刷新接口
 */
public interface InvalidateDrawable {

    /**自刷新*/
    void addRefreshListener(RefreshListener refreshListener);
    /**删除自刷新*/
    void removeRefreshListener(RefreshListener refreshListener);


}
