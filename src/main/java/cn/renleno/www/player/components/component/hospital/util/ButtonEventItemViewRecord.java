/*
 * Call-log panel with close, mark-all-read and title buttons, a pull-to-refresh wrapper and a list
 * of CallLocalLog rows. updataCallLog reads rows from PlayerInfoDbHelper into callLogList, then
 * posts a handler message that refreshes the adapter. Clicking an unread row marks it read in the
 * database and in the list, and then redraws only that row. The view registers itself with
 * UpdateCallLogManager when built and unregisters in release. All clicks share one clickTime
 * debounce.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IUpdateCallLog;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.hospital.UpdateCallLogManager;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录界面
 */
public class ButtonEventItemViewRecord extends ButtonEventItem implements IUpdateCallLog {
    private RecyclerView callLogRecycle;
    /**
     * The three handler codes are as follows: 1001 stops the refresh spinner, 1002 reloads the
     * adapter from callLogList, and 1003 redraws the single row whose position is in msg.obj.
     */
    private final int UPDATA_ONE_DATA = 1003;
    private static final int UPDATA_CALL_LOG = 1002;
    private List<CallLocalLog> callLogList;
    private UniversalRecyclerAdapter<CallLocalLog> callLogAdapter;
    private Handler handler;
    private static final int GONE_REFSH = 1001;
    private SwipeRefreshLayout eventrecordRefreshLayout;
    /**
     * Debounce window in milliseconds, shared by every click handler. For example, a click at t,
     * another at t+300 ignored, one at t+600 handled.
     */
    private static final int CLOCKTIME = 500;
    /**
     * Starts at construction time, so clicks in the first 500 ms are ignored.
     */
    private long clickTime = System.currentTimeMillis();
    /**
     * Passed to getAllCallLog to filter the loaded rows. It is read from the element data in
     * setElement.
     */
    private boolean isJustShowHostCallLog = false;

