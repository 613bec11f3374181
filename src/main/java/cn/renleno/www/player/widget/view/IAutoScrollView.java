package cn.renleno.www.player.widget.view;

import android.view.ViewGroup;

import cn.renleno.www.player.global.Element;

import java.util.List;

/**
 * 文字滚动条
 */
public interface IAutoScrollView<T, T2> {

    /**
     * 清除数据
     */
    void clearData();

    /**
     * 释放资源
     */
    void release();

    /**
     * 发送需要添加新数据的消息
     *
     * @param messageType 消息类型
     */
    void sendGetDataMsg(int messageType);

    /**
     * 设置AutoScrollView，不需要联网提取得的数据
     */
    void sendGetDataMsgWithoutInternet(long timeDelay);

    /**
     * 设置AutoScrollView数据，并刷新出界面。
     *
     * @param mMessages AutoScrollView新数据体
     */
    void setData(List<T> mMessages);

    /**
     * 设置滚动窗口的Element
     *
     * @param elmeent 是当前View生成的Element
     */
    void setElement(Element elmeent);

    /**
     * 设置父视图的Element
     *
     * @param parentElement 父视图的Element
     */
    void setParentElement(Element parentElement);

    /**
     * The listener type is declared inside BaseAutoScrollView.
     */
    void setOnAutoScrollViewCallBack(BaseAutoScrollView.OnAutoScrollViewCallBack listener);

    /**
     * 设置是否要在刷新重新获取数据的时候，在两次数据更新的时候滚动到头
     */
    void setRefreshReturnStartPos(boolean isReturnStartPos);

    /**
     * 设置需要什么方向滚动
     *
     * @param scrollLoop 方向
     */
    void setScrollLoop(BaseAutoScrollView.ScrollLoop scrollLoop);

    /**
     * 设置每步滚动的大小
     *
     * @param size 步长
     */
    void setStepSize(int size);

    /**
     * 设置每步滚动的时间
     *
     * @param millis 时间
     */
    void setStepTime(long millis);

    /**
     * 设置横向的Space
     */
    void setHorizontalSpace(int horizontalSpace);

    /**
     * 设置纵向的Space
     */
    void setVerticalSpace(int verticalSpace);

    /**
     * 设置滚动的起始位置
     */
    void setStartLocation(int position);

    /**
     * 设置滚动的结束位置
     */
    void setStopLocation(int position);

    /**
     * 设置多长时间刷新获取新数据
     */
    void setRefreshTime(long time);

    /**
     * 设置滚动到第一个和最后一个数据时停顿的时间
     */
    void setFirstLastPauseTime(long time);

    /**
     * 设置layout参数
     */
    void setLayoutParams(ViewGroup.LayoutParams params);

    /**
     * T2 is used only here, to type the refresh-data callback. It is independent of T, the item
     * type given to setData.
     */
    void setOnRefreshDataCallBack(BaseAutoScrollView.OnRefreshDataCallBack<T2> listener);

    void setScrolled(boolean flag);

}
