/*
 * Shows a program's broadcast schedule as an editable list and returns the edited list through
 * OnScheduleResultListener when confirm is tapped. The constructor appends one empty
 * BroadcastScheduleBean to the caller's list. The adapter draws whichever row is last as an add
 * button instead of an entry, so the data holds the entries plus that trailing marker until
 * confirm removes it. Entry rows edit their bean in place through TimeSelectDialog,
 * PlayTimesDialog and the weekday checkboxes. The terminal button reads the program's saved device
 * ids from the broadcast_selected_terminal table and opens TerminalSelectDialog with them. On its
 * result, it replaces that program's rows in the table.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.Fragment.broadcast.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.playercomponents.components.util.Fragment.broadcast.TerminalSelectBean;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Everything is built in the constructor, not in onCreate, so the views and adapter exist as soon
 * as the dialog object does.
 */
public class BroadcastScheduleDialog extends BaseDialog {

    TextView mTvTitle;
    RecyclerView mRecyclerViewMessage;
    TextView mTvBroadcastTerminal;
    TextView mTvConfirm;
    /**
     * Shared with DataAdapter, which reads its size and data through this outer field to find the
     * marker row and to add or remove beans.
     */
    UniversalRecyclerAdapter<BroadcastScheduleBean> universalRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * When null, confirm only dismisses and the marker row is not removed.
     */
    private OnScheduleResultListener onScheduleResultListener;

    /**
     * scheduleBeanList must accept add(), because init appends the marker bean to this same list.
     */
    public BroadcastScheduleDialog(Context context, final ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> scheduleBeanList) {
        super(context, R.style.dialogstyle1);
        init(programAudioBean, scheduleBeanList);
    }

