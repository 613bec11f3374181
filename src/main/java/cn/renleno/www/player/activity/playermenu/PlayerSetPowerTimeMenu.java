/*
 * Shows a dialog listing the stored power on/off schedule entries (DutyTime) and lets the user
 * add, edit, delete and enable or disable them before saving. build loads the group from
 * PowerTimeManager, copies its entries into the static list, and binds that list to the static
 * adapter. The click listener, the row listeners and PlayerSetPowerTimeItemMenu all work on that
 * same list and adapter. Confirm writes the list back into a freshly loaded group, hands it to
 * SystemService.setPower and fires the shutdown-time update handler, while cancel closes the
 * dialog without saving. build must run before any listener fires, because the listeners read the
 * static list and adapter it sets.
 */
package cn.renleno.www.player.activity.playermenu;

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

public class PlayerSetPowerTimeMenu
{
    /**
     * Read by every getView call to pick which row buttons appear; build resets it so each new
     * dialog opens in normal mode.
     */
    private static boolean isEdit = false;
    /**
     * Working copy of the entries. It holds the same DutyTime references as the loaded group, so
     * switch toggles change those objects directly, while adds and deletes only change this list.
     */
    private static ArrayList<DutyTime> list;
    private static DutyTimeListAdapter adapter;

    public static void build(Context context)
    {
        isEdit = false;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) li.inflate(R.layout.setpowertimegrouplayout, null);
        ListView dutytimelist = ll.findViewById(R.id.dutytimelist);
        PowerTimeManager manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        DutyTimeGroup group = manager.loadDutyTime();
        // A new list is used so that adding or removing entries does not alter the group's own
        // list before confirm.
        list = new ArrayList<DutyTime>();
        list.addAll(group.getDutyTimeList());
        adapter = new DutyTimeListAdapter(list, context);
        dutytimelist.setAdapter(adapter);
        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();
        SetPowerOnoffListener sl = new SetPowerOnoffListener(context, d);
        ll.findViewById(R.id.addbtn).setOnClickListener(sl);
        ll.findViewById(R.id.managebtn).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
    }

    private static class SetPowerOnoffListener implements View.OnClickListener
    {
        Context context;
        AlertDialog d;

        public SetPowerOnoffListener(Context context, AlertDialog d)
        {
            this.context = context;
            this.d = d;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.addbtn:
                    // Passes null in place of an existing DutyTime, unlike the row edit button,
                    // and hands over the shared adapter and list so the item menu can change and
                    // refresh them.
                    PlayerSetPowerTimeItemMenu.build(null, this.context,adapter, list);
                    break;
                case R.id.managebtn:
                    // Flipping the flag has no visible effect until notifyDataSetChanged makes
                    // every visible row re-run getView with the new button set.
                    isEdit = !isEdit;
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.confirm:
                    PowerTimeManager manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
                    // The group is reloaded and only its entry list is replaced, so its other
                    // fields come from the stored copy rather than from the dialog.
                    DutyTimeGroup group = manager.loadDutyTime();
                    group.setDutyTimeList(list);
                    SystemService.setPower(group, true);
                    // Runs after setPower so the shutdown-time handler sees the new schedule; the
                    // dialog closes only after both calls return.
                    ActionManager.instance().getHandler(ActionManager.UPDATE_SHUTDOWN_TIME).handle(true, null);
                    d.cancel();
                    break;
                case R.id.cancel:
                    d.cancel();
                    break;
            }
        }

    }

    public static class DutyTimeListAdapter extends BaseAdapter
    {
        ArrayList<DutyTime> list;
        Context context;

        public DutyTimeListAdapter(ArrayList<DutyTime> list, Context context)
        {
            super();
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            // The position doubles as the id, so ids shift when an entry above is deleted.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup viewGroup)
        {
            final DutyTime item = list.get(position);
            ViewHolder viewholder = null;
            // A new row view is inflated only when there is none to recycle, and its child views
            // are cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null)
            {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.powertimeitemlayout, null);
                viewholder = new ViewHolder();
                viewholder.deletebtn = convertView.findViewById(R.id.deletebtn);
                viewholder.deletebtn = convertView.findViewById(R.id.deletebtn);
                viewholder.powertime = convertView.findViewById(R.id.powertime);
                viewholder.editbtn = convertView.findViewById(R.id.edit);
                viewholder.rule = convertView.findViewById(R.id.rule);
                viewholder.switchbtn = convertView.findViewById(R.id.switchbtn);
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder) convertView.getTag();
            }
            if (isEdit)
            {
                viewholder.deletebtn.setVisibility(View.VISIBLE);
                viewholder.switchbtn.setVisibility(View.GONE);
                viewholder.editbtn.setVisibility(View.VISIBLE);
            } else
            {
                viewholder.deletebtn.setVisibility(View.GONE);
                viewholder.switchbtn.setVisibility(View.VISIBLE);
                viewholder.editbtn.setVisibility(View.GONE);
            }

            // Tags are reset on every bind because recycled rows carry tags from an earlier
            // position. The listeners read the item from the tag rather than from a captured
            // variable.
            viewholder.switchbtn.setTag(item);
            viewholder.editbtn.setTag(item);
            // Delete stores the index rather than the item. This is correct after a removal only
            // because notifyDataSetChanged rebinds every visible row and refreshes its position
            // tag.
            viewholder.deletebtn.setTag(position);
            viewholder.editbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PlayerSetPowerTimeItemMenu.build((DutyTime) view.getTag(), context, adapter, list);
                }
            });
            viewholder.deletebtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    list.remove(((Integer) view.getTag()).intValue());
                    adapter.notifyDataSetChanged();
                }
            });
            // On a recycled row the previous listener is still attached when setChecked runs.
            // Because the tag was already switched to this item at 154, that listener only writes
            // the item's own isEnable value back to it.
            viewholder.switchbtn.setChecked(item.isEnable);
            viewholder.switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    DutyTime item = (DutyTime) buttonView.getTag();
                    item.isEnable = isChecked;
                }
            });
            viewholder.powertime.setText(item.getDarTime());
            // Rule codes 1 to 7 map to Monday through Sunday. For example, {1, 3, 5} gives the
            // monday, wednesday and friday strings joined by commas. An unknown code adds no text
            // but still gets a separator, and an empty array leaves the text blank.
            int[] rules = item.getRuleArray();
            StringBuilder sb = new StringBuilder();
            Resources r = context.getResources();
            for (int i = 0; i < rules.length; ++i)
            {
                switch (rules[i])
                {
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
                if (i != rules.length - 1)
                {
                    sb.append(",");
                }
            }

            viewholder.rule.setText(sb.toString());
            return convertView;
        }

        /**
         * Caches a row's child views in its tag so getView does not look them up again.
         */
        static class ViewHolder
        {
            ImageButton deletebtn;
            TextView powertime;
            TextView rule;
            ImageButton editbtn;
            CheckBox switchbtn;
        }
    }

}
