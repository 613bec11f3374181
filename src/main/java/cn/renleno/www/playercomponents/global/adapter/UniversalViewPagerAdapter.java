/*
 * A PagerAdapter that turns each list item into one inflated page. instantiateItem inflates the
 * itemID layout, wraps it in a ViewHolder for the subclass's setContent, then adds the returned
 * holder's view and uses that view as the page key. isViewFromObject and destroyItem rely on that
 * key being the view. Returning POSITION_NONE makes every page be rebuilt after setDatas.
 */
package cn.renleno.www.playercomponents.global.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;

/**
 * ViewPager通用适配器（组件库的 ViewHolder）：每页用 itemID 布局，setContent 填内容
 */
public abstract class UniversalViewPagerAdapter<T> extends PagerAdapter {

    private int itemID;//每个条目的item布局
    private List<T> datas;//数据源
    private LayoutInflater inflater;//填充器

    public UniversalViewPagerAdapter(int itemID, Context context, List<T> datas) {
        this.itemID = itemID;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    //刷新内容
    public void setDatas(List<T> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    public T getItemData(int position) {
        return datas.get(position);
    }

    //每个条目的内容进行填充,放到container中
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the view is added once, below, after it has been filled.
        View view = inflater.inflate(itemID, container, false);
        // The holder returned by setContent is the one whose view is added and used as the key.
        ViewHolder viewHolder = setContent(new ViewHolder(view), datas.get(position), container, position);
        container.addView(viewHolder.getItemView());
        return viewHolder.getItemView();
    }

    //返回条目个数
    @Override
    public int getCount() {
        // A null list counts as zero pages; getItemData and instantiateItem still need a list that
        // holds the position.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    //数据刷新时重建所有条目
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 给item填充数据
     *
     * @param viewHolder 给viewHolder设置数据
     * @param data       数据对象
     * @param container  容器
     * @param position   位置
     */
    public abstract ViewHolder setContent(ViewHolder viewHolder, T data, ViewGroup container, int position);
}
