/*
 * Shows a dialog for viewing and editing the SOS button configuration. It loads the default style
 * and the saved button list from SosEventManager into the static sosButtonList and shows the list
 * in a RecyclerView. The user can add, edit or delete entries and toggle edit mode, and Confirm
 * writes the list back through updateSosButtonConfig. The static fields are shared by build, the
 * row callbacks, SetSosButtonListener and PlayerSetSosButtonItemMenu, which gets the list and
 * adapter. build must run before any of those callbacks fire, because it assigns adapter and the
 * spinner.
 */
package cn.renleno.www.player.activity.base.menu;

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
     * Static, so the edit mode is not reset by build and carries over into the next dialog opened
     * in the same process.
     */
    private static boolean isEdit = false;

    private static UniversalRecyclerAdapter<SosButtonModel> adapter;
    /**
     * Shared working copy that every change edits in place; nothing is persisted until Confirm,
     * and Cancel leaves in-memory edits here until the next build reloads it.
     */
    private static List<SosButtonModel> sosButtonList = new ArrayList<>();

    private static Spinner styleSpinner;

    public static void build(final Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 绑定布局文件
        LinearLayout ll = (LinearLayout) inflater.inflate(
                R.layout.sos_button_group_layout, null);

        styleSpinner = (Spinner) ll.findViewById(R.id.style_spinner);
        List<SosButtonStyle> sosButtonStyleList = Arrays.asList(SosButtonStyle.SOS_BUTTON_STYLES);
        final ArrayAdapter<SosButtonStyle> patternAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_text, sosButtonStyleList);
        patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner only displays the manager's default style; these three calls keep the user
        // from changing it.
        styleSpinner.setClickable(false);
        styleSpinner.setEnabled(false);
        styleSpinner.setFocusable(false);
        styleSpinner.setAdapter(patternAdapter);
        styleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SosButtonStyle sosButtonStyle = patternAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SosButtonStyle defaultSosButtonStyle = SosEventManager.getInstance(context).getDefaultSosButtonStyle();
        int position = -1;
        // Linear search with equals; for example, if the default equals the third entry, position
        // becomes 2, and it stays -1 when no entry matches.
        for (int i = 0; i < sosButtonStyleList.size(); i++) {
            if (sosButtonStyleList.get(i).equals(defaultSosButtonStyle)) {
                position = i;
                break;
            }
        }
        styleSpinner.setSelection(position);

        RecyclerView recyclerView = (RecyclerView) ll.findViewById(R.id.lineOfStitchesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
//        添加预先设置的条目
        List<SosButtonModel> list = SosEventManager.getInstance(context).getSosButtonModelList();
        // When the manager returns null, the list is not cleared and keeps whatever a previous
        // dialog left in it.
        if (list != null) {
            sosButtonList.clear();
            sosButtonList.addAll(list);
        }
        // The adapter is assigned to the static field inline so the delete and edit handlers and
        // SetSosButtonListener can refresh it later.
        recyclerView.setAdapter(adapter = new UniversalRecyclerAdapter<SosButtonModel>(R.layout.sos_button_recycle_item, context, sosButtonList) {
            @Override
            public void setContent(ViewHolder viewHolder, final SosButtonModel data, int position) {
                //设置删除图标是否显示
                final ImageButton deleteButton = viewHolder.getItemView().findViewById(R.id.deletebtn);
                //设置修改图标是否显示
                final ImageButton editButton = viewHolder.getItemView().findViewById(R.id.edit);
                //设置针数
                TextView stitchText = viewHolder.getItemView().findViewById(R.id.stitch);
                //设置样式
                TextView styleText = viewHolder.getItemView().findViewById(R.id.style);
                //设置是否为本房间模块
                TextView belongRoom = viewHolder.getItemView().findViewById(R.id.belongRoom);
                //设置内容
                TextView contentText = viewHolder.getItemView().findViewById(R.id.content);

                stitchText.setText(data.getStitch());
                styleText.setText(data.getStyle().getName());
                if (data.isBelongRoom()) {
                    belongRoom.setText("本房间");
                }else {
                    belongRoom.setText("");
                }
                contentText.setText(data.getContent());

                // Edit mode decides whether each bound row shows its delete and edit icons, so
                // toggling isEdit only takes effect after a rebind.
                if (isEdit) {
                    deleteButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                }else {
                    deleteButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
                // Applied after the edit-mode check, so it overrides it: a SOS_STYLE_ONE entry
                // with stitch code 4 never shows the icons, while one with code 5 follows isEdit.
                if (SosButtonStyle.SOS_STYLE_ONE.equals(data.getStyle()) && data.getStitchCode() % 2 == 0) {
                    deleteButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }


                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
                        builder.setMessage("是否确定删除该配置？");
                        builder.setCancelable(true);
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the tapped entry and then every other entry
                                        // whose non-empty groupId equals its groupId;
                                        // Iterator.remove is used because removing through the
                                        // list while iterating would throw
                                        // ConcurrentModificationException.
                                        sosButtonList.remove(data);
                                        Iterator<SosButtonModel> i = sosButtonList.iterator();
                                        while (i.hasNext()) {
                                            SosButtonModel o = i.next();
                                            if (!TextUtils.isEmpty(o.getGroupId()) && o.getGroupId().equals(data.getGroupId())) {
                                                i.remove();
                                            }
                                        }
                                        // Rebinds the rows from the shrunken list; the change
                                        // stays in memory until Confirm.
                                        adapter.changeData(sosButtonList);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog aler = builder.create();
                        aler.show();
                    }
                });



                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing the row's model opens the item editor on that entry, whereas the
                        // add button passes null.
                        PlayerSetSosButtonItemMenu.build(context, sosButtonList, adapter, data);
                    }
                });
            }
        });

        // The dialog is shown first so its instance can be handed to the listener, which needs it
        // to close the dialog.
        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();

        View.OnClickListener sl = new SetSosButtonListener(context, d);

        ll.findViewById(R.id.addbtn).setOnClickListener(sl);
        ll.findViewById(R.id.managebtn).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);

    }



    /**
     * Handles the add, manage, confirm and cancel buttons of one dialog, choosing the action by
     * view id.
     */
    private static class SetSosButtonListener implements View.OnClickListener {
        Context context;
        AlertDialog d;

        public SetSosButtonListener(Context context, AlertDialog d) {
            this.context = context;
            this.d = d;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.addbtn:
                    PlayerSetSosButtonItemMenu.build(context, sosButtonList, adapter, null);
                    break;

                case R.id.cancel:
                    d.cancel();
                    break;
                case R.id.confirm:
                    // Persists the current in-memory list; Cancel skips this step.
                    SosEventManager.getInstance(context).updateSosButtonConfig(context, sosButtonList);
                    styleSpinner = null;
                    d.cancel();
                    break;
                case R.id.managebtn:
                    // Flips edit mode and rebinds every row so the icon visibility follows the new
                    // value.
                    isEdit = !isEdit;
                    adapter.changeData(sosButtonList);
                    break;
            }
        }
    }
}
