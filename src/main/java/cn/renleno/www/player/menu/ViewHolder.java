/*
 * Wraps a RecyclerView row so an adapter can fill it by child view id. getView looks each id up
 * once with findViewById and caches the result in a SparseArray, and every setter returns this so
 * calls can be chained.
 */
package cn.renleno.www.player.menu;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder{
    /**
     * Cache of child views keyed by id. A null lookup result is stored too, but it is looked up
     * again next time because get returns null for it.
     */
    private  SparseArray<View> array = new SparseArray<>();
    private View convertView;
    public ViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
    }
    private <V extends View> V getView(int childViewID) {
        View view = array.get(childViewID);
        if (view == null){
            view = convertView.findViewById(childViewID);
            array.put(childViewID, view);
        }
        // This cast is unchecked, so a caller that asks for the wrong widget type gets a
        // ClassCastException where the result is assigned.
        return (V) view;
    }
    public ViewHolder setText(int childViewID, String content) {
        TextView tv = getView(childViewID);
        tv.setText(content);
        return this;
    }
    public ViewHolder setProgress(int childViewID, int progress) {
        ProgressBar tv = getView(childViewID);
        tv.setProgress(progress);
        return this;
    }
    public ViewHolder setCheck(int childViewID, boolean isCheck) {
        CheckBox cb = getView(childViewID);
        cb.setChecked(isCheck);
        return this;
    }
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
    public ViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener,int position) {
        CheckBox view = (CheckBox)getView(viewId);
        // The row position travels as the CheckBox tag, so one shared listener can tell which row
        // changed.
        view.setTag(Integer.valueOf(position));
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    public View getItemView() {
        return convertView;
    }
}
