/*
 * Lays out added CheckBoxes in rows of mCol inside a vertical LinearLayout and enforces one of two
 * selection rules through one shared change listener. In single mode, checking a box disables it
 * and silently unchecks the previous choice. In multi mode, mCheckedBoxs counts the checked boxes,
 * and every unchecked box is disabled once mMaxCheckedCount is reached. An optional
 * OnMutiLineCheckBoxCheckedChangeListener hears changes, with isUserCheck false for changes the
 * widget makes itself. Switching mode resets every box, so set the mode and the limit before
 * anything is checked.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MutiLineCheckBox extends LinearLayout {
	/**
	 * Boxes per row. It is read on each addCheckBox, so it must be positive, and changing it does
	 * not reflow rows that already exist.
	 */
	public int mCol = 3;
	public int mMaxCheckedCount = 1;
	/**
	 * Every added box, in add order; the parent of the last one is the row that takes the next
	 * box.
	 */
	public List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	private boolean isSingleCheckedMode = true;
	/**
	 * Single mode only: the currently checked box, or null.
	 */
	private CheckBox mSelectedCheckBox;
	/**
	 * Multi mode only: the boxes checked through the listener, in check order.
	 */
	private List<CheckBox> mCheckedBoxs = new ArrayList<CheckBox>();
	private boolean isForbidMode=false;
	public MutiLineCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MutiLineCheckBox(Context context) {
		this(context, null);
	}

	public MutiLineCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		this.setOrientation(VERTICAL);
	}

	public void setCol(int col) {
		this.mCol = col;
	}


	public void setSingleCheckedMode(boolean isSingle){
		// The reset runs before the mode flips, so no box keeps state from the other mode's rules.
		resetAllCheckBox();
		isSingleCheckedMode = isSingle;
	}
	
	public void setMaxCheckedCount(int maxCount) {
		// Switches to multi mode, which also unchecks every box.
		setSingleCheckedMode(false);
		this.mMaxCheckedCount = maxCount;
	}

	public void addCheckBox(CheckBox ckb, LinearLayout.LayoutParams params) {
		int count = checkBoxes.size();
		// With mCol 3, counts 0, 3 and 6 each start a new horizontal row, and other counts join
		// the row of the last box.
		if (count % mCol == 0) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(ckb, params);
			this.addView(linearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			ViewParent finalLinearlayout = checkBoxes.get(count - 1).getParent();
			if (finalLinearlayout instanceof LinearLayout) {
				((LinearLayout) finalLinearlayout).addView(ckb, params);
			}
		}
		
		ckb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		checkBoxes.add(ckb);
	}

	public void checkItemByTag(Object tag, boolean check) {
		for (CheckBox ckb : checkBoxes) {
			// tag must not be null. setChecked goes through the shared listener, so mode rules and
			// callbacks apply, and a box already in the requested state fires nothing.
			if (tag.equals(ckb.getTag())) {
				ckb.setChecked(check);
			}
		}
	}

	public List<CheckBox> getCheckItems() {
		// Built from each box's isChecked in add order, so programmatic changes are included.
		List<CheckBox> checkedItems = new ArrayList<CheckBox>();
		for (CheckBox ckb : checkBoxes) {
			if (ckb.isChecked()) {
				checkedItems.add(ckb);
			}
		}
		return checkedItems;
	}
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isSingleCheckedMode) {
				if (isChecked) {
					// Disabling the chosen box stops a user click from unchecking it, so one box
					// stays selected.
					buttonView.setEnabled(false);
					if (mSelectedCheckBox != null) {
						mSelectedCheckBox.setEnabled(true);
						// The listener is detached so that unchecking the previous box here does
						// not run this logic again.
						mSelectedCheckBox.setOnCheckedChangeListener(null);
						mSelectedCheckBox.setChecked(false);
						mSelectedCheckBox.setOnCheckedChangeListener(this);
						if (null != onMutiLineCheckBoxCheckedChangeListener) {
							// Reported with isUserCheck false because the widget, not the user,
							// unchecked it.
							onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, mSelectedCheckBox, false, false);
						}
					}
					mSelectedCheckBox = (CheckBox) buttonView;
				}
				if (null != onMutiLineCheckBoxCheckedChangeListener) {
					onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, (CheckBox) buttonView, isChecked, true);
				}

			} else {

				if (isChecked) {
					mCheckedBoxs.add((CheckBox) buttonView);
				} else {
					// CompoundButton fires only on a real change, so a box is never added twice
					// and remove drops the one entry.
					mCheckedBoxs.remove(buttonView);
				}
				// With a limit of 2, checking A and then B reaches 2 and disables every unchecked
				// box; unchecking A drops the count to 1 and enables them again.
				if (mCheckedBoxs.size() < mMaxCheckedCount) {
					changeUnCheckedBoxEnable(true);
				} else {
					changeUnCheckedBoxEnable(false);
				}

				if (null != onMutiLineCheckBoxCheckedChangeListener) {
					onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, (CheckBox) buttonView, isChecked, true);
				}
			}

		}
	};

	private void changeUnCheckedBoxEnable(boolean enable) {
		for (CheckBox box : checkBoxes) {
			if (!box.isChecked()) {
				box.setEnabled(enable);
			}
		}
	}

	public void resetAllCheckBox(){
		for (CheckBox box : checkBoxes) {
			box.setEnabled(true);
			// The listener is detached so no mode logic runs. Each box is still reported unchecked
			// with isUserCheck false, even if it already was.
			box.setOnCheckedChangeListener(null);
			box.setChecked(false);
			box.setOnCheckedChangeListener(onCheckedChangeListener);
			if (null != onMutiLineCheckBoxCheckedChangeListener) {
				onMutiLineCheckBoxCheckedChangeListener.onCheckedChanged(MutiLineCheckBox.this, box, false, false);
			}
		}
		mCheckedBoxs.clear();
		mSelectedCheckBox = null;
	}

	private OnMutiLineCheckBoxCheckedChangeListener onMutiLineCheckBoxCheckedChangeListener;

	public void setOnMutiLineCheckBoxCheckedChangeListener(OnMutiLineCheckBoxCheckedChangeListener listemer) {
		this.onMutiLineCheckBoxCheckedChangeListener = listemer;
	}

	public interface OnMutiLineCheckBoxCheckedChangeListener {
		public void onCheckedChanged(MutiLineCheckBox mutiLineCheckBox, CheckBox checkBox, boolean isCheck, boolean isUserCheck);
	}

}
