/*
 * Builds the program list for an expandable list view. When the activity is created, it reads
 * program rows (is_audio "0") from program_audio_list, then reads each program's audio rows
 * (is_audio "1", same program_uuid), measures each file with MediaDecoder and sums the durations
 * into a program total. The list, with one empty program appended, feeds
 * ProgramAudioExpandableAdapter. The adapter's group and child callbacks are forwarded to the
 * parent fragment when it is a BroadcastAudioDialogFragment. Adding an audio updates the in-memory
 * program first and then inserts a matching database row.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.broadcast;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.playercomponents.components.util.dialog.AudioSelectDialog;
import cn.renleno.www.playercomponents.components.util.dialog.BroadcastAudioDialogFragment;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DateUtil;

import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 节目音频列表
 */

public class ProgramAudioFragment extends Fragment {

    /**
     * The inflated layout is cached here, and onDestroyView never clears it, so later onCreateView
     * calls return the same view instead of inflating again.
     */
    ViewGroup mContentView;
    ExpandableListView mExpandListview;

    ProgramAudioExpandableAdapter mProgramAudioExpandableAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mContentView==null){
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_program_audio,container,false);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view is looked up here, not in onCreateView, so mExpandListview stays null
        // until onActivityCreated runs; the adapter listeners below depend on it.
        mExpandListview = (ExpandableListView) mContentView.findViewById(R.id.expandListview);

        List<ProgramAudioBean> programAudioBeans = new ArrayList<>();

        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        // The manager's onCreate is called with the readable database before querying, the same
        // sequence used before the insert further down.
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        //查询节目信息 is_audio 0:节目数据 1：音频数据
        Cursor cursor = SQLiteManager.getInstance().queryData("program_audio_list", null, "is_audio=?", new String[]{"0"}, null, null, null, null);
        if(cursor!=null){
            while (cursor.moveToNext()){
                ProgramAudioBean programAudioBean = new ProgramAudioBean();
                String program_uuid = cursor.getString(cursor.getColumnIndex("program_uuid"));
                String program_name = cursor.getString(cursor.getColumnIndex("program_name"));
                programAudioBean.setUuid(program_uuid);
                programAudioBean.setProgramName(program_name);

                //查询子音频列表
                List<ProgramAudioBean.ChildBean> childBeans = new ArrayList<>();
                // Each program row runs its own child query, so N programs cost N+1 queries; no
                // ordering is requested, so child order is whatever the database returns.
                Cursor cursor2 = SQLiteManager.getInstance().queryData("program_audio_list", null, "program_uuid=? AND is_audio=?", new String[]{programAudioBean.getUuid(), "1"}, null, null, null, null);
                if(cursor2!=null){
                    while (cursor2.moveToNext()){
                        String audio_uuid = cursor2.getString(cursor2.getColumnIndex("audio_uuid"));
                        String audio_name = cursor2.getString(cursor2.getColumnIndex("audio_name"));
                        String audio_path = cursor2.getString(cursor2.getColumnIndex("audio_path"));
                        long length = MediaDecoder.getDuration(audio_path); //时长
                        childBeans.add(new ProgramAudioBean.ChildBean(audio_uuid,audio_name,audio_path,length));
                    }
                    cursor2.close();
                }
                // The program total is the sum of child durations, e.g. children of 1500 and 2500
                // give 4000; a program with no audio gets 0.
                long totalAudioLength =0;
                for(ProgramAudioBean.ChildBean bean : childBeans){
                    totalAudioLength= totalAudioLength+bean.getLength();
                }
                programAudioBean.setChildBeans(childBeans);
                programAudioBean.setTotalLength(totalAudioLength);

                programAudioBeans.add(programAudioBean);
            }
            cursor.close();
        }
        // The placeholder is appended even when the cursor is null, so the adapter always receives
        // at least one group.
        programAudioBeans.add(new ProgramAudioBean()); //末尾加一个空节目项

        mProgramAudioExpandableAdapter = new ProgramAudioExpandableAdapter(getActivity(),programAudioBeans);
        mProgramAudioExpandableAdapter.setOnGroupItemClickListener(new ProgramAudioExpandableAdapter.OnGroupItemClickListener() {
            @Override
            public boolean isExpandedState(int groupPosition) {
                // The adapter asks here for expansion state because the list view, not the
                // adapter, owns it.
                return mExpandListview.isGroupExpanded(groupPosition);
            }

            @Override
            public void onItemClick(int groupPosition) {
                if(mExpandListview.isGroupExpanded(groupPosition)){
                    mExpandListview.collapseGroup(groupPosition);
                }else{
                    // The second argument requests an animated expand.
                    mExpandListview.expandGroup(groupPosition,true);
                }
            }

            // Deletion reuses updateBroadcastAudioSchedule, passing a null schedule list instead
            // of a list of schedules.
            @Override
            public void onProgramDeleteAction(ProgramAudioBean programAudioBean) {
                //删除节目
                Fragment fragment = getParentFragment();
                // Each callback checks the parent type first; when the fragment is hosted anywhere
                // else, the action is silently ignored.
                if(fragment instanceof BroadcastAudioDialogFragment){
                    ((BroadcastAudioDialogFragment)fragment).updateBroadcastAudioSchedule(programAudioBean,null);
                }
            }

            @Override
            public void onAudioAddAction(final ProgramAudioBean programAudioBean) {
                //添加音频
                Fragment fragment = getParentFragment();
                if(fragment instanceof BroadcastAudioDialogFragment){
                    // The selection dialog is offered the parent's complete audio list.
                    AudioSelectDialog audioSelectDialog = new AudioSelectDialog(getActivity(),((BroadcastAudioDialogFragment)fragment).getAudioBeans());
                    audioSelectDialog.setOnAudioSelectListener(new AudioSelectDialog.OnAudioSelectListener() {
                        @Override
                        public void selectAudio(String audioName, String audioPath) {
                            //将选中的音频添加到节目列表中
                            String audioUUID = UUID.randomUUID().toString();
                            // A new random UUID identifies the added child, and the same value is
                            // stored as audio_uuid below, so the in-memory entry and the database
                            // row share one id.
                            programAudioBean.getChildBeans().add(new ProgramAudioBean.ChildBean(audioUUID,audioName,audioPath,MediaDecoder.getDuration(audioPath))); //音频列表中加入一个新的音频
                            List<ProgramAudioBean.ChildBean> childBeans = programAudioBean.getChildBeans();
                            // The total is recomputed over all children rather than incremented,
                            // e.g. existing 4000 plus a new 1000 gives 5000.
                            long totalAudioLength =0;
                            for(ProgramAudioBean.ChildBean bean : childBeans){
                                totalAudioLength= totalAudioLength+bean.getLength();
                            }
                            programAudioBean.setTotalLength(totalAudioLength);
                            // The UI is refreshed before the database write, so the new audio
                            // appears even if the insert does not persist.
                            mProgramAudioExpandableAdapter.notifyDataSetChanged();

                            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("program_uuid",programAudioBean.getUuid());
                            contentValues.put("audio_uuid",audioUUID);
                            contentValues.put("is_audio","1");
                            contentValues.put("audio_name",audioName);
                            contentValues.put("audio_path",audioPath);
                            contentValues.put("submit_time", DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat,new Date()));
                            // The row carries the program's uuid and is_audio "1", which is
                            // exactly what the child query matches on the next load.
                            sqLiteManager.insertData("program_audio_list",contentValues);
                        }
                    });
                    audioSelectDialog.show();
                }
            }

            @Override
            public void onBroadcastProgramAtTime(ProgramAudioBean programAudioBean) {
                //立即播放当前节目
                Fragment fragment = getParentFragment();
                if(fragment instanceof BroadcastAudioDialogFragment){
                    ((BroadcastAudioDialogFragment)fragment).broadcastAudioProgram(programAudioBean);
                }
            }

            @Override
            public void onBroadcastSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> scheduleBeans) {
                //根据设定的时间定时播放
                Fragment fragment = getParentFragment();
                if(fragment instanceof BroadcastAudioDialogFragment){
                    ((BroadcastAudioDialogFragment)fragment).updateBroadcastAudioSchedule(programAudioBean,scheduleBeans);
                }
            }
        });

        mProgramAudioExpandableAdapter.setOnChildItemClickListener(new ProgramAudioExpandableAdapter.OnChildItemClickListener() {
            @Override
            public void onBroadcastAudioAtTime(ProgramAudioBean.ChildBean childBean) {
                //立即播放当前项音频文件
                Fragment fragment = getParentFragment();
                if(fragment instanceof BroadcastAudioDialogFragment){
                    // Child entries are not AudioBean instances, so a new bean is built from the
                    // child's name and path for playback.
                    BroadcastAudio.AudioBean  audioBean = new BroadcastAudio.AudioBean(childBean.getAudioName(),childBean.getAudioPath());
                    ((BroadcastAudioDialogFragment)fragment).broadcastAudio(audioBean);
                }

            }
        });
        mExpandListview.setAdapter(mProgramAudioExpandableAdapter);
        mExpandListview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        mExpandListview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
