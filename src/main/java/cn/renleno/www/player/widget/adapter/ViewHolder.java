/*
 * Holds a row or page view and offers chained setters that find its child views by id, caching
 * each lookup in a SparseArray so repeated binds skip findViewById. The adapters create one per
 * row or page and hand it to the subclass's bind methods.
 */
package cn.renleno.www.player.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.player.utils.TextViewUtil;

public class ViewHolder extends RecyclerView.ViewHolder {
  private View convertView;
  private SparseArray<View> array = new SparseArray<>();

  protected ViewHolder mViewHolder;

  public ViewHolder(View itemView) {
    super(itemView);
    this.convertView = itemView;
    // mViewHolder refers to this same holder.
    this.mViewHolder = this;
  }

  /**
   * 获取控件对象
   *
   * @param childViewID 子控件的ViewID
   */
  private <V extends View> V getView(int childViewID) {
    // A child found once is reused on later calls; a null result is stored too, so the next call
    // searches again.
    View view = array.get(childViewID);
    if (view == null) {
      view = convertView.findViewById(childViewID);
      array.put(childViewID, view);
    }
    // Unchecked cast: the caller's target type decides V, and a child of another type fails with
    // ClassCastException at the caller's assignment.
    return (V) view;
  }

  public int firstToSecond(int layoutPosition) {
    // Returns -1 for every position unless a subclass overrides it.
    return -1;
  }

  /**
   * 设置文本内容
   *
   * @param childViewID 子控件的ViewID
   * @param content 需要设置的内容
   */
  public ViewHolder setText(int childViewID, String content) {

    TextView tv = getView(childViewID);
    TextViewUtil.setText(tv, content);
    // Each setter returns this holder so several setters can be chained in one statement.
    return this;
  }

  /**
   * 设置进度
   *
   * @param childViewID 子控件的ViewID
   * @param progress 需要设置的内容
   */
  public ViewHolder setProgress(int childViewID, int progress) {
    ProgressBar tv = getView(childViewID);
    tv.setProgress(progress);
    return this;
  }

  /**
   * 设置Checkbox的选中效果
   *
   * @param childViewID 子控件的ViewID
   * @param isCheck 是否选中
   */
  public ViewHolder setCheck(int childViewID, boolean isCheck) {
    CheckBox cb = getView(childViewID);
    cb.setChecked(isCheck);
    return this;
  }

  /**
   * 设置点击事件
   *
   * @param childViewID 子控件的ViewID
   * @param listener 点击事件监听
   */
  public ViewHolder setOnClickListener(int childViewID, View.OnClickListener listener) {

    View view = getView(childViewID);
    view.setOnClickListener(listener);
    return this;
  }

  public ViewHolder setOnCheckedChangeListener(int childViewID,
      CompoundButton.OnCheckedChangeListener listener, int position) {

    CheckBox view = getView(childViewID);
    // Tags the checkbox with the row position so a shared listener can tell which row changed.
    view.setTag(position);
    view.setOnCheckedChangeListener(listener);
    return this;
  }

  public View getItemView() {
    return convertView;
  }

  public void setItemVisibility(int visibility){
    if (convertView != null){
      convertView.setVisibility(visibility);
    }
  }
}
