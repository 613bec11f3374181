/*
 * Shows the audio list taken from the parent fragment in a RecyclerView with single selection.
 * Clicking a row moves both the bean's check flag and the view's selected state from the previous
 * item to the clicked one, tracked by mSelectAudioBean and mCurrentSelectPosition. Because rows
 * are recycled, binding restores selection from the check flag, and a scroll listener reapplies it
 * whenever the first visible position changes. Each row's play icon asks the parent
 * BroadcastAudioDialogFragment to broadcast that audio immediately.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.broadcast;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.dialog.BroadcastAudioDialogFragment;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.List;

/**
 * 全部音频列表
 */

public class TotalAudioFragment extends Fragment {

    ViewGroup   mContentView;
    RecyclerView mRecyclerViewMessage;

    UniversalRecyclerAdapter<BroadcastAudio.AudioBean> universalRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * These two fields must change together on every click; -1 means nothing is selected yet.
     */
    BroadcastAudio.AudioBean mSelectAudioBean; //选中的音频
    int mCurrentSelectPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mContentView==null){
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_total_audio,container,false);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerViewMessage = (RecyclerView) mContentView.findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // The adapter starts with null data; the real list arrives via changeData at the end of
        // this method, and the no-data view covers the gap.
        universalRecyclerAdapter = new DataAdapter(R.layout.item_broadcast_audio,getActivity(),null);
        // The tip view is inflated with no parent, so its fill-parent layout params are set
        // explicitly.
        TextView tvNoDataView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_broadcast_audio_select_nothing_tip,null);
        tvNoDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        universalRecyclerAdapter.setNoDataView(tvNoDataView);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getOnItemScrollListener());

        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<BroadcastAudio.AudioBean>() {
            @Override
            public void onItemClick(View view, int position, BroadcastAudio.AudioBean data) {
                if(mSelectAudioBean!=null){
                    mSelectAudioBean.setCheck(false);
                }
                data.setCheck(true);
                // The previous row may be scrolled off screen, in which case findViewByPosition
                // returns null; that row's state is then restored on bind from its cleared check
                // flag.
                if(mCurrentSelectPosition>=0){
                    View previousView = linearLayoutManager.findViewByPosition(mCurrentSelectPosition);
                    if(previousView!=null){
                        previousView.setSelected(false);
                    }
                }
                view.setSelected(true);

                mSelectAudioBean = data;
                mCurrentSelectPosition = position;

            }
        });

        // getParentFragment exists only from API 17 on; on older devices fragment stays null, the
        // instanceof test fails and the list stays empty.
        Fragment fragment = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            fragment = getParentFragment();
        }

        if(fragment instanceof BroadcastAudioDialogFragment){
            List<BroadcastAudio.AudioBean> audioBeans = ((BroadcastAudioDialogFragment)fragment).getAudioBeans();
            universalRecyclerAdapter.changeData(audioBeans);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private RecyclerView.OnScrollListener getOnItemScrollListener() {
        return new RecyclerView.OnScrollListener() {

            // Kept per listener and starting at -1, so the first scroll event always triggers a
            // refresh.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

                // 首个可见项变化时，按当前选中位置刷新可见项的选中状态
                if (lastFirstPosition != firstPosition) {
                    // The loop covers every visible position, e.g. first 4 and last 9 give i from
                    // 0 to 5, i.e. positions 4 through 9.
                    for (int i = 0; i <= lastPosition-firstPosition; i++) {
                        int realPosition = firstPosition + i;
                        View lastItemView = linearLayoutManager.findViewByPosition(realPosition);
                        if (lastItemView != null) {
                            // Only the row at mCurrentSelectPosition ends up selected; every other
                            // visible row is cleared.
                            lastItemView.setSelected((realPosition == mCurrentSelectPosition) ? true : false);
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
        @SuppressLint("NewApi")
        public void setContent(ViewHolder viewHolder, final BroadcastAudio.AudioBean data, int position) {
            TextView tvNumber = (TextView) viewHolder.getItemView().findViewById(R.id.tv_number);
            TextView tvAudioName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_audio_name);
            TextView tvAudioLength = (TextView) viewHolder.getItemView().findViewById(R.id.tv_audio_length);
            ImageView mImgBroadcastAtTime = (ImageView) viewHolder.getItemView().findViewById(R.id.img_broadcast_at_time);

            // Numbering is one-based, so position 0 shows "1".
            tvNumber.setText(String.valueOf(position+1));
            tvAudioName.setText(data.getAudioName());
            // The duration is read from the file on every bind and then formatted for display.
            tvAudioLength.setText(TimeFormatUtil.formatMs(MediaDecoder.getDuration(data.getAudioPath())));
            // Selection is taken from the bean's check flag, so a recycled view does not keep
            // another row's highlight.
            viewHolder.getItemView().setSelected(data.isCheck()?true:false);

            // A new listener is attached on each bind, capturing this row's data so the click
            // plays the audio shown.
            mImgBroadcastAtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getParentFragment();
                    if(fragment instanceof BroadcastAudioDialogFragment){
                        ((BroadcastAudioDialogFragment)fragment).broadcastAudio(data);
                    }
                }
            });

        }
    }
}
