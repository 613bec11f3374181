/*
 * Shows a dialog that lists the tip messages recorded in the last seven days, newest first, next
 * to a detail area with title, content and date. Construction inflates the layout, wires the list
 * to MessageCateAdapter and loads rows from the tv_history_pop_msg table. Tapping a row shows its
 * details, highlights it, marks it read in both the bean and the table, and notifies
 * OnChangeListener. On the first bind the first row is tapped automatically, and a scroll listener
 * clears the highlight left on a previously selected row.
 */
package cn.renleno.www.playercomponents.widget;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.bean.TipBean;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageBoxDialog extends BaseDialog implements View.OnClickListener{

    RecyclerView mRecyclerViewMessage;
    TextView mTvTitle;
    TextView mTvContent;
    TextView mTvDate;
    ImageView mImgClose;
    LinearLayoutManager linearLayoutManager;

    UniversalRecyclerAdapter<TipBean> universalRecyclerAdapter;
    /**
     * Adapter position of the highlighted row, or -1 when none; lastSelectCatePosition holds the
     * one selected before it.
     */
    private int tvRecyclerPosition = -1;
    private int lastSelectCatePosition = -1;

    /**
     * Ensures the automatic first-row selection happens only once per dialog.
     */
    private boolean isFirstLoad = true;
    public MessageBoxDialog(Context context) {
        super(context, R.style.dialogstyle1);
        init();
    }

    private void init() {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_message_box, null);
        setContentView(rootView);
        // Dialog content is 70% by 60% of the screen; on 1920x1080 that is 1344x648.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.7F);
        layoutParams.height = (int) (Utils.getScreenHeight(getContext()) * 0.6F);
        rootView.setLayoutParams(layoutParams);

        mRecyclerViewMessage = rootView.findViewById(R.id.rcv_message);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mTvContent = rootView.findViewById(R.id.tv_content);
        mTvDate = rootView.findViewById(R.id.tv_date);
        mImgClose = rootView.findViewById(R.id.img_close);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        universalRecyclerAdapter = new MessageCateAdapter(R.layout.layout_tv_message_cate, getContext(), null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getCateOnScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(onItemClickListener);
        mImgClose.setOnClickListener(this);

        // The list reflects the table as it stood when the dialog was built.
        changeCategoryData(getHistoryMsg());
    }

    /**
     * An empty or null list puts the no-history text in the title field; the adapter gets the list
     * either way.
     */
    public void changeCategoryData(List<TipBean> tipBeanList) {
        if (tipBeanList == null || tipBeanList.size()==0) {
            mTvTitle.setText(R.string.tip_dont_have_history_msg);
        }
        universalRecyclerAdapter.changeData(tipBeanList);
    }

    /**
     * Reads rows whose submit_time is later than seven days ago, newest first. The cutoff is
     * formatted like the stored submit_time, so both sides of the comparison are strings in one
     * format. isReadComplete equal to 1 marks a bean as read.
     */
    private List<TipBean> getHistoryMsg() {
        List<TipBean> tipBeans = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        // Adding -7 to the day field moves the calendar back seven days.
        calendar.add(Calendar.DAY_OF_WEEK, -7);
        Cursor cursor = SQLiteManager.getInstance().queryData("tv_history_pop_msg"
                , null, "submit_time>?"
                , new String[]{DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date(calendar.getTimeInMillis()))}
                , null, null, "submit_time DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TipBean tipBean = new TipBean();
                tipBean.setId(cursor.getString(cursor.getColumnIndex("uuid")));
                tipBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                tipBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                tipBean.setReadComplete(cursor.getInt(cursor.getColumnIndex("isReadComplete")) == 1);
                tipBean.setRemindTime(cursor.getString(cursor.getColumnIndex("remind_time")));
                tipBeans.add(tipBean);
            }
            cursor.close();
        }

        return tipBeans;
    }

    @Override
    public void onClick(View v) {
        if (v == mImgClose) {
            dismiss();
        }
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so the previous highlight is
     * cleared only when that row is on screen. Its binding then restores the correct state from
     * tvRecyclerPosition.
     */
    private UniversalRecyclerAdapter.OnItemClickListener<TipBean> onItemClickListener
            = new UniversalRecyclerAdapter.OnItemClickListener<TipBean>() {
        @SuppressLint("NewApi")
        @Override
        public void onItemClick(View view, int position, TipBean data) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvDate = view.findViewById(R.id.tv_date);
            //设置选中效果
            View lastItemView = linearLayoutManager.findViewByPosition(tvRecyclerPosition);
            if (lastItemView != null) {
                TextView lastTvTitle = lastItemView.findViewById(R.id.tv_title);
                lastItemView.setSelected(false);
                lastTvTitle.setSelected(false);
            }
            view.setSelected(true);
            tvTitle.setSelected(true);
            lastSelectCatePosition = tvRecyclerPosition;
            tvRecyclerPosition = position;

            mTvTitle.setText(data.getTitle());
            mTvContent.setText(data.getContent());
            mTvDate.setText(data.getRemindTime());

            // The bean is updated as well as the table, so a later rebind of this row shows the
            // read colour.
            data.setReadComplete(true);
            tvTitle.setTextColor(getContext().getColor(R.color.black));
            tvDate.setTextColor(getContext().getColor(R.color.black));
            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
            ContentValues contentValues = new ContentValues();
            contentValues.put("isReadComplete", 1);
            sqLiteManager.updateData("tv_history_pop_msg"
                    , contentValues
                    , "uuid", data.getId());

            if (onChangeListener != null) {
                onChangeListener.changeReadState();
            }
        }
    };

    /**
     * Unread rows use the head colour and read rows black. Selection is set from the position on
     * every bind, so recycled views do not keep a stale highlight.
     */
    private class MessageCateAdapter extends UniversalRecyclerAdapter<TipBean> {

        public MessageCateAdapter(int layoutResId, Context context, List<TipBean> datas) {
            super(layoutResId, context, datas);
        }

        @SuppressLint("NewApi")
        @Override
        public void setContent(ViewHolder holder, TipBean data, int position) {
            TextView tvTitle = holder.getItemView().findViewById(R.id.tv_title);
            TextView tvDate = holder.getItemView().findViewById(R.id.tv_date);
            tvTitle.setText(data.getTitle());
            tvDate.setText(data.getRemindTime());

            tvTitle.setTextColor(data.isReadComplete() ?
                    MessageBoxDialog.this.getContext().getColor(R.color.black) : MessageBoxDialog.this.getContext().getColor(R.color.head));
            tvDate.setTextColor(data.isReadComplete() ?
                    MessageBoxDialog.this.getContext().getColor(R.color.black) : MessageBoxDialog.this.getContext().getColor(R.color.head));

            holder.getItemView().setSelected(position==tvRecyclerPosition);
            tvTitle.setSelected(position==tvRecyclerPosition);

            // The tap is posted so it runs after the current layout pass, once row 0 has a view to
            // click.
            if (isFirstLoad) {
                isFirstLoad = false;
                new Handler(Looper.getMainLooper()).post(()->{
                    //设置选中效果
                    View firstItemView = linearLayoutManager.findViewByPosition(0);
                    if (firstItemView != null) {
                        firstItemView.performClick();
                    }
                });
            }
        }
    }

    /**
     * Each time the first visible position changes, the view at lastSelectCatePosition, if still
     * laid out, has its highlight removed.
     */
    private RecyclerView.OnScrollListener getCateOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            int lastFirstPosition = -1;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstPosition) {
                    Log.e("gggg", "onScrolled " + lastFirstPosition + ", " + firstPosition);
                    if (lastSelectCatePosition >= 0){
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

    /**
     * Called after each tap marks a message as read.
     */
    private OnChangeListener onChangeListener;
    public interface OnChangeListener {
        void changeReadState();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
