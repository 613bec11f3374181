/*
 * Opens a dialog for adding or editing one DutyTime entry: its power-on and power-off times plus
 * the weekdays they apply to. build fills the pickers and day boxes from an existing DutyTime, or
 * defaults to 09:00 to 18:00 for a new one, then hands the widgets to SetPowerTimeListener. On
 * confirm, the listener checks the times and days. It then appends a new DutyTime to the shared
 * list or swaps the edited one for a fresh copy, and tells the list adapter to redraw.
 */
package cn.renleno.www.player.activity.playermenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.base.dutytime.DutyTime;
import cn.renleno.www.player.R;

import java.util.ArrayList;
import java.util.Collections;

public class PlayerSetPowerTimeItemMenu {
	public static void build(DutyTime dutyTime, Context context,PlayerSetPowerTimeMenu.DutyTimeListAdapter adapter, ArrayList<DutyTime> dutytime) {
		// Inflating through a Holo dialog theme wrapper styles the pickers and check boxes, while
		// the dialog itself is built from the plain context.
		Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);  
        LayoutInflater themedInflater = LayoutInflater.from(context);  
        themedInflater = themedInflater.cloneInContext(contextThemeWrapper); 
        
        ScrollView ll = (ScrollView) themedInflater.inflate(R.layout.setpowertimelayout, null);
        TimePicker timeon = (TimePicker) ll.findViewById(R.id.powerontimepicker);
        TimePicker timeoff = (TimePicker) ll.findViewById(R.id.powerofftimePicker);
        CheckBox sunday  = (CheckBox) ll.findViewById(R.id.sunday);
        CheckBox monday = (CheckBox) ll.findViewById(R.id.monday);
        CheckBox tuesday = (CheckBox) ll.findViewById(R.id.tuesday);
        CheckBox wednesday = (CheckBox) ll.findViewById(R.id.wednesday);
        CheckBox thursday = (CheckBox) ll.findViewById(R.id.thursday);
        CheckBox friday = (CheckBox) ll.findViewById(R.id.friday);
        CheckBox saturday = (CheckBox) ll.findViewById(R.id.saturday);
        // Index 0 is Sunday and 1..6 are Monday to Saturday; stored day numbers use 7 for Sunday
        // and are converted both ways below.
        final CheckBox[] rule = new CheckBox[]{sunday, monday, tuesday, wednesday, thursday, friday, saturday};
        CheckBox all = (CheckBox) ll.findViewById(R.id.all);
        // Toggling all sets every day box to match. Changing a single day box does not update all.
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					for (CheckBox checkBox : rule) {
						checkBox.setChecked(true);
					}
				} else {
					for (CheckBox checkBox : rule) {
						checkBox.setChecked(false);
					}
				}
			}
		});
		if (dutyTime != null) {
			timeon.setCurrentHour(dutyTime.timeonHour);
			timeon.setCurrentMinute(dutyTime.timeonMin);
			timeoff.setCurrentHour(dutyTime.timeoffHour);
			timeoff.setCurrentMinute(dutyTime.timeoffMin);
			int group[] = dutyTime.timeGroupNum;
			for (int i=0; i<group.length; i++) {
				// Maps stored day numbers to box indices: 7 goes to 0 and 1..6 index directly, so
				// {1, 7} checks Monday and Sunday.
				rule[(group[i]==7)?0:group[i]].setChecked(true);
			}
			// All is ticked only when exactly seven days are stored. Because the listener is
			// already attached, any state change here also rewrites every day box.
			if (group.length == 7) {
				all.setChecked(true);
			} else {
				all.setChecked(false);
			}
		} else {
			timeon.setCurrentHour(9);
			timeon.setCurrentMinute(0);
			timeoff.setCurrentHour(18);
			timeoff.setCurrentMinute(0);
		}
		// The dialog is shown before the listener is built because the listener needs it in order
		// to close it.
		AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();
    	SetPowerTimeListener stl = new SetPowerTimeListener(context, timeon, timeoff, rule,dutyTime,adapter, dutytime, d);
    	ll.findViewById(R.id.confirm).setOnClickListener(stl);
    	ll.findViewById(R.id.cancel).setOnClickListener(stl);
    }
	
	private static class SetPowerTimeListener implements View.OnClickListener
    {
		private DutyTime dutyTime;
		private TimePicker timeon;
		private TimePicker timeoff;
		private CheckBox[] rule;
		private Context context;
		private BaseAdapter adapter;
		private ArrayList<DutyTime> dutylist;
		private AlertDialog dialog;

		public SetPowerTimeListener(Context context, TimePicker timeon, TimePicker timeoff, CheckBox[] rule, DutyTime dutyTime, BaseAdapter adapter, ArrayList<DutyTime> dutylist, AlertDialog dialog){
			this.adapter = adapter;
			this.dutyTime = dutyTime;
			this.context = context;
			this.timeon = timeon;
			this.timeoff = timeoff;
			this.dutylist = dutylist;
			this.rule = rule;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			int ti = 0;
			switch (v.getId()) {
			case R.id.cancel:
				dialog.cancel();
				break;
			case R.id.confirm:
				// Clearing focus commits any value still being typed into a picker before its hour
				// and minute are read.
				timeon.clearFocus();
				timeoff.clearFocus();
				// Times are compared as minutes since midnight: 09:00 is 540 and 18:00 is 1080.
				// Off must be strictly later, so 22:00 to 06:00 or equal times are refused and the
				// dialog stays open.
				if ((timeon.getCurrentHour()*60+timeon.getCurrentMinute()) >= ((timeoff.getCurrentHour()*60)+timeoff.getCurrentMinute())) {
					Toast.makeText(context, "关机时间必须晚于开机时间", Toast.LENGTH_LONG).show();
					break;
				}
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i=0; i<rule.length; i++) {
					if (rule[i].isChecked()) {
						// Converts a box index back to a day number, with Sunday becoming 7;
						// checking Sunday and Monday gives [7, 1] in box order.
						list.add((i==0)?7:i);
						ti++;
					}
				}
				if (ti == 0) {
					Toast.makeText(context, "no choosen", Toast.LENGTH_LONG).show();
				} else {
					int [] temp = new int[list.size()];
					for (int i=0; i<list.size(); i++) {
						temp[i] = list.get(i);
					}
					timeon.clearFocus();
					timeoff.clearFocus();
					// A null dutyTime means a new entry, which is created enabled and appended to
					// the shared list.
					if (dutyTime == null) {
						dutyTime = new DutyTime(timeon.getCurrentHour(), timeon.getCurrentMinute(), timeoff.getCurrentHour(), timeoff.getCurrentMinute(),temp, true);
						dutylist.add(dutyTime);
					} else {
						// Editing builds a new object that keeps the old enabled flag.
						// Collections.replaceAll swaps it in for every list element equal to the
						// old one.
						DutyTime dtemp = new DutyTime(timeon.getCurrentHour(), timeon.getCurrentMinute(), timeoff.getCurrentHour(), timeoff.getCurrentMinute(),temp, dutyTime.isEnable);
						Collections.replaceAll(dutylist, dutyTime, dtemp);
					}
					// The adapter is told after the list changes so it redraws from the updated
					// list before the dialog closes.
					adapter.notifyDataSetChanged();
					dialog.cancel();
				}
				break;
			default:
				break;
			}
		}
    }
}
