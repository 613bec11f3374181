/*
 * Feeds an expandable list with saved broadcast programs as groups and their audio clips as
 * children, where the final group position is a placeholder row that only offers adding a new
 * program. Group rows show the name, clip count, total length and a badge counting stored
 * broadcast schedules. Their rename, delete and schedule buttons write straight to the local
 * tables, while adding audio, timed playback and row clicks go to OnGroupItemClickListener. Child
 * rows remove a clip, also persisted, or forward it to OnChildItemClickListener. Every structural
 * edit mutates the shared programAudioBeans list in place and calls notifyDataSetChanged so the
 * list redraws.
 */
package cn.renleno.www.player.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.services.db.BroadcastScheduleTable;
import cn.renleno.www.player.services.db.ProgramAudioListTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.widget.dialog.BroadcastScheduleDialog;
import cn.renleno.www.player.widget.dialog.ProgramSetDialog;
import cn.renleno.www.playercomponents.components.util.view.BadgeView;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;

import java.util.List;
import java.util.UUID;

public class ProgramAudioExpandableAdapter  extends BaseExpandableListAdapter{

    Context context;
    /**
     * Held by reference, not copied, so the add and delete handlers below change the caller's list
     * too. Its last element is treated as the add-row placeholder, so the list needs at least one
     * element, and that element's child list must be non-null because getChildrenCount calls size
     * on it.
     */
    List<ProgramAudioBean> programAudioBeans;
    private OnGroupItemClickListener onGroupItemClickListener;
    private OnChildItemClickListener onChildItemClickListener;
    public ProgramAudioExpandableAdapter(Context context,List<ProgramAudioBean> programAudioBeans ){
        this.context = context;
        this.programAudioBeans = programAudioBeans;
    }
    @Override
    public int getGroupCount() {
        return programAudioBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        // Ids come from positions through the base class's combined-id helpers, so they shift
        // whenever a program or clip is inserted or removed; that is why hasStableIds reports
        // false.
        return getCombinedGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition,childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call, so no listener or badge from an earlier
        // binding carries over to this row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expand_group_program_audio,null);
        LinearLayout llayoutContent = view.findViewById(R.id.llayout_content);
        LinearLayout llAddFlag = view.findViewById(R.id.fl_add_flag);
        // The last position is always the add row: its content is hidden and only the add area
        // shows, whatever bean sits at that index.
        if (groupPosition == getGroupCount()-1){
            llayoutContent.setVisibility(View.GONE);
            llAddFlag.setVisibility(View.VISIBLE);
            llAddFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgramAudioBean programAudioBean = new ProgramAudioBean();
                    programAudioBean.setUuid(UUID.randomUUID().toString());
                    // The suffix is the group count before insertion. With two programs plus the
                    // add row the count is 3, so the new program gets suffix 3 and is inserted at
                    // index 2, which pushes the add row to index 3.
                    programAudioBean.setProgramName("我的播表" + getGroupCount());
                    programAudioBeans.add(getGroupCount()-1,programAudioBean);
                    notifyDataSetChanged();
                    //更新到本地
                    ProgramAudioListTable  table =(ProgramAudioListTable)BaseTable.getInstance(ProgramAudioListTable.class.getName());
                    table.insertData(programAudioBean);
                }
            });
        }else {
            llayoutContent.setVisibility(View.VISIBLE);
            llAddFlag.setVisibility(View.GONE);
            final ProgramAudioBean programAudioBean = getGroup(groupPosition);
            TextView tvProgramName = view.findViewById(R.id.tv_program_name);
            TextView tvAudioCount = view.findViewById(R.id.tv_audio_count);
            ImageView imgAddProgram = view.findViewById(R.id.img_add_program);
            ImageView imgExpandFlag = view.findViewById(R.id.img_expand_flag);
            ImageView  imgDeleteProgram = view.findViewById(R.id.img_delete_program);
            ImageView imgScheduleAudio = view.findViewById(R.id.img_schedule_audio);
            ImageView imgBroadcastAtTime = view.findViewById(R.id.img_broadcast_at_time);
            TextView mTvAudioTotalLength = view.findViewById(R.id.tv_audio_total_length);
            tvProgramName.setText(programAudioBean.getProgramName());
            int audioCount = getChildrenCount(groupPosition);
            // Zero clips leaves the count blank; otherwise it shows in full-width parentheses, so
            // 4 clips becomes （4）.
            tvAudioCount.setText(audioCount == 0 ? "":"（" + audioCount +"）");
            mTvAudioTotalLength.setText(TimeFormatUtil.formatMs(programAudioBean.getTotalLength()));
            // A new badge is attached to the schedule button on each bind, matching the freshly
            // inflated view.
            BadgeView mBadgeView=new BadgeView(context);
            mBadgeView.setTargetView(imgScheduleAudio);
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
            mBadgeView.setBackground(15, Color.parseColor("#99d3321b"));
            mBadgeView.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);
            mBadgeView.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.ITALIC));
            mBadgeView.setShadowLayer(context.getResources().getDimensionPixelSize(R.dimen.px5), -1, -1, Color.RED);
            mBadgeView.setHideOnNull(true);
            // The stored schedule count is clamped to at least 0 and the badge hides itself at
            // zero. This is one database query for every bound group row.
            mBadgeView.setBadgeCountWithZeroGone(Math.max(getBroadcastScheduleCount(programAudioBean.getUuid()),0));
            // The arrow follows the isExpanded flag supplied by the list, so it flips when the
            // list rebinds the row after expanding or collapsing.
            if (isExpanded){
                imgExpandFlag.setBackgroundResource(R.drawable.ic_up_arrow4);
            }else {
                imgExpandFlag.setBackgroundResource(R.drawable.ic_down_arrow4);
            }
            tvProgramName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgramSetDialog programSetDialog = new ProgramSetDialog(context,programAudioBean.getProgramName() );
                    // Renaming updates the bean and the visible text directly, without
                    // notifyDataSetChanged, and then persists the bean through updateData.
                    programSetDialog.setOnProgramSetListener(programName -> {
                        programAudioBean.setProgramName(programName);
                        tvProgramName.setText(programName);
                        ProgramAudioListTable  table =(ProgramAudioListTable)BaseTable.getInstance(ProgramAudioListTable.class.getName());
                        table.updateData(programAudioBean);
                    });
                    programSetDialog.show();
                }
            });
            imgAddProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupItemClickListener != null){
                        onGroupItemClickListener.onAudioAddAction(programAudioBean);
                    }
                }
            });
            imgDeleteProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is by object rather than position, so the bean captured at bind time
                    // is the one removed. The listener is told only after both the list and the
                    // table are updated.
                    programAudioBeans.remove(programAudioBean);
                    notifyDataSetChanged();
                    ProgramAudioListTable  table =(ProgramAudioListTable)BaseTable.getInstance(ProgramAudioListTable.class.getName());
                    table.deleteData(programAudioBean);
                    if (onGroupItemClickListener != null){
                        onGroupItemClickListener.onProgramDeleteAction(programAudioBean);
                    }
                }
            });
            imgScheduleAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastScheduleTable broadcastScheduleTable = (BroadcastScheduleTable)BaseTable.getInstance(BroadcastScheduleTable.class.getName());
                    // The dialog starts from the schedules already stored under this program's
                    // uuid.
                    List<BroadcastScheduleBean> scheduleBeans = broadcastScheduleTable.queryDataByUuid(programAudioBean.getUuid());
                    BroadcastScheduleDialog broadcastScheduleDialog = new BroadcastScheduleDialog(context,programAudioBean,scheduleBeans);
                    broadcastScheduleDialog.setOnScheduleResultListener(new BroadcastScheduleDialog.OnScheduleResultListener() {
                        @Override
                        public void onScheduleResult(List<BroadcastScheduleBean> scheduleBeans) {
                            BroadcastScheduleTable table = (BroadcastScheduleTable)BaseTable.getInstance(BroadcastScheduleTable.class.getName());
                            // Stored schedules for the program are deleted before the new set is
                            // batch inserted, so the dialog result replaces rather than appends.
                            // notifyDataSetChanged then rebinds the row so the badge recounts from
                            // the table.
                            table.deleteData(programAudioBean);
                            table.batchInsertTable(scheduleBeans,programAudioBean);
                            notifyDataSetChanged();
                            if(onGroupItemClickListener != null){
                                onGroupItemClickListener.onBroadcastSchedule(programAudioBean,scheduleBeans);
                            }
                        }
                    });
                    broadcastScheduleDialog.show();
                }
            });
            imgBroadcastAtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onGroupItemClickListener != null){
                        onGroupItemClickListener.onBroadcastProgramAtTime(programAudioBean);
                    }
                }
            });
            // A click on the row background passes the position captured at bind time, not the
            // bean.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupItemClickListener != null){
                        onGroupItemClickListener.onItemClick(groupPosition);
                    }
                }
            });

        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expand_child_program_audio,null);
        // The clip is looked up by the positions passed in for this binding, and the delete
        // handler below keeps the same object.
        final ProgramAudioBean.ChildBean childBean = getChild(groupPosition,childPosition);
        TextView tvAudioName = view.findViewById(R.id.tv_audio_name);
        TextView tvAudioLength = view.findViewById(R.id.tv_audio_length);
        ImageView  imgDeleteProgram = view.findViewById(R.id.img_delete_program);
        ImageView imgBroadcastAtTime = view.findViewById(R.id.img_broadcast_at_time);
        tvAudioName.setText(childBean.getAudioName());
        tvAudioLength.setText(TimeFormatUtil.formatMs(childBean.getLength()));
        imgDeleteProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is removed from the group bean fetched with the position captured at
                // bind time. It is then deleted from the program table by the clip's own uuid, not
                // through the group.
                getGroup(groupPosition).getChildBeans().remove(childBean);
                notifyDataSetChanged();
                ProgramAudioListTable  table =(ProgramAudioListTable)BaseTable.getInstance(ProgramAudioListTable.class.getName());
                table.deleteDataByUuid(childBean.getUuid());
            }
        });
        imgBroadcastAtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onChildItemClickListener != null){
                    onChildItemClickListener.onBroadcastAudioAtTime(childBean);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so clip actions come only from the delete and play buttons
        // inside the row.
        return false;
    }

    /**
     * Callbacks for actions the adapter does not handle itself. Every call site checks for a null
     * listener, so leaving it unset makes those clicks do nothing.
     */
    public interface OnGroupItemClickListener {
        void  onAudioAddAction(ProgramAudioBean programAudioBean);
        void  onProgramDeleteAction(ProgramAudioBean programAudioBean);
        void  onBroadcastSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> scheduleBeans);
        void  onBroadcastProgramAtTime(ProgramAudioBean programAudioBean);
        void  onItemClick(int groupPosition);
        boolean isExpandedState(int groupPosition);
    }
    public void setOnGroupItemClickListener(OnGroupItemClickListener listener){
        onGroupItemClickListener = listener;
    }

    /**
     * Only the timed-playback button on a clip row reaches this listener; clip deletion is handled
     * inside the adapter.
     */
    public interface OnChildItemClickListener {
        void  onBroadcastAudioAtTime(ProgramAudioBean.ChildBean childBean);
    }
    public void setOnChildItemClickListener(OnChildItemClickListener listener){
        onChildItemClickListener = listener;
    }
    /**
     * Reads the count straight from the schedule table on every call, with no caching; the caller
     * clamps a negative result to 0.
     */
    private int getBroadcastScheduleCount(String program_uuid){

        BroadcastScheduleTable broadcastScheduleTable = (BroadcastScheduleTable)BaseTable.getInstance(BroadcastScheduleTable.class.getName());

        return broadcastScheduleTable.getBroadcastScheduleCount(program_uuid);

    }
}
