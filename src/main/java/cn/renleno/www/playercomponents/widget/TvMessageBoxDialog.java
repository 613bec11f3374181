/*
 * Lists the last seven days of stored pop-up messages from a local SQLite table and shows the
 * chosen message's title, content and time in the detail area. init sizes the dialog, sets up the
 * vertical list with its scroll and click listeners, then loads rows with getHistoryMsg and hands
 * them to the adapter through changeCategoryData. Clicking a row moves the highlight, fills the
 * detail views, marks the message read both in memory and in the table, and notifies the
 * OnChangeListener. tvRecyclerPosition and lastSelectCatePosition hold the selection; the adapter
 * and the scroll listener read them to restore or clear the highlight on rows that are rebound or
 * scrolled.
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
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 电视消息盒子
 */

public class TvMessageBoxDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Created with no list; rows arrive through changeCategoryData at the end of init.
     */
    UniversalRecyclerAdapter<RemindBean> universalRecyclerAdapter;

    RecyclerView mRecyclerViewMessage;
    //标题、内容、时间、关闭
    TextView mTvTitle;
    TextView mTvContent;
    TextView mTvDate;
    ImageView mImgClose;

    LinearLayoutManager linearLayoutManager;

    /**
     * Adapter position of the selected row, or -1 until the first click.
     */
    private int tvRecyclerPosition = -1;
    /**
     * The row that was selected before the current one; the scroll listener clears its highlight.
     */
    private int lastSelectCatePosition = -1;
    /**
     * Lets setContent schedule the automatic first-row click only once per dialog.
     */
    private boolean isFirstLoad = true;
    /**
     * May be null; onItemClick checks it before notifying.
     */
    private OnChangeListener onChangeListener;

    public TvMessageBoxDialog(Context context) {
        super(context, R.style.dialogstyle1);
        init();
    }

    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_tv_message_box, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        // 70% of the screen width and 60% of its height, so a 1920x1080 screen gives a 1344x648
        // dialog.
        params.width = (int) (Utils.getScreenWidth(getContext()) * 0.7f);
        params.height = (int) (Utils.getScreenHeight(getContext()) * 0.6f);
        viewGroup.setLayoutParams(params);

        mRecyclerViewMessage = viewGroup.findViewById(R.id.rcv_message);
        mTvTitle = viewGroup.findViewById(R.id.tv_title);
        mTvContent = viewGroup.findViewById(R.id.tv_content);
        mTvDate = viewGroup.findViewById(R.id.tv_date);
        mImgClose = viewGroup.findViewById(R.id.img_close);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);

        universalRecyclerAdapter = new MessageCateAdapter(R.layout.layout_tv_message_cate , getContext() ,null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);

        mRecyclerViewMessage.addOnScrollListener(getCateOnScrollListener());

        universalRecyclerAdapter.setOnItemClickListener(onItemClickListener);
        mImgClose.setOnClickListener(this);

        // Loading comes last so that the adapter and the click listener exist before any row is
        // bound.
        List<RemindBean> list = getHistoryMsg();
        changeCategoryData(list);
    }

    /**
     * 改变分类列表
     *
     */
    public void changeCategoryData( List<RemindBean> remindBeanList) {
        // A null or empty list only swaps the detail title for the no-history tip; the list is
        // still passed to the adapter.
        if (remindBeanList == null || remindBeanList.size() == 0){
            mTvTitle.setText(R.string.tip_dont_have_history_msg);
        }
        universalRecyclerAdapter.changeData(remindBeanList);
    }

    private List<RemindBean> getHistoryMsg(){
        List<RemindBean> historyMsgList = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // Adding -7 to DAY_OF_WEEK moves the calendar back seven days, so a call at 10:00 gives a
        // cutoff seven days earlier at 10:00.
        calendar.add(Calendar.DAY_OF_WEEK , -7);
        String sql = "submit_time>?";
        // submit_time is compared with the cutoff as formatted by DateUtil, newest first; a null
        // cursor gives an empty list.
        Cursor cursor = SQLiteManager.getInstance().queryData("tv_history_pop_msg" , null , sql , new String[]{DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat , new Date(calendar.getTimeInMillis()))} , null , null , "submit_time DESC" , null );
        if (cursor != null) {

            while (cursor.moveToNext()) {
                RemindBean remindBean = new RemindBean();
                remindBean.setId(cursor.getString(cursor.getColumnIndex("uuid")));
                remindBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                remindBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                // The column holds an integer: 1 means read, and any other value means unread.
                remindBean.setReadComplete(cursor.getInt(cursor.getColumnIndex("isReadComplete")) == 1);
                remindBean.setRemindTime(cursor.getString(cursor.getColumnIndex("remind_time")));
                historyMsgList.add(remindBean);
            }
            cursor.close();
        }
        return historyMsgList;
    }

    /*****----------------------------------列表相关--------------------*/
    //点击分类
    private UniversalRecyclerAdapter.OnItemClickListener<RemindBean> onItemClickListener = new UniversalRecyclerAdapter.OnItemClickListener<RemindBean>() {

        @SuppressLint("NewApi")
        @Override
        public void onItemClick(View view, int position, RemindBean data) {
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_date = view.findViewById(R.id.tv_date);

            // tvRecyclerPosition still holds the old selection here. findViewByPosition finds no
            // view when it is -1 or the row is not laid out, and then only the new row changes.
            View lastSelectView = linearLayoutManager.findViewByPosition(tvRecyclerPosition);
            if (lastSelectView != null) {
                //处理上一个选中状态
                TextView last_select_tv_cate = lastSelectView.findViewById(R.id.tv_title);
                lastSelectView.setSelected(false);
                last_select_tv_cate.setSelected(false);
            }
            //处理当前选中状态
            view.setSelected(true);
            tv_title.setSelected(true);

            // The old selection is saved for the scroll listener before the new position is
            // stored.
            lastSelectCatePosition = tvRecyclerPosition;
            tvRecyclerPosition = position;

            mTvTitle.setText(data.getTitle());
            mTvContent.setText(data.getContent());
            mTvDate.setText(data.getRemindTime());

            // Marking the bean read makes later rebinds of this row colour it black as well.
            data.setReadComplete(true);
            tv_title.setTextColor(getContext().getColor(R.color.black));
            tv_date.setTextColor(getContext().getColor(R.color.black));

            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
            // SQLiteManager.onCreate runs on the readable database before the update. Then the row
            // whose uuid equals the bean id gets isReadComplete set to 1, the same column
            // getHistoryMsg reads.
            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
            ContentValues contentValues = new ContentValues();
            contentValues.put("isReadComplete", 1);
            sqLiteManager.updateData("tv_history_pop_msg" , contentValues , "uuid" , data.getId());

            if (onChangeListener != null)
                onChangeListener.changeReadState();
        }
    };

    //消息列表适配器
    private class MessageCateAdapter extends UniversalRecyclerAdapter<RemindBean> {

        public MessageCateAdapter(int resourceId, Context context, List<RemindBean> list) {
            super(resourceId, context, list);
        }

        @SuppressLint("NewApi")
        @Override
        public void setContent(ViewHolder viewHolder, RemindBean data, int position) {
            TextView tv_title = viewHolder.getItemView().findViewById(R.id.tv_title);
            TextView tv_date = viewHolder.getItemView().findViewById(R.id.tv_date);
            tv_title.setText(data.getTitle());
            tv_date.setText(data.getRemindTime());

            // Read messages are drawn in black, unread ones in the head colour.
            tv_title.setTextColor(data.isReadComplete() ? TvMessageBoxDialog.this.getContext().getColor(R.color.black) : TvMessageBoxDialog.this.getContext().getColor(R.color.head));
            tv_date.setTextColor(data.isReadComplete() ? TvMessageBoxDialog.this.getContext().getColor(R.color.black) : TvMessageBoxDialog.this.getContext().getColor(R.color.head));

            // Selection comes from tvRecyclerPosition, so a recycled holder shows the highlight
            // only at the selected position.
            viewHolder.getItemView().setSelected(position == tvRecyclerPosition);
            tv_title.setSelected(position == tvRecyclerPosition);
            // The first bind posts to the main looper so the click runs after the current layout,
            // when row 0 can be found. If row 0 is not laid out then, no row is picked
            // automatically, because the flag is already false.
            if (isFirstLoad) {
                isFirstLoad = false;
                //首次加载时自动选中第一条消息
                new Handler(Looper.getMainLooper()).post(() -> {
                    View item = linearLayoutManager.findViewByPosition(0);
                    if (item != null) {
                        item.performClick();
                    }
                });
            }
        }
    }

    //列表滚动监听
    private RecyclerView.OnScrollListener getCateOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // Starts at -1, so the first onScrolled call always counts as a change.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Acts only when the first visible position changes, for example from row 0 to row
                // 1. Small scrolls within one row do nothing.
                if (lastFirstPosition != firstItem) {
                    Log.e("gggg", "onScrolled " + lastFirstPosition + ", " + firstItem);
                    //取消上一个选中项的选中状态
                    if (lastSelectCatePosition >= 0) {
                        View lastSelectView = linearLayoutManager.findViewByPosition(lastSelectCatePosition);
                        if (lastSelectView != null) {
                            TextView last_select_tv_cate = lastSelectView.findViewById(R.id.tv_title);
                            lastSelectView.setSelected(false);
                            last_select_tv_cate.setSelected(false);
                        }
                    }
                    lastFirstPosition = firstItem;
                }
            }
        };
    }


    public interface OnChangeListener {
        void changeReadState();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is handled; other views routed here are ignored.
        if (view == mImgClose){
            dismiss();
        }
    }
}
