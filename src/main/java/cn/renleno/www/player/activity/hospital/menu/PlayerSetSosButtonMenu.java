/*
 * Builds and shows a dialog for editing the SOS button configuration. A read-only spinner shows
 * the default button style, and a list shows the configured buttons loaded from SosEventManager.
 * The buttons live in a static list, which is passed with the static adapter to
 * PlayerSetSosButtonItemMenu for adding or editing an entry. A manage toggle shows or hides
 * per-row delete and edit buttons, and deleting an entry also removes its group. Confirm writes
 * the whole list back through updateSosButtonConfig, while cancel only closes the dialog.
 */
package cn.renleno.www.player.activity.hospital.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.player.R;
import cn.renleno.www.player.manager.hospital.SosEventManager;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PlayerSetSosButtonMenu {

    /**
     * Assigned again on every build and set to null on confirm.
     */
    private static Spinner styleSpinner;
    /**
     * One list instance serves the whole class lifetime: build clears and refills it rather than
     * replacing it, so the adapter and the item menu always work on the same object.
     */
    private static List<SosButtonModel> sosButtonList;
    private static UniversalRecyclerAdapter<SosButtonModel> adapter;
    /**
     * Read by every row bind to decide button visibility. Because it is static, it keeps its value
     * across dialogs, so a dialog opened after the manage toggle was left on starts in edit mode.
     */
    private static boolean isEdit = false;

    static {
        sosButtonList = new ArrayList<>();
    }
    public static void build(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.sos_button_group_layout, null);
        styleSpinner = ll.findViewById(R.id.style_spinner);
        List<SosButtonStyle> sosButtonStyleList = Arrays.asList(SosButtonStyle.SOS_BUTTON_STYLES);
        final ArrayAdapter<SosButtonStyle> patternAdapter = new ArrayAdapter<>(
                context,
                R.layout.spinner_text ,
                sosButtonStyleList);
        patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner is made unclickable, disabled and unfocusable, so here it only displays the
        // default style and cannot be changed.
        styleSpinner.setClickable(false);
        styleSpinner.setEnabled(false);
        styleSpinner.setFocusable(false);
        styleSpinner.setAdapter(patternAdapter);
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                SosButtonStyle item = patternAdapter.getItem(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Finds the index of the default style by equals. positon stays -1 when no style matches,
        // and that value is passed to setSelection unchanged.
        SosButtonStyle defaultSosButtonStyle = SosEventManager.getInstance(context).getDefaultSosButtonStyle();
        int positon = -1;
        for (int i =0 ; i < sosButtonStyleList.size() ; i++) {
            if (sosButtonStyleList.get(i).equals(defaultSosButtonStyle)) {
                positon = i;
                break;
            }
        }
        styleSpinner.setSelection(positon);

        RecyclerView recyclerView = ll.findViewById(R.id.lineOfStitchesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // When the manager returns null, the static list keeps its previous contents; otherwise
        // they are replaced with the manager's entries.
        List<SosButtonModel> list = SosEventManager.getInstance(context).getSosButtonModelList();
        if (list != null) {
            sosButtonList.clear();
            sosButtonList.addAll(list);
        }
        // The adapter is stored in the static field before any click can happen, because the
        // delete, manage, add and edit handlers all read it from there.
        recyclerView.setAdapter(adapter =  new UniversalRecyclerAdapter<SosButtonModel>(R.layout.sos_button_recycle_item, context,sosButtonList) {
            @Override
            public void setContent(ViewHolder viewHolder, final SosButtonModel data, int position) {
                final ImageButton deletebtn = viewHolder.getItemView().findViewById(R.id.deletebtn);
                final ImageButton edit = viewHolder.getItemView().findViewById(R.id.edit);
                TextView stitch = viewHolder.getItemView().findViewById(R.id.stitch);
                TextView styleText = viewHolder.getItemView().findViewById(R.id.style);
                TextView belongRoom = viewHolder.getItemView().findViewById(R.id.belongRoom);
                TextView content = viewHolder.getItemView().findViewById(R.id.content);
                stitch.setText(data.getStitch());
                // Every entry needs a non-null style, since its name is read without a check.
                styleText.setText(data.getStyle().getName());
                // Entries of the current room get the label. Others get an empty label, so a
                // recycled row doesn't keep an earlier row's text.
                if (data.isBelongRoom()) {
                    belongRoom.setText("本房间");
                }else {
                    belongRoom.setText("");
                }
                content.setText(data.getContent());

                if (isEdit) {
                    deletebtn.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                }else {
                    deletebtn.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }

                // Overrides the manage toggle: entries of style SOS_STYLE_ONE with an even stitch
                // code never show delete or edit. For example, stitch code 4 hides both buttons,
                // while stitch code 3 follows isEdit.
                if (SosButtonStyle.SOS_STYLE_ONE.equals(data.getStyle()) && data.getStitchCode() % 2 == 0) {
                    deletebtn.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }

                deletebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The deletion runs only after the user picks the positive button in this
                        // dialog; the negative button just dismisses it.
                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
                        builder.setMessage("是否确定删除该配置？");
                        builder.setCancelable(true);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped entry is removed first, by equals, so it goes even
                                // when it has no group id.
                                sosButtonList.remove(data);
                                // Also drop every entry that shares the removed entry's group
                                Iterator<SosButtonModel> i = sosButtonList.iterator();
                                // The sweep skips entries with an empty group id, so ungrouped
                                // entries are never taken along. If the tapped entry has group
                                // "A", every remaining "A" entry is removed.
                                while (i.hasNext()) {
                                    SosButtonModel o = i.next();
                                    if( !TextUtils.isEmpty(o.getGroupId()) && o.getGroupId().equals(data.getGroupId())) {
                                        i.remove();
                                    }
                                }

                                // Rebinds the list after the in-place removal; nothing is
                                // persisted until confirm.
                                adapter.changeData(sosButtonList);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        android.app.AlertDialog aler = builder.create();
                        aler.show();
                    }
                });

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the shared list and adapter plus this row's entry, whereas the
                        // add button passes null for the entry.
                        PlayerSetSosButtonItemMenu.build(context, sosButtonList,adapter,data);
                    }
                });
            }
        });




        AlertDialog d = new CustomAlertDialog.Builder(context)
                .setView(ll)
                .show();

        // One listener handles all four buttons by view id and holds the dialog, so confirm and
        // cancel can close it.
        SetSosButtonListener sl = new SetSosButtonListener(context, d);
        ll.findViewById(R.id.addbtn).setOnClickListener(sl);
        ll.findViewById(R.id.managebtn).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
    }

    private static class SetSosButtonListener implements View.OnClickListener {

        Context context;
        AlertDialog d;

        public SetSosButtonListener(Context context, AlertDialog d) {
            this.context = context;
            this.d=d;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addbtn:
                    PlayerSetSosButtonItemMenu.build(context, sosButtonList,adapter,null);
                    break;
                case R.id.managebtn:
                    // Flips edit mode and rebinds every row, so the delete and edit buttons appear
                    // or disappear together.
                    isEdit = !isEdit;
                    adapter.changeData(sosButtonList);
                    break;
                case R.id.confirm:
                    // Only this branch saves the list; the manager gets the context both for
                    // lookup and as an argument.
                    SosEventManager.getInstance(context).updateSosButtonConfig(context, sosButtonList);
                    styleSpinner = null;
                    d.cancel();
                    break;
                case R.id.cancel:
                    // Closes without saving. Changes already made stay in the static list until
                    // the next build reloads it from the manager.
                    d.cancel();
                    break;
                default:
                    break;
            }
        }
    }
}
