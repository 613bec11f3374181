package cn.renleno.www.playercomponents.components.util.view;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;

/**
 * Description:自动滚动定义基类
 */

public class BaseAutoScrollView {

    /**
     * 循环方式的枚举类型
     */
    public enum ScrollLoop {
        /**
         * Repeats top-to-bottom passes indefinitely.
         */
        keepLoop,
        /**
         * After the first pass the view jumps back to the top and stays there, and only the data
         * refresh keeps running.
         */
        oneTimeAtStartLocation,
        /**
         * The view stays at the bottom once the first pass ends instead of returning to the top.
         */
        oneTimeAtStopLocation
    }

    /**
     * 滚动方向
     */
    public enum ScrollDirection {
        /**
         * This direction is not used by the vertical view.
         */
        rightToLeft,
        bottomToTop
    }


    /**
     * 自动滚动初始化回调接口
     *
     * @param <T>
     */
    public interface OnAutoScrollViewCallBack<T> {
        /**
         * 初始化参数值，在此设置AutoScrollView的梯度值
         *
         * @param autoScrollView AutoScrollView
         */
        void onInitAutoScrollViewParmas(IAutoScrollView autoScrollView);

        /**
         * 创建项目布局
         *
         * @param autoScrollView AutoScrollView
         * @param parentView     父控件
         * @param itemPosition   项目所在位置
         * @param itemData       项目实体类
         * @return 项目视图
         */
        View onCreateBindViewHolder(IAutoScrollView autoScrollView, LinearLayout parentView, int itemPosition, T itemData);
    }


    /**
     * 刷新数据的回调方法，必须实现该接口
     *
     * @param <T>
     */
    public interface OnRefreshDataCallBack<T> {
        /**
         * 获取URL地址
         *
         * @return
         */
        String getUrl();

        /**
         * 将json字符串转换为数据实体类
         *
         * @param gson
         * @param data
         */
        T fromJsonString(Gson gson, String data);

        /**
         * 获取最新数据后，将数据刷新到界面
         *
         * @param result     数据实体类
         * @param isSameData 数据校验码(md5) 是否相等 true,相等 false,不相等
         * @return true代表刷新数据   false代表没有刷新数据
         */
        boolean goToUpData(T result, boolean isSameData);

        /**
         * 是否由外部通知更新
         *
         * @return
         */
        boolean isUpdateByOutside();

        /**
         * 通知总控去获取数据
         */
        void noticeHeadquarterToUpdate();

        /**
         * 开始滚动
         */
        void beginScroll();

        /**
         * 结束滚动
         */
        void endScroll();
    }
}
