/*
 * Displays stored history messages as a list beside a detail area showing title, content and date.
 * The constructor sizes the window from the screen, sets up the list, and loads rows from
 * TvHistoryPoMsgTable. Tapping a row moves the selected highlight, fills the detail area, and
 * marks the message read both on the bean and in the table. It then notifies OnChangeListener. On
 * the first bind, a posted task taps the first row so one message shows without user input. A
 * scroll listener clears the highlight on the previously selected row's view.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.player.services.db.TvHistoryPoMsgTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.List;

public class TvMessageBoxDialog extends BaseDialog implements View.OnClickListener {

    RecyclerView mRecyclerViewMessage;
    TextView mTvTitle, mTvContent, mTvDate;
    ImageView mImgClose;
    /**
     * Adapter position of the selected row; -1 until the first tap. setContent compares bound rows
     * against it, and onItemClick uses it to find the row to unhighlight.
     */
    private int tvRecyclerPosition = -1;
    /**
     * The selection before the current one, read only by the scroll listener.
     */
    private int lastSelectCatePosition = -1;
    /**
     * Lets setContent schedule the automatic first-row tap once per dialog instance.
     */
    private boolean isFirstLoad = true;
    UniversalRecyclerAdapter<RemindBean> universalRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    private OnChangeListener onChangeListener;

    public TvMessageBoxDialog(Context context) {
        super(context, R.style.dialogstyle1);
        init();
    }

    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_tv_message_box, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // For example, a 1920 by 1080 screen gives a 1344 by 648 pixel dialog.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.7f);
        layoutParams.height = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.6f);
        viewGroup.setLayoutParams(layoutParams);
        mRecyclerViewMessage = viewGroup.findViewById(R.id.rcv_message);
        mTvTitle = viewGroup.findViewById(R.id.tv_title);
        mTvContent = viewGroup.findViewById(R.id.tv_content);
        mTvDate = viewGroup.findViewById(R.id.tv_date);
        mImgClose = viewGroup.findViewById(R.id.img_close);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // Starts with no data; the changeCategoryData call at the end of init fills it.
        universalRecyclerAdapter = new MessageCateAdapter(R.layout.layout_tv_message_cate, getContext(), null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getCateOnScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(onItemClickListener);
        mImgClose.setOnClickListener(this);
        changeCategoryData(getHistoryMsg());
    }


    /**
     * For a null or empty list, the title area shows the no-history text, and the list is passed
     * to the adapter in every case. A non-empty list leaves the title as it was.
     */
    public void changeCategoryData(List<RemindBean> remindBeanList) {
        if (remindBeanList == null || remindBeanList.size() == 0) {
            mTvTitle.setText(R.string.tip_dont_have_history_msg);
        }
        universalRecyclerAdapter.changeData(remindBeanList);
    }

    private List<RemindBean> getHistoryMsg() {
        TvHistoryPoMsgTable tvHistoryPoMsgTable = (TvHistoryPoMsgTable) BaseTable.getInstance(TvHistoryPoMsgTable.class.getName());
        return tvHistoryPoMsgTable.getHistoryMsg();
    }

    private UniversalRecyclerAdapter.OnItemClickListener<RemindBean> onItemClickListener = new UniversalRecyclerAdapter.OnItemClickListener<RemindBean>() {
        @Override
        public void onItemClick(View view, int position, RemindBean data) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvDate = view.findViewById(R.id.tv_date);
            // While tvRecyclerPosition is -1, or that row is off screen, no view is found and
            // there is nothing to unhighlight.
            View lastItemView = linearLayoutManager.findViewByPosition(tvRecyclerPosition);
            if (lastItemView != null) {
                TextView lastTvTitle = lastItemView.findViewById(R.id.tv_title);
                lastItemView.setSelected(false);
                lastTvTitle.setSelected(false);
            }
            view.setSelected(true);
            tvTitle.setSelected(true);
            // Shifts the current selection into lastSelectCatePosition before recording the tapped
            // row.
            lastSelectCatePosition = tvRecyclerPosition;
            tvRecyclerPosition = position;
            mTvTitle.setText(data.getTitle());
            mTvContent.setText(data.getContent());
            mTvDate.setText(data.getRemindTime());
            // Marks the message read on the bean so later binds of this row use the read colour,
            // then stores the same state through the table.
            data.setReadComplete(true);
            tvTitle.setTextColor(getContext().getColor(R.color.black));
            tvDate.setTextColor(getContext().getColor(R.color.black));
            TvHistoryPoMsgTable tvHistoryPoMsgTable = (TvHistoryPoMsgTable) BaseTable.getInstance(TvHistoryPoMsgTable.class.getName());
            tvHistoryPoMsgTable.setReadComplete(data);
            if (onChangeListener != null) {
                onChangeListener.changeReadState();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mImgClose) {
            dismiss();
        }
    }

    private class MessageCateAdapter extends UniversalRecyclerAdapter<RemindBean> {

        public MessageCateAdapter(int itemID, Context context, List<RemindBean> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, RemindBean data, int position) {
            TextView tvTitle = viewHolder.getItemView().findViewById(R.id.tv_title);
            TextView tvDate = viewHolder.getItemView().findViewById(R.id.tv_date);
            tvTitle.setText(data.getTitle());
            tvDate.setText(data.getRemindTime());
            // Unread rows use the head colour and read rows use black, matching the colour
            // onItemClick gives a row when it is opened.
            tvTitle.setTextColor(data.isReadComplete() ? TvMessageBoxDialog.this.getContext().getColor(R.color.black) : TvMessageBoxDialog.this.getContext().getColor(R.color.head));
            tvDate.setTextColor(data.isReadComplete() ? TvMessageBoxDialog.this.getContext().getColor(R.color.black) : TvMessageBoxDialog.this.getContext().getColor(R.color.head));
            // Recycled row views carry old state, so the selected flag is recomputed on every bind
            // from tvRecyclerPosition.
            viewHolder.getItemView().setSelected(position == tvRecyclerPosition);
            tvTitle.setSelected(position == tvRecyclerPosition);
            // Select the first item automatically once the list is first bound
            if (isFirstLoad) {
                isFirstLoad = false;
                // Posting to the main looper runs the tap after the current layout pass, when row
                // 0 can have a view. If it has none then, nothing is selected, and the flag is
                // already cleared, so this is not retried.
                new Handler(Looper.getMainLooper()).post(() -> {
                    View firstItemView = linearLayoutManager.findViewByPosition(0);
                    if (firstItemView != null) {
                        firstItemView.performClick();
                    }
                });
            }
        }
    }

    /**
     * Each time the first visible position changes, clears the selected state on the view of the
     * previously selected row if it is still laid out. Repeated scroll events at the same first
     * position are skipped through lastFirstPosition.
     */
    private RecyclerView.OnScrollListener getCateOnScrollListener() {
        return new RecyclerView.OnScrollListener() {

            int lastFirstPosition = -1;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstPosition) {
                    Log.e("gggg", "onScrolled " + lastFirstPosition + ", " + firstPosition);
                    if (lastSelectCatePosition >= 0) {
                        View lastItemView = linearLayoutManager.findViewByPosition(lastSelectCatePosition);
                        if (lastItemView != null) {
                            TextView lastTvTitle = lastItemView.findViewById(R.id.tv_title);
                            lastItemView.setSelected(false);
                            lastTvTitle.setSelected(false);
                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        };
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public interface OnChangeListener {

        void changeReadState();
    }

}
