/*
 * Groups two scroll enums with two generic callback interfaces for an auto-scrolling view and the
 * code that hosts it. OnRefreshDataCallBack<T> brackets an update with begin and end hooks. It
 * supplies a URL string, turns a JSON string into T with a given Gson, and hands T back with a
 * flag for automatic data. OnAutoScrollViewCallBack<T> lets the host set up the view and build
 * each row's View inside a LinearLayout.
 */
package cn.renleno.www.player.widget.view;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;

public class BaseAutoScrollView {

    public enum ScrollDirection{
        rightToLeft,
        bottomToTop
    }
    public enum ScrollLoop{
        keepLoop,
        oneTimeAtStartLocation,
        oneTimeAtStopLocation
    }


    public interface OnRefreshDataCallBack<T>{
        /**
         * 开始更新数据
         */
        void beginScroll();

        /**
         * 数据更新完成
         */
        void endScroll();

        /**
         * 获取网络地址
         * @return
         */
        String getUrl();

        /**
         * 是否由外部更新数据
         * @return
         */
        boolean isUpdateByOutside();

        /**
         * 从服务器返回的json文本 转化 为对象
         * @param jsonString
         */
        T fromJsonString(Gson gson, String jsonString);

        /**
         * 把数据 返回到 主控设备 方便 其他 得到数据 使用
         * @param data
         */
        boolean goToUpData( T data, boolean isAutodata);


        /**
         * 通知主控设备更新
         */
        void noticeHeadquarterToUpdate();
    }

    /**
     * The row-building method gets the row index and a T value for that row. The value's parameter
     * name says nothing about its actual type.
     */
    public interface OnAutoScrollViewCallBack<T>{

        void onInitAutoScrollViewParmas(IAutoScrollView view);

        View onCreateBindViewHolder(IAutoScrollView view, LinearLayout llytLastShowLins, int iRowIndex,
                                    T arrayList);
    }

}
