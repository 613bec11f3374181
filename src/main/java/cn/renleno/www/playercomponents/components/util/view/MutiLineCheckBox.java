/*
 * Arranges CheckBoxes in a vertical stack of horizontal rows, mCol per row, and enforces either
 * single selection or an upper limit on checked boxes. Every box added through addCheckBox gets
 * the shared onCheckedChangeListener. That listener updates mSelectedCheckBox or mCheckedBoxs,
 * toggles enabled state and forwards each change to the optional
 * OnMutiLineCheckBoxCheckedChangeListener. Changes made by the view itself, in resetAllCheckBox
 * and when clearing the previous single choice, detach that listener first and are reported with
 * isUser false. Switching mode resets every box, so mode setters belong before the user starts
 * choosing.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行多列，多选（或单选）CheckBox<br>
 * 		此View为垂直线性布局，每一行按列数添加CheckBox：addCheckBox()，checkItemByTag()<br>
 *      注意：请不要在此View中直接（不通过MutiLineCheckBox）添加ChecckBox，这样会导致条目无法复位
 */
public class MutiLineCheckBox extends LinearLayout {
    //每一行的列数
    public int mCol = 3;
    //最大选择数量（仅在非单选模式有效）
    public int mMaxCheckedCount = 1;
    //需要操作的所有checkBox
    public List<CheckBox> checkBoxes = new ArrayList<>();
    //是否为单选状态
    private boolean isSingleCheckedMode = true;
    //当前已选中CheckBox
    private CheckBox mSelectedCheckBox;
    //保存非单选模式下的选中数量
    private List<CheckBox> mCheckedBoxs = new ArrayList<>();
    private boolean isForbidMode = false;
    private OnMutiLineCheckBoxCheckedChangeListener onMutiLineCheckBoxCheckedChangeListener;

    public MutiLineCheckBox(Context context) {
        this(context, null);
    }

    public MutiLineCheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutiLineCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //初始化一些内容
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Only affects boxes added afterwards; rows already built keep their count. Must be positive,
     * since addCheckBox computes size % mCol.
     */
    public void setCol(int col) {
        mCol = col;
    }

    /**
     * Resetting before switching drops the state kept for the old mode, so mSelectedCheckBox and
     * mCheckedBoxs never carry over into the new one.
     */
    public void setSingleCheckedMode(boolean isSingle) {
        resetAllCheckBox();
        isSingleCheckedMode = isSingle;
    }

    /**
     * Implies multi-select mode; the limit is enforced by disabling the unchecked boxes once it is
     * reached.
     */
    public void setMaxCheckedCount(int count) {
        setSingleCheckedMode(false);
        mMaxCheckedCount = count;
    }

    public void addCheckBox(CheckBox checkBox, LinearLayout.LayoutParams layoutParams) {
        int size = checkBoxes.size();
        // A new row starts whenever the count is a multiple of mCol. For example, with mCol 3,
        // boxes 0-2 share row one and the fourth box (size 3) opens row two; otherwise a box joins
        // the row holding the last added box.
        if (size % mCol == 0) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(checkBox, layoutParams);
            addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            ViewParent finalLinearlayout = checkBoxes.get(size - 1).getParent();
            if (finalLinearlayout instanceof LinearLayout) {
                ((LinearLayout) finalLinearlayout).addView(checkBox, layoutParams);
            }
        }
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBoxes.add(checkBox);
    }

    /**
     * 切换指定tag项的选中状态
     *
     * @param obj       指定项的tag
     * @param isChecked 设置的状态
     */
    public void checkItemByTag(@NonNull Object obj, boolean isChecked) {
        // Every box whose tag equals obj is set, not just the first; the change runs through the
        // internal listener, so it is reported with isUser true.
        for (CheckBox checkBox : checkBoxes) {
            if (obj.equals(checkBox.getTag())) {
                checkBox.setChecked(isChecked);
            }
        }
    }

    /**
     * Builds a fresh list in the order the boxes were added, read from each box's own state rather
     * than from mCheckedBoxs, so it works in both modes.
     */
    public List<CheckBox> getCheckItems() {
        List<CheckBox> checkedItems = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                checkedItems.add(checkBox);
            }
        }
        return checkedItems;
    }

    /**
     * Checked boxes are left enabled so the user can still uncheck one to free a slot.
     */
    private void changeUnCheckedBoxEnable(boolean isEnable) {
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked()) {
                checkBox.setEnabled(isEnable);
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isSingleCheckedMode) {
                if (isChecked) {
                    // The chosen box is disabled so the user cannot uncheck it. It is cleared by
                    // choosing another box, by a reset, or by unchecking it by tag.
                    buttonView.setEnabled(false);
                    if (mSelectedCheckBox != null) {
                        mSelectedCheckBox.setEnabled(true);
                        // The listener is removed around setChecked(false) so unchecking the
                        // previous box doesn't re-enter this method; its callback is then sent by
                        // hand with isUser false.
                        mSelectedCheckBox.setOnCheckedChangeListener(null);
                        mSelectedCheckBox.setChecked(false);
                        mSelectedCheckBox.setOnCheckedChangeListener(this);
                        if (onMutiLineCheckBoxCheckedChangeListener != null) {
                            onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, mSelectedCheckBox, false, false);
                        }
                    }
                    mSelectedCheckBox = (CheckBox) buttonView;
                } else if (buttonView == mSelectedCheckBox) {
                    buttonView.setEnabled(true);
                    mSelectedCheckBox = null;
                }
                if (onMutiLineCheckBoxCheckedChangeListener != null) {
                    onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, (CheckBox) buttonView, isChecked, true);
                }
            } else {
                if (isChecked) {
                    mCheckedBoxs.add((CheckBox) buttonView);
                } else {
                    mCheckedBoxs.remove((CheckBox) buttonView);
                }
                // Example with mMaxCheckedCount 2: after two checks the size is 2, so the rest are
                // disabled; unchecking one drops the size to 1 and re-enables them.
                if (mCheckedBoxs.size() < mMaxCheckedCount) {
                    changeUnCheckedBoxEnable(true);
                } else {
                    changeUnCheckedBoxEnable(false);
                }
                if (onMutiLineCheckBoxCheckedChangeListener != null) {
                    onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, (CheckBox) buttonView, isChecked, true);
                }
            }
        }
    };

    public void resetAllCheckBox() {
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setEnabled(true);
            // The listener is detached so resetting doesn't run the mode logic; each box, checked
            // or not, is still reported once as unchecked with isUser false.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
            if (onMutiLineCheckBoxCheckedChangeListener != null) {
                onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(this, checkBox, false, false);
            }
        }
        mCheckedBoxs.clear();
        mSelectedCheckBox = null;
    }

    public void setOnMutiLineCheckBoxCheckedChangeListener(OnMutiLineCheckBoxCheckedChangeListener onMutiLineCheckBoxCheckedChangeListener) {
        this.onMutiLineCheckBoxCheckedChangeListener = onMutiLineCheckBoxCheckedChangeListener;
    }

    public interface OnMutiLineCheckBoxCheckedChangeListener {
        /**
         * 状态改变时回调
         *
         * @param groupView  所属的MutiLineCheckBox
         * @param buttonView 发生改变的View
         * @param isChecked  当前状态
         * @param isUser     是否为用户操作，复位为false
         */
        void onCheckedChanged(MutiLineCheckBox groupView, CheckBox buttonView, boolean isChecked, boolean isUser);
    }

}
