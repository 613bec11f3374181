package cn.renleno.www.playercomponents.components.util.view.gif.listener;

/**
 * 自刷新接口
 */
public interface RefreshListener {

    /**自刷新*/
    public boolean onRefresh();
}
