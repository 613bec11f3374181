/*
 * A single-line TextView that, when tapped, first notifies OnClickListener1 and then opens a
 * PopupWindow list under itself, as wide as the view. The list has listSize rows whose texts come
 * from NameFilter by index. Choosing a row stores its index, shows its name, closes the popup and
 * reports the position. init must provide the filter and setListSize a positive count, or a tap
 * opens nothing. setSelectIndex and setContent each change only their own value.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down field of the calling device's login: shows the chosen entry, and a tap opens a
 * list of listSize entries (named by the NameFilter) below it.
 */
public class PopSpinnerView extends TextView {

    public interface NameFilter {
        String filter(int index);
    }

    public interface OnClickListener1 {
        void onClickItemClick();
    }

    public interface OnSelectItemListener {
        void onSelectItemClick(int selectedPosition);
    }

    private int selectIndex;
    private int listSize;
    /**
     * Stays WRAP_CONTENT until init gives a height in pixels.
     */
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private NameFilter nameFilter;
    private OnClickListener1 onClickListener1;
    private OnSelectItemListener onSelectItemListener;
    private PopupWindow popupWindow;

    public PopSpinnerView(Context context) {
        this(context, null);
    }

    public PopSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setClickable(true);
        // Set through super. A View.OnClickListener passed to setOnClickListener would replace
        // this handler and the list would no longer open; the OnClickListener1 overload only
        // stores the extra callback.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener1 != null) {
                    onClickListener1.onClickItemClick();
                }
                showList();
            }
        });
    }

    /**
     * The entry chosen first, the height of the open list (px) and the names of the entries.
     */
    public void init(int selectIndex, int popupHeight, NameFilter nameFilter) {
        this.selectIndex = selectIndex;
        this.popupHeight = popupHeight;
        this.nameFilter = nameFilter;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    /**
     * Changes only the text; selectIndex keeps its value.
     */
    public void setContent(String content) {
        setText(content);
    }

    public void setOnClickListener(OnClickListener1 onClickListener1) {
        this.onClickListener1 = onClickListener1;
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    private void showList() {
        // With no rows or no filter the tap only reaches OnClickListener1.
        if (listSize <= 0 || nameFilter == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        // The names are rebuilt on each tap, so a new listSize or filter takes effect on the next
        // opening.
        for (int i = 0; i < listSize; i++) {
            names.add(nameFilter.filter(i));
        }
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are added in index order, so the clicked position is the same index that
                // was passed to the filter.
                selectIndex = position;
                setContent(nameFilter.filter(position));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItemClick(position);
                }
            }
        });
        // A new popup is made on each tap; being focusable, it takes touches and the back key
        // while open.
        popupWindow = new PopupWindow(listView, getWidth(), popupHeight, true);
        // Setting a background lets touches outside the popup dismiss it together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this);
    }
}
