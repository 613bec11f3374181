/*
 * Shows a dialog for editing the scheduled power times that PowerTimeManager loads, and saves them
 * back when the user confirms. build copies the loaded group's entries into a static working list
 * and wraps it in a static adapter. The row listeners, the dialog's click listener and
 * PlayerSetPowerTimeItemMenu (for adding and editing) all read and change those two static fields,
 * so one dialog's state is shared across all of them. A static edit flag switches every row
 * between enable-switch mode and delete/edit mode. Confirm writes the working list into a freshly
 * loaded group, applies it through SystemService and fires the shutdown-time update handler;
 * cancel only closes the dialog.
 */
package cn.renleno.www.player.activity.base.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.base.dutytime.DutyTime;
import cn.renleno.www.models.base.dutytime.DutyTimeGroup;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.command.SystemService;

import java.util.ArrayList;

public class PlayerSetPowerTimeMenu {

    /**
     * Working copy of the entries shown in the dialog. It is replaced on each build and handed to
     * PlayerSetPowerTimeItemMenu, so entries added or edited there appear here.
     */
    private static ArrayList<DutyTime> list;//数据源

    private static DutyTimeListAdapter adapter;

    /**
     * Toggled by managebtn and read by getView for every row, so one flag sets the mode of the
     * whole list.
     */
    private static boolean isEdit;//是否是编辑状态

    public static void build(Context context) {
        // Reset so every newly opened dialog starts in switch mode, whatever state the previous
        // dialog was left in.
        isEdit = false;
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.setpowertimegrouplayout, null);
        ListView dutytimelist = (ListView) ll.findViewById(R.id.dutytimelist);
        PowerTimeManager manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        DutyTimeGroup group = manager.loadDutyTime();
        // A new ArrayList, so adding or deleting rows does not act on the list returned by
        // getDutyTimeList until confirm hands the working list back with setDutyTimeList.
        list = new ArrayList<DutyTime>();
        list.addAll(group.getDutyTimeList());
        // Stored in the static field because the delete listener, the edit listener and
        // SetPowerOnoffListener all call notifyDataSetChanged on it.
        dutytimelist.setAdapter(adapter = new DutyTimeListAdapter(list, context));

        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();
        // Created after show() because the listener needs the dialog instance in order to cancel
        // it.
        SetPowerOnoffListener sl = new SetPowerOnoffListener(context, d);
        ll.findViewById(R.id.addbtn).setOnClickListener(sl);
        ll.findViewById(R.id.managebtn).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
    }

    public static class DutyTimeListAdapter extends BaseAdapter {

        ArrayList<DutyTime> list;
        Context context;

        public DutyTimeListAdapter(ArrayList<DutyTime> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final DutyTime item = list.get(position);
            ViewHolder viewholder;

            // Inflates and caches child views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.powertimeitemlayout, null);
                viewholder = new ViewHolder();
                viewholder.deletebtn = (ImageButton) convertView.findViewById(R.id.deletebtn);
                viewholder.deletebtn = (ImageButton) convertView.findViewById(R.id.deletebtn);
                viewholder.powertime = (TextView) convertView.findViewById(R.id.powertime);
                viewholder.editbtn = (ImageButton) convertView.findViewById(R.id.edit);
                viewholder.rule = (TextView) convertView.findViewById(R.id.rule);
                viewholder.switchbtn = (CheckBox) convertView.findViewById(R.id.switchbtn);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            if (isEdit) {
                viewholder.deletebtn.setVisibility(View.VISIBLE);
                viewholder.switchbtn.setVisibility(View.GONE);
                viewholder.editbtn.setVisibility(View.VISIBLE);
            } else {
                viewholder.deletebtn.setVisibility(View.GONE);
                viewholder.switchbtn.setVisibility(View.VISIBLE);
                viewholder.editbtn.setVisibility(View.GONE);

            }
            // Listeners read the item or position from the tag rather than capturing it, so a
            // recycled row always acts on the entry it currently shows.
            viewholder.switchbtn.setTag(item);
            viewholder.editbtn.setTag(item);
            viewholder.deletebtn.setTag(position);

            viewholder.editbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerSetPowerTimeItemMenu.build((DutyTime) v.getTag(), context, adapter, list);
                }
            });
            viewholder.deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // intValue() selects the remove(int) overload, so this removes by index rather
                    // than looking up an Integer object.
                    list.remove(((Integer)v.getTag()).intValue());
                    adapter.notifyDataSetChanged();
                }
            });

            // On a recycled row the old check listener is still attached. Because the tag was
            // already set to this item, any callback fired here writes this item's own value back
            // to itself.
            viewholder.switchbtn.setChecked(item.isEnable);

            viewholder.switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    DutyTime item = (DutyTime) buttonView.getTag();
                    // Changes the DutyTime object directly; nothing is persisted until confirm.
                    item.isEnable = isChecked;
                }
            });

            viewholder.powertime.setText(item.getDarTime());
            // Maps rule values 1 to 7 onto Monday to Sunday. An unlisted value adds no name but
            // still gets a separator. For example, {1,3,5} gives the Monday, Wednesday and Friday
            // strings joined by commas.
            int[] rules = item.getRuleArray();
            StringBuilder sb = new StringBuilder();
            Resources r = context.getResources();
            for (int i = 0; i < rules.length; i++) {
                switch (rules[i]) {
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
                if (i != rules.length - 1) sb.append(",");
            }

            viewholder.rule.setText(sb.toString());
            return convertView;
        }

        static class ViewHolder {
            ImageButton deletebtn;
            ImageButton editbtn;
            TextView powertime;
            TextView rule;
            CheckBox switchbtn;
        }
    }

    /**
     * Handles the four dialog buttons; add and manage act on the static list and adapter.
     */
    private static class SetPowerOnoffListener implements View.OnClickListener {
        Context context;
        AlertDialog d;

        public SetPowerOnoffListener(Context context, AlertDialog d) {
            this.context = context;
            this.d = d;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addbtn:
                    // A null DutyTime tells the item menu to create a new entry instead of editing
                    // one.
                    PlayerSetPowerTimeItemMenu.build(null, context, adapter, list);
                    break;
                case R.id.managebtn:
                    // Flips the mode, then redraws every visible row so its buttons follow the new
                    // flag.
                    isEdit = !isEdit;
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.confirm:
                    PowerTimeManager manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
                    // Reloads the group so only its entry list is replaced by the working copy
                    // before it is applied.
                    DutyTimeGroup group = manager.loadDutyTime();
                    group.setDutyTimeList(list);
                    SystemService.setPower(group,true);
                    // Runs the shutdown-time update handler right after the new power settings are
                    // applied, then closes the dialog.
                    ActionManager.instance().getHandler(ActionManager.UPDATE_SHUTDOWN_TIME).handle(true, null);
                    d.cancel();
                    break;
                case R.id.cancel:
                    d.cancel();
                    break;
            }
        }
    }

}
