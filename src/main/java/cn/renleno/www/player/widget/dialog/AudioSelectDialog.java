/*
 * A dialog listing broadcast audio items in a vertical RecyclerView, where the user taps one row
 * and confirms. Confirming dismisses the dialog and passes the chosen name and path to the
 * registered listener. The whole view is built in the constructor, so the list is filled before
 * show(). The current choice is tracked as a position and a bean. The click handler flips selected
 * state on the views directly, the scroll listener reapplies it to rows rebound while scrolling,
 * and the adapter sets it from each bean's check flag on bind.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.List;

public class AudioSelectDialog extends BaseDialog {
    /**
     * The layout, adapter and listeners are all set up here, so the data list is applied during
     * construction.
     */
    public AudioSelectDialog(Context context,List<BroadcastAudio.AudioBean> datas) {
        super(context, R.style.dialogstyle1);
        init(datas);
    }
    RecyclerView mRecyclerViewMessage;
    TextView mTvClose,mTvConfirm;
    LinearLayoutManager linearLayoutManager;
    UniversalRecyclerAdapter<BroadcastAudio.AudioBean> universalRecyclerAdapter = null;
    /**
     * -1 means nothing chosen yet, which skips the deselect step in the click handler.
     */
    int mCurrentSelectPosition=-1;
    /**
     * Stays null until a row is tapped; the confirm button tests it to decide between a toast and
     * returning a result.
     */
    BroadcastAudio.AudioBean mSelectAudioBean;
    private void init(List<BroadcastAudio.AudioBean> datas) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_audio_select_layout, null);
        setContentView(v);
        ViewGroup.LayoutParams parems = v.getLayoutParams();
        // The content view is sized from the screen. For example, a 1920×1080 screen gives
        // 1344×864 (0.7 of the width, 0.8 of the height).
        parems.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.7F);
        parems.height = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.8F);
        v.setLayoutParams(parems);
        mRecyclerViewMessage = v.findViewById(R.id.recyclerview);
        mTvClose = v.findViewById(R.id.tv_close);
        mTvConfirm = v.findViewById(R.id.tv_confirm);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // The adapter starts with a null list; the real data arrives through changeData once the
        // click listener is attached.
        universalRecyclerAdapter = new DataAdapter(R.layout.item_broadcast_audio, getContext(), null);
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_broadcast_audio_select_nothing_tip, null);
        // MATCH_PARENT lets the no-data tip fill the list area rather than wrapping its text.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        universalRecyclerAdapter.setNoDataView(textView);

        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getOnItemScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<BroadcastAudio.AudioBean>() {
            @Override
            public void onItemClick(View view, int position, BroadcastAudio.AudioBean data) {
                // Setting the bean's check flag makes the adapter bind this row as selected when
                // its view is recycled and rebound.
                data.setCheck(true);
                // The previous row is deselected only if its view is still laid out, because
                // findViewByPosition returns null for positions off screen.
                if (mCurrentSelectPosition>=0){
                    View lastItemView = linearLayoutManager.findViewByPosition(mCurrentSelectPosition);
                    if (lastItemView != null) {
                        lastItemView.setSelected(false);
                    }
                }
                view.setSelected(true);
                mSelectAudioBean=data;
                mCurrentSelectPosition=position;
            }
        });
        universalRecyclerAdapter.changeData(datas);
        // The dialog is dismissed before the callback runs. The callback receives only the name
        // and path, not the bean.
        mTvConfirm.setOnClickListener(view -> {
            if (mSelectAudioBean ==null) {
                ToastUtil.showToast(getContext(), "未选择音频");
            }else {
                dismiss();
                if (onAudioSelectListener!=null){
                    onAudioSelectListener.selectAudio(mSelectAudioBean.getAudioName(),mSelectAudioBean.getAudioPath());
                }
            }
        });
        mTvClose.setOnClickListener(view -> dismiss());
    }

    // Restores the selected state of visible items after recycled views are rebound
    private RecyclerView.OnScrollListener getOnItemScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // Per-listener state, so the loop below runs only when the first visible position
            // changes, not on every scrolled pixel.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (lastFirstPosition != firstItemPosition) {
                    // The range is inclusive. For example, first 3 and last 7 gives i = 0..4,
                    // which covers positions 3 to 7.
                    for (int i = 0; i <= lastVisibleItemPosition-firstItemPosition; i++) {
                        int position = firstItemPosition + i;
                        View lastItemView = linearLayoutManager.findViewByPosition(position);
                        if (lastItemView != null) {
                            // Exactly the row at mCurrentSelectPosition ends up selected, and
                            // every other visible row is cleared.
                            lastItemView.setSelected(position == mCurrentSelectPosition);
                        }
                    }
                    lastFirstPosition = firstItemPosition;
                }
            }
        };
    }

    /**
     * Being static, the adapter keeps no reference to the dialog and reads only its own bean data.
     */
    private  static class DataAdapter extends UniversalRecyclerAdapter<BroadcastAudio.AudioBean> {

        public DataAdapter(int itemID, Context context, List<BroadcastAudio.AudioBean> list) {
            super(itemID, context, list);
        }

        @Override
        public void setContent(ViewHolder viewHolder, BroadcastAudio.AudioBean audioBean, int index) {
            TextView mTvNumber = viewHolder.getItemView().findViewById(R.id.tv_number);
            TextView mTvAudioName = viewHolder.getItemView().findViewById(R.id.tv_audio_name);
            ImageView mImgBroadcastAtTime = viewHolder.getItemView().findViewById(R.id.img_broadcast_at_time);
            TextView mTvAudioLength = viewHolder.getItemView().findViewById(R.id.tv_audio_length);
            // The index is shown one-based, so index 0 displays as "1".
            mTvNumber.setText(String.valueOf(index + 1));
            mTvAudioName.setText(audioBean.getAudioName());
            // The scheduled-broadcast icon is always hidden in this picker.
            mImgBroadcastAtTime.setVisibility(View.INVISIBLE);
            // The duration is read from the file at audioPath each time a row is bound, then
            // formatted as time text.
            mTvAudioLength.setText(TimeFormatUtil.formatMs(MediaDecoder.getDuration(audioBean.getAudioPath())));
            viewHolder.getItemView().setSelected(audioBean.isCheck());
        }

    }

    /**
     * Null until setOnAudioSelectListener is called; confirm then just dismisses without reporting
     * a choice.
     */
    private OnAudioSelectListener onAudioSelectListener;
    public interface OnAudioSelectListener{
        void selectAudio(String audioName,String path);
    }
    public void setOnAudioSelectListener(OnAudioSelectListener listener){
        this.onAudioSelectListener=listener;
    }
}
