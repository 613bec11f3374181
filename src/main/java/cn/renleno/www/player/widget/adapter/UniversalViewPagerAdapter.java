/*
 * Supplies ViewPager pages from a list of T, inflating a fresh page layout for each instantiated
 * position and letting the subclass fill it through setContent. The page view itself is the key
 * object handed back to the pager, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package cn.renleno.www.player.widget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPagerAdapter通用
 */
public abstract class UniversalViewPagerAdapter<T> extends PagerAdapter {
  private       int        itemID;//每个条目的item布局
  private List<T> datas;//数据源
  private       LayoutInflater inflater;//填充器

  public UniversalViewPagerAdapter(int itemID,Context context, List<T> datas) {
    this.itemID = itemID;
    this.datas = datas;
    this.inflater = LayoutInflater.from(context);
  }

  //刷新内容
  public void setDatas(List<T> data){
    this.datas = data;
    notifyDataSetChanged();
  }

  //每个条目的内容进行填充,放到container中
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The view is added to the container explicitly below, so it is not attached during inflation.
    View view = inflater.inflate(itemID, container, false);
    ViewHolder viewHolder = new ViewHolder(view);
    viewHolder =
        setContent(viewHolder,  datas.get(position), container, position);
    container.addView(viewHolder.getItemView());
    return viewHolder.getItemView();
  }

  public T getItemData(int position){
    return datas.get(position);
  }
  //返回条目个数
  @Override
  public int getCount() {
    // Null or empty data gives zero pages.
    return datas == null || datas.size() == 0 ? 0 : datas.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (object instanceof View) {
      container.removeView((View) object);
      // After removing the page, a garbage collection and a finalization run are requested on
      // every destroy.
      System.gc();
      System.runFinalization();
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
  public abstract ViewHolder setContent(ViewHolder viewHolder,
      T data, ViewGroup container,
      int position);

}
