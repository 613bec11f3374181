/*
 * Shows a patient's bedside message history in a dialog sized to 80% of the screen, with a list of
 * message rows and detail views for the selected message's title, content and time. Rows are read
 * from the bed_history_pop_msg table, limited to the given patient and to submit times in the last
 * seven days, newest first. Tapping a row fills the detail views, marks the message read in memory
 * and in the table, turns its text black and notifies the OnChangeListener. The adapter, the item
 * click listener and the scroll listener share tvRecyclerPosition and lastSelectCatePosition to
 * keep a single row highlighted, and the first row bind schedules an automatic click on row 0.
 */
package cn.renleno.www.playercomponents.widget;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
 * 床头屏（消息）信息框
 */
public class BedMessageBoxDialog extends BaseDialog implements View.OnClickListener{
    RecyclerView mRecyclerViewMessage;
    TextView mTvTitle,mTvContent,mTvDate;
    ImageView mImgClose;
    LinearLayoutManager linearLayoutManager;
    /**
     * MessageCateAdapter
     */
    UniversalRecyclerAdapter<RemindBean> universalRecyclerAdapter;

    /**
     * 上一次点击的按钮位置
     */
    private int tvRecyclerPosition = -1;
    /**
     * Position that was selected before the latest click; the scroll listener clears its highlight
     * once the list scrolls.
     */
    private int lastSelectCatePosition = -1;
    /**
     * Stays true until the first row is bound, so the automatic click on row 0 is scheduled only
     * once per dialog.
     */
    private boolean isFirstLoad = true;
    /**
     * 患者ID
     */
    private String mPatientId;

    /**
     * mPatientId must be assigned before init, because init loads the history straight away and
     * filters the query by it.
     */
    public BedMessageBoxDialog(Context context,String patientId) {
        super(context, R.style.dialogstyle1);
        this.mPatientId = patientId;
        init();
    }

    /**
     * Layout params are read only after setContentView, since a view inflated with a null parent
     * has none until it is attached; on a 1920 by 1080 screen the dialog becomes 1536 by 864.
     */
    private void init(){
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_bed_message_box, null);
        setContentView(contentView);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = (int) (Utils.getScreenWidth(getContext()) * 0.8f);
        params.height = (int) (Utils.getScreenHeight(getContext())* 0.8f);
        contentView.setLayoutParams(params);

        mRecyclerViewMessage = contentView.findViewById(R.id.rcv_message);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mTvContent = contentView.findViewById(R.id.tv_content);
        mTvDate = contentView.findViewById(R.id.tv_date);
        mImgClose = contentView.findViewById(R.id.img_close);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; the history list is supplied by changeCategoryData at
        // the end of init.
        universalRecyclerAdapter = new MessageCateAdapter(R.layout.layout_bed_message_box_cate,getContext(),null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        mRecyclerViewMessage.addOnScrollListener(getCateOnScrollListener());
        universalRecyclerAdapter.setOnItemClickListener(onItemClickListener);

        mImgClose.setOnClickListener(this);
        changeCategoryData(getHistoryMsg());
    }

    /**
     * 改变相应分类的数据
     * @param list
     */
    public void changeCategoryData(List<RemindBean> list){
        // An empty or null list shows the no-history tip in the title view, but the list is still
        // passed on so the adapter is cleared.
        if(list == null || list.size() == 0){
            mTvTitle.setText(R.string.tip_dont_have_history_msg);
        }
        universalRecyclerAdapter.changeData(list);
    }

