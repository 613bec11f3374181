/*
 * Shows a dialog that creates or edits one power-on and power-off schedule entry (DutyTime) in a
 * list owned by the caller. build fills two time pickers and seven day boxes, either from the
 * entry given or from defaults. It then hands the widgets, the entry, the list and the adapter to
 * a click listener. On confirm the listener checks the input, builds a new DutyTime, appends it or
 * swaps it into the list, and notifies the adapter so the list view redraws. Days are stored as 1
 * to 6 for Monday to Saturday and 7 for Sunday.
 */
package cn.renleno.www.player.activity.base.menu;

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

/**
 * - 类 名 : PlayerSetPowerTimeItemMenu
 * - 描  述 : 显示设置开关机时间的对话框
 */
public class PlayerSetPowerTimeItemMenu {

    /**
     * A null dutyTime means a new entry is being added. A non-null dutyTime means an element
     * already in the list is being edited.
     */
    public static void build(DutyTime dutyTime,final Context context, PlayerSetPowerTimeMenu.DutyTimeListAdapter adapter, ArrayList<DutyTime> list) { // 创建菜单显示
        // The layout is inflated through a clone of the inflater that carries a Holo dialog theme,
        // so the pickers and boxes take that theme's styling.
        Context themeContext = new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Dialog);

        // 获取设置自定义的视图
        ScrollView ll = (ScrollView) LayoutInflater.from(context).cloneInContext(themeContext)
                .inflate(R.layout.setpowertimelayout, null);
        final TimePicker timeon = (TimePicker) ll.findViewById(R.id.powerontimepicker);
        final TimePicker timeoff = (TimePicker) ll.findViewById(R.id.powerofftimePicker);

        CheckBox sunday = (CheckBox) ll.findViewById(R.id.sunday);
        CheckBox monday = (CheckBox) ll.findViewById(R.id.monday);
        CheckBox tuesday = (CheckBox) ll.findViewById(R.id.tuesday);
        CheckBox wednesday = (CheckBox) ll.findViewById(R.id.wednesday);
        CheckBox thursday = (CheckBox) ll.findViewById(R.id.thursday);
        CheckBox friday = (CheckBox) ll.findViewById(R.id.friday);
        CheckBox saturday = (CheckBox) ll.findViewById(R.id.saturday);
        // Array order runs from Sunday to Saturday. Both the loading code and the listener depend
        // on this order when they convert between box index and day code.
        final CheckBox[] rule = new CheckBox[]{sunday,monday,tuesday,wednesday,thursday,friday,saturday};
        final CheckBox all = (CheckBox) ll.findViewById(R.id.all);
        // Attached before saved values are loaded, so any change to the all box made during
        // loading also sets every day box.
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

            int[] group = dutyTime.timeGroupNum;
            for (int i = 0; i < group.length; i++) {
                // Day code 7 (Sunday) maps back to box 0, and codes 1 to 6 map to their own index;
                // for example, a group of {7, 3} checks Sunday and Wednesday.
                rule[(group[i] == 7 ? 0 : group[i])].setChecked(true);
            }
            if (group.length == 7) {
                all.setChecked(true);
            } else {
                all.setChecked(false);
            }
        } else {
            // A new entry starts from 09:00 on to 18:00 off, with no days checked.
            timeon.setCurrentHour(9);
            timeon.setCurrentMinute(0);
            timeoff.setCurrentHour(18);
            timeoff.setCurrentMinute(0);
        }

        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();

        // The listener keeps references to the live widgets and reads them only when a button is
        // pressed.
        SetPowerTimeListener stl = new SetPowerTimeListener(context, timeon, timeoff, rule, dutyTime, adapter, list,d);
        ll.findViewById(R.id.confirm).setOnClickListener(stl);
        ll.findViewById(R.id.cancel).setOnClickListener(stl);
    }

    private static class SetPowerTimeListener implements View.OnClickListener {
        private Context context;
        private TimePicker timeon, timeoff;
        private DutyTime dutyTime;
        private CheckBox[] rule;
        private ArrayList<DutyTime> dutylist;
        private AlertDialog dialog;
        /**
         * Held as BaseAdapter, which is enough to call notifyDataSetChanged after the list
         * changes.
         */
        private BaseAdapter adapter;

        public SetPowerTimeListener(Context context, TimePicker timeon,
                                    TimePicker timeoff, CheckBox[] rule,DutyTime dutyTime,BaseAdapter adapter, ArrayList<DutyTime> list, AlertDialog dialog) {
            super();
            this.adapter = adapter;
            this.dutyTime = dutyTime;
            this.context = context;
            this.timeon = timeon;
            this.timeoff = timeoff;
            this.dutylist = list;
            this.rule = rule;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:// 确定
                    // Clearing focus lets a value still being typed into a picker be taken in
                    // before its hour and minute are read.
                    timeon.clearFocus();
                    timeoff.clearFocus();
                    // Both times are turned into minutes since midnight; 09:00 becomes 540 and
                    // 18:00 becomes 1080. The off time must be strictly later, so an equal time or
                    // a span across midnight is rejected.
                    int ontime = timeon.getCurrentHour() * 60 + timeon.getCurrentMinute();
                    int offtime = timeoff.getCurrentHour() * 60 + timeoff.getCurrentMinute();
                    if (ontime >= offtime) {
                        Toast.makeText(context, "关机时间必须晚于开机时间", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Checked boxes become day codes in box order. For example, Sunday and
                    // Wednesday give the list [7, 3].
                    ArrayList<Integer> rulelist = new ArrayList<Integer>();
                    for (int i = 0; i < rule.length; i++) {
                        if (rule[i].isChecked()) {
                            rulelist.add((i == 0 ? 7 : i));
                        }
                    }
                    // At least one day must be checked. Returning here leaves the dialog open.
                    if (rulelist.size() == 0) {
                        Toast.makeText(context, "no choosen", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int[] bylist = new int[rulelist.size()];
                    for (int i=0;i<rulelist.size();i++) {
                        bylist[i] = rulelist.get(i);
                    }

                    timeon.clearFocus();
                    timeoff.clearFocus();

                    // A new entry is enabled and appended. An edit builds a new object that keeps
                    // the old enabled flag, and Collections.replaceAll swaps in the new object for
                    // every element equal to the old one.
                    if (dutyTime == null) {
                        dutyTime = new DutyTime(timeon.getCurrentHour(), timeon.getCurrentMinute(), timeoff.getCurrentHour(),
                                timeoff.getCurrentMinute(),bylist,true);
                        dutylist.add(dutyTime);
                    } else {
                        DutyTime nDutyTime = new DutyTime(timeon.getCurrentHour(), timeon.getCurrentMinute(), timeoff.getCurrentHour(),
                                timeoff.getCurrentMinute(),bylist,dutyTime.isEnable);
                        Collections.replaceAll(dutylist, dutyTime, nDutyTime);
                    }
                    // The adapter is notified only after the list has changed, so the view redraws
                    // from the updated data before the dialog closes.
                    adapter.notifyDataSetChanged();
                    dialog.cancel();
                    break;
                case R.id.cancel:// 取消
                    dialog.cancel();
                    break;

            }
        }

    }
}
