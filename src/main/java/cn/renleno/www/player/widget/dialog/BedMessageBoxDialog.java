/*
 * A dialog for one patient's message history. A list shows titles and dates, and detail views show
 * the selected message's title, content and date. The constructor loads the patient's messages
 * from BedHistoryPopMsgTable into the adapter, and the first row bind posts a simulated tap on row
 * 0 so a message is shown straight away. Tapping a row fills the details, recolours the row as
 * read, writes the read flag to the table and notifies OnChangeListener. tvRecyclerPosition holds
 * the selected row and lastSelectCatePosition the one before it. The adapter and scroll listener
 * use these two to fix selection on recycled views.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.player.services.db.BedHistoryPopMsgTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.List;

public class BedMessageBoxDialog extends BaseDialog implements View.OnClickListener {

    RecyclerView mRecyclerViewMessage;
    TextView mTvTitle, mTvContent, mTvDate;
    ImageView mImgClose;
    LinearLayoutManager linearLayoutManager;
    UniversalRecyclerAdapter<RemindBean> universalRecyclerAdapter;
    /**
     * -1 until the first tap; findViewByPosition then finds no view, so there is nothing to
     * deselect.
     */
    private int tvRecyclerPosition = -1;
    private int lastSelectCatePosition = -1;
    /**
     * Set to false on the first row bind, so the auto-selection is posted once per dialog even
     * when many rows bind.
     */
    private boolean isFirstLoad = true;
    private String mPatientId;

    public BedMessageBoxDialog(Context context, String patientId) {
        super(context, R.style.dialogstyle1);
        this.mPatientId = patientId;
        init();
    }

    private void init() {
        ViewGroup v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_bed_message_box, null);
        setContentView(v);
        ViewGroup.LayoutParams parems = v.getLayoutParams();
        // For example, a 1920×1080 screen gives 1536×864, 0.8 of each side.
        parems.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8F);
        parems.height = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.8F);
        v.setLayoutParams(parems);
        mRecyclerViewMessage = v.findViewById(R.id.rcv_message);
        mTvTitle = v.findViewById(R.id.tv_title);
        mTvContent = v.findViewById(R.id.tv_content);
        mTvDate = v.findViewById(R.id.tv_date);
        mImgClose = v.findViewById(R.id.img_close);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // Created with a null list; the rows come from changeCategoryData at the end of init.
        universalRecyclerAdapter = new MessageCateAdapter(R.layout.layout_bed_message_box_cate, getContext(), null);

        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getCateOnScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(onItemClickListener);
        mImgClose.setOnClickListener(this);
        // The database query runs on the constructing thread, so the list is filled before show().
        changeCategoryData(getHistoryMsg());
    }

    // Shows the clicked message, marks it as read and persists the read state
    private UniversalRecyclerAdapter.OnItemClickListener<RemindBean> onItemClickListener = new UniversalRecyclerAdapter.OnItemClickListener<RemindBean>() {
        @Override
        public void onItemClick(View view, int position, RemindBean data) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvDate = view.findViewById(R.id.tv_date);
            // The old selection is cleared only if that row is still laid out; otherwise rebinding
            // clears it, because setContent compares against tvRecyclerPosition.
            View lastItemView = linearLayoutManager.findViewByPosition(tvRecyclerPosition);
            if (lastItemView != null) {
                TextView lastTvTitle = lastItemView.findViewById(R.id.tv_title);
                lastItemView.setSelected(false);
                lastTvTitle.setSelected(false);
            }
            view.setSelected(true);
            tvTitle.setSelected(true);
            // The previous position is kept so the scroll listener can clear a view that still
            // shows it as selected.
            lastSelectCatePosition = tvRecyclerPosition;
            tvRecyclerPosition = position;
            mTvTitle.setText(data.getTitle());
            mTvContent.setText(data.getContent());
            mTvDate.setText(data.getRemindTime());
            // The in-memory flag makes later binds use black. The two setTextColor calls update
            // this row immediately, without a rebind.
            data.setReadComplete(true);
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            // The table instance is fetched by class name and cast, and the read flag is stored by
            // message id.
            BedHistoryPopMsgTable bedHistoryPopMsgTable = (BedHistoryPopMsgTable) BaseTable.getInstance(BedHistoryPopMsgTable.class.getName());
            bedHistoryPopMsgTable.setReadComplete(data.getId());
            // The listener is called after the read state is saved to the table.
            if (onChangeListener != null) {
                onChangeListener.changeReadState();
            }
        }
    };

    /**
     * An inner class rather than static, because binding reads the dialog's selection position,
     * isFirstLoad and layout manager.
     */
    private class MessageCateAdapter extends UniversalRecyclerAdapter<RemindBean> {
        public MessageCateAdapter(int itemID, Context context, List<RemindBean> list) {
            super(itemID, context, list);
        }

        @Override
        public void setContent(ViewHolder viewHolder, RemindBean bean, int index) {
            TextView tvTitle = viewHolder.getItemView().findViewById(R.id.tv_title);
            TextView tvDate = viewHolder.getItemView().findViewById(R.id.tv_date);
            tvTitle.setText(bean.getTitle());
            tvDate.setText(bean.getRemindTime());
            // Unread messages use the head colour and read ones use black, for both title and
            // date.
            tvTitle.setTextColor(bean.isReadComplete() ? ContextCompat.getColor(BedMessageBoxDialog.this.getContext(), R.color.black) : ContextCompat.getColor(BedMessageBoxDialog.this.getContext(), R.color.head));
            tvDate.setTextColor(bean.isReadComplete() ? ContextCompat.getColor(BedMessageBoxDialog.this.getContext(), R.color.black) : ContextCompat.getColor(BedMessageBoxDialog.this.getContext(), R.color.head));
            // Selection is derived from position on every bind, so a recycled view never keeps
            // another row's selected state.
            viewHolder.getItemView().setSelected(index == tvRecyclerPosition);
            tvTitle.setSelected(index == tvRecyclerPosition);
            // On the first bind, select the first message once layout has finished
            if (isFirstLoad) {
                isFirstLoad = false;
                // Posting to the main looper delays the tap until the current layout pass has
                // placed row 0. If row 0 has no view then, nothing is selected automatically.
                new Handler(Looper.getMainLooper()).post(() -> {
                    View firstItemView = linearLayoutManager.findViewByPosition(0);
                    if (firstItemView != null) {
                        firstItemView.performClick();
                    }
                });
            }
        }
    }

    public void changeCategoryData(List<RemindBean> datas) {
        // For an empty or null list, the detail title shows the no-history tip; the adapter still
        // receives the list as given.
        if (datas == null || datas.size() == 0) {
            mTvTitle.setText(R.string.tip_dont_have_history_msg);
        }
        universalRecyclerAdapter.changeData(datas);
    }

    private List<RemindBean> getHistoryMsg() {
        BedHistoryPopMsgTable bedHistoryPopMsgTable = (BedHistoryPopMsgTable) BaseTable.getInstance(BedHistoryPopMsgTable.class.getName());
        // Only messages for the patient id passed to the constructor are returned.
        return bedHistoryPopMsgTable.getHistoryMsg(mPatientId);
    }

    @Override
    public void onClick(View v) {
        // Only the close image is routed here; list rows use the adapter's item listener.
        if (mImgClose == v) {
            dismiss();
        }
    }

    private RecyclerView.OnScrollListener getCateOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstItemPosition) {
                    // When the first visible row changes, the row that was selected before the
                    // last tap is cleared if it is on screen.
                    if (lastSelectCatePosition >= 0) {
                        View lastItemView = linearLayoutManager.findViewByPosition(lastSelectCatePosition);
                        if (lastItemView != null) {
                            TextView tvTitle = lastItemView.findViewById(R.id.tv_title);
                            lastItemView.setSelected(false);
                            tvTitle.setSelected(false);
                        }
                    }
                    lastFirstPosition = firstItemPosition;
                }
            }
        };
    }

    /**
     * Null until set; the row click skips the notification in that case.
     */
    private OnChangeListener onChangeListener;

    public interface OnChangeListener {
        void changeReadState();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
