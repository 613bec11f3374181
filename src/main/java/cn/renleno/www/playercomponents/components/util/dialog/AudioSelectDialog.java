/*
 * Dialog that lists audio entries in a vertical RecyclerView and lets the user pick one, then
 * hands its name and path to an OnAudioSelectListener on confirm. A tap records the chosen bean
 * and its adapter position, marks the bean checked and moves the selected state from the previous
 * row view to the tapped one. Only attached row views can be updated directly, so a scroll
 * listener and the adapter's binding step both reapply the selected state as rows come into view.
 * Everything is built in the constructor and sized relative to the screen.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.ToastUtils;
import cn.renleno.www.playercomponents.util.Utils;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.List;

/**
 * <P>音频选择对话框
 *
 */

public class AudioSelectDialog extends BaseDialog {
    RecyclerView mRecyclerViewMessage;
    TextView mTvClose;
    TextView mTvConfirm;
    LinearLayoutManager linearLayoutManager;
    UniversalRecyclerAdapter<BroadcastAudio.AudioBean> universalRecyclerAdapter;
    /**
     * Last tapped entry; confirm refuses to close while it is null.
     */
    BroadcastAudio.AudioBean mSelectAudioBean;

    private OnAudioSelectListener onAudioSelectListener;

    /**
     * A value of -1 means nothing has been tapped yet, so the click handler has no previous row to
     * clear.
     */
    int mCurrentSelectPosition = -1;//当前选中的位置

    public AudioSelectDialog(Context context, List<BroadcastAudio.AudioBean> audioBeans) {
        super(context, R.style.dialogstyle1);
        init(audioBeans);
    }

    private void init(List<BroadcastAudio.AudioBean> audioBeans) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).
                inflate(R.layout.dialog_audio_select_layout, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // setContentView has attached the view with layout params, which are then resized to 70%
        // of screen width and 80% of screen height. On a 1920 by 1080 screen that gives 1344 by
        // 864.
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.7f);
        layoutParams.height = (int) (Utils.getScreenHeight(getContext()) * 0.8f);
        viewGroup.setLayoutParams(layoutParams);

        mRecyclerViewMessage = (RecyclerView) viewGroup.findViewById(R.id.recyclerview);
        mTvClose = (TextView) viewGroup.findViewById(R.id.tv_close);
        mTvConfirm = (TextView) viewGroup.findViewById(R.id.tv_confirm);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; changeData supplies the list only after the click
        // listener is in place.
        universalRecyclerAdapter = new AudioSelectDialog.DataAdapter(R.layout.item_broadcast_audio, getContext(), null);
        TextView tvNoDataView = (TextView) LayoutInflater.from(getContext()).
                inflate(R.layout.layout_broadcast_audio_select_nothing_tip, null);
        tvNoDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        universalRecyclerAdapter.setNoDataView(tvNoDataView);//设置无数据情况下显示的view
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(
                getOnItemScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<BroadcastAudio.AudioBean>() {
            @Override
            public void onItemClick(View view, int position, BroadcastAudio.AudioBean audioBean) {
                // setContent reads this checked flag to show the row as selected when it is
                // rebound later.
                audioBean.setCheck(true);

                if (mCurrentSelectPosition >= 0) {
                    // findViewByPosition gives null when the previous row is no longer laid out,
                    // so only an attached view is cleared here.
                    View lastItemView = linearLayoutManager.findViewByPosition(mCurrentSelectPosition);//获取上次选中的条目view
                    if (lastItemView != null) {
                        lastItemView.setSelected(false);
                    }
                }

                view.setSelected(true);

                mSelectAudioBean = audioBean;
                mCurrentSelectPosition = position;
            }
        });
        universalRecyclerAdapter.changeData(audioBeans);
        mTvConfirm.setOnClickListener(v -> {
            // With nothing chosen, a toast is shown and the dialog stays open.
            if (mSelectAudioBean == null) {
                ToastUtils.showToast(getContext(), "未选择音频");
            } else {
                // The dialog closes before the callback, and the callback is skipped when no
                // listener was set.
                dismiss();
               if (onAudioSelectListener != null){
                   onAudioSelectListener.selectAudio(mSelectAudioBean.getAudioName(),mSelectAudioBean.getAudioPath());
               }
            }
        });
        mTvClose.setOnClickListener(v -> {
            dismiss();
        });
    }


    /**
     * 条目滚动监听
     *
     * @return
     */
    private RecyclerView.OnScrollListener getOnItemScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            // Kept per listener so the visible rows are resynced only when the first visible
            // position changes, not on every scrolled pixel.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

                if (lastFirstPosition != firstPosition) {
                    // Walks the visible range inclusively: with first 3 and last 7 it visits
                    // positions 3 to 7, five rows.
                    for (int i = 0; i <= lastPosition - firstPosition; i++) {
                        int realPosition = firstPosition + i;//在所有列表中真实的位置
                        View lastItemView = linearLayoutManager.findViewByPosition(realPosition);
                        if (lastItemView != null) {
                            // Only the row at mCurrentSelectPosition ends up selected; every other
                            // visible row is cleared, undoing state left on recycled views.
                            lastItemView.setSelected(realPosition == mCurrentSelectPosition);
                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        };
        return onScrollListener;
    }

    public void setOnAudioSelectListener(OnAudioSelectListener onAudioSelectListener) {
        this.onAudioSelectListener = onAudioSelectListener;
    }

    public interface OnAudioSelectListener{
        /**
         * 回传选中的音频
         * @param audioName
         * @param audioPath
         */
        void selectAudio(String audioName, String audioPath);
    }

    /**
     * Binds each entry to an item_broadcast_audio row.
     */
    private static class DataAdapter extends UniversalRecyclerAdapter<BroadcastAudio.AudioBean>{

        public DataAdapter(int itemID, Context context, List<BroadcastAudio.AudioBean> datas) {
            super(itemID, context, datas);
        }

        @SuppressLint("NewApi")
        @Override
        public void setContent(ViewHolder viewHolder, BroadcastAudio.AudioBean data, int position) {
            //序号
            TextView tvNumber = (TextView) viewHolder.getItemView().findViewById(R.id.tv_number);
            //音频名称
            TextView tvAudioName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_audio_name);
            //播报时段
            ImageView imgBroadcastAtTime = (ImageView)  viewHolder.getItemView().findViewById(R.id.img_broadcast_at_time);
            //音频时长
            TextView tvAudioLength = (TextView)  viewHolder.getItemView().findViewById(R.id.tv_audio_length);

            // Row numbers are 1-based: position 0 shows "1".
            tvNumber.setText(String.valueOf(position + 1));
            tvAudioName.setText(data.getAudioName());
            // The broadcast-time icon is hidden on every row but still takes up its space, since
            // INVISIBLE keeps it in the layout.
            imgBroadcastAtTime.setVisibility(View.INVISIBLE);

            // The duration is read from the audio file through MediaDecoder on each bind and
            // passed to formatMs for display.
            tvAudioLength.setText(TimeFormatUtil.formatMs(MediaDecoder.getDuration(data.getAudioPath())));

            // Restores the selected state from the bean's check flag, since a recycled view may
            // carry another row's state.
            viewHolder.getItemView().setSelected(data.isCheck());
        }
    }

}
