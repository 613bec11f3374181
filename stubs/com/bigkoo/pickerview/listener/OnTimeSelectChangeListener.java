// Replaces com.bigkoo.pickerview.listener.OnTimeSelectChangeListener (Android-PickerView, not
// served): called whenever a wheel of the time picker turns.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