    /**
     * 获取历史消息数据
     * @return
     */
    private List<RemindBean> getHistoryMsg(){
        List<RemindBean> list = new ArrayList<>();
        // Moving back seven days from now sets the cutoff, so only rows submitted after the same
        // moment a week earlier are kept.
        Calendar lastSevenDay = Calendar.getInstance();
        lastSevenDay.add(Calendar.DAY_OF_WEEK,-7);

        Cursor cursor = SQLiteManager.getInstance().queryData("bed_history_pop_msg",null,
                "patient_id=? AND submit_time>?",
                new String[]{mPatientId,DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat,new Date(lastSevenDay.getTimeInMillis()))},
                null,null,"submit_time DESC",null);
        // A null cursor yields an empty list, which changeCategoryData turns into the no-history
        // tip.
        if(cursor != null){
            while (cursor.moveToNext()){
                RemindBean remindBean = new RemindBean();
                remindBean.setId(cursor.getString(cursor.getColumnIndex("uuid")));
                remindBean.setPatientId(mPatientId);
                remindBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                remindBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                // The flag is stored as an integer, and only the value 1 counts as read.
                remindBean.setReadComplete(cursor.getInt(cursor.getColumnIndex("isReadComplete"))==1);
                remindBean.setRemindTime(cursor.getString(cursor.getColumnIndex("remind_time")));
                list.add(remindBean);
            }
            cursor.close();
        }
        return list;
    }

    //**************************滚动监听和点击事件*************************//
    private UniversalRecyclerAdapter.OnItemClickListener<RemindBean> onItemClickListener = new UniversalRecyclerAdapter.OnItemClickListener<RemindBean>() {
        @SuppressLint("NewApi")
        @Override
        public void onItemClick(View view, int position, RemindBean data) {
            TextView tvTitle =  view.findViewById(R.id.tv_title);
            TextView tvDate =  view.findViewById(R.id.tv_date);

            // 上一次点击的
            View goneView = linearLayoutManager.findViewByPosition(tvRecyclerPosition);
            // findViewByPosition returns null when the earlier row is off screen or no row was
            // chosen yet (-1); such rows lose their highlight when setContent rebinds them.
            if(goneView != null){
                TextView view1 = goneView.findViewById(R.id.tv_title);
                goneView.setSelected(false);
                view1.setSelected(false);
            }

            //本次点击的
            view.setSelected(true);
            tvTitle.setSelected(true);
            // Shift positions: the earlier choice becomes lastSelectCatePosition for the scroll
            // listener, and the tapped row becomes the current one.
            lastSelectCatePosition = tvRecyclerPosition;
            tvRecyclerPosition = position;
            mTvTitle.setText(data.getTitle());
            mTvContent.setText(data.getContent());
            mTvDate.setText(data.getRemindTime());
            // Updating the bean as well keeps the row black when the adapter rebinds it, without
            // reloading from the database.
            data.setReadComplete(true);
            // ContextCompat.getColor works on every supported API level.
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
            ContentValues contentValues = new ContentValues();
            contentValues.put("isReadComplete",1);
            // The row is matched on its uuid column, the same value getHistoryMsg put into the
            // bean's id.
            sqLiteManager.updateData("bed_history_pop_msg",contentValues,"uuid",data.getId());
            if(onChangeListener != null){
                onChangeListener.changeReadState();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the close image dismisses the dialog; no other view registers this listener.
        if(v == mImgClose){
            dismiss();
        }
    }

    /**
     * 消息框的滑动监听
     * @return
     */
    private RecyclerView.OnScrollListener getCateOnScrollListener(){
        return new RecyclerView.OnScrollListener() {
            // Per-listener memory of the first visible position, so work happens only when that
            // position changes, not on every scroll pixel.
            int lastFirstPosition = -1;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                if(lastFirstPosition != first ){
                    //前一滑动后的选中是清除前一次选中的
                    if(lastSelectCatePosition >= 0){
                        View goneView = linearLayoutManager.findViewByPosition(lastSelectCatePosition);
                        if(goneView != null){
                            TextView view1 = goneView.findViewById(R.id.tv_title);
                            goneView.setSelected(false);
                            view1.setSelected(false);
                        }
                    }
                    lastFirstPosition = first;
                }
            }
        };
    }

    /**
     * 状态修改监听接口
     */
    public interface OnChangeListener{
        /**
         * Called after each row click, once the read flag has been written to the table.
         */
        void changeReadState();
    }

    private OnChangeListener onChangeListener ;

    public void setOnChangeListener(OnChangeListener onChangeListener){
        this.onChangeListener =onChangeListener;
    }

    /**
     * 分类适配器
     */
    private class MessageCateAdapter extends UniversalRecyclerAdapter<RemindBean>{

        public MessageCateAdapter(int layoutId, Context context, List<RemindBean> list) {
            super(layoutId, context, list);
        }

        /**
         * Colours and selection are set on every bind, so recycled row views never keep the state
         * of a row they showed before.
         */
        @SuppressLint("NewApi")
        @Override
        public void setContent(ViewHolder holder, RemindBean remindBean, int postionX) {
            TextView tvTitle = holder.getItemView().findViewById(R.id.tv_title);
            TextView tvDate = holder.getItemView().findViewById(R.id.tv_date);
            tvTitle.setText(remindBean.getTitle());
            tvDate.setText(remindBean.getRemindTime());
            //阅读完成才变颜色
            tvTitle.setTextColor(remindBean.isReadComplete() ? ContextCompat.getColor(getContext(), R.color.black):   ContextCompat.getColor(getContext(), R.color.head));
            tvDate.setTextColor(remindBean.isReadComplete() ? ContextCompat.getColor(getContext(), R.color.black):   ContextCompat.getColor(getContext(), R.color.head));

            // Selection is derived from tvRecyclerPosition, so only the row last clicked shows as
            // selected.
            holder.getItemView().setSelected(postionX == tvRecyclerPosition);
            tvTitle.setSelected(postionX == tvRecyclerPosition);

            if(isFirstLoad){
                isFirstLoad = false;
                // Posted to the main looper so that it runs after the current layout pass, when
                // row 0's view can be found; performClick then runs that row's click listener,
                // which selects the newest message.
                new Handler(Looper.getMainLooper()).post(() -> {
                    View first =  linearLayoutManager.findViewByPosition(0);
                    if(first != null){
                        first.performClick();
                    }
                });
            }
        }
    }
}
