/*
 * Lets the user edit the weekly play schedule of one program audio and choose its broadcast
 * terminals. The constructor inflates the layout, sizes the dialog to the screen, and appends a
 * blank bean to the caller's list as a trailing add row before giving the list to the adapter.
 * DataAdapter renders that last row as an add button. It renders every other row as an editable
 * entry whose start time, play count and weekday flags are written straight into its bean. Confirm
 * strips the trailing row and passes the list to OnScheduleResultListener. The terminal button
 * reads and rewrites the stored terminal selection for the program's uuid.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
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
import cn.renleno.www.player.R;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.model.hospital.TerminalSelectBean;
import cn.renleno.www.player.services.db.BroadcastSelectedTerminalTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.Arrays;
import java.util.List;

public class BroadcastScheduleDialog extends BaseDialog {

    TextView mTvBroadcastTerminal;
    TextView mTvTitle;
    TextView mTvConfirm;
    RecyclerView mRecyclerViewMessage;

    LinearLayoutManager linearLayoutManager;
    UniversalRecyclerAdapter<BroadcastScheduleBean> universalRecyclerAdapter;

    private OnScheduleResultListener onScheduleResultListener;

    /**
     * Binds schedule beans to item rows. It reaches the list through the outer
     * universalRecyclerAdapter field, which holds this same adapter instance once init has run.
     */
    private class DataAdapter extends UniversalRecyclerAdapter<BroadcastScheduleBean> {

        /**
         * 构造方法
         */
        public DataAdapter(int itemID, Context context, List<BroadcastScheduleBean> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, BroadcastScheduleBean data, int position) {
            LinearLayout llayoutContent = viewHolder.getItemView().findViewById(R.id.llayout_content);
            FrameLayout frameLayout = viewHolder.getItemView().findViewById(R.id.fl_add_flag);
            // The last position is the placeholder bean appended in init, so it hides the content
            // views and shows only the add button. Both branches set both visibilities, because a
            // recycled view may have held either kind of row.
            if (position == universalRecyclerAdapter.getDataSize() - 1) {
                llayoutContent.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes index size-1, just ahead of the placeholder. With two entries
                        // plus the placeholder (size 3), the new bean goes to index 2 and the
                        // placeholder moves to 3.
                        universalRecyclerAdapter.addData(Arrays.asList(new BroadcastScheduleBean()), universalRecyclerAdapter.getDataSize() - 1);
                    }
                });
            } else {
                llayoutContent.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                // Even and odd positions get different translucent tints so neighbouring entries
                // can be told apart.
                llayoutContent.setBackgroundColor(position % 2 == 0 ? 0x1532b1ff : 0x15aedef4);
                TextView tvStartTime = viewHolder.getItemView().findViewById(R.id.tv_start_time);
                TextView tvPlayTime = viewHolder.getItemView().findViewById(R.id.tv_play_time);
                CheckBox cbAll = viewHolder.getItemView().findViewById(R.id.cb_all);
                CheckBox cbMonday = viewHolder.getItemView().findViewById(R.id.cb_monday);
                CheckBox cbThuesday = viewHolder.getItemView().findViewById(R.id.cb_thuesday);
                CheckBox cbWensday = viewHolder.getItemView().findViewById(R.id.cb_wensday);
                CheckBox cbThursday = viewHolder.getItemView().findViewById(R.id.cb_thursday);
                CheckBox cbFriday = viewHolder.getItemView().findViewById(R.id.cb_friday);
                CheckBox cbSaturday = viewHolder.getItemView().findViewById(R.id.cb_saturday);
                CheckBox cbSunday = viewHolder.getItemView().findViewById(R.id.cb_sunday);
                ImageView imgDelete = viewHolder.getItemView().findViewById(R.id.img_delete);
                tvStartTime.setText(data.getStartTime());
                tvPlayTime.setText(String.valueOf(data.getPlayTimes()));
                // Listeners are cleared before setChecked because a recycled row still carries the
                // listener bound to its previous bean. setChecked would fire that listener and
                // copy this bean's flags into the other bean.
                cbAll.setOnCheckedChangeListener(null);
                cbMonday.setOnCheckedChangeListener(null);
                cbThuesday.setOnCheckedChangeListener(null);
                cbWensday.setOnCheckedChangeListener(null);
                cbThursday.setOnCheckedChangeListener(null);
                cbFriday.setOnCheckedChangeListener(null);
                cbSaturday.setOnCheckedChangeListener(null);
                cbSunday.setOnCheckedChangeListener(null);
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
                            public void onSetResult(int times) {
                                data.setPlayTimes(times);
                            }
                        });
                    }
                });
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        universalRecyclerAdapter.removeData(data);
                    }
                });
                tvStartTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expects the start time as two numeric parts around a colon. For example,
                        // "08:30" seeds the picker with hour 8 and minutes 30. A value without a
                        // colon or with non-numeric parts throws here.
                        int hour = Integer.parseInt(data.getStartTime().split(":")[0]);
                        int minutes = Integer.parseInt(data.getStartTime().split(":")[1]);
                        TimeSelectDialog selectDialog = new TimeSelectDialog(BroadcastScheduleDialog.this.getContext());
                        selectDialog.setTimepicker(hour, minutes);
                        selectDialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(int hour, int minute) {
                                // Zero-pads both parts so the stored value keeps the form the
                                // split above parses. For example, hour 7 and minute 5 become
                                // "07:05".
                                data.setStartTime(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                                tvStartTime.setText(data.getStartTime());
                            }
                        });
                        selectDialog.show();
                    }
                });
                // Opens the play count picker seeded with the current count. The chosen count is
                // written to the bean and shown in the row at once.
                tvPlayTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayTimesDialog playTimesDialog = new PlayTimesDialog(BroadcastScheduleDialog.this.getContext(), data.getPlayTimes());
                        playTimesDialog.setOnPlayTimesSetListener(new PlayTimesDialog.OnPlayTimesSetListener() {
                            @Override
                            public void onSetResult(int times) {
                                data.setPlayTimes(times);
                                tvPlayTime.setText(String.valueOf(times));
                            }
                        });
                        playTimesDialog.show();
                    }
                });
                // One listener serves all eight boxes and tells them apart by identity. Toggling
                // the all-week box sets every day box. Since the listener is already attached,
                // those calls re-enter here and update each day flag whose box actually changes
                // state.
                CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                // Attached only after the initial setChecked calls above, so filling the row from
                // the bean does not write back into it.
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

    /**
     * Appends the placeholder to the passed list itself, so the caller's list grows by one.
     */
    public BroadcastScheduleDialog(Context ctx, ProgramAudioBean programAudioBean,
            List<BroadcastScheduleBean> broadcastScheduleBeans) {
        super(ctx, R.style.dialogstyle1);
        init(programAudioBean, broadcastScheduleBeans);
    }

    private void init(final ProgramAudioBean programAudioBean,
            List<BroadcastScheduleBean> broadcastScheduleBeans) {
        ViewGroup dialogContent = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_broadcast_schedule_layout, null);
        setContentView(dialogContent);
        ViewGroup.LayoutParams layoutParams = dialogContent.getLayoutParams();
        // Layout params are read only after setContentView, since a view inflated with a null
        // parent has none until the dialog attaches it. For example, on a 1920 by 1080 screen the
        // dialog becomes 1344 by 864 pixels.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext())*0.7f);
        layoutParams.height =  (int) (ScreenUtil.getScreenHeight(getContext())*0.8f);
        dialogContent.setLayoutParams(layoutParams);
        mTvTitle = (TextView) dialogContent.findViewById(R.id.tv_title);
        mRecyclerViewMessage = (RecyclerView) dialogContent.findViewById(R.id.recyclerview);
        mTvBroadcastTerminal = (TextView) dialogContent.findViewById(R.id.tv_broadcast_terminal);
        mTvConfirm = (TextView) dialogContent.findViewById(R.id.tv_confirm);
        // The title resource is a format pattern that takes the program name.
        mTvTitle.setText(String.format(getContext().getResources().getString(
                R.string.set_program_audio_schedule_title), programAudioBean.getProgramName()));
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // Created with no data; the list is supplied below by changeData once the placeholder is
        // appended.
        universalRecyclerAdapter = new DataAdapter(R.layout.item_broadcast_schedule, getContext(), null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        // Appends the blank bean that DataAdapter treats as the add row. It must remain the last
        // element for the position check in setContent to hold.
        broadcastScheduleBeans.add(new BroadcastScheduleBean());
        universalRecyclerAdapter.changeData(broadcastScheduleBeans);

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is removed only when a listener is set; without one, the data
                // keeps its trailing blank bean.
                dismiss();
                if (onScheduleResultListener != null) {
                    universalRecyclerAdapter.getDatas().remove(universalRecyclerAdapter.getDataSize() - 1);
                    // The list passed on holds only the real entries.
                    onScheduleResultListener.onScheduleResult(universalRecyclerAdapter.getDatas());
                }
            }
        });

        mTvBroadcastTerminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaseTable.getInstance looks the table up by class name and the result is cast,
                // so the registered instance must be a BroadcastSelectedTerminalTable.
                BroadcastSelectedTerminalTable terminalTable = (BroadcastSelectedTerminalTable)
                        BaseTable.getInstance(BroadcastSelectedTerminalTable.class.getName());
                // Terminals already stored for this program's uuid are loaded to prefill the
                // selection dialog.
                List<TerminalSelectBean> terminalSelectBeans = terminalTable.queryDataByUuid(programAudioBean.getUuid());
                TerminalSelectDialog terminalSelectDialog = new TerminalSelectDialog(getContext(), terminalSelectBeans);
                terminalSelectDialog.setOnTerminalSelectListener(new TerminalSelectDialog.OnTerminalSelectListener() {
                    @Override
                    public void onSetResult(List<TerminalSelectBean> selectedList) {
                        BroadcastSelectedTerminalTable broadcastTerminal = (BroadcastSelectedTerminalTable)
                            BaseTable.getInstance(BroadcastSelectedTerminalTable.class.getName());
                        // Replaces rather than merges. All stored terminals for the program are
                        // deleted first, then the new selection is inserted, so an empty selection
                        // leaves the program with none.
                        broadcastTerminal.deleteDataByUuid(programAudioBean.getUuid());
                        if(selectedList.size() > 0){
                            broadcastTerminal.batchInsertTable(selectedList, programAudioBean);
                        }
                    }
                });
                terminalSelectDialog.show();
            }
        });
    }

    /**
     * Must be set before Confirm is pressed for the result to be delivered and the placeholder
     * stripped.
     */
    public void setOnScheduleResultListener(
            OnScheduleResultListener onScheduleResultListener) {
        this.onScheduleResultListener = onScheduleResultListener;
    }

    /**
     * Receives the edited schedule list with the trailing add row already removed.
     */
    public interface OnScheduleResultListener {
        void onScheduleResult(List<BroadcastScheduleBean> scheduleBeans);
    }
}
