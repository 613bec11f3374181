/*
 * Backs an expandable list of broadcast programs, where each group is a program and each child is
 * one of its audio clips, and keeps a local SQLite store in step with the edits made from the
 * rows. The list passed to the constructor is both the data source and the state that the click
 * handlers change, and its last entry is drawn as an add-program tile instead of a program. Group
 * and child views attach handlers to their buttons. These handlers change the list, call
 * notifyDataSetChanged, write to the program_audio_list, broadcast_schedules and
 * broadcast_selected_terminal tables through SQLiteManager, and then pass the event to the
 * optional group or child listener. Each database step first calls onCreate on the readable
 * database before it queries or writes.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.broadcast;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.dialog.BroadcastScheduleDialog;
import cn.renleno.www.playercomponents.components.util.dialog.ProgramSetDialog;
import cn.renleno.www.playercomponents.components.util.view.BadgeView;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DateUtil;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProgramAudioExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list itself, not a copy, so additions and removals made here are visible to
     * whoever passed it in; the final element is reserved for the add tile.
     */
    List<ProgramAudioBean> programAudioBeans;
    /**
     * Used for the badge, the dialogs and the dimension lookup; the views themselves are inflated
     * from the parent's context.
     */
    Context context;

    public ProgramAudioExpandableAdapter(Context context, List<ProgramAudioBean> programAudioBeans) {
        this.context = context;
        this.programAudioBeans = programAudioBeans;
    }

    @Override
    public int getGroupCount() {
        // Includes the add tile, so two programs plus the tile report 3 groups.
        return programAudioBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the group's own child list, so the count drops as soon as a clip is removed from
        // that list.
        return programAudioBeans.get(groupPosition).getChildBeans().size();
    }

    @Override
    public ProgramAudioBean getGroup(int groupPosition) {
        return programAudioBeans.get(groupPosition);
    }

    @Override
    public ProgramAudioBean.ChildBean getChild(int groupPosition, int childPosition) {
        return programAudioBeans.get(groupPosition).getChildBeans().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position-based id; with hasStableIds returning false, ids are not expected to survive
        // inserts or removals that shift positions.
        return getCombinedGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so each listener
        // below is attached to a fresh view bound to the current groupPosition.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expand_group_program_audio, null);
        LinearLayout llayoutContent = (LinearLayout) view.findViewById(R.id.llayout_content);
        LinearLayout llAddFlag = (LinearLayout) view.findViewById(R.id.fl_add_flag);
        // The last position shows only the add tile and hides the program content, whatever data
        // that last element holds.
        if (groupPosition == getGroupCount() - 1) { //添加节目的layout
            llayoutContent.setVisibility(View.GONE);
            llAddFlag.setVisibility(View.VISIBLE);
            llAddFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgramAudioBean programAudioBean = new ProgramAudioBean();
                    programAudioBean.setUuid(UUID.randomUUID().toString());
                    // The name is built before the insert, so with two programs plus the tile
                    // getGroupCount is 3 and the new program gets the prefix followed by 3.
                    programAudioBean.setProgramName("我的播表" + getGroupCount());
                    // Inserting at size minus one keeps the add tile last; with 3 entries the new
                    // program goes to index 2 and the tile moves to index 3.
                    programAudioBeans.add(getGroupCount() - 1, programAudioBean);//新播表添加在最后一个之前
                    notifyDataSetChanged();

                    //更新数据库
                    SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                    // The schema setup runs before the write so the table is present when the
                    // insert runs.
                    sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("program_uuid", programAudioBean.getUuid());
                    // Marks the row as a program rather than a clip; the rename below matches on
                    // this same value.
                    contentValues.put("is_audio", "0");
                    contentValues.put("program_name", programAudioBean.getProgramName());
                    // The timestamp is taken at save time in the formatter that DateUtil provides.
                    contentValues.put("submit_time", DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date()));
                    sqLiteManager.insertData("program_audio_list", contentValues);
                }
            });
        } else { //list数据展示显示
            llayoutContent.setVisibility(View.VISIBLE);
            llAddFlag.setVisibility(View.GONE);

            final ProgramAudioBean programAudioBean = getGroup(groupPosition);
            final TextView tvProgramName = (TextView) view.findViewById(R.id.tv_program_name);
            TextView tvAudioCount = (TextView) view.findViewById(R.id.tv_audio_count);
            ImageView imgAddProgram = (ImageView) view.findViewById(R.id.img_add_program);
            ImageView imgExpandFlag = (ImageView) view.findViewById(R.id.img_expand_flag);
            ImageView imgDeleteProgram = (ImageView) view.findViewById(R.id.img_delete_program);
            ImageView imgScheduleAudio = (ImageView) view.findViewById(R.id.img_schedule_audio);
            ImageView imgBroadcastAtTime = (ImageView) view.findViewById(R.id.img_broadcast_at_time);
            TextView mTvAudioTotalLength = (TextView) view.findViewById(R.id.tv_audio_total_length);

            tvProgramName.setText(programAudioBean.getProgramName());

            int audioCount = getChildrenCount(groupPosition);
            // A count of 0 leaves the label empty; 3 shows the number in full-width parentheses,
            // matching the brackets in the literal.
            tvAudioCount.setText(audioCount == 0 ? "" : "（" + audioCount + "）");
            // ExoMedia's formatMs turns the stored total length, in milliseconds, into a
            // clock-style string.
            mTvAudioTotalLength.setText(TimeFormatUtil.formatMs(programAudioBean.getTotalLength()));

            // A new badge is attached to the schedule icon on each bind; its number comes from the
            // database rather than from the bean.
            BadgeView mBadgeView = new BadgeView(context);
            mBadgeView.setTargetView(imgScheduleAudio);
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
            mBadgeView.setBackground(15, Color.parseColor("#99d3321b"));
            mBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            mBadgeView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
            mBadgeView.setShadowLayer(context.getResources().getDimensionPixelSize(R.dimen.px5), -1, -1, Color.RED);
            mBadgeView.setHideOnNull(true);
            // The stored schedule count is clamped to at least zero before it is shown, and
            // hide-on-null plus the zero-gone setter control when the badge is visible.
            mBadgeView.setBadgeCountWithZeroGone(Math.max(getBroadcastScheduleCount(programAudioBean.getUuid()), 0));

            // The arrow icon reflects the expansion state that the list view passes in, pointing
            // up when expanded and down when collapsed.
            if (isExpanded) {
                imgExpandFlag.setBackgroundResource(R.drawable.ic_up_arrow4);
            } else {
                imgExpandFlag.setBackgroundResource(R.drawable.ic_down_arrow4);
            }

            tvProgramName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens prefilled with the current name, and its callback fires
                    // only when a new name is set.
                    ProgramSetDialog programSetDialog = new ProgramSetDialog(context, programAudioBean.getProgramName());
                    programSetDialog.setOnProgramSetListener(new ProgramSetDialog.OnProgramSetListener() {
                        @Override
                        public void onProgramSet(String programName) {
                            // The bean and the visible text are updated directly without
                            // notifyDataSetChanged, so only this row changes on screen.
                            programAudioBean.setProgramName(programName);
                            tvProgramName.setText(programName);
                            //更新数据库
                            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("program_name", programAudioBean.getProgramName());
                            contentValues.put("submit_time", DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date()));
                            // Matching on both program_uuid and is_audio of 0 limits the rename to
                            // program rows, which are the rows the add handler inserts with that
                            // flag.
                            sqLiteManager.updateData("program_audio_list", contentValues, "program_uuid=? AND is_audio=?",
                                    new String[]{programAudioBean.getUuid(), "0"});
                        }
                    });
                    programSetDialog.show();
                }
            });

            imgAddProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupItemClickListener != null) {
                        // Adding clips is left to the listener; nothing happens here if no
                        // listener is set.
                        onGroupItemClickListener.onAudioAddAction(programAudioBean);
                    }
                }
            });

            imgDeleteProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the bean by object identity from the shared list before the database
                    // rows go, so the UI updates even if a later step fails.
                    programAudioBeans.remove(programAudioBean);
                    notifyDataSetChanged();

                    SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                    sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                    // Deletes every row keyed by this program's uuid in the program list, the
                    // fixed-time schedules and the selected terminals tables.
                    sqLiteManager.deleteData("program_audio_list", "program_uuid",
                            programAudioBean.getUuid());
                    //删除相关的定点播计划
                    sqLiteManager.deleteData("broadcast_schedules", "program_uuid",
                            programAudioBean.getUuid());
                    //删除相关的播放终端
                    sqLiteManager.deleteData("broadcast_selected_terminal",
                            "program_uuid", programAudioBean.getUuid());

                    // The listener is told after both the list and the database are updated, so it
                    // sees the program already gone.
                    if (onGroupItemClickListener != null) {
                        onGroupItemClickListener.onProgramDeleteAction(programAudioBean);
                    }
                }
            });

            imgScheduleAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<BroadcastScheduleBean> scheduleBeans = new ArrayList<>();
                    //从数据库中取
                    SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                    sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                    // Loads every schedule row for this program in database order to seed the
                    // dialog.
                    Cursor cursor = sqLiteManager.queryData("broadcast_schedules", null, "program_uuid=?",
                            new String[]{programAudioBean.getUuid()}, null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            BroadcastScheduleBean broadcastScheduleBean = new BroadcastScheduleBean();
                            broadcastScheduleBean.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                            broadcastScheduleBean.setPlayTimes(cursor.getInt(cursor.getColumnIndex("play_times")));
                            // Each day flag is stored as a string, and only an exact "1" counts as
                            // enabled, so null or any other value reads as false.
                            broadcastScheduleBean.setEnableAllWeek(TextUtils.equals(cursor.getString(cursor.getColumnIndex("is_enable_all_week")), "1"));
                            broadcastScheduleBean.setEnableMonday(TextUtils.equals(cursor.getString(cursor.getColumnIndex("is_enable_monday")), "1"));
                            String isEnableThuesday = cursor.getString(cursor.getColumnIndex("is_enable_thuesday"));
                            broadcastScheduleBean.setEnableThuesday(TextUtils.equals(isEnableThuesday, "1"));
                            String isEnableWensday = cursor.getString(cursor.getColumnIndex("is_enable_wensday"));
                            broadcastScheduleBean.setEnableWensday(TextUtils.equals(isEnableWensday, "1"));
                            String isEnableThursday = cursor.getString(cursor.getColumnIndex("is_enable_thursday"));
                            broadcastScheduleBean.setEnableThursday(TextUtils.equals(isEnableThursday, "1"));
                            broadcastScheduleBean.setEnableFriday(TextUtils.equals(cursor.getString(cursor.getColumnIndex("is_enable_friday")), "1"));
                            String isEnableSaturday = cursor.getString(cursor.getColumnIndex("is_enable_saturday"));
                            broadcastScheduleBean.setEnableSaturday(TextUtils.equals(isEnableSaturday, "1"));
                            String isEnableSunday = cursor.getString(cursor.getColumnIndex("is_enable_sunday"));
                            broadcastScheduleBean.setEnableSunday(TextUtils.equals(isEnableSunday, "1"));
                            scheduleBeans.add(broadcastScheduleBean);
                        }
                        // The cursor is closed only after the whole result has been copied into
                        // beans.
                        cursor.close();
                    }

                    // The dialog edits the list that was just loaded and returns the final set
                    // through its callback.
                    BroadcastScheduleDialog broadcastScheduleDialog = new BroadcastScheduleDialog(context, programAudioBean, scheduleBeans);
                    broadcastScheduleDialog.setOnScheduleResultListener(new BroadcastScheduleDialog.OnScheduleResultListener() {
                        @Override
                        public void onScheduleResult(List<BroadcastScheduleBean> scheduleBeans) {
                            //更新数据库
                            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                            // Saving replaces the program's schedules: all old rows are deleted
                            // first, then the returned list is inserted, so an empty result leaves
                            // no schedules.
                            sqLiteManager.deleteData("broadcast_schedules", "program_uuid", programAudioBean.getUuid());
                            // The column order must match the array indices below, from
                            // program_uuid at 0 through submit_time at 11.
                            String columns = "program_uuid,start_time,play_times,is_enable_all_week,is_enable_monday,is_enable_thuesday,is_enable_wensday,is_enable_thursday,is_enable_friday,is_enable_saturday,is_enable_sunday,submit_time";
                            List<Object[]> objects = new ArrayList<>();
                            for (BroadcastScheduleBean broadcastScheduleBean : scheduleBeans) {
                                Object[] objectArr = new Object[12];
                                objectArr[0] = programAudioBean.getUuid();
                                objectArr[1] = broadcastScheduleBean.getStartTime();
                                // Play times is stored as the raw integer, while the day flags
                                // that follow are written as "1" or "0" strings, the same form the
                                // loader reads.
                                objectArr[2] = broadcastScheduleBean.getPlayTimes();
                                objectArr[3] = broadcastScheduleBean.isEnableAllWeek() ? "1" : "0";
                                objectArr[4] = broadcastScheduleBean.isEnableMonday() ? "1" : "0";
                                objectArr[5] = broadcastScheduleBean.isEnableThuesday() ? "1" : "0";
                                objectArr[6] = broadcastScheduleBean.isEnableWensday() ? "1" : "0";
                                objectArr[7] = broadcastScheduleBean.isEnableThursday() ? "1" : "0";
                                objectArr[8] = broadcastScheduleBean.isEnableFriday() ? "1" : "0";
                                objectArr[9] = broadcastScheduleBean.isEnableSaturday() ? "1" : "0";
                                objectArr[10] = broadcastScheduleBean.isEnableSunday() ? "1" : "0";
                                objectArr[11] = DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date());
                                objects.add(objectArr);
                            }
                            // All rows for the program are written in one batch call, each with
                            // the same program uuid and a save-time timestamp.
                            sqLiteManager.batchInsertTable("broadcast_schedules", columns, objects);

                            // Rebinding the groups runs getBroadcastScheduleCount again, so the
                            // badge shows the new number of schedules.
                            notifyDataSetChanged();
                            if (onGroupItemClickListener != null) {
                                onGroupItemClickListener.onBroadcastSchedule(programAudioBean, scheduleBeans);
                            }
                        }
                    });
                    broadcastScheduleDialog.show();
                }
            });

            imgBroadcastAtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupItemClickListener != null) {
                        // Playing the program immediately is left entirely to the listener.
                        onGroupItemClickListener.onBroadcastProgramAtTime(programAudioBean);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupItemClickListener != null) {
                        // A tap on the row reports only the position; any expand or collapse is up
                        // to the listener.
                        onGroupItemClickListener.onItemClick(groupPosition);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are also inflated fresh on every call, with listeners bound to this child
        // bean.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expand_child_program_audio, null);
        final ProgramAudioBean.ChildBean childBean = getChild(groupPosition, childPosition);
        TextView tvAudioName = (TextView) view.findViewById(R.id.tv_audio_name);
        TextView tvAudioLength = (TextView) view.findViewById(R.id.tv_audio_length);
        ImageView imgDeleteProgram = (ImageView) view.findViewById(R.id.img_delete_program);
        ImageView imgBroadcastAtTime = (ImageView) view.findViewById(R.id.img_broadcast_at_time);

        tvAudioName.setText(childBean.getAudioName());
        // Clip length is formatted from milliseconds in the same way as the group total.
        tvAudioLength.setText(TimeFormatUtil.formatMs(childBean.getLength()));
        imgDeleteProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the clip from its group's list by identity and redraws, which also
                // lowers the group's shown count.
                getGroup(groupPosition).getChildBeans().remove(childBean);
                notifyDataSetChanged();

                SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                // Only the clip's own row, matched by audio_uuid, is deleted; the program's row
                // and its schedules are left alone.
                sqLiteManager.deleteData("program_audio_list", "audio_uuid",
                        childBean.getUuid());
            }
        });
        imgBroadcastAtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildItemClickListener != null) {
                    // Immediate playback of a single clip is forwarded only if a child listener is
                    // set.
                    onChildItemClickListener.onBroadcastAudioAtTime(childBean);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected; their actions run only through the buttons bound in
        // getChildView.
        return false;
    }

    /**
     * Optional; every call through it is guarded by a null check, so the adapter works without
     * one.
     */
    private OnGroupItemClickListener onGroupItemClickListener;

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    public interface OnGroupItemClickListener {

        void onAudioAddAction(ProgramAudioBean programAudioBean);

        void onProgramDeleteAction(ProgramAudioBean programAudioBean);

        void onItemClick(int groupPosition);

        /**
         * 定时播放
         *
         * @param programAudioBean
         */
        void onBroadcastSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeans);

        boolean isExpandedState(int groupPosition);

        /**
         * 立即播放
         *
         * @param programAudioBean
         */
        void onBroadcastProgramAtTime(ProgramAudioBean programAudioBean);
    }

    private OnChildItemClickListener onChildItemClickListener;

    public void setOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        this.onChildItemClickListener = onChildItemClickListener;
    }

    public interface OnChildItemClickListener {
        /**
         * 立即播放
         *
         * @param childBean
         */
        void onBroadcastAudioAtTime(ProgramAudioBean.ChildBean childBean);
    }

    /**
     * Counts the schedule rows for a program uuid; it runs on every group bind, so each redraw
     * queries the database once per visible program.
     */
    private int getBroadcastScheduleCount(String program_uuid) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        return sqLiteManager.getRowSize("broadcast_schedules", "program_uuid=?",
                new String[]{program_uuid});
    }
}