    private void init(final ProgramAudioBean programAudioBean,  List<BroadcastScheduleBean> scheduleBeanList) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_broadcast_schedule_layout, null);
        setContentView(rootView);
        // The view was inflated with a null parent, so it only has layout params once
        // setContentView has attached it; reading them before that call would give null. For
        // example, a 1920x1080 screen gives a 1344x864 dialog.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = (int) (Utils.getScreenWidth(getContext()) * 0.7F);
        params.height = (int) (Utils.getScreenHeight(getContext()) * 0.8F);
        rootView.setLayoutParams(params);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mRecyclerViewMessage = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mTvBroadcastTerminal = (TextView) rootView.findViewById(R.id.tv_broadcast_terminal);
        mTvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);

        mTvTitle.setText(String.format(getContext().getResources().getString(R.string.set_program_audio_schedule_title), programAudioBean.getProgramName()));

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);

        // The adapter starts with no data; changeData below supplies the list once the marker bean
        // has been appended.
        universalRecyclerAdapter = new DataAdapter(R.layout.item_broadcast_schedule, getContext(), null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);

        // The trailing empty bean is the "add" row
        scheduleBeanList.add(new BroadcastScheduleBean());
        // From here on, index getDataSize() - 1 is always the marker row. Adding inserts before
        // it, and deleting removes only entry beans.
        universalRecyclerAdapter.changeData(scheduleBeanList);

        // Dismisses before reporting. The beans were already edited in place by the row listeners,
        // so no extra collection step is needed.
        mTvConfirm.setOnClickListener(v -> {
            dismiss();
            if (onScheduleResultListener != null) {
                // Removes the marker by index. For example, two entries plus the marker give size
                // 3, and index 2 is dropped, so the listener receives only the two real entries.
                universalRecyclerAdapter.getDatas().remove(universalRecyclerAdapter.getDataSize() - 1);
                onScheduleResultListener.onScheduleResult(universalRecyclerAdapter.getDatas());
            }
        });

        mTvBroadcastTerminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                // The manager's onCreate is called with a readable database on every tap, before
                // the query that follows.
                sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());

                //从数据库里查询数据，作为终端部署对话框初始化数据
                List<TerminalSelectBean> terminalSelectedList = new ArrayList<>();
                // Selects this program's rows by program_uuid. Only device_id is read, so each
                // TerminalSelectBean carries just its device id. A null cursor leaves the
                // preselection list empty.
                Cursor cursorSelected = sqLiteManager.queryData("broadcast_selected_terminal", null, "program_uuid=?", new String[]{programAudioBean.getUuid()}, null, null, null, null);
                if (cursorSelected != null) {
                    while (cursorSelected.moveToNext()) {
                        TerminalSelectBean terminalSelectBean = new TerminalSelectBean();
                        terminalSelectBean.setDeviceId(cursorSelected.getString(cursorSelected.getColumnIndex("device_id")));
                        terminalSelectedList.add(terminalSelectBean);
                    }
                }

                // The loaded list becomes the dialog's initial selection, so reopening it shows
                // what was last saved for this program.
                TerminalSelectDialog terminalSelectDialog = new TerminalSelectDialog(getContext(), terminalSelectedList);

                terminalSelectDialog.setOnTerminalSelectListener(new TerminalSelectDialog.OnTerminalSelectListener() {
                    // Replaces the saved set instead of merging. All of the program's rows are
                    // deleted first, so an empty result clears its terminals. Without the delete,
                    // repeated saves would pile up duplicate device rows.
                    @Override
                    public void onSetResult(List<TerminalSelectBean> terminalSelectBeanList) {
                        //先删除之前存在的终端部署记录
                        sqLiteManager.deleteData("broadcast_selected_terminal", "program_uuid", programAudioBean.getUuid());

                        //再添加新的终端部署记录
                        if(terminalSelectBeanList.size() > 0){
                            // The column order here must match the element order of each Object[]
                            // below: uuid, device id, then timestamp.
                            String cols = "program_uuid,device_id,submit_time";
                            List<Object[]> list = new ArrayList<>();
                            for(int i=0; i<terminalSelectBeanList.size(); i++) {
                                // Each row gets a submit_time string made by formatting the
                                // current Date with DateUtil's output pattern.
                                Object[] data = {programAudioBean.getUuid(), terminalSelectBeanList.get(i).getDeviceId(), DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date())};
                                list.add(data);
                            }
                            // All new rows go in through a single batch call, and only when the
                            // selection is non-empty.
                            sqLiteManager.batchInsertTable("broadcast_selected_terminal", cols, list);
                        }
                    }
                });
                terminalSelectDialog.show();
            }
        });
    }

    /**
     * Must be set before confirm is tapped for the edited list to be delivered.
     */
    public void setOnScheduleResultListener(OnScheduleResultListener onScheduleResultListener) {
        this.onScheduleResultListener = onScheduleResultListener;
    }

    /**
     * Receives the schedule entries with the add marker already removed.
     */
    public interface OnScheduleResultListener {
        void onScheduleResult(List<BroadcastScheduleBean> broadcastScheduleBeanList);
    }

    /**
     * Binds one row layout for both roles. Position decides whether the row shows the add frame or
     * the entry content, so both visibilities are set on every bind to undo a recycled view's
     * previous role.
     */
    private class DataAdapter extends UniversalRecyclerAdapter<BroadcastScheduleBean> {
        public DataAdapter(int itemID, Context context, List<BroadcastScheduleBean> datas) {
            super(itemID, context, datas);
        }

        @SuppressLint("NewApi")
        @Override
        public void setContent(ViewHolder viewHolder, final BroadcastScheduleBean data, final int position) {
            LinearLayout llayoutContent = viewHolder.getItemView().findViewById(R.id.llayout_content);
            FrameLayout frameLayout = viewHolder.getItemView().findViewById(R.id.fl_add_flag);
            // Compares against the outer adapter's size. For example, with size 3, position 2
            // becomes the add row and positions 0 and 1 are entries.
            if (position == (universalRecyclerAdapter.getDataSize() - 1)) {
                llayoutContent.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inserts a fresh empty bean at index size - 1, just before the marker.
                        // With size 3 it lands at index 2 and the marker moves to 3, so the marker
                        // stays last.
                        universalRecyclerAdapter.addData(Arrays.asList(new BroadcastScheduleBean()), universalRecyclerAdapter.getDataSize() - 1);
                    }
                });
            } else {
                llayoutContent.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);

                // Alternates between two fixed background colors by position parity.
                llayoutContent.setBackgroundColor(position % 2 == 0 ? 0x1532B1FF : 0x15AEDEF4);
                final TextView tvStartTime = viewHolder.getItemView().findViewById(R.id.tv_start_time);
                final TextView tvPlayTime = viewHolder.getItemView().findViewById(R.id.tv_play_time);
                final CheckBox cbAll = viewHolder.getItemView().findViewById(R.id.cb_all);
                final CheckBox cbMonday = viewHolder.getItemView().findViewById(R.id.cb_monday);
                final CheckBox cbThuesday = viewHolder.getItemView().findViewById(R.id.cb_thuesday);
                final CheckBox cbWensday = viewHolder.getItemView().findViewById(R.id.cb_wensday);
                final CheckBox cbThursday = viewHolder.getItemView().findViewById(R.id.cb_thursday);
                final CheckBox cbFriday = viewHolder.getItemView().findViewById(R.id.cb_friday);
                final CheckBox cbSaturday = viewHolder.getItemView().findViewById(R.id.cb_saturday);
                final CheckBox cbSunday = viewHolder.getItemView().findViewById(R.id.cb_sunday);
                ImageView imgDelete = viewHolder.getItemView().findViewById(R.id.img_delete);

                tvStartTime.setText(data.getStartTime());
                tvPlayTime.setText(String.valueOf(data.getPlayTimes()));
                // Listeners are detached before the checkboxes are restored. Otherwise setChecked
                // on a recycled view would fire the previous row's listener, writing into the old
                // bean and, for cbAll, cascading to every day.
                cbAll.setOnCheckedChangeListener(null);
                cbMonday.setOnCheckedChangeListener(null);
                cbThuesday.setOnCheckedChangeListener(null);
                cbWensday.setOnCheckedChangeListener(null);
                cbThursday.setOnCheckedChangeListener(null);
                cbFriday.setOnCheckedChangeListener(null);
                cbSaturday.setOnCheckedChangeListener(null);
                cbSunday.setOnCheckedChangeListener(null);
                // Restores cbAll from the bean's own flag without touching the day boxes, because
                // no listener is attached yet.
                cbAll.setChecked(data.isEnableAllWeek());
                cbMonday.setChecked(data.isEnableMonday());
                cbThuesday.setChecked(data.isEnableThuesday());
                cbWensday.setChecked(data.isEnableWensday());
                cbThursday.setChecked(data.isEnableThursday());
                cbFriday.setChecked(data.isEnableFriday());
                cbSaturday.setChecked(data.isEnableSaturday());
                cbSunday.setChecked(data.isEnableSunday());

                tvPlayTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayTimesDialog playTimesDialog = new PlayTimesDialog(BroadcastScheduleDialog.this.getContext(), data.getPlayTimes());
                        playTimesDialog.setOnPlayTimesSetListener(new PlayTimesDialog.OnPlayTimesSetListener() {
                            @Override
                            public void onSetResult(int playTime) {
                                data.setPlayTimes(playTime);
                            }
                        });
                    }
                });

                // Removes this row's bean by identity. The marker is a separate bean, so it is
                // never matched here.
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        universalRecyclerAdapter.removeData(data);
                    }
                });

                tvStartTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expects getStartTime() to hold an hour and a minute separated by a
                        // colon. Both parts go through Integer.parseInt, which throws on anything
                        // else.
                        int hour = Integer.parseInt(data.getStartTime().split(":")[0]);
                        int minutes = Integer.parseInt(data.getStartTime().split(":")[1]);
                        TimeSelectDialog timeSelectDialog = new TimeSelectDialog(BroadcastScheduleDialog.this.getContext());
                        timeSelectDialog.setTimepicker(hour, minutes);
                        timeSelectDialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(int hour, int minute) {
                                // Zero-pads both parts. For example, hour 9 and minute 5 become
                                // "09:05", which the parsing above can read back.
                                String startTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                                data.setStartTime(startTime);
                                // Updates the bean and the label directly, without notifying the
                                // adapter, because only this row's text changes.
                                tvStartTime.setText(data.getStartTime());
                            }
                        });
                        timeSelectDialog.show();
                    }
                });

                // Opens with the bean's current count. The result is written to both the bean and
                // the label, so the row stays correct without a rebind.
                tvPlayTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayTimesDialog playTimesDialog = new PlayTimesDialog(BroadcastScheduleDialog.this.getContext(), data.getPlayTimes());
                        playTimesDialog.setOnPlayTimesSetListener(new PlayTimesDialog.OnPlayTimesSetListener() {
                            @Override
                            public void onSetResult(int playTime) {
                                data.setPlayTimes(playTime);
                                tvPlayTime.setText(String.valueOf(playTime));
                            }
                        });
                        playTimesDialog.show();
                    }
                });

                // One listener serves all eight checkboxes and dispatches by comparing the changed
                // button's identity with each captured view.
                CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Setting each day box re-enters this listener only for boxes whose state
                        // actually changes, and that call writes the day flag. A day already
                        // matching isChecked already has the right flag. Toggling a single day
                        // never updates cbAll or the all-week flag.
                        if (buttonView == cbAll) {
                            data.setEnableAllWeek(isChecked);
                            cbMonday.setChecked(isChecked);
                            cbThuesday.setChecked(isChecked);
                            cbWensday.setChecked(isChecked);
                            cbThursday.setChecked(isChecked);
                            cbFriday.setChecked(isChecked);
                            cbSaturday.setChecked(isChecked);
                            cbSunday.setChecked(isChecked);
                        } else if (buttonView == cbMonday) {
                            data.setEnableMonday(isChecked);
                        } else if (buttonView == cbThuesday) {
                            data.setEnableThuesday(isChecked);
                        } else if (buttonView == cbWensday) {
                            data.setEnableWensday(isChecked);
                        } else if (buttonView == cbThursday) {
                            data.setEnableThursday(isChecked);
                        } else if (buttonView == cbFriday) {
                            data.setEnableFriday(isChecked);
                        } else if (buttonView == cbSaturday) {
                            data.setEnableSaturday(isChecked);
                        } else if (buttonView == cbSunday) {
                            data.setEnableSunday(isChecked);
                        }
                    }
                };

                // Attached only after all checked states are restored, so binding itself never
                // fires the cascade.
                cbAll.setOnCheckedChangeListener(checkedChangeListener);
                cbMonday.setOnCheckedChangeListener(checkedChangeListener);
                cbThuesday.setOnCheckedChangeListener(checkedChangeListener);
                cbWensday.setOnCheckedChangeListener(checkedChangeListener);
                cbThursday.setOnCheckedChangeListener(checkedChangeListener);
                cbFriday.setOnCheckedChangeListener(checkedChangeListener);
                cbSaturday.setOnCheckedChangeListener(checkedChangeListener);
                cbSunday.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }
}
