/*
 * Item holder that caches child views by id in a SparseArray, so each findViewById runs once per
 * holder. The typed setters fetch a child through that cache, change it and return the holder, so
 * calls can be chained.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.playercomponents.util.Utils;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * A lookup that finds nothing stores null, so the same id is searched again on its next use.
     */
    private SparseArray<View> array = new SparseArray<View>();//存放控件;
    protected ViewHolder mViewHolder;
    private View convertView;

    private <V extends View> V getView(int childViewID) {
        View view = array.get(childViewID);
        if (view == null) {
            view = convertView.findViewById(childViewID);
            array.put(childViewID, view);
        }
        // The cast is unchecked; asking for the wrong widget type fails with ClassCastException
        // where the caller assigns the result.
        return (V) view;
    }

    public ViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
        mViewHolder = this;//持有ViewHolder实例;
    }

    public int firstToSecond(int code){
        // Returns -1 whatever code is passed.
        return -1;
    }
    /********************************针对控件的操作*************************************************/
    /**
     * 设置文本;
     */
    public ViewHolder setText(@IdRes int childViewID, String content) {
        //操作
        TextView tv = getView(childViewID);
        Utils.setText(tv, content);
        //返回ViewHolder，实现链式操作;
        return this;
    }

    /**
     * 设置进度;
     */
    public ViewHolder setProgress(@IdRes int childViewID, int progress) {
        ProgressBar progressBar = getView(childViewID);
        progressBar.setProgress(progress);
        return this;
    }

    /**
     * 设置CheckBox选中状态;
     */
    public ViewHolder setCheck(@IdRes int childViewID, boolean isCheck) {
        CheckBox cb = getView(childViewID);
        cb.setChecked(isCheck);
        return this;
    }

    /********************************针对控件的操作*************************************************/
    /********************************针对控件事件的操作*************************************************/
    /**
     * 设置事件;
     */
    public ViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置事件;
     */
    public ViewHolder setOnCheckedChangeListener(@IdRes int viewId, CompoundButton.OnCheckedChangeListener listener, int position) {
        CheckBox view = getView(viewId);
        // The row position is stored as the tag, so the listener can read which row changed from
        // the button's getTag().
        view.setTag(position);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /********************************针对控件事件的操作*************************************************/

    /**
     * 返回显示;
     */
    public View getItemView() {
        return convertView;
    }

    /**
     * 控制显示;
     */
    public void setItemVisibility(int visibility) {
        // Guards against a null item view before changing its visibility.
        if (convertView != null) {
            convertView.setVisibility(visibility);
        }
    }

}
