// Replaces com.bigkoo.pickerview.listener.OnTimeSelectListener (Android-PickerView, not served):
// the date the user confirmed in the time picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
