/*
 * Edits a list of daily screen on/off time windows and applies it on save, reusing the schedule
 * layout and ids of the power-on/power-off screen. onCreate copies the screen windows loaded by
 * PowerTimeManager into datas, and the adapter built in onActivityCreated works on that same list.
 * Row switches, add and delete all change datas in place. The view alternates between the list
 * pane and a time editor. Save alone sends the result, through SystemService.setScreen.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.renleno.www.models.base.dutytime.DutyTime;
import cn.renleno.www.models.base.dutytime.DutyTimeGroup;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.services.command.SystemService;

import java.util.ArrayList;

public class SettingScreenFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View view;
    private Context context;
    /**
     * Editable copy of the screen windows; the adapter wraps this list and every add or delete
     * changes it.
     */
    private ArrayList<DutyTime> datas;
    private RecyclerView listView;
    private UniversalRecyclerAdapter<DutyTime> adapter;
    private PowerTimeManager manager;
    private View schedule_content;
    private View schedule_time;
    private View save_btn;
    private TimePicker timeon;
    private TimePicker timeoff;
    /**
     * Day boxes in Sunday-first order; index 0 is saved as day 7, indexes 1 to 6 as days 1 to 6.
     */
    private CheckBox[] rules;
    private CheckBox all;
    /**
     * String positions of rows whose selection box is ticked, consumed and then emptied by delete.
     */
    ArrayList<String> check = new ArrayList<>();

    /**
     * Fields are assigned directly, not through arguments; a system-recreated instance comes
     * through the no-argument constructor with them null, and onCreate then fills them.
     */
    public static SettingScreenFragment newInstance(Context context){
        SettingScreenFragment newFragment = new SettingScreenFragment();
        newFragment.context = context;
        newFragment.manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(context == null){
            context = getActivity();
        }
        if(manager == null){
            manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        }
        // Screen windows, not power windows, are loaded, and copied into a new list so the stored
        // group is not touched before save.
        DutyTimeGroup group = manager.loadScreenDutyTime();
        datas = new ArrayList<>();
        datas.addAll(group.getDutyTimeList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting_schedule,container,false);
        schedule_content = view.findViewById(R.id.setting_schedule_content);
        schedule_time = view.findViewById(R.id.setting_schedule_time);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        listView = (RecyclerView) view.findViewById(R.id.setting_schedule_list);
        listView.setLayoutManager(lm);

        // Both steps look up views in the inflated view; initTimeView ends with resetTime, which
        // needs the pickers and the all box already assigned.
        initClickEven();
        initTimeView();
        return view;
    }

    private void initTimeView(){
        timeon = (TimePicker)view.findViewById(R.id.setting_time_powerontimepicker);
        timeoff = (TimePicker)view.findViewById(R.id.setting_time_powerofftimePicker);
        CheckBox sunday  = (CheckBox)view.findViewById(R.id.setting_time_sunday);
        CheckBox monday = (CheckBox)view.findViewById(R.id.setting_time_monday);
        CheckBox tuesday = (CheckBox)view.findViewById(R.id.setting_time_tuesday);
        CheckBox wednesday = (CheckBox)view.findViewById(R.id.setting_time_wednesday);
        CheckBox thursday = (CheckBox)view.findViewById(R.id.setting_time_thursday);
        CheckBox friday = (CheckBox)view.findViewById(R.id.setting_time_friday);
        CheckBox saturday = (CheckBox)view.findViewById(R.id.setting_time_saturday);
        rules = new CheckBox[]{sunday,monday,tuesday,wednesday,thursday,friday,saturday};
        all = (CheckBox)view.findViewById(R.id.setting_time_all);
        // The all box drives every day box to its own state; unticking it therefore also clears
        // single days, which resetTime relies on.
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked){
                   for(CheckBox cb:rules){
                       cb.setChecked(true);
                   }
               }else{
                   for(CheckBox cb:rules){
                       cb.setChecked(false);
                   }
               }
            }
        });
        resetTime();
    }

    private void initClickEven(){
        view.findViewById(R.id.setting_schedule_delete).setOnClickListener(this);
        view.findViewById(R.id.setting_schedule_add).setOnClickListener(this);
        view.findViewById(R.id.setting_time_confirm).setOnClickListener(this);
        view.findViewById(R.id.setting_time_cancel).setOnClickListener(this);
        save_btn = view.findViewById(R.id.setting_schedule_save);
        save_btn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once listView has its layout manager; the adapter shares datas, so changData
        // later gets the same list back.
        adapter = new UniversalRecyclerAdapter<DutyTime>(R.layout.fragment_setting_time_item,context,datas){
            @Override
            public void setContent(ViewHolder viewHolder, DutyTime data, int position) {
                // The view's tag carries the row position back to onCheckedChanged; the switch
                // mirrors the stored enable flag.
                viewHolder.setOnCheckedChangeListener(R.id.setting_time_item_switchbtn, SettingScreenFragment.this,position);
                viewHolder.setCheck(R.id.setting_time_item_switchbtn,data.isEnable);
                viewHolder.setText(R.id.setting_time_item_powertime,data.getDarTime());
                viewHolder.setText(R.id.setting_time_item_rule,getRule(data.getRuleArray()));
                // Selection boxes are shown unticked on every bind, so after a refresh no row
                // appears selected, in step with check being emptied on delete.
                viewHolder.setCheck(R.id.setting_time_item_cb,false);
                viewHolder.setOnCheckedChangeListener(R.id.setting_time_item_cb, SettingScreenFragment.this,position);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Maps day numbers 1 (Monday) to 7 (Sunday) to their name strings, comma-separated with no
     * trailing comma. Numbers outside 1 to 7 add no name but keep their comma, and an empty array
     * yields an empty string. Example: [1,5] gives the monday string, a comma, then the friday
     * string.
     */
    private String getRule(int[] rules){
        StringBuilder sb = new StringBuilder();
        Resources r = context.getResources();
        for(int i = 0;i<rules.length;i++){
            switch (rules[i]){
                case 1:
                    sb.append(r.getString(R.string.monday));
                    break;
                case 2:
                    sb.append(r.getString(R.string.tuesday));
                    break;
                case 3:
                    sb.append(r.getString(R.string.wednesday));
                    break;
                case 4:
                    sb.append(r.getString(R.string.thursday));
                    break;
                case 5:
                    sb.append(r.getString(R.string.friday));
                    break;
                case 6:
                    sb.append(r.getString(R.string.saturday));
                    break;
                case 7:
                    sb.append(r.getString(R.string.sunday));
                    break;
            }
            if(i!=rules.length-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_schedule_add:
                // Shows the editor instead of the list and hides save while the editor is open.
                schedule_content.setVisibility(View.GONE);
                schedule_time.setVisibility(View.VISIBLE);
                save_btn.setVisibility(View.GONE);
                break;
            case R.id.setting_schedule_delete:
                // Items are gathered by position before any removal and then removed by object, so
                // removals do not shift positions still to be read. Example: check holding "1" and
                // "3" on four rows removes those two, leaving two rows.
                ArrayList<DutyTime> tempList = new ArrayList<>();
                for(String s:check){
                    System.out.println(Integer.valueOf(s));
                    tempList.add(datas.get(Integer.valueOf(s)));
                }
                for(DutyTime dt:tempList){
                    datas.remove(dt);
                }
                System.out.println(datas.size());
                adapter.changData(datas);
                tempList.clear();
                // The stored positions refer to the old list, so they are dropped.
                check.clear();
                break;
            case R.id.setting_schedule_save:
                // A fresh screen group is loaded and only its list is swapped for datas, keeping
                // the rest of the stored group as loaded; no shutdown-time handler runs here.
                DutyTimeGroup group = manager.loadScreenDutyTime();
                group.setDutyTimeList(datas);
                SystemService.setScreen(group);
                Toast.makeText(context,getString(R.string.config_setting_success),Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_time_cancel:
                schedule_content.setVisibility(View.VISIBLE);
                schedule_time.setVisibility(View.GONE);
                save_btn.setVisibility(View.VISIBLE);
                // Nothing is added; the editor is reset for the next add.
                resetTime();
                break;
            case R.id.setting_time_confirm:
                // If saveTimeSetting rejects the input, the editor stays open for correction.
                if(saveTimeSetting()) {
                    schedule_content.setVisibility(View.VISIBLE);
                    schedule_time.setVisibility(View.GONE);
                    save_btn.setVisibility(View.VISIBLE);
                    resetTime();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_time_item_switchbtn :
                // The row position is read from the tag, and the enable flag changes in place,
                // taking effect only after save.
                adapter.getItemData((int)buttonView.getTag()).isEnable = isChecked;
                break;
            case R.id.setting_time_item_cb:
                // Storing positions as strings makes remove delete by value; unticking a row
                // removes only its entry.
                String position = buttonView.getTag()+"";
                if(isChecked){
                    check.add(position);
                }else{
                    if(check.contains(position)){
                        check.remove(position);
                    }
                }
                break;
        }
    }

    private void resetTime(){
        // Defaults for a new window: on at 09:00, off at 18:00, no day chosen.
        timeon.setCurrentHour(9);
        timeon.setCurrentMinute(0);
        timeoff.setCurrentHour(18);
        timeoff.setCurrentMinute(0);
        all.setChecked(false);
    }

    private boolean saveTimeSetting(){
        // Dropping focus lets each picker accept a value still being typed in its field before it
        // is read.
        timeon.clearFocus();
        timeoff.clearFocus();
        // Times are compared as minutes since midnight, and the start must be strictly earlier
        // than the end: 08:30 to 20:00 is 510 against 1200 and passes, while equal times or a span
        // past midnight such as 23:00 to 07:00 (1380 against 420) fail.
        if(timeon.getCurrentHour()*60+timeon.getCurrentMinute()>= timeoff.getCurrentHour()*60+timeoff.getCurrentMinute()){
            Toast.makeText(context, getString(R.string.config_time_later),Toast.LENGTH_LONG).show();
            return false;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Day numbering matches getRule: Sunday at index 0 becomes 7 and the rest keep their
        // index, so Monday plus Sunday gives [7,1].
        for(int i = 0;i<rules.length;i++){
            CheckBox r = rules[i];
            if(r.isChecked()){
                list.add(i==0?7:i);
            }
        }
        // An empty day selection is refused.
        if(list.size()==0){
            Toast.makeText(context,"no choosen",Toast.LENGTH_LONG).show();
            return false;
        }
        int[] array = new int[list.size()];
        for(int i = 0; i<list.size();i++){
            array[i] = list.get(i);
        }
        // A new window starts enabled and is appended to datas; it is not applied until save.
        DutyTime dt = new DutyTime(timeon.getCurrentHour(),timeon.getCurrentMinute(),
                timeoff.getCurrentHour(),timeoff.getCurrentMinute(),array,true);
        datas.add(dt);
        adapter.changData(datas);
        return true;
    }

}
