/*
 * Lists broadcast programs from the local database as expandable groups, each with its audio clips
 * as children. The adapter reports taps and actions through two listener interfaces. Expand and
 * collapse are handled here; delete, schedule and broadcast requests go to the parent fragment,
 * but only when it is a BroadcastAudioDialogFragment, and are ignored otherwise. Adding a clip
 * opens a picker over the parent's audio list, appends the choice in memory, recomputes the
 * program's total length and stores a new row in the table.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.services.db.ProgramAudioListTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.widget.adapter.ProgramAudioExpandableAdapter;
import cn.renleno.www.player.widget.dialog.AudioSelectDialog;
import cn.renleno.www.player.widget.dialog.BroadcastAudioDialogFragment;

import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.List;
import java.util.UUID;

public class ProgramAudioFragment extends Fragment {

    /**
     * Created in onActivityCreated; the group listener reads its expand state.
     */
    ExpandableListView mExpandListview;
    ProgramAudioExpandableAdapter mProgramAudioExpandableAdapter;
    ViewGroup mContentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept, so a recreated view returns the same layout.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_program_audio, container, false);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mExpandListview = (ExpandableListView) mContentView.findViewById(R.id.expandListview);
        // The groups are read from the table once, when the activity is created; later table
        // writes reach the screen only through the in-memory beans.
        ProgramAudioListTable programAudioListTable = (ProgramAudioListTable) BaseTable.getInstance(ProgramAudioListTable.class.getName());
        List<ProgramAudioBean> groupList = programAudioListTable.queryData();
        mProgramAudioExpandableAdapter = new ProgramAudioExpandableAdapter(getActivity(), groupList);
        mProgramAudioExpandableAdapter.setOnGroupItemClickListener(new ProgramAudioExpandableAdapter.OnGroupItemClickListener() {
            @Override
            public boolean isExpandedState(int groupPosition) {
                return mExpandListview.isGroupExpanded(groupPosition);
            }

            @Override
            public void onItemClick(int groupPosition) {
                // Toggles the group: collapse if open, otherwise expand with animation.
                if (mExpandListview.isGroupExpanded(groupPosition)) {
                    mExpandListview.collapseGroup(groupPosition);
                } else {
                    mExpandListview.expandGroup(groupPosition, true);
                }
            }

            @Override
            public void onProgramDeleteAction(ProgramAudioBean programAudioBean) {
                // Deletion goes through the schedule update with a null schedule list; nothing is
                // removed here.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof BroadcastAudioDialogFragment) {
                    ((BroadcastAudioDialogFragment) parentFragment).updateBroadcastAudioSchedule(programAudioBean, null);
                }
            }

            @Override
            public void onAudioAddAction(final ProgramAudioBean programAudioBean) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof BroadcastAudioDialogFragment) {
                    // The picker offers the parent's audio list, so without that parent no dialog
                    // is shown.
                    AudioSelectDialog audioSelectDialog = new AudioSelectDialog(getActivity(), ((BroadcastAudioDialogFragment) parentFragment).getAudioBeans());
                    audioSelectDialog.setOnAudioSelectListener(new AudioSelectDialog.OnAudioSelectListener() {
                        @Override
                        public void selectAudio(String audioName, String audioPath) {
                            // The same id names the child in memory and in its stored row.
                            String childUuid = UUID.randomUUID().toString();
                            // The clip length comes from MediaDecoder.getDuration on the chosen
                            // path.
                            programAudioBean.getChildBeans().add(new ProgramAudioBean.ChildBean(childUuid, audioName, audioPath, MediaDecoder.getDuration(audioPath)));
                            List<ProgramAudioBean.ChildBean> childBeans = programAudioBean.getChildBeans();
                            // The total is summed again over all children, not added to the old
                            // value; clips of 30 and 45 give 75.
                            long length = 0;
                            for (ProgramAudioBean.ChildBean childBean : childBeans) {
                                length += childBean.getLength();
                            }
                            programAudioBean.setTotalLength(length);
                            // Redraws the list so the new child and total appear.
                            mProgramAudioExpandableAdapter.notifyDataSetChanged();

                            ProgramAudioListTable programAudioListTable = (ProgramAudioListTable) BaseTable.getInstance(ProgramAudioListTable.class.getName());
                            // Stores the clip against the program's uuid; the total length is not
                            // written here.
                            programAudioListTable.insertData(programAudioBean.getUuid(), childUuid, audioName, audioPath);
                        }
                    });
                    audioSelectDialog.show();
                }
            }

            @Override
            public void onBroadcastProgramAtTime(ProgramAudioBean programAudioBean) {
                // Broadcasts the whole program now through the parent.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof BroadcastAudioDialogFragment) {
                    ((BroadcastAudioDialogFragment) parentFragment).broadcastAudioProgram(programAudioBean);
                }
            }

            @Override
            public void onBroadcastSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeens) {
                // Hands the program and its chosen schedule entries to the parent to store.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof BroadcastAudioDialogFragment) {
                    ((BroadcastAudioDialogFragment) parentFragment).updateBroadcastAudioSchedule(programAudioBean, broadcastScheduleBeens);
                }
            }
        });

        mProgramAudioExpandableAdapter.setOnChildItemClickListener(new ProgramAudioExpandableAdapter.OnChildItemClickListener() {
            @Override
            public void onBroadcastAudioAtTime(ProgramAudioBean.ChildBean childBean) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof BroadcastAudioDialogFragment) {
                    // A child broadcast sends only the clip's name and path to the parent.
                    BroadcastAudio.AudioBean audioBean = new BroadcastAudio.AudioBean(childBean.getAudioName(), childBean.getAudioPath());
                    ((BroadcastAudioDialogFragment) parentFragment).broadcastAudio(audioBean);
                }
            }
        });

        // Set after both listeners so the adapter's callbacks are in place before the list draws.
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