    public ButtonEventItemViewRecord(Context context) {
        super(context);
        callLogList = new ArrayList<>();
        // init must run before initMessageAdapter, because it creates the handler and adapter that
        // initMessageAdapter binds to the list.
        init();
        View inflate = LayoutInflater.from(context).inflate(R.layout.record_layout, null);
        addView(inflate);
        TextView shut_down = inflate.findViewById(R.id.shut_down);
        TextView all_read = inflate.findViewById(R.id.id_all_read);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        eventrecordRefreshLayout = inflate.findViewById(R.id.id_eventrecord_refresh);
        callLogRecycle = inflate.findViewById(R.id.id_callLog_recycle);
        shut_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - clickTime > CLOCKTIME) {
                    clickTime = System.currentTimeMillis();
                    hide();
                }
            }
        });
        all_read.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - clickTime > CLOCKTIME) {
                    clickTime = System.currentTimeMillis();
                    // All rows are marked read in the database, then the first 50 rows are
                    // reloaded so their colours update.
                    PlayerInfoDbHelper.getInstance().updateAllCallLogIsRead();
                    updataCallLog(50, 0);
                    Toast.makeText(getContext(), "您已将所有消息标记为已读", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - clickTime > CLOCKTIME) {
                    clickTime = System.currentTimeMillis();
                    callLogRecycle.scrollToPosition(0);
                }
            }
        });

        initMessageAdapter();

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // parseBoolean yields false for null or any text other than "true" in any case, so a
            // missing key means false. The catch also covers a failing lookup.
            isJustShowHostCallLog = Boolean.parseBoolean(element.getElementData().get("isJustShowHostCallLog"));
        } catch (Exception e) {
            isJustShowHostCallLog = false;
        }
    }

    private void init() {
        //注册通话记录刷新
        UpdateCallLogManager.getInstance().add(this);

        // Bound to the looper of the constructing thread; every data change reaches the adapter
        // through this handler.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GONE_REFSH:
                        eventrecordRefreshLayout.setRefreshing(false);
                        break;
                    case UPDATA_CALL_LOG:
                        callLogAdapter.changeData(callLogList);
                        break;
                    case UPDATA_ONE_DATA:
                        // obj holds the boxed row position set by the item click listener.
                        callLogAdapter.notifyItemChanged((int) msg.obj);
                        break;
                }
                return false;
            }
        });

        // Created with no data; rows arrive through changeData when UPDATA_CALL_LOG is handled.
        callLogAdapter = new UniversalRecyclerAdapter<CallLocalLog>(R.layout.calllog_element_recycle_item, context, null) {
            @Override
            public void setContent(ViewHolder viewHolder, CallLocalLog data, int position) {
                TextView orderText = viewHolder.itemView.findViewById(R.id.id_order_text);
                LinearLayout id_item_layout = viewHolder.itemView.findViewById(R.id.id_item_layout);
                TextView contentText = viewHolder.itemView.findViewById(R.id.id_content);
                TextView startTimeText = viewHolder.itemView.findViewById(R.id.id_start_time);
                TextView tv_crossbar = viewHolder.itemView.findViewById(R.id.tv_crossbar);
                TextView endTimeText = viewHolder.itemView.findViewById(R.id.id_end_time);
                TextView id_state = viewHolder.itemView.findViewById(R.id.id_state);
                // A time of 0 means not set and is shown blank; other values are shown as
                // HH:mm:ss.
                if (data.getStartTime() != 0)
                    startTimeText.setText(DateUtil.getDateFormat("HH:mm:ss", data.getStartTime()));
                else
                    startTimeText.setText("");
                if (data.getEndTime() != 0)
                    endTimeText.setText(DateUtil.getDateFormat("HH:mm:ss", data.getEndTime()));
                else
                    endTimeText.setText("");
                // i is the 1-based row number shown in the badge. Even rows get a white background
                // with a blue number. Odd rows get a grey row with a blue badge, so position 0 (i
                // = 1) uses the odd style.
                int i = position + 1;
                if (i % 2 == 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    id_item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setTextColor(Color.WHITE);
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    id_item_layout.setBackgroundColor(Color.parseColor("#DBDBDB"));
                }

                // Null or empty content is shown as an empty string.
                contentText.setText(TextUtils.isEmpty(data.getCallContent()) ? "" : data.getCallContent());
                orderText.setText(i + "");

                // Unread rows are drawn red, labelled unread only with deal state 0; read rows are
                // drawn blue.
                if (data.getIsRead() == 0) {
                    contentText.setTextColor(Color.RED);
                    startTimeText.setTextColor(Color.RED);
                    tv_crossbar.setTextColor(Color.RED);
                    endTimeText.setTextColor(Color.RED);
                    id_state.setTextColor(Color.RED);
                    id_state.setText(data.getDealState() == 0 ? "未读" : "");
                }else {
                    contentText.setTextColor(Color.BLUE);
                    startTimeText.setTextColor(Color.BLUE);
                    tv_crossbar.setTextColor(Color.BLUE);
                    endTimeText.setTextColor(Color.BLUE);
                    id_state.setTextColor(Color.BLUE);
                    id_state.setText("已读");
                }
            }
        };

    }

    private void initMessageAdapter() {
        callLogRecycle.setLayoutManager(new LinearLayoutManager(context));
        callLogRecycle.setAdapter(callLogAdapter);
        eventrecordRefreshLayout.setColorSchemeColors(
                Color.BLUE,
                Color.YELLOW,
                Color.BLACK,
                Color.GREEN,
                Color.CYAN,
                Color.RED);
        eventrecordRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list reloads at once, but the spinner is hidden after a fixed 2 seconds
                // whatever the load time.
                updataCallLog(50, 0);
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        /*点击消息改为已读*/
        callLogAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<CallLocalLog>() {
            @Override
            public void onItemClick(View view, int position, CallLocalLog data) {
                if (System.currentTimeMillis() - clickTime > CLOCKTIME) {
                    clickTime = System.currentTimeMillis();
                    // Only unread rows change. The row is updated in the database by session id
                    // and in callLogList at the same position, then only that row is redrawn.
                    if (data.getIsRead() == 0) {
                        PlayerInfoDbHelper.getInstance().updateCallLogIsRead(data.getSessionId(), 1);
                        callLogList.get(position).setIsRead(1);
                        Message msg = new Message();
                        msg.what = UPDATA_ONE_DATA;
                        msg.obj = position;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void updataCallLog(int limit, int offset) {
        // Loads up to limit rows starting at offset. callLogList is cleared and refilled in place,
        // so a null result leaves it empty. The adapter update is posted to the handler rather
        // than applied here.
        List<CallLocalLog> allCallLog = PlayerInfoDbHelper.getInstance().getAllCallLog(limit, offset, isJustShowHostCallLog);
        if (callLogList.size() != 0)
            callLogList.clear();
        if (allCallLog != null)
            callLogList.addAll(allCallLog);
        handler.sendEmptyMessage(UPDATA_CALL_LOG);
    }

    /**
     * 显示界面
     */
    @Override
    public void show() {
        // Shows the first 50 rows and scrolls back to the top.
        updataCallLog(50, 0);
        callLogRecycle.scrollToPosition(0);
    }

    /**
     * 刷新界面字段
     */
    @Override
    public void updateCallLog() {
        // IUpdateCallLog callback, registered in init; it reloads exactly as opening the panel
        // does.
        show();
    }

    @Override
    public void release() {
        // Unregisters this view from the manager.
        UpdateCallLogManager.getInstance().clear(this);
    }
}
