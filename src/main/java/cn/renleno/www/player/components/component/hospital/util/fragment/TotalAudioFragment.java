/*
 * Lists the broadcast audio clips supplied by a parent BroadcastAudioDialogFragment and keeps one
 * selected row. The selection is held twice, as the check flag on the chosen AudioBean and as
 * mCurrentSelectPosition, and both are read back when rows are bound or scrolled into view. Each
 * row shows its 1-based number, name and decoded duration, and its broadcast icon passes the clip
 * to the parent's broadcastAudio.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.BroadcastAudioDialogFragment;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.List;

public class TotalAudioFragment extends Fragment {

    ViewGroup mContentView;
    RecyclerView mRecyclerViewMessage;
    UniversalRecyclerAdapter<BroadcastAudio.AudioBean> universalRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Adapter position of the selected row; -1 until the first click.
     */
    int mCurrentSelectPosition = -1;
    /**
     * Bean whose check flag is set, so the next click can clear it.
     */
    BroadcastAudio.AudioBean mSelectAudioBean;

    public TotalAudioFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again if onCreateView runs a second time.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_total_audio, container, false);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerViewMessage = mContentView.findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // Starts with no data, so the tip layout set as the no-data view is shown until a list
        // arrives from the parent.
        universalRecyclerAdapter = new DataAdapter(R.layout.item_broadcast_audio, getActivity(), null);
        TextView tvNoDataView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_broadcast_audio_select_nothing_tip, null);
        tvNoDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        universalRecyclerAdapter.setNoDataView(tvNoDataView);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getOnItemScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<BroadcastAudio.AudioBean>() {
            @Override
            public void onItemClick(View view, int position, BroadcastAudio.AudioBean audioBean) {
                // Moves the selection: the old bean's flag is cleared and the new one's set, so
                // rebinding highlights only the new row.
                if (mSelectAudioBean != null) {
                    mSelectAudioBean.setCheck(false);
                }
                audioBean.setCheck(true);
                // The old row is cleared only if it is still laid out; an off-screen row gets its
                // state from isCheck when bound, or from the scroll listener.
                if (mCurrentSelectPosition >= 0) {
                    View lastItemView = linearLayoutManager.findViewByPosition(mCurrentSelectPosition);
                    if (lastItemView != null) {
                        lastItemView.setSelected(false);
                    }
                }
                view.setSelected(true);

                mSelectAudioBean = audioBean;
                mCurrentSelectPosition = position;
            }
        });

        Fragment parentFragment = null;
        // getParentFragment exists on the framework Fragment only from API 17; below that
        // parentFragment stays null and the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            parentFragment = getParentFragment();
        }
        if (parentFragment instanceof BroadcastAudioDialogFragment) {
            // The list is taken from the parent once, when the activity is created.
            List<BroadcastAudio.AudioBean> audioBeans = ((BroadcastAudioDialogFragment) parentFragment).getAudioBeans();
            universalRecyclerAdapter.changeData(audioBeans);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private RecyclerView.OnScrollListener getOnItemScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // First visible position at the last refresh; -1 so the first scroll always refreshes.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Visible rows are refreshed only when the first visible position changes: with
                // first 3 and last 7, i runs 0 to 4 over positions 3 to 7, and only
                // mCurrentSelectPosition is marked selected.
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                // 首个可见项变化时，刷新可见项的选中状态
                if (lastFirstPosition != firstPosition) {
                    for (int i = 0; i <= lastPosition - firstPosition; i++) {
                        int realPosition = firstPosition + i;
                        View lastItemView = linearLayoutManager.findViewByPosition(realPosition);
                        if (lastItemView != null) {
                            lastItemView.setSelected((realPosition == mCurrentSelectPosition));
                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        };
    }

    private class DataAdapter extends UniversalRecyclerAdapter<BroadcastAudio.AudioBean> {

        public DataAdapter(int itemID, Context context, List<BroadcastAudio.AudioBean> datas) {
            super(itemID, context, datas);
        }


        @Override
        public void setContent(ViewHolder viewHolder, final BroadcastAudio.AudioBean data, int position) {
            TextView tvNumber = viewHolder.getItemView().findViewById(R.id.tv_number);
            TextView tvAudioName = viewHolder.getItemView().findViewById(R.id.tv_audio_name);
            TextView tvAudioLength = viewHolder.getItemView().findViewById(R.id.tv_audio_length);
            ImageView mImgBroadcastAtTime = viewHolder.getItemView().findViewById(R.id.img_broadcast_at_time);
            // Numbering is 1-based. The duration is decoded from the file by MediaDecoder each
            // time the row is bound and formatted as milliseconds.
            tvNumber.setText(String.valueOf(position + 1));
            tvAudioName.setText(data.getAudioName());
            tvAudioLength.setText(TimeFormatUtil.formatMs(MediaDecoder.getDuration(data.getAudioPath())));
            // The row's selected state follows the bean's check flag, so recycled views show the
            // right highlight.
            viewHolder.getItemView().setSelected(data.isCheck());
            mImgBroadcastAtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the parent at click time and passes the bound bean to its
                    // broadcastAudio; nothing happens when the parent is not a
                    // BroadcastAudioDialogFragment.
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof BroadcastAudioDialogFragment) {
                        ((BroadcastAudioDialogFragment) parentFragment).broadcastAudio(data);
                    }
                }
            });
        }
    }
}
