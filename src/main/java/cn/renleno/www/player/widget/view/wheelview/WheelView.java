/*
 * Keeps its own copy of the item strings and maps them to NumberPicker values 0 to n-1 as
 * displayed texts. Each value change is reported as an index and its text. setItems resets the
 * range, turns off wrapping and clamps the start index.
 */
package cn.renleno.www.player.widget.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（系统 NumberPicker）：setItems 给出各项文字和初始选中项，
 * 滚动选中后通过 OnItemSelectedListener 回传下标和文字。
 */
public class WheelView extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    private final List<String> items = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking descendants keeps the picker's inner text field from taking focus and opening
        // the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The bounds check skips values that have no matching item.
                if (onItemSelectedListener != null && newVal >= 0 && newVal < items.size()) {
                    onItemSelectedListener.onItemSelected(newVal, items.get(newVal));
                }
            }
        });
    }

    public void setItems(List<String> list, int selectedIndex) {
        items.clear();
        items.addAll(list);
        // 先清掉旧的文字再改范围，NumberPicker 要求文字个数与范围一致
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still gives a range of 0 to 0, showing the plain number with no displayed
        // texts.
        setMaxValue(Math.max(items.size() - 1, 0));
        if (!items.isEmpty()) {
            setDisplayedValues(items.toArray(new String[0]));
        }
        setWrapSelectorWheel(false);
        // Clamps to a valid index: with 5 items, 9 becomes 4 and -2 becomes 0; an empty list gives
        // 0. A value set from code is not reported to the listener.
        setValue(Math.max(0, Math.min(selectedIndex, items.size() - 1)));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }
}
