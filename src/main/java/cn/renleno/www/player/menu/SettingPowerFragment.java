/*
 * Edits a list of daily power-on/power-off time windows and applies it on save. onCreate copies
 * the saved DutyTimeGroup's windows into datas, and onActivityCreated builds the adapter over that
 * same list. Row toggles, add and delete all change datas in place. The layout switches between a
 * list pane and a time editor pane: add opens the editor, confirm or cancel returns to the list,
 * and save is hidden while the editor is open. Nothing reaches the system until save, which puts
 * datas into a freshly loaded group and passes it to SystemService.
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
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.command.SystemService;

import java.util.ArrayList;

public class SettingPowerFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View view;
    private Context context;
    /**
     * Working copy of the windows shown in the list; the adapter is built over this list, and add
     * and delete change it directly.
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
     * Day boxes ordered Sunday first; saveTimeSetting turns index 0 into day 7 and keeps indexes 1
     * to 6 as days 1 to 6.
     */
    private CheckBox[] rules;
    private CheckBox all;
    /**
     * Positions, held as strings, of rows whose selection box is ticked; the delete action reads
     * them and then empties the list.
     */
    ArrayList<String> check = new ArrayList<>();

    /**
     * The fields are set directly rather than through arguments, so a fragment rebuilt by the
     * system through the no-argument constructor has them null; onCreate fills them in that case.
     */
    public static SettingPowerFragment newInstance(Context context){
        SettingPowerFragment newFragment = new SettingPowerFragment();
        newFragment.context = context;
        newFragment.manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(context == null) context = getActivity();
        if(manager == null) manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        // The loaded windows are copied into a new list, so edits on this screen change only this
        // copy until save.
        DutyTimeGroup group = manager.loadDutyTime();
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

        // Both setup steps look views up in the inflated view, so they must run after inflation;
        // initTimeView also needs all assigned before its resetTime call.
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
        // Ticking or unticking this box sets every day box to the same state, so unticking it also
        // clears days picked one by one, which resetTime relies on.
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
        // The adapter is built after listView has its layout manager and shares datas, so later
        // changData calls pass it the list it already holds.
        adapter = new UniversalRecyclerAdapter<DutyTime>(R.layout.fragment_setting_time_item,context,datas){
            @Override
            public void setContent(ViewHolder viewHolder, DutyTime data, int position) {
                // onCheckedChanged finds the row again through the view's tag as a position; the
                // switch shows the row's stored enable flag.
                viewHolder.setOnCheckedChangeListener(R.id.setting_time_item_switchbtn,SettingPowerFragment.this,position);
                viewHolder.setCheck(R.id.setting_time_item_switchbtn,data.isEnable);
                viewHolder.setText(R.id.setting_time_item_powertime,data.getDarTime());
                viewHolder.setText(R.id.setting_time_item_rule,getRule(data.getRuleArray()));
                // Every bind shows the selection box unticked, so after changData no row looks
                // selected, matching check being emptied on delete.
                viewHolder.setCheck(R.id.setting_time_item_cb,false);
                viewHolder.setOnCheckedChangeListener(R.id.setting_time_item_cb,SettingPowerFragment.this,position);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Turns day numbers 1 (Monday) to 7 (Sunday) into day names joined by commas, with none after
     * the last. A number outside 1 to 7 adds no name but still gets its comma, and an empty array
     * gives an empty string. Example: [7,3] gives the sunday string, a comma, then the wednesday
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
                // Opens the editor in place of the list; save is hidden so it cannot be pressed
                // while the editor is open.
                schedule_content.setVisibility(View.GONE);
                schedule_time.setVisibility(View.VISIBLE);
                save_btn.setVisibility(View.GONE);
                break;
            case R.id.setting_schedule_delete:
                // Rows are collected by position first and removed by object afterwards, so
                // earlier removals cannot shift positions still to be read. Example: with check
                // holding "0" and "2" on five rows, items 0 and 2 are collected, both removed, and
                // three rows remain.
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
                // Stored positions no longer match the shortened list, so they are discarded.
                check.clear();
                break;
            case R.id.setting_schedule_save:
                // A group is loaded again and only its list is replaced, so whatever else the
                // stored group holds is kept as loaded. setPower receives the edited windows, and
                // the UPDATE_SHUTDOWN_TIME handler runs after it.
                DutyTimeGroup group = manager.loadDutyTime();
                group.setDutyTimeList(datas);
                SystemService.setPower(group, true);
                ActionManager.instance().getHandler(ActionManager.UPDATE_SHUTDOWN_TIME).handle(true,null);
                Toast.makeText(context,getString(R.string.config_setting_success),Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_time_cancel:
                schedule_content.setVisibility(View.VISIBLE);
                schedule_time.setVisibility(View.GONE);
                save_btn.setVisibility(View.VISIBLE);
                // Cancel adds nothing to datas and restores the editor defaults for the next add.
                resetTime();
                break;
            case R.id.setting_time_confirm:
                // The editor stays open when saveTimeSetting rejects the input, so the user can
                // correct it after the toast.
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
                // The position comes from the view's tag; the enable flag is changed on the item
                // in place and reaches the system only on save.
                adapter.getItemData((int)buttonView.getTag()).isEnable = isChecked;
                break;
            case R.id.setting_time_item_cb:
                // Positions are kept as strings so that remove takes the value, not an index;
                // ticking and then unticking a row leaves check as it was.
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
        // Editor defaults: on at 09:00, off at 18:00, no day chosen.
        timeon.setCurrentHour(9);
        timeon.setCurrentMinute(0);
        timeoff.setCurrentHour(18);
        timeoff.setCurrentMinute(0);
        all.setChecked(false);
    }

    private boolean saveTimeSetting(){
        // Clearing focus makes each picker take in a value still being typed in its field before
        // it is read.
        timeon.clearFocus();
        timeoff.clearFocus();
        // Both times are compared as minutes since midnight, and the on time must be strictly
        // earlier: 09:00 to 18:00 is 540 against 1080 and passes, while equal times, or a window
        // crossing midnight such as 22:00 to 06:00 (1320 against 360), are rejected.
        if(timeon.getCurrentHour()*60+timeon.getCurrentMinute()>= timeoff.getCurrentHour()*60+timeoff.getCurrentMinute()){
            Toast.makeText(context, getString(R.string.config_time_later),Toast.LENGTH_LONG).show();
            return false;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Day numbers match getRule: the Sunday box at index 0 becomes 7 and the others keep their
        // index, so ticking Sunday and Wednesday gives [7,3].
        for(int i = 0;i<rules.length;i++){
            CheckBox r = rules[i];
            if(r.isChecked()){
                list.add(i==0?7:i);
            }
        }
        // At least one day must be ticked.
        if(list.size()==0){
            Toast.makeText(context,"no choosen",Toast.LENGTH_LONG).show();
            return false;
        }
        int[] array = new int[list.size()];
        for(int i = 0; i<list.size();i++){
            array[i] = list.get(i);
        }
        // New windows start enabled and go to the end of datas; like deletions they stay local
        // until save.
        DutyTime dt = new DutyTime(timeon.getCurrentHour(),timeon.getCurrentMinute(),
                timeoff.getCurrentHour(),timeoff.getCurrentMinute(),array,true);
        datas.add(dt);
        adapter.changData(datas);
        return true;
    }

}
